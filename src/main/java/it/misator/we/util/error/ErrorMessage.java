/*
 * Holds an error message key with optional arguments, a flag saying whether the key is a resource
 * key, and a read flag that a caller sets once the message has been shown.
 */
package it.misator.we.util.error;

import java.io.Serializable;

public class ErrorMessage implements Serializable {

	protected String key = null;
	protected Object[] values = null;
	protected boolean resource = true;
	private boolean readed = false; // indica se l'errore è stato visualizzato;
	// eventuali soft error non ancora visualizzati verranno conservati fino alla prima pagina in cui
	// verranno visualizzati

	public ErrorMessage(String key) {
		// The cast picks the array overload, so values stays null instead of becoming a
		// one-element array holding null.
		this(key, (Object[]) null);
	}

	public ErrorMessage(String key, Object value) {
		this(key, new Object[] { value });
	}

	public ErrorMessage(String key, Object[] values) {
		this.key = key;
		this.values = values;
		this.resource = true;
	}

	/**
	 * Values are left null here.
	 */
	public ErrorMessage(String key, boolean resource) {
		this.key = key;
		this.resource = resource;
	}

	public String getKey() {
		return key;
	}

	public Object[] getValues() {
		return values;
	}

	public boolean isResource() {
		return resource;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public void setReaded() {
		setReaded(true);
	}

	@Override
	public String toString() {
		// Each part gets a trailing dash, e.g. key "err" with values {3, "x"} gives "err-3-x-",
		// and null values give "err-".
		String msg = getKey() + "-";
		Object[] values = getValues();
		if (values == null)
			return msg;
		for (int i = 0; i < values.length; i++)
			msg += values[i] + "-";
		return msg;
	}
}
