package it.misator.we.listener;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Questo Listener traccia le sessioni dell'applicazione e tiene il conteggio
 * delle sessioni correnti, del picco di sessioni contemporanee e del numero
 * di sessioni create.
 * Il metodo sessionCreated viene chiamato quando una sessione viene creata, 
 * il metodo sessionDestroyed quando una sessione viene distrutta. 
 * Alla prima sessione creata il listener si registra nel ServletContext
 * con l'attributo "sessionCounter".
 * @see ServletContext    
 */

public class SessionCounterListener implements HttpSessionListener {
  
  /** Picco di sessioni contemporanee */
  private long peakSessionCount = 0;
  
  /** Sessioni correnti */
  private long currentSessionCount = 0;
  
  /** Sessioni create */
  private long createdSessionCount = 0;
  
  /** Contesto in cui il listener si registra */
  private ServletContext context = null;

  /**
   * Aggiorna i contatori alla creazione di una sessione.
   */
  public void sessionCreated(HttpSessionEvent event) {
    synchronized (this) {
        createdSessionCount++;
        currentSessionCount++;
        if (currentSessionCount > peakSessionCount) {
			peakSessionCount = currentSessionCount;
		}
        if (context == null) {
          HttpSession session = event.getSession();
          context = session.getServletContext();
          context.setAttribute("sessionCounter", this);
    }
  }
}

  /**
   * Decrementa il numero di sessioni correnti.
   */
  public void sessionDestroyed(HttpSessionEvent event) {
    synchronized (this) {
      currentSessionCount--;
    }
  }

  public long getTotalSessionCount() {
    return peakSessionCount;
  }

  public long getCurrentSessionCount() {
    return currentSessionCount;
  }

  public long getMaxSessionCount() {
    return createdSessionCount;
  }
}
