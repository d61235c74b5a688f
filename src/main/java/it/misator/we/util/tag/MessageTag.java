package it.misator.we.util.tag;

import it.misator.we.util.messages.IMessageResources;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JSP tag che visualizza un messaggio recuperato tramite <code>IMessageResources</code>
 * a partire dalla <b>key</b> e dall'eventuale <b>prefix</b>.<br>
 * 
 * Se il messaggio non viene trovato viene utilizzato il contenuto del body del tag.<br>
 * 
 * Gli argomenti del messaggio possono essere passati con l'attributo <b>args</b> o con
 * tag <code>am-web:arg</code> annidati e vengono applicati con <code>MessageFormat</code>.
 */
public class MessageTag extends BodyTagSupport {
	
	//	chiave relativa al messaggio da visualizzare
  private String key;
  
  //	Stringa prodotta tramite il messageFactory
  private String            message;
	
	/* array di oggetti che contiene gli argomenti da passare al messaggio */
  private Object[]          args          = null;
	  
  /* stringa che identifica il prefisso nella properties che identifica l'appartenenza
   * alla chiave passata in "key" */
  private String prefix;
	
  //	lista di oggetti che contiene gli argomenti da passare al messaggio
  private List<Object>     	arguments     = new ArrayList<Object>();
  
  private MessageFormat     messageFormat;
	
  /*
   * Costruttore di default
   */
  public MessageTag() {
    key           = null;
    message       = null;
    messageFormat = new MessageFormat(""); 
  }
  
  
  
  protected void addArg(Object arg) {
    arguments.add(arg);
  }
  
  /**
   * Sets the key.
   * 
   * @param key
   *          The key to set.
   */
  public void setKey(String key) {
    this.key = key;
  }
  
  /**
   * Sets the args.
   * 
   * @param args
   *          The args to set.
   */
  public void setArgs(Object[] args) {
    this.args = args;
  }
  
  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  /*
   * (non Java-doc)
   * 
   * @see javax.servlet.jsp.tagext.Tag#doStartTag()
   */
  public int doStartTag() throws JspException {
    // key is required even when the body would supply the text.
    if (key == null) { 
      throw new JspTagException("Il tag am-web:message richiede l'attributo key."); 
    }
    
    message = null;
    
    // carico le risorse che contengono i messaggi
    IMessageResources messages = (IMessageResources)pageContext
			.getServletContext().getAttribute("amweb_resourceBundle");
    
    // se non è presente il riferimento alle risorse genero un errore
    if (messages == null) {
    	throw new JspException("Manca il resurce bundle!");
    }
    
    // pulisco l'array contenente gli argomenti
    if (arguments != null) { arguments.clear(); }
    
    // Values from args come before those of nested arg tags, which are added later while the body
    // runs.
    if (args != null && args.length > 0) {
      arguments.addAll(Arrays.asList(args));
    }
    
    // recupero il locale dalla sessione
    Locale locale = (Locale)pageContext.getSession().getAttribute("locale");
    
    // risolvo l'espressione EL si includa "key" tra quella da risolvere
    String elKey = TagUtil.evaluate("key", key, this, pageContext);
    String elPrefix = TagUtil.evaluate("prefix", prefix, this, pageContext);
    
    message = messages.getMessage(locale, elKey, elPrefix);
    
    // se non trovo il messaggio lo segnalo nel log
    if (message == null && getLogger().isDebugEnabled()) {
    	getLogger().debug("Impossibile visualizzare il messaggio: " + key);
    }
    
    return EVAL_BODY_BUFFERED;
  }
         
  /*
   * (non Java-doc)
   * 
   * @see javax.servlet.jsp.tagext.Tag#doAfterBody()
   */
  public int doAfterBody() throws JspException {
  	
    if (message == null) { 
    	// The body text is used only when the resource lookup found nothing.
    	message = bodyContent.getString(); 
    }
    
    //pulisco il body content perchè questo tag non deve visualizzare nulla
    bodyContent.clearBody();
		
	// forzo la terminazione dell'elaborazione del TAG   
    return SKIP_BODY;
  }

  /*
   * (non Java-doc)
   * 
   * @see javax.servlet.jsp.tagext.Tag#doEndTag()
   */
  public int doEndTag() throws JspException { 
    
    // Formatting happens only with at least one argument. Without arguments the text is written
    // verbatim, quotes and braces included.
    if (message != null) {
      if(arguments!=null && arguments.size() > 0) {
        // raddoppio gli apici singoli per l'escape di MessageFormat
        message = message.replaceAll("'", "''");
        Locale locale = (Locale)pageContext.getSession().getAttribute("locale");
        
        messageFormat.setLocale(locale);
        messageFormat.applyPattern(message);
        message = messageFormat.format(arguments.toArray());
      }
    }
    
    if (message == null) {
    	
    	// informo all'errore
    	if (getLogger().isDebugEnabled()) {
        getLogger().debug("La chiave: \"" + key + "\" da un messaggio nullo");
    	}
    }
    else {
    	// visualizzo il messaggio a video solo se non è null
    	TagUtil.write(pageContext, message);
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
    
    args          = null;
    arguments     = null;
    key           = null;
    message       = null;
    messageFormat = null;
    prefix        = null;
  }
  
  /**
   * Restituisce l'oggetto logger lato user-interface
   * 
   * @return l'oggetto logger lato user-interface
   */
  private Log getLogger() {
  	return LogFactory.getLog("it.misator.we.util.tag.MessageTag");
	}
}
