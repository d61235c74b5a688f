package it.misator.we.util.tag;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * JSP tag che valuta l’espressione indicata nell'attributo "value", la converte
 * in una stringa e scrive nell'output.
 * 
 * Tag che consente di leggere alcune proprietà (valori stringa) del session,
 * request ed in generale dell'applicazione
 */
public class OutTag extends TagSupport {
    private String  value       = null;
    private String  bean        = null;
    private String separator = null;
    
    /**
     * @return Value.
     */
    public String getValue() {
        return value;
    }
    
    /**
     * Indica il nome della proprietà, del parametro o dell'attributo da visualizzare.
     * 
     * @param value nome della proprietà, del parametro o dell'attributo da visualizzare.
     */
    public void setValue(String value) {
        this.value = value;
    }
    
    /**
     * Restituisce il nome del bean da cui ricavare le informazioni.
     * 
     * @return nome del bean da cui ricavare le informazioni.
     */
    public String getBean() {
        return bean;
    }

    /**
     * Restituisce il separatore di default nel caso si lavori con una array.
     * 
     * @return
     * il separatore di default nel caso si lavori con un array
     */
    public String getSeparator() {
      return separator;
    }
    
    /**
     * Indica il nome del bean da cui ricavare le informazioni.
     * 
     * @param bean nome del bean da cui ricavare le informazioni.
     */
    public void setBean(String bean) {
        this.bean = bean;
    }

    /**
     * Imposta il separatore da utilizzare nel caso si lavori con una array.
     * @param separator
     */
    public void setSeparator(String separator) {
      this.separator = separator;
    }
    
    /**
     * Metodo litstener relativo alla partenza del tag (nutre il campo testuale). 
     */
    public int doStartTag() throws JspException {
        String[] beanValues = null;
        String beanValue = null;
        
        // value is checked before evaluation. If it is missing or empty, a JspException is raised.
        if (value != null && !value.equals("")) {
            
            try {
                value = TagUtil.evaluate("value", value, this, pageContext);
                bean = TagUtil.evaluate("bean", bean, this, pageContext);
                separator = TagUtil.evaluate("separator", separator, this, pageContext);
                
                // Default separator: the values ["a","b"] are written as "a, b".
                if (separator == null) {
                  separator = ", ";
                }
                
                ServletRequest req = pageContext.getRequest();
                
                // Lookup order is bean property, then request parameter, then attribute in any
                // scope. The first one that yields values is used.
                beanValues = (bean != null) 
                             ? TagUtil.beanPropertyValues(pageContext
                                                          .findAttribute(bean),
                                                          value) 
                             : null;
                             
                if (beanValues == null) {
                    if (req.getParameter(value) != null) {
                        String[] paramValues = req.getParameterValues(value);
                        beanValues = new String[paramValues.length];
                        for (int i = 0; i < paramValues.length; i++) {
                            // Request parameter values are HTML-escaped. Bean and attribute values
                            // are written without escaping.
                            beanValues[i] = StringEscapeUtils.escapeHtml(paramValues[i]);
                        }
                    } 
                    else if (pageContext.findAttribute(value) != null) {
                        // The attribute must hold a String or a String[]. Any other type throws a
                        // ClassCastException, which is not caught here.
                        Object attribute = pageContext.findAttribute(value);
                        beanValues = (attribute instanceof String) ? new String[] {(String) attribute} : (String[]) attribute;
                    }
                }

                if (beanValues != null && beanValues.length > 0) {
                  StringBuffer sb = new StringBuffer(beanValues[0]);
                  for (int i = 1; i < beanValues.length; i++) {
                    sb.append(separator);
                    sb.append(beanValues[i]);
                  }
                  beanValue = sb.toString();
                    
                  if (beanValue != null) {
                    TagUtil.write(pageContext, beanValue);
                  }
                }
            } catch(JspTagException jte) {
                // A JspTagException from the lookup is reported as a missing getter for the
                // property.
                throw new JspException("Impossibile trovare il getter per la propietà: \"" 
                                       + value + "\" del bean: \"" + bean + "\"");
            }
        } 
        else {
            throw new JspException("L'attributo value è obbligatorio");
        }
        
        return SKIP_BODY;
    }
    
    /**
     * Metodo litstener relativo alla terminazione del tag.
     */
    public int doEndTag() throws JspException {
        return EVAL_PAGE;
    }
    
    /**
     * Rilascia le risorse utilizzate.
     */
    public void release() {
        super.release();
        value    = null;
        bean     = null;
        separator = null;
    }
}
