package com.school.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmaps of the reader: page captures, the mirrored back of a turning page, saving.
 */
public class BitmapUtils {

	/**
	 * The visible part of a web view as a bitmap.
	 */
	public static Bitmap captureBitmapFromView3(WebView view) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * The picture mirrored left to right (the back of a page being turned).
	 */
	public static BitmapDrawable flipBitmap(BitmapDrawable drawable) {
		Bitmap src = drawable.getBitmap();
		Matrix m = new Matrix();
		m.preScale(-1, 1);
		return new BitmapDrawable(Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false));
	}

	/**
	 * Writes the bitmap as a png to path (directories are made); false when it fails.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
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
}
