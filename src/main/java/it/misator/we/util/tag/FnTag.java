/*
 * Runs one string through a fixed chain of optional text transforms, then either writes the result
 * to the page or stores it in a scoped attribute. doStartTag first evaluates every attribute with
 * TagUtil.evaluate. It then applies these steps in order: regex replace, full capitalization,
 * capitalization, case change, trim, tag stripping, entity decoding, word-aware truncation with an
 * optional ellipsis, and URL encoding. Each switch is on only for the exact string "true", so null
 * or any other value leaves that step off; uppercase also reacts to "false". The tag body is never
 * evaluated.
 */
package it.misator.we.util.tag;

import it.misator.we.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringEscapeUtils;

public class FnTag extends TagSupport {
	
	/**
	 * Each field holds the raw attribute string until doStartTag overwrites it with its evaluated
	 * form; after that, only value keeps changing.
	 */
	private String value = null;
	private String replace = null;
	private String with = null;
	private String uppercase = null;
	private String trim = null;
	private String urlencode = null;
	private String encoding = null;
	private String var = null;
	private String scope = null;
	private String truncate = null;
	private String hellip = null;
	private String linkable = null;
	private String stripHtml = null;
	private String capitalize = null;
    
    private String capitalizeSeparator = null;
    private String evaluateHtmlEntity = null;
    private String capitalizeFully = null;
	
	public int doStartTag() throws JspException {
		
		// scope is evaluated only when it is given, and it is used only at the setAttribute call
		// when var is set.
		if (scope != null) {
			scope = TagUtil.evaluate("scope", scope, this, pageContext);
		} else {
			//request è lo scope di default per le custom function
			scope = "request";
		}
		var = TagUtil.evaluate("var", var, this, pageContext);	
		urlencode = TagUtil.evaluate("urlencode", urlencode, this, pageContext);	
		encoding = TagUtil.evaluate("encoding", encoding, this, pageContext);	
		value = TagUtil.evaluate("value", value, this, pageContext);
		replace = TagUtil.evaluate("replace", replace, this, pageContext);
		with = TagUtil.evaluate("with", with, this, pageContext);
		uppercase = TagUtil.evaluate("uppercase", uppercase, this, pageContext);
		trim = TagUtil.evaluate("trim", trim, this, pageContext);
		
		truncate = TagUtil.evaluate("truncate", truncate, this, pageContext);
		hellip = TagUtil.evaluate("hellip", hellip, this, pageContext);
		linkable = TagUtil.evaluate("linkable", linkable, this, pageContext);
		stripHtml = TagUtil.evaluate("stripHtml", stripHtml, this, pageContext);
		capitalize = TagUtil.evaluate("capitalize", capitalize, this, pageContext);
        
        capitalizeSeparator = TagUtil.evaluate("capitalizeSeparator", capitalizeSeparator, this, pageContext);
        evaluateHtmlEntity = TagUtil.evaluate("evaluateHtmlEntity", evaluateHtmlEntity, this, pageContext);
        capitalizeFully = TagUtil.evaluate("capitalizeFully", capitalizeFully, this, pageContext);         


		
		// When value is null, nothing is written and no var attribute is created.
		if (value != null) {
			
			// replace is a regular expression and with is a replaceAll replacement, so "$" and "\"
			// in with act as group references and escapes; an empty pattern is skipped because it
			// would match between every character.
			if (replace != null && !replace.equals("") && with != null) {
				value = value.replaceAll(replace, with);
			}
            
            // capitalizeFully runs before capitalize, so when both are "true" the second pass sees
            // text that is already cased; an empty separator hands null to
            // TagUtil.capitalizeFully.
            if("true".equals(capitalizeFully)){
                if(capitalizeSeparator != null && !"".equals(capitalizeSeparator)){
                    value = TagUtil.capitalizeFully(value, capitalizeSeparator.toCharArray());
                }else{
                    value = TagUtil.capitalizeFully(value, null);
                }
            }            

			if ("true".equals(capitalize)) {
				
                if(capitalizeSeparator != null && !"".equals(capitalizeSeparator)){
                    value = TagUtil.capitalize(value, capitalizeSeparator);
                }else{
                    value = TagUtil.capitalize(value, "");
                }
			} 
			// uppercase has three states: "true" upper-cases, "false" lower-cases, and anything
			// else keeps the case, so it can override the capitalize steps above.
			if ("true".equals(uppercase)) {
				value = value.toUpperCase();
			} else if ("false".equals(uppercase)) {
				value = value.toLowerCase();
			}
			if ("true".equals(trim)) {
				value = value.trim();
			}
			
			if ("true".equals(stripHtml)) {
		        // The same tag-name list is also passed to balanceTags in the truncation step.
		        value = Utility.stripTags(value, "A,ABBR,ACRONYM,ADDRESS,APPLET,AREA,B,BASE,BASEFONT,BDO,BIG,BLOCKQUOTE,BODY,BR,BUTTON,CAPTION,CENTER,CITE,CODE,COL,COLGROUP,DD,DEL,DFN,DIR,DIV,DL,DT,EM,FIELDSET,FONT,FORM,FRAME,FRAMESET,H1,H2,H3,H4,H5,H6,HEAD,HR,HTML,I,IFRAME,IMG,INPUT,INS,ISINDEX,KBD,LABEL,LEGEND,LI,LINK,MAP,MENU,META,NOFRAMES,NOSCRIPT,OBJECT,OL,OPTGROUP,OPTION,P,PARAM,PRE,Q,S,SAMP,SCRIPT,SELECT,SMALL,SPAN,STRIKE,STRONG,STYLE,SUB,SUP,TABLE,TBODY,TD,TEXTAREA,TFOOT,TH,THEAD,TITLE,TR,TT,U,UL,VAR");
			}	
            
            // Entities are decoded after stripping, so an encoded "&lt;b&gt;" becomes a literal
            // "<b>" that the strip step has already passed.
            if ("true".equals(evaluateHtmlEntity)){

                value = StringEscapeUtils.unescapeHtml(value);
            }            
			
            //tronca la stringa.
			if (truncate != null && !"".equals(truncate)) {
				try {
					// text keeps the full, uncut string for balanceTags and for the hidden span of
					// the linkable ellipsis.
					String text = value;
					int newLength = Integer.parseInt(truncate);
					// Only strings longer than the limit are cut: "hello world" with truncate 8
					// has length 11, so it is cut.
					if (value.length() > newLength) {
						int posTruncate = Integer.parseInt(truncate);
						// nextChar is the first character that will be dropped; removing \w from
						// it leaves "" when the cut falls inside a word, e.g. 'r' at index 8 of
						// "hello world".
						String nextChar = String.valueOf(value.charAt(newLength));						
						if ((nextChar != null) && !"".equals(nextChar)) {
							nextChar = nextChar.replaceAll("\\w", "");
							value = value.substring(0, posTruncate);
							if ("".equals(nextChar)) {
								// Drops the partial last word and the whitespace before it, so
								// "hello wo" becomes "hello"; if the whole prefix is one word this
								// would give "", so the plain cut is kept instead.
								String tmpValue = value.replaceAll("\\s*\\w+$", "");
								if (!"".equals(tmpValue)) {
									value = tmpValue;
								}	
							}
							// When tags were not stripped, the cut may split markup, so
							// balanceTags gets the cut text, the full text and the tag list.
							if (!"true".equals(stripHtml)) {
								//tronca bilanciando eventuali tag html
								value = Utility.balanceTags(value, text, "A,ABBR,ACRONYM,ADDRESS,APPLET,AREA,B,BASE,BASEFONT,BDO,BIG,BLOCKQUOTE,BODY,BR,BUTTON,CAPTION,CENTER,CITE,CODE,COL,COLGROUP,DD,DEL,DFN,DIR,DIV,DL,DT,EM,FIELDSET,FONT,FORM,FRAME,FRAMESET,H1,H2,H3,H4,H5,H6,HEAD,HR,HTML,I,IFRAME,IMG,INPUT,INS,ISINDEX,KBD,LABEL,LEGEND,LI,LINK,MAP,MENU,META,NOFRAMES,NOSCRIPT,OBJECT,OL,OPTGROUP,OPTION,P,PARAM,PRE,Q,S,SAMP,SCRIPT,SELECT,SMALL,SPAN,STRIKE,STRONG,STYLE,SUB,SUP,TABLE,TBODY,TD,TEXTAREA,TFOOT,TH,THEAD,TITLE,TR,TT,U,UL,VAR");
							} 
							// The ellipsis is appended after the cut, so the output is longer than
							// truncate. With linkable, the cut text is wrapped in a truncatedText
							// span with a "..." link, and the full text follows in a span hidden
							// by display:none.
							if ("true".equals(hellip)) {
								if ("true".equals(linkable)) {
									value = "<span class=\"truncatedText\"><span>" + value;
									value += "<a href=\"javascript:void(0)\" class=\"truncatedTextLink\">...</a></span>";
									value += "<span style=\"display:none\">" + text + "</span>";
									value += "</span>";
								} else {
									value += "...";	
								}	
							}
						}
					}
				} catch (NumberFormatException nfe) {
					
				}
			}
			
			// URL encoding runs last, so it also covers any markup added by the ellipsis; a null
			// or empty encoding falls back to UTF-8.
			if ("true".equals(urlencode)) {
				if ((encoding == null) || ("".equals(encoding)) ) {
					encoding = "UTF-8";
				}
				try {
					value = URLEncoder.encode(value, encoding);
				} catch (UnsupportedEncodingException uee) {
					//encoding non supportata. Il valore resta uguale. Niente di rilevante.
				}
			}
			// Without var, the result goes to the page output; with var, it is stored under that
			// name in the chosen scope and nothing is written.
			if (var == null) {
				TagUtil.write(pageContext, value);
			} else {
				pageContext.setAttribute(var, value, TagUtil.scopeValue(scope));
			}
			
		}
		
		
		return SKIP_BODY;
		
	}
	
	public int doEndTag() throws JspException {
		
		return EVAL_PAGE;
	}

	
	public void release() {
		
		super.release();
		replace = null;
		value = null;
		with = null;
		uppercase = null;
		urlencode = null;
		scope = null;
		trim = null;
		var = null;
		truncate = null;
		hellip = null;
		linkable = null;
		stripHtml = null;
		capitalize = null;
        encoding = null;
        evaluateHtmlEntity = null;
        capitalizeFully = null;
		
	}

	public String getReplace() {
		
		return replace;
	}

	public String getTrim() {
		
		return trim;
	}


	public String getUppercase() {
		
		return uppercase;
	}


	public String getValue() {
		
		return value;
	}


	public String getWith() {
		
		return with;
	}


	public String getUrlencode() {
		
		return urlencode;
	}


	public String getScope() {
		
		return scope;
	}


	public String getVar() {
		
		return var;
	}


	public String getTruncate() {
		
		return truncate;
	}


	public String getHellip() {
		
		return hellip;
	}

	
	public String getStripHtml() {
		
		return stripHtml;
	}
	
	public String getLinkable() {
		
		return linkable;
	}
	
	public String getCapitalize() {
		
		return capitalize;
	}

    public String getCapitalizeFully() {
        
        return capitalizeFully;
    }


	public void setReplace(String replace) {
		
		this.replace = replace;
	}


	public void setTrim(String trim) {
		
		this.trim = trim;
	}


	public void setUppercase(String uppercase) {
		
		this.uppercase = uppercase;
	}


	public void setValue(String value) {
		
		this.value = value;
	}


	public void setWith(String with) {
		
		this.with = with;
	}


	public void setUrlencode(String urlencode) {
		
		this.urlencode = urlencode;
	}


	public void setScope(String scope) {
		
		this.scope = scope;
	}


	public void setVar(String var) {
		
		this.var = var;
	}


	public void setTruncate(String truncate) {
		
		this.truncate = truncate;
	}

	
	public void setHellip(String hellip) {
		
		this.hellip = hellip;
	}


	public void setStripHtml(String stripHtml) {
		
		this.stripHtml = stripHtml;
	}
	
	public void setLinkable(String linkable) {
		
		this.linkable = linkable;
	}
	
	public void setCapitalize(String capitalize) {
		
		this.capitalize = capitalize;
	}


    public void setCapitalizeFully(String capitalizeFully) {
        
        this.capitalizeFully = capitalizeFully;
    }


    public String getCapitalizeSeparator() {

        return capitalizeSeparator;
    }


    public void setCapitalizeSeparator(String capitalizeSeparator) {

        this.capitalizeSeparator = capitalizeSeparator;
    }


    public void setEvaluateHtmlEntity(String evaluateHtmlEntity) {
        
        this.evaluateHtmlEntity = evaluateHtmlEntity;
    }
    
    public String getEvaluateHtmlEntity() {
        
        return this.evaluateHtmlEntity;
    }


    public String getEncoding() {
        
        return encoding;
    }


    public void setEncoding(String encoding) {
        
        this.encoding = encoding;
    }

}
