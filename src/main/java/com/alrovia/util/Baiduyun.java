/*
 * Binds the push service on a background thread, retrying until SharedUtil holds a push user id.
 */
package com.alrovia.util;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;

public class Baiduyun {
	private static final String tag = "baiduyun";
	/**
	 * Each attempt calls startWork, then waits 10 seconds before checking the stored id; an
	 * interrupted sleep is printed and the check still runs.
	 */
	public static void bindBaidu(final Context context){
		Utils.logStringCache = Utils.getLogText(context);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					//这里循环重试绑定，直到保存了推送用户id后返回
					while(true){
					PushManager.startWork(context, 0,Utils.getMetaValue(context, "api_key"));
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if (SharedUtil.getPushUserId(context) != null) {
						break;
						}
						
					}
					
					}									
			catch (Exception e) {
				e.printStackTrace();
			}
			}
		}).start();
		
		
	
	}

}
