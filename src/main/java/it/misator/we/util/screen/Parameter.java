package it.misator.we.util.screen;

/**
 * Parametro di pagina: direct indica che il valore va stampato e non incluso.
 */
public class Parameter {

	private String key;
	private String value;
	private boolean direct;

	public Parameter(String key, String value, boolean direct) {
		this.key = key;
		this.value = value;
		this.direct = direct;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public boolean isDirect() {
		return direct;
	}
}
