package com.alrovia.util;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import com.school.utils.StorageUtil;
import com.alrovia.SCApplication;
import com.alrovia.bean.QTBookBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SharePreferences数据存取工具类
 */
public class SharedUtil {
	public static String localAesParams = "local_aes_params";
	public static String Draf = "draf";
	public static void setTikuFileName(Context context, String resID,
			String fileName) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"tiku_filename", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString(resID, fileName);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 得到tiku.rs文件的MD5值
	 */
	public static String getTikuFileMd5(Context context, String resID) {
		String version = "";
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"tiku_filemd5", Context.MODE_PRIVATE);
			version = userInfo.getString(resID, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/*
	 * 设置tiku.rs文件的MD5值
	 */
	public static void setTikuFileMd5(Context context, String resID,
			String version) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"tiku_filemd5", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString(resID, version);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 得到相应tiku.rs文件的版本号
	 */
	public static int getTikuVersion(Context context, String resID) {
		String version = "";
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"tiku_version", Context.MODE_PRIVATE);
			version = userInfo.getString(resID, String.valueOf(Integer.MAX_VALUE));
			return Integer.parseInt(version);
		} catch (Exception e) {
			e.printStackTrace();
			return Integer.MAX_VALUE;
		}
	}

	/*
	 * 设置相应tiku.rs文件的版本号
	 */
	public static void setTikuVersion(Context context, String resID,
			int version) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"tiku_version", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString(resID, String.valueOf(version));
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 得到tiku.rs文件更新时间
	 */
	public static long getTikuUpdateTime(Context context, String resID) {
		SharedPreferences userInfo = context.getSharedPreferences(
				"tiku_updateTime", Context.MODE_PRIVATE);
		return userInfo.getLong(resID, Long.MAX_VALUE);
	}

	/*
	 * 设置tiku.rs文件更新时间
	 */
	public static void setTikuUpdateTime(Context context, String resID, long time) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"tiku_updateTime", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putLong(resID, time);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 保存视频播放记录 */
	public static void saveVedioProgress(Activity baseActivity, String key,
			int position) {
		try {
			SharedPreferences userInfo = baseActivity.getSharedPreferences(
					"vedio_progress", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString(key, String.valueOf(position));
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 获取视频上次播放记录 */
	public static int getVedioProgress(Activity baseActivity, String key) {
		String position = "0";
		try {
			SharedPreferences userInfo = baseActivity.getSharedPreferences(
					"vedio_progress", Context.MODE_PRIVATE);
			position = userInfo.getString(key, "0");
			return Integer.parseInt(position);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/*
	 * 保存本地json文件
	 */
	public static void setLocalJson(Context context, String resID, String json) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"lcoal_json", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString(resID, json);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取本地json文件
	 */
	public static String getLocalJson(Context context, String resID) {
		String json = "";
		String mSQL = "";
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"lcoal_json", Context.MODE_PRIVATE);
			json = userInfo.getString(resID, mSQL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 保存本地Aes key值
	 * 
	 * @param context
	 * @param key
	 * @param value1
	 * @param value2
	 * @param value3
	 */
	public static void setLocalAes(Context context, String key, String value1,
			String value2, String value3) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					SharedUtil.localAesParams, Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString(key + "_token", value1);
			editor.putString(key + "_key", value2);
			editor.putString(key + "_iv", value3);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取本地Aes key值
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getLocalAes(Context context, String key) {
		String json = "";
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					SharedUtil.localAesParams, Context.MODE_PRIVATE);
			json = userInfo.getString(key, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 获取亲天本地节和课的关系json串
	 * 
	 * @param context
	 * @param pid
	 * @param bookid
	 * @return
	 */
	public static String getSonBookFromQt(Context context, String pid,
			String bookid) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"qt_local", Context.MODE_PRIVATE);
			return userInfo.getString(pid + "," + bookid, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 设置亲天本地的节和课的关系 json数据串
	 * 
	 * @param context
	 * @param pid
	 * @param bookid
	 * @param json
	 */
	public static void setSonBookFromQt(Context context, String pid,
			String bookid, String json) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"qt_local", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString(pid + "," + bookid, json);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置亲天课的json数据串
	 * 
	 * @param context
	 * @param bookID
	 * @param json
	 * @param isLocal
	 *            是否本地存储
	 */
	public static void setQtBook(Context context, String bookID, String json,
			boolean isLocal) {
		try {
            if(isLocal){
                StorageUtil.setDiskJson(context,URL.GetProductElements,json,bookID);
            }else{
                SharedPreferences userInfo = context.getSharedPreferences(
                        "qt_local", Context.MODE_PRIVATE);
                Editor editor = userInfo.edit();
                editor.putString("bookNew_" + bookID, json);
                editor.commit();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取亲天课的json数据串
	 * 
	 * @param context
	 * @param bookID
	 * @return
	 */
	public static String getQtBook(Context context, String bookID) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"qt_local", Context.MODE_PRIVATE);
			return userInfo.getString("bookNew_" + bookID, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 设置亲天视频的json数据串
	 * 
	 * @param context
	 * @param vedioID
	 * @param json
	 */
	public static void setQtVedio(Context context, String vedioID, String json) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"qt_local", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString("vedionew" + vedioID, json);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取亲天视频的json数据串
	 * 
	 * @param context
	 * @param vedioID
	 * @return
	 */
	public static String getQtVedio(Context context, String vedioID) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"qt_local", Context.MODE_PRIVATE);
			return userInfo.getString("vedionew" + vedioID, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 设置APP的下载状态
	 * 
	 * @param context
	 * @param state
	 */
	public static void setAppState(Context context, String state) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"appvesion", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString("download_state", state);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取APP的下载状态
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppState(Context context) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"appvesion", Context.MODE_PRIVATE);
			return userInfo.getString("download_state", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/*
	 * 设置APK文件的md5验证码
	 */
	public static void setFileMd5(Context context, String md5_code) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"appvesion", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString("md5_code", md5_code);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取APK文件的md5验证码
	 */
	public static String getFileMd5(Context context) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"appvesion", Context.MODE_PRIVATE);
			return userInfo.getString("md5_code", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/*
	 * 设置服务器上的新版本vesion_code
	 */
	public static void setNewVersionCode(Context context, String vesion_code) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"appvesion", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString("new_version", vesion_code);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取服务器上新版本的新版本vesion_code
	 */
	public static String getNewVersionCode(Context context) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"appvesion", Context.MODE_PRIVATE);
			return userInfo.getString("new_version", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/*
	 * 设置服务器上新版本的版本号
	 */
	public static void setUpdateVersion(Context context, String update_version) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"appvesion", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString("update_version", update_version);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取服务器上新版本的版本号
	 */
	public static String getUpdateVersion(Context context) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"appvesion", Context.MODE_PRIVATE);
			return userInfo.getString("update_version", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/*
	 * 设置服务器上新版本的下载地址
	 */
	public static void setNewVersionUrl(Context context, String downurl) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"appvesion", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString("down_url", downurl);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取服务器上新版本的下载地址
	 */
	public static String getNewVersionUrl(Context context) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"appvesion", Context.MODE_PRIVATE);
			return userInfo.getString("down_url", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/*
	 * 设置服务器上新版本的升级信息
	 */
	public static void setNewVersionInfo(Context context, String update_info) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"appvesion", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString("update_info", update_info);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取服务器上新版本的升级信息
	 */
	public static String getNewVersionInfo(Context context) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"appvesion", Context.MODE_PRIVATE);
			return userInfo.getString("update_info", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/*
	 * 设置允许安装的vesion_code
	 */
	public static void setAllowVersionCode(Context context, String vesion_code) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"appvesion", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString("allow_version", vesion_code);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取允许安装的允许安装vesion_code
	 */
	public static String getAllowVersionCode(Context context) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"appvesion", Context.MODE_PRIVATE);
			return userInfo.getString("allow_version", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 清除本地隐藏的题库
	 * 
	 * @param userid
	 */
	public static void setAllHideState(Activity baseActivity, String userid) {
		SharedPreferences userInfo = baseActivity.getSharedPreferences(
				"product_hide", Context.MODE_PRIVATE);
		Editor editor = userInfo.edit();
		editor.putString(userid, "");
		editor.commit();
	}

	/**
	 * 更新隐藏题库信息
	 * 
	 * @param baseActivity
	 * @param userid
	 * @param plat
	 * @param id
	 * @param hide
	 */
	public static void setHideState(Activity baseActivity, String userid,
			int plat, String id, int hide) {
		try {
			SharedPreferences userInfo = baseActivity.getSharedPreferences(
					"product_hide", Context.MODE_PRIVATE);
			String hideStr = userInfo.getString(userid, "");
			Editor editor = userInfo.edit();
			String json = "";
			if (hideStr.equals("")) {
				json = json + String.valueOf(plat) + "," + id + ","
						+ String.valueOf(hide) + ";";
			} else {
				String[] params = hideStr.split(";");
				boolean update = true;
				for (int i = 0; i < params.length; i++) {
					String[] ss = params[i].split(",");
					if (plat == Integer.parseInt(ss[0]) && id.equals(ss[1])) {
						json = json + String.valueOf(plat) + "," + id + ","
								+ String.valueOf(hide) + ";";
						update = false;
					} else {
						json = json + params[i] + ";";
					}
				}
				if (update) {
					json = json + String.valueOf(plat) + "," + id + ","
							+ String.valueOf(hide) + ";";
				}
			}
			editor.putString(userid, json.substring(0, json.length() - 1));
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取本地题库的隐藏状态信息
	 * 
	 * @param baseActivity
	 * @param userid
	 */
	public static Map<String, Integer> getHideStateOrderbyUser(
			Activity baseActivity, String userid, int id) {
		Map<String, Integer> map = new HashMap<>();
		try {
			SharedPreferences userInfo = baseActivity.getSharedPreferences(
					"product_hide", Context.MODE_PRIVATE);
			String hideStr = userInfo.getString(userid, "");
			if (hideStr.equals(""))
				return map;
			String[] params = hideStr.split(";");
			for (int i = 0; i < params.length; i++) {
				String[] ss = params[i].split(",");
				if (ss[0].equals(String.valueOf(id))) {
					continue;
				}
				map.put(ss[1], Integer.parseInt(ss[2]));
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 设置亲天题库是否需要展示的
	 * 
	 * @param baseActivity
	 * @param userid
	 * @param cp
	 */
	public static void LinkQTBook(Activity baseActivity, String userid,
			List<QTBookBean> cp) {
		try {
			SharedPreferences userInfo = baseActivity.getSharedPreferences(
					"out_show", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			String json = "";
			for (QTBookBean qtBookBean : cp) {
				json = json + String.valueOf(qtBookBean.getPlat()) + ","
						+ qtBookBean.getId() + ";";
			}
			if (json.length() == 0)
				return;
			editor.putString(userid, json.substring(0, json.length() - 1));
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取亲天题库
	 * 
	 * @param baseActivity
	 * @param userid
	 * @return
	 */
	public static Map<String, Integer> getQTBookLink(Activity baseActivity,
			String userid) {
		Map<String, Integer> map = new HashMap<>();
		try {
			SharedPreferences userInfo = baseActivity.getSharedPreferences(
					"out_show", Context.MODE_PRIVATE);
			String hideStr = userInfo.getString(userid, "");
			if (hideStr.equals(""))
				return map;
			String[] params = hideStr.split(";");
			for (int i = 0; i < params.length; i++) {
				String[] ss = params[i].split(",");
				map.put(ss[1], Integer.parseInt(ss[0]));
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * 获取独立出来的亲天题库
	 * 
	 * @param baseActivity
	 * @param userid
	 * @param tmp
	 * @return
	 */
	public static Map<String, Integer> getQTBookChild(Activity baseActivity,
			String userid, Map<String, Integer> tmp, int plat) {
		try {
			SharedPreferences userInfo = baseActivity.getSharedPreferences(
					"out_show", Context.MODE_PRIVATE);
			String hideStr = userInfo.getString(userid, "");
			if (hideStr.equals(""))
				return tmp;
			String[] params = hideStr.split(";");
			for (int i = 0; i < params.length; i++) {
				String[] ss = params[i].split(",");
				if (plat == Integer.parseInt(ss[0])) {
					tmp.put(ss[1], plat);
				}
			}
		} catch (Exception e) {

		}
		return tmp;
	}

	/**
	 * 设置新版用户名
	 * 
	 * @param baseActivity
	 * @param user_name
	 */
	public static void setNewUser(Activity baseActivity, String user_name) {
		try {
			SharedPreferences userInfo = baseActivity.getSharedPreferences(
					"new_user", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString("user", user_name);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取新版用户名
	 * 
	 * @param baseActivity
	 * @return
	 */
	public static String getNewUser(Activity baseActivity) {
		try {
			SharedPreferences userInfo = baseActivity.getSharedPreferences(
					"new_user", Context.MODE_PRIVATE);
			return userInfo.getString("user", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 设置新版密码
	 * 
	 * @param baseActivity
	 * @param pwd
	 */
	public static void setNewPwd(Activity baseActivity, String pwd) {
		try {
			SharedPreferences userInfo = baseActivity.getSharedPreferences(
					"new_user", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString("password", pwd);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取新版密码
	 * 
	 * @param baseActivity
	 * @return
	 */
	public static String getNewPwd(Activity baseActivity) {
		try {
			SharedPreferences userInfo = baseActivity.getSharedPreferences(
					"new_user", Context.MODE_PRIVATE);
			return userInfo.getString("password", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getCai(Activity baseActivity, String id, String userid) {
		String cai = "";
		try {
			SharedPreferences userInfo = baseActivity.getSharedPreferences(
					"cai_tag", Context.MODE_PRIVATE);
			cai = userInfo.getString(id + "mzy_197472" + userid, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cai;
	}

	public static void setCai(Activity baseActivity, String id, String userid,
			String ss) {
		try {
			SharedPreferences userInfo = baseActivity.getSharedPreferences(
					"cai_tag", Context.MODE_PRIVATE);
			Editor edit = userInfo.edit();
			edit.putString(id + "mzy_197472" + userid, ss);
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getDing(Activity baseActivity, String id,
			String userid) {
		String ding = "";
		try {
			SharedPreferences userInfo = baseActivity.getSharedPreferences(
					"ding_tag", Context.MODE_PRIVATE);
			ding = userInfo.getString(id + "mzy_197472" + userid, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ding;
	}

	public static void setDing(Activity baseActivity, String id, String userid,
			String ss) {
		try {
			SharedPreferences userInfo = baseActivity.getSharedPreferences(
					"ding_tag", Context.MODE_PRIVATE);
			Editor edit = userInfo.edit();
			edit.putString(id + "mzy_197472" + userid, ss);
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setTkComputer(Context context, String key, int isicon) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"istkComputer", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString(key, isicon + "");
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getTkComputer(Context context, String key) {
		int isicon = 0;
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"istkComputer", Context.MODE_PRIVATE);
			isicon = Integer.parseInt(userInfo.getString(key, "0"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isicon;
	}

	/*
	 * 设置大图海报版的图片名称
	 */
	public static void setTkBigPic(Context context, String key, String icon) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"big_pic", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString(key, icon);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取大图海报版的图片名称
	 */
	public static String getTkBigPic(Context context, String key) {
		String icon = "";
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"big_pic", Context.MODE_PRIVATE);
			icon = userInfo.getString(key, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return icon;
	}

	/**
	 * 设置URL限制
	 * 
	 * @param context
	 * @param isicon
	 * @param key
	 */
	public static void setURLLimit(Context context, String isicon, String key) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"url_limit", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString(key, isicon);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取URL限制
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getURLLimit(Context context, String key) {
		String isicon = "0";
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"url_limit", Context.MODE_PRIVATE);
			isicon = userInfo.getString(key, "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isicon;
	}

	/**
	 * 保存未支付订单 book_id
	 * @param activity
	 * @param userid
	 * @param book_id
	 * @param order_number
	 */
	public static void saveRechargeOrder(Activity activity,String userid,String book_id,String order_number) {
		try {
			SharedPreferences userInfo = activity.getSharedPreferences(
					"order_number", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			String ordernumber = userInfo.getString(userid, "");
			if(ordernumber == null || ordernumber.equals("")){
				editor.putString(userid, order_number+","+book_id);
			}else{
				editor.putString(userid, ordernumber+";"+order_number+","+book_id);
			}
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取未支付订单号
	 * @param activity
	 * @param userid
	 * @return
	 */
	public static ArrayList<String> getRechargeOrder(Activity activity,String userid) {
		ArrayList<String> orders = new ArrayList<String>();
		SharedPreferences userInfo = activity.getSharedPreferences(
				"order_number", Context.MODE_PRIVATE);
		String order = userInfo.getString(userid, "");
		if(order != null && !order.equals("")){
			String[] s = order.split(";");
			for (int i = s.length-1; i>=0;i--) {
				orders.add(s[i]);
			}
		}
		return orders;
	}

	public static void deleteRechargeOrder(Activity activity,String userid,String ordernumber) {
		SharedPreferences userInfo = activity.getSharedPreferences(
				"order_number", Context.MODE_PRIVATE);
		String order = userInfo.getString(userid, "");
		Editor editor = userInfo.edit();
		ArrayList<String> list = new ArrayList<String>();
		String[] os = order.split(";");
		for (int i = 0; i < os.length; i++) {
			String num = os[i].split(",")[0];
			if(!num.equals(ordernumber)){
				list.add(os[i]);
			}
		}
		String stemp ="";
		if(list.size()>0){
			stemp=list.get(0);
			for (int i = 1; i < list.size(); i++) {
				stemp =stemp+";"+list.get(i);
			}
		}
		editor.putString(userid, stemp);
		editor.commit();
	}

	public static void setDraftContent(Activity activity, String content, String id) {
		try {
			SharedPreferences userInfo = activity.getSharedPreferences(
					SharedUtil.Draf+id, Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString("content", content);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void setDraftImage(Activity activity, String content, String id) {
		try {
			SharedPreferences userInfo = activity.getSharedPreferences(
					SharedUtil.Draf+id, Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString("image", content);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static String getDraftContent(Activity activity, String id) {
		try {
			SharedPreferences userInfo = activity.getSharedPreferences(
					SharedUtil.Draf+id, Context.MODE_PRIVATE);
			return userInfo.getString("content", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	public static String getDraftImage(Activity activity, String id) {
		try {
			SharedPreferences userInfo = activity.getSharedPreferences(
					SharedUtil.Draf+id, Context.MODE_PRIVATE);
			return userInfo.getString("image", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/* 保存插件安装情况 */
	public static void setinstall(Context context,String bundle,String state) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"appplug", Context.MODE_PRIVATE);
			Editor editor = userInfo.edit();
			editor.putString(bundle, state);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/* 获取插件安装情况*/
	public static int getinstallTag(Context context,String bundle) {
		try {
			String ver = ToolsUtil.checkInstallVersion(bundle, SCApplication.frame.getSystemBundleContext().getBundles());
			if(!TextUtils.isEmpty(ver)){
				int per = SCApplication.bundleState.get(bundle);
				if(per==0){
					per = 1;
				}
				return per;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	/* 获取插件安装版本*/
	public static String getinstall(Context context,String bundle) {
		try {
			return ToolsUtil.checkInstallVersion(bundle, SCApplication.frame.getSystemBundleContext().getBundles());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/* 获取插件更新时间*/
	public static String getupdate(Context context,String bundle) {
		try {
			SharedPreferences userInfo = context.getSharedPreferences(
					"appupdate", Context.MODE_PRIVATE);
			return userInfo.getString(bundle, "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}
}
