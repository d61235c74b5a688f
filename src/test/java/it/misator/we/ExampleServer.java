/*
 * Lazily starts one embedded Jetty server that hosts the example webapp on a loopback port, and
 * gives the tests small HTTP helpers. Every helper goes through port(): url() calls it, open()
 * builds on url(), and body() and get() read what open() returns, so the first request from any
 * test starts the server. The server, its port and the JVM-wide default cookie handler are shared
 * by every test in the JVM, so later requests carry the same session cookie.
 */
package it.misator.we;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the example webapp (example/webapp) in an embedded Jetty 9.4 on a free port of localhost,
 * once for all the tests, and sends requests to it keeping the session cookie.
 */
public class ExampleServer {

	/**
	 * Null until the first port() call, so it also marks whether the server has been started.
	 */
	private static Server server;
	private static int port;

	/**
	 * Synchronized so that two callers arriving together cannot both see a null server and start
	 * two of them.
	 */
	public static synchronized int port() throws Exception {
		if (server == null) {
			// Installed before any request so that HttpURLConnection stores and sends back the
			// session cookie; tests that need a new session swap this handler out for a while.
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
			server = new Server();
			// No port is set on the connector, so the real port is only known after start() and is
			// read below.
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			server.addConnector(connector);
			WebAppContext context = new WebAppContext("example/webapp", "/");
			context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/target/classes/|.*/standard-[^/]*\\.jar$|.*/jstl-[^/]*\\.jar$");
			Configuration.ClassList.setServerDefault(server).addBefore(
					"org.eclipse.jetty.webapp.JettyWebXmlConfiguration", AnnotationConfiguration.class.getName());
			server.setHandler(context);
			server.start();
			// getLocalPort() gives the bound port only once the server has started, which is why
			// this comes after start().
			port = connector.getLocalPort();
		}
		return port;
	}

	public static String url(String path) throws Exception {
		return "http://127.0.0.1:" + port() + path;
	}

	/** A request: method, path, optional body with its content type; no redirect is followed. */
	public static HttpURLConnection open(String method, String path, String contentType, byte[] body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url(path)).openConnection();
		// Left off so that tests can see a 302 status and its Location header themselves.
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod(method);
		// With a body, writing to the output stream sends the request here; without one, it is
		// sent later, on the first call such as getResponseCode().
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
		}
		return connection;
	}

	public static String body(HttpURLConnection connection) throws Exception {
		// For status 400 and above getInputStream() throws, so the error stream is read instead;
		// it can be null, which the loop below checks.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; in != null && (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		// Always decoded as UTF-8, whatever charset the response declares.
		return out.toString("UTF-8");
	}

	public static String get(String path) throws Exception {
		return body(open("GET", path, null, null));
	}
}
