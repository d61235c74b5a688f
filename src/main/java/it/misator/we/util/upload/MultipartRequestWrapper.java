/*
 * Wraps a multipart/form-data request so that its form fields read like ordinary request
 * parameters. On construction, a handler class named by the main.multipartRequestHandler setting
 * is instantiated by reflection and parses the request, and its field map becomes parameters. Each
 * lookup asks the wrapped request first and falls back to that map, and setParameter appends extra
 * values to it.
 */
package it.misator.we.util.upload;

import it.misator.utils.Settings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MultipartRequestWrapper extends HttpServletRequestWrapper {

    /**
     * Maps field names to values; getParameter accepts either a String[] or a single String, while
     * setParameter and getParameterValues cast to String[].
     */
    protected Map parameters;
    private MultipartRequestHandler multipartRequestHandler;

    public MultipartRequestWrapper(HttpServletRequest request) {
        super(request);
        MultipartRequestHandler multipartRequestHandler = getMultipartRequestHandler();
        // parseRequest has to run before getFields, since the fields come from parsing.
        multipartRequestHandler.parseRequest(request);
        this.parameters = multipartRequestHandler.getFields();
    }

    public void setParameter(String name,String value) {
        // Appends rather than replaces: with "a" already stored under a name, setting "b" leaves
        // {"a", "b"}.
        String[] oldParam = ((String[])parameters.get(name));
        if(oldParam==null) oldParam = new String[0];
        String[] newValue = new String[oldParam.length+1];
        System.arraycopy(oldParam, 0, newValue, 0, oldParam.length);
        newValue[oldParam.length] = value;
        parameters.put(name,newValue);
    }

    public String getParameter(String name) {
        // A value on the wrapped request takes precedence over a multipart field of the same name.
        String value = getRequest().getParameter(name);
        if(value==null) {
            String params[] = null;
            Object paramsObj = parameters.get(name);
            if(paramsObj instanceof String[]) {
                 params = (String[])paramsObj;
                 if (params != null && params.length > 0) {
                     value = params[0];
                 }
            } else {
                value = (String)paramsObj;
            }
        }
        return value;
    }

    public Enumeration getParameterNames() {
        Enumeration baseParams = getRequest().getParameterNames();
        ArrayList list = new ArrayList();
        while(baseParams.hasMoreElements()) list.add(baseParams.nextElement());
        // A name present both on the wrapped request and among the multipart fields is listed
        // twice.
        Collection multipartParams = parameters.keySet();
        for(Iterator iterator = multipartParams.iterator();iterator.hasNext();) list.add(iterator.next());
        return Collections.enumeration(list);
    }

    public String[] getParameterValues(String name) {
        String[] value = getRequest().getParameterValues(name);
        if(value==null) value = (String[])parameters.get(name);
        return value;
    }

    public Map getParameterMap() {
        Map map = new HashMap(parameters);
        // putAll runs after the multipart fields are copied, so on a shared name the wrapped
        // request's entry wins.
        map.putAll(getRequest().getParameterMap());
        return map;
    }

    public MultipartRequestHandler getMultipartRequestHandler() {
	// The handler is created once per wrapper. If the setting is missing, null is returned; if
	// instantiation fails, the error is logged and null is returned.
	if (multipartRequestHandler == null) {
            String className = Settings.get("main.multipartRequestHandler");
            if(className!=null) {
                try {
                    multipartRequestHandler = (MultipartRequestHandler)Class.forName(className).newInstance();
                } catch(Exception e) {
                    if(getLogger().isErrorEnabled()) getLogger().error("Impossibile istanziare il gestore delle richieste multipart",e);
                }
            }
	}
	return multipartRequestHandler;
    }
    
    private static Log getLogger() {
        return LogFactory.getLog(MultipartRequestWrapper.class.getName());
    }
}
