package org.zenlavia.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The properties an application gives the framework when it passes none of its own: the
 * meta-data of its manifest's application element.
 */
public class DefaultProperty implements PropertyInstance {

	private final Context context;

	public DefaultProperty(Context context) {
		this.context = context;
	}

	@Override
	public String getProperty(String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			if (meta == null || meta.get(key) == null) {
				return null;
			}
			return String.valueOf(meta.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
