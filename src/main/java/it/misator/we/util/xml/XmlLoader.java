/*
 * Loads two kinds of XML configuration. loadScreenDefinitions unmarshals a screen file with JAXB,
 * and getScreens turns the generated screen and parameter objects into a map of Screen by name,
 * each holding its parameters keyed by option-prefixed key. executeInitController parses
 * controllerdefinitions.xml from the configured directory with SAX, and HandlerController
 * instantiates and initialises each listed controller in document order.
 */
package it.misator.we.util.xml;

import it.misator.utils.Settings;
import it.misator.we.util.marshallable.ScreenDefinitions;
import it.misator.we.util.screen.Parameter;
import it.misator.we.util.screen.Screen;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletContextEvent;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class XmlLoader {

    public static Logger logger = Logger.getLogger(XmlLoader.class.getName());

    public static HashMap<String, Screen> loadScreenDefinitions(String location) {
        ScreenDefinitions screens = null;
        try {
            // A bare path gets a file: prefix, so /conf/screens.xml becomes
            // file:/conf/screens.xml; an address already starting with file: is used as is.
            String file = location.startsWith("file:") ? location : "file:"+location;
            URL url = new URL(file);
            JAXBContext context = JAXBContext.newInstance(ScreenDefinitions.class);
            Unmarshaller unmarshaller = context.createUnmarshaller();
            screens = (ScreenDefinitions) unmarshaller.unmarshal(url);
        } catch(Exception e) {
            logger.error("loadScreenDefinitions: ", e);
            throw new IllegalStateException("loadScreenDefinitions: " + location, e);
        }

        return getScreens(screens);
    }

    public static HashMap<String, Screen> getScreens(ScreenDefinitions sd) {
        HashMap<String, Screen> screens = new HashMap<String, Screen>();
        Iterator<?> iter = sd.getScreen().iterator();

        String screenName = null;
        HashMap<String, Parameter> parameters = null;
        it.misator.we.util.marshallable.Screen screen = null;
        while(iter.hasNext()) {
            screen = (it.misator.we.util.marshallable.Screen)iter.next();
            screenName = screen.getScreenName();
            parameters = getParameters(screen.getParameter().iterator());

            // Screens are keyed by name, so a later screen with a repeated name replaces the
            // earlier one.
            screens.put(screenName, new Screen(screenName, parameters));
        }

        return screens;
    }

    private static HashMap<String, Parameter> getParameters(Iterator<?> iter) {
        HashMap<String, Parameter> params = new HashMap<String, Parameter>();

        it.misator.we.util.marshallable.Parameter par = null;
        String key = null;
        String value = null;
        Boolean direct = null;
        String option = null;
        while(iter.hasNext()) {
            par = (it.misator.we.util.marshallable.Parameter)iter.next();
            key = par.getKey();
            value = par.getValue();
            direct = par.isDirect();
            option = par.getOption();

            // With option "edit" and key "id", the key becomes "edit/id"; a null or blank option
            // leaves just "id".
            if (option == null || option.trim().length() == 0)
                option = "";
            else
                option += "/";
            // An absent direct flag is treated as false.
            if (direct == null)
                direct = new Boolean(false);

            // la chiave ha come prefisso l'eventuale opzione
            key = option+key;

            // When two parameters end up with the same prefixed key, only the last one is kept.
            params.put(key, new Parameter(key, value, direct.booleanValue()));
        }

        return params;
    }

    /**
     * Parsing del file Xml contenente l'elenco dei controller di inizializzazione da eseguire all'avvio
     * <code>ServletContext</code>.
     *
     * @param sce <code>ServletContextEvent</code>, contiene i parametri del contesto necessari all'inizializzazione
     * dei controller.
     */
    public static void executeInitController(ServletContextEvent sce){
        String sWini = Settings.get("directory.conf");
        String filename = null;
        // The file is looked up as the directory.conf value followed by
        // /controllerdefinitions.xml.
        filename =  new StringBuilder().append(sWini).append("/").append("controllerdefinitions.xml").toString();
        HandlerController handler = new HandlerController();
        // The event must be set before parsing so that each controller's init receives it.
        handler.setEventoContestoServlet(sce);

        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser parser;
        try {
            // nessuna risoluzione di entita' o DTD esterne
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The features are set on the factory before newSAXParser, so the parser created here
            // carries them.
            parser = spf.newSAXParser();
            try {
                parser.parse(new File(filename), handler);
            } catch (IOException ioe){
                // Read and parse errors are only printed to standard error, and startup carries
                // on; controllers handled before the error stay initialised.
                ioe.printStackTrace();
            } catch (SAXException saxe){
                saxe.printStackTrace();
            }
        } catch (SAXException ex){
            // A rejected feature or a parser setup error is also only printed, and in that case no
            // controller is loaded.
            ex.printStackTrace();
        } catch (ParserConfigurationException pce){
            pce.printStackTrace();
        }

    }
}
