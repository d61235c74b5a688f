package it.misator.we.util.messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every loaded property lives in one map keyed "bundle_locale.key". The set of loaded bundle names
 * drives lookups.
 */
public class MessageResources implements IMessageResources {

	/**
	 * Il carattere separatore indica che è il primo punto nella chiave se ci sono
	 * caratteri prima di questo keySeparator indica il contesto/web-application.
	 */
	public static final String KEY_SEPARATOR = ".";

	/**
	 * Logger.
	 */
	protected static final Log log = LogFactory.getLog(MessageResources.class);

	/**
	 * I locales utilizzati.
	 */
	protected HashSet<String> locales = new HashSet<>();

	/**
	 * Hastable dei messaggi. La chiave è strutturata in questo modo: nome bundle con
	 * {@link java.util.Locale} + {@link #KEY_SEPARATOR} + "messageKey"
	 */
	protected HashMap<String, String> messages = new HashMap<>();

	/**
	 * Defaults to true: missing keys give null unless configured otherwise.
	 */
	private boolean returnNull = true;

	private Locale deaultLocale = null;

	public MessageResources() {
		this(Locale.getDefault(), true);
	}

	public MessageResources(Locale deaultLocale) {
		this(deaultLocale, true);
	}

	public MessageResources(boolean returnNull) {
		this(Locale.getDefault(), returnNull);
	}

	public MessageResources(Locale deaultLocale, boolean returnNull) {
		super();
		this.returnNull = returnNull;
		this.deaultLocale = deaultLocale;
	}

	public Locale getDefaultLocale() {
		return deaultLocale;
	}

	public void setDefaultLocale(Locale deaultLocale) {
		this.deaultLocale = deaultLocale;
	}

	/**
	 * @see IMessageResources
	 */
	public boolean getReturnNull() {
		return returnNull;
	}

	/**
	 * @see IMessageResources
	 */
	public void setReturnNull(boolean returnNull) {
		this.returnNull = returnNull;
	}

	/**
	 * Cerca il messaggio formattato.
	 * @see IMessageResources
	 */
	public String getMessage(Locale locale, final String key, final Object[] args, final String context) {
		String mes = getMessage(locale, key, context);
		if ((mes != null) && (!key.equals("???" + key + "???")) && (args != null)) {
			MessageFormat messageFormat = new MessageFormat("");
			messageFormat.setLocale(locale);
			// Single quotes are doubled so MessageFormat prints them literally instead of starting
			// a quoted section, e.g. "l'utente {0}" keeps its apostrophe and still fills {0}.
			// Formatting runs only when args is non-null, so a call without args returns the raw
			// pattern.
			messageFormat.applyPattern(mes.replaceAll("'", "''"));
			mes = messageFormat.format(args);
		}
		return mes;
	}

	public String getMessage(Locale locale, final String key, final Object[] args) {
		String context = null;
		return getMessage(locale, key, args, context);
	}

	public String getMessage(Locale locale, final String key) {
		String context = null;
		return getMessage(locale, key, context);
	}

	/**
	 * Verifica se ha una localita' specifica settata (se la stringa termina con un suffisso di locale).
	 * 
	 * @param key chiave da verificare
	 * @return true se ha specificata la localita'.
	 */
	public boolean hasSpecificLocale(String key) {
		// Matches names ending in a locale suffix: lowercase language, optional uppercase country,
		// optional variant. "messages_it", "messages_en_US" and "messages_en_US_x" match;
		// "messages" does not.
		return ((key != null) && key.matches("^(.+)_[a-z]{2}(_[A-Z]{2}(_\\w+)?)?$"));
	}

	/**
	 * Cerca la chiave nei bundle la cui localita' corrisponde a quella
	 * specificata, accorciando via via la localita'. se non la trova, cerca la
	 * chiave nei bundle senza localita' specifica. In ogni bundle la chiave prefissata dal contesto
	 * (contesto + {@link #KEY_SEPARATOR} + chiave) precede quella senza prefisso.
	 * 
	 */
	public synchronized String getMessage(Locale locale, final String key, String context) {
		// A null locale gives "", which every bundle name ends with, so the first pass then tries
		// all bundles.
		String keyLocale = (locale == null) ? "" : locale.toString();

		String messageKey = null;
		String mes = null;
		boolean found = false;
		Iterator<String> iterator = null;
		String bundleName = null;

		// Shortens the locale from most to least specific. For "en_US" it tries bundles ending
		// "_en_US", then "_en", and stops when no underscore remains. When several bundles with the
		// same locale hold the key, HashSet iteration order decides which wins.
		while (!found) {
			iterator = locales.iterator();

			while (iterator.hasNext() && !found) {
				bundleName = iterator.next();
				if (keyLocale.length() == 0 || bundleName.endsWith("_" + keyLocale)) {
					// 1) Primo giro: cerco la chiave nei bundle con la locale
					messageKey = bundleName + KEY_SEPARATOR + key;
					// loadMessages holds this same lock while filling the map.
					synchronized (messages) {
						mes = (context == null) ? null : messages.get(bundleName + KEY_SEPARATOR + context + KEY_SEPARATOR + key);
						if (mes == null) mes = messages.get(messageKey);
					}
					if (mes != null) {
						found = true;
					}
				}
			}
			if (!found) {
				int underscore = 0;

				// Cerco un carattere di separazione nella locale
				underscore = keyLocale.lastIndexOf("_");
				if (underscore < 0) {
					break;
				}
				keyLocale = keyLocale.substring(0, underscore);
			}
		}

		// Fallback over bundles without a locale suffix. Iteration order is again the HashSet's.
		if (!found) {
			iterator = locales.iterator();
			while (iterator.hasNext() && !found) {
				bundleName = iterator.next();
				if (!hasSpecificLocale(bundleName)) {
					// 2) Secondo giro: cerco la chiave nei bundle senza locale
					// specifica
					messageKey = bundleName + KEY_SEPARATOR + key;
					synchronized (messages) {
						mes = (context == null) ? null : messages.get(bundleName + KEY_SEPARATOR + context + KEY_SEPARATOR + key);
						if (mes == null) mes = messages.get(messageKey);
					}
					if (mes != null) {
						found = true;
					}
				}
			}
		}

		if (!found) {
			// Messaggio non trovato
			if (returnNull) {
				return null;
			} else {
				return "???" + key + "???";
			}
		} else {
			return mes;
		}
	}

	/**
	 * @see IMessageResources
	 */
	public void loadMessagesFrom(String dir) {
		loadMessagesFrom(dir, ".properties");
	}

	/**
	 * @see IMessageResources
	 */
	public void loadMessagesFrom(String dir, String ext) {
		// A null or empty dir or ext is only logged; nothing is loaded.
		if (dir == null || dir.length() <= 0) {
			if (log.isErrorEnabled()) log.error("Specificare una directory da cui caricare i messaggi.");
			return;
		}
		if (ext == null || ext.length() <= 0) {
			if (log.isErrorEnabled()) log.error("Specificare una estensione valida.");
			return;
		}

		// Accepts both "properties" and ".properties".
		if (!ext.startsWith(".")) {
			ext = "." + ext;
		}

		// File
		File f = new File(dir);

		if (f != null && f.exists() && f.isDirectory()) {
			if (log.isDebugEnabled()) {
				log.debug("Carico i messaggi dalla directory: " + f.getName());
			}

			// Lista dei file .properties
			String[] propertiesNames = f.list();

			// Pattern per estrarre base e locale dal file .properties
			Pattern pattern = Pattern.compile("^(.*)_([\\w]{2}(_[\\w]{2})?(_[\\w]{2})?)$",
					Pattern.CASE_INSENSITIVE);

			for (int i = 0; i < propertiesNames.length; i++) {
				String propName = propertiesNames[i];
				if (propName.endsWith(ext)) {
					propName = propName.substring(0, propName.length() - ext.length());
					String propLocale = "";

					// Splits "messages_en_US" into base "messages" and locale "en_US". Any
					// trailing "_xx" of two word characters is read as a locale, e.g. "help_me"
					// gives base "help", locale "me". A name with no suffix keeps an empty locale.
					Matcher m = pattern.matcher(propName);
					if (m.find()) {
						propName = m.group(1);
						propLocale = m.group(2);
					}

					loadMessages(dir, propName, propLocale, ext);
				}
			}
		}
	}

	/**
	 * Carica il bundle.
	 * 
	 * @param dir directory da cui caricare i files di properties.
	 * @param propertiesName chiave.
	 * @param locale localita'.
	 * @param ext estensione del file, punto compreso.
	 */
	protected synchronized void loadMessages(String dir, String propertiesName, String locale, String ext) {

		if (log.isDebugEnabled()) {
			log.debug("Carico i messaggi di: " + propertiesName + "_" + locale);
		}
		StringBuffer rbname = new StringBuffer(propertiesName);
		if (locale.length() > 0) {
			rbname.append("_");
			rbname.append(locale);
		}
		String rbName = rbname.toString();
		// Each bundle name loads once; later calls ignore file changes. The name is registered
		// before reading, so a bundle whose file fails stays listed with no keys.
		if (locales.contains(rbName)) {
			return;
		}
		locales.add(rbName);

		// The file is the one listed in dir, e.g. "a.b_it" with ".properties" reads dir/a.b_it.properties.
		String filename = rbName + ext;

		InputStream is = null;
		Properties props = new Properties();
		try {
			is = new FileInputStream(dir + "/" + filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (is != null) {
			try {
				props.load(is);
			} catch (IOException e) {
				log.error("Impossibile caricare il file con i messaggi: " + filename, e);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					log.error("Errore nella chiusura del file: " + filename, e);
				}
			}
		}

		// An empty or unreadable file adds no entries.
		if (props.size() < 1) {
			return;
		}

		synchronized (messages) {
			Iterator names = props.keySet().iterator();
			rbName = rbname.toString();
			String key = null;
			while (names.hasNext()) {
				key = (String) names.next();
				// E.g. bundle "messages_it" and key "home.title" are stored as
				// "messages_it.home.title".
				rbName += KEY_SEPARATOR + key;
				messages.put(rbName, props.getProperty(key));
				log.debug(rbName + " = " + props.getProperty(key));
				rbName = rbname.toString();
			}
		}
	}

	/**
	 * @see IMessageResources
	 */
	public void printMessages() {
		if (messages != null) {
			if (messages.isEmpty()) {
				log.debug("Non ci sono messaggi.");
			} else {
				Iterator<String> it = messages.keySet().iterator();
				String key = null;
				while (it.hasNext()) {
					key = it.next();
					log.debug(key + " = " + messages.get(key));
				}
			}
		}
	}

	/**
	 * Tramite la messageKey passata recupero il messaggio più adatto
	 * (internazionalizzato) attraverso il resource bundle.
	 * 
	 * @param messageKey chiave del messaggio
	 * @param args array di oggetti
	 * @param request richiesta corrente.
	 * @return messaggio
	 */
	public static String message(String messageKey, Object[] args, HttpServletRequest request) {
		// Expects the resources under context attribute "amweb_resourceBundle" and the Locale
		// under session attribute "locale". getSession() creates a session if none exists. A
		// missing or null locale falls back to bundles without a locale. Returns null when the
		// resources are absent.
		IMessageResources messages = (IMessageResources) request.getSession().getServletContext()
				.getAttribute("amweb_resourceBundle");
		String mes = null;

		if (messages == null) {
			if (log.isErrorEnabled()) {
				log.error("[message] manca il resurce bundle, impossibile visualizzare il messaggio");
			}
		} else {
			Locale locale = (Locale) request.getSession().getAttribute("locale");

			mes = messages.getMessage(locale, messageKey, args);

			if (mes == null && log.isWarnEnabled()) {
				log.warn("[message] impossibile visualizzare il messaggio: " + messageKey);
			}
		}

		return mes;
	}

	/**
	 * Tramite la messageKey passata recupero il messaggio più adatto
	 * (internazionalizzato) attraverso il resource bundle.
	 * 
	 * @param messageKey chiave del messaggio
	 * @param request richiesta corrente.
	 * @return messaggio
	 */
	public static String message(String messageKey, HttpServletRequest request) {
		return message(messageKey, null, request);
	}

}
