/*
 * Static helpers for a servlet web layer, grouped around the current HttpServletRequest. Request
 * parameters can be backed by an internal map kept as a request attribute, and scripts and routing
 * state are also kept on the request. Argument descriptors with the "text:", "property:" or
 * "method:" prefixes are resolved from a text file, a properties file or a reflective method call.
 * The tag helpers share one regex: stripTags removes tags not in an allowed list, and balanceTags
 * appends closing tags for ones left open. Authorization checks go through a named profile
 * handler, and the error helpers search, test or remove messages by key within one zone of an
 * error list.
 */
package it.misator.we.util;

import it.misator.utils.Converter;
import it.misator.utils.ExtendedMap;
import it.misator.utils.Settings;
import it.misator.we.util.error.ErrorMessage;
import it.misator.we.util.error.ErrorMessagesList;
import it.misator.we.util.error.ZoneErrorMessageList;
import it.misator.we.util.profile.IProfileHandler;
import it.misator.we.util.profile.ProfileHandler;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

public class Utility {

	/**
	 * Descriptor prefixes read by the getArgValueFrom* methods; each method cuts its prefix off by
	 * length or by replacement before parsing the rest.
	 */
	public static final String PROPERTY_PREFIX = "property:";
	public static final String METHOD_PREFIX = "method:";
	public static final String TEXT_PREFIX = "text:";
	
	private static final String SEPARATOR = ",";
	
	/**
	 * Matches "<", an optional "/" or "!", then captures as the tag name every character up to
	 * whitespace or ">", so "<br/>" yields the name "br/" and "<b class=x>" yields "b".
	 */
	private final static Pattern patternTag = Pattern.compile("<[/!]?([^\\s>]*)\\s*[^>]*>", Pattern.CASE_INSENSITIVE);
	
	/**
	 * Comma list in the format stripTags and balanceTags take; since stripTags compares names
	 * case-sensitively, it keeps only tags written in upper case.
	 */
	public final static String HTML_TAGS = "A,ABBR,ACRONYM,ADDRESS,APPLET,AREA,B,BASE,BASEFONT,BDO,BIG,BLOCKQUOTE,BODY,BR,BUTTON,CAPTION,CENTER,CITE,CODE,COL,COLGROUP,DD,DEL,DFN,DIR,DIV," +
		"DL,DT,EM,FIELDSET,FONT,FORM,FRAME,FRAMESET,H1,H2,H3,H4,H5,H6,HEAD,HR,HTML,I,IFRAME,IMG,INPUT,INS,ISINDEX,KBD,LABEL,LEGEND,LI,LINK,MAP,MENU,META,NOFRAMES,NOSCRIPT,OBJECT,OL,OPTGROUP,OPTION," +
		"P,PARAM,PRE,Q,S,SAMP,SCRIPT,SELECT,SMALL,SPAN,STRIKE,STRONG,STYLE,SUB,SUP,TABLE,TBODY,TD,TEXTAREA,TFOOT,TH,THEAD,TITLE,TR,TT,U,UL,VAR";
	
	/**
	 * Stores a value under the request attribute "internalParamsMap" so getStringParameter can
	 * find it when no real parameter exists; a blank name is ignored. An existing array is reused
	 * and only its first slot is overwritten, so repeated calls keep just the last value.
	 */
	public static void addStringParameter(HttpServletRequest request, String name, String value) {
		if (StringUtils.isNotBlank(name)) {
			@SuppressWarnings("unchecked")
			Map<String, String[]> map = (Map<String, String[]>) request.getAttribute("internalParamsMap");
			if (map == null) {
				map = new HashMap<String, String[]>();
				request.setAttribute("internalParamsMap", map);
			}
			String[] values = map.get(name);
			if(values == null) {
				values = new String[1];
			}
			values[0] = value;
			map.put(name, values);
		}
	}
	
	public static String getStringParameter(HttpServletRequest request, String name) {
		return getStringParameter(request, name, null);
	}
	
	/**
	 * Real request parameters win; the internal map is consulted only when the parameter is blank.
	 * Any blank result, from either source, becomes otherwise, and non-blank values are returned
	 * trimmed.
	 */
	public static String getStringParameter(HttpServletRequest request, String name, String otherwise) {
		String value = request.getParameter(name);
		if (StringUtils.isBlank(value)) {
			@SuppressWarnings("unchecked")
			Map<String, String[]> map = (Map<String, String[]>) request.getAttribute("internalParamsMap");
			if (map != null) {
				String values[] = map.get(name);
				if (values != null && values.length > 0) {
					value = values[0];
				}
			}
		}
		if (StringUtils.isBlank(value)){
			return otherwise;
		}else{
			return StringUtils.trim(value);
		}
		
	}
	
	/**
	 * Falls back to "/" only when the setting is absent, not when it is blank.
	 */
	public static String readRootWebApp() {
        String rootWebApp = Settings.get("main.rootWebApp");
        if (rootWebApp == null) {
			rootWebApp = "/";
		}
        return rootWebApp;
	}
	
	/**
	 * Reads the file named after "text:" from the dirRoot setting, joined by plain concatenation,
	 * so one side must supply the path separator. Each line, the last included, is followed by
	 * "\r\n".
	 */
	public static String getArgValueFromTextfile(String descriptor) throws IOException, FileNotFoundException {
		StringBuffer result = new StringBuffer();
		String buffer = new String();
		String nomefile = descriptor.replaceFirst(TEXT_PREFIX, "");
		String dirDocRoot = Settings.get("dirRoot");
		BufferedReader input = null;
		// FileReader uses the platform default charset; the reader is opened outside the try, so a
		// missing file throws before any close is needed.
		input = new BufferedReader(new FileReader(dirDocRoot + nomefile));
		try {
		    do {
		    	buffer = input.readLine();
		    	if (buffer != null) {
		    		result.append(buffer);
		    		result.append("\r\n");
				}
			} while (buffer != null);
		} finally {
			input.close();
		}
		return result.toString();
	}
	
	/**
	 * A descriptor such as "property:mail,host" loads mail.properties from the directory.conf
	 * setting and reads key "host"; without a comma the whole name after the prefix is the file.
	 * Only the file name is trimmed, not the field.
	 */
	public static Object getArgValueFromProperty(String type, String descriptor) throws IOException, FileNotFoundException {
		Properties p = new Properties();
		String wini = Settings.get("directory.conf");
		String nomeFile = null; String field = null;
		if (descriptor.indexOf(SEPARATOR) != -1) {
			nomeFile = wini + "/" + descriptor.substring(PROPERTY_PREFIX.length(), descriptor.indexOf(SEPARATOR)).trim() + ".properties";
			field = descriptor.substring(descriptor.indexOf(SEPARATOR)+1, descriptor.length());
		} else {
			nomeFile = wini + "/" + descriptor.substring(PROPERTY_PREFIX.length()).trim() + ".properties";
		}
		FileInputStream is = new FileInputStream(nomeFile);
		try {
			p.load(is);
		} finally {
			is.close();
		}
		// For "java.util.HashMap" every entry is copied into a new map; for "java.lang.String" one
		// value is returned; any other type gives null.
		if (type.equals("java.util.HashMap")) {
			HashMap result = new HashMap();
			Enumeration keys = p.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				result.put(key, p.get(key));
			}
			return result;
		} else if(type.equals("java.lang.String")) {
			String result = new String();
			if ( (field != null) && (!field.equals("")) ) {
				result = (String) p.get(field); 
			} else {
				// Without a field, the value of the first key the Properties enumeration yields is
				// returned; that order follows the hash table, not the file, and an empty file
				// makes nextElement throw.
				Enumeration keys = p.keys();
				result = (String)p.get(keys.nextElement());
			}
			return result;
		}
		return null;
	}
	
	/**
	 * A descriptor like "method:pkg.Cls.check(a, b)" gives class "pkg.Cls", method "check" and
	 * argument names "a" and "b". Each argument is the request parameter of that name, or else the
	 * session attribute, or null. The method must be declared on that class with Object for every
	 * parameter, and the class needs a public no-argument constructor since a new instance is the
	 * call target.
	 */
	public static Object getArgValueFromMethod(String name, HttpServletRequest request) throws Exception {
		String className = null;
		String methodName = null;
		String[] args = null;
		Object[] values = null;
		Object result = null;
		className = name.substring(METHOD_PREFIX.length(), name.lastIndexOf(".")).trim();
		methodName = name.substring(name.lastIndexOf(".") +1, name.indexOf("(")).trim();
		args = name.substring(name.indexOf("(") +1, name.indexOf(")")).split(",");
		values = new Object[args.length];
		java.lang.Class[] classes = new java.lang.Class[args.length];
		for (int i=0; i<values.length; i++) {
			String arg = args[i].trim();
			Object valore = request.getParameter(arg);
			if (valore == null) {
				valore = request.getSession().getAttribute(arg);
			}
			values[i] = valore;
			classes[i] = java.lang.Class.forName("java.lang.Object");
		}
		java.lang.Class validateClass = java.lang.Class.forName(className);
		Object validateObject = validateClass.newInstance();
		Method validateMethod = validateClass.getDeclaredMethod(methodName, classes);
		result = validateMethod.invoke(validateObject, values);
		return result;
	}
	
	/*
	 * Strip HTML tags from strings, except those contained in allowedTags. <br>
	 * 
	 * @param text
	 *            la stringa da ripulire.
	 * @param allowedTags
	 *            una stringa col formato "tag1,tag2...".
	 * @return <code>text</code> con i tag html ripuliti tranne quelli contenuti
	 *         in <code>allowedTags</code>.
	 */
	public static String stripTags(String text, String allowedTags) {
		
		// Names are compared exactly as listed, so entries must carry no spaces; the array is
		// sorted because binarySearch needs sorted input.
		String[] tag_list = allowedTags.split(SEPARATOR);
		Arrays.sort(tag_list);
		
		Matcher m = patternTag.matcher(text);
		StringBuffer out = new StringBuffer();
		String tagName;
		int lastPos = 0;
		while (m.find()) {
			// il gruppo 1 contiene il nome del tag (es "script")
			tagName = m.group(1);
			// controlliamo se tagName e' nella lista da NON strippare
			// ossia controllo con la binary search
			if (Arrays.binarySearch(tag_list, tagName) < 0) {
				// sostituisci lo spazio al tag da strippare
				out.append(text.substring(lastPos, m.start())).append(" ");
			}
			else {
				out.append(text.substring(lastPos, m.end()));
			}
			lastPos = m.end();
		}
		// lastPos stays 0 only when no tag matched, in which case the input is returned as is;
		// otherwise the tail is appended and the whole result trimmed.
		if (lastPos > 0) {
			out.append(text.substring(lastPos));
			return out.toString().trim();
		}
		else {
			// nessun tag trovato, torniamo la stringa iniziale intatta
			return text;
		}
	}
	
	/*
	 * Balance HTML tags. <br>
	 * 
	 * Controlla che in una stringa composta di tag e testo, i tag siano
	 * bilanciati cioe' se trova <xyz>, ci sia un </xyz>. <br>
	 * 
	 * @param text
	 *            la stringa da controllare.
	 * @param allowedTags
	 *            una stringa col formato "tag1,tag2...".
	 * @return <code>text</code> con i tag bilanciati.
	 */
	public static String balanceTags(String text, String allowedTags) {
		return balanceTags(text, null, allowedTags);
	}
	
	/*
	 * Balance HTML tags. <br>
	 * 
	 * Controlla che in una stringa composta di tag e testo, i tag siano
	 * bilanciati cioe' se trova <xyz>, ci sia un </xyz>. <br>
	 * 
	 * @param text
	 *            la stringa da controllare.
	 * @param completeText
	 *            la stringa da prendere per riferimento per vedere se un tag
	 *            interrotto (ossia senza il > finale) o no.
	 * @param allowedTags
	 *            una stringa col formato "tag1,tag2...".
	 * @return <code>text</code> con i tag bilanciati.
	 */
	public static String balanceTags(String text, String completeText, String allowedTags) {
		
		String[] tag_list = allowedTags.split(SEPARATOR);
		Arrays.sort(tag_list);
		Matcher m = patternTag.matcher(text);
		int lastBracket = -1;
		
		Stack unclosedTags = new Stack();
		String tag = null;
		String tagName = null;
		Map tagInfo = null;
		Map lastTag = null;
		boolean closingTag = false;

		while (m.find()) {
			tag = m.group(0);
			tagName = m.group(1);
			// Remembers where the last complete tag ended, for the truncation check below.
			lastBracket = m.end();
			closingTag = tag.charAt(1) == '/';
			// Se non e' un tag auto-chiuso
			if (!tag.endsWith("/>")) {				
				tagInfo = new HashMap();
				tagInfo.put("name", tagName);
				tagInfo.put("close", new Boolean(closingTag));
				lastTag = null;
				if (!unclosedTags.isEmpty()) {
					lastTag = (Map)unclosedTags.pop(); 
				}
				// Se il tag e' di chiusura e l'ultimo tag e' l'apertura
				if ( closingTag &&
					 (lastTag != null) &&
					 (lastTag.get("name").equals(tagName)) &&
					 (!((Boolean)lastTag.get("close")).booleanValue())
					  ) {						
					// The matched opener was already popped, so skipping the push removes the pair
					// from the stack.
					continue;
				}				
				if (lastTag != null) {
					unclosedTags.push(lastTag);
				}
				unclosedTags.push(tagInfo);
			}
		}
		
		// When text is a prefix of completeText, a "<" after the last complete tag may start a tag
		// cut off by the prefix. For text "ab<b>c<i" and completeText "ab<b>c<i>d</i>", the "<"
		// sits at 6 and completeText from 6 starts with a full tag, so text is cut to "ab<b>c"
		// before closing.
		if (completeText != null && 
			lastBracket > -1 &&
			lastBracket < text.length()) {
			
			int openBracket = text.indexOf("<", lastBracket);
			if (openBracket > -1) {
				m = patternTag.matcher(completeText.substring(openBracket));
				boolean truncatedTag = false;
				while (m.find() && !truncatedTag) {
					if (m.start() == 0) {
						truncatedTag = true;
					}					
				}
				if (truncatedTag) {
					text = text.substring(0, openBracket);
				}
			}
		}
				
		// Pops the most recent tag first so closers come out in nesting order; unmatched closing
		// tags left on the stack add nothing.
		while (!unclosedTags.isEmpty()) {			
			tagInfo = (Map)unclosedTags.pop();
			if (!((Boolean)tagInfo.get("close")).booleanValue()) {				
				text += "</" + tagInfo.get("name") + ">";
			}
		}
		
		return text;
	}
	
	@SuppressWarnings("unchecked")
	public static void addJavascript(HttpServletRequest request, String key, String function) {
		HashMap<String, String> javascripts = getJavascripts(request);
		String f = javascripts.get(key);
		if (f != null) {
			function = f + "\n" + function;
		}
		javascripts.put(key, function);
		request.setAttribute("javascripts", javascripts);
	}
	
	/**
	 * Creates and stores the map on first use, so all later calls on the same request share it.
	 */
	public static HashMap<String, String> getJavascripts(HttpServletRequest request) {
		HashMap<String, String> javascripts = (HashMap<String, String>)request.getAttribute("javascripts");
		if (javascripts == null) {
			javascripts = new HashMap<String, String>();
			request.setAttribute("javascripts", javascripts);
		}
		return javascripts;
	}
	
	public static boolean isAuthorized(String profiler, String role, String permission, String prefix, 
									   HttpServletRequest request) throws Exception {
		return isAuthorized(true, profiler, role, permission, prefix, request);
	}
	
	public static boolean isNotAuthorized(String profiler, String role, String permission, String prefix, 
			   HttpServletRequest request) throws Exception {
		return isAuthorized(false, profiler, role, permission, prefix, request);
	}
	
	public static boolean isAuthorized(String profiler, String role, String permission, 
			   HttpServletRequest request) throws Exception {
		return isAuthorized(profiler, role, permission, "", request);
	}
	
	public static boolean isNotAuthorized(String profiler, String role, String permission, 
			   HttpServletRequest request) throws Exception {
		return isNotAuthorized(profiler, role, permission, "", request);
	}
	
	/**
	 * Roles and permissions are comma lists, each entry prefixed before the check, and a list
	 * passes if any entry passes. With both lists, mode true needs login, a role and a permission,
	 * while mode false needs login and either one. The result is then inverted when mode is false.
	 * A null request or missing handler leaves authorized false, so isNotAuthorized returns true.
	 */
	private static boolean isAuthorized(boolean mode, String profiler, String role, String permission, 
									   String prefix, HttpServletRequest request) throws Exception {
		boolean authorized = false;
		if ( request != null) {
			if (StringUtils.isBlank(profiler)) {
				profiler = "basic";
			}
			try {
				IProfileHandler profileHandler = ProfileHandler.getProfiler(profiler);
				if (profileHandler != null) {	
					int i = 0;
					boolean roled = false,  ruled = false;
					if (role != null){
						String[] roles = StringUtils.split(role, ",");
						for (i=0; i<roles.length && !roled; i++) {
							roled = roled || profileHandler.hasUserRole(request, prefix + roles[i]);
						}	
					}			
					if (permission != null){
						String[] rules = StringUtils.split(permission, ",");
						for (i=0; i<rules.length && !ruled; i++) {
							ruled = ruled ||  profileHandler.hasUserRule(request, prefix + rules[i]);
						}			
					}
					boolean loggedin = profileHandler.isUserLogged(request);
					if ((permission != null) && (role != null)){
						if(mode){
							authorized = loggedin && ruled && roled;
						}else{
							authorized = loggedin && (ruled || roled);
						}
					}
					else if(permission != null){
						authorized = loggedin && ruled;
					}
					else if(role != null){
						authorized = loggedin && roled;
					}
					else{
						authorized = loggedin;
					}
				}
			} catch (Exception ex) {
				throw new Exception("Impossibile recuperare il profileHandler");
			}
		}
		return mode ? authorized : !authorized;			
	}
	
	/*
	 * Ricevo una query string di ES: test=data1&test2=data2 
	 * e un array di stringhe di parametri da cancellare
	 * ritorna una query string senza i parametri cancellati.
	 */
	public static StringBuffer getPrunedQueryString(String qs, String... values){
		String[] qsParams = StringUtils.split(qs, "&");
		StringBuffer payload = new StringBuffer("");
		boolean found = false;
		for(String param: qsParams){
			for (String value: values){
				// Reset for each name; break keeps it true once a name matches.
				found = false;
				if(StringUtils.startsWith(param, value + "=")){
					found = true;
					break;
				}
			}
			if(!found){
				payload.append(param).append("&");
			}
		}
		//Eliminazione dell'ultimo carattere se & e' comunque in fondo
		if((payload.length() > 0) && (payload.charAt(payload.length()-1)=='&')){
			payload.deleteCharAt(payload.length()-1);
		}
		
		return payload;
	}
	
	public static String getSessionId(HttpServletRequest request) {
		String sessionId = null;
		if (request != null) {
			// getSession() without an argument creates a session when none exists, so this returns
			// an id whenever request is non-null.
			HttpSession session = request.getSession();
			if (session != null) {
				sessionId = session.getId();
			}
		}
		return sessionId;
	}
	
	/**
	 * Reads the session id from the cookie named by main.cookie.session.name, or JSESSIONID when
	 * that is blank; null when the cookie is absent.
	 */
	public static String getSessionIdWfromCookie(HttpServletRequest request) {
		String sessionId = null;
		// FIXME da mettere su context la stringa
		String sessionCookieName  = Settings.get("main.cookie.session.name");
		if (StringUtils.isBlank(sessionCookieName)) {
			sessionCookieName = "JSESSIONID";
		}
		Cookie sessionCookie = CookieManager.findCookie(request, sessionCookieName);
		if (sessionCookie != null) {
			sessionId = sessionCookie.getValue();
		}
		return sessionId;
	}

	public static boolean isAjax(HttpServletRequest request) {
		return request != null && "XMLHttpRequest".equals(request.getHeader("X-Requested-With"));
	}
	
	/**
	 * Joins the arguments' text with "-" and then maps each listed character to "-", so the pieces
	 * "user 1" and "p/2" give "user-1-p-2". The trailing separator is deleted before the
	 * replacement.
	 */
	public static String getOsCacheKey(final Object... args) {
		String[] invalidChars = new String[]{".", "/", "\\", " ", ":", ";", "\"", "'", "_", "?"};
		String[] replaceChars = new String[]{"-", "-", "-", "-", "-", "-", "-", "-", "-", "-"};
		StringBuffer keySb = new StringBuffer();
		if (args != null && args.length > 0) {
			for (Object arg : args) {
				keySb.append(Converter.toString(arg, "")).append("-");
			}
		}
		if (keySb.length() > 0) {
			keySb.deleteCharAt(keySb.length() - 1);
		}
		String key = StringUtils.replaceEach(keySb.toString(), invalidChars, replaceChars);
		return key;
	}
	
	@SuppressWarnings("unchecked")
	public static ExtendedMap getState(ServletRequest request) {
		ExtendedMap state = new ExtendedMap();
		state.put("tokenUriMethod", request.getAttribute("tokenUriMethod"));
		state.put("tokenUriController", request.getAttribute("tokenUriController"));
		state.put("tokenUriPackage", request.getAttribute("tokenUriPackage"));
		return state;
	}
	
	@SuppressWarnings("unchecked")
	public static void setState(ServletRequest request, ExtendedMap state) {
		if (state != null) {
			request.setAttribute("tokenUriMethod", state.get("tokenUriMethod"));
			request.setAttribute("tokenUriController", state.get("tokenUriController"));
			request.setAttribute("tokenUriPackage", state.get("tokenUriPackage"));
		}
	}
	
	@SuppressWarnings("unchecked")
	public static void saveState(ServletRequest request) {
		request.setAttribute("framework_state", getState(request));
	}
	
	@SuppressWarnings("unchecked")
	public static void restoreState(ServletRequest request) {
		setState(request, (ExtendedMap)request.getAttribute("framework_state"));
	}
	
	/**
	 * Scans each property list of the zone in order and returns the first message whose key equals
	 * key, or null when the zone or key is absent.
	 */
	public static ErrorMessage getErrorInZone(ErrorMessagesList errors, String zoneName, String key) {
		boolean found = false;
		ErrorMessage error = null;
		ZoneErrorMessageList zone = errors.get(zoneName);
		if (zone != null) {		
			String zoneKey = null;
			Iterator<String> zoneKeyIterator = zone.getProperties();
			while (zoneKeyIterator.hasNext() && !found) {	
				zoneKey = zoneKeyIterator.next();
				List<ErrorMessage> zeml = zone.get(zoneKey);
				if (zeml != null  && !zeml.isEmpty()) {
					Iterator<ErrorMessage> iterator = zeml.iterator();
					while (iterator.hasNext() && !found) {
						error = iterator.next();						
						found = StringUtils.equals(error.getKey(), key);
					}
				}
			}
		}
		// error holds the last message examined, so found decides whether it is returned.
		return found ? error : null;
	}
	
	public static boolean hasErrorKeyInZone(ErrorMessagesList errors, String zoneName, String key) {
		boolean found = false;
		ZoneErrorMessageList zone = errors.get(zoneName);
		if (zone != null) {		
			String zoneKey = null;
			Iterator<String> zoneKeyIterator = zone.getProperties();
			while (zoneKeyIterator.hasNext() && !found) {
				zoneKey = zoneKeyIterator.next();
				List<ErrorMessage> zeml = zone.get(zoneKey);
				if (zeml != null && !zeml.isEmpty()) {
					Iterator<ErrorMessage> iterator = zeml.iterator();
					ErrorMessage error = null;
					while (iterator.hasNext() && !found) {
						error = iterator.next();
						found = StringUtils.equals(error.getKey(), key);
					}
				}
			}
		}
		return found;
	}
	
	/**
	 * Same scan as getErrorInZone, but the first match is removed through the list iterator,
	 * changing that list in place, and then returned.
	 */
	public static ErrorMessage removeErrorInZone(ErrorMessagesList errors, String zoneName, String key) {
		boolean found = false;
		ErrorMessage error = null;
		ZoneErrorMessageList zone = errors.get(zoneName);
		if (zone != null) {		
			String zoneKey = null;
			Iterator<String> zoneKeyIterator = zone.getProperties();
			while (zoneKeyIterator.hasNext() && !found) {	
				zoneKey = zoneKeyIterator.next();
				List<ErrorMessage> zeml = zone.get(zoneKey);
				if (zeml != null  && !zeml.isEmpty()) {
					Iterator<ErrorMessage> iterator = zeml.iterator();
					while (iterator.hasNext() && !found) {
						error = iterator.next();						
						found = StringUtils.equals(error.getKey(), key);
						if (found) {
							iterator.remove();
						}
					}
				}
				
			}
		}
		return found ? error : null;
	}
	
}
