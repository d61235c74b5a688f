package it.misator.we.util.tag;

import it.misator.we.util.profile.IProfile;
import it.misator.we.util.profile.IProfileHandler;
import it.misator.we.util.profile.ProfileHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringUtils;

/**
 * <p>La classe che rappresenta il tag &lt;am-web:profile&gt;.</p>
 */
public class ProfileTag extends TagSupport {
    /** profiler da verificare */
    private String profiler = null;
    private String username = null;
    private String var = null;

    /**
     * Imposta il profiler da verificare.
     *
     * @param profiler il profiler da verificare.
     */
    public void setProfiler(String profiler) {
        this.profiler = profiler;
    }

    /**
     * Restituisce il profiler da verificare.
     *
     * @return il profiler da verificare.
     */
    public String getProfiler() {
        return profiler;
    }
    
    /**
     * Restituisce l'attributo che indica se scrivere il nome dell'utente loggato.
     *
     * @return l'attributo che indica se scrivere il nome dell'utente loggato.
     */
    public String getUsername() {
        return username;
    }
    
    /**
     * Imposta l'attributo che, se valorizzato, fa scrivere il nome dell'utente loggato.
     *
     * @param username l'attributo che indica se scrivere il nome dell'utente loggato.
     */
    public void setUsername(String username) {
        this.username = username;
    }
    
    /**
     * Restituisce la variabile nella quale inserire il profilo.
     *
     * @return la variabile nella quale inserire il profilo.
     */
    public String getVar() {
        return var;
    }
    
    /**
     * Imposta la variabile nella quale inserire l'profilo.
     *
     * @param var la variabile nella quale inserire l'profilo.
     */
    public void setVar(String var) {
        this.var = var;
    }
    
    /**
     * Se l'utente è loggato espone il profilo nella variabile indicata da var
     * e, se richiesto, scrive il nome dell'utente.
     *
     * @return always TagSupport.SKIP_BODY
     */
    public int doStartTag() throws JspException {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

        if (request != null) {
            profiler = TagUtil.evaluate("profiler", profiler, this, pageContext);
            if (StringUtils.isBlank(profiler)) {
                // A blank or missing profiler falls back to "basic".
                profiler = "basic"; 
            }
            // si recupera il profilo dell'utente loggato
            try {
                IProfileHandler profileHandler = ProfileHandler.getProfiler(profiler);
                
                // Nothing is written or exposed when no handler is found or the user is not logged
                // in.
                if (profileHandler != null && profileHandler.isUserLogged(request)) {
                    IProfile profile = profileHandler.getUserProfile(request);
                    
                    var = TagUtil.evaluate("var", var, this, pageContext);
                    if (StringUtils.isNotBlank(var)) {
                        // The profile is stored in page scope only.
                        pageContext.setAttribute(var, profile);
                    }
                    
                    username = TagUtil.evaluate("username", username, this, pageContext);
                    // Any non-blank username value turns on writing the profile name; the value
                    // itself is not otherwise used.
                    if (StringUtils.isNotBlank(username)){
                        String name = profile.getName();
                        TagUtil.write(pageContext, name);
                    }
                }
            } catch (Exception ex) {
                // Any exception, including one from reading the profile, becomes a JspException
                // with a fixed message and the exception as its cause.
                throw new JspException("Impossibile recuperare il profileHandler", ex);
            }
        }

        // The body is never evaluated.
        return SKIP_BODY;
    }

    /**
     * Continua con il proseguo dell'elaborazione della pagina.
     *
     * @return always TagSupport. EVAL_PAGE
     */
    public int doEndTag() throws JspException {
        return EVAL_PAGE;
    }

    /**
     * Effettua il rilascio dello stato della classe.
     */
    public void release() {
        super.release();
        profiler = null;
        username = null;
        var = null;
    }
}
