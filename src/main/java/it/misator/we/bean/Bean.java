/*
 * Validates an HTTP request against rules configured per field and returns the failures as a
 * ZoneErrorMessageList. validate builds a fresh ValidationRuleHandler and DataSift, then
 * loadValidationRules feeds each configured rule map to the handler and createValidationRules lets
 * subclasses add more from a selector. The handler's resulting SpecConfig is registered with
 * DataSift and run against the request. The names of failed validations go back to the handler to
 * build the returned list. The handler must exist before rules are loaded, so validate is the
 * entry point that sets up that shared state.
 */
package it.misator.we.bean;

import it.misator.we.util.Utility;
import it.misator.we.util.error.ZoneErrorMessageList;
import it.misator.we.util.validation.ValidationRuleHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.auelproject.datasift.DataSift;
import org.auelproject.datasift.ValidationResult;
import org.auelproject.datasift.config.SpecConfig;
import org.auelproject.datasift.exceptions.DataSiftConfigurationException;
import org.auelproject.datasift.exceptions.DataSiftCreationException;
import org.auelproject.datasift.exceptions.DataSiftExecutionException;

public abstract class Bean implements IBean {

	/**
	 * Keyed by field name; each rule map is read with the keys "field", "kind", "empty", "trim",
	 * "error", "removeCurrent", "errorArgs", "dataArgs", "args", "conditionString" and
	 * "conditions".
	 */
	private Map<String, List<HashMap<String, Object>>> beanRules = null;
	private String beanKey = null;
	private String beanScope = null;
	private String[] errorsList = null;
	
	/**
	 * Transient because the bean is Serializable; validate rebuilds both objects on every call, so
	 * nothing depends on them surviving serialization.
	 */
	private transient ValidationRuleHandler validationRuleHandler = null;
	private transient DataSift dataSift = null;

	/**
	 * @return Map
	 */
	public Map<String, List<HashMap<String, Object>>> getBeanRules() {
		return beanRules;
	}

	/**
	 * @param beanRules
	 */
	public void setBeanRules(Map<String, List<HashMap<String, Object>>> beanRules) {
		this.beanRules = beanRules;
	}
	
	/**
	 * @return String
	 */
	public String getBeanKey() {
		return beanKey;
	}

	/**
	 * @param beanKey
	 */
	public void setBeanKey(String beanKey) {
		this.beanKey = beanKey;
	}
	
	/**
	 * @return String
	 */
	public String getBeanScope() {
		return beanScope;
	}

	/**
	 * @param beanScope
	 */
	public void setBeanScope(String beanScope) {
		this.beanScope = beanScope;
	}

	/**
	 * @return ValidationRuleHandler
	 */
	protected ValidationRuleHandler getValidationRuleHandler() {
		// Null until validate or the setter assigns it, so rule loading must run after that.
		return validationRuleHandler;
	}

	/**
	 * @param validationRuleHandler 
	 */
	public void setValidationRuleHandler(ValidationRuleHandler validationRuleHandler) {
		this.validationRuleHandler = validationRuleHandler;
	}

	/**
	 * @return DataSift
	 */
	protected DataSift getDataSift() {
		return dataSift;
	}

	/**
	 * @param selector
	 */
	protected void createValidationRules(String selector) {}

	/**
	 * @param request
	 */
	protected void loadValidationRules(HttpServletRequest request) {

		Map<String, List<HashMap<String, Object>>> rules = getBeanRules();
		// A null or empty rule map skips both the per-rule calls and
		// addPreparedValidationConditions.
		if ((rules != null) && (! rules.isEmpty())) {
			String field = null;
			String tipo = null;
			String empty = "true";
			String trim = "false";
			String error = null;
			Object[][] elements = null;
			String currentField = null;
			List<HashMap<String, Object>> fieldValidations = null;
			HashMap<String, Object> mappaValidazioni = null;
			//iterator on fields
			Iterator<String> fieldRules = rules.keySet().iterator();
			// Shared index, reused by both the argument loop and the conditions loop.
			int j=0;
			//dynamic validation
			String conditionString = null;
			String[] validationConditions = null;
			Boolean[] validateOn = null;
			Boolean[] remove = null;
			String[] operators = null;
			Boolean removeCurrent = null;
			List errorArgs = null;
			List dataArgs = null;
			List args = null;
			HashMap arg = null;
			HashMap cond = null;
			
			//for each field
			while (fieldRules.hasNext()) {
				currentField = fieldRules.next();
				fieldValidations = rules.get(currentField);
				//call Rule Validation
				if (fieldValidations !=null) {
					//for each validation in field
					for (int i=0; i < fieldValidations.size(); i++) {

						// Reset for every rule so one rule's condition arrays never carry over to
						// the next rule of the same or another field.
						conditionString = null;
						validationConditions = null;
						validateOn = null;
						remove = null;
						operators = null;
						removeCurrent = null;
						//mappa validazioni
						mappaValidazioni = fieldValidations.get(i);

						//get field name
						field = (String)mappaValidazioni.get("field");
						// Without an explicit "field" entry the rule applies to the field it is
						// listed under.
						if (field == null) field = currentField;

						//get validation name
						tipo = (String)mappaValidazioni.get("kind");

						//only if validation is present
						if (tipo !=null) {

							// The flag is inverted into a string: a map value of true yields
							// "false", and false yields "true". Both "empty" and "trim" must be
							// present Booleans, because unboxing a missing entry throws
							// NullPointerException.
							empty = ((Boolean) mappaValidazioni.get("empty")).booleanValue() ? "false":"true";
							trim =  ((Boolean)mappaValidazioni.get("trim")).booleanValue() ? "true":"false";
							error = (String) mappaValidazioni.get("error");
							removeCurrent= (Boolean)mappaValidazioni.get("removeCurrent");
							errorArgs = (List)mappaValidazioni.get("errorArgs");
							// errorArgs and dataArgs must be non-null lists, since both are turned
							// into arrays when the rule is handed to the handler.
							dataArgs = (List)mappaValidazioni.get("dataArgs");
							//map validation parameters
							args = (List)mappaValidazioni.get("args");
							// One row per argument holding name, type and value. A failed argument
							// stops loading the rules with its cause.
							elements = new Object[args.size()][3];
							// Each argument becomes a row of name, type and resolved value; "args"
							// must be a non-null list.
							for (j=0; j<args.size(); j++) {
								arg = (HashMap)args.get(j);
								try {
									// A value starting with "method:" is resolved against the
									// request, one starting with "property:" through its declared
									// type, and any other value is passed on as literal text.
									if (((String)arg.get("value")).startsWith("method:")) {
										//get args by method
										elements[j][0] = (String)arg.get("name");
										elements[j][1] = (String)arg.get("type");
										elements[j][2] = Utility.getArgValueFromMethod((String)arg.get("value"), request);
									} else if (((String)arg.get("value")).startsWith("property:")) {
										//get args by property
										elements[j][0] = (String)arg.get("name");
										elements[j][1] = (String)arg.get("type");
										elements[j][2] = Utility.getArgValueFromProperty((String)arg.get("type"), (String)arg.get("value"));
									}else {
										//get args by xml
										elements[j][0] = (String)arg.get("name");
										elements[j][1] = (String)arg.get("type");
										elements[j][2] = (String)arg.get("value");
									}
								} catch (FileNotFoundException ex1) {
									// Argument resolution failures are logged at debug level and
									// rethrown, so no rule runs on a missing argument.
									if (getLogger().isDebugEnabled()) 
										getLogger().debug("[Value from Text] : File not found, "+(String)arg.get("value"), ex1);
									// FileNotFoundException is caught before IOException because
									// it is a subclass; swapping the order would make this branch
									// unreachable.
									throw new IllegalArgumentException("[Value from Text] : File not found, "+(String)arg.get("value"), ex1);
								} catch (IOException ex2) {
									if (getLogger().isDebugEnabled()) 
										getLogger().debug("[Value from Text] : IO Exception, "+(String)arg.get("value"), ex2);
									throw new IllegalArgumentException("[Value from Text] : IO Exception, "+(String)arg.get("value"), ex2);
								} catch (Exception ex) {
									if (getLogger().isDebugEnabled()) 
										getLogger().debug("[Value from Text] : Exception, "+(String)arg.get("name"), ex);
									// Also catches failures such as a null "value", where
									// startsWith throws NullPointerException; the message then
									// names the argument by "name".
									throw new IllegalArgumentException("[Value from Text] : Exception, "+(String)arg.get("name"), ex);
								}
							}

							//get conditionString
							conditionString = (String)mappaValidazioni.get("conditionString");

							//get conditions
							List conditions = (List)mappaValidazioni.get("conditions");
							// With no conditions the four arrays stay null and the rule is added
							// unconditionally.
							if (conditions != null && conditions.size() > 0) {
								validationConditions = new String[conditions.size()];
								validateOn = new Boolean[conditions.size()];
								remove = new Boolean[conditions.size()];
								operators = new String[conditions.size()];
								for (j=0; j<conditions.size(); j++) {
									cond = (HashMap)conditions.get(j);
									// A null entry leaves its slots null, which the debug check
									// below tolerates.
									if (cond !=null) {
										//set conditions
										if (cond.get("conditionField") != null)
											validationConditions[j] = (String)cond.get("conditionField") + (String)cond.get("condition");
										else 
											validationConditions[j] = (String)cond.get("condition");
										//set validateOn
										validateOn[j] = toBoolean(cond.get("validateOn"), true);
										//set remove
										remove[j] = toBoolean(cond.get("remove"), false);
										//set operator
										operators[j] = (String)cond.get("operator");
									}
									// Logged per condition only when one was built for that slot.
									if (getLogger().isDebugEnabled() && validationConditions[j] != null)
										getLogger().debug("[validations] adding generic validation "+tipo+", error "+error+" with validation condition = "+validationConditions[j].toString());
								}
							}

							// call method to add rule validation
							getValidationRuleHandler().validate(tipo, error, errorArgs.toArray(), field ,empty,trim ,elements, dataArgs.toArray(), validationConditions, validateOn, remove, operators, conditionString, removeCurrent);

						}
					}
				}
			}

			//not dynamic conditions
			getValidationRuleHandler().addPreparedValidationConditions();
		}

	}

	/**
	 * @param bool
	 * @param def value used when bool is null
	 * @return Boolean
	 */
	private Boolean toBoolean(Object bool, boolean def) {

		// A missing flag falls back to the default: true for validateOn and false for remove.
		if (bool != null) {
			return (Boolean)bool;
		} else {
			return new Boolean(def);
		}
	}

	/*
	 * @see it.misator.we.bean.IBean#validate(String, HttpServletRequest, String)
	 */
	public ZoneErrorMessageList validate(String resolver, HttpServletRequest request, String selector) {
		
		if (getLogger().isDebugEnabled()) getLogger().debug("[validate] start");

		// Stays null when validation succeeds, and that null is what reaches getErrorsList.
		String[] errors = null;
		//validation handler
		validationRuleHandler = new ValidationRuleHandler(beanKey, resolver);
			
		// An IllegalArgumentException from rule loading is not caught here and propagates to the
		// caller.
		try {
			//get datasift
			dataSift = new DataSift();
			
			//load validation rules from domain object
			loadValidationRules(request);
			
			//add validation rules from selector
			createValidationRules(selector);
			// Read only after both the configured and selector rules are added, so the spec holds
			// all of them.
			SpecConfig specConfig = validationRuleHandler.getSpecConfig();
			dataSift.addValidationSpecConfig(specConfig);
			
			if (getLogger().isDebugEnabled()) getLogger().debug("[validate] DataSift configurato correttamente");
			
			//validate
			ValidationResult validationResult = dataSift.validate(request, specConfig.getName());
			// The spec is looked up by the name it was registered under.
			if (validationResult.isSuccessful()) {
				//success
				if (getLogger().isDebugEnabled()) getLogger().debug("[validate] validazione eseguita correttamente");
			} else {
				//errors
				errors = validationResult.getFailedValidationNames();
				for (int i=0; i<errors.length; i++) {
					if (getLogger().isDebugEnabled()) getLogger().debug("[validate] fallita validazione del campo: " + errors[i]);
				}
			}
		} catch (DataSiftCreationException dsce) {
			if (getLogger().isErrorEnabled()) getLogger().error("[validate] errore durante la creazione di DataSift", dsce);
			// A null result marks a DataSift creation, configuration or execution failure, as
			// opposed to an error list.
			return null;
		} catch (DataSiftConfigurationException dsce) {
			if (getLogger().isErrorEnabled()) getLogger().error("[validate] errore durante la configrazione di DataSift", dsce);
			return null;
		} catch (DataSiftExecutionException dsee) {
			if (getLogger().isErrorEnabled()) getLogger().error("[validate] errore durante l'esecuzione di DataSift", dsee);
			return null;
		}
		
		if (getLogger().isDebugEnabled()) getLogger().debug("[validate] end");
		
		return validationRuleHandler.getErrorsList(errors);
	}

	/**
	 * @return Log
	 */
	public Log getLogger() {

		// Looked up on each call by the runtime class name, so subclasses log under their own
		// name.
		return LogFactory.getLog(getClass().getName());
	}
}
