/*
 * Builds the validation rules of a bean keyed "contact". Each form field maps to a list of rule
 * maps made by rule(), which fills fixed keys and turns flat string varargs into name/type/value
 * argument maps. The cap rule gets two extra arguments and a dataArgs entry naming the province
 * field.
 */
package example.bean;

import it.misator.we.bean.Bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The contact form of /app/form: name required, a valid e-mail, a CAP of the chosen province
 * (ranges from cap.properties).
 */
public class ContactBean extends Bean {

	public ContactBean() {
		setBeanKey("contact");
		// A LinkedHashMap keeps the fields in the order name, email, cap.
		Map<String, List<HashMap<String, Object>>> rules = new LinkedHashMap<String, List<HashMap<String, Object>>>();
		rules.put("name", Arrays.asList(rule("StringNotEmpty", "contact.name.required", new ArrayList<Object>())));
		rules.put("email", Arrays.asList(rule("StringIsEmail", "contact.email.invalid", Arrays.asList("E-mail"))));
		// Six varargs give two argument maps: capList (java.util.HashMap, property:cap) and
		// capAppend (java.lang.String, _cap).
		HashMap<String, Object> cap = rule("stringIsValidCap", "contact.cap.invalid", new ArrayList<Object>(),
				"capList", "java.util.HashMap", "property:cap", "capAppend", "java.lang.String", "_cap");
		// Replaces the empty dataArgs list that rule() put in.
		cap.put("dataArgs", Arrays.asList("province"));
		rules.put("cap", Arrays.asList(cap));
		setBeanRules(rules);
	}

	/** A required, trimmed rule; args are name, type, value triples. */
	public static HashMap<String, Object> rule(String kind, String error, List<?> errorArgs, String... args) {
		HashMap<String, Object> rule = new HashMap<String, Object>();
		rule.put("kind", kind);
		rule.put("error", error);
		rule.put("empty", Boolean.TRUE);
		rule.put("trim", Boolean.TRUE);
		rule.put("errorArgs", errorArgs);
		rule.put("dataArgs", new ArrayList<Object>());
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// args must come in whole triples: with a length that is not a multiple of three, args[i +
		// 1] or args[i + 2] throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < args.length; i += 3) {
			HashMap<String, String> arg = new HashMap<String, String>();
			arg.put("name", args[i]);
			arg.put("type", args[i + 1]);
			arg.put("value", args[i + 2]);
			list.add(arg);
		}
		rule.put("args", list);
		return rule;
	}
}
