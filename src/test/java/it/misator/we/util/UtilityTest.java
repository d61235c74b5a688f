/*
 * Checks the helpers of Utility and AdvancedUtility that work on plain strings, maps and dates:
 * query strings and URLs, cache keys, static resource detection and date parsing and formatting.
 * One test sets a value in the Settings singleton and resets it to null in a finally block.
 */
package it.misator.we.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import it.misator.utils.Settings;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** The helpers of Utility/AdvancedUtility that need no request. */
public class UtilityTest {

	@Test
	public void queryStringAndUrlHelpers() {
		assertEquals("a=1&idx=3&c", Utility.getPrunedQueryString("a=1&b=2&idx=3&c", "id", "b").toString());
		// The value x== keeps its '=' signs, and b, which has no '=', comes back as "b=".
		assertEquals("t=x==&b=", AdvancedUtility.removeParamFromQueryString("a=1&t=x==&b", "a"));
		// The value is URL-encoded and the new parameter goes before any existing ones.
		assertEquals("/x?u=a%26b&b=2", AdvancedUtility.insertFirstParameter("/x?b=2", "u", "a&b"));
		assertEquals("/x?u=a%26b", AdvancedUtility.insertFirstParameter("/x", "u", "a&b"));
		assertEquals("/x", AdvancedUtility.getUri("/x?a=1"));
		// Values are split at the first '=' only, a repeated name collects its values in order,
		// and both b with no '=' and c with an empty value give one null.
		Map<String, String[]> parameters = AdvancedUtility.getParameters("/x?a=1&a=2=3&b&c=");
		assertArrayEquals(new String[] { "1", "2=3" }, parameters.get("a"));
		assertArrayEquals(new String[] { null }, parameters.get("b"));
		assertArrayEquals(new String[] { null }, parameters.get("c"));
		assertTrue(AdvancedUtility.getParameters("/x?").isEmpty());
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("a", new String[] { "1", "é" });
		map.put("n", 5);
		map.put("z", null);
		// Map order is kept, an array gives the name once per value, é is encoded as UTF-8, and
		// null becomes an empty value; the result starts with '?'.
		assertEquals("?a=1&a=%C3%A9&n=5&z=", AdvancedUtility.getCompleteQueryString(map));
		// An empty map gives an empty string, with no '?'.
		assertEquals("", AdvancedUtility.getCompleteQueryString(new LinkedHashMap<String, Object>()));
	}

	@Test
	public void cacheKeyAndStaticResources() {
		// Each '.', '_', '/' and ':' becomes '-', a '-' follows the last part too, and the null
		// adds nothing.
		assertEquals("home-a-b-c-d-e-", Utility.getOsCacheKey("home", "a.b_c/d:e", null));
		// With no static extensions set, nothing counts as static.
		assertFalse(AdvancedUtility.isStaticResource("/a/b.js"));
		Settings.getInstance().setSetting("main.file.extensions.static", "js|css");
		try {
			// The query string is ignored, and .jsp is not matched by js, so the extension must
			// match whole.
			assertTrue(AdvancedUtility.isStaticResource("/a/b.js?v=1"));
			assertFalse(AdvancedUtility.isStaticResource("/a/b.jsp"));
		} finally {
			Settings.getInstance().setSetting("main.file.extensions.static", null);
		}
	}

	@Test
	public void dates() {
		// With two strings, formatDate parses the text with the pattern; with a Date, it formats,
		// as dd/MM/yyyy when no pattern is given.
		Date date = AdvancedUtility.formatDate("31/12/2020 10:30", "dd/MM/yyyy HH:mm");
		assertEquals("31/12/2020", AdvancedUtility.formatDate(date));
		assertEquals("2020-12-31 10:30", AdvancedUtility.formatDate(date, "yyyy-MM-dd HH:mm"));
		// Text that doesn't fit the pattern gives null instead of an exception.
		assertNull(AdvancedUtility.formatDate("2020-12-31", "dd/MM/yyyy"));
	}
}
