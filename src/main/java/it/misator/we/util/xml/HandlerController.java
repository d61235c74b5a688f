/*
 * Acts as a SAX handler over a controller list: the text inside each item element is taken as a
 * class name, instantiated through its no-argument constructor, cast to IController and
 * initialised with the stored ServletContextEvent. startElement and endElement track the element
 * being read, so text is acted on only while the most recently opened element is an item that has
 * not closed. setEventoContestoServlet must be called before parsing. Failures are logged per
 * item.
 */
package it.misator.we.util.xml;

import it.misator.we.controller.IController;

import javax.servlet.ServletContextEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HandlerController extends DefaultHandler {

    /**
     * Name of the element whose start was seen last, or empty once any element ends.
     */
    private String currentElement;
    private String controllerName;
    private boolean existController = false;
    private Log logger;
    private ServletContextEvent eventoContestoServlet;

    public void startElement(String uri, String name, String qName, Attributes attributes)  throws SAXException{
        currentElement = qName;
        setCurrentElement(currentElement);
    }

    public void characters(char[] ch,int start, int length) throws SAXException {
        currentElement = getCurrentElement();
        // The comparison ignores case, so ITEM works as well as item.
        if (currentElement.equalsIgnoreCase("item")){
            // Surrounding whitespace is trimmed from the class name.
            controllerName = new String(ch, start, length).trim();
            getLogger().debug("[characters] controller: "+controllerName);
            try{
                // A class that is not an IController fails this cast and is caught by the generic
                // Exception handler below.
                IController controller = (IController)Class.forName(controllerName).newInstance();
                existController = true;
                if (existController) {
                    controller.init(getEventoContestoServlet());
                    getLogger().debug("[characters] ho inizializzato il controller: "+controllerName);
                }
            } catch (IllegalAccessException iae){
                if(getLogger().isErrorEnabled())
                    getLogger().error("[characters] il costruttore vuoto non e' accessibile",iae);
            } catch (InstantiationException ie){
                if(getLogger().isErrorEnabled())
                    getLogger().error(
                        "[characters] classe astratta, interfaccia, array di classi, tipo primitivo o void;\n oppure manca il costruttore nullo;\n oppure l'istanziazione e' fallita per qualche altro motivo.",
                        ie
                    );
            } catch (ExceptionInInitializerError eie){
                if(getLogger().isErrorEnabled())
                    getLogger().error("[characters] errore nell'inizializzazione",eie);
            } catch (SecurityException se){
                if(getLogger().isErrorEnabled())
                    getLogger().error("[characters] non si hanno i permessi per creare una nuova istanza",se);
            } catch (ClassNotFoundException ex){
                if(getLogger().isErrorEnabled())
                    getLogger().error("[characters] controller inesistente", ex);
            } catch (Exception e){
                if(getLogger().isErrorEnabled())
                    getLogger().error("[characters] errore generico durante l'inizializzazione ["+controllerName+"]\n", e);
            }
        }
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException{
        // Resetting to empty keeps the whitespace between elements from being read as a class
        // name.
        currentElement = "";
        setCurrentElement(currentElement);
    }

    public ServletContextEvent getEventoContestoServlet() {
        return eventoContestoServlet;
    }

    public void setEventoContestoServlet(ServletContextEvent eventoContestoServlet) {
        this.eventoContestoServlet = eventoContestoServlet;
    }

    public String getCurrentElement() {
        return currentElement;
    }

    public void setCurrentElement(String currentElement) {
        this.currentElement = currentElement;
    }

    public Log getLogger(){
        // The logger is created lazily and keyed by the runtime class, so a subclass logs under
        // its own name.
        if(logger==null) logger = LogFactory.getLog(getClass().getName());
        return logger;
    }
}
