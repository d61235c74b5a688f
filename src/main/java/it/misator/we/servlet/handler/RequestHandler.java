package it.misator.we.servlet.handler;

import it.misator.utils.Settings;
import it.misator.we.controller.IController;
import it.misator.we.util.AdvancedUtility;
import it.misator.we.util.WebKeys;
import it.misator.we.util.error.ErrorMessagesList;
import it.misator.we.util.messages.IMessageResources;
import it.misator.we.util.screen.CurrentScreen;
import it.misator.we.util.upload.MultipartRequestWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
     * Oggetto: RequestHandler.java <BR>
     * Descrizione: Handler che processa la request e seleziona il Controller da
     * richiamare. <BR>
     */

public class RequestHandler {
  
  /**
   * Seleziona il Controller.
   * L'URI viene suddiviso in token separati da "/": il primo token è il servizio,
   * che deve essere "app"; gli ultimi due token sono l'azione (la classe controller)
   * e il metodo da eseguire; gli eventuali token intermedi formano il sito,
   * uniti da ".".
   * Ad esempio /app/offerta/privati/inviaRichiesta produce il sito "offerta",
   * l'azione "privati" e il metodo "inviaRichiesta".
   *
   * @param screen screen.
   * @param requestURI URI della pagina.
   * @param request richiesta.
   * @param response risposta.
   */
  public static void processRequest(CurrentScreen screen, String requestURI, HttpServletRequest request, HttpServletResponse response) {
    String action = null;
    String toDo = null;
    String servizio = null;
    StringBuffer sito = new StringBuffer();
    String parameter = null;
     boolean validAction = true;

    // Divide la stringa URI in token e li elabora uno per uno.
    StringTokenizer st = new StringTokenizer(requestURI, "/");
    while (st.hasMoreTokens() && validAction) {
      parameter = st.nextToken();
		if (servizio == null) {
			servizio = parameter;
			if(!servizio.equals("app")){
                validAction = false;
			}			
		} else if (action == null) {
			action = parameter;
		} else if (toDo == null) {
			toDo = parameter;
		} else {
                 if (sito.length() > 0)
                     sito.append(".");
                 sito.append(action);
			action = toDo;
			toDo = parameter;
		}
    }

    if (RequestHandler.getLogger().isDebugEnabled())
      RequestHandler.getLogger().debug("[processRequest] sito = " + sito +", action = " + action + ", toDo = " + toDo);

    // Esegue il controller richiesto
     if (validAction)
       executeController(screen, sito.toString(), action, toDo, request, response);
  }
  
	/**
	 * Processa la richiesta.
	 *
     * @param mySito sito.
     * @param myAction pagina di azione da richiamare.
     * @param myTodo metodo da eseguire.
     * @param request richiesta.
     * @param response risposta.
	 */
	private static void executeController(CurrentScreen screen, String mySito, String myAction, String myTodo, HttpServletRequest request, HttpServletResponse response) {
		IController controller = null;
	
		//Imposta la pagina da visualizzare, potrà essere
		// sostituita successivamente da un'altra pagina impostata nella classe
		// del controller
		String nextScreen = screen.getScreen();
		String nextOption = "99"; // Option non disponibile
		Class c;

        // Ricava il package dal mapping
        String basePackage = null;
        if (mySito != null && !mySito.trim().equals("")) {
            basePackage = Settings.get("packageMapping." + mySito);
        }

        // Verifica se ha trovato il basePackage
        if (basePackage == null || basePackage.length() == 0) {
            basePackage = Settings.get("main.basePackage");

            // Package di default
            if (basePackage == null || basePackage.length() == 0)
                basePackage = "it.misator.we";
        }

		// Verifica se è stata fatta una richiesta valida
		if(myAction!=null){
		
			// instanzia la classe identificata dalla action
			StringBuffer classController = new StringBuffer();
			
            classController.append(basePackage);
            classController.append(".");
            
            if (mySito != null && mySito.length() > 0) {
                classController.append(mySito);
                classController.append(".");
            }
            
			classController.append("controller");
			classController.append(".");
			classController.append(myAction.substring(0, 1).toUpperCase());
			classController.append(myAction.substring(1));
			classController.append("Controller");
			
			// Instanzia il controller
			try{
				if (getLogger().isDebugEnabled())
					getLogger().debug("[executeController] provo ad istanziare il controller: "+classController.toString());
				
				c =  Class.forName(classController.toString());
				controller = (IController)c.newInstance();

                // Aggiunge al controller l'oggetto con i messaggi internazionalizzati
                controller.setMessages((IMessageResources) request.getSession().getServletContext().getAttribute("amweb_resourceBundle"));

				nextScreen = myAction;
				
				try{
					// invoca il metodo
					executeMethod(controller, myTodo, request, response);
					if (controller.getScreen() != null)
						nextScreen = controller.getScreen();

					nextOption = (controller.getOption()!=null) ? controller.getOption() : myTodo;
				}catch(IllegalAccessException iae){
					if (getLogger().isErrorEnabled())
						getLogger().error("[executeController] il metodo non e' accessibile", iae);

					request.setAttribute("err_obj", iae);
                    request.setAttribute("err_code", "error.method.access");

                } catch (InvocationTargetException ite) {
					if (getLogger().isErrorEnabled())
						getLogger().error("[executeController] errore nell'invocazione del metodo", ite.getTargetException());

					request.setAttribute("err_obj", ite);
                    request.setAttribute("err_code", "error.method.invocation");

                } catch (NoSuchMethodException nsme) {
                  if (getLogger().isErrorEnabled())
                    getLogger().error("[executeController] il metodo non esiste", nsme);

                  request.setAttribute("err_obj", nsme);
                  request.setAttribute("err_code", "error.method.notExists");
                  response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                } catch (NullPointerException npe) {
                    if (getLogger().isErrorEnabled())
                        getLogger().error("[executeController] non e' stato specificato nessun metodo da eseguire", npe);

                    request.setAttribute("err_obj", npe);
                    request.setAttribute("err_code", "error.method.undefined");
                }

            } catch (IllegalAccessException iae) {
              if (getLogger().isErrorEnabled())
                    getLogger().error("[executeController] il costruttore vuoto non e' accessibile", iae);

              request.setAttribute("err_obj", iae);
              request.setAttribute("err_code", "error.controller.access");
			
            } catch (InstantiationException ie) {
                if (getLogger().isErrorEnabled())
                    getLogger().error("[executeController] " +
                          "classe astratta, interfaccia, array di classi, tipo primitivo o void;\n " +
                          "oppure manca il costruttore nullo;\n oppure l'istanziazione e' fallita per qualche altro motivo.", ie);

                request.setAttribute("err_obj", ie);
                request.setAttribute("err_code", "error.controller.instantiation");

            } catch (ExceptionInInitializerError eie) {
              if (getLogger().isErrorEnabled())
                getLogger().error("[executeController] errore nell'inizializzazione", eie);

              request.setAttribute("err_obj", eie);
              request.setAttribute("err_code", "error.controller.initialization");

            } catch (SecurityException se) {
              if (getLogger().isErrorEnabled())
                getLogger().error("[executeController] non si hanno i permessi per creare una nuova istanza", se);

              request.setAttribute("err_obj", se);
              request.setAttribute("err_code", "error.controller.security");

            } catch (Exception e) {
              if (getLogger().isErrorEnabled())
                getLogger().error("[executeController] errore generico durante l'inizializzazione" + classController.toString() + "\n", e);

              request.setAttribute("err_obj", e);
              request.setAttribute("err_code", "error.controller.generic");
              response.setStatus(HttpServletResponse.SC_NOT_FOUND);

            } catch (Throwable t) {
              if (getLogger().isErrorEnabled())
                getLogger().error("[executeController] errore generico durante" + classController.toString() + "\n", t);

              request.setAttribute("err_obj", t);
              request.setAttribute("err_code", "error.generic");
            }

        } else {
            if (getLogger().isErrorEnabled())
                getLogger().error("[executeController] non \u00e8 stata specificata nessuna azione");

			// Determina il codice dell'errore (Il popolamento dei messaggi si effettua sulla JSP)
			request.setAttribute("err_code", "error.generic");
		}
		
		screen.setOption(nextOption);
		screen.setScreen(nextScreen);
		
		if (getLogger().isDebugEnabled())
            getLogger().debug("[executeController] action: "+myAction+", toDo: "+myTodo+", screen: "+nextScreen+", option: "+nextOption);
	}
	
    /**
     * Esegue sul controller i metodi begin, il metodo richiesto e end,
     * a seconda dello stato interno del controller.
     *
     * @param controller controller responsabile attuale.
     * @param method metodo chiamato dal controller.
     * @param request  parametri della richiesta fatta al controller.
     * @param response la risposta.
     * @throws NoSuchMethodException il metodo non esiste
     * @throws IllegalAccessException il metodo non è accessibile
     * @throws InvocationTargetException il metodo invocato ha sollevato un'eccezione
     */
	private static void executeMethod(IController controller, String method, HttpServletRequest request, HttpServletResponse response) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class c = controller.getClass();
        String token = request.getParameter("sessionToken");
        ErrorMessagesList errors = null;

        // Ripristina i messaggi e le params a partire dalla sessione e dal parametro sessionToken
        if (token != null) {
          errors = AdvancedUtility.loadFlashMessages(token, request, response);
        } else {
            errors = AdvancedUtility.loadFlashMessages(null, request, response);
        }
        
        RequestHandler.addErrorsToRequest(request, errors);
        // il controller aggiunge i messaggi alla lista in request
        errors = RequestHandler.getErrorsFromRequest(request);
		
		Object[] parameters = new Object[]{request, response, errors};
		Class[] parameterClasses = new Class[]{HttpServletRequest.class, HttpServletResponse.class, ErrorMessagesList.class};
		Method controllerMethod = null;
        int controllerState = 0;
        
		try{
			// Lo stato interno del controller determina quali fra begin, il metodo richiesto ed end vengono eseguiti
		    begin: {
		        controllerState = controller.getInternalState();
			    if(controllerState!=WebKeys.CONTROLLER_STATE_SKIP_BEGIN_METHOD_END && controllerState!=WebKeys.CONTROLLER_STATE_SKIP_BEGIN && controllerState!=WebKeys.CONTROLLER_STATE_SKIP_BEGIN_END && controllerState!=WebKeys.CONTROLLER_STATE_SKIP_BEGIN_METHOD){
			        controllerMethod = c.getMethod("begin", parameterClasses);
                    controllerMethod.invoke(controller, parameters); 	
                }
            }
			main: { 
			    controllerState = controller.getInternalState();
	            if(controllerState!=WebKeys.CONTROLLER_STATE_SKIP_BEGIN_METHOD_END && controllerState!=WebKeys.CONTROLLER_STATE_SKIP_METHOD && controllerState!=WebKeys.CONTROLLER_STATE_SKIP_METHOD_END && controllerState!=WebKeys.CONTROLLER_STATE_SKIP_BEGIN_METHOD) {
	                controllerMethod = c.getMethod(method, parameterClasses);
	                controllerMethod.invoke(controller, parameters); 	
                }
            }
			end: { 
			    controllerState = controller.getInternalState();
			    if(controllerState!=WebKeys.CONTROLLER_STATE_SKIP_BEGIN_METHOD_END && controllerState!=WebKeys.CONTROLLER_STATE_SKIP_END && controllerState!=WebKeys.CONTROLLER_STATE_SKIP_METHOD_END && controllerState!=WebKeys.CONTROLLER_STATE_SKIP_BEGIN_END){
			        controllerMethod = c.getMethod("end", parameterClasses);
                    controllerMethod.invoke(controller, parameters); 	
                }
            }
            
        } catch (NoSuchMethodException e) {
           throw e;

        }catch(IllegalArgumentException e){
          throw e;
        
        }catch(IllegalAccessException e){
          throw e;
        
        } catch(InvocationTargetException e){
          throw e;
        }
    }
	
    /**
     * Aggiunge all'oggetto request i messaggi di errore <code>errors</code> ricevuti come parametro.
     * Utile per collezionare gli errori comunicati da parte del controller, al sito.
     *
     * @param request richiesta su cui aggiungere gli errori.
     * @param errors errori da aggiungere.
     */
    public static void addErrorsToRequest(HttpServletRequest request,
                                          ErrorMessagesList errors) {
        RequestHandler.addMessagesToRequest(request, errors, "amweb_errorMessages");
    }

    /**
     * Aggiunge all'oggetto request i messaggi di successo <code>success</code> ricevuti come parametro.<br>
     * Utile per collezionare i successi comunicati da parte del controller, al sito.
     *
     * @param request richiesta su cui aggiungere i successi.
     * @param success successi da aggiungere.
     */
    public static void addSuccessToRequest(HttpServletRequest request,
                                           ErrorMessagesList success) {
        RequestHandler.addMessagesToRequest(request, success, "amweb_successMessages");
    }

    /**
     * Legge dall'oggetto request la collezione degli errori relativa al sito richiesto.
     *
     * @param request richiesta da cui leggere gli errori.
     * @return   errori letti dalla richiesta.
     */
    public static ErrorMessagesList getErrorsFromRequest(
            HttpServletRequest request) {
        return getMessageFromRequest(request, "amweb_errorMessages");
    }

    /**
     * Legge dall'oggetto request la collezione dei successi relativa al sito richiesto.
     *
     * @param request richiesta da cui leggere i successi.
     * @return successi letti dalla richiesta, mai <code>null</code>.
     */
    public static ErrorMessagesList getSuccessFromRequest(
            HttpServletRequest request) {
        ErrorMessagesList requestMessages = getMessageFromRequest(request,
                                                "amweb_successMessages");
        if (requestMessages == null)
            requestMessages = new ErrorMessagesList();

        return requestMessages;
    }

    public static ErrorMessagesList getMessageFromRequest(
            HttpServletRequest request, String key) {

        return (ErrorMessagesList) request.getAttribute(key);
    }

    public static void addMessagesToRequest(HttpServletRequest request,
                    ErrorMessagesList errors, String key) {
        if (errors != null) {
            ErrorMessagesList requestMessages = getMessageFromRequest(request,
                                                                      key);
            if (requestMessages == null)
                request.setAttribute(key, errors);
            else
                requestMessages.add(errors);
        }
    }

    /**
     * Restituisce un oggetto di tipo Log utile per i messaggi di log.
     *
     * @return oggetto Log
     */
    private static Log getLogger() {
        return LogFactory.getLog(RequestHandler.class.getName());
    }

    //Upload
    public static HttpServletRequest getMultipartRequest(HttpServletRequest request){
		String contentType;
		// Gestisce i dati di Upload
		if ("post".equalsIgnoreCase(request.getMethod()) && (contentType=request.getContentType()) != null && contentType.startsWith("multipart/form-data")) {
			if (!(request instanceof MultipartRequestWrapper)) {
				// Wrap di request
				request = new MultipartRequestWrapper(request);
			}
		}
		return request;
	}
    
    /**
     * Preleva l'url relativo della request.
     * 
     * @param request
     * @return url relativo
     */
    public static String getURLWithoutServer(HttpServletRequest request) {
        String url =  request.getRequestURL().toString();
        int posSlash = url.indexOf("://");
        if (posSlash > -1) {
            url = url.substring(posSlash+3);
        }
        
        posSlash = url.indexOf("/");
        if (posSlash > -1) {
            url = url.substring(posSlash);
        }
        
        return url;
    }
}
