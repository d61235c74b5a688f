package it.misator.we.util.messages;

import java.io.Serializable;

/**
 * The Class Message.
 * 
 */
public class Message implements Serializable {

    /**
     * A message is added to a MessagesField only when its Type equals that field's type.
     */
    public enum Type {
        ERROR, WARNING, INFO, SUCCESS, TEXT
    };

    /**
     * SESSION messages stay until the session ends. CONSUME, the default, marks messages dropped
     * after reading.
     */
    public enum Mode {
        SESSION, CONSUME
    };

    /**
     * equals is not overridden, so removing from a list matches only the same instance.
     */
    private Type type;
    /** key identifica la chiave del messaggio */
    private String key = null;

    /** Eventuali valori passati al messaggio */
    private Object[] values = null;

    /** Variabile che indica se la key e' presente nel bundle */
    private boolean inBundle = true;

    /** Variabile che indica se il menssaggio e' stato letto */
    private boolean readed = false;

    /**
     * Variabile che indica se e' un messaggio di sessione (viene cancellato
     * soltanto allo scadere della sessione) o se e' un messaggio temporaneo
     * (viene cancellato dopo la lettura)
     */
    private Mode mode = Mode.CONSUME;

    /**
     * Messaggio appartenente al bundle senza valori
     *
     * @param key chiave del messaggio
     */
    public Message(Type type, String key) {
        // The cast selects the Object[] overload, so values stays null instead of becoming a
        // one-element array holding null.
        this(type, key, (Object[]) null);
    }

    /**
     * *
     *
     * @param type tipo di messaggio
     * @param key chiave del messaggio
     * @param value singolo paramtero del messaggio previsto nel bundle
     */
    public Message(Type type, String key, Object value) {
        // A single value is wrapped, so passing null gives {null}, not null.
        this(type, key, new Object[] { value });
    }

    /**
     * Messaggio appartenente al bundle con valori
     *
     * @param key chiave del messaggio
     */
    public Message(Type type, String key, Object[] values) {
        super();
        this.key = key;
        this.values = values;
        this.inBundle = true;
        this.type = type;
    }

    /**
     * Messaggio che non appartiene al bundle
     *
     * @param key chiave del messaggio
     * @param inBundle se appartiene al bundle
     */
    public Message(Type type, String key, boolean inBundle) {
        // values stays null with this constructor.
        super();
        this.key = key;
        this.inBundle = inBundle;
        this.type = type;
    }

    /**
     * Recuperare la  chiave del messaggio
     *
     * @return key
     */
    public String getKey() {
        return this.key;
    }

    /**
     * Recuperare array contenente i valori, eventualemente non ci sono
     *
     * @return values
     */
    public Object[] getValues() {
        return values;
    }

    /**
     * ritorna se il messaggio appartenente al bundle
     *
     * @return inBundle
     */
    public boolean isInBundle() {
        return inBundle;
    }

    public Type getType() {
        return type;
    }

    /**
     * Ritorna se è stato già proposto
     *
     * @return readed
     */
    public boolean isReaded() {
        return readed;
    }

    /**
     * Imposta se è stato già proposto
     *
     * @param readed se è avvenuta la lettura
     */
    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    /**
     * Ritorna se il messaggio appartiene ad una sessione
     *
     * @return mode
     */
    public Mode getMode() {
        return mode;
    }

    /**
     * Imposta se il messaggio appartiene ad una sessione
     *
     * @param mode la modalita' del messaggio
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

}
