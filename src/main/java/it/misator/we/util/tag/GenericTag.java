/*
 * Abstract base for tags that write one self-closing HTML element and ignore their body.
 * doStartTag builds "<name ... />" from the subclass's getTagName and from the attributes it
 * registers in addPrimaryAttributes. The URI, message-key and plain maps are rendered in that
 * order, followed by the evaluated free-form attributes string with single quotes turned into
 * double quotes.
 */
package it.misator.we.util.tag;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public abstract class GenericTag extends TagSupport {
    
    private String attributes = null;
    
    /**
     * A null or empty name makes createTag return null, and then nothing is written.
     */
    public abstract String getTagName();
    
    /**
     * Called by createTag before the maps are rendered; implementations fill them through the
     * add*Atribute helpers.
     */
    protected abstract void addPrimaryAttributes();

    public String getAttributes() {

        return attributes;
    }

    public void setAttributes(String attributes) {

        this.attributes = attributes;
    }

    public String createTag(String tagName) throws JspException {
        
        if (tagName != null && tagName.length() > 0) {

            addPrimaryAttributes();
            
            StringBuffer tagBuffer = new StringBuffer("<");
            tagBuffer.append(tagName);
            tagBuffer.append(" ");

            tagBuffer.append(createAttributes());
            
            if (attributes != null && attributes.length() > 0) {
                
                String evaluated = TagUtil.evaluate("attributes", attributes, this, pageContext);
                
                tagBuffer.append(evaluated.replaceAll("'", "\""));
            }

            // " />" makes the element self-closing, so doEndTag writes nothing.
            tagBuffer.append(" />");

            return tagBuffer.toString();
        }

        return null;
    }

    public int doStartTag() throws JspException {
        
        String tag = createTag(this.getTagName());

        if (tag != null) {
            TagUtil.write(this.pageContext, tag);
        }

        // SKIP_BODY means any tag body is ignored.
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {

        return EVAL_PAGE;
    }

    public void release() {

        super.release();
        this.attributes = null;
        this.attributesMap = null;
        this.uriAttributesMap = null;
    }

    public String createAttributes() throws JspException {
    	
        StringBuffer attribute = new StringBuffer();
        // With a rootWebApp that is not "/", root-relative URI values get it as a prefix.
        String rootWebApp = (String) this.pageContext.getServletContext().getAttribute("rootWebApp");
        // Read once per call and used for every URI query string; encodeQueryString is called here
        // without an escape flag.
        String character_encoding = this.pageContext.getResponse().getCharacterEncoding();

        Map mappa = this.getUriAttributesMap();
        Iterator keys = mappa.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            
            attribute.append(key);
            attribute.append("=" + '"');
            String value = (String) mappa.get(key);
            if (value != null) {
                
                value = TagUtil.evaluate(key, value, this, this.pageContext);
                
                // With rootWebApp "/app", "/css/x.css?v=1" becomes "/app/css/x.css?v=1" before its
                // query string is encoded.
                if(value.startsWith("/") && !rootWebApp.equals("/")){
                    value = value.replaceAll("^/+", "");
                    value = rootWebApp + "/" + value;
                }
                
                // Only the part after the first "?" is encoded; the path is kept as it is.
                int posQueryString = value.indexOf("?");
                if (posQueryString > -1) {
                    String queryString = value.substring(posQueryString + 1);
                    value = value.substring(0,posQueryString+1) + TagUtil.encodeQueryString(queryString, character_encoding);
                }
                
            }
            attribute.append(quoteAttributeValue(value));
            attribute.append('"' + " ");
        }

        mappa = this.getLocaleAttributesMap();
        keys = mappa.keySet().iterator();
        while (keys.hasNext()) {
            // A trailing "Key" is dropped from the name, so "titleKey" is written as title; the
            // evaluated value is looked up with TagUtil.message.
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
            // Double quotes in the value become &quot;, so the value cannot end the attribute
            // early.
            attribute.append(quoteAttributeValue(value));
            attribute.append('"' + " ");
        }
        
        return attribute.toString();
    }

    /**
     * HashMap iteration order decides the order of attributes within each group.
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
     * Null or empty names and null values are skipped; a repeated name overwrites the earlier
     * value.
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
