/*
 * Fetches the example's tag pages and checks that given fragments of HTML appear in them. page()
 * gets a path and asserts that each fragment is contained, reporting the fragment and the whole
 * page on failure. Checking by containment lets the rest of each page change without breaking the
 * test. One test changes the JVM default time zone, which the server shares, and puts it back
 * afterwards.
 */
package it.misator.we;

import static it.misator.we.ExampleServer.get;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.TimeZone;

import org.junit.Test;

/**
 * The am-web tags in the example's pages /app/tags/&lt;page&gt; (TagsController, WEB-INF/jsp/tags), one
 * test per group of tags, each with a harmless mistake the tags handle (unknown key, missing attribute).
 */
public class TagLibraryTest {

	private static String page(String path, String... parts) throws Exception {
		String page = get(path);
		for (String part : parts) {
			// The message holds the fragment and the full page, so a failure shows what was
			// rendered instead.
			assertTrue(part + " in " + page, page.contains(part));
		}
		return page;
	}

	@Test
	public void templateWhenMessageAndProperty() throws Exception {
		String page = page("/app/tags/basic", "<title>Tags Ada</title>", "<div id=\"basic\">",
				"<p id=\"when\">basic</p>", "<p id=\"arg\">Ciao Ada, hai 3 messaggi</p>",
				"<p id=\"args\">Ciao Bea, hai 2 messaggi</p>", "<p id=\"body\">testo del body</p>", "<p id=\"prefix\">Salvato</p>",
				"<p id=\"property\">it_IT it</p>");
		// The paragraph guarded for the form page must not appear on the basic page.
		assertFalse(page, page.contains("<p>form</p>"));
	}

	@Test
	public void htmlTagsEncodeAndLocalizeAndSelectMarksValues() throws Exception {
		// size=M marks option M as selected; in the href the '&' is written as &amp; and the space
		// as '+'.
		page("/app/tags/form?size=M",
				"<a href=\"/app/tags/basic?who=Ada+Byron&amp;n=1\" title=\"Vai\" id=\"link\">link</a>",
				"<a id=\"nohref\">no href</a>", "<img src=\"/img/logo.png\" alt=\"Logo\"",
				"<input type=\"image\" src=\"/img/go.png?v=a+b\" title=\"Invia\"",
				"<form action=\"/app/tags/form\" method=\"get\"><select name=\"colors\"  multiple=\"multiple\">",
				"<option value=\"red\" selected=\"selected\">", "<option value=\"green\">green",
				"<option value=\"blue\" selected=\"selected\">", "<option value=\"S\">S",
				"<option value=\"M\" selected=\"selected\">", "<input type=\"submit\" value=\"Invia\"  /></form>",
				"<form action=\"/app/tags/form\" ><select name=\"colors\"  multiple=\"multiple\"><option value=\"red\">red",
				"<option value=\"green\" selected=\"selected\">", "<select name=\"colors\" id=\"n\"><option value=\"red\">red");
	}

	@Test
	public void errorAndErrorBlockWriteTheZoneMessages() throws Exception {
		// Unknown message keys are rendered as ???key??? instead of failing the page.
		page("/app/tags/errors", "<div id=\"name\"><ul class=\"warn form\"><li>Il campo Nome ",
				"<div id=\"new\"><ul><li>???tags.unknown???</li></ul></div>",
				"obbligatorio</li></ul><p class=\"ok\">Dati validi</p></div>",
				"<div id=\"block\"><div class=\"block\"><p>Correggi:</p><b>???tags.unknown???</b></div></div>",
				"<div id=\"none\"></div>");
	}

	@Test
	public void guardsAndProfileFollowTheLoggedProfile() throws Exception {
		String page = page("/app/tags/profile?user=mario", "<p id=\"admin\">", "<p id=\"nodelete\">",
				"<p id=\"name\">mario MARIO </p>");
		// The guards leave out both the delete paragraph and the not-admin paragraph.
		assertFalse(page, page.contains("<p id=\"delete\">") || page.contains("<p id=\"notadmin\">"));
	}

	@Test
	public void textTagsTransformCompareAndCountDays() throws Exception {
		// q is <x> once decoded, which must be output escaped as &lt;x&gt;.
		page("/app/tags/text?q=%3Cx%3E", "<p id=\"replace\">HELL0 W0RLD</p>", "<p id=\"truncate\">hello...</p>",
				"<span>hello<a href=\"javascript:void(0)\" class=\"truncatedTextLink\">...</a></span><span style=\"display:none\">hello world</span>",
				"<p id=\"strip\">bold  text</p>", "<p id=\"capitalize\">Mario Rossi</p>",
				"<p id=\"urlencode\">a+b%26c</p>", "<p id=\"clean\">room ###</p>",
				"<p id=\"out\">red | blue &lt;x&gt;</p>", "<p id=\"set\">red+blue</p>", "<p id=\"outs\">|ciao</p>",
				"<p id=\"compare\">-2 1 1</p>", "<p id=\"date\">01/03/2020 9 09/03/2020</p>");
	}

	@Test
	public void dateCountsWholeDaysAcrossDaylightSaving() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Europe/Rome has daylight saving changes, and the tag must still count 2 whole days
		// across one; the server uses this JVM default.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
		try {
			page("/app/tags/text", "<p id=\"dst\">2</p>");
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void folderIncludesRunsActionsAndFetchesUrls() throws Exception {
		// The fragments fix both the order of the items and which of them are wrapped in a box.
		page("/app/tags/folder", "<ul id=\"include\"><li class='f'>due</li><li class='f'>uno</li></ul>",
				"<div id=\"method\"><p class='m'>tre</p><p class='m'><div class=\"box\">file 2.html</div>",
				"</p><p class='m'><div class=\"box\">file 1.html</div>", "<div id=\"http\">fetched 3.txt",
				"</p><p class='m'>zero</p></div>", "<div id=\"plain\"><span>tre</span></div>", "<div id=\"missing\"></div>");
	}

	@Test
	public void rssFeedParsesBodyAndUrlAndRssSortOrders() throws Exception {
		page("/app/tags/rss", "<p id=\"inline\">Inline [[Item (", "): Only]]</p>",
				"<p id=\"sorted\">Remote: New Mid Old null</p>");
		String bad;
		try {
			bad = get("/app/tags/rss?bad=1");
		} catch (IOException aborted) {
			// the failure comes after the page's first part was sent, so the response ends early
			bad = "";
		}
		// Whether the response broke off or finished, the sorted paragraph must not be there.
		assertFalse(bad, bad.contains("<p id=\"sorted\">"));
	}
}
