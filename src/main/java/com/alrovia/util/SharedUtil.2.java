package com.alrovia.util;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.bean.ThemeBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharedUtil {
	
	public static void setGroupLocalClass(Activity activity, String key, ArrayList<BookTypeBean> localList){
		SharedPreferences sp = activity.getSharedPreferences("group_class_info", Context.MODE_PRIVATE);
		Editor localEditor = sp.edit();
		String data = "";
		for(int i = 0; i < localList.size(); i++){
			// Stored format is "id,name,num;..." with the final ';' trimmed. An empty list stores
			// "". This file also holds the "group" flag and "count" keys, so key must not collide
			// with them.
			data += localList.get(i).getId()+","+localList.get(i).getName()+","+localList.get(i).getNum()+";";
		}
		if(data.length() > 0){
			data = data.substring(0, data.length() - 1);
		}
		localEditor.putString(key, data);
		localEditor.commit();
	}
	
	public static void setLivingLocalClass(Activity activity, String key, ArrayList<BookTypeBean> localList){
		SharedPreferences sp = activity.getSharedPreferences("living_class_info", Context.MODE_PRIVATE);
		Editor localEditor = sp.edit();
		String data = "";
		for(int i = 0; i < localList.size(); i++){
			data += localList.get(i).getId()+","+localList.get(i).getName()+","+localList.get(i).getNum()+";";
		}
		if(data.length() > 0){
			data = data.substring(0, data.length() - 1);
		}
		localEditor.putString(key, data);
		localEditor.commit();
	}
	
	public static void setGroupLocalClassCount(Activity activity, String key, int count){
		SharedPreferences sp = activity.getSharedPreferences("group_class_info", Context.MODE_PRIVATE);
		Editor localEditor = sp.edit();
		// The count is saved as a string under "count"+key in the same file as the list.
		localEditor.putString("count"+key, count+"");
		localEditor.commit();
	}
	
	public static void setLivingLocalClassCount(Activity activity, String key, int count){
		SharedPreferences sp = activity.getSharedPreferences("living_class_info", Context.MODE_PRIVATE);
		Editor localEditor = sp.edit();
		localEditor.putString("count"+key, count+"");
		localEditor.commit();
	}
	
	
	/**
	 * Merges in place and returns the same localList object. Beans whose id is in both lists are
	 * replaced by the net bean at the local position. Net-only beans are appended in HashMap
	 * order, which is unspecified. Local-only beans are removed. If an exception is thrown, the
	 * list is returned partly merged.
	 */
	public static ArrayList<BookTypeBean> combine(ArrayList<BookTypeBean> netList, ArrayList<BookTypeBean> localList){
		try{
			// If ids repeat within one list, the later bean wins in its map, and only that one is
			// replaced or removed.
			Map<String, BookTypeBean> localMap = new HashMap<String, BookTypeBean>();
			for(int i = 0; i < localList.size(); i++){
				localMap.put(localList.get(i).getId(), localList.get(i));
			}
			Map<String, BookTypeBean> netMap = new HashMap<String, BookTypeBean>();
			for(int i = 0; i < netList.size(); i++){
				netMap.put(netList.get(i).getId(), netList.get(i));
			}
			//两者都有 覆盖
			for (Entry<String, BookTypeBean> entry : netMap.entrySet()) {
				BookTypeBean bean = entry.getValue();
				BookTypeBean localBean = localMap.get(bean.getId());
				if(localBean == null){//local中不存在则添加
					localList.add(bean);
				}else{//都有 替换
					// Net count minus local count. For example, net 12 and local 10 store a run
					// number of 2. Newly added beans never get a run number set here.
					int num = bean.getNum() - localBean.getNum();//计算更新前后数量变化
					int index = localList.indexOf(localBean);
					bean.setRun_number(num);
					localList.set(index, bean);
				}
			}
			//本地有网络没有 删除
			for (Entry<String, BookTypeBean> entry : localMap.entrySet()) {
				BookTypeBean bean = entry.getValue();
				BookTypeBean netBean = netMap.get(bean.getId());
				if(netBean == null){
					localList.remove(bean);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return localList;
	}
	
	/**
	 * Same merge as combine, but without computing the count difference.
	 */
	public static ArrayList<BookTypeBean> combineGroup(ArrayList<BookTypeBean> netList, ArrayList<BookTypeBean> localList){
		try{
			Map<String, BookTypeBean> localMap = new HashMap<String, BookTypeBean>();
			for(int i = 0; i < localList.size(); i++){
				localMap.put(localList.get(i).getId(), localList.get(i));
			}
			Map<String, BookTypeBean> netMap = new HashMap<String, BookTypeBean>();
			for(int i = 0; i < netList.size(); i++){
				netMap.put(netList.get(i).getId(), netList.get(i));
			}
			//两者都有 覆盖
			for (Entry<String, BookTypeBean> entry : netMap.entrySet()) {
				BookTypeBean bean = entry.getValue();
				BookTypeBean localBean = localMap.get(bean.getId());
				if(localBean == null){//local中不存在则添加
					localList.add(bean);
				}else{//都有 替换
					int index = localList.indexOf(localBean);
					localList.set(index, bean);
				}
			}
			//本地有网络没有 删除
			for (Entry<String, BookTypeBean> entry : localMap.entrySet()) {
				BookTypeBean bean = entry.getValue();
				BookTypeBean netBean = netMap.get(bean.getId());
				if(netBean == null){
					localList.remove(bean);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return localList;
	}
	
	/*
	 * 获取圈子是否屏蔽
	 */
	public static boolean isCircleClass(Activity activity){
		// Defaults to true, meaning not blocked. It turns false only when "1" is stored, which
		// setCircleClass(false) writes. A missing value or a read failure both give true.
		boolean state = true;
		try{
			SharedPreferences sp = activity.getSharedPreferences("circle_class_info", Context.MODE_PRIVATE);
			String circle = sp.getString("circle", "0");
			if(circle != null && circle.equals("1")){
				state = false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return state;
	}
	
	/**
	 * 获取班级是否屏蔽
	 * @param activity
	 * @return
	 */
	public static boolean isGroupClass(Activity activity){
		boolean state = true;
		try{
			SharedPreferences sp = activity.getSharedPreferences("group_class_info", Context.MODE_PRIVATE);
			String groups = sp.getString("group", "0");
			if(groups != null && groups.equals("1")){
				state = false;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return state;
	}
	
	/**
	 * 获取直播课班是否屏蔽
	 * @param activity
	 * @return
	 */
	public static boolean isLivingClass(Activity activity){
		boolean state = true;
		try{
			SharedPreferences sp = activity.getSharedPreferences("living_class_info", Context.MODE_PRIVATE);
			String groups = sp.getString("living", "0");
			if(groups != null && groups.equals("1")){
				state = false;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return state;
	}
	
	/**
	 * true stores "0" and false stores "1". The isX getters invert this back.
	 */
	public static void setCircleClass(Context context, boolean flag){
		try{
			SharedPreferences sp = context.getSharedPreferences("circle_class_info", Context.MODE_PRIVATE);
			Editor localEditor = sp.edit();
			localEditor.putString("circle", flag?"0":"1");
			localEditor.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void setGroupClass(Context context, boolean flag){
		try{
			SharedPreferences sp = context.getSharedPreferences("group_class_info", Context.MODE_PRIVATE);
			Editor localEditor = sp.edit();
			localEditor.putString("group", flag?"0":"1");
			localEditor.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void setLivingClass(Context context, boolean flag){
		try{
			SharedPreferences sp = context.getSharedPreferences("living_class_info", Context.MODE_PRIVATE);
			Editor localEditor = sp.edit();
			localEditor.putString("living", flag?"0":"1");
			localEditor.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void setFirstBurningRead(Context context, boolean flag){
		try {
			SharedPreferences sp = context.getSharedPreferences("chat_burning", Context.MODE_PRIVATE);
			Editor localEditor = sp.edit();
			localEditor.putString("read", flag?"0":"1");
			localEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true until setFirstLoadCover(false) stores "1".
	 */
	public static boolean isFirstLoadCover(Context context){
		boolean state = true;
		try{
			SharedPreferences sp = context.getSharedPreferences("chat_burning", Context.MODE_PRIVATE);
			String load = sp.getString("load", "0");
			if(load != null && load.equals("1")){
				state = false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return state;
	}
	
	public static void setFirstLoadCover(Context context, boolean flag){
		try {
			SharedPreferences sp = context.getSharedPreferences("chat_burning", Context.MODE_PRIVATE);
			Editor localEditor = sp.edit();
			localEditor.putString("load", flag?"0":"1");
			localEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isFirstBurningSend(Context context){
		boolean state = true;
		try{
			SharedPreferences sp = context.getSharedPreferences("chat_burning", Context.MODE_PRIVATE);
			String send = sp.getString("send", "0");
			if(send != null && send.equals("1")){
				state = false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return state;
	}
	
	public static void setFirstBurningSend(Context context, boolean flag){
		try {
			SharedPreferences sp = context.getSharedPreferences("chat_burning", Context.MODE_PRIVATE);
			Editor localEditor = sp.edit();
			localEditor.putString("send", flag?"0":"1");
			localEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置借阅书籍
	 * @param context
	 * @param bookId
	 * @param plat
	 * @param borrowTime
	 * @param endTime
	 */
	public static void setBorrow_v2(Context context, String bookId, String plat, long borrowTime, long endTime){
		try{
			String friendId = getFriendId(context);
			// Borrow records are kept per friend id as one JSON array under
			// "borrow_info"+friendId.
			JSONArray borrow = JsonUtil.getJsonArray(SharedUtil.getLocalJson(context, "borrow_info"+friendId));
			if(borrow == null){
				borrow = new JSONArray();
			}
			// Records are matched by plat + "_" + bookId. An existing match is overwritten at the
			// same index; otherwise the record is appended.
			String borrowKey = plat+"_"+bookId;
			JSONObject object = JsonUtil.initJSONObject(new BaseKeyValue("borrowKey", borrowKey), new BaseKeyValue("plat", plat), 
					new BaseKeyValue("bookId", bookId), new BaseKeyValue("borrowTime", borrowTime), new BaseKeyValue("endTime", endTime));
			int index = JsonUtil.contains(borrow, object, "borrowKey");
			if(index < 0){
				borrow.put(object);
			}else{
				borrow.put(index, object);
			}
			SharedUtil.setLocalJson(context, "borrow_info"+friendId, borrow.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除借阅信息
	 * @param context
	 * @param bookId
	 * @param plat
	 */
	public static void deleteBorrow_v2(Context context, String bookId, String plat){
		try{
			String friendId = getFriendId(context);
			JSONArray borrow = JsonUtil.getJsonArray(SharedUtil.getLocalJson(context, "borrow_info"+friendId));
			if(borrow == null){
				return;
			}
			String borrowKey = plat+"_"+bookId;
			JSONObject object = JsonUtil.initJSONObject(new BaseKeyValue("borrowKey", borrowKey), new BaseKeyValue("plat", plat), 
					new BaseKeyValue("bookId", bookId));
			int index = JsonUtil.contains(borrow, object, "borrowKey");
			if(index < 0){
				return;
			}else{
				borrow.remove(index);
			}
			SharedUtil.setLocalJson(context, "borrow_info"+friendId, borrow.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static String getBorrowTime(Context context, String bookId, String plat){
		try{
			JSONObject object = getBorrow_v2(context, bookId, plat);
			if(object == null){
				return "";
			}else{
				double endTime = JsonUtil.getObjValue(object, "endTime", 0.0).doubleValue();
				// Milliseconds left divided by 1000, so the value is in seconds and may be
				// fractional. The int cast truncates toward zero, so anything between -1 and 0
				// seconds becomes 0 and shows "00:00" rather than "已过期".
				double time = (endTime-System.currentTimeMillis())/1000;
				int second = (int) time;
				if (second < 0) {
					return "已过期";
				} else {
					int minute = (second / 60) % 60;
					String s = "";
					s = minute < 10 ? ("0" + minute) : minute + "";
					int hour = second / 60 / 60;
					String h = "";
					h = hour < 10 ? ("0" + hour) : hour + "";
					// Whole days are rounded up. For example, 90061 s gives hour 25 and
					// ceil(25/24f) = 2, so the result is "2天". Below 24 h it shows HH:MM, so 5400
					// s gives "01:30", with leftover seconds dropped.
					if(hour >= 24){
						return (int) Math.ceil(hour/24f) + "天";
					}else{
						return h + ":" + s;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 
	 * @param context
	 * @param bookId
	 * @param plat
	 * @return state  1: 借阅中 0：未借阅
	 */
	public static String getBorrow(Context context, String bookId, String plat){
		try{
			JSONObject object = getBorrow_v2(context, bookId, plat);
			if(object == null){
				return "0";
			}
			double endTime = JsonUtil.getObjValue(object, "endTime", 0.0).doubleValue();
			// "1" only while endTime is strictly in the future. A record with no endTime counts as
			// 0 and reads as not borrowed.
			if(endTime > System.currentTimeMillis()){
				return "1";
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return "0";
	}
	
	public static JSONObject getBorrow_v2(Context context, String bookId, String plat){
		try{
			JSONArray borrow = JsonUtil.getJsonArray(SharedUtil.getLocalJson(context, "borrow_info"+getFriendId(context)));
			if(borrow == null){
				return null;
			}
			String borrowKey = plat+"_"+bookId;
			JSONObject object = JsonUtil.initJSONObject(new BaseKeyValue("borrowKey", borrowKey), new BaseKeyValue("plat", plat), 
					new BaseKeyValue("bookId", bookId));
			int index = JsonUtil.contains(borrow, object, "borrowKey");
			if(index >= 0){
				return JsonUtil.getJsonObject(borrow, index);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	public static JSONArray checkBorrow(Context context){
		JSONArray array = JsonUtil.getJsonArray(SharedUtil.getLocalJson(context, "borrow_info"+getFriendId(context)));
		try{
			if(array != null){
				// Walks backwards so that remove(i) only shifts entries that have already been
				// checked. Entries whose endTime is missing default to 0 and are dropped. The
				// pruned array is only returned and is not written back here.
				for(int i=array.length()-1; i>=0; i--){
					JSONObject object = JsonUtil.getJsonObject(array, i);
					if(JsonUtil.getObjValue(object, "endTime", 0.0).doubleValue() < System.currentTimeMillis()){
						array.remove(i);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return array;
	}
	
	/*
	 * 书籍广场详情页是否已经提醒过
	 */
	public static String getIsPopupInDetail(final Context context){
		// Returns null when the key was never set, because the default passed is null. It returns
		// "" only if the read throws.
		String flag = "";
		try {
			flag = getSharedPreferences(context).getString(
					"is_show_in_bookdetail", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public static void setIsPopupInDetail(final Context context, final String flag) {
		try {
			getSharedPreferences(context).edit()
					.putString("is_show_in_bookdetail", flag).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void addClass(Activity a, String id, String name, String main_id){
		try {
			boolean isSave = false;
			// getMainClass never returns null; a missing entry gives an empty list.
			ArrayList<BookTypeBean> array = getMainClass(a, main_id);
			if (array != null) {
				if (array.size() > 0) {
					for (int j = 0; j < array.size(); j++) {
						// An id already in the list is not added again. The name of the existing
						// entry is left unchanged.
						if (id.equals(array.get(j).getId())) {
							isSave = true;
							break;
						}
					}
				}
			}
			if (!isSave) {
				if (array == null) {
					array = new ArrayList<BookTypeBean>();
				}
				BookTypeBean bean = new BookTypeBean();
				bean.setId(id);
				bean.setName(name);
				array.add(bean);
				saveMainClass(a, main_id, array);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteClass(Activity a, String id, String name, String main_id) {
		try {
			ArrayList<BookTypeBean> array = getMainClass(a, main_id);
			int index = -1;
			if (array != null) {
				if (array.size() > 0) {
					for (int j = 0; j < array.size(); j++) {
						if (id.equals(array.get(j).getId())) {
							index = j;
							break;
						}
					}
				}
			}
			if (index >= 0) {
				if (array != null && array.size() > 0) {
					array.remove(index);
					saveMainClass(a, main_id, array);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<BookTypeBean> getMainClass(Context context,
			String main_id) {
		ArrayList<BookTypeBean> array = new ArrayList<BookTypeBean>();
		try {
			// Null or empty ids are read from "10000". saveMainClass does not apply this fallback,
			// so a save and a later read must use the same non-empty id.
			if (main_id == null || main_id.equals("")) {
				main_id = "10000";
			}
			SharedPreferences sp = context.getSharedPreferences(
					"main_class_info", Context.MODE_PRIVATE);
			String data = sp.getString(main_id, "");
			if (data != null) {
				if (data.length() > 0) {
					// Stored format is "id,name;id,name". Every entry needs both parts. An entry
					// without a comma throws at ss[1], and the beans parsed before it are
					// returned. Ids and names must not contain ',' or ';'.
					String[] split = data.split(";");
					if (split != null) {
						if (split.length > 0) {
							for (int i = 0; i < split.length; i++) {
								String s = split[i];
								String[] ss = s.split(",");
								if (ss != null) {
									if (ss.length > 0) {
										BookTypeBean bean = new BookTypeBean();
										bean.setId(ss[0]);
										bean.setName(ss[1]);
										array.add(bean);
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	public static void saveMainClass(Activity a, String main_id,
			ArrayList<BookTypeBean> array) {
		if (array != null) {
			try {
				String data = "";
				// Writes only id and name, so any num on the beans is not kept. An empty list
				// stores "".
				for (int i = 0; i < array.size(); i++) {
					data += array.get(i).getId() + ","
							+ array.get(i).getName() + ";";
				}
				if (data.length() > 0) {
					data = data.substring(0, data.length() - 1);
				}
				SharedPreferences sp = a.getSharedPreferences("main_class_info",
						Context.MODE_PRIVATE);
				Editor localEditor = sp.edit();
				localEditor.putString(main_id, data);
				localEditor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the same "id,name;..." format as saveMainClass, stored in the file that also holds the
	 * "circle" flag. A main_id of "circle" would overwrite that flag.
	 */
	public static void saveCircleClass(Activity a, String main_id,
			ArrayList<BookTypeBean> array) {
		if (array != null) {
			try {
				String data = "";
				for (int i = 0; i < array.size(); i++) {
					data += array.get(i).getId() + ","
							+ array.get(i).getName() + ";";
				}
				if (data.length() > 0) {
					data = data.substring(0, data.length() - 1);
				}
				SharedPreferences sp = a.getSharedPreferences(
						"circle_class_info", Context.MODE_PRIVATE);
				Editor localEditor = sp.edit();
				localEditor.putString(main_id, data);
				localEditor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static ArrayList<BookTypeBean> getCircleClass(Context context,
			String main_id) {
		ArrayList<BookTypeBean> array = new ArrayList<BookTypeBean>();
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"circle_class_info", Context.MODE_PRIVATE);
			// Unlike getMainClass, there is no fallback for an empty main_id.
			String data = sp.getString(main_id, "");
			if (data != null) {
				if (data.length() > 0) {
					String[] split = data.split(";");
					if (split != null) {
						if (split.length > 0) {
							for (int i = 0; i < split.length; i++) {
								String s = split[i];
								String[] ss = s.split(",");
								if (ss != null) {
									if (ss.length > 0) {
										BookTypeBean bean = new BookTypeBean();
										bean.setId(ss[0]);
										bean.setName(ss[1]);
										array.add(bean);
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}
	
	/**
	 * 获取对应皮肤id的版本号
	 * @param context
	 * @param id
	 * @return
	 */
	public static String getThemeVersion(Context context, String id){
		String version = "0";
		try{
			SharedPreferences sp = context.getSharedPreferences(
					"theme_info", Context.MODE_PRIVATE);
			// Version, state and JSON for a theme share one file, keyed by id plus the suffix
			// "version", "state" or "json".
			version = sp.getString(id+"version", "0");
		}catch(Exception e){
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * 设置对应皮肤版本号
	 * @param context
	 * @param id
	 * @param version
	 */
	public static void setThemeVersion(Context context, String id, String version){
		try{
			SharedPreferences sp = context.getSharedPreferences(
					"theme_info", Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putString(id+"version", version);
			editor.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置当前使用的主题状态
	 * @param context
	 * @param state
	 */
	public static void setThemeState(Context context, String id, String state){
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"theme_info", Context.MODE_PRIVATE);
			Editor localEditor = sp.edit();
			localEditor.putString(id+"state", state);
			localEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Declared as Object, but the value is always a String, "0" when unset.
	 */
	public static Object getThemeState(Context context, String id){
		String state = "0";
		try{
			SharedPreferences sp = context.getSharedPreferences(
					"theme_info", Context.MODE_PRIVATE);
			state = sp.getString(id+"state", "0");
		}catch(Exception e){
			e.printStackTrace();
		}
		return state;
	}
	
	public static ThemeBean getTheme(Context context, String id){
		try{
			SharedPreferences sp = context.getSharedPreferences("theme_info", Context.MODE_PRIVATE);
			String json = sp.getString(id+"json", "");
			if(json != null && json.length() > 0){
				JSONObject obj = new JSONObject(json);
				ThemeBean bean = new ThemeBean();
				// A missing required field throws JSONException, and the method returns null.
				bean.setId(obj.getString("id"));
				bean.setAppVersion(obj.getString("LowistVersion"));
				bean.setMd5(obj.getString("MD5"));
				bean.setName(obj.getString("Name"));
				bean.setUrl(obj.getString("AppTopicId"));
				bean.setVersion(obj.getString("Version"));
				// startTime and endTime are optional. If only startTime exists, it is kept and
				// endTime stays unset.
				try{
					bean.setStartTime(obj.getString("startTime"));
					bean.setEndTime(obj.getString("endTime"));
				}catch(Exception e){}
				return bean;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	
	public static void setTheme(Context context, String id, String json){
		try{
			SharedPreferences sp = context.getSharedPreferences("theme_info", Context.MODE_PRIVATE);
			Editor local = sp.edit();
			local.putString(id+"json", json);
			local.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static String getTikuUpdateState(Context context, String id){
		// "0" when the key is absent. "" only when the read throws.
		String state = "";
		try{
			SharedPreferences sp = context.getSharedPreferences(
					"tiku_update_state_progress", Context.MODE_PRIVATE);
			state = sp.getString(id+"state", "0");
		}catch(Exception e){
			e.printStackTrace();
		}
		return state;
	}
	
	public static int getTikuUpdateProgress(Context context, String id){
		int progress = 0;
		try{
			SharedPreferences sp = context.getSharedPreferences(
					"tiku_update_state_progress", Context.MODE_PRIVATE);
			// Progress is stored as an int, while state is a string in the same file, so each key
			// must be read with the type it was written with.
			progress = sp.getInt(id+"progress", 0);
		}catch(Exception e){
			e.printStackTrace();
		}
		return progress;
	}
	
	public static void setTikuProgress(Context context, String id, int progress){
		try{
			SharedPreferences sp = context.getSharedPreferences(
					"tiku_update_state_progress", Context.MODE_PRIVATE);
			Editor edit = sp.edit();
			edit.putInt(id+"progress", progress);
			edit.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void setTikuState(Context context, String id, String state){
		try{
			SharedPreferences sp = context.getSharedPreferences(
					"tiku_update_state_progress", Context.MODE_PRIVATE);
			Editor edit = sp.edit();
			edit.putString(id+"state", state);
			edit.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static String getTikuFileName(Context context, String id){
		String name = "";
		try{
			SharedPreferences sp = context.getSharedPreferences(
					"tiku_filename", Context.MODE_PRIVATE);
			name = sp.getString(id, "");
		}catch(Exception e){
			e.printStackTrace();
		}
		return name;
	}
}
