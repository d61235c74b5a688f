package example.controller;

import it.misator.we.controller.AdvancedController;
import it.misator.we.servlet.handler.RequestHandler;
import it.misator.we.util.Utility;
import it.misator.we.util.WebKeys;
import it.misator.we.util.error.ErrorMessage;
import it.misator.we.util.error.ErrorMessagesList;
import it.misator.we.util.error.ZoneErrorMessageList;
import it.misator.we.util.profile.Profile;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Example controller of the am-web tags: /app/tags/&lt;method&gt;, one page (option) per group of tags.
 */
public class TagsController extends AdvancedController {

	/** template, when, message with arg, property. */
	public void basic(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) {
		addScreenParameter("who", "Ada", request);
		request.setAttribute("who", "Ada");
	}

	/** a, img, image, submit, form, select: the forms' beans "person" and "other" hold the selected colors. */
	public void form(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) {
		person(request);
		request.setAttribute("other", Collections.singletonMap("colors", new String[] {"green"}));
	}

	/** error and errorBlock: two errors of the "method" zone (one with an unknown key) and a success. */
	public void errors(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) {
		addError(errors, "name", "tags.required", "Nome");
		addError(errors, "age", "tags.unknown");
		ErrorMessagesList success = new ErrorMessagesList();
		success.addZoneErrorMessageList("method", new ZoneErrorMessageList());
		success.get("method").add("name", new ErrorMessage("tags.saved"));
		RequestHandler.addSuccessToRequest(request, success);
		request.setAttribute("cls", "warn");
	}

	/** guard, notGuard, profile: ?user=x logs x in (role admin, rule edit), otherwise nobody is logged. */
	public void profile(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) {
		String user = request.getParameter("user");
		if (user == null) {
			getProfileHandler().removeUserProfile(request);
		} else {
			Profile profile = new Profile(user);
			profile.getRuoli().put("admin", Boolean.TRUE);
			profile.getRegole().put("edit", Boolean.TRUE);
			getProfileHandler().setUserProfile(request, profile);
		}
	}

	/** fn, clean, out, set, compare, date. */
	public void text(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) {
		person(request);
		request.setAttribute("text", "  hello world  ");
		request.setAttribute("html", "<b>bold</b> text");
		request.setAttribute("none", new String[0]);
		request.setAttribute("word", "ciao");
	}

	/** folder with param: base is the URL of this server, for the httpMethod param. */
	public void folder(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) {
		base(request);
	}

	/** The action folder runs for each file (path): a box, or JSON text with ?response=json. */
	public void file(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) {
		String name = new File(Utility.getStringParameter(request, "path")).getName();
		addScreenParameter("template", "box", request);
		addScreenParameter("file", name, request);
		request.setAttribute(WebKeys.ATTRIBUTE_OUTPUT_JSON, "fetched " + name);
	}

	/** rssFeed, rssSort: the feed of the URL is /tags/feed.xml on this server. */
	public void rss(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) {
		base(request);
	}

	private void person(HttpServletRequest request) {
		Map<String, Object> person = new HashMap<String, Object>();
		person.put("colors", new String[] {"red", "blue"});
		request.setAttribute("person", person);
	}

	private void base(HttpServletRequest request) {
		request.setAttribute("base", "http://" + request.getServerName() + ":" + request.getServerPort());
	}
}
