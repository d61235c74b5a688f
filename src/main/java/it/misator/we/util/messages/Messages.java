/*
 * Two-level map: string key to a string-keyed map of MessagesField.
 */
package it.misator.we.util.messages;

import java.io.Serializable;
import java.util.HashMap;

public class Messages extends HashMap<String, HashMap<String, MessagesField>> implements Serializable {

	public Messages() {
		super();
	}
}
