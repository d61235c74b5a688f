package it.misator.we.util.exception;

/**
 * Errore nella traduzione delle variabili ${...} di un testo (VariableTranslator).
 */
public class ExtractionException extends RuntimeException {

	public ExtractionException(String message) {
		super(message);
	}
}
