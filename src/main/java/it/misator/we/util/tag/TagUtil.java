package it.misator.we.util.tag;

import it.misator.we.util.error.ErrorMessagesList;
import it.misator.we.util.messages.IMessageResources;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.WordUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.taglibs.standard.lang.support.ExpressionEvaluatorManager;

/**
 * Static helpers shared by the tags: messages, expression evaluation, output, query strings, bean
 * properties and scopes.
 */
public class TagUtil {

    /**
     * Restituisce la lista degli errori presente nella request.
     * @param pageContext PageContext
     * @return lista degli errori
     */
    public static ErrorMessagesList getErrors(PageContext pageContext)
            throws JspException {
            
        ErrorMessagesList errors = null;

        //cerco l'attributo presente nella request che contiene la lista degli errori
       errors = (ErrorMessagesList)pageContext.getRequest().
                                 getAttribute("amweb_errorMessages");
        return errors;
    }

    /**
     * Restituisce la lista dei messaggi di successo presente nella request.
     * @param pageContext PageContext
     * @return lista dei messaggi di successo
     */
    public static ErrorMessagesList getSuccess(PageContext pageContext)
            throws JspException {

        ErrorMessagesList success = null;

        //cerco l'attributo presente nella request che contiene la lista dei messaggi di successo
       success = (ErrorMessagesList)pageContext.getRequest().
                                 getAttribute("amweb_successMessages");
        return success;
    }

    /**
     * Make the message passed
     * @param pageContext PageContext
     * @param key key
     * @param args args
     * @param prefix prefix
     * @return message
     */
    public static String message(PageContext pageContext,String key,Object[] args,String prefix) throws JspException{
        
        String message=null;
        // The message resources must be stored in the servlet context under this key. If they are
        // absent, an exception is thrown.
        IMessageResources messages = (IMessageResources)pageContext.getServletContext().getAttribute("amweb_resourceBundle");

        if(messages==null){
            throw new JspException("Manca il resurce bundle!");
        }
        
        HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();

        //Recupero il locale dalla sessione.
        Locale locale = (Locale)request.getSession().getAttribute("locale");
        if (args==null){
            message = messages.getMessage(locale,key,prefix);
        }else{
            message = messages.getMessage(locale,key,args,prefix);
        }
        // A missing message is only logged, and null is returned to the caller.
        if(message==null){
            if(getLogger().isWarnEnabled()) getLogger().warn("Impossibile visualizzare il messaggio: "+key);
        }
        return message;
    }
    public static String message(PageContext pageContext,String key,Object[] args) throws JspException{
        return message(pageContext,key,args,null);
    }
    public static String message(PageContext pageContext,String key) throws JspException{
        return message(pageContext,key,null);
    }

    /**
     * Write the message passed in te PageContext
     * @param pageContext PageContext
     * @param text text
     */
    public static void write(PageContext pageContext,String text) throws JspException{
        JspWriter writer = pageContext.getOut();
        try{
            writer.print(text);
        }catch(IOException e){
            throw new JspException("Impossibile scrivere nella pagina: "+e.toString());
        }
    }

     /**
      * Valutate the expression passed.
      * @param attributeName attributeName
      * @param attriubte attriubte
      * @param returnedClass class of object to return
      * @param tag Tag
      * @param pageContext PageContext
      * @return Object
      */
    public static Object evaluate(String attributeName,String attriubte,Class returnedClass,Tag tag,PageContext pageContext) throws JspException{
        // A null argument returns null without evaluation. This lets optional tag attributes stay
        // null after evaluate.
        if(attributeName==null || attriubte==null || returnedClass==null || tag==null){
            return null;
        }
        return ExpressionEvaluatorManager.evaluate(attributeName,attriubte,returnedClass,tag,pageContext);
    }

     /**
      * Valutate the expression passed.
      * @param attributeName attributeName
      * @param attriubte attriubte
      * @param tag Tag
      * @param pageContext PageContext
      * @return String
      */
    public static String evaluate(String attributeName,String attriubte,Tag tag,PageContext pageContext) throws JspException{
        return (String)TagUtil.evaluate(attributeName,attriubte,String.class,tag,pageContext);
    }


    /**
     * Encodes the queryString passed in the code passed.
     * @param queryString queryString
     * @param encode encode
     * @param escapeHTML separa i parametri con &amp;amp; invece che con &amp;
     * @return queryString encoding
     */
    public static String encodeQueryString(String queryString,String encode, boolean escapeHTML) {
        //Il separatore dei parametri è il &: la sua codifica (&amp;)
        //viene ricondotta al carattere stesso.
        queryString = queryString.replaceAll("&amp;", "&");

        //Uso un buffer con punto di inserimento finale per aggiungere velocemente
        //i parametri in inserimento.
        StringBuffer encqs = new StringBuffer();
        StringTokenizer param = new StringTokenizer(queryString, "&");
        String parameter = null;
        while (param.hasMoreTokens()) {
            //Ogni volta che si passa in un parametro
            //devo inserire un nuovo separatore dei parametri
            //applicandolo a tutti i parametri inseriti
            //nella stringa tranne ovviamente che al primo.              
            parameter = param.nextToken();
            // The separator goes before every token except the first. With escapeHTML set, it is
            // written as &amp;.
            if (encqs.length() > 0) {
                if (escapeHTML) {
                    encqs.append("&amp;");
                } else {
                    encqs.append("&");
                }
            }
            // encode only the value of the parameter
            int posEqual = parameter.indexOf("=");

            // Only values are URL-encoded, never names. A token without '=' is a bare name and is
            // written as it is.
            if (posEqual > -1) {
                String name = parameter.substring(0, posEqual);
                encqs.append(name);
                encqs.append("=");

                String value = parameter.substring(posEqual + 1);

                if (value != null) {
                    if (encode != null) {
                        try {
                            // For example, "q=a b&x=1" with "UTF-8" gives "q=a+b&x=1". When encode
                            // is null, or the encoding is unsupported, the value is appended
                            // unencoded.
                            value = URLEncoder.encode(value, encode);
                        } catch (UnsupportedEncodingException ex) {
                            if (getLogger().isErrorEnabled()) {
                                getLogger().
                                    error("La codifica: '" + encode + "' non \u00e8 supportata");
                            }
                        }
                    }
                    //Se la codifica non funziona apppendo il valore del parametro
                    //non in formato encoded.
                    encqs.append(value);
                }
            } else {
                encqs.append(parameter);
            }

        }

        return encqs.toString();
    }

    public static String encodeQueryString(String queryString, String encode) {
        return encodeQueryString(queryString, encode, false);
    }

    /**
     * Tries, in this order, a JavaBean getter for field, then a get(Object) method, then a
     * get(String) method, passing field as the argument, as a Map allows. A null bean, or no
     * usable method, gives null.
     */
    public static Object beanPropertyValueObject(Object bean, String field) throws JspTagException {
        if (bean != null) {
            PropertyDescriptor prop = null;
            Method reader = null;
            Object arguments[] = null;

            try {
                prop = new PropertyDescriptor(field, bean.getClass());
                reader = prop.getReadMethod();
            } catch (IntrospectionException e) {
                // Not a bean property: fall back on a get(...) method via reflection
                try {
                    reader = bean.getClass().getMethod("get", Object.class);
                    arguments = new Object[]{field};
                } catch (NoSuchMethodException f) {
                    try {
                        reader = bean.getClass().getMethod("get", String.class);
                        arguments = new Object[]{field};
                    } catch (NoSuchMethodException e1) {
                    }

                }
            }

            if (reader != null) {
                try {
                    // For a getter, arguments stays null, which invoke treats as no arguments.
                    return reader.invoke(bean, arguments);
                } catch (IllegalAccessException ex1) {
                    return null;
                } catch (IllegalArgumentException e) {
                    return null;
                } catch (InvocationTargetException e) {
                    // If the reader throws, the value is tried again as a nested property path,
                    // such as "a.b". Only an access failure on that retry is thrown; other
                    // failures give null.
                    try {
                        //Get the value using the
                        //Commons Beanutils nestedProperty method.
                        //Return this value.
                        return PropertyUtils.getNestedProperty(bean, field);
                    } catch (NoSuchMethodException ex2) {
                        return null;
                    } catch (InvocationTargetException ex3) {
                        return null;
                    } catch (IllegalAccessException ex1) {
                        throw new JspTagException("Eccezione nel recuperare la propriet\ufffd \"" + field + "\" per il bean:  " + bean.getClass().getName() + ": " + e.getTargetException());
                    }
                }
            }
        }
        return null;
    }

    /**
     * Retrieve am array of strings that hold values of passed bean.
     * @param bean Bean from which to retrieve information
     * @param name bean field
     * @return array of strings that hold values of passed bean.
     */
    public static String[] beanPropertyValues(Object bean, String name) throws JspTagException{

    	// Elements of an array are turned into strings with toString, and null elements stay null.
    	// For example, int[]{1,2} gives {"1","2"}. A single value gives a one-element array, and a
    	// missing value gives null.
    	Object val = beanPropertyValueObject(bean, name);
        if (val != null) {
            //Se e` un array...
            if (val.getClass().isArray()) {

                //Calcolo la lunghezza dell'array...
                int len = Array.getLength(val);
                //istanzio un array di Stringhe.
                String vals[] = new String[len];
                //Scorri tutti i valori dell'array settando
                //man mano l'array di stringhe.
                for (int i = 0; i < len; i++) {
					Object temp = Array.get(val,i);
                    if(temp != null){
						vals[i] = temp.toString();
					}else{
						vals[i] = null;	
					}
                }
                //Restituisci l'array di Stringhe.
                return vals;
            } else {//se è singolo
                //Costruisci un array di Stringhe da un elemento
                //e ritornalo.
                return new String[]{val.toString()};
            }
        }
        return null;
    }

    /**
     * The match is case-insensitive. An unknown or null scope maps to request scope.
     */
    public static int scopeValue(String scope) {
        if (scope != null) {
            if (scope.equalsIgnoreCase("application")) {
                return PageContext.APPLICATION_SCOPE;
            } else if (scope.equalsIgnoreCase("session")) {
                return PageContext.SESSION_SCOPE;
            } else if (scope.equalsIgnoreCase("request")) {
                return PageContext.REQUEST_SCOPE;
            } else if (scope.equalsIgnoreCase("page")) {
                return PageContext.PAGE_SCOPE;
            }
        }
        return PageContext.REQUEST_SCOPE;
    }

    public static String beanPropertyValue(Object bean, String field) throws JspTagException {
        Object val = beanPropertyValueObject( bean, field  );
        if (val != null) {
            return val.toString();
        }
        return null;
    }
    
    /**
     * Capitalizza ogni parola della stringa passata, separando le parole con il
     * separatore passato; se il separatore non viene indicato capitalizza
     * solo il primo carattere della stringa.
     *
     * @param str String
       @param separatore Carattere separatore
     * @return the str with every "word" capitalized
     */

    public static String capitalize(String str, String separatore){
        // A null or blank string returns "".
        String ret = "";
        if (str == null || "".equals(str.trim())){
            return ret;
        }
		StringBuffer strCapitalized=new StringBuffer("");  
		if (separatore != null && !"".equals(separatore)) {
            String token="";
            // split treats separatore as a regular expression, and trailing empty tokens are
            // dropped. The separator is then joined back in literally. For example, ("mario
            // ROSSI"," ") gives "Mario Rossi".
            String tokens[] = str.trim().split(separatore);
            for (int i=0;i<tokens.length;i++){
                token = tokens[i].toLowerCase();
                if (token.length()>0){
                    strCapitalized.append(token.substring(0,1).toUpperCase());
                    if (token.length()>1){
                        strCapitalized.append(token.substring(1));
                    }
                }
                if (i+1<tokens.length){
                    strCapitalized.append(separatore);
                } 
            }
            // With a space separator, a letter after an apostrophe is also made uppercase, so
            // "dell'arte" becomes "Dell'Arte".
            if(separatore.equals(" ")){
			    for(int i=1; i<strCapitalized.length(); i++) {
  				    if(strCapitalized.charAt(i-1)=='\'') {
					    strCapitalized.replace(i,i+1,String.valueOf(strCapitalized.charAt(i)).toUpperCase());
				    }
			    }			
            }
            return strCapitalized.toString(); 
		}else {
			// Without a separator, the first character is made uppercase and the rest lowercase.
			// The string is not trimmed here, so " abc" stays " abc".
			strCapitalized.append(str.substring(0, 1).toUpperCase());            
            if (str.length()>1){
                strCapitalized.append(str.substring(1).toLowerCase());
            }
            return strCapitalized.toString();        
		}
    }

    /**
     * Capitalizza la stringa passata (segue le stesse regole del metodo
     * WordUtils.capitalizeFully
     * 
     *
     * @param str String
       @param delimiters caratteri delimitatori
     * @return the str with every "word" capitalized
     */
	public static String capitalizeFully(String str, char[] delimiters){
		// Delegates to the commons-lang WordUtils.capitalizeFully.
		return WordUtils.capitalizeFully(str,delimiters);
	}
    
    
    
    private static Log getLogger(){
        Log logger = LogFactory.getLog("it.misator.we.util.tag.TagUtil");
        return logger;
    }
}
