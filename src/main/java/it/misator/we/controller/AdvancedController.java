/*
 * Prepares every request for the screen and message handling of its parent Controller, and writes
 * JSON output when asked. begin() runs first on each request: it registers seven empty message
 * zones in the errors list, picks the screen template, splits the request URI into tokens and puts
 * the URI parts, the ajax flag and the current time on the request. During the request the add*
 * helpers file messages into those zones by name, and the has/get/remove helpers read them back
 * through AdvancedUtility. end() runs last and prints the "jout" attribute as JSON only when the
 * "response" parameter is "json". getParametersAsMap flattens request parameters into an
 * ExtendedMap.
 */
package it.misator.we.controller;

import it.misator.utils.ExtendedMap;
import it.misator.we.servlet.handler.RequestHandler;
import it.misator.we.util.AdvancedUtility;
import it.misator.we.util.RestResponse;
import it.misator.we.util.error.ErrorMessage;
import it.misator.we.util.error.ErrorMessagesList;
import it.misator.we.util.error.ZoneErrorMessageList;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class AdvancedController extends Controller {

	/**
	 * Order matters: the zones are created first so that any add* call made later in the request
	 * finds its zone, and setTokenUri stores the "tokenUri" attribute before the three URI parts
	 * are computed and exposed.
	 */
	@Override
	public void begin(HttpServletRequest request,
			HttpServletResponse response, ErrorMessagesList errors) {

		addAllMessagesZone(errors);

		setTemplate(request);

		setTokenUri(request);

		request.setAttribute("tokenUriMethod", getMethodUri(request));
		request.setAttribute("tokenUriController", getControllerUri(request));
		request.setAttribute("tokenUriPackage", getPackageUri(request));
		request.setAttribute("isAjax", isAjax(request));

		// Request start time in epoch milliseconds, for use by the page.
		request.setAttribute("now", new Date().getTime());
	}

	/**
	 * Only a request with response=json is printed here, so by this point the handler must have
	 * stored the JSON text in the "jout" request attribute; any other value of the parameter
	 * leaves output to the normal screen flow.
	 */
	@Override
	public void end(HttpServletRequest request, HttpServletResponse response,
			ErrorMessagesList errors) {
		String template = request.getParameter("response");
		if (StringUtils.equals(template, "json")) {
			StringBuffer sb = new StringBuffer((String) request
					.getAttribute("jout"));
			printJSON(sb, request, response);
		}
	}

	/**
	 * Writes the buffer through AdvancedUtility and then calls setNoScreen() on the controller;
	 * this overload does not pass the request to the printer.
	 */
	public void printJSON(StringBuffer sb, HttpServletResponse response) {
		AdvancedUtility.printOutput(sb, response);
		setNoScreen();
	}

	public void printJSON(StringBuffer sb, HttpServletRequest request,
			HttpServletResponse response) {
		AdvancedUtility.printOutput(sb, request, response);
		setNoScreen();
	}

	/**
	 * Builds the JSON from the result plus the errors attached to the request, so messages added
	 * earlier in the request travel with the result.
	 */
	public void printJSONResult(Object result, HttpServletRequest request,
			HttpServletResponse response) {
		StringBuffer sb = getJSONResponse(result, request);
		printJSON(sb, request, response);
	}

	public StringBuffer getJSONResponse(Object result,
			HttpServletRequest request) {
		ErrorMessagesList errors = RequestHandler
				.getErrorsFromRequest(request);
		return AdvancedUtility.buildJSONResult(result, errors, request);
	}

	/**
	 * A missing or blank "response" parameter becomes "standard"; for example ?response=json gives
	 * "json", the same value end() tests for.
	 */
	private void setTemplate(HttpServletRequest request) {
		String template = request.getParameter("response");
		if (StringUtils.isBlank(template)) {
			template = "standard";
		}
		addScreenParameter("template", template, request);
	}

	/**
	 * The include attribute is tried first so that, inside an included request, the included path
	 * is split rather than the outer one. One leading slash is removed, and only a URI that then
	 * starts with "app" (a plain prefix test) gets the attribute. Otherwise it is left unset.
	 * Example: "/app/shop/cart/view" gives ["app","shop","cart","view"]; StringUtils.split treats
	 * adjacent slashes as one, so "app//x" gives ["app","x"].
	 */
	private void setTokenUri(HttpServletRequest request) {
		String uri = (String) request
				.getAttribute("javax.servlet.include.request_uri");
		if (StringUtils.isBlank(uri)) {
			uri = request.getRequestURI();
		}
		if (StringUtils.startsWith(uri, "/")) {
			uri = uri.substring(1);
		}
		if (StringUtils.startsWith(uri, "app")) {
			String[] tokenUri = StringUtils.split(uri, "/");
			request.setAttribute("tokenUri", tokenUri);
		}
	}

	public String[] getTokensUri(HttpServletRequest request) {
		return AdvancedUtility.getTokensUri(request);
	}

	public String getTokenUri(HttpServletRequest request, int pos) {
		return AdvancedUtility.getTokenUri(request, pos);
	}

	public String getMethodUri(HttpServletRequest request) {
		return AdvancedUtility.getMethodUri(request);
	}

	public String getControllerUri(HttpServletRequest request) {
		return AdvancedUtility.getControllerUri(request);
	}

	public String getPackageUri(HttpServletRequest request) {
		return AdvancedUtility.getPackageUri(request);
	}

	/**
	 * Registers the seven zone names that the add* helpers write to; with a null list nothing is
	 * registered and the add* helpers cannot be used.
	 */
	private void addAllMessagesZone(ErrorMessagesList errors) {
		if (errors != null) {
			errors.addZoneErrorMessageList("global",
					new ZoneErrorMessageList());
			errors.addZoneErrorMessageList("method",
					new ZoneErrorMessageList());
			errors.addZoneErrorMessageList("warning",
					new ZoneErrorMessageList());
			errors.addZoneErrorMessageList("success",
					new ZoneErrorMessageList());
			errors.addZoneErrorMessageList("info",
					new ZoneErrorMessageList());
			errors.addZoneErrorMessageList("validation",
					new ZoneErrorMessageList());
			errors.addZoneErrorMessageList("message",
					new ZoneErrorMessageList());
		}
	}

	public ZoneErrorMessageList getGlobalErrors(ErrorMessagesList errors) {
		return AdvancedUtility.getGlobalErrors(errors);
	}

	public ZoneErrorMessageList getErrors(ErrorMessagesList errors) {
		return AdvancedUtility.getErrors(errors);
	}

	public ZoneErrorMessageList getWarnings(ErrorMessagesList errors) {
		return AdvancedUtility.getWarnings(errors);
	}

	public ZoneErrorMessageList getSuccesses(ErrorMessagesList errors) {
		return AdvancedUtility.getSuccesses(errors);
	}

	public ZoneErrorMessageList getInfos(ErrorMessagesList errors) {
		return AdvancedUtility.getInfos(errors);
	}

	public ZoneErrorMessageList getValidationErrors(ErrorMessagesList errors) {
		return AdvancedUtility.getValidationErrors(errors);
	}

	public ZoneErrorMessageList getMessages(ErrorMessagesList errors) {
		return AdvancedUtility.getMessages(errors);
	}

	/**
	 * The flag is taken from the REST response before its messages are copied into the errors
	 * list, so it reflects the response alone and not messages already in the list.
	 */
	public boolean hasErrors(RestResponse response, ErrorMessagesList errors) {
		boolean hasError = AdvancedUtility.hasErrors(response);
		AdvancedUtility.loadRestMessages(response, errors);
		return hasError;
	}

	/**
	 * Each zone has three overloads: without arguments, with an Object[] of arguments, and with
	 * varargs and the list first. errorKey is the entry's key within the zone and labelKey the
	 * message label.
	 */
	public void addMessage(String errorKey, String labelKey,
			ErrorMessagesList errors) {
		addErrorMessage(errors, "message", errorKey, labelKey);
	}

	public void addMessage(String errorKey, String labelKey, Object[] args,
			ErrorMessagesList errors) {
		addErrorMessage(errors, "message", errorKey, labelKey,
				args);
	}

	public void addMessage(ErrorMessagesList errors, String errorKey,
			String labelKey, Object... args) {
		addErrorMessage(errors, "message", errorKey, labelKey,
				args);
	}

	public void addSuccess(String errorKey, String labelKey,
			ErrorMessagesList errors) {
		addErrorMessage(errors, "success", errorKey, labelKey);
	}

	public void addSuccess(String errorKey, String labelKey, Object[] args,
			ErrorMessagesList errors) {
		addErrorMessage(errors, "success", errorKey, labelKey,
				args);
	}

	public void addSuccess(ErrorMessagesList errors, String errorKey,
			String labelKey, Object... args) {
		addErrorMessage(errors, "success", errorKey, labelKey,
				args);
	}

	public void addInfo(String errorKey, String labelKey,
			ErrorMessagesList errors) {
		addErrorMessage(errors, "info", errorKey, labelKey);
	}

	public void addInfo(String errorKey, String labelKey, Object[] args,
			ErrorMessagesList errors) {
		addErrorMessage(errors, "info", errorKey, labelKey,
				args);
	}

	public void addInfo(ErrorMessagesList errors, String errorKey,
			String labelKey, Object... args) {
		addErrorMessage(errors, "info", errorKey, labelKey,
				args);
	}

	public void addWarning(String errorKey, String labelKey,
			ErrorMessagesList errors) {
		addErrorMessage(errors, "warning", errorKey, labelKey);
	}

	public void addWarning(String errorKey, String labelKey, Object[] args,
			ErrorMessagesList errors) {
		addErrorMessage(errors, "warning", errorKey, labelKey,
				args);
	}

	public void addWarning(ErrorMessagesList errors, String errorKey,
			String labelKey, Object... args) {
		addErrorMessage(errors, "warning", errorKey, labelKey,
				args);
	}

	/**
	 * Errors go to the "method" zone; there is no zone named "error".
	 */
	public void addError(String errorKey, String labelKey,
			ErrorMessagesList errors) {
		addErrorMessage(errors, "method", errorKey, labelKey);
	}

	public void addError(String errorKey, String labelKey, Object[] args,
			ErrorMessagesList errors) {
		addErrorMessage(errors, "method", errorKey, labelKey,
				args);
	}

	public void addError(ErrorMessagesList errors, String errorKey,
			String labelKey, Object... args) {
		addErrorMessage(errors, "method", errorKey, labelKey,
				args);
	}

	public void addGlobalError(String errorKey, String labelKey,
			ErrorMessagesList errors) {
		addErrorMessage(errors, "global", errorKey, labelKey);
	}

	/**
	 * Unlike its siblings, this overload takes args before labelKey.
	 */
	public void addGlobalError(String errorKey, Object[] args, String labelKey,
			ErrorMessagesList errors) {
		addErrorMessage(errors, "global", errorKey, labelKey,
				args);
	}

	public void addGlobalError(ErrorMessagesList errors, String errorKey,
			String labelKey, Object... args) {
		addErrorMessage(errors, "global", errorKey, labelKey,
				args);
	}

	/**
	 * Looks the zone up by name and adds to it directly, so the zone must already exist, normally
	 * through begin().
	 */
	private void addErrorMessage(ErrorMessagesList errors, String type,
			String errorKey, String labelKey) {
		errors.get(type).add(errorKey, new ErrorMessage(labelKey));
	}

	private void addErrorMessage(ErrorMessagesList errors, String type,
			String errorKey, String labelKey, Object... args) {
		errors.get(type).add(errorKey, new ErrorMessage(labelKey, args));
	}

	public Cookie getCookie(String cookieName, HttpServletRequest request) {
		return AdvancedUtility.getCookie(cookieName, request);
	}

	/**
	 * Validation messages have only the varargs form, with the list first.
	 */
	public void addErrorValidation(ErrorMessagesList errors, String errorKey,
			String labelKey, Object... args) {
		addErrorMessage(errors, "validation", errorKey,
				labelKey, args);
	}

	public boolean hasError(ErrorMessagesList errors, String key) {
		return AdvancedUtility.hasError(errors, key);
	}

	public boolean hasGlobal(ErrorMessagesList errors, String key) {
		return AdvancedUtility.hasGlobal(errors, key);
	}

	public boolean hasWarning(ErrorMessagesList errors, String key) {
		return AdvancedUtility.hasWarning(errors, key);
	}

	public boolean hasMessage(ErrorMessagesList errors, String key) {
		return AdvancedUtility.hasMessage(errors, key);
	}

	public boolean hasInfo(ErrorMessagesList errors, String key) {
		return AdvancedUtility.hasInfo(errors, key);
	}

	public boolean hasSuccess(ErrorMessagesList errors, String key) {
		return AdvancedUtility.hasSuccess(errors, key);
	}

	public boolean hasValidation(ErrorMessagesList errors, String key) {
		return AdvancedUtility.hasValidation(errors, key);
	}

	public ErrorMessage getError(ErrorMessagesList errors, String key) {
		return AdvancedUtility.getError(errors, key);
	}

	public ErrorMessage getGlobal(ErrorMessagesList errors, String key) {
		return AdvancedUtility.getGlobal(errors, key);
	}

	public ErrorMessage getWarning(ErrorMessagesList errors, String key) {
		return AdvancedUtility.getWarning(errors, key);
	}

	public ErrorMessage getMessage(ErrorMessagesList errors, String key) {
		return AdvancedUtility.getMessage(errors, key);
	}

	public ErrorMessage getInfo(ErrorMessagesList errors, String key) {
		return AdvancedUtility.getInfo(errors, key);
	}

	public ErrorMessage getSuccess(ErrorMessagesList errors, String key) {
		return AdvancedUtility.getSuccess(errors, key);
	}

	public ErrorMessage getValidation(ErrorMessagesList errors, String key) {
		return AdvancedUtility.getValidation(errors, key);
	}

	public ErrorMessage removeError(ErrorMessagesList errors, String key) {
		return AdvancedUtility.removeError(errors, key);
	}

	public ErrorMessage removeGlobal(ErrorMessagesList errors, String key) {
		return AdvancedUtility.removeGlobal(errors, key);
	}

	public ErrorMessage removeWarning(ErrorMessagesList errors, String key) {
		return AdvancedUtility.removeWarning(errors, key);
	}

	public ErrorMessage removeMessage(ErrorMessagesList errors, String key) {
		return AdvancedUtility.removeMessage(errors, key);
	}

	public ErrorMessage removeInfo(ErrorMessagesList errors, String key) {
		return AdvancedUtility.removeInfo(errors, key);
	}

	public ErrorMessage removeSuccess(ErrorMessagesList errors, String key) {
		return AdvancedUtility.removeSuccess(errors, key);
	}

	public ErrorMessage removeValidation(ErrorMessagesList errors, String key) {
		return AdvancedUtility.removeValidation(errors, key);
	}

	public boolean hasErrors(ErrorMessagesList errors) {
		return AdvancedUtility.hasErrors(errors);
	}

	public ExtendedMap getParametersAsMap(HttpServletRequest request) {
		// Empty values are dropped by default.
		return getParametersAsMap(request, false);
	}

	/**
	 * Values stored in a one-element array are unwrapped to the plain string, arrays with several
	 * values are kept whole, and empty arrays are kept as they are. Example: a=["x"] becomes "x",
	 * b=["1","2"] stays an array, and c=[" "] becomes " ", which is then dropped unless
	 * acceptEmpty is true.
	 */
	public ExtendedMap getParametersAsMap(HttpServletRequest request,
			boolean acceptEmpty) {
		ExtendedMap parameters = new ExtendedMap();
		Map<String, Object> map = new HashMap<String, Object>();
		// The parameters are copied into a local HashMap before the loop, so the loop reads from
		// that copy and not from the request's own map.
		map.putAll(request.getParameterMap());
		if ((map != null) && (map.size() > 0)) {
			Object value = null;
			String[] array = null;
			for (String key : map.keySet()) {
				value = map.get(key);
				if ((value != null) && (value instanceof String[])) {
					array = (String[]) value;
					if (array.length > 1) {
						putKeyValue(parameters, key, array, acceptEmpty);
					} else if (array.length > 0) {
						putKeyValue(parameters, key, array[0], acceptEmpty);
					} else {
						putKeyValue(parameters, key, value, acceptEmpty);
					}
				} else {
					putKeyValue(parameters, key, value, acceptEmpty);
				}
			}
		}

		return parameters;
	}

	/**
	 * With acceptEmpty false, null values and blank strings are skipped, but arrays are never
	 * checked, so ["",""] is stored as it is. With acceptEmpty true every value is stored.
	 */
	private void putKeyValue(Map<String, Object> map, String key,
			Object value, boolean acceptEmpty) {
		if (!acceptEmpty) {
			if (value == null) {
				return;
			}
			if (value instanceof String) {
				if (StringUtils.isBlank((String) value)) {
					return;
				}
			}
		}
		map.put(key, value);
	}
}
