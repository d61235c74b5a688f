package example.controller;

import it.misator.utils.Settings;
import it.misator.we.controller.AdvancedController;

import javax.servlet.ServletContextEvent;

/**
 * Init controller of the example (controllerdefinitions.xml): counts its runs in the context.
 */
public class StartController extends AdvancedController {

	@Override
	public void init(ServletContextEvent event) {
		Integer runs = (Integer) event.getServletContext().getAttribute("example.started");
		event.getServletContext().setAttribute("example.started", (runs == null ? 0 : runs) + 1);
		event.getServletContext().setAttribute("example.basePackage", Settings.get("main.basePackage"));
	}
}
