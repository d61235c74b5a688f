/*
 * Collects messages of a single Message.Type, grouped into lists by field name under the messages
 * map. addMessage and removeMessage act only on messages whose type equals this holder's type;
 * others produce a console notice instead. getMessages creates the map on demand, and setMessages
 * ignores null, so callers never receive a null map.
 */
package it.misator.we.util.messages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MessagesField implements Serializable {

	public static final String GENERIC = "GENERIC";

	private Message.Type type;

	/** hash di arraylist */
	private HashMap<String, ArrayList<Message>> messages = new HashMap<String, ArrayList<Message>>();

	/**
	 * @param type type of message
	 */
	public MessagesField(Message.Type type) {
		this.type = type;
	}

	public Message.Type getType() {
		return type;
	}

	public void setType(Message.Type type) {
		this.type = type;
	}

	public HashMap<String, ArrayList<Message>> getMessages() {
		if (messages == null) {
			messages = new HashMap<String, ArrayList<Message>>();
		}
		return messages;
	}

	public void setMessages(HashMap<String, ArrayList<Message>> messages) {
		if (messages != null) {
			this.messages = messages;
		}
	}

	public void addMessage(String field, Message message) {
		// Lists allow duplicates: adding the same message twice stores it twice.
		if (message.getType().equals(type)) {
			ArrayList<Message> list = getMessages().get(field);
			if (list == null) {
				list = new ArrayList<Message>();
				getMessages().put(field, list);
			}

			list.add(message);
		} else {
			System.out.print("Impossibile aggiungere il messaggio " + message);
		}
	}

	public void removeMessage(String field, Message message) {
		if (message.getType().equals(type)) {
			ArrayList<Message> list = getMessages().get(field);
			// Removing from an unknown field still registers an empty list under that field name.
			if (list == null) {
				list = new ArrayList<Message>();
				getMessages().put(field, list);
			}

			// Drops only the first matching entry; Message does not override equals, so the match
			// is by identity.
			list.remove(message);
		} else {
			System.out.print("Impossibile rimuovere il messaggio " + message);
		}
	}

}
