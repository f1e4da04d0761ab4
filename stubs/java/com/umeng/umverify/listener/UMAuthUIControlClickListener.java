package com.umeng.umverify.listener;

import android.content.Context;

/**
 * Stand-in for the Umeng verify SDK, which no registry serves: told of clicks on the login page's
 * own controls.
 */
public interface UMAuthUIControlClickListener {

	void onClick(String code, Context context, String jsonString);
}
