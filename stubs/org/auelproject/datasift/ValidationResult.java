// Stand-in for DataSift (org.auelproject.datasift, not served by any registry), written from the
// callers in it.misator.we.
package org.auelproject.datasift;

/**
 * Outcome of DataSift.validate: the names of the items that failed, in the order they were added.
 */
public class ValidationResult {

	private final String[] failedValidationNames;

	ValidationResult(String[] failedValidationNames) {
		this.failedValidationNames = failedValidationNames;
	}

	public boolean isSuccessful() {
		return failedValidationNames.length == 0;
	}

	public String[] getFailedValidationNames() {
		return failedValidationNames.clone();
	}
}
