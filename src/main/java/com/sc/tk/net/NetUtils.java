/*
 * Starts a background HttpThread for a URL and form arrays, then decodes the Handler Message the
 * caller receives back.
 */
package com.sc.tk.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class NetUtils {

	/**
	 * 启动网络请求线程，结果通过httpHandler返回
	 * 
	 * @param url
	 * @param key
	 * @param value
	 */
	public static void getData(Handler httpHandler, String url, String[] key, String[] value) {
		HttpThread thread = new HttpThread(httpHandler);
		thread.setUrl(url);
		thread.setKey(key);
		thread.setValue(value);
		thread.start();
	}

	/**
	 * 处理httpHandler的消息，成功则返回数据，失败返回null
	 * 
	 * @param msg
	 * @return
	 */
	public static String getWebContent(Message msg) {
		// Only what == 1 yields content, read from the bundle's "webContent" key. The listed error
		// codes are printed, and every path except that one returns null.
		if (msg.what == 1) {
			Bundle bundle = msg.getData();
			if (bundle != null) {
				return (String) bundle.get("webContent");
			}
		} else if (msg.what == 404) {
			System.out.println(404);
		} else if (msg.what == 500) {
			System.out.println(500);
		} else if (msg.what == 900) {
			System.out.println(900);
		} else if (msg.what == 901) {
			System.out.println(901);
		} else if (msg.what == 902) {
			System.out.println(902);
		} else if (msg.what == 903) {
			System.out.println(903);
		}
		return null;
	}
}
