package com.sc.tk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Pictures from files.
 */
public class ImageUtils {

	/**
	 * Decodes the file scaled down by a power of two so that it is no larger than width x height
	 * (as far as halving allows); null when the file is no picture.
	 */
	public static Bitmap getBitmapFromFile(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (width > 0 && height > 0
				&& (opts.outWidth / sample > width || opts.outHeight / sample > height)) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
