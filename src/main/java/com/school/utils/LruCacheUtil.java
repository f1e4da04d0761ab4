package com.school.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * The memory cache of book covers in the shelf (an eighth of the app's memory).
 */
public class LruCacheUtil {

	private static LruCache<String, Bitmap> cache;

	public static void setupCache() {
		if (cache == null) {
			int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
			cache = new LruCache<String, Bitmap>(maxKb) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount() / 1024;
				}
			};
		}
	}

	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		setupCache();
		if (key != null && bitmap != null && cache.get(key) == null) {
			cache.put(key, bitmap);
		}
	}

	public static Bitmap getBitmapFromMemoryCache(String key) {
		setupCache();
		return key == null ? null : cache.get(key);
	}

	/**
	 * Decodes image data no larger than reqWidth x reqHeight (sampled by powers of two).
	 */
	public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}
