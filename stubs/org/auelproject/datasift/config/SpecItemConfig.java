// Stand-in for DataSift (org.auelproject.datasift, not served by any registry), written from the
// callers in it.misator.we.
package org.auelproject.datasift.config;

import java.util.HashMap;
import java.util.Map;

/**
 * One validation: the entity to run, its configuration parameters, the data parameters naming
 * the fields it reads, and the conditions under which it runs.
 */
public class SpecItemConfig {

	private String name;

	private String entityName;

	private final Map<String, Object> configParamConfigs = new HashMap<String, Object>();

	/** Data parameter name ("data", "value1", "value2"...) to the field it is read from. */
	private final Map<String, String> dataParamConfigs = new HashMap<String, String>();

	/** Set on condition validators and removed rules: they run only as conditions. */
	private boolean notToBeValidated = false;

	/**
	 * Parallel arrays: condition i holds when validationConditions[i] passes or fails as
	 * conditionsValidateOn[i] says, and operatorForNextCondition[i] (AND / OR) joins it to
	 * condition i + 1. A null condition is skipped.
	 */
	private SpecItemConfig[] validationConditions;

	private Boolean[] conditionsValidateOn;

	private String[] operatorForNextCondition;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public Map<String, Object> getConfigParamConfigs() {
		return configParamConfigs;
	}

	public void addConfigParamConfig(String name, Object value) {
		configParamConfigs.put(name, value);
	}

	public Map<String, String> getDataParamConfigs() {
		return dataParamConfigs;
	}

	public void addDataParamConfig(String name, String field) {
		dataParamConfigs.put(name, field);
	}

	public boolean isNotToBeValidated() {
		return notToBeValidated;
	}

	public void setNotToBeValidated(boolean notToBeValidated) {
		this.notToBeValidated = notToBeValidated;
	}

	public SpecItemConfig[] getValidationConditions() {
		return validationConditions;
	}

	public void setValidationConditions(SpecItemConfig[] validationConditions) {
		this.validationConditions = validationConditions;
	}

	public Boolean[] getConditionsValidateOn() {
		return conditionsValidateOn;
	}

	public void setConditionsValidateOn(Boolean[] conditionsValidateOn) {
		this.conditionsValidateOn = conditionsValidateOn;
	}

	public String[] getOperatorForNextCondition() {
		return operatorForNextCondition;
	}

	public void setOperatorForNextCondition(String[] operatorForNextCondition) {
		this.operatorForNextCondition = operatorForNextCondition;
	}
}
