/*
 * Sorts the news items of an Informa channel and stores them as an Object array under the
 * evaluated var name in the chosen scope; the channel is found by evaluating the channel
 * attribute. All work happens in doEndTag. When channel is absent, when it evaluates to null, or
 * when var is blank, the tag does nothing and sets no attribute.
 */
package it.misator.we.util.tag.rss;

import de.nava.informa.core.ChannelIF;
import de.nava.informa.utils.ItemComparator;

import it.misator.we.util.tag.TagUtil;

import java.util.Arrays;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag per ordinare le news (item) di un ChannelIF (Informa)
 * e settare un array di NewsItemIF ordinato in un parametro di pageContext.
 *
 */
public class RssSortTag extends TagSupport {

    private String channel;
    /**
     * Holds the evaluated channel from doEndTag until release, which clears it.
     */
    private ChannelIF channelIF = null;
    private String var;
    private String scope;
    private String order;

    public String getVar() {
        return var;
    }

    public void setVar(String var) {
        this.var = var;
    }

    public String getScope() {
        return scope;
    }

    public String getOrder() {
        return order;
    }

    public String getChannel() {
        return channel;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int doEndTag() throws JspException {
        if(channel!=null) {
            channelIF = (ChannelIF)TagUtil.evaluate("channel",channel,Object.class,this,pageContext);
            if((channelIF!=null)&&(var!=null)&&(var.trim().length()>0)) {
                String name = TagUtil.evaluate("var",var,this,pageContext);
                String sort = order;
                // A blank order is passed on unevaluated, and orderToBoolean then yields false for
                // it.
                if((order!=null)&&(order.trim().length()>0)) sort=TagUtil.evaluate("order",order,this,pageContext);
                // The items are copied to an array, so sorting does not reorder the channel's own
                // collection.
                Object[] items = channelIF.getItems().toArray();
                Arrays.sort(items,new ItemComparator(orderToBoolean(sort)));
                pageContext.setAttribute(name,items,scopeToInt(getScope()));
            }
        }
        return EVAL_PAGE;
    }

    public void release() {
        super.release();
        channel     = null;
        channelIF   = null;
        order       = null;
        scope       = null;
        var         = null;
    }

    private int scopeToInt(String scope) {
        int intScope = PageContext.REQUEST_SCOPE;
        if(scope!=null) {
            if(scope.equals("application")) intScope = PageContext.APPLICATION_SCOPE;
            if(scope.equals("page")) intScope = PageContext.PAGE_SCOPE; // Valore: 1
            if(scope.equals("session")) intScope = PageContext.SESSION_SCOPE;
        }
        return intScope;
    }

    /**
     * Only the exact strings "true" and "desc" give true, which is handed to ItemComparator;
     * "DESC", "asc" or null all give false.
     */
    private boolean orderToBoolean(String order) {
        boolean reverseOrder = false;
        if((order!=null)&&((order.equals("true"))||(order.equals("desc")))) {
            reverseOrder = true;
        }
        return reverseOrder;
    }
}
