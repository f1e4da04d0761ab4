package com.alrovia;

import android.content.Context;

import com.alrovia.bean.BookBean;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sc.tk2.application.TiKuApplication;

import org.zenlavia.app.FrameworkFactory;
import org.zenlavia.app.FrameworkInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application. It takes over the question bank's application (image loader, its options and
 * the feedback table) and holds what the whole app shares: the request queue, the application
 * context, the plug-in framework with each plug-in's install state and progress, and the full sets
 * being downloaded.
 */
public class SCApplication extends TiKuApplication {

	public static RequestQueue mQueue;

	public static Context appcontext;

	/** Set once the analytics SDK is initialised; this build has none. */
	public static boolean JAnalyticsInterfaceinit = false;

	/** Plug-in package name to state: 0 not installed, 1 installed, 2 update, 3 under way. */
	public static HashMap<String, Integer> bundleState = new HashMap<String, Integer>();

	/** Plug-in package name to download progress in percent. */
	public static HashMap<String, Integer> bundleProgress = new HashMap<String, Integer>();

	public static FrameworkInstance frame;

	public static List<BookBean> qtBookDownloading = new ArrayList<BookBean>();

	public static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);

	private static SCApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appcontext = getApplicationContext();
		mQueue = Volley.newRequestQueue(appcontext);
		// The plug-in framework: its bundle context tells which plug-ins are installed.
		try {
			frame = FrameworkFactory.getInstance().start(null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static SCApplication getInstance_2() {
		return instance;
	}
}
