package com.alrovia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Small helpers shared with the bank module (com.sc.tk.utils.Utils: dp, e-mail check), the audio
 * marks of bank questions (the same rules as com.sc.tk.download.loader.Utils), the push log and
 * the camera's picture sizes.
 */
public class Utils extends com.sc.tk.utils.Utils {

	/** The push service's log, kept while the app runs. */
	public static String logStringCache = "";

	/**
	 * A question's audio object (offline bank): replaced by the sound icon that plays the file.
	 */
	public static String replaceOffYpPath(Context context, String id, String content) {
		return com.sc.tk.download.loader.Utils.replaceOffYpPath(context, id, content);
	}

	/**
	 * A question's sound icon (online bank): pointed at the icon in the app's assets.
	 */
	public static String replaceOnYpPath(String content) {
		return com.sc.tk.download.loader.Utils.replaceOnYpPath(content);
	}

	/**
	 * The push log kept on disk (the log directory's push.log), or "".
	 */
	public static String getLogText(Context context) {
		return ToolsUtil.readingStringFromFile(context, ToolsUtil.PATH_LOG, "push.log");
	}

	/**
	 * A meta-data value of the application from the manifest, or null.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object value = ai.metaData.get(metaKey);
				return value == null ? null : String.valueOf(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The camera's supported preview sizes.
	 */
	@SuppressWarnings("deprecation")
	public static List<Camera.Size> getResolutionList(Camera camera) {
		if (camera == null) {
			return new ArrayList<Camera.Size>();
		}
		return camera.getParameters().getSupportedPreviewSizes();
	}

	/**
	 * Orders camera sizes from the largest to the smallest.
	 */
	@SuppressWarnings("deprecation")
	public static class ResolutionComparator implements Comparator<Camera.Size> {
		@Override
		public int compare(Camera.Size a, Camera.Size b) {
			return b.width * b.height - a.width * a.height;
		}
	}
}
