/*
 * Loads the shared Settings singleton from the file named by the conf context parameter, resolved
 * inside the web application. It then records the application root as dirRoot, with a trailing
 * "/". Other code appends relative paths such as "WEB-INF/wini/" directly to dirRoot. Without conf
 * nothing is loaded and dirRoot stays unset. A load failure is logged and swallowed, so
 * application startup continues.
 */
package it.misator.we.util.init;

import it.misator.utils.Settings;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InitSettings {

    public static void init(ServletContextEvent  sce) throws Exception {
        Log log = LogFactory.getLog(InitSettings.class.getName());

        Settings settings = Settings.getInstance();
        String configPath = sce.getServletContext().getInitParameter("conf");
        if (configPath != null) {
            // getRealPath expects a context-relative path, so "conf/app.properties" becomes
            // "/conf/app.properties".
            if (!configPath.startsWith("/"))
                configPath = "/" + configPath;
            try {
                ServletContext sc = sce.getServletContext();
                String root = sc.getRealPath("/");
                log.debug("[init] root:" + root);


                String configFile = sc.getRealPath(configPath);
                settings.load(configFile);
                settings.setSetting("dirRoot", root + "/");

                log.debug("[init] configurazione settings : " + configFile);


            } catch (Exception e) {
                log.error("[init] SettingServlet ioException:" + e.getMessage());
                System.out.println(e.getMessage());
            }
        }
    }

}
