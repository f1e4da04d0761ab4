package com.sc.tk.utils;

import android.app.Activity;
import android.graphics.Rect;

/**
 * View measures.
 */
public class ViewUtil {

	/** Height of the status bar in pixels: the top of the window's visible frame. */
	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		if (frame.top > 0) {
			return frame.top;
		}
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
