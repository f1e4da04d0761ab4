package org.zenlavia.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The framework's own stored settings (its version and where its jars lie), kept in the
 * application's shared preferences so that a later start finds them.
 */
public class MyProperty {

	private final SharedPreferences prefs;

	public MyProperty(FrameworkFactory factory, Context context) {
		prefs = context.getSharedPreferences("zenlavia_framework", Context.MODE_PRIVATE);
	}

	public String getProperty(String key) {
		return prefs.getString(key, null);
	}

	public String getProperty(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public void setProperty(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
}
