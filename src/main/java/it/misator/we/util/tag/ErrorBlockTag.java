/*
 * Renders the error messages of one zone, optionally limited to one property, between a header and
 * a footer taken from the resource keys errors.block.[type.]header and footer, and puts each
 * message between a prefix and a suffix. The buffered tag body is inserted right after the header.
 * doStartTag fetches the error list, doAfterBody captures the trimmed body, and doEndTag evaluates
 * the attributes, writes the output and marks each shown message as read. In mode "new", messages
 * already read are skipped. For each shown message tied to a property, a script marking the
 * matching input is queued on the request.
 */
package it.misator.we.util.tag;

import it.misator.we.util.Utility;
import it.misator.we.util.error.ErrorMessage;
import it.misator.we.util.error.ErrorMessagesList;
import it.misator.we.util.error.ZoneErrorMessageList;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.lang.StringUtils;

/** 
 * Tag per il recupero dei messaggi di errore con visualizzazione di un body dopo l'header e un prefisso
 * aggiunto all'inizio di ogni errore.
 * Informazioni sull'header, sull'errore e sul footer sono contenute nel file delle property, e consistono
 * in:
 * <ul>
 * <li>header: errors.block.header o errors.block.[<i>type</i>.]header</li>
 * <li>footer: errors.block.footer o errors.block.[<i>type</i>.]footer</li>
 * <li>prefisso: errors.block.prefix o errors.block.[<i>type</i>.]prefix</li>
 * </ul>
 * 
 * L'attributo facoltativo <code>body</code> contiene l'elemento HTML da inserire dopo l'header e prima 
 * degli errori (default il tag si comporta come il tag ErrorTag).
 * L'attributo facoltativo <code>mode</code> ammette i valori:
 * <ul>
 * <li>all</li> (default)
 * <li>new</li>
 * </ul>
 * 
 * @see TagUtil 
 * @see ErrorTag
 */
public class ErrorBlockTag extends BodyTagSupport {
 
    /**
     * Messages grouped by zone, fetched in doStartTag and read in doEndTag.
     */
    private ErrorMessagesList errors;
    private String zone;
    private String property;
    private String prefix;
    private String style;
    private String flag;
    private String mode;
    private String type;
    /**
     * Comes from the body attribute; when the tag has a body, doAfterBody replaces it with the
     * trimmed body text.
     */
    private String body = null;
    
    public void setBody(String body) {
        this.body = body;
    }
    
    public String getBody() {
        return body;
    }
    
    
    public int doStartTag() throws JspException {
        
    	/*
    	 * Recupero il riferimento alla lista degli errori 
    	 */  
        errors = TagUtil.getErrors(pageContext);    
                
        // The body is buffered, not written straight out, so that doEndTag can place it after the
        // header.
        return EVAL_BODY_BUFFERED;
    }
    
    public int doAfterBody() throws JspException {
    	if (bodyContent != null) {
    		body = bodyContent.getString().trim();
    	}
    	
    	return SKIP_BODY;    	
    }
    
    public int doEndTag() throws  JspException {        

    	// Each attribute is evaluated into a local, so the raw attribute fields keep their
    	// expressions; a blank mode is the exception and is stored as "all" below.
    	String _zone    = TagUtil.evaluate("zone",zone,this,pageContext);
    	String _property= TagUtil.evaluate("property",property,this,pageContext);
    	String _prefix  = TagUtil.evaluate("prefix",prefix,this,pageContext);
    	String _style   = TagUtil.evaluate("style",style,this,pageContext);
    	TagUtil.evaluate("flag",flag,this,pageContext);
    	String _mode    = TagUtil.evaluate("mode", mode, this, pageContext);
    	String _type    = TagUtil.evaluate("type", type, this, pageContext);
    	
    	if (StringUtils.isBlank(_mode)) {
    		_mode = this.mode = "all";
    	}
    	
    	// type becomes a key segment; e.g. " form " gives "form.", so the header key is
    	// errors.block.form.header, while a blank type gives errors.block.header.
    	if (StringUtils.isBlank(_type)) {
    	    _type = "";
    	}
    	else {
    	    _type = StringUtils.trim(_type) + ".";
    	}
        
        // With no zone, the global error zone is used.
        if (_zone == null) {
            _zone = "it.misator.we.GLOBAL_ERROR";
        }
        
        // Records whether the body has already gone out after the header, so it is not written a
        // second time at the end.
        boolean bodyWrited = false;
        
        if (errors != null && !errors.isEmpty()) {
        	
        	ZoneErrorMessageList zoneErrors = errors.get(_zone);
        	
        	if (zoneErrors != null && zoneErrors.size() > 0) {
        		
        		Iterator ies = null;
        		// Without a property, all messages of the zone are iterated; with one, only the
        		// messages of that property are.
        		if (_property == null) {
        			ies = zoneErrors.getIterator();
        		}
        		else {
        			ies = zoneErrors.getIterator(_property);
        		}
        		
        		boolean first = true;
        		
        		ErrorMessage error = null;
        		
                String tagHeader = null;
                StringBuffer tagH = null;
                Object[] parametri = null;
                String messaggio = null;
                StringBuffer message = null;
        		
        		while (ies.hasNext()) {
        			error = (ErrorMessage)ies.next();
        			
        			if (error != null) {
        				/*
        				 * Con mode "new" vengono mostrati solo gli errori non ancora letti.  
        				 */
        			    if (!StringUtils.equals(_mode,"new") || !error.isReaded()) {
        					// The header, followed by the body, is written only before the first
        					// message shown, so a zone with no message to display writes neither
        					// header nor footer.
        					if (first) {
        						tagHeader = TagUtil.message(pageContext,"errors.block." + _type + "header",null,_prefix);
        						
        						// The style is merged into the header's first class attribute, or
        						// a new class attribute is added before the last character; e.g.
        						// style "big" turns <div class="err"> into <div class="big err">,
        						// and <div> into <div class="big">.
        						if (tagHeader != null && StringUtils.isNotBlank(_style)) {
        							tagH = new StringBuffer();
        							int posClass = StringUtils.indexOf(tagHeader,"class=\"");
        							
        							if (posClass != -1) {
        								tagH.append(StringUtils.substring(tagHeader,0,posClass+7));
        								tagH.append(_style).append(" ").append(StringUtils.substring(tagHeader,posClass+7));
        								tagHeader = tagH.toString();
        							}
        							else {
        								tagH.append(StringUtils.substring(tagHeader,0,tagHeader.length()-1)).append(" class=\"");
        								tagH.append(_style).append("\"").append(StringUtils.substring(tagHeader,tagHeader.length()-1));
        								tagHeader = tagH.toString();
        							}
        						}
        						
        						TagUtil.write(pageContext,tagHeader);
        						
        						if (body != null) {
        							TagUtil.write(pageContext,body);
        							bodyWrited = true;
        						}
        						
        						first = false;
        					}
        					
        					message = new StringBuffer();
        					// The prefix and suffix messages may be missing: defaultString turns a
        					// missing one into an empty string.
        					message.append(StringUtils.defaultString(TagUtil.message(pageContext,
        												   "errors.block." + _type + "prefix",
        												   null,
        												   _prefix)));
        					
        					// Resource messages are looked up by key with their values as
        					// parameters, and a missing entry shows as ???key???; otherwise the
        					// key itself is the text.
        					if (error.isResource()) {
	        					parametri = error.getValues();
	        					messaggio = TagUtil.message(pageContext,error.getKey(),parametri,_prefix);
	        					
	        					if (messaggio == null) {
	        						messaggio="???" + error.getKey() + "???";
	        					}
	        					
	        					message.append(messaggio);	        					
        					}
        					else {
        						message.append(error.getKey());
        					}
        					
        					message.append(StringUtils.defaultString(TagUtil.message(pageContext,
        												   "errors.block." + _type + "suffix",
        												   null,
         												   _prefix)));
        					
        					TagUtil.write(pageContext,message.toString());
        					
        			        if (StringUtils.isNotBlank(_property)) {
                                addValidatedClass(_property);
                            }
        					
        					// The message is marked read only after it is written, so a later tag
        					// in mode "new" skips it.
        					error.setReaded();        					
        				}
        			}
        		}
        		
        		// The footer is written only if the header was.
        		if (!first) {
        			TagUtil.write(pageContext,TagUtil.message(pageContext,
			        										  "errors.block." + _type + "footer",
		        										  	  null,
		        										  	  _prefix));
        		}
        	}        	
        }        
        
        // The body is still written when no error was shown, so it appears either after the header
        // or on its own. Without a body nothing more is written.
        if (!bodyWrited && body != null) {
        	TagUtil.write(pageContext,getBody());
        }
        
        return EVAL_PAGE;
    }
    
    public void release() {
        super.release();
        errors = null;
        zone = null;
        property = null;
        prefix = null;
        flag = null;
        mode = null;
        body = null;
    }
    
    /**
     * Queues a jQuery statement on the request under the name "validated", through
     * Utility.addJavascript, that adds the class validated to the input with that name; e.g.
     * "email" yields jQuery('input[name="email"]').addClass('validated');.
     */
    private void addValidatedClass(String fieldName) {
        if (StringUtils.isNotBlank(fieldName)) {
            HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
            
            Utility.addJavascript(request,
                                  "validated",
                                  "jQuery('input[name=\""+fieldName+"\"]').addClass('validated');"); 
        }
    }
    
    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }
    
    public String getZone() {
        return zone;
    }
    
    public void setProperty(String prop) {
        this.property = prop;
    }
    
    public String getProperty() {
        return this.property;
    }
    
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
    
    public String getStyle() {
        return this.style;
    }
    
    public void setStyle(String style) {
        this.style = style;
    }
        
    public String getMode() {
         return mode;
     }

     public void setMode(String mode) {
         this.mode = mode;
     }
     
     public String getType() {
         return type;
     }

     public void setType(String type) {
         this.type = type;
     }
}
