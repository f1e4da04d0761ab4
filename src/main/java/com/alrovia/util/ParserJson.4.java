package com.alrovia.util;

import android.text.TextUtils;
import com.alrovia.bean.CircleBean;
import com.alrovia.bean.FriendBean;
import com.alrovia.bean.HeadBean;
import com.alrovia.bean.ProductBean;
import com.alrovia.hudong.ContactBean;
import com.alrovia.hudong.MessageBean;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that turn JSON response strings from the server into beans, lists and small
 * result arrays, covering friends, shake, circles, messages, products and contacts.
 */
public class ParserJson {

	/**
	 * 摇一摇之好友返回起
	 * 
	 * @param request
	 * @return
	 */

	public static FriendBean ShakeFriendSameTime(String request) {
		// Returns null for empty input or for any missing or mistyped JSON field. Only
		// JSONException is caught, so a non-numeric "age", "sex", "latitude" or "longitude" throws
		// NumberFormatException to the caller.
		if (request == null || "".equals(request)) {
			return null;
		}
		FriendBean friend = new FriendBean();
		JSONObject obj;
		try {
			obj = new JSONObject(request);
			JSONObject userBase = obj.getJSONObject("userBase");
			// getString also returns numbers as text, so these fields parse whether the server
			// sends numbers or numeric strings.
			friend.setAge(Integer.parseInt(userBase.getString("age")));
			friend.setDistance(userBase.getString("distance"));
			friend.setMeter(userBase.getInt("meter"));
			friend.setPhoto(userBase.getString("headUrl"));
			friend.setLat(Double.parseDouble(userBase.getString("latitude")));
			friend.setLogintime(userBase.getString("loginTimeString"));
			// "loginTimeString" goes to setLogintime and the raw "loginTime" goes to setTime.
			// getMembersFriend puts "loginTime" into setLogintime instead.
			friend.setTime(userBase.getString("loginTime"));
			friend.setLng(Double.parseDouble(userBase.getString("longitude")));
			friend.setLocation(userBase.getString("nearby"));
			friend.setName(userBase.getString("nickName"));
			friend.setSex(Integer.parseInt(userBase.getString("sex")));
			friend.setSign(userBase.getString("sign"));
			friend.setId(userBase.getString("userID"));
			friend.setConstellation(userBase.getString("zodiac"));
			friend.setOnline(userBase.getInt("online"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return friend;
	}

	/**
	 * 摇一摇之返回用户所摇产品返回起
	 * 
	 * @param request
	 * @return
	 */
	public static ProductBean ShakeFriendSameTime2(String request) {
		// This fills the same bean as ShakeProduct, but it reads lower-case keys such as "id" and
		// "type". The two parsers are not interchangeable.
		if (request == null || "".equals(request)) {
			return null;
		}
		ProductBean product = new ProductBean();
		JSONObject obj;
		try {
			obj = new JSONObject(request);
			JSONObject productjson = obj.getJSONObject("product");
			product.setPlat(productjson.getInt("plat"));
			product.setBookid(productjson.getInt("id"));
			product.setName(productjson.getString("name"));
			product.setPrice(productjson.getDouble("price"));
			product.setType(productjson.getString("type"));
			product.setCover(productjson.getString("cover"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return product;
	}

	/**
	 * 摇一摇之返回随机匹配出的用户
	 * 
	 * @param request
	 * @return
	 */
	public static FriendBean ShakeFriendRandom(String request) {
		// This works like ShakeFriendSameTime, but it reads the user from "user", takes type from
		// the outer object and leaves online unset. NumberFormatException escapes here too.
		if (request == null || "".equals(request)) {
			return null;
		}
		FriendBean friend = new FriendBean();
		JSONObject obj;
		try {
			obj = new JSONObject(request);
			JSONObject userBase = obj.getJSONObject("user");
			friend.setType(obj.getInt("type"));
			friend.setAge(Integer.parseInt(userBase.getString("age")));
			friend.setDistance(userBase.getString("distance"));
			friend.setMeter(userBase.getInt("meter"));
			friend.setPhoto(userBase.getString("headUrl"));
			friend.setLat(Double.parseDouble(userBase.getString("latitude")));
			friend.setLogintime(userBase.getString("loginTimeString"));
			friend.setTime(userBase.getString("loginTime"));
			friend.setLng(Double.parseDouble(userBase.getString("longitude")));
			friend.setLocation(userBase.getString("nearby"));
			friend.setName(userBase.getString("nickName"));
			friend.setSex(Integer.parseInt(userBase.getString("sex")));
			friend.setSign(userBase.getString("sign"));
			friend.setId(userBase.getString("userID"));
			friend.setConstellation(userBase.getString("zodiac"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return friend;
	}

	/**
	 * Returns null for empty input or any failure, so a missing street cannot be told apart from a
	 * bad response.
	 */
	public static String getStreet(String request) {
		if (request == null || request.equals("")) {
			return null;
		}
		JSONObject obj = null;
		String street = "";
		try {
			obj = new JSONObject(request);
			street = obj.getString("street");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return street;
	}

	/**
	 * There is no null check, so a null request fails inside the try and returns null. The parts
	 * are joined without separators: province "A", city "B", countyArea "C" and street "D" give
	 * "ABCD".
	 */
	public static String getAddress(String request) {
		JSONObject obj = null;
		String address = "";
		try {
			obj = new JSONObject(request);
			address = obj.getString("province") + obj.getString("city")
					+ obj.getString("countyArea") + obj.getString("street");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return address;
	}

	/**
	 * Joins province and city only, without a separator, as in getAddress.
	 */
	public static String getLocation(String request) {
		JSONObject obj = null;
		String address = "";
		try {
			obj = new JSONObject(request);
			address = obj.getString("province") + obj.getString("city");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return address;
	}

	/**
	 * 获取环信群组Id
	 * 
	 * @param request
	 * @return
	 */
	public static String getHxGroupId(String request) {
		if (request == null || "".equals(request)) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(request);
			// Any result other than 1 returns null, the same as a parse failure.
			int state = obj.getInt("result");
			if (state == 1) {
				return obj.getString("hxGroupID");
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获得群聊列表
	 * 
	 * @param request
	 * @return
	 */
	public static ArrayList<CircleBean> getCirclesParser(String request) {
		// Returns null for empty input or a parse failure, and an empty list when result is not 1,
		// so callers can treat the two cases differently.
		if (request == null || "".equals(request)) {
			return null;
		}
		ArrayList<CircleBean> temp = new ArrayList<CircleBean>();
		try {
			JSONObject obj = new JSONObject(request);
			int re = obj.getInt("result");
			if (re == 1) {
				JSONArray contents = obj.getJSONArray("circles");
				if (contents.length() > 0) {
					for (int i = 0; i < contents.length(); i++) {

						JSONObject circles = contents.getJSONObject(i);

						CircleBean bean = new CircleBean();

						bean.setCircleID(circles.getInt("circleID"));
						bean.setName(circles.getString("name"));
						bean.setDescript(circles.getString("descript"));
						bean.setType(circles.getString("type"));
						// Types "1" and "0" are replaced by display labels; any other code keeps
						// its raw string. getCircleDetail always keeps the raw code.
						if (circles.getString("type").equals("1")) {
							bean.setType("学友群");
						}

						if (circles.getString("type").equals("0")) {
							bean.setType("考试群");
						}

						bean.setHuanXinGroupID(circles
								.getString("huanXinGroupID"));
						bean.setUserCount(circles.getInt("userCount"));
						temp.add(bean);
					}
				}
			} else {
				return temp;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return temp;
	}

	public static CircleBean getCircleDetail(String request) {
		if (request == null || "".equals(request)) {
			return null;
		}
		CircleBean bean = new CircleBean();
		try {
			JSONObject obj = new JSONObject(request);

			JSONObject circles = obj.getJSONObject("circle");

			bean.setCircleID(circles.getInt("circleID"));
			bean.setName(circles.getString("name"));
			bean.setDescript(circles.getString("descript"));
			bean.setType(circles.getString("type"));
			bean.setHuanXinGroupID(circles.getString("huanXinGroupID"));
			bean.setUserCount(circles.getInt("userCount"));

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return bean;
	}

	/**
	 * 返回群组成员
	 * 
	 * @param request
	 * @return
	 */
	public static ArrayList<HeadBean> getMembers(String request) {
		// Returns null on empty input or failure, and an empty list when result is not 1. One bad
		// entry discards the whole list.
		if (request == null || "".equals(request)) {
			return null;
		}
		ArrayList<HeadBean> temp = new ArrayList<HeadBean>();
		try {
			JSONObject obj = new JSONObject(request);
			int re = obj.getInt("result");
			if (re == 1) {
				JSONArray contents = obj.getJSONArray("users");

				if (contents.length() > 0) {
					for (int i = 0; i < contents.length(); i++) {

						JSONObject circles = contents.getJSONObject(i);
						HeadBean bean = new HeadBean();
						bean.setID(circles.getInt("userID"));
						bean.setSmallUrl(circles.getString("headUrl"));
						temp.add(bean);
					}
				}
			} else {
				return temp;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return temp;
	}

	public static int getUnReadMsg(String request) {
		// There is no null check: null, empty or bad input all return 0, which looks the same as
		// zero unread.
		try {
			JSONObject obj = new JSONObject(request);
			return obj.getInt("unread");
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 得到消息列表
	 * 
	 * @param request
	 * @return
	 */
	public static ArrayList<MessageBean> getMessageList(String request) {
		// Returns null for empty input or failure, and an empty list when result is not 1. Every
		// bean is marked as not history.
		if (request == null || "".equals(request)) {
			return null;
		}
		ArrayList<MessageBean> temp = new ArrayList<MessageBean>();
		try {
			JSONObject obj = new JSONObject(request);
			int re = obj.getInt("result");
			if (re == 1) {
				JSONArray contents = obj.getJSONArray("messages");
				if (contents.length() > 0) {
					for (int i = 0; i < contents.length(); i++) {
						JSONObject object = contents.getJSONObject(i);

						MessageBean bean = new MessageBean();

						bean.setMessageID(object.getInt("messageID"));
						bean.setMessageType(object.getInt("messageType"));
						bean.setMessageTitle(object.getString("messageTitle"));
						bean.setMessageContect(object
								.getString("messageContect"));
						bean.setMessageTime(object.getString("messageTime"));
						bean.setMessageState(object.getInt("messageState"));
						bean.setHistory(false);

						FriendBean user = new FriendBean();
						JSONObject fromUser = object.getJSONObject("fromUser");
						// The sender id arrives as an int and is stored as text.
						user.setId(String.valueOf(fromUser.getInt("userID")));
						user.setName(fromUser.getString("nickName"));
						user.setPhoto(fromUser.getString("headUrl"));
						bean.setFromUser(user);

						bean.setHandleType(object.getInt("handleType"));
						bean.setHandleTime(object.getString("handleTime"));

						temp.add(bean);
					}
				}
			} else {
				return temp;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return temp;
	}

	public static int getMessageNum(String request) {
		// Returns 0 for empty input, for a result other than 1, or for any failure.
		if (request == null || "".equals(request)) {
			return 0;
		}
		try {
			JSONObject obj = new JSONObject(request);
			int re = obj.getInt("result");
			if (re == 1) {
				JSONObject page = obj.getJSONObject("page");
				return page.getInt("recordCount");
			} else {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 添加好友返回结果
	 * 
	 * @param request
	 * @return
	 */
	public static String[] addFriendResult(String request) {
		if (request == null || "".equals(request)) {
			return null;
		}

		// Slot 0 holds the result code. Slot 1 holds errMsg when result is 0 and state when it is
		// 1; for any other result it stays null.
		String[] temp = new String[2];

		try {
			JSONObject obj = new JSONObject(request);

			int result = obj.getInt("result");

			temp[0] = String.valueOf(result);

			if (result == 0) // 返回错误信息
			{
				temp[1] = obj.getString("errMsg");
			} else if (result == 1) // 返回状态
			{
				temp[1] = String.valueOf(obj.getInt("state"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return temp;
	}

	/**
	 * 获取环信群组用户昵称及id
	 * 
	 * @param request
	 * @return
	 */
	public static ArrayList<FriendBean> getNickName(String request) {
		if (request == null || "".equals(request)) {
			return null;
		}
		ArrayList<FriendBean> temp = new ArrayList<FriendBean>();

		try {
			JSONObject obj = new JSONObject(request);

			int re = obj.getInt("result");

			// Unlike getMembers, a result other than 1 falls through and still returns the empty
			// list.
			if (re == 1) {
				JSONArray contents = obj.getJSONArray("users");

				if (contents.length() > 0) {
					for (int i = 0; i < contents.length(); i++) {
						JSONObject user = contents.getJSONObject(i);
						FriendBean bean = new FriendBean();
						bean.setId(String.valueOf(user.getInt("id")));
						bean.setName(user.getString("nickName"));
						bean.setPhoto(user.getString("headPic"));

						temp.add(bean);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return temp;
	}

	/**
	 * 合并头像
	 * 
	 * @param userid
	 * @param request
	 * @return
	 */
	public static ArrayList<HeadBean> combileHead(String userid, String request) {
		// Produces one bean per comma-separated id, in the given order. An id not found in "users"
		// gives a bean with empty strings. A null userid throws before the try.
		ArrayList<HeadBean> temp = new ArrayList<HeadBean>();
		// split drops trailing empty pieces, so "3,5," yields two ids. An empty userid yields one
		// empty id, which never matches.
		String[] seg = userid.split(",");
		JSONObject obj = null;
		try {
			JSONObject o = new JSONObject(request);

			JSONArray users = o.getJSONArray("users");

			for (int i = 0; i < seg.length; i++) {
				HeadBean bean = new HeadBean();

				// This is reset for every id so the previous id's match is not reused; has("id")
				// then separates found from not found.
				obj = new JSONObject();
				// The search is linear for each id, so the cost grows as ids times users.
				for (int j = 0; j < users.length(); j++) {
					if (seg[i].equals(String
							.valueOf(users.getJSONObject(j).getInt("id")))) {
						obj = users.getJSONObject(j);
						break;
					}
				}
				if (obj.has("id")) {
					bean.setUserID(String.valueOf(obj.getInt("id")));
					bean.setSmallUrl(obj.getString("headPic"));
					bean.setNick(obj.getString("nickName"));
				} else {
					bean.setUserID("");
					bean.setSmallUrl("");
					bean.setNick("");
				}
				temp.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return temp;
	}

	/**
	 * 摇一摇的返回结果
	 * 
	 * @param request
	 * @return
	 */
	public static String[] getShakeResult(String request) {
		if (request == null || "".equals(request)) {
			return null;
		}
		// Slot 0 is the result. For result 0, slots 1 and 2 hold errCode and errMsg. For result 1,
		// slot 1 holds "return", and slot 2 holds "type" only when return is 1. Unfilled slots
		// stay null.
		String[] temp = new String[3];

		try {
			JSONObject obj = new JSONObject(request);

			int result = obj.getInt("result");
			temp[0] = String.valueOf(result);

			if (result == 0) // 返回错误码及错误信息
			{
				temp[1] = String.valueOf(obj.getInt("errCode"));
				temp[2] = obj.getString("errMsg");
			} else if (result == 1)
			{
				temp[1] = String.valueOf(obj.getInt("return"));

				if (temp[1].equals("1")) {
					temp[2] = String.valueOf(obj.getInt("type"));
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		Logger.i("ParserJson", Arrays.toString(temp));
		return temp;
	}

	/**
	 * 获得群成员相关信息
	 * 
	 * @param request
	 * @return
	 */
	public static ArrayList<FriendBean> getMembersFriend(String request) {
		if (request == null || "".equals(request)) {
			return null;
		}
		ArrayList<FriendBean> temp = new ArrayList<FriendBean>();
		try {
			JSONObject obj = new JSONObject(request);
			// "page" is read before result, so a response without it returns null even when result
			// is not 1.
			JSONObject page = obj.getJSONObject("page");
			int record = page.getInt("recordCount");
			int re = obj.getInt("result");
			if (re == 1) {
				JSONArray contents = obj.getJSONArray("users");
				if (contents.length() > 0) {
					for (int i = 0; i < contents.length(); i++) {
						JSONObject content = contents.getJSONObject(i);

						FriendBean bean = new FriendBean();

						bean.setId(String.valueOf(content.getInt("userID")));
						bean.setName(content.getString("nickName"));
						bean.setOnline(content.getInt("online"));
						bean.setPhoto(content.getString("headUrl"));
						bean.setSign(content.getString("sign"));
						// Age and sex use getInt here, which also accepts numeric strings.
						bean.setSex(content.getInt("sex"));

						bean.setAge(content.getInt("age"));
						bean.setConstellation(content.getString("zodiac"));
						bean.setDistance(content.getString("distance"));
						bean.setMeter(content.getInt("meter"));
						bean.setLogintime(content.getString("loginTime"));
						bean.setLocation(content.getString("nearby"));
						bean.setLng(content.getDouble("longitude"));
						bean.setLat(content.getDouble("latitude"));
						// Every bean carries the same total record count.
						bean.setNum(record);

						temp.add(bean);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return temp;
	}

	public static ArrayList<ContactBean> getUserByUserIdsEx(String request,
			String type) {
		// Parses the same way; type names the array key.
		return getUserByMobilesEx(request, type);
	}

	public static ArrayList<ContactBean> getUserByMobilesEx(String request,
			String type) {
		// Returns null for empty input, for a result other than 1, or for any outer failure.
		// Unlike the other list parsers, a failed result gives null rather than an empty list.
		if (TextUtils.isEmpty(request)) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(request);
			int re = obj.getInt("result");
			if (re != 1) {
				return null;
			}
			JSONArray array = obj.getJSONArray(type);
			ArrayList<ContactBean> temp = new ArrayList<ContactBean>();
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {

					JSONObject object = array.getJSONObject(i);

					ContactBean bean = new ContactBean();
					// Each field is read on its own, so a bean missing userID or mobile is still
					// added with that field unset.
					try {
						bean.setUserid(object.getString("userID"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						bean.setPhoneNumber(object.getString("mobile"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					temp.add(bean);
				}
			}
			return temp;
		} catch (Exception e) {
		}
		// An outer failure reaches here without printing a stack trace.
		return null;
	}

	/**
	 * 通讯录匹配
	 * 
	 * @param request
	 * @return
	 */
	public static ArrayList<ContactBean> getUserByMobiles(String request) {
		if (request == null || "".equals(request)) {
			return null;
		}

		ArrayList<ContactBean> temp = new ArrayList<ContactBean>();
		try {
			JSONObject obj = new JSONObject(request);
			int re = obj.getInt("result");
			if (re == 1) {
				JSONArray array = obj.getJSONArray("users");

				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {

						JSONObject object = array.getJSONObject(i);

						ContactBean bean = new ContactBean();
						bean.setUserid(String.valueOf(object.getInt("userID")));
						bean.setPhoneNumber(object.getString("mobile"));
						// Every matched contact starts with the relation label "未添加".
						bean.setRelation("未添加");

						temp.add(bean);
					}
				}
			}
			// An empty list is returned when result is not 1; null is returned only for empty
			// input or a failure.
			return temp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 摇一摇之相同产品下好友返回起
	 * 
	 * @param request
	 * @return
	 */
	public static ArrayList<FriendBean> getfriendsSameProduct(String request) {
		if (request == null || "".equals(request)) {
			return null;
		}
		JSONObject obj;
		ArrayList<FriendBean> friends = new ArrayList<FriendBean>();
		try {

			obj = new JSONObject(request);
			int result = obj.getInt("result");

			// Results -1 and 0 are only logged and return an empty list, the same as a success
			// with no users.
			if (result == 1) { // success
				JSONArray UserBases = obj.getJSONArray("userBases");
				// This is the total from "pageInfo", copied into every friend, not the size of
				// this array.
				int recordCount = obj.getJSONObject("pageInfo").getInt(
						"recordCount");
				Logger.i("ParserJson",
						"getfriendsSameProduct 返回得到总的记录数："
								+ String.valueOf(recordCount));

				for (int i = 0; i < UserBases.length(); i++) {

					// 设置查询到的为总数
					FriendBean friend = new FriendBean();
					friend.setCount(recordCount);

					JSONObject user = UserBases.getJSONObject(i);
					friend.setOnline(user.getInt("online"));
					friend.setId(user.getString("userID"));
					friend.setName(user.getString("nickName"));
					friend.setPhoto(user.getString("headUrl"));
					friend.setSign(user.getString("sign"));
					// Sex "1" and "2" are kept, and numeric values match too through getString.
					// Anything else becomes 0.
					if (user.getString("sex").equals("1")) {
						friend.setSex(1);
					} else if (user.getString("sex").equals("2")) {
						friend.setSex(2);
					} else {
						friend.setSex(0);
					}
					friend.setMeter(user.getInt("meter"));
					friend.setAge(Integer.parseInt(user.getString("age")));
					friend.setConstellation(user.getString("zodiac"));
					friend.setDistance(user.getString("distance"));
					friend.setLogintime(user.getString("loginTimeString"));
					friend.setTime(user.getString("loginTime"));
					friend.setLng(Double.parseDouble(user.getString("longitude")));
					friend.setLat(Double.parseDouble(user.getString("latitude")));
					friend.setLocation(user.getString("nearby"));

					friends.add(friend);
				}

			} else if (result == -1) {

				Logger.i("ParserJson",
						"getfriendsSameProduct 请求出现系统错误.");
			} else if (result == 0) {
				Logger
						.i("ParserJson",
								"getfriendsSameProduct  奇怪，不存在用户请求的产品编号.");
			}

		} catch (Exception e) {
			// Exception is caught here, so a bad numeric string also returns null instead of
			// throwing.
			e.printStackTrace();
			return null;
		}

		return friends;
	}

	/**
	 * 摇一摇之返回用户所摇产品返回起
	 * 
	 * @param request
	 * @return
	 */
	public static ProductBean ShakeProduct(String request) {
		// This fills the same bean as ShakeFriendSameTime2, but it reads capitalized keys such as
		// "ID", "Plat" and "SmallCoverUrl".
		if (request == null || "".equals(request)) {
			return null;
		}
		ProductBean product = new ProductBean();
		JSONObject obj;
		try {
			obj = new JSONObject(request);
			JSONObject productjson = obj.getJSONObject("product");
			product.setPlat(productjson.getInt("Plat"));
			product.setBookid(productjson.getInt("ID"));
			product.setName(productjson.getString("Name"));
			product.setPrice(productjson.getDouble("Price"));
			product.setType(productjson.getString("TypeName"));
			product.setCover(productjson.getString("SmallCoverUrl"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return product;
	}

	/**
	 * Returns null for empty input or any failure, including bad numeric strings, and an empty
	 * list when result is not 1.
	 */
	public static ArrayList<FriendBean> getShakeHistory(String request) {
		if (request == null || "".equals(request)) {
			return null;
		}
		ArrayList<FriendBean> temp = new ArrayList<FriendBean>();
		try {
			JSONObject obj = new JSONObject(request);
			int re = obj.getInt("result");
			if (re == 1) {
				JSONArray contents = obj.getJSONArray("friends");

				if (contents.length() > 0) {
					for (int i = 0; i < contents.length(); i++) {
						JSONObject content = contents.getJSONObject(i);

						FriendBean bean = new FriendBean();

						bean.setAge(Integer.parseInt(content.getString("age")));
						bean.setDistance(content.getString("distance"));
						bean.setMeter(content.getInt("meter"));
						bean.setPhoto(content.getString("headUrl"));
						bean.setLat(Double.parseDouble(content
								.getString("latitude")));
						bean.setLogintime(content.getString("loginTimeString"));
						bean.setTime(content.getString("loginTime"));
						bean.setLng(Double.parseDouble(content
								.getString("longitude")));
						bean.setLocation(content.getString("nearby"));
						bean.setName(content.getString("nickName"));
						bean.setSex(Integer.parseInt(content.getString("sex")));
						bean.setSign(content.getString("sign"));
						bean.setId(content.getString("userID"));
						bean.setConstellation(content.getString("zodiac"));
						bean.setOnline(content.getInt("online"));

						temp.add(bean);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return temp;
	}

}
