/*
 * Builds, reads, extends and deletes HTTP cookies whose value is a list of strings joined by a
 * configurable separator. The joined string can be followed by an MD5 signature of a key,
 * encrypted to hex, and is then URL-encoded as UTF-8. Reading runs the steps backwards:
 * URL-decode, decrypt when asked, then split on the separator. Crypt key, name, separators, domain
 * and lifetimes come from Settings, with per-cookie keys falling back to generic ones. The reader
 * must pass the same crypted flag as the writer. The signature sits at index values.length, which
 * is the field index validateCookie must be given.
 */
package it.misator.we.util;

import it.misator.utils.Crypt;
import it.misator.utils.MD5;
import it.misator.utils.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CookieManager
{
	/**
	 * Used as the crypt key whenever main.cookie.cryptKey is blank.
	 */
	private static final String	HASHKEY = "COOKIE_HASH_KEY_PLACEHOLDER";
	public static final String	DEFAULT_SEPARATOR = "-";

	public static String getCookieCryptKey() 
	{
		String key = Settings.get("main.cookie.cryptKey");
		if (StringUtils.isBlank(key)) {
			key = HASHKEY;
		}
		return key;
	}

	public static String getCookieName()
	{
		return Settings.get("main.cookie.name");
	}

	public static String getCookieSeparator(String name)
	{
		// Lookup order is "main.cookie.separator.<name>", then "main.cookie.separator", then "-".
		// A whitespace-only specific value does not fall back to the generic one but still ends up
		// as "-".
		String separator = null;
		if ( StringUtils.isNotEmpty(name) ) {
			separator = Settings.get("main.cookie.separator." + name);
		}
		if ( StringUtils.isEmpty(separator) ) {
			separator = Settings.get("main.cookie.separator");
		}
		if ( StringUtils.isBlank(separator) ) {
			separator = DEFAULT_SEPARATOR;
		}
		return separator;
	}

	public static String getCookieDomain() 
	{ 
		String domain = Settings.get("main.cookie.domain");
		if (domain == null) {
			domain = "";
		}
		return domain;
	}

	//Nel caso la durata del cookie specifico non sia definita viene presa quella generica
	public static int getCookieAge(String name)
	{
		// The specific value counts only if it parses to -1 or more; otherwise the generic
		// "main.cookie.ttl" is parsed. If both fail, expiry keeps its last value. Example:
		// ttl.name="-5" and ttl="abc" leave expiry at -5, which the clamp below lifts to -1;
		// ttl.name="3600" gives 3600. A result of -1 makes the cookie last only for the browser
		// session.
		int expiry = -1;
		boolean validAge = false;
		
		String ttlCookie = Settings.get("main.cookie.ttl." + name);
		
		if (ttlCookie != null) {
			try {
				expiry = Integer.parseInt(ttlCookie);
				validAge = (expiry >= -1);
				ttlCookie = Settings.get("main.cookie.ttl");
			} catch (Exception ex) {
				ttlCookie = Settings.get("main.cookie.ttl");
				getLogger().error("la durata del cookie [" + name + "] non è numerica", ex);				
			}
		} else {
			ttlCookie = Settings.get("main.cookie.ttl");
		}
		
		if ( ! validAge ) {
			try {
				expiry = Integer.parseInt(ttlCookie);
			} catch (Exception ex) {
				getLogger().error("la durata generica dei cookie non è numerica", ex);				
			}
		}
		
		if (expiry < -1) {
			expiry = -1;
		}
		
		return expiry;
	}
	
	//crea un cookie con chiave
	public static Cookie createCookie(HttpServletResponse response, String name, String[] values, String key, int expiry, boolean crypted) throws Exception
	{
		return createCookie(response, name, values, key, expiry, getCookieDomain(), crypted);
	}
	
	//crea un cookie con chiave
	public static Cookie createCookie(HttpServletResponse response, String name, String[] values, String key, int expiry) throws Exception
	{
		return createCookie(response, name, values, key, expiry, getCookieDomain(), false);
	}

	//crea un cookie con chiave
	public static Cookie createCookie(HttpServletResponse response, String name, String[] values, String key, boolean crypted) throws Exception
	{
		return createCookie(response, name, values, key, getCookieAge(name), getCookieDomain(), crypted);
	}

	//crea un cookie con chiave
	public static Cookie createCookie(HttpServletResponse response, String name, String[] values, String key) throws Exception
	{
		return createCookie(response, name, values, key, getCookieAge(name), getCookieDomain(), false);
	}

	//crea un cookie senza chiave
	public static Cookie createCookie(HttpServletResponse response, String name, String[] values, boolean crypted) throws Exception
	{
		return createCookie(response, name, values, null, getCookieAge(name), getCookieDomain(), crypted);
	}
	
	//crea un cookie senza chiave
	public static Cookie createCookie(HttpServletResponse response, String name, String[] values) throws Exception
	{
		return createCookie(response, name, values, null, getCookieAge(name), getCookieDomain(), false);
	}
	
	//crea un cookie con chiave
	public static Cookie createCookie(HttpServletResponse response, String name, String[] values, String key, int expiry, String domain, boolean crypted) throws Exception
	{
		// Example with separator "-" and values {"a","b"}: the loop builds "a-b-". With a null key
		// the trailing separator is cut, giving "a-b". With a key the signature is appended, so it
		// lands at index 2.
		String separator = getCookieSeparator(name);
		String cryptedId = createCookieId(key);
		StringBuffer value = new StringBuffer();
		for (String valueItem: values)
		{
			value.append(valueItem);
			value.append(separator);
		}

		if(cryptedId != null)
		{
			value.append(cryptedId);
		}
		else
		{
			value = value.replace(value.length()-separator.length(),value.length(), "");
		}
		
		String strValue = null;
		
		// Encryption covers the whole joined string, signature included, and runs before
		// URL-encoding, so readers must decode before decrypting.
		if(crypted){
			Crypt crypt = new Crypt();
			strValue = crypt.encryptToHexString(value.toString());	
		}
		else{
			strValue = value.toString();
		}
		
		strValue = encodeValue(strValue);
		
		String path = "/";
		// Path "/" and the configured domain must match what removeCookie sends, or the browser
		// keeps both cookies apart.
		Cookie cookie = new Cookie(name, strValue);
		cookie.setPath(path);
		cookie.setMaxAge(expiry);
		cookie.setDomain(domain);
		response.addCookie(cookie);
		
		return cookie;
	}
	
	//crea un cookie con chiave e dominio specifico
	public static Cookie createCookie(HttpServletResponse response, String name, String[] values, String key, int expiry, String domain) throws Exception
	{
		return createCookie(response, name, values, key, expiry, domain, false);
	}
	
	//trova il cookie
	public static Cookie findCookie(HttpServletRequest request, String name)
	{
		Cookie cookie = null;
		// Returns the first cookie whose name matches exactly, or null when the name is blank or
		// the request has no cookies.
		if ( StringUtils.isNotBlank(name) ) {
			Cookie[] cookies = request.getCookies();
			if (cookies != null) 
			{
				for (Cookie testCookie: cookies)
				{
					if (testCookie != null && StringUtils.equals(name, testCookie.getName()) )
					{
						cookie = testCookie;
						break;
					}
				} 
			}			
		}
		return cookie; 
	}
	
	//cancella il cookie
	public static void removeCookie(String name, HttpServletResponse res)
	{
		removeCookie(res, name, getCookieDomain());
	}

	//cancella il cookie
	public static void removeCookie(HttpServletResponse res, String name, String domain)
	{
		// Deletion sends the same name, path "/" and domain with max age 0, which tells the
		// browser to discard its copy.
		Cookie cookie = new Cookie(name, null);
		cookie.setMaxAge(0);
		cookie.setPath("/");
		cookie.setDomain(domain);
		cookie.setValue(null);
		res.addCookie(cookie);				
	}
	
	//crea l'id cryptato o MD5.cypher(encodeValue(key) + MD5.cypher(getCookieCryptKey()))
	static String createCookieId(String key) throws UnsupportedEncodingException
	{
		String cryptedId = null;
		// A null key yields null, which createCookie reads as no signature and which makes the
		// two-argument validateCookie throw a NullPointerException.
		if(key != null)
		{
			cryptedId = MD5.cypher(encodeValue(key) + MD5.cypher(getCookieCryptKey()));
		}
		return cryptedId;
	}
	
	public static boolean validateCookie(Cookie c, String key, int indiceCampoChiave) {
		return validateCookie(c, key, indiceCampoChiave, false);
	}
	
	public static boolean validateCookie(Cookie c, String key, int indiceCampoChiave, boolean crypted)
	{
		boolean valid = false;
		// Any failure in decoding, decrypting or comparing, including a null key, is logged and
		// reported as not valid.
		try
		{
			valid = validateCookie(key, getCookieValue(c, indiceCampoChiave, crypted));
		}
		catch(Exception e)
		{
			getLogger().error("Errore nella validazione del cookie: chiave="+key+"\tindiceCampoChiave="+indiceCampoChiave, e);
		}
		return valid;
	}
		
	//controlla il cookie
	public static boolean validateCookie(String key, String value) throws UnsupportedEncodingException, NullPointerException
	{
		// equals is called on the recomputed id, so a null value gives false while a null key
		// throws.
		return (createCookieId(key).equals(value));
	}
	
	//trova il cookie e ne ritorna l'indice "indiceCampoChiave"
	public static String getCookieValue(Cookie cookie, int indiceCampoChiave, boolean crypted) throws UnsupportedEncodingException, NullPointerException
	{
		String value = null;
		
		String[] values = getCookieValues(cookie, crypted);
		// An index past the last field gives null; e.g. "a-b" splits into two entries, so index 2
		// returns null.
		if (values != null && values.length > indiceCampoChiave)
		{
			value = values[indiceCampoChiave];
		}
		
		return value; 
	}
	
	public static String getCookieValue(Cookie cookie, int indiceCampoChiave) throws UnsupportedEncodingException, NullPointerException
	{
		return getCookieValue(cookie, indiceCampoChiave, false);		
	}
	
	//ritorna l'array di valori del cookie separati
	public static String[] getCookieValues(Cookie cookie, boolean crypted) throws UnsupportedEncodingException, NullPointerException {
		String[] values = null;
		if (cookie != null) {
			String cookieValue = cookie.getValue();
			cookieValue = decodeValue(cookieValue);
			
			if(crypted){
				Crypt crypt = new Crypt();
				cookieValue = crypt.decryptHexToString(cookieValue);
			}
			
			// Pattern.quote makes separators such as "." or "|" literal. split drops trailing
			// empty strings, so "a-b-" yields {"a","b"}. The separator is looked up by cookie name
			// and must match the one used when writing.
			values = cookieValue.split( java.util.regex.Pattern.quote( getCookieSeparator( cookie.getName() ) ) );
		}
		
		return values;
	}

	public static String[] getCookieValues(Cookie cookie) throws UnsupportedEncodingException, NullPointerException
	{
		return getCookieValues(cookie, false);
	}


	//aggiunge un valore ad un cookie già esistente
	public static void addCookieValue(HttpServletResponse response, Cookie cookie, String value, boolean crypted) throws UnsupportedEncodingException
	{
		if (cookie != null) 
		{
			// The same Cookie object is decoded, decrypted when asked, extended, re-encrypted and
			// re-encoded, then sent again with path "/" and the configured lifetime and domain. On
			// a signed cookie the new value lands after the signature.
			String cookieValue = cookie.getValue();
			cookieValue = decodeValue(cookieValue);
			
			Crypt crypt = new Crypt();
			if(crypted){
				cookieValue = crypt.decryptHexToString(cookieValue);
			}
			
			cookieValue = cookieValue.concat( getCookieSeparator( cookie.getName() ) ).concat(value);
			
			if(crypted){
				cookieValue = crypt.encryptToHexString(cookieValue);
			}
			
			cookie.setValue(encodeValue(cookieValue));
			cookie.setPath("/");
			cookie.setMaxAge(getCookieAge(cookie.getName()));
			cookie.setDomain(getCookieDomain());
			response.addCookie(cookie);
		}		
	}	
	
	private static String encodeValue(String value) throws UnsupportedEncodingException
	{
		return URLEncoder.encode(value, "UTF-8");
	}
	
	private static String decodeValue(String value) throws UnsupportedEncodingException
	{
		return URLDecoder.decode(value, "UTF-8");
	}
	
	public static Log getLogger()
	{
		// The logger is looked up by this fixed name on every call.
		return LogFactory.getLog("it.misator.we.util.CookieManager");
	}
		
}
