/*
 * Buffers the tag body and replaces each match of the regex attribute with the replacement, which
 * becomes empty when unset, using String.replaceAll. The result is printed when the tag ends. The
 * text passes from doAfterBody to doEndTag through the bodyTag field, which doStartTag resets
 * first.
 */
package it.misator.we.util.tag;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Ripulisce l'body del tag sostituendo tutte le occorrenze della
 * regolare (regex) con la sostituzione (replacement).
 */
public class CleanTag extends BodyTagSupport {

    private String regex = null;
    private String replacement = null;
    private String bodyTag = null;

    public int doStartTag() throws JspException {
        // An empty body never reaches doAfterBody: it prints nothing.
        bodyTag = "";
        return EVAL_BODY_BUFFERED;
    }

    public int doAfterBody() throws JspException {

        bodyTag = getBodyContent().getString();

        if (bodyTag != null) {
            if (replacement == null) {
                replacement = "";
            }

            // replaceAll also reads the replacement as a pattern, so $1 inserts group one and a
            // literal dollar or backslash needs escaping; e.g. regex "\s+" with replacement " "
            // turns "a   b" into "a b".
            bodyTag = bodyTag.replaceAll(regex, replacement);
        } else {
            bodyTag = "";
        }

        // SKIP_BODY means the body is evaluated only once.
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        try {
            pageContext.getOut().print(bodyTag);
            return EVAL_PAGE;
        } catch (IOException ioe) {
            // Only the IOException's message is carried into the JspException.
            throw new JspException(ioe.getMessage());
        }
    }

    public void release() {
        super.release();
        regex = null;
        replacement = null;
        bodyTag = null;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public String getReplacement() {
        return replacement;
    }

    public void setReplacement(String replacement) {
        this.replacement = replacement;
    }
}
