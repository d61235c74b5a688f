/*
 * Checks the library's services against the example webapp: RestClient calls to
 * /app/services/rest, cookie creation and reading, profile handlers, multipart upload, Jawr
 * bundles, saved request parameters and request helpers. Most tests read the "result" object of a
 * JSON answer through result(). Settings changed through the Settings singleton take effect in the
 * server because it runs in the same JVM, and each such setting is set back to null in a finally
 * block.
 */
package it.misator.we;

import static it.misator.we.ExampleServer.body;
import static it.misator.we.ExampleServer.get;
import static it.misator.we.ExampleServer.open;
import static it.misator.we.ExampleServer.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import it.misator.utils.Settings;
import it.misator.we.util.RestClient;
import it.misator.we.util.RestResponse;
import it.misator.we.util.WebClient;
import it.misator.we.util.profile.BasicProfileHandler;
import it.misator.we.util.profile.ProfileHandler;
import it.misator.we.util.profile.StandardProfileHandler;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;
import org.json.simple.JSONValue;
import org.junit.Test;

/** The services (REST client, cookies, profiles, upload, Jawr, request helpers) against the example webapp. */
public class ServicesTest {

	private static Map<?, ?> result(String path) throws Exception {
		// Parses the whole body as a JSON object and returns its result member; a body that is not
		// a JSON object fails with a ClassCastException.
		return (Map<?, ?>) ((Map<?, ?>) JSONValue.parse(get(path))).get("result");
	}

	/** "authorized/notAuthorized" of /app/services/auth with the query. */
	private static String auth(String query) throws Exception {
		Map<?, ?> result = result("/app/services/auth?" + query);
		// For example "true/false"; a missing member shows as "null".
		return result.get("authorized") + "/" + result.get("notAuthorized");
	}

	@Test
	public void restClientLoadsResultsAndTheSevenGroups() throws Exception {
		RestClient client = new RestClient();
		Map<String, String> headers = new HashMap<String, String>();
		// Puts a basic authentication header into the map; the JSON POST sends it, and the service
		// echoes it back as "authorization".
		client.setBasicAuthentication(headers);
		// One GET with a query, one form POST and one JSON POST with headers; each must get its
		// own name back.
		RestResponse[] responses = { client.getResponseGet(url(""), "/app/services/rest?name=g"),
				client.getResponsePost(url(""), "/app/services/rest", new NameValuePair[] { new NameValuePair("name", "p") }),
				client.getResponsePost(url(""), "/app/services/rest", "{\"name\":\"j\u00e8\"}", headers) };
		for (RestResponse response : responses) {
			String name = (String) response.getResult().get("name");
			// The service fills every message group, so each check must hold for all three kinds
			// of call.
			assertTrue(response.hasSuccess("home.saved") && response.hasSuccesses("saved") && response.hasInfos() && response.hasMessages()
					&& response.hasWarnings("warn") && response.hasValidations("name") && response.hasGlobal("home.note"));
			// The errors come as "key: message;", here with the name that was sent.
			assertEquals("home.saved: " + name + ";", response.getErrorsAsString());
		}
		assertEquals(Arrays.asList("g", "p", "j\u00e8"), Arrays.asList(responses[0].getResult().get("name"),
				responses[1].getResult().get("name"), responses[2].getResult().get("name")));
		assertEquals("Basic bWFyaW86c2VncmV0YQ==", responses[2].getResult().get("authorization"));
	}

	@Test
	public void restClientErrorMapsAndTimeout() throws Exception {
		RestClient client = new RestClient();
		// A controller the server doesn't know is reported as rest.service.notfound.
		assertTrue(client.getResponseGet(url(""), "/app/nothing/here").hasError("rest.service.notfound"));
		// Binds a free port and closes it at once, so the port has no listener and the connection
		// fails as rest.fatal.error.
		ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		socket.close();
		assertTrue(client.getResponseGet("http://127.0.0.1:" + socket.getLocalPort(), "/x").hasError("rest.fatal.error"));
		String key = "rest.default.http.connection.timeout";
		try {
			// A timeout that is not a number gives a global message and an empty result list.
			Settings.getInstance().setSetting(key, "abc");
			RestResponse invalid = client.getResponseGet(url(""), "/app/services/rest?name=t");
			assertTrue(invalid.hasGlobal(WebClient.KEY_ERROR_CONNECTION_TIMEOUT_INVALID));
			assertTrue(invalid.getResults().isEmpty());
			Settings.getInstance().setSetting(key, "1");
			// A service asked to sleep 2500 runs longer than the timeout of 1 that has just been
			// set, which is reported as rest.fatal.error.
			assertTrue(client.getResponseGet(url(""), "/app/services/rest?sleep=2500").hasError("rest.fatal.error"));
		} finally {
			Settings.getInstance().setSetting(key, null);
		}
	}

	@Test
	public void restClientSendsTheSessionIdOfTheDomain() throws Exception {
		RestClient client = new RestClient();
		// The first call opens the session; the second reports the session id the server saw,
		// which must equal the one the client keeps for the domain, whatever the path.
		client.getResponseGet(url(""), "/app/services/rest");
		Object seen = client.getResponseGet(url(""), "/app/services/rest").getResult().get("session");
		assertEquals(seen, client.getSessionId(url("/app/x")));
		assertEquals(seen, client.getSessionId(url("")));
	}

	@Test
	public void cookieManagerCreatesReadsValidatesAppendsAndRemoves() throws Exception {
		// With this setting every Set-Cookie carries Domain=127.0.0.1.
		Settings.getInstance().setSetting("main.cookie.domain", "127.0.0.1");
		try {
			List<String> created = open("GET", "/app/services/cookie?op=create", null, null).getHeaderFields().get("Set-Cookie");
			String all = created.toString();
			// The plain cookie joins its values with '-' and is URL-encoded, so '+' becomes %2B,
			// and it has an Expires and a Max-Age of 3600.
			assertTrue(all, all.contains("svcPlain=1%2B1-b; Path=/; Domain=127.0.0.1; Expires=") && all.contains("Max-Age=3600"));
			// The keyed cookie's value starts with u1| (encoded as %7C); [^,]* keeps the match
			// within that cookie, so it must carry no Max-Age.
			assertTrue(all, all.contains("svcKeyed=u1%7C") && !all.matches(".*svcKeyed=[^,]*Max-Age.*"));
			Map<?, ?> read = result("/app/services/cookie?op=read");
			assertEquals(Arrays.asList("1+1", "b"), read.get("plain"));
			assertEquals("u1", read.get("keyed"));
			// The keyed cookie validates with its own key but not with another key.
			assertEquals(Arrays.asList(true, false), Arrays.asList(read.get("keyedValid"), read.get("keyedOtherKey")));
			assertEquals(Arrays.asList("secret", true), Arrays.asList(read.get("crypt"), read.get("cryptValid")));
			// op=add appends a value to the plain cookie and sends it again with the same
			// attributes.
			String added = open("GET", "/app/services/cookie?op=add", null, null).getHeaderFields().get("Set-Cookie").toString();
			assertTrue(added, added.contains("svcPlain=1%2B1-b-x; Path=/; Domain=127.0.0.1; Expires=") && added.contains("Max-Age=3600"));
			assertEquals(Arrays.asList("1+1", "b", "x"), result("/app/services/cookie?op=read").get("plain"));
			get("/app/services/cookie?op=remove");
			assertNull(result("/app/services/cookie?op=read").get("plain"));
		} finally {
			Settings.getInstance().setSetting("main.cookie.domain", null);
		}
	}

	@Test
	public void profilesAuthorizeByRoleAndRule() throws Exception {
		// Starts the server, so the webapp has registered its profile handlers before they are
		// asked for.
		url("");
		assertTrue(ProfileHandler.getProfiler() instanceof BasicProfileHandler);
		// The default profiler is the same instance as the one named "basic", and an unknown name
		// gives null.
		assertSame(ProfileHandler.getProfiler(), ProfileHandler.getProfiler("basic"));
		assertTrue(ProfileHandler.getProfiler("standard") instanceof StandardProfileHandler);
		assertNull(ProfileHandler.getProfiler("missing"));
		// Login and logout are kept in the session between calls, so the order of these asserts
		// matters.
		assertEquals("false/true", auth("logout=basic&role=admin"));
		assertEquals("true/false", auth("login=basic&role=guest,admin"));
		assertEquals("false/true", auth("role=guest"));
		assertEquals("true/false", auth("rule=edit"));
		assertEquals("true/false", auth("role=admin&rule=edit"));
		// both given: isAuthorized needs both, isNotAuthorized is false as soon as either matches
		assertEquals("false/false", auth("role=admin&rule=delete"));
		// The standard profiler gives a different answer for the same role.
		assertEquals("false/true", auth("profiler=standard&role=admin"));
		assertEquals("false/true", auth("logout=basic"));
	}

	@Test
	public void multipartFieldAndFileReachTheMethod() throws Exception {
		// A multipart body built by hand with boundary XyZ and CRLF line ends; the è, encoded as
		// UTF-8, must come back decoded.
		String field = "--XyZ\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nTitolo \u00e8\r\n";
		String file = "--XyZ\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"a.txt\"\r\n\r\nciao file\r\n";
		// Sent once with the file part and once without; without it, doc must be null.
		for (boolean withFile : new boolean[] { true, false }) {
			byte[] form = (field + (withFile ? file : "") + "--XyZ--\r\n").getBytes("UTF-8");
			Map<?, ?> result = (Map<?, ?>) ((Map<?, ?>) JSONValue.parse(body(open("POST", "/app/services/upload", "multipart/form-data; boundary=XyZ", form)))).get("result");
			assertEquals("Titolo \u00e8", result.get("title"));
			assertEquals(withFile ? "a.txt:ciao file" : null, result.get("doc"));
		}
	}

	@Test
	public void jawrServesTheBundlesOfTheConfFolder() throws Exception {
		// The bundles svc.js and svc.css are served with their content, and a bundle that doesn't
		// exist gives 404.
		assertTrue(get("/jawr/js/N1/bundles/svc.js").contains("svcBundle"));
		assertTrue(get("/jawr/css/N1/bundles/svc.css").contains(".svc-bundle"));
		assertEquals(404, open("GET", "/jawr/js/N1/bundles/none.js", null, null).getResponseCode());
	}

	@Test
	public void savedRequestParametersComeBackFromTheCookie() throws Exception {
		get("/app/services/params?op=save&name=Bob&note=a%26b+c");
		Map<?, ?> loaded = result("/app/services/params?op=load");
		assertEquals(Arrays.asList("Bob", "a&b c"), Arrays.asList(loaded.get("name"), loaded.get("note")));
		get("/app/services/params?op=remove");
		loaded = result("/app/services/params?op=load");
		assertEquals(Arrays.asList(null, null), Arrays.asList(loaded.get("name"), loaded.get("note")));
	}

	@Test
	public void requestHelpers() throws Exception {
		Map<?, ?> result = result("/app/services/helpers?a=&b=+&x=1");
		assertEquals(Arrays.asList("stored", "second", "otherwise"), Arrays.asList(result.get("a"), result.get("b"), result.get("c")));
		assertEquals("f1();\nf2();", result.get("js"));
		String qs = (String) result.get("qs");
		// substring(1) drops the leading character, and the pairs are compared as a set because
		// their order is not fixed.
		assertEquals(new HashSet<String>(Arrays.asList("a=", "b=+", "x=1")), new HashSet<String>(Arrays.asList(qs.substring(1).split("&"))));
		// The full URL is built from the path with the server's scheme, host and port.
		assertEquals(url("/app/x"), result.get("url"));
	}
}
