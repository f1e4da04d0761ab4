/*
 * Builds a request bean from app identity data plus the caller's JSON. It serializes the bean with
 * the shared gson instance into a single "bean" parameter and passes it with the URL to cQ.aj().a.
 * Replies are routed through BaseJsonHttpResponseHandlerImp to the caller's MSGCallBack.
 */
package com.zenlavia.base;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.zenlavia.base.bean.AndroidBean;

import org.synebex.sv.C;
import org.synebex.sv.ai;
import org.synebex.sv.am;
import org.synebex.sv.aw;
import org.synebex.sv.cQ;
import org.synebex.sv.di;

public class HttpHandle {

	static aw gson = new aw();

	public static void RequestGET(Context context, String url, String json,
			MSGCallBack callback) {
		AndroidBean bean = new AndroidBean();
		ActivityManager manger = (ActivityManager) context
		.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = null;
		// The package name is taken from the top activity of the single task that
		// getRunningTasks(1) returns. It stays null when this check fails, and a log is written
		// only when am.aP is set.
		if (C.a(context, "android.permission.GET_TASKS")) {
			packageName = manger.getRunningTasks(1).get(0).topActivity.getPackageName();
		}else{
			if (am.aP) {
				Log.e("lost permission", "android.permission.GET_TASKS");
			}
		}
		bean.packagename =packageName;
		bean.appid = C.b(context,"zenlavia-appid");
		bean.voucher = ai.d(context);
		bean.Encrypt(json, "");
		di params = new di();
		params.b("bean", gson.d(bean)); 
		cQ.aj()
				.a(url, params, new BaseJsonHttpResponseHandlerImp(callback));
	}

	public static void RequestPOST(Context context, String url, String json,
			MSGCallBack callback) {

	}

}
