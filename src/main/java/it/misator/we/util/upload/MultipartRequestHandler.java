package it.misator.we.util.upload;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Interfaccia di gestione delle chiamate di tipo 
 * multipart/form-data
 * 
 *
 */
public interface MultipartRequestHandler {

    /**
     * Metodo chiamato dal costruttore della classe MultipartRequestWrapper 
     * per l'analisi della richiesta multipart
     * 
     * @param request HttpServletRequest
     */
    public void parseRequest(HttpServletRequest request); 

    /** 
     * Ritorna tutti i campi del form
     * 
     * @return Map
     */
    public Map getFields(); 

    /** 
     * Ritorna tutti gli oggetti FileItem
     * 
     * @return List
     */
    public List getFiles(); 
}
