/*
 * Keeps JSON strings on disk by key. Reads fall back to a bundled asset, writes happen only when
 * the content differs per compareJson, and testUrl posts a request and stores the reply under its
 * url.
 */
package com.alrovia.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.school.utils.StorageUtil;
import com.alrovia.SCApplication;

import java.util.HashMap;

public class DefaultJsonUtil {
	/** 首页分类页的页面配置还没有缓存时用的默认配置：空的（无广告、无模块） */
	public static final String default_maintype_json = "{\"result\":\"0\",\"pageconf\":[]}";

	public static String getJson(Context mContext, String key, String url) {
		// The result stays "" if the disk read throws. Asset text is passed through
		// BookUtil.readChapString and is not written back to disk.
		String json = "";
		try {
			json = StorageUtil.getDiskJson(mContext, key);
			if (TextUtils.isEmpty(json)) {
				json = ToolsUtil.readAsset(mContext.getResources().getAssets(), url);
				json = BookUtil.readChapString(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static boolean setJson(Context mContext, String key, String json) {
		boolean isChange = false;
		try {
			String disJson = StorageUtil.getDiskJson(mContext, key);
			// Returns true only when the disk copy was replaced. A null json counts as unchanged
			// and is never written.
			if (!compareJson(disJson, json)) {
				isChange = true;
				StorageUtil.setDiskJson(mContext, key, json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isChange;
	}
	public static void testUrl(final Context mContext,final String url){
		// Posts with empty params and stores the reply with the url itself as the key. No error
		// listener is given.
		SCApplication.mQueue.add(new PostResquest(new HashMap<String, String>(), Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				StorageUtil.setDiskJson(mContext, url, json, true);
			}
		}, null));
	}
	public static String getShareJson(Context mContext) {
		return getJson(mContext, URL.shareBean, "default/share.json");
	}
	/**
	 * Strings count as equal when json is null, when they match exactly, or when they match after
	 * every "\r\n" pair is removed; for example "{}\r\n" matches "{}". A lone "\n" is not removed.
	 */
	public static boolean compareJson(String disk,String json){
		if(json == null){
			return true;
		}
		if(json.equals(disk)){
			return true;
		}
		if(disk != null){
			String disk0 = disk.replaceAll("\r\n", "");
			String json0 = json.replaceAll("\r\n", "");
			if(json0.equals(disk0)){
				return true;
			}
		}
		return false;
	}
}
