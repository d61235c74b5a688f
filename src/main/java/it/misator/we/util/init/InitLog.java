/*
 * Sets up log4j for the web application from files under its deployed root. init strips trailing
 * slashes and backslashes from the root's real path and reads the log directory via getLogPath. It
 * publishes root plus directory as the system property webapp.logpath, and only then loads the
 * log4j file named by the log4j-init-file context parameter. A log4j properties file can therefore
 * refer to ${webapp.logpath}. The configuration file is re-checked every 300000 ms, i.e. five
 * minutes.
 */
package it.misator.we.util.init;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletContextEvent;

import org.apache.log4j.PropertyConfigurator;

public class InitLog {
        private static final long delay_in_msecs = 300000;
        private static final String LOGPATH = "logPath";
        private static final String PATH_MAIN = "/WEB-INF/wini/main.properties";
        private static final String PATH_DEFAULT_LOG = "/WEB-INF/log/";

        public static void init(ServletContextEvent  sce) {
                String prefix = sce.getServletContext().getRealPath("/");
                // Both configured paths begin with "/", so trimming avoids a doubled separator:
                // "/srv/app/" becomes "/srv/app", giving "/srv/app/WEB-INF/log/".
                prefix = prefix.replaceAll("([/]+)$","");
                prefix = prefix.replaceAll("([\\\\]+)$","");

         /* log */
         String logPath = getLogPath(prefix);

         // Must be set before configureAndWatch below so log4j can substitute it when the
         // configuration is read.
         System.setProperty("webapp.logpath", prefix + logPath);

         String file = sce.getServletContext().getInitParameter("log4j-init-file");
                if (file != null) {
            System.err.println("[init] cerco in: " + prefix + file);
                        PropertyConfigurator.configureAndWatch(prefix + file, delay_in_msecs);
                }

        }

        private static String getLogPath(String prefix) {
                String logPath = null;
                try {
                        Properties p = new Properties();

                        String nomeFile = prefix + PATH_MAIN;
                        System.err.println("[initLlog] main.properties= " + nomeFile);

                        try (FileInputStream is =  new FileInputStream(nomeFile)) {
                                p.load(is);
                        }

                        logPath = p.getProperty(LOGPATH);
                        System.err.println("[initLlog] logPath key= " + logPath);
                        // A missing or blank logPath entry, or an unreadable main.properties,
                        // falls back to /WEB-INF/log/ under the root.
                        if (logPath == null || logPath.trim().equals("")) {
                                logPath = PATH_DEFAULT_LOG;
                        }

                } catch (IOException ex1) {
                        logPath = PATH_DEFAULT_LOG;
                }

                System.err.println("[initLlog] logPath found= " + logPath);

                return logPath;

        }


}
