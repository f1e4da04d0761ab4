/*
 * Reuses one static Toast, so a new message replaces the one on screen instead of queuing behind
 * it. The first call's context creates it, later calls only change its text and duration, and
 * cancelMsg hides it.
 */
package com.sc.tk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	private static Toast mToast;

	/**
	 * 屏幕中间提示
	 * 
	 * @param msg
	 *            要显示的内容
	 */
	public final static void showMsg(Context context, String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		} else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_LONG);
		}
		mToast.show();
	}

	/**
	 * 取消屏幕中间提示
	 */
	public final static void cancelMsg() {
		if (mToast != null) {
			mToast.cancel();
		}
	}
}
