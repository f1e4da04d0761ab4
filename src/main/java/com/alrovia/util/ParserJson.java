package com.alrovia.util;
import com.alrovia.bookeditor.AnimationTabEntity;
import com.alrovia.bean.OtherUserBean;
import com.alrovia.bean.FreeBooks;
import com.alrovia.bean.StartBean;
import com.alrovia.SCApplication;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.bean.UserBean;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import android.text.TextUtils;
import com.alrovia.bean.AdBean;
import com.alrovia.bean.BaseBookBean;
import com.alrovia.bean.OrderBean;
import com.alrovia.bean.ProblemFeedBean;
import com.alrovia.bean.QTBookBean;
import com.alrovia.bean.SettingBean;
import com.alrovia.tk.bean.OffLineTikuBean;
import java.util.List;
import org.json.JSONException;
import com.alrovia.bean.ErrorFeedBean;
import com.alrovia.bean.FriendBean;
import com.alrovia.bean.GroupBean;
import com.alrovia.bean.HeadBean;
import com.alrovia.bean.VideoBean;
import com.alrovia.bean.CircleBean;
import com.alrovia.bean.ProductBean;
import com.alrovia.hudong.ContactBean;
import com.alrovia.hudong.MessageBean;
import java.util.Arrays;
import com.alrovia.bean.ArticleBean;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bean.OpenBean;
import com.alrovia.bean.ReplyBean;
import com.alrovia.hudong.CollectionBean;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import android.app.Activity;
import com.alrovia.bean.QuestionBean;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.alrovia.bean.AdsBean;
import com.alrovia.bean.LivingEntity;
import com.alrovia.bean.ModeBean;
import com.alrovia.bean.ModeTypeBean;
import android.content.Context;
import com.alrovia.bookeditor.EditBookBean;
import com.alrovia.tk.util.Constants;
import com.alrovia.bean.MediaEntity;
import com.alrovia.bean.ModelTabsBean;
import com.alrovia.shake.AdsInfo;
import java.util.Calendar;
import com.alrovia.bookeditor.AnimationEntity;
import com.alrovia.bookeditor.ImageTextEntity;
import com.alrovia.bookeditor.ImageTextTabEntity;
import com.alrovia.bookeditor.ModeEntity;
import com.alrovia.bookeditor.TextEntity;
import com.alrovia.bookeditor.TextureEntity;
import com.alrovia.bookeditor.TextureTabEntity;
import com.alrovia.bookeditor.WebEntity;
import com.alrovia.hudong.CameraActivity;
import com.alrovia.tk.bean.MixedBean;
import com.alrovia.tk.bean.TextBean;
import java.io.File;
import com.alrovia.bookeditor.ArticleEntity;
import com.alrovia.bookeditor.BookEntity;
import com.alrovia.bookeditor.ChapterEntity;
import com.alrovia.bookeditor.CoverModeEntity;
import com.alrovia.bookeditor.EditEntity;
import com.alrovia.bookeditor.ModeTabEntity;
import com.alrovia.bookeditor.SectionEntity;
import com.alrovia.bookeditor.VideoInfo;
import com.alrovia.bookeditor.MusicEntity;
import com.alrovia.bookeditor.MusicMode;
import com.alrovia.bookeditor.TextAreaBean;
import com.alrovia.bookeditor.live.LiveDetailInfo;
import com.alrovia.bean.CouponBean;
import com.alrovia.bookeditor.ChapModeEntity;
import com.alrovia.bookeditor.FontAdapter;
import com.alrovia.bookeditor.FontEntity;
import com.alrovia.gift.GiftClass;
import com.alrovia.gift.GiftEntity;
import com.alrovia.bean.BookMakeEntity;
import com.alrovia.bean.ThemeBean;
import java.util.Iterator;
import com.zenlavia.PlugEntity;
import com.alrovia.AutoEntity;
import com.alrovia.bean.MakeListEntity;
import com.alrovia.bean.NewsEntity;
import com.alrovia.bean.PaperBookBean;
import com.alrovia.bean.RightEntity;
import com.alrovia.bean.ShopEntity;
import com.alrovia.bookeditor.TitleBgEntity;
import com.alrovia.unicom.PackageEntity;
import com.school.reader.online.SelectionEntity;
import com.alrovia.bean.NCEEntity;
import com.alrovia.bean.TrackEntity;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.audioplayer.AudioEntity;
import com.alrovia.bean.ChildEntity;
import com.alrovia.bean.DataBean;
import com.alrovia.bean.GroupEntity;
import com.alrovia.bean.HistoryEntity;
import com.alrovia.bean.MyProductBean;
import com.alrovia.bean.QTDetailEntity;
import com.alrovia.tk.bean.StatisticsEntity;
import com.alrovia.bean.DeviceInfo;

/**
 * Static helpers that turn JSON response strings from the server into beans, lists and small
 * result arrays, covering friends, shake, circles, messages, products and contacts.
 *
 * Static helpers that turn JSON response strings into bean objects and simple
 * values.
 *
 * Json 解析类
 *
 * Static parsers that map JSON into editor and question beans. JSON errors produce null rather
 * than an exception.
 *
 * Static parsers that turn JSON text into book-editor entities. List parsers return an empty list
 * for null or "" input and usually null when a required key is missing or has the wrong type.
 * Single-object parsers return null on any failure, so callers must check for both empty and null.
 *
 * Static helpers that parse JSON responses and text or style strings into the app's entity and bean types.
 *
 * Static parsers for server JSON replies. Most list parsers return an empty list for blank input
 * or a missing top-level key, and null when a needed field is missing or has the wrong type, so
 * callers must check for null.
 *
 * 解析工具类
 *
 * Static helpers that turn JSON strings into beans, and a few beans back into JSON. Exceptions are
 * caught and printed, so a failure part-way returns whatever was parsed before it.
 */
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

	/*保留所有从网络请求的Series*/
	public static BookBean bookDetailParser_V2(String jsonString, String bookid,boolean boolSave) {
		if (null != jsonString && !"".equals(jsonString)) {
			BookBean mBean = new BookBean();
			JSONObject json = null;
			try {
				json = new JSONObject(jsonString);
				mBean.setRun_number(json.getJSONObject("query").getInt("run_number"));

				if (json.has("book")) {
					JSONObject obj = json.getJSONObject("book");
					mBean.setId(obj.getString("id"));
					mBean.setName(obj.getString("name"));
					mBean.setPic(obj.getString("small_pic"));
					mBean.setBigPic(obj.getString("pic"));
					mBean.setAuthor(obj.getString("author"));
					mBean.setSize(JsonUtil.getObjValue(obj, "size", 0).intValue());
					mBean.setDir(obj.getString("dir"));
					mBean.setInfo(obj.getString("abstract"));
					mBean.setDownum(obj.getString("downum"));
					mBean.setPrice(obj.getDouble("price"));
					mBean.setDate(obj.getString("date"));
					// The download host is rewritten before storing.
					mBean.setBook_file(obj.getString("book_file").replace("e.100xuexi.com", "eshu.100xuexi.com"));
					mBean.setClassid(obj.getInt("class_id"));
					mBean.setClassname(obj.getString("class_name"));
					mBean.setVersion(obj.getInt("version"));
					mBean.setTotal_pages(obj.getInt("pages"));
					// Free books (price 0) make every page a free page, so FreePageNums is not
					// read for them.
					if(0==mBean.getPrice()){
						mBean.setFree_pages(mBean.getTotal_pages());
					}else{
						mBean.setFree_pages(obj.getInt("FreePageNums"));
					}
					if (!"".equals(obj.getString("IsPackageCount"))) {
						mBean.setPackageCount(obj.getString("IsPackageCount"));
					}
					mBean.setPackageType(obj.getInt("IsPackage"));

					mBean.setUserId(obj.getString("userId"));
					mBean.setPublisher(obj.getString("publisher"));
					mBean.setBookNum(obj.getString("bookNumber"));
					mBean.setPublishTime(obj.getString("publishtime"));
					if (obj.has("isZhenTiHuiBian")) {//精选真题集 预制图书
						mBean.isZhenTiHuiBian = obj.getInt("isZhenTiHuiBian");
					}
					// The strings "null" and "0" both count as having no parent set.
					if (obj.has("ParentQuanTaoId") && !"null".equals(obj.getString("ParentQuanTaoId")) && !"0".equals(obj.getString("ParentQuanTaoId"))) {//判断是不是真题集
						mBean.qtBookId = obj.getString("ParentQuanTaoId");
					}		
					// 为空判断
					mBean.setBook_file_back(obj.getString("book_file_back") == null ? "" : obj.getString("book_file_back"));
					Logger.i("bookDetailParser ::", obj.getString("book_file_back"));

					mBean.setReadnum(obj.getInt("readnum"));
					
					// 权限
					mBean.setViewRight(obj.getString("viewRight"));

					// APP Maker
					mBean.setMakeTool(obj.getString("makeTool"));
					// The ZhenTiHuiBian flag is stored only for non-package books not made with
					// AppMakerPlat. "-1" is stored when there is no parent QuanTao id.
					if (mBean.getPackageType()==0&&!"AppMakerPlat".equals(mBean.getMakeTool())) {
						if (mBean.isZhenTiHuiBian==1) {		
						  SharedUtil.setZhenTiHuiBian(SCApplication.appcontext, bookid, TextUtils.isEmpty(mBean.qtBookId) ? "-1" : mBean.qtBookId);
						}
					}

					// The readTool key becomes "free" only when all three hold: the maker tool is
					// AppMakerPlat, viewRight is "free" and price is <= 0. Every other case writes
					// "" so an earlier "free" does not linger.
					if (mBean.getMakeTool() != null && mBean.getMakeTool().equals("AppMakerPlat")) {
						if (mBean.getViewRight() != null && mBean.getViewRight().equals("free") && mBean.getPrice() <= 0) {
							SharedUtil.setLocalJson(SCApplication.appcontext, bookid + "readTool", "free");
							} else {
							SharedUtil.setLocalJson(SCApplication.appcontext, bookid + "readTool", "");
						  }
					    }
					else {
						SharedUtil.setLocalJson(SCApplication.appcontext, bookid + "readTool", "");
					}
					
					// This must run before the user-id check below. When the book's userId matches
					// the current user, that check overwrites the stored type with "free".
					if (!TextUtils.isEmpty(mBean.getViewRight())) {
						SharedUtil.setBookFreeType(SCApplication.appcontext, mBean.getViewRight(), bookid);
					}
					
					// 用户id和接口给的id一致，视为免费
					if (mBean.getUserId() != null && mBean.getUserId().equals(SharedUtil.getUserId(SCApplication.appcontext))) {
						SharedUtil.setBookFreeType(SCApplication.appcontext, "free", bookid);
					}
					
						//阅读密码
					mBean.setViewPassword(obj.getString("viewPassword"));
					
					// For password books, the stored password is dropped when its uppercased MD5
					// digest no longer equals the server's viewPassword. This forces a fresh entry
					// after the password changes.
					if (mBean.getViewRight() != null && mBean.getViewRight().equals("password")) {
						String rightPassWord = SharedUtil.getRightPassWord(SCApplication.appcontext, bookid);
						if (!TextUtils.isEmpty(rightPassWord)) {
							String password = MD5Util.md5To32(rightPassWord).toUpperCase();
							if (!password.equals(mBean.getViewPassword())) {
								SharedUtil.setRightPassWord(SCApplication.appcontext, bookid, "");
							}
						}
					}
					
					mBean.setCommentUrl(obj.getString("commentUrl"));
					
					//背景音乐
					mBean.setBgMusic(obj.getString("musicUrl"));
					if (!TextUtils.isEmpty(mBean.getBgMusic())) {
						SharedUtil.setBgMusic(SCApplication.appcontext, bookid, mBean.getBgMusic());
					}
					
					mBean.setCatalogVersion(obj.getInt("catalogVersion"));
					//课时目录 catalogUrl
					mBean.setCatalogUrl(obj.getString("catalogUrl"));

					//分享描述文件
					try {
						mBean.setShareDescription(obj.getString("shareDescription"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// 版权
					try {
						mBean.setBanquan(obj.getInt("isHaveBanquan"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 教辅版权
					try {
						int isHaveJiaoFuBanquan = obj.getInt("isHaveJiaoFuBanquan");
						if (isHaveJiaoFuBanquan > 0) {
							// When the CertNo data is present and its ZuoZheShuMing is non-empty,
							// it replaces the author. The author stored further down sees the
							// replaced value.
							String certNo = obj.getJSONObject("jiaoFuBanquanData").getString("CertNo");
							mBean.setCertNo(certNo);
							
							// 教辅版权作者书名
							String zuoZheShuMing = obj.getJSONObject("jiaoFuBanquanData").getString("ZuoZheShuMing");
							if (!TextUtils.isEmpty(zuoZheShuMing)) {
								mBean.setAuthor(zuoZheShuMing);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					try {
						mBean.setXiajia(obj.getInt("isXiaJia"));//isXiaJia
						// Key format is "1_<bookid>_isXiaJia", so bookid 123 gives
						// "1_123_isXiaJia". The value is the int as text.
						SharedUtil.setLocalJson(SCApplication.appcontext, 1 +"_"+bookid+"_isXiaJia", mBean.getXiajia() +"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					SharedUtil.setLocalBookInfo(SCApplication.appcontext, bookid, mBean.getCatalogUrl(), mBean.getBigPic(), mBean.getBook_file(),  mBean.getPrice(), mBean.getMakeTool());
					// The +"" turns a null field into the text "null" rather than failing.
					SharedUtil.setLocalJson(SCApplication.appcontext, bookid+"bookName", mBean.getName()+"");
					SharedUtil.setLocalJson(SCApplication.appcontext, bookid+"shareDesc", mBean.getShareDescription()+"");
					SharedUtil.setLocalJson(SCApplication.appcontext, bookid+"bookAuthor", mBean.getAuthor()+"");
		            //切换钱包用户数据
					try {
						SharedUtil.setLocalBookBuyInfo(SCApplication.appcontext,SharedUtil.getFriendId(SCApplication.appcontext), mBean.getId(),obj.getInt("isMoneyOpen"), obj.getInt("isExpired"),obj.getString("endTime"));	
					} catch (Exception e) {
						e.printStackTrace();
					}
					//试读数据
					try {
						if (obj.getInt("isLimitTime")==1) {
							SharedUtil.setLocalLimitInfo(SCApplication.appcontext,  mBean.getId(),  obj.getInt("isExpired"),  obj.getString("limitStartTime"),  obj.getString("limitEndTime"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					//书籍使用有效期
					try {
						SharedUtil.setLocalJson(SCApplication.appcontext, 1 +"_"+bookid+"_validity",obj.getInt("useYear")+"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					//分销码= 分销折扣 ；vipPrice=>vip价格
					if (obj.has("fenXiaoInch")) {
					SharedUtil.setLocalJson(SCApplication.appcontext, bookid + "fenXiaoInch", obj.getDouble("fenXiaoInch") + "");
					}
					if (obj.has("vipBuyPrice")) {
						SharedUtil.setLocalJson(SCApplication.appcontext, bookid + "vipPrice", obj.getDouble("vipBuyPrice") + "");
					}
					
					// The book counts as bought only when "user" is exactly "Y".
					mBean.setBuy("Y".equals(obj.getString("user")));
					if (boolSave) {
						// bookid must parse as an int, so "123" works and "abc" throws. Only this
						// write and the vip state depend on boolSave. The local book info above is
						// always stored.
						SharedUtil.setLocalProduct(SCApplication.appcontext, 1, Integer.parseInt(bookid), jsonString, mBean.isBuy());//Series表
						//写套餐类vip权限
						if (obj.has("isVip")) {
							SharedUtil.setVipState(SCApplication.appcontext, "",
									obj);
						}
					}
				}
			} catch (JSONException e) {
				// A JSONException anywhere in the block, including a missing "query" or
				// "run_number", makes the method return null. Other exceptions fall through to the
				// next catch and return the partly filled bean.
				mBean = null;
			} catch (Exception e) {
				e.printStackTrace();
				// A non-numeric bookid in Integer.parseInt lands here. The partly filled bean is
				// still returned, with book_file_back forced to "".
				mBean.setBook_file_back("");
			}
			return mBean;
		} else {
			return null;
		}
	}
	/**
	 * 解析图书详情
	 * 
	 * @param jsonString
	 * @return
	 */
	public static BookBean bookCheckParser(String jsonString) {
		if (null != jsonString && !"".equals(jsonString)) {
			BookBean mBean = new BookBean();
			JSONObject json = null;
			JSONArray jsonArray = null;
			try {
				json = new JSONObject(jsonString);
				mBean.setRun_number(json.getJSONObject("query").getInt("run_number"));

				if (json.has("books")) {
					jsonArray = json.getJSONArray("books");
					ArrayList<BookBean> list = new ArrayList<BookBean>();
					BookBean item = null;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						item = new BookBean();
						item.setId(object.getString("id"));
						item.setName(object.getString("name"));
						item.setPic(object.getString("small_pic"));
						item.setAuthor(object.getString("author"));
						item.setSize(object.getInt("size"));
						item.setDir(object.getString("dir"));
						item.setInfo(object.getString("abstract"));
						item.setDownum(object.getString("downum"));
						item.setPrice(object.getDouble("price"));
						item.setBook_file(object.getString("book_file").replace("e.100xuexi.com", "eshu.100xuexi.com"));
						item.setUser(object.getString("user"));
						item.setVersion(object.getInt("version"));
						// A missing book_file_back is ignored silently. The item keeps its
						// default.
						try {
							item.setBook_file_back(object.getString("book_file_back") == null ? "" : object.getString("book_file_back"));
						} catch (Exception e) {
							
						}
						try {
							if (object.getString("IsPackageCount")!=null) {
								item.setPackageCount(object.getString("IsPackageCount"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						item.setPackageType(object.getInt("IsPackage"));
						try {
							SharedUtil.setLocalBookBuyInfo(SCApplication.appcontext,SharedUtil.getFriendId(SCApplication.appcontext), item.getId(),object.getInt("isMoneyOpen"), object.getInt("isExpired"),object.getString("endTime"));	
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						try {
							if (object.getInt("isLimitTime")==1) {
								SharedUtil.setLocalLimitInfo(SCApplication.appcontext,  item.getId(),  object.getInt("isExpired"),  object.getString("limitStartTime"),  object.getString("limitEndTime"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (object.has("isZhenTiHuiBian")) {
							item.isZhenTiHuiBian =object.getInt("isZhenTiHuiBian"); 
						}
						if (item.isZhenTiHuiBian==1) {
							SharedUtil.setZhenTiHuiBian(SCApplication.appcontext,  item.getId(), TextUtils.isEmpty(mBean.qtBookId) ? "-1":mBean.qtBookId);
						}
						if (object.has("fenXiaoInch")) {
							SharedUtil.setLocalJson(SCApplication.appcontext, item.getId() + "fenXiaoInch", object.getDouble("fenXiaoInch") + "");
						}
						list.add(item);
					}
					mBean.setBooks(list);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mBean;
		} else {
			return null;
		}
	}

	/**
	 * 解析支付返回信息
	 * 
	 * @param jsonString
	 * @return
	 */
	public static OrderBean bookBuyParser(String jsonString) {
		if (null != jsonString && !"".equals(jsonString)) {
			OrderBean mBean = new OrderBean();
			JSONObject json = null;
			BookBean mBookBean = new BookBean();
			try {
				json = new JSONObject(jsonString);
				mBean.setRun_number(json.getJSONObject("query").getInt("run_number"));
				if (json.has("order")) {
					JSONObject obj = json.getJSONObject("order");
					// An order carrying order_state sets only that field. Otherwise the full order
					// details are read and all five keys are required.
					if (obj.has("order_state")) {
						mBean.setOrder_state(obj.getString("order_state"));
					} else {
						mBean.setSerial_number(obj.getString("serial_number"));
						mBean.setOrder_number(obj.getString("order_number"));
						mBean.setOrder_price(obj.getString("order_price"));
						mBean.setOrder_time(obj.getString("order_time"));
						mBean.setType(obj.getString("order_type"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mBean;
		} else {
			return null;
		}
	}

	/**
	 * 解析广告返回信息
	 * 
	 * @param jsonString
	 * @return
	 */
	public static AdBean advParser(String jsonString) {
		if (null != jsonString && !"".equals(jsonString)) {
			AdBean mBean = new AdBean();
			JSONObject json = null;
			JSONArray jsonArray = null;
			try {
				json = new JSONObject(jsonString);
				mBean.setRun_number(json.getJSONObject("query").getInt("run_number"));
				if (json.has("adv")) {
					jsonArray = json.getJSONArray("adv");
					ArrayList<AdBean> list = new ArrayList<AdBean>();
					AdBean item = null;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						item = new AdBean();
						item.setId(object.getString("id"));
						item.setPic(object.getString("pic"));
						item.setType(object.getString("type"));
						item.setUrl(object.getString("url"));
						item.setPush(object.getString("push"));
						item.setPush_time(object.getString("push_time"));
						item.setPush_count(object.getInt("push_count"));
						item.setPush_space(object.getInt("push_space"));
						item.setAdd_data(object.getString("add_date"));
						list.add(item);
					}
					mBean.setAdv(list);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mBean;
		} else {
			return null;
		}
	}

	/**
	 * 解析帮助、关于
	 * 
	 * @param jsonString
	 * @return
	 */
	public static SettingBean settingParser(String jsonString) {
		if (null != jsonString && !"".equals(jsonString)) {
			SettingBean mBean = new SettingBean();
			JSONObject json = null;
			try {
				json = new JSONObject(jsonString);
				mBean.setRun_number(json.getJSONObject("query").getInt("run_number"));
				if (json.has("about")) {
					JSONObject info = json.getJSONObject("about");
					mBean.setInfo(info.getString("info"));
				}
				// If both "about" and "help" are present, help's info overwrites about's.
				if (json.has("help")) {
					JSONObject info = json.getJSONObject("help");
					mBean.setInfo(info.getString("info"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return mBean;
		} else {
			return null;
		}
	}
	
	/*辅助字段*/
	public static ArrayList<BaseBookBean> parseExtra(ArrayList<BaseBookBean> beanlist,String jsonString){
		if (null!=jsonString&&!"".equals(jsonString)) {
			if (null==beanlist) {
				beanlist = new ArrayList<BaseBookBean>();
			}
			JSONObject json = null;
			JSONArray jsonArray = null;
			try {
				json = new JSONObject(jsonString);
				int runNum = json.getJSONObject("query").getInt("run_number");
				// Any run_number other than 1 returns null, and the passed-in list is not
				// returned.
				if (1!=runNum) {
					return null;
				}
				jsonArray = json.getJSONArray("BookInfo");
				// At most the first 5 entries are appended. Seven entries add five.
				int mlen =  (jsonArray.length()>5)?5:jsonArray.length();
				for(int i=0;i<mlen;i++){
					BookBean item = new BookBean();
					JSONObject mJson = jsonArray.getJSONObject(i);
					item.setId(mJson.getString("id"));
					item.setName(mJson.getString("name"));
					item.setPic(mJson.getString("pic"));
					item.setSize(mJson.getInt("size"));
					item.setPackageType(mJson.getInt("IsPackage"));
					item.setDownum(mJson.getString("downNum"));
					item.setPrice(mJson.getInt("price"));
					if (mJson.has("isPrint")) {
						item.isPrint = mJson.getInt("isPrint");
					}
					beanlist.add(item);
				}
			} catch (JSONException e) {
			}
			return beanlist;
		}else{
			return null;
		}
	}
	
	/**
	 * 解析全套图书信息 (新加ID)
	 * 
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<QTBookBean> parseQTBookNew(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		ArrayList<QTBookBean> list = new ArrayList<QTBookBean>();
		JSONObject json = null;
		int tikunum = 0;
		int booknum = 0;
		try {
			json = new JSONObject(jsonString);
			if (json.has("books")) {
				JSONArray jsonArraybig = json.getJSONArray("books");
				for (int i = 0; i < jsonArraybig.length(); i++) {
					JSONObject jobig = jsonArraybig.getJSONObject(i);
					String typeTitle = "";
					String typeDesc = "";
					if (jobig.has("type_title")) {
						typeTitle = jobig.getString("type_title");
					}
					if (jobig.has("type_description")) {
						typeDesc = jobig.getString("type_description");
						// Only the escaped quote entities are replaced. Other entities stay as
						// they are.
						typeDesc = typeDesc.replace("&amp;ldquo;", "“").replace("&amp;rdquo;", "”");
					}
					if (jobig.has("books")) {
						JSONArray jsonArray = jobig.getJSONArray("books");
						for (int j = 0; j < jsonArray.length(); j++) {
							QTBookBean item = new QTBookBean();
							JSONObject object = jsonArray.getJSONObject(j);
							// platnum 1 is a book. Any other value is treated as a tiku.
							int platform = object.getInt("platnum");
							if (platform == 1) {// 图书
								booknum++;
								BookBean book = new BookBean();
								book.setId(object.getString("id"));
								book.setName(object.getString("name"));
								book.setPic(object.getString("small_pic"));
								book.setBigPic(object.getString("pic"));
								// size, price and version arrive as strings. A non-numeric value
								// throws, ends the whole parse and returns the items collected so
								// far.
								book.setSize(Integer.parseInt(object.getString("size")));
								book.setDownum(object.getString("downNum"));
								book.setPrice(Double.parseDouble(object.getString("price")));
								book.setVersion(Integer.parseInt(object.getString("version")));
								book.setBook_file(object.getString("book_file").replace("e.100xuexi.com", "eshu.100xuexi.com"));
								book.setInfo(object.getString("abstract"));
								book.setCatalogUrl(object.getString("dir"));
								item.setBookBean(book);
							} else {// 题库
								tikunum++;
								OffLineTikuBean tiku = new OffLineTikuBean();
								tiku.setQuestionID(object.getString("id"));
								tiku.setQuestionName(object.getString("name"));
								tiku.setQuestionImage(object.getString("pic"));
								// The size is normalised through double, so "12" becomes "12.0".
								tiku.setQuestionSize(String.valueOf(Double.parseDouble(object.getString("size"))));
								tiku.setPrice(object.getString("price"));
								tiku.setAllProgress("0");
								tiku.setProgress("0");
								tiku.setIsBuy("0");
								tiku.setDownloadState("0");
								tiku.setAbstractUrl(object.getString("abstract"));
								tiku.setCatalogUrl(object.getString("dir"));
								item.setTikuBean(tiku);
							}
							item.setPlat(platform);
							// id must be numeric here, even though it was read as a string above.
							item.setId(object.getInt("id"));
							// The group title goes on the group's first item and the description
							// on its last. A one-item group gets both.
							if (j == 0 && !TextUtils.isEmpty(typeTitle)) {
								item.setType(typeTitle);
							}
							if (j == jsonArray.length() - 1 && !TextUtils.isEmpty(typeDesc)) {
								item.setDescription(typeDesc);
							}
							item.setPic(object.getString("pic"));
							item.setName(object.getString("name"));
							list.add(item);
						}
					}
				}
			}
			// The totals across all groups are stored on the first item only.
			if (list.size() > 0) {
				list.get(0).setTikunum(tikunum);
				list.get(0).setBooknum(booknum);
			}
		} catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * 获取未读得问题反馈
	 * 
	 * @param jsonString
	 * @return
	 */
	public static List<ProblemFeedBean> parserUnreadProblemFeedback(String jsonString) {
		if (null != jsonString && !jsonString.equals("")) {
			List<ProblemFeedBean> problemFeedBeans = new ArrayList<ProblemFeedBean>();
			JSONObject json;
			try {
				json = new JSONObject(jsonString);
				// Any Result other than 1 yields an empty list, not null. A JSONException returns
				// the items read before it.
				if (json.getInt("Result") == 1) {
					JSONArray array = json.getJSONArray("ReplyList");
					for (int i = 0; i < array.length(); i++) {
						ProblemFeedBean item = new ProblemFeedBean();
						JSONObject object = array.getJSONObject(i);
						item.setProblemId(object.getString("id"));
						item.setFeedContent(object.getString("ReplyContent"));
						item.setProblem(object.getString("Title"));
						problemFeedBeans.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return problemFeedBeans;
		} else {
			return null;
		}

	}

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

	/**
	 * Returns null unless result is 1 and both imageUrl and smallImageUrl are present.
	 */
	public static HeadBean getHeadBean(String response) {
		if (response != null && !"".equals(response)) {
			HeadBean headbean = new HeadBean();
			try {
				JSONObject json = new JSONObject(response);
				if (json.getInt("result") == 1) {
					headbean.setImageUrl(json.getString("imageUrl"));
					headbean.setSmallUrl(json.getString("smallImageUrl"));
				} else {
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return headbean;
		} else {
			return null;
		}
	}

	/**
	 * Returns null for empty input, unparsable JSON, or a missing city.
	 */
	public static String getCity(String response) {
		try {
			if (TextUtils.isEmpty(response)) {
				return null;
			}
			JSONObject json = new JSONObject(response);
			return json.getString("city");
		} catch (Exception e) {
			return null;
		}
	}

	public static LivingResult getLiveCourse(String response) {
		if (response == null) {
			return null;
		}
		LivingResult result = new LivingResult();
		// Result stays -1 unless the response parses and its Result is 1.
		result.Result = -1;
		int resultCode = -1;
		JSONObject json = null;
		try {
			json = new JSONObject(response);
			resultCode = json.getInt("Result");
		} catch (Exception e) {
		}
		if (resultCode == 1) {
			result.Result = resultCode;
			JSONObject jsData = null;
			try {
				jsData = json.getJSONObject("Data");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				result.CourseUrl = jsData.getString("CourseUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				result.Status = jsData.getInt("Status");
			} catch (JSONException e) {
			}

			// Only Status 2 carries a lowercase "data" array. Only its first element is used for
			// the head image, and an empty array leaves headUrl unset.
			if (result.Status == 2) {
				JSONArray jsArray = null;
				try {
					jsArray = jsData.getJSONArray("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsArray != null) {
					JSONObject jsObj = null;
					try {
						jsObj = (JSONObject) jsArray.get(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (jsObj != null) {
						try {
							result.headUrl = jsObj.getString("HeadUrl");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return result;
		} else {
			result.CourseUrl = null;
		}
		return result;
	}

	public static LivingResult getLiveCourse2(String response) {
		if (response == null) {
			return null;
		}
		LivingResult result = new LivingResult();
		// Status starts at 0. It changes only for Result -1 (set to -1) or for Result 1 (taken
		// from Data).
		result.Status = 0;
		int resultCode = -1;

		JSONObject json = null;
		try {
			json = new JSONObject(response);
			resultCode = json.getInt("Result");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A Result of -1 carries a plain message string in Data instead of an object. Status -1
		// and desc mark that case for callers.
		if (resultCode == -1) {
			try {
				String dataStr = json.getString("Data");
				result.Status = -1;
				result.desc = dataStr;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (resultCode == 1) {
			JSONObject jsData = null;
			try {
				jsData = json.getJSONObject("Data");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Each field is read in its own try, so a missing key leaves only that field at its
			// default and the rest are still filled.
			try {
				result.Status = jsData.getInt("Status");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				result.liveCourseId = jsData.getLong("LiveCourseId");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				result.vhallLiveId = jsData.getLong("VHallLiveId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				result.genderSex = jsData.getString("Sex");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				result.age = jsData.getInt("HowOld");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				result.telPhone = jsData.getString("Tel");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				result.livingStartTime = jsData.getString("StartTime");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				result.livingName = jsData.getString("Name");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				result.livingUrl = jsData.getString("CourseUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * True only when result is exactly 1. Any parse failure gives false.
	 */
	public static boolean getAddNotesResult(String data) {
		Logger.i("getAddNotesResult", data);
		int code = 0;
		try {
			JSONObject json = new JSONObject(data);
			code = json.getInt("result");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (code == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns an empty list when result is not 1 or there are no items. Returns null for empty
	 * input or when any item lacks a field, so one bad item drops the whole list.
	 */
	public static ArrayList<CollectionBean> getColletList(String response) {
		if (response != null && !"".equals(response)) {
			ArrayList<CollectionBean> list = new ArrayList<CollectionBean>();
			try {
				JSONObject json = new JSONObject(response);
				if (json.getInt("result") == 1) {
					// Every item gets the same total, taken from book.count, which is the overall
					// record count and not the size of this page.
					int c = json.getJSONObject("book").getInt("count");
					JSONArray book = json.getJSONObject("book").getJSONArray("item");
					if (book.length() > 0) {
						for (int i = 0; i < book.length(); i++) {
							JSONObject bookJson = book.getJSONObject(i);
							CollectionBean cb = new CollectionBean();
							cb.setTotal(c);
							cb.setBookId(String.valueOf(bookJson.getInt("id")));
							cb.setBookName(bookJson.getString("name"));
							cb.setPic(bookJson.getString("pic"));
							cb.setBgPic(bookJson.getString("bgImg"));
							cb.setSize((float) bookJson.getDouble("size"));
							cb.setDownNum(bookJson.getInt("downum"));
							cb.setPrice(bookJson.getDouble("price"));
							cb.setDate(bookJson.getString("date"));
							cb.setPubDate(bookJson.getString("pubDate"));
							cb.setBookType(bookJson.getInt("type"));
							cb.setTypeName(bookJson.getString("typename"));
							cb.setNoRec(bookJson.getInt("noRec"));
							list.add(cb);
						}
					}
				}
			} catch (Exception e) {
				return null;
			}
			return list;
		} else {
			return null;
		}
	}

	/**
	 * -1 means empty or unparsable input. Any other value is the server's result code as sent, so
	 * a server -1 looks the same as a failure.
	 */
	public static int parseCollectState(String response) {
		int result = -1;
		if (response == null || "".equals(response)) {
			return result;
		}
		try {
			JSONObject json = new JSONObject(response);
			result = json.getInt("result");
		} catch (Exception e) {
			return result;
		}
		return result;
	}

	public static int parseAddCollectState(String data) {
		int r_code = -1;
		if (data == null || "".equals(data)) {
			return r_code;
		}
		try {
			JSONObject json = new JSONObject(data);
			r_code = json.getInt("result");
		} catch (Exception e) {
			return r_code;
		}
		return r_code;
	}

	public static int parseDeleteCollectState(String data) {
		int r_code = -1;
		if (data == null || "".equals(data)) {
			return r_code;
		}
		try {
			JSONObject json = new JSONObject(data);
			r_code = json.getInt("result");
		} catch (Exception e) {
			return r_code;
		}
		return r_code;
	}

	/**
	 * The map holds two kinds of keys. "UserEmail" and "UserMobile" map to beans that carry only
	 * the email or the mobile. Every other key is an OpenUserType written as a decimal string,
	 * such as "2". The result is an empty map when status is not 1, and null on any bad field.
	 */
	public static Map<String, OpenBean> getThirdOpenedl(String response) {
		if (response != null && !"".equals(response)) {
			Map<String, OpenBean> map = new HashMap<String, OpenBean>();
			try {
				JSONObject json = new JSONObject(response);
				if (json.getInt("status") == 1) {
					JSONArray jsonArr = json.getJSONObject("data").getJSONArray("thirdOpenClasses");
					String email = json.getJSONObject("data").getString("UserEmail");
					OpenBean open = new OpenBean();
					open.setEmail(email);
					map.put("UserEmail", open);
					String mobile = json.getJSONObject("data").getString("UserMobile");
					OpenBean o = new OpenBean();
					o.setMobile(mobile);
					map.put("UserMobile", o);
					if (jsonArr.length() > 0) {
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject bookJson = jsonArr.getJSONObject(i);
							OpenBean ob = new OpenBean();
							ob.setOpenType(bookJson.getInt("OpenUserType"));
							// Bound only when IsOpen reads exactly "true". A JSON boolean true
							// also reads back as "true" through getString.
							ob.setBind(bookJson.getString("IsOpen").equals("true") ? true : false);
							// A non-numeric CT throws NumberFormatException, and the outer catch
							// turns that into a null result for the whole call.
							ob.setBindNum(Integer.parseInt(bookJson.getString("CT")));
							// A repeated OpenUserType overwrites the earlier entry.
							map.put(String.valueOf(bookJson.getInt("OpenUserType")), ob);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return map;
		}
		return null;
	}

	/**
	 * str[0] is the status as text. str[1] is filled only when status is 0. A parse failure still
	 * returns the array, with both slots null.
	 */
	public static String[] ThirdOpenedChange(String response) {
		if (response != null && !"".equals(response)) {
			String[] str = new String[2];
			try {
				JSONObject json = new JSONObject(response);
				int status = json.getInt("status");
				str[0] = String.valueOf(status);
				if (status == 0) {
					str[1] = json.getString("err");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return str;
		}
		return null;
	}

	public static ArrayList<ContactBean> getBindUsers(String response) {
		if (response != null && !"".equals(response)) {
			ArrayList<ContactBean> list = new ArrayList<ContactBean>();
			try {
				JSONObject json = new JSONObject(response);
				if (json.getInt("status") == 1) {
					JSONArray bookJson = json.getJSONArray("data");
					if (bookJson.length() > 0) {
						for (int i = 0; i < bookJson.length(); i++) {
							JSONObject bookJson2 = bookJson.getJSONObject(i);
							ContactBean cb = new ContactBean();
							cb.setPhoto(bookJson2.getString("UserHead"));
							cb.setOpenid(bookJson2.getString("OpenID"));
							cb.setContactName(bookJson2.getString("OpenNickName"));
							cb.setUserid(bookJson2.getString("UserID"));
							cb.setNickname(bookJson2.getString("NickName"));
							// Every bound user gets the same fixed relation label.
							cb.setRelation("未添加");
							list.add(cb);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return list;
		}
		return null;
	}

	public static String getYue(String data) {
		// The balance is always returned with two decimals, for example 12.5 becomes "12.50".
		// "0.00" comes back for empty input, a parse failure or a status other than 1. The
		// separators follow the default locale.
		String dStr = new DecimalFormat("#0.00").format(0);
		if (TextUtils.isEmpty(data)) {
			return dStr;
		}
		try {
			JSONObject json = new JSONObject(data);
			if (json.getInt("status") == 1) {
				double d = json.getDouble("data");
				dStr = new DecimalFormat("#0.00").format(d);
			}
		} catch (Exception e) {
		}
		return dStr;
	}

	public static ArrayList<ArticleBean> getArticleList(String response) {
		if (response != null && !"".equals(response)) {
			ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
			try {
				JSONObject json = new JSONObject(response);
				if (json.getInt("result") == 1) {
					// The total comes from page.RecordCount and is copied onto every article.
					int c = json.getJSONObject("page").getInt("RecordCount");
					JSONArray book = json.getJSONArray("talks");
					if (book.length() > 0) {
						for (int i = 0; i < book.length(); i++) {
							JSONObject bookJson = book.getJSONObject(i);
							ArticleBean cb = new ArticleBean();
							cb.setTotal(c);
							cb.setTalkID(String.valueOf(bookJson.getInt("talkID")));
							cb.setProductName(bookJson.getString("productName"));
							cb.setCutOut(bookJson.getString("cutOut"));
							cb.setMediaUrl(bookJson.getString("mediaUrl"));
							cb.setTalkTime(bookJson.getString("talkTime"));
							JSONArray butJsonArr2 = bookJson.getJSONArray("mediaImgList");
							ArrayList<String> ls = new ArrayList<String>();
							// A non-empty mediaUrl is placed first in the image list, ahead of the
							// entries from mediaImgList.
							if (cb.getMediaUrl() != null && !cb.getMediaUrl().equals("")) {
								ls.add(cb.getMediaUrl());
							}
							if (butJsonArr2.length() > 0) {
								for (int j = 0; j < butJsonArr2.length(); j++) {
									ls.add(butJsonArr2.getString(j));
								}
							}
							cb.setImages(ls);
							cb.setMediaFrom(bookJson.getString("mediaFrom"));
							cb.setMediaType(bookJson.getString("mediaType"));
							cb.setTab(bookJson.getString("mediaTypeDisplayName"));
							list.add(cb);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return list;
		} else {
			return null;
		}
	}

	public static FriendSpeakBean getFriendSpeakBean(String data) {
		if (TextUtils.isEmpty(data)) {
			return null;
		} else {
			FriendSpeakBean pb = new FriendSpeakBean();
			try {
				JSONObject json = new JSONObject(data);
				// A result other than 1 returns an empty bean, not null.
				if (json.getInt("result") == 1) {
					JSONObject talk = json.getJSONObject("talk");
					pb.setTalkID(String.valueOf(talk.getInt("talkID")));
					pb.setTalkTarget(String.valueOf(talk.getInt("talkTarget")));
					pb.setTalkType(talk.getString("talkType"));
					pb.setTalkTime(talk.getString("talkTime"));
					pb.setDevice(talk.getString("device"));
					pb.setContent(talk.getString("content"));
					JSONArray imgs = talk.getJSONArray("images");
					ArrayList<String> ls = new ArrayList<String>();
					if (imgs.length() > 0) {
						for (int i = 0; i < imgs.length(); i++) {
							JSONObject img = imgs.getJSONObject(i);
							// Each image is stored as one string, "large,small", joined by a
							// comma. Readers split on that comma, so a URL that contains a comma
							// would split in the wrong place.
							ls.add(img.getString("ImageUrl") + "," + img.getString("SmallImageUrl"));
						}
					}
					pb.setImages(ls);
					JSONArray replies = talk.getJSONArray("replies");
					ArrayList<ReplyBean> rls = new ArrayList<ReplyBean>();
					if (replies.length() > 0) {
						for (int k = 0; k < replies.length(); k++) {
							JSONObject rep = replies.getJSONObject(k);
							ReplyBean r2 = new ReplyBean();
							JSONArray replyImgs = rep.getJSONArray("Images");
							ArrayList<String> rIls = new ArrayList<String>();
							if (replyImgs.length() > 0) {
								for (int j = 0; j < replyImgs.length(); j++) {
									JSONObject rimg = replyImgs.getJSONObject(j);
									rIls.add(rimg.getString("ImageUrl") + ","
											+ rimg.getString("SmallImageUrl"));
								}
							}
							r2.setImages(rIls);
							r2.setReplyType(String.valueOf(rep.getInt("ReplyType")));
							r2.setID(String.valueOf(rep.getString("ID")));
							r2.setTalkID(String.valueOf(rep.getString("TalkID")));
							r2.setParentID(String.valueOf(rep.getString("ParentID")));
							r2.setReplyContent(rep.getString("ReplyContent"));
							r2.setReplyTimeString(rep.getString("ReplyTimeString"));
							r2.setReplyUserType(String.valueOf(rep.getString("ReplyUserType")));
							r2.setUserID(String.valueOf(rep.getString("UserID")));
							// nicknames that look like mobile numbers are shown as "guest"
							String repnickName = rep.getString("NickName");
							repnickName = ToolsUtil.checkMobile(repnickName) ? "游客" : repnickName;
							r2.setNickName(repnickName);
							r2.setUserHead(rep.getString("UserHead"));
							String tononickName = rep.getString("ToNickName");
							// The reply target's nickname is masked by the same mobile-number
							// rule.
							tononickName = ToolsUtil.checkMobile(tononickName) ? "游客" : tononickName;
							r2.setToNickName(tononickName);
							rls.add(r2);
						}
						// Replies are sorted by ID as an integer, ascending, so "10" comes after
						// "9". Any ID that doesn't parse as an int compares equal to everything,
						// and because the sort is stable those replies keep their server order
						// relative to each other.
						Collections.sort(rls, new Comparator<ReplyBean>() {
							@Override
							public int compare(ReplyBean lhs, ReplyBean rhs) {
								try {
									return Integer.valueOf(lhs.getID()).compareTo(Integer.valueOf(rhs.getID()));
								} catch (NumberFormatException e) {
									return 0;
								}
							}
						});
					}
					pb.setReplies(rls);
					pb.setGood(talk.getInt("good"));
					pb.setBad(talk.getInt("bad"));
					pb.setUserID(String.valueOf(talk.getInt("userID")));
					String nickName = talk.getString("nickName");
					// The author's nickname is masked by the same mobile-number rule.
					nickName = ToolsUtil.checkMobile(nickName) ? "游客" : nickName;
					pb.setNickName(nickName);
					pb.setUserHead(talk.getString("userHead"));
					pb.setProductPlat(String.valueOf(talk.getInt("productPlat")));
					pb.setProductID(String.valueOf(talk.getInt("productID")));
					pb.setProductName(talk.getString("productName"));
					pb.setCutOut(talk.getString("cutOut"));
					pb.setPage(String.valueOf(talk.getInt("page")));
					pb.setAddress(talk.getString("Address"));
					pb.setPaperID(talk.getString("paperID"));
					pb.setQuestionID(talk.getString("questionID"));
					pb.setMediaUrl(talk.getString("mediaUrl"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return pb;
		}
	}

	public static ArrayList<FriendSpeakBean> getSpeakList(String json){
		if(json == null || "".equals(json))
			return null;
		ArrayList<FriendSpeakBean> talkList = new ArrayList<FriendSpeakBean>();
		try	{
		// Returns null for empty input or any failure, including one bad item, and an empty list
		// when result is not 1. Required keys use get*, so one missing key throws and discards the
		// whole page.
		JSONObject obj1 = new JSONObject(json);
		if(obj1.getInt("result") == 1)	{
		JSONObject obj = obj1.getJSONObject("page");
		int total = obj.getInt("RecordCount");
		int pageCount = obj.getInt("PageCount");
		// "talks" is read from the top-level object, not from "page".
		JSONArray array = obj1.getJSONArray("talks");
		if(array.length() > 0)	{
			for(int i=0; i<array.length(); i++)	{
					JSONObject item = array.getJSONObject(i);
					FriendSpeakBean speak = new FriendSpeakBean();
					// Paging data lives only on "page", so every talk carries the same total and
					// page count.
					speak.setTotal(total);
					speak.setPageCount(pageCount);
					speak.setTalkID(String.valueOf(item.getInt("talkID")));
					speak.setTalkTarget(String.valueOf(item.getInt("talkTarget")));
					speak.setTalkType(item.getString("talkType"));
					speak.setTalkTime(item.getString("talkTime"));
					speak.setTalkTime1(item.getString("talkTime1"));
					speak.setDevice(item.getString("device"));
					speak.setContent(item.getString("content"));					

					JSONArray imageList = item.getJSONArray("images");
					ArrayList<String> images = new ArrayList<String>();
					if(imageList.length() > 0){
						for(int n=0; n<imageList.length(); n++){			
							JSONObject obj2 = imageList.getJSONObject(n);	
							// Each image is stored as "ImageUrl,SmallImageUrl", for example
							// "a.jpg,a_s.jpg". Readers must split on the comma.
							images.add(obj2.getString("ImageUrl")+","+obj2.getString("SmallImageUrl"));
						}
					}
					speak.setImages(images);
					
					JSONArray replyArray = item.getJSONArray("replies");
					
					ArrayList<ReplyBean> replies = new ArrayList<ReplyBean>();
					if(replyArray.length() > 0){
						for(int r=0; r<replyArray.length(); r++){
							JSONObject reply = replyArray.getJSONObject(r);
							ReplyBean rpl = new ReplyBean();
							JSONArray laimageList = reply.getJSONArray("Images");
							ArrayList<String> limages = new ArrayList<String>();
							if(laimageList.length() > 0){
								for(int n1=0; n1<laimageList.length(); n1++){			
									JSONObject obj22 = laimageList.getJSONObject(n1);	
									limages.add(obj22.getString("ImageUrl")+","+obj22.getString("SmallImageUrl"));
								}
							}
							rpl.setImages(limages);
							rpl.setReplyType(String.valueOf(reply.getInt("ReplyType")));
							rpl.setID(String.valueOf(reply.getString("ID")));
							rpl.setTalkID(String.valueOf(reply.getString("TalkID")));
							rpl.setParentID(String.valueOf(reply.getString("ParentID")));
							rpl.setReplyContent(reply.getString("ReplyContent"));
							rpl.setReplyTimeString(reply.getString("ReplyTimeString"));
							rpl.setReplyUserType(String.valueOf(reply.getString("ReplyUserType")));
							rpl.setUserID(String.valueOf(reply.getString("UserID")));
							String replyName = reply.getString("NickName");
							// Nicknames that ToolsUtil.checkMobile accepts are replaced with a
							// fixed placeholder, here and in every parser below.
							if(ToolsUtil.checkMobile(replyName))
								replyName = "游客";
							rpl.setNickName(replyName);
							rpl.setUserHead(reply.getString("UserHead"));
							replyName = reply.getString("ToNickName");
							if(ToolsUtil.checkMobile(replyName))
								replyName = "游客";							
							rpl.setToNickName(replyName);
							replies.add(rpl);	
						}						
						// Replies are sorted by numeric ID, ascending. If either ID is not an
						// integer, the pair compares as equal and keeps its relative order.
						Collections.sort(replies, new Comparator<ReplyBean>(){
							@Override
							public int compare(ReplyBean lhs, ReplyBean rhs) {
								int v = 0;
								try{
									Integer i1 = Integer.valueOf(lhs.getID());
									Integer i2 = Integer.valueOf(rhs.getID());
									v = i1.compareTo(i2);
								}catch(NumberFormatException e){}
								return v;
							}	
						});				
					}
					speak.setReplies(replies);
					
					// Like data is optional. If this block fails partway, loveCount or love may
					// already be set while loveUsers stays unset, and parsing of the talk
					// continues.
					try	{
						speak.setLoveCount(item.getInt("userCount"));
						speak.setLove(item.getBoolean("userAddGood"));
						ArrayList<FriendBean> users = new ArrayList<FriendBean>();
						if(speak.getLoveCount() > 0){
							JSONArray userArray = item.getJSONArray("userList");
							if(userArray.length() > 0){
								for(int u=0; u<userArray.length(); u++){
									JSONObject user = userArray.getJSONObject(u);
									FriendBean fri = new FriendBean();
									fri.setId(user.getString("userId"));
									String name = user.getString("userNickName");
									if(ToolsUtil.checkMobile(name))
										name = "游客";
									fri.setName(name);
									users.add(fri);	
								}
							}
						}
						speak.setLoveUsers(users);
					}catch(Exception e){
						
					}
					speak.setGood(item.getInt("good"));
					speak.setBad(item.getInt("bad"));
					speak.setUserID(String.valueOf(item.getInt("userID")));
					String name = item.getString("nickName");
					if(ToolsUtil.checkMobile(name))
						name = "游客";
					speak.setNickName(name);
					speak.setUserHead(item.getString("userHead"));
					speak.setProductPlat(String.valueOf(item.getInt("productPlat")));
					speak.setProductID(String.valueOf(item.getInt("productID")));
					speak.setProductName(item.getString("productName"));
					speak.setCutOut(item.getString("cutOut"));
					speak.setPage(String.valueOf(item.getInt("page")));
					speak.setAddress(item.getString("Address"));
					speak.setPaperID(item.getString("paperID"));
					speak.setQuestionID(item.getString("questionID"));
					speak.setMediaUrl(item.getString("mediaUrl"));
					// paper stays "" when the key is absent, so every question receives a non-null
					// paper.
					String paper = "";
					if(item.has("paper"))	{
						paper = item.getString("paper");
					}
                	// questionList is set only when "question" exists and is non-empty. Otherwise
                	// the bean keeps its own default.
                	if(item.has("question"))	{
    					JSONArray lr = item.getJSONArray("question");
    					int len = lr.length();		
    					if(len > 0)	{
    						JSONObject objc, sl;
    						QuestionBean qu;
    						ArrayList<QuestionBean> qList = new ArrayList<QuestionBean>();
    						for(int p=0; p<len; p++)	{		
        						objc = lr.getJSONObject(p);
    							qu = new QuestionBean();
    							if(paper != null)
    								qu.setPaper(paper);    						
    							qu.setStandardAnswer(objc.getString("StandardAnswer"));
    							qu.setQuestionAnalysis(objc.getString("QuestionAnalysis"));
    							qu.setQuestionContent(objc.getString("QuestionContent"));
    							qu.setIsFeedback(objc.getBoolean("IsFeedback"));
    							boolean has = objc.getBoolean("HasSelectAnswer");
    							qu.setHasSelectAnswer(has);							
    	    					// SelectAnswer entries become {Code, Answer} pairs and are set
    	    					// only when HasSelectAnswer is true.
    	    					if(has)		{							
    	    						JSONArray arrl = objc.getJSONArray("SelectAnswer");
    	    						ArrayList<String[]> list = new ArrayList<String[]>();								
    	    						if(arrl != null)	{
    		    						int l = arrl.length();
    	    							for(int k=0; k<l; k++)	{
    	    								sl = arrl.getJSONObject(k);
    	    								String[] ss = new String[2];
    	    								ss[0] = sl.getString("Code");
    	    								ss[1] = sl.getString("Answer");
    	    								list.add(ss);
    	    							}
    	    						}							
    								qu.setSelectAnswer(list);
    	    					}
    	    					qList.add(qu);
    	    					
    						}
    						speak.setQuestionList(qList);
    					}
                	}
					talkList.add(speak);
				}
			}
		}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		return talkList;
		
	}
	
	public static ReplyBean getReplyBean(String json){
		if(json == null || "".equals(json)) return null;
		ReplyBean replyBean = new ReplyBean();
		try	{
			JSONObject obj1 = new JSONObject(json);
			// getJSONObject throws when "reply" is missing, so that case ends in the catch and
			// returns null.
			JSONObject reply = obj1.getJSONObject("reply");
			if(reply != null){
				JSONArray laimageList = reply.getJSONArray("Images");
				ArrayList<String> limages = new ArrayList<String>();
				if(laimageList.length() > 0){
					for(int n1=0; n1<laimageList.length(); n1++){			
						JSONObject obj22 = laimageList.getJSONObject(n1);	
						limages.add(obj22.getString("ImageUrl")+","+obj22.getString("SmallImageUrl"));
					}
				}
				replyBean.setImages(limages);
				replyBean.setReplyType(String.valueOf(reply.getInt("ReplyType")));
				replyBean.setID(String.valueOf(reply.getString("ID")));
				replyBean.setTalkID(String.valueOf(reply.getString("TalkID")));
				replyBean.setParentID(String.valueOf(reply.getString("ParentID")));
				replyBean.setReplyContent(reply.getString("ReplyContent"));
				replyBean.setReplyTimeString(reply.getString("ReplyTimeString"));
				replyBean.setReplyUserType(String.valueOf(reply.getString("ReplyUserType")));
				replyBean.setUserID(String.valueOf(reply.getString("UserID")));
				String replyName = reply.getString("NickName");
				if(ToolsUtil.checkMobile(replyName))
					replyName = "游客";
				replyBean.setNickName(replyName);
				replyBean.setUserHead(reply.getString("UserHead"));
				replyName = reply.getString("ToNickName");
				if(ToolsUtil.checkMobile(replyName))
					replyName = "游客";							
				replyBean.setToNickName(replyName);				
			}else
				return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return replyBean;

		
	}
	
	
	/**
	 * Unlike the list parsers above, this returns null when result is not 1. A missing "paper" key
	 * also returns null.
	 */
	public static ArrayList<QuestionBean> GetQuestion(String json)	{
		if(json == null || "".equals(json)) return null;
		ArrayList<QuestionBean> bookList = new ArrayList<QuestionBean>();
		try	{
			JSONObject obj = new JSONObject(json);
			if(obj.getInt("result") == 1)	{				
					String paper = obj.getString("paper");
					JSONArray array =obj.getJSONArray("questions");
					if(array != null){
						for(int j=0;j<array.length();j++){
						    JSONObject item = array.getJSONObject(j);
						    QuestionBean question = new QuestionBean();
							if(paper != null)
								question.setPaper(paper);
							question.setStandardAnswer(item.getString("StandardAnswer"));
							question.setQuestionAnalysis(item.getString("QuestionAnalysis"));
							question.setQuestionContent(item.getString("QuestionContent"));
							question.setIsFeedback(item.getBoolean("IsFeedback"));
							boolean has = item.getBoolean("HasSelectAnswer");
							question.setHasSelectAnswer(has);
							if(has)		{							
								JSONArray arrl = item.getJSONArray("SelectAnswer");
								ArrayList<String[]> list = new ArrayList<String[]>();								
								if(arrl != null)	{
									int l = arrl.length();
									for(int i=0; i<l; i++)	{
										JSONObject sl = arrl.getJSONObject(i);
										String[] ss = new String[2];
										ss[0] = sl.getString("Code");
										ss[1] = sl.getString("Answer");
										list.add(ss);
									}
								}							
								question.setSelectAnswer(list);
								}
							bookList.add(question);
						}
					}					
				
			}else
				return null;
		}catch (JSONException e) {
			e.printStackTrace();
			return null;
		}		
		return bookList;
	}


	public static ArrayList<BookTypeBean> getCollectList(Activity act, String json)	{
		if(json == null || "".equals(json)) return null;
		ArrayList<BookTypeBean> bookList = new ArrayList<BookTypeBean>();
		try	{
			JSONObject obj = new JSONObject(json);
			if(obj.getInt("result") == 1)	{
				JSONArray array = obj.getJSONArray("list");
				if(array.length()>0)	{
					for(int i=0; i<array.length(); i++)	{
						JSONObject item = array.getJSONObject(i);
						BookTypeBean book = new BookTypeBean();
						// IDs must be JSON integers and are stored as strings. A non-numeric "_Id"
						// aborts the whole list.
						book.setId(String.valueOf(item.getInt("_Id")));
						book.setName(item.getString("_Name"));
						book.setNum(item.getInt("_EBookNum"));	
						bookList.add(book);
					}
				}				
			}
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
		return bookList;
	}
	
	public static ArrayList<BookTypeBean> GetFirstPageReCommand(String json){
		if(json == null || "".equals(json)) return null;
		ArrayList<BookTypeBean> list = new ArrayList<BookTypeBean>();
		try	{
			JSONObject obj = new JSONObject(json);
			if(obj.getInt("result") == 1)	{
				JSONArray array = obj.getJSONArray("products");
				if(array.length()>0)	{
					for(int i=0; i<array.length(); i++)	{
						JSONObject b = array.getJSONObject(i);
						BookTypeBean book = new BookTypeBean();
						book.setId(String.valueOf(b.getInt("_EbookCategoryId")));
						book.setName(b.getString("_Name"));
						// The child flag is stored as the text "1" or "0".
						if(b.getBoolean("_EbookCategoryHaveChild")){
							book.setSon("1");
						}else{
							book.setSon("0");
						}
						list.add(book);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
	
	
	public static ArrayList<BookBean> GetFirstPageReCommandBook(String json){
		if(json == null || "".equals(json)) return null;
		ArrayList<BookBean> list = new ArrayList<BookBean>();
		try	{
			JSONObject obj = new JSONObject(json);
			if(obj.getInt("result") == 1)	{
				JSONArray array = obj.getJSONArray("products");
				if(array.length()>0)	{
					for(int i=0; i<array.length(); i++)	{
						JSONObject b = array.getJSONObject(i);
						BookBean book = new BookBean();
						book.setId(String.valueOf(b.getInt("id")));
						book.setName(b.getString("name"));
						book.setPic(b.getString("pic"));
						String bgImg = b.getString("bgImg");
						// Android's org.json returns the text "null" for a JSON null, so both that
						// text and a missing value become an empty background image.
						if(bgImg == null || bgImg.equals("null"))
							book.setBgImg("");
						else
							book.setBgImg(b.getString("bgImg"));
						// "size" arrives as a string. Non-numeric text throws, and the whole list
						// becomes null.
						book.setSize(Integer.parseInt(b.getString("size")));
						book.setDownum(String.valueOf(b.getInt("downum")));
						book.setDate(b.getString("date"));
						book.setPackageType(b.getInt("type"));
						
						list.add(book);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
	
	
	public static ArrayList<OffLineTikuBean> getNeedUpdateList(Activity act, String json, HashMap<String, OffLineTikuBean> offlineMap){
		// An empty or null offlineMap returns null, because no local entry could be updated.
		if(json == null || "".equals(json) || offlineMap == null || offlineMap.size() == 0)
			return null;
		ArrayList<OffLineTikuBean> list = new ArrayList<OffLineTikuBean>();
		try	{
			JSONObject obj = new JSONObject(json);
			if(obj.getInt("result") == 1)	{
				JSONArray array = obj.getJSONArray("data");
				if(array.length()>0)	{
					for(int i=0; i<array.length(); i++)	{
						JSONObject b = array.getJSONObject(i);
						String quePlanID = String.valueOf(b.getInt("QuePlanID"));
						b.getInt("Version");
						long lastUpdateTime = 0;
						JSONObject t = b.getJSONObject("tkTime");
						if("1".equals(t.getString("status"))){
							// The server time is compared against the per-bank time stored via
							// SharedUtil. Both are treated as epoch milliseconds.
							lastUpdateTime = timeformat(t.getString("time"));
							Logger.d("ParserJson", "发布时间："+lastUpdateTime+"\n"+"====更新时间："+SharedUtil.getTikuUpdateTime(act, quePlanID));
						}			
						// Entries whose status is not "1" keep lastUpdateTime at 0, so they are
						// added only if the stored update time is below 0. IDs absent from
						// offlineMap add a null element.
						if(lastUpdateTime > SharedUtil.getTikuUpdateTime(act, quePlanID))
							list.add(offlineMap.get(quePlanID));
					}
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns epoch
	 * milliseconds. A new SimpleDateFormat is built per call because the class is not thread-safe.
	 */
	public static long timeformat(String time) throws ParseException{
		SimpleDateFormat fms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = fms.parse(time);
		return dt.getTime();
	}

	/**
	 * Builds the page module list from the pageconf response. It returns null for null or empty
	 * input and for any exception that reaches the outer catch. It returns an empty list when the
	 * result code is not 0. Callers must therefore tell null (failure) apart from empty (no
	 * modules).
	 */
	public static ArrayList<ModeTypeBean> getModeTypeData(Activity con, String str) {
		ArrayList<ModeTypeBean> typeList = null;
		ModeTypeBean calendarBean = null;
		// The two early exits keep null input away from the JSONObject constructor.
		if (str == null || "".equals(str)) {
			return null;
		}
		try {

			// The list is created before the result code is checked, so a non-zero code yields an
			// empty list rather than null.
			typeList = new ArrayList<ModeTypeBean>();
			JSONObject mainJO = new JSONObject(str);
			// 返回码
			String result_code = mainJO.getString("result");
			// A non-numeric result code throws NumberFormatException. The outer catch turns this
			// into a null return.
			if (Integer.parseInt(result_code) == 0) {
				JSONArray modeArray = mainJO.getJSONArray("pageconf");
				if (modeArray.length() > 0) {
					// This container only collects modules that have a direction, as handled
					// below. Type 22 with a 14 margin is its own list entry.
					calendarBean = new ModeTypeBean();
					calendarBean.setTypeId("22");
					calendarBean.setMarginBottom(14);
				}

				for (int i = 0; i < modeArray.length(); i++) {
					JSONObject modeObject = modeArray.getJSONObject(i);
					ModeTypeBean modeTypeBean = new ModeTypeBean();
					modeTypeBean.setTypeId(modeObject.getString("model_type"));
					try {
						// A missing or non-numeric margin_bottom leaves the bean's default margin
						// in place.
						modeTypeBean.setMarginBottom(Integer.parseInt(modeObject.getString("margin_bottom")));
					} catch (Exception e) {
					}
					
					// Each type-specific block has its own try. A missing key drops the rest of
					// that block, but the module is still added with whatever fields were already
					// set. The typeId holds only one value, so at most one block applies.
					try {
						if ((modeTypeBean.getTypeId() != null) && (modeTypeBean.getTypeId().equals("100"))) {
							JSONArray rolling_pics = modeObject.getJSONArray("rolling_pics");
							if (rolling_pics != null && rolling_pics.length() > 0) {
								ArrayList<AdsBean> adsList = new ArrayList<AdsBean>();
								for (int j = 0; j < rolling_pics.length(); j++) {
									JSONObject rolling_picsObject = rolling_pics.getJSONObject(j);
									AdsBean ads = new AdsBean();
									ads.setImgUrl(rolling_picsObject.getString("pic_url"));
									ads.setTitle(rolling_picsObject.getString("title"));

									adsList.add(ads);
								}
								modeTypeBean.setAds(adsList);
							}
							// height and width are read after the ads are stored. If either is
							// missing, the ads stay but the ext fields and the more link are not
							// set.
							modeTypeBean.setAdsHeight(Integer.parseInt(modeObject.getString("height")));
							modeTypeBean.setAdsWidth(Integer.parseInt(modeObject.getString("width")));
							// The colours are trimmed because surrounding whitespace would stop
							// them from being read as colour values.
							modeTypeBean.setExt_bg_color(modeObject.getString("ext_model_bg_color").trim());
							modeTypeBean.setExt_text(modeObject.getString("ext_title_extend_text"));
							modeTypeBean.setExt_text_color(modeObject.getString("ext_title_extend_text_color").trim());
							
							// The "more" link is built only when ext_link_type is present. Its
							// display name reuses the extend text.
							if(modeObject.has("ext_link_type"))
							{
								ModeBean moreBean = new ModeBean();
								moreBean.setLinkType(modeObject.getString("ext_link_type"));
								moreBean.setModeName(modeTypeBean.getExt_text());
								// Link type "0" means a structured link: an "android" target plus
								// key/value paras. Any other value treats more_href_link as a
								// plain URL string.
								if(moreBean.getLinkType() != null && moreBean.getLinkType().equals("0"))
								{
									JSONObject ext_link = modeObject.getJSONObject("more_href_link");
									moreBean.setModeLink(ext_link.getString("android"));
									JSONArray moreArray = ext_link.getJSONArray("paras");
									if(moreArray.length()>0){
										Map<String,String> moreMap=new HashMap<String, String>();
										for (int x = 0; x < moreArray.length(); x++) {
											try {
												JSONObject objs=moreArray.getJSONObject(x);
												// A malformed paras entry is skipped alone, and the
												// other entries are kept. A duplicate key keeps the
												// last value.
												moreMap.put(objs.getString("key"), objs.getString("value"));
											} catch (JSONException e1) {
												e1.printStackTrace();
											}
											
										}
										moreBean.setParams(moreMap);
									}
								}
								else
								{
									moreBean.setModeUrl(modeObject.getString("more_href_link"));
								}
								modeTypeBean.setMoreBean(moreBean);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if ((modeTypeBean.getTypeId() != null) && (modeTypeBean.getTypeId().equals("11"))) {
							JSONArray rolling_pics = modeObject.getJSONArray("rolling_pics");
							if (rolling_pics != null && rolling_pics.length() > 0) {
								ArrayList<AdsBean> adsList = new ArrayList<AdsBean>();
								for (int j = 0; j < rolling_pics.length(); j++) {
									JSONObject rolling_picsObject = rolling_pics.getJSONObject(j);
									AdsBean ads = new AdsBean();
									ads.setImgUrl(rolling_picsObject.getString("pic_url"));
									ads.setTitle(rolling_picsObject.getString("title"));
									ads.setLinkType(rolling_picsObject.getString("href_link_type"));
									if(ads.getLinkType()!= null && ads.getLinkType().equals("0"))
									{
										JSONObject modelObj = rolling_picsObject.getJSONObject("href_link");
										ads.setModeLink(modelObj.getString("android"));
										JSONArray moreArray = modelObj.getJSONArray("paras");
										if(moreArray.length()>0){
											Map<String,String> moreMap=new HashMap<String, String>();
											for (int x = 0; x < moreArray.length(); x++) {
												// Unlike the other paras loops, nothing is caught
												// per entry here. One bad entry ends the whole
												// type-11 block, and setAds is never reached.
												JSONObject objs=moreArray.getJSONObject(x);
												moreMap.put(objs.getString("key"), objs.getString("value"));
											}
											ads.setParams(moreMap);
										}
									}
									else
										ads.setModeUrl(rolling_picsObject.getString("href_link"));
									adsList.add(ads);
								}
								modeTypeBean.setAds(adsList);
							}
							modeTypeBean.setAdsHeight(Integer.parseInt(modeObject.getString("height")));
							modeTypeBean.setAdsWidth(Integer.parseInt(modeObject.getString("width")));
							// timespan arrives in seconds and is stored in milliseconds. For
							// example, "5" becomes 5000.
							modeTypeBean.setTimespan(Integer.parseInt(modeObject.getString("timespan")) * 1000);
							
							String leftShow = modeObject.getString("left_show");
							// left_count only gates the left list; the number of entries actually
							// comes from the length of left_pics. The key must still be numeric,
							// or the rest of the block is skipped.
							int leftCount = Integer.parseInt(modeObject.getString("left_count"));
							if(leftShow != null && (leftShow.equals("1") && leftCount > 0))
							{
								ArrayList<ModeBean> leftList = new ArrayList<ModeBean>();
								JSONArray left_pics = modeObject.getJSONArray("left_pics");
								if(left_pics.length() > 0){
									for (int k = 0; k < left_pics.length(); k++) {
										JSONObject lptObj = left_pics.getJSONObject(k);
										ModeBean leftBean = new ModeBean();
										leftBean.setModeName(lptObj.getString("pic_name"));
										leftBean.setModePic(lptObj.getString("pic_url"));
										leftBean.setLinkType(lptObj.getString("href_link_type"));
										if(leftBean.getLinkType() != null && leftBean.getLinkType().equals("0"))
										{
											JSONObject modelObj = lptObj.getJSONObject("href_link");
											leftBean.setModeLink(modelObj.getString("android"));
											JSONArray moreArray = modelObj.getJSONArray("paras");
											if(moreArray.length()>0){
												Map<String,String> moreMap=new HashMap<String, String>();
												for (int x = 0; x < moreArray.length(); x++) {
													JSONObject objs=moreArray.getJSONObject(x);
													moreMap.put(objs.getString("key"), objs.getString("value"));
												}
												leftBean.setParams(moreMap);
											}
										}
										else
											leftBean.setModeUrl(lptObj.getString("href_link"));
										leftList.add(leftBean);
									}
									modeTypeBean.setListbean(leftList);
								}
								
							}
							
						}
					} catch (Exception e) {
					}

					try {
						// Types 20 and 99 share this parsing. Type 99 switches the content to live
						// courses.
						if ((modeTypeBean.getTypeId() != null) && (modeTypeBean.getTypeId().equals("20")||modeTypeBean.getTypeId().equals("99"))) {
							try {
								String directionType = modeObject.getString("directionType");
								if(directionType != null && directionType.equals("1")){
									modeTypeBean.setDirection(true);
								}
							} catch (Exception e) {
							}
							// The category must be set before the books and tabs below, because
							// both branch on category_type 2.
							if(modeTypeBean.getTypeId().equals("99")){
								modeTypeBean.setCategory_type(2);
							}
							modeTypeBean.setTypeName(modeObject.getString("title"));
							modeTypeBean.setRownum(Integer.parseInt(modeObject.getString("show_row")));
							ModeBean moreBean = new ModeBean();
							// more_id must be present, since getString throws otherwise, but its
							// value is replaced by more_href_link_type a few lines later.
							moreBean.setLinkType(modeObject.getString("more_id"));
							moreBean.setModeName(modeObject.getString("more_name"));
							try {
								// A missing ishow_name is tolerated. The name is shown only for
								// the exact value "1".
								String isshow_title = modeObject.getString("ishow_name");
								if(isshow_title.equals("1")){
									modeTypeBean.setIsShowName(1);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							moreBean.setLinkType(modeObject.getString("more_href_link_type"));
							if(moreBean.getLinkType() !=null && moreBean.getLinkType().equals("0"))
							{
								JSONObject ext_link = modeObject.getJSONObject("more_href_link");
								moreBean.setModeLink(ext_link.getString("android"));
								JSONArray moreArray = ext_link.getJSONArray("paras");
								if(moreArray.length()>0){
									Map<String,String> moreMap=new HashMap<String, String>();
									for (int x = 0; x < moreArray.length(); x++) {
										try {
											JSONObject objs=moreArray.getJSONObject(x);
											moreMap.put(objs.getString("key"), objs.getString("value"));
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
										
									}
									moreBean.setParams(moreMap);
								}
							}
							else
							{
								moreBean.setModeUrl(modeObject.getString("more_href_link"));
							}
							modeTypeBean.setMoreBean(moreBean);
							ArrayList<ModeBean> infoList = new ArrayList<ModeBean>();
							// The main bean is always the first entry of infoList, ahead of any
							// tabs.
							ModeBean mBean = new ModeBean();
							mBean.setMoreBean(moreBean);
							mBean.setModeName(modeObject.getString("title"));
							String showtab_default = null;
							// showtab_default and model_backDesc share one try. If showtab_default
							// is missing, model_backDesc is not read either, and the title stays
							// as the main bean's name.
							try {
								showtab_default = modeObject.getString("showtab_default");
								String modelBackDesc = modeObject.getString("model_backDesc");
								// A non-blank model_backDesc replaces the title as the main bean's
								// name.
								if(!TextUtils.isEmpty(modelBackDesc.trim()))
								{
									mBean.setModeName(modeObject.getString("model_backDesc"));
								}
							} catch (Exception e) {
							}
							
							// showtab_default "0" selects the main bean. Otherwise the first
							// server tab is selected below, so exactly one of the two starts
							// selected.
							if(showtab_default != null && showtab_default.equals("0")){
								mBean.setSelect(true);
							}
							
							// One bad book drops the whole book list for this bean, and
							// model_bookList_Url is skipped with it. The fields set earlier are
							// kept.
							try {
								
								JSONArray books = modeObject.getJSONArray("books");
								if(books != null && books.length() > 0){
									if(modeTypeBean.getCategory_type() == 2)
									{
										
										ArrayList<LivingEntity> bookList = new ArrayList<LivingEntity>();
										for (int j = 0; j < books.length(); j++) {
											JSONObject booksObject = books.getJSONObject(j);
											LivingEntity bookBean = new LivingEntity();
											bookBean.Id = Integer.parseInt(booksObject.getString("LiveCourseId"));
											bookBean.CoverUrl = booksObject.getString("HeadUrl");
											bookBean.Status = Integer.parseInt(booksObject.getString("Status"));
											bookBean.StartTime = timeformat(booksObject.getString("StartTime"));
											bookBean.IsOvert = Integer.parseInt(booksObject.getString("IsOvert"));
											bookBean.Name = booksObject.getString("CourseName");
											bookBean.CourseUrl = booksObject.getString("CourseUrl");
											bookBean.isRight = Integer.parseInt(booksObject.getString("isRight"));
											bookBean.Count = Integer.parseInt(booksObject.getString("TotalCount"));
											bookList.add(bookBean);
										}
										mBean.setLives(bookList);
									}
									else{
										ArrayList<BookBean> bookList = new ArrayList<BookBean>();
										for (int j = 0; j < books.length(); j++) {
											JSONObject booksObject = books.getJSONObject(j);
											BookBean bookBean = new BookBean();
											bookBean.setId(booksObject.getString("id"));
											bookBean.setName(booksObject.getString("name"));
											bookBean.setPic(booksObject.getString("pic"));
											bookBean.setBgImg(booksObject.getString("bgImg"));
											// size may come with decimals and is truncated toward
											// zero. For example, "12.7" becomes 12.
											bookBean.setSize((int) Double.parseDouble(booksObject.getString("size")));
											bookBean.setDownum(booksObject.getString("downum"));
											// Thousands separators are stripped before parsing.
											// For example, "1,299.00" becomes 1299.0.
											bookBean.setPrice(Double.parseDouble(booksObject.getString("price").replace(",", "")));
											bookBean.setDate(booksObject.getString("date"));
											bookBean.setPackageType(Integer.parseInt(booksObject.getString("type")));
											bookList.add(bookBean);
										}
										mBean.setBooks(bookList);
									}
									
								}
								if(modeObject.has("model_bookList_Url"))
								{
									mBean.setModel_bookList_Url(modeObject.getString("model_bookList_Url"));
								}
							} catch (Exception e1) {
							}
							
							try {
								
								JSONArray info_directbroad = modeObject.getJSONArray("info_directbroad");
								if(info_directbroad != null && info_directbroad.length() > 0){
									ArrayList<ModeBean> lifes = new ArrayList<ModeBean>();
									for (int x = 0; x < info_directbroad.length(); x++) {
										JSONObject liveObj = info_directbroad.getJSONObject(x);
										ModeBean live = new ModeBean();
										live.setModeName(liveObj.getString("CourseName"));
										// Live broadcast entries are always treated as plain URL
										// links (type "1") pointing at CourseUrl.
										live.setLinkType("1");
										live.setModeUrl(liveObj.getString("CourseUrl"));
										lifes.add(live);
									}
									mBean.setLifes(lifes);
								}
							} catch (Exception e1) {
							}
							
							infoList.add(mBean);
							// The main bean and the "more" bean are stored before tabs is read. If
							// tabs is missing, they stay set, but listbean is not.
							modeTypeBean.setMainBean(mBean);
							
							
							// tabs is required for types 20 and 99. If it is absent, listbean is
							// skipped for this module.
							JSONArray tabs = modeObject.getJSONArray("tabs");
							if(tabs.length()>0){
								// For live content, a fixed "free live" tab is inserted after the
								// main bean and before the server tabs. It is never the selected
								// one. Its link always requests the first page of 36 free courses.
								if(modeTypeBean.getCategory_type() == 2)
								{
									ModeBean mb = new ModeBean();
									mb.setModeName("免费直播");
									ModeBean mfore = new ModeBean();
									mfore.setLinkType("0");
									mfore.setModeLink("discover_living");
									mb.setMoreBean(mfore);
									mb.setModel_bookList_Url(URL.BaseInterface_ZhiBo + "/App/CourseService.ashx?Action=GetLiveCourseByChoice_EbookCategory&isFree=1&PageIndex=1&PageSize=36");
									infoList.add(mb);
								}
								
								
								
								for (int t = 0; t < tabs.length(); t++) {
									JSONObject tabObj = tabs.getJSONObject(t);
									ModeBean bean = new ModeBean();
									bean.setModeName(tabObj.getString("tab_name"));
									// Only the first server tab can start selected, and only when
									// the main bean was not.
									if(t == 0 && (showtab_default == null || !showtab_default.equals("0"))){
										bean.setSelect(true);
									}
									else{
										bean.setSelect(false);
									}
									ModeBean moreBean1 = new ModeBean();
									// A failure while reading a tab's "more" fields leaves that
									// tab without a "more" bean. The tab itself is still added.
									try {
										moreBean1.setLinkType(tabObj.getString("more_id"));
										moreBean1.setModeName(tabObj.getString("more_name"));
										moreBean1.setLinkType(tabObj.getString("more_href_link_type"));
										if(moreBean1.getLinkType() !=null && moreBean1.getLinkType().equals("0"))
										{
											// a broken native link still keeps the "more" entry
											try {
												JSONObject ext_link = tabObj.getJSONObject("more_href_link");
												moreBean1.setModeLink(ext_link.getString("android"));
												JSONArray moreArray = ext_link.getJSONArray("paras");
												if(moreArray.length()>0){
													Map<String,String> moreMap=new HashMap<String, String>();
													for (int x = 0; x < moreArray.length(); x++) {
														try {
															JSONObject objs=moreArray.getJSONObject(x);
															moreMap.put(objs.getString("key"), objs.getString("value"));
														} catch (JSONException e1) {
															e1.printStackTrace();
														}
														
													}
													moreBean1.setParams(moreMap);
												}
											} catch (Exception e1) {
											}
										}
										else
										{
											moreBean1.setModeUrl(tabObj.getString("more_href_link"));
										}
										bean.setMoreBean(moreBean1);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									
									// Tab books follow the same rules as the module books. isPrint
									// and coverAppTip are read only when present.
									try {
										
										JSONArray books1 = tabObj.getJSONArray("books");
										if(books1 != null && books1.length() > 0){
											
											if(modeTypeBean.getCategory_type() == 2)
											{
												ArrayList<LivingEntity> bookList = new ArrayList<LivingEntity>();
												for (int j = 0; j < books1.length(); j++) {
													JSONObject booksObject = books1.getJSONObject(j);
													LivingEntity bookBean = new LivingEntity();
													bookBean.Id = Integer.parseInt(booksObject.getString("LiveCourseId"));
													bookBean.CoverUrl = booksObject.getString("HeadUrl");
													bookBean.Status = Integer.parseInt(booksObject.getString("Status"));
													bookBean.StartTime = timeformat(booksObject.getString("StartTime"));
													bookBean.IsOvert = Integer.parseInt(booksObject.getString("IsOvert"));
													bookBean.Name = booksObject.getString("CourseName");
													bookBean.CourseUrl = booksObject.getString("CourseUrl");
													bookBean.isRight = Integer.parseInt(booksObject.getString("isRight"));
													bookBean.Count = Integer.parseInt(booksObject.getString("TotalCount"));
													bookList.add(bookBean);
												}
												bean.setLives(bookList);
											}
											else{
												ArrayList<BookBean> bookList1 = new ArrayList<BookBean>();
												for (int j = 0; j < books1.length(); j++) {
													JSONObject booksObject1 = books1.getJSONObject(j);
													BookBean bookBean1 = new BookBean();
													bookBean1.setId(booksObject1.getString("id"));
													bookBean1.setName(booksObject1.getString("name"));
													bookBean1.setPic(booksObject1.getString("pic"));
													bookBean1.setBgImg(booksObject1.getString("bgImg"));
													bookBean1.setSize((int) Double.parseDouble(booksObject1
															.getString("size")));
													bookBean1.setDownum(booksObject1.getString("downum"));
													bookBean1.setPrice(Double.parseDouble(booksObject1.getString(
															"price").replace(",", "")));
													bookBean1.setDate(booksObject1.getString("date"));
													bookBean1.setPackageType(Integer.parseInt(booksObject1
															.getString("type")));
													if(booksObject1.has("isPrint"))
													{
														bookBean1.isPrint = booksObject1.getInt("isPrint");
													}
													if(booksObject1.has("coverAppTip"))
													{
														bookBean1.coverAppTip = booksObject1.getString("coverAppTip");
													}
													bookList1.add(bookBean1);
												}
												bean.setBooks(bookList1);
											}
											
										}
										if(tabObj.has("model_bookList_Url"))
										{
											bean.setModel_bookList_Url(tabObj.getString("model_bookList_Url"));
										}
									} catch (Exception e1) {
									}
									try {
										
										JSONArray info_directbroad = tabObj.getJSONArray("info_directbroad");
										if(info_directbroad != null && info_directbroad.length() > 0){
											ArrayList<ModeBean> lifes = new ArrayList<ModeBean>();
											for (int x = 0; x < info_directbroad.length(); x++) {
												JSONObject liveObj = info_directbroad.getJSONObject(x);
												ModeBean live = new ModeBean();
												live.setModeName(liveObj.getString("CourseName"));
												live.setLinkType("1");
												live.setModeUrl(liveObj.getString("CourseUrl"));
												lifes.add(live);
											}
											bean.setLifes(lifes);
										}
									} catch (Exception e1) {
									}
									
									infoList.add(bean);
								}
							}
							modeTypeBean.setListbean(infoList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						if ((modeTypeBean.getTypeId() != null) && (modeTypeBean.getTypeId().equals("30"))) {
							
							// Type 30 is always marked as both flash and wheel.
							modeTypeBean.setFlash(true);
							modeTypeBean.setWheel(true);
							
							JSONArray tabs = modeObject.getJSONArray("tabs");
							if(tabs.length()>0){
								ArrayList<ModeBean> infoList = new ArrayList<ModeBean>();
								for (int t = 0; t < tabs.length(); t++) {
									JSONObject tabObj = tabs.getJSONObject(t);
									ModeBean bean = new ModeBean();
									bean.setModeName(tabObj.getString("tab_name"));
									bean.setLinkType(tabObj.getString("href_link_type"));
									if(bean.getLinkType() !=null && bean.getLinkType().equals("0"))
									{
										JSONObject ext_link = tabObj.getJSONObject("href_link");
										bean.setModeLink(ext_link.getString("android"));
										JSONArray moreArray = ext_link.getJSONArray("paras");
										if(moreArray.length()>0){
											Map<String,String> moreMap=new HashMap<String, String>();
											for (int x = 0; x < moreArray.length(); x++) {
												try {
													JSONObject objs=moreArray.getJSONObject(x);
													moreMap.put(objs.getString("key"), objs.getString("value"));
												} catch (JSONException e1) {
													e1.printStackTrace();
												}
												
											}
											bean.setParams(moreMap);
										}
									}
									else  if (bean.getLinkType() != null && bean.getLinkType().equals("1")) {
										bean.setModeUrl(tabObj.getString("href_link"));
									}
									infoList.add(bean);
								}
								modeTypeBean.setListbean(infoList);
							}
						}
					} catch (Exception e) {
					}
					
					try {
						if ((modeTypeBean.getTypeId() != null) && (modeTypeBean.getTypeId().equals("40"))) {
							modeTypeBean.setTypeName(modeObject.getString("title"));
							// The title is hidden only when ishow_title is present and equals "0".
							if(modeObject.has("ishow_title") && modeObject.getString("ishow_title").equals("0"))
							{
								modeTypeBean.setIshide(true);
							}
							
							JSONArray tabs = modeObject.getJSONArray("tabs");
							if(tabs.length()>0){
								ArrayList<ModeBean> infoList = new ArrayList<ModeBean>();
								for (int t = 0; t < tabs.length(); t++) {
									JSONObject tabObj = tabs.getJSONObject(t);
									ModeBean bean = new ModeBean();
									bean.setModeName(tabObj.getString("tab_name"));
									bean.setLinkType(tabObj.getString("href_link_type"));
									bean.setModePic(tabObj.getString("tab_icon"));
									if(bean.getLinkType() !=null && bean.getLinkType().equals("0"))
									{
										JSONObject ext_link = tabObj.getJSONObject("href_link");
										bean.setModeLink(ext_link.getString("android"));
										JSONArray moreArray = ext_link.getJSONArray("paras");
										if(moreArray.length()>0){
											Map<String,String> moreMap=new HashMap<String, String>();
											for (int x = 0; x < moreArray.length(); x++) {
												try {
													JSONObject objs=moreArray.getJSONObject(x);
													moreMap.put(objs.getString("key"), objs.getString("value"));
												} catch (JSONException e1) {
													e1.printStackTrace();
												}
												
											}
											bean.setParams(moreMap);
										}
									}
									else if(bean.getLinkType() != null && bean.getLinkType().equals("1"))
									{
										bean.setModeUrl(tabObj.getString("href_link"));
									}
									infoList.add(bean);
								}
								modeTypeBean.setListbean(infoList);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// This block and the type-80 block have no try of their own. A missing key
					// here reaches the outer catch, and the whole method returns null.
					if ((modeTypeBean.getTypeId() != null) && (modeTypeBean.getTypeId().equals("50"))) {
						JSONArray tabs = modeObject.getJSONArray("tabs");
						if(tabs.length()>0){
							ArrayList<ModeBean> infoList = new ArrayList<ModeBean>();
							for (int t = 0; t < tabs.length(); t++) {
								JSONObject tabObj = tabs.getJSONObject(t);
								ModeBean bean = new ModeBean();
								bean.setModeName(tabObj.getString("tab_name"));
								// Type 50 reads href_url_type and href_url, not href_link, and
								// never builds a structured link.
								bean.setLinkType(tabObj.getString("href_url_type"));
								bean.setModePic(tabObj.getString("tab_icon"));
								bean.setModeUrl(tabObj.getString("href_url") );


								infoList.add(bean);
							}
							modeTypeBean.setListbean(infoList);
						}
					}
					
					if ((modeTypeBean.getTypeId() != null) && (modeTypeBean.getTypeId().equals("80"))) {
						modeTypeBean.setTypeName(modeObject.getString("model_name"));
						JSONArray paralist = modeObject.getJSONArray("paralist");
						if(paralist != null && paralist.length()>0){
							ArrayList<ModeBean> infoList = new ArrayList<ModeBean>();
							for (int t = 0; t < paralist.length(); t++) {
								// A malformed paralist entry is skipped alone. The key becomes the
								// name and the value becomes the URL.
								try {

									JSONObject paraObj = paralist.getJSONObject(t);
									ModeBean bean = new ModeBean();
									bean.setModeName(paraObj.getString("key"));

									bean.setModeUrl(paraObj.getString("value"));
									infoList.add(bean);
								} catch (Exception e) {
								}
							}
							modeTypeBean.setListbean(infoList);
						}
					}

					
					
					try {
						if ((modeTypeBean.getTypeId() != null) && (modeTypeBean.getTypeId().equals("90"))) {
							modeTypeBean.setTypeName(modeObject.getString("title"));
							// The module's own picture and title form a single-entry ad list.
							if(modeObject.has("pic_url")){
								ArrayList<AdsBean> adsList = new ArrayList<AdsBean>();
								AdsBean ads = new AdsBean();
								ads.setImgUrl(modeObject.getString("pic_url"));
								ads.setTitle(modeObject.getString("title"));

								adsList.add(ads);
								modeTypeBean.setAds(adsList);
							}
							
							// interface_data is optional. If present, it must contain a list
							// array.
							if(modeObject.has("interface_data"))
							{
								JSONObject interfaceObj = modeObject.getJSONObject("interface_data");
								JSONArray datalist = interfaceObj.getJSONArray("list");
								if(datalist.length()>0){
									ArrayList<ModeBean> infoList = new ArrayList<ModeBean>();
									for (int t = 0; t < datalist.length(); t++) {
										JSONObject tabObj = datalist.getJSONObject(t);
										ModeBean bean = new ModeBean();
										bean.setModeName(tabObj.getString("title"));
										bean.setModeUrl(tabObj.getString("url"));
										bean.setModePic(tabObj.getString("imgUrl"));
										infoList.add(bean);
									}
									modeTypeBean.setListbean(infoList);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						if ((modeTypeBean.getTypeId() != null) && (modeTypeBean.getTypeId().equals("42"))) {
							JSONArray tabs = modeObject.getJSONArray("tabs");
							if(tabs != null && tabs.length()>0){
								ArrayList<ModeBean> infoList = new ArrayList<ModeBean>();
								for (int t = 0; t < tabs.length(); t++) {
									JSONObject tabObj = tabs.getJSONObject(t);
									ModeBean bean = new ModeBean();
									bean.setModeName(tabObj.getString("tab_name"));
									bean.setLinkType(tabObj.getString("href_link_type"));
									if(bean.getLinkType() !=null && bean.getLinkType().equals("0"))
									{
										JSONObject ext_link = tabObj.getJSONObject("href_link");
										bean.setModeLink(ext_link.getString("android"));
										JSONArray moreArray = ext_link.getJSONArray("paras");
										if(moreArray.length()>0){
											Map<String,String> moreMap=new HashMap<String, String>();
											for (int x = 0; x < moreArray.length(); x++) {
												try {
													JSONObject objs=moreArray.getJSONObject(x);
													moreMap.put(objs.getString("key"), objs.getString("value"));
												} catch (JSONException e1) {
													e1.printStackTrace();
												}
												
											}
											bean.setParams(moreMap);
										}
									}
									else  if (bean.getLinkType() != null && bean.getLinkType().equals("1")) {
										bean.setModeUrl(tabObj.getString("href_link"));
									}
									// The icon is read after the link, so a missing tab_icon ends
									// the block after the link is set but before the tab is added.
									bean.setModePic(tabObj.getString("tab_icon"));
									infoList.add(bean);
								}
								modeTypeBean.setListbean(infoList);
							}
						}
					} catch (Exception e) {
					}
					// modules with a direction are collected into a shared container bean
					if (modeTypeBean.isDirection()) {
						// The first module in a run creates the container's list, is marked
						// selected, and places the container in typeList at that module's
						// position. Later modules in the same run are appended to that list
						// without being selected.
						if (calendarBean.calendarList == null) {
							ArrayList<ModeTypeBean> calendarList = new ArrayList<ModeTypeBean>();
							modeTypeBean.setSelect(true);
							calendarList.add(modeTypeBean);
							calendarBean.calendarList = calendarList;
							typeList.add(calendarBean);
						} else {
							calendarBean.calendarList.add(modeTypeBean);
						}
					} else {
						typeList.add(modeTypeBean);
						// A module without a direction ends the current run. A fresh container is
						// started so that a later run of direction modules forms a separate group.
						// For example, the types 20(dir), 20(dir), 40, 99(dir) give [container{20,
						// 20}, 40, container{99}]. The new container's margin is not set to 14.
						if (calendarBean.calendarList != null) {
							calendarBean = new ModeTypeBean();
							calendarBean.setTypeId("22");
						}
					}

				}

			}
			// The list keeps the order of pageconf. The exception is that direction modules appear
			// inside their container at the position of the first module in each run.
			return typeList;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * 获取Top榜单
     */
    public static ModeTypeBean getTop(ArrayList<ModeTypeBean> model_modules) {
        // Returns the first module whose typeId is "11", skipping null typeIds, or null when none
        // matches.
        if (model_modules == null) return null;
        for (int i = 0; i < model_modules.size(); i++) {

            if (model_modules.get(i).getTypeId() != null)
                if (model_modules.get(i).getTypeId().equals("11")) {
                    return model_modules.get(i);
                }
        }
        return null;
    }


    /**
     * 获取更多分类
     */
    public static ModeTypeBean getMoreClass(ArrayList<ModeTypeBean> model_modules) {
        // Returns the first module whose typeId is "42", skipping null typeIds, or null when none
        // matches.
        if (model_modules == null) return null;
        for (int i = 0; i < model_modules.size(); i++) {

            if (model_modules.get(i).getTypeId() != null)
                if (model_modules.get(i).getTypeId().equals("42")) {
                    return model_modules.get(i);
                }
        }
        return null;
    }

    /**
     * 显示可见方法
     */
    public static ArrayList<ModeTypeBean> getShow(ArrayList<ModeTypeBean> model_modules) {
        // Entries with a null typeId are dropped too, because the add sits inside the null check.
        // Order is kept. Empty input gives an empty list, and null input gives null.
        if (model_modules == null) return null;
        ArrayList<ModeTypeBean> isShowArrayList = new ArrayList<>();
        try {
            for (int i = 0; i < model_modules.size(); i++) {

                if (model_modules.get(i).getTypeId() != null)
                    if (model_modules.get(i).getTypeId().equals("10")) {
                        continue;
                    } else if (model_modules.get(i).getTypeId().equals("21")) {
                        continue;
                    } else if (model_modules.get(i).getTypeId().equals("31")) {
                        continue;
                    } else {
                        isShowArrayList.add(model_modules.get(i));
                    }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isShowArrayList;
    }

    /**
     * Returns null for empty input or any parse failure, never a partial list. Returns an empty
     * list when result is not 1 or "data" is empty. Each item needs an integer Id and a Name.
     */
    public static ArrayList<BookTypeBean> GetCategory(String callback) {
        if (callback == null || "".equals(callback)) {
            return null;
        }
        ArrayList<BookTypeBean> list = new ArrayList<BookTypeBean>();
        try {
            JSONObject mapJSON = new JSONObject(callback);
            if (mapJSON.getInt("result") == 1) {
                JSONArray dataJSON = mapJSON.getJSONArray("data");
                if (dataJSON.length() > 0) {
                    for (int i = 0; i < dataJSON.length(); i++) {
                        JSONObject itemJSON = dataJSON.getJSONObject(i);
                        BookTypeBean ass = new BookTypeBean();
                        ass.setId(String.valueOf(itemJSON.getInt("Id")));
                        ass.setName(itemJSON.getString("Name"));
                        list.add(ass);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Same contract as GetCategory but reads "list". Every item must have all six fields, or the
     * whole call returns null.
     */
    public static ArrayList<BookTypeBean> GetBookCategory(String callback) {
        if (callback == null || "".equals(callback)) {
            return null;
        }
        ArrayList<BookTypeBean> list = new ArrayList<BookTypeBean>();
        try {
            JSONObject mapJSON = new JSONObject(callback);
            if (mapJSON.getInt("result") == 1) {
                JSONArray dataJSON = mapJSON.getJSONArray("list");
                if (dataJSON.length() > 0) {
                    for (int i = 0; i < dataJSON.length(); i++) {
                        JSONObject itemJSON = dataJSON.getJSONObject(i);
                        BookTypeBean ass = new BookTypeBean();
                        ass.setId(String.valueOf(itemJSON.getInt("Id")));
                        ass.setName(itemJSON.getString("Name"));
                        ass.setBtnColor(itemJSON.getString("BtnColor"));
                        ass.setBigIcon(itemJSON.getString("BigIcon"));
                        ass.setSmallIcon(itemJSON.getString("SmallIcon"));
                        ass.setShortName(itemJSON.getString("SubName"));
                        list.add(ass);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Appends parsed categories to list in place and recurses into ChildList. A JSONException ends
     * the loop at that level: the faulty entry and all after it are dropped, and earlier ones are
     * kept. A failure inside a child list only cuts that child list short.
     */
    public static void getBookTypeBean(JSONArray jsonArray, ArrayList<BookTypeBean> list) {

        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                BookTypeBean category = new BookTypeBean();
                category.setId(String.valueOf(jsonObject.getInt("Id")));
                category.setName(jsonObject.getString("Name"));
                category.setBtnColor(jsonObject.getString("BtnColor"));
                category.setBigIcon(jsonObject.getString("BigIcon"));
                category.setSmallIcon(jsonObject.getString("SmallIcon"));
                category.setShortName(jsonObject.getString("SubName"));
                category.setPath(jsonObject.getString("Path"));
                category.setHaveChild(jsonObject.getBoolean("HaveChild"));
                category.setPath(jsonObject.getString("Path"));
                category.setNamePath(jsonObject.getString("NamePath"));

                // 有子分类时递归解析
                if (jsonObject.getBoolean("HaveChild")) {
                    // HaveChild true with no ChildList key throws and ends this level. An empty
                    // ChildList leaves setChildList uncalled.
                    JSONArray arrays = jsonObject.getJSONArray("ChildList");
                    if (null != arrays && arrays.length() > 0) {
                        category.setChildList(new ArrayList<BookTypeBean>());
                        getBookTypeBean(arrays, category.getChildList());
                    }
                }

                list.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like GetBookCategory but also requires HaveChild; here Path and NamePath are optional.
     */
    public static ArrayList<BookTypeBean> GetBookTopCategory(String callback) {
        if (callback == null || "".equals(callback)) {
            return null;
        }
        ArrayList<BookTypeBean> list = new ArrayList<BookTypeBean>();
        try {
            JSONObject mapJSON = new JSONObject(callback);
            if (mapJSON.getInt("result") == 1) {
                JSONArray dataJSON = mapJSON.getJSONArray("list");
                if (dataJSON != null && dataJSON.length() > 0) {
                    for (int i = 0; i < dataJSON.length(); i++) {
                        JSONObject itemJSON = dataJSON.getJSONObject(i);
                        BookTypeBean ass = new BookTypeBean();
                        ass.setId(String.valueOf(itemJSON.getInt("Id")));
                        ass.setName(itemJSON.getString("Name"));
                        ass.setBtnColor(itemJSON.getString("BtnColor"));
                        ass.setBigIcon(itemJSON.getString("BigIcon"));
                        ass.setSmallIcon(itemJSON.getString("SmallIcon"));
                        ass.setShortName(itemJSON.getString("SubName"));
                        ass.setHaveChild(itemJSON.getBoolean("HaveChild"));

                        if (itemJSON.has("Path")) {
                            ass.setPath(itemJSON.getString("Path"));
                        }

                        if (itemJSON.has("NamePath")) {
                            ass.setNamePath(itemJSON.getString("NamePath"));
                        }

                        list.add(ass);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Puts the hot entry first when isDisplayHot is true, followed by the entries of "list". Both
     * isDisplayHot and "list" are required; if either is missing, the call returns null.
     */
    public static ArrayList<BookTypeBean> GetChildCategoryAndHotBook(String callback) {
        if (callback == null || "".equals(callback)) {
            return null;
        }
        ArrayList<BookTypeBean> list = new ArrayList<BookTypeBean>();
        try {
            JSONObject mapJSON = new JSONObject(callback);
            if (mapJSON.getInt("result") == 1) {
                JSONArray dataJSON = mapJSON.getJSONArray("list");

                Boolean IsDisplayHot = mapJSON.getBoolean("isDisplayHot");
                if (null != IsDisplayHot && IsDisplayHot) {
                    BookTypeBean ass = new BookTypeBean();
                    ass.setId("hot");
                    ass.setName(mapJSON.getString("hotBookListTitle"));
                    // This variant marks the hot entry as having children; the level-2 variant
                    // sets false.
                    ass.setHaveChild(true);
                    JSONArray sublist = mapJSON.getJSONArray("hotBookList");
                    // An empty hotBookList leaves the hot entry without a book list.
                    if (sublist != null && sublist.length() > 0) {
                        ass.setHotBookList(new ArrayList<EditBookBean>());
                        getHotBookList(sublist, ass.getHotBookList());
                    }
                    list.add(ass);
                }


                if (dataJSON != null && dataJSON.length() > 0) {
                    for (int i = 0; i < dataJSON.length(); i++) {
                        JSONObject itemJSON = dataJSON.getJSONObject(i);
                        BookTypeBean ass = new BookTypeBean();
                        ass.setId(String.valueOf(itemJSON.getInt("Id")));
                        ass.setName(itemJSON.getString("Name"));
                        ass.setBtnColor(itemJSON.getString("BtnColor"));
                        ass.setBigIcon(itemJSON.getString("BigIcon"));
                        ass.setSmallIcon(itemJSON.getString("SmallIcon"));
                        ass.setShortName(itemJSON.getString("SubName"));
                        ass.setHaveChild(itemJSON.getBoolean("HaveChild"));
                        ass.setPath(itemJSON.getString("Path"));
                        ass.setNamePath(itemJSON.getString("NamePath"));

                        list.add(ass);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * 获取的数据，id为hot的推荐数据展示在一级目录，可进入看到推荐的数据和二级目录
     * 将非hot的数据重新组装，包装到一个新生成的一级目录里面
     *
     * @param callback json数据
     */
    public static ArrayList<BookTypeBean> GetChildCategoryAndHotBookForLevel2(String callback) {
        if (callback == null || "".equals(callback)) {
            return null;
        }
        ArrayList<BookTypeBean> list = new ArrayList<BookTypeBean>();
        ArrayList<BookTypeBean> list1 = new ArrayList<BookTypeBean>();
        try {
            JSONObject mapJSON = new JSONObject(callback);
            if (mapJSON.getInt("result") == 1) {
                // "list" is read before isDisplayHot, so a response without it returns null even
                // when hot books would be shown.
                JSONArray dataJSON = mapJSON.getJSONArray("list");

                // hot 数据包成一个一级目录，放到最前面
                Boolean IsDisplayHot = mapJSON.getBoolean("isDisplayHot");
                if (null != IsDisplayHot && IsDisplayHot) {
                    BookTypeBean ass = new BookTypeBean();
                    ass.setId("hot");
                    ass.setName(mapJSON.getString("hotBookListTitle"));
                    ass.setHaveChild(false);
                    JSONArray sublist = mapJSON.getJSONArray("hotBookList");
                    if (sublist != null && sublist.length() > 0) {
                        ass.setHotBookList(new ArrayList<EditBookBean>());
                        getHotBookList(sublist, ass.getHotBookList());
                    }
                    list.add(ass);
                }


                if (dataJSON != null && dataJSON.length() > 0) {
                    // getBookTypeBean stops at the first malformed entry without throwing, so the
                    // regrouping may run on a partial list.
                    getBookTypeBean(dataJSON, list);
                }

                // Regroups the flat list. An entry with children, or the hot entry, stays at the
                // top level. Each run of leaf entries between them goes under one new "groupN"
                // parent, with N counting from 0. Example: [hot, A+, b, c, D+, e] becomes [hot,
                // A+, group0{b, c}, D+, group1{e}].
                if (list.size() > 0) {
                    int j = 0;
                    ArrayList<BookTypeBean> childs = null;
                    Boolean isNewParent = true;
                    // This loop reads list but writes to list1, so changing bookType here does not
                    // disturb the iteration.
                    for (BookTypeBean bookType : list) {
                        // The hot entry is built with HaveChild false, so only the id check keeps
                        // it at the top level.
                        if (bookType.getHaveChild() || "hot".equals(bookType.getId())) {
                            // 属于一级目录，放到指定区域集合里面
                            list1.add(bookType);
                            // 表示下一次的一级目录，因和上一个一级目录间隔了一些二级目录，所以需要重新将设置新一个一级目录
                            isNewParent = true;
                        } else {
                            // The first leaf of a run becomes the group parent itself, so a copy
                            // of it is made as the group's first child. The copy keeps only id,
                            // name, HaveChild and child list; icons, color and paths are not
                            // carried over. Later leaves in the run are added by reference.
                            if (isNewParent) {
                                childs = new ArrayList<BookTypeBean>();
                                BookTypeBean _subBookCategory = new BookTypeBean();
                                _subBookCategory.setId(bookType.getId());
                                _subBookCategory.setName(bookType.getName());
                                _subBookCategory.setHaveChild(bookType.getHaveChild());
                                _subBookCategory.setChildList(bookType.getChildList());
                                childs.add(_subBookCategory);
                                bookType.setChildList(childs);
                                bookType.setId("group" + j);
                                bookType.setName("group" + j);
                                bookType.setPath("");
                                bookType.setHaveChild(true);
                                j++;
                                isNewParent = false;
                                list1.add(bookType);
                            } else {
                                childs.add(bookType);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Only the regrouped list is returned; list is the flat intermediate.
        return list1;
    }

    /**
     * 解析热门图书列表
     **/
    public static void getHotBookList(JSONArray sublist, ArrayList<EditBookBean> editBookBeans) {
        // Appends to editBookBeans. Any failure, including a non-numeric ebookId, stops the loop
        // and keeps the books already added.
        try {
            for (int k = 0; k < sublist.length(); k++) {
                EditBookBean editBookBean = new EditBookBean();
                JSONObject json1 = sublist.getJSONObject(k);
                editBookBean.id = Integer.parseInt(json1.getString("ebookId"));
                editBookBean.name = json1.getString("name");
                editBookBean.pubDate = json1.getString("publishTime");
                editBookBean.pic = json1.getString("coverImgThumb");
                editBookBean.image = json1.getString("coverImg");
                editBookBeans.add(editBookBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for null, empty or malformed input, or when result is not 1.
     */
    public static int getGroupCategoryCount(String callback) {
        int count = 0;
        if (callback == null || "".equals(callback)) {
        } else {
            try {
                JSONObject mapJSON = new JSONObject(callback);
                if (mapJSON.getInt("result") == 1) {
                    count = mapJSON.getInt("circleCount");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Same as getGroupCategoryCount but reads the capitalized "Result" key.
     */
    public static int getLivingCategoryCount(String callback) {
        int count = 0;
        if (callback == null || "".equals(callback)) {
        } else {
            try {
                JSONObject mapJSON = new JSONObject(callback);
                if (mapJSON.getInt("Result") == 1) {
                    count = mapJSON.getInt("circleCount");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Items use underscore-prefixed keys, and _circleCount becomes the item's num.
     */
    public static ArrayList<BookTypeBean> GetGroupCategory(String callback) {
        if (callback == null || "".equals(callback)) {
            return null;
        }
        ArrayList<BookTypeBean> list = new ArrayList<BookTypeBean>();
        try {
            JSONObject mapJSON = new JSONObject(callback);
            if (mapJSON.getInt("result") == 1) {
                JSONArray dataJSON = mapJSON.getJSONArray("circleRoots");
                if (dataJSON.length() > 0) {
                    for (int i = 0; i < dataJSON.length(); i++) {
                        JSONObject itemJSON = dataJSON.getJSONObject(i);
                        BookTypeBean ass = new BookTypeBean();
                        ass.setId(String.valueOf(itemJSON.getInt("_Id")));
                        ass.setName(itemJSON.getString("_Name"));
                        ass.setNum(itemJSON.getInt("_circleCount"));
                        list.add(ass);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }


    /**
     * Reads capitalized "Result" and "Data", unlike GetGroupCategory.
     */
    public static ArrayList<BookTypeBean> GetLivingCategory(String callback) {
        if (callback == null || "".equals(callback)) {
            return null;
        }
        ArrayList<BookTypeBean> list = new ArrayList<BookTypeBean>();
        try {
            JSONObject mapJSON = new JSONObject(callback);
            if (mapJSON.getInt("Result") == 1) {
                JSONArray dataJSON = mapJSON.getJSONArray("Data");
                if (dataJSON.length() > 0) {
                    for (int i = 0; i < dataJSON.length(); i++) {
                        JSONObject itemJSON = dataJSON.getJSONObject(i);
                        BookTypeBean ass = new BookTypeBean();
                        ass.setId(String.valueOf(itemJSON.getInt("_Id")));
                        ass.setName(itemJSON.getString("_Name"));
                        ass.setNum(itemJSON.getInt("_circleCount"));
                        list.add(ass);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }


    /**
     * 在 pageconf 中查找第一个含有 key 的配置并返回其值
     *
     * @param callback json数据
     * @param key      配置键
     */
    public static String getTuiGuangOrMingXi(String callback, String key) {
        if (callback == null || "".equals(callback)) {
            return null;
        }
        // Returns null when pageconf is missing, no entry has the key, or parsing fails. Only the
        // first matching entry counts.
        String url = null;
        try {
            JSONObject mapJSON = new JSONObject(callback);
            if (mapJSON.has("pageconf")) {
                JSONArray dataJSON = mapJSON.getJSONArray("pageconf");
                if (null != dataJSON && dataJSON.length() > 0) {
                    for (int i = 0; i < dataJSON.length(); i++) {
                        JSONObject jSONObject = dataJSON.getJSONObject(i);
                        if (jSONObject.has(key)) {
                            url = jSONObject.getString(key);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return url;
    }


    /**
     * Returns IsActived as text, e.g. "1". Returns null for empty input, when result is not 1, or
     * on any failure.
     */
    public static String getAuthorityState(String callback) {

        if (callback == null || "".equals(callback)) {
            return null;
        }
        String state = null;
        try {
            JSONObject mapJSON = new JSONObject(callback);
            if (mapJSON.getInt("result") == 1) {
                JSONObject machineJSON = mapJSON.getJSONObject("machine");
                JSONObject itemJSON = machineJSON.getJSONObject("a_oneMachine");
                state = String.valueOf(itemJSON.getInt("IsActived"));
            }
        } catch (Exception e) {
            return null;
        }

        return state;
    }

    /**
     * 获取借阅天数
     *
     * @param callback json数据
     */
    public static String getBorrowTime(String callback) {
        // Unlike getAuthorityState, a failed parse or a result other than 1 gives "" here, not
        // null. Null comes only from null or empty input.
        if (callback != null && !"".equals(callback)) {
            String days = "";
            try {
                JSONObject mapJSON = new JSONObject(callback);
                if (mapJSON.getInt("result") == 1) {
                    JSONObject machineJSON = mapJSON.getJSONObject("machine");
                    JSONObject itemJSON = machineJSON.getJSONObject("a_oneMachine_Human");
                    days = String.valueOf(itemJSON.getInt("BorrowDays"));

                }

            } catch (Exception e) {
            }
            return days;
        } else {
            return null;
        }
    }

    /**
     * 获取题库详情
     *
     * @param activity 页面实例
     * @param callBack json数据
     */
    public static OffLineTikuBean GetTikuDetails(Context activity, String callBack) {
        // Same as GetTikuDetails_V2 with the product also saved locally.
        return GetTikuDetails_V2(activity, callBack, true);
    }

    /**
     * 获取题库详情
     *
     * @param activity       页面实例
     * @param callBack       json数据
     * @param needSetProduct 是否需要保存产品到本地
     */
    public static OffLineTikuBean GetTikuDetails_V2(Context activity, String callBack, boolean needSetProduct) {
        if (callBack == null || "".equals(callBack)) {
            return null;
        }
        OffLineTikuBean zuJuan = new OffLineTikuBean();
        try {
            JSONObject object = new JSONObject(callBack);
            // A response without "data" gives an empty bean, while a parse failure gives null.
            if (!object.has("data")) {
                return zuJuan;
            }
            JSONObject dataObject = object.getJSONObject("data");

            // Every local key below is built from questionID, so it must be set first. The fields
            // up to questionImagemax are required: if any is missing, the whole call returns null.
            zuJuan.setQuestionID(String.valueOf(dataObject.getInt("questionID")));
            zuJuan.setQuestionName(dataObject.getString("questionName"));
            zuJuan.setQuestionCount(dataObject.getString("questionCount"));
            zuJuan.setPrice(String.valueOf(dataObject.getInt("questionCharge")));
            // getDouble followed by valueOf turns a size of 12 into "12.0".
            zuJuan.setQuestionSize(String.valueOf(dataObject.getDouble("questionSize")));
            zuJuan.setQuestionImage(Constants.URL_IMAGE_SMALL_BASE + dataObject.getString("questionImage"));
            // This write happens before later required reads, so it stays saved even when the
            // method ends up returning null.
            SharedUtil.setTkBigPic(activity, zuJuan.getQuestionID(), Constants.URL_IMAGE_BIG_BASE + dataObject.getString("questionImagemax"));
            // 保存下架状态
            if (dataObject.has("isXiaJia")) {
                zuJuan.setIsXiaJia(dataObject.getInt("isXiaJia"));
                // Stored under "3_<id>_isXiaJia", e.g. "3_57_isXiaJia" for questionID 57.
                SharedUtil.setLocalJson(activity, "3_" + zuJuan.getQuestionID() + "_isXiaJia", zuJuan.getIsXiaJia() + "");
            }
            // The count, validity, buy and limit-time writes each have their own catch, so a
            // missing field skips only that one write.
            try {
                if (!TextUtils.isEmpty(zuJuan.getQuestionCount())) {
                    // This key has no "3_" prefix: questionID 57 gives "57_question_count".
                    SharedUtil.setLocalJson(activity, zuJuan.getQuestionID() + "_question_count", zuJuan.getQuestionCount());
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // 保存题库有效期到本地
            try {
                // Stored under "3_<id>_validity" as the useYear integer in text form.
                SharedUtil.setLocalJson(activity, "3_" + zuJuan.getQuestionID() + "_validity", dataObject.getInt("useYear") + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 保存用户购买信息
            try {
                SharedUtil.setLocalTkBuyInfo(activity, SharedUtil.getFriendId(activity), zuJuan.getQuestionID(),
                        dataObject.getString("isBuy"), dataObject.getInt("isExpired"), dataObject.getString("endTime"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 保存题库限时信息
            try {
                // Limit info is written only when isLimitTime is exactly 1.
                if (dataObject.getInt("isLimitTime") == 1) {
                    SharedUtil.setLocalLimitTkInfo(activity, zuJuan.getQuestionID(), dataObject.getInt("isExpired"),
                            dataObject.getString("limitStartTime"), dataObject.getString("limitEndTime"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // From here on nothing has its own catch. A malformed fenXiaoInch, isSec group or
            // isBuy makes the whole call return null, after the earlier writes have already been
            // made.
            if (dataObject.has("fenXiaoInch")) {
                double buyin = dataObject.getDouble("fenXiaoInch");
                // This key has no separator: questionID 57 gives "57fenXiaoInchTk".
                SharedUtil.setLocalJson(activity, zuJuan.getQuestionID() + "fenXiaoInchTk", buyin + "");
            }

            // When isSec is present, all four string fields are required and are joined in this
            // fixed order.
            if (dataObject.has("isSec")) {
                int isSec = dataObject.getInt("isSec");
                String numberArray1 = dataObject.getString("numberArray");
                String scdnumber = dataObject.getString("scdnumber");
                String serialthree = dataObject.getString("serialthree");
                String fornumber = dataObject.getString("fornumber");
                ToolsUtil.setDbSec(activity, zuJuan.getQuestionID(), isSec, numberArray1 + scdnumber + serialthree + fornumber);
            }
            // isBuy is parsed only here, so with needSetProduct false the returned bean has no
            // isBuy value.
            if (needSetProduct) {
                zuJuan.setIsBuy(String.valueOf(dataObject.getInt("isBuy")));
                // Stores the raw response. questionID came from getInt, so parseInt cannot fail
                // here. Only "1" counts as bought.
                SharedUtil.setLocalProduct(activity, 3, Integer.parseInt(zuJuan.getQuestionID()), callBack, "1".equals(zuJuan.getIsBuy()));
                if (dataObject.has("isVip")) {
                    SharedUtil.setVipState(activity, "", dataObject);
                }
            }

        } catch (Exception e) {
            return null;
        }
        return zuJuan;
    }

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
				String error = jsonObj.getString("error");
				// Only an "error" value of "0" counts as success. getString also converts a
				// numeric 0 to "0". Any other case returns null.
				if (error.equals("0")) {
					String imageUrl = jsonObj.getString("url");
					String smallUrl = jsonObj.getString("smallUrl");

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
				String error = jsonObj.getString("error");
				if (error.equals("0")) {
					String audioUrl = jsonObj.getString("url");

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
				String error = jsonObj.getString("error");
				if (error.equals("0")) {
					String vedioUrl = jsonObj.getString("url");
					String vedioImageUrl = jsonObj.getString("videoImageUrl");
					String vedioSmallImageUrl = jsonObj.getString("videoSmallImageUrl");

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
				String error = jsonObj.getString("error");
				if (error.equals("0")) {
					String imageUrl = jsonObj.getString("url");
					String smallUrl = jsonObj.getString("smallUrl");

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
				String error = jsonObj.getString("error");
				if (error.equals("0")) {
					String vedioUrl = jsonObj.getString("url");
					String vedioImageUrl = jsonObj.getString("videoImageUrl");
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
				String error = jsonObj.getString("error");
				if (error.equals("0")) {
					String audioUrl = jsonObj.getString("url");
					mInfo = new MediaEntity();
					mInfo.url = audioUrl;

					return mInfo;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	// 解析MixedBean
	public static ArrayList<MixedBean> getMixedBeanList(String jsonString) {
		// Null or empty input returns null, while valid JSON without "MixedBeans" returns an empty
		// list.
		if (jsonString == null || "".equals(jsonString)) {
			return null;
		}
		ArrayList<MixedBean> list = new ArrayList<MixedBean>();
		try {
			JSONObject object = new JSONObject(jsonString);
			if (object.has("MixedBeans")) {
				JSONArray array = object.getJSONArray("MixedBeans");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject mixObject = array.getJSONObject(i);
						MixedBean mixedBean = new MixedBean();
						// These four keys are required; if one is missing it throws and the whole
						// method returns null.
						mixedBean.mixedtype = mixObject.getInt("mixedtype");
						mixedBean.textstyle = mixObject.getInt("textstyle");
						mixedBean.content = mixObject.getString("content");
						mixedBean.align = mixObject.getInt("align");
						if (mixObject.has("medias")) {
							JSONArray medias = mixObject.getJSONArray("medias");
							ArrayList<MediaEntity> mediasList = new ArrayList<MediaEntity>();
							if (medias != null && medias.length() > 0) {
								for (int n = 0; n < medias.length(); n++) {
									JSONObject media = medias.getJSONObject(n);
									MediaEntity entity = new MediaEntity();
									if(media != null && media.has("type"))entity.type = media.getInt("type");
									if(media != null && media.has("size"))entity.size = media.getInt("size");
									if(media != null && media.has("duration"))entity.duration = media.getInt("duration");
									if(media != null && media.has("filePath"))entity.filePath = media.getString("filePath");
									if(media != null && media.has("url"))entity.url = media.getString("url");
									if(media != null && media.has("posterUrl"))entity.posterUrl = media.getString("posterUrl");
									if(media != null && media.has("heightPercent"))entity.heightPercent = (float)media.getDouble("heightPercent");
									if(media != null && media.has("widthPercent"))entity.widthPercent = (float)media.getDouble("widthPercent");
									if(media != null && media.has("topPercent"))entity.topPercent = (float) media.getDouble("topPercent");
									if(media != null && media.has("leftPercent"))entity.leftPercent = (float)media.getDouble("leftPercent");
									// The key is read exactly as spelled, so stored data must use
									// the same spelling.
									if(media != null && media.has("rotaion"))entity.rotaion = (float)media.getDouble("rotaion");
									mediasList.add(entity);
								}
							}else if(mixObject.has("media")){
								MediaEntity entity = new MediaEntity();
								JSONObject media = mixObject.getJSONObject("media");
								if(media != null && media.has("type"))entity.type = media.getInt("type");
								if(media != null && media.has("size"))entity.size = media.getInt("size");
								if(media != null && media.has("duration"))entity.duration = media.getInt("duration");
								if(media != null && media.has("filePath"))entity.filePath = media.getString("filePath");
								if(media != null && media.has("url"))entity.url = media.getString("url");
								if(media != null && media.has("posterUrl"))entity.posterUrl = media.getString("posterUrl");
								if(media != null && media.has("heightPercent"))entity.heightPercent = (float)media.getDouble("heightPercent");
								if(media != null && media.has("widthPercent"))entity.widthPercent = (float)media.getDouble("widthPercent");
								if(media != null && media.has("topPercent"))entity.topPercent = (float) media.getDouble("topPercent");
								if(media != null && media.has("leftPercent"))entity.leftPercent = (float)media.getDouble("leftPercent");
								if(media != null && media.has("rotaion"))entity.rotaion = (float)media.getDouble("rotaion");
								mediasList.add(entity);
							}
							// medias is set whenever the key exists, so it may be an empty list;
							// it stays unset only when "medias" is absent.
							mixedBean.medias = mediasList;
						}
						
						// The single "media" object is parsed again here into mixedBean.media,
						// separately from the medias list. This copy keeps only type, size,
						// duration and the paths, not the percent geometry or rotation.
						if (mixObject.has("media")) {
							MediaEntity entity = new MediaEntity();
							JSONObject media = mixObject.getJSONObject("media");
							if(media != null && media.has("type"))entity.type = media.getInt("type");
							if(media != null && media.has("size"))entity.size = media.getInt("size");
							if(media != null && media.has("duration"))entity.duration = media.getInt("duration");
							if(media != null && media.has("filePath"))entity.filePath = media.getString("filePath");
							if(media != null && media.has("url"))entity.url = media.getString("url");
							if(media != null && media.has("posterUrl"))entity.posterUrl = media.getString("posterUrl");
							mixedBean.media = entity;
						}
						if (mixObject.has("texts")) {
							JSONArray texts = mixObject.getJSONArray("texts");
							ArrayList<TextBean> textsList = new ArrayList<TextBean>();
							if (texts != null && texts.length() > 0) {
								for (int n = 0; n < texts.length(); n++) {
									JSONObject text = texts.getJSONObject(n);
									TextBean textBean = new TextBean();
									textBean.type = text.getInt("type");
									textBean.start = text.getInt("start");
									textBean.end = text.getInt("end");
									textBean.style = text.getInt("style");
									textBean.color = text.getInt("color");
									textBean.link = text.getString("link");
									textsList.add(textBean);
								}
							}
							mixedBean.texts = textsList;
						}
						if(mixObject.has("mode")){
							ModeEntity entity = new ModeEntity();
							JSONObject mode = mixObject.getJSONObject("mode");
							if(mode != null && mode.has("Id"))entity.Id= mode.getInt("Id");
							if(mode != null && mode.has("W_H"))entity.W_H= (float)mode.getDouble("W_H");
							if(mode != null && mode.has("url"))entity.url= mode.getString("url");
							// The string is turned into bytes in the platform default charset and
							// read back as UTF-8, so it comes back unchanged when the default
							// charset is UTF-8, as on Android.
							if(mode != null && mode.has("html"))entity.html= new String(mode.getString("html").getBytes(),"UTF-8");
							mixedBean.mode = entity;
						}
						if(mixObject.has("web")){
							WebEntity entity = new WebEntity();
							JSONObject web = mixObject.getJSONObject("web");
							if(web != null && web.has("title"))entity.title= web.getString("title");
							if(web != null && web.has("url"))entity.url= web.getString("url");
							if(web != null && web.has("html"))entity.html= new String(web.getString("html").getBytes(),"UTF-8");
							mixedBean.web = entity;
						}
						if(mixObject.has("animate")){
							AnimationEntity entity = new AnimationEntity();
							JSONObject animate = mixObject.getJSONObject("animate");
							if(animate != null && animate.has("Id"))entity.Id= animate.getInt("Id");
							if(animate != null && animate.has("W_H"))entity.W_H= (float)animate.getDouble("W_H");
							if(animate != null && animate.has("url"))entity.url= animate.getString("url");
							if(animate != null && animate.has("smallUrl"))entity.smallUrl= animate.getString("smallUrl");
							if(animate != null && animate.has("name"))entity.name= animate.getString("name");
							mixedBean.animate = entity;
						}
						list.add(mixedBean);
					}
				}
			}
		} catch (Exception e) {
			// Any failure discards every bean parsed so far, including a missing required key or
			// the checked UnsupportedEncodingException from the html decoding. That checked
			// exception is why the catch is on Exception.
			return null;
		}
		return list;
	}
	
	
	//解析网络背景
	public static List<TextureTabEntity> getNetTextures(String JsonStr){
		// Null or empty input returns null, and valid JSON without "data" returns an empty list.
		if(JsonStr == null || "".equals(JsonStr))return null;
		List<TextureTabEntity> list = new ArrayList<TextureTabEntity>();
		try {
			JSONObject object = new JSONObject(JsonStr);
			if(object.has("data")){
				JSONArray arr = object.getJSONArray("data");
				if(arr != null && arr.length() > 0){
					for(int i=0; i<arr.length(); i++){
						JSONObject obj = arr.getJSONObject(i);
						TextureTabEntity tabEntity = new TextureTabEntity();
						tabEntity.id = obj.getInt("MapCategoryId");
						tabEntity.name = obj.getString("MapCategoryName");
						tabEntity.tabUrl = obj.getString("MapCategoryTHumbnailUrl");
						tabEntity.num = obj.getInt("MapCategoryNum");
						if(obj.has("MapMaterialList")){
							JSONArray tarr = obj.getJSONArray("MapMaterialList");
							ArrayList<TextureEntity> tlist = new ArrayList<TextureEntity>();
							if(tarr != null && tarr.length() > 0){
								for(int j=0; j<tarr.length(); j++){
									JSONObject tobj = tarr.getJSONObject(j);
									TextureEntity textureEntity = new TextureEntity();
									textureEntity.id = tobj.getInt("MapId");
									textureEntity.name = tobj.getString("MapName");
									textureEntity.thumbnail = tobj.getString("MapThumbnailUrl");
									textureEntity.url = tobj.getString("MapOriginalUrl");
									// Local paths are built from the URLs under the texture folder
									// of CameraActivity.IMG_PATH, whereas getLocalTextures reads
									// filePath and smallFile as stored.
									String path = CameraActivity.IMG_PATH + File.separator + "texture";
									textureEntity.filePath = path + File.separator + ToolsUtil.getFileName(textureEntity.url);
									textureEntity.smallFile = path + File.separator + ToolsUtil.getFileName(textureEntity.thumbnail);
									tlist.add(textureEntity);
								}
							}
							tabEntity.textures = tlist;
						}
						list.add(tabEntity);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
	
	//解析本地背景
	public static List<TextureTabEntity> getLocalTextures(String JsonStr){
		List<TextureTabEntity> list = new ArrayList<TextureTabEntity>();
		// Here null or empty input gives an empty list, but malformed JSON still gives null, so
		// callers must handle both.
		if(JsonStr == null || "".equals(JsonStr))return list;
		
		try {
			JSONObject object = new JSONObject(JsonStr);
			if(object.has("data")){
				JSONArray arr = object.getJSONArray("data");
				if(arr != null && arr.length() > 0){
					for(int i=0; i<arr.length(); i++){
						JSONObject obj = arr.getJSONObject(i);
						TextureTabEntity tabEntity = new TextureTabEntity();
						tabEntity.id = obj.getInt("id");
						tabEntity.name = obj.getString("name");
						tabEntity.tabUrl = obj.getString("tabUrl");
						tabEntity.num = obj.getInt("num");
						// Every tab read by this method is marked as downloaded.
						tabEntity.isDown = true;
						tabEntity.tabIcon = obj.getString("tabIcon");
						if(obj.has("textures")){
							JSONArray tarr = obj.getJSONArray("textures");
							ArrayList<TextureEntity> tlist = new ArrayList<TextureEntity>();
							if(tarr != null && tarr.length() > 0){
								for(int j=0; j<tarr.length(); j++){
									JSONObject tobj = tarr.getJSONObject(j);
									TextureEntity textureEntity = new TextureEntity();
									textureEntity.id = tobj.getInt("id");
									textureEntity.name = tobj.getString("name");
									textureEntity.thumbnail = tobj.getString("thumbnail");
									textureEntity.url = tobj.getString("url");
									textureEntity.smallFile = tobj.getString("smallFile");
									textureEntity.filePath = tobj.getString("filePath");								
									tlist.add(textureEntity);
								}
							}
							tabEntity.textures = tlist;
						}
						list.add(tabEntity);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
	
	//解析网络图文
		public static List<ImageTextTabEntity> getNetTexts(String JsonStr){
			if(JsonStr == null || "".equals(JsonStr))return null;
			List<ImageTextTabEntity> list = new ArrayList<ImageTextTabEntity>();
			try {
				JSONObject object = new JSONObject(JsonStr);
				if(object.has("data")){
					JSONArray arr = object.getJSONArray("data");
					if(arr != null && arr.length() > 0){
						for(int i=0; i<arr.length(); i++){
							JSONObject obj = arr.getJSONObject(i);
							ImageTextTabEntity tabEntity = new ImageTextTabEntity();
							tabEntity.id = obj.getInt("TxtCategoryId");
							tabEntity.name = obj.getString("TxtCategoryName");
							tabEntity.tabUrl = obj.getString("TxtCategoryTHumbnailUrl");
							tabEntity.num = obj.getInt("TxtCategoryNum");
							if(obj.has("TxtMaterialList")){
								JSONArray tarr = obj.getJSONArray("TxtMaterialList");
								ArrayList<ImageTextEntity> tlist = new ArrayList<ImageTextEntity>();
								if(tarr != null && tarr.length() > 0){
									for(int j=0; j<tarr.length(); j++){
										JSONObject tobj = tarr.getJSONObject(j);
										ImageTextEntity imageTextEntity = new ImageTextEntity();
										imageTextEntity.id = tobj.getInt("TxtId");
										imageTextEntity.name = tobj.getString("TxtName");
										imageTextEntity.thumbnail = tobj.getString("TxtThumbnailUrl");
										if(tobj.has("TxtJson")){
											JSONObject txtJson = tobj.getJSONObject("TxtJson");
											// When TxtJson is present, background_image is
											// required; without TxtJson, url and texts stay unset.
											imageTextEntity.url = txtJson.getString("background_image");
											if(txtJson.has("txtPropList")){
												JSONArray txtProps = txtJson.getJSONArray("txtPropList");
												ArrayList<TextEntity> textEntities = new ArrayList<TextEntity>();
												if(txtProps != null && txtProps.length() > 0){
													for(int k=0; k<txtProps.length(); k++){
														JSONObject props = txtProps.getJSONObject(k);
														TextEntity textEntity = new TextEntity();
														// Canvas width and height are read from TxtJson, not
														// from the text prop, so every TextEntity of one
														// material gets the same size; "320px" becomes 320.
														textEntity.width = Integer.parseInt(txtJson.getString("width").replace("px", ""));
														textEntity.height = Integer.parseInt(txtJson.getString("height").replace("px", ""));
														// Integer.parseInt throws NumberFormatException on
														// values such as "12.5px" or "auto". That is not a
														// JSONException, so it escapes this method instead
														// of making it return null.
														textEntity.textleft = Integer.parseInt(props.getString("left").replace("px", ""));
														textEntity.texttop = Integer.parseInt(props.getString("top").replace("px", ""));
														textEntity.textwidth = Integer.parseInt(props.getString("width").replace("px", ""));
														textEntity.textheight = Integer.parseInt(props.getString("height").replace("px", ""));
														textEntity.text = props.getString("content");
														Logger.e("", textEntity.text);
														// Every '#' is removed, so "#ff0000" becomes
														// "ff0000".
														textEntity.colorStr = props.getString("font_color").replace("#", "");
														// Opacity is scaled by 256, capped at 255 and
														// written as two hex digits. For example, 0.5 gives
														// 128, written "80"; 1.0 gives 256, capped to 255
														// and written "ff"; 0.02 gives 5, padded to "05".
														int alpha = (int)(Float.parseFloat(props.getString("font_opacity")) *256);
														if(alpha > 255)alpha = 255;
														String alphaStr = Integer.toHexString(alpha);
														if(alphaStr.length() == 1)alphaStr = "0" + alphaStr;
														textEntity.transparent = alphaStr;
														textEntity.isBold = (props.has("font_weight") && props.getString("font_weight").equals("bold"));
														// Font type, family and size are fixed for every
														// text, whatever the JSON says.
														textEntity.fontType = 0;
														textEntity.familyName = "宋体";
														textEntity.sizeType = 32;
														// alignType is -1 for left, 1 for right and 0 for
														// anything else, including a missing key.
														if(props.has("text_align") && props.getString("text_align").equals("left")){
															textEntity.alignType = -1;
														}else if(props.has("text_align") && props.getString("text_align").equals("right")){
															textEntity.alignType = 1;
														}else{
															textEntity.alignType = 0;
														}
														// Shadow, horizontal layout and left-to-right start
														// all default to true. Only a text_shadow of 0 or
														// the exact string "false" turns one off, and a
														// non-numeric text_shadow throws.
														textEntity.isShadow = !props.has("text_shadow") || !(props.getInt("text_shadow") == 0);
														textEntity.isHorizontal = !props.has("horizontal") || !props.getString("horizontal").equals("false");
														textEntity.startLeft = !props.has("leftToRight") || !props.getString("leftToRight").equals("false");
														textEntities.add(textEntity);
													}
												}
												imageTextEntity.texts = textEntities;
											}
										}
										tlist.add(imageTextEntity);
									}
								}
								tabEntity.imagetexts = tlist;
							}
							list.add(tabEntity);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return list;
		}

	/**
	 * Parses tabs, each with an optional list of image-texts, each with an optional list of text
	 * boxes. Any missing required key or wrong type returns null for the whole result.
	 */
	public static List<ImageTextTabEntity> getLocalTexts(String returnJson) {
		List<ImageTextTabEntity> lists = new ArrayList<ImageTextTabEntity>();
		if (null == returnJson || "".equals(returnJson)) {
			return lists;
		}

		try {
			JSONObject jsonObin = new JSONObject(returnJson);
			if (jsonObin.has("data")) {
				JSONArray jsonArr = jsonObin.getJSONArray("data");
				if (null != jsonArr && jsonArr.length() > 0) {
					int arrLength = jsonArr.length();
					for (int i = 0; i < arrLength; i++) {
						JSONObject temptObj = jsonArr.getJSONObject(i);
						ImageTextTabEntity imageTextTabEntity = new ImageTextTabEntity();
						imageTextTabEntity.id = temptObj.getInt("id");
						imageTextTabEntity.name = temptObj.getString("name");
						imageTextTabEntity.tabUrl = temptObj
								.getString("tabUrl");
						imageTextTabEntity.num = temptObj.getInt("num");
						// Every tab parsed here is marked as downloaded, regardless of the JSON.
						imageTextTabEntity.isDown = true;
						imageTextTabEntity.tabIcon = temptObj
								.getString("tabIcon");

						// When "imagetexts" is absent, the field keeps its default and is not set
						// to an empty list. When present but empty, it becomes an empty list.
						if (temptObj.has("imagetexts")) {
							JSONArray imagetextsArr = temptObj
									.getJSONArray("imagetexts");
							ArrayList<ImageTextEntity> imageTextEntityList = new ArrayList<ImageTextEntity>();
							if (null != imagetextsArr
									&& imagetextsArr.length() > 0) {
								int imagetextsArrLength = imagetextsArr.length();
								for (int j = 0; j < imagetextsArrLength; j++) {
									JSONObject temptImageTextObj = imagetextsArr
											.getJSONObject(j);
									ImageTextEntity imagetextEntity = new ImageTextEntity();
									imagetextEntity.id = temptImageTextObj
											.getInt("id");
									imagetextEntity.name = temptImageTextObj
											.getString("name");
									imagetextEntity.thumbnail = temptImageTextObj
											.getString("thumbnail");
									imagetextEntity.url = temptImageTextObj
											.getString("url");
									imagetextEntity.smallFile = temptImageTextObj
											.getString("smallFile");
									imagetextEntity.filePath = temptImageTextObj
											.getString("filePath");

									// Same rule for "texts": absent leaves the field untouched,
									// empty gives an empty list.
									if (temptImageTextObj.has("texts")) {
										JSONArray textsArr = temptImageTextObj
												.getJSONArray("texts");
										ArrayList<TextEntity> textEntityList = new ArrayList<TextEntity>();
										if (null != textsArr
												&& textsArr.length() > 0) {
											int textsArrLength = textsArr
													.length();
											for (int k = 0; k < textsArrLength; k++) {
												JSONObject temptTextObj = textsArr
														.getJSONObject(k);
												TextEntity textEntity = new TextEntity();
												textEntity.width = temptTextObj
														.getInt("width");
												textEntity.height = temptTextObj
														.getInt("height");
												textEntity.textleft = temptTextObj
														.getInt("textleft");
												textEntity.texttop = temptTextObj
														.getInt("texttop");
												textEntity.textwidth = temptTextObj
														.getInt("textwidth");
												textEntity.textheight = temptTextObj
														.getInt("textheight");
												textEntity.text = temptTextObj
														.getString("text");
												textEntity.colorStr = temptTextObj
														.getString("colorStr");
												textEntity.transparent = temptTextObj
														.getString("transparent");
												// Optional flags: a missing key or any value other
												// than 1 gives false.
												textEntity.isBold = temptTextObj
														.has("isBold")
														&& temptTextObj
																.getInt("isBold") == 1 ? true
														: false;
												textEntity.isShadow = temptTextObj
														.has("isShadow")
														&& temptTextObj
																.getInt("isShadow") == 1 ? true
														: false;
												textEntity.isHorizontal = temptTextObj
														.has("isHorizontal")
														&& temptTextObj
																.getInt("isHorizontal") == 1 ? true
														: false;
												textEntity.startLeft = temptTextObj
														.has("startLeft")
														&& temptTextObj
																.getInt("startLeft") == 1 ? true
														: false;

												textEntity.alignType = temptTextObj
														.getInt("alignType");

												// Font settings are not read from the JSON. Every
												// text box gets these fixed defaults.
												textEntity.fontType = 0;
												textEntity.familyName = "宋体";
												textEntity.sizeType = 32.0F;
												textEntityList.add(textEntity);
											}
										}
										imagetextEntity.texts = textEntityList;
									}

									imageTextEntityList.add(imagetextEntity);

								}
							}
							imageTextTabEntity.imagetexts = imageTextEntityList;
						}
						lists.add(imageTextTabEntity);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return lists;
	}

	/**
	 * Returns null unless "result" is present and equals 1. On success, only bookId is filled,
	 * from "tempBookId".
	 */
	public static VideoInfo getVideoPath(String returnJson) {
		VideoInfo videoInfo = new VideoInfo();
		try {
			JSONObject jsonObject = new JSONObject(returnJson);
			if (jsonObject.has("result") && jsonObject.getInt("result") == 1) {
				videoInfo.bookId = jsonObject.getString("tempBookId");
				return videoInfo;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same success rule as getVideoPath. Only bookId is filled.
	 */
	public static ArticleEntity getArticlePath(String returnJson) {
		ArticleEntity articleEntity = new ArticleEntity();
		try {
			JSONObject jsonObject = new JSONObject(returnJson);
			if (jsonObject.has("result") && jsonObject.getInt("result") == 1) {
				articleEntity.bookId = jsonObject.getString("tempBookId");
				return articleEntity;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same success rule as getVideoPath. Only bookId is filled.
	 */
	public static BookEntity getBookPath(String returnJson) {
		BookEntity bookEntity = new BookEntity();
		try {
			JSONObject jsonObject = new JSONObject(returnJson);
			if (jsonObject.has("result") && jsonObject.getInt("result") == 1) {
				bookEntity.bookId = jsonObject.getString("tempBookId");
				return bookEntity;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Both bookId and bookName are required. Either missing gives null.
	 */
	public static BookEntity getLocalBook(String result) {
		BookEntity bookEntity = new BookEntity();
		try {
			JSONObject jsonObject = new JSONObject(result);
			bookEntity.bookId = jsonObject.getString("bookId");
			bookEntity.bookName = jsonObject.getString("bookName");
			return bookEntity;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * ModelList is optional per category. Absent leaves the field at its default, present but
	 * empty gives an empty list.
	 */
	public static List<ModeTabEntity> getPlateMode(String result) {
		List<ModeTabEntity> list = new ArrayList<ModeTabEntity>();
		if (null == result || "".equals(result)) {
			return list;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("data")) {
				JSONArray jsonArr = jsonObject.getJSONArray("data");
				if (null != jsonArr && jsonArr.length() > 0) {
					int arrlength = jsonArr.length();
					for (int i = 0; i < arrlength; i++) {
						JSONObject temptObj = jsonArr.getJSONObject(i);
						ModeTabEntity modeTabEntity = new ModeTabEntity();
						modeTabEntity.Id = temptObj.getInt("CategoryId");
						modeTabEntity.Name = temptObj.getString("CategoryName");
						if (temptObj.has("ModelList")) {
							JSONArray modeliArr = temptObj
									.getJSONArray("ModelList");
							ArrayList<ModeEntity> modeEntityList = new ArrayList<ModeEntity>();
							if (null != modeliArr && modeliArr.length() > 0) {
								int modeliArrLength = modeliArr.length();
								for (int j = 0; j < modeliArrLength; j++) {
									JSONObject temptModelObj = modeliArr
											.getJSONObject(j);
									ModeEntity modelEntity = new ModeEntity();
									modelEntity.Id = temptModelObj.getInt("ModuleId");
									modelEntity.url = temptModelObj.getString("ContentThumbnail");
									modeEntityList.add(modelEntity);
								}
							}
							modeTabEntity.ModelList = modeEntityList;
						}
						list.add(modeTabEntity);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return list;
	}

	/**
	 * Returns null for null or "" input, for a missing "data" key and for any parse error.
	 */
	public static String getModeHtml(String result) {
		String str = null;
		if (null == result || "".equals(result)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("data")) {
				// The text is re-encoded with the platform charset and decoded as UTF-8. The
				// String constructor declares UnsupportedEncodingException, which is why the catch
				// is Exception rather than JSONException.
				str = new String(jsonObject.getString("data").getBytes(),
						"UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return str;
	}

	public static ArrayList<AnimationEntity> getSymbolList(String result) {
		ArrayList<AnimationEntity> list = new ArrayList<AnimationEntity>();
		if (TextUtils.isEmpty(result)) {
			return list;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A missing "result" throws and the call returns null. A result other than 1 returns
			// an empty list, not null.
			if (jsonObject.getInt("result") != 1) {
				return list;
			}
			if (jsonObject.has("list")) {
				JSONArray jsonArr = jsonObject.getJSONArray("list");
				if (null != jsonArr && jsonArr.length() > 0) {
					int arrlength = jsonArr.length();
					for (int i = 0; i < arrlength; i++) {
						JSONObject temptObj = jsonArr.getJSONObject(i);
						AnimationEntity temptEntity = new AnimationEntity();
						temptEntity.Id = temptObj.getInt("Id");
						temptEntity.name = temptObj.getString("Name");
						temptEntity.url = temptObj.getString("Thumbnail");
						temptEntity.smallUrl = temptObj
								.getString("ThumbnailSmall");
						temptEntity.symboType = temptObj.getInt("SymboType");
						list.add(temptEntity);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return list;
	}

	/**
	 * Every key is required. isBold and isVertical are true only for the integer 1. fontSize and
	 * scale are read as doubles and narrowed to float.
	 */
	public static EditEntity getLocalEdit(String result) {
		EditEntity editEntity = new EditEntity();
		try {
			JSONObject jsonObj = new JSONObject(result);
			editEntity.text = jsonObj.getString("text");
			editEntity.alignType = jsonObj.getInt("alignType");
			editEntity.colorStr = jsonObj.getString("colorStr");
			editEntity.transparent = jsonObj.getString("transparent");
			editEntity.isBold = (jsonObj.getInt("isBold") == 1 ? true : false);
			editEntity.isVertical = (jsonObj.getInt("isVertical") == 1 ? true
					: false);
			editEntity.fontSize = (float) jsonObj.getDouble("fontSize");
			editEntity.scale = (float) jsonObj.getDouble("scale");
			return editEntity;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static ArrayList<CoverModeEntity> getCoverModes(String result,
			String categoryIdStr) {
		ArrayList<CoverModeEntity> list = new ArrayList<CoverModeEntity>();
		if (null == result || "".equals(result)) {
			return list;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("data")) {
				JSONArray jsonArr = jsonObject.getJSONArray("data");
				if (null != jsonArr && jsonArr.length() > 0) {
					int arrlength = jsonArr.length();
					for (int i = 0; i < arrlength; i++) {
						JSONObject temptObj = jsonArr.getJSONObject(i);
						CoverModeEntity temptEntity = new CoverModeEntity();
						// The same caller-supplied id is parsed for every item. A null or
						// non-numeric value throws NumberFormatException, which makes the call
						// return null, but only when "data" has at least one entry.
						temptEntity.categoryID = Integer
								.parseInt(categoryIdStr);
						temptEntity.Id = temptObj.getInt("CoverId");
						temptEntity.name = temptObj.getString("CoverName");
						temptEntity.url = temptObj
								.getString("CoverThumbnail_Small");
						temptEntity.bigUrl = temptObj
								.getString("CoverThumbnail");
						temptEntity.html = new String(temptObj.getString(
								"CoverHTML").getBytes(), "UTF-8");
						temptEntity.menu = new String(temptObj.getString(
								"MenuHtml").getBytes(), "UTF-8");
						// CoverSize is optional, but Height and Width are strings that must parse
						// as integers. A value like "12.5" fails the whole list.
						if (temptObj.has("CoverSize")) {
							JSONObject sizeObj = temptObj
									.getJSONObject("CoverSize");
							temptEntity.height = Integer.parseInt(sizeObj
									.getString("Height"));
							temptEntity.width = Integer.parseInt(sizeObj
									.getString("Width"));
						}
						list.add(temptEntity);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return list;
	}

	public static ArrayList<CoverModeEntity> getAllCoverModes(String result) {
		ArrayList<CoverModeEntity> list = new ArrayList<CoverModeEntity>();
		if (null == result || "".equals(result)) {
			return list;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("data")) {
				JSONArray jsonArr = jsonObject.getJSONArray("data");
				if (null != jsonArr && jsonArr.length() > 0) {
					int arrlength = jsonArr.length();
					for (int i = 0; i < arrlength; i++) {
						JSONObject temptObj = jsonArr.getJSONObject(i);
						CoverModeEntity temptEntity = new CoverModeEntity();
						// Unlike getCoverModes, the category comes from each item's own
						// CoverFormatTypeStr string.
						temptEntity.categoryID = Integer.parseInt(temptObj
								.getString("CoverFormatTypeStr"));
						temptEntity.Id = temptObj.getInt("CoverId");
						temptEntity.name = temptObj.getString("CoverName");
						temptEntity.url = temptObj
								.getString("CoverThumbnail_Small");
						temptEntity.bigUrl = temptObj
								.getString("CoverThumbnail");
						temptEntity.html = new String(temptObj.getString(
								"CoverHTML").getBytes(), "UTF-8");
						temptEntity.menu = new String(temptObj.getString(
								"MenuHtml").getBytes(), "UTF-8");
						if (temptObj.has("CoverSize")) {
							JSONObject sizeObj = temptObj
									.getJSONObject("CoverSize");
							temptEntity.height = Integer.parseInt(sizeObj
									.getString("Height"));
							temptEntity.width = Integer.parseInt(sizeObj
									.getString("Width"));
						}
						list.add(temptEntity);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return list;
	}

	/**
	 * 获取编辑好的书
	 * 
	 * @param result
	 * @return
	 */
	public static ArrayList<EditBookBean> getEditBookList(String result) {
		ArrayList<EditBookBean> list = new ArrayList<EditBookBean>();
		if (null == result || "".equals(result)) {
			return list;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("list")) {
				JSONArray jsonArr = jsonObject.getJSONArray("list");
				if (null != jsonArr && jsonArr.length() > 0) {
					int arrlength = jsonArr.length();
					for (int i = 0; i < arrlength; i++) {
						JSONObject temptObj = jsonArr.getJSONObject(i);
						EditBookBean temptBean = new EditBookBean();
						// ebookId must hold an integer value. Anything else throws
						// NumberFormatException and the catch returns null.
						temptBean.id = Integer.parseInt(temptObj
								.getString("ebookId"));
						temptBean.name = temptObj.getString("name");
						temptBean.pubDate = temptObj.getString("publishTime");
						temptBean.pic = temptObj.getString("coverImgThumb");
						temptBean.image = temptObj.getString("coverImg");
						list.add(temptBean);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return list;
	}

	public static ArrayList<VideoInfo> getLocalVideos(String result) {
		ArrayList<VideoInfo> list = new ArrayList<VideoInfo>();
		if (null == result || "".equals(result)) {
			return list;
		}
		try {
			JSONObject resultObj = new JSONObject(result);
			if (resultObj.has("data")) {
				JSONArray dataArr = resultObj.getJSONArray("data");
				if (null != dataArr && dataArr.length() > 0) {
					// Every listed key is required. isPublish is true only when the value is 1.
					for (int i = 0; i < dataArr.length(); i++) {
						JSONObject tempObj = dataArr.getJSONObject(i);
						VideoInfo temptVideo = new VideoInfo();
						temptVideo.bookId = tempObj.getString("bookId");
						temptVideo.videoName = tempObj.getString("videoName");
						temptVideo.curTime = tempObj.getLong("curTime");
						temptVideo.url = tempObj.getString("url");
						temptVideo.filePath = tempObj.getString("filePath");
						temptVideo.html = tempObj.getString("html");
						temptVideo.poster = tempObj.getString("poster");
						temptVideo.duration = tempObj.getInt("duration");
						temptVideo.size = tempObj.getInt("size");
						temptVideo.ebookId = tempObj.getString("ebookId");
						temptVideo.isPublish = (tempObj.getInt("isPublish") == 1 ? true
								: false);
						temptVideo.IsComplete = tempObj.getInt("IsComplete");
						list.add(temptVideo);
					}
					// newest first
					Collections.sort(list, new Comparator<VideoInfo>() {

						@Override
						public int compare(VideoInfo left, VideoInfo right) {
							return Long.compare(right.curTime, left.curTime);
						}
					});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	public static ArrayList<ArticleEntity> getLocalArticles(String result) {
		ArrayList<ArticleEntity> list = new ArrayList<ArticleEntity>();
		if (null == result || "".equals(result)) {
			return list;
		}
		try {
			JSONObject resultObj = new JSONObject(result);
			if (resultObj.has("data")) {
				JSONArray dataArr = resultObj.getJSONArray("data");
				if (null != dataArr && dataArr.length() > 0) {
					for (int i = 0; i < dataArr.length(); i++) {
						JSONObject tempObj = dataArr.getJSONObject(i);
						ArticleEntity temptArticle = new ArticleEntity();
						temptArticle.bookId = tempObj.getString("bookId");
						temptArticle.articleName = tempObj
								.getString("articleName");
						// intro is optional. An absent or empty intro leaves titleHtml as "",
						// never null.
						if (tempObj.has("intro")) {
							temptArticle.titleHtml = tempObj.getString("intro");
						}
						if (TextUtils.isEmpty(temptArticle.titleHtml)) {
							temptArticle.titleHtml = "";
						}
						temptArticle.curTime = tempObj.getLong("curTime");
						temptArticle.url = tempObj.getString("url");
						temptArticle.version = tempObj.getInt("version");
						temptArticle.drafttime = tempObj.getString("drafttime");
						temptArticle.filePath = tempObj.getString("filePath");
						temptArticle.ebookId = tempObj.getString("ebookId");
						temptArticle.isPublish = (tempObj.getInt("isPublish") == 1 ? true
								: false);
						temptArticle.IsComplete = tempObj
								.getInt("IsComplete");
						temptArticle.drafttime = tempObj.getString("drafttime");
						temptArticle.readnum = tempObj.getInt("readnum");
						temptArticle.tagIds = tempObj.getString("tagIds");
						temptArticle.imageUrls = tempObj
								.getString("imageUrls");
						// bookType is optional. A missing key is swallowed so the article is still
						// added, with bookType left at its default.
						try {
							temptArticle.bookType = tempObj
									.getString("bookType");
						} catch (Exception e) {
						}
						list.add(temptArticle);
					}
					// Newest first by curTime, as in getLocalVideos.
					Collections.sort(list, new Comparator<ArticleEntity>() {

						@Override
						public int compare(ArticleEntity left,
								ArticleEntity right) {
							return Long.compare(right.curTime, left.curTime);
						}
					});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static ArrayList<BookEntity> getLocalBooks(String returnJson) {
		ArrayList<BookEntity> lists = new ArrayList<BookEntity>();
		if (null == returnJson || "".equals(returnJson)) {
			return lists;
		}
		try {
			JSONObject jsonObj = new JSONObject(returnJson);
			if (jsonObj.has("data")) {
				JSONArray jsonArr = jsonObj.getJSONArray("data");
				if (null != jsonArr && jsonArr.length() > 0) {
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject temptObj = jsonArr.getJSONObject(i);
						BookEntity bookEntity = new BookEntity();
						bookEntity.bookId = temptObj.getString("bookId");
						bookEntity.bookName = temptObj.getString("bookName");
						bookEntity.curTime = temptObj.getLong("curTime");
						bookEntity.ebookId = temptObj.getString("ebookId");
						bookEntity.classId = temptObj.getString("classId");
						bookEntity.className = temptObj.getString("className");
						bookEntity.epubUrl = temptObj.getString("epubUrl");
						bookEntity.version = temptObj.getInt("version");
						bookEntity.publishtime = temptObj.getString("publishtime");
						bookEntity.readnum = temptObj.getInt("readnum");
						bookEntity.isPublish = (temptObj.getInt("isPublish") == 1 ? true
								: false);
						bookEntity.drafttime = temptObj
								.getString("drafttime");
						bookEntity.IsComplete = temptObj.getInt("IsComplete");
						// summary is optional in the same way. A missing key leaves the field at
						// its default and only logs the trace.
						try {
							bookEntity.summary = temptObj.getString("summary");
						} catch (Exception e) {
							e.printStackTrace();
						}
						lists.add(bookEntity);
					}
					// Newest first by curTime, as in getLocalVideos.
					Collections.sort(lists, new Comparator<BookEntity>() {

						@Override
						public int compare(BookEntity left, BookEntity right) {
							return Long.compare(right.curTime, left.curTime);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return lists;
	}

	/**
	 * Any failure returns null without logging.
	 */
	public static ChapterEntity getLocalChap(String result) {
		ChapterEntity chap = new ChapterEntity();
		try {
			JSONObject jsonObj = new JSONObject(result);
			chap.id = jsonObj.getString("id");
			chap.chapterName = jsonObj.getString("chapterName");
			chap.filePath = jsonObj.getString("filePath");
			chap.url = jsonObj.getString("url");
			chap.count = jsonObj.getInt("count");
			return chap;
		} catch (Exception e) {
			return null;
		}
	}

	public static ArrayList<ChapterEntity> getLocalChapList(String returnJson) {
		ArrayList<ChapterEntity> lists = new ArrayList<ChapterEntity>();
		if (null == returnJson || "".equals(returnJson)) {
			return lists;
		}
		try {
			JSONObject jsonObj = new JSONObject(returnJson);
			if (jsonObj.has("data")) {
				JSONArray jsonArr = jsonObj.getJSONArray("data");
				if (null != jsonArr && jsonArr.length() > 0) {
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject temptObj = jsonArr.getJSONObject(i);
						ChapterEntity chapterEntity = new ChapterEntity();
						chapterEntity.id = temptObj.getString("id");
						chapterEntity.chapterName = temptObj
								.getString("chapterName");
						chapterEntity.filePath = temptObj
								.getString("filePath");
						chapterEntity.url = temptObj.getString("url");
						chapterEntity.count = temptObj.getInt("count");
						// isPending is stored as a string. "" or anything other than a
						// case-insensitive "true" gives false. A missing key makes getString
						// throw, and the outer catch then returns null for the whole list.
						chapterEntity.isPending = !TextUtils.isEmpty(temptObj
								.getString("isPending"))
								&& Boolean.parseBoolean(temptObj
										.getString("isPending"));
						// sList is optional. Absent leaves the field at its default, present but
						// empty gives an empty list.
						if (temptObj.has("sList")) {
							JSONArray sListArr = temptObj.getJSONArray("sList");
							ArrayList<SectionEntity> sectionList = new ArrayList<SectionEntity>();
							if (null != sListArr && sListArr.length() > 0) {
								int sListArrLength = sListArr.length();
								for (int j = 0; j < sListArrLength; j++) {
									JSONObject temptSectionObj = sListArr
											.getJSONObject(j);
									SectionEntity sectionEntity = new SectionEntity();
									sectionEntity.id = temptSectionObj
											.getString("id");
									sectionEntity.sectionName = temptSectionObj
											.getString("sectionName");
									sectionEntity.filePath = temptSectionObj
											.getString("filePath");
									sectionEntity.url = temptSectionObj
											.getString("url");
									sectionEntity.count = temptSectionObj
											.getInt("count");
									// Same string-to-boolean rule as the chapter flag above.
									sectionEntity.isPending = !TextUtils.isEmpty(temptSectionObj
											.getString("isPending"))
											&& Boolean.parseBoolean(temptSectionObj
													.getString("isPending"));
									sectionList.add(sectionEntity);
								}
							}
							chapterEntity.sList = sectionList;
						}

						lists.add(chapterEntity);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return lists;
	}

    public static String JSEscape(String js) {
        // Null or empty input gives "". Otherwise line breaks are dropped and quote, comma and
        // parentheses become numeric entities, so "a,(b)" turns into "a&#44;&#40;b&#41;".
        if (TextUtils.isEmpty(js)) return "";
        js = js.replace("\n", "");
        js = js.replace("\r", "");
        js = js.replace("'", "&#39;");
        js = js.replace(",", "&#44;");
        js = js.replace("(", "&#40;");
        js = js.replace(")", "&#41;");
        return js;
    }

    /**
     * 网页内容解析
     */
    public static WebEntity GetHtmlContent(String result) {
        WebEntity wModel = new WebEntity();
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("html")) {
                JSONObject jHtml = object.getJSONObject("html");
                wModel.title = jHtml.getString("title");
                wModel.url = jHtml.getString("srcUrl");
                String str = jHtml.getString("content");
                // The content is re-encoded with the platform default charset and decoded as UTF-8
                // before escaping.
                wModel.html = new String(str.getBytes(), "UTF-8");
                wModel.html = JSEscape(wModel.html);
                wModel.author = jHtml.getString("author");
                wModel.date = jHtml.getString("publishTime");
                try {
                    // Boolean.valueOf gives true only for "true" in any case. A missing key leaves
                    // the field unchanged.
                    wModel.isSelfQuote = Boolean.valueOf(jHtml.getString("isSelfQuote"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (jHtml.has("organization")) wModel.organization = jHtml.getString("organization");
                // imgList is required. Without it the whole method returns null, even though the
                // other fields were already filled.
                JSONArray jImg = jHtml.getJSONArray("imgList");
                String url1;
                // Each kept URL is appended with a trailing comma, for example "a.jpg,b.jpg,".
                wModel.images = "";
                for (int i = 0; i < jImg.length(); i++) {
                    try {
                        url1 = jImg.getString(i);
                        // The tag runs from the last "/" up to the last ".", so
                        // ".../pic_640_480.jpg" gives "/pic_640_480" and splits into width 640 and
                        // height 480. A URL without a dot after its last slash, or with
                        // non-numeric size parts, throws here and falls through to the catch, so
                        // that image is kept.
                        String imgTag = url1.substring(url1.lastIndexOf("/"), url1.lastIndexOf("."));
                        String[] diff = imgTag.split("_");
                        if (diff.length >= 3) {
                            // skip images whose name encodes a size below 320x240
                            String width = diff[diff.length - 2];
                            String height = diff[diff.length - 1];
                            if (Integer.parseInt(width) < 320 || Integer.parseInt(height) < 240) {
                                continue;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    wModel.images += jImg.getString(i) + ",";
                }
            }
            // Input without an "html" key still returns an empty WebEntity. Null comes back only
            // when parsing fails.
            return wModel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 发布视频书返回结果
     */
    public static String[] getPublishVideo(String result, VideoInfo video) {
        // Returns null for empty input. Otherwise it returns [result code, msg], where msg is set
        // only for -1. A missing "result" key leaves both entries null.
        if (result == null || "".equals(result)) return null;
        String[] isCurrent = new String[2];
        try {
            JSONObject object = new JSONObject(result);
            int r = object.getInt("result");
            isCurrent[0] = String.valueOf(r);
            if (r == -1) isCurrent[1] = object.getString("msg");
            if (r == 1) {
                // If ebookId is missing when the result is 1, the code slot already holds "1" but
                // the video is not marked published.
                video.ebookId = String.valueOf(object.getInt("ebookId"));
                video.isPublish = true;
                video.IsComplete = 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isCurrent;
    }

    /**
     * 发布文章书返回结果
     */
    public static String[] getPublishArticle(String result, ArticleEntity epub) {
        // Same contract as getPublishVideo: null for empty input, [code, msg] otherwise, with msg
        // only for -1.
        if (result == null || "".equals(result)) return null;
        String[] isCurrent = new String[2];
        try {
            JSONObject object = new JSONObject(result);
            int r = object.getInt("result");
            isCurrent[0] = String.valueOf(r);
            if (r == -1) isCurrent[1] = object.getString("msg");
            if (r == 1) {
                epub.ebookId = String.valueOf(object.getInt("ebookId"));
                epub.isPublish = true;
                epub.IsComplete = 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isCurrent;
    }

    /**
     * 发布编辑器，图文书返回结果，属性设置结果
     */
    public static String[] getPublishResult(String result, BookEntity epub) {
        // Same contract as getPublishVideo, applied to a BookEntity.
        if (result == null || "".equals(result)) return null;
        String[] isCurrent = new String[2];
        try {
            JSONObject object = new JSONObject(result);
            int r = object.getInt("result");
            isCurrent[0] = String.valueOf(r);
            if (r == -1) isCurrent[1] = object.getString("msg");
            if (r == 1) {
                epub.ebookId = String.valueOf(object.getInt("ebookId"));
                epub.isPublish = true;
                epub.IsComplete = 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isCurrent;
    }


    /**
     * 视频书的json
     */
    public static ArrayList<VideoInfo> getMakerVideos(String result) {
        ArrayList<VideoInfo> datas = new ArrayList<VideoInfo>();
        // Unlike the sibling list parsers, this one returns null for empty input, a missing
        // "tempBooks" key, or any missing required field. It returns an empty list only when the
        // array itself is empty.
        if (TextUtils.isEmpty(result)) return null;
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("tempBooks")) {
                JSONArray array = object.getJSONArray("tempBooks");
                if (array == null || array.length() <= 0) return datas;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject info = array.getJSONObject(i);
                    VideoInfo video = new VideoInfo();
                    video.bookId = info.getString("tempBookId");
                    video.ebookId = String.valueOf(info.getInt("ebookId"));
                    video.videoName = info.getString("name");
                    // A JSON null read through getString arrives as the text "null", which is
                    // blanked here.
                    if (video.videoName != null && video.videoName.equals("null"))
                        video.videoName = "";
                    try {
                        video.originalUrl = info.getString("originalUrl");
                        // A missing originalUrl also skips the isGlobalTuiJian read in the same
                        // try block.
                        video.isGlobalTuiJian = info.getInt("isGlobalTuiJian");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The server sends seconds and the field holds milliseconds, so 90 becomes
                    // 90000. The product is an int, so values above 2147483 seconds wrap around.
                    video.duration = info.getInt("videoDuration") * 1000;
                    video.url = info.getString("videoUrl");
                    if (video.url != null && video.url.equals("null")) video.url = "";
                    video.poster = info.getString("videoPic");

                    String draftTime = info.getString("drafttime");
                    long current = System.currentTimeMillis();
                    // An unparsable drafttime falls back to the current time. The pattern is read
                    // in the default time zone.
                    try {
                        current = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(draftTime).getTime();
                    } catch (Exception e) {
                    }
                    video.curTime = current;
                    video.readnum = info.getInt("readnum");
                    video.IsComplete = info.getInt("IsComplete");
                    if (info.getInt("IsComplete") == 1 || info.getInt("IsComplete") == 2)
                        video.isPublish = true;
                    try {
                        /*视频的隐私设置*/
                        SharedUtil.setPublishSetting(SCApplication.appcontext, info.getString("viewRight"), info.getInt("price"), info.getString("password"),
                                info.getString("musicUrl"), info.getString("musicName"), "", "", video.bookId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    datas.add(video);
                }
                return datas;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 直播书的json
     */
    public static ArrayList<LiveDetailInfo> getMakerLives(String result, String uid) {
        ArrayList<LiveDetailInfo> datas = new ArrayList<LiveDetailInfo>();
        // A missing required field in any item ends the loop. The items parsed before it are still
        // returned.
        if (result == null || "".equals(result)) return datas;
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("tempBooks")) {
                JSONArray array = object.getJSONArray("tempBooks");
                if (array == null || array.length() <= 0) return datas;
                for (int j = 0; j < array.length(); j++) {
                    JSONObject info = array.getJSONObject(j);
                    LiveDetailInfo live = new LiveDetailInfo();
                    String liveRecord = info.getString("videoUrl");
                    live.setLiveRecordUrl(liveRecord);
                    if (TextUtils.isEmpty(liveRecord)) {
                        live.setLiveState(0);
                    } else {
                        if (liveRecord.startsWith("rtmp")) {
                            // lives that are currently streaming are left out of the list
                            live.setLiveState(1);
                            continue;
                        } else {
                            live.setLiveState(2);
                        }
                    }
                    try {
                        live.isGlobalTuiJian = info.getInt("isGlobalTuiJian");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // uid is parsed once per item. A non-numeric uid throws on the first kept
                    // item, so the list comes back empty or holds only what came before.
                    live.setAuthorId(Integer.parseInt(uid));
                    live.setEbookId(info.getInt("ebookId"));
                    live.setPlayCount(info.getInt("readnum"));
                    live.setName(info.getString("name"));
                    live.setLiveRecordPic(info.getString("videoPic"));
                    live.setLiveRecordDuration(info.getInt("videoDuration"));
                    live.setPublishTime(info.getString("publishtime"));
                    datas.add(live);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * 文章书的json
     */
    public static ArrayList<ArticleEntity> getMakerArticles(String result) {
        ArrayList<ArticleEntity> datas = new ArrayList<ArticleEntity>();
        if (TextUtils.isEmpty(result)) return datas;
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("tempBooks")) {
                JSONArray array = object.getJSONArray("tempBooks");
                if (array == null || array.length() <= 0) return datas;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject info = array.getJSONObject(i);
                    ArticleEntity article = new ArticleEntity();
                    article.bookId = info.getString("tempBookId");
                    article.ebookId = String.valueOf(info.getInt("ebookId"));
                    article.articleName = info.getString("name");
                    if (article.articleName != null && article.articleName.equals("null"))
                        article.articleName = "";
                    article.titleHtml = info.getString("intro");
                    article.version = info.getInt("tempCatalogVersion");
                    String epubUrls = info.getString("epubUrl");
                    // Removes every "_online" occurrence, so "book_online.epub" becomes
                    // "book.epub".
                    epubUrls = epubUrls.replace("_online", "");
                    article.url = epubUrls;
                    article.imageUrls = info.getString("imageUrls");
                    // tagIds keeps the JSON array text, for example "[3,5]". The publish setting
                    // below receives it as "3,5" with the brackets stripped.
                    article.tagIds = info.getJSONArray("tagIds").toString();
                    article.IsComplete = info.getInt("IsComplete");
                    // These four reads share one try block. The first missing key silently skips
                    // the ones after it and leaves their defaults.
                    try {
                        article.bookType = info.getString("bookType");
                        article.originalUrl = info.getString("originalUrl");
                        article.isGlobalTuiJian = info.getInt("isGlobalTuiJian");
                        article.summary = info.getString("summary");
                    } catch (Exception e) {
                    }
                    article.drafttime = info.getString("drafttime");
                    try {
                        // If drafttime cannot be parsed, curTime keeps its default. This differs
                        // from the video parser, which falls back to the current time.
                        article.curTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(article.drafttime).getTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    article.readnum = info.getInt("readnum");
                    // IsComplete values 1 and 2 both count as published.
                    if (info.getInt("IsComplete") == 1 || info.getInt("IsComplete") == 2)
                        article.isPublish = true;
                    try {
                        SharedUtil.setPublishSetting(SCApplication.appcontext, info.getString("viewRight"), info.getInt("price"), info.getString("password"),
                                info.getString("musicUrl"), info.getString("musicName"), article.tagIds.replace("[", "").replace("]", ""), "", article.bookId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    datas.add(article);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * 最后的json
     */
    public static ArrayList<BookEntity> getMakerBooks(String result) {
        ArrayList<BookEntity> datas = new ArrayList<BookEntity>();
        if (result == null || "".equals(result)) return datas;
        try {
            JSONObject object = new JSONObject(result);
            if (!object.has("tempBooks")) return datas;
            JSONArray array = object.getJSONArray("tempBooks");
            if (array == null || array.length() <= 0) return datas;
            for (int j = 0; j < array.length(); j++) {
                JSONObject info = array.getJSONObject(j);
                BookEntity baseMenu = new BookEntity();
                baseMenu.bookId = info.getString("tempBookId");
                baseMenu.ebookId = String.valueOf(info.getInt("ebookId"));
                baseMenu.bookName = info.getString("name");
                if (baseMenu.bookName != null && baseMenu.bookName.equals("null"))
                    baseMenu.bookName = "";
                baseMenu.catalogUrl = info.getString("catalogHtml");
                baseMenu.version = info.getInt("tempCatalogVersion");
                baseMenu.coverImg = info.getString("coverImg");
                baseMenu.coverImgThumb = info.getString("coverImgThumb");
                baseMenu.coverUrl = info.getString("coverHtml");
                baseMenu.epubUrl = info.getString("epubUrl");
                baseMenu.classId = String.valueOf(info.getInt("categoryId"));
                baseMenu.className = info.getString("catagoryName");
                baseMenu.IsComplete = info.getInt("IsComplete");
                try {
                    baseMenu.summary = info.getString("summary");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    baseMenu.osType = info.getString("osType");
                } catch (Exception e) {
                }
                try {
                    baseMenu.isGlobalTuiJian = info.getInt("isGlobalTuiJian");
                } catch (Exception e) {
                }
                baseMenu.drafttime = info.getString("drafttime");
                try {
                    baseMenu.curTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(baseMenu.drafttime).getTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String publish = info.getString("publishtime");
                // Keeps at most 11 characters. A "yyyy-MM-dd HH:mm" value keeps the date plus the
                // trailing space.
                if(publish.length()>11){
                    publish = publish.substring(0, 11);
                }
                baseMenu.publishtime = publish;
                baseMenu.readnum = info.getInt("readnum");
                if (info.getInt("IsComplete") == 1 || info.getInt("IsComplete") == 2)
                    baseMenu.isPublish = true;
                // These two reads sit outside any inner try block. A missing cover id ends the
                // whole parse, and only the books before this one are returned.
                int coverCatId = info.getInt("coverCategoryId");
                int coverMuBanId = info.getInt("coverTempleteId");
                try {
                    // Each stored setting is keyed by bookId and guarded separately, so a failure
                    // here never drops the book from the list.
                    SharedUtil.setCoverModelInfo(SCApplication.appcontext, baseMenu.bookId, coverCatId, coverMuBanId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    SharedUtil.setPublishSetting(SCApplication.appcontext, info.getString("viewRight"), info.getInt("price"),
                            info.getString("password"), info.getString("musicUrl"), info.getString("musicName"),
                            baseMenu.classId, baseMenu.className, baseMenu.bookId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    SharedUtil.setBookDefaultMuban(SCApplication.appcontext, baseMenu.bookId, info.getInt("chapTemplateId"), info.getInt("sectionTemplateId"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                datas.add(baseMenu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * 书免图片解析
     */
    public static ArrayList<String> BookMianImagesParser(String result) {
        ArrayList<String> imageUrls = new ArrayList<String>();
        if (TextUtils.isEmpty(result)) return imageUrls;
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("list")) {
                JSONArray array = object.getJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject info = array.getJSONObject(i);
                        // A missing "_ImageUrl" key ends the loop. The URLs gathered before it are
                        // still returned.
                        String imageUrl = info.getString("_ImageUrl");
                        if (!TextUtils.isEmpty(imageUrl)) imageUrls.add(imageUrl);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageUrls;
    }

    /**
     * 图片管理器
     */
    public static ArrayList<String> BookImagesParser(String result) {
        ArrayList<String> imageUrls = new ArrayList<String>();
        if (result == null || "".equals(result)) return imageUrls;
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("urls")) {
                JSONArray array = object.getJSONArray("urls");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        String imageUrl = array.getString(i);
                        if (!TextUtils.isEmpty(imageUrl)) imageUrls.add(imageUrl);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike BookMianImagesParser, a parse failure here returns null instead of a partial
            // list.
            return null;
        }
        return imageUrls;
    }

    /**
     * 解析文本区域的属性
     */
    public static TextAreaBean parseTextArea(String result, float totalW) {
        if (result == null || "".equals(result)) return null;
        TextAreaBean area = new TextAreaBean();
        try {
            // These replacements run on the raw JSON text before parsing, so every "<br>" and
            // "&nbsp;" in any field changes, not only in textStr.
            result = result.replace("<br>", "\n");
            result = result.replace("&nbsp;", " ");
            JSONObject object = new JSONObject(result);
            // Every style key here is read with getString, so each one is required. A single
            // missing key ends the parse and the method returns null.
            area.text = object.getString("textStr");
            String writingMode = object.getString("writing-mode");
            area.isVertical = writingMode != null && writingMode.equals("vertical-rl");
            String b = object.getString("font-weight");
            area.isBold = b != null && b.equals("bold");
            String s = object.getString("text-decoration");
            area.isUnderLine = s != null && s.equals("underline");
            s = object.getString("font-style");
            area.isItalic = s != null && s.equals("italic");
            s = object.getString("text-align");
            // alignType is -1 for left or start, 1 for right or end, and 0 for anything else,
            // including center.
            if (s != null && (s.equals("left") || s.equals("start")))
                area.alignType = -1;
            else if (s != null && (s.equals("right") || s.equals("end")))
                area.alignType = 1;
            else area.alignType = 0;
            s = object.getString("color");
            // take the rgb(a) values between the parentheses and turn them into hex
            Pattern pattern = Pattern.compile("(?<=\\()[^\\)]+");
            Matcher matcher = pattern.matcher(s);
            String r, g, b1;
            if (matcher.find()) {
                s = matcher.group();
                String[] rgb = s.split(",");
                r = Integer.toHexString(Integer.parseInt(rgb[0].replace(" ", "")));
                r = r.length() == 1 ? "0" + r : r;
                g = Integer.toHexString(Integer.parseInt(rgb[1].replace(" ", "")));
                g = g.length() == 1 ? "0" + g : g;
                b1 = Integer.toHexString(Integer.parseInt(rgb[2].replace(" ", "")));
                b1 = b1.length() == 1 ? "0" + b1 : b1;
                area.colorStr = r + g + b1;
                if (rgb.length > 3) {
                    b1 = Integer.toHexString((int) (Float.parseFloat(rgb[3].replace(" ", "")) * 255));
                    b1 = b1.length() == 1 ? "0" + b1 : b1;
                    area.transparent = b1;
                }
            }
            // The opacity value overwrites any alpha taken from rgba() above. For example, "0.04"
            // gives 10, which is padded to "0a".
            s = object.getString("opacity");
            if (s != null) {
                b1 = Integer.toHexString((int) (Float.parseFloat(s.replace(" ", "")) * 255));
                b1 = b1.length() == 1 ? "0" + b1 : b1;
                area.transparent = b1;
            } else area.transparent = "ff";
            // Turns "16px" into 16. A value in any other unit fails to parse and the method
            // returns null.
            area.sizeType = Integer.parseInt(object.getString("font-size").replace("px", ""));
            area.familyName = object.getString("font-family");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return area;
    }

    /**
     * 背景音乐次数据
     */
    public static ArrayList<MusicMode> GetBgMusic(String result) {
        ArrayList<MusicMode> modes = new ArrayList<MusicMode>();
        // The default "no background music" entry with id -1 always comes first, even for empty
        // input.
        MusicMode defaultM = new MusicMode();
        defaultM.CategoryId = -1;
        defaultM.CategoryName = "默认";
        ArrayList<MusicEntity> ms = new ArrayList<MusicEntity>();
        MusicEntity me = new MusicEntity();
        me.ModuleId = -1;
        me.MusicName = "<font color=\"#555555\">无背景音乐</font><font color=\"#999999\">（默认）</font>";
        me.MusicUrl = "";
        ms.add(me);
        defaultM.ModelList = ms;
        modes.add(defaultM);
        if (result == null || "".equals(result)) return modes;
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("data")) {
                JSONArray array = object.getJSONArray("data");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject info = array.getJSONObject(i);
                        MusicMode mode = new MusicMode();
                        mode.CategoryId = info.getInt("CategoryId");
                        mode.CategoryName = info.getString("CategoryName");
                        // A category without ModelList keeps its default list.
                        if (info.has("ModelList")) {
                            JSONArray mlist = info.getJSONArray("ModelList");
                            ArrayList<MusicEntity> ems = new ArrayList<MusicEntity>();
                            for (int j = 0; j < mlist.length(); j++) {
                                JSONObject ma = mlist.getJSONObject(j);
                                MusicEntity emode = new MusicEntity();
                                emode.ModuleId = ma.getInt("ModuleId");
                                emode.MusicName = ma.getString("MusicName");
                                emode.MusicUrl = ma.getString("MusicUrl");
                                ems.add(emode);
                            }
                            mode.ModelList = ems;
                        }
                        modes.add(mode);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure returns null, which drops the default entry as well.
            return null;
        }
        return modes;
    }
	/** 背景音乐 搜索 music **/
	public static ArrayList<MusicEntity> getSearchMusic(String result) {
		ArrayList<MusicEntity> musicList = new ArrayList<MusicEntity>();
		if (result == null || "".equals(result)) {
			return musicList;
		}
		JSONArray array;
		try {
			JSONObject Json = new JSONObject(result);
			if (!Json.has("data")) {
				return musicList;
			}
			Json = Json.getJSONObject("data");
			if (Json.has("onlineMusicList")
					&& (array = Json.getJSONArray("onlineMusicList")) != null
					&& array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					MusicEntity getMusic = new MusicEntity();
					getMusic.MusicName = json.getString("fileName");
					getMusic.MusicUrl = json.getString("url");
					getMusic.MusicSinger = json.getString("singername");
					musicList.add(getMusic);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			musicList = null;
		}
		return musicList;
	}

	// 搜索图书数据
	public static ArrayList<BookBean> getSearchBooks(String result) {
		ArrayList<BookBean> bookList = new ArrayList<BookBean>();
		if (result == null || "".equals(result)) {
			return bookList;
		}
		JSONArray array;
		try {
			JSONObject Json = new JSONObject(result);
			if (!Json.has("book")) {
				return bookList;
			}
			Json = Json.getJSONObject("book");
			if (Json.has("item") && (array = Json.getJSONArray("item")) != null
					&& array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					BookBean book = new BookBean();
					book.setId(json.getString("id"));
					book.setName(json.getString("name"));
					book.setPic(json.getString("pic"));
					book.setBgImg(json.getString("bgImg"));
					// The size may arrive with a fraction and is cut to an int, e.g. "12.7"
					// becomes 12.
					book.setSize((int) Double.parseDouble(json
							.getString("size")));
					book.setDownum(json.getString("downum"));
					// Thousands separators are stripped first, e.g. "1,299.50" becomes 1299.5.
					book.setPrice(Double.parseDouble(json.getString("price")
							.replace(",", "")));
					book.setDate(json.getString("date"));
					book.setPackageType(Integer.parseInt(json.getString("type")));
					// These two fields are optional. The book is still added without them. If
					// "makeTool" is missing, "pubDate" is not read either.
					try {
						book.setMakeTool(json.getString("makeTool"));
						book.setPubDate(json.getString("pubDate"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (json.has("isPrint")) {
						book.isPrint = json.getInt("isPrint");
					}
					if (json.has("coverAppTip")) {
						book.coverAppTip = json.getString("coverAppTip");
					}
					bookList.add(book);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bookList = null;
		}
		return bookList;
	}

	// 编辑器相关处理
	/** 页数据 **/
	public static ArrayList<ChapModeEntity> getChapModes(String json) {
		ArrayList<ChapModeEntity> chapModes = new ArrayList<ChapModeEntity>();
		if (json == null || "".equals(json)) {
			return chapModes;
		}
		JSONArray array;
		try {
			JSONObject Json = new JSONObject(json);
			if (!Json.has("data")) {
				return chapModes;
			}
			// "data" must be an array here. An object or any other value makes the result null.
			array = Json.getJSONArray("data");
			if (array == null || array.length() <= 0) {
				return chapModes;
			}

			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				ChapModeEntity chapMode = new ChapModeEntity();
				chapMode.id = o.getInt("id");
				chapMode.title = o.getString("title");
				chapMode.categoryId = o.getString("categoryId");
				chapMode.categoryName = o.getString("categoryName");
				chapMode.orderId = o.getInt("orderId");
				chapMode.thumbnail = o.getString("thumbnail");
				chapMode.thumbnail_small = o.getString("thumbnail_small");
				// The bytes use the platform default charset and are then decoded as UTF-8.
				chapMode.html = new String(o.getString("html").getBytes(),
						"UTF-8");
				chapModes.add(chapMode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			chapModes = null;
		}
		return chapModes;
	}

	/** 节数据 **/
	public static ArrayList<ChapModeEntity> getSectionModes(String json) {
		ArrayList<ChapModeEntity> chapModes = new ArrayList<ChapModeEntity>();
		if (json == null || "".equals(json)) {
			return chapModes;
		}
		JSONArray array;
		try {
			JSONObject Json = new JSONObject(json);
			if (!Json.has("data")) {
				return chapModes;
			}
			array = Json.getJSONArray("data");
			if (array == null || array.length() <= 0) {
				return chapModes;
			}

			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				ChapModeEntity chapMode = new ChapModeEntity();
				chapMode.id = o.getInt("id");
				chapMode.title = o.getString("title");
				chapMode.categoryId = o.getString("categoryId");
				chapMode.categoryName = o.getString("categoryName");
				chapMode.orderId = o.getInt("orderId");
				chapMode.thumbnail = o.getString("thumbnail");
				chapMode.thumbnail_small = o.getString("thumbnail_small");
				chapMode.html = new String(o.getString("html").getBytes(),
						"UTF-8");
				// Every section must carry a "relation" object with both class ids, or the whole
				// list becomes null.
				chapMode.chapClassId = o.getJSONObject("relation").getInt(
						"chapClassId");
				chapMode.sectClassId = o.getJSONObject("relation").getInt(
						"sectClassId");
				chapModes.add(chapMode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			chapModes = null;
		}
		return chapModes;
	}

	// 字库相关
	public static ArrayList<FontEntity> GetAllFonts(String result) {
		ArrayList<FontEntity> fontList = new ArrayList<FontEntity>();
		if (result == null || "".equals(result)) {
			return fontList;
		}
		JSONArray array;
		try {
			JSONObject Json = new JSONObject(result);
			if (!Json.has("fontFamilys")) {
				return fontList;
			}
			array = Json.getJSONArray("fontFamilys");
			if (array == null || array.length() <= 0) {
				return fontList;
			}

			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				FontEntity fontEntity = new FontEntity();
				fontEntity.Id = o.getInt("Id");
				fontEntity.Name = o.getString("Name");
				fontEntity.DownloadUrl = o.getString("DownloadUrl");
				fontEntity.Format = o.getString("Format");
				fontEntity.FontFamily = o.getString("FontFamily");
				// The preview image comes from the "DemoImg" key, not a key of the same name.
				fontEntity.PreviewImg = o.getString("DemoImg");
				// The state is 0 when FontAdapter.checkDownloadFont accepts the URL and 1
				// otherwise.
				if (FontAdapter.checkDownloadFont(fontEntity.DownloadUrl))
					fontEntity.fontState = 0;
				else
					fontEntity.fontState = 1;
				fontList.add(fontEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fontList = null;
		}
		return fontList;
	}

	/**
	 * 粘贴板的内容
	 */
	public static String[] getPasteHtml(String result) {

		// Never null. [0] holds the result code and [1] holds the text. Either stays null when its
		// key is absent or parsing fails.
		String[] msg = new String[2];
		try {
			JSONObject Json = new JSONObject(result);
			if (Json.has("result")) {
				int re = Json.getInt("result");
				msg[0] = re + "";
				if (re == 1 && Json.has("htmlText")) {
					msg[1] = new String(Json.getString("htmlText").getBytes(),
							"UTF-8");
					// Entities are decoded before "<br>" is replaced, so an escaped break also
					// becomes a newline: "a&lt;br&gt;b" becomes "a<br>b" and then "a\nb". Single
					// quotes are removed last.
					msg[1] = msg[1].replace("&gt;", ">").replace("&lt;", "<")
							.replace("&quot;", "\"").replace("<br>", "\n")
							.replace("'", "");
				}

				if (re == -1 && Json.has("errMsg")) {
					msg[1] = new String(Json.getString("errMsg").getBytes(),
							"UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/** 获取优惠券 **/
	public static ArrayList<CouponBean> GetMyCouponForOrder(String result) {
		// Only JSONException is caught. It returns the coupons parsed so far, not null.
		// NumberFormatException from the date parsing reaches the caller.
		ArrayList<CouponBean> coupons = new ArrayList<CouponBean>();
		if (TextUtils.isEmpty(result)) {
			return coupons;
		}
		try {
			JSONObject json = new JSONObject(result);
			if (json.getInt("result") != 1) {
				return coupons;
			}
			JSONArray array = json.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				CouponBean bean = new CouponBean();
				JSONObject js = array.getJSONObject(i);
				JSONObject couponInfo = js.getJSONObject("couponInfo");
				if (couponInfo != null) {
					bean.id = couponInfo.getString("_Code");
					bean.type = couponInfo.getString("_CouponTypeCode");
					bean.userId = couponInfo.getString("_OwnUserId");
					// Any nonzero value counts as usable.
					bean.canUse = couponInfo.getDouble("_IsCanUse") != 0;
					bean.reason = couponInfo.getString("_NoCanUseReason");
				}

				JSONObject couponBatchInfo = js
						.getJSONObject("couponBatchInfo");
				if (couponBatchInfo != null) {
					// Every non-digit is removed before parsing, e.g. "x12y34" becomes 1234. A
					// minus sign is dropped too. A value with no digits makes parseLong fail.
					Pattern p = Pattern.compile("[^0-9]");
					bean.startTime = Long
							.parseLong(p.matcher(
									couponBatchInfo.getString("_UseStart"))
									.replaceAll("").trim());
					bean.endTime = Long.parseLong(p.matcher(
							couponBatchInfo.getString("_UseEnd")).replaceAll(
							"").trim());
					bean.xianJin = couponBatchInfo.getDouble("_MianZhi");
					bean.zheKou = couponBatchInfo.getDouble("_ZheKou");
					bean.man = couponBatchInfo.getDouble("_Man");
					bean.jian = couponBatchInfo.getDouble("_Jian");
				}
				coupons.add(bean);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return coupons;
	}

	/** 获取抵扣金额 **/
	public static String[] GetCouponCut(String result) {
		// The default pair is returned for blank input, and for parse failures that happen before
		// the code is read.
		String s[] = new String[] { "-1", "网络不给力哦，请稍后重试" };
		if (result == null || "".equals(result)) {
			return s;
		}
		try {
			JSONObject json = new JSONObject(result);
			int j = json.getInt("result");
			s[0] = String.valueOf(j);
			if (j == 1) {
				// The amount is the double's text, e.g. 5 becomes "5.0".
				s[1] = json.getDouble("couponCut") + "";
			} else {
				s[1] = json.getString("errMsg");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	// 送礼相关
	/**
	 * 下载电子书获得的礼物Parse
	 */
	public static ArrayList<GiftEntity> BookGiftsParser(String result) {
		ArrayList<GiftEntity> giftEntitys = new ArrayList<GiftEntity>();
		if (TextUtils.isEmpty(result)) {
			return giftEntitys;
		}
		JSONArray array;
		try {
			JSONObject Json = new JSONObject(result);
			if (!Json.has("receiveGifts")) {
				return giftEntitys;
			}
			array = Json.getJSONArray("receiveGifts");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					GiftEntity gift = new GiftEntity();
					gift.UserID = json.getJSONObject("giftSender").getString(
							"UserID");
					// An empty open nickname falls back to the sender's "NickName".
					String userName = json.getString("sendOpenNickName");
					if (TextUtils.isEmpty(userName))
						userName = json.getJSONObject("giftSender").getString(
								"NickName");
					// When ToolsUtil.isMobile accepts the name, the characters at indexes 3 to 6
					// are replaced with "****", e.g. "12345678901" becomes "123****8901".
					if (ToolsUtil.isMobile(userName))
						userName = userName.substring(0, 3) + "****" + userName.substring(7);
					gift.UserName = userName;
					String UserHead = json.getString("sendOpenHeadPic");
					if (TextUtils.isEmpty(UserHead))
						UserHead = json.getJSONObject("giftSender").getString(
								"UserHead");
					gift.UserHead = UserHead;
					JSONObject ebookGift = json.getJSONObject("ebookGift");
					gift.Id = ebookGift.getInt("Id");
					gift.Name = ebookGift.getString("Name");
					gift.Quantifier = ebookGift.getString("Quantifier");
					gift.Price = ebookGift.getDouble("Price");
					gift.ThumbImg = ebookGift.getString("ThumbImg");
					gift.Img = ebookGift.getString("Img");
					gift.CategoryId = ebookGift.getInt("CategoryId");
					gift.IsCanConfigAnimate = ebookGift
							.getInt("IsCanConfigAnimate");
					gift.AnimateType = ebookGift.getString("AnimateType");
					gift.OrderId = ebookGift.getInt("OrderId");
					gift.TimeLen = ebookGift.getInt("TimeLen");
					giftEntitys.add(gift);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			giftEntitys = null;
		}
		return giftEntitys;
	}

	/**
	 * Returns the server's "recordCount", not the number of gifts. Any failure yields 0.
	 */
	public static int getBookGiftsNum(String result) {
		ArrayList<GiftEntity> giftEntitys = new ArrayList<GiftEntity>();
		int num = 0;
		if (TextUtils.isEmpty(result)) {
			return num;
		}
		try {
			JSONObject Json = new JSONObject(result);
			num = Json.getInt("recordCount");
		} catch (Exception e) {
		}
		return num;
	}

	/** 礼物种类 **/
	public static ArrayList<GiftClass> giftClassParser(String result) {
		ArrayList<GiftClass> giftlist = new ArrayList<GiftClass>();

		if (TextUtils.isEmpty(result))
			return giftlist;
		try {
			JSONObject object = new JSONObject(result);
			if (object.has("list")) {
				JSONArray array = object.getJSONArray("list");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						GiftClass gc = new GiftClass();
						gc.Id = json.getInt("Id");
						gc.Name = json.getString("Name");
						gc.GiftCount = json.getInt("GiftCount");
						gc.OrderId = json.getInt("OrderId");
						giftlist.add(gc);
					}
				}
			}
		} catch (Exception e) {
		}
		return giftlist;
	}

	/**
	 * 礼物Parse
	 */
	public static ArrayList<GiftEntity> getGiftsParser(String result) {
		ArrayList<GiftEntity> giftList = new ArrayList<GiftEntity>();
		JSONArray array;
		if (TextUtils.isEmpty(result)) {
			return giftList;
		}
		try {
			JSONObject Json = new JSONObject(result);
			if (!Json.has("gifts")) {
				return giftList;
			}
			array = Json.getJSONArray("gifts");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					GiftEntity gift = new GiftEntity();
					gift.Id = json.getInt("Id");
					gift.Name = json.getString("Name");
					gift.Quantifier = json.getString("Quantifier");
					gift.Price = json.getDouble("Price");
					gift.ThumbImg = json.getString("ThumbImg");
					gift.Img = json.getString("Img");
					gift.CategoryId = json.getInt("CategoryId");
					gift.IsCanConfigAnimate = json
							.getInt("IsCanConfigAnimate");
					gift.AnimateType = json.getString("AnimateType");
					gift.OrderId = json.getInt("OrderId");
					gift.TimeLen = json.getInt("TimeLen");
					giftList.add(gift);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			giftList = null;
		}
		return giftList;
	}

	/**
	 * Returns null for blank input, otherwise a three-element array: code, kind and detail.
	 */
	public static String[] getSendGiftResult(String result) {
		String[] msg = null;
		if (result == null || "".equals(result)) {
			return msg;
		}
		msg = new String[3];
		try {
			JSONObject Json = new JSONObject(result);
			if (Json.has("result")) {
				int re = Json.getInt("result");
				msg[0] = re + "";
				if (re == -1) {
					msg[1] = "0";
					msg[2] = Json.getString("errMsg");
				}
				// Later checks overwrite earlier ones, so "orderNo" wins over "isYuE", which wins
				// over "giftPriceStatus". If none apply, [1] and [2] stay null.
				if (re == 1) {
					if (Json.has("giftPriceStatus")) {
						boolean istrue = Json.getBoolean("giftPriceStatus");
						if (istrue) {
							msg[1] = "1";
							msg[2] = "free";
						}
					}
					if (Json.has("isYuE")) {
						boolean istrue = Json.getBoolean("isYuE");
						if (istrue) {
							msg[1] = "1";
							msg[2] = "yue";
						}
					}
					if (Json.has("orderNo")) {
						msg[1] = "2";
						msg[2] = Json.getString("orderNo");
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Fills in and returns the caller's gf, which must not be null. Without a "receiveGift" key,
	 * sendSuccess keeps the value the caller set.
	 */
	public static GiftEntity getSendGift(String result, GiftEntity gf) {
		if (TextUtils.isEmpty(result)) {
			gf.sendSuccess = false;
			return gf;
		}
		try {
			JSONObject Json = new JSONObject(result);
			if (Json.has("receiveGift")) {
				Json = Json.getJSONObject("receiveGift");
				String userName = Json.getString("sendOpenNickName");
				if (TextUtils.isEmpty(userName))
					userName = Json.getJSONObject("giftSender").getString(
							"NickName");
				if (ToolsUtil.isMobile(userName))
					userName = userName.substring(0, 3) + "****" + userName.substring(7);
				gf.UserName = userName;
				String UserHead = Json.getString("sendOpenHeadPic");
				if (TextUtils.isEmpty(UserHead))
					UserHead = Json.getJSONObject("giftSender").getString(
							"UserHead");
				gf.UserHead = UserHead;
				// This is set before "UserID" is read. A failure there resets it to false in the
				// catch block.
				gf.sendSuccess = true;
				gf.UserID = Json.getJSONObject("giftSender").getString("UserID");
			}
		} catch (Exception e) {
			e.printStackTrace();
			gf.sendSuccess = false;
		}
		return gf;
	}

	/**
	 * Returns null for blank input. Otherwise [3] and [4] are filled only when payModel is
	 * "thirdPay".
	 */
	public static String[] getGiftOrder(String result) {
		// 0 result 1 paymodel 2 orderNo
		String[] msg = null;
		if (result == null || "".equals(result)) {
			return msg;
		}
		msg = new String[5];
		try {
			JSONObject Json = new JSONObject(result);
			if (Json.has("result")) {
				int re = Json.getInt("result");
				msg[0] = re + "";
				if (msg[0].equals("1")) {
					msg[1] = Json.getString("payModel");
					msg[2] = Json.getString("orderNo");
					if (msg[1].equals("thirdPay")) {
						msg[3] = Json.getString("payCenterBusinessCode");
						msg[4] = Json.getString("payCenterToken");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Returns null for blank input or when "receiveGift" is absent. A failure midway returns the
	 * partly filled gift, not null.
	 */
	public static GiftEntity getReceiveGift(String result) {
		GiftEntity gift = null;
		if (TextUtils.isEmpty(result)) {
			return gift;
		}
		try {
			JSONObject Json = new JSONObject(result);
			if (Json.has("receiveGift")) {
				gift = new GiftEntity();
				Json = Json.getJSONObject("receiveGift");
				String userName = Json.getString("sendOpenNickName");
				if (TextUtils.isEmpty(userName))
					userName = Json.getJSONObject("giftSender").getString(
							"NickName");
				if (ToolsUtil.isMobile(userName))
					userName = userName.substring(0, 3) + "****" + userName.substring(7);
				gift.UserName = userName;
				String UserHead = Json.getString("sendOpenHeadPic");
				if (TextUtils.isEmpty(UserHead))
					UserHead = Json.getJSONObject("giftSender").getString(
							"UserHead");
				gift.UserHead = UserHead;
				gift.sendSuccess = true;
				gift.UserID = Json.getJSONObject("giftSender").getString(
						"UserID");
				JSONObject ebookGift = Json.getJSONObject("ebookGift");
				gift.Id = ebookGift.getInt("Id");
				gift.Name = ebookGift.getString("Name");
				gift.Quantifier = ebookGift.getString("Quantifier");
				gift.Price = ebookGift.getDouble("Price");
				gift.ThumbImg = ebookGift.getString("ThumbImg");
				gift.Img = ebookGift.getString("Img");
				gift.CategoryId = ebookGift.getInt("CategoryId");
				gift.IsCanConfigAnimate = ebookGift
						.getInt("IsCanConfigAnimate");
				gift.AnimateType = ebookGift.getString("AnimateType");
				gift.OrderId = ebookGift.getInt("OrderId");
				gift.TimeLen = ebookGift.getInt("TimeLen");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gift;
	}

	/** 获取电子书阅读器的安全域名列表 */
	public static ArrayList<String> GetEbookReaderSecurityDomain(String result) {
		// Blank input and parse failures return null. An absent "securityDomains" key returns an
		// empty list.
		ArrayList<String> arrayList = new ArrayList<>();
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("securityDomains")) {
				JSONArray jsonArray = json.getJSONArray("securityDomains");
				for (int i = 0; i < jsonArray.length(); i++) {
					arrayList.add(jsonArray.getString(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return arrayList;
	}
	/**
	 * Any exception partway leaves the fields set before it filled and the rest at their defaults.
	 */
	public static LivingEntity getLivingDetail(String content) {
		LivingEntity entity=new LivingEntity();
		if(TextUtils.isEmpty(content))
			return entity;
		try {
			JSONObject jsonObject = new JSONObject(content);
			// Fields are filled only on Result 1; otherwise, or on empty input, the caller gets a
			// default entity, never null.
			if (jsonObject.getInt("Result") == 1) {
				entity.isRight=jsonObject.getInt("isRight");
				entity.isZhubo = jsonObject.getInt("isZhubo");
				entity.isGuest=jsonObject.getInt("isGuest");
				entity.isSignUp=jsonObject.getInt("isSignUp");
				entity.totalCountJoinUp=jsonObject.getInt("totalCountJoinUp");
				entity.totalCount= jsonObject.getInt("totalCount");
				// Kept in its own try so a missing price or a failed VIP save does not stop the
				// Data block from being read.
				try{
					if(jsonObject.has("vipBuyPrice")){
						entity.vipBuyPrice=jsonObject.getDouble("vipBuyPrice");
					}
					SharedUtil.setVipInfo(SCApplication.appcontext, SharedUtil.getFriendId(SCApplication.appcontext), jsonObject);
				}catch (Exception e) {
					e.printStackTrace();
				}
				JSONObject dataJson = jsonObject.getJSONObject("Data");
				if (dataJson != null) {
					Pattern p = Pattern.compile("[^-|+|\\d]");
					entity.CoverUrl = dataJson.getString("CoverUrl");
					entity.Description = dataJson.getString("Description");
					entity.Id = dataJson.getInt("Id");
					entity.Name = dataJson.getString("Name");
					entity.OwenrPublisher = dataJson.getString("OwenrPublisher");
					entity.Speaker = dataJson.getString("Speaker");
					entity.Status = dataJson.getInt("Status");
					entity.SalePrice = dataJson.getDouble("SalePrice");
					entity.Price = dataJson.getDouble("Price");
					entity.IsOvert =dataJson.getInt("IsOvert");
					// Only digits, '-', '+' and '|' survive, so "/Date(1500000000000)/" becomes
					// 1500000000000; a parse failure jumps to the outer catch and leaves
					// LiveCourseType unset.
					entity.StartTime = Long.parseLong(p.matcher(dataJson.getString("StartTime")).replaceAll("").trim());
					entity.LiveCourseType=dataJson.getString("LiveCourseType");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	public static ArrayList<VideoBean> getLivingVideoList(String content) {
		ArrayList<VideoBean> mList = new ArrayList<VideoBean>();
		if (TextUtils.isEmpty(content))
			return mList;
		try {
			JSONObject jsonObject = new JSONObject(content);
			if (jsonObject.getInt("result") == 1) {
				JSONArray videoArray = jsonObject
						.getJSONArray("liveCoursePlanList");
				if (videoArray != null && videoArray.length() > 0) {
					// Builds one flat list: a header row per plan, followed by that plan's plays
					// (head false).
					for (int i = 0; i < videoArray.length(); i++) {
						JSONObject obj = (JSONObject) videoArray.get(i);
						VideoBean videoModel = new VideoBean();
						videoModel.setId(String.valueOf(obj.getInt("Id")));
						// Header and play rows share the plan's index as order id, which is how
						// plays group under their header.
						videoModel.setCourseOrderId(String.valueOf(i));
						videoModel.setCourseName(obj.getString("Name"));
						videoModel.setName("");
						videoModel.setVideoUrl("");
						videoModel.setvTime("");
						videoModel.setHead(true);
						mList.add(videoModel);
						// A plan without a "Play" array throws here, ending the whole list after
						// its header row.
						JSONArray videoArray1 = obj.getJSONArray("Play");
						if (videoArray1 != null && videoArray1.length() > 0) {
							for (int j = 0; j < videoArray1.length(); j++) {
								JSONObject obj1 = (JSONObject) videoArray1
										.get(j);
								VideoBean videoModel1 = new VideoBean();
								videoModel1.setId(String.valueOf(obj1
										.getInt("Id")));
								videoModel1.setName(obj1.getString("Name"));
								videoModel1.setCourseOrderId(String.valueOf(i));
								videoModel1.setStartDateTime(obj1
										.getString("StartDateTime"));
								videoModel1.setStatus(obj1.getInt("Status"));
								videoModel1.setTeacher(obj1
										.getString("Speaker"));
								videoModel1.setFreePlay(obj1
										.getBoolean("IsFreePlay"));
								videoModel1.setHead(false);
								mList.add(videoModel1);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}

	public static ArrayList<LivingEntity> getLivingEntity(String content) {
		ArrayList<LivingEntity> mList = new ArrayList<LivingEntity>();
		if (TextUtils.isEmpty(content))
			return mList;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(content);
			if (jsonObject.has("list")) {
				JSONArray itemArray = jsonObject.getJSONArray("list");
				for (int index = 0; index < itemArray.length(); index++) {
					JSONObject obj = (JSONObject) itemArray.get(index);
					LivingEntity ib=new LivingEntity();
					// These fields arrive as strings and go through parseInt; one bad item ends
					// the loop, keeping only the items before it.
					ib.Id=Integer.parseInt(obj.getString("LiveCourseId"));
					ib.CoverUrl=obj.getString("HeadUrl");
					ib.Status=Integer.parseInt(obj.getString("Status"));
					ib.StartTime=timeformat(obj.getString("StartTime"));
					ib.IsOvert=Integer.parseInt(obj.getString("IsOvert"));
					ib.Name=obj.getString("CourseName");
					ib.CourseUrl=obj.getString("CourseUrl");
					ib.isRight=Integer.parseInt(obj.getString("isRight"));
					ib.Count=Integer.parseInt(obj.getString("TotalCount"));
					mList.add(ib);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}
	public static ArrayList<LivingEntity> getSearchLives(String content) {
		ArrayList<LivingEntity> mList = new ArrayList<LivingEntity>();
		if (TextUtils.isEmpty(content))
			return mList;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(content);
			if (jsonObject.has("Data")) {
				JSONArray itemArray = jsonObject.getJSONArray("Data");
				for (int index = 0; index < itemArray.length(); index++) {
					JSONObject obj = (JSONObject) itemArray.get(index);
					LivingEntity ib=new LivingEntity();
					// Same item layout as getLivingEntity, read from "Data" instead of "list"; a
					// bad item likewise ends the loop.
					ib.Id=Integer.parseInt(obj.getString("LiveCourseId"));
					ib.CoverUrl=obj.getString("HeadUrl");
					ib.Status=Integer.parseInt(obj.getString("Status"));
					ib.StartTime=timeformat(obj.getString("StartTime"));
					ib.IsOvert=Integer.parseInt(obj.getString("IsOvert"));
					ib.Name=obj.getString("CourseName");
					ib.CourseUrl=obj.getString("CourseUrl");
					ib.isRight=Integer.parseInt(obj.getString("isRight"));
					ib.Count=Integer.parseInt(obj.getString("TotalCount"));
					mList.add(ib);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}
	public static ArrayList<BookTypeBean> getLocalTags(Activity act,String content) {
		ArrayList<BookTypeBean> mList = new ArrayList<BookTypeBean>();
		if (TextUtils.isEmpty(content))
			return mList;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(content);
			if (jsonObject.has("list")) {
				JSONArray itemArray = jsonObject.getJSONArray("list");
				for (int index = 0; index < itemArray.length(); index++) {
					JSONObject obj = (JSONObject) itemArray.get(index);
					BookTypeBean type=new BookTypeBean();
					type.setId(obj.getInt("id")+"");
					type.setName(obj.getString("name"));
					mList.add(type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}
	public static ArrayList<BookMakeEntity> getHotPointEntity(String content) {
		ArrayList<BookMakeEntity> mList = new ArrayList<BookMakeEntity>();
		if (TextUtils.isEmpty(content))
			return mList;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(content);
			if (jsonObject.has("talks")) {
				JSONArray itemArray = jsonObject.getJSONArray("talks");
				for (int index = 0; index < itemArray.length(); index++) {
					JSONObject obj = (JSONObject) itemArray.get(index);
					BookMakeEntity entity=new BookMakeEntity();
					entity.ebookId=obj.getString("talkID");
					entity.name=obj.getString("productName");
					entity.publishTime=obj.getString("talkTime1");
					entity.coverImg="";
					entity.coverImgThumb="";
					entity.bookType="HotPoint";
					entity.VideoUrl=obj.getString("cutOut");;
					String urls="";
					try {
						JSONArray imageArray=obj.getJSONArray("images");
						if(imageArray.length()>0){
							for(int i=0;i<imageArray.length();i++){
								String url=imageArray.getJSONObject(i).getString("ImageUrl");
								if(!TextUtils.isEmpty(url)){
									urls+=url+",";
								}
							}
						}
					} catch (Exception e) {
						// no usable "images": fall back to the media url and media image list
						if (!TextUtils.isEmpty(obj.getString("mediaUrl"))) {
							urls+=obj.getString("mediaUrl")+",";
						}
						// A missing "mediaImgList" throws out of this catch to the outer one and
						// ends the whole list.
						JSONArray mediaImgs=obj.getJSONArray("mediaImgList");
						if(mediaImgs.length()>0){
							for(int i=0;i<mediaImgs.length();i++){
								String url=mediaImgs.getString(i);
								if(!TextUtils.isEmpty(url)){
									urls+=url+",";
								}
							}
						}
					}
					// Drops the trailing comma: "a.jpg,b.jpg," becomes "a.jpg,b.jpg".
					if(urls.length()>0){
						urls=urls.substring(0, urls.length()-1);
					}
					entity.ImageUrls=urls;
					entity.videoPic="";
					entity.author=obj.getString("nickName");
					try {
						// An empty nickName falls back to "device"; if that key is missing the
						// author stays empty.
						if(TextUtils.isEmpty(entity.author)){
							String device=obj.getString("device");
							entity.author=device;
						}
					} catch (Exception e) {
					}
					// readCount is optional here and stays at its default when absent.
					try {
						entity.readCount=obj.getInt("readCount");
					} catch (Exception e) {
					}
					entity.headPic="";
					mList.add(entity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}
	public static ArrayList<BookMakeEntity> getBookMakeEntity(String content) {
		ArrayList<BookMakeEntity> mList = new ArrayList<BookMakeEntity>();
		if (TextUtils.isEmpty(content))
			return mList;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(content);
			if (jsonObject.has("list")) {
				JSONArray itemArray = jsonObject.getJSONArray("list");
				for (int index = 0; index < itemArray.length(); index++) {
					JSONObject obj = (JSONObject) itemArray.get(index);
					BookMakeEntity entity=new BookMakeEntity();
					entity.ebookId=obj.getString("ebookId");
					entity.name=obj.getString("name");
					entity.publishTime=obj.getString("publishTime");
					entity.coverImg=obj.getString("coverImg");
					entity.coverImgThumb=obj.getString("coverImgThumb");
					entity.bookType=obj.getString("bookType");
					entity.ImageUrls=obj.getString("ImageUrls");
					entity.VideoUrl=obj.getString("VideoUrl");
					// Live items with no video url are skipped and never reach the list.
					if(entity.bookType.equals("Live")&&TextUtils.isEmpty(entity.VideoUrl)){
						continue;
					}
					try {
						// Stored as an absolute value, so "-120" becomes 120; a non-numeric value
						// keeps the default.
						entity.VideoDuration=Math.abs(Integer.parseInt(obj.getString("VideoDuration")));
					} catch (Exception e) {
					}
					try {
						entity.summary=obj.getString("summary");
					} catch (Exception e) {
					}
					try {
						entity.commentCount=obj.getInt("commentCount");
					} catch (Exception e) {
					}
					entity.videoPic=obj.getString("videoPic");
					entity.author=obj.getString("author");
					entity.authorId=obj.getInt("authorId");
					entity.headPic=obj.getString("authorHeadPic");
					entity.feeType=obj.getString("viewRight");
					// readCount is a string here and is parsed, unlike the getInt used in
					// getRecommendList.
					entity.readCount=Integer.parseInt(obj.getString("readCount"));
					mList.add(entity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}

	public static ArrayList<AdsBean> GetInformation(String SearchContent) {
		ArrayList<AdsBean> list = new ArrayList<AdsBean>();
		if (TextUtils.isEmpty(SearchContent))
			return list;
		JSONObject obj;
		try {
			obj = new JSONObject(SearchContent);
			if (obj.has("list")) {
				JSONArray array = obj.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					AdsBean beann = new AdsBean();
					JSONObject jsonObject = array.getJSONObject(i);
					beann.setId(jsonObject.getInt("Id"));
					beann.setTitle(jsonObject.getString("Title"));
					beann.setImgUrl(jsonObject.getString("IconUrl"));
					beann.setModeUrl(jsonObject.getString("PageUrl"));
					// A bad PubDate only leaves the content unset; the item is still added.
					try{
						Pattern p = Pattern.compile("[^0-9]");
						// All non-digits are stripped and the rest is read as epoch milliseconds,
						// e.g. "/Date(1500000000000)/" becomes 1500000000000.
						long time=Long.parseLong(p.matcher(jsonObject.getString("PubDate")).replaceAll("").trim());
						// Formatted in the device's default time zone, so the month-day can differ
						// near midnight.
						SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
						beann.setContent(formatter.format(time));
					}catch(Exception ex){
						ex.printStackTrace();
					}
					list.add(beann);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * There is no empty-input check; any parse failure returns the bean with only the fields set
	 * before it.
	 */
	public static ThemeBean getTheme(String content) {
		ThemeBean bean = new ThemeBean();
		try {
			JSONObject jsonObject = new JSONObject(content);
			if (jsonObject.has("appTopic")) {
				JSONObject obj = jsonObject.getJSONObject("appTopic");
				bean.setId(obj.getInt("_Id") + "");
				bean.setMd5(obj.getString("_MD5"));
				bean.setUrl(obj.getString("_DownUrl"));
				Pattern p = Pattern.compile("[^0-9]");
				// Start and end times keep only their digits and stay strings.
				bean.setStartTime(p.matcher(obj.getString("_StartTime")).replaceAll("").trim());
				bean.setEndTime(p.matcher(obj.getString("_EndTime")).replaceAll("").trim());
			}
		} catch (Exception e) {

		}
		return bean;
	}

	/**
	 * Returns an empty map when appId is absent or the content does not parse.
	 */
	public static HashMap<String, String> getThemeConfig(String content, String appId) {
		HashMap<String, String> test = new HashMap<String, String>();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);
			if (jsonObject.has(appId)) {
				JSONObject obj = jsonObject.getJSONObject(appId);
				@SuppressWarnings("unchecked")
				Iterator<String> iterator = obj.keys();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					// Every value is flattened with toString, so nested objects or arrays are
					// stored as their JSON text.
					test.put(key, obj.get(key).toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return test;
	}

	public static BookMakeEntity getImageTextDetail(String content) {
		BookMakeEntity entity=new BookMakeEntity();
		try {
			JSONObject jsonObject=new JSONObject(content);
			// Returns null when result is not 1, but a default entity when parsing fails, so
			// callers must handle both.
			if(jsonObject.getInt("result")!=1){
				return null;
			}
			JSONObject description=jsonObject.getJSONObject("imageText");
			if(description!=null){
				entity.ebookId=description.getString("ebookId");
				entity.tempBookId=description.getString("tempBookId");
				entity.name=description.getString("name");
				entity.html=description.getString("Html");
				entity.readCount=description.getInt("playCount");
				entity.goodCount=description.getInt("goodCount");
				entity.badCount=description.getInt("badCount");
				entity.publishTime=description.getString("publishTime");
				entity.author=description.getString("author");
				entity.authorId=description.getInt("authorId");
				entity.headPic=description.getString("authorHead");
				entity.description=description.getString("description");
				// summary is optional; its absence does not stop the rest of the entity.
				try {
					entity.summary=description.getString("summary");
				} catch (Exception e) {
					e.printStackTrace();
				}
				entity.coverImg=description.getString("pic");
				entity.musicUrl=description.getString("musicUrl");
				entity.titleHtml=description.getString("intro");
				try {
					if(description.has("zhuanFaObj")){
						// zhuanFaObj holds JSON as a string and is parsed a second time; a failure
						// here leaves the fields above filled.
						String zhuanfa=description.getString("zhuanFaObj");
						if (!TextUtils.isEmpty(zhuanfa)) {
							JSONObject zhuanfaObj = new JSONObject(zhuanfa);
							entity.originalPublishTime = zhuanfaObj.getString("publishTime");
							entity.originalAuthor = zhuanfaObj.getString("author");
							entity.originalOrganization = zhuanfaObj.getString("organization");
							entity.originalLink = zhuanfaObj.getString("link");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {

		}
		return entity;
	}
	public static BookMakeEntity getVideoDetail(String content) {
		BookMakeEntity entity=new BookMakeEntity();
		try {
			JSONObject jsonObject=new JSONObject(content);
			// Same contract as getImageTextDetail: null on result not 1, a partly or fully default
			// entity on a parse failure.
			if(jsonObject.getInt("result")!=1){
				return null;
			}
			JSONObject description=jsonObject.getJSONObject("video");
			if(description!=null){
				entity.ebookId=description.getString("ebookId");
				entity.name=description.getString("name");
				entity.videoPic=description.getString("videoPic");
				entity.VideoDuration=description.getInt("videoDuration");
				entity.VideoUrl=description.getString("videoUrl");
				entity.readCount=description.getInt("playCount");
				entity.goodCount=description.getInt("goodCount");
				entity.badCount=description.getInt("badCount");
				entity.publishTime=description.getString("publishTime");
				entity.author=description.getString("author");
				entity.authorId=description.getInt("authorId");
				entity.headPic=description.getString("authorHead");
				entity.description=description.getString("description");
				entity.coverImg=description.getString("pic");
				entity.musicUrl=description.getString("musicUrl");
			}
		} catch (Exception e) {
		}
		return entity;
	}
	public static BookMakeEntity getLiveDetail(String content) {
		BookMakeEntity entity=new BookMakeEntity();
		try {
			JSONObject jsonObject=new JSONObject(content);
			// Null when result is not 1; any failure after this returns the fields read so far.
			if(jsonObject.getInt("result")!=1){
				return null;
			}
			JSONObject description=jsonObject.getJSONObject("Live");
			entity=new BookMakeEntity();
			// ebookId arrives as a number and is stored as a string, like the other entities.
			entity.ebookId=String.valueOf(description.getInt("ebookId"));
			entity.name=description.getString("name");
			entity.videoPic=description.getString("liveRecordPic");
			entity.coverImg=description.getString("liveRecordPic");
			entity.VideoDuration=description.getInt("liveRecordDuration");
			entity.VideoUrl=description.getString("liveRecordUrl");
			entity.readCount=description.getInt("playCount");
			entity.goodCount=description.getInt("goodCount");
			entity.badCount=description.getInt("badCount");
			entity.publishTime=description.getString("publishTime");
			entity.author=description.getString("author");
			entity.headPic=description.getString("authorHead");
			entity.authorId=description.getInt("authorId");
		} catch (Exception e) {
		}
		return entity;
	}
	public static ArrayList<BookMakeEntity> getRecommendList(String content) {
		ArrayList<BookMakeEntity> mList=new ArrayList<BookMakeEntity>();
		if(TextUtils.isEmpty(content))
			return mList;
		try {
			JSONObject jsonObject=new JSONObject(content);
			// Any result other than 1 yields an empty list, never null.
			if(jsonObject.getInt("result")!=1){
				return mList;
			}
			if(jsonObject.has("data")){
				JSONArray itemArray=jsonObject.getJSONArray("data");
				for(int index=0;index<itemArray.length();index++){
					JSONObject obj = (JSONObject) itemArray.get(index);
					BookMakeEntity entity=new BookMakeEntity();
					entity.ebookId=obj.getString("ebookId");
					entity.name=obj.getString("name");
					entity.publishTime=obj.getString("publishTime");
					entity.bookType=obj.getString("bookType");
					entity.ImageUrls=obj.getString("imageUrls");
					entity.VideoUrl=obj.getString("videoUrl");
					entity.videoPic=obj.getString("videoPic");
					entity.feeType=obj.getString("viewRight");
					entity.readCount=obj.getInt("readCount");
					// This check comes after the required reads above, so an item missing any of
					// them ends the loop even if it would have been skipped.
					if(entity.bookType.equals("Live")&&TextUtils.isEmpty(entity.VideoUrl)){
						continue;
					}
					try {
						// videoDuration is optional and, unlike getBookMakeEntity, keeps its sign.
						entity.VideoDuration=Integer.parseInt(obj.getString("videoDuration"));
					} catch (Exception e) {
					}
					entity.author=obj.getString("author");
					entity.authorId=obj.getInt("authorId");
					entity.headPic=obj.getString("authorHeadPic");
					entity.isPackage=obj.getInt("isPackage");
					entity.makeTool=obj.getString("makeTool");
					entity.platNum=obj.getInt("platNum");
					mList.add(entity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}

	/**
	 * Each "data" element becomes one "Upload" entry; an empty body, invalid JSON or a missing
	 * "data" key gives an empty list, never null.
	 */
	public static ArrayList<MakeListEntity> getUploadVideos(String body)
	{
		ArrayList<MakeListEntity> lstMake = new ArrayList<MakeListEntity>();
		if(TextUtils.isEmpty(body)) return lstMake;

		try
		{
			JSONObject json = new JSONObject(body);
			if(!json.has("data")) return lstMake;

			JSONArray jArray = json.getJSONArray("data");
			for(int i = 0; i < jArray.length(); i++)
			{
				JSONObject object = (JSONObject)jArray.get(i);
				VideoInfo newVideo = new VideoInfo();

				if(object.has("video"))
				{
					// A missing or mistyped video field is caught here, so the entry is still
					// added with the fields read before the failure and defaults after it.
					try
					{
						JSONObject video = object.getJSONObject("video");
						newVideo.bookId = video.getString("bookId");
						newVideo.videoName = video.getString("videoName");
						newVideo.curTime = video.getLong("curTime");
						newVideo.url = video.getString("url");
						newVideo.filePath = video.getString("filePath");
						newVideo.html = video.getString("html");
						newVideo.poster = video.getString("poster");
						newVideo.duration = video.getInt("duration");
						newVideo.size = video.getInt("size");
						newVideo.ebookId = video.getString("ebookId");
						newVideo.isPublish = video.getInt("isPublish") == 1 ? true : false;
						newVideo.IsComplete = video.getInt("IsComplete");
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				// a failure here ends parsing; the entries read so far are returned
				MediaEntity newMedia = new MediaEntity();
				if(object.has("media"))
				{
					JSONObject media = object.getJSONObject("media");
					if(media.has("type")) newMedia.type = media.getInt("type");
					if(media.has("size")) newMedia.size = media.getInt("size");
					if(media.has("duration")) newMedia.duration = media.getInt("duration");
					if(media.has("filePath")) newMedia.filePath = media.getString("filePath");
					if(media.has("url")) newMedia.url = media.getString("url");
					if(media.has("posterUrl")) newMedia.posterUrl = media.getString("posterUrl");
				}
				// "music" and "musicName" are required; if either is absent the exception ends the
				// loop like a bad media block.
				MakeListEntity make = new MakeListEntity("Upload", newVideo, newMedia, object.getString("music"), object.getString("musicName"));

				lstMake.add(make);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return lstMake;
	}

	/**
	 * 获取题目背景列表
	 * 
	 * @param body
	 * @return
	 */
	public static List<TitleBgEntity> getTitleList(String body)
	{
		// An empty body or a JSON error returns null, but a result other than 1 returns an empty
		// list, so callers must handle both.
		if(TextUtils.isEmpty(body)) { return null; }
		List<TitleBgEntity> lst = new ArrayList<TitleBgEntity>();
		try
		{
			JSONObject object = new JSONObject(body);
			int result = object.getInt("result");
			if(result == 1)
			{
				JSONArray temp = object.getJSONArray("list");
				if(temp.length() > 0)
				{
					for(int j = 0; j < temp.length(); j++)
					{
						JSONObject row = temp.getJSONObject(j);
						TitleBgEntity entity = new TitleBgEntity();
						if(row.has("Id"))
						{
							entity.Id = row.getInt("Id");
						}
						entity.Name = row.getString("Name");
						entity.Thumbnail = row.getString("Thumbnail");
						entity.UpdateTime = row.getString("UpdateTime");
						entity.UpdateTimeStamp = row.getLong("UpdateTimeStamp");
						if(row.has("ContextHTML"))
						{
							entity.ContextHTML = row.getString("ContextHTML");
						}
						lst.add(entity);
					}
				}
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			return null;
		}
		return lst;
	}

	/**
	 * Returns the first entry whose type id is "11", or null when there is none or the list is
	 * null.
	 */
	public static ModeTypeBean getCarousel(ArrayList<ModeTypeBean> lst)
	{
		try
		{
			if(lst == null) return null;
			for(int i = 0; i < lst.size(); i++)
			{
				if(lst.get(i).getTypeId() != null)
				{
					if(lst.get(i).getTypeId().equals("11"))
					{
						return lst.get(i);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取热词
	 * 
	 * @param body
	 * @return
	 */
	public static ArrayList<AutoEntity> getKeyUpDo(String body)
	{
		ArrayList<AutoEntity> list = new ArrayList<AutoEntity>();

		if(TextUtils.isEmpty(body)) { return list; }
		try
		{
			JSONObject object = new JSONObject(body);
			int result = object.getInt("result");
			if(result == 1)
			{
				if(object.has("list"))
				{
					JSONArray temp = object.getJSONArray("list");
					for(int i = 0; i < temp.length(); i++)
					{
						JSONObject keyObject = (JSONObject)temp.get(i);
						AutoEntity autoEntity = new AutoEntity();
						autoEntity.objectId = keyObject.getString("objectId");
						autoEntity.objectName = keyObject.getString("objectName");
						autoEntity.objectType = keyObject.getString("objectType");
						autoEntity.PlatNum = keyObject.getInt("PlatNum");
						int isPackage = keyObject.getInt("IsPackage");
						autoEntity.typeName = getBeforeName(autoEntity.objectType, isPackage);
						if(keyObject.has("url"))
						{
							autoEntity.url = keyObject.getString("url");
						}
						list.add(autoEntity);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	public static String getBeforeName(String str, int isPackage)
	{
		String name = "";
		// A null type would throw here; getKeyUpDo always passes a string from getString.
		switch(str)
		{
		case "book":
			name = "图书";
			break;
		case "shop":
			name = "店铺";
			break;
		case "ZhenTiHuiBianPlat":
			name = "真题汇总";
			break;
		case "zhibo":
			name = "直播";
			break;
		case "sku":
			name = "专题";
			break;
		case "EbookPlat":
			// For "EbookPlat" only isPackage 0, 1, 2, 3 and 9 have labels; any other value, like
			// any unknown type, gives "".
			if(isPackage == 0) name = "电子书";
			if(isPackage == 1) name = "全套资料";
			if(isPackage == 2) name = "视频";
			if(isPackage == 3) name = "大礼包";
			if(isPackage == 9) name = "题库";
			break;
		}
		return name;
	}

	public static ArrayList<String> getKeyWords(String body)
	{
		ArrayList<String> list = new ArrayList<String>();

		if(TextUtils.isEmpty(body)) { return list; }
		try
		{
			JSONObject object = new JSONObject(body);
			if(object.has("splitWords"))
			{
				JSONArray wordsArray = object.getJSONArray("splitWords");
				for(int i = 0; i < wordsArray.length(); i++)
				{
					// A non-string element throws ClassCastException, which is caught, so only the
					// words before it are returned.
					list.add((String)wordsArray.get(i));
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取店铺列表
	 * 
	 * @param body
	 * @return
	 */
	public static ArrayList<ShopEntity> getShopList(String body)
	{
		ArrayList<ShopEntity> list = new ArrayList<ShopEntity>();

		if(TextUtils.isEmpty(body)) { return list; }
		try
		{
			JSONObject object = new JSONObject(body);
			int result = object.getInt("result");
			if(result == 1)
			{
				if(object.has("list"))
				{
					JSONArray temp = object.getJSONArray("list");
					// Every field below is required; a row missing one ends the loop, keeping the
					// rows already added.
					for(int i = 0; i < temp.length(); i++)
					{
						JSONObject shopObject = (JSONObject)temp.get(i);
						ShopEntity shop = new ShopEntity();
						shop._UserID = shopObject.getInt("_UserID");
						shop._ShopName = shopObject.getString("_ShopName");
						shop._UserHead = shopObject.getString("_UserHead");
						shop._Intro = shopObject.getString("_Intro");
						shop._isFocus = shopObject.getInt("_isFocus");
						list.add(shop);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取图书列表
	 * 
	 * @param body
	 * @return
	 */
	public static ArrayList<ProductBean> getBookList(String body)
	{

		ArrayList<ProductBean> list = new ArrayList<ProductBean>();

		if(TextUtils.isEmpty(body)) { return list; }
		try
		{
			JSONObject object = new JSONObject(body);
			int result = object.getInt("result");
			if(result == 1)
			{
				if(object.has("list"))
				{
					JSONArray temp = object.getJSONArray("list");
					for(int i = 0; i < temp.length(); i++)
					{
						JSONObject bookeObject = (JSONObject)temp.get(i);
						ProductBean book = new ProductBean();
						book.setBookid(bookeObject.getInt("id"));
						book.setType(String.valueOf(bookeObject.getInt("type")));
						// Parsing a type 12 book also writes "-1" to the SharedUtil flag for that
						// book id.
						if("12".equals(book.getType()))
						{
							SharedUtil.setZhenTiHuiBian(SCApplication.appcontext, book.getBookid()+"", "-1");
						}
						// Type "9" maps to plat 3 and every other type to plat 1.
						if(book.getType().equals("9"))
						{
							book.setPlat(3);
						}
						else
						{
							book.setPlat(1);
						}
						book.setName(bookeObject.getString("name"));
						book.setCover(bookeObject.getString("pic"));
						book.setNum(bookeObject.getInt("buynum"));
						try
						{
							String price = bookeObject.getString("price");
							// Takes the first positive number in the text: "¥12.50" gives "12.50",
							// "12元" gives "12", "0.50" gives "0.5". With no match the raw text is
							// parsed, so "0.00" becomes 0.0, while non-numeric text throws and
							// leaves the price unset without dropping the book.
							Pattern pattern = Pattern.compile("([1-9]\\d*\\.?\\d*)|(0\\.\\d*[1-9])");
							Matcher matcher = pattern.matcher(price);
							if(matcher.find())
							{
								price = matcher.group(0);
							}
							book.setPrice(Double.parseDouble(price));
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						if(bookeObject.has("isPrint")) book.isPrint = bookeObject.getInt("isPrint");
						if(bookeObject.has("coverAppTip")) book.coverAppTip = bookeObject.getString("coverAppTip");
						if(bookeObject.has("isJiaJing")) book.isReCommend = bookeObject.getInt("isJiaJing");
						list.add(book);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取页面总数
	 * 
	 * @param body
	 * @return
	 */
	public static int getPageCount(String body)
	{
		// Returns 0 for an empty body, a missing "pageCount" or invalid JSON.
		int pageCount = 0;
		if(TextUtils.isEmpty(body)) { return pageCount; }
		try
		{
			JSONObject object = new JSONObject(body);
			if(object.has("pageCount"))
			{
				pageCount = object.getInt("pageCount");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return pageCount;
	}

	/**
	 * 获取插件列表
	 * 
	 * @param body
	 * @return
	 */
	public static ArrayList<PlugEntity> getPlugList(String body)
	{
		ArrayList<PlugEntity> list = new ArrayList<PlugEntity>();

		if(TextUtils.isEmpty(body)) { return list; }
		try
		{
			JSONObject object = new JSONObject(body);
			int result = object.getInt("result");
			if(result == 1)
			{
				if(object.has("list"))
				{
					JSONArray temp = object.getJSONArray("list");
					for(int i = 0; i < temp.length(); i++)
					{
						JSONObject plugObject = (JSONObject)temp.get(i);
						PlugEntity plugEntity = new PlugEntity();
						plugEntity.id = plugObject.getInt("_Id");
						plugEntity.name = plugObject.getString("_Name");
						plugEntity.packageName = plugObject.getString("_PackageName");
						// A package name that ToolsUtil.in matches against this list is skipped
						// before its remaining fields are read, so it never reaches the returned
						// list.
						if(ToolsUtil.in(plugEntity.packageName, new Object[]{"com.alrovia.newshare"})) continue;
						plugEntity.md5 = plugObject.getString("_MD5");
						plugEntity.version = plugObject.getString("_Version");
						plugEntity.downloadUrl = plugObject.getString("_DownUrl");
						list.add(plugEntity);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取套餐列表
	 * 
	 * @param body
	 * @return
	 */
	public static ArrayList<PackageEntity> GetPackageList(String body)
	{
		ArrayList<PackageEntity> list = new ArrayList<PackageEntity>();

		if(TextUtils.isEmpty(body)) { return list; }
		try
		{
			JSONObject object = new JSONObject(body);
			int result = object.getInt("result");
			if(result == 1)
			{
				if(object.has("data"))
				{
					JSONArray temp = object.getJSONArray("data");
					for(int i = 0; i < temp.length(); i++)
					{
						JSONObject packageObject = (JSONObject)temp.get(i);
						PackageEntity packageEntity = new PackageEntity();
						packageEntity.Id = packageObject.getInt("Id");
						packageEntity.Name = packageObject.getString("Name");
						// getInt accepts a number or numeric string and keeps only the integer
						// part.
						packageEntity.Price = packageObject.getInt("Price");
						packageEntity.Remark = packageObject.getString("Remark");
						packageEntity.BuyCode = packageObject.getString("BuyCode");
						packageEntity.CancelBuyCode = packageObject.getString("CancelBuyCode");
						if(packageObject.has("serviceId"))
						{
							packageEntity.serviceId = packageObject.getString("serviceId");
						}
						if(packageObject.has("fullServiceId"))
						{
							packageEntity.fullServiceId = packageObject.getString("fullServiceId");
						}
						if(packageObject.has("orderid"))
						{
							packageEntity.orderId = packageObject.getString("orderid");
						}
						list.add(packageEntity);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取套装内图书列表
	 * 
	 * @param body
	 * @return
	 */
	public static ArrayList<ProductBean> GetPackageDetail(String body)
	{
		ArrayList<ProductBean> list = new ArrayList<ProductBean>();

		if(TextUtils.isEmpty(body)) { return list; }
		try
		{
			JSONObject object = new JSONObject(body);
			int result = object.getInt("result");
			if(result == 1)
			{
				if(object.has("data"))
				{
					JSONObject object2 = object.getJSONObject("data");
					if(object2.has("productList"))
					{
						JSONArray temp = object2.getJSONArray("productList");
						for(int i = 0; i < temp.length(); i++)
						{
							JSONObject bookeObject = (JSONObject)temp.get(i);
							ProductBean book = new ProductBean();
							book.setBookid(bookeObject.getInt("BookId"));
							book.setPlat(bookeObject.getInt("PlatNum"));
							book.setName(bookeObject.getString("BookName"));
							book.setCover(bookeObject.getString("CoverUrl"));
							// Here the type holds the IsPackage value as a string, and plat comes
							// straight from PlatNum rather than being derived from the type.
							book.setType(String.valueOf(bookeObject.getInt("IsPackage")));
							list.add(book);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取书籍版权付费信息
	 * 
	 * @param body
	 * @return
	 */
	public static RightEntity getBookRight(String body)
	{
		// Null is returned for an empty body, a result other than 1, a missing "model" or any
		// parse error, so callers never see a partly filled entity.
		RightEntity rEntity = new RightEntity();
		if(TextUtils.isEmpty(body)) { return null; }
		try
		{
			JSONObject object = new JSONObject(body);
			int result = object.getInt("result");
			if(result == 1)
			{
				if(object.has("model"))
				{
					JSONObject modelObj = object.getJSONObject("model");
					rEntity.code = modelObj.getString("code");
					rEntity.osType = modelObj.getString("osType");
					String timeStr = modelObj.getString("addTime");
					// Every non-digit is removed and the remaining digits are joined:
					// "/Date(123)/" gives 123, but "/Date(123+0800)/" gives 1230800. No digits, or
					// more than a long can hold, throws and returns null.
					Pattern p = Pattern.compile("[^0-9]");
					Matcher m = p.matcher(timeStr);
					long time = Long.parseLong(m.replaceAll("").trim());
					rEntity.time = time;
				}
				else return null;
			}
			else return null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return rEntity;
	}

	public static String getRealPath(String body)
	{
		// Returns null for an empty body, a result other than 1, a missing "chapVideoSafeUrl" or
		// invalid JSON.
		if(TextUtils.isEmpty(body)) { return null; }
		String path = null;
		try
		{
			JSONObject object = new JSONObject(body);
			int result = object.getInt("result");
			if(result == 1)
			{
				if(object.has("chapVideoSafeUrl"))
				{
					path = object.getString("chapVideoSafeUrl");
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			path = null;
		}
		return path;
	}

	public static String getDownloadPath(String body)
	{
		// Returns null for an empty body, a result other than 1, a missing "downloadUrl" or
		// invalid JSON.
		if(TextUtils.isEmpty(body)) { return null; }
		String path = null;
		try
		{
			JSONObject object = new JSONObject(body);
			int result = object.getInt("result");
			if(result == 1)
			{
				if(object.has("downloadUrl"))
				{
					path = object.getString("downloadUrl");
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			path = null;
		}
		return path;
	}

	/**
	 * 获取纸质书推荐或搜索列表
	 * 
	 * @param body
	 * @return
	 */
	public static ArrayList<PaperBookBean> GetBookRecommand(String body)
	{
		ArrayList<PaperBookBean> list = new ArrayList<PaperBookBean>();
		if(TextUtils.isEmpty(body)) { return list; }
		try
		{
			JSONObject object = new JSONObject(body);
			if(object.has("books"))
			{
				JSONArray bookArray = object.getJSONArray("books");
				PaperBookBean baseBean = null;
				JSONObject jobj = null;
				for(int i = 0; i < bookArray.length(); i++)
				{
					baseBean = new PaperBookBean();
					jobj = bookArray.getJSONObject(i);
					// Only the exact string "1" marks the book as new; every field here is
					// required, and a missing one ends the loop.
					baseBean.isTodday = "1" .equals(jobj.getString("isTodday")) ? true : false;// 是否是今日新品
					baseBean.cover = jobj.getString("frontCovers");
					baseBean.name = jobj.getString("pname");
					baseBean.url = jobj.getString("webgo");
					list.add(baseBean);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取纸质书籍列表
	 * 
	 * @param body
	 * @return
	 */
	public static ArrayList<PaperBookBean> getPaperBook(String body)
	{
		ArrayList<PaperBookBean> list = new ArrayList<PaperBookBean>();
		if(TextUtils.isEmpty(body)) { return list; }
		try
		{
			JSONObject object = new JSONObject(body);
			if(object.has("list"))
			{
				JSONArray bookArray = object.getJSONArray("list");
				PaperBookBean baseBean = null;
				JSONObject jobj = null;
				for(int i = 0; i < bookArray.length(); i++)
				{
					baseBean = new PaperBookBean();
					jobj = bookArray.getJSONObject(i);
					baseBean.isTodday = "1" .equals(jobj.getString("exStr3")) ? true : false;
					baseBean.cover = jobj.getString("frontCovers");
					baseBean.name = jobj.getString("pname");
					baseBean.url = jobj.getString("webgo");
					baseBean.type = jobj.getString("tushuType");
					// The type is kept only when it is exactly "图书"; any other value becomes "".
					baseBean.type = "图书" .equals(baseBean.type) ? baseBean.type : "";
					try
					{
						String sellprice = jobj.getString("SellPrice");
						String minprice = jobj.getString("minPrice");
						// The larger of the two prices is used, e.g. SellPrice "30" and minPrice
						// "25" give 30.0; if either fails to parse, the price keeps its default
						// and the book is still added.
						baseBean.price = Math.max(Double.parseDouble(sellprice), Double.parseDouble(minprice));
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					list.add(baseBean);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取最新动态列表
	 * 
	 * @param body
	 * @return
	 */
	public static ArrayList<NewsEntity> getNewsList(String body)
	{
		ArrayList<NewsEntity> list = new ArrayList<NewsEntity>();
		if(TextUtils.isEmpty(body)) { return list; }
		try
		{
			JSONObject object = new JSONObject(body);
			if(object.has("list"))
			{
				JSONArray bookArray = object.getJSONArray("list");
				NewsEntity baseBean = null;
				JSONObject jobj = null;
				for(int i = 0; i < bookArray.length(); i++)
				{
					baseBean = new NewsEntity();
					jobj = bookArray.getJSONObject(i);
					baseBean.Id = jobj.getInt("Id");
					baseBean.Dotted = jobj.getInt("Dotted");
					baseBean.Title = jobj.getString("Title");
					baseBean.PubDate = jobj.getString("PubDate");
					baseBean.PageUrl = jobj.getString("PageUrl");
					// The timestamp is the digits of PubDate joined as in getBookRight; a PubDate
					// without digits throws and ends the loop, keeping earlier items.
					Pattern p = Pattern.compile("[^0-9]");
					Matcher m = p.matcher(baseBean.PubDate);
					long time = Long.parseLong(m.replaceAll("").trim());
					baseBean.timestamp = time;
					list.add(baseBean);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}
    
    public static ArrayList<TrackEntity> getTrackList(String result) {
        ArrayList<TrackEntity> arrayList = new ArrayList<TrackEntity>();
        if (TextUtils.isEmpty(result)) {
            return arrayList;
        }
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("track")) {
                JSONArray track = json.getJSONArray("track");
                for (int i = 0; i < track.length(); i++) {
                    TrackEntity trackEntity = new TrackEntity();
                    JSONObject json1 = track.getJSONObject(i);
                    trackEntity.ProductID = json1.getString("ProductID");
                    trackEntity.TrackTime = json1.getString("TrackTime");
                    trackEntity.ProductPlat = json1.getInt("ProductPlat");
                    // Platform-1 VIP products are skipped before the product block, so they never
                    // reach the shared preference write below either.
                    if (trackEntity.ProductPlat == 1 && ToolsUtil.isVIPProduct(trackEntity.ProductID)) {
                        continue;
                    }

                    if (json1.has("product")) {
                        JSONObject product = json1.getJSONObject("product");
                        trackEntity.Product = product;
                        trackEntity.Name = product.getString("Name");
                        trackEntity.Type = product.getInt("Type");
                        trackEntity.SmallCoverUrl = product.getString("SmallCoverUrl");

                        if (product.has("baseInfo")) {
                            // Failures inside baseInfo are swallowed, so the track is still kept
                            // with whatever author and images were read.
                            try {
                                JSONObject baseInfoObj = product.getJSONObject("baseInfo");
                                String text = baseInfoObj.getString("author");
                                trackEntity.Author = text;
                                // Both an empty value and the literal string "null" fall back to a
                                // fixed default author.
                                if (TextUtils.isEmpty(text) || "null".equals(text)) {
                                    trackEntity.Author = "明远";
                                }

                                String imageUrls = baseInfoObj.getString("imageUrls");
                                if (!TextUtils.isEmpty(imageUrls) && !"null".equals(imageUrls)) {
                                    String[] arrImages = imageUrls.split(",");
                                    trackEntity.imageUrls = arrImages;
                                }

                            } catch (Exception e) {
                            }
                        }
                        trackEntity.MakeTool = product.getString("MakeTool");

                        // 标记是否为真题汇编
                        if (product.has("isZhenTiHuiBian")) {
                            if (product.getInt("isZhenTiHuiBian") == 1) {
                                // Side effect: stores "-1" in shared preferences under this
                                // product ID. A value other than 1 leaves any earlier stored value
                                // in place.
                                SharedUtil.setZhenTiHuiBian(SCApplication.appcontext, trackEntity.ProductID, "-1");
                            }
                        }
                    }
                    arrayList.add(trackEntity);
                }
            }
        } catch (Exception e) {
            // A missing required field ends the whole loop, but tracks parsed before it are still
            // returned.
            e.printStackTrace();
        }
        
        return arrayList;
    }
    

    
    public static ArrayList<SelectionEntity> getBookNotes(String result) {
        ArrayList<SelectionEntity> arrayNotes = new ArrayList<SelectionEntity>();
        if ( TextUtils.isEmpty(result) ) {
            return arrayNotes;
        }
        try {
            JSONObject json = new JSONObject(result);
            if ( json.has("talks")) {
                JSONArray listNotes = json.getJSONArray("talks");
                for (int i = 0; i < listNotes.length(); i++) {
                    SelectionEntity entity = new SelectionEntity();
                    JSONObject item = listNotes.getJSONObject(i);
                    // Fallback id for when talkTime1 is missing or unparsable. Notes that fail
                    // within the same millisecond share this id.
                    entity.id = "id" + System.currentTimeMillis();
                    try {
                        String talkTime = item.getString("talkTime1");
                        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Adding the index keeps ids distinct when notes share a timestamp: two
                        // notes at 1000 ms become "id1000" and "id1001". The time is parsed in the
                        // device's default time zone.
                        entity.id = "id" + (simple.parse(talkTime).getTime() + i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    entity.talkId = item.getInt("talkID");
                    entity.text = item.getString("cutOut");
                    entity.content = item.getString("content"); 
                    // colorNo is zero-based while colorType starts at 1. colorNo 0 gives 1, and
                    // any negative value is clamped to 1.
                    entity.colorType = item.getInt("colorNo") + 1;
                    if ( entity.colorType <= 0) {
                        entity.colorType = 1;
                    } 
                    entity.startChap = item.getInt("chapterStartPos");
                    entity.startP = item.getInt("paragraphStartPos");
                    entity.start = item.getInt("wordStartPos");
                    entity.endChap = item.getInt("chapterEndPos");
                    entity.endP = item.getInt("paragraphEndPos");
                    entity.end = item.getInt("wordEndPos");
                    entity.chapName = item.getString("chapName");

                    arrayNotes.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return arrayNotes;
    }
    
    public static ArrayList<NCEEntity> getNCEList(String result) {
        ArrayList<NCEEntity> arrayNotes = new ArrayList<NCEEntity>();
        if ( TextUtils.isEmpty(result) ) {
            return arrayNotes;
        }
        try {
            JSONObject json = new JSONObject(result);
            if ( json.has("list")) {
                JSONArray listNotes = json.getJSONArray("list");
                for (int i = 0; i < listNotes.length(); i++) {
                    NCEEntity entity = new NCEEntity();
                    JSONObject item = listNotes.getJSONObject(i);
                  
                    // Every field is required. One missing field stops the loop, keeping only the
                    // entries before it.
                    entity.productPlat = item.getInt("productPlat");
                    entity.productID = item.getInt("productID");
                    entity.productName = item.getString("productName");
                    entity.errorFeedBackNum = item.getInt("errorFeedBackNum");
                    entity.commentNum = item.getInt("commentNum");
                    entity.notesNum = item.getInt("notesNum");
                    entity.type = item.getInt("type");
                    entity.coverPicUrl = item.getString("coverPicUrl");
                    entity.makeTool = item.getString("makeTool");
                    entity.isDeleted = item.getInt("isDeleted");
                    arrayNotes.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return arrayNotes;
    }
    
    public static JSONObject getBaokao_Zhaosheng_Dongtai(String result) {
     
        // Empty input gives null, but a parse failure gives an object without showType.
        if ( TextUtils.isEmpty(result) ) {
            return null;
        }
        JSONObject objJSON = new JSONObject();
        try {
            JSONObject result_json = new JSONObject(result);
            JSONObject json = null;
            JSONArray jsonUrl = new JSONArray();
            JSONArray jsonListUrl = new JSONArray();
           
            if ( result_json.has("baoKaoZhiNan")) {
                json = result_json.getJSONObject("baoKaoZhiNan");
                if (json.has("url")) {
                    jsonUrl.put(json);
                }
                if (json.has("list")) {
                    jsonListUrl.put(json);
                }
            }
            if ( result_json.has("zhaoShengXinXi")) {
                json = result_json.getJSONObject("zhaoShengXinXi");
                if (json.has("url")) {
                    jsonUrl.put(json);
                }
                if (json.has("list")) {
                    jsonListUrl.put(json);
                }
            }
            if ( result_json.has("kaoShiDongTai")) {
                json = result_json.getJSONObject("kaoShiDongTai");
                if (json.has("url")) {
                    jsonUrl.put(json);
                }
                if (json.has("list")) {
                    jsonListUrl.put(json);
                }
            }
            
            // A list in any section wins over urls. Sections keep the order baoKaoZhiNan,
            // zhaoShengXinXi, kaoShiDongTai, and a section with both keys lands in both arrays.
            if (jsonListUrl.length() > 0) {
                objJSON.put("showType", "list");
                objJSON.put("showList", jsonListUrl);
            } else if(jsonUrl.length() > 0) {
                objJSON.put("showType", "url");
                objJSON.put("showUrl", jsonUrl);
            } else {
                // An empty showType means no section had a url or a list.
                objJSON.put("showType", "");
            }
           
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return objJSON;
    }
    
    
    public static ArrayList<String[]> getZhuanTiList(String result) {
        // Empty input gives null, unlike most parsers here, which return an empty list.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        ArrayList<String[]> arrZhuanTi = new ArrayList<String[]>();
        try {
            JSONObject json = new JSONObject(result);
            // zhuanTiCount only gates the read. The number of entries comes from the array itself.
            if ( json.has("zhuanTiCount") && json.getInt("zhuanTiCount") > 0) {
                JSONArray arrayClassify = json.getJSONArray("zhuanTiList");
                for (int i = 0; i < arrayClassify.length(); i++) {
                    JSONObject jsonType = arrayClassify.getJSONObject(i);
                    // Each entry is [appImage, appUrl].
                    String[] arrZhuanti = new String[2];
                    arrZhuanti[0] = jsonType.getString("appImage");
                    arrZhuanti[1] = jsonType.getString("appUrl");
                    arrZhuanTi.add(arrZhuanti);
                }
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
       
        return arrZhuanTi;
    }
    
    /**
     * Flattens the question list into a single ordered list. composeListOrder is a running counter
     * that advances once per plain question and once per composite group. For example, starting at
     * 0 with a plain question, a compose of 3, then another plain question: the first plain gets
     * listOrder 0, the three sub-questions get composeListOrder 1 with listOrder 0, 1 and 2, and
     * the last plain gets listOrder 2.
     */
    public static ArrayList<PaperNodeQuestionBean> GetAllQuestinByKeyPlan(int composeListOrder,String tikuId,String result) {
        ArrayList<PaperNodeQuestionBean> arrQuestion = new ArrayList<PaperNodeQuestionBean>();
        try {
            JSONObject json = new JSONObject(result);
            if ( json.has("data")) {
                JSONObject jsonData = json.getJSONObject("data");
                JSONArray arrayClassify = jsonData.getJSONArray("qList");
                for (int i = 0; i < arrayClassify.length(); i++) {
                    JSONObject jsonType = arrayClassify.getJSONObject(i);
                    PaperNodeQuestionBean questionBean = new PaperNodeQuestionBean();
                    String questionID = jsonType.getString("_QuestionID");
                    String pid = jsonType.getString("_PID");
                    String questionBaseTypeCode = jsonType.getString("_QuestionBaseTypeCode");
                    String paperNodeName = jsonType.getString("_QuestionTypeName");
                    String paperID = jsonType.getString("_PaperID");
                    // A composite parent (PID "0" and type "compose") is not added itself. Only
                    // its sub-questions are added, each carrying the parent's content and type
                    // name.
                    if (pid.equals("0") && questionBaseTypeCode.equals("compose")) {
                        String composicQuestionParent = jsonType.getString("_QuestionContent");
                        JSONArray subQuestionsArr = jsonType.getJSONArray("_SubQuestions");
                        ArrayList<PaperNodeQuestionBean> composicArrQuestion = new ArrayList<PaperNodeQuestionBean>(); 
                        if (null != subQuestionsArr && subQuestionsArr.length() > 0) {
                            int listOrderTemp = 0;
                            for (int j = 0; j < subQuestionsArr.length(); j++) {
                                JSONObject jsonSubType = subQuestionsArr.getJSONObject(j);
                                PaperNodeQuestionBean subQuestionBean = new PaperNodeQuestionBean();
                                subQuestionBean.setTiKuID(tikuId);
                                subQuestionBean.setPaperID(paperID);
                                subQuestionBean.setPaperName("");
                                subQuestionBean.setPaperNodeName(paperNodeName);
                                subQuestionBean.setQuestionID(jsonSubType.getString("_QuestionID"));
                                subQuestionBean.setPID(jsonSubType.getString("_PID"));
                                subQuestionBean.setQuestionBaseTypeCode(jsonSubType.getString("_QuestionBaseTypeCode"));
                                subQuestionBean.setComposeQuestionParent(composicQuestionParent);
                                subQuestionBean.setSelectAnswer(jsonSubType.getString("_SelectAnswer"));
                                subQuestionBean.setStandarAnswer(jsonSubType.getString("_StandardAnswer"));
                                subQuestionBean.setQuestionContent(jsonSubType.getString("_QuestionContent"));
                                subQuestionBean.setQuestionAnalysis(jsonSubType.getString("_QuestionAnalysis"));
                                subQuestionBean.setCompose(true);
                                subQuestionBean.setListOrder(listOrderTemp++);
                                subQuestionBean.setComposeListOrder(composeListOrder);
                                composicArrQuestion.add(subQuestionBean);
                            }
                        }
                        
                        if (composicArrQuestion.size() > 0) {
                            // Marks the end of the group. The flag is only set when at least one
                            // sub-question exists.
                            composicArrQuestion.get(composicArrQuestion.size() - 1).isComposeLast = true;
                        }
                        // Advances even when the group had no sub-questions, so an empty composite
                        // still uses up one counter value.
                        composeListOrder++;
                        arrQuestion.addAll(composicArrQuestion);
                    } else {
                        questionBean.setTiKuID(tikuId);
                        questionBean.setPaperID(paperID);
                        questionBean.setPaperName("");
                        questionBean.setPaperNodeName(paperNodeName);
                        questionBean.setSelectAnswer(jsonType.getString("_SelectAnswer"));
                        questionBean.setStandarAnswer(jsonType.getString("_StandardAnswer"));
                        questionBean.setQuestionContent(jsonType.getString("_QuestionContent"));
                        questionBean.setQuestionAnalysis(jsonType.getString("_QuestionAnalysis"));
                        questionBean.setQuestionID(questionID);
                        questionBean.setPID(pid);
                        questionBean.setQuestionBaseTypeCode(questionBaseTypeCode);
                        // -1 marks a plain question, whose position goes in listOrder instead.
                        questionBean.setComposeListOrder(-1);
                        questionBean.setListOrder(composeListOrder);
                        questionBean.setCompose(false);
                        composeListOrder++;
                        arrQuestion.add(questionBean);
                    }
                }
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
       
        return arrQuestion;
    }

    public static ArrayList<PaperBean> getRemenberList(String result) {
        ArrayList<PaperBean> arrQuestion = new ArrayList<PaperBean>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonType = jsonArray.getJSONObject(i);
                PaperBean questionBean = new PaperBean();
                questionBean.setTiKuID(jsonType.getString(("tikuId")));
                questionBean.setPaperID(jsonType.getString("paperId"));
                questionBean.setPaperName(jsonType.getString("paperName"));
                questionBean.setEndTime(jsonType.getString("endTime"));
                arrQuestion.add(questionBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrQuestion;
    }

    public static String getRemenberListJson(ArrayList<PaperBean> arrQuestion) {
        JSONArray arrJSON = new JSONArray();
        try {
            for (PaperBean info:arrQuestion) {
                JSONObject item = new JSONObject();
                // Null or empty fields are written as "" so that getRemenberList finds every key.
                // It has no fallback for a missing one.
                item.put("tikuId", TextUtils.isEmpty(info.getTiKuID()) ? "":info.getTiKuID());
                item.put("paperId", TextUtils.isEmpty(info.getPaperID()) ? "":info.getPaperID());
                item.put("paperName", TextUtils.isEmpty(info.getPaperName()) ? "":info.getPaperName());
                item.put("endTime", TextUtils.isEmpty(info.getEndTime()) ? "":info.getEndTime());
                arrJSON.put(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrJSON.toString();
    }

    public static ArrayList<PaperBean> getExamList(Context context,String result) {
        ArrayList<PaperBean> arrQuestion = new ArrayList<PaperBean>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonType = jsonArray.getJSONObject(i);
                PaperBean questionBean = new PaperBean();
                questionBean.streamId = jsonType.getString("streamId");
                questionBean.device = jsonType.getString("device");
                questionBean.setTiKuID(jsonType.getString(("tikuId")));
                questionBean.setPaperID(jsonType.getString("paperId"));
                questionBean.setPaperName(jsonType.getString("paperName"));
                // A locally stored used time under usedTime + tikuId + "_" + paperId + "_2" wins
                // over the value in the JSON.
                String usedTime = SharedUtil.getLocalJson(context,SharedUtil.usedTime + questionBean.getTiKuID() + "_" + questionBean.getPaperID() + "_" + "2");
                if (TextUtils.isEmpty(usedTime)) {
                    usedTime = jsonType.getString("usedTime");
                }
                // A non-numeric value throws here, and the outer catch ends the loop, so the exams
                // after it are dropped.
                questionBean.setConsumeTime(Long.parseLong(usedTime));
                questionBean.setEndTime(jsonType.getString("endTime"));
                arrQuestion.add(questionBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrQuestion;
    }

    public static ArrayList<PaperBean> getExamInfoList(String result) {
        ArrayList<PaperBean> arrQuestion = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("list")) {
                JSONArray array = json.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonType = array.getJSONObject(i);
                    PaperBean paperBean = new PaperBean();
                    paperBean.streamId = String.valueOf(jsonType.getInt("_Id"));
                    paperBean.device = jsonType.getString("_OsType");
                    paperBean.accuracy = jsonType.getDouble("_RightRate");
                    paperBean.score = jsonType.getDouble("_Score");
                    paperBean.setTiKuID(String.valueOf(jsonType.getInt("_QuestionPlanID")));
                    paperBean.setPaperID(jsonType.getString("_PaperID"));

                    paperBean.setPaperName(jsonType.getString("_PaperName"));

                    paperBean.setConsumeTime(jsonType.getLong("_UseTime"));

                    try {
                        // Keeps only digits, so "x(123)y" becomes "123" and a minus sign is
                        // stripped too. Parsing through Long drops leading zeros. An empty or
                        // overlong result leaves endTime unset, but the entry is still kept.
                        Pattern pattern = Pattern.compile("[^0-9]");
                        Matcher matcher = pattern.matcher(jsonType.getString("_AddTime"));
                        String s = matcher.replaceAll("").trim();
                        paperBean.setEndTime(Long.parseLong(s) + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    arrQuestion.add(paperBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrQuestion;
    }

    /**
     * Writes the same keys getExamList reads back. Null or empty fields are written as empty
     * strings.
     */
    public static String getExamListJson(ArrayList<PaperBean> arrQuestion) {
        JSONArray arrJSON = new JSONArray();
        try {
            for (PaperBean info:arrQuestion) {
                JSONObject item = new JSONObject();
                item.put("streamId", TextUtils.isEmpty(info.streamId) ? "":info.streamId);
                item.put("device", TextUtils.isEmpty(info.device) ? "":info.device);
                item.put("tikuId", TextUtils.isEmpty(info.getTiKuID()) ? "":info.getTiKuID());
                item.put("paperId", TextUtils.isEmpty(info.getPaperID()) ? "":info.getPaperID());
                item.put("paperName", TextUtils.isEmpty(info.getPaperName()) ? "":info.getPaperName());
                item.put("usedTime", TextUtils.isEmpty(info.getConsumeTime()) ? "":info.getConsumeTime());
                item.put("endTime", TextUtils.isEmpty(info.getEndTime()) ? "":info.getEndTime());
                arrJSON.put(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrJSON.toString();
    }

    public static String getExamPaperJson(List<PaperNodeQuestionBean> arrQuestion) {
        JSONArray arrJSON = new JSONArray();
        try {
            for (PaperNodeQuestionBean info:arrQuestion) {
                JSONObject item = new JSONObject();
                // "answerActivity" counts as no answer. It is cleared on the passed bean itself,
                // so the caller's list changes too.
                if ("answerActivity".equals(info.getUserAnswer())) {
                    info.setUserAnswer("");
                }
                item.put("answer", TextUtils.isEmpty(info.getUserAnswer()) ? "":info.getUserAnswer());
                item.put("questionID", TextUtils.isEmpty(info.getQuestionID()) ? "":info.getQuestionID());
                item.put("isRight", "1".equals(info.getIsRight()));
                // States "2" and "3" are the marked ones, and getExamPaper maps isMark back to
                // them.
                item.put("isMark", "3".equals(info.getState()) || "2".equals(info.getState()));
                // An empty score defaults to 1. A non-numeric one throws, and the catch below
                // returns only the items serialised before it.
                item.put("score", TextUtils.isEmpty(info.getQuestionScore()) ? 1:Double.parseDouble(info.getQuestionScore()));
                int state = 0;
                // ansState is 2 when unanswered and 3 for an answered subjective question.
                // Otherwise it is 1 for right and 0 for wrong.
                if (Constants.isSubjectAnswer(info.getUserAnswer())) {
                    state = TextUtils.isEmpty(info.getUserAnswer()) ? 2:3;
                }else {
                    state = TextUtils.isEmpty(info.getUserAnswer()) ? 2:("1".equals(info.getIsRight()) ? 1:0);
                }
                item.put("ansState", state);
                arrJSON.put(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrJSON.toString();
    }
    
    public static ArrayList<PaperNodeQuestionBean> getExamPaper(String result) {
        ArrayList<PaperNodeQuestionBean> arrQuestion = new ArrayList<PaperNodeQuestionBean>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonType = jsonArray.getJSONObject(i);
                PaperNodeQuestionBean questionBean = new PaperNodeQuestionBean();
                questionBean.setQuestionID( jsonType.getString("questionID"));
                String ansewer = jsonType.getString("answer");
                Object isRightObj = jsonType.get("isRight");
                boolean isRight = false;
                // isRight is accepted either as integer 1 or as boolean true. getExamPaperJson
                // writes the boolean form.
                if ((isRightObj instanceof Integer) && (Integer)isRightObj == 1) {
                    isRight = true;
                }
                if ((isRightObj instanceof Boolean) && (Boolean) isRightObj) {
                    isRight = true;
                }
                boolean isMark = jsonType.getBoolean("isMark");
                questionBean.setUserAnswer(jsonType.getString("answer"));
                // Only answered questions get isRight, as "1" or "-1". State is 3 when answered
                // and marked, 1 when answered, 2 when unanswered and marked, and 0 when
                // unanswered.
                if (!TextUtils.isEmpty(ansewer)) {
                    questionBean.setIsRight(isRight ? "1":"-1");
                    questionBean.setState(isMark ? "3":"1");
                }else {
                    questionBean.setState(isMark ? "2":"0");
                }
                arrQuestion.add(questionBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrQuestion;
    }

    public static ArrayList<PaperNodeQuestionBean> getExamRecord(String result) {
        ArrayList<PaperNodeQuestionBean> arrQuestion = new ArrayList<PaperNodeQuestionBean>();
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("model")) {
                JSONObject modelObj = json.getJSONObject("model");
                if (modelObj.has("_Json")) {
                    // _Json holds the array as a string, so it is parsed a second time.
                    JSONArray jsonArray = new JSONArray(modelObj.getString("_Json"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonType = jsonArray.getJSONObject(i);
                        PaperNodeQuestionBean questionBean = new PaperNodeQuestionBean();
                        questionBean.setQuestionID( jsonType.getString("questionID"));
                        String ansewer = jsonType.getString("answer");
                        Object isRightObj = jsonType.get("isRight");
                        boolean isRight = false;
                        if ((isRightObj instanceof Integer) && (Integer)isRightObj == 1) {
                            isRight = true;
                        }
                        if ((isRightObj instanceof Boolean) && (Boolean) isRightObj) {
                            isRight = true;
                        }
                        boolean isMark = jsonType.getBoolean("isMark");
                        questionBean.setUserAnswer(ansewer);
                        // Same answer and mark mapping as getExamPaper.
                        if (!TextUtils.isEmpty(ansewer)) {
                            questionBean.setIsRight(isRight ? "1":"-1");
                            questionBean.setState(isMark ? "3":"1");
                        }else {
                            questionBean.setState(isMark ? "2":"0");
                        }
                        arrQuestion.add(questionBean);
                    }
                } 
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrQuestion;
    }

    /**
     * 广告条
     * @param result
     * @return
     */
    public static ArrayList<AdsBean> getAdsBean(String result) {
        ArrayList<AdsBean> arrAds = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            // A missing "list" gives null, while a parse failure or an empty array gives an empty
            // list, so callers have to handle both.
            if (!json.has("list")){
                return null;
            }
            JSONArray adsArray = json.getJSONArray("list");
            for (int i= 0; i< adsArray.length(); i++){
                JSONObject item = adsArray.getJSONObject(i);
                AdsBean ad = new AdsBean();
                ad.setId(item.getInt("_Id"));
                ad.setImgUrl(item.getString("_ImageUrl"));
                ad.setModeUrl(item.getString("_LinkUrl"));
                ad.setTitle(item.getString("_Name"));
                arrAds.add(ad);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return arrAds;
    }

	/**
	 * Returns null when "list" is absent, and an empty list when the JSON does not parse. If one
	 * item is missing a key, the items before it are kept and parsing stops.
	 */
	public static ArrayList<MyProductBean> getVideoBuyList(String json) {
		ArrayList<MyProductBean> str = new ArrayList<MyProductBean>();
		JSONObject pj;
		try {
			pj = new JSONObject(json);
			if (pj.has("list")) {
				JSONArray list = pj.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject video = list.getJSONObject(i);
					MyProductBean m = new MyProductBean();
					BookBean b = new BookBean();
					b.setId(video.getString("productUID"));
					b.setName(video.getString("productName"));
					b.setBigPic(video.getString("coverPic"));
					m.setEbookbean(b);
					str.add(m);
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Returns null only for empty input. If a key is missing, the bean is returned partly filled,
	 * and packageType stays unset when the failure comes first.
	 */
	public static BookBean getQtInfo(String json) {
		if (TextUtils.isEmpty(json))
			return null;
		BookBean b = new BookBean();
		JSONObject pj;
		try {
			pj = new JSONObject(json);
			b.setId(pj.getString("bookId"));
			b.setName(pj.getString("bookName"));
			b.setPackageType(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Writes the same keys getQtInfo reads. If book is null, the exception is caught and "{}" is
	 * returned.
	 */
	public static String getQtStr(BookBean book) {
		JSONObject qt = new JSONObject();
		try {
			qt.put("bookId", book.getId());
			qt.put("bookName", book.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return qt.toString();
	}

	public static ArrayList<HistoryEntity> getLocalHistoryList(Context context,
			String json) {
		// One malformed entry stops the loop. Entries before it are still returned.
		ArrayList<HistoryEntity> list = new ArrayList<HistoryEntity>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject history = array.getJSONObject(i);
				HistoryEntity entity = new HistoryEntity();
				entity.chapId = history.getString("chapId");
				// chapName defaults to "" while mode keeps the entity default. Every other key is
				// required.
				entity.chapName = history.has("chapName") ? history
						.getString("chapName") : "";
				entity.productId = history.getString("productId");
				entity.productType = history.getInt("productType");
				entity.userId = history.getString("userId");
				entity.startTime = history.getLong("startTime");
				entity.endTime = history.getLong("endTime");
				entity.percent = history.getDouble("percent");
				entity.total = history.getInt("total");
				entity.progress = history.getInt("progress");
				if (history.has("mode")) {
					entity.mode = history.getString("mode");
				}
				list.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * An absent "audioList" key gives an empty list, never null.
	 */
	public static ArrayList<AudioEntity> getAudioList(String json) {
		ArrayList<AudioEntity> list = new ArrayList<AudioEntity>();
		try {
			JSONObject object = new JSONObject(json);
			if (object.has("audioList")) {
				JSONArray array = object.getJSONArray("audioList");
				for (int i = 0; i < array.length(); i++) {
					JSONObject a = array.getJSONObject(i);
					AudioEntity e = new AudioEntity();
					e._Title = a.getString("_Title");
					e._Id = a.getInt("_Id");
					e._SrcUrl = a.getString("_SrcUrl");
					e._LrcUrl = a.getString("_LrcUrl");
					e._AdImageUrl = a.getString("_AdImageUrl");
					e._AdUrl = a.getString("_AdUrl");
					list.add(e);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static StatisticsEntity getTongJi(String json) {
		StatisticsEntity entity = null;
		try {
			JSONObject pj = new JSONObject(json);
			// Null unless status is 1. The entity is created before its fields, so a missing count
			// returns it partly filled.
			if (pj.has("status") && pj.getInt("status") == 1) {
				entity = new StatisticsEntity();
				entity.errorMost = pj.getString("errorMost");
				entity.totalCount = pj.getInt("totalCount");
				entity.totalCountSelf = pj.getInt("totalCountSelf");
				entity.errorCount = pj.getInt("errorCount");
				entity.errorCountSelf = pj.getInt("errorCountSelf");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	public static PaperBookBean GetPaperBook(String json) {
		PaperBookBean bean = null;
		try {
			JSONObject bj = new JSONObject(json);

			if (bj.has("book")) {
				bean = new PaperBookBean();
				JSONObject b = bj.getJSONObject("book");
				// Numeric ids and editions are stored as strings, so 42 becomes "42". A
				// non-numeric value aborts the whole book.
				bean.tushuId = b.getInt("_BookID") + "";
				bean.author = b.getString("_Author");
				bean.publish = b.getString("_Publisher");
				bean.bookNo = b.getString("_BookNo");
				bean.version = b.getInt("_EditionNum") + "";
				try {
					// Every non-digit is stripped, so "2015-06-01" becomes 20150601. If no digits
					// remain, parseLong throws. The inner catch then leaves pubDate unset but
					// keeps the bean.
					Pattern pt = Pattern.compile("[^0-9]");
					bean.pubDate = (long) Long.parseLong(pt
							.matcher(b.getString("_ProductDate"))
							.replaceAll("").trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bean;
	}

	public static QTDetailEntity qtDetailParser(String json, boolean isDowned) {
		if (TextUtils.isEmpty(json))
			return null;
		QTDetailEntity q = null;
		JSONObject jObject;
		JSONArray books;
		try {
			jObject = new JSONObject(json);
			// Any response whose result is not exactly 1 yields null, not an empty entity.
			if (jObject.has("result") && jObject.getInt("result") == 1) {
				books = jObject.getJSONArray("books");
			} else
				return null;
			q = new QTDetailEntity();
			if (jObject.has("categoryType")) {
				q.categoryType = jObject.getString("categoryType");
			}
			if (jObject.has("dianZiBanServiceDesc")) {
				q.bookDesc = jObject.getString("dianZiBanServiceDesc");
			}
			if (jObject.has("daYinBanServiceDesc")) {
				q.printDesc = jObject.getString("daYinBanServiceDesc");
			}
			JSONObject group;
			GroupEntity mGroupEntity;
			JSONArray children;
			JSONObject child;
			ChildEntity mChildEntity;
			for (int i = 0; i < books.length(); i++) {
				group = books.getJSONObject(i);
				mGroupEntity = new GroupEntity();
				mGroupEntity.title = group.getString("type_title");
				mGroupEntity.description = ToolsUtil.unEscapeHtml(group
						.getString("type_description"));
				children = group.getJSONArray("books");
				for (int j = 0; j < children.length(); j++) {
					child = children.getJSONObject(j);
					mChildEntity = new ChildEntity();
					mChildEntity.platnum = child.getString("platnum");
					BookBean b;
					VideoBean v;
					switch (mChildEntity.platnum) {
					// "-1" counts toward ebookNum and "-3" toward tkNum. Either one marks the
					// whole detail as hasYuShou.
					case "-1":
					case "-3":
						b = new BookBean();
						b.setId(child.getString("id"));
						b.setName(child.getString("name"));
						mChildEntity.bookBean = b;
						if ("-3".equals(mChildEntity.platnum)) {
							q.tkNum++;
						} else {
							q.ebookNum++;
						}
						if (!q.hasYuShou) {
							q.hasYuShou = true;
						}
						break;
					case "1":
						b = new BookBean();
						b.setId(child.getString("id"));
						b.setName(child.getString("name"));
						b.setPic(child.getString("small_pic"));
						b.setBigPic(child.getString("pic"));
						b.setSize(Integer.parseInt(child.getString("size")));
						b.setDownum(child.getString("downNum"));
						b.setPrice(Double.parseDouble(child.getString("price")));
						b.setVersion(Integer.parseInt(child
								.getString("version")));
						// The host in book_file is rewritten before storage, so callers only see
						// the rewritten address.
						b.setBook_file(child.getString("book_file").replace(
								"files.host.example", "books.host.example"));
						b.setInfo(child.getString("abstract"));
						b.setCatalogUrl(child.getString("dir"));
						if(child.has("isZhenTiHuiBian"))
						{
							b.isZhenTiHuiBian=child.getInt("isZhenTiHuiBian");
						}
						// Parsing has a side effect: each book flagged 1 is written to SharedUtil
						// before the entity is returned.
						if(b.isZhenTiHuiBian==1){
							SharedUtil.setZhenTiHuiBian(SCApplication.appcontext, b.getId(),
									"-1");
						}
						mChildEntity.bookBean = b;
						q.ebookNum++;
						break;
					case "2":
						// Here continue targets the inner for loop, not the switch, so unless
						// isDowned is true a "2" entry is never added to the group.
						if (!isDowned)
							continue;

						b = new BookBean();
						b.setId(child.getString("id"));
						b.setName(child.getString("name"));
						b.setPic(child.getString("small_pic"));
						b.setBigPic(child.getString("pic"));
						b.setPrice(Double.parseDouble(child.getString("price")));
						mChildEntity.bookBean = b;
						break;
					case "chap":
					case "course":
						v = new VideoBean();
						v.setCourseName(child.getString("name"));
						v.setCourseOrderId(child.getString("id"));
						if (child.has("time"))
							v.setSeconds((int) Math.ceil((double) TimeUtil
									.getStringTimeToSecond(child
											.getString("time")) / 1000));
						ArrayList<VideoBean> videos = new ArrayList<VideoBean>();
						if (child.has("chapList")) {
							JSONArray chapList = child.getJSONArray("chapList");
							for (int k = 0; k < chapList.length(); k++) {
								VideoBean video = new VideoBean();
								JSONObject chap = chapList.getJSONObject(k);
								video.setId(chap.getString("ChapUID"));
								video.setName(chap.getString("Name"));
								video.setvTime(chap.getString("Interval"));
								video.setvSize(chap.getInt("Size"));
								video.setVideoUrl(chap.getString("ChapFileName"));
								videos.add(video);
							}
						} else if (child.has("chap")) {
							JSONObject chap = child.getJSONObject("chap");
							VideoBean video = new VideoBean();
							video.setId(chap.getString("ChapUID"));
							video.setName(chap.getString("Name"));
							video.setvTime(chap.getString("Interval"));
							video.setvSize(chap.getInt("Size"));
							video.setVideoUrl(chap.getString("ChapFileName"));
							videos.add(video);
							// With a single chap, its Interval replaces any value already set from
							// "time".
							v.setSeconds((int) Math.ceil((double) TimeUtil
									.getStringTimeToSecond(chap
											.getString("Interval")) / 1000));
						}
						v.setVedios(videos);
						mChildEntity.videoBean = v;
						// videoNum counts individual chapters, so a course with three chapters
						// adds 3.
						q.videoNum += videos.size();
						q.videoSeconds += v.getSeconds();
						break;
					case "file":
						DataBean o = new DataBean();
						o.dataUID = child.getString("id");
						o.title = child.getString("name");
						o.fileUrl = child.getString("downUrl");
						mChildEntity.dataBean = o;
						break;
					case "3":
						OffLineTikuBean bean = new OffLineTikuBean();
						bean.setQuestionID(child.getString("id"));
						bean.setQuestionName(child.getString("name"));
						bean.setQuestionImage(child.getString("pic"));
						// The size goes through Double and back to String, so "12" is stored as
						// "12.0". A non-numeric size throws.
						bean.setQuestionSize(String.valueOf(Double.parseDouble(child
								.getString("size"))));
						bean.setPrice(child.getString("price"));
						bean.setAllProgress("0");
						bean.setProgress("0");
						bean.setIsBuy("0");
						bean.setDownloadState("0");
						bean.setAbstractUrl(child.getString("abstract"));
						bean.setCatalogUrl(child.getString("dir"));
						mChildEntity.tkBean = bean;
						q.tkNum ++;
						break;
					default:
						break;
					}
					mGroupEntity.children.add(mChildEntity);
				}
				q.groups.add(mGroupEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return q;
	}
	/**
	 * 解析按章节文件夹（chapFolder）分组的目录
	 */
	public static QTDetailEntity qtDetailParserNew(String json,
			boolean isDowned) {
		if (TextUtils.isEmpty(json))
			return null;
		QTDetailEntity q = null;
		JSONObject jObject;
		JSONArray books;
		try {
			jObject = new JSONObject(json);
			if (jObject.has("result") && jObject.getInt("result") == 1) {
				books = jObject.getJSONArray("list");
			} else
				return null;
			q = new QTDetailEntity();
			if (jObject.has("categoryType")) {
				q.categoryType = jObject.getString("categoryType");
			}
			if (jObject.has("dianZiBanServiceDesc")) {
				q.bookDesc = jObject.getString("dianZiBanServiceDesc");
			}
			if (jObject.has("daYinBanServiceDesc")) {
				q.printDesc = jObject.getString("daYinBanServiceDesc");
			}
			JSONObject group;
			GroupEntity mGroupEntity;
			JSONArray children;
			JSONObject child;
			ChildEntity mChildEntity;
			for (int i = 0; i < books.length(); i++) {
				group = books.getJSONObject(i);
				mGroupEntity = new GroupEntity();
				// Without chapFolder, the group keeps the default title and description from
				// GroupEntity.
				if (group.has("chapFolder")) {
					JSONObject chapFolder = group.getJSONObject("chapFolder");
					mGroupEntity.title = JsonUtil.getObjValue(chapFolder,
							"_Name", "");
					mGroupEntity.description = ToolsUtil
							.unEscapeHtml(JsonUtil.getObjValue(chapFolder,
									"_Remark", ""));
				}
				children = group.getJSONArray("books");
				for (int j = 0; j < children.length(); j++) {
					child = children.getJSONObject(j);
					mChildEntity = new ChildEntity();
					mChildEntity.platnum = child.getString("platnum");
					BookBean b;
					switch (mChildEntity.platnum) {
					case "-1":
					case "-3":
						b = new BookBean();
						b.setId(child.getString("id"));
						b.setName(child.getString("name"));
						mChildEntity.bookBean = b;
						if ("-3".equals(mChildEntity.platnum)) {
							q.tkNum++;
						} else {
							q.ebookNum++;
						}
						if (!q.hasYuShou) {
							q.hasYuShou = true;
						}
						break;
					case "1":
						b = new BookBean();
						b.setId(child.getString("id"));
						b.setName(child.getString("name"));
						b.setPic(child.getString("small_pic"));
						b.setBigPic(child.getString("pic"));
						b.setSize(Integer.parseInt(child.getString("size")));
						b.setDownum(child.getString("downNum"));
						b.setPrice(Double.parseDouble(child.getString("price")));
						b.setVersion(Integer.parseInt(child
								.getString("version")));
						b.setBook_file(child.getString("book_file").replace(
								"files.host.example", "books.host.example"));
						b.setInfo(child.getString("abstract"));
						b.setCatalogUrl(child.getString("dir"));
						if(child.has("isZhenTiHuiBian"))
						{
							b.isZhenTiHuiBian=child.getInt("isZhenTiHuiBian");
						}
						if(b.isZhenTiHuiBian==1){
							SharedUtil.setZhenTiHuiBian(SCApplication.appcontext, b.getId(),
									"-1");
						}
						mChildEntity.bookBean = b;
						q.ebookNum++;
						break;
					case "2":
						// This continue skips the inner for loop iteration, so a "2" entry is
						// dropped from the group entirely unless isDowned is true.
						if (!isDowned)
							continue;
						b = new BookBean();
						b.setId(child.getString("id"));
						b.setName(child.getString("name"));
						b.setPic(child.getString("small_pic"));
						b.setBigPic(child.getString("pic"));
						b.setPrice(Double.parseDouble(child.getString("price")));
						mChildEntity.bookBean = b;
						break;
					case "3":
						OffLineTikuBean bean = new OffLineTikuBean();
						bean.setQuestionID(child.getString("id"));
						bean.setQuestionName(child.getString("name"));
						bean.setQuestionImage(child.getString("pic"));
						bean.setQuestionSize(String.valueOf(Double.parseDouble(child
								.getString("size"))));
						bean.setPrice(child.getString("price"));
						bean.setAllProgress("0");
						bean.setProgress("0");
						bean.setIsBuy("0");
						bean.setDownloadState("0");
						bean.setAbstractUrl(child.getString("abstract"));
						bean.setCatalogUrl(child.getString("dir"));
						mChildEntity.tkBean = bean;
						q.tkNum++;
						break;
					case "chap":
					case "course":
						/*视频条目直接保存原始json，时长累加到videoSeconds*/
						mChildEntity.platnum="videoNew";
						mChildEntity.newVideo=child;
						q.videoNum++;
						// A missing "interval" passes an empty string to TimeUtil. The result is
						// divided by 1000 and rounded up, so 90500 adds 91.
						q.videoSeconds += (int) Math.ceil((double) TimeUtil
								.getStringTimeToSecond(JsonUtil.getObjValue(child, "interval", "")) / 1000);
						break;
					case "file":
						DataBean o = new DataBean();
						o.dataUID = child.getString("id");
						o.title = child.getString("name");
						o.fileUrl = child.getString("downUrl");
						mChildEntity.dataBean = o;
						break;
					default:
						break;
					}
					mGroupEntity.children.add(mChildEntity);
				}
				q.groups.add(mGroupEntity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return q;
	}
	public static ArrayList<CouponBean> checkCoupon(String json)
	{
		// The result is empty unless couponShow is exactly 1.
		ArrayList<CouponBean> beanList = new ArrayList<>();
		try
		{
			JSONObject obj = new JSONObject(json);
			if(obj.has("couponShow") && obj.getInt("couponShow") == 1)
			{
				JSONArray ary = obj.getJSONArray("couponList");
				for(int i = 0; i < ary.length(); i++)
				{
					CouponBean bean = new CouponBean();
					JSONObject cJson = ary.getJSONObject(i);
					// getJSONObject throws rather than returning null when the key is missing, so
					// a bad entry stops the loop. The list parsed so far is still returned.
					JSONObject couponInfo = cJson.getJSONObject("couponInfo");
					if(couponInfo != null)
					{
						bean.id = couponInfo.getString("_Code");
						bean.type = couponInfo.getString("_CouponTypeCode");
						bean.userId = couponInfo.getString("_OwnUserId");
						bean.canUse = couponInfo.getDouble("_IsCanUse") != 0;
						bean.reason = couponInfo.getString("_NoCanUseReason");
					}
					
					JSONObject batchInfo = cJson.getJSONObject("couponBatchInfo");
					if(batchInfo != null)
					{
						// Strips every non-digit, including signs, before parsing the epoch value.
						Pattern p = Pattern.compile("[^0-9]");
						bean.startTime = Long.parseLong(p.matcher(batchInfo.getString("_UseStart")).replaceAll("").trim());
						bean.endTime = Long.parseLong(p.matcher(batchInfo.getString("_UseEnd")).replaceAll("").trim());
						
						bean.xianJin = batchInfo.getDouble("_MianZhi");
						bean.zheKou = batchInfo.getDouble("_ZheKou");
						bean.man = batchInfo.getDouble("_Man");
						bean.jian = batchInfo.getDouble("_Jian");
					}
					
					beanList.add(bean);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return beanList;
	}
    
	public static ArrayList<DataBean> getZhentiList(String json)
	{
		ArrayList<DataBean> beanList = new ArrayList<>();
		try
		{
			JSONObject object = new JSONObject(json);
			if(object.has("result") && object.getInt("result") == 1)
			{
				JSONArray array = object.getJSONArray("list");
				for(int i = 0; i < array.length(); i++)
				{
					DataBean bean = new DataBean();
					JSONObject obj = array.getJSONObject(i);
					bean.dataUID = obj.getString("dataUID");
					bean.title = obj.getString("title");
					if(obj.has("fileType"))
						bean.fileType = obj.getString("fileType");
					if(obj.has("createTime"))
					{
						// Keeps digits, '-', '+' and '|', so "/Date(1500000000000)/" becomes
						// "1500000000000". Any leftover sign or bar in the middle makes parseLong
						// throw.
						String regStr = "[^-|+|\\d]";
						Pattern p = Pattern.compile(regStr);
						long createTime = Long.parseLong(p.matcher(obj.getString("createTime")).replaceAll("").trim());
						SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
						// format takes the Long as epoch milliseconds and renders the date in the
						// device's default time zone.
						bean.time = fmt.format(createTime);
					}

					beanList.add(bean);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return beanList;
	}
	
	public static DataBean getZhentiDetail(String json)
	{
		// Returns null unless result is 1. A failure after model is read returns a partly filled
		// bean.
		DataBean bean = null;
		try
		{
			JSONObject object = new JSONObject(json);
			if(object.has("result") && object.getInt("result") == 1)
			{
				JSONObject obj = object.getJSONObject("model");
				bean = new DataBean();
				bean.dataUID = obj.getString("dataUID");
				bean.title = obj.getString("title");
				if(obj.has("fileUrl"))
					bean.fileUrl = obj.getString("fileUrl");
				bean.specFInternal = obj.getString("specFInternal");
				bean.intro = obj.getString("intro");
				bean.size = obj.getInt("size");
				if(obj.has("fileType"))
					bean.fileType = obj.getString("fileType");
				
				// These flags are read from the top-level object, not from model.
				if(object.has("isCanDownload"))
					bean.isCanDownload = object.getInt("isCanDownload");
				if(object.has("allowSubjectDownloadCount"))
					bean.allowSubjectDownloadCount = object.getInt("allowSubjectDownloadCount");
				
				if(object.has("downloadedSubjects"))
				{
					// curSubjectName is required once downloadedSubjects exists. If it is missing,
					// the exception leaves downloadedSubjects unset on an already created bean.
					String curSubjectName = object.getString("curSubjectName");
					JSONArray array = object.getJSONArray("downloadedSubjects");
					// This is a substring test on the array's JSON text, so a name inside a longer
					// entry also sets hasDown.
					if(array.toString().indexOf(curSubjectName) >= 0)
						bean.hasDown = true;
					bean.downloadedSubjects = new String[array.length()];
					for(int i = 0; i < array.length(); i++)
						bean.downloadedSubjects[i] = array.getString(i);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return bean;
	}
	
	public static DeviceInfo getDevice(String json)
	{
		// Returns null unless result is 1.
		DeviceInfo device = null;
		try
		{
			JSONObject object = new JSONObject(json);
			if(object.has("result") && object.getInt("result") == 1)
			{
				JSONObject obj = object.getJSONObject("device");
				device = new DeviceInfo();
				device.id = obj.getInt("_ID");
				device.mode = obj.getString("_Device_Mode");
				device.name = obj.getString("_Device_Name");
				device.make = obj.getString("_Device_Make");
				device.os = obj.getString("_Device_OS");
				device.type = obj.getInt("_Device_Type");
				device.version = obj.getInt("_Device_Version");
				
				device.width = obj.getDouble("_Device_W");
				device.height = obj.getDouble("_Device_H");
				device.size = obj.getDouble("_Device_Size");
				device.dpi = obj.getDouble("_Device_DPI");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return device;
	}
	
	public static ArrayList<ProductBean> getNewList(String json)
	{
		ArrayList<ProductBean> beans = new ArrayList<>();
		try
		{
			JSONObject object = new JSONObject(json);
			// No result flag is checked here, only the presence of list.
			if(object.has("list"))
			{
				JSONArray array = object.getJSONArray("list");
				for(int i = 0; i < array.length(); i++)
				{
					JSONObject obj = array.getJSONObject(i);
					ProductBean bean = new ProductBean();
					bean.setPlat(obj.getInt("platNum"));
					bean.setBookid(obj.getInt("bookId"));
					bean.setType(String.valueOf(obj.getInt("isPackage")));
					bean.setName(obj.getString("bookName"));
					
					String regStr = "[^-|+|\\d]";
					Pattern p = Pattern.compile(regStr);
					// UpdateTime is required. A missing or unparsable value ends the loop, and
					// only the products already added are returned.
					long updateTime = Long.parseLong(p.matcher(obj.getString("UpdateTime")).replaceAll("").trim());
					SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");					
					bean.setTime(fmt.format(updateTime));
					if(obj.has("isJiaJing"))
						bean.isReCommend = obj.getInt("isJiaJing");
					
					if(obj.has("pic"))
						bean.setCover(obj.getString("pic"));
					
					if(obj.has("price"))
					{
						// The inner try keeps a bad price from dropping the whole product.
						try
						{
							String priceStr = obj.getString("price");
							// Takes the first positive number in the text, so "¥12.50" gives
							// "12.50" and "0.5" matches the second branch. With no match, such as
							// "0.00", the raw text is parsed. Text with no digits throws here and
							// leaves the price unset.
							p = Pattern.compile("([1-9]\\d*\\.?\\d*)|(0\\.\\d*[1-9])");
							Matcher m = p.matcher(priceStr);
							if(m.find())
								priceStr = m.group(0);
							bean.setPrice(Double.parseDouble(priceStr));
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					
					beans.add(bean);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return beans;
	}
	
	public static JSONArray getJiaocaiList(String json)
	{
		// Empty input gives null, while bad JSON or a missing key gives an empty array.
		if(TextUtils.isEmpty(json))
			return null;
		
		JSONArray array = new JSONArray();
		try
		{
			JSONObject obj = new JSONObject(json);
			if(obj.has("jiaocaiList"))
				array = obj.getJSONArray("jiaocaiList");
		}
		catch(Exception e){}
		return array;
	}
	
	public static boolean isKaoyanOrJiaocai(String json)
    {
        try
        {
            if(TextUtils.isEmpty(json))
                return false;

            JSONObject obj = new JSONObject(json);
            if(obj.has("category"))
            {
                JSONObject category = obj.getJSONObject("category");
                String str = category.getString("FullPathName");
                String[] strAry = str.split("-");
                for(int i = 0; i < strAry.length; i++)
                {
                    // A match in any '-'-separated segment of FullPathName is enough.
                    if(strAry[i].contains("经典教材") || strAry[i].contains("考研考博类"))
                        return true;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
	
	public static String getMaxPaperUgid(String json)
    {
		String ugid = "";
		try
        {
			if(TextUtils.isEmpty(json))
				return ugid;
			
			JSONObject obj = new JSONObject(json);
			if(obj.has("data"))
			{
				JSONArray ary = obj.getJSONArray("data");
				if(ary.length() > 0)
				{
					// Only the first entry of data is used, and "" is returned when there is none.
					JSONObject o = ary.getJSONObject(0);
					ugid = o.getString("Grid");
				}
			}
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ugid;
    }
	
	public static long getLastDoTime(String json)
	{
		// Defaults to the current time when there is no input, no entry or a parse failure.
		long time = System.currentTimeMillis();
		try
        {
			if(TextUtils.isEmpty(json))
				return time;
			
			JSONObject obj = new JSONObject(json);
			if(obj.has("data"))
			{
				JSONArray ary = obj.getJSONArray("data");
				if(ary.length() > 0)
				{
					JSONObject o = ary.getJSONObject(0);
					time = TimeUtil.stringToDate(o.getString("addDate"), "yyyy/MM/dd HH:mm:ss");
				}
			}
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return time;
	}
	
	//0：啥都没有	-1：游客状态
	//1：有优惠券可用	2：优惠券不可以用  3：满减优惠券参加活动    4：其他原因
	public static int getCouponState(Context c, JSONObject baseObj)
	{
		try
        {
			// The tourist check comes first, so a tourist gets -1 even when coupons exist.
			if(SharedUtil.getTourist(c))
	            return -1;
	            
	        JSONArray couponList = JsonUtil.getJsonArray(baseObj, "_CouponList");
	        if(couponList == null || couponList.length() == 0)
	            return 0;

	        boolean canUse = false;
	        JSONObject batchInfo = JsonUtil.getObjValue(baseObj, "_BaseInfo", new JSONObject());
	        for(int i = 0; i < couponList.length(); i++)
	        {
	            JSONObject couponInfo = JsonUtil.getJsonObject(couponList, i);
	            // Every coupon is judged against the same _BaseInfo batch data, and the first
	            // usable one settles the result.
	            if(getCouponUseState(couponInfo, batchInfo) == 1)
	            {
	                canUse = true;
	                break;
	            }
	        }
	        if(canUse)
	            return 1;
	        
	        // This is reached only when no coupon is usable. Holding fewer coupons than
	        // _OneManCount gives 3 before _IsUserFullUse is consulted.
	        int man = JsonUtil.getObjValue(batchInfo, "_OneManCount", 0);//满几张
	        if(man > couponList.length())
	            return 3;
	        
	        int isUserFullUse = JsonUtil.getObjValue(batchInfo, "_IsUserFullUse", 0);
	        return isUserFullUse == 0 ? 2 : 4;	
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return 0;
	}
	
	public static int getMyCouponState(JSONObject c)
	{
	    try
        {
	        JSONObject batchInfo = JsonUtil.getObjValue(c, "couponBatchInfo", new JSONObject());
	        JSONObject couponInfo = JsonUtil.getObjValue(c, "couponInfo", new JSONObject());
	        return getCouponUseState(couponInfo, batchInfo);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
	    return 0;
	}
	
	/**
	 * Returns 1 for usable, 2 for expired and 3 for already exchanged.
	 */
	private static int getCouponUseState(JSONObject couponInfo, JSONObject batchInfo)
	{
		try
        {
		    int useType = JsonUtil.getObjValue(batchInfo, "_UseType", 0);//1为相对时间
	        long useEnd = TimeUtil.stringToDate2(JsonUtil.getObjValue(batchInfo, "_UseEnd", ""), "[^0-9]");
	        int expireHours = JsonUtil.getObjValue(batchInfo, "_ExpireHours", 0);//1的时候有用
	                    
	        int isExchange = JsonUtil.getObjValue(couponInfo, "_IsExchange", 0);//是否已使用
	        long lingqutime = TimeUtil.stringToDate2(JsonUtil.getObjValue(couponInfo, "_LingQuTime", ""), "[^0-9]");
	                    
	        boolean expire = useEnd < System.currentTimeMillis();//已过期
	        // With _UseType 1 the validity runs from the claim time for _ExpireHours, and _UseEnd
	        // is ignored.
	        if(useType == 1)//1为相对时间
	        	expire = lingqutime + expireHours * 3600 * 1000l < System.currentTimeMillis();
	        // These three checks cover every case, so the final return 1 is reached only when an
	        // exception is thrown. A coupon whose data fails to parse therefore counts as usable.
	        if(!expire && isExchange == 0)
	            return 1;
	        // An exchanged coupon reports 3 even if it has also expired.
	        if(isExchange != 0)
	            return 3;
	        if(expire)
	            return 2;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
	            
		return 1;
	}
	
	public static JSONObject getCanUseCoupon(Context c, JSONObject baseObj)
	{
		try
        {
			if(SharedUtil.getTourist(c))
	            return null;
	            
	        // Uses the same order and test as getCouponState, returning the first coupon that
	        // state would count as usable.
	        JSONArray couponList = JsonUtil.getJsonArray(baseObj, "_CouponList");
	        if(couponList == null || couponList.length() == 0)
	            return null;
	        JSONObject batchInfo = JsonUtil.getObjValue(baseObj, "_BaseInfo", new JSONObject());
	        for(int i = 0; i < couponList.length(); i++)
	        {
	            JSONObject couponInfo = JsonUtil.getJsonObject(couponList, i);
	            if(getCouponUseState(couponInfo, batchInfo) == 1)
	                return couponInfo;
	        }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
		return null;
	}
	
	public static List<Integer> getChooseCode(JSONArray array)
	{
	    List<Integer> codeList = new ArrayList<>();
	    if(array == null)
	    	return codeList;
	    
	    for(int i = 0; i < array.length(); i++)
        {
            JSONObject jObj = JsonUtil.getJsonObject(array, i);
            boolean typeState = JsonUtil.getObjValue(jObj, "typeState", false);
            int typeCode = JsonUtil.getObjValue(jObj, "typeCode", 0);
            // Only entries with typeState true are added, and a missing typeCode adds 0.
            if(typeState)
                codeList.add(typeCode);
        }
	    return codeList;
	}
	
	public static int getTypeCode(JSONObject jObj)
	{
	    try
        {
	    	int typeCode = 0;
	        switch (JsonUtil.getObjValue(jObj, "objectType", ""))
            {
                case "EbookPlat":
                    int platNum = JsonUtil.getObjValue(jObj, "PlatNum", 0);
                    // Plat 20 and 3 map straight to 8 and 9, and other plats use IsPackage. The
                    // inner switch then turns 0 into 4 and any value outside 1-6, 8 and 9 into 0.
                    if (platNum == 20)
                    {
                        typeCode = 8;
                    }
                    else if (platNum == 3)
                    {
                        typeCode = 9;
                    }
                    else
                    {
                    	typeCode = JsonUtil.getObjValue(jObj, "IsPackage", 0);
                    }
                    
                    switch (typeCode)
                    {
                        case 0:
                            typeCode = 4;
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                            break;
                        default:
                            typeCode = 0;
                            break;
                    }
                    break;
                case "zhibo":
                    typeCode = 14;
                    break;
                case "book":
                    if ("图书".equals(JsonUtil.getObjValue(jObj, "tushuType", "")))
                    	typeCode = 10;
                    else
                    	typeCode = 13;
                    break;
                case "sku":
                	typeCode = 11;
                    break;
                case "ZhenTiHuiBianPlat":
                	typeCode = 12;
                    break;
                case "zhenti":
                	typeCode = 16;
                    break;
            }
	        // An unrecognised objectType leaves 0.
	        return typeCode;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
	    return 0;
	}
	
	public static ArrayList<AdsBean> getProductAds(String json, String... names)
	{
		ArrayList<AdsBean> beanList = new ArrayList<>();
		try
		{
			JSONObject obj = new JSONObject(json);
			if(!obj.has("list"))
				return null;
			
			JSONArray array = obj.getJSONArray("list");
			for(int i = 0; i < array.length(); i++)
			{
				JSONObject o = array.getJSONObject(i);
				AdsBean bean = new AdsBean();
				bean.setId(o.getInt("_Id"));
				bean.setImgUrl(o.getString("_ImageUrl"));
				bean.setModeUrl(o.getString("_LinkUrl"));
				bean.setTitle(o.getString("_Name"));
				
				boolean enable = true;
				// Ads without positionList are always kept. Otherwise an ad is kept only when some
				// position _Code is accepted by ToolsUtil.in against names.
				if(o.has("positionList"))
				{
					enable = false;
					JSONArray ary = o.getJSONArray("positionList");
					for(int j = 0; j < ary.length(); j++)
					{
						if(ToolsUtil.in(ary.getJSONObject(j).getString("_Code"), (Object[]) names))
						{
							enable = true;
							break;
						}
					}
				}
				
				if(enable)
					beanList.add(bean);
			}
		}
		catch(Exception e){e.printStackTrace();}
		return beanList;
	}

	/**
	 * 启动图：{"run_number":1,"starts":[{"type":..,"pic":..}]}；解析失败返回 null
	 */
	public static StartBean startImgParser(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(json);
			StartBean bean = new StartBean();
			bean.setRun_number(object.optInt("run_number"));
			ArrayList<StartBean> starts = new ArrayList<StartBean>();
			JSONArray array = object.optJSONArray("starts");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					StartBean start = new StartBean();
					start.setType(item.optString("type"));
					start.setPic(item.optString("pic"));
					starts.add(start);
				}
			}
			bean.setStarts(starts);
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 限时免费的书（与书籍列表同一格式），没有时 books 为空列表
	 */
	public static FreeBooks parseFreeBooks(String json) {
		FreeBooks free = new FreeBooks();
		BookBean bean = bookListParser(json);
		free.setBooks(bean != null && bean.getBooks() != null ? bean.getBooks() : new ArrayList<BookBean>());
		return free;
	}

	/**
	 * 一元书列表：{"count":N,"products":[{"id","name","pic","price","type","buynum"}]}，
	 * 每一项的 num 为总数（翻页用）
	 */
	public static ArrayList<ProductBean> getFreeParser(String json) {
		ArrayList<ProductBean> list = new ArrayList<ProductBean>();
		if (TextUtils.isEmpty(json)) {
			return list;
		}
		try {
			JSONObject object = new JSONObject(json);
			JSONArray products = object.getJSONArray("products");
			int count = object.optInt("count", products.length());
			for (int i = 0; i < products.length(); i++) {
				JSONObject item = products.getJSONObject(i);
				ProductBean bean = new ProductBean();
				bean.setBookid(item.optInt("id"));
				bean.setName(item.optString("name"));
				bean.setCover(item.optString("pic"));
				bean.setType(item.optString("type", "1"));
				bean.setPlat("9".equals(bean.getType()) ? 3 : 1);
				try {
					bean.setPrice(Double.parseDouble(item.optString("price", "0")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				bean.setNum(count);
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 首页顶部专题广告：{"result":1,"list":[{"id","title","imgUrl","linkType","modeLink","modeUrl","content"}]}
	 */
	public static ArrayList<AdsBean> adsParser(String json) {
		ArrayList<AdsBean> list = new ArrayList<AdsBean>();
		if (TextUtils.isEmpty(json)) {
			return list;
		}
		try {
			JSONArray array = new JSONObject(json).getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				AdsBean ads = new AdsBean();
				ads.setId(item.optInt("id"));
				ads.setTitle(item.optString("title"));
				ads.setImgUrl(item.optString("imgUrl"));
				ads.setLinkType(item.optString("linkType"));
				ads.setModeLink(item.optString("modeLink"));
				ads.setModeUrl(item.optString("modeUrl"));
				ads.setContent(item.optString("content"));
				list.add(ads);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 全套书的书籍和题库（parseQTBookNew 的结果放入 list）
	 */
	public static void parseQTBook(List<QTBookBean> list, String json) {
		ArrayList<QTBookBean> parsed = parseQTBookNew(json);
		list.clear();
		if (parsed != null) {
			list.addAll(parsed);
		}
	}

	/**
	 * 新浪微博用户信息：screen_name 为昵称，idstr 为用户 id
	 */
	public static OtherUserBean otherUserParser(OtherUserBean bean, String json) {
		if (bean == null) {
			bean = new OtherUserBean();
		}
		try {
			JSONObject object = new JSONObject(json);
			bean.setNkname(object.optString("screen_name"));
			bean.setTokenkey(object.optString("idstr", object.optString("id")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * 页面配置中的推广（推广大使）模块，没有时返回 null
	 */
	public static ModeTypeBean getTuiGuang(ArrayList<ModeTypeBean> list) {
		if (list == null) {
			return null;
		}
		for (ModeTypeBean bean : list) {
			if (bean != null && bean.getTypeName() != null && bean.getTypeName().contains("推广")) {
				return bean;
			}
		}
		return null;
	}

	/**
	 * 只含结果的应答：{"result":1} 为成功（run_number 1）
	 */
	public static UserBean userBaseParser(String json) {
		UserBean bean = new UserBean();
		try {
			JSONObject object = new JSONObject(json);
			bean.setRun_number(object.optInt("result", object.optInt("run_number")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * 动画分类：{"data":[{"AnimationCategoryId","AnimationCategoryName"}]}
	 */
	public static List<AnimationTabEntity> getAnimation(String json) {
		List<AnimationTabEntity> list = new ArrayList<AnimationTabEntity>();
		try {
			JSONArray array = new JSONObject(json).getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				AnimationTabEntity tab = new AnimationTabEntity();
				tab.Id = item.getInt("AnimationCategoryId");
				tab.Name = item.getString("AnimationCategoryName");
				list.add(tab);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * 某一分类的动画：{"data":[{"AnimationId","AnimationName","AnimationSymboType","AnimationThumbnailUrl","AnimationOriginalUrl"}]}
	 */
	public static ArrayList<AnimationEntity> getAnimateList(String json) {
		ArrayList<AnimationEntity> list = new ArrayList<AnimationEntity>();
		try {
			JSONArray array = new JSONObject(json).getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				AnimationEntity entity = new AnimationEntity();
				entity.Id = item.getInt("AnimationId");
				entity.name = item.getString("AnimationName");
				entity.symboType = item.optInt("AnimationSymboType");
				entity.smallUrl = item.optString("AnimationThumbnailUrl");
				entity.url = item.optString("AnimationOriginalUrl");
				list.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
}
