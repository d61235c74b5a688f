/*
 * Shows or hides its body according to an authorization check. doStartTag evaluates profiler, role
 * and rule and passes them with the request to Utility.isAuthorized. The body is included only
 * when that call returns true. A null request leaves the body hidden, and any exception from the
 * check becomes a JspException.
 */
package it.misator.we.util.tag;

import it.misator.we.util.Utility;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class GuardTag extends TagSupport {
	
	private String rule = null;
	private String role = null;
	private String profiler = null;
	
	
	public void setRule(String rule){
		
		this.rule = rule;
	}
	
	
	public String getRule(){
		
		return rule;
	}
	
	public void setRole(String role){
		
		this.role = role;
	}
	
	public String getRole(){
		
		return role;
	}
	
	public void setProfiler(String profiler){
		
		this.profiler = profiler;
	}
	
	public String getProfiler(){
		
		return profiler;
	}

	@Override
	public int doStartTag() throws JspException {
		
		boolean authorized = false;
		
		HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
		
		if(request != null) {
		
			String _profiler = TagUtil.evaluate("profiler",this.profiler, this, pageContext);
			String _role = TagUtil.evaluate("role",this.role, this, pageContext);
			String _rule = TagUtil.evaluate("rule",this.rule, this, pageContext);
			
			try {
				authorized = Utility.isAuthorized(_profiler,_role,_rule,request);
			} catch (Exception ex) {
				throw new JspException("Impossibile recuperare il profileHandler");
			}
			
		}
		
		
		// The evaluated values stay in locals: a pooled handler keeps its attributes for its next use.
		if(authorized)
			return EVAL_BODY_INCLUDE;
		else
			return SKIP_BODY;

	}

	@Override
	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}

	@Override
	public void release() {

		super.release();
		
		releaseState();
	}
	
	/**
	 * Clears the three attributes for release.
	 */
	private void releaseState(){
		
		this.profiler = null;
		this.rule = null;
		this.role = null;
	}
}
