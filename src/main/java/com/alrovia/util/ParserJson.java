package com.alrovia.util;
import com.alrovia.SCApplication;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.bean.UserBean;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserJson {
	
	public static final String VIPBuy = "is_YearVIP_ShowBuy";
	public static final String StopVIPYuE = "isVipStopYuE";
	public static final String AndroidBuy = "is_Android_ShowBuy";
	public static final String Recharge = "is_Recharge_ShowBuy";
	public static final String SearchTi = "isShowShiTiSouSuo";//是/否在搜题框显示“试题搜索”字样
	public static final String Appraised = "IsAppShowGoodComment";
	public static final String ProductCommon = "isShowProductDetailNotes";
	public static final String PhotoMake = "isShowPhotoMake";
	public static final String FenXiao = "isOpenFenXiao";//是否开启分销
	/**
	 * 反馈问题
	 */
	public static String problemFeedBack(String str) {
		String s = null;
		try {
			if (str == null || "".equals(str))
				return s;
			JSONObject object = new JSONObject(str);
			if (object.has("Result") && object.getInt("Result") == 1) {
				s = "反馈提交成功！";
			}
			if (object.has("Result") && object.getInt("Result") == -1) {
				s = object.getString("errMsg");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Returns 1 only when the lowercase "result" is 1, and 0 in every other case.
	 */
	public static int problemNote(String str) {
		int result =0;
		try {
			if (str == null || "".equals(str))
				return result;
			JSONObject object = new JSONObject(str);
			if (object.has("result") && object.getInt("result") == 1) {
				result = object.getInt("result");
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 登录，第三方登录
	 */
	public static UserBean userOtherParser(String str) {
		UserBean bean = null;
		try {
			if (str == null || "".equals(str))
				return bean;
			UserBean parsed = new UserBean();
			JSONObject object = new JSONObject(str);
			parsed.setRun_number(object.getInt("result"));
			if (parsed.getRun_number() == 0) {
				parsed.setErrCode(object.getInt("errCode"));
				parsed.setErrMsg(object.getString("errMsg"));
			}
			if (parsed.getRun_number() == 1 || parsed.getRun_number() == 6) {
				JSONObject account = object.getJSONObject("account");
				parsed.setUser_key(account.getString("client_ID"));
				parsed.setTkUserid(account.getString("tkUID"));
				parsed.setUserId(account.getString("eBookUID"));
				parsed.setNickName(account.getString("nickName"));
				parsed.setFriendId(account.getString("userID"));
				parsed.setHeadpic(account.getString("headPic"));
				parsed.setMobile(account.getString("mobile"));
			}
			// only a fully parsed bean is returned
			bean = parsed;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}


	/**
	 * 注册
	 */
	public static UserBean getUserRegisterJson(String str) {
		UserBean bean = null;
		try {
			if (str == null || "".equals(str))
				return bean;
			UserBean parsed = new UserBean();
			JSONObject object = new JSONObject(str);
			parsed.setRun_number(object.getInt("result"));
			if (object.has("account")) {
				JSONObject account = object.getJSONObject("account");
				parsed.setUser_key(account.getString("client_ID"));
				parsed.setTkUserid(account.getString("tkUID"));
				parsed.setUserId(account.getString("eBookUID"));
				parsed.setNickName(account.getString("nickName"));
				parsed.setFriendId(account.getString("userID"));
				parsed.setHeadpic(account.getString("headPic"));
				// ssologin is optional. Every other account field is required, and a missing one
				// makes this return null.
				if (account.has("ssologin"))
					parsed.setUrl(account.getString("ssologin"));
			}
			if (object.has("errCode")) {
				parsed.setErrCode(object.getInt("errCode"));
			}
			if (object.has("errMsg")) {
				parsed.setErrMsg(object.getString("errMsg"));
			}
			bean = parsed;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * 用户个人信息接口
	 */
	public static UserBean userselfParser(String str) {
		UserBean bean = null;
		try {
			if (str == null || "".equals(str))
				return bean;
			UserBean parsed = new UserBean();
			JSONObject object = new JSONObject(str);
			parsed.setRun_number(object.getInt("result"));
			if (object.has("account")) {
				JSONObject account = object.getJSONObject("account");
				parsed.setUser_key(account.getString("client_ID"));
				parsed.setTkUserid(account.getString("tkUID"));
				parsed.setUserId(account.getString("eBookUID"));
				parsed.setNickName(account.getString("nickName"));
				parsed.setFriendId(account.getString("userID"));
				parsed.setHeadpic(account.getString("headPic"));
				// A missing loginUrl is swallowed here, so the rest of the account is kept.
				try{
					parsed.setUrl(account.getString("loginUrl"));
				}catch(Exception e){}
			}
			if (object.has("errCode")) {
				parsed.setErrCode(object.getInt("errCode"));
			}
			if (object.has("errMsg")) {
				parsed.setErrMsg(object.getString("errMsg"));
			}
			bean = parsed;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Any non-empty input returns a two-element array, even if the JSON is malformed. Absent
	 * fields stay null.
	 */
	public static String[] sinaParser(String str) {
		if (str == null || "".equals(str))
			return null;
		String s[] = new String[2];
		try {
			JSONObject object = new JSONObject(str);
			if (object.has("access_token")) {
				s[0] = object.getString("access_token");
			}
			if (object.has("uid")) {
				s[1] = object.getString("uid");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return s;
	}

	public static BookTypeBean bookClassParser(String str) {
		if (str == null || "".equals(str))
			return null;
		BookTypeBean bean = new BookTypeBean();
		try {
			JSONObject object = new JSONObject(str);
			// The nested query.run_number is required. Without it nothing else is parsed, but the
			// empty bean is still returned.
			bean.setRun_number(object.getJSONObject("query").getInt("run_number"));
			if (object.has("book_class")){
				ArrayList<BookTypeBean> list = new ArrayList<BookTypeBean>();
				JSONObject bookclass;
				JSONArray array = object.getJSONArray("book_class");
				for(int i=0;i<array.length();i++){
					bookclass = array.getJSONObject(i);
					BookTypeBean type = new BookTypeBean();
					type.setId(bookclass.getString("id"));
					type.setName(bookclass.getString("name"));
					type.setShortName(bookclass.getString("short_name"));
					type.setSon(bookclass.getString("son"));
					type.setNum(bookclass.getInt("EBookNum"));

					type.setBgColor(bookclass.getString("bgColor"));
					type.setFontColor(bookclass.getString("fontColor"));
					type.setIconUrl(bookclass.getString("iconUrl"));
					type.setIsJump(bookclass.getInt("isJump") == 1);
					// isForceUnFolder is read as a boolean, while isJump is an int compared with
					// 1.
					type.setForceUnFolder(bookclass.getBoolean("isForceUnFolder"));
					if (bookclass.has("isShowProductCount"))
						type.setIsShowProductCount(bookclass.getInt("isShowProductCount"));
					if(bookclass.has("item")){
						ArrayList<BookTypeBean> list2 = new ArrayList<BookTypeBean>();
						JSONObject bookclass2;
						JSONArray array2 = bookclass.getJSONArray("item");
						// Second-level items take no color or icon fields, and they read scrollId
						// into the path when it is present.
						for(int j=0;j<array2.length();j++){
							bookclass2 = array2.getJSONObject(j);
							BookTypeBean type2 = new BookTypeBean();
							type2.setId(bookclass2.getString("id"));
							type2.setName(bookclass2.getString("name"));
							type2.setSon(bookclass2.getString("son"));
							type2.setShortName(bookclass2.getString("short_name"));
							type2.setNum(bookclass2.getInt("EBookNum"));
							type2.setIsJump(bookclass2.getInt("isJump") == 1);
							type2.setForceUnFolder(bookclass2.getBoolean("isForceUnFolder"));
							if (bookclass2.has("isShowProductCount"))
								type2.setIsShowProductCount(bookclass2.getInt("isShowProductCount"));
							if (bookclass2.has("scrollId")) {
								type2.setPath(bookclass2.getString("scrollId"));
							}
							list2.add(type2);
						}
						type.setChilds(list2);
					}
					list.add(type);
				}
				bean.setBookTypes(list);
			}
			// zhuanTiList is read only when zhuanTiCount is positive. Then each entry needs both
			// image and url.
			if (object.has("zhuanTiCount")&&object.getInt("zhuanTiCount")>0) {
				JSONArray array2 = object.getJSONArray("zhuanTiList");
				ArrayList<String[]> zhuanti=new ArrayList<String[]>();
				for(int i=0;i<array2.length();i++){
					JSONObject bookclass2 = array2.getJSONObject(i);
					String[] temp=new String[2];
					temp[0]=bookclass2.getString("image");
					temp[1]=bookclass2.getString("url");
					zhuanti.add(temp);
				}
				bean.zhuanti=zhuanti;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	public static BookTypeBean bookMoreClassParser(String str) {
		if (str == null || "".equals(str))
			return null;
		BookTypeBean bean = new BookTypeBean();
		try {
			JSONObject object = new JSONObject(str);
			// Here the run number comes from "status", not from query.run_number.
			bean.setRun_number(object.getInt("status"));
			if (object.has("data")){
				ArrayList<BookTypeBean> list = new ArrayList<BookTypeBean>();
				JSONObject bookclass;
				JSONArray array = object.getJSONArray("data");
				for(int i=0;i<array.length();i++){
					bookclass = array.getJSONObject(i);
					BookTypeBean type = new BookTypeBean();
					type.setId(bookclass.getString("typeID"));
					type.setName(bookclass.getString("typeName"));
					// typeName fills both the name and the short name.
					type.setShortName(bookclass.getString("typeName"));
					if(bookclass.has("is_cun")) {
						type.setSon(bookclass.getString("is_cun"));
					}
					type.setNum(bookclass.getInt("TikuNum"));
					list.add(type);
				}
				bean.setBookTypes(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * 书列表 返回json
	 */
	public static BookBean bookListParserWithBookBean(BookBean bean, String str) {

		// Empty input returns null even when a bean was passed in, not that bean.
		if (str == null || "".equals(str))
			return null;
		if (bean == null) {
			bean = new BookBean();
		}
		// An exception partway through the item array leaves the books already added in the list,
		// and the bean is still returned.
		try {
			JSONObject object = new JSONObject(str);
			if (object.has("query"))
				bean.setRun_number(object.getJSONObject("query").getInt("run_number"));
			if (object.has("book")) {
				JSONObject bookclass = object.getJSONObject("book");
				bean.setCount(bookclass.getInt("count"));
				ArrayList<BookBean> list = null;
				// Items are appended to the caller's existing list, so repeated calls with the
				// same bean add up its books. The count is overwritten by each response.
				if (bean.getBooks() == null) {
					list = new ArrayList<BookBean>();
					bean.setBooks(list);
				} else {
					list = bean.getBooks();
				}
				JSONArray array = bookclass.getJSONArray("item");
				JSONObject json;
				for (int i = 0; i < array.length(); i++) {
					json = array.getJSONObject(i);
					BookBean book = new BookBean();
					book.setId(json.getString("id"));
					book.setName(json.getString("name"));
					book.setPic(json.getString("pic"));
					book.setBgImg(json.getString("bgImg"));
					// Size is read only when the JSON value is an Integer. A string or decimal
					// size is skipped instead of failing the item.
					if (json.has("size") && json.get("size") instanceof Integer)
						book.setSize(json.getInt("size"));
					book.setDownum(json.getString("downum"));
					book.setDate(json.getString("date"));
					book.setPackageType(json.getInt("type"));
					// Parsing a type 12 book also writes "-1" for its id through SharedUtil, which
					// is a side effect of listing.
					if(book.getPackageType() == 12)
						SharedUtil.setZhenTiHuiBian(SCApplication.appcontext, book.getId(), "-1");
					if(json.has("makeTool"))
						book.setMakeTool(json.getString("makeTool"));
					if (json.has("isPrint"))
						book.isPrint = json.getInt("isPrint");
					if (json.has("coverAppTip")) {
						book.coverAppTip = json.getString("coverAppTip");
					}
					if (json.has("isJiaJing"))
						book.isReCommend = json.getInt("isJiaJing");
					if (json.has("buynum"))
						book.setReadnum(json.getInt("buynum"));
					if (json.has("price")) {
						try {
							String w = json.getString("price");
							// Takes the first positive number in the price text. For example,
							// "12.50 yuan" gives "12.50" and "0.80" gives "0.8". If nothing
							// matches, the raw text goes to parseDouble. A failure there is caught
							// here, so the price stays unset and the book is still added.
							String reg = "([1-9]\\d*\\.?\\d*)|(0\\.\\d*[1-9])";
							Pattern p = Pattern.compile(reg);
							Matcher m = p.matcher(w);
							if (m.find()) {
								w = m.group(0);
							}
							book.setPrice(Double.parseDouble(w));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Type 10 books must carry tushuType. Without it the exception ends the whole
					// loop.
					if (book.getPackageType() == 10) {
						book.typeName = json.getString("tushuType");
					}
					list.add(book);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * 电子书搜索 返回json
	 */
	public static BookBean bookListParser(String str) {
		if (str == null || "".equals(str))
			return null;
		BookBean bean = new BookBean();
		try {
			JSONObject object = new JSONObject(str);
			bean.setRun_number(object.getJSONObject("query").getInt("run_number"));
			if (object.has("book")) {
				JSONObject bookclass = object.getJSONObject("book");
				bean.setCount(bookclass.getInt("count"));
				ArrayList<BookBean> list = new ArrayList<BookBean>();
				JSONObject json;
				JSONArray array = bookclass.getJSONArray("item");
				for (int i = 0; i < array.length(); i++) {
					json = array.getJSONObject(i);
					BookBean book = new BookBean();
					book.setId(json.getString("id"));
					book.setName(json.getString("name"));
					book.setPic(json.getString("pic"));
					book.setDownum(json.getString("downum"));
					book.setDate(json.getString("date"));
					// Unlike the list parser that takes a bean, size is required here and must be
					// an int.
					book.setSize(json.getInt("size"));
					book.setPackageType(json.getInt("type"));
					list.add(book);
				}
				bean.setBooks(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * 电子书详情 返回json
	 */
	public static BookBean bookDetailParser(String str, String id) {
		return bookDetailParser_V2(str, id, true);
	}

}
