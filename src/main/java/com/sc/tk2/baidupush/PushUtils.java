package com.sc.tk2.baidupush;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.baidu.android.pushservice.PushManager;

/**
 * The push binding of this device. The app's push receiver keeps the push user id and channel id
 * it is bound under in the default preferences ("push_userid", "push_channlid"); the feedback
 * requests send them so that replies come back to this device.
 */
public class PushUtils {

	/** Binds this device to the push service with the app's api_key meta-data. */
	public static void initBaiduPush(Activity activity) {
		String apiKey = null;
		try {
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			if (meta != null) {
				apiKey = meta.getString("api_key");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		PushManager.startWork(activity.getApplicationContext(), 0, apiKey);
	}

	/** { push user id, channel id }, each null while the device is not bound. */
	public static String[] getPushInfo(Context context) {
		android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return new String[] { sp.getString("push_userid", null), sp.getString("push_channlid", null) };
	}
}
