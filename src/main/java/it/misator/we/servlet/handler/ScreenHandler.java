/*
 * Sends a request on to the template of a configured screen, and loads the table of screen
 * definitions into the servlet context. loadScreensToContext reads screendefinitions.xml from the
 * configured conf directory and stores the resulting map under "amweb_HMScreen".
 * setNextScreenAndGo and getScreens read that map back, so loading must run first.
 * setNextScreenAndGo fills a CurrentScreen from that map and the request's parameter map, and
 * records it per URI in the request attribute "amweb_CURRENT_SCREEN". It then includes the
 * template for a box screen or forwards to it otherwise, keeping "amweb_SCREEN_KEY" set to the URI
 * of the screen being rendered.
 */
package it.misator.we.servlet.handler;

import it.misator.utils.Settings;
import it.misator.we.util.Utility;
import it.misator.we.util.screen.CurrentScreen;
import it.misator.we.util.xml.XmlLoader;

import java.util.HashMap;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScreenHandler
{
	private static Log		logger	= LogFactory.getLog(ScreenHandler.class.getName());
	
	/**
	 * For a no-screen it only makes sure the parameter map exists. A box reuses the request's
	 * existing URI-to-screen map, so several boxes on one page each keep an entry. Any other
	 * screen replaces that map with a fresh one keyed by the URL without the server part.
	 */
	public static void setNextScreenAndGo(CurrentScreen cs, HttpServletRequest request, HttpServletResponse response) throws ServletException
	{
		String template = null;
		String uri = null;
		HashMap rcs = null;

		// The parameter map is created once per request and shared by every later call on the same
		// request, including nested box includes.
		HashMap parametersMap = (HashMap)request.getAttribute("amweb_screenParametersMap");

		if(parametersMap == null)
		{
			parametersMap = new HashMap();
			request.setAttribute("amweb_screenParametersMap", parametersMap);
		}

		if(!cs.isNoScreen())
		{
			HashMap screens = (HashMap)request.getSession().getServletContext().getAttribute("amweb_HMScreen");

			cs.loadCurrentScreen(screens, parametersMap);

			template = cs.getTemplate();

			if(cs.isBox())
			{
				rcs = (HashMap)request.getAttribute("amweb_CURRENT_SCREEN");
				if(rcs == null)
				{
					rcs = new HashMap();
					request.setAttribute("amweb_CURRENT_SCREEN", rcs);
				}
				// Inside an included resource the container sets this attribute to that resource's
				// URI, so the entry is keyed by the box and not by the outer page.
				uri = (String)request.getAttribute("javax.servlet.include.request_uri");
			}
			else
			{
				rcs = new HashMap();
				uri = RequestHandler.getURLWithoutServer(request);
				request.setAttribute("amweb_CURRENT_SCREEN", rcs);
			}

			rcs.put(uri, cs);

			try
			{
				RequestDispatcher dispatcher = request.getRequestDispatcher(template);
				if(cs.isBox())
				{
					// The parent key is saved and put back in finally so the outer screen sees its
					// own key again after the box renders, even when the include throws.
					String parentScreenKey = (String)request.getAttribute("amweb_SCREEN_KEY");
					request.setAttribute("amweb_SCREEN_KEY", uri);
					try
					{
						dispatcher.include(request, response);
					}
					finally
					{
						Utility.restoreState(request);
						request.setAttribute("amweb_SCREEN_KEY", parentScreenKey);
					}
				}
				else
				{
					String url = RequestHandler.getURLWithoutServer(request);
					// Records the URL without the server part under the attribute name the servlet
					// specification uses for forwarded requests, before the forward.
					request.setAttribute("javax.servlet.forward.request_uri", url);
					request.setAttribute("amweb_SCREEN_KEY", uri);
					dispatcher.forward(request, response);
				}
			}
			catch(Exception exc)
			{
				// Exceptions whose text ends with either of the two output-stream write messages
				// are dropped silently; any other failure is logged and rethrown wrapped in a
				// ServletException naming the template.
				String message = exc != null ? exc.toString() : null;
				if(	message == null || 
					(!message.endsWith("Error flushing the output stream") && !message.endsWith("Software caused connection abort: socket write error")))
				{
					if(logger.isErrorEnabled())
					{
						logger.error( "[setNextScreenAndGo] impossibile includere il template: " + template + " " + exc);
					}
					throw new ServletException("[setNextScreenAndGo] impossibile includere il template: " + template, exc);
				}
			}
		}
	}

	public static void loadScreensToContext(ServletContext sc) throws ServletException
	{
		String wini = Settings.get("directory.conf");
		String locationScreendefinitions = null;

		try
		{
			// The path is the conf directory plus a fixed file name, e.g. "/etc/app" becomes
			// "/etc/app/screendefinitions.xml"; any load failure is rethrown as a ServletException
			// carrying that path.
			locationScreendefinitions = wini + "/screendefinitions.xml";
			HashMap hmScreen = XmlLoader.loadScreenDefinitions(locationScreendefinitions);
			sc.setAttribute("amweb_HMScreen", hmScreen);
		}
		catch(Exception exc)
		{
			if(logger.isErrorEnabled())
			{
				logger.error("[getScreens] impossibile caricare lo screendefinitions.xml dal percorso: " + locationScreendefinitions, exc);
			}
			throw new ServletException("Impossibile caricare lo screendefinitions.xml dal percorso: " + locationScreendefinitions + " " + exc);
		}
	}

	public static HashMap getScreens(HttpServletRequest request)
	{
		// Returns null when loadScreensToContext has not stored the map yet.
		return (HashMap)request.getSession().getServletContext().getAttribute("amweb_HMScreen");
	}
}
