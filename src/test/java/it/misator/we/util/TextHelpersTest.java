/*
 * Checks three text helpers of Utility: stripping tags except a list of allowed ones, closing tags
 * left open, and removing named parameters from a query string.
 */
package it.misator.we.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextHelpersTest {

	@Test
	public void stripTagsKeepsOnlyTheAllowedTags() {
		// p and script are removed while the text inside them stays, and the expected output has
		// two spaces before x.
		assertEquals("a <b>bold</b>  x", Utility.stripTags("<p>a <b>bold</b> <script>x</script>", "b,i"));
		assertEquals("no tags ", Utility.stripTags("no tags ", "b"));
	}

	@Test
	public void balanceTagsClosesTheOpenTagsInnermostFirst() {
		assertEquals("<b><i>x</i></b>", Utility.balanceTags("<b><i>x", "b,i"));
		// Already balanced text, with a self-closing br, comes back unchanged.
		assertEquals("<b>x</b> <br/>", Utility.balanceTags("<b>x</b> <br/>", "b"));
		// a tag cut off at the end of the text is dropped before closing
		assertEquals("<p>one </p>", Utility.balanceTags("<p>one <a hre", "<p>one <a href=\"x\">two</a></p>", "p,a"));
	}

	@Test
	public void prunedQueryStringDropsTheNamedParameters() {
		// Only names that match exactly are dropped, so idx stays, and flag, which has no '=', is
		// kept.
		assertEquals("a=1&idx=3&flag", Utility.getPrunedQueryString("a=1&id=2&idx=3&flag&sessionToken=x", "id", "sessionToken").toString());
		// When every parameter is dropped, the result is empty.
		assertEquals("", Utility.getPrunedQueryString("id=2", "id").toString());
	}
}
