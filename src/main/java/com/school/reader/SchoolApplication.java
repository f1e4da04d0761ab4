/*
 * Stores the application context and one Volley request queue in static fields when the app
 * starts; both stay null until onCreate has run.
 */
package com.school.reader;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class SchoolApplication extends Application {
	public static Context appcontext;
	/**
	 * volley请求队列
     */
	public static RequestQueue mQueue;
	
	@Override
	public void onCreate() {
		super.onCreate();
		appcontext = getApplicationContext(); // 初始化上下文
        mQueue = Volley.newRequestQueue(getApplicationContext());// 初始化请求队列
	}

	public static Context getInstance() {
		return appcontext;
	}

}
