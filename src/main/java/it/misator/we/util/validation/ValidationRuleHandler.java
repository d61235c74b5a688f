package it.misator.we.util.validation;

import it.misator.we.util.error.ErrorMessage;
import it.misator.we.util.error.ZoneErrorMessageList;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.auelproject.datasift.config.SpecConfig;
import org.auelproject.datasift.config.SpecItemConfig;

/**
 * Extension for the validator. This class generates DataSift validation rules and handles custom error messages<br>
 */
public class ValidationRuleHandler {

	/**
	 * Every rule goes into this one SpecConfig. getSpecConfig returns this same instance.
	 */
	private SpecConfig specConfig = null;

	// Link between a field to validate, and the ErrorMessage object
	private HashMap fieldsToValidate = null;

	/**
	 * Conditions queued by prepareValidationCondition wait here until
	 * addPreparedValidationConditions attaches them. This way a condition may name a validator
	 * that is added after it.
	 */
	private ArrayList preparedConditions = null;

	/**
	 * a private class to keep all condition info
	 */
	private class PreparedCondition {
		/**
		 * The arrays are parallel: entry i of validateOn, remove and operator belongs to
		 * conditions[i].
		 */
		public String target;

		public String[] conditions;

		public Boolean[] validateOn;

		public Boolean[] remove;

		public String[] operator;

		PreparedCondition(String target, String[] conditions, Boolean[] validateOn, Boolean[] remove, String[] operator) {
			this.target = target;
			this.conditions = conditions;
			this.validateOn = validateOn;
			this.remove = remove;
			this.operator = operator;
		}
	}

	/**
	 * Name and resolver are set only when both are non-null; otherwise neither is set.
	 */
	public ValidationRuleHandler(String name, String resolver) {
		this.specConfig = new SpecConfig();
		if (name != null && resolver != null) {
			this.specConfig.setName(name);
			this.specConfig.setResolver(resolver);
		}
		this.fieldsToValidate = new HashMap();
		this.preparedConditions = new ArrayList();
	}

	/**
	 * Testa che la stringa non sia empty
	 */
	public void isNotEmpty(String itemId, String fieldToValidate, ErrorMessage error, boolean trim) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringNotEmpty");
		specItemConfig.addConfigParamConfig("trim", new Boolean(trim));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa se la stringa è un boolean
	 */
	public void isBoolean(String itemId, String fieldToValidate, ErrorMessage error, String expectedValue, boolean acceptNull, boolean trim) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringIsBoolean");
		if (expectedValue != null) {
			// new Boolean(String) is true only for "true" in any case, so any other text gives
			// false. With a null expectedValue the parameter is left out entirely.
			specItemConfig.addConfigParamConfig("expectedValue", new Boolean(expectedValue));
		}
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addConfigParamConfig("trim", new Boolean(trim));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa se la stringa è un boolean
	 */
	public void isBoolean(String itemId, String fieldToValidate, ErrorMessage error, boolean acceptNull, boolean trim) {
		this.isBoolean(itemId, fieldToValidate, error, null, acceptNull, trim);
	}

	/**
	 * Testa che la stringa sia una data in base al pattern
	 */
	public void isDate(String itemId, String fieldToValidate, ErrorMessage error, String pattern, boolean acceptNull, boolean trim) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		// All date variants share the entity StringIsDate. They differ only in which of pattern,
		// locale, allowedDates and acceptVoid they add.
		specItemConfig.setEntityName("StringIsDate");
		specItemConfig.addConfigParamConfig("pattern", pattern);
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addConfigParamConfig("trim", new Boolean(trim));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa che la stringa sia una data in base al pattern
	 */
	public void isDate(String itemId, String fieldToValidate, ErrorMessage error, String pattern, boolean acceptNull, boolean trim, boolean acceptVoid) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringIsDate");
		specItemConfig.addConfigParamConfig("pattern", pattern);
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addConfigParamConfig("acceptVoid", new Boolean(acceptVoid));
		specItemConfig.addConfigParamConfig("trim", new Boolean(trim));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa che la stringa localizzata sia una data in base al pattern
	 */
	public void isDateLocalized(String itemId, String fieldToValidate, ErrorMessage error, String pattern, String locale, boolean acceptNull, boolean trim) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringIsDate");
		specItemConfig.addConfigParamConfig("pattern", pattern);
		specItemConfig.addConfigParamConfig("locale", locale);
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addConfigParamConfig("trim", new Boolean(trim));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa che la stringa sia una data in base al pattern validando che sia anche una data permessa rispetto ad una serie di date
	 */
	public void isDateAllowed(String itemId, String fieldToValidate, ErrorMessage error, String pattern, String allowedDates, boolean acceptNull, boolean trim) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringIsDate");
		specItemConfig.addConfigParamConfig("pattern", pattern);
		specItemConfig.addConfigParamConfig("allowedDates", allowedDates);
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addConfigParamConfig("trim", new Boolean(trim));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa che la stringa localizzata sia una data in base al pattern validando che sia anche una data permessa rispetto ad una serie di date
	 */
	public void isDateAllowedAndLocalized(String itemId, String fieldToValidate, ErrorMessage error, String pattern, String allowedDates, String locale, boolean acceptNull, boolean trim) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringIsDate");
		specItemConfig.addConfigParamConfig("pattern", pattern);
		specItemConfig.addConfigParamConfig("allowedDates", allowedDates);
		specItemConfig.addConfigParamConfig("locale", locale);
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addConfigParamConfig("trim", new Boolean(trim));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa che la stringa sia una email valida
	 */
	public void isEmail(String itemId, String fieldToValidate, ErrorMessage error, boolean acceptNull, boolean trim) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringIsEmail");
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addConfigParamConfig("trim", new Boolean(trim));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa che la stringa sia una URL valida
	 */
	public void isUrl(String itemId, String fieldToValidate, ErrorMessage error, boolean acceptNull, boolean trim) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringIsUrl");
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addConfigParamConfig("trim", new Boolean(trim));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa se la stringa ha un valore booleano
	 */
	public void booleanValue(String itemId, String fieldToValidate, ErrorMessage error, String expectedValue, boolean acceptNull) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("BooleanValue");
		// Unlike isBoolean, expectedValue is always added here, so null or any text other than
		// "true" becomes false.
		specItemConfig.addConfigParamConfig("expectedValue", new Boolean(expectedValue));
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa la lunghezza di una stringa
	 */
	public void stringLength(String itemId, String fieldToValidate, ErrorMessage error, int minLength, int maxLength, boolean acceptNull, boolean trim) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringLength");
		// Both bounds are always added here. stringLengthMin and stringLengthMax set only one of
		// them.
		specItemConfig.addConfigParamConfig("minLength", new Integer(minLength));
		specItemConfig.addConfigParamConfig("maxLength", new Integer(maxLength));
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addConfigParamConfig("trim", new Boolean(trim));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa la lunghezza minima di una stringa
	 */
	public void stringLengthMin(String itemId, String fieldToValidate, ErrorMessage error, int minLength, boolean acceptNull, boolean trim) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringLength");
		specItemConfig.addConfigParamConfig("minLength", new Integer(minLength));
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addConfigParamConfig("trim", new Boolean(trim));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa la lunghezza massima di una stringa
	 */
	public void stringLengthMax(String itemId, String fieldToValidate, ErrorMessage error, int maxLength, boolean acceptNull, boolean trim) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringLength");
		specItemConfig.addConfigParamConfig("maxLength", new Integer(maxLength));
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addConfigParamConfig("trim", new Boolean(trim));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa il pattern di una stringa
	 */
	public void matchPattern(String itemId, String fieldToValidate, ErrorMessage error, String pattern, boolean acceptNull, boolean trim) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringMatchPattern");
		specItemConfig.addConfigParamConfig("pattern", pattern);
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addConfigParamConfig("trim", new Boolean(trim));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa se la stringa è un Integer
	 */
	public void isInteger(String itemId, String fieldToValidate, ErrorMessage error, boolean acceptNull, boolean trim) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringIsInteger");
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addConfigParamConfig("trim", new Boolean(trim));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa se la stringa è un Integer
	 */
	public void isInteger(String itemId, String fieldToValidate, ErrorMessage error, boolean acceptNull, boolean trim, boolean acceptVoid) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringIsInteger");
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addConfigParamConfig("acceptVoid", new Boolean(acceptVoid));
		specItemConfig.addConfigParamConfig("trim", new Boolean(trim));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa se la stringa è un Float
	 */
	public void isFloat(String itemId, String fieldToValidate, ErrorMessage error, boolean acceptNull, boolean trim) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringIsFloat");
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addConfigParamConfig("trim", new Boolean(trim));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa se la stringa è un Double
	 */
	public void isDouble(String itemId, String fieldToValidate, ErrorMessage error, boolean acceptNull, boolean trim) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringIsDouble");
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addConfigParamConfig("trim", new Boolean(trim));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa che l'integer rientri in un range
	 */
	public void integerInRange(String itemId, String fieldToValidate, ErrorMessage error, int minValue, int maxValue, boolean acceptNull) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		// The range variants reuse the isInteger entity, add minValue and maxValue, and add no
		// trim parameter.
		specItemConfig.setEntityName("StringIsInteger");
		specItemConfig.addConfigParamConfig("minValue", new Integer(minValue));
		specItemConfig.addConfigParamConfig("maxValue", new Integer(maxValue));
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa che l'integer rientri in un range minimo
	 */
	public void integerMinValue(String itemId, String fieldToValidate, ErrorMessage error, int minValue, boolean acceptNull) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringIsInteger");
		specItemConfig.addConfigParamConfig("minValue", new Integer(minValue));
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa che l'integer rientri in un range massimo
	 */
	public void integerMaxValue(String itemId, String fieldToValidate, ErrorMessage error, int maxValue, boolean acceptNull) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringIsInteger");
		specItemConfig.addConfigParamConfig("maxValue", new Integer(maxValue));
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa che il float rientri in un range
	 */
	public void floatInRange(String itemId, String fieldToValidate, ErrorMessage error, float minValue, float maxValue, boolean acceptNull) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringIsFloat");
		specItemConfig.addConfigParamConfig("minValue", new Float(minValue));
		specItemConfig.addConfigParamConfig("maxValue", new Float(maxValue));
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa che il float rientri in un range minimo
	 */
	public void floatMinValue(String itemId, String fieldToValidate, ErrorMessage error, float minValue, boolean acceptNull) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringIsFloat");
		specItemConfig.addConfigParamConfig("minValue", new Float(minValue));
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa che il float rientri in un range massimo
	 */
	public void floatMaxValue(String itemId, String fieldToValidate, ErrorMessage error, float maxValue, boolean acceptNull) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringIsFloat");
		specItemConfig.addConfigParamConfig("maxValue", new Float(maxValue));
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa che il double rientri in un range
	 */
	public void doubleInRange(String itemId, String fieldToValidate, ErrorMessage error, double minValue, double maxValue, boolean acceptNull) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringIsDouble");
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addConfigParamConfig("minValue", new Double(minValue));
		specItemConfig.addConfigParamConfig("maxValue", new Double(maxValue));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa che il double rientri in un range minimo
	 */
	public void doubleMinValue(String itemId, String fieldToValidate, ErrorMessage error, double minValue, boolean acceptNull) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringIsDouble");
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addConfigParamConfig("minValue", new Double(minValue));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa che il double rientri in un range massimo
	 */
	public void doubleMaxValue(String itemId, String fieldToValidate, ErrorMessage error, double maxValue, boolean acceptNull) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringIsDouble");
		specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		specItemConfig.addConfigParamConfig("maxValue", new Double(maxValue));
		specItemConfig.addDataParamConfig("data", fieldToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate, error);
	}

	/**
	 * Testa cap e provincia nel range
	 */
	public void checkCAP(String itemId, String capToValidate, String provinceToValidate, ErrorMessage error, HashMap capProvinceList, String capPostfix) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("stringIsValidCap");
		// capPostfix is stored under the name "capAppend".
		specItemConfig.addConfigParamConfig("capAppend", capPostfix);
		specItemConfig.addConfigParamConfig("capList", capProvinceList);
		// The CAP goes in as value1 and the province as value2. The error is registered under the
		// CAP field only.
		specItemConfig.addDataParamConfig("value1", capToValidate);
		specItemConfig.addDataParamConfig("value2", provinceToValidate);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, capToValidate, error);
	}

	/**
	 * Compara le due stringhe con operator
	 */
	public void compareStrings(String itemId, String fieldToValidate1, String fieldToValidate2, ErrorMessage error, String operator, boolean ignoreCase) {
		SpecItemConfig specItemConfig = new SpecItemConfig();
		specItemConfig.setName(itemId);
		specItemConfig.setEntityName("StringCompareTo");
		specItemConfig.addConfigParamConfig("operator", operator);
		specItemConfig.addConfigParamConfig("ignoreCase", new Boolean(ignoreCase));
		// The error is registered under the first field only.
		specItemConfig.addDataParamConfig("value1", fieldToValidate1);
		specItemConfig.addDataParamConfig("value2", fieldToValidate2);
		this.specConfig.addSpecItemConfig(specItemConfig);
		// Add error message to container
		this.addError(itemId, fieldToValidate1, error);
	}

	/**
	 * Crea un validator generico in base ai parametri ricevuti
	 * 
	 * @param type
	 *            tipologia di validator (entity name)
	 * @param itemId
	 *            id del validator
	 * @param errorArgs
	 *            argomenti da inserire nel messaggio di errore
	 * @param fieldToValidate
	 *            valore da validare
	 * @param acceptNull
	 *            validazione del null
	 * @param trim
	 *            trim del valore da verificare
	 * @param elements
	 *            valori necessari per creare il validator (nome, classe, valore)
	 * @param dataArgs
	 *            eventuali altri valori da verificare
	 * @param validationCondition
	 *            nomi dei validator di condizione
	 * @param validateOn
	 *            esito atteso per ciascuna condizione
	 * @param remove
	 *            specifica se la regola di condizione viene esclusa dalla validazione
	 * @param operators
	 *            operatori logici tra le condizioni
	 * @param conditionString
	 *            stringa con il nome delle condizioni separate da AND / OR
	 * @param removeCurrent
	 *            se true la regola corrente non viene validata
	 */
	public void validate(String type, String itemId, Object[] errorArgs, String fieldToValidate, String acceptNull, String trim, Object[][] elements, Object[] dataArgs, String validationCondition[], Boolean validateOn[], Boolean remove[], String[] operators, String conditionString, Boolean removeCurrent) {
		String nome, tipo;
		Object valore;

		SpecItemConfig specItemConfig = new SpecItemConfig();
		// The rule name is fieldToValidate + itemId, e.g. field "email" and itemId "1" give
		// "email1". The same compound key is the condition target and the addError key, so
		// getErrorsList must be asked for "email1".
		specItemConfig.setName(fieldToValidate + itemId);
		specItemConfig.setEntityName(type);
		if (elements != null) {
			for (int i = 0; i < elements.length; i++) {
				nome = (String) elements[i][0];
				tipo = (String) elements[i][1];
				valore = elements[i][2];

				// Converte il valore stringa nella classe indicata tramite il costruttore String
				if (valore.getClass().toString().equals("class java.lang.String")) {
					try {
						Class[] stringArgument = new Class[] { String.class };
						Object[] args = new Object[] { valore };
						Class elementClass = Class.forName(tipo);
						Constructor stringContructor = elementClass.getConstructor(stringArgument);
						// Builds the value through the class's String constructor, e.g. tipo
						// "java.lang.Integer" with "42" yields Integer 42.
						valore = stringContructor.newInstance(args);
					} catch (ClassNotFoundException e) {
					} catch (IllegalAccessException e) {
					} catch (InstantiationException e) {
					} catch (SecurityException e) {
					} catch (NoSuchMethodException e) {
					} catch (InvocationTargetException e) {
					} catch (IllegalArgumentException e) {
					}
				}
				// If the class is missing, has no public String constructor, or the constructor
				// throws, the exception is swallowed and the original String is stored unchanged.
				specItemConfig.addConfigParamConfig(nome, valore);
			}

		}
		// acceptNull is never added for StringNotEmpty. The string becomes true only for "true" in
		// any case, and null gives false.
		if (!type.equals("StringNotEmpty")) {
			specItemConfig.addConfigParamConfig("acceptNull", new Boolean(acceptNull));
		}
		// trim is added only when it reads "true"; otherwise the parameter is left out rather than
		// stored as false.
		if ((trim != null) && (trim.equalsIgnoreCase("true"))) {
			specItemConfig.addConfigParamConfig("trim", new Boolean(trim));
		}

		// Crea data set base
		if (dataArgs.length == 0) {
			specItemConfig.addDataParamConfig("data", fieldToValidate);
		} else {
			specItemConfig.addDataParamConfig("value1", fieldToValidate);

			for (int i = 0; i < dataArgs.length; i++) {

				specItemConfig.addDataParamConfig("value" + (i + 2), (String) dataArgs[i]);
			}

		}
		// Setta le condizioni alle regole
		if (conditionString != null && conditionString.trim().length() > 0) {
			this.prepareConditionsFromString(fieldToValidate + itemId, conditionString);
		} else {
			this.prepareValidationCondition(fieldToValidate + itemId, validationCondition, validateOn, remove, operators);
		}

		// The rule is still added, but carries the same not-to-be-validated flag that
		// addConditions sets on condition validators.
		if (removeCurrent != null && removeCurrent.booleanValue())
			specItemConfig.setNotToBeValidated(true);

		this.specConfig.addSpecItemConfig(specItemConfig);
		// Aggiunge regole
		ErrorMessage errore = null;
		// The message is built from the bare itemId, while it is registered under the compound
		// key.
		if (errorArgs != null && errorArgs.length > 0) {
			errore = new ErrorMessage(itemId, errorArgs);
		} else {
			errore = new ErrorMessage(itemId);
		}
		this.addError(fieldToValidate + itemId, fieldToValidate, errore);

	}

	/**
	 * Assegna la condizione di applicazione di un validator
	 * 
	 * @param targetValidatorName
	 *            nome del validator a cui assegnare le condizioni
	 * @param ConditionString
	 *            condizioni separate da AND / OR, nella forma nome[=valore][--remove]
	 */
	public void prepareConditionsFromString(String targetValidatorName, String ConditionString) {
		String sconditionName, svalidateOn, sremove, soperator;
		sconditionName = svalidateOn = sremove = soperator = "";
		ArrayList alconditionValidatorNames = new ArrayList();
		ArrayList alvalidateOn = new ArrayList();
		ArrayList alremoveConditionFromRules = new ArrayList();
		ArrayList aloperators = new ArrayList();
		String[] conditionValidatorNames = new String[0];
		Boolean[] validateOn = new Boolean[0];
		Boolean[] removeConditionFromRules = new Boolean[0];
		String[] operators = new String[0];
		int startIndex = 0;
		int endIndex = 0;
		int indexOR, indexAND, swapIndex;
		indexOR = ConditionString.indexOf("OR");
		indexAND = ConditionString.indexOf("AND");
		// Each pass reads one segment up to the next operator found from startIndex. Each
		// condition records the operator that follows it, and the last one records the default
		// "AND". The loop ends when no space follows the operator just used.
		while (startIndex != -1) {
			sconditionName = null;
			svalidateOn = "true";
			sremove = "";
			soperator = "AND";
			// Operators are whole words with a space on each side, so "COLOR1" holds no "OR".
			indexOR = ConditionString.indexOf(" OR ", startIndex);
			indexAND = ConditionString.indexOf(" AND ", startIndex);

			if (indexOR < indexAND) {
				if (indexOR == -1) {
					endIndex = indexAND;
					soperator = "AND";
				} else {
					endIndex = indexOR;
					soperator = "OR";
				}
			} else {
				if (indexOR == -1 || indexAND != -1) {
					endIndex = indexAND;
					soperator = "AND";
				} else {
					endIndex = indexOR;
					soperator = "OR";
				}
			}
			// When no operator is left, the segment runs to the end of the string, and the lookup
			// above then returns -1.
			if (endIndex == -1)
				endIndex = ConditionString.length();
			String temp = ConditionString.substring(startIndex, endIndex);
			// The "--" suffix is split off only when it is not at position 0. The text after it
			// turns removal on only if it reads "remove" in any case.
			swapIndex = temp.indexOf("--");
			if (swapIndex > 0) {
				sremove = temp.substring(swapIndex + "--".length(), temp.length());
			} else {
				swapIndex = temp.length();
			}
			temp = temp.substring(0, swapIndex);
			// Text after "=" becomes validateOn. new Boolean gives true only for "true" in any
			// case, and without "=" the default "true" stays.
			swapIndex = temp.indexOf("=");
			if (swapIndex > 0) {
				svalidateOn = temp.substring(swapIndex + 1);
			} else {
				swapIndex = temp.length();
			}
			temp = temp.substring(0, swapIndex);
			// ".." (CONDITIONSTRING_SEPNAME) separa campo e itemId come conditionField e condition:
			// "name..error.name" diventa "nameerror.name", il nome della regola.
			sconditionName = temp.replaceFirst("\\.\\.", "");
			// The next segment starts at the first space after the operator's first character,
			// which steps over the operator word. E.g. in "x AND y" the operator is found at index
			// 1 (its leading space) and the next segment starts at index 5.
			startIndex = ConditionString.indexOf(" ", endIndex + 1);
			alconditionValidatorNames.add(sconditionName.trim());
			alvalidateOn.add(new Boolean(svalidateOn.trim()));
			alremoveConditionFromRules.add(new Boolean(sremove.trim().equalsIgnoreCase("remove")));
			aloperators.add(soperator);
		}

		conditionValidatorNames = (String[]) alconditionValidatorNames.toArray(conditionValidatorNames);
		validateOn = (Boolean[]) alvalidateOn.toArray(validateOn);
		removeConditionFromRules = (Boolean[]) alremoveConditionFromRules.toArray(removeConditionFromRules);
		operators = (String[]) aloperators.toArray(operators);

		this.prepareValidationCondition(targetValidatorName, conditionValidatorNames, validateOn, removeConditionFromRules, operators);

	}

	/**
	 * Inserisce condizioni su Validator
	 * 
	 * @param targetValidatorName
	 *            nome del validator a cui assegnare le condizioni
	 * @param conditionValidatorNames
	 *            nomi dei validator che devono verificare le condizioni
	 * @param validateOn
	 *            true se valida la condizione
	 */
	public void addConditions(String targetValidatorName, String[] conditionValidatorNames, Boolean[] validateOn, Boolean[] removeConditionFromRules, String[] operators) {
		// Condition validators are looked up by name at this moment, so each named validator must
		// already be in specConfig. A missing one leaves a null slot, which keeps the array
		// aligned by index with validateOn and operators.
		SpecItemConfig targetValidator = this.specConfig.getSpecItemConfig(targetValidatorName);
		SpecItemConfig conditionValidator;
		SpecItemConfig[] conditionValidators = new SpecItemConfig[conditionValidatorNames.length];

		// If the target is not in specConfig, nothing is attached and no condition is marked.
		if (targetValidator != null) {
			for (int i = 0; i < conditionValidatorNames.length; i++) {
				conditionValidator = this.specConfig.getSpecItemConfig(conditionValidatorNames[i]);
				if (conditionValidator != null) {
					// removeConditionFromRules needs at least as many entries as there are names.
					// A null entry counts as remove: the condition validator is then marked not to
					// be validated as a rule of its own.
					if ((removeConditionFromRules[i] == null) || (removeConditionFromRules[i].booleanValue()))
						conditionValidator.setNotToBeValidated(true);
					conditionValidators[i] = conditionValidator;
				}
			}
			targetValidator.setValidationConditions(conditionValidators);
			targetValidator.setConditionsValidateOn(validateOn);
			targetValidator.setOperatorForNextCondition(operators);
		}
	}

	/**
	 * Inserisce condizione su Validator
	 * 
	 * @param targetValidatorName
	 *            nome del validator a cui assegnare la condizione
	 * @param conditionValidatorName
	 *            nome del validator che deve verificare la condizione
	 * @param validateOn
	 *            true se valida la condizione
	 */
	public void addCondition(String targetValidatorName, String conditionValidatorName, boolean validateOn, boolean removeConditionFromRules) {
		SpecItemConfig targetValidator = this.specConfig.getSpecItemConfig(targetValidatorName);
		// conditionValidator is not checked here, so it must exist when removeConditionFromRules
		// is true. Unlike addConditions, no operator array is set.
		SpecItemConfig conditionValidator = this.specConfig.getSpecItemConfig(conditionValidatorName);

		if (targetValidator != null) {
			if (removeConditionFromRules)
				conditionValidator.setNotToBeValidated(true);
			SpecItemConfig[] conditionValidators = new SpecItemConfig[1];
			conditionValidators[0] = conditionValidator;
			Boolean validateOns[] = new Boolean[1];
			validateOns[0] = new Boolean(validateOn);
			targetValidator.setValidationConditions(conditionValidators);
			targetValidator.setConditionsValidateOn(validateOns);
		}
	}

	/**
	 * Inserisce condizione generale su tutti SpecItemConfig
	 * 
	 * @param conditionValidatorName
	 *            nome del validator di condizione
	 * @param validateOn
	 *            true se valida la condizione
	 */
	public void addGeneralCondition(String conditionValidatorName, boolean validateOn) {
		// After the removal by name, the condition is held only as the general condition on
		// specConfig and no longer among the item configs.
		SpecItemConfig conditionValidator = this.specConfig.getSpecItemConfig(conditionValidatorName);

		this.specConfig.setValidationCondition(conditionValidator);
		this.specConfig.setValidateOn(validateOn);
		this.specConfig.getSpecItemConfigs().remove(conditionValidatorName);
	}

	/**
	 * Inserisce le condizioni ma le assegna più tardi
	 * 
	 * @param targetValidatorName
	 * @param conditionValidatorNames
	 * @param validateOn
	 * @param remove
	 */
	public void prepareValidationCondition(String targetValidatorName, String[] conditionValidatorNames, Boolean[] validateOn, Boolean[] remove, String[] operator) {
		// Nothing is queued when the names are null or empty or the target is null.
		if (conditionValidatorNames != null && conditionValidatorNames.length > 0 && targetValidatorName != null) {
			this.preparedConditions.add(new PreparedCondition(targetValidatorName, conditionValidatorNames, validateOn, remove, operator));
		}
	}

	/**
	 * Aggiungo le regole al validatorConfig
	 */
	public void addPreparedValidationConditions() {
		// Run this only after every referenced validator has been added, because addConditions
		// skips names it cannot find. The queue is then cleared, so a second call does not attach
		// the same conditions again.
		for (int i = 0; i < this.preparedConditions.size(); i++) {
			PreparedCondition condition = (PreparedCondition) this.preparedConditions.get(i);
			this.addConditions(condition.target, condition.conditions, condition.validateOn, condition.remove, condition.operator);
		}
		this.preparedConditions.clear();
	}

	/**
	 * Aggiunge un errore ad una griglia per abbinare un field con un messaggio definito nell'itemid. Nel caso di validate l'itemid è fieldToValidate+itemid
	 * 
	 * @param itemId
	 *            id del validator
	 * @param field
	 *            valore da validare
	 * @param error
	 *            messaggio di errore
	 */
	public void addError(String itemId, String field, ErrorMessage error) {
		// A null itemId or error registers nothing. A repeated itemId overwrites the earlier field
		// and message, so there is one entry per key.
		if (itemId != null && error != null) {
			HashMap errorsField = (HashMap) this.fieldsToValidate.get(itemId);
			if (errorsField == null) {
				errorsField = new HashMap();
			}
			errorsField.put("field", field);
			errorsField.put("error", error);
			this.fieldsToValidate.put(itemId, errorsField);
		}
	}

	/**
	 * 
	 * @return specConfig.
	 */
	public SpecConfig getSpecConfig() {
		return this.specConfig;
	}

	/**
	 * 
	 * @param errorKeys
	 * @return ZoneErrorMessageList ZoneErrorMessage dei field e relativo messaggio di errore.
	 */
	public ZoneErrorMessageList getErrorsList(String[] errorKeys) {
		ErrorMessage error = null;
		HashMap fieldToValidate = null;
		ZoneErrorMessageList returnValue = new ZoneErrorMessageList();
		// Keys are read in the given order. Unknown keys and entries without an error are skipped,
		// and a null array gives an empty list.
		if (errorKeys != null) {
			for (int i = 0; i < errorKeys.length; i++) {
				fieldToValidate = (HashMap) this.fieldsToValidate.get(errorKeys[i]);
				if (fieldToValidate != null) {
					error = (ErrorMessage) fieldToValidate.get("error");
					if (error != null) {
						returnValue.add((String) fieldToValidate.get("field"), error);
					}
				}
			}
		}
		return returnValue;
	}

}
