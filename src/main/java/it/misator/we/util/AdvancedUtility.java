/*
 * Provides static helpers for a servlet layer: reading route tokens stored on the request, writing
 * JSON or plain-text responses, building JSON fragments from zoned message lists, handling cookies
 * and query strings, and issuing redirects. The main shared flow carries flash messages across a
 * redirect. redirect stores the ErrorMessagesList in the session under a random token and adds
 * that token as the sessionToken parameter. When the scheme changes, it also serializes the list
 * through buildEmptyJSONResult into a cookie named by the token. On the next request,
 * loadFlashMessages reads the session entry, falling back to that cookie's JSON via
 * toMessageGroup, then clears both. Zone names such as "method" and "global" are fixed strings
 * that must match between the writer and the reader.
 */
package it.misator.we.util;

import it.misator.utils.Converter;
import it.misator.utils.Settings;
import it.misator.we.servlet.handler.RequestHandler;
import it.misator.we.util.error.ErrorMessage;
import it.misator.we.util.error.ErrorMessagesList;
import it.misator.we.util.error.ZoneErrorMessageList;
import it.misator.we.util.messages.IMessageResources;
import it.misator.we.util.upload.MultipartRequestWrapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class AdvancedUtility extends Utility {

	/**
	 * Returns whatever array was stored under the request attribute "tokenUri", or null when
	 * nothing set it; every URI helper below reads from this array.
	 */
	public static String[] getTokensUri(HttpServletRequest request) {
		return (String[])request.getAttribute("tokenUri");
	}

	/**
	 * Delegates to the array overload, which yields null both when the attribute is missing and
	 * when the array has no element at pos.
	 */
	public static String getTokenUri(HttpServletRequest request, int pos) {
		String[] tokens = AdvancedUtility.getTokensUri(request);
		return AdvancedUtility.getTokenUri(tokens, pos);
	}

	private static String getTokenUri(String[] tokens, int pos) {
		String val = null;
		if(tokens != null && tokens.length > pos) {
			val = tokens[pos];
		}
		return val;
	}

	/**
	 * Takes the last token. For tokens ["a","b","c","d","e"] this is "e"; a missing or empty array
	 * gives null.
	 */
	public static String getMethodUri(HttpServletRequest request) {
		String[] tokens = AdvancedUtility.getTokensUri(request);
		String val = null;
		if(tokens != null && tokens.length > 0) {
			val = tokens[tokens.length - 1];
		}
		return val;
	}

	/**
	 * Takes the second-to-last token, so at least two tokens are needed; for ["a","b","c","d","e"]
	 * the result is "d".
	 */
	public static String getControllerUri(HttpServletRequest request) {
		String[] tokens = AdvancedUtility.getTokensUri(request);
		String val = null;
		if(tokens != null && tokens.length > 1) {
			val = tokens[tokens.length - 2];
		}
		return val;
	}

	/**
	 * Joins the tokens between index 1 and the controller token with "/", skipping token 0 and the
	 * last two. For ["a","b","c","d","e"] the loop covers indexes 1 and 2 and returns "b/c". With
	 * three or fewer tokens the result is "" rather than null.
	 */
	public static String getPackageUri(HttpServletRequest request) {
		String[] tokens = AdvancedUtility.getTokensUri(request);
		StringBuffer val = new StringBuffer();
		if(tokens != null && tokens.length > 2) {
			for (int i = 1; i < tokens.length - 2; i++) {
				val.append(tokens[i]).append("/");
			}
			// Drops the trailing slash left by the loop; the length check keeps an empty buffer
			// untouched.
			if(val.length() > 0) {
				val.deleteCharAt(val.length() - 1);
			}
		}
		return val.toString();
	}

	/**
	 * Scrive il buffer nella response; per le richieste multipart che non accettano JSON
	 * usa il content type text/plain.
	 *
	 * @param sb
	 * @param request
	 * @param response
	 */
	public static void printOutput(StringBuffer sb, HttpServletRequest request, HttpServletResponse response) {
		// A multipart request gets text/plain unless its Accept header mentions application/json;
		// a missing Accept header also yields text/plain. Every other request gets
		// application/json.
		if(request instanceof MultipartRequestWrapper &&
				(null==request.getHeader("Accept") || !request.getHeader("Accept").contains("application/json"))) {
			response.setContentType("text/plain");
		} else {
			response.setContentType("application/json");
		}
		printOutputWithoutMimeType(sb, response);
	}

	/**
	 * Overload without a request, so the content type is always application/json.
	 */
	public static void printOutput(StringBuffer sb, HttpServletResponse response) {
		response.setContentType("application/json");
		printOutputWithoutMimeType(sb, response);
	}

	private static void printOutputWithoutMimeType(StringBuffer sb, HttpServletResponse response) {
		// The encoding is set before getWriter because, under the servlet API, a charset set after
		// the writer is obtained has no effect on it.
		response.setCharacterEncoding("UTF-8");
		try {
			PrintWriter out = response.getWriter();
			// A null buffer still leaves the content type and encoding set but writes no body. An
			// IOException from getWriter is ignored, so the caller gets no signal.
			if (sb != null) {
				out.println(sb.toString());
			}
		} catch (IOException e) {
		}
	}

	/**
	 * First turns already escaped quotes back into plain ones, then escapes every quote, so
	 * existing escapes are not doubled. For example, a\"b"c becomes a"b"c and then a\"b\"c.
	 */
	public static String cleanQuote(String text) {
		String newtext = StringUtils.replace(text, "\\\"", "\"");
		return StringUtils.replace(newtext, "\"", "\\\"");
	}

	/**
	 * Builds a JSON member, not a full object: "error" : {"type": "T","message": "M"}. The caller
	 * supplies the surrounding braces. The same fragment is appended to currentSb and also
	 * returned alone; only the message is quote-escaped.
	 */
	public static StringBuffer addJsonError(StringBuffer currentSb, String type, String message) {
		StringBuffer sb = new StringBuffer();
		sb.append("\"error\" : {\"type\": \"").append(type).append("\",");
		sb.append("\"message\": \"").append(cleanQuote(message)).append("\"}");
		currentSb.append(sb);
		return sb;
	}

	/**
	 * Resolves the message text from the resource key "error." + type in the request's locale.
	 */
	public static StringBuffer addJsonError(StringBuffer currentSb, String type, HttpServletRequest request) {
		return addJsonError(currentSb,type,message("error."+type,request));
	}

	/**
	 * Builds one JSON object with type, label, args and message; only the message goes through
	 * cleanQuote. When a caller passes no varargs, Java supplies an empty array, so "args" is the
	 * JSON of an empty array. The literal null is written only when null is passed explicitly.
	 */
	public static StringBuffer addJSONMessage(StringBuffer currentSb, String type, String label, String message, Object... args) {
		StringBuffer sb = new StringBuffer();
		sb.append("{\"type\": \"").append(type).append("\",");
		sb.append("\"label\": \"").append(label).append("\",");
		sb.append("\"args\": ");
		if(args!=null) {
			sb.append(Converter.toJson(args));
		} else {
			sb.append("null");
		}
		sb.append(",");
		sb.append("\"message\": \"").append(cleanQuote(message)).append("\"}");
		currentSb.append(sb);
		return sb;
	}

	public static StringBuffer addJSONMessage(StringBuffer currentSb, String type,String label, String message, HttpServletRequest request) {
		// Resolves the key without format arguments; because no varargs are passed, args is
		// serialized from an empty array.
		return addJSONMessage(currentSb,type,label,message(message,request));
	}

	public static StringBuffer addJSONMessage(StringBuffer currentSb, String type,String label, String message, Object[] args, HttpServletRequest request) {
		// The same args array both fills the localized text and is copied into the JSON, so a
		// reader can rebuild the message from label and args.
		return addJSONMessage(currentSb,type,label,message(message,args, request),args);
	}

	/**
	 * Writes "type":[...] with one object per message across all properties of the zone. Each
	 * object has type = property + "_" + message key, and its label is the message key, which is
	 * also resolved to the localized message text. toMessageGroup relies on this "property_label"
	 * shape to split the type back apart.
	 */
	public static void addJSONZoneErrorMessageList(ZoneErrorMessageList zone,StringBuffer currentSb, String type,HttpServletRequest request) {
		String key = null;
		List<ErrorMessage> errorList = null;
		Iterator<ErrorMessage> errorMessageIterator = null;
		ErrorMessage errorMessage = null;
		Object[] args = null;
		errorMessageIterator = zone.getIterator();
		currentSb.append("\"" + type + "\":[");
		Iterator<String> properties = zone.getProperties();
		while (properties.hasNext()) {
			key = properties.next();
			errorList = zone.get(key);
			errorMessageIterator = errorList.iterator();
			while (errorMessageIterator.hasNext()) {
				errorMessage = errorMessageIterator.next();
				args = errorMessage.getValues();
				// The overload that passes format arguments is used only when the message has at
				// least one value; otherwise the key is resolved as plain text.
				if(args!=null && args.length>0){
					addJSONMessage(currentSb, key+"_"+errorMessage.getKey(), errorMessage.getKey(), errorMessage.getKey(),args, request);
				} else {
					addJSONMessage(currentSb, key+"_"+errorMessage.getKey(), errorMessage.getKey(), errorMessage.getKey(), request);
				}
					currentSb.append(",");
			}
		}
		// Removes the comma left after the last object. With no messages the last character is
		// still "[", so nothing is removed and the result is "type":[].
		if( currentSb.charAt(currentSb.length()-1) == ',') {
			currentSb.deleteCharAt(currentSb.length()-1);
		}
		currentSb.append("]");
	}

	public static String message(String key, HttpServletRequest request){
		return message(key, null, request);
	}

	/**
	 * The message source comes from the servlet context attribute "amweb_resourceBundle" and the
	 * locale from the session attribute "locale". getSession() creates a session when none exists.
	 */
	public static String message(String key, Object[] args, HttpServletRequest request){
		IMessageResources messages = (IMessageResources)request.getSession().getServletContext().getAttribute("amweb_resourceBundle");
		Locale locale = (Locale)request.getSession().getAttribute("locale");
		String message = null;
		if(args!=null){
			message = messages.getMessage(locale, key,args);
		} else {
			message = messages.getMessage(locale, key);
		}
		return message;
	}

	/**
	 * Concatenates the strings as they are, separated by commas, without adding quotes. For
	 * example ["1","2"] gives [1,2]; the length check keeps an empty array as [].
	 */
	public static String toJsonArray(String[] array) {
		StringBuffer sb = new StringBuffer("[");
		for (String string : array) {
			sb.append(string);
			sb.append(",");
		}
		if (array.length > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Metodo che formatta una data
	 *
	 * @param date
	 *            Data da formattare
	 * @return String Data formattata
	 */
	public static String formatDate(Date date) {
		// A new SimpleDateFormat is created per call because instances of that class are not safe
		// to share between threads; the output is, for example, 05/03/2021.
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		return formatter.format(date);
	}

	/**
	 * Metodo che formatta una data
	 *
	 * @param date
	 *            Data da formattare
	 * @return String Data formattata
	 */
	public static String formatDate(Date date, String pattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		return formatter.format(date);
	}

	/**
	 * Parses the text with the given pattern; any exception, such as unparsable text, leaves the
	 * result null instead of propagating.
	 */
	public static Date formatDate(String str_date, String pattern) {
		Date date = null;
		try{
			SimpleDateFormat formatter = new SimpleDateFormat(pattern);
			date = formatter.parse(str_date);
		} catch (Exception exc) {

		}
		return date;
	}

	/**
	 * Metodo che stabilisce se ci sono errori globali
	 *
	 * @return
	 */
	public static boolean hasError(ErrorMessagesList errors) {
		// Only the "global" zone is checked, so method, validation and other zones do not count
		// here; a null list gives false.
		boolean hasError = false;
		if(errors != null) {
			ZoneErrorMessageList zoneError = errors.get("global");
			hasError = !isEmpty(zoneError);
		}
		return hasError;
	}

	/**
	 * Metodo che stabilisce se la zona di errori e' vuota
	 *
	 * @param zone
	 * @return true se vuota
	 */
	public static boolean isEmpty(ZoneErrorMessageList zone) {
		// A null zone is treated as empty.
		boolean isEmpty = true;
		if(zone != null) {
			isEmpty = zone.isEmpty();
		}
		return isEmpty;
	}

	/**
	 * Metodo che cancella un cookie
	 *
	 * @param cookieName
	 * @param domain
	 * @param response
	 */
	public static void removeCookie(String cookieName, String domain, HttpServletResponse response) {
		// A max age of 0 tells the browser to drop the cookie. The browser replaces only a cookie
		// with the same name, domain and path, so domain must match the original one and the path
		// is fixed to "/".
		Cookie cookie = new Cookie(cookieName, "");
		cookie.setMaxAge(0);
		cookie.setDomain(domain);
		cookie.setPath("/");
		cookie.setComment("deleted");
		cookie.setSecure(Boolean.FALSE);
		response.addCookie(cookie);
	}
	
	/**
	 * Metodo per recuperare un cookie
	 *
	 * @param cookieName
	 * @param request
	 */
	public static Cookie getCookie(String cookieName, HttpServletRequest request) {
		// Returns the first cookie whose name matches, or null when there is no cookie or no
		// match.
		Cookie cookie = null;
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie c : cookies) {
				if (StringUtils.equals(c.getName(), cookieName)) {
					cookie = c;
					break;
				}
			}
		}
		return cookie;
	}

	/**
	 * Metodo che carica nella request i parametri del cookie
	 *
	 * @param request
	 */
	public static void loadRequestParametersFromCookie(HttpServletRequest request) {
		// Parses the "recoveredParam" cookie written by saveRequestParametersInCookie: pairs of
		// name#urlEncodedValue separated by "|". Each pair is added to the request through
		// Utility.addStringParameter. For example page#2|q#a+b adds page=2 and q="a b".
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				Cookie cookie = cookies[i];
				if (cookie.getName().equals("recoveredParam")) {
					java.util.StringTokenizer st = new java.util.StringTokenizer(cookie.getValue(), "|");
					StringBuffer paramBuffer = new StringBuffer();
					while (st.hasMoreTokens()) {
						String paramName;
						String paramValue;
						try {
							String paramPair = st.nextToken();
							// The name ends at the first '#'. A pair with no '#' makes indexOf
							// return -1 and substring throw, so that pair is skipped through the
							// catch below.
							paramName = paramPair.substring(0, paramPair.indexOf('#'));
							paramValue = java.net.URLDecoder.decode(paramPair.substring(paramPair.indexOf('#') + 1), "UTF-8");
						} catch (UnsupportedEncodingException | StringIndexOutOfBoundsException e) {
							paramName = null;
							paramValue = null;
						}

						if (paramName != null) {
							paramBuffer.append(paramName + "=" + paramValue + "&");
							Utility.addStringParameter(request, paramName, paramValue);
						}
					}
				}
			}
		}
	}

	/**
	 * Metodo che rimuove il cookie dei parametri
	 */
	public static void removeCookieParams(HttpServletResponse response) {
		// The path comes from the same "main.cookie.path" setting used when saving, so this
		// zero-age cookie overwrites the one that was stored.
		Cookie cookie = new Cookie("recoveredParam", "");
		cookie.setComment("Parametri da rimandare al gestore di login");
		cookie.setPath(Settings.get("main.cookie.path"));
		cookie.setSecure(false);
		cookie.setMaxAge(0);
		response.addCookie(cookie);
	}

	/**
	 * Metodo che salva i parametri della request in un cookie,
	 * nel formato nome#valore separati da "|"
	 *
	 * @param request
	 * @param response
	 */
	public static void saveRequestParametersInCookie(HttpServletRequest request, HttpServletResponse response) {
		// Writes every value of every parameter as name#value| into one "recoveredParam" cookie. A
		// multi-valued parameter is repeated once per value, and names are not encoded. No max age
		// is set, so it is a browser-session cookie.
		Enumeration collCookieNames = request.getParameterNames();
		Map paramMap = request.getParameterMap();
		StringBuffer sbCookies = new StringBuffer();

		while (collCookieNames.hasMoreElements()) {
			try {
				String paramName = (String) collCookieNames.nextElement();
				String[] p = (String[])paramMap.get(paramName);
				for (int k = 0; k < p.length; k++) {
					// Encodes the value with a trailing comma and then cuts from the last encoded
					// comma (%2C). Because the appended comma is always the last one, exactly that
					// suffix is removed. For example "a b" becomes "a+b%2C" and then "a+b".
					String paramValue = java.net.URLEncoder.encode(p[k] + ",", "UTF-8");
					if (paramValue.lastIndexOf(java.net.URLEncoder.encode(",", "UTF-8")) >= 0) {
						paramValue = paramValue.substring(0, paramValue.lastIndexOf(java.net.URLEncoder.encode(",", "UTF-8")));
					}
					sbCookies.append(paramName + "#" + paramValue + "|");
				}
			} catch (UnsupportedEncodingException e) {
			}
		}

		String cookieValue = sbCookies.toString();
		Cookie cookie = new Cookie("recoveredParam", cookieValue);
		cookie.setComment("Parametri da rimandare al gestore di login");
		cookie.setPath(Settings.get("main.cookie.path"));
		cookie.setSecure(false);

		response.addCookie(cookie);
	}

	/**
	 * Metodo che restituisce l'uri estraendola da uno url.
	 * La stringa sulla sinistra del punto interrogativo,
	 * se ci sono.
	 *
	 * @param url
	 * @return
	 */
	public static String getUri(String url){
		// Returns the part before the first '?'. A URL starting with '?' (pos 0) is returned
		// unchanged, and a null URL yields null because StringUtils.indexOf gives -1.
		String uri = null;
		int pos = StringUtils.indexOf(url, '?');
		if(pos>0){
			uri = url.substring(0, pos);
		} else {
			uri = url;
		}
		return uri;
	}

	/**
	 * Metodo che esegue un URL encoding in maniera sicura
	 *
	 * @param url da codificare
	 * @return l'url eventualmente codificato
	 */
	public static String safeUrlEncode(String url) {
		// UTF-8 is always available on the Java platform, so the catch branch, which would return
		// "", is not expected to run.
		String encodedUrl = "";
		try {
			encodedUrl = URLEncoder.encode(url,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodedUrl;
	}

	/**
	 * Restituisce l'url principale della webapp con protocollo, dominio e porta (se diversa dalla 80)
	 * @param request
	 * @return
	 */
	public static String getSiteURL(HttpServletRequest request){
		StringBuffer url = new StringBuffer();
		url.append("http");
		url.append(request.isSecure()?"s":"");
		url.append("://");
		url.append(request.getServerName());
		if(request.getServerPort()!=80){
			url.append(":");
			url.append(request.getServerPort());
		}
		return url.toString();
	}

	/**
	 * Restituisce l'url completo partendo da protocollo, dominio e porta (se diversa dalla 80) e aggiungendo l'url interno all'applicazione
	 * @param request
	 * @param uri
	 * @return
	 */
	public static String getURL(HttpServletRequest request, String uri){
		// The uri is appended as it is, so it needs its own leading "/".
		StringBuffer url = new StringBuffer(getSiteURL(request));
		url.append(uri);
		return url.toString();
	}
	/**
	 * Appende una coppia parametro valore nel formato nomeparametro=valoreparametro
	 * @param sb
	 * @param paramName
	 * @param paramValue
	 */
	public static void appendParam(StringBuffer sb, String paramName, String paramValue){
		// Only the value is URL-encoded; the name is written raw, and a null value gives "name=".
		sb.append(paramName).append("=");
		if(paramValue!=null){
			sb.append(safeUrlEncode(paramValue));
		}
	}
	/**
	 * Appende il primo paramentro ad una querystring
	 * @param sb
	 * @param paramName
	 * @param paramValue
	 */
	public static void appendFirstParam(StringBuffer sb, String paramName, String paramValue){
		// The caller must use this for the first pair and appendNextParam for the rest, since
		// neither method checks whether the buffer already contains '?'.
		sb.append("?");
		appendParam(sb, paramName, paramValue);
	}

	/**
	 * Appende un nuovo paramentro ad una querystring
	 * @param sb
	 * @param paramName
	 * @param paramValue
	 */
	public static void appendNextParam(StringBuffer sb, String paramName, String paramValue){
		sb.append("&");
		appendParam(sb, paramName, paramValue);
	}

    /**
     * Aggiunge un parametro alla testa di una querystring
     * @param urlRitorno
     * @param paramName
     * @param paramValue
     * @return
     */
    public static String insertFirstParameter(String urlRitorno, String paramName, String paramValue){
        // Inserts the pair right after the first '?', before the existing parameters. For example
        // "/p?a=1" with x,y becomes "/p?x=y&a=1", and "/p" becomes "/p?x=y".
        int next = urlRitorno.indexOf("?",0);
        StringBuffer sb = new StringBuffer();
        if(next!=-1){
	        String firstPart = urlRitorno.substring(0,next+1);
	        String secondPart = urlRitorno.substring(next+1);
	        sb.append(firstPart);
	        appendParam(sb, paramName, paramValue);
	        sb.append("&").append(secondPart);
        } else {
        	sb.append(urlRitorno);
        	appendFirstParam(sb, paramName, paramValue);
        }
        return sb.toString();
    }


	/**
	 * Metodo che rimuove un parametro di una querystring
	 *
	 * @param queryString
	 * @param paramName
	 * @return
	 */
	public static String removeParamFromQueryString(String queryString, String paramName) {
		// Splits on '&' and then on the first '='. Every pair whose key equals paramName is
		// dropped; the others are rebuilt as key=val, so a bare "flag" comes back as "flag=". For
		// example removing a from "a=1&b=2&a=3" gives "b=2", and the final regex strips the
		// trailing '&'.
		StringBuffer qs = new StringBuffer("");
		String[] params = queryString.split("&");
		String param[] = null;
		String key = null;
		String val = null;
		for (int i = 0; i < params.length; i++) {
			param = params[i].split("=", 2);
			val = "";
			if (param.length > 1) val = param[1];
			if (param.length > 0) {
				key = param[0];

				if (!StringUtils.equals(key, paramName)) {
					qs.append(key).append("=").append(val).append("&");
				}
			}
		}
		String q = qs.toString();
		return q.replaceAll("&$", "");
	}

	/**
	 * Metodo che stabilisce se l'URL punta a una risorsa statica,
	 * in base alle estensioni configurate in "main.file.extensions.static".
	 *
	 * @param url
	 * @return TRUE se e solo se l'URL e' statico
	 */
	public static boolean isStaticResource(String url) {
		// The setting is inserted as a regex alternation, for example "css|js|png". "/x/a.js?v=1"
		// matches, but "/x/a.jsp" does not, because only an optional query may follow the
		// extension. A blank setting gives false.
		String exts = Settings.get("main.file.extensions.static");
		return (StringUtils.isNotBlank(exts) && url.matches("(.*)\\.("+exts+")(\\?.*)?$"));
	}

	/**
	 * Extracts request parameters from a URL.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String[]> getParameters(String url) {
		// Parses only the text after the first '?'. Values stay URL-encoded. A name without '=' or
		// with nothing after it maps to a null entry, and repeated names accumulate in order. For
		// example "/p?a=1&b&a=2" gives a -> ["1","2"] and b -> [null].
		Map<String, String[]> params = new HashMap<String, String[]>();
		if (StringUtils.isNotBlank(url)) {
			int sPos = url.indexOf("?");
			// Requires at least one character after '?', so "/p?" yields an empty map.
			if (sPos != -1 && sPos < url.length() -1) {
				String qs = url.substring(sPos + 1);
				String[] pars = qs.split("&");
				String[] vals = null;
				List listValues = null;
				String name = null;
				String value = null;
				String[] values = null;
				int pos = 0;
				for (String par : pars) {
					if (par != null) {
						value = null;
						pos = par.indexOf("=");
						if (pos != -1) {
							name = par.substring(0, pos);
							if (pos + 1 < par.length()) {
								value = par.substring(pos + 1);
							}
						} else {
							name = par;
						}
						// Copies any existing values into a new list and appends the new one,
						// creating a fresh array each time a name repeats.
						vals = params.get(name);
						listValues = new java.util.ArrayList();
						if (vals != null) {
							for (String val : vals) {
								listValues.add(val);
							}
						}
						listValues.add(value);
						values = new String[listValues.size()];
						listValues.toArray(values);
						params.put(name, values);
					}
				}
			}
		}
		return params;
	}

	/**
	 * Metodo che recupera la stringa di query completa
	 *
	 * @param request
	 * @return
	 */
	public static String getCompleteQueryString(HttpServletRequest request) {
		// Copies the parameter map into a Map<String,Object> so the shared overload below can
		// accept it.
		Map<String, Object> m = new HashMap<String, Object>();
		m.putAll(request.getParameterMap());
		return getCompleteQueryString(m);
	}

	/**
	 * Metodo che recupera la stringa di query completa
	 *
	 * @param map
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static String getCompleteQueryString(Map<String, Object> map) {
		// Emits each value through appendParam, so values are URL-encoded, with '&' after each.
		// For example {a:["1","2"], b:null} gives "?a=1&a=2&b=", in HashMap iteration order. A
		// null or empty map gives "" rather than "?".
		String qs = "";
		if (map != null) {
			StringBuffer qssb = new StringBuffer("?");
			String parameterName = null;
			String[] parameterValue = null;
			Object mapValue = null;
			for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
				parameterName = (String) iterator.next();
				mapValue = map.get(parameterName);
				if (mapValue != null) {
					// this is a string array
					if (mapValue instanceof String[]) {
						parameterValue = (String[]) mapValue;
					} else {
						// this is another object, do simple toString
						parameterValue = new String[1];
						parameterValue[0] = mapValue.toString();
					}
					for (int i = 0; i < parameterValue.length; i++) {
						appendParam(qssb, parameterName, parameterValue[i]);
						qssb.append("&");
					}
				} else {
					appendParam(qssb, parameterName, null);
					qssb.append("&");
				}
			}
			//sopra la qs finisce sempre per "&", quindi escludo l'ultimo carattere...
			qs = qssb.toString();
			if (qs.endsWith("&")) {
				qs = qs.substring(0, qs.length() - 1);
			}
		}
		if (qs.equals("?")) {
			qs = "";
		}
		return qs;
	}


	/**
	 * Metodo che imposta un log con tutte le informazioni
	 * che ci piacciono.
	 *
	 * @param request
	 * @return Una stringa da scrivere nel log per recuperare
	 *			informazioni future
	 */
	public static String getLogError(HttpServletRequest request) {
		// Produces ###host--address--port##yyyyMMddHHmmssSSS##sessionId###remoteIp###.
		// getSession() creates a session if needed. getLocalHost is the static InetAddress method,
		// and any failure there leaves the machine part empty.
		java.util.Date dt_oggi = new java.util.Date();
		java.text.Format df = new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS");
		String dt_out = df.format(dt_oggi);

		String ses_id = request.getSession().getId();

		String machine = "";
		try {
			machine = java.net.Inet6Address.getLocalHost().getHostName() + "--" +
						java.net.Inet6Address.getLocalHost().getHostAddress() + "--" +
						request.getServerPort();
		} catch (Exception e) {
		}
		String ip = request.getRemoteAddr();

		return "###" + machine + "##" + dt_out + "##" + ses_id + "###" + ip + "###";
	}


	/**
	 * Returns false and does nothing for a null URL. Otherwise it rewrites the URL, carries
	 * pending messages through a session token, and for AJAX routes it through a configured page.
	 * It then sets Location and the caller-chosen status directly, without sendRedirect.
	 */
	public static boolean redirect(String url, int status, HttpServletRequest request, HttpServletResponse response) {
		if (url != null) {

			String rootWebApp = Utility.readRootWebApp();

			//sostituisco eventuali doppi slash con uno solo
			rootWebApp = rootWebApp.replaceAll("/{2,}", "/");

			// Paths starting with "/" are placed under the context root unless the root is "/".
			// For example root "/app" and url "//x/y" give "/app/x/y". Absolute or relative URLs
			// without a leading "/" are left as they are.
			if (url.startsWith("/")) { //se inizia con /
				if (!(rootWebApp.equals("/"))) {
					//rimuovo eventuali / all'inizio della stringa
					url = url.replaceAll("^/+", "");
					//la metto in coda al context root
					url = rootWebApp + "/" + url;
				}
			}

			if (request != null) {
				//mi recupero gli errori dalla request
				ErrorMessagesList errors = RequestHandler.getErrorsFromRequest(request);
				//mi recupero dai parametri l'id della sessione che contiene gli errori
				String token = request.getParameter("sessionToken");
				// loadFlashMessages also deletes the session entry and the cookie of the incoming
				// token. Because of that, messages still pending are merged here and re-saved
				// below under a new token.
				if(StringUtils.isNotBlank(token)){
					ErrorMessagesList errorsFromSession = loadFlashMessages(token, request, response);
					if (errors != null) {
						errors.add(errorsFromSession);
					} else {
						errors = errorsFromSession;
					}
				}

				//se ci sono errori genero un token casuale che sara' l'id in sessione e li salvo
				if (errors != null && !errors.isEmpty()) {
					// Generates a fresh 32-character alphanumeric token; the session attribute
					// with that name holds the whole list for the next request.
					token = RandomStringUtils.random(32, true, true);

					request.getSession().setAttribute(token, errors);

					//se il redirect cambia protocollo mi salvo nel cookie gli errori come item json
					if(StringUtils.contains(url, "://") && !StringUtils.equalsIgnoreCase(request.getScheme(), StringUtils.substring(url,0,StringUtils.indexOf(url, "://")))){
						StringBuffer errorsToString = buildEmptyJSONResult(errors, request);
						try {

							CookieManager.createCookie(response, token, new String[]{ errorsToString.toString() }, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Splits off the query. An existing query is passed through
					// Utility.getPrunedQueryString with "sessionToken" and followed by '&'. For
					// example "/a" becomes "/a?sessionToken=T", while "/a?x=1" becomes "/a?" +
					// pruned + "&sessionToken=T".
					String[] urlToken = StringUtils.split(url, "?", 2);
					StringBuffer newUrl = new StringBuffer(urlToken[0]);
					String c = "?";// carattere di separazione
					if (urlToken != null && urlToken.length == 2) {
						c = "?" + Utility.getPrunedQueryString(urlToken[1], "sessionToken").append("&").toString();
					}
					url = newUrl.append(c).append("sessionToken").append("=").append(token).toString();
				}
			}

			//per le richieste ajax il redirect passa dalla pagina configurata
			if (isAjax(request)) {
				try {
					url = URLEncoder.encode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				url = Settings.get("main.redirectForAjax") + "?url=" + url;
			}
			response.setHeader("Location", url);
			response.setStatus(status);
			return true;
		}
		return false;
	}

	/**
	 * Produces the full message JSON with an empty result; if the converted result is blank,
	 * buildJSONResult writes {} in its place.
	 */
	public static StringBuffer buildEmptyJSONResult(ErrorMessagesList errors, HttpServletRequest request) {
		return buildJSONResult("", errors, request);
	}

	/**
	 * Output shape:
	 * {"result":...,"successes":[...],"infos":[...],"messages":[...],"warnings":[...],"validations":[...],"errors":[...],"globals":[...]}.
	 * The "method" zone is written as "errors". Each zone returned by errors.get is dereferenced
	 * without a null check. These key names must match the ones loadFlashMessages reads back.
	 */
	public static StringBuffer buildJSONResult(Object result, ErrorMessagesList errors, HttpServletRequest request) {
		StringBuffer sb = new StringBuffer();
		String json = Converter.toJson(result);
		sb.append("{");
		sb.append("\"result\":");
		if(StringUtils.isBlank(json)){
			json = "{}";
		}
		sb.append(json).append(",");
		addJSONZoneErrorMessageList(errors.get("success"), sb, "successes", request);
		sb.append(",");
		addJSONZoneErrorMessageList(errors.get("info"), sb, "infos", request);
		sb.append(",");
		addJSONZoneErrorMessageList(errors.get("message"), sb, "messages", request);
		sb.append(",");
		addJSONZoneErrorMessageList(errors.get("warning"), sb, "warnings", request);
		sb.append(",");
		addJSONZoneErrorMessageList(errors.get("validation"), sb, "validations", request);
		sb.append(",");
		addJSONZoneErrorMessageList(errors.get("method"), sb, "errors", request);
		sb.append(",");
		addJSONZoneErrorMessageList(errors.get("global"), sb, "globals", request);
		sb.append("}");
		return sb;
	}

	@SuppressWarnings("unchecked")
	public static ZoneErrorMessageList toMessageGroup(List<Map<String, Object>> list) {
		ZoneErrorMessageList group = new ZoneErrorMessageList();
		String key = null;
		String label = null;
		String message = null;
		List<Object> args = null;
		Object[] params = null;
		for (Map<String, Object> map : list) {
			label = Converter.toString(map.get("label"));
			key = Converter.toString(map.get("type"));
			if(StringUtils.isBlank(label)){
				message = Converter.toString(map.get("message"));
				group.add(new ErrorMessage(key, message));
			} else {
				//il type e' nel formato zona_label: ne ricavo la zona
				key = StringUtils.removeEnd(key, "_" + label);
				params = null;
				args = (List)map.get("args");
				if(args!=null){
					params = args.toArray();
				}
				group.add(key,new ErrorMessage(label,params));
			}
		}
		return group;
	}

	/**
	 * Questo metodo si occupa di caricare gli errori dal cookie.<br>
	 * Successivamente si ripulisce la sessione.<br>
	 * In questo modo creo una separazione tra la gestione degli errori<br>
	 * tra cookie e sessione
	 * @param token
	 * @param request
	 * @param response
	 * @return
	 */
	public static ErrorMessagesList loadFlashMessages(String token, HttpServletRequest request, HttpServletResponse response) {
		// Looks in the session first and falls back to the cookie only when the session holds
		// nothing. On every call with a non-blank token, it then removes the session entry and
		// cookie and marks the token as used. A blank token yields an empty list, and the result
		// is never null.
		ErrorMessagesList errors = null;
		if(StringUtils.isNotBlank(token)){
			//mi recupero gli errori provenienti dalla sessione
			errors = (ErrorMessagesList) request.getSession().getAttribute(token);
			//se da sessione non ho nessun errore, recupero eventualmente quello trovato nel cookie
			if (errors == null || errors.isEmpty()) {
				//recupero il token che mi dice che il cookie e' gia stato utilizzato
				String invalidSessionToken = (String)request.getAttribute("invalidSessionToken");
				//se ho gia' agito sul cookie non devo più farlo di nuovo
				if (!StringUtils.equals(invalidSessionToken, token)) {
					Cookie flashMessagesCookie = CookieManager.findCookie(request, token);
					if(flashMessagesCookie!=null){
						try{

							// Decodes the cookie value and parses it as a JSON object. Each plural
							// key is mapped back to its zone; "errors" goes back to the internal
							// "method" zone.
							String stringToerrors = java.net.URLDecoder.decode(flashMessagesCookie.getValue(), "UTF-8");
							if(StringUtils.isNotBlank(stringToerrors)){
								JSONObject jsonObj = (JSONObject)JSONValue.parse(stringToerrors);
								if(jsonObj!=null && !jsonObj.isEmpty()){
									errors = new ErrorMessagesList();
									List<Map<String, Object>> list = (List<Map<String, Object>>)jsonObj.get("infos");
									if(list!=null){
										errors.addZoneErrorMessageList("info", toMessageGroup(list));
									}
									list = (List<Map<String, Object>>)jsonObj.get("messages");
									if(list!=null){
										errors.addZoneErrorMessageList("message", toMessageGroup(list));
									}
									list = (List<Map<String, Object>>)jsonObj.get("successes");
									if(list!=null){
										errors.addZoneErrorMessageList("success", toMessageGroup(list));

									}
									list = (List<Map<String, Object>>)jsonObj.get("warnings");
									if(list!=null){
										errors.addZoneErrorMessageList("warning", toMessageGroup(list));

									}
									list = (List<Map<String, Object>>)jsonObj.get("globals");
									if(list!=null){
										errors.addZoneErrorMessageList("global", toMessageGroup(list));
									}
									list = (List<Map<String, Object>>)jsonObj.get("errors");
									if(list!=null){
										errors.addZoneErrorMessageList("method", toMessageGroup(list));
									}
									list = (List<Map<String, Object>>)jsonObj.get("validations");
									if(list!=null){
										errors.addZoneErrorMessageList("validation", toMessageGroup(list));
									}
								}
							}
						} catch(java.io.UnsupportedEncodingException e){
							if(errors == null){
								errors = new ErrorMessagesList();
							}
							errors.addError(new ErrorMessage("errors.exception.recover.cookie.error",e.getMessage()));
							e.printStackTrace();
						} catch(java.lang.NullPointerException e){
							if(errors == null){
								errors = new ErrorMessagesList();
							}
							errors.addError(new ErrorMessage("errors.exception.recover.cookie.error",e.getMessage()));
							e.printStackTrace();
						}
					}
				}
			}
			//rimuovo dalla sessione gli errori gestiti
			request.getSession().removeAttribute(token);
			//rimuovo eventuale cookie: il cookie serve solo per trasportare messaggi tra pagine di dominio diverso
			CookieManager.removeCookie(token, response);
			//segno il token come gia' utilizzato
			request.setAttribute("invalidSessionToken", token);
		}
		if (errors == null) {
			errors = new ErrorMessagesList();
		}
		return errors;
	}

	/**
	 * These accessors return the zone for a fixed name. getErrors reads the "method" zone, and the
	 * others read the zone named after them.
	 */
	public static ZoneErrorMessageList getGlobalErrors(ErrorMessagesList errors){
		return errors.get("global");
	}

	public static ZoneErrorMessageList getErrors(ErrorMessagesList errors){
		return errors.get("method");
	}

	public static ZoneErrorMessageList getWarnings(ErrorMessagesList errors){
		return errors.get("warning");
	}

	public static ZoneErrorMessageList getSuccesses(ErrorMessagesList errors){
		return errors.get("success");
	}

	public static ZoneErrorMessageList getInfos(ErrorMessagesList errors){
		return errors.get("info");
	}

	public static ZoneErrorMessageList getValidationErrors(ErrorMessagesList errors){
		return errors.get("validation");
	}

	public static ZoneErrorMessageList getMessages(ErrorMessagesList errors){
		return errors.get("message");
	}

	/**
	 * Each wrapper passes its fixed zone name to hasErrorKeyInZone; "method" backs hasError.
	 */
	public static boolean hasError(ErrorMessagesList errors, String key){
		return hasErrorKeyInZone(errors, "method", key);
	}

	public static boolean hasGlobal(ErrorMessagesList errors, String key){
		return hasErrorKeyInZone(errors, "global", key);
	}

	public static boolean hasWarning(ErrorMessagesList errors, String key){
		return hasErrorKeyInZone(errors, "warning", key);
	}

	public static boolean hasMessage(ErrorMessagesList errors, String key){
		return hasErrorKeyInZone(errors, "message", key);
	}

	public static boolean hasInfo(ErrorMessagesList errors, String key){
		return hasErrorKeyInZone(errors, "info", key);
	}

	public static boolean hasSuccess(ErrorMessagesList errors, String key){
		return hasErrorKeyInZone(errors, "success", key);
	}

	public static boolean hasValidation(ErrorMessagesList errors, String key){
		return hasErrorKeyInZone(errors, "validation", key);
	}

	/**
	 * Each getter passes its fixed zone name to getErrorInZone; the same zone names are used as in
	 * the has* wrappers.
	 */
	public static ErrorMessage getError(ErrorMessagesList errors, String key){
		return getErrorInZone(errors, "method", key);
	}

	public static ErrorMessage getGlobal(ErrorMessagesList errors, String key){
		return getErrorInZone(errors, "global", key);
	}

	public static ErrorMessage getWarning(ErrorMessagesList errors, String key){
		return getErrorInZone(errors, "warning", key);
	}

	public static ErrorMessage getMessage(ErrorMessagesList errors, String key){
		return getErrorInZone(errors, "message", key);
	}

	public static ErrorMessage getInfo(ErrorMessagesList errors, String key){
		return getErrorInZone(errors, "info", key);
	}

	public static ErrorMessage getSuccess(ErrorMessagesList errors, String key){
		return getErrorInZone(errors, "success", key);
	}

	public static ErrorMessage getValidation(ErrorMessagesList errors, String key){
		return getErrorInZone(errors, "validation", key);
	}

	/**
	 * Each remover passes its fixed zone name to removeErrorInZone and returns what that call
	 * returns.
	 */
	public static ErrorMessage removeError(ErrorMessagesList errors, String key){
		return removeErrorInZone(errors, "method", key);
	}

	public static ErrorMessage removeGlobal(ErrorMessagesList errors, String key){
		return removeErrorInZone(errors, "global", key);
	}

	public static ErrorMessage removeWarning(ErrorMessagesList errors, String key){
		return removeErrorInZone(errors, "warning", key);
	}

	public static ErrorMessage removeMessage(ErrorMessagesList errors, String key){
		return removeErrorInZone(errors, "message",key);
	}

	public static ErrorMessage removeInfo(ErrorMessagesList errors, String key){
		return removeErrorInZone(errors, "info", key);
	}

	public static ErrorMessage removeSuccess(ErrorMessagesList errors, String key){
		return removeErrorInZone(errors, "success", key);
	}

	public static ErrorMessage removeValidation(ErrorMessagesList errors, String key){
		return removeErrorInZone(errors, "validation", key);
	}

	/**
	 * Only the global, method and validation zones count as errors; info, message, success and
	 * warning zones are ignored. Each zone is dereferenced directly.
	 */
	public static boolean hasErrors(ErrorMessagesList errors) {
		boolean empty = true;
		empty &= getGlobalErrors(errors).isEmpty();
		empty &= getErrors(errors).isEmpty();
		empty &= getValidationErrors(errors).isEmpty();
		return !empty;
	}

	/**
	 * Applies the same three categories to a RestResponse; a null response gives false.
	 */
	public static boolean hasErrors(RestResponse restResponse) {
		boolean empty = true;
		if(restResponse!=null){
			empty &= !restResponse.hasErrors();
			empty &= !restResponse.hasGlobals();
			empty &= !restResponse.hasValidations();
		}
		return !empty;
	}

	/**
	 * Copies each non-empty category of the RestResponse into the internal zone of the same
	 * meaning, mapping getErrors to "method". errors must be non-null whenever response is
	 * non-null.
	 */
	public static void loadRestMessages(RestResponse response, ErrorMessagesList errors) {
		if(response!=null){
			if(response.hasInfos()){
				errors.addZoneErrorMessageList("info", response.getInfos());
			}
			if(response.hasMessages()){
				errors.addZoneErrorMessageList("message", response.getMessages());
			}
			if(response.hasSuccesses()){
				errors.addZoneErrorMessageList("success", response.getSuccesses());
			}
			if(response.hasWarnings()){
				errors.addZoneErrorMessageList("warning", response.getWarnings());
			}
			if(response.hasGlobals()){
				errors.addZoneErrorMessageList("global", response.getGlobals());
			}
			if(response.hasErrors()){
				errors.addZoneErrorMessageList("method", response.getErrors());
			}
			if(response.hasValidations()){
				errors.addZoneErrorMessageList("validation", response.getValidations());
			}
		}
	}
}
