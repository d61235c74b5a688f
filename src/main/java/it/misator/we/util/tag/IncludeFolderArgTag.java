/*
 * Registers one argument with the enclosing IncludeFolderTag when this nested tag ends. With an
 * extension, it maps that extension to either a method or an httpMethod. With no extension and no
 * method or httpMethod, a name/value pair becomes a query-string parameter. The parent clears its
 * lists in doStartTag and reads them in its own doEndTag, so these calls only matter while the
 * parent's body is being evaluated.
 */
package it.misator.we.util.tag;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringUtils;

/**
 * JSP tag che imposta uno o più argomenti per l'azione annidata: IncludeFolderTag.
 */
public class IncludeFolderArgTag extends TagSupport {
    private String method     = null;
    private String httpMethod = null;
    private String extension  = null;
    private String name  = null;
    private String value  = null;
    
    /**
     * The parent must be an IncludeFolderTag. Any other parent causes a ClassCastException, which
     * is turned into the same error as having no parent at all. A null map adds nothing. Any type
     * string other than the three checked ones goes to the parent's general argument list.
     */
    private void setParam(Map<String,String> param, String type) throws JspException {
        IncludeFolderTag parent = null;
        
        try {
            parent = (IncludeFolderTag)getParent();
        }
        catch(ClassCastException cce) {
            parent = null;
        }
        
        if (parent == null) { 
            throw new JspTagException(
                "Il tag am-web:param deve essere annidato in un tag am-web:folder."); 
        }
        
        if (param != null) {
            if (StringUtils.equals(type, "method")) {
                parent.addMethodArg(param);
            }
            else if (StringUtils.equals(type, "httpMethod")) {
                parent.addHttpMethodArg(param);
            }
            else if (StringUtils.equals(type, "queryString")) {
                parent.addQueryStringArg(param);
            }
            else {
                parent.addArg(param);
            }
        }
    }
    
    /**
     * Each attribute is evaluated only if it was set, so unset ones stay null. For example,
     * extension="xml" with method="show" adds {"xml":"show"} to the parent's method list. The
     * parent then runs "show" for files whose last dot is followed by "xml". If both method and
     * httpMethod are given, method wins.
     */
    public int doEndTag() throws JspException {
        String valueMethod = null;
        String httpMethodValue = null;
        String extensionValue = null;
        String valueValue = null;
        String nameValue = null;
        
        //chiamo la logica di elaborazione
        if (method != null) { 
            valueMethod = TagUtil.evaluate("method", method, this, pageContext); 
        }
        if (extension !=null) {
            extensionValue = TagUtil.evaluate("extension", extension, this, pageContext);
        }
        if (httpMethod !=null) {
            httpMethodValue = TagUtil.evaluate("httpMethod", httpMethod, this, pageContext);
        }
        if (name !=null) {
            nameValue= TagUtil.evaluate("name", name, this, pageContext);
        }
        if (value !=null) {
            valueValue = TagUtil.evaluate("value", value, this, pageContext);
        }
        if (extensionValue != null) {
            if (valueMethod != null) {
                Map<String,String> map = new HashMap<String,String>();
                map.put(extensionValue, valueMethod);
                setParam(map, "method");
            }
            else if (httpMethodValue!=null) {
                Map<String,String> map = new HashMap<String,String>();
                map.put(extensionValue, httpMethodValue);
                setParam(map, "httpMethod");
            }
            else {
                throw new JspTagException("Il tag am-web:param deve avere un attributo method o httpMethod.");
            }
        }
        else if(valueMethod != null || httpMethodValue!=null && extensionValue == null){
            throw new JspTagException("Il tag am-web:param deve avere un attributo extension.");
        }
        else {
            // A name without a value, or a value without a name, is silently ignored.
            if(valueValue != null && nameValue!= null) {
                Map<String,String> map = new HashMap<String,String>();
                map.put(nameValue, valueValue);
                setParam(map, "queryString");
            }
        }
        return EVAL_PAGE;
    }
    
    /**
     * The attribute fields are reset here so a reused handler does not carry old values into its
     * next use.
     */
    public void release() {
        super.release();
        method     = null;
        httpMethod = null;
        extension  = null;
        name  = null;
        value  = null;
    }
    
    public void setMethod(String method) { 
        this.method = method; 
    }
    
    public void setExtension(String extension) {
        this.extension = extension;
    }
    
    public void setHttpMethod(String httpMethod){
        this.httpMethod=httpMethod;
    }

    
    
   
    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
    
}
