/*
 * Abstract base that keeps one controller's state: the chosen screen and option, an internal
 * state, message resources and a BeanHandler. Screen parameters live in a map stored as a request
 * attribute, created on first use. The session bean is created on first use in the HTTP session.
 * Redirects write through AdvancedUtility and then set the no-screen marker.
 */
package it.misator.we.controller;

import it.misator.we.session.ISessionBean;
import it.misator.we.session.SessionBean;
import it.misator.we.util.AdvancedUtility;
import it.misator.we.util.Utility;
import it.misator.we.util.WebKeys;
import it.misator.we.util.error.ErrorMessagesList;
import it.misator.we.util.messages.IMessageResources;
import it.misator.we.util.profile.IProfileHandler;
import it.misator.we.util.profile.ProfileHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Oggetto: Controller.java <BR>
 * Descrizione: controller base. RequestHandler invoca per riflessione begin, il metodo richiesto
 * ed end, secondo lo stato interno (WebKeys.CONTROLLER_STATE_*). <BR>
 */
public abstract class Controller implements IController {

	private String screen = null;
	private String option = null;
	private int internalState = WebKeys.CONTROLLER_STATE_SKIP_NONE;
	private IMessageResources messages = null;
	private BeanHandler beanHandler = new BeanHandler();

	public void begin(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) {
	}

	public void end(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) {
	}

	/**
	 * Inizializzazione dei controller elencati in controllerdefinitions.xml.
	 */
	public void init(ServletContextEvent event) throws ServletException {
	}

	public String getScreen() {
		return screen;
	}

	/**
	 * Only the screen changes; an option set by an earlier setScreen(screen, option) call stays.
	 */
	public void setScreen(String screen) {
		this.screen = screen;
	}

	public void setScreen(String screen, String option) {
		this.screen = screen;
		this.option = option;
	}

	public String getOption() {
		return option;
	}

	/**
	 * Nessuna pagina viene visualizzata (la risposta e' gia' stata scritta).
	 */
	public void setNoScreen() {
		// The screen becomes the WebKeys.NO_SCREEN marker, and the option keeps its value.
		setScreen(WebKeys.NO_SCREEN);
	}

	public int getInternalState() {
		return internalState;
	}

	protected void setInternalState(int internalState) {
		this.internalState = internalState;
	}

	/**
	 * @return i parametri usati per tradurre le variabili ${...} dello screen.
	 */
	@SuppressWarnings("unchecked")
	public Map getParametersMap(HttpServletRequest request) {
		// The map is stored in the request on first call, so later calls and addScreenParameter in
		// the same request share it.
		Map parameters = (Map) request.getAttribute(WebKeys.SCREEN_PARAMETERS_MAP);
		if (parameters == null) {
			parameters = new HashMap();
			request.setAttribute(WebKeys.SCREEN_PARAMETERS_MAP, parameters);
		}
		return parameters;
	}

	@SuppressWarnings("unchecked")
	public void addScreenParameter(String name, Object param, HttpServletRequest request) {
		// A second call with the same name replaces the earlier value.
		getParametersMap(request).put(name, param);
	}

	public BeanHandler getBeanHandler() {
		return beanHandler;
	}

	public ISessionBean getSession(HttpServletRequest request) {
		// getSession() creates an HTTP session when the request has none.
		HttpSession session = request.getSession();
		ISessionBean sessionBean = (ISessionBean) session.getAttribute(WebKeys.SESSIONBEAN);
		// Created once per session and reused on later requests.
		if (sessionBean == null) {
			sessionBean = new SessionBean();
			session.setAttribute(WebKeys.SESSIONBEAN, sessionBean);
		}
		return sessionBean;
	}

	public IProfileHandler getProfileHandler() {
		return ProfileHandler.getProfiler();
	}

	public IProfileHandler getProfileHandler(String key) {
		return ProfileHandler.getProfiler(key);
	}

	public void setMessages(IMessageResources messages) {
		this.messages = messages;
	}

	public IMessageResources getMessages() {
		return messages;
	}

	public String message(String key, Object[] args, HttpServletRequest request) {
		// The locale is null when none was stored in the session, and it is passed on as is.
		Locale locale = (Locale) request.getSession().getAttribute(WebKeys.LOCALE);
		// setMessages must have run first; otherwise messages is null and this throws
		// NullPointerException.
		return messages.getMessage(locale, key, args);
	}

	public String message(String key, HttpServletRequest request) {
		return message(key, null, request);
	}

	public boolean isAjax(HttpServletRequest request) {
		return Utility.isAjax(request);
	}

	public boolean redirect(String url, HttpServletResponse response) {
		return redirect(url, HttpServletResponse.SC_MOVED_TEMPORARILY, response);
	}

	public boolean redirect(String url, int status, HttpServletResponse response) {
		// The request is passed as null.
		boolean redirected = AdvancedUtility.redirect(url, status, null, response);
		// The no-screen marker is set even when the redirect returns false.
		setNoScreen();
		return redirected;
	}

	public boolean redirectPermanent(String url, int status, HttpServletResponse response) {
		// Delegates with the given status, so it behaves exactly like redirect(url, status,
		// response).
		return redirect(url, status, response);
	}
}
