/*
 * Persists app state in several SharedPreferences files: order entries, a first-launch flag,
 * reading settings, the login record, a my-bank flag, the last-read position, per-user-and-bank
 * lists of submitted and collected paper ids, cached paper structure and question lists, and an
 * answer card. Each method opens its file by name, reads or writes a fixed set of keys, and
 * returns; the class keeps no state of its own between calls. Id lists are one string joined by
 * ';', and the submit and collection lists use containsId to skip duplicates and removeId to drop
 * entries. Writes through commit are stored before the method returns, those through apply in the
 * background.
 */
package com.alrovia.tk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alrovia.tk.bean.LoginBean;
import com.alrovia.tk.bean.OffLineCardBean;
import com.alrovia.tk.bean.PaperNodeBean;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.util.SharedUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

public class Preferences {
	/**
	 * Names of the preference files, and of the keys within them, used by the methods below.
	 */
	public static final String USER_INFO = "user_info";
	public static final String CardBeanList = "cardbean";
	public static final String START_DATA = "start_data";
	public static final String STARTED = "Started";
	public static final String BUYSUCCESS_UNSUBMIT = "buysuccess_unsubmit";
	public static final String SET_INFO_DATA = "set_info_data";
	/**
	 * SET_SIZE holds the same text as SET_INFO_DATA, so the size is stored under a key named like
	 * its own file.
	 */
	public static final String SET_SIZE = "set_info_data";
	public static final String SET_COLOR = "set_color";
	public static final String SET_BG_COLOR = "set_bg_color";
	public static final String SET_BRIGHT = "set_bright";
	public static final String SET_TRAN_TYPE = "set_tran_type";
	public static final String PAPER_RECORD = "paper_record";
	public static final String SUBMIT_PAPERS = "submit_papers";
	public static final String PAPER_NODE_LIST = "paper_node_list";
	public static final String PAPER_QUESTION_LIST = "paper_question_list";
	public static final String COLLECTION_SUBMIT_PAPERS = "collection_submit_papers";
	public static final String UPDATE_APK_INFO = "update_apk_info";

	/**
	 * Values stored by saveHasMyTiku; isHasMyTiku treats only HAS_MYTIKU as true.
	 */
	public static final int HAS_MYTIKU = 1;
	public static final int HAS_NO_MYTIKU = 0;

	public Preferences() {

	}

	/**
	 * 获取当前确认收货的订单
	 *
	 * @param mContext
	 * @return
	 */
	public static ArrayList<String> checkOrderBeanWithId(Context mContext,
	                                                     String id) {
		ArrayList<String> list = new ArrayList<String>();
		SharedPreferences shared = mContext.getSharedPreferences(
				BUYSUCCESS_UNSUBMIT, 0);
		// '1' is the nothing-stored sentinel shared by the four order methods; it and an empty
		// string both mean no orders, and the method then returns null rather than an empty list.
		String value = shared.getString("orederbeanlist", "1");
		if (value.equals("1") || value.equals("")) {
			list = null;
		} else {
			// Entries are ';'-separated and each entry's first comma field is compared, e.g.
			// stored 'a,1;b,2;a,3' with id 'a' gives ['a,1', 'a,3'].
			String[] data = value.split(";");
			for (int i = 0; i < data.length; i++) {
				if (id.equals(data[i].split(",")[0])) {
					list.add(data[i]);
				}
			}
		}
		return list;
	}

	/**
	 * 判断是否是当前识别并存储的订单
	 *
	 * @param mContext
	 * @param value
	 * @return
	 */
	public static boolean checkOrderBean(Context mContext, String value) {
		SharedPreferences shared = mContext.getSharedPreferences(
				BUYSUCCESS_UNSUBMIT, 0);
		String data = shared.getString("orederbeanlist", "1");
		// Matches whole entries only, unlike checkOrderBeanWithId, which compares the first comma
		// field.
		String s[] = data.split(";");
		for (int i = 0; i < s.length; i++) {
			if (s[i].equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 存储订单
	 *
	 * @param mContext
	 * @param value
	 */
	public static void saveOrderBean(Context mContext, String value) {
		SharedPreferences shared = mContext.getSharedPreferences(
				BUYSUCCESS_UNSUBMIT, 0);
		String data = shared.getString("orederbeanlist", "1");
		SharedPreferences.Editor edit = shared.edit();
		// The sentinel '1' or an empty string is replaced outright; otherwise the value is
		// appended after ';' with no duplicate check, so saving 'x' twice stores 'x;x'.
		if (data.equals("1") || data.equals("")) {
			edit.putString("orederbeanlist", value);
		} else {
			edit.putString("orederbeanlist", data + ";" + value);
		}
		edit.commit();
	}

	/**
	 * 删除已经获取过的订单
	 *
	 * @param mContext
	 * @param value
	 */
	public static void removeOrderBean(Context mContext, String value) {
		SharedPreferences shared = mContext.getSharedPreferences(
				BUYSUCCESS_UNSUBMIT, 0);
		String data = shared.getString("orederbeanlist", "1");
		SharedPreferences.Editor edit = shared.edit();
		// replace removes every occurrence of the text, e.g. 'a;b;c' minus 'b' gives 'a;;c', which
		// the next step turns into 'a;c'.
		data = data.replace(value, "");// 去除已有
		data = data.replace(";;", ";");// 去除多余
		// Removing the first or last entry leaves a separator at that end, e.g. 'b;c' minus 'b'
		// gives ';c', trimmed here to 'c'; removing the only entry leaves '', which the readers
		// treat as no orders.
		if (data.startsWith(";")) {
			data = data.substring(1, data.length());
		}
		if (data.endsWith(";")) {
			data = data.substring(0, data.length() - 1);
		}
		edit.putString("orederbeanlist", data);
		edit.commit();
	}

	/**
	 * 标记应用已经启动过
	 *
	 * @param mContext
	 * @return
	 */
	public static SharedPreferences firstStart(Context mContext) {
		SharedPreferences data = mContext
				.getSharedPreferences(START_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = data.edit();
		// isFirstStart defaults to true, so it reports a first start until this false has been
		// stored once; the opened preferences are returned for further reads.
		editor.putBoolean(STARTED, false);
		editor.commit();
		return data;
	}

	public static boolean isFirstStart(Context mContext) {
		SharedPreferences data = mContext
				.getSharedPreferences(START_DATA, Context.MODE_PRIVATE);
		return data.getBoolean(STARTED, true);
	}

	/**
	 * 保存阅读设置
	 *
	 * @param mContext
	 * @param set
	 */
	public static void saveSetInfo(Context mContext, int[] set) {// 保存设置信息
		SharedPreferences settings = mContext.getSharedPreferences(
				SET_INFO_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// set must hold at least five values in the order size, text colour, background colour,
		// brightness, transition type; a shorter array throws before commit, so nothing is stored.
		editor.putInt(SET_SIZE, set[0]);
		editor.putInt(SET_COLOR, set[1]);
		editor.putInt(SET_BG_COLOR, set[2]);
		editor.putInt(SET_BRIGHT, set[3]);
		editor.putInt(SET_TRAN_TYPE, set[4]);
		editor.commit();
	}

	public static int[] getSetInfo(Context mContext) {
		int[] info = new int[5];
		SharedPreferences data = mContext.getSharedPreferences(SET_INFO_DATA,
				Context.MODE_PRIVATE);
		// Returns the values in the order saveSetInfo takes them, with defaults 2, 1, 1, -1 and 0
		// for settings never saved.
		info[0] = data.getInt(SET_SIZE, 2);
		info[1] = data.getInt(SET_COLOR, 1);
		info[2] = data.getInt(SET_BG_COLOR, 1);
		info[3] = data.getInt(SET_BRIGHT, -1);
		info[4] = data.getInt(SET_TRAN_TYPE, 0);
		return info;
	}

	public static void saveUserInfo(Context mContext, LoginBean bean) {
		SharedPreferences settings = mContext.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("user_name", bean.getName());
		editor.putString("user_pad", bean.getPassword());
		editor.putString("user_id", bean.getUserID());
		editor.putString("user_state", bean.getState());
		editor.putString("user_auto", bean.getAutoLoad());
		editor.putString("user_remeber", bean.getRemeber());
		// Only the has-login flag is a boolean; the other fields, flags included, are stored as
		// strings.
		editor.putBoolean("user_haslogin", bean.isHasLogin());
		editor.commit();
	}

	public static LoginBean getUserInfo(Context mContext) {
		LoginBean bean = new LoginBean();
		SharedPreferences data = mContext.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		// Fields never saved come back as '-1' (name, password, id), '0' (state, auto-load,
		// remember) or false, so an empty record shows by these values.
		bean.setName(data.getString("user_name", "-1"));
		bean.setPassword(data.getString("user_pad", "-1"));
		bean.setUserID(data.getString("user_id", "-1"));
		bean.setState(data.getString("user_state", "0"));
		bean.setAutoLoad(data.getString("user_auto", "0"));
		bean.setRemeber(data.getString("user_remeber", "0"));
		bean.setHasLogin(data.getBoolean("user_haslogin", false));
		return bean;
	}

	/**
	 * 判断用户是否登陆
	 *
	 * @param context
	 * @return
	 */
	public static String getLoadStatus(Context context) {
		String id = null;
		LoginBean bean = Preferences.getUserInfo(context);
		// Both branches apply the same test, so the result is the stored user id when the state is
		// '1' and null otherwise, whatever the auto-load flag holds; with nothing saved the state
		// defaults to '0' and null is returned.
		if (bean.getAutoLoad().equals("1")) {// 自动登陆
			if (bean.getState().equals("1")) {
				// 已经登陆
				id = bean.getUserID();
			}
		} else {
			if (bean.getState().equals("1")) {
				// 已经登陆
				id = bean.getUserID();
			}
		}
		return id;
	}

	/**
	 * 是否加入我的题库
	 *
	 * @return
	 */
	public static boolean saveHasMyTiku(Context context, int hasMyTiku) {
		SharedPreferences settings = context.getSharedPreferences("has_my_tiku",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("hasmytiku", hasMyTiku);
		// Returns the commit result, so false means the value was not written.
		if (editor.commit()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否加入我的题库
	 *
	 * @return
	 */
	public static boolean isHasMyTiku(Context context) {
		SharedPreferences data = context.getSharedPreferences("has_my_tiku",
				Context.MODE_PRIVATE);
		// An unset value defaults to HAS_NO_MYTIKU; any stored int other than HAS_MYTIKU also
		// gives false.
		int hasMyTiku = data.getInt("hasmytiku", HAS_NO_MYTIKU);
		if (hasMyTiku == HAS_MYTIKU) {// 加入了我的题库
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 上次阅读的题目记录
	 *
	 * @param context
	 */
	public static void setPaperRecord(Context context, String tikuId, String chapterId,
	                                  String questionId, String tikuName, String saveTime) {
		try {
			SharedPreferences settings = context.getSharedPreferences(PAPER_RECORD,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Only one record is kept: each call overwrites all five fields, so the previous
			// position is lost.
			editor.putString("tikuId", tikuId);
			editor.putString("chapterId", chapterId);
			editor.putString("questionId", questionId);
			editor.putString("tikuName", tikuName);
			editor.putString("saveTime", saveTime);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static HashMap<String, String> getPaperRecord(Context context) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			SharedPreferences data = context.getSharedPreferences(PAPER_RECORD,
					Context.MODE_PRIVATE);
			// The map gets all five keys, each an empty string when never saved.
			map.put("tikuId", data.getString("tikuId", ""));
			map.put("chapterId", data.getString("chapterId", ""));
			map.put("questionId", data.getString("questionId", ""));
			map.put("tikuName", data.getString("tikuName", ""));
			map.put("saveTime", data.getString("saveTime", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 存储当前已经识别并提交过答案的试卷
	 *
	 * @param context
	 * @param USERID
	 * @param TIKUID
	 * @param PAPERNODELIST
	 * @param PAPERINFO
	 */
	public static void setSubmitPaper(Context context, String USERID, String TIKUID,
	                                  String PAPERNODELIST, String PAPERINFO, long ANSWERTIME,
	                                  long TOTALTIME) {
		try {
			// An empty user id is replaced before any key is built, and the replaced id is passed
			// on to setSubmitPaperInfo so both records share the same key prefix.
			if (TextUtils.isEmpty(USERID)) {
				USERID = SharedUtil.getFriendId(context);
			}
			SharedPreferences settings = context.getSharedPreferences(SUBMIT_PAPERS,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// The key is the user id followed directly by the bank id, e.g. 'u1' and 't9' give
			// 'u1t9'; 'null' is the read sentinel for nothing stored.
			String s = settings.getString(USERID + TIKUID, "null");
			// A paper already listed returns here, before apply and before setSubmitPaperInfo, so
			// its stored info and times are not updated either.
			if (containsId(s, PAPERNODELIST)) {
				return;
			} else {
				if (s.equals("null") || s.equals("")) {
					editor.putString(USERID + TIKUID, PAPERNODELIST);
				} else {
					s = s + ";" + PAPERNODELIST;
					editor.putString(USERID + TIKUID, s);
				}
			}
			// apply updates the in-memory value at once and writes the file in the background.
			editor.apply();
			setSubmitPaperInfo(context, USERID, TIKUID, PAPERNODELIST, PAPERINFO, ANSWERTIME,
					TOTALTIME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<String> getSubmitPapers(Context context, String USERID, String TIKUID) {
		ArrayList<String> s = new ArrayList<String>();
		try {
			SharedPreferences settings = context.getSharedPreferences(SUBMIT_PAPERS,
					Context.MODE_PRIVATE);
			// Unlike setSubmitPaper, an empty USERID is not replaced here, so callers must pass
			// the id the list was saved under.
			String value = settings.getString(USERID + TIKUID, "null");
			// Returns null, not an empty list, when nothing is stored or the list was emptied by
			// removeSubmitPaper.
			if ("null".equals(value) || "".equals(value)) {
				s = null;
			} else {
				String[] data = value.split(";");
				Collections.addAll(s, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	public static void removeSubmitPaper(Context context, String USERID, String TIKUID,
	                                     String PAPERNODELIST) {
		try {
			SharedPreferences settings = context.getSharedPreferences(SUBMIT_PAPERS,
					Context.MODE_PRIVATE);
			String value = settings.getString(USERID + TIKUID, "null");
			SharedPreferences.Editor edit = settings.edit();
			// removeId drops exact matches and rejoins the rest, e.g. 'p1;p2;p3' minus 'p2' gives
			// 'p1;p3'; with nothing stored the 'null' sentinel passes through and is written back
			// unchanged.
			value = removeId(value, PAPERNODELIST);// 去除已有
			// These steps tidy empty entries already present in the stored text, e.g. 'a;;b'
			// becomes 'a;b'.
			value = value.replace(";;", ";");// 去除多余
			if (value.startsWith(";")) {
				value = value.substring(1, value.length());
			}
			if (value.endsWith(";")) {
				value = value.substring(0, value.length() - 1);
			}
			edit.putString(USERID + TIKUID, value);
			edit.apply();
			// The info record is overwritten rather than deleted: an empty info with zero times is
			// stored as ',0,0'.
			setSubmitPaperInfo(context, USERID, TIKUID, PAPERNODELIST, "", 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setSubmitPaperInfo(Context context, String USERID, String TIKUID,
	                                      String PAPERNODELIST, String PAPERINFO, long ANSWERTIME,
	                                      long TOTALTIME) {
		try {
			SharedPreferences settings = context.getSharedPreferences(SUBMIT_PAPERS,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Stored as info, answer time and total time joined by ',', e.g. 'abc', 120 and 3600
			// give 'abc,120,3600' under the key user + bank + paper.
			editor.putString(USERID + TIKUID + PAPERNODELIST, PAPERINFO + ","
					+ ANSWERTIME + "," + TOTALTIME);
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<String> getSubmitPaperInfo(Context context, String USERID,
	                                                   String TIKUID, String PAPERNODELIST) {
		ArrayList<String> s = new ArrayList<String>();
		try {
			SharedPreferences settings = context.getSharedPreferences(SUBMIT_PAPERS,
					Context.MODE_PRIVATE);
			String value = settings
					.getString(USERID + TIKUID + PAPERNODELIST, "null");
			// Returns an empty list when nothing is stored; the split yields three items only when
			// the info has no comma, and a cleared record ',0,0' gives ['', '0', '0'].
			if (!"null".equals(value)) {
				String[] data = value.split(",");
				Collections.addAll(s, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 保存收藏大题
	 *
	 * @param context
	 * @param userId  用户
	 * @param tikuId  题库id
	 * @param saveId  收藏id
	 */
	public static void setCollectionSubmitPaper(Context context, String userId,
												String tikuId, String saveId) {
		try {
			SharedPreferences settings = context.getSharedPreferences(
					COLLECTION_SUBMIT_PAPERS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Same ';'-joined format and duplicate skip as setSubmitPaper, in its own file, but
			// with no info record and no fallback for an empty user id.
			String value = settings.getString(userId + tikuId, "null");
			if (containsId(value, saveId)) {// 已经存在
				return;
			} else {
				if (value.equals("null") || value.equals("")) {
					editor.putString(userId + tikuId, saveId);
				} else {
					value = value + ";" + saveId;
					editor.putString(userId + tikuId, value);
				}
			}
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户收藏记录
	 *
	 * @param context
	 * @param userId  用户
	 * @param tikuId  题库id
	 * @return 所有收藏id
	 */
	public static ArrayList<String> getCollectionSubmitPapers(Context context,
															  String userId, String tikuId) {
		ArrayList<String> s = new ArrayList<String>();
		try {
			SharedPreferences settings = context.getSharedPreferences(
					COLLECTION_SUBMIT_PAPERS, Context.MODE_PRIVATE);
			String value = settings.getString(userId + tikuId, "null");
			// Returns null when nothing is stored or the list has been emptied.
			if ("null".equals(value) || "".equals(value)) {
				s = null;
			} else {
				String[] data = value.split(";");
				Collections.addAll(s, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 删除用户收藏记录
	 *
	 * @param context
	 * @param userId  用户
	 * @param tikuId  题库id
	 * @param saveId  收藏的id
	 */
	public static void removeCollectionSubmitPaper(Context context, String userId,
												   String tikuId, String saveId) {
		try {
			SharedPreferences settings = context.getSharedPreferences(
					COLLECTION_SUBMIT_PAPERS, Context.MODE_PRIVATE);
			String value = settings.getString(userId + tikuId, "null");
			SharedPreferences.Editor edit = settings.edit();
			// Same removal and tidying as removeSubmitPaper; removing the last id leaves '', which
			// getCollectionSubmitPapers reports as null.
			value = removeId(value, saveId);// 去除已有
			value = value.replace(";;", ";");// 去除多余
			if (value.startsWith(";")) {
				value = value.substring(1, value.length());
			}
			if (value.endsWith(";")) {
				value = value.substring(0, value.length() - 1);
			}
			edit.putString(userId + tikuId, value);
			edit.apply();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 存储考试结构数据
	 *
	 * @param context
	 * @param list
	 */
	public static void setNodeListCache(Context context,
										List<PaperNodeBean> list) {
		try {
			SharedPreferences settings = context.getSharedPreferences(
					PAPER_NODE_LIST, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Rebuilds the whole cache from list, replacing any earlier one; null nodes are
			// skipped.
			JSONArray array = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				PaperNodeBean bean = list.get(i);
				if (bean != null) {
					JSONObject object = new JSONObject();
					// org.json leaves out a key whose value is null, and getNodeListCache then
					// stops at that node.
					object.put("paperNodeName", bean.getPaperNodeName());
					object.put("paperNodeDesc", bean.getPaperNodeDesc());
					object.put("listOrder", bean.getListOrder());
					// Only each question's listOrder is kept, so getNodeListCache restores
					// questions with nothing else set.
					JSONArray qarray = new JSONArray();
					List<PaperNodeQuestionBean> list2 = bean
							.getQuestionList();
					// A null question list throws here; the catch then skips apply, so the earlier
					// cache stays.
					for (int j = 0; j < list2.size(); j++) {
						PaperNodeQuestionBean childBean = list2
								.get(j);
						JSONObject childObject = new JSONObject();
						childObject.put("listOrder",
								childBean.getListOrder());
						qarray.put(childObject);
					}
					object.put("questionList", qarray);
					array.put(object);
				}
			}
			editor.putString("nodeList", array.toString());
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取缓存的考试结构数据
	 *
	 * @param context
	 * @return
	 */
	public static List<PaperNodeBean> getNodeListCache(Context context) {
		List<PaperNodeBean> list = new ArrayList<PaperNodeBean>();
		SharedPreferences settings = context.getSharedPreferences(PAPER_NODE_LIST,
				Context.MODE_PRIVATE);
		String s = settings.getString("nodeList", "");
		// An empty list, never null, is returned when nothing is cached.
		if (TextUtils.isEmpty(s)) {
			return list;
		} else {
			try {
				// Parses in order; a missing or mistyped field throws, and the nodes completed
				// before it are still returned.
				JSONArray array = new JSONArray(s);
				for (int i = 0; i < array.length(); i++) {
					PaperNodeBean bean = new PaperNodeBean();
					List<PaperNodeQuestionBean> qlist = new ArrayList<PaperNodeQuestionBean>();
					bean.setQuestionList(qlist);
					JSONObject jsonObject = array.getJSONObject(i);
					String paperNodeName = jsonObject.getString("paperNodeName");
					String paperNodeDesc = jsonObject.getString("paperNodeDesc");
					int listOrder = jsonObject.getInt("listOrder");
					bean.setPaperNodeName(paperNodeName);
					bean.setPaperNodeDesc(paperNodeDesc);
					bean.setListOrder(listOrder);
					JSONArray questionArray = jsonObject
							.getJSONArray("questionList");
					for (int j = 0; j < questionArray.length(); j++) {
						JSONObject qjson = questionArray.getJSONObject(j);
						PaperNodeQuestionBean qbean = new PaperNodeQuestionBean();
						qbean.setListOrder(qjson.getInt("listOrder"));
						qlist.add(qbean);
					}
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
	}

	public static void setQuestionListCache(Context context,
											List<PaperNodeQuestionBean> list) {
		try {
			SharedPreferences settings = context.getSharedPreferences(
					PAPER_QUESTION_LIST, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			JSONArray qarray = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				PaperNodeQuestionBean bean = list.get(i);
				JSONObject childObject = new JSONObject();
				childObject.put("questionID", bean.getQuestionID());
				childObject.put("listOrder", bean.getListOrder());
				childObject.put("composeListOrder", bean.getComposeListOrder());
				// Empty state and isRight are stored as '0', empty type and answer as '', so
				// getQuestionListCache finds these keys.
				childObject.put("state",
						TextUtils.isEmpty(bean.getState()) ? "0" : bean.getState());
				childObject
						.put("isRight",
								TextUtils.isEmpty(bean.getIsRight()) ? "0" : bean
										.getIsRight());
				childObject
						.put("type",
								TextUtils.isEmpty(bean.getQuestionBaseTypeCode()) ? ""
										: bean.getQuestionBaseTypeCode());
				childObject
						.put("answer",
								TextUtils.isEmpty(bean.getUserAnswer()) ? ""
										: bean.getUserAnswer());

				// An empty score becomes 1, otherwise it is parsed and a zero or negative result
				// also becomes 1, e.g. '2.5' stays 2.5 while '0' and '-3' become 1; a non-numeric
				// score throws, skipping apply so the earlier cache stays.
				double score = TextUtils.isEmpty(bean.getQuestionScore()) ? 1
						: Double.parseDouble(bean.getQuestionScore());
				childObject.put("score", score <= 0 ? 1 : score);

				qarray.put(childObject);
			}
			// Replaces the whole list under 'questionList'; the search cache in the same file
			// lives under 'questionCache' and is untouched.
			editor.putString("questionList", qarray.toString());
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static List<PaperNodeQuestionBean> getQuestionListCache(
			Context context) {
		List<PaperNodeQuestionBean> list = new ArrayList<PaperNodeQuestionBean>();
		SharedPreferences settings = context.getSharedPreferences(
				PAPER_QUESTION_LIST, Context.MODE_PRIVATE);
		String qa = settings.getString("questionList", "");
		if (TextUtils.isEmpty(qa)) {
			return list;
		} else {
			try {
				// An entry missing a key ends the loop; entries before it are still returned, and
				// an empty list comes back when nothing is cached.
				JSONArray array = new JSONArray(qa);
				for (int i = 0; i < array.length(); i++) {
					JSONObject childObject = array.getJSONObject(i);
					PaperNodeQuestionBean bean = new PaperNodeQuestionBean();
					bean.setQuestionID(childObject.getString("questionID"));
					bean.setListOrder(childObject.getInt("listOrder"));
					bean.setComposeListOrder(childObject
							.getInt("composeListOrder"));
					bean.setState(childObject.getString("state"));
					bean.setIsRight(childObject.getString("isRight"));
					bean.setQuestionBaseTypeCode(childObject.getString("type"));
					bean.setUserAnswer(childObject.getString("answer"));
					// The score is read as a double and turned to text, so a stored 2 comes back
					// as '2.0'.
					bean.setQuestionScore(childObject.getDouble("score") + "");
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
	}

	public static ArrayList<PaperNodeQuestionBean> getSearchQuestionCache(Context context) {
		ArrayList<PaperNodeQuestionBean> list = new ArrayList<PaperNodeQuestionBean>();
		SharedPreferences settings = context.getSharedPreferences(
				PAPER_QUESTION_LIST, Context.MODE_PRIVATE);
		// Reads the 'questionCache' key written by setSearchQuestionCache, separate from
		// 'questionList' in the same file.
		String qa = settings.getString("questionCache", "");
		if (TextUtils.isEmpty(qa)) {
			return list;
		} else {
			try {
				JSONArray array = new JSONArray(qa);
				for (int i = 0; i < array.length(); i++) {
					JSONObject childObject = array.getJSONObject(i);
					PaperNodeQuestionBean bean = new PaperNodeQuestionBean();
					bean.setTiKuID(childObject.getString("tiKuID"));
					bean.setPaperID(childObject.getString("paperID"));
					bean.setPaperName(childObject.getString("PaperName"));
					bean.setPaperNodeName(childObject
							.getString("paperNodeName"));
					bean.setPaperNodeListOrder(childObject
							.getInt("paperNodeListOrder"));
					// paperNodeDesc is optional: a missing key is ignored here, while any other
					// missing field ends parsing and returns the entries read so far.
					try {
						bean.setPaperNodeDesc(childObject
								.getString("paperNodeDesc"));
					} catch (Exception e) {
					}
					bean.setQuestionID(childObject.getString("questionID"));
					bean.setListOrder(childObject.getInt("listOrder"));
					bean.setComposeListOrder(childObject
							.getInt("composeListOrder"));
					bean.setPID(childObject.getString("PID"));
					bean.setCompose(childObject.getBoolean("isCompose"));
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
	}

	public static void setSearchQuestionCache(Activity activity,
											  List<PaperNodeQuestionBean> list) {
		try {
			SharedPreferences settings = activity.getSharedPreferences(
					PAPER_QUESTION_LIST, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			JSONArray qarray = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				// Each entry is what the bean's getJson returns; getSearchQuestionCache needs the
				// keys it reads to be present.
				JSONObject childObject = list.get(i).getJson();
				qarray.put(childObject);
			}
			editor.putString("questionCache", qarray.toString());
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存答题卡(按题型分组的离线题目)，供答题卡页面读取
	 */
	public static void setCardBeanList(Context mContext, ArrayList<ArrayList<OffLineCardBean>> list) {
		SharedPreferences shared = mContext.getSharedPreferences(CardBeanList, 0);
		// 'cardbean' is both the file name and the key, and mode 0 is MODE_PRIVATE; Gson writes
		// the whole nested list and commit stores it before returning.
		shared.edit().putString(CardBeanList, new Gson().toJson(list)).commit();
	}

	/**
	 * 读出setCardBeanList保存的答题卡；没有保存过时返回空列表
	 */
	public static ArrayList<ArrayList<OffLineCardBean>> getsetCardBeanList(Context mContext) {
		SharedPreferences shared = mContext.getSharedPreferences(CardBeanList, 0);
		String value = shared.getString(CardBeanList, "");
		if (TextUtils.isEmpty(value)) {
			return new ArrayList<ArrayList<OffLineCardBean>>();
		}
		// The TypeToken keeps the nested generic type so inner elements come back as
		// OffLineCardBean; malformed JSON makes Gson throw, and nothing here catches it.
		return new Gson().fromJson(value, new TypeToken<ArrayList<ArrayList<OffLineCardBean>>>() {}.getType());
	}

	/**
	 * Compares whole ';'-separated entries, so 'p1' is not found in 'p10;p2'.
	 */
	private static boolean containsId(String value, String id) {
		for (String item : value.split(";")) {
			if (item.equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps the order of the remaining entries, e.g. 'a;b;a' minus 'a' gives 'b'; removing every
	 * entry gives '', and the 'null' sentinel comes back unchanged.
	 */
	private static String removeId(String value, String id) {
		StringBuilder sb = new StringBuilder();
		for (String item : value.split(";")) {
			if (!item.equals(id)) {
				if (sb.length() > 0) {
					sb.append(";");
				}
				sb.append(item);
			}
		}
		return sb.toString();
	}
}
