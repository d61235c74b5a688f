package it.misator.we.util.tag;

import it.misator.utils.Converter;
import it.misator.utils.DateHelper;

import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringUtils;

/**
 * Effettua le comparazione tra 2 stringa e imposta il risultato in un variabile.
 * 
 * L'attributo <code>type</code> permette di stabilire il tipo di comparazione. 
 * 
 * I valore stringa se <code>type</code> vale "text" o "string"; il risultato è quello di String.compareTo:
 * negativo se la stringa <code>left</code> precede <code>right</code>
 * 0 se le 2 stringhe sono uguali
 * positivo se la stringa <code>left</code> segue <code>right</code>
 * 
 * I valore data se <code>type</code> vale "date" i valori possibili sono -1, 0 e 1, 
 * in base al segno della differenza calcolata da DateHelper.difference
 * (-1 se positiva, 0 se nulla, 1 se negativa).
 * 
 * ATTENZIONE! se manca solo <code>right</code> il ritorno è 1, se manca solo <code>left</code> è -1,
 * se mancano entrambi il ritorno è nullo.
 * 
 *
 */
public class CompareTag extends TagSupport {

    public static final String TYPE_DATE = "date";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_STRING = "string";

    private static final long serialVersionUID = 8509241844797670492L;

    private String var = null;
    private String scope = null;
    private String type = null;
    private String left = null;
    private String right = null;

    public int doStartTag() throws JspException {
        // Scope defaults to request and is evaluated only when given. Var, type, left and right
        // are replaced by their evaluated values, so doEndTag works on the results.
        if (scope != null) {
            scope = TagUtil.evaluate("scope", scope, this, pageContext);
        } else {
            scope = "request";
        }

        var = TagUtil.evaluate("var", var, this, pageContext);
        type = TagUtil.evaluate("type", type, this, pageContext);
        left = TagUtil.evaluate("left", left, this, pageContext);
        right = TagUtil.evaluate("right", right, this, pageContext);

        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        Integer value = null;
        // A side that Converter.toDate does not turn into a Date counts as missing, as a blank
        // string does for text.
        if (StringUtils.equalsIgnoreCase(TYPE_DATE, type)) {
            Date dtLeft = Converter.toDate(left);
            Date dtRight = Converter.toDate(right);

            if (dtLeft != null && dtRight != null) {
                long difference = DateHelper.difference(dtLeft, dtRight);
                
                // The sign is the opposite of DateHelper.difference: a positive difference gives
                // -1 and a negative one gives 1.
                value = difference > 0 ? -1 : (difference < 0 ? 1 : 0);
            } 
            else if (dtLeft != null && dtRight == null) {
                value = 1;
            }
            else if (dtLeft == null && dtRight != null) {
                value = -1;
            }
            
        } 
        else if (TYPE_TEXT.equalsIgnoreCase(type) || TYPE_STRING.equalsIgnoreCase(type)) {
            // Blank strings, including whitespace only, count as missing. Two missing sides, or a
            // type other than date, text or string, leave value null.
            if (StringUtils.isNotBlank(left) && StringUtils.isNotBlank(right)) {
                // This is the raw compareTo result, so any magnitude can occur ("a" against "c"
                // gives -2). Only its sign is meaningful.
                value = left.compareTo(right);
            }
            else if (StringUtils.isNotBlank(left) && !StringUtils.isNotBlank(right)) {
                value = 1;
            }
            else if (!StringUtils.isNotBlank(left) && StringUtils.isNotBlank(right)) {
                value = -1;
            }
        }

        // Without var the result is printed. With var it is stored as an Integer, and a null value
        // removes the attribute from that scope.
        if (StringUtils.isBlank(var)) {
            TagUtil.write(pageContext, Converter.toString(value));
        } else {
            pageContext.setAttribute(var, value, TagUtil.scopeValue(scope));
        }

        return EVAL_PAGE;
    }

    public void release() {
        super.release();
        var = null;
        scope = null;
        type = null;
        left = null;
        right = null;
    }

    public String getVar() {
        return var;
    }

    public void setVar(String var) {
        this.var = var;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }
}
