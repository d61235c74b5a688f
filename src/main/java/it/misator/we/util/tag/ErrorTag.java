package it.misator.we.util.tag;

import it.misator.we.util.Utility;
import it.misator.we.util.error.ErrorMessage;
import it.misator.we.util.error.ErrorMessagesList;
import it.misator.we.util.error.ZoneErrorMessageList;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringUtils;

/** 
 * Tag per il recupero del messaggio di errore associato ad una specifica proprietà ed a una specifica "zona".
 * Viene visualizzato un prefisso all'inizio di ogni errore. 
 * Informazioni sull'header, sull'errore e sul footer sono contenute nel file delle property, e consistono
 * in:
 * <ul>
 * <li>header: errors.header o errors.[<i>type</i>.]header</li>
 * <li>footer: errors.footer o errors.[<i>type</i>.]footer</li>
 * <li>prefisso: errors.prefix o errors.[<i>type</i>.]prefix</li>
 * </ul>  
 * 
 * L'attributo facoltativo <code>mode</code> ammette i valori:
 * <ul>
 * <li>all</li> (default)
 * <li>new</li>
 * </ul>
 * 
 * L'attributo facoltativo <code>flag</code> nel caso sia impostato ad un valore non nullo effettua il controllo
 * sulla presenza di messagi di successo relativi alla proprietà. Nel caso siano presenti in fase di rendering
 * viene scritto sull'output il messaggio di successo mentre sul campo viene aggiunta 
 * la classe "validated". Il messaggio di successo viene recuperato dal file delle property associato 
 * all'applicazione ed ha la seguente struttura:
 * <ul>
 * <li>errors.[type.]flag.value</li>
 * </ul>
 * [] indicano parti opzionali:
 * <ul>
 * <li>[type] - valore dell'attributo <code>type</code></li>
 * <li>value - valore dell'attributo <code>flag</code> impostato (obbligatorio)</li>
 * </ul>
 * 
 * 
 * @see TagUtil
 */
public class ErrorTag extends TagSupport {
 
    private ErrorMessagesList errors;
    private String zone;
    private String property;
    private String prefix;
    private String style;
    private String flag;
    private String mode;
    private String type;

        
    /**
     * All work happens here. SKIP_BODY means the body is never evaluated, and doEndTag only
     * continues the page.
     */
    public int doStartTag() throws JspException {
                
        errors = TagUtil.getErrors(pageContext);
        
    	String _zone    = TagUtil.evaluate("zone",zone,this,pageContext);
    	String _property= TagUtil.evaluate("property",property,this,pageContext);
    	String _prefix  = TagUtil.evaluate("prefix",prefix,this,pageContext);
    	String _style   = TagUtil.evaluate("style",style,this,pageContext);
    	String _flag    = TagUtil.evaluate("flag",flag,this,pageContext);
    	String _mode    = TagUtil.evaluate("mode", mode, this, pageContext);
    	String _type    = TagUtil.evaluate("type", type, this, pageContext);
    	
    	// Defaults are mode "all" (also written back to the field), no type segment, and the
    	// global error zone. With type "form" the keys become "errors.form.header",
    	// "errors.form.prefix", "errors.form.suffix" and "errors.form.footer".
    	if (StringUtils.isBlank(_mode)) {
    		_mode = this.mode = "all";
    	}
    	
    	if (StringUtils.isBlank(_type)) {
    	    _type = "";
    	}
    	else {
    	    _type = StringUtils.trim(_type)+".";
    	}
    	
        if (_zone == null) {
            _zone = "it.misator.we.GLOBAL_ERROR";
        }    	
        
        if (errors != null && !errors.isEmpty()) {
        	
        	ZoneErrorMessageList zoneErrors = errors.get(_zone);
        	
        	if (zoneErrors != null && zoneErrors.size() > 0) {
        		
        		Iterator ies = null;
        		
        		// Without property, every error of the zone is listed; with it, only that
        		// property's errors are listed.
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
        					// The header is written once, just before the first error shown. With
        					// mode "new" and every error already read, neither the header nor the
        					// footer appears.
        					if (first) {
        						tagHeader = TagUtil.message(pageContext,"errors." + _type + "header",null,_prefix);
        						
        						if (tagHeader != null && StringUtils.isNotBlank(_style)) {
        							tagH = new StringBuffer();
        							// 7 is the length of class=". With style err, <span
        							// class="box"> becomes <span class="err box">. A header
        							// without class gets one before its last character, so <span>
        							// becomes <span class="err">.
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
        						
        						first = false;
        					}
        					
        					
        					message = new StringBuffer();
        					message.append(StringUtils.defaultString(TagUtil.message(pageContext,
        												   "errors." + _type + "prefix",
        												   null,
        												   _prefix)));
        					
        					// Resource errors are resolved with their values, and a missing key
        					// shows as ???key???. Other errors print the key text unchanged.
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
        												   "errors." + _type + "suffix",
        												   null,
         												   _prefix)));
        					
        					TagUtil.write(pageContext,message.toString());
        					
        			        // Each shown error with a property also queues the "validated" class
        			        // for that field, once per error.
        			        if (StringUtils.isNotBlank(_property)) {
                                addValidatedClass(_property);
                            }
        					
        					// Marking the error read means a later tag with mode "new" does not
        					// show it again.
        					error.setReaded();        					
        				}
        			}
        		}
        		
        		// The footer appears only if at least one error was shown.
        		if (!first) {
        			TagUtil.write(pageContext,TagUtil.message(pageContext,"errors." + _type + "footer",null,_prefix));
        		}
        	}
        }
        
        /*
         * Controllo se ci sono messaggi di successo da stampare
         */        
        if (StringUtils.isNotBlank(_flag)) {
            // Success messages come from a separate list but are matched by the same zone and
            // property. This runs whether or not any error was shown.
            ErrorMessagesList success = TagUtil.getSuccess(pageContext);
            
            if (success != null && !success.isEmpty()) {                
                ZoneErrorMessageList zoneSuccess = success.get(_zone);
                            
                if (zoneSuccess != null && zoneSuccess.size() > 0) {
                    /* 
                     * Ottengo il messaggio di sucesso
                     */
                    String message = TagUtil.message(pageContext,"errors." + _type + "flag." + _flag,null,_prefix);
                    /*
                     * Controllo che la proprietà corrisponda con quella indicata e che cumunque l'elenco abbia elementi
                     */
                    if (StringUtils.isBlank(_property) || !zoneSuccess.get(_property).isEmpty()) {
                        /*
                         * Aggiungo la classe javascript/jquery al campo
                         */
                        if (StringUtils.isNotBlank(_property)) {
                            // With a property, only that field is marked, and only when it has
                            // success entries. Without one, every property with a success entry in
                            // the zone is marked.
                            addValidatedClass(_property);
                        }
                        else {
                            Iterator iterator = zoneSuccess.getProperties();
                            
                            while (iterator.hasNext()) {
                                addValidatedClass((String)iterator.next());
                            }
                        }
                        
                        // The message key is errors.[type.]flag.<flag>. Nothing is written when it
                        // resolves blank, but the fields are still marked.
                        if (StringUtils.isNotBlank(message)) {                            
                            TagUtil.write(pageContext,message);
                        }
                    }                   
                }   
            }            
        }        
                              
        return SKIP_BODY;
    }
    
    public int doEndTag() throws  JspException {        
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
    }
    
    /**
     * Adds a jQuery snippet under the name "validated" that gives the input named fieldName the
     * class "validated". Blank names are ignored.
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
