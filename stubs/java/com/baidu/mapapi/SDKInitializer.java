package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: initialising needs nothing here.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
