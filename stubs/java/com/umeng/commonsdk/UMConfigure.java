package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the Umeng common SDK, which no registry serves: initialising needs nothing here,
 * as no Umeng server can be had.
 */
public class UMConfigure {

	public static final int DEVICE_TYPE_PHONE = 1;

	public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
	}
}
