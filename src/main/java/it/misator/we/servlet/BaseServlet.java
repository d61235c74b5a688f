package it.misator.we.servlet;

import it.misator.utils.Settings;
import it.misator.we.servlet.handler.LocaleHandler;
import it.misator.we.servlet.handler.RequestHandler;
import it.misator.we.servlet.handler.ScreenHandler;
import it.misator.we.util.Utility;
import it.misator.we.util.messages.IMessageResources;
import it.misator.we.util.messages.MessageResources;
import it.misator.we.util.screen.CurrentScreen;
import it.misator.we.util.xml.XmlLoader;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
     * Oggetto: BaseServlet.java <BR>
     * Descrizione: questa è la Servlet base dell'applicazione.
     * Rappresenta il punto di partenza per l'applicazione ed estende la classe
     * HttpServlet  <BR>
     */
public class BaseServlet extends HttpServlet {
    
    private LocaleHandler localeHandler;
  
    /**
     * Imposta nell'application scope la root dell'applicazione.
     *
     * @param rootWebApp root dell'applicazione.
     */
    private void setRootWebApp(String rootWebApp) {
        getServletContext().setAttribute("rootWebApp", rootWebApp);
    }

    /**
     * Legge dall'application scope la root dell'applicazione.
     *
     * @return root dell'applicazione.
     */
    private String getRootWebApp() {
        return (String) getServletContext().getAttribute("rootWebApp");
    }

    /**
     * Inizializza la servlet: memorizza la root dell'applicazione nel contesto,
     * crea il gestore del locale, carica i messaggi internazionalizzati
     * e le schermate.
     */
    public void init(ServletConfig conf) throws ServletException {
        super.init(conf);
    	  String rootWebApp = Utility.readRootWebApp();
    	  setRootWebApp(rootWebApp);
		  if (getLogger().isDebugEnabled())
			getLogger().debug("[main] rootWebApp = " + rootWebApp);

        localeHandler = new LocaleHandler();
        loadMessagesResources();
        
        // Carica le schermate
        ScreenHandler.loadScreensToContext(getServletContext());
    }

    private void loadMessagesResources() throws ServletException {
        try {
          // Carica i messaggi internazionalizzati
          // Default
          String dirMessages = Settings.get("main.language.messages");
          if (dirMessages == null)
            dirMessages = "messages";

          // Path fisico delle props
          String wini = Settings.get("directory.conf");
          String messagesLocation = null;
          messagesLocation = wini + "/" + dirMessages;

          // Carica le mappature
          IMessageResources mr = getMessageResources();
          mr.loadMessagesFrom(messagesLocation);
          String printMessagesOnStartup = Settings.get("main.printMessagesOnStartup");
          if (printMessagesOnStartup != null && printMessagesOnStartup.equals("true")) {
            mr.printMessages();
          }

          // Memorizza l'oggetto MessageResources nel ServletContext
          getServletContext().setAttribute("amweb_resourceBundle", mr);

        } catch (Exception exc) {
          if (getLogger().isErrorEnabled())
            getLogger().error("[loadMessagesResources] impossibile caricare i messaggi internazionalizzati", exc);
          throw new ServletException("Impossibile caricare i messaggi internazionalizzati");

        }
    }
    
    /**
     * Restituisce l’oggetto che gestisce i messaggi internazionalizzati. Di default
     * viene restituito <code>MessageResources</code>, ma può essere restituito un oggetto
     * diverso se specificato nella proprietà <code>main.messagesResources</code>.
     *
     */
    private IMessageResources getMessageResources() {
        IMessageResources messageResources = null;
        String className = Settings.get("main.messagesResources");
        if (className == null || className.trim().equals("")) {
            messageResources = new MessageResources(localeHandler.getDefaultLocale());
        } else {
            // Crea dinamicamente l’oggetto
            try {
                messageResources = (IMessageResources) Class.forName(className).newInstance();
                messageResources.setDefaultLocale(localeHandler.getDefaultLocale());

            } catch (Exception e) {
                throw new IllegalStateException("main.messagesResources: " + className, e);
            }
        }
        return messageResources;
    }

    /**
     * Ricarica schermate e messaggi se richiesto o se non sono presenti.
     *
     * @param request parametri del client.
     */
    private void reload(HttpServletRequest request) throws ServletException {
        if (request.getParameter("ricarica") != null && request.getParameter("ricarica").toLowerCase().equals("s")) {
        	// Carica le schermate
        	ScreenHandler.loadScreensToContext(getServletContext());
        	loadMessagesResources();
            // Richiama l'Init Controller
            XmlLoader.executeInitController(new ServletContextEvent(getServletContext()));
        }

        // Controllo se l'oggetto Screens è presente
        if (ScreenHandler.getScreens(request) == null)
            ScreenHandler.loadScreensToContext(getServletContext());

        // Controllo se l'oggetto MessageResources è nel ServletContext
        if (getServletContext().getAttribute("amweb_resourceBundle") == null)
            loadMessagesResources();
    }

    /**
     * Gestisce le richieste POST delegandole a doGet.
     *
     * @param request richiesta.
     * @param response risposta.
     * @throws IOException Eccezione di I/O
     * @throws ServletException Eccezione dovuta alla Servlet
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        doGet(request, response);
    }

    /**
     * Gestisce le richieste PUT delegandole a doGet.
     *
     * @param request richiesta.
     * @param response risposta.
     * @throws IOException Eccezione di I/O
     * @throws ServletException Eccezione dovuta alla Servlet
     */
    public void doPut(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        doGet(request, response);
    }

    /**
     * Gestisce le richieste DELETE delegandole a doGet.
     *
     * @param request richiesta.
     * @param response risposta.
     * @throws IOException Eccezione di I/O
     * @throws ServletException Eccezione dovuta alla Servlet
     */
    public void doDelete(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        doGet(request, response);
    }

    /**
     * Entry point di tutte le richieste.
     * Ricava dall'URI il controller incaricato di gestire la richiesta,
     * lo esegue e visualizza lo screen successivo.
     *
     * @param request richiesta.
     * @param response risposta.
     * @throws IOException Eccezione di I/O
     * @throws ServletException Eccezione dovuta alla Servlet
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // **************************************************************************
        // ****** Cattura l'oggetto request ******
        // **************************************************************************

        // Cattura i parametri di Upload
        request = RequestHandler.getMultipartRequest(request);

        // vedi se c'è stato un cambiamento del locale nella richiesta.
        localeHandler.check(request);

        // Ricarica la configurazione.
        reload(request);

        // CurrentScreen incapsula lo screen corrente.
        CurrentScreen currentScreen = new CurrentScreen();

        // **************************************************************************
        // ****** Ricava l'oggetto Controller e lo esegue ******
        // **************************************************************************

        String requestURI = getRequestURI(request, currentScreen);

        // Salva il contesto nella session
        Utility.saveState(request);

        // Processa la richiesta
        RequestHandler.processRequest(currentScreen, requestURI, request, response);

        // **************************************************************************
        // ****** Ricava il prossimo screen da richiamare e lo visualizza ******
        // **************************************************************************
        ScreenHandler.setNextScreenAndGo(currentScreen, request, response);
    }

    protected String getRequestURI(HttpServletRequest request, CurrentScreen screen) {
        String selectedURI = request.getRequestURI();
        String uriInclude = (String)request.getAttribute("javax.servlet.include.request_uri");
        if (uriInclude == null) {
            screen.setScreenNotBox();
        } else {
            selectedURI = uriInclude;
            screen.setScreenBox();
        }
        String rootWebApp = getRootWebApp();
        if (rootWebApp != null && rootWebApp.length() > 1) {
            int posizioneSlash = selectedURI.indexOf("/", 1);
            if (posizioneSlash > 0) {
                String _rootwebapp = selectedURI.substring(0, posizioneSlash);
                if (_rootwebapp.equals(rootWebApp))
                    selectedURI = selectedURI.substring(posizioneSlash, selectedURI.length());
            }
        }
        return selectedURI;
    }

    /**
     * Restituisce il logger
     *
     */
    private Log getLogger() {
        return LogFactory.getLog(this.getClass().getName());
    }
}
