/*
 * Reads and sets one activity window's brightness on a 0–255 scale by converting to and from the
 * window's 0–1 screenBrightness attribute. A value of zero or below hands brightness back to the
 * system.
 */
package com.alrovia.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Activity亮度管理
 */


public class ActivityBrightManager {

	/**
	 * 获取Activity亮度值
	 */
	public static int getBrightness(Activity activity) {
		// 128 is returned when the window has no override (screenBrightness 0 or negative) or when
		// reading fails; otherwise, for example, 0.5 gives (int) 127.5 = 127.
		int brightness = 128;
		try {
			WindowManager.LayoutParams params = activity.getWindow().getAttributes();
			if (params.screenBrightness > 0)
				brightness = (int) (params.screenBrightness * 255);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return brightness;
	}

	/**
	 * 设置Activity亮度 <= 0 为系统默认值
	 * @param brightness
	 */
	public static void setBrightness(Activity activity, int brightness) {
		try {
			WindowManager.LayoutParams params = activity.getWindow().getAttributes();
			// A value of 0 or below stores -1, meaning no override; for example, 51 becomes 0.2.
			params.screenBrightness = brightness <= 0    ? -1 : (float) brightness / 255;
			activity.getWindow().setAttributes(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
