/*
 * Gives GenericTag the tag name for a submit input and adds valueKey as its primary attribute
 * through addLocaleAtribute.
 */
package it.misator.we.util.tag;

public class SubmitTag extends GenericTag {
    
    private String valueKey=null;

    public String getTagName() {
        // The returned text is the element name together with its fixed type attribute.
        return "input type=\"submit\"";
    }

    public String getValueKey() {
        return valueKey;
    }

    public void setValueKey(String valueKey) {
        this.valueKey = valueKey;
    }
   
    @Override
    protected void addPrimaryAttributes() {
        addLocaleAtribute("valueKey",getValueKey());
    }
    
    @Override
    public void release() {
        super.release();
        valueKey=null;
    }
}
