package org.zenlavia.app;

import android.content.Context;

/**
 * Readies the framework's environment before it starts: makes the framework's folder.
 */
public class init {

	public static void init(Context context, PropertyInstance property) {
		FrameworkFactory.getInstance().getZenlaviaDir(context);
	}
}
