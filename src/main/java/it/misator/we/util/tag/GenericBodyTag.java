/*
 * Abstract base for tags that emit an HTML element with a body. doStartTag writes the opening tag,
 * the body is buffered and captured by doAfterBody, and doEndTag writes that captured body
 * followed by the closing tag. Subclasses supply the element name through getTagName and register
 * attributes in addPrimaryAttributes, which createBeginTag calls just before rendering. Attributes
 * come from three maps, URI, message-key and plain, written in that order, and a free-form
 * attributes string follows them.
 */
package it.misator.we.util.tag;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public abstract class GenericBodyTag extends BodyTagSupport {
    
    /**
     * Free-form extra attributes, evaluated and appended after the generated ones, with single
     * quotes turned into double quotes.
     */
    private String attributes = null;

    /**
     * The trimmed body captured by doAfterBody, or a value set directly; createEndTag writes it
     * unescaped before the closing tag.
     */
    private String body = null;

    /**
     * Read only when a URI attribute has a query string; only an evaluated value of exactly "true"
     * asks encodeQueryString to escape it.
     */
    private String escapeHTML = null;
    
    /**
     * A null or empty name makes both tag builders return null, so neither tag is written.
     */
    public abstract String getTagName();
    
    /**
     * Runs on each createBeginTag before the maps are rendered; implementations fill the maps
     * through the add*Atribute helpers.
     */
    protected abstract void addPrimaryAttributes();

    public String getAttributes() {

        return attributes;
    }

    public void setAttributes(String attributes) {

        this.attributes = attributes;
    }
    
    public void setBody(String body){
        
        this.body = body;
    }
    
    public String getBody(){
        
        return this.body;
    }

    public String getEscapeHTML() {

        return escapeHTML;
    }

    public void setEscapeHTML(String escape) {

        this.escapeHTML = escape;
    }


    /**
     * Output shape is "<" name " ", then the generated attributes, then the extra attributes, then
     * ">".
     */
    public String createBeginTag(String tagName) throws JspException {
        
        if (tagName != null && tagName.length() > 0) {

            addPrimaryAttributes();
            
            StringBuffer tagBuffer = new StringBuffer("<");
            tagBuffer.append(tagName);
            tagBuffer.append(" ");

            tagBuffer.append(createAttributes());
            
            if (attributes != null && attributes.length() > 0) {
                
                String evaluated = TagUtil.evaluate("attributes", attributes, this, pageContext);
                
                // An attributes value of class='x' is written as class="x".
                tagBuffer.append(evaluated.replaceAll("'", "\""));
            }

            tagBuffer.append(">");

            return tagBuffer.toString();
        }

        return null;
    }
    
    public String createEndTag(String tagName) throws JspException {
        
        if (tagName != null && tagName.length() > 0) {
            
            StringBuffer tagBuffer = new StringBuffer();
            if(this.body != null){
                
                tagBuffer.append(this.body);
            }
            tagBuffer.append("</");
            tagBuffer.append(tagName);
            tagBuffer.append(">");

            return tagBuffer.toString();
        }

        return null;
    }

    public int doStartTag() throws JspException {
        
        String tag = createBeginTag(this.getTagName());
        if (tag != null) {
            TagUtil.write(this.pageContext, tag);
        }
        
        // EVAL_BODY_BUFFERED makes the container collect the body into bodyContent instead of
        // writing it, so doAfterBody can capture it.
        return EVAL_BODY_BUFFERED;
    }
    
    public int doAfterBody() throws JspException{
        
        if (bodyContent != null) {
            // Returning SKIP_BODY evaluates the body once, and the buffered content reaches the
            // page only through createEndTag.
            this.body = bodyContent.getString().trim();
        }
        
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {

        String tag = createEndTag(this.getTagName());
        if (tag != null) {
            TagUtil.write(this.pageContext, tag);
        }
        return EVAL_PAGE;
    }

    public void release() {

        super.release();
        this.attributes = null;
        this.body = null;
        this.attributesMap = null;
        this.uriAttributesMap = null;
        this.escapeHTML = null;
    }

    public String createAttributes() throws JspException {

        StringBuffer attribute = new StringBuffer();
        
        // rootWebApp is a servlet-context attribute that prefixes root-relative URIs unless it is
        // "/".
        String rootWebApp = (String) this.pageContext.getServletContext().getAttribute("rootWebApp");

        Map mappa = this.getUriAttributesMap();
        Iterator keys = mappa.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            
            attribute.append(key);
            attribute.append("=" + '"');
            String value = (String) mappa.get(key);
            if (value != null) {
                
                value = TagUtil.evaluate(key, value, this, this.pageContext);
                
                // With rootWebApp "/shop", the value "//img/a.png" loses all its leading slashes
                // and becomes "/shop/img/a.png".
                if(value.startsWith("/") && !rootWebApp.equals("/")){
                    value = value.replaceAll("^/+", "");
                    value = rootWebApp + "/" + value;
                }
                
                // Only the text after the first "?" goes to TagUtil.encodeQueryString, together
                // with the response character encoding; the path is left as it is.
                int posQueryString = value.indexOf("?");
                if (posQueryString > -1) {

                    boolean escape = false;
                    if(this.escapeHTML != null && !this.escapeHTML.trim().equals("")){
                    
                        String escapeHTMLEL = TagUtil.evaluate("escapeHTML", this.escapeHTML, this, pageContext);
                        
                        if(escapeHTMLEL != null && escapeHTMLEL.equals("true")) {
                            escape = true;
                        }
                        
                    }

                    //codifico la query string con l'encoding di default
                    String character_encoding = this.pageContext.getResponse().getCharacterEncoding();
                    String queryString = value.substring(posQueryString + 1);
                    
                    value = value.substring(0,posQueryString+1) + TagUtil.encodeQueryString(queryString, character_encoding, escape);
                }
                
            }
            // quoteAttributeValue turns each double quote into &quot;, so a quote inside the value
            // does not end the attribute.
            attribute.append(quoteAttributeValue(value));
            attribute.append('"' + " ");
        }

        mappa = this.getLocaleAttributesMap();
        keys = mappa.keySet().iterator();
        while (keys.hasNext()) {
            // A key such as "altKey" is written as alt, and its evaluated value is treated as a
            // message key resolved by TagUtil.message.
            String key = (String) keys.next();
            
            //Tolgo il suffisso Key se presente
            attribute.append(key.replaceFirst("Key$", ""));
            attribute.append("=" + '"');
            String value = (String) mappa.get(key);
            
            value = TagUtil.evaluate(key, value, this, this.pageContext);
            value = TagUtil.message(this.pageContext, value, null);
            attribute.append(quoteAttributeValue(value));
            attribute.append('"' + " ");
        }

        mappa = this.getAttributesMap();
        keys = mappa.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            attribute.append(key);
            attribute.append("=" + '"');
            String value = (String) mappa.get(key);
            
            value = TagUtil.evaluate(key, value, this, this.pageContext);
            attribute.append(quoteAttributeValue(value));
            attribute.append('"' + " ");
        }
        
        return attribute.toString();
    }

    /**
     * The maps are HashMaps, so the order of attributes within each group is not fixed; a name
     * registered again replaces its earlier value.
     */
    protected Map attributesMap = new HashMap();

    protected Map uriAttributesMap = new HashMap();

    protected Map localeAttributesMap = new HashMap();

    public Map getAttributesMap() {

        return attributesMap;
    }

    public Map getUriAttributesMap() {

        return this.uriAttributesMap;
    }

    public Map getLocaleAttributesMap() {

        return this.localeAttributesMap;
    }

    private static String quoteAttributeValue(String value) {

        return value == null ? null : value.replace("\"", "&quot;");
    }

    /**
     * Null or empty names and null values are ignored, so an unset property adds no attribute.
     */
    protected void addAtribute(String name, String value) {

        if (name != null && name.length() > 0 && value != null) {
            attributesMap.put(name, value);
        }
    }

    protected void addUriAtribute(String name, String value) {

        if (name != null && name.length() > 0 && value != null) {
            uriAttributesMap.put(name, value);
        }
    }

    protected void addLocaleAtribute(String name, String value) {

        if (name != null && name.length() > 0 && value != null) {
            localeAttributesMap.put(name, value);
        }
    }
    
}
