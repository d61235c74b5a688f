// Stand-in for DataSift (org.auelproject.datasift, not served by any registry), written from the
// callers in it.misator.we.
package org.auelproject.datasift.exceptions;

/**
 * Thrown when DataSift cannot be created.
 */
public class DataSiftCreationException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataSiftCreationException(String message) {
		super(message);
	}
}
