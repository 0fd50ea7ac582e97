package com.calnerix.watermelonraised.utils.base64;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 coding for Base64Encrypt, done by android.util.Base64 without line breaks (NO_WRAP).
 */
public class Base64Coder {

	/**
	 * Encodes the UTF-8 bytes of s, e.g. "abc" gives "YWJj".
	 */
	public static String encodeString(String s) {
		try {
			// UTF-8 is a charset every Java runtime must support, so the catch below is not
			// expected to run.
			return new String(encode(s.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Encodes in as Base64 characters, padded with "=", on one line.
	 */
	public static char[] encode(byte[] in) {
		// Four characters per three bytes, rounded up, e.g. 4 bytes give 8 characters ending in
		// "==".
		return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
	}

	/**
	 * Decodes Base64 text back to bytes; throws IllegalArgumentException on text of a malformed
	 * length.
	 */
	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.NO_WRAP);
	}
}
