// Stand-in for DataSift (org.auelproject.datasift, not served by any registry), written from the
// callers in it.misator.we.
package org.auelproject.datasift.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named set of validations, the resolver that reads their data, and an optional general
 * condition: when it is set, the items run only if its outcome equals validateOn.
 */
public class SpecConfig {

	private String name;

	private String resolver;

	/** Item name to item, in the order they were added. */
	private final Map<String, SpecItemConfig> specItemConfigs = new LinkedHashMap<String, SpecItemConfig>();

	private SpecItemConfig validationCondition;

	private boolean validateOn = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResolver() {
		return resolver;
	}

	public void setResolver(String resolver) {
		this.resolver = resolver;
	}

	/** An item with the name of one already added replaces it. */
	public void addSpecItemConfig(SpecItemConfig specItemConfig) {
		specItemConfigs.put(specItemConfig.getName(), specItemConfig);
	}

	public SpecItemConfig getSpecItemConfig(String name) {
		return specItemConfigs.get(name);
	}

	/** The live map: removing from it removes the item from this SpecConfig. */
	public Map<String, SpecItemConfig> getSpecItemConfigs() {
		return specItemConfigs;
	}

	public SpecItemConfig getValidationCondition() {
		return validationCondition;
	}

	public void setValidationCondition(SpecItemConfig validationCondition) {
		this.validationCondition = validationCondition;
	}

	public boolean isValidateOn() {
		return validateOn;
	}

	public void setValidateOn(boolean validateOn) {
		this.validateOn = validateOn;
	}
}
