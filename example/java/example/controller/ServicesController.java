/*
 * Demo services that each build a HashMap result and hand it to printJSONResult. Depending on the
 * method, the result is filled from request parameters or a JSON body, from cookies made and read
 * through CookieManager, or from a Profile set in a chosen profile handler. Other methods fill it
 * from the parts of a multipart upload, from parameters kept in a cookie, or from the request
 * helpers of Utility and AdvancedUtility. Several methods pick their action from the op or
 * login/logout parameters, so one URL serves several steps of a test.
 */
package example.controller;

import it.misator.we.controller.AdvancedController;
import it.misator.we.util.AdvancedUtility;
import it.misator.we.util.CookieManager;
import it.misator.we.util.Utility;
import it.misator.we.util.error.ErrorMessagesList;
import it.misator.we.util.profile.Profile;
import it.misator.we.util.upload.MultipartRequestWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.IOUtils;
import org.json.simple.JSONValue;

/**
 * Example controller for the services: /app/services/&lt;method&gt;, each answering with printJSONResult.
 */
public class ServicesController extends AdvancedController {

	/** A JSON service for RestClient: name from the form or the JSON body, one message per zone. */
	public void rest(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) throws Exception {
		Map<String, Object> result = new HashMap<String, Object>();
		String name = request.getParameter("name");
		// Only a content type starting with application/json switches to the body; form posts keep
		// the parameter value.
		if (request.getContentType() != null && request.getContentType().startsWith("application/json")) {
			// The body must parse to a JSON object, since the result is cast to Map. Its name
			// replaces the one read from the parameters.
			name = (String) ((Map) JSONValue.parse(request.getReader())).get("name");
		}
		if (request.getParameter("sleep") != null) {
			// The value is in milliseconds. A non-numeric value makes parseLong throw
			// NumberFormatException before any message is added.
			Thread.sleep(Long.parseLong(request.getParameter("sleep")));
		}
		result.put("name", name);
		result.put("authorization", request.getHeader("Authorization"));
		Cookie session = CookieManager.findCookie(request, "JSESSIONID");
		// With no JSESSIONID cookie in the request, the result holds null under session.
		result.put("session", session == null ? null : session.getValue());
		// One message of each kind is added in turn. The name is passed as the argument to both
		// home.saved messages.
		addSuccess(errors, "saved", "home.saved", name);
		addInfo(errors, "info", "home.note");
		addMessage(errors, "message", "home.note");
		addWarning(errors, "warn", "home.note");
		addErrorValidation(errors, "name", "home.note");
		addError(errors, "field", "home.saved", name);
		addGlobalError(errors, "global", "home.note");
		printJSONResult(result, request, response);
	}

	/** ?op=create|read|add|remove on the cookies svcPlain, svcKeyed (key k1) and svcCrypt (key k1, crypted). */
	public void cookie(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) throws Exception {
		Map<String, Object> result = new HashMap<String, Object>();
		String op = request.getParameter("op");
		// Any op other than create, add or remove, including a missing op, falls into the read
		// branch.
		if ("create".equals(op)) {
			// svcPlain holds two values, the first of which contains a plus sign.
			CookieManager.createCookie(response, "svcPlain", new String[] { "1+1", "b" });
			CookieManager.createCookie(response, "svcKeyed", new String[] { "u1" }, "k1");
			CookieManager.createCookie(response, "svcCrypt", new String[] { "secret" }, "k1", true);
		} else if ("add".equals(op)) {
			CookieManager.addCookieValue(response, CookieManager.findCookie(request, "svcPlain"), "x", false);
		} else if ("remove".equals(op)) {
			CookieManager.removeCookie("svcPlain", response);
		} else {
			Cookie plain = CookieManager.findCookie(request, "svcPlain");
			Cookie keyed = CookieManager.findCookie(request, "svcKeyed");
			Cookie crypt = CookieManager.findCookie(request, "svcCrypt");
			result.put("plain", CookieManager.getCookieValues(plain));
			result.put("keyed", CookieManager.getCookieValue(keyed, 0));
			// The keyed cookie is checked against the key it was created with and, on the next
			// line, against another key, so both outcomes show in one response.
			result.put("keyedValid", CookieManager.validateCookie(keyed, "k1", 1));
			result.put("keyedOtherKey", CookieManager.validateCookie(keyed, "k2", 1));
			result.put("crypt", CookieManager.getCookieValue(crypt, 0, true));
			result.put("cryptValid", CookieManager.validateCookie(crypt, "k1", 1, true));
		}
		printJSONResult(result, request, response);
	}

	/** ?login=basic|standard puts a Profile (role admin, rule edit) in that handler, ?logout=x removes it; then isAuthorized on profiler/role/rule. */
	public void auth(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) throws Exception {
		if (request.getParameter("login") != null) {
			Profile profile = new Profile("mario");
			profile.getRuoli().put("admin", Boolean.TRUE);
			profile.getRegole().put("edit", Boolean.TRUE);
			// The value of login is used as the key that selects the profile handler.
			getProfileHandler(request.getParameter("login")).setUserProfile(request, profile);
		}
		// The logout check runs after login, so a request with both parameters sets the profile
		// and then removes it from the handler named by logout.
		if (request.getParameter("logout") != null) {
			getProfileHandler(request.getParameter("logout")).removeUserProfile(request);
		}
		String profiler = request.getParameter("profiler");
		String role = request.getParameter("role");
		String rule = request.getParameter("rule");
		Map<String, Object> result = new HashMap<String, Object>();
		// Both checks receive the same profiler, role and rule parameters, any of which may be
		// null.
		result.put("authorized", Utility.isAuthorized(profiler, role, rule, request));
		result.put("notAuthorized", Utility.isNotAuthorized(profiler, role, rule, request));
		printJSONResult(result, request, response);
	}

	/** A multipart form: the field "title" through getParameter, the files from the handler. */
	public void upload(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) throws Exception {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("title", request.getParameter("title"));
		// The request must be a MultipartRequestWrapper, otherwise the cast throws
		// ClassCastException.
		List<?> files = ((MultipartRequestWrapper) request).getMultipartRequestHandler().getFiles();
		for (Object file : files) {
			FileItem item = (FileItem) file;
			// Entries are keyed by field name, so two files sent under one field name leave only
			// the later one here, while files still counts both. Contents are read as UTF-8 text.
			result.put(item.getFieldName(), item.getName() + ":" + IOUtils.toString(item.getInputStream(), "UTF-8"));
		}
		result.put("files", files.size());
		printJSONResult(result, request, response);
	}

	/** ?op=save&amp;name=..&amp;note=.. keeps the parameters in the cookie recoveredParam, ?op=load reads them back, ?op=remove drops it. */
	public void params(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) throws Exception {
		Map<String, Object> result = new HashMap<String, Object>();
		String op = request.getParameter("op");
		if ("save".equals(op)) {
			AdvancedUtility.saveRequestParametersInCookie(request, response);
		} else if ("load".equals(op)) {
			// The saved parameters are loaded into the request before the lines below read them.
			AdvancedUtility.loadRequestParametersFromCookie(request);
			result.put("name", Utility.getStringParameter(request, "name"));
			result.put("note", Utility.getStringParameter(request, "note"));
		} else if ("remove".equals(op)) {
			AdvancedUtility.removeCookieParams(response);
		}
		printJSONResult(result, request, response);
	}

	/** The request-bound helpers of Utility/AdvancedUtility. */
	public void helpers(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) {
		Map<String, Object> result = new HashMap<String, Object>();
		Utility.addStringParameter(request, "a", "stored");
		Utility.addStringParameter(request, "b", "first");
		// b is added twice, the second time with surrounding spaces, so the result shows what a
		// repeated add gives.
		Utility.addStringParameter(request, "b", " second ");
		result.put("a", Utility.getStringParameter(request, "a"));
		result.put("b", Utility.getStringParameter(request, "b"));
		// The third argument is the value returned when c is absent.
		result.put("c", Utility.getStringParameter(request, "c", "otherwise"));
		Utility.addJavascript(request, "k", "f1();");
		// A second script under the same key k.
		Utility.addJavascript(request, "k", "f2();");
		result.put("js", Utility.getJavascripts(request).get("k"));
		result.put("qs", AdvancedUtility.getCompleteQueryString(request));
		result.put("url", AdvancedUtility.getURL(request, "/app/x"));
		printJSONResult(result, request, response);
	}
}
