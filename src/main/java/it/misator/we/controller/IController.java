/*
 * Contract for a controller: choosing the screen and its option, reading request parameters,
 * adding screen parameters, finding the session bean, startup through init with the servlet
 * context event, profile handlers (default or by key), message resources with key lookup and
 * arguments, and redirects with an optional HTTP status, each returning a boolean.
 */
package it.misator.we.controller;

import it.misator.we.session.ISessionBean;
import it.misator.we.util.messages.IMessageResources;
import it.misator.we.util.profile.IProfileHandler;

import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IController {

	public String getScreen();

	public void setScreen(String screen);

	public void setScreen(String screen, String option);

	public String getOption();

	public Map getParametersMap(HttpServletRequest request);

	public BeanHandler getBeanHandler();

	public void addScreenParameter(String name, Object param,
			HttpServletRequest request);

	public ISessionBean getSession(HttpServletRequest request);

	public void init(ServletContextEvent event) throws ServletException;

	public IProfileHandler getProfileHandler();

	public IProfileHandler getProfileHandler(String key);

	public void setMessages(IMessageResources messages);

	public IMessageResources getMessages();

	public String message(String key, Object[] args, HttpServletRequest request);

	public String message(String key, HttpServletRequest request);

	public int getInternalState();

	public boolean redirect(String url, HttpServletResponse response);

	public boolean redirect(String url, int status, HttpServletResponse response);

	public boolean redirectPermanent(String url, int status,
			HttpServletResponse response);

}
