package com.sc.tk.utils;

import android.util.Base64;

/**
 * Standard Base64 (no line breaks) of bytes.
 */
public class BASE64Util {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
