package it.misator.we.util.error;

import it.misator.we.util.WebKeys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Oggetto: ZoneErrorMessageList.java <BR>
 * Descrizione: messaggi di una zona, raggruppati per proprieta' nell'ordine di inserimento. <BR>
 */
public class ZoneErrorMessageList implements Serializable {

	private Map<String, List<ErrorMessage>> messages = new LinkedHashMap<String, List<ErrorMessage>>();

	/**
	 * Aggiunge un messaggio sotto la proprieta' indicata.
	 */
	public void add(String property, ErrorMessage error) {
		List<ErrorMessage> list = messages.get(property);
		if (list == null) {
			list = new ArrayList<ErrorMessage>();
			messages.put(property, list);
		}
		list.add(error);
	}

	/**
	 * Aggiunge un messaggio sotto la proprieta' globale (WebKeys.GLOBAL_ERROR).
	 */
	public void add(ErrorMessage error) {
		add(WebKeys.GLOBAL_ERROR, error);
	}

	/**
	 * Aggiunge tutti i messaggi di un'altra zona, proprieta' per proprieta'.
	 */
	public void add(ZoneErrorMessageList zone) {
		if (zone != null && zone != this) {
			for (Map.Entry<String, List<ErrorMessage>> entry : zone.messages.entrySet()) {
				for (ErrorMessage error : entry.getValue()) {
					add(entry.getKey(), error);
				}
			}
		}
	}

	/**
	 * @return i messaggi della proprieta', una lista vuota se non ce ne sono.
	 */
	public List<ErrorMessage> get(String property) {
		List<ErrorMessage> list = messages.get(property);
		return list != null ? list : new ArrayList<ErrorMessage>();
	}

	public Iterator<String> getProperties() {
		return messages.keySet().iterator();
	}

	/**
	 * @return iteratore su tutti i messaggi della zona.
	 */
	public Iterator<ErrorMessage> getIterator() {
		List<ErrorMessage> all = new ArrayList<ErrorMessage>();
		for (List<ErrorMessage> list : messages.values()) {
			all.addAll(list);
		}
		return all.iterator();
	}

	public Iterator<ErrorMessage> getIterator(String property) {
		return get(property).iterator();
	}

	public int size() {
		int size = 0;
		for (List<ErrorMessage> list : messages.values()) {
			size += list.size();
		}
		return size;
	}

	public boolean isEmpty() {
		return size() == 0;
	}
}
