package it.misator.we.util.screen;

import it.misator.we.util.messages.MessageResources;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the screen chosen for one request, along with its template and option. Parameter values
 * are translated with the ${...} values that loadCurrentScreen supplies.
 */
public class CurrentScreen {
	
	protected static final Log log = LogFactory.getLog(MessageResources.class);

	private Screen currentScreen = null;
	private HashMap screenParameters = null;
	/**
	 * @label template
	 */
	private String template = null;
	private String option = null;
	private String screen;
	/**
	 * @label boxContent
	 */
	private boolean box = false;

	public CurrentScreen() {
		currentScreen = null;
	}

	/**
	 * Torna il nome del template
	 * @return nome del template
	 */
	public String getTemplate() {
		return template;
	}

	/**
	 * Setta il nome del template
	 * @param template nome del template
	 */
	public void setTemplate(String template) {
		this.template = template;
	}

	/**
	 * Restituisce la pagina correntemente scelta
	 * @return pagina correntemente scelta
	 */
	public Screen getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * Setta la pagina che sarà poi visualizzata
	 * @param currentScreen pagina corrente
	 */
	public void setCurrentScreen(Screen currentScreen) {
		this.currentScreen = currentScreen;
	}

	/**
	 * Torna l'opzione usata come prefisso nella ricerca dei parametri di pagina
	 * @return opzione corrente
	 */
	public String getOption() {
		return option;
	}

	/**
	 * Setta l'opzione usata come prefisso nella ricerca dei parametri di pagina
	 * @param option opzione
	 */
	public void setOption(String option) {
		this.option = option;
	}

	/**
	 * Verifica se deve essere inclusa una determinata parte di pagina o invece sia solo il rapo di inclusione
	 * @param key chiave del parametro di pagina
	 * @return se deve essere inclusa una determinata parte di pagina
	 */
	public boolean isDirect(String key) {
		return this.isDirect(this.currentScreen,key,this.getOption());
	}
	
	/**
	 * Verifica se deve essere inclusa una determinata parte di pagina o invece sia solo il rapo di inclusione
	 * @param currentScreen pagina in cui cercare il parametro
	 * @param key chiave del parametro di pagina
	 * @param option opzione che precede la chiave, può essere null
	 * @return se deve essere inclusa una determinata parte di pagina
	 */
	public boolean isDirect(Screen currentScreen, String key, String option) {
		// The option-qualified key wins and the plain key is the fallback. For example, option
		// "print" with key "content" tries "print/content" and then "content". A missing screen,
		// key or parameter all give false.
		if (currentScreen!=null&&key!=null) {
			Parameter parameter = null;
			if (option==null) {
				parameter = currentScreen.getParameter(key);
			} else {
				parameter = currentScreen.getParameter(option + "/" + key);
				if (parameter==null) {
					parameter = currentScreen.getParameter(key);
				}
			}
			if (parameter!=null) 
				return parameter.isDirect();
			else
				return false;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Uses the same lookup order as isDirect and returns null when nothing matches. Otherwise it
	 * returns the parameter value with variables replaced from screenParameters, which only
	 * loadCurrentScreen sets.
	 */
	private String getJsp(Screen currentScreen, String key, String option) {
		
		String out = null;
		
		if (currentScreen!=null&&key!=null) {
			Parameter parameter = null;
			if (option==null) {
				parameter = currentScreen.getParameter(key);
			} else {
				parameter = currentScreen.getParameter(option + "/" + key);
				if (parameter==null) {
					parameter = currentScreen.getParameter(key);
				}
			}
			if (parameter!=null) 
				out = VariableTranslator.getTranslation(parameter.getValue(),screenParameters);
		}

		return out;
		
	}
	

	/**
	 * Torna il codice relativo ad un parametro di pagina, indicato dalla chiave key
	 * @param key chiave del parametro di pagina
	 * @param option opzione che precede la chiave, può essere null
	 * @return codice relativo ad un parametro di pagina, indicato dalla chiave key
	 */
	public String getValore(String key, String option) {
		
		return this.getJsp(currentScreen, key, option);

	}

	/**
	 * Torna il codice relativo ad un parametro di pagina, indicato dalla chiave key
	 * @param key chiave del parametro di pagina
	 * @return codice relativo ad un parametro di pagina, indicato dalla chiave key
	 */
	public String getValore(String key) {

		return this.getJsp(currentScreen, key, this.getOption());
	
	}


	/**
	 * Torna il codice relativo ad un parametro di pagina, indicato dalla chiave content
	 * @param screenParameters non utilizzato
	 * @return codice relativo ad un parametro di pagina, indicato dalla chiave content
	 */
	public String getValore(HashMap screenParameters) {
		
		// The argument is ignored. "content" is read with the current option.
		return this.getValore("content", this.getOption());

	}

	
	/**
	 * Torna il nome della pagina
	 * @return nome della pagina
	 */
	public String getTitle() {
		
		return this.getValore("title");

	}



	/**
	 * Setta la pagina corrente tramite la mappa di pagine (screens)
	 * @param screens mappa di pagine
	 * @param screenParameters valori usati per tradurre le variabili dei parametri
	 */
	public void loadCurrentScreen(HashMap screens, HashMap screenParameters) {

		// elementi che formano la pagina da visualizzare
		this.screenParameters = screenParameters;
		// recuperiamo la pagina in base al parametro screen
		if (screen!=null) {
			// An unknown or unset screen name falls back to the "errore" screen.
			currentScreen = (Screen) screens.get (screen);
			// se non la trovo carico una pagina di errore
			if (currentScreen == null) {
				currentScreen = (Screen) screens.get("errore");
			}
		} else {
			// se non trovo il parametro screen carico la pagina di errore
			currentScreen = (Screen) screens.get("errore");
		}
		
		// The loaded screen must declare a "template" parameter. Its translated value names an
		// entry of the "template" screen, and the translated value of that entry becomes the
		// template.
		String sTemplateName = VariableTranslator.getTranslation(currentScreen.getParameter("template").getValue(),screenParameters);
		Screen templateScreen = (Screen) screens.get("template");
		if (StringUtils.isNotBlank(sTemplateName)&&templateScreen!=null) {
			Parameter parTemplate = templateScreen.getParameter(sTemplateName);
			if (parTemplate!=null) {
				this.setTemplate(VariableTranslator.getTranslation(parTemplate.getValue(),screenParameters));
			} else {
				log.error(" [screen] il template " + sTemplateName + " non è dichiarato ");
			}	
		} else {
			log.error(" [screen] non è stato definito un template valido ");
		}

	}

	public String getScreen() {
		return screen;
	}


	/**
	 * Only the name is stored. currentScreen changes only when loadCurrentScreen runs again.
	 */
	public void setScreen(String nextScreen) {
		this.screen = nextScreen;
	}


	/**
	 * Setta il fatto che sia " in gioco" un box o una pagina
	 * @param box true se deve esserci un box, false altrimenti
	 */
	public void setBox(boolean box) {
		this.box = box;
	}
	
	/**
	 * Setta la pagina corrente alla pagina d'errore e richiede negli altri parmetri che venga dechiarto che non c'è un box
	 */
	public void setScreenNotBox() {

		// Sets only the name, so loadCurrentScreen has to run afterwards for the error screen to
		// load.
		this.setScreen("errore");
		this.setBox(false);
				
	}


	/**
	 * Setta la pagina corrente alla pagina d'errore nel box e richiede negli altri parmetri che venga dechiarto che c'è un box
	 */
	public void setScreenBox() {

		this.setScreen("box_errore");
		this.setBox(true);
				
	}
	

	/**
	 * Verifica se è in corso un box
	 * @return true se c'è un box, false altrimenti
	 */
	public boolean isBox() {
		return this.box;
	}


	/**
	 * Verifica se non deve essere visualizzata alcuna pagina
	 * @return true se la pagina corrente è "no_screen", false altrimenti
	 */
	public boolean isNoScreen() {
		// Checks the requested name, not the loaded screen, so the result is the same even when
		// loading fell back to "errore".
		return "no_screen".equals(this.screen);
	}


}
