package com.alrovia.util;
import android.text.TextUtils;
import com.alrovia.bean.ErrorFeedBean;
import com.alrovia.bean.FriendBean;
import com.alrovia.bean.GroupBean;
import com.alrovia.bean.HeadBean;
import com.alrovia.bean.VideoBean;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserJson {

	/**
	 * 得到信息反馈回复列表
	 * 
	 * @param json
	 * @return
	 */
	public static List<ErrorFeedBean> parserUnreadErrorFeedback(String json) {
		if (json == null || json.equals("")) {
			return null;
		}

		// A result other than 1 yields an empty list. A JSON error returns the items parsed before
		// it.
		List<ErrorFeedBean> errLIst = new ArrayList<ErrorFeedBean>();
		try {
			JSONObject obj = new JSONObject(json);
			int result = obj.getInt("Result");
			// 如果返回成功
			if (result == 1) {
				JSONArray jsArr = obj.getJSONArray("ReplyList");
				for (int m = 0; m < jsArr.length(); m++) {
					ErrorFeedBean bean = new ErrorFeedBean();
					JSONObject jsObj = jsArr.getJSONObject(m);
					bean.setErrorId(jsObj.getString("id"));
					bean.setFeedContent(jsObj.getString("ReplyContent"));
					bean.setError(jsObj.getString("Title"));
					bean.setBookId(jsObj.getString("EBookId"));
					bean.setPage(jsObj.getInt("Page"));
					errLIst.add(bean);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errLIst;
	}

	/**
	 * 视频课程详情，解析出错时返回已解析的部分
	 */
	public static VideoBean vedioDetailParser(String json) {

		if (json == null || "".equals(json)) {
			return null;
		}
		VideoBean vedios = new VideoBean();
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray array = obj.getJSONArray("videos");
			// An empty "videos" array returns a bean with no teacher, play count or list.
			if (array.length() <= 0) {
				return vedios;
			}

			/* 保存第一个课id */
			vedios.setTeacher(obj.get("teachers").toString());
			vedios.setPlaycount(Integer.parseInt(obj.get("playCount").toString()));
			vedios.setVediocount(array.length());

			ArrayList<VideoBean> videoBeans = new ArrayList<>();
			// Course ids that already have a header row. The first video's course is seeded here
			// so the loop does not add a second header for it.
			ArrayList<String> courseOrderIds = new ArrayList<String>();

			// 保存第一个id，
			String mCourseOrderId = array.getJSONObject(0).getString("CourseOrderId");
			courseOrderIds.add(mCourseOrderId);

			// 添加第一个表头
			VideoBean headBean = new VideoBean();
			headBean.setId("");
			headBean.setName("");
			headBean.setVideoUrl("");
			headBean.setvTime("");
			headBean.setCourseOrderId(array.getJSONObject(0).getString("CourseOrderId"));
			headBean.setCourseName(array.getJSONObject(0).getString("CourseName"));
			headBean.setHead(true);
			videoBeans.add(headBean);
			Logger.d("", "mzy添加第一个表头" + headBean.getCourseName());

			for (int i = 0; i < array.length(); i++) {

				JSONObject vobj = array.getJSONObject(i);
				VideoBean vb = new VideoBean();
				// 分集的内容
				vb.setId(vobj.getString("id"));
				vb.setName(vobj.getString("name"));
				vb.setVideoUrl(vobj.getString("videoUrl"));
				vb.setvTime(vobj.getString("vTime"));

				// The value is divided by 1000 and rounded up. For example, 90500 gives 91. The
				// per-video results are summed into the course total below.
				long lvt = TimeUtil.getStringTimeToSecond(vobj.getString("vTime"));
				double dvt = (double) lvt;
				vb.setSeconds((int) Math.ceil(dvt / 1000));
				vb.setCourseOrderId(vobj.getString("CourseOrderId"));
				vb.setCourseName(vobj.getString("CourseName"));
				// A missing or non-integer "size" only leaves vSize unset and does not abort the
				// whole parse.
				try {
					vb.setvSize(vobj.getInt("size"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				vb.setHead(false);
				// 添加判断是否存在这个课程
				if (!isExist(vobj.getString("CourseOrderId"), courseOrderIds)) {
					// 不存在添加一个表头
					VideoBean headBean2 = new VideoBean();
					headBean2.setId("");
					headBean2.setName("");
					headBean2.setVideoUrl("");
					headBean2.setvTime("");
					headBean2.setCourseOrderId(vobj.getString("CourseOrderId"));
					headBean2.setCourseName(vobj.getString("CourseName"));
					headBean2.setHead(true);
					videoBeans.add(headBean2);
					courseOrderIds.add(vobj.getString("CourseOrderId"));
					Logger.d("", "mzy添加表头" + headBean2.getCourseName());
				}

				vedios.setSeconds(vedios.getSeconds() + vb.getSeconds());
				videoBeans.add(vb);
			}
			vedios.setVedios(videoBeans);
			return vedios;

		} catch (Exception e) {
			return vedios;
		}

	}

	/**
	 * 判断是否存在这个课ID
	 * 
	 * @param v
	 * @param list
	 * @return
	 */
	private static boolean isExist(String v, ArrayList<String> list) {
		boolean flag = false;
		for (int i = 0; i < list.size(); i++) {
			if (v.equals(list.get(i))) {
				return true;
			}
		}

		return flag;
	}

	/**
	 * 单聊
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<FriendBean> getFriendsParser(String json) {
		if (json == null || "".equals(json)) {
			return null;
		}
		ArrayList<FriendBean> fBeans = new ArrayList<>();

		// Any failure, including a bad number string, discards everything and returns null.
		try {
			JSONObject obj = new JSONObject(json);
			int result = obj.getInt("result");
			if (result == 1) {
				JSONArray array = obj.getJSONArray("userBases");

				JSONObject o = obj.getJSONObject("pageInfo");

				int count = o.getInt("recordCount");
				Logger.i("总人数", String.valueOf(count));
				// Items are read only when recordCount is positive. Each bean carries that total.
				if (count > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject ob = array.getJSONObject(i);
						FriendBean b = new FriendBean();
						b.setCount(count);
						b.setOnline(ob.getInt("online"));
						b.setId(ob.getString("userID"));
						b.setName(ob.getString("nickName"));
						b.setPhoto(ob.getString("headUrl"));
						b.setSign(ob.getString("sign"));
						// "1" and "2" map to 1 and 2. Any other value becomes 0.
						if (ob.getString("sex").equals("1")) {
							b.setSex(1);
						} else if (ob.getString("sex").equals("2")) {
							b.setSex(2);
						} else {
							b.setSex(0);
						}

						b.setMeter(ob.getInt("meter"));
						b.setAge((Integer.parseInt(ob.getString("age"))));
						b.setConstellation(ob.getString("zodiac"));
						b.setDistance(ob.getString("distance"));
						b.setLogintime(ob.getString("loginTimeString"));
						b.setTime(ob.getString("loginTime"));
						b.setLng(Double.parseDouble(ob.getString("longitude")));
						b.setLat(Double.parseDouble(ob.getString("latitude")));
						b.setLocation(ob.getString("nearby"));

						fBeans.add(b);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return fBeans;
	}

	/**
	 * 群聊
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<GroupBean> getGroupsParser(String json) {
		if (json == null || "".equals(json)) {
			return null;
		}
		ArrayList<GroupBean> fBeans = new ArrayList<>();
		try {
			JSONObject obj = new JSONObject(json);
			int result = obj.getInt("result");
			if (result == 1) {
				JSONArray array = obj.getJSONArray("groups");
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject ob = array.getJSONObject(i);
						GroupBean b = new GroupBean();
						b.setGroupID(Integer.parseInt(ob.getString("groupID")));
						b.setGroupName(ob.getString("groupName"));
						b.setUserID(ob.getString("userID"));
						fBeans.add(b);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fBeans;
	}

	/**
	 * 群聊
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<FriendBean> getFriendsByIdParser(String json) {
		if (json == null || "".equals(json)) {
			return null;
		}
		ArrayList<FriendBean> fBeans = new ArrayList<>();

		// Only JSONException is caught. A NumberFormatException from parseInt reaches the caller.
		try {
			JSONObject obj = new JSONObject(json);
			int result = obj.getInt("result");
			if (result == 1) {
				JSONArray array = obj.getJSONArray("friends");

				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject ob = array.getJSONObject(i);
						FriendBean b = new FriendBean();
						b.setId(ob.getString("userID"));
						b.setName(ob.getString("nickName"));
						b.setPhoto(ob.getString("headUrl"));
						b.setSign(ob.getString("sign"));
						if (ob.getString("sex").equals("1")) {
							b.setSex(1);
						} else if (ob.getString("sex").equals("2")) {
							b.setSex(2);
						} else {
							b.setSex(0);
						}
						b.setOnline(ob.getInt("online"));
						b.setAge(Integer.parseInt(ob.getString("age")));
						b.setConstellation(ob.getString("zodiac"));
						b.setDistance(ob.getString("distance"));
						b.setMeter(Integer.parseInt(ob.getString("meter")));
						b.setLogintime(ob.getString("loginTime"));
						b.setLng(Double.parseDouble(ob.getString("longitude")));
						b.setLat(Double.parseDouble(ob.getString("latitude")));
						b.setLocation(ob.getString("nearby"));
						b.setGroupID(Integer.parseInt(ob.getString("groupID")));
						b.setRemark(ob.getString("remark"));

						fBeans.add(b);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fBeans;
	}

	/**
	 * 解析返回结果，失败时取errMsg
	 * 
	 * @param json
	 * @return
	 */
	public static String[] getJsonResult(String json) {
		// Default is "-1" plus a network message. If "result" parses but "errMsg" is missing, slot
		// 0 holds the real code and slot 1 keeps this message.
		String[] result = { "-1", "网络不给力哦，请稍后重试" };
		if (json == null || "".equals(json)) {
			return result;
		}
		try {
			JSONObject obj = new JSONObject(json);
			int result0 = obj.getInt("result");

			result[0] = String.valueOf(result0);
			if (result0 != 1) {
				result[1] = obj.getString("errMsg");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * 获取更换模板的结果reslt
	 * 
	 * @param json
	 * @return
	 */
	public static String[] getChangeMubanResult(String json) {
		String[] result = null;
		if (json == null || "".equals(json))
			return result;

		try {
			// Allocated before parsing, so malformed JSON returns two null slots rather than null.
			result = new String[2];
			JSONObject obj = new JSONObject(json);
			result[0] = String.valueOf(obj.getInt("result"));
			result[1] = obj.getString("msg");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * 获取创建群的结果reslt
	 * 
	 * @param json
	 * @return
	 */
	public static String[] getCreateGroupResult(String json) {

		String[] result = null;
		if (json == null || "".equals(json))
			return result;

		try {
			result = new String[2];
			JSONObject obj = new JSONObject(json);
			int result0 = obj.getInt("result");
			result[0] = String.valueOf(result0);
			// The message is read only for result 0. Other codes leave slot 1 null.
			if (result0 == 0) {
				result[1] = obj.getString("errMsg");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * 解析URL请求的返回结果
	 * 
	 * @param json
	 * @return
	 */
	public static String[] getURLResult(String json) {
		// Slot 1 stays null unless result is -1.
		String[] result = new String[2];
		result[0] = "-1";
		if (TextUtils.isEmpty(json)) {
			return result;
		}
		try {
			JSONObject obj = new JSONObject(json);
			int result0 = obj.getInt("result");
			result[0] = String.valueOf(result0);
			if (result0 == -1) {
				result[1] = obj.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * 上传url
	 * 
	 * @param json
	 * @return
	 */
	public static String[] getUploadResult(String json) {

		// Slots: status, then errMsg (result 0) or url (result 1), first frame image, width,
		// height. Absent keys stay null.
		String[] urlb = new String[5];
		urlb[0] = "-1";
		if (json == null || "".equals(json))
			return urlb;
		try {
			JSONObject obj = new JSONObject(json);
			int reslult = obj.getInt("result");
			urlb[0] = String.valueOf(reslult);
			if (reslult == 0) {
				urlb[1] = obj.getString("errMsg");
			}
			if (reslult == 1) {
				urlb[1] = obj.getString("url");
			}
			if (obj.has("firstFrameImageUrl")) {
				urlb[2] = obj.getString("firstFrameImageUrl");
			}
			if (obj.has("width")) {
				urlb[3] = obj.getString("width");
			}
			if (obj.has("height")) {
				urlb[4] = obj.getString("height");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return urlb;
	}

	/**
	 * 获取详细好友信息
	 * 
	 * @param json
	 * @return
	 */
	public static FriendBean getFriendDetail(String json) {
		if (json == null || "".equals(json))
			return null;

		FriendBean b = null;
		try {
			b = new FriendBean();
			JSONObject obj = new JSONObject(json);
			int result = obj.getInt("result");
			if (result != 1) {
				return null;
			}

			JSONObject ob = obj.getJSONObject("userDetails");
			b.setId(ob.getString("userID"));
			b.setName(ob.getString("nickName"));
			b.setPhoto(ob.getString("headUrl"));
			b.setSign(ob.getString("sign"));
			b.setSex(ob.getInt("sex"));
			b.setAge(ob.getInt("age"));
			b.setConstellation(ob.getString("zodiac"));
			b.setDistance(ob.getString("distance"));
			b.setLogintime(ob.getString("loginTime"));
			b.setLocation(ob.getString("nearby"));
			b.setOftenplace(ob.getString("oftenPlace"));
			b.setScAge(ob.getInt("scAge"));
			b.setAffective(String.valueOf(ob.getInt("loveState")));
			b.setJob(ob.getString("job"));
			b.setHome(ob.getString("hometown"));
			b.setInterestbook(ob.getString("likeBook"));
			b.setInterestfilm(ob.getString("likeMovie"));
			b.setInterestmusic(ob.getString("likeMusic"));
			b.setInteresttopic(ob.getString("likeHobbies"));
			b.setCompletPercent(ob.getString("completPercent"));
			b.setBirthday(ob.getString("birthday"));
			// A 10-character birthday is taken as year-month-day with the month at 5–7 and the day
			// at 8–10. It overrides the "zodiac" value read above.
			if (b.getBirthday() != null && b.getBirthday().length() == 10)
				b.setConstellation(getConstellation(b.getBirthday().substring(5, 7),
						b.getBirthday().substring(8, 10)));
			b.setInstruction(ob.getString("aboutMe"));

			// Optional sections have their own try blocks so a bad one does not discard the
			// profile.
			try {
				if (ob.has("userProduct")) { // 推荐书籍

					JSONObject produce = ob.getJSONObject("userProduct");
					// 书籍id
					b.setBookid(String.valueOf(produce.getInt("ID")));
					// 发售平台id
					b.setBookPlat(produce.getInt("Plat"));
					// 书籍名称
					b.setBookName(produce.getString("Name"));
				}
			} catch (Exception e) {
			}

			try {
				if (ob.has("friendImgList")) {
					JSONArray friendArry = ob.getJSONArray("friendImgList");
					ArrayList<String> imgLIst = new ArrayList<String>();
					// The list is set only when non-empty. A non-string element throws
					// ClassCastException, which the catch below absorbs.
					if (friendArry != null && friendArry.length() > 0) {
						for (int i = 0; i < friendArry.length(); i++) {
							imgLIst.add((String) friendArry.get(i));
						}
						b.setPicList(imgLIst);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return b;
	}

	/**
	 * 根据出生月日获取星座
	 * 
	 * @param month
	 * @param day
	 * @return
	 * 	    3.21至4.19    	    	白羊座
     *4.20至5.20     	     金牛座
     * 5.21至6.21     	     双子座
     * 6.22至7.22     	     巨蟹座
     * 7.23至8.22    	    	狮子座
     * 8.23至9.22     	     处女座
     * 9.23至10.23    	     天秤座
     * 10.24至11.22    	     天蝎座
	 *  11.23至12.21   	     射手座
	 *  12.22至1.19   	     摩羯座
	 *  1.20至2.18     	     水瓶座
	 *  2.19至3.20     	     双鱼座
	 */
	private static String getConstellation(String month, String day) {

		String constellation = "";
		// Month and day become one decimal, so "03" and "21" give 3.21. The day must be two
		// digits, since "5" would give 3.5, compared as 3.50. No range matched returns "".
		double start = Double.parseDouble(month + "." + day);
		if (3.21 <= start && 4.19 >= start) {
			constellation = "白羊座";
		} else if (4.20 <= start && 5.20 >= start) {
			constellation = "金牛座";
		} else if (5.21 <= start && 6.21 >= start) {
			constellation = "双子座";
		} else if (6.22 <= start && 7.22 >= start) {
			constellation = "巨蟹座";
		} else if (7.23 <= start && 8.22 >= start) {
			constellation = "狮子座";
		} else if (8.23 <= start && 9.22 >= start) {
			constellation = "处女座";
		} else if (9.23 <= start && 10.23 >= start) {
			constellation = "天秤座";
		} else if (10.24 <= start && 11.22 >= start) {
			constellation = "天蝎座";
		} else if (11.23 <= start && 12.21 >= start) {
			constellation = "射手座";
		} else if (12.22 <= start && 12.31 >= start) {
			constellation = "摩羯座";
		} else if (1.01 <= start && 1.19 >= start) {
			constellation = "摩羯座";
		} else if (1.20 <= start && 2.18 >= start) {
			constellation = "水瓶座";
		} else if (2.19 <= start && 3.20 >= start) {
			constellation = "双鱼座";
		}
		return constellation;
	}

	/**
	 * 获取详细信息
	 * 
	 * @param json
	 * @return
	 */
	public static FriendBean getBaseDetail(String json) {
		if (json == null || "".equals(json))
			return null;

		FriendBean b = null;
		try {
			b = new FriendBean();
			JSONObject obj = new JSONObject(json);
			int result = obj.getInt("result");
			if (result != 1) {
				return null;
			}

			JSONObject ob = obj.getJSONObject("userBase");
			b.setId(ob.getString("userID"));
			b.setName(ob.getString("nickName"));
			b.setPhoto(ob.getString("headUrl"));
			b.setSign(ob.getString("sign"));
			b.setSex(ob.getInt("sex"));
			b.setAge(ob.getInt("age"));
			String zodiac = ob.getString("zodiac");
			// This sentinel zodiac is replaced by one derived from the numeric user id. A
			// non-numeric id throws NumberFormatException, which the JSONException catch does not
			// handle.
			if (zodiac.equals("教皇")) {
				b.setConstellation(getConstellation(Integer.parseInt(b.getId())));
			} else
				b.setConstellation(ob.getString("zodiac"));
			b.setDistance(ob.getString("distance"));

			b.setLogintime(ob.getString("loginTime"));
			b.setLocation(ob.getString("nearby"));
			b.setLat(ob.getDouble("latitude"));
			b.setLng(ob.getDouble("longitude"));

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return b;
	}

	/**
	 * 根据用户的UserID来获取星座
	 * 
	 * @param UserID
	 * @return
	 */
	private static String getConstellation(int UserID) {
		String str = "";
		// For example, 25 % 12 = 1 gives 水瓶座. A negative id gives a negative remainder, matches no
		// case and returns "".
		switch (UserID % 12) {
		case 0:
			str = "摩羯座";
			break;
		case 1:
			str = "水瓶座";
			break;
		case 2:
			str = "双鱼座";
			break;
		case 3:
			str = "白羊座";
			break;
		case 4:
			str = "金牛座";
			break;
		case 5:
			str = "双子座";
			break;
		case 6:
			str = "巨蟹座";
			break;
		case 7:
			str = "狮子座";
			break;
		case 8:
			str = "处女座";
			break;
		case 9:
			str = "天秤座";
			break;
		case 10:
			str = "天蝎座";
			break;
		case 11:
			str = "射手座";
			break;
		}
		return str;
	}

	/**
	 * 解析照片
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<HeadBean> getHeads(String json) {
		if (json == null || "".equals(json)) {
			return null;
		}
		ArrayList<HeadBean> hBeans = new ArrayList<>();

		try {
			JSONObject obj = new JSONObject(json);
			int result = obj.getInt("result");
			if (result == 1) {
				JSONArray array = obj.getJSONArray("headPics");

				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject ob = array.getJSONObject(i);

						HeadBean b = new HeadBean();
						b.setUserID(ob.getString("UserID"));
						b.setID(ob.getInt("ID"));
						b.setImageUrl(ob.getString("ImageUrl"));
						b.setSmallUrl(ob.getString("SmallUrl"));
						b.setSort(ob.getInt("Sort"));

						hBeans.add(b);
					}
				}
			} else {
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return hBeans;
	}

	/**
	 * 解析群列表，跳过groupID为-1的群
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<GroupBean> getGroupsParserOffBlack(String json) {
		if (json == null || "".equals(json)) {
			return null;
		}
		ArrayList<GroupBean> fBeans = new ArrayList<>();
		try {
			JSONObject obj = new JSONObject(json);
			int result = obj.getInt("result");
			if (result == 1) {
				JSONArray array = obj.getJSONArray("groups");
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject ob = array.getJSONObject(i);
						// "-1" is compared as a string before parsing, so these entries never
						// reach parseInt. Any failure returns null.
						if (!ob.getString("groupID").equals("-1")) {
							GroupBean b = new GroupBean();
							b.setGroupID(Integer.parseInt(ob.getString("groupID")));
							b.setGroupName(ob.getString("groupName"));
							b.setUserID(ob.getString("userID"));

							fBeans.add(b);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return fBeans;
	}

}
