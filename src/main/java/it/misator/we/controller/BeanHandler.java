package it.misator.we.controller;

/**
 * Oggetto: BeanHandler.java <BR>
 * Descrizione: gestore dei bean restituito da IController.getBeanHandler. <BR>
 */
public class BeanHandler {
}
