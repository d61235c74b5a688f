// Stand-in for the maker's it.misator.utils library (not served by any registry),
// written from the callers of it.misator.we.
package it.misator.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lowercase hex.
 */
public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private MD5() {
	}

	/**
	 * The MD5 digest of the UTF-8 bytes of text, as 32 lowercase hex digits; null when text is null.
	 */
	public static String cypher(String text) {
		if (text == null) {
			return null;
		}
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 not available", e);
		}
		byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
		char[] out = new char[hash.length * 2];
		for (int i = 0; i < hash.length; i++) {
			out[2 * i] = HEX[(hash[i] >> 4) & 0x0f];
			out[2 * i + 1] = HEX[hash[i] & 0x0f];
		}
		return new String(out);
	}
}
