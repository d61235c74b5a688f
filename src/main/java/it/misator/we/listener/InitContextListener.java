package it.misator.we.listener;

import it.misator.we.util.init.InitLog;
import it.misator.we.util.init.InitSettings;
import it.misator.we.util.xml.XmlLoader;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.LogFactory;

/**
 * Questo Listener, all'avvio del contesto, configura il log (InitLog), carica i Settings dal
 * parametro "conf" (InitSettings) ed esegue i controller di inizializzazione elencati in
 * controllerdefinitions.xml.
 */
public class InitContextListener implements ServletContextListener {

  public void contextInitialized(ServletContextEvent event) {
    InitLog.init(event);
    try {
      InitSettings.init(event);
    } catch (Exception e) {
      LogFactory.getLog(InitContextListener.class.getName()).error("[contextInitialized] impossibile caricare i settings", e);
    }
    XmlLoader.executeInitController(event);
  }

  public void contextDestroyed(ServletContextEvent event) {
  }
}
