/*
 * Stand-in for the FBReader engine (org.geometerplus.android), which no registry serves: the screen
 * orientation handed on from one reader screen to the next (extra "fbreader.orientation").
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Intent;

public abstract class OrientationUtil {
	private static final String KEY = "fbreader.orientation";

	public static void startActivity(Activity current, Intent intent) {
		current.startActivity(intent.putExtra(KEY, current.getRequestedOrientation()));
	}

	public static void setOrientation(Activity activity, Intent intent) {
		if (intent != null && intent.hasExtra(KEY)) {
			activity.setRequestedOrientation(intent.getIntExtra(KEY, activity.getRequestedOrientation()));
		}
	}
}
