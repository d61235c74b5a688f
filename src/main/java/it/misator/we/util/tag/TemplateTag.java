/*
 * Inserts one part of the current screen into the page. doStartTag settles the key, defaulting to
 * content, and skips any body. doEndTag finds the CurrentScreen for the request's screen key in
 * the request map, then either includes the path that screen gives for the key or prints that text
 * directly. When the map or the screen is missing, a localized error message is written to the
 * page and logged instead of failing.
 */
package it.misator.we.util.tag;

import it.misator.utils.ExtendedMap;
import it.misator.we.util.Utility;
import it.misator.we.util.screen.CurrentScreen;

import java.util.HashMap;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.LogFactory;

public class TemplateTag extends TagSupport {
    private String key;
    
    public int doStartTag() throws JspException {
        // Blank means null, empty or whitespace only; the default content is still passed through
        // evaluation.
        if (StringUtils.isBlank(key))   {
            key = "content";
        }
        key = TagUtil.evaluate("key",key,this,pageContext); 
        return SKIP_BODY;
    }
	
    public int doEndTag() throws JspException {
        ServletRequest request = pageContext.getRequest();
        String screenKey = (String)request.getAttribute("amweb_SCREEN_KEY");
        HashMap rcs = (HashMap)request.getAttribute("amweb_CURRENT_SCREEN");
        if (rcs != null) {
            CurrentScreen currentScreen = (CurrentScreen)rcs.get(screenKey);
            if( currentScreen != null ) {            
                // Include and print failures, including IO and servlet errors, surface as a
                // JspTagException that carries only the message.
                try{
                    String value = currentScreen.getValore(key);
                    // When the screen has no value for the key, nothing is written.
                    if (value!=null){
                        // getKey returns the key as evaluated in doStartTag, the same key passed
                        // to getValore.
                        if (! currentScreen.isDirect(getKey())) {
                            // salvo lo stato della request prima dell'include
                            // e lo ripristino al termine
                            ExtendedMap state = Utility.getState(request);
                            pageContext.include(value);
                            Utility.setState(request,state);
                        }  else {
                            pageContext.getOut().print(value);
                        }
                    }
                }catch(Exception ex){
                    throw new JspTagException(ex.getMessage());
                }        
            } else {
                // The rest of the page is still processed after either error message, because
                // EVAL_PAGE is returned in every case.
                TagUtil.write(pageContext, TagUtil.message(pageContext,"error.screen.notFound",null));
                LogFactory.getLog(this.getClass().getName()).error("Non trovo lo screen definition con chiave '" + screenKey + "' nella mappa");
            }       
        }else{
            TagUtil.write(pageContext, TagUtil.message(pageContext,"error.screen.mapNotFound",null));
            LogFactory.getLog(this.getClass().getName()).error("Non trovo la mappa degli screen definition");
        }
        return EVAL_PAGE;
    }
    
	@Override
	public void release() {
		super.release();
		key = null;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
