package it.misator.we.util.messages;

import java.io.Serializable;
import java.util.Locale;

/**
 * Contract for locale-aware message lookup over properties bundles loaded from a directory.
 * Instances are Serializable.
 */
public interface IMessageResources extends Serializable {

	/**
	 * When true, a missing key yields null. When false, MessageResources returns "???key???".
	 */
	public abstract boolean getReturnNull();

	public abstract void setReturnNull(boolean b);

	public abstract String getMessage(Locale locale, String key, Object[] args);

	public abstract String getMessage(Locale locale, String key);

	/**
	 * Cerca una chiave con la localita' specificata prefissata da contesto(da
	 * settare prima della chiave). se non la trova, cerca la chiave con la
	 * localita' specificata (senza prefissare). se non la trova, cerca la chiave
	 * prefissata da contesto(senza tenere conto della localita'). se non la trova,
	 * cerca solo la chiave (senza tenere conto della localita').
	 * 
	 * @param locale .
	 * @param key .
	 * @param context .
	 * @return String.
	 */
	public abstract String getMessage(Locale locale, final String key, String context);

	/**
	 * Cerca una chiave con la localita' specificata prefissata da contesto(da
	 * settare prima della chiave). se non la trova, cerca la chiave con la
	 * localita' specificata (senza prefissare). se non la trova, cerca la chiave
	 * prefissata da contesto(senza tenere conto della localita').cerca solo la
	 * chiave (senza tenere conto della localita').
	 * 
	 * @param locale .
	 * @param key .
	 * @param args .
	 * @param context .
	 * @return String.
	 */

	public abstract String getMessage(Locale locale, final String key, final Object[] args, final String context);

	/**
	 * MessageResources treats this as loadMessagesFrom(dir, ".properties").
	 */
	public abstract void loadMessagesFrom(String dir);

	/**
	 * Carica i messaggi dalla directory specificata.
	 * <p>
	 * Utilizzo directory: base=locale
	 * </p>
	 * <p>
	 * Esempio: messages_it.properties (base=messages locale=it)
	 * </p>
	 * <p>
	 * Esempio: messages_en_US.properties (base=messages locale=en_US)
	 * </p>
	 * 
	 * @param dir Directory di caricamento.
	 * @param ext estensione files di properties.
	 */

	public abstract void loadMessagesFrom(String dir, String ext);

	/**
	 * MessageResources writes every loaded entry at debug level.
	 */
	public abstract void printMessages();

	public abstract Locale getDefaultLocale();

	public abstract void setDefaultLocale(Locale locale);

}
