/*
 * Stand-in for the FBReader engine (org.geometerplus.android), which no registry serves: the local server
 * that handed the book's own audio and video to the players. It is not run here: the
 * connection has no port.
 */
package org.geometerplus.android.fbreader.httpd;

public class DataService {
	public static class Connection {
		public int getPort() {
			return -1;
		}
	}
}
