package com.sc.tk.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.sc.tk.bean.LoginBean;
import com.sc.tk2.bean.UpdateApkBean;

import java.util.ArrayList;

public class Preferences {

	public static final String BUYSUCCESS_UNSUBMIT = "buysuccess_unsubmit";
	public static final String SET_INFO_DATA = "set_info_data";
	public static final String START_DATA = "start_data";
	public static final String STARTED = "Started";
	public static final String SET_SIZE = "set_info_data";
	public static final String SET_COLOR = "set_color";
	public static final String SET_BG_COLOR = "set_bg_color";
	public static final String USER_INFO = "user_info";
	public static final String UPDATE_APK_INFO = "update_apk_info";

	public static final int HAS_MYTIKU = 1;
	public static final int HAS_NO_MYTIKU = 0;
	
	
	public static ArrayList<String> checkOrderBeanWithId(Context context, String user_id) {
		ArrayList<String> list = new ArrayList<String>();
		SharedPreferences preferences = context.getSharedPreferences(BUYSUCCESS_UNSUBMIT, Context.MODE_PRIVATE);
		String string = preferences.getString("orederbeanlist", "1");
		if(string.equals("1") || string.equals("")) {
			return null;
		}
		String[] split = string.split(";");
		for (int i = 0; i < split.length; i++) {
			String string2 = split[i];
			String[] split2 = string2.split(",");
			if(user_id.equals(split2[0])) {
				list.add(string2);
			}
		}
		return list;
	}
	/**
	 * 
	 * @Description: 是否没有上传订单
	 * @param context
	 * @param orderBean
	 * @return
	 */
	public static boolean checkOrderBean(Context context, String orderBean) {
		boolean flag = false;
		SharedPreferences preferences = context.getSharedPreferences(BUYSUCCESS_UNSUBMIT, Context.MODE_PRIVATE);
		String string = preferences.getString("orederbeanlist", "1");
		String[] split = string.split(";");
		for (int i = 0; i < split.length; i++) {
			String string2 = split[i];
			if(string2.equals(orderBean)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * 
	 * @Description: 缓存没有上传的订单
	 * @param context
	 * @param orderBean
	 */
	public static void saveOrderBean(Context context, String orderBean) {
		SharedPreferences preferences = context.getSharedPreferences(BUYSUCCESS_UNSUBMIT, Context.MODE_PRIVATE);
		String string = preferences.getString("orederbeanlist", "1");
		SharedPreferences.Editor editor = preferences.edit();
		if(string.equals("1") || string.equals("")) {
			editor.putString("orederbeanlist", orderBean);
		} else {
			string = string + ";"  + orderBean;
			editor.putString("orederbeanlist", string);
		}
		editor.commit();
		
	}
	
	public static void removeOrderBean(Context context, String orderBean) {
		SharedPreferences preferences = context.getSharedPreferences(BUYSUCCESS_UNSUBMIT, Context.MODE_PRIVATE);
		String string = preferences.getString("orederbeanlist", "1");
		SharedPreferences.Editor editor = preferences.edit();
		string = string.replace(orderBean, "");
		string = string.replace(";;", ";");
		if(string.startsWith(";")) {
			string = string.substring(1, string.length());
		}
		if(string.endsWith(";")) {
			string = string.substring(0, string.length() - 1);
		}
		
		editor.putString("orederbeanlist", string);
		
		editor.commit();
	}
	
	public static SharedPreferences firstStart(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(START_DATA, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(STARTED, false);
		editor.commit();
		return preferences;
	}
	
	public static boolean isFirstStart(Context context) {
		return context.getSharedPreferences(START_DATA, Context.MODE_PRIVATE).getBoolean(STARTED, true);
	}
	
	/**
	 * 
	 * @Description: 保存设置信息
	 * @param context
	 * @param sets 字体大小，字体颜色，背景颜色
	 */
	public static void saveSetInfo(Context context, int[] sets) {
		SharedPreferences preferences = context.getSharedPreferences(SET_INFO_DATA, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(SET_SIZE, sets[0]);
		editor.putInt(SET_COLOR, sets[1]);
		editor.putInt(SET_BG_COLOR, sets[2]);
		editor.commit();
	}
    
    /**
     * 
     * @Description: 获取设置信息
     * @param context
     * @return 字体大小，字体颜色，背景颜色
     */
	public static int[] getSetInfo(Context context) {
		int[] setDate = new int[3];
		SharedPreferences preferences = context.getSharedPreferences(SET_INFO_DATA, Context.MODE_PRIVATE);
		setDate[0]= preferences.getInt(SET_SIZE, 1);
		setDate[1] = preferences.getInt(SET_COLOR, 1);
		setDate[2] = preferences.getInt(SET_BG_COLOR, 1);
		return setDate;
	}
	
	public static void saveUserInfo(Context context, LoginBean loginBean) {
		SharedPreferences preferences = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString("user_name", loginBean.getName());
		edit.putString("user_pad", loginBean.getPassword());
		edit.putString("user_id", loginBean.getUserID());
		edit.putString("user_state", loginBean.getState());
		edit.putString("user_auto", loginBean.getAutoLoad());
		edit.putString("user_remeber", loginBean.getRemeber());
		edit.putBoolean("user_haslogin", loginBean.isHasLogin());
		edit.commit();
	}
	
	/**
	 * 
	 * @Description: 获取用户信息
	 * @param context
	 * @return
	 */
	public static LoginBean getUserInfo(Context context) {
		LoginBean loginBean = new LoginBean();
		SharedPreferences preferences = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		loginBean.setName(preferences.getString("user_name", "-1"));
		loginBean.setPassword(preferences.getString("user_pad", "-1"));
		loginBean.setUserID(preferences.getString("user_id", "-1"));
		loginBean.setState(preferences.getString("user_state", "0"));
		loginBean.setAutoLoad(preferences.getString("user_auto", "0"));
		loginBean.setRemeber(preferences.getString("user_remeber", "0"));
		loginBean.setHasLogin(preferences.getBoolean("user_haslogin", false));
		return loginBean;
	}
	
	public static String getLoadStatus(Context context) {
		String userID = null;
		LoginBean userInfo = getUserInfo(context);
		if(userInfo.getAutoLoad().equals("1")) {
			if(userInfo.getState().equals("1")) {
				userID = userInfo.getUserID();
			}
		} else {
			if(userInfo.getState().equals("1")) {
				userID = userInfo.getUserID();
			}
		}
		return userID;
	}
	
	/**
	 * 
	 * @Description: 保存更新APK信息
	 * @param context
	 * @param bean
	 */
	public static void saveUpdateApkInfo(Context context, UpdateApkBean bean) {
		SharedPreferences preferences = context.getSharedPreferences(UPDATE_APK_INFO, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString("ApkCode", bean.getApkCode());
		edit.putString("Version", bean.getVersion());
		edit.putString("ApkUrl", bean.getApkUrl());
		edit.putString("Memo", bean.getMemo());
		edit.putString("UpdateTime", bean.getUpdateTime());
		edit.putString("Name", bean.getName());
		edit.putString("SoftSize", bean.getSoftSize());
		edit.commit();
	}
	
	/**
	 * 
	 * @Description: 获取APK更新信息
	 * @param context
	 * @return
	 */
	public static UpdateApkBean getUpdateApkInfo(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(UPDATE_APK_INFO, Context.MODE_PRIVATE);
		UpdateApkBean bean = null;
		String apkCode = preferences.getString("ApkCode", "");
		String version = preferences.getString("Version", "");
		String apkUrl = preferences.getString("ApkUrl", "");
		String memo = preferences.getString("Memo", "");
		String updateTime = preferences.getString("UpdateTime", "");
		String name = preferences.getString("Name", "");
		String softSize = preferences.getString("SoftSize", "");
		bean = new UpdateApkBean(apkCode, version, apkUrl, memo, updateTime, name, softSize);
		return bean;
	}

	/**
	 * 
	 * @Description: 保存是否有我的题库
	 * @param context
	 * @param hasMyTiku 是否有我的题库（1：有我的题库；0：没有开通我的题库）
	 * @return
	 */
	public static boolean saveHasMyTiku(Context context, int hasMyTiku) {
		SharedPreferences preferences = context.getSharedPreferences("has_my_tiku", Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putInt("hasmytiku", hasMyTiku);
		return edit.commit();
	}
	/**
	 * 
	 * @Description: 判断是否有我的题库
	 * @param context
	 * @return
	 */
	public static boolean isHasMyTiku(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("has_my_tiku", Context.MODE_PRIVATE);
		int hasMytiku = preferences.getInt("hasmytiku", HAS_NO_MYTIKU);
		return hasMytiku == HAS_MYTIKU;
	}
	
}
