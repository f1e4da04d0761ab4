/*
 * Wraps android.util.Log so every tag gets the "AppLog-" prefix; for example, tag "Main" logs as
 * "AppLog-Main". All four levels are silenced together through the static isOpenLog flag, which
 * stays on until openLog(false) is called.
 */
package com.sc.tk.utils;

import android.util.Log;

public class LogUtil {

	private static boolean isOpenLog = true;
	private static final String LOG_TAG = "AppLog-";

	public static void openLog(boolean isOpen) {
		isOpenLog = isOpen;
	}

	/**
	 * 输出错误日志
	 * 
	 */
	public static void e(String TAG, String messages) {
		if (isOpenLog) {
			Log.e(LOG_TAG + TAG, messages);
		}
	}

	/**
	 * 输出警告日志
	 * 
	 */
	public static void w(String TAG, String messages) {
		if (isOpenLog) {
			Log.w(LOG_TAG + TAG, messages);
		}
	}

	/**
	 * 输出信息日志
	 * 
	 */
	public static void i(String TAG, String messages) {
		if (isOpenLog) {
			Log.i(LOG_TAG + TAG, messages);
		}
	}

	/**
	 * 输出调试日志
	 * 
	 */
	public static void d(String TAG, String messages) {
		if (isOpenLog) {
			Log.d(LOG_TAG + TAG, messages);
		}
	}

}
