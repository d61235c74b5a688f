/*
 * Drives Bean.validate with request proxies built here and uses failed to check which fields fail,
 * with which keys and arguments. Rules come either as beanRules maps, built through
 * ContactBean.rule plus keys such as errorArgs, dataArgs, conditions and conditionString, or from
 * a Bean subclass that calls the ValidationRuleHandler helpers. conf must run before the tests so
 * that the "property:cap" argument can find cap.properties. The last test posts a form to the
 * example server and reads the error spans in the page it returns.
 */
package it.misator.we.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import example.bean.ContactBean;
import it.misator.utils.Settings;
import it.misator.we.ExampleServer;
import it.misator.we.bean.Bean;
import it.misator.we.util.WebKeys;
import it.misator.we.util.error.ErrorMessage;
import it.misator.we.util.error.ZoneErrorMessageList;
import it.misator.we.util.validation.ValidationRuleHandler;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Bean.validate with DataSift's stand-in, on requests made here.
 */
public class ValidationTest {

	/** Target of the "method:" args: every parameter is an Object. */
	public static class Limits {
		public Object maxLength(Object plan) {
			// For "pro" a nickname may have 8 characters, for anything else 4. "annabell" has 8,
			// so it passes with plan=pro and fails with plan=basic.
			return "pro".equals(plan) ? "8" : "4";
		}
	}

	/** A bean whose rules come from a map and, for the helpers, from createValidationRules. */
	static class FormBean extends Bean {
		FormBean(Map<String, List<HashMap<String, Object>>> rules) {
			setBeanKey("form");
			setBeanRules(rules);
		}
	}

	@BeforeClass
	public static void conf() {
		// "property:cap" reads cap.properties from here, as in the example webapp
		Settings.getInstance().setSetting("directory.conf", "example/webapp/WEB-INF/wini");
	}

	/** A request with the given name/value pairs as parameters (a null value is left out). */
	static HttpServletRequest request(String... pairs) {
		final Map<String, String> parameters = new HashMap<String, String>();
		// pairs is read two at a time as name, then value; an odd count runs past the end of the
		// array.
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] != null)
				parameters.put(pairs[i], pairs[i + 1]);
		}
		// Only getParameter answers from the map and every other call returns null, so an absent
		// parameter reads as null, as it does on a real request.
		return (HttpServletRequest) Proxy.newProxyInstance(ValidationTest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
				(proxy, method, args) -> method.getName().equals("getParameter") ? parameters.get(args[0]) : null);
	}

	/** A beanRules entry as the example's ContactBean builds it; args are name, type, value triples. */
	static HashMap<String, Object> rule(String kind, String error, boolean empty, String... args) {
		// The conditions list handed to ContactBean.rule is always new and empty; "empty" is put
		// on the returned map afterwards.
		return with(ContactBean.rule(kind, error, new ArrayList<Object>(), args), "empty", empty);
	}

	/**
	 * Changes rule in place and returns it, so calls can nest as with(with(...)) to add several
	 * keys.
	 */
	static HashMap<String, Object> with(HashMap<String, Object> rule, String key, Object value) {
		rule.put(key, value);
		return rule;
	}

	/** "field=key[args]" for every failed field, in order. */
	static String failed(ZoneErrorMessageList list) {
		StringBuilder out = new StringBuilder();
		// Fields come in the list's order, and each message of a field is its own space-joined
		// entry. Arguments appear in brackets only when there are some, as in
		// email=error.email[E-mail].
		for (Iterator<String> fields = list.getProperties(); fields.hasNext();) {
			String field = fields.next();
			for (ErrorMessage error : list.get(field))
				out.append(out.length() == 0 ? "" : " ").append(field).append('=').append(error.getKey())
						.append(error.getValues() == null || error.getValues().length == 0 ? "" : Arrays.toString(error.getValues()));
		}
		return out.toString();
	}

	@Test
	public void beanRulesGiveTheFailedFieldsWithKeysAndArgs() {
		// A LinkedHashMap keeps the rules in insertion order, which is the order of the fields in
		// the expected failure strings.
		Map<String, List<HashMap<String, Object>>> rules = new LinkedHashMap<String, List<HashMap<String, Object>>>();
		rules.put("name", Arrays.asList(rule("StringNotEmpty", "error.name", true)));
		rules.put("email", Arrays.asList(with(rule("StringIsEmail", "error.email", true), "errorArgs", Arrays.asList("E-mail"))));
		// The maxLength argument is the result of Limits.maxLength called with the request's plan
		// value.
		rules.put("nickname", Arrays.asList(rule("StringLength", "error.nickname", false,
				"maxLength", "java.lang.Integer", "method:it.misator.we.validation.ValidationTest$Limits.maxLength(plan)")));
		// capList comes from cap.properties and the province comes from the request through
		// dataArgs. The assertions need 20121 accepted under MI and rejected under RM.
		rules.put("cap", Arrays.asList(with(rule("stringIsValidCap", "error.cap", true,
				"capList", "java.util.HashMap", "property:cap", "capAppend", "java.lang.String", "_cap"), "dataArgs", Arrays.asList("province"))));
		FormBean bean = new FormBean(rules);

		ZoneErrorMessageList ok = bean.validate(WebKeys.HTTP_REQUEST_RESOLVER,
				request("name", "Ann", "email", " ann@example.it ", "plan", "pro", "nickname", "annabell", "cap", "20121", "province", "MI"), "");
		assertEquals("", failed(ok));
		assertTrue(ok.isEmpty());

		// Each rule fails here: the name is empty, "ann@example" has no dot in its domain, the
		// 8-character nickname exceeds the basic plan's 4, and 20121 is not valid under RM.
		ZoneErrorMessageList ko = bean.validate(WebKeys.HTTP_REQUEST_RESOLVER,
				request("name", "", "email", "ann@example", "plan", "basic", "nickname", "annabell", "cap", "20121", "province", "RM"), "");
		assertEquals("name=error.name email=error.email[E-mail] nickname=error.nickname cap=error.cap", failed(ko));
	}

	@Test
	public void conditionsAndConditionStringChooseTheRulesThatRun() {
		Map<String, List<HashMap<String, Object>>> rules = new LinkedHashMap<String, List<HashMap<String, Object>>>();
		rules.put("name", Arrays.asList(rule("StringNotEmpty", "error.name", true)));
		// without a name the nickname, when given, needs 3 characters; a guest's always does
		rules.put("nickname", Arrays.asList(rule("StringNotEmpty", "given", true),
				with(rule("StringLength", "error.nickname", true, "minLength", "java.lang.Integer", "3"),
						"conditionString", "name..error.name=false AND nickname..given --remove OR guest..isGuest --remove")));
		rules.put("guest", Arrays.asList(rule("StringMatchPattern", "isGuest", true, "pattern", "java.lang.String", "yes")));
		// the phone is needed without an e-mail: the condition names a rule added after it
		HashMap<String, Object> noEmail = new HashMap<String, Object>();
		// This condition names email's "given" rule, which is only put in the map later. With
		// validateOn false, phone is checked only when that rule fails, that is, when no e-mail is
		// sent.
		noEmail.put("conditionField", "email");
		noEmail.put("condition", "given");
		noEmail.put("validateOn", false);
		rules.put("phone", Arrays.asList(with(rule("StringNotEmpty", "error.phone", true), "conditions", Arrays.asList(noEmail))));
		// This rule fails when no e-mail is sent, yet no email entry appears in any asserted
		// failure string.
		rules.put("email", Arrays.asList(with(rule("StringNotEmpty", "given", true), "removeCurrent", true)));
		FormBean bean = new FormBean(rules);

		// The name rule fails and the nickname is given, so the 3-character rule runs and rejects
		// "ab". An e-mail is sent, so phone is not checked.
		assertEquals("name=error.name nickname=error.nickname",
				failed(bean.validate(WebKeys.HTTP_REQUEST_RESOLVER, request("name", "", "nickname", "ab", "email", "a@b.it"), "")));
		// The name is valid and there is no guest, so neither side of the condition string holds
		// and "ab" is not length-checked. With no e-mail, the missing phone fails.
		assertEquals("phone=error.phone",
				failed(bean.validate(WebKeys.HTTP_REQUEST_RESOLVER, request("name", "Ann", "nickname", "ab"), "")));
		// guest=yes matches the isGuest pattern, so the OR side runs the length rule on "ab" even
		// though the name is valid.
		assertEquals("nickname=error.nickname",
				failed(bean.validate(WebKeys.HTTP_REQUEST_RESOLVER, request("name", "Ann", "nickname", "ab", "guest", "yes", "email", "a@b.it"), "")));
	}

	@Test
	public void aBlankConditionStringLeavesTheConditionsGiven() {
		Map<String, List<HashMap<String, Object>>> rules = new LinkedHashMap<String, List<HashMap<String, Object>>>();
		HashMap<String, Object> noEmail = new HashMap<String, Object>();
		noEmail.put("conditionField", "email");
		noEmail.put("condition", "given");
		noEmail.put("validateOn", false);
		// A conditionString of one blank leaves the conditions list in force, so phone is still
		// checked only when no e-mail is sent.
		rules.put("phone", Arrays.asList(with(with(rule("StringNotEmpty", "error.phone", true), "conditions", Arrays.asList(noEmail)), "conditionString", " ")));
		rules.put("email", Arrays.asList(with(rule("StringNotEmpty", "given", true), "removeCurrent", true)));
		FormBean bean = new FormBean(rules);

		assertEquals("", failed(bean.validate(WebKeys.HTTP_REQUEST_RESOLVER, request("email", "a@b.it"), "")));
		assertEquals("phone=error.phone", failed(bean.validate(WebKeys.HTTP_REQUEST_RESOLVER, request(), "")));
	}

	/** Field, good value, bad value (null: the parameter is missing). */
	static final String[][] VALUES = {
			{ "NotEmpty", "x", " " }, { "BooleanTrue", "TRUE", "false" }, { "Boolean", "false", "yes" }, { "BooleanValue", "no", "true" },
			{ "Date", "29/02/2024", "29/02/2023" }, { "DateVoid", "", "2024-01-01" }, { "DateLocalized", "3 marzo 2024", "3 March 2024" },
			{ "DateAllowed", "25/12/2024", "24/12/2024" }, { "DateAllowedLocalized", "25 dic 2024", "24 dic 2024" },
			{ "Email", " ann@example.it ", "ann@example" }, { "EmailOptional", null, "" }, { "Url", "http://example.it/a?b=1", "example.it" },
			{ "Length", "abc", "abcde" }, { "LengthMin", "abc", "ab" }, { "LengthMax", "abc", "abcd" }, { "Pattern", "MI", "MI1" },
			{ "Integer", "-12", "1.5" }, { "IntegerVoid", "", "x" }, { "Float", "1.5", "1,5" }, { "Double", "2e3", "abc" },
			{ "IntegerRange", "10", "11" }, { "IntegerMin", "1", "0" }, { "IntegerMax", "10", "11" },
			{ "FloatRange", "1.5", "1.6" }, { "FloatMin", "0.5", "0.4" }, { "FloatMax", "1.5", "1.6" },
			{ "DoubleRange", "-1", "-1.01" }, { "DoubleMin", "-1", "-2" }, { "DoubleMax", "1e2", "101" },
			{ "Cap", "20121", "00118" }, { "Confirm", "secret", "Secret" } };

	@Test
	public void helpersRejectABadValueAndAcceptAGoodOne() {
		// Keys are a province plus the "_cap" suffix passed to checkCAP. okCap 20121 lies in MI's
		// first range, while koCap 00118 lies only in RM's range, and the request's province is
		// MI.
		final HashMap<String, String> caps = new HashMap<String, String>();
		caps.put("MI_cap", "20121-20162, 20010-20099");
		caps.put("RM_cap", "00118-00199");
		Bean bean = new Bean() {
			@Override
			protected void createValidationRules(String selector) {
				ValidationRuleHandler h = getValidationRuleHandler();
				// One ErrorMessage with key "error" is shared by every rule, so each failure
				// prints as field=error with no arguments.
				ErrorMessage e = new ErrorMessage("error");
				// Every helper is registered under both prefixes with the same arguments, so only
				// the request values decide which fields fail.
				for (String p : new String[] { "ok", "ko" }) {
					h.isNotEmpty(p + "NotEmpty", p + "NotEmpty", e, true);
					h.isBoolean(p + "BooleanTrue", p + "BooleanTrue", e, "true", false, true);
					h.isBoolean(p + "Boolean", p + "Boolean", e, false, true);
					h.booleanValue(p + "BooleanValue", p + "BooleanValue", e, "false", false);
					// The date check is strict: 29/02/2024 is a leap day and passes, while
					// 29/02/2023 does not exist and fails.
					h.isDate(p + "Date", p + "Date", e, "dd/MM/yyyy", false, true);
					h.isDate(p + "DateVoid", p + "DateVoid", e, "dd/MM/yyyy", false, true, true);
					// With Italian month names, "3 marzo 2024" parses and "3 March 2024" does not.
					h.isDateLocalized(p + "DateLocalized", p + "DateLocalized", e, "d MMMM yyyy", "it_IT", false, true);
					h.isDateAllowed(p + "DateAllowed", p + "DateAllowed", e, "dd/MM/yyyy", "01/01/2024;25/12/2024", false, true);
					h.isDateAllowedAndLocalized(p + "DateAllowedLocalized", p + "DateAllowedLocalized", e, "dd MMM yyyy", "01 gen 2024, 25 dic 2024", "it_IT", false, true);
					h.isEmail(p + "Email", p + "Email", e, false, true);
					// The good value of EmailOptional is null, so that parameter is left out and
					// the rule must accept it as missing, while an empty string fails.
					h.isEmail(p + "EmailOptional", p + "EmailOptional", e, true, true);
					h.isUrl(p + "Url", p + "Url", e, false, true);
					h.stringLength(p + "Length", p + "Length", e, 2, 4, false, true);
					h.stringLengthMin(p + "LengthMin", p + "LengthMin", e, 3, false, true);
					h.stringLengthMax(p + "LengthMax", p + "LengthMax", e, 3, false, true);
					h.matchPattern(p + "Pattern", p + "Pattern", e, "[A-Z]{2}", false, true);
					h.isInteger(p + "Integer", p + "Integer", e, false, true);
					h.isInteger(p + "IntegerVoid", p + "IntegerVoid", e, false, true, true);
					// "1.5" passes but the comma in "1,5" fails; isDouble accepts the exponent in
					// "2e3".
					h.isFloat(p + "Float", p + "Float", e, false, true);
					h.isDouble(p + "Double", p + "Double", e, false, true);
					h.integerInRange(p + "IntegerRange", p + "IntegerRange", e, 1, 10, false);
					h.integerMinValue(p + "IntegerMin", p + "IntegerMin", e, 1, false);
					h.integerMaxValue(p + "IntegerMax", p + "IntegerMax", e, 10, false);
					h.floatInRange(p + "FloatRange", p + "FloatRange", e, 0.5f, 1.5f, false);
					h.floatMinValue(p + "FloatMin", p + "FloatMin", e, 0.5f, false);
					h.floatMaxValue(p + "FloatMax", p + "FloatMax", e, 1.5f, false);
					h.doubleInRange(p + "DoubleRange", p + "DoubleRange", e, -1, 1, false);
					h.doubleMinValue(p + "DoubleMin", p + "DoubleMin", e, -1, false);
					// 1e2 is exactly 100 and meets the maximum, while 101 is over it.
					h.doubleMaxValue(p + "DoubleMax", p + "DoubleMax", e, 100, false);
					h.checkCAP(p + "Cap", p + "Cap", "province", e, caps, "_cap");
					// The value is compared with the password parameter, "secret"; "Secret"
					// differs only in case and must fail.
					h.compareStrings(p + "Confirm", p + "Confirm", "password", e, "==", false);
				}
			}
		};
		bean.setBeanKey("helpers");
		// province and password are read by the Cap and Confirm rules and are not fields of their
		// own.
		List<String> pairs = new ArrayList<String>(Arrays.asList("province", "MI", "password", "secret"));
		StringBuilder expected = new StringBuilder();
		for (String[] row : VALUES) {
			// request drops a null value, so that ok field is sent as missing.
			pairs.addAll(Arrays.asList("ok" + row[0], row[1], "ko" + row[0], row[2]));
			// Every ko field is expected in VALUES order, and no ok field at all.
			expected.append(expected.length() == 0 ? "" : " ").append("ko").append(row[0]).append("=error");
		}
		assertEquals(expected.toString(), failed(bean.validate(WebKeys.HTTP_REQUEST_RESOLVER, request(pairs.toArray(new String[0])), "")));
	}

	@Test
	public void exampleFormShowsTheMessageOfTheBadField() throws Exception {
		// The form's e-mail decodes to "ann@example", which has no dot in its domain.
		String page = ExampleServer.body(ExampleServer.open("POST", "/app/form/send", "application/x-www-form-urlencoded",
				"name=Ann&email=ann%40example&cap=20121&province=MI".getBytes("UTF-8")));
		// The bad e-mail's message is rendered inside its own span, while the valid name's span
		// stays empty.
		assertTrue(page, page.contains("<span id=\"email-error\"><ul><li>E-mail non valida</li></ul></span>"));
		assertTrue(page, page.contains("<span id=\"name-error\"></span>"));
	}
}
