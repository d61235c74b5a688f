// Stand-in for the maker's it.misator.utils library (not served by any registry),
// written from the callers of it.misator.we.
package it.misator.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date parsing, formatting and differences.
 */
public class DateHelper {

	public static final String DEFAULT_PATTERN = "dd/MM/yyyy";

	private DateHelper() {
	}

	/**
	 * Parses text as dd/MM/yyyy; null when text is null or not a valid date.
	 */
	public static Date parseDate(String text) {
		return parseDate(text, DEFAULT_PATTERN);
	}

	/**
	 * Parses text with pattern (dd/MM/yyyy when pattern is null or blank), non-leniently and
	 * requiring the whole trimmed text to match. Null when text is null or cannot be parsed.
	 */
	public static Date parseDate(String text, String pattern) {
		if (text == null) {
			return null;
		}
		String value = text.trim();
		if (value.isEmpty()) {
			return null;
		}
		SimpleDateFormat format;
		try {
			format = new SimpleDateFormat(effectivePattern(pattern));
		} catch (IllegalArgumentException e) {
			return null;
		}
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(value, position);
		if (date == null || position.getIndex() != value.length()) {
			return null;
		}
		return date;
	}

	/**
	 * Formats date with pattern (dd/MM/yyyy when pattern is null or blank); null when date is null.
	 */
	public static String format(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(effectivePattern(pattern)).format(date);
	}

	/**
	 * Milliseconds from a to b (b minus a): positive when b is after a.
	 */
	public static long difference(Date a, Date b) {
		return b.getTime() - a.getTime();
	}

	private static String effectivePattern(String pattern) {
		return (pattern == null || pattern.trim().isEmpty()) ? DEFAULT_PATTERN : pattern;
	}
}
