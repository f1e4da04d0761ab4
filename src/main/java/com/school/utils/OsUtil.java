/*
 * Static device helpers: build model, device and SDK level, a KitKat-or-newer check, and
 * dp-to-pixel conversion from the screen's densityDpi.
 */
package com.school.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class OsUtil {
	public static String getModelName() {
		return android.os.Build.MODEL;
	}

	public static String getDeviceName() {
		return android.os.Build.DEVICE;
	}

	public static int getOSVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * Scale is densityDpi/160 and the product is truncated, e.g. 480 dpi and 10 dp give 30 px,
	 * while 240 dpi and 3 dp give 4.5, which becomes 4.
	 */
	public static int getPX(Context context, float dp) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int density = dm.densityDpi;
		float scale= density/160.0F;
		int px = (int)(dp * scale);
		
		return px;
	}
	
	/**
	 * True on API level 19 (KitKat) and above.
	 */
	public static boolean isKitkat(){
		boolean retFlag = false;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			retFlag = true;
		
		return retFlag;
	}
}
