/*
 * Works out and creates the app's storage directories, choosing external or internal storage from
 * the mount state and permission. Directories made through getComDir also get a .nomedia marker
 * file. The class also keeps a disk cache of JSON strings. Keys are joined with "&", hashed by
 * MD5Util.md5To32 and stored as file names in the JSON directory. Encrypted entries carry an
 * "_encrypt" suffix and are passed through BookUtil.aesEncrypt on write and
 * BookUtil.readChapString on read. Most methods catch exceptions and return an empty string
 * instead of throwing.
 */
package com.school.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.nostra13.universalimageloader.utils.L;
import com.alrovia.SCApplication;
import com.alrovia.util.BookUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.io.File;
import java.io.IOException;

public class StorageUtil {

	private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
	public static final String BASE_SDCARD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath(); // 根目录sdcard路径
	/**
	 * Sub-directory names passed to getDiskDir; they are used as they stand and never parsed.
	 */
	private static final String BOOK_DOWN = "bEnK4sdjTmsiNqQI";
	private static final String JSON_DOWN = "jR7o6RILzltpcN7r";
	private static final String ADS_DOWN = "wf0ctiyBdP6Sm5wL";

	public static String getDownloadPath(Context context) {
		return BASE_SDCARD_PATH + "/" + context.getPackageName();
	}

	/**
	 * The book directory depends on the locally stored "isDownloadNcxErr" flag. When the flag is
	 * empty, the directory comes from a chain of fallbacks. When it is set, the directory comes
	 * from getComDir under BOOK_DOWN.
	 */
	public static File getBookDirectory(Context context) {
		String isDownloadNcxErr = SharedUtil
				.getLocalJson(context, "isDownloadNcxErr");
		if (TextUtils.isEmpty(isDownloadNcxErr)) {
			File appCacheDir = null;
			if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& hasExternalStoragePermission(context)) {
				appCacheDir = getExternalBookDir(context);
			}
			// getExternalBookDir returns null when it cannot create its directory, and it is
			// skipped entirely when storage is unmounted or the permission is missing. In both
			// cases the app-private "read169" directory from getDir is used instead.
			if (appCacheDir == null) {
				appCacheDir = context.getDir("read169", Context.MODE_PRIVATE);
			}
			// This is the last fallback: a fixed path under /data/data is built and logged,
			// without checking that it exists.
			if (appCacheDir == null) {
				String cacheDirPath = "/data/data/" + context.getPackageName()
						+ "/read169/";
				Logger.w(
						"Can't define system cache directory! '%s' will be used.",
						cacheDirPath);
				appCacheDir = new File(cacheDirPath);
			}
			return appCacheDir;
		} else {
			return new File(getComDir(context, BOOK_DOWN, true));
		}
	}

	public static String getAdsDirectory(Context context) {
		return getComDir(context, ADS_DOWN, true);
	}

	/**
	 * Resolves the directory through getDiskDir, creates it if needed and returns its absolute
	 * path. A failed mkdirs is not checked, so the path is returned either way. If any step
	 * throws, the result is the initial empty string. When addmedia is set, a .nomedia file is
	 * placed inside.
	 */
	public static String getComDir(Context context, String value, boolean addmedia) {
		String cacheDir = "";
		try {
			cacheDir = getDiskDir(context, value);
			File file = new File(cacheDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			cacheDir = file.getAbsolutePath();
			if (addmedia) {
				setNoMedia(cacheDir);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cacheDir;
	}

	/**
	 * @return Returns application cache directory
	 */
	private static File getExternalBookDir(Context context) {
		File dataDir = new File(new File(Environment
				.getExternalStorageDirectory(), "Android"), "data");
		File appCacheDir = new File(
				new File(dataDir, context.getPackageName()), "read169");
		// The .nomedia file is written only when this call creates the directory; an existing
		// directory is returned unchanged.
		if (!appCacheDir.exists()) {
			if (!appCacheDir.mkdirs()) {
				L.w("Unable to create external cache directory");
				return null;
			}
			try {
				new File(appCacheDir, ".nomedia").createNewFile();
			} catch (IOException e) {
				L.i("Can't create \".nomedia\" file in application external cache directory");
			}
		}
		return appCacheDir;
	}

	/**
	 * Check whether the permission to write to external storage has been granted
	 * to the given context.
	 * 
	 * @param context
	 *            the context to check.
	 * @return <code>true</code> if the permission to write to external storage
	 *         has been granted. <code>false</code> otherwise.
	 */
	private static boolean hasExternalStoragePermission(Context context) {
		int perm = context
				.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
		return perm == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 获取视频缓存路径
	 */
	public static String getVideoCache(Activity act, String path) {
		String url = "";
		try {
			File cacheDir = new File(getBookDirectory(act), "videoCache");
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			String title = ToolsUtil.getFileName(path);
			// The extension is cut at the last dot. For example, if getFileName gives "movie.mp4",
			// the result is "cache:<dir>/movie.vsc:". A name with no dot makes substring throw, so
			// an empty string is returned.
			title = title.substring(0, title.lastIndexOf("."));
			url = "cache:" + cacheDir.getAbsolutePath() + "/" + title + ".vsc:";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * 获取视频缓存路径
	 */
	public static String getVideoCacheDir(Activity act) {
		String path = "";
		try {
			File videocatch = new File(getBookDirectory(act), "videoCache");
			if (!videocatch.exists())
				videocatch.mkdirs();
			path = videocatch.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * 获取磁盘文件目录
	 */
	public static String getDiskFileDir(String value) {
		String filepath = "";
		try {
			// This works like getComDir but always uses the application-wide context and adds no
			// .nomedia file.
			File file = new File(getDiskDir(SCApplication.appcontext, value));
			if (!file.exists()) {
				file.mkdirs();
			}
			filepath = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filepath;
	}

	/**
	 * 获取公有的media路径
	 */
	public static String getPublicMediaPath() {
		try {
			File file;
			// External storage is used when it is mounted or not removable. Otherwise the folder
			// is placed under the system data directory.
			if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					|| !Environment.isExternalStorageRemovable()) {
				file = new File(
						Environment.getExternalStorageDirectory(),
						"ashengcai");
			} else {
				file = new File(
						Environment.getDataDirectory(), "ashengcai");
			}
			if (!file.exists()) {
				file.mkdirs();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String getDiskDir(Context context, String dir) {
		String disk;
		// 判断SD卡是否已挂载
		String storageState = Environment.getExternalStorageState();
		// There are three cases. Mounted storage uses getExternalFilesDir(dir). Unmounted
		// removable storage uses filesDir/dir. Unmounted non-removable storage again uses
		// getExternalFilesDir(dir).
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			disk = context.getExternalFilesDir(dir).getAbsolutePath();
		} else {
			if (Environment.isExternalStorageRemovable()) {
				// 内置存储
				disk = context.getFilesDir().getAbsolutePath()
						+ File.separator + dir;
			} else {
				disk = context.getExternalFilesDir(dir).getAbsolutePath();
			}
		}
		return disk;
	}

	public static void setNoMedia(String path) {
		try {
			// File joins the child to the parent, so this resolves to <path>/.nomedia.
			File file = new File(path, "/.nomedia");
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends each extra argument to the key after an "&". For example, join("list", 3, "a")
	 * returns "list&3&a". With no extras the key is returned unchanged.
	 */
	public static String join(String key, Object... file) {
		try {
			for (int i = 0; i < file.length; i++) {
				key += "&" + file[i];
			}
		} catch (Exception e) {
		}
		return key;
	}

	/**
	 * 获取json缓存路径
	 */
	public static String getJsonCacheDir(Context context) {
		return getComDir(context, JSON_DOWN, true);
	}

	/**
	 * The varargs form always writes unencrypted. A call with a single boolean extra picks the
	 * overload below as its isEncrypt flag instead of joining it into the key.
	 */
	public static void setDiskJson(Context context, String json, String value,
			Object... file) {
		String key = join(json, file);
		setDiskJson(context, key, value, false);
	}

	public static void setDiskJson(Context context, String json, String value,
			boolean isEncrypt) {
		try {
			String filename = MD5Util.md5To32(json);
			File file = new File(getComDir(context, JSON_DOWN, true), filename);
			// Encrypted and plain values for the same key go to different files, one with the
			// "_encrypt" suffix and one without.
			if (isEncrypt) {
				value = BookUtil.aesEncrypt(value);
				file = new File(getComDir(context, JSON_DOWN, true), filename
						+ "_encrypt");
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			ToolsUtil
					.writeStringToFileAbsolute(context, file.getAbsolutePath(),
							value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The key must be joined the same way as when it was written, or the MD5 file name will not
	 * match.
	 */
	public static String getDiskJson(Context context, String json,
			Object... file) {
		try {
			String key = join(json, file);
			String filename = MD5Util.md5To32(key);
			File myFile = new File(getComDir(context, JSON_DOWN, true),
					filename);
			// The plain file is tried before the encrypted one. If neither exists, or reading
			// throws, the result is an empty string.
			if (myFile.exists()) {
				return getFileJson(context, myFile, false);
			} else {
				myFile = new File(getComDir(context, JSON_DOWN, true), filename
						+ "_encrypt");
				if (myFile.exists()) {
					return getFileJson(context, myFile, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private static String getFileJson(Context context, File file,
			boolean isEncrypt) {
		String json = ToolsUtil.readingStringFromFileAbsolute(context,
				file.getAbsolutePath());
		// Only files found under the "_encrypt" name are passed through readChapString before
		// being returned.
		if (isEncrypt) {
			json = BookUtil.readChapString(json);
		}
		return json;
	}
}
