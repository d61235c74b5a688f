/*
 * Renders a self-closing img element. src is registered as a URI attribute, so it gets the
 * context-root prefix and query-string encoding; altKey and titleKey are message keys resolved
 * into alt and title.
 */
package it.misator.we.util.tag;

public class ImgTag extends GenericTag {
	
	private String src = null;
	private String altKey = null;
	private String titleKey = null;
	
	
	public String getTagName(){
		
		return "img";
	}

	public String getSrc() {

		return src;
	}

	public void setSrc(String src) {

		this.src = src;
	}

	public String getAltKey() {

		return altKey;
	}

	public void setAltKey(String altKey) {

		this.altKey = altKey;
	}

	public String getTitleKey() {

		return titleKey;
	}

	public void setTitleKey(String titleKey) {

		this.titleKey = titleKey;
	}
	
	protected void addPrimaryAttributes(){
		
		addUriAtribute("src", getSrc());
		
		addLocaleAtribute("altKey", getAltKey());
		
		addLocaleAtribute("titleKey", getTitleKey());
	}
	
	public void release() {
		
		super.release();
		src = null;
		altKey = null;
		titleKey = null;
		
	}
	
	
	
	
}
