package com.calnerix.watermelonraised.http;

/**
 * Builds the addresses of files (images) the server serves, from the server base HttpData.connect_url.
 */
public class HttpUtils {

	/**
	 * Server base + path, e.g. "imgs/a.png" gives connect_url + "imgs/a.png". A leading "/" on the
	 * path is dropped so the base's own slash is not doubled. A null or empty path gives "", which
	 * the image loader treats as an empty uri (its placeholder is shown).
	 */
	public static String getImageDownloadPath(String path) {
		if (path == null || path.length() == 0) {
			return "";
		}
		String p = path;
		// Every leading slash goes, e.g. "//imgs/a.png" gives "imgs/a.png", and "/" alone gives
		// connect_url itself.
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		return HttpData.connect_url + p;
	}
}
