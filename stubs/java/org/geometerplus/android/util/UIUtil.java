/*
 * Stand-in for the FBReader engine (org.geometerplus.android), which no registry serves: error messages as
 * a toast.
 */
package org.geometerplus.android.util;

import android.content.Context;
import android.widget.Toast;

public abstract class UIUtil {
	public static void showErrorMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
