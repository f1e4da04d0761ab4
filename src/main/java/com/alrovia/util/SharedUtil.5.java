package com.alrovia.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import com.alrovia.bean.BookTypeBean;
import java.util.ArrayList;
import java.util.List;

public class SharedUtil {
	public static void setUserId(Context context, String userId) {
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context)
					.edit();
			editor.putString("userid", userId);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getTkUserId(Context context){
		String str = "" ;
		try {
			str = getSharedPreferences(context).getString("tkuserid", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	public static void setTkUserId(Context context, String userId){
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putString("tkuserid", userId);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getUserNameHideMoblie(Context context, String userno, boolean flag) {
		String username ="";
		if (flag) {
			username = userno;
			if (TextUtils.isEmpty(username)) {
				username = getNickName(context);
			}
			if (TextUtils.isEmpty(username)) {
				username = getUserName(context);
			}
		} else {
			username = userno;
		}
		if (!TextUtils.isEmpty(username)
				&& (ToolsUtil.isMobile(username) || ToolsUtil
						.checkMobile(username))) {
			String userphone = username.substring(3, 7);
			return username.replace(userphone, "****");
		} else {
			return username;
		}
	}

	public static String getUserName(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferences(context).getString("username", "");
	}
	
	/** 设置用户个人签名 **/
    public static void setUserSign(Context context, String userId, String userSign) {
	try {
	    String sign = "Sign_" + userId;
	    SharedPreferences.Editor editor = getSharedPreferences(context)
		    .edit();
	    editor.putString(sign, userSign);
	    editor.commit();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /** 获取用户个人签名 **/
    public static String getUserSign(Context context, String userId, String defaut) {
	String str = defaut;
	try {
	    String sign = "Sign_" + userId;
	    str = getSharedPreferences(context).getString(sign, defaut);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return str;
    }

	public static void setUserName(Context context, String username) {
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context)
					.edit();
			editor.putString("username", username);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getNickName(Context context)
	{
		if (context == null) {
			return "";
		}
		return getSharedPreferences(context).getString("nickname", null);
	}

	public static void setNickName(Context context, String nickname)
	{
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putString("nickname", nickname);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setHeadPic(Context context, String headpic)
	{
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putString("headpic", headpic);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getHeadPic(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferences(context).getString("headpic", "");
	}

	public static void setFriendId(Context context, String friendId) {
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context)
					.edit();
			editor.putString("friendid", friendId);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getFriendId(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferences(context).getString("friendid", "");
	}
	
	public static void setTourist(Context context, boolean tourist) {
		try {
			String t = "1";
			if (!tourist) {
				t = "0";
			}
			SharedPreferences.Editor editor = getSharedPreferences(context)
					.edit();
			editor.putString("tourist", t);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean getTourist(Context context) {
		if (context == null) {
			return false;
		}
		try {
			if (getSharedPreferences(context).getString("tourist", "0")
					.equals("1")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void setOpenType(Context context, String openType) {
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context)
					.edit();
			editor.putString("opentype", openType);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getOpenType(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferences(context).getString("opentype", "");
	}
	
	public static void setOpenId(Context context, String openId){
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putString("openid", openId);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getOpenId(Context context){
		if (context == null) {
			return "";
		}
		return getSharedPreferences(context).getString("openid", null);
	}
	
	public static String getUserPassword(Context context) {
		return getSharedPreferences(context).getString("userpassword_flag",
				null);
	}

	public static void setUserPassword(Context context, String userPassword) {
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context)
					.edit();
			editor.putString("userpassword_flag", userPassword);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean getUserAuto(Context context) {
		return getSharedPreferences(context).getBoolean("user_auto", false);
	}

	public static void setUserAuto(Context context, boolean autoLogin) {
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context)
					.edit();
			editor.putBoolean("user_auto", autoLogin);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getStartJson(Context context) {
		return getSharedPreferences(context).getString("start_flag", null);
	}
	
	public static void setStartJson(Context context,String startJson){
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putString("start_flag", startJson);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getStartJson2(Context context) {
		return getSharedPreferences(context).getString("start_flag2", null);
	}
	
	public static void setStartJson2(Context context,String startJson){
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putString("start_flag2", startJson);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取保存数据时间
	 */
	public static String getAdvDate(Context context){
		return getSharedPreferences(context).getString("adv_flag", null);
	}
	/**
	 * 设置保存数据时间
	 */
	public static void setAdvDate(Context context,String str){
		try{
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putString("adv_flag", str);
			editor.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 设置版本更新
	 */
	public static void setIsVersionUp(Context context,Boolean Is_version) {
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context)
					.edit();
			editor.putBoolean("is_version_up", Is_version);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取版本更新
	 */
	public static boolean getIsVersionUp(Context context) {
		return getSharedPreferences(context).getBoolean("is_version_up",
				false);
	}

	/**
	 * 设置反馈红点
	 */
	public static void setRedPointFeedback(Context context, Boolean b){
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putBoolean("red_point_feedback", b);
			editor.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 获取反馈红点
	 */
	public static boolean getRedPointFeedback(Context context){
		return getSharedPreferences(context).getBoolean("red_point_feedback", false);
	}

	/**
	 * 是否有反馈信息
	 */
	public static boolean getIsFeedback(Context context){
		String str = getJPushType(context, getFriendId(context) + "_type_0");
		return !TextUtils.isEmpty(str) ? true : false;
	}

	@SuppressLint("NewApi")
	public static String getCategoryId(Context context) {
		try {
			String str = getSharedPreferences(context).getString("categoryId",
					null);
			return str;
		} catch (Exception e) {
			return null;
		}
	}
	@TargetApi(11)
	public static void setCategoryId(Context context,String categoryId){
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putString("categoryId", categoryId);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 判空是否是免费时间
	 */
	public static String getFreeTime(Context context){
		return getSharedPreferences(context).getString("free_time", null);
	}

	public static void setFreeTime(Context context,String str){
		try{
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putString("free_time", str);
			editor.commit();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static String getCategoryName(Context context) {
		try {
			String str = getSharedPreferences(context).getString("categoryNmae",
					null);
			return str;
		} catch (Exception e) {
			return null;
		}
	}
	
	public static void setCategoryName(Context context,String str){
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putString("categoryNmae", str);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static SharedPreferences getSharedPreferences(Context context) {
		try{
			SharedPreferences sPrfe = PreferenceManager.getDefaultSharedPreferences(context);
			return sPrfe;
		} catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 首页拖动开关
	 */
	public static void setIgnoreDragPrompt(Context context, boolean b) {
		try {
			getSharedPreferences(context).edit().putBoolean("ignore_drag_ptompt", b)
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 首页拖动开关
	 */
	public static boolean getIgnoreDragPrompt(Context context) {
		return getSharedPreferences(context).getBoolean("ignore_drag_ptompt",
				false);
	}

	public static boolean getResourceDownloadFlag(Context context) {
		return getSharedPreferences(context).getBoolean("downloagflag", false);
	}

	public static void setResourceDownloadFlag(Context context, boolean download) {
		try {
			getSharedPreferences(context).edit().putBoolean(
					"downloagflag", download).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setResourceManager(Context context, String key, String value){
		try {
			getSharedPreferences(context).edit().putString(key, value).commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static String getResourceManager(Context context, String key){
		String value = getSharedPreferences(context).getString(key,"");
		return value;
	}

	public static String getLibraryLoadingFlag(Context context,String url) {
		String loadFlag=getSharedPreferences(context).getString(url, "false");
		return loadFlag;
	}

	public static void setLibraryLoadingFlag(Context context,String url, String loadFlag) {
		try {
			getSharedPreferences(context).edit().putString(url, loadFlag).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setSinaFriends(Activity context, String str){
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					"sinafriends", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("friends", str);
			editor.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static String getSinaFriends(Activity context){
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					"sinafriends", Context.MODE_PRIVATE);
			return preferences.getString("friends", "");
		}catch (Exception e){
			e.printStackTrace();
		}
		return "";
	}

	public static String getChineseTw(Context context) {
		String str = getSharedPreferences(context).getString("ChineseTaiwan",
				"Chinese");
		return str;
	}

	public static void setChineseTw(Context context, String str) {
		try {
			getSharedPreferences(context).edit().putString("ChineseTaiwan", str)
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录当前列表播放到那个位置
	 */
	public static void setPlayPosition(Context context,String key,int position){
		try{
			getSharedPreferences(context).edit().putInt(key, position)
					.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static int getPlayPosition(Context context,String key){
		return getSharedPreferences(context).getInt(key, 0);
	}
	
	/**
	 * 阅读界面设置摘抄行数
	 */
	public static void setLineS(Context context,int lineS){
		try{
			getSharedPreferences(context).edit().putInt("LineS", lineS)
					.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static int getLineS(Context context){
		return getSharedPreferences(context).getInt("LineS", 15);
	}

	public static boolean getCryptFlag(Context context,String key){
		return getSharedPreferences(context).getBoolean(key, false);
	}

	public static void setCryptFlag(Context context,String key,boolean value){
		try {
			getSharedPreferences(context).edit()
					.putBoolean(key, value).commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static boolean getNavigateStatus(Context context,String key){
		return getSharedPreferences(context).getBoolean(key,true);
	}

	public static void saveNavigateStatus(Context context,String key,boolean value){
		try {
			getSharedPreferences(context).edit().putBoolean(key,value).commit();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getShakeStatus(Context context,String key) {
		return getSharedPreferences(context).getInt(key,0);
	}

	public static void saveShakeStatus(Context context, String key) {
		int value = getShakeStatus(context,key);
		try {
			getSharedPreferences(context).edit().putInt(key,value+1).commit();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean getMusicFlag(Context context) {
		return getSharedPreferences(context).getBoolean("BackgroundMusic",false);
	}

	public static void setMusicFlag(Context context,boolean value) {
		try {
			getSharedPreferences(context).edit().putBoolean("BackgroundMusic",value).commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static boolean isCollect(Activity context,String categoryId) {
		try {
			String collectId =getSharedPreferences(context).getString("categoryId","");
			if(collectId==null||collectId.length()==0){
				return false;
			}
			String[] strArray = collectId.split(",");
			for(int i=0; i<strArray.length; i++){
				if(categoryId.equals(strArray[i])){
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void saveCollect(Activity context, String id, String name) {
		try {
			if (isCollect(context, id)) {
				return;
			}
			String categoryIds = getSharedPreferences(context).getString(
					"categoryId", "");
			if (categoryIds.length() != 0) {
				StringBuffer sb = new StringBuffer(categoryIds);
				sb.append(",").append(id);
				id = sb.toString();
			}
			SharedPreferences.Editor editor1 = getSharedPreferences(context)
					.edit();
			editor1.putString("categoryId", id).commit();

			String categoryNames = getSharedPreferences(context).getString("categoryNmae","");
			if (categoryNames.length() != 0) {
				StringBuffer sb = new StringBuffer(categoryNames);
				sb.append(",").append(name);
				name = sb.toString();
			}
			SharedPreferences.Editor editor2 = getSharedPreferences(context).edit();
			editor2.putString("categoryNmae", name).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void removeCollect(Activity context, String id, String name) {
		if(!isCollect(context, id)){
			return;
		}
		String categoryIds = getSharedPreferences(context).getString("categoryId","");
		String categoryNames = getSharedPreferences(context).getString("categoryNmae","");
		String[] strA = categoryIds.split(",");
		String[] strB = categoryNames.split(",");
		List<BookTypeBean> collectList = new ArrayList<BookTypeBean>();
		for(int i=0; i<strA.length; i++){
			if(id.equals(strA[i])){
				continue;
			}
			BookTypeBean book = new BookTypeBean();
			book.setId(strA[i]);
			book.setName(strB[i]);
			collectList.add(book);
		}
		StringBuffer strA2 = new StringBuffer();
		StringBuffer strB2 = new StringBuffer();

		for(int i=0; i<collectList.size(); i++){
			strA2.append(collectList.get(i).getId()+",");
			strB2.append(collectList.get(i).getName()+",");
		}

		if(strA2.length() > 0 && strB2.length() >= 0){
			strA2.deleteCharAt(strA2.length()-1);
			strB2.deleteCharAt(strB2.length()-1);
		}
		getSharedPreferences(context).edit().putString("categoryId", strA2.toString()).commit();
		getSharedPreferences(context).edit().putString("categoryNmae", strB2.toString()).commit();
	}

	/**
	 * 更新本地收藏
	 * */
	public static void updateCollectLocal(Activity context ,ArrayList<BookTypeBean> list) {
		for (int i = 0; i < list.size(); i++) {
			saveCollect(context, list.get(i).getId(),list.get(i).getName());
		}
	}
	/**
	 * 返回 loc 中有而 svr 中没有的项
	 * */
	public static ArrayList<BookTypeBean> getSaveList(Context context,List<BookTypeBean> loc,List<BookTypeBean> svr){
		ArrayList<BookTypeBean> rtnList = new ArrayList<BookTypeBean>();
		for(int i=0; i<loc.size(); i++){
			if(!exist(loc.get(i).getId(),svr)){
				rtnList.add(loc.get(i));
			}
		}
		return rtnList;
	}
	private static boolean exist(String iD,List<BookTypeBean> svr){
		for(int i=0; i<svr.size(); i++){
			if(iD.equals(svr.get(i).getId())){
				return true;
			}
		}
		return false;
	}

	/**
	 * 返回 svr 中有而 loc 中没有的项
	 * */
	public static ArrayList<BookTypeBean> getRemoveList(Context context,List<BookTypeBean> loc,List<BookTypeBean> svr){
		ArrayList<BookTypeBean> rtnList = new ArrayList<BookTypeBean>();
		for(int i=0; i<svr.size(); i++){
			if(!exist(svr.get(i).getId(),loc)){
				rtnList.add(svr.get(i));
			}
		}
		return rtnList;
	}

	public static void setHighlightStyle(Context context, String colorStyle) {
		try {
			getSharedPreferences(context).edit()
					.putString("style_color", colorStyle).commit();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String getHighlightStyle(Context context, String defValue) {
		return getSharedPreferences(context).getString("style_color", defValue);
	}
	/**
	 * 上次翻译的单词记录
	 */
	public static void saveFanyiWord(Context context, String s){
		try {
			getSharedPreferences(context).edit()
					.putString("FanyiWord", s).commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static String getFanyiWord(Context context){
		return getSharedPreferences(context).getString("FanyiWord", "welcome use translate.");
	}

	public static void setic(Context context,int is){
		try {
			getSharedPreferences(context).edit()
					.putInt("IC", is).commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static int getic(Context context){
		return getSharedPreferences(context).getInt("IC", -1);
	}

	public static int getAdsPosition(Context context,String key, int defValue){
		return getSharedPreferences(context).getInt(key, 0);
	}

	public static void setAdsPosition(Context context,String key,int value){
		try {
			getSharedPreferences(context).edit()
					.putInt(key, value).commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void setTopArticalCache(Context context,String user_id,String articalJson)
	{
		try {
			getSharedPreferences(context).edit()
					.putString("Artical_"+user_id, articalJson).commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static String getTopArticalCache(Context context, String user_id){
		return getSharedPreferences(context).getString("Artical_"+user_id, "");
	}

	public static String getGetAlumniCache(Activity context, String current_user_id) {
		return getSharedPreferences(context).getString("Alumni_"+current_user_id, "");
	}

	public static void setGetAlumniCache(Activity context,String current_user_id,String userinfoJsonString) {
		try {
			getSharedPreferences(context).edit()
					.putString("Alumni_"+current_user_id, userinfoJsonString).commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static long getTempTime(Activity context, int friendId, String groupId, String boundary) {
		long lastTime = 0;
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					"last_time", Context.MODE_PRIVATE);
			String s = preferences.getString(boundary + "," + friendId + "," + groupId, "0");
			if (s == null || s.equals("0")) {
				lastTime = System.currentTimeMillis();
				setTempTime(context, friendId, groupId,boundary, lastTime);
			} else {
				lastTime = Long.parseLong(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastTime;
	}

	public static void setTempTime(Activity context, int friendId, String groupId, String boundary, long lastTime) {
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					"last_time", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(boundary + "," + friendId + "," + groupId,
					String.valueOf(lastTime));
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setUUID(Context context, String token) {
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					"user_save", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("UUID", token);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getUUID(Context context) {
		String token = "";
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					"user_save", Context.MODE_PRIVATE);
			token = preferences.getString("UUID", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * 保存和读取某项item的最近一次刷新时间接口
	 * */
	public static String getLastDateTime(Context context, String type,
										 String defValue) {
		try {
			return getSharedPreferences(context).getString(type, defValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defValue;
	}

	public static void setLastDateTime(Context context, String type, String value) {
		try {
			getSharedPreferences(context).edit().putString(type, value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * friendId 以数字结尾时返回 "1"，否则返回 "0"
	 */
	public static String getDefaultMode(Activity context) {
		String friendId = getFriendId(context);

		if(friendId.endsWith("1") || friendId.endsWith("4") || friendId.endsWith("7") || friendId.endsWith("9")
				|| friendId.endsWith("3") || friendId.endsWith("0") || friendId.endsWith("5") || friendId.endsWith("2")
				|| friendId.endsWith("6") || friendId.endsWith("8")){
			return "1";
		}else{
			return "0";
		}
	}

	public static void setRemark(Activity context, String flag, String flag2, String remark) {
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					"user_save", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(flag + "," + flag2, remark);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getRemark(Activity context, String flag, String flag2) {
		String remark = "";
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					"user_save", Context.MODE_PRIVATE);
			remark = preferences.getString(flag + "," + flag2, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return remark;
	}

	public static void setAddFriendNotificatoinFlag(Context context, boolean b) {
		try {
			getSharedPreferences(context).edit().putBoolean("AddFriendNotificatoinFlag", b)
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
