/*
 * Turns server JSON into bean lists and single values, and each method catches its own parse
 * errors. The recommended and purchased parsers read the "BookInfo" array and return null when it
 * is empty. On a failure midway they return whatever list was built so far. parseHasBuyBooks also
 * writes per-book details into SharedUtil storage as it goes.
 */
package com.alrovia.tk.util;

import android.content.Context;

import com.alrovia.SCApplication;
import com.alrovia.tk.bean.FeedBackBean;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.util.SharedUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseJsonUtils {

	/**
	 * 解析推荐题库
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<TikuBean> parseTiKuDetailTuiJianJson(String json) {
		ArrayList<TikuBean> recommendList = null;
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONObject(json).getJSONArray("BookInfo");
			if (null != jsonArray && jsonArray.length() > 0) {
				recommendList = new ArrayList<TikuBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					String recommendId = object.getString("id");
					String recommendName = object.getString("name");
					String recommendBigIma = object.getString("pic");
					String recommendSize = object.getString("size");
					// The size string goes through StringUtils.getSizeString. fenType,
					// copyWriters, buyState and unifiedPay are not read from the JSON and are
					// passed as empty strings.
					recommendSize = StringUtils.getSizeString(recommendSize);
					String downNum = object.getString("downNum");
					String price = object.getString("price");
					String fenType = "";
					String copyWriters = "";
					String buyState = "";
					String unifiedPay="";
					TikuBean tikuBean = new TikuBean(recommendId, recommendName, recommendBigIma, fenType, recommendSize, downNum, price, copyWriters, buyState,unifiedPay);
					// isPrint is optional and is left unset when absent. Every element is parsed,
					// but only the first five are kept, so a bad sixth element still sends control
					// to the catch, which returns those five.
					if (object.has("isPrint")) {
						tikuBean.isPrint = object.getInt("isPrint");
					}
					if (recommendList.size() < 5) {
						recommendList.add(tikuBean);
					}
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			// 解析中途出错时返回已解析的部分
			return recommendList;
		}
		return recommendList;
	}

	/**
	 * 解析已购买题库
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<OffLineTikuBean> parseHasBuyBooks(Context context, String json) {
		ArrayList<OffLineTikuBean> list = null;
		JSONArray jsonArray = null;
		// This is read before the try, so a failure here escapes the method instead of being
		// caught.
		String friendId = Preferences.getUserInfo(context).getUserID();
		try {
			jsonArray = new JSONObject(json).getJSONArray("BookInfo");
			if (null != jsonArray && jsonArray.length() > 0) {
				list = new ArrayList<OffLineTikuBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);

					// 保存的数据
					String questionId = object.getString("id");
					String questionName = object.getString("name");
					String questionImage = object.getString("pic");
					String questionSize = object.getString("size");
					String price = object.getString("price");

					String maxQuestionImage = object.getString("bigPic");
					// QuestionCount and isComputer are required. A missing one throws to the outer
					// catch and ends parsing with the books added so far.
					int totalNum = object.getInt("QuestionCount");

					// This is stored before the bean is added, so a book that fails later still
					// leaves its big picture and flags behind.
					SharedUtil.setTkBigPic(context, questionId, maxQuestionImage);

					OffLineTikuBean tk = new OffLineTikuBean();
					tk.setQuestionID(questionId);
					tk.setQuestionName(questionName);
					tk.setQuestionImage(questionImage);
					tk.setMaxImage(maxQuestionImage);
					tk.setQuestionSize(questionSize);
					tk.setPrice(price);

					tk.setDownloadState("0");
					tk.setIsBuy("1");
					tk.setQuestionCount("" + totalNum);
					if (friendId != null) {
						tk.setUserID(friendId);
					}

					if(object.getInt("isComputer")==1){
						SharedUtil.setTkComputer(context, questionId, 1);
					}
					try {
						// These writes use SCApplication.appcontext and run in their own try
						// blocks, so missing expiry or limit fields only skip that step.
						SharedUtil.setLocalTkBuyInfo(SCApplication.appcontext, SharedUtil.getFriendId(SCApplication.appcontext), tk.getQuestionID(), "1", object.getInt("isExpired"), object.getString("endTime"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (object.getInt("isLimitTime") == 1) {
							SharedUtil.setLocalLimitTkInfo(SCApplication.appcontext, tk.getQuestionID(), object.getInt("isExpired"), object.getString("limitStartTime"), object.getString("limitEndTime"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (object.has("fenXiaoInch")) {
							// The value is kept as the double's text under the book ID plus
							// "fenXiaoInchTk". A failure here returns the list without this book.
							SharedUtil.setLocalJson(SCApplication.appcontext, tk.getQuestionID() + "fenXiaoInchTk", object.getDouble("fenXiaoInch") + "");
						}
						list.add(tk);
					} catch (Exception e) {
						return list;
					}
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			return list;
		}
		return list;
	}

	/**
	 * 解析购买免费赠送题库
	 * 
	 * @param result
	 * @return
	 */
	public static String parseBuyFreeJson(String result) {

		String tkId = "";
		try {
			JSONObject jsonBook = new JSONObject(result);
			JSONObject queryJson = jsonBook.getJSONObject("query");
			// Returns "" when the JSON lacks query.run_number or cannot be parsed.
			tkId = queryJson.getString("run_number");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tkId;
	}

	/**
	 * 解析反馈回复列表；Result不为"1"时返回null
	 */
	public static List<FeedBackBean> parseFeedBackBeanJson(String data) {
		List<FeedBackBean> list = null;
		try {
			JSONObject jo = new JSONObject(data);
			if ("1".equals(jo.getString("Result"))) {
				// The anonymous TypeToken subclass keeps the type List<FeedBackBean> for Gson,
				// which parses the text of ReplyList. Malformed input leaves the result null.
				Type type = new TypeToken<List<FeedBackBean>>() {}.getType();
				list = new Gson().fromJson(jo.getString("ReplyList"), type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
