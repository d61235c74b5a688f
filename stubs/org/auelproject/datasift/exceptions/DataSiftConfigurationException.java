// Stand-in for DataSift (org.auelproject.datasift, not served by any registry), written from the
// callers in it.misator.we.
package org.auelproject.datasift.exceptions;

/**
 * Thrown when a SpecConfig handed to DataSift is not usable.
 */
public class DataSiftConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataSiftConfigurationException(String message) {
		super(message);
	}

	public DataSiftConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
