package com.alrovia.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alrovia.SCApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pictures fetched once and kept in the app's cache under a key (usually the MD5 of the URL).
 * getBitmap blocks while it downloads, so it is called off the main thread.
 */
public class ImageManager {

	private static ImageManager instance;

	public static synchronized ImageManager instantiate() {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

	private File dir() {
		File dir = new File(SCApplication.appcontext.getCacheDir(), "images");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * The picture at url, decoded so that its longer side is about maxSize pixels or less; null when
	 * it cannot be had.
	 */
	public Bitmap getBitmap(String url, String key, float maxSize) {
		if (url == null || key == null) {
			return null;
		}
		File file = new File(dir(), key);
		if (!file.exists() || file.length() == 0) {
			if (!download(url, file)) {
				return null;
			}
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		int sample = 1;
		while (maxSize > 0 && Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	}

	private boolean download(String url, File file) {
		File tmp = new File(file.getAbsolutePath() + "." + Thread.currentThread().getId() + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			out = null;
			return tmp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			tmp.delete();
		}
	}
}
