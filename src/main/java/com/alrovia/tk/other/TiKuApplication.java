/*
 * Application subclass that, when the process starts, publishes itself through a static field. It
 * also sets up the shared Universal Image Loader and default display options, creates the feedback
 * table and installs itself as the default uncaught-exception handler. When a thread crashes, it
 * closes DBAdapter, appends device fields, app version, time and stack trace to a log file, and
 * kills the process.
 */
package com.alrovia.tk.other;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.db.DBAdapter;
import com.alrovia.tk.util.FeedBackTableUtil;
import com.alrovia.util.ToolsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TiKuApplication extends Application implements Thread.UncaughtExceptionHandler {

	/**
	 * Set in onCreate; getInstance returns null until the Application has been created.
	 */
	public static TiKuApplication pApp;

	public static final String mLocalImagePath = Environment
			.getExternalStorageDirectory() + "/.alrovia/";

	private ImageLoader imageLoader;
	private DisplayImageOptions mLoadImageOptions;

	public static int SDKVERSION;

	private List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();

		pApp = this;

		imageLoader = ImageLoader.getInstance();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).build();

		// ImageLoader is a process-wide singleton, so init runs only when it has not been
		// configured yet.
		if (!imageLoader.isInited()) {
			imageLoader.init(config);
		}

		// Bitmaps are decoded as RGB_565, kept out of the memory cache but cached on disk,
		// downsampled by powers of two and faded in over 800 ms. The same placeholder shows while
		// loading and on failure.
		mLoadImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.loading_img_befault)
				.showImageForEmptyUri(0)
				.showImageOnFail(R.drawable.loading_img_befault)
				.cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(800)).build();

		FeedBackTableUtil.createFeedbackTable(getApplicationContext());

		/* 获取App的捕获异常 */
		Thread.setDefaultUncaughtExceptionHandler(this);

		SDKVERSION = android.os.Build.VERSION.SDK_INT;

	}

	public static TiKuApplication getInstance() {
		return pApp;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public DisplayImageOptions getmLoadImageOptions() {
		return mLoadImageOptions;
	}

	public void setmLoadImageOptions(DisplayImageOptions mLoadImageOptions) {
		this.mLoadImageOptions = mLoadImageOptions;
	}

	public List<Activity> getActivityList() {
		return activityList;
	}

	public void setActivityList(List<Activity> activityList) {
		this.activityList = activityList;
	}

	// 捕获App的异常事件，写入到文件上
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// DBAdapter is closed before the report is built; a failure there is printed and does not
		// stop the report.
		try {
			DBAdapter.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);

		throwable.printStackTrace();
		String info = writer.toString();
		StringBuilder str = new StringBuilder();
		// 取出Build类里面的所有字段信息
		try {
			Class<?> myClass = Build.class;
			Field[] fields = myClass.getDeclaredFields();
			for (Field field : fields) {
				// Build's static fields are read with null as the target. An exception, such as a
				// null field value, skips the rest of this block, but finally still adds the time
				// and stack trace.
				str.append(field.getName() + ":" + field.get(null).toString() + "\n");
			}
			str.append("sdkVersion:android:_" + Build.VERSION.RELEASE + "\n");

			String appVer = ToolsUtil.getVersionName(pApp);

			str.append("appVersion:" + appVer + "\n");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			String error_time = "error_time:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())).toString();
			str.append("\n" + error_time + "\n");
			str.append("\n" + info + "\n").append("----------------------------------------------------\n");
		}

		String file_path = ToolsUtil.PATH_LOG;
		File dir = new File(file_path);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		FileOutputStream fos;
		try {
			File crash_file = new File(dir, "scebooklog.txt");
			// Opened in append mode, so each crash adds one entry to the same file, closed by the
			// dashed line.
			fos = new FileOutputStream(crash_file, true);
			fos.write(str.toString().getBytes());

			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Ends the app after logging; the exception is not passed on to the default handler that
		// was in place before this one.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
