/*
 * Copies a bean property into a scoped variable as a String array. The tag checks that bean,
 * property and var are given, evaluates them, finds the bean by name in any scope and stores its
 * property values under var; it has no body.
 */
package it.misator.we.util.tag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class SetTag extends TagSupport {

	private String property = null;
    private String bean = null;
    private String var = null;
    private String scope = null;
   //PROPRIETà
	
	public String getBean() {
		return bean;
	}
	
	
	public String getProperty() {
		return property;
	}

	public String getScope() {
		return scope;
	}
	public String getVar() {
		return var;
	}

	public void setBean(String bean) {
		this.bean = bean;
	}

	public void setVar(String var) {
		this.var = var;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setProperty(String property) {
		this.property = property;
	}
	
	public int doStartTag() throws JspException {
		
	    // The checks run on the raw attribute text before evaluation, so an expression that
	    // evaluates to an empty string still passes.
	    if (bean == null || bean.equals("")) {
	        throw new JspException("L'attributo bean \u00e8 obbligatorio");
	    }
	    if (property == null || property.equals("")) {
	        throw new JspException("L'attributo property \u00e8 obbligatorio");
	    }
	    if (var == null || var.equals("")) {
	        throw new JspException("L'attributo var \u00e8 obbligatorio");
	    }
		try {
		    property = TagUtil.evaluate("property",property,this,pageContext);
			var = TagUtil.evaluate("var", var, this,pageContext);
			bean = TagUtil.evaluate("bean", bean, this,pageContext);
			
			if (scope != null) {
				scope = TagUtil.evaluate("scope", scope, this,pageContext);
			}else {
				// No scope means request; scopeValue also maps any unrecognised name, such as
				// "foo", to request.
				scope = "request";
			}
			
			Object beanObj   = pageContext.findAttribute(bean);
            // A scalar property becomes a one-element array and an array property becomes an
            // element-wise string copy; a missing bean gives null.
            String[] beanValues   =  (bean != null) ? TagUtil.beanPropertyValues(beanObj, property) : null;
           
			pageContext.setAttribute(var, beanValues,TagUtil.scopeValue(scope));
		}catch (Exception ex) {
        	// Any failure, including evaluation errors, reaches the page as a JspTagException that
        	// carries only the original message.
        	throw new JspTagException(ex.getMessage());
		}
        return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}


	@Override
	public void release() {
    	super.release();
   		property = null;
    	bean = null;
    	scope = null;
		var= null;
	}
}
