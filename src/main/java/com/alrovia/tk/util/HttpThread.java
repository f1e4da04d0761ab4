package com.alrovia.tk.util;

import android.os.Handler;

/**
 * The bank module exists twice in the app (com.sc.tk and com.alrovia.tk); this module's request
 * thread is com.sc.tk.net.HttpThread. It adds the answer clean-up this module's callers use.
 */
public class HttpThread extends com.sc.tk.net.HttpThread {

	public HttpThread(Handler handler) {
		super(handler);
	}

	/**
	 * The server's answers start with a byte order mark; it is dropped before the JSON is parsed.
	 */
	public static String JSONTokener(String str) {
		if (str != null && str.startsWith("\ufeff")) {
			return str.substring(1);
		}
		return str;
	}
}
