// Stand-in for DataSift (org.auelproject.datasift, not served by any registry), written from the
// callers in it.misator.we.
package org.auelproject.datasift;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.http.HttpServletRequest;

import org.auelproject.datasift.config.SpecConfig;
import org.auelproject.datasift.config.SpecItemConfig;
import org.auelproject.datasift.exceptions.DataSiftConfigurationException;
import org.auelproject.datasift.exceptions.DataSiftCreationException;
import org.auelproject.datasift.exceptions.DataSiftExecutionException;

/**
 * Validation engine. addValidationSpecConfig checks a SpecConfig and turns each of its items into
 * a check; validate runs the checks of a named SpecConfig on a request.
 * <p>
 * Every item honours the config parameters trim (trim the data first), acceptNull (a missing
 * datum passes) and acceptVoid (an empty datum passes); all default to false.
 */
public class DataSift {

	/** The only resolver: a data parameter reads the request parameter named by its field. */
	private static final String HTTP_REQUEST_RESOLVER = "HttpRequestResolver";

	private static final Pattern INTEGER = Pattern.compile("[+-]?\\d+");

	private static final Pattern DECIMAL = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

	private static final Pattern EMAIL = Pattern.compile("[\\w!#$%&'*+/=?^`{|}~-]+(\\.[\\w!#$%&'*+/=?^`{|}~-]+)*@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}");

	private static final Pattern CAP = Pattern.compile("\\d{5}");

	/** A check reads its data through the resolver (field name to value) and tells if it passes. */
	private interface Check {
		boolean test(Function<String, String> data);
	}

	private final Map<String, SpecConfig> specConfigs = new HashMap<String, SpecConfig>();

	private final Map<SpecItemConfig, Check> checks = new IdentityHashMap<SpecItemConfig, Check>();

	/**
	 * Nothing can fail here; the exception is declared because creation is where callers expect
	 * it.
	 */
	public DataSift() throws DataSiftCreationException {
	}

	/**
	 * Registers specConfig under its name, replacing one of the same name.
	 */
	public void addValidationSpecConfig(SpecConfig specConfig) throws DataSiftConfigurationException {
		if (specConfig == null || specConfig.getName() == null)
			throw new DataSiftConfigurationException("a SpecConfig needs a name");
		if (!HTTP_REQUEST_RESOLVER.equals(specConfig.getResolver()))
			throw new DataSiftConfigurationException("SpecConfig " + specConfig.getName() + ": unknown resolver " + specConfig.getResolver());
		for (SpecItemConfig item : specConfig.getSpecItemConfigs().values())
			compile(item);
		compile(specConfig.getValidationCondition());
		specConfigs.put(specConfig.getName(), specConfig);
	}

	/**
	 * Runs the SpecConfig named specName on request, an HttpServletRequest. Items not to be
	 * validated and items whose conditions do not hold are skipped; if the general condition does
	 * not give validateOn, every item is.
	 */
	public ValidationResult validate(Object request, String specName) throws DataSiftExecutionException {
		SpecConfig specConfig = specConfigs.get(specName);
		if (specConfig == null)
			throw new DataSiftExecutionException("no SpecConfig named " + specName);
		if (!(request instanceof HttpServletRequest))
			throw new DataSiftExecutionException(HTTP_REQUEST_RESOLVER + " needs an HttpServletRequest, not " + request);
		Function<String, String> data = ((HttpServletRequest) request)::getParameter;
		List<String> failed = new ArrayList<String>();
		try {
			SpecItemConfig general = specConfig.getValidationCondition();
			if (general == null || check(general).test(data) == specConfig.isValidateOn()) {
				for (SpecItemConfig item : specConfig.getSpecItemConfigs().values()) {
					if (!item.isNotToBeValidated() && conditionsHold(item, data) && !check(item).test(data))
						failed.add(item.getName());
				}
			}
		} catch (RuntimeException e) {
			throw new DataSiftExecutionException("SpecConfig " + specName + " could not be run", e);
		}
		return new ValidationResult(failed.toArray(new String[failed.size()]));
	}

	private Check check(SpecItemConfig item) {
		Check check = checks.get(item);
		if (check == null)
			throw new IllegalStateException("item " + item.getName() + " was added after its SpecConfig");
		return check;
	}

	/**
	 * Conditions are read left to right, each joined to the result so far by the operator of the
	 * condition before it (AND when missing); no conditions, or only null ones, hold.
	 */
	private boolean conditionsHold(SpecItemConfig item, Function<String, String> data) {
		SpecItemConfig[] conditions = item.getValidationConditions();
		Boolean[] validateOn = item.getConditionsValidateOn();
		String[] operators = item.getOperatorForNextCondition();
		Boolean result = null;
		String operator = null;
		for (int i = 0; conditions != null && i < conditions.length; i++) {
			if (conditions[i] == null)
				continue;
			boolean expected = validateOn == null || i >= validateOn.length || validateOn[i] == null || validateOn[i].booleanValue();
			boolean holds = check(conditions[i]).test(data) == expected;
			result = result == null ? holds : "OR".equalsIgnoreCase(operator) ? result || holds : result && holds;
			operator = operators != null && i < operators.length ? operators[i] : null;
		}
		return result == null || result.booleanValue();
	}

	/**
	 * Builds the check of item and of its condition validators.
	 */
	private void compile(SpecItemConfig item) throws DataSiftConfigurationException {
		if (item == null || checks.containsKey(item))
			return;
		if (item.getName() == null)
			throw new DataSiftConfigurationException("a SpecItemConfig needs a name");
		String[] operators = item.getOperatorForNextCondition();
		for (int i = 0; operators != null && i < operators.length; i++) {
			if (operators[i] != null && !operators[i].equalsIgnoreCase("AND") && !operators[i].equalsIgnoreCase("OR"))
				throw bad(item, "unknown condition operator " + operators[i]);
		}
		final boolean trim = flag(item, "trim", false);
		final boolean acceptNull = flag(item, "acceptNull", false);
		final boolean acceptVoid = flag(item, "acceptVoid", false);
		String entity = item.getEntityName();
		if ("StringCompareTo".equals(entity) || "stringIsValidCap".equals(entity)) {
			final BiPredicate<String, String> test = "StringCompareTo".equals(entity) ? compareTo(item) : validCap(item);
			final String field1 = field(item, "value1");
			final String field2 = field(item, "value2");
			checks.put(item, data -> {
				String a = read(data, field1, trim);
				String b = read(data, field2, trim);
				if (a == null || b == null)
					return acceptNull;
				return acceptVoid && (a.isEmpty() || b.isEmpty()) || test.test(a, b);
			});
		} else {
			final Predicate<String> test = single(item);
			final String field = field(item, "data");
			checks.put(item, data -> {
				String v = read(data, field, trim);
				if (v == null)
					return acceptNull;
				return acceptVoid && v.isEmpty() || test.test(v);
			});
		}
		SpecItemConfig[] conditions = item.getValidationConditions();
		for (int i = 0; conditions != null && i < conditions.length; i++)
			compile(conditions[i]);
	}

	/**
	 * The entities that check one datum, read from the data parameter "data".
	 */
	private static Predicate<String> single(SpecItemConfig item) throws DataSiftConfigurationException {
		String entity = String.valueOf(item.getEntityName());
		switch (entity) {
		case "StringNotEmpty":
			return v -> !v.isEmpty();
		case "StringIsBoolean": {
			// Without expectedValue any of "true" / "false" (any case) passes.
			final Boolean expected = param(item, "expectedValue") == null ? null : Boolean.valueOf(flag(item, "expectedValue", false));
			return v -> (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false")) && (expected == null || expected.booleanValue() == Boolean.parseBoolean(v));
		}
		case "BooleanValue": {
			// The datum is true when it reads "true" (any case), false otherwise.
			if (param(item, "expectedValue") == null)
				throw bad(item, "expectedValue is required");
			final boolean expected = flag(item, "expectedValue", false);
			return v -> Boolean.parseBoolean(v) == expected;
		}
		case "StringIsDate":
			return date(item);
		case "StringIsEmail":
			return v -> EMAIL.matcher(v).matches();
		case "StringIsUrl":
			return v -> {
				try {
					URL url = new URL(v);
					url.toURI();
					return url.getHost() != null && !url.getHost().isEmpty();
				} catch (MalformedURLException e) {
					return false;
				} catch (URISyntaxException e) {
					return false;
				}
			};
		case "StringLength": {
			final Double min = number(item, "minLength");
			final Double max = number(item, "maxLength");
			return v -> {
				int length = v.codePointCount(0, v.length());
				return (min == null || length >= min.doubleValue()) && (max == null || length <= max.doubleValue());
			};
		}
		case "StringMatchPattern": {
			try {
				final Pattern pattern = Pattern.compile(String.valueOf(required(item, "pattern")));
				return v -> pattern.matcher(v).matches();
			} catch (PatternSyntaxException e) {
				throw new DataSiftConfigurationException("item " + item.getName() + ": bad pattern", e);
			}
		}
		case "StringIsInteger":
		case "StringIsFloat":
		case "StringIsDouble":
			return numeric(item, entity);
		default:
			throw bad(item, "unknown entity " + entity);
		}
	}

	/**
	 * StringIsDate: the whole datum parses strictly with pattern (in locale, "it_IT" or "it-IT",
	 * when given) and, when allowedDates is given, equals one of its dates, written with the same
	 * pattern and separated by "," or ";".
	 */
	private static Predicate<String> date(final SpecItemConfig item) throws DataSiftConfigurationException {
		final String pattern = String.valueOf(required(item, "pattern"));
		Object localeName = param(item, "locale");
		final Locale locale = localeName == null ? Locale.getDefault() : Locale.forLanguageTag(localeName.toString().trim().replace('_', '-'));
		try {
			new SimpleDateFormat(pattern, locale);
		} catch (IllegalArgumentException e) {
			throw new DataSiftConfigurationException("item " + item.getName() + ": bad date pattern " + pattern, e);
		}
		Object allowedDates = param(item, "allowedDates");
		final List<Date> allowed = allowedDates == null ? null : new ArrayList<Date>();
		if (allowedDates != null) {
			for (String text : allowedDates.toString().split("[,;]")) {
				if (text.trim().isEmpty())
					continue;
				Date date = parseDate(text.trim(), pattern, locale);
				if (date == null)
					throw bad(item, "allowed date " + text.trim() + " does not match " + pattern);
				allowed.add(date);
			}
		}
		return v -> {
			Date date = parseDate(v, pattern, locale);
			return date != null && (allowed == null || allowed.contains(date));
		};
	}

	private static Date parseDate(String text, String pattern, Locale locale) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(text, position);
		return position.getIndex() == text.length() ? date : null;
	}

	/**
	 * StringIsInteger (an int), StringIsFloat (a finite float), StringIsDouble (a finite double),
	 * written in plain decimal (the two latter with "." and an optional exponent), between the
	 * optional minValue and maxValue, both included.
	 */
	private static Predicate<String> numeric(SpecItemConfig item, String entity) throws DataSiftConfigurationException {
		final boolean isInteger = entity.equals("StringIsInteger");
		final boolean isFloat = entity.equals("StringIsFloat");
		Double minValue = number(item, "minValue");
		Double maxValue = number(item, "maxValue");
		final double min = minValue == null ? Double.NEGATIVE_INFINITY : isFloat ? minValue.floatValue() : minValue.doubleValue();
		final double max = maxValue == null ? Double.POSITIVE_INFINITY : isFloat ? maxValue.floatValue() : maxValue.doubleValue();
		return v -> {
			if (!(isInteger ? INTEGER : DECIMAL).matcher(v).matches())
				return false;
			double value;
			try {
				value = isInteger ? Integer.parseInt(v) : isFloat ? Float.parseFloat(v) : Double.parseDouble(v);
			} catch (NumberFormatException e) {
				return false;
			}
			return !Double.isInfinite(value) && value >= min && value <= max;
		};
	}

	/**
	 * StringCompareTo: value1 compared to value2 (ignoring case when ignoreCase is set) satisfies
	 * operator: one of == (or =, eq), != (or &lt;&gt;, ne), &lt; (lt), &lt;= (le), &gt; (gt),
	 * &gt;= (ge).
	 */
	private static BiPredicate<String, String> compareTo(SpecItemConfig item) throws DataSiftConfigurationException {
		Object operator = required(item, "operator");
		final boolean ignoreCase = flag(item, "ignoreCase", false);
		final IntPredicate outcome;
		switch (operator.toString().trim().toLowerCase(Locale.ROOT)) {
		case "==":
		case "=":
		case "eq":
			outcome = c -> c == 0;
			break;
		case "!=":
		case "<>":
		case "ne":
			outcome = c -> c != 0;
			break;
		case "<":
		case "lt":
			outcome = c -> c < 0;
			break;
		case "<=":
		case "le":
			outcome = c -> c <= 0;
			break;
		case ">":
		case "gt":
			outcome = c -> c > 0;
			break;
		case ">=":
		case "ge":
			outcome = c -> c >= 0;
			break;
		default:
			throw bad(item, "unknown operator " + operator);
		}
		return (a, b) -> outcome.test(ignoreCase ? a.compareToIgnoreCase(b) : a.compareTo(b));
	}

	/**
	 * stringIsValidCap: value1 is a five-digit CAP inside the ranges capList gives for the key
	 * value2 (the province) + capAppend. A capList value holds ranges "from-to" or single CAPs,
	 * separated by "," or ";"; keys not ending with capAppend are left out, as capList may be a
	 * whole properties file.
	 */
	private static BiPredicate<String, String> validCap(SpecItemConfig item) throws DataSiftConfigurationException {
		Object capList = required(item, "capList");
		if (!(capList instanceof Map))
			throw bad(item, "capList must be a Map of province to CAP ranges");
		final String capAppend = param(item, "capAppend") == null ? "" : param(item, "capAppend").toString();
		final Map<String, List<int[]>> ranges = new HashMap<String, List<int[]>>();
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) capList).entrySet()) {
			if (!String.valueOf(entry.getKey()).endsWith(capAppend))
				continue;
			List<int[]> list = new ArrayList<int[]>();
			for (String range : String.valueOf(entry.getValue()).split("[,;]")) {
				String[] bounds = range.trim().split("\\s*-\\s*");
				if (bounds.length > 2 || !CAP.matcher(bounds[0]).matches() || !CAP.matcher(bounds[bounds.length - 1]).matches())
					throw bad(item, "bad CAP range " + range + " for " + entry.getKey());
				list.add(new int[] { Integer.parseInt(bounds[0]), Integer.parseInt(bounds[bounds.length - 1]) });
			}
			ranges.put(String.valueOf(entry.getKey()), list);
		}
		return (cap, province) -> {
			List<int[]> list = ranges.get(province + capAppend);
			if (list == null || !CAP.matcher(cap).matches())
				return false;
			int value = Integer.parseInt(cap);
			for (int[] bounds : list) {
				if (value >= bounds[0] && value <= bounds[1])
					return true;
			}
			return false;
		};
	}

	private static String read(Function<String, String> data, String field, boolean trim) {
		String value = data.apply(field);
		return value != null && trim ? value.trim() : value;
	}

	private static String field(SpecItemConfig item, String dataParam) throws DataSiftConfigurationException {
		String field = item.getDataParamConfigs().get(dataParam);
		if (field == null)
			throw bad(item, "entity " + item.getEntityName() + " needs the data parameter " + dataParam);
		return field;
	}

	private static Object param(SpecItemConfig item, String name) {
		return item.getConfigParamConfigs().get(name);
	}

	private static Object required(SpecItemConfig item, String name) throws DataSiftConfigurationException {
		Object value = param(item, name);
		if (value == null)
			throw bad(item, name + " is required");
		return value;
	}

	/** A Boolean, or text that is true when it reads "true" in any case. */
	private static boolean flag(SpecItemConfig item, String name, boolean def) {
		Object value = param(item, name);
		if (value == null)
			return def;
		return value instanceof Boolean ? ((Boolean) value).booleanValue() : Boolean.parseBoolean(value.toString().trim());
	}

	/** A Number, or text holding one. */
	private static Double number(SpecItemConfig item, String name) throws DataSiftConfigurationException {
		Object value = param(item, name);
		if (value == null || value instanceof Number)
			return value == null ? null : Double.valueOf(((Number) value).doubleValue());
		try {
			return Double.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			throw bad(item, name + " is not a number: " + value);
		}
	}

	private static DataSiftConfigurationException bad(SpecItemConfig item, String problem) {
		return new DataSiftConfigurationException("item " + item.getName() + ": " + problem);
	}
}
