/*
 * Builds HTTP requests with Commons HttpClient 3 and returns each response body as a string, or a
 * JSON error document built from internal message maps. Settings are read from keys shaped as
 * root, client name and sub-keys; they supply the proxy credentials and timeout applied to every
 * new HttpClient. The JSON-body call variant can rewrite non-success replies into an error
 * document. The form-parameter variant instead sends cookies or a JSESSIONID and records any new
 * JSESSIONID per scheme-and-host in SessionSingleton. Instance state (session id, cookie list,
 * connection manager) is shared by all calls on one instance.
 */
package it.misator.we.util;

import it.misator.utils.Converter;
import it.misator.utils.ExtendedMap;
import it.misator.utils.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;

import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.TraceMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class WebClient {

    public static final String DEFAULT_ROOT_PROPERTIES = "rest";
    public static final String DEFAULT_CLIENT_NAME = "default";
    public static final String KEY_HTTP = "http";
    public static final String KEY_BASIC = "basic";
    public static final String KEY_PROXY = "proxy";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_CONNECTION = "connection";
    public static final String KEY_TIMEOUT = "timeout";

    public static final String KEY_ERROR_PROXY_PASSWORD_EMPTY = "error.proxy.password.empty";
    public static final String KEY_ERROR_CONNECTION_TIMEOUT_INVALID = "error.connection.timeout.invalid";
    /**
     * Fallback passed to Converter when the timeout setting is read; setTimeout applies only
     * positive values, so -1 leaves HttpClient's own timeout in place.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT = -1;

    private static final String SPACE = " ";
    private static final String DOT = ".";
    private static final String ASK = "?";
    private static final String AND = "&";
    private static final String EQ = "=";

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_DELETE = "DELETE";
    public static final String METHOD_PATCH = "PATCH";
    public static final String METHOD_OPTIONS = "OPTIONS";
    public static final String METHOD_TRACE = "TRACE";
    public static final String METHOD_HEAD = "HEAD";

    /**
     * rootProperties and clientName form the first two segments of every settings key built by
     * getPropertyKey.
     */
    private String rootProperties = DEFAULT_ROOT_PROPERTIES;
    private String clientName = DEFAULT_CLIENT_NAME;

    /**
     * Instance-level session id, used by the form-parameter call only when SessionSingleton has
     * nothing for the URL's domain.
     */
    private String sessionId = null;
    /**
     * Cookies added through addCookies; when non-empty they replace the JSESSIONID header in the
     * form-parameter call, and responses never update this list.
     */
    private List<Cookie> cookies = new ArrayList<Cookie>();
    /**
     * When set, every HttpClient built by getHttpClient shares this manager; when null, each
     * client gets its own default one.
     */
    private MultiThreadedHttpConnectionManager connectionManager = null;

    public String getRootProperties() {
	return rootProperties;
    }

    public void setRootProperties(String rootProperties) {
	this.rootProperties = rootProperties;
    }

    public String getClientName() {
	return clientName;
    }

    public void setClientName(String clientName) {
	this.clientName = clientName;
    }

    public String getUrlMethod(String host, String method, Map<String, Object> parameters) {
	StringBuffer url = new StringBuffer();
	url.append(host);
	url.append(method);
	url.append(getQueryString(parameters));
	return url.toString();
    }

    /**
     * Each non-blank value is URL-encoded and prefixed with "&", then the first "&" becomes "?".
     * Example: {a:"1", b:""} gives "?a=1"; an empty or all-blank map gives "". Order follows the
     * map's key iteration.
     */
    private String getQueryString(Map<String, Object> parameters) {
	String value = null;
	StringBuffer query = new StringBuffer();
	for (String key : parameters.keySet()) {
	    value = Converter.toString(parameters.get(key));
	    if (StringUtils.isNotBlank(value)) {
		query.append(AND).append(key).append(EQ).append(AdvancedUtility.safeUrlEncode(value));
	    }
	}
	if (query.length() > 0) {
	    // Replaces only the leading "&" of the first pair, leaving the later separators intact.
	    query.replace(0, 1, ASK);
	}
	return query.toString();
    }

    /**
     * Records a validation entry, using the error key as both key and message, when the value is
     * null, empty or whitespace.
     */
    public void validationRequired(RestResponse response, String value, String errorKey) {
	if (StringUtils.isBlank(value)) {
	    response.addValidation(errorKey, errorKey);
	}
    }

    /**
     * Same test as validationRequired, but the entry goes to the response's global messages.
     */
    public void validateRequired(RestResponse response, String value, String errorKey) {
	if (StringUtils.isBlank(value)) {
	    response.addGlobal(errorKey, errorKey);
	}
    }

    /**
     * Flags the value whenever Converter.toInteger yields null for it.
     */
    public void validateNumeric(RestResponse response, String value, String errorKey) {
	if (Converter.toInteger(value) == null) {
	    response.addGlobal(errorKey, errorKey);
	}
    }

    /**
     * Checks only what is configured: a proxy password is required just when a proxy username
     * exists, and the timeout must be numeric just when it is set. The timeout key matches the one
     * getConnectionTimeOut reads.
     */
    public void validate(RestResponse response) {
	// CONTROLLO PROXY
	if (StringUtils.isNotBlank(getProxyUsername())) {
	    validateRequired(response, getProxyPassword(), KEY_ERROR_PROXY_PASSWORD_EMPTY);
	}

	// CONTROLLO TIMEOUT CONNESSIONE
	String timeout = Settings.get(getPropertyKey(KEY_HTTP, KEY_CONNECTION, KEY_TIMEOUT));
	if (StringUtils.isNotBlank(timeout)) {
	    validateNumeric(response, timeout, KEY_ERROR_CONNECTION_TIMEOUT_INVALID);
	}
    }

    /**
     * Joins root, client name and each key with dots. Example with defaults:
     * ("http","connection","timeout") gives "rest.default.http.connection.timeout".
     */
    protected String getPropertyKey(String... keys) {
	StringBuffer propertyKey = new StringBuffer(getRootProperties());
	propertyKey.append(DOT).append(getClientName());
	for (String key : keys) {
	    // Turning dots to spaces, trimming and turning spaces back strips leading and trailing
	    // dots, so ".proxy." becomes "proxy"; an inner space also becomes a dot. A null key throws
	    // NullPointerException.
	    propertyKey.append(DOT).append(key.replace(DOT, SPACE).trim().replace(SPACE, DOT));
	}
	return propertyKey.toString();
    }

    /**
     * Looks up a single sub-key under the root and client prefix.
     */
    public String getProperty(String tokensKey) {
	return Settings.get(getPropertyKey(tokensKey));
    }

    /**
     * Error replies are converted into the JSON error document built from the body's "errors"
     * array.
     */
    public String call(String url, String methodMode, String jsonParameters, Map<String, String> headerParameters)
	    throws UnsupportedEncodingException {
	return call(url, methodMode, jsonParameters, headerParameters, true);
    }

    /**
     * Error replies are returned as their raw body instead of being converted.
     */
    public String callRest(String url, String methodMode, String jsonParameters, Map<String, String> headerParameters)
	    throws UnsupportedEncodingException {
	return call(url, methodMode, jsonParameters, headerParameters, false);
    }

    /**
     * UnsupportedEncodingException can only come from building the request entity, which happens
     * before the try block, so it propagates to the caller instead of becoming an error document.
     */
    private String call(String url, String methodMode, String jsonParameters, Map<String, String> headerParameters,
	    boolean outputInternalErrors) throws UnsupportedEncodingException {
	ExtendedMap errors = new ExtendedMap();
	String outputString = null;

	// A new client is built per call, with proxy credentials, timeout, user agent and charset
	// applied.
	HttpClient client = getHttpClient(url);
	HttpMethod httpMethod = null;

	// costruisco il metodo
	if (StringUtils.equals(METHOD_POST, methodMode)) {
	    // Only POST and PUT send jsonParameters, as a UTF-8 application/json body; the other
	    // methods ignore it.
	    PostMethod methodPost = new PostMethod(url);
	    StringRequestEntity requestEntity = new StringRequestEntity(jsonParameters, "application/json", "UTF-8");
	    methodPost.setRequestEntity(requestEntity);
	    httpMethod = methodPost;
	} else if (StringUtils.equals(METHOD_PUT, methodMode)) {
	    PutMethod methodPut = new PutMethod(url);
	    StringRequestEntity requestEntity = new StringRequestEntity(jsonParameters, "application/json", "UTF-8");
	    methodPut.setRequestEntity(requestEntity);
	    httpMethod = methodPut;
	} else if (StringUtils.equals(METHOD_DELETE, methodMode)) {
	    DeleteMethod methodDelete = new DeleteMethod(url);
	    httpMethod = methodDelete;
	} else if (StringUtils.equals(METHOD_HEAD, methodMode)) {
	    HeadMethod methodHead = new HeadMethod(url);
	    httpMethod = methodHead;
	} else if (StringUtils.equals(METHOD_TRACE, methodMode)) {
	    TraceMethod methodTrace = new TraceMethod(url);
	    httpMethod = methodTrace;
	} else {
	    // Any other mode, including null and the PATCH and OPTIONS constants, is sent as GET.
	    GetMethod methodGet = new GetMethod(url);
	    httpMethod = methodGet;
	}

	// applico i parametri nell'header
	if (headerParameters != null) {
	    for (String headerParameterKey : headerParameters.keySet()) {
		// setRequestHeader replaces any header already set with that name rather than adding a
		// second one.
		httpMethod.setRequestHeader(headerParameterKey, headerParameters.get(headerParameterKey));
	    }
	}

	InputStream in = null;
	ByteArrayOutputStream out = null;
	try {

	    int statusCode = client.executeMethod(httpMethod);
	    // Only 200 and 201 count as success here; other 2xx codes take the error branch.
	    if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_CREATED) {
		out = new ByteArrayOutputStream();
		in = httpMethod.getResponseBodyAsStream();

		int count = 0;
		byte[] byteArray = new byte[1024];
		// Copies the body in 1024-byte chunks until read returns -1 (or 0).
		while ((count = in.read(byteArray, 0, byteArray.length)) > 0) {
		    out.write(byteArray, 0, count);
		}
		// The bytes are decoded as UTF-8, the charset declared for requests.
		outputString = new String(out.toByteArray(), "UTF-8");
	    } else if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
		// A 302 body is returned as-is.
		outputString = httpMethod.getResponseBodyAsString();
	    } else {

		// recupero la risposta in json e la decodifico per smistare
		// errori interni (erroris) ed esterni
		String response = httpMethod.getResponseBodyAsString();
		if (outputInternalErrors) {
		    if (response != null) {
			// A body that is not a JSON object makes this cast throw ClassCastException, which the
			// outer catch turns into a rest.fatal.error document.
			Map<String, Object> json = (Map) JSONValue.parse(response);
			if (json != null) {
			    JSONArray errorsJson = (JSONArray) json.get("errors");
			    if (errorsJson != null) {
				for (Object errorJson : errorsJson) {
				    // Each array element is stored as its JSON text with an empty label, giving
				    // type "errors_" under the "errors" zone.
				    addError(errors, "errors", "", ((JSONObject) errorJson).toString());
				}
			    }
			}
			// Without an "errors" array or with unparsable JSON, the error map stays empty and its
			// JSON form is returned.
			outputString = Converter.toJson(errors);
		    } else {
			// With no body, the caller receives just the status code as text, e.g. "500".
			outputString = Converter.toString(statusCode);
		    }
		} else {
		    outputString = response;
		}
	    }

	} catch (Exception e) {
	    // errori rest
	    addError(errors, "errors", "rest.fatal.error", e.getMessage());
	    // Any entries already added from the response's errors array stay in the map alongside the
	    // fatal entry.
	    outputString = Converter.toJson(errors);
	} finally {
	    if (in != null) {
		try {
		    in.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	    if (out != null) {
		try {
		    out.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	    // Runs on every path after the method is created, returning the connection to the manager.
	    httpMethod.releaseConnection();
	}
	return outputString;
    }

    /**
     * Form-style variant with cookie or session handling; unlike the JSON variant it throws no
     * checked exception, reporting failures as JSON error documents.
     */
    public String call(String url, String methodMode, NameValuePair[] params) {
	ExtendedMap errors = new ExtendedMap();
	String output = null;
	HttpClient client = getHttpClient(url);
	HttpMethod httpMethod = null;

	if (StringUtils.equals(METHOD_POST, methodMode)) {
	    PostMethod methodPost = new PostMethod(url);
	    // POST sends the pairs as a form body; PUT, DELETE, HEAD and TRACE send them as the query
	    // string, replacing any query already in the URL.
	    methodPost.addParameters(params);
	    httpMethod = methodPost;
	} else if (StringUtils.equals(METHOD_PUT, methodMode)) {
	    PutMethod methodPut = new PutMethod(url);
	    methodPut.setQueryString(params);
	    httpMethod = methodPut;
	} else if (StringUtils.equals(METHOD_DELETE, methodMode)) {
	    DeleteMethod methodDelete = new DeleteMethod(url);
	    methodDelete.setQueryString(params);
	    httpMethod = methodDelete;
	} else if (StringUtils.equals(METHOD_HEAD, methodMode)) {
	    HeadMethod methodHead = new HeadMethod(url);
	    methodHead.setQueryString(params);
	    httpMethod = methodHead;
	} else if (StringUtils.equals(METHOD_TRACE, methodMode)) {
	    TraceMethod methodTrace = new TraceMethod(url);
	    methodTrace.setQueryString(params);
	    httpMethod = methodTrace;
	} else {
	    // GET, and any unknown mode, ignores params.
	    GetMethod methodGet = new GetMethod(url);
	    httpMethod = methodGet;
	}

	// The per-domain id from SessionSingleton takes priority over the instance id.
	String sessionId = getSessionId(url);
	if (StringUtils.isBlank(sessionId)) {
	    sessionId = getSessionId();
	}
	Cookie cookie = null;
	StringBuilder cookiesString = new StringBuilder();
	// Builds "a=1;b=2" from the stored cookies, in insertion order, without spaces.
	for (int i = 0; i < cookies.size(); i++) {
	    cookie = cookies.get(i);
	    if (i > 0) {
		cookiesString.append(";");
	    }
	    cookiesString.append(cookie.getName()).append("=");
	    cookiesString.append(cookie.getValue());
	}

	if (cookiesString.length() > 0) {
	    httpMethod.setRequestHeader("Cookie", cookiesString.toString());
	} else {
	    // Used only when no cookies were added; the session id is sent as the JSESSIONID cookie.
	    httpMethod.setRequestHeader("Cookie", "JSESSIONID=" + sessionId);
	}
	try {
	    int statusCode = client.executeMethod(httpMethod);
	    // 200, 302 and 400 all return the raw body; only 404 and other codes become error
	    // documents.
	    if (statusCode == HttpStatus.SC_OK) {
		output = httpMethod.getResponseBodyAsString();
	    } else if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
		output = httpMethod.getResponseBodyAsString();
	    } else if (statusCode == HttpStatus.SC_BAD_REQUEST) {
		output = httpMethod.getResponseBodyAsString();
	    } else if (statusCode == HttpStatus.SC_NOT_FOUND) {
		addError(errors, "errors", "rest.service.notfound", url);
		output = Converter.toJson(errors);
	    } else {
		// Two entries are recorded: the URL and the status line.
		addError(errors, "errors", "rest.service.error", url);
		addError(errors, "errors", "http.methos.error", httpMethod.getStatusLine().toString());
		output = Converter.toJson(errors);
	    }
	} catch (Exception e) {
	    addError(errors, "errors", "rest.fatal.error", e.getMessage());
	    output = Converter.toJson(errors);
	    // The finally block still runs before this return, so session tracking and connection
	    // release happen on failure too.
	    return output;
	} finally {
	    // allineo il jsessionId

	    Header h = httpMethod.getResponseHeader("Set-Cookie");
	    if (h != null) {
		String cookieValue = h.getValue();
		if (cookieValue != null) {
		    // Locates JSESSIONID anywhere in the Set-Cookie value.
		    int start_pos = cookieValue.indexOf("JSESSIONID");
		    if (start_pos != -1) {
			int end_pos = cookieValue.indexOf(";", start_pos);
			if (end_pos == -1) {
			    end_pos = cookieValue.length();
			}
			// The value starts one character past the name, skipping the '=', and runs to the next
			// ';' or the end. So "JSESSIONID=abc; Path=/" yields "abc".
			cookieValue = cookieValue.substring(start_pos + 1 + "JSESSIONID".length(), end_pos);
			// Compares with the id actually sent; only a different value is stored, keyed by the
			// URL's domain.
			boolean found = StringUtils.equals(sessionId, cookieValue);
			if (!found) {
			    setSessionId(url, cookieValue);
			}
		    }
		}
	    }
	    httpMethod.releaseConnection();
	}
	return output;
    }

    private String getProxyUsername() {
	return Settings.get(getPropertyKey(KEY_PROXY, KEY_USERNAME));
    }

    private String getProxyPassword() {
	return Settings.get(getPropertyKey(KEY_PROXY, KEY_PASSWORD));
    }

    /**
     * Reads the same key that validate checks.
     */
    private int getConnectionTimeOut() {
	String timeout = Settings.get(getPropertyKey(KEY_HTTP, KEY_CONNECTION, KEY_TIMEOUT));
	return Converter.toInteger(timeout, DEFAULT_CONNECTION_TIMEOUT);
    }

    private HttpClient getHttpClient(String url) {
	return getHttpClient(url, getConnectionManager());
    }

    /**
     * Every client gets UTF-8 content charset, the RFC 2109 cookie policy and the user agent from
     * getUserAgent.
     */
    private HttpClient getHttpClient(String url, MultiThreadedHttpConnectionManager connman) {
	HttpClient client = null;
	if (connman != null) {
	    client = new HttpClient(connman);
	} else {
	    client = new HttpClient();
	}
	setProxy(client, url);
	setTimeout(client);
	client.getParams().setParameter("http.useragent", getUserAgent());
	client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
	client.getParams().setCookiePolicy("rfc2109");
	return client;
    }

    // sovrachiamabile
    public String getUserAgent() {
	return WebClient.class.getSimpleName();
    }

    /**
     * Points the host configuration at the target URL and scopes the credentials to that host and
     * port; no proxy host is configured here. Without a username nothing is set.
     */
    private void setProxy(HttpClient client, String url) {
	// setto l'user e la password per il proxy
	String username = getProxyUsername();
	String password = getProxyPassword();
	if (StringUtils.isNotBlank(username)) {
	    HostConfiguration host = client.getHostConfiguration();

	    try {
		// The true flag tells HttpClient the URL is already escaped.
		host.setHost(new URI(url, true));
		Credentials credentials = new UsernamePasswordCredentials(username, password);
		AuthScope authScope = new AuthScope(host.getHost(), host.getPort());
		HttpState state = client.getState();
		state.setCredentials(authScope, credentials);
	    } catch (URIException e) {
		// Failures are only printed, and the client is returned without credentials.
		e.printStackTrace();
	    } catch (NullPointerException e) {
		e.printStackTrace();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * The value is read in seconds and applied as the socket read timeout in milliseconds.
     * Example: 30 becomes 30000.
     */
    private void setTimeout(HttpClient client) {
	if (client != null) {
	    int timeout = getConnectionTimeOut();
	    if (timeout > 0) {
		client.getParams().setParameter("http.socket.timeout", timeout * 1000);
	    }
	}
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> addError(Map<String, Object> errorMap, String type, String label, String value,
	    Object... args) {
	// Zone and type are both "errors" here, so label "rest.fatal.error" yields type
	// "errors_rest.fatal.error".
	return addInternalMessage(errorMap, "errors", type, label, value, args);
    }

    @SuppressWarnings("unused")
    private Map<String, Object> addWarning(Map<String, Object> errorMap, String type, String label, String value,
	    Object... args) {
	return addInternalMessage(errorMap, "warnings", type, label, value, args);
    }

    @SuppressWarnings("unused")
    private Map<String, Object> addInfo(Map<String, Object> errorMap, String type, String label, String value,
	    Object... args) {
	return addInternalMessage(errorMap, "infos", type, label, value, args);
    }

    @SuppressWarnings("unused")
    private Map<String, Object> addSuccess(Map<String, Object> errorMap, String type, String label, String value,
	    Object... args) {
	return addInternalMessage(errorMap, "successes", type, label, value, args);
    }

    @SuppressWarnings("unused")
    private Map<String, Object> addMessage(Map<String, Object> errorMap, String type, String label, String value,
	    Object... args) {
	return addInternalMessage(errorMap, "messages", type, label, value, args);
    }

    @SuppressWarnings("unused")
    private Map<String, Object> addValidation(Map<String, Object> errorMap, String type, String label, String value,
	    Object... args) {
	return addInternalMessage(errorMap, "validations", type, label, value, args);
    }

    @SuppressWarnings("unused")
    private Map<String, Object> addGlobal(Map<String, Object> errorMap, String type, String label, String value,
	    Object... args) {
	return addInternalMessage(errorMap, "globals", type, label, value, args);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> addInternalMessage(Map<String, Object> errorMap, String zone, String type, String label,
	    String value, Object... args) {
	Map<String, Object> messageMap = new HashMap<String, Object>();
	// The type combines caller type and label with an underscore.
	messageMap.put("type", type + "_" + label);
	messageMap.put("label", label);
	messageMap.put("args", args);
	messageMap.put("message", value);
	if (errorMap != null) {
	    // Reuses the zone's existing list so repeated calls append, creating it on the first
	    // entry.
	    List<Map<String, Object>> zoneMessage = (List) errorMap.get(zone);
	    if (zoneMessage == null) {
		zoneMessage = new ArrayList<Map<String, Object>>();
	    }
	    zoneMessage.add(messageMap);
	    errorMap.put(zone, zoneMessage);
	}
	// The entry is returned even when errorMap is null and nothing was stored.
	return messageMap;
    }

    public String getSessionId() {
	return sessionId;
    }

    public void setSessionId(String sessionId) {
	this.sessionId = sessionId;
    }

    /**
     * Session ids in SessionSingleton are keyed by the scheme-and-host prefix, so every instance
     * calling the same server shares them.
     */
    public String getSessionId(String url) {
	return SessionSingleton.getInstance().getSessionId(getDomainFromUrl(url));
    }

    public void setSessionId(String url, String sessionId) {
	SessionSingleton.getInstance().setSessionId(getDomainFromUrl(url), sessionId);
    }

    private String getDomainFromUrl(String url) {
	String domain = "";
	int posServerNameStart = StringUtils.indexOf(url, "//");
	if (posServerNameStart == -1) {
	    posServerNameStart = 0;
	} else {
	    posServerNameStart += 2;
	}
	int posServerNameEnd = StringUtils.indexOf(url, "/", posServerNameStart);
	if (posServerNameEnd == -1) {
	    posServerNameEnd = url.length();
	}
	domain = url.substring(0, posServerNameEnd);
	return domain;
    }

    // registra per https la socket factory predefinita della piattaforma
    public void aceptInvalidSSL() {
	// Registration is global to HttpClient's protocol registry, so it affects every client in the
	// process, not only this instance.
	Protocol https = new Protocol("https", new SSLProtocolSocketFactory(), 443);
	Protocol.registerProtocol("https", https);

    }

    public MultiThreadedHttpConnectionManager getConnectionManager() {
	return connectionManager;
    }

    public void setConnectionManager(MultiThreadedHttpConnectionManager connectionManager) {
	this.connectionManager = connectionManager;
    }

    /**
     * Appends without removing duplicates; a cookie added twice is sent twice.
     */
    public void addCookies(Cookie[] cookies) {
	if (cookies != null && cookies.length > 0) {
	    for (Cookie cookie : cookies) {
		this.cookies.add(cookie);
	    }
	}
    }
}
