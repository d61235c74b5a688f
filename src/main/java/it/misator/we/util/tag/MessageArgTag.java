package it.misator.we.util.tag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * JSP tag che imposta un singolo argomento per il messaggio che verrà visualizzato con 
 * il tag <i>am-web:message</i> annidato.<br>
 * Questo tag può essere annidato nei seguenti tag:<br>
 * <ul>
 * <li><code>MessageTag</code></li>
 * </ul>
 */
public class MessageArgTag extends TagSupport {
  
  // Stringa da visualizzare come argomento del messaggio
	private String value = null;
  
  /**
   * Imposta un singolo argomento del messaggio che verrà visualizzato con 
   * il tag <i>am-web:message</i> annidato.<br>
   * Il <i>value</i> è un <code>Object</code> da impostare è quello passato 
   * tramite tag annidati nei messaggi attraverso le espressioni EL.
   * 
   * @see it.misator.we.util.tag.MessageTag
   * 
   * @param argumentValue <code>Object</code> da impostare come argomento del messaggio.
   */
  public void setValue(Object argumentValue) throws JspException {
    // Adds the argument immediately, when the attribute is set, before doEndTag runs. A null
    // argument is skipped.
    MessageTag parent = null;
            
    try {
      parent = (MessageTag)getParent();
    }
    catch(ClassCastException cce) {
      parent = null;
    }
    
    if (parent == null) { 
      throw new JspTagException(
        "Il tag am-web:arg deve essere annidato in un tag am-web:message."); 
    }
    
    if (argumentValue != null) { 
    	parent.addArg(argumentValue); 
    }
  }
	
	/**
	 * Imposta un singolo argomento del messaggio che verrà visualizzato con
	 * il tag <i>am-web:message</i> annidato.
	 * 
	 * @see it.misator.we.util.tag.MessageTag
	 * 
	 * @param value <code>String</code> da impostare come argomento del messaggio.
	 */
	public void setValue(String value) { 
    this.value = value; 
	}
	
  /*
   * (non Java-doc)
   * 
   * @see javax.servlet.jsp.tagext.Tag#doEndTag()
   */
  public int doEndTag() throws JspException {
    // The String value is resolved here and appended after the arguments already present. Values
    // from the parent's args attribute come first, then arg tags in page order, filling {0}, {1}
    // and so on.
    if (value != null) {
    	MessageTag parent = null;
    	String elValue = null;
            
    	try {
        parent = (MessageTag)getParent();
      }
      catch(ClassCastException cce) {
        parent = null;
      }
    
      if (parent == null) { 
        throw new JspTagException(
        		"Il tag am-web:arg deve essere annidato in un tag am-web:message."); 
      }
    
      //Risolvo l'espressione EL si includa "value" tra quelle da risolvere
      elValue = TagUtil.evaluate("value", value, this, pageContext); 
      
      // A null result adds nothing, so every following arg tag moves down one position.
      if (elValue != null) { 
      	parent.addArg(elValue); 
      }
    }
    
    return EVAL_PAGE;
  }
  
  /*
   * (non Java-doc)
   *
   * @see javax.servlet.jsp.tagext.TagSupport#release()
   */
  public void release() {
    super.release();
    value = null;
  }
}
