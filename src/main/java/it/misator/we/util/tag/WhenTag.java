/*
 * Supplies the test for a JSTL-style when branch. It is true only when the screen recorded for the
 * current URL matches the screen attribute and, if given, the option attribute. The URL is taken
 * from the forwarded request URI, else from the included one, else from the request's own URL, and
 * is looked up in the request's current-screen map.
 */
package it.misator.we.util.tag;

import it.misator.we.servlet.handler.RequestHandler;
import it.misator.we.util.screen.CurrentScreen;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import org.apache.taglibs.standard.tag.common.core.NullAttributeException;
import org.apache.taglibs.standard.tag.common.core.WhenTagSupport;

public class WhenTag extends WhenTagSupport {
		
	private String screen = null;
	private String option = null;
		
	public WhenTag(){
		this.init();
	}
		
	protected boolean condition() throws JspTagException {
		boolean r=false;		
		try {
			// Evaluation happens before the null check, so an expression that yields null is
			// rejected like a missing attribute.
			screen = TagUtil.evaluate("screen",screen,this,pageContext);
			option = TagUtil.evaluate("option",option,this,pageContext);	
			if (screen == null) {
				throw new NullAttributeException("when", "screen");
			}
			
        	HttpServletRequest request  = (HttpServletRequest)pageContext.getRequest();
            
            HashMap hm;
            hm = (HashMap) request.getAttribute("amweb_CURRENT_SCREEN"); 
            String url = null;
            String uriForward = (String) request.getAttribute("javax.servlet.forward.request_uri");
            String uriInclude = (String) request.getAttribute("javax.servlet.include.request_uri");
            // Forward takes precedence over include, so on a forwarded page the URI the client
            // asked for is the lookup key, not the JSP's own path.
            if (uriForward != null) {
                url = uriForward;
            }else if (uriInclude != null) {
                url = uriInclude;
            }else {
                url = RequestHandler.getURLWithoutServer(request);
            }
            CurrentScreen cs = null;
            if(url!=null && hm!=null){
              cs = (CurrentScreen)hm.get(url);
            }
            
            //Se cs e` null e` una chiamata diretta e non possiede currentscreen
            if (cs!=null){
                r=true;
                if (option!=null) {
                    r=r && cs.getOption().equals(option);
                }
                r=r && cs.getScreen().equals(screen);
            }
			return r;			
		}catch (JspException ex) {
			throw new JspTagException(ex.toString());
		}
	}
	
	@Override
	public void release() {
    	super.release();
        // init clears screen and option, so after release the handler starts with both unset, as
        // it does after construction.
        this.init();
	}
	
	private void init() {
		screen = null;
		option = null;
	}
	public String getScreen() {
		return screen;
	}

	public String getOption() {
		return option;
	}

	public void setScreen(String screen) {
		this.screen = screen;
	}

	public void setOption(String option) {
		this.option = option;
	}
	
}
