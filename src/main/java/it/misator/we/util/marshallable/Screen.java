package it.misator.we.util.marshallable;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java per anonymous complex type.
 *
 * <p>Il seguente frammento di schema specifica il contenuto previsto contenuto in questa classe.
 *
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{}screen-name"/&gt;
 *         &lt;element ref="{}parameter" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "screenName",
    "parameter"
})
@XmlRootElement(name = "screen")
public class Screen {

    // propOrder marshals screen-name before the parameters. required=true shapes the schema; JAXB
    // does not reject a missing element on unmarshal unless validation is enabled.
    @XmlElement(name = "screen-name", required = true)
    protected String screenName;
    @XmlElement(required = true)
    protected List<Parameter> parameter;

    /**
     * Ottiene il valore della proprietà screenName.
     *
     * @return possibile object is
     *     {@link String }
     *
     */
    public String getScreenName() {
        return screenName;
    }

    /**
     * Imposta il valore della proprietà screenName.
     *
     * @param value allowed object is
     *     {@link String }
     *
     */
    public void setScreenName(String value) {
        this.screenName = value;
    }

    /**
     * Gets the value of the parameter property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the parameter property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getParameter().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Gli oggetti del seguente tipo sono disponibili nella collection:
     * {@link Parameter }
     *
     *
     * @return L'oggetto "live" per la proprietà parameter.
     */
    public List<Parameter> getParameter() {
        // Created lazily, so callers never get null, even when the XML had no parameter elements.
        // Items added here are part of what gets marshalled.
        if (parameter == null) {
            parameter = new ArrayList<Parameter>();
        }
        return this.parameter;
    }
}
