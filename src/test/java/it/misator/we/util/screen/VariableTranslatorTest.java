/*
 * Checks that getTranslation replaces each ${name} with its value from the map, leaves a lone "$"
 * in place, and drops a placeholder whose name the map lacks.
 */
package it.misator.we.util.screen;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class VariableTranslatorTest {

	@Test
	public void variablesAreReplacedAndUnknownOnesDropped() {
		Map<String, String> values = new HashMap<String, String>();
		values.put("template", "standard");
		values.put("name", "Ann");
		assertEquals("/WEB-INF/standard/Ann.jsp", VariableTranslator.getTranslation("/WEB-INF/${template}/${name}.jsp", values));
		assertEquals("cost $5 ", VariableTranslator.getTranslation("cost $5 ${missing}", values));
	}
}
