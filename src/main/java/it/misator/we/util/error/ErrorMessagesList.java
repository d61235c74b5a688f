package it.misator.we.util.error;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Oggetto: ErrorMessagesList.java <BR>
 * Descrizione: messaggi di una richiesta, divisi per zona (global, method, warning...). <BR>
 */
public class ErrorMessagesList implements Serializable {

	/** zona predefinita di addError, la stessa che ErrorTag legge senza zone */
	public static final String GLOBAL_ZONE = "it.misator.we.GLOBAL_ERROR";

	private Map<String, ZoneErrorMessageList> zones = new LinkedHashMap<String, ZoneErrorMessageList>();

	/**
	 * Aggiunge una zona; se la zona esiste gia' i messaggi vi vengono uniti.
	 */
	public void addZoneErrorMessageList(String zone, ZoneErrorMessageList list) {
		ZoneErrorMessageList current = zones.get(zone);
		if (current == null) {
			zones.put(zone, list);
		} else {
			current.add(list);
		}
	}

	public ZoneErrorMessageList get(String zone) {
		return zones.get(zone);
	}

	/**
	 * Unisce zona per zona i messaggi di un'altra lista.
	 */
	public void add(ErrorMessagesList errors) {
		if (errors != null && errors != this) {
			for (Map.Entry<String, ZoneErrorMessageList> entry : errors.zones.entrySet()) {
				ZoneErrorMessageList copy = new ZoneErrorMessageList();
				copy.add(entry.getValue());
				addZoneErrorMessageList(entry.getKey(), copy);
			}
		}
	}

	/**
	 * Aggiunge un messaggio alla zona globale.
	 */
	public void addError(ErrorMessage error) {
		ZoneErrorMessageList zone = new ZoneErrorMessageList();
		zone.add(error);
		addZoneErrorMessageList(GLOBAL_ZONE, zone);
	}

	/**
	 * @return true se nessuna zona contiene messaggi.
	 */
	public boolean isEmpty() {
		for (ZoneErrorMessageList zone : zones.values()) {
			if (!zone.isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
