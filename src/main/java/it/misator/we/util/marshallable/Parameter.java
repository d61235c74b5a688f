/*
 * JAXB-bound parameter element read by field access: the element text goes to value, and the
 * attributes go to key (required), option and direct. direct is a Boolean, so an omitted attribute
 * leaves it null instead of false. Only getters are present.
 */
package it.misator.we.util.marshallable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Elemento &lt;parameter key="..." option="..." direct="..."&gt;valore&lt;/parameter&gt; di screendefinitions.xml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class Parameter {

    @XmlValue
    protected String value;
    @XmlAttribute(required = true)
    protected String key;
    @XmlAttribute
    protected String option;
    @XmlAttribute
    protected Boolean direct;

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public String getOption() {
        return option;
    }

    public Boolean isDirect() {
        return direct;
    }
}
