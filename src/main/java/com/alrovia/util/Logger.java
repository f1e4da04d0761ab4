package com.alrovia.util;

import android.util.Log;

/**
 * 日志工具：按级别写入 android.util.Log
 */
public class Logger {

	/** logcat 单条长度上限，长文本按此分段 */
	private static final int MAX_LEN = 3000;

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * 长文本（如完整的请求参数、返回的 json）分段输出
	 */
	public static void b(String tag, String msg) {
		String text = String.valueOf(msg);
		for (int start = 0; start < text.length(); start += MAX_LEN) {
			Log.i(tag, text.substring(start, Math.min(text.length(), start + MAX_LEN)));
		}
	}
}
