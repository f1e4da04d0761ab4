/*
 * Stand-in for the FBReader engine (org.geometerplus.android), which no registry serves: the address a
 * player is given for a media file of the book: a web address stays as it is; a file inside the
 * book would be served by the local server, which is not run here (null).
 */
package org.geometerplus.android.fbreader.httpd;

public abstract class DataUtil {
	public static String buildUrl(String mime, String path) {
		return path != null && (path.startsWith("http:") || path.startsWith("https:")) ? path : null;
	}

	public static String buildUrl(DataService.Connection connection, String mime, String path) {
		if (path != null && (path.startsWith("http:") || path.startsWith("https:"))) {
			return path;
		}
		if (connection == null || connection.getPort() < 0) {
			return null;
		}
		return "http://127.0.0.1:" + connection.getPort() + "/" + path;
	}
}
