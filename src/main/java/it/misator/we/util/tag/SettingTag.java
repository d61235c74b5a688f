/*
 * Looks up a configuration value through Settings by an evaluated key and stores it as a string in
 * a scoped variable named var. The body is buffered and serves only as the default value when the
 * lookup gives null; it is never written to the page. doStartTag does the lookup, doAfterBody
 * applies the fallback and doEndTag stores the result.
 */
package it.misator.we.util.tag;

import it.misator.utils.Settings;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SettingTag extends BodyTagSupport {

    private String var = null;
    private String scope = null;
  	private String setting = null;
    private String key = null;
    
   public SettingTag() {
    super();
    key = null;
    setting = null;
    scope = null;
    var = null;
  }

  public void setKey(String key) {
    this.key = key;
  }

    public String getVar() {
        return var;
    }
	
    /**
     * Set var.
     *
     * @param var var to set.
     */
    public void setVar(String var) {
        this.var = var;
    }

  public int doStartTag() throws JspException {

    // Only a missing key is rejected; an empty key is passed on to the lookup.
    if (key == null) {
      throw new JspTagException("Il tag am-web:property richiede l'attributo key.");
    }
     if (scope != null) {
            scope = TagUtil.evaluate("scope", scope, this,pageContext);
    }else{
        scope = "request";
    }
    // Reset so that a value from an earlier use of the handler cannot stand in when this lookup
    // gives null.
    this.setting = null;
	String elKey = TagUtil.evaluate("key",key,this,pageContext);    
	this.setting = Settings.get(elKey); 
    if (setting == null && this.getLogger().isDebugEnabled()) {
    	this.getLogger().debug("Impossibile visualizzare la property: "+key);
    }
    return EVAL_BODY_BUFFERED ;
  }

  public int doAfterBody() throws JspException {

    // Body text is taken untrimmed; e.g. a key with no setting and a body of none stores none.
    if (this.setting == null) {
      this.setting = bodyContent.getString();
    }
    // Clearing the buffer keeps the fallback text out of the page output.
    bodyContent.clearBody();
    return SKIP_BODY;
  }

  public int doEndTag() throws JspException {
    // Nothing is stored when there is no value or no var; both cases are only logged at debug
    // level.
    if (this.setting == null){
    	if(this.getLogger().isDebugEnabled()){ this.getLogger().debug("La property: \""+key+"\" e` vuota"); }
    }else if (var == null) {
        if(this.getLogger().isDebugEnabled()){ this.getLogger().debug("Non hai definito il nome della variabile."); }
    }else {
        pageContext.setAttribute(var,setting,TagUtil.scopeValue(scope)); 
    }
    return EVAL_PAGE;
  }

	@Override
	public void release() {
		super.release();
		key = null;
		setting = null;
		scope = null;
	}

  /**
   * Retrieve the logger for this Tag.
   *
   * @return Log logger
   */
  private Log getLogger() {
    Log logger = LogFactory.getLog("it.misator.we.util.tag.SettingTag");
    return logger;
  }
}
