/*
 * Builds an Informa ChannelIF feed from the tag's buffered body text or from the feed address in
 * its url attribute, and stores it under the page attribute named by var in the chosen scope.
 * doStartTag asks for a buffered body, doAfterBody captures that body as a Reader, and doEndTag
 * parses whichever source is present, preferring the body. Parser, format and I/O failures surface
 * as a JspException that carries only the underlying exception's message.
 */
package it.misator.we.util.tag.rss;

import de.nava.informa.core.ChannelIF;
import de.nava.informa.core.ParseException;
import de.nava.informa.core.UnsupportedFormatException;
import de.nava.informa.impl.basic.ChannelBuilder;
import de.nava.informa.parsers.FeedParser;

import it.misator.we.util.tag.TagUtil;

import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Tag per costruire un oggetto ChannelIF (Informa)
 * a partire dall'<b>url</b> di un file RSS/ATOM oppure
 * dal <b>body</b> dello stesso.
 *
 */
public class RssFeedTag extends BodyTagSupport {
    /** Indirizzo di rete del file da convertire */
    private String url;
    /** Nome della variabile da settare */
    private String var;
    /** Scope della variabile */
    private String scope;
    /** Buffer in lettura del body */
    private Reader readerBody = null;

    public String getVar() {
        return var;
    }

    public void setVar(String var) {
        this.var = var;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    /**
     * The reader of an earlier use's body is dropped: a pooled handler may run next without a body.
     */
    public int doStartTag() throws JspException {
        readerBody = null;
        // Buffering makes the container pass the body to doAfterBody as BodyContent instead of
        // writing it straight to the page.
        return EVAL_BODY_BUFFERED;
    }

    public int doAfterBody() throws JspException {
        BodyContent bodycontent = getBodyContent();
        if(bodycontent!=null) {
            // The body is only read for parsing; nothing here copies it to the enclosing writer,
            // so the feed text does not appear in the output.
            readerBody = bodycontent.getReader();
            bodycontent.clearBody();
        }
        // SKIP_BODY means the body is evaluated a single time.
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        ChannelIF channel = null;
        // A captured body wins over url; with neither source, channel stays null and that null is
        // what gets stored under var.
        if(readerBody!=null) {
            try {
                channel = FeedParser.parse(new ChannelBuilder(), readerBody);
            } catch (ParseException pe) {
                throw new JspException(pe.getMessage());
            } catch (IOException ioe) {
                throw new JspException(ioe.getMessage());
            }
        }else if((url!=null)&&(url.trim().length()>0)) {
            // The evaluated address replaces the field value, so later reads of url see the
            // resolved text.
            url = TagUtil.evaluate("url",url,this,pageContext);
            try {
                URL feedUrl = new URL(url);
                channel = FeedParser.parse(new ChannelBuilder(), feedUrl);
            } catch(MalformedURLException mue) {
                throw new JspException(mue.getMessage());
            } catch(UnsupportedFormatException ufe) {
                throw new JspException(ufe.getMessage());
            } catch(ParseException pe) {
                throw new JspException(pe.getMessage());
            } catch(IOException ioe) {
                throw new JspException(ioe.getMessage());
            }
        }
        // Only a non-blank var is evaluated; a null or blank one is passed to setAttribute as is.
        if((var!=null)&&(var.trim().length()>0)) 
            var = TagUtil.evaluate("var",var,this,pageContext);
        pageContext.setAttribute(var,channel,scopeToInt(getScope()));
        return EVAL_PAGE;
    }

    public void release() {
        super.release();
        readerBody = null;
        scope = null;
        url = null;
        var = null;
    }

    /**
     * Matches the scope name exactly and case-sensitively; null or any other text, such as
     * "Session", falls back to request scope.
     */
    private int scopeToInt(String scope) {
        int intScope = PageContext.REQUEST_SCOPE;
        if(scope!=null) {
            if(scope.equals("application")) intScope = PageContext.APPLICATION_SCOPE;
            if(scope.equals("page")) intScope = PageContext.PAGE_SCOPE; // Valore: 1
            if(scope.equals("session")) intScope = PageContext.SESSION_SCOPE;
        }
        return intScope;
    }
}
