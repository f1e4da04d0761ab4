package com.velvalia.hcicloudsdk.common.utils;

import android.util.Log;

/**
 * The cloud SDK's log.
 */
public class CloudLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
