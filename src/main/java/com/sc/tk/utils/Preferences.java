/*
 * Exposes the static savaInfo method, taking a Context and a UserInfoBean.
 */
package com.sc.tk.utils;

import android.content.Context;

import com.sc.tk.bean.UserInfoBean;

/**
 * 偏好设置的工具类
 * 
 */
public class Preferences {

	public static void savaInfo(Context context, UserInfoBean uib) {
	}
}
