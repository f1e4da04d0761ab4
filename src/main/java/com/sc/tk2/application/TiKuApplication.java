/*
 * The application class runs at process start to set up state shared across the app. onCreate
 * stores the instance in a static field, initialises the global ImageLoader and builds the
 * DisplayImageOptions the list adapters pass to displayImage. It also creates the feedback table
 * and records the SDK level. getInstance returns null until onCreate has run.
 */
package com.sc.tk2.application;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;

import com.baidu.frontia.FrontiaApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.sc.tk.R;
import com.sc.tk2.dbmanager.FeedBackTableUtil;

import java.util.ArrayList;
import java.util.List;

public class TiKuApplication extends FrontiaApplication {

	public static TiKuApplication pApp;
	private ImageLoader imageLoader;
	private DisplayImageOptions mLoadImageOptions;
	/**
	 * This mutable list of activities is shared with callers through the getter, and the setter
	 * replaces it outright.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();
	public static int SDKVERSION;

	@Override
	public void onCreate() {
		super.onCreate();
		pApp = this;
		imageLoader = ImageLoader.getInstance();
		// The loader runs below normal thread priority and keeps one decoded size per image in
		// memory. It names disk-cache files by MD5 hash and serves the newest queued request first
		// (LIFO), which favours rows that have just scrolled into view.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		imageLoader.init(config);
		// The options use RGB_565 to halve bitmap memory compared with ARGB_8888. They show the
		// same placeholder while loading and on failure, cache in memory and on disk, and fade
		// images in over 800 ms.
		mLoadImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.loading_img_befault)
				.showImageForEmptyUri(0)
				.showImageOnFail(R.drawable.loading_img_befault)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(800)).build();

		// The application context is used here so the table setup holds no reference to an
		// activity.
		FeedBackTableUtil.createFeedbackTable(getApplicationContext());

		// The SDK level is stored in a static field so any class can read it without a Context.
		SDKVERSION = Build.VERSION.SDK_INT;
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

}
