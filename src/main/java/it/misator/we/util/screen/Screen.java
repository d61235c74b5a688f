package it.misator.we.util.screen;

import java.util.HashMap;

/**
 * Pagina definita in screendefinitions.xml: nome e parametri (chiave eventualmente preceduta da "opzione/").
 */
public class Screen {

	private String name;
	private HashMap<String, Parameter> parameters;

	public Screen(String name, HashMap<String, Parameter> parameters) {
		this.name = name;
		this.parameters = parameters;
	}

	public Parameter getParameter(String key) {
		return parameters.get(key);
	}
}
