package com.alrovia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmaps cached in memory and in a directory of the app's cache (named dirName), keyed by any
 * string (usually the picture's URL).
 */
public class DiskCacheUtil {

	private final File dir;
	private final LruCache<String, Bitmap> memory;

	public DiskCacheUtil(Context context, String dirName) {
		dir = new File(context.getCacheDir(), dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 16);
		memory = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	private File fileFor(String key) {
		return new File(dir, MD5Util.md5To32(key));
	}

	/**
	 * Keeps the bitmap in memory and on disk.
	 */
	public void cachePut(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		memory.put(key, bitmap);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileFor(key));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void cacheBitmap(String key, Bitmap bitmap) {
		cachePut(key, bitmap);
	}

	/**
	 * The cached bitmap (memory first, then disk), or null.
	 */
	public Bitmap cacheGet(String key) {
		if (key == null) {
			return null;
		}
		Bitmap b = memory.get(key);
		if (b != null && !b.isRecycled()) {
			return b;
		}
		File f = fileFor(key);
		if (f.exists()) {
			b = BitmapFactory.decodeFile(f.getAbsolutePath());
			if (b != null) {
				memory.put(key, b);
			}
			return b;
		}
		return null;
	}

	public Bitmap getCacheBitmap(String key) {
		return cacheGet(key);
	}

	public boolean containCachekey(String key) {
		return key != null && (memory.get(key) != null || fileFor(key).exists());
	}

	public void clearCache() {
		memory.evictAll();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
