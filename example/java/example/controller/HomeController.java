package example.controller;

import it.misator.we.controller.AdvancedController;
import it.misator.we.listener.SessionCounterListener;
import it.misator.we.util.AdvancedUtility;
import it.misator.we.util.WebKeys;
import it.misator.we.util.error.ErrorMessagesList;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Example controller: /app/home/&lt;method&gt;.
 */
public class HomeController extends AdvancedController {

	public void index(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) {
		addMessage("note", "home.note", errors);
	}

	/** Same screen, option "other": the title comes from other/title with ${name}. */
	public void other(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) {
		addScreenParameter("name", request.getParameter("name"), request);
		setScreen("home", "other");
	}

	/** Page that includes /app/home/index as a box. */
	public void boxes(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) {
		setScreen("boxes");
	}

	/** With ?response=json, end writes jout. */
	public void json(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) {
		request.setAttribute(WebKeys.ATTRIBUTE_OUTPUT_JSON, "{\"hello\":\"" + request.getParameter("name") + "\"}");
	}

	/** Skips end: no JSON is written even with ?response=json. */
	public void noEnd(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) {
		request.setAttribute(WebKeys.ATTRIBUTE_OUTPUT_JSON, "{}");
		setInternalState(WebKeys.CONTROLLER_STATE_SKIP_END);
	}

	public void result(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) {
		addSuccess(errors, "saved", "home.saved", request.getParameter("name"));
		addWarning("warn", "home.note", errors);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("name", request.getParameter("name"));
		printJSONResult(result, request, response);
	}

	/** Adds a message and redirects: the message travels as a flash message. */
	public void save(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) {
		addSuccess(errors, "saved", "home.saved", request.getParameter("name"));
		AdvancedUtility.redirect("/app/home/index", HttpServletResponse.SC_MOVED_TEMPORARILY, request, response);
		setNoScreen();
	}

	/** The session counter of SessionCounterListener, as JSON (with ?response=json). */
	public void sessions(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) {
		SessionCounterListener counter = (SessionCounterListener) request.getSession().getServletContext()
				.getAttribute(WebKeys.APPLICATION_SESSIONCOUNTER);
		request.setAttribute(WebKeys.ATTRIBUTE_OUTPUT_JSON, "{\"current\":" + counter.getCurrentSessionCount()
				+ ",\"peak\":" + counter.getTotalSessionCount() + ",\"created\":" + counter.getMaxSessionCount() + "}");
	}
}
