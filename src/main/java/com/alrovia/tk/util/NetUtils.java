/*
 * Starts one HttpThread per request, set up with the handler, the URL and the key and value
 * arrays. getWebContent pulls the text out of a result Message.
 */
package com.alrovia.tk.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alrovia.util.Logger;

public class NetUtils {

	/**
	 * 发送http请求获得数据
	 * @param mHandler
	 * @param url
	 * @param key
	 * @param value
	 */
	public static void getData(Handler mHandler, String url,String [] key,String []value) {

		HttpThread gsThread = new HttpThread(mHandler);
		gsThread.setUrl(url);
		gsThread.setKey(key);
		gsThread.setValue(value);
		gsThread.start();
	}

	public static String getWebContent(Message msg) {

		// 1 表示成功，其余为错误码
		if (msg.what == 1) {
			Bundle bundle = msg.getData();
			if(null!=bundle){
				// A missing bundle gives null. The listed error codes are only logged with an
				// empty tag, and codes not listed return null without logging.
				return (String) bundle.get("webContent");
			}
		}else if(msg.what==404){
			Logger.d("", "404");
		}else if(msg.what==500){
			Logger.d("", "500");
		}else if(msg.what==900){
			Logger.d("", "900");
		}else if(msg.what==901){
			Logger.d("", "901");
		}else if(msg.what==902){
			Logger.d("", "902");
		}else if(msg.what==903){
			Logger.d("", "903");
		}
		return null;
	}
}
