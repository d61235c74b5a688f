/*
 * Used nested inside a DateTag. When the tag ends, it evaluates its key and value through TagUtil,
 * places them in a one-entry map and hands that map to the parent's addArg. The parent's doEndTag
 * scans these maps for the keys "numeric", "date" and "pattern" to find the day count, the date
 * operand and its format.
 */
package it.misator.we.util.tag;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag utilizzato per gestire l'elenco degli argomenti del tag <code>DateTag</code>. 
 *  
 */
public class DateArgTag extends TagSupport {

    private String key = null;
    
    private String value = null;
    
    /**
     * Works only when the direct parent is a DateTag. A parent of another type raises a
     * ClassCastException, which is swallowed so that dateTag stays null, and the JspTagException
     * below follows, as it does when there is no parent.
     */
    private void setParam(Map<String,String> param) throws JspException {
        DateTag dateTag = null;
        
        /* Ottengo un riferimento al tag genitore */
        try {
            dateTag = (DateTag)getParent();
        }
        catch(ClassCastException e) {
        }
        
        if (dateTag == null) {
            /* Errore */
            throw new JspTagException(""); 
        }
        
        if (param != null) {
            /* aggiungo l'argomento al tag genitore */
            dateTag.addArg(param);
        }
    }
    
    /**
     * Imposta la chiave dell'argomento.
     * 
     * @param key
     */
    public void setKey(String key) {
        this.key = key;
    }
    
    /**
     * Imposta il valore dell'argomento.
     * 
     * @param value
     */
    public void setValue(String value) {
        this.value = value;
    }
    
    /*
     * Metodo doEndTag
     * 
     * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
     */
    public int doEndTag() throws JspException {
        Map<String,String> hmap = null;
        
        // Both attributes are required: a missing key or value ends the tag with a JspTagException
        // before anything reaches the parent.
        if (key != null) {
            key = TagUtil.evaluate("key", key, this, pageContext);
            
            if (value != null) {
                value = TagUtil.evaluate("value", value, this, pageContext);
                
                // Each tag adds its own map; e.g. key "numeric" with value "5" adds {numeric=5} to
                // the parent's list, and if two tags use the same key, the later one wins in
                // DateTag's loop.
                hmap = new HashMap<String,String>();
                hmap.put(key,value);
                setParam(hmap);
            }
            else {
                throw new JspTagException();
            }
        }
        else {
            throw new JspTagException();
        }                
        
        return EVAL_PAGE;
    }
    
    public void release() {
        super.release();
        key = null;
        value = null;
    }
}
