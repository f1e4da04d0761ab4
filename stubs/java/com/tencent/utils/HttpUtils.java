package com.tencent.utils;

/**
 * Stand-in for the Tencent QQ SDK's HTTP helper, which no registry serves: the exceptions an
 * open API request reports.
 */
public class HttpUtils {

	public static class HttpStatusException extends Exception {
		private static final long serialVersionUID = 1L;

		public HttpStatusException(String message) {
			super(message);
		}
	}

	public static class NetworkUnavailableException extends Exception {
		private static final long serialVersionUID = 1L;

		public NetworkUnavailableException(String message) {
			super(message);
		}
	}
}
