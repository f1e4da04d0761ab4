/*
 * Stores two strings in SharedPreferences, each written with a synchronous commit: a web data
 * value in the app's default preferences and a UUID in the private "user_save" file. Every method
 * swallows exceptions, so callers see either the stored value or a default.
 */
package com.school.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedUtil {
	private static final String user_save = "user_save";

	/**
	 * 初始化SharedPreference缓存
	 * 
	 * @param context
	 * @return SharedPreferences
	 */

	private static SharedPreferences getSharedPreferences(Context context) {

		SharedPreferences spf = null;

		try {

			// On failure this returns null, so the callers' chained calls throw and land in their
			// own catch blocks.
			spf = PreferenceManager.getDefaultSharedPreferences(context);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return spf;

	}

	/**
	 * 设置网页WebData数据
	 * 
	 * @param context
	 * @param value
	 */

	public static void setShareWebData(Context context, String value) {

		try {

			getSharedPreferences(context).edit().putString("WebData", value).commit();

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * 获取网页WebData数据
	 * 
	 * @param context
	 * @return
	 */

	public static String getShareWebData(Context context) {

		// "Welcome" is returned when nothing is stored or when reading fails.
		String defaltString = "Welcome";

		try {

			defaltString = getSharedPreferences(context).getString("WebData", defaltString);

		} catch (Exception e) {

		}

		return defaltString;

	}

	/**
	 * 保存用户的UUID
	 * 
	 * @param mContext
	 * @param uuidStr
	 */
	public static void setUUID(Context mContext, String uuidStr) {

		try {
			SharedPreferences settings = mContext.getSharedPreferences(user_save, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("UUID", uuidStr);
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取保存的用户UUID
	 * 
	 * @param mContext
	 */
	public static String getUUID(Context mContext) {
		// An empty string means no UUID was saved or it could not be read.
		String id = "";
		try {
			SharedPreferences settings = mContext.getSharedPreferences(user_save, Context.MODE_PRIVATE);
			id = settings.getString("UUID", id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

}
