/*
 * Drives the example webapp through ExampleServer and checks the HTML or JSON it returns: dispatch
 * of /app/controller/method URLs, the 404 error screen, boxes, language switching, reloading with
 * ricarica, JSON output, and flash messages across a redirect or cookie. All tests share one
 * server and one session cookie, so a test that changes shared state (the session language, the
 * definition files on disk, the default cookie handler) puts it back in a finally block. One test
 * uses MessageResources directly on a temporary directory, without the server.
 */
package it.misator.we;

import static it.misator.we.ExampleServer.body;
import static it.misator.we.ExampleServer.get;
import static it.misator.we.ExampleServer.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import it.misator.we.util.messages.MessageResources;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;

/**
 * The request pipeline, run in the example webapp.
 */
public class PipelineTest {

	@Test
	public void startLoadsSettingsMessagesScreensAndRunsTheInitController() throws Exception {
		// The first request of the run may also be the one that starts the server and runs the
		// init controller.
		String page = get("/app/home/index");
		assertTrue(page, page.contains("<title>Home</title>"));
		assertTrue(page, page.contains("<h1>Esempio</h1>"));
		assertTrue(page, page.contains("<p id=\"started\">"));
		// The started paragraph must hold the value the init controller stored, not a missing one.
		assertFalse(page, page.contains("<p id=\"started\">null"));
	}

	@Test
	public void dispatchRunsTheMethodAndRendersTheScreenAndOption() throws Exception {
		assertTrue(get("/app/home/index").contains("<p id=\"home\">home index"));
		// The name query parameter reaches the screen's title.
		assertTrue(get("/app/home/other?name=Bob").contains("<title>Other Bob</title>"));
		String cart = get("/app/shop/cart/view");
		assertTrue(cart, cart.contains("<title>Cart</title>") && cart.contains("<li>Carrello</li>"));
		// the internal state CONTROLLER_STATE_SKIP_END skips end, so no JSON is written
		String noEnd = get("/app/home/noEnd?response=json");
		// Despite response=json the body is the HTML box, which shows that end never ran.
		assertTrue(noEnd, noEnd.startsWith("<div class=\"box\"><p id=\"home\">"));
	}

	@Test
	public void unknownControllerOrMethodAnswers404WithTheErrorScreen() throws Exception {
		// open() only prepares the request; getResponseCode() sends it.
		HttpURLConnection connection = open("GET", "/app/nothing/index", null, null);
		assertEquals(404, connection.getResponseCode());
		// body() reads the error stream here, because 404 is at least 400.
		String page = body(connection);
		assertTrue(page, page.contains("<p id=\"errore\">") && page.contains("<p id=\"err\">Controller inesistente</p>"));
		connection = open("GET", "/app/home/missing", null, null);
		assertEquals(404, connection.getResponseCode());
		page = body(connection);
		assertTrue(page, page.contains("<p id=\"err\">Metodo inesistente</p>"));
	}

	@Test
	public void anIncludedAppUrlRendersAsABox() throws Exception {
		String page = get("/app/home/boxes");
		assertTrue(page, page.contains("<title>Boxes</title>"));
		// (?s) lets . match newlines; the box holding home/index must appear right after the page
		// paragraph, inside the page.
		assertTrue(page, page.matches("(?s).*<p id=\"page\">page</p><div class=\"box\"><p id=\"home\">home index.*</div>.*"));
	}

	@Test
	public void languageSwitchesTheMessagesWithFallbackToTheBaseBundle() throws Exception {
		// The language is kept in the session, so the finally block sets Italian back for the
		// tests that expect Italian text.
		try {
			String page = get("/app/home/index?language=en_US");
			assertTrue(page, page.contains("<h1>Example</h1>") && page.contains("Hello"));
			// home.note is only in the base bundle
			assertTrue(page, page.contains("<li>Nota</li>"));
			// No language parameter, yet the page is still English: the choice stuck to the
			// session.
			assertTrue(get("/app/home/index").contains("<h1>Example</h1>"));
		} finally {
			get("/app/home/index?language=it_IT");
		}
	}

	@Test
	public void messageResourcesReadEachListedFileAndMatchWholeLocales() throws Exception {
		// Four files: a base bundle, a Spanish bundle, a dotted base name and a .txt file.
		Path dir = Files.createTempDirectory("messages");
		Files.write(dir.resolve("messages.properties"), "greeting=Ciao".getBytes(StandardCharsets.ISO_8859_1));
		Files.write(dir.resolve("labels_es.properties"), "greeting=Hola".getBytes(StandardCharsets.ISO_8859_1));
		Files.write(dir.resolve("site.labels.properties"), "title=Esempio".getBytes(StandardCharsets.ISO_8859_1));
		Files.write(dir.resolve("notes.txt"), "note=Nota".getBytes(StandardCharsets.ISO_8859_1));
		MessageResources resources = new MessageResources();
		// The assertions show that the first call picks up the .properties files and the second,
		// given "txt", the .txt file.
		resources.loadMessagesFrom(dir.toString());
		resources.loadMessagesFrom(dir.toString(), "txt");
		// "messages" ends with "es" but is no Spanish bundle
		assertEquals("Hola", resources.getMessage(new Locale("es"), "greeting"));
		// site.labels.properties has no locale suffix, and its key is still found for an Italian
		// locale.
		assertEquals("Esempio", resources.getMessage(Locale.ITALY, "title"));
		// This key comes only from notes.txt, so it is found only because of the second load call.
		assertEquals("Nota", resources.getMessage(Locale.ITALY, "note"));
	}

	@Test
	public void ricaricaReloadsScreensMessagesAndInitControllers() throws Exception {
		// Relative paths resolve against the working directory, which must be the project root,
		// the same root the server serves example/webapp from.
		Path screens = Paths.get("example/webapp/WEB-INF/wini/screendefinitions.xml");
		Path messages = Paths.get("example/webapp/WEB-INF/wini/messages/messages.properties");
		byte[] screensText = Files.readAllBytes(screens);
		byte[] messagesText = Files.readAllBytes(messages);
		// The init controller's counter before any change; it must go up by exactly one on reload.
		String started = started(get("/app/home/index"));
		try {
			Files.write(screens, new String(screensText, StandardCharsets.UTF_8)
					.replace(">Home</parameter>", ">Casa</parameter>").getBytes(StandardCharsets.UTF_8));
			Files.write(messages, new String(messagesText, StandardCharsets.UTF_8)
					.replace("site.title=Esempio", "site.title=Nuovo").getBytes(StandardCharsets.UTF_8));
			// Editing the files alone changes nothing, because the definitions are held in memory
			// until a reload.
			assertTrue(get("/app/home/index").contains("<title>Home</title>"));
			// ricarica=s rereads screens and messages and runs the init controllers again.
			String page = get("/app/home/index?ricarica=s");
			assertTrue(page, page.contains("<title>Casa</title>") && page.contains("<h1>Nuovo</h1>"));
			assertEquals(Integer.parseInt(started) + 1, Integer.parseInt(started(page)));
		} finally {
			Files.write(screens, screensText);
			Files.write(messages, messagesText);
			get("/app/home/index?ricarica=s");
		}
	}

	@Test
	public void anInitControllerNamedOnItsOwnLineRuns() throws Exception {
		Path controllers = Paths.get("example/webapp/WEB-INF/wini/controllerdefinitions.xml");
		byte[] controllersText = Files.readAllBytes(controllers);
		String started = started(get("/app/home/index"));
		try {
			// The class name is wrapped in newlines and spaces inside its item; the reload must
			// still find and run it.
			Files.write(controllers, new String(controllersText, StandardCharsets.UTF_8)
					.replace("<item>example.controller.StartController</item>", "<item>\n    example.controller.StartController\n  </item>")
					.getBytes(StandardCharsets.UTF_8));
			// A run of the init controller shows up as the counter going up by one.
			assertEquals(Integer.parseInt(started) + 1, Integer.parseInt(started(get("/app/home/index?ricarica=s"))));
		} finally {
			Files.write(controllers, controllersText);
		}
	}

	private static String started(String page) {
		// The whole page must match for the digits to be captured; with no match, replaceFirst
		// returns the page unchanged and parseInt then throws.
		return page.replaceFirst("(?s).*<p id=\"started\">(\\d+)</p>.*", "$1");
	}

	@Test
	public void responseJsonWritesJoutAndPrintJsonResultWritesTheMessages() throws Exception {
		// With response=json the content type is JSON and the body is just the object the method
		// wrote.
		HttpURLConnection connection = open("GET", "/app/home/json?response=json&name=x", null, null);
		assertTrue(connection.getContentType().startsWith("application/json"));
		assertEquals("{\"hello\":\"x\"}", body(connection).trim());

		// Without response=json this method still answers with JSON: the result plus the success,
		// warning and error lists.
		JSONObject json = (JSONObject) JSONValue.parse(get("/app/home/result?name=Ann"));
		assertEquals("Ann", ((JSONObject) json.get("result")).get("name"));
		// A success entry has its type, label, the message resolved in Italian with its argument,
		// and the raw args; the parsed maps and lists are compared by equals.
		assertEquals(JSONValue.parse("[{\"type\":\"saved_home.saved\",\"label\":\"home.saved\",\"message\":\"Salvato Ann\",\"args\":[\"Ann\"]}]"),
				json.get("successes"));
		assertEquals(1, ((java.util.List<?>) json.get("warnings")).size());
		assertEquals(0, ((java.util.List<?>) json.get("errors")).size());
	}

	@Test
	public void aRedirectCarriesTheMessagesOnceUnderASessionToken() throws Exception {
		// Redirects are not followed, so the 302 and its Location are visible.
		HttpURLConnection connection = open("GET", "/app/home/save?name=Ugo", null, null);
		assertEquals(302, connection.getResponseCode());
		String location = connection.getHeaderField("Location");
		assertTrue(location, location.startsWith("/app/home/index?sessionToken="));
		// Location is a path, and get() prefixes the server's host and port to it.
		String page = get(location);
		assertTrue(page, page.contains("<li>Salvato Ugo</li>"));
		// A second visit with the same token shows nothing: the messages are handed out only once.
		page = get(location);
		assertFalse(page, page.contains("Salvato Ugo"));
	}

	@Test
	public void aFlashMessageCookieIsReadWhole() throws Exception {
		String json = "{\"successes\":[{\"type\":\"saved_home.saved\",\"label\":\"home.saved\",\"args\":[\"Ugo-Bo\"]}]}";
		// The shared handler is saved and switched off so that the hand-written Cookie header is
		// the only cookie sent; the finally block puts it back.
		CookieHandler cookies = CookieHandler.getDefault();
		CookieHandler.setDefault(null);
		try {
			HttpURLConnection connection = open("GET", "/app/home/index?sessionToken=tk1", null, null);
			// Set before body() sends the request. The cookie is named after the token, its value
			// is the URL-encoded JSON, and the argument holding a hyphen must come back intact.
			connection.setRequestProperty("Cookie", "tk1=" + URLEncoder.encode(json, "UTF-8"));
			String page = body(connection);
			assertTrue(page, page.contains("<li>Salvato Ugo-Bo</li>"));
		} finally {
			CookieHandler.setDefault(cookies);
		}
	}

	@Test
	public void sessionCounterCountsTheSessionsOpened() throws Exception {
		JSONObject before = (JSONObject) JSONValue.parse(get("/app/home/sessions?response=json"));
		CookieHandler cookies = CookieHandler.getDefault();
		// With no cookie handler no session cookie is sent, so each of the two requests opens a
		// new session.
		CookieHandler.setDefault(null);
		try {
			get("/app/home/index");
			get("/app/home/index");
		} finally {
			CookieHandler.setDefault(cookies);
		}
		JSONObject after = (JSONObject) JSONValue.parse(get("/app/home/sessions?response=json"));
		// json-simple parses integers as Long, hence the casts; created and current must both go
		// up by exactly two.
		assertEquals((Long) before.get("created") + 2, after.get("created"));
		assertEquals((Long) before.get("current") + 2, after.get("current"));
		assertTrue((Long) after.get("peak") >= (Long) after.get("current"));
	}
}
