package com.alrovia.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import com.alrovia.bean.FriendBean;
import com.alrovia.bean.MediaEntity;
import com.alrovia.bean.ModeBean;
import com.alrovia.bean.ModelTabsBean;
import com.alrovia.shake.AdsInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserJson {

	public static ArrayList<FriendBean> getRadarFriendBean(Activity activity, String value) {
		if (value == null || "".equals(value)) {
			return null;
		}
		ArrayList<FriendBean> list = new ArrayList<FriendBean>();
		try {
			JSONObject jsonObj = new JSONObject(value);
			// A missing result, or any value other than 1, yields null rather than an empty list.
			// A response with no "userBases" key yields an empty list.
			int result = jsonObj.getInt("result");
			if (result != 1) {
				return null;
			}
			if (jsonObj.has("userBases")) {
				JSONArray jsonArray = jsonObj.getJSONArray("userBases");
				if (jsonArray == null || jsonArray.length() <= 0) {
					return list;
				}
				Logger.i("面对面", "雷达扫到"+jsonArray.length()+"个学友.");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject mJsonOBj = jsonArray.getJSONObject(i);
					FriendBean bean = new FriendBean();
					// Each field is read in its own try block, so a missing or bad field leaves
					// that bean property unset but keeps the entry.
					try {
						String phone = mJsonOBj.getString("nickName");
						boolean isPhone = ToolsUtil.isMobile(phone);
						if (isPhone) {
							try {
								// Masks the middle digits of an 11-character mobile number, e.g.
								// "12345678901" becomes "123****8901". A shorter string throws,
								// and the unmasked name is kept.
								phone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
							} catch (Exception e) {}
						}
						bean.setName(phone);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						String photo = mJsonOBj.getString("headUrl");
						bean.setPhoto(photo);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						String id = mJsonOBj.getString("userID");
						bean.setId(id);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						String distance = mJsonOBj.getString("distance");
						bean.setDistance(distance);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						int meter = mJsonOBj.getInt("meter");
						// Distances are floored at 50, e.g. a meter of 12 is stored as 50.
						if (meter < 50) {
							meter = 50;
						}
						bean.setMeter(meter);
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						String longitude = mJsonOBj.getString("longitude");
						bean.setLng(Double.parseDouble(longitude));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						String latitude = mJsonOBj.getString("latitude");
						bean.setLat(Double.parseDouble(latitude));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Only entries whose id differs, ignoring case, from the stored friend id are
					// kept. If that stored id is empty, nothing is added and the list stays empty.
					String mFriendID = SharedUtil.getFriendId(activity);
					if(!TextUtils.isEmpty(mFriendID)){
						if(!mFriendID.equalsIgnoreCase(bean.getId())){
							list.add(bean);
						}
					}
				}
			}

		} catch (Exception e) {
			return null;
		}
		return list;
	}

	public static int[] getTotalNum(String value) {
		int ArrayNum[] = { 0, 0, 0 };
		if (value == null || "".equals(value)) {
			return ArrayNum;
		}
		try {
			JSONObject jsonObj = new JSONObject(value);
			if (jsonObj.has("totalNum")) {
				JSONObject mJsonObj = jsonObj.getJSONObject("totalNum");
				try {
					ArrayNum[0] = mJsonObj.getInt("ebookCT");
				} catch (Exception e) {
				}
				try {
					ArrayNum[1] = mJsonObj.getInt("videoCT");
				} catch (Exception e) {
				}
				// Unlike the two counts above, a failure here reaches the outer catch. It is the
				// last write, so earlier values are kept. The result is always {ebookCT, videoCT,
				// tkCT}, zeros where missing, and never null.
				ArrayNum[2] = mJsonObj.getInt("tkCT");

			}
		} catch (Exception e) {
		}

		return ArrayNum;
	}

	/***
	 * 得到所有需要联系人
	 * 
	 * @param value
	 * @return
	 */
	public static ArrayList<FriendBean> getFriendBean(String value) {
		if (value == null || "".equals(value)) {
			return null;
		}
		ArrayList<FriendBean> list = new ArrayList<FriendBean>();
		try {
			JSONObject jsonObj = new JSONObject(value);
			if (jsonObj.has("users")) {
				JSONArray jsonArray = jsonObj.getJSONArray("users");
				if (jsonArray == null || jsonArray.length() <= 0) {
					return list;
				}
				
				// Unlike getRadarFriendBean, any missing field aborts the whole parse and returns
				// null. The photo comes from "headPic" here, not "headUrl".
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject mJsonOBj = jsonArray.getJSONObject(i);
					FriendBean bean = new FriendBean();

					String phone = mJsonOBj.getString("nickName");
					boolean isPhone = ToolsUtil.isMobile(phone);
					if (isPhone) {
						try {
							phone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
						} catch (Exception e) {
						}
					}
					bean.setName(phone);
					String photo = mJsonOBj.getString("headPic");
					bean.setPhoto(photo);
					
					list.add(bean);
				}
			}

		} catch (Exception e) {
			return null;
		}
		return list;
	}

	public static ArrayList<AdsInfo> getAdsinfo(String value, String mBookId) {
		// Returns null for null or empty input, but an empty list when "data" is empty.
		if (value == null || TextUtils.isEmpty(value)) {
			return null;
		}
		ArrayList<AdsInfo> list = new ArrayList<AdsInfo>();
		try {
			JSONObject jsonObj = new JSONObject(value);
			// Read only to require that the key is present; a missing result or recordNum returns
			// null.
			jsonObj.getInt("result");
			int recordNum = jsonObj.getInt("recordNum");
			if (jsonObj.has("data")) {
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				if (jsonArray == null || jsonArray.length() == 0) {
					return list;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject mJsonOBj = jsonArray.getJSONObject(i);
					AdsInfo mInfo = new AdsInfo();

					String mMsgId = null;
					try {
						mMsgId = mJsonOBj.getString("MsgId");
						// Entries with this MsgId are dropped before any other field is read, and
						// they never reach the list.
						if(mMsgId.equals("159")){
							continue;
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
					int mStarDelayNum = 0;
					try {
						mStarDelayNum = mJsonOBj.getInt("StarDelayNum");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// Defaults when the server omits the value: PushNum 5, PushInterval 5,
					// StarDelayNum 0.
					int mPushNum = 5;
					try {
						mPushNum = mJsonOBj.getInt("PushNum");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					int mPushInterval = 5;
					try {
						mPushInterval = mJsonOBj.getInt("PushInterval");
					} catch (Exception e) {
						e.printStackTrace();
					}
					String mMessageType = null;
					try {
						mMessageType = mJsonOBj.getString("MessageType");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					String mMsgUrl = null;
					try {
						mMsgUrl = mJsonOBj.getString("MsgUrl");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					String mMsgEndDate = null;
					try {
						mMsgEndDate = mJsonOBj.getString("MsgEndDate");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					String mTimeType = null;
					try {
						mTimeType = mJsonOBj.getString("timeType");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					String mTimeValue = null;
					try {
						mTimeValue = mJsonOBj.getString("timeValue");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					String mEleUrl = null;
					try {
						mEleUrl = mJsonOBj.getString("eleUrl");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					String mEleTransUrl = null;
					try {
						mEleTransUrl = mJsonOBj.getString("eleTransUrl");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
					
					try{
						mInfo.mBookId = mBookId;
						mInfo.mEleTransUrl = mEleTransUrl;
						mInfo.mEleUrl = mEleUrl;
						mInfo.mMessageType = mMessageType;
						// Stamped with the parse date, not a server value.
						mInfo.mMsgCreateDate = getDateString();
						mInfo.mMsgEndDate = mMsgEndDate;
						mInfo.mMsgId = mMsgId;
						mInfo.mMsgUrl = mMsgUrl;
						mInfo.mPushInterval = mPushInterval;
						mInfo.mPushNum = mPushNum;
						mInfo.mStarDelayNum = mStarDelayNum;
						mInfo.mTimeType = mTimeType;
						mInfo.mTimeValue = mTimeValue;
						list.add(mInfo);
					}catch(Exception e){
						return null;
					}
					
				}
			}

			// The whole list is all-or-nothing: unless the parsed count equals recordNum exactly,
			// an empty list is returned. Entries skipped above are not counted, so they count
			// against this check.
			if (recordNum == list.size()) {
				return list;
			} else {
				list.clear();
				return list;
			}

		} catch (Exception e) {
			return null;
		}
	}
	
	/***
	 * 得到当前日期，格式为 年-月-日
	 */
	public static String getDateString() {
		Calendar nowCalendar = Calendar.getInstance();
		// Uses the default time zone and zero-padded month and day, e.g. a pattern result like
		// "yyyy-MM-dd" with two-digit parts.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String mTimeString = formatter.format(nowCalendar.getTime());
		
		return mTimeString;
	}
	
	/***
	 * 配置文件中对应字段是否显示
	 */
	
	public static boolean isConfigOpen(Context context,String key){
		// With default "0", a missing key counts as off.
		return isConfigOpen(context, key, "0");
		
	}
	public static boolean isConfigOpen(Context activity,String key, String defaultV){
		String shareData = DefaultJsonUtil.getShareJson(activity);
		JSONObject mJson = JsonUtil.getJsonObject(shareData);
		String isLx = (String) JsonUtil.getObjValue(mJson, key, defaultV);
		// Only the exact string "1" means on.
		if ("1".equals(isLx)) {
			return true;
		} else {
			return false;
		}
	}
	public static String getYearVipName(Context activity){
		String shareData = DefaultJsonUtil.getShareJson(activity);
		JSONObject mJson = JsonUtil.getJsonObject(shareData);
		// Falls back to "VIP会员" when the key is absent.
		String name = (String) JsonUtil.getObjValue(mJson, "YearVipName", "VIP会员");
		
		return name;
	}

	/***
	 * 点向好友分享
	 * 
	 * @param value
	 * @return
	 */
	public static ArrayList<ModeBean> getShareBean(String value) {
		if (value == null || "".equals(value)) {
			return null;
		}
		ArrayList<ModeBean> list = new ArrayList<ModeBean>();
		try {
			JSONObject jsonObj = new JSONObject(value);
			// Only the presence of "result" is checked, not its value; "pageconf" must then exist
			// or null is returned.
			if (jsonObj.has("result")) {
				JSONArray jsonArray = jsonObj.getJSONArray("pageconf");
				if (jsonArray == null || jsonArray.length() <= 0) {
					return list;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject mJsonOBj = jsonArray.getJSONObject(i);
					ModeBean bean = new ModeBean();
					bean.setModeName(mJsonOBj.getString("model_name"));
					bean.setModePic(mJsonOBj.getString("pic_url"));
					bean.setModeUrl(mJsonOBj.getString("href_link"));
					bean.setModeTitle(mJsonOBj.getString("title"));
					bean.setModeDesc(mJsonOBj.getString("desc"));
					// A readable self_define.html5 value replaces model_name.
					if (mJsonOBj.has("self_define")) {
						try {
							JSONObject mJS = mJsonOBj.getJSONObject("self_define");
							String lx = mJS.getString("html5");

							bean.setModeName(lx);
						} catch (Exception e) {
						}
					}
					list.add(bean);
				}
			}

		} catch (Exception e) {
			return null;
		}
		return list;
	}
	
	public static ArrayList<ModelTabsBean> getAlumniShareBean(String value) {
		Logger.i("置顶消息", "getAlumniShareBean :: "+value);
		
		// Every failure path returns this empty list, never null.
		ArrayList<ModelTabsBean> list = new ArrayList<ModelTabsBean>();
		// Null or empty input gives an empty list, not null.
		if(TextUtils.isEmpty(value)){
			return list;
		}
		try {
			JSONObject jsonObj = new JSONObject(value);
			int result = jsonObj.getInt("result");
			if(result != 1){
				return list;
			}
			if (!jsonObj.has("circles")){
				return list;
			}
			
			JSONArray jsonArray = jsonObj.getJSONArray("circles");
			if (jsonArray == null || jsonArray.length() <= 0) {
				return list;
			}
			
			// These are declared outside the loop, so an entry missing a field keeps the previous
			// entry's value for it.
			String imgurl = null, url = null, title = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject mJsonOBj = jsonArray.getJSONObject(i);
				ModelTabsBean bean = new ModelTabsBean();
				try{
					// The id is read only to log its absence; its value is not used.
					mJsonOBj.getInt("id");
				}catch(Exception e){
					e.printStackTrace();
				}
				
				try{
					title = mJsonOBj.getString("title");
				}catch(Exception e){
					e.printStackTrace();
				}
				
				try{
					imgurl = mJsonOBj.getString("imgurl");
				}catch(Exception e){
					e.printStackTrace();
				}
				
				try{
					url = mJsonOBj.getString("url");
				}catch(Exception e){
					e.printStackTrace();
				}
				
				bean.tab_desc = title;
				bean.href_link = url;
				bean.tab_icon = imgurl;
				list.add(bean);
			}

		} catch (Exception e) {
			Logger.i("置顶消息", "错误代码 : "+e.getMessage());
			return list;
		}
		return list;
	}
	
	public static ArrayList<ModelTabsBean> getTopArticalBean(String value) {
		ArrayList<ModelTabsBean> list = new ArrayList<ModelTabsBean>();
		
		Logger.i("置顶消息", "getTopArticalBean :: "+value);
		
		if(TextUtils.isEmpty(value)){
			return list;
		}
		try {
			JSONObject jsonObj = new JSONObject(value);
			int result = jsonObj.getInt("result");
			if(result != 1){
				return list;
			}
			if (!jsonObj.has("list")){
				return list;
			}
			
			JSONArray jsonArray = jsonObj.getJSONArray("list");
			
			if (jsonArray == null || jsonArray.length() <= 0) {
				return list;
			}
			
			// These are carried across iterations, as in getAlumniShareBean, so a missing field
			// repeats the previous entry's value.
			String imgurl = null, url = null, title = null;
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject mJsonOBj = jsonArray.getJSONObject(i);
				ModelTabsBean bean = new ModelTabsBean();
				try{
					mJsonOBj.getInt("id");
				}catch(Exception e){
					e.printStackTrace();
				}
				
				try{
					title = mJsonOBj.getString("title");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					// viewNum, transNum and publishTime are read but discarded; a failure only
					// logs.
					mJsonOBj.getInt("viewNum");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					mJsonOBj.getInt("transNum");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					mJsonOBj.getString("publishTime");
				}catch(Exception e){
					e.printStackTrace();
				}
				
				try{
					imgurl = mJsonOBj.getString("imgUrl");
				}catch(Exception e){
					e.printStackTrace();
				}
				
				try{
					url = mJsonOBj.getString("url");
				}catch(Exception e){
					e.printStackTrace();
				}
				
				bean.tab_desc = title;
				bean.href_link = url;
				bean.tab_icon = imgurl;
				list.add(bean);
			}

		} catch (Exception e) {
			Logger.i("置顶消息", "错误代码 : "+e.getMessage());
			return list;
		}
		return list;
	}

	/***
	 * 根据用户id判断此用户是否已经是好友
	 * 
	 * @param id
	 * @param list
	 * @return
	 */
	public static boolean checkFriend(String id, ArrayList<FriendBean> list) {
		try {
			for (int i = 0; i < list.size(); i++) {
				FriendBean mBe = list.get(i);
				// A null id or list lands in the catch and yields false.
				if (id.equals(mBe.getId())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean checkBlack(String id, ArrayList<FriendBean> list) {
		try {
			for (int i = 0; i < list.size(); i++) {
				FriendBean mBe = list.get(i);

				if (id.equals(mBe.getId())) {
					int groupId = mBe.getGroupID();
					// A matching id counts only when its group id is -1; other matches keep the
					// search going.
					if (groupId == -1) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String getImageJson(String value) {
		if (value == null || "".equals(value)) {
			return null;
		}
		String mJson = null;
		try {
			JSONObject jsonObj = new JSONObject(value);
			if (jsonObj.has("error")) {
				String error = (String) jsonObj.getString("error");
				// Only an "error" value of "0" counts as success. getString also converts a
				// numeric 0 to "0". Any other case returns null.
				if (error.equals("0")) {
					String imageUrl = (String) jsonObj.getString("url");
					String smallUrl = (String) jsonObj.getString("smallUrl");

					mJson = "{\"imageUrl\":\"" + imageUrl + "\"," + "\"smallUrl\":\"" + smallUrl + "\"}";
				}
			}
		} catch (Exception e) {
		}
		return mJson;
	}

	public static String getJsonArray(ArrayList<String> list) {

		String json = "";
		for (int i = 0; i < list.size(); i++) {
			json += list.get(i) + ",";
		}
		if (json.length() > 0) {
			// Elements are joined raw, so they must already be JSON text, e.g. ["1","2"] gives
			// [1,2]. An empty list gives "", not "[]".
			json = "[" + json.substring(0, json.length() - 1) + "]";
		}
		return json;
	}

	public static String getAudioJson(String value) {
		if (value == null || "".equals(value)) {
			return null;
		}
		String mJson = null;
		try {
			JSONObject jsonObj = new JSONObject(value);
			if (jsonObj.has("error")) {
				String error = (String) jsonObj.getString("error");
				if (error.equals("0")) {
					String audioUrl = (String) jsonObj.getString("url");

					mJson = "{\"audioUrl\":\"" + audioUrl + "\"}";
				}
			}
		} catch (Exception e) {
		}
		return mJson;
	}

	public static String getVedioJson(String value) {
		if (value == null || "".equals(value)) {
			return null;
		}
		String mJson = null;
		try {
			JSONObject jsonObj = new JSONObject(value);
			if (jsonObj.has("error")) {
				String error = (String) jsonObj.getString("error");
				if (error.equals("0")) {
					String vedioUrl = (String) jsonObj.getString("url");
					String vedioImageUrl = (String) jsonObj.getString("videoImageUrl");
					String vedioSmallImageUrl = (String) jsonObj.getString("videoSmallImageUrl");

					// The small image is written under the key "videoImageSmallUrl", which differs
					// from the input key "videoSmallImageUrl".
					mJson = "{\"videoUrl\":\"" + vedioUrl + "\"," + "\"videoImageUrl\":\"" + vedioImageUrl + "\","
							+ "\"videoImageSmallUrl\":\"" + vedioSmallImageUrl + "\"}";
				}
			}
		} catch (Exception e) {
		}
		return mJson;
	}

	public static MediaEntity getImageBean(String value) {
		if (value == null || "".equals(value)) {
			return null;
		}
		MediaEntity mInfo;
		try {
			JSONObject jsonObj = new JSONObject(value);
			if (jsonObj.has("error")) {
				String error = (String) jsonObj.getString("error");
				if (error.equals("0")) {
					String imageUrl = (String) jsonObj.getString("url");
					String smallUrl = (String) jsonObj.getString("smallUrl");

					mInfo = new MediaEntity();

					mInfo.url = imageUrl;
					// The small image URL becomes the poster.
					mInfo.posterUrl = smallUrl;

					return mInfo;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static MediaEntity getVedioBean(String value) {
		if (value == null || "".equals(value)) {
			return null;
		}

		MediaEntity mInfo;
		try {
			JSONObject jsonObj = new JSONObject(value);
			if (jsonObj.has("error")) {
				String error = (String) jsonObj.getString("error");
				if (error.equals("0")) {
					String vedioUrl = (String) jsonObj.getString("url");
					String vedioImageUrl = (String) jsonObj.getString("videoImageUrl");
					// Read only to require the key; without it the method returns null.
					jsonObj.getString("videoSmallImageUrl");
					mInfo = new MediaEntity();

					mInfo.url = vedioUrl;
					mInfo.posterUrl = vedioImageUrl;

					return mInfo;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static MediaEntity getAudioBean(String value) {
		if (value == null || "".equals(value)) {
			return null;
		}
		MediaEntity mInfo;
		try {
			JSONObject jsonObj = new JSONObject(value);
			if (jsonObj.has("error")) {
				String error = (String) jsonObj.getString("error");
				if (error.equals("0")) {
					String audioUrl = (String) jsonObj.getString("url");
					mInfo = new MediaEntity();
					mInfo.url = audioUrl;

					return mInfo;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

}
