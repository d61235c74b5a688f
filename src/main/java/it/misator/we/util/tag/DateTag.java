package it.misator.we.util.tag;

import it.misator.utils.Converter;
import it.misator.utils.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.lang.StringUtils;

/**
 * Tag per gestire l'incremento (decremento) di una data. 
 * Alla data viene incrementato un valore rappresentante il numero 
 * di giorni. Il valore può essere negativo.
 * 
 * Il formato della data restituita è quello indicato da <code>pattern</code> (default dd/MM/yyyy).
 * 
 */
public class DateTag extends BodyTagSupport {

    private String var = null;
    private String scope = null;
    private String date = null;
    private String operator = null;
    private String pattern = null;
    private String patternDate = null;
    
    private List<Map<String,String>> arguments = null;
    
    /**
     * Costruttore.
     *
     */
    public DateTag() {
        this.arguments = new ArrayList<Map<String,String>>();        
    }
    
    /**
     * Imposta il nome della variabile.
     * 
     * @param var
     */
    public void setVar(String var) {
        this.var = var;
    }
    
    /**
     * Restiutisce il nome della variabile.
     * 
     * @return String
     */
    public String getVar() {
        return var;
    }
    
    /**
     * Imposta lo "scope" della variabile.
     * 
     * @param scope
     */
    public void setScope(String scope) {
        this.scope = scope;
    }
    
    /**
     * Restituisce lo "scope" della variabile.
     * 
     * @return String
     */
    public String getScope() {
        return scope;
    }
    
    /**
     * Imposta la data che si intende incrementare.
     * 
     * @param date
     */
    public void setDate(String date) {
        this.date = date;
    }
    
    /**
     * Restituisce la data che si intende incrementare.
     * 
     * @return String
     */
    public String getDate() {
        return date;
    }

    /**
     * Imposta l'operatore da utilizzare per effettuare l'incremento (o il decremento).
     * 
     * Si può impostare '+' o '-'.
     * 
     * @param operator
     */
    public void setOperator(String operator) {
        this.operator = operator;
    }
    
    /**
     * Restituisce l'operatore impostato.
     * 
     * @return String
     */
    public String getOperator() {
        return operator;
    }

    /**
     * Imposta il pattern (formato) della data incrementata.
     * 
     * @param pattern
     */
    public void setPattern(String pattern) {
        this.pattern = pattern;
    }
    
    /**
     * Restiuisce il pattern (formato) della data da restituire.
     * 
     * @return String
     */
    public String getPattern() {
        return pattern;
    }

    /**
     * Imposta il pattern (formato) della data da incrementare.
     * 
     * @param patternDate
     */
    public void setPatternDate(String patternDate) {
        this.patternDate = patternDate;
    }
    
    /**
     * Restuisce il pattern (formato) della data da incrementare.
     * 
     * @return String
     */
    public String getPatternDate() {
        return this.patternDate;
    }
    
    /**
     * Inserisce l'argomento.
     * 
     * @param arg
     */
    protected void addArg(Map<String,String> arg) {        
        arguments.add(arg);
    }
    
    /*
     * Metodo doStartTag
     * 
     * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
     */
    public int doStartTag() throws JspException {                
        // This is checked on the raw attribute values, before evaluation. A missing date or
        // operator fails the tag.
        if (date == null || operator == null) {
            /* Errore */
            throw new JspTagException();
        }
        
        if (scope != null) {
            scope = TagUtil.evaluate("scope", scope, this, pageContext);
        }
        else {
            scope = "request";
        }
        
        var = TagUtil.evaluate("var", var, this, pageContext);
        date = TagUtil.evaluate("date", date, this, pageContext);
        operator = TagUtil.evaluate("operator", operator, this, pageContext);
        pattern = TagUtil.evaluate("pattern", pattern, this, pageContext);
        patternDate = TagUtil.evaluate("patternDate", patternDate, this, pageContext);

        // A pooled handler keeps the list between uses: only this body's arguments must count.
        arguments.clear();
                
        // The buffered body lets nested DateArgTag children register their arguments through
        // addArg before doEndTag runs.
        return EVAL_BODY_BUFFERED;
    }
    
    /*
     * Metodo doAfterBody
     * 
     * @see javax.servlet.jsp.tagext.BodyTagSupport#doAfterBody()
     */
    public int doAfterBody() throws JspException {        
        // The body only carries arguments, and clearing it keeps its text out of the page.
        bodyContent.clearBody();
        return SKIP_BODY;
    }
    
    /*
     * Metodo doEndTag
     * 
     * @see javax.servlet.jsp.tagext.BodyTagSupport#doEndTag()
     */
    public int doEndTag() throws JspException {
        
        // Any exception, including a date that cannot be parsed, is swallowed here. The page
        // continues and var is not set.
        try {            
            GregorianCalendar cal = null;
            String returnValue = null;
            
            // Any operator other than "+" or "-" leaves cal null. The formatting below then
            // throws, the catch swallows it, and nothing is stored.
            if (StringUtils.equals(operator,"+") || StringUtils.equals(operator,"-")) {
                int num = 0;
                Date operand = null;
                String tmpOperand = null;              
                Date tmpDate = null;
                String tmpPattern = null;
                
                cal = new GregorianCalendar();
                /*
                 * Il calendario è impostato con la data da incrementare/decrementare 
                 */
                if (patternDate != null) {
                    // Without patternDate, the single-argument DateHelper.parseDate reads the
                    // date.
                    tmpDate = DateHelper.parseDate(date,patternDate);
                }
                else {
                    tmpDate = DateHelper.parseDate(date);
                }
                cal.setTime(tmpDate);
                
                /*
                 * Determino il numero di giorni da sommare/sottrarre
                 */                 
                for (Map<String,String> argument:arguments) {                   
                    if (argument.containsKey("numeric")) {
                        /* 
                         * Numero di giorni da sommare/sottrarre 
                         */
                        num = Converter.intValue(argument.get("numeric")); 
                        continue;
                    }
                    
                    if (argument.containsKey("date")) {
                        /*
                         * Data da sommare/sottrarre
                         */
                        tmpOperand = argument.get("date");
                        continue;
                    }
                    
                    if (argument.containsKey("pattern")) {
                        /*
                         * Pattern o formato della data da sommare/sottrarre
                         */
                        tmpPattern = argument.get("pattern");
                    }
                }
                
                if (tmpOperand != null) {
                    if (tmpPattern != null) {
                        operand = DateHelper.parseDate(tmpOperand,tmpPattern);
                    }
                    else {
                        operand = DateHelper.parseDate(tmpOperand);
                    }    
                }
                
                // With "+", only the day count is used and any operand date is ignored. A count of
                // 5 moves the date forward five calendar days, across month ends; a negative count
                // moves it back.
                if (StringUtils.equals(operator,"+")) {                    
                    cal.add(Calendar.DATE,num);
                }
                else {
                    // With "-" and an operand, the result is a number of days instead of a date.
                    if (operand != null) {
                        /* 
                         * Restituisco il numero di giorni intercorrenti tra la data impostata
                         * nel "calendario" e l'operando (date), sulle ore locali: il giorno
                         * del cambio dell'ora legale non dura 24 ore.
                         */
                        long diff = cal.getTimeInMillis() + cal.getTimeZone().getOffset(cal.getTimeInMillis())
                                    - operand.getTime() - cal.getTimeZone().getOffset(operand.getTime());
                        returnValue = Converter.toInteger(diff/(1000*60*60*24)).toString();
                    }
                    else {
                        /* Sottraggo alla data impostata nel calendario "num" giorni */ 
                        cal.add(Calendar.DATE,-num);
                    }                         
                }                
            }
            
            // Unless a day count was produced, the result is the shifted date, formatted with
            // pattern, or with dd/MM/yyyy when pattern is blank.
            if (returnValue == null) {
                /* Forzo il valore di ritorno alla data incrementata/decrementata */
                if (StringUtils.isNotBlank(pattern)) {
                    /* Format della data di ritorno */
                    returnValue = DateHelper.format(cal.getTime(),pattern);
                }
                else {
                    returnValue = DateHelper.format(cal.getTime(),"dd/MM/yyyy");
                }
            }
            
            /* Restituisco il risultato */
            pageContext.setAttribute(var,returnValue,TagUtil.scopeValue(scope));
        }
        catch(Exception e) {
            //
            // Eccezione non gestita
            //
        }
        
        return EVAL_PAGE;
    }
    
    public void release() {
        super.release();
        var = null;
        scope = null;
        date = null;
        operator = null;
        arguments = null;
        pattern = null;
        patternDate = null;
    }
}
