/*
 * Null-tolerant wrappers around Base64Coder that encode a string or byte array to Base64 text and
 * decode Base64 text back to bytes.
 */
package com.calnerix.watermelonraised.utils.base64;

public class Base64Encrypt {

	public static String getBASE64(String s) {
		if (s == null)
			return null;
		return Base64Coder.encodeString(s);
	}

	public static String getBASE64_byte(byte[] bt) {
		if (bt == null)
			return null;
		return new String(Base64Coder.encode(bt));
	}

	public static byte[] getByteArrFromBase64(String base64) throws Exception {
		if (base64 == null)
			return null;
		return Base64Coder.decode(base64);
	}

}
