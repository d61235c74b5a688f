// Stand-in for the maker's it.misator.utils library (not served by any registry),
// written from the callers of it.misator.we.
package it.misator.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Null-tolerant conversions between common value types, and JSON output.
 */
public class Converter {

	private Converter() {
	}

	/**
	 * String.valueOf(value), or null when value is null.
	 */
	public static String toString(Object value) {
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * String.valueOf(value), or defaultValue when value is null.
	 */
	public static String toString(Object value, String defaultValue) {
		return value == null ? defaultValue : String.valueOf(value);
	}

	/**
	 * The JSON text for value, or null when value is null. Maps become objects (keys via
	 * String.valueOf), Collections and arrays (object or primitive) become arrays, recursively.
	 * Strings, Numbers and Booleans are written as JSON values; anything else as its toString()
	 * in a JSON string.
	 */
	public static String toJson(Object value) {
		if (value == null) {
			return null;
		}
		return JSONValue.toJSONString(toJsonValue(value));
	}

	@SuppressWarnings("unchecked")
	private static Object toJsonValue(Object value) {
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
			return value;
		}
		if (value instanceof Map) {
			JSONObject object = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				object.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
			}
			return object;
		}
		if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) value) {
				array.add(toJsonValue(item));
			}
			return array;
		}
		if (value.getClass().isArray()) {
			JSONArray array = new JSONArray();
			int length = Array.getLength(value);
			for (int i = 0; i < length; i++) {
				array.add(toJsonValue(Array.get(value, i)));
			}
			return array;
		}
		return value.toString();
	}

	/**
	 * The int value of a Number, or of a String holding a whole number (surrounding blanks
	 * ignored); null for anything else.
	 */
	public static Integer toInteger(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Integer) {
			return (Integer) value;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return Integer.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * toInteger(value), or defaultValue when that is null.
	 */
	public static Integer toInteger(Object value, int defaultValue) {
		Integer result = toInteger(value);
		return result == null ? defaultValue : result;
	}

	/**
	 * toInteger(value) as an int, 0 when value is not a number.
	 */
	public static int intValue(Object value) {
		return toInteger(value, 0);
	}

	/**
	 * A Boolean as is; a String "true" or "false" (any case, blanks ignored) as that value;
	 * defaultValue for anything else.
	 */
	public static Boolean toBoolean(Object value, Boolean defaultValue) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value != null) {
			String text = value.toString().trim();
			if ("true".equalsIgnoreCase(text)) {
				return Boolean.TRUE;
			}
			if ("false".equalsIgnoreCase(text)) {
				return Boolean.FALSE;
			}
		}
		return defaultValue;
	}

	/**
	 * text parsed as dd/MM/yyyy, or null when it is null or not such a date.
	 */
	public static Date toDate(String text) {
		return DateHelper.parseDate(text);
	}
}
