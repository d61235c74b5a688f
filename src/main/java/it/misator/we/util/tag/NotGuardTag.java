package it.misator.we.util.tag;

import it.misator.we.util.Utility;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p>La classe che rappresenta il tag &lt;am-web:notGuard&gt;.</p>
 */
public class NotGuardTag extends TagSupport {
    /** profiler da verificare */
    private String profiler = null;

    /** ruolo richiesto */
    private String role = null;

    /** regola richiesta */
    private String rule = null;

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
     * Imposta la regola o l'insieme di regole da verificare.
     *
     * @param rule la regola o l'insieme di regole da verificare,
     *             pu&ograve; contenere anche una lista di
     *             regole separate da <code>,</code>.
     */
    public void setRule(String rule) {
        this.rule = rule;
    }

    /**
     * Restituisce la regola o l'insieme di regole da verificare.
     *
     * @return la regola o l'insieme di regole da verificare,
     *         pu&ograve; contenere anche una lista di
     *         regole separate da <code>,</code>.
     */
    public String getRule() {
        return rule;
    }

    /**
     * Imposta il ruolo da cercare.
     *
     * @param role il ruolo da cercare.
     */
    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Restituisce il ruolo da cercare.
     *
     * @return il ruolo da cercare.
     */
    public String getRole() {
        return role;
    }

    /**
     * Valorizza gli attributi con nome, ruolo e regole.
     *
     * @return EVAL_BODY_INCLUDE se l'utente non verifica l'autorizzazione voluta,
     *         altrimenti SKIP_BODY.
     */
    public int doStartTag() throws JspException {
        // This is the reverse of a guard: the body is included only when Utility.isNotAuthorized
        // returns true. Without a request the flag stays false and the body is skipped.
        boolean notAuthorized = false;
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

        if (request != null) {
            String _profiler = TagUtil.evaluate("profiler", profiler, this, pageContext);
            String _role = TagUtil.evaluate("role", role, this, pageContext);
            String _rule = TagUtil.evaluate("rule", rule, this, pageContext);
            
            // si cerca di verificare l'autorizzazione
            try {
                // Any exception is rethrown as a JspException with a fixed message, and its cause
                // is not kept.
                notAuthorized = Utility.isNotAuthorized(_profiler, _role, _rule, request);
            } catch (Exception ex) {
                throw new JspException("Impossibile recuperare il profileHandler");
            }
        }

        // The evaluated values stay in locals: a pooled handler keeps its attributes for its next use.
        return notAuthorized ? EVAL_BODY_INCLUDE : SKIP_BODY;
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
        releaseState();
    }

    /**
     * Effettua il rilascio dello stato.
     */
    private void releaseState() {
        profiler = null;
        rule = null;
        role = null;
    }
}
