package com.alrovia.server;

import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * 广告弹窗用到的设备信息
 */
public class AdsService {

	/**
	 * 设备是否有实体的菜单/返回键(没有时屏幕底部有虚拟导航栏)
	 */
	public static boolean hasPermanentKeys(Context context) {
		return ViewConfiguration.get(context).hasPermanentMenuKey()
				|| KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
	}
}
