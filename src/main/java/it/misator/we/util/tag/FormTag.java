/*
 * Form tag rendered as "form", whose only primary attribute is action, written through
 * addUriAtribute. bean is stored for the fields nested inside it. release clears both after the
 * parent reset, so a reused instance starts without them.
 */
package it.misator.we.util.tag;

/**
 * Tag per creare form: l'attributo bean indica il bean dei campi contenuti (vedi SelectTag).
 */
public class FormTag extends GenericBodyTag {

    private String action = null;
    private String bean = null;

    public String getTagName() {
        return "form";
    }

    protected void addPrimaryAttributes() {
        addUriAtribute("action", getAction());
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getBean() {
        return bean;
    }

    public void setBean(String bean) {
        this.bean = bean;
    }

    public void release() {
        super.release();
        action = null;
        bean = null;
    }
}
