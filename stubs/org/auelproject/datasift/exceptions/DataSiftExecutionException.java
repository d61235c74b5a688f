// Stand-in for DataSift (org.auelproject.datasift, not served by any registry), written from the
// callers in it.misator.we.
package org.auelproject.datasift.exceptions;

/**
 * Thrown when a validation cannot be run.
 */
public class DataSiftExecutionException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataSiftExecutionException(String message) {
		super(message);
	}

	public DataSiftExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
