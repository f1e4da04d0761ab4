package com.alrovia.bookeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * Pictures from local files: their size, decoding them whole, scaled or sampled down to a width,
 * cropping them to a ratio, and showing them in an ImageView (theme pictures and editor images).
 */
public class BitmapUtil {

	public static class Size {
		public int width;
		public int height;

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * The size of the picture in the file, without decoding it; 0 by 0 when it cannot be read.
	 */
	public static Size getImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return new Size(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
	}

	/**
	 * The whole picture, or null when the file is missing or not a picture.
	 */
	public static Bitmap getImage(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * The picture scaled by ratio (0.5 gives half the width and half the height).
	 */
	public static Bitmap getImage(String path, float ratio) {
		Bitmap bitmap = getImage(path);
		if (bitmap == null || ratio <= 0 || ratio == 1) {
			return bitmap;
		}
		int w = Math.max(1, Math.round(bitmap.getWidth() * ratio));
		int h = Math.max(1, Math.round(bitmap.getHeight() * ratio));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * The picture decoded at the smallest power-of-two sample size that keeps it at least width
	 * pixels wide, then scaled to exactly that width. A width of 0 or less decodes it whole.
	 */
	public static Bitmap getImageSample(String path, int width) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		if (width <= 0) {
			return getImage(path);
		}
		Size size = getImageSize(path);
		BitmapFactory.Options options = new BitmapFactory.Options();
		int sample = 1;
		while (size.width / (sample * 2) >= width) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || bitmap.getWidth() == width) {
			return bitmap;
		}
		int h = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, h, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * Cuts the picture to height = width * ratio. top is where the cut starts from the top; -1
	 * cuts from the middle. A picture not tall enough is returned as it is.
	 */
	public static Bitmap cropBitmap(Bitmap bitmap, double ratio, int top) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = (int) (w * ratio);
		if (h <= 0 || h >= bitmap.getHeight()) {
			return bitmap;
		}
		int y = top < 0 ? (bitmap.getHeight() - h) / 2 : Math.min(top, bitmap.getHeight() - h);
		return Bitmap.createBitmap(bitmap, 0, y, w, h);
	}

	/**
	 * Shows the picture in the file, sampled down to about width pixels; nothing happens when the
	 * file is missing.
	 */
	public static void displayImage(ImageView imageView, String path, int width) {
		Bitmap bitmap = getImageSample(path, width);
		if (imageView != null && bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
