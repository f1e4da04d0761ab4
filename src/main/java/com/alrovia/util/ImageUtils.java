package com.alrovia.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import com.alrovia.SCApplication;
import com.alrovia.bean.FeedbackBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap helpers: decoding files at a bounded size, blurring, rounding, merging.
 */
public class ImageUtils {

	/**
	 * Box blur repeated iterations times with the given horizontal and vertical radii.
	 */
	public static Drawable BoxBlurFilter(Bitmap bmp, int iterations, float hRadius, float vRadius) {
		return new BitmapDrawable(SCApplication.appcontext == null ? null : SCApplication.appcontext.getResources(),
				blur(bmp, iterations, hRadius, vRadius));
	}

	public static Drawable BoxBlurFilter(Context context, Bitmap bmp, int iterations, float hRadius, float vRadius) {
		return new BitmapDrawable(context.getResources(), blur(bmp, iterations, hRadius, vRadius));
	}

	private static Bitmap blur(Bitmap bmp, int iterations, float hRadius, float vRadius) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] in = new int[width * height];
		int[] out = new int[width * height];
		bmp.getPixels(in, 0, width, 0, 0, width, height);
		for (int i = 0; i < iterations; i++) {
			blurPass(in, out, width, height, hRadius);
			blurPass(out, in, height, width, vRadius);
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(in, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * One horizontal box-blur pass of in into out, written transposed (so two passes blur both
	 * directions).
	 */
	private static void blurPass(int[] in, int[] out, int width, int height, float radius) {
		int r = Math.max(0, (int) radius);
		int div = 2 * r + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			long ta = 0, tr = 0, tg = 0, tb = 0;
			for (int i = -r; i <= r; i++) {
				int rgb = in[row + clamp(i, 0, width - 1)];
				ta += (rgb >>> 24) & 0xff;
				tr += (rgb >> 16) & 0xff;
				tg += (rgb >> 8) & 0xff;
				tb += rgb & 0xff;
			}
			for (int x = 0; x < width; x++) {
				out[x * height + y] = (int) ((ta / div) << 24 | (tr / div) << 16 | (tg / div) << 8 | (tb / div));
				int add = in[row + clamp(x + r + 1, 0, width - 1)];
				int sub = in[row + clamp(x - r, 0, width - 1)];
				ta += ((add >>> 24) & 0xff) - ((sub >>> 24) & 0xff);
				tr += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
				tg += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
				tb += (add & 0xff) - (sub & 0xff);
			}
		}
	}

	private static int clamp(int v, int min, int max) {
		return v < min ? min : (v > max ? max : v);
	}

	/**
	 * Blur with integer radii (the share poster's background).
	 */
	public static Drawable BoxBlurFilter(Context context, Bitmap bmp, int iterations, int hRadius, int vRadius) {
		return BoxBlurFilter(context, bmp, iterations, (float) hRadius, (float) vRadius);
	}

	/**
	 * A file decoded no larger than width x height (sampled down by powers of two).
	 */
	public static Bitmap getBitmapFromFile(String path, int width, int height) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (width > 0 && height > 0 && (opts.outWidth / sample > width || opts.outHeight / sample > height)) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * A file decoded and scaled to exactly width x height.
	 */
	public static Bitmap convertToBitmap(String path, int width, int height) {
		Bitmap bmp = getBitmapFromFile(path, width, height);
		if (bmp == null || width <= 0 || height <= 0) {
			return bmp;
		}
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}

	public static Bitmap getLocalBitmap(String path) {
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Thumbnails of the given files with their paths (files that cannot be decoded are left out).
	 */
	public static List<FeedbackBean> getBitmapsFromFile(List<String> files, int width, int height) {
		List<FeedbackBean> list = new ArrayList<FeedbackBean>();
		if (files == null) {
			return list;
		}
		for (String f : files) {
			Bitmap b = getBitmapFromFile(f, width, height);
			if (b != null) {
				list.add(new FeedbackBean(b, f));
			}
		}
		return list;
	}

	/**
	 * The newest photos on the phone (at most three, taken in the last ten minutes): candidates for
	 * a screenshot in the feedback page.
	 */
	public static List<String> getLatestImageFromPhone() {
		List<String> list = new ArrayList<String>();
		if (SCApplication.appcontext == null) {
			return list;
		}
		Cursor cursor = null;
		try {
			long since = System.currentTimeMillis() / 1000 - 10 * 60;
			cursor = SCApplication.appcontext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, MediaStore.Images.Media.DATE_ADDED + ">?",
					new String[] { String.valueOf(since) }, MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext() && list.size() < 3) {
				list.add(cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * The bitmap with rounded corners of the given radius.
	 */
	public static Bitmap createRoundConerImage(Bitmap source, int radius) {
		Bitmap target = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		return target;
	}

	/**
	 * second drawn below first (at the same width), as one bitmap.
	 */
	public static Bitmap mergeBitmap(Bitmap first, Bitmap second) {
		if (first == null) {
			return second;
		}
		if (second == null) {
			return first;
		}
		int width = first.getWidth();
		int secondHeight = (int) (second.getHeight() * (width / (float) second.getWidth()));
		Bitmap result = Bitmap.createBitmap(width, first.getHeight() + secondHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(first, 0, 0, null);
		canvas.drawBitmap(second, null, new Rect(0, first.getHeight(), width, first.getHeight() + secondHeight), null);
		return result;
	}
}
