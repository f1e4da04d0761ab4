/*
 * Calls View.postOnAnimation, available from API 16, as the TargetApi annotation marks.
 */
package com.alrovia.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	public static void postOnAnimation(View v, Runnable action) {
		v.postOnAnimation(action);
	}
}
