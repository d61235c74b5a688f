package it.misator.we.util.marshallable;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * L'oggetto ObjectFactory comprende dei metodi factory per ogni interfaccia contenuta nel
 * contenuta package schema converted. Questi permettono una creazione programmata delle
 * istanze delle interfacce
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * JAXB builds ScreenDefinitions, Screen and Parameter through this registry. The empty
     * namespace makes "screen-name" an unqualified global element.
     */
    private static final QName _ScreenName_QNAME = new QName("", "screen-name");

    /**
     * Crea una nuova istanza di ObjectFactory.
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an istanza {@link ScreenDefinitions }.
     * @return ScreenDefinitions
     */
    public ScreenDefinitions createScreenDefinitions() {
        return new ScreenDefinitions();
    }

    /**
     * Create an istanza {@link Parameter }.
     *
     * @return Parameter
     */
    public Parameter createParameter() {
        return new Parameter();
    }

    /**
     * Create an istanza {@link Screen }.
     *
     * @return Screen
     */
    public Screen createScreen() {
        return new Screen();
    }

    /**
     * Create an istanza {@link JAXBElement }{@code &lt;}{@link String }{@code &gt;}.
     *
     * @return JAXBElement<String>
     */
    @XmlElementDecl(namespace = "", name = "screen-name")
    public JAXBElement<String> createScreenName(String value) {
        // The null scope declares screen-name as a global element, not one local to a type.
        return new JAXBElement<String>(_ScreenName_QNAME, String.class, null, value);
    }
}
