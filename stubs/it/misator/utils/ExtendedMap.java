// Stand-in for the maker's it.misator.utils library (not served by any registry),
// written from the callers of it.misator.we.
package it.misator.utils;

import java.util.HashMap;

/**
 * A HashMap from String keys to arbitrary values.
 */
public class ExtendedMap extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public ExtendedMap() {
		super();
	}
}
