/*
 * Renders an HTML select element for a JSP page and works out which option values count as
 * selected. doStartTag writes the opening tag, taking the name attribute from name or, failing
 * that, from property. It then fills match from the request when name is set, or from a bean
 * property otherwise, so that isMatched can answer against that array while the body runs. The
 * body is included directly, and doEndTag closes the element, putting any captured body text
 * before the closing tag. name, property, size and attributes are replaced by their evaluated
 * values during doStartTag.
 */
package it.misator.we.util.tag;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.beanutils.BeanUtils;

public class SelectTag extends BodyTagSupport {
    
  protected boolean multiple = false;
  protected String size = null;
  protected String name = null;
  protected String bean = null;
  protected String property = null;
  protected String tagBody = null;
    
  /**
   * Values to mark as selected: null until doStartTag has run, and from then on never null (an
   * empty array when nothing is found).
   */
  protected String[] match = null;
  // The bean of this use: the evaluated attribute or the enclosing form's bean.
  protected String beanName = null;
    
  //L'attributo value non e` usato da questa classe: e` a disposizione delle classi che la estendono.
  protected String value = null;
  protected String attributes = null;

  public SelectTag() {   
			
  }   
  public String getAttributes() {
  	return attributes;
  }
  public void setAttributes(String attributes) {
  	this.attributes=attributes;
  }
  public boolean getMultiple() {
    return multiple;
  }
	
  public void setMultiple(boolean multiple) {
    this.multiple = multiple;
  }
	
  public String getSize() {
    return size;
  }
	
  public void setSize(String size) {
    this.size = size;
  }
	
  public String getBean() {
    return bean;
  }
	
  public void setBean(String bean) {
    this.bean = bean;
  }
	
  public String getName() {
    return name;
  }
	
  public void setName(String name) {
    this.name = name;
  }
	
  public String getProperty() {
    return property;
  }
	
  public void setProperty(String property) {
    this.property = property;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  /**
   * Plain equality scan over match that returns false for a null value or while match is still
   * null; e.g. match {"a","b"} gives true for "b" and false for "B".
   */
  public boolean isMatched(String value) {
    if(match!=null && value!=null){
      for (int i=0; i <match.length; i++)  {
        if (value.equals(match[i])) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public int doStartTag() throws JspException {
    // The opening tag is built as one string and written in a single call; e.g. name="color" alone
    // yields <select name="color" >, because createAttribute leaves a trailing space.
    StringBuffer tagBuffer = new StringBuffer("<select ");

    beanName = bean;
    if (bean != null) {
			beanName = TagUtil.evaluate("bean",bean,this,pageContext);
		}
		if (name != null) {
			name = TagUtil.evaluate("name",name,this,pageContext);
			tagBuffer.append(createAttribute("name",name));
		}
		else {
			// Without a name, the enclosing form's bean is used only when no bean attribute was
			// given or it evaluated to an empty string; the select is then named after property.
			if (name == null && (beanName == null || beanName.length() == 0)) {
				beanName = findBeanInForm();
			}
			if (property != null) {
				property = TagUtil.evaluate("property",property,this,pageContext);
			}
			tagBuffer.append(createAttribute("name",property));
		}
		
		if (multiple) {
      tagBuffer.append(" multiple=\"multiple\"");
    }
    if (size != null) {
			size = TagUtil.evaluate("size",size,this,pageContext);			
      tagBuffer.append(createAttribute("size", size));
    }
    // Extra markup is copied verbatim once single quotes become double quotes, so class='wide' is
    // written as class="wide".
    if (attributes!=null && attributes.length()>0) {
			attributes = TagUtil.evaluate("attributes",attributes,this,pageContext);			
			tagBuffer.append(attributes.replaceAll("'","\""));
    }
    tagBuffer.append(">");

    TagUtil.write(pageContext, tagBuffer.toString());
    // Runs after the opening tag is written but before the body, so everything in the body can
    // already call isMatched.
    calculateMatchValues();
    return EVAL_BODY_INCLUDE;
  }

  /**
   * With name set, the request parameter values win. Failing those, a request attribute of that
   * name is used: an array is copied element by element, and any other value (even null) is
   * wrapped as a one-element array. Without name, the property of the bean found in any scope is
   * read through BeanUtils as a String array, and each reflection failure becomes a JspException
   * naming the property or bean.
   */
  private void calculateMatchValues() throws JspException {
    match = null;
    if (name != null) {
			Map mappa = pageContext.getRequest().getParameterMap();
			match = (String[])mappa.get(name);
			if (match == null) {
        Object attributo = pageContext.getRequest().getAttribute(name);
        if (attributo != null && attributo.getClass().isArray()) {
          int leng = Array.getLength(attributo);
          match = new String[leng];
          for (int i=0; i < leng; i++)
            match[i] = (String)Array.get(attributo,i);
        }
        else {
          match = new String[1];
          match[0] = (String)attributo;
        }
      }
    }
    else if (beanName != null) {
			Object bean = pageContext.findAttribute(beanName);
			if (bean != null) {
				try {
					match = BeanUtils.getArrayProperty(bean,property);
				}
				catch (IllegalAccessException e) {
					throw new JspException("Impossibile accedere al getter della propriet\ufffd "+ property + " del bean " + beanName);
				}
				catch (InvocationTargetException e) {
					throw new JspException("Impssibile recuperare il valore dell'attributo property nel bean " + beanName);
				}
				catch (NoSuchMethodException e) {
					throw new JspException("Non esiste il metodo " + property + " per il bean " + beanName);
				}
			}
    }
    // Empty rather than null, so isMatched sees no selection instead of an unset state.
    if (match == null) {
      match = new String[0];
    }
  }

  @Override
  public int doAfterBody() throws JspException {
    // bodyContent is only set when the body is buffered; with EVAL_BODY_INCLUDE from doStartTag
    // the body has already gone to the page and tagBody stays null.
    if (bodyContent != null) {
      String value = bodyContent.getString();
      if (value == null) {
        value = "";
      }
      tagBody = value.trim();
    }
    return SKIP_BODY;
  }

  @Override
  public int doEndTag() throws JspException {
    StringBuffer tagBuffer = new StringBuffer();
    if (tagBody != null) {
      tagBuffer.append(tagBody);
      // Cleared so that text captured for one use is not written again by a later use of the same
      // handler.
      tagBody = null;
    }
    tagBuffer.append("</select>");
    TagUtil.write(pageContext,tagBuffer.toString());
    return EVAL_PAGE;
  }

  @Override
  public void release() {
    super.release();
    match = null;
    multiple = false;
    name = null;
    bean = null;
    property = null;
    tagBody = null;
    size = null;
    value = null;
  }

  /**
   * Returns name="value" followed by a space, with value evaluated as an expression first; e.g.
   * ("size","5") gives size="5" .
   */
  private String createAttribute(String name, String value) throws JspException {
    StringBuffer attribute = new StringBuffer();
    attribute.append(name).append("=\"");
    value = TagUtil.evaluate(name,value,this,pageContext);
		attribute.append(value)
    .append("\" ");
    return attribute.toString();
  }
    
    /**
     * 
     * @return the name of the bean declared in the form tag, otherwise null
     */
    public String findBeanInForm() {
        // findAncestorWithClass walks up the parent tags, so a FormTag several levels up still
        // counts.
        Tag formTag = BodyTagSupport.findAncestorWithClass(this, FormTag.class);
        if (formTag != null) {
            FormTag form = (FormTag) formTag;
            return form.getBean();
        }
        return null;
    }
}
