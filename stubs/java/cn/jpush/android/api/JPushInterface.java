package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush Android SDK, which no registry serves (the served jiguang-sdk is the
 * server API): no push server can be had, so there is no registration id; the push service only
 * keeps whether it is stopped.
 */
public class JPushInterface {

	private static volatile boolean stopped;

	public static String getRegistrationID(Context context) {
		return "";
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void setAlias(Context context, int sequence, String alias) {
	}
}
