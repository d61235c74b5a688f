/*
 * Supplies the tag name "a" to GenericBodyTag and, in addPrimaryAttributes, passes href through
 * addUriAtribute and titleKey through addLocaleAtribute. release clears both fields after the
 * parent's own reset.
 */
package it.misator.we.util.tag;

/**
 * Tag per creare link
 */
public class ATag extends GenericBodyTag {
    private String href = null;
    private String titleKey = null;

    public String getTagName() {
        return "a";
    }

    public String getTitleKey() {
        return titleKey;
    }

    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    protected void addPrimaryAttributes() {
        addUriAtribute("href", getHref());
        addLocaleAtribute("titleKey", getTitleKey());
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void release() {
        super.release();
        href = null;
        titleKey = null;
    }
}
