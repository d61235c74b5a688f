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
 *         &lt;element ref="{}screen" maxOccurs="unbounded"/&gt;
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
    "screen"
})
@XmlRootElement(name = "screen-definitions")
public class ScreenDefinitions {

    // Each <screen> child maps to one list entry, in document order, with no wrapper element. JAXB
    // fills the field directly.
    @XmlElement(required = true)
    protected List<Screen> screen;

    /**
     * Ottiene il valore della proprietà screen.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the screen property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getScreen().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Gli oggetti del seguente tipo sono disponibili nella collection:
     * {@link Screen }
     *
     *
     * @return L'oggetto "live" per la proprietà screen.
     */
    public List<Screen> getScreen() {
        // An instance that was never unmarshalled, or had no screens, returns an empty live list
        // instead of null. Additions go straight into the object that gets marshalled.
        if (screen == null) {
            screen = new ArrayList<Screen>();
        }
        return this.screen;
    }
}
