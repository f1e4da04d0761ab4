/*
 * Saves and reads back cached JSON strings through SharedUtil, keyed by a page-config request URL
 * with page query parameters appended. Each getter builds the same key string as its setter, so a
 * change to one key must be mirrored in its pair.
 */
package com.alrovia;

import android.app.Activity;

import com.alrovia.util.SharedUtil;
import com.alrovia.util.URL;

public class DiscoverAndMineUtils {

	public static final String CONFIG_URL = URL.BaseInterface_App
			+ "/App/ServiceConfig/AppPageConfig.ashx?method=GetPageConfEx"; // 配置接口地址（BASE+路径）

	/** 发现离线数据缓存 */
	public static void setDiscoverJsonOffline(Activity ctx, String json) {
		SharedUtil.setLocalJson(ctx, CONFIG_URL + "&pageid=2", json);
	}

	/** 发现离线数据获取 */
	public static String getDiscoverJsonOffline(Activity ctx) {
		return SharedUtil.getLocalJson(ctx, CONFIG_URL + "&pageid=2");
	}

	/** 我的离线数据缓存 */
	public static void setMineJsonOffline(Activity ctx, String json) {
		// This key is built from URL.AppPageConfig rather than CONFIG_URL, and getMineJsonOffline
		// rebuilds the identical string to find the stored value.
		SharedUtil
				.setLocalJson(ctx, URL.AppPageConfig + "&pageid=6&truepageid=42",
						json);
	}

	/** 我的离线数据获取 */
	public static String getMineJsonOffline(Activity ctx) {
		return SharedUtil.getLocalJson(ctx, URL.AppPageConfig
				+ "&pageid=6&truepageid=42");
	}
}
