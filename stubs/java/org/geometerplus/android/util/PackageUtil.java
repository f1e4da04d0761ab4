/*
 * Stand-in for the FBReader engine (org.geometerplus.android), which no registry serves: whether some
 * installed screen answers an intent.
 */
package org.geometerplus.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public abstract class PackageUtil {
	public static boolean canBeStarted(Context context, Intent intent, boolean checkSignature) {
		return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
	}
}
