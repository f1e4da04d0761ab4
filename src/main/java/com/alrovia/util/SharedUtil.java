package com.alrovia.util;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.bean.FriendBean;
import com.alrovia.bean.ProblemFeedBean;
import com.alrovia.hudong.CollectionBean;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 保存共享参数以及文件相关而共用的函数
 */

public class SharedUtil {
	public static final String spit = "mzy_197472";

	public static final String bspit = "mzy_890422";

	public static final String IsCompter = "istkComputer";// 是否是电脑

	public static final String feedback = "FEEDBACK";// 意见反馈

	public static final String Hot_Book_List = "Hot_Book_List";

	public static final String New_User_Pwd = "new_user"; // 用户密码

	public static final String QT_Local = "qt_local";

	public static final String Out_Show = "out_show";

	public static final String ChineseTw = "ChineseTaiwan";// 台湾繁体

	public static final String StartPicisShow = "startpicisshow";

	public static final String StartPic = "startpic";

	public static final String StartPicNum = "startpicnum";

	public static final String appInfo = "APPINFO";

	public static final String AppPlug = "appplug";

	public static final String AppVesion = "appvesion";

	public static final String AppUpdate = "appupdate";

	public static final String SinaFrineds = "sinafriends";

	public static final String StartCount = "startcount";

	public static final String FirstStart = "firststart";

	public static final String Class_And_Hot = "class_and_hot";

	public static final String Class_And_Child = "class_and_child";

	public static final String Book_Class_Info = "book_class_info"; // 书目分类数据类

	public static final String Main_Class_Info = "main_class_info";

	public static final String Circle_Class_Info = "circle_class_info"; // 班级数据

	public static final String Group_Class_Info = "group_class_info"; // 教学圈分组

	public static final String Living_Class_Info = "living_class_info"; // 教学圈生活频道

	private static final String Mode_Class_Info = "mode_class_info"; // 开放圈模式

	public static final String Tiku_Version = "tiku_version"; // 题库版本

	public static final String Tiku_UpdateTime = "tiku_updateTime"; // 题库更新时间

	public static final String Tiku_FileMd5 = "tiku_filemd5"; // 题库文件md5

	public static final String Tiku_FileName = "tiku_filename"; // 题库文件名称

	public static final String Tiku_Update_State_Progress = "tiku_update_state_progress";//题库更新状态和进度

	public static final String Top_Book_Category = "top_book_category"; // 书目分类数据

	public static final String Theme_Info = "theme_info"; // 文章专题

	public static final String Product_Hide = "product_hide"; // 隐藏的活动设置

	public static final String URL_Limit = "url_limit";

	private static final String is_show_detail = "is_show_in_bookdetail";

	public static String BookInfo = "book_info";// 阅读数据

	private static String Paper_Done_Index = "paper_done_index"; // 存储完成试卷的索引

	private static String Paper_Record_Last_ID = "paper_record_last_id"; // 记录最后生成的paperList的Id

	private static String Paper_Record_Index = "paper_record_index"; // 记录完成试卷的索引

	private static String Cache_Json = "cache_json";

	private static String JPushId = "jpush_id";

	private static String Alias = "jpush_alias";

	private static String KnowledgeInfo = "knowledge_info";// 试卷分析数据保存

	public static String examJson = "paper_exam_json"; // 考试题数据

	public static String examList = "paper_exam_list"; // 指定考试id

	public static String usedTime = "paper_used_time"; // 考试时间

	public static String allowItem = "paper_allow_num"; // 允许答题数

	public static String remainTime = "paper_remain_time"; // 考试剩余时间

	public static String remenberList = "paper_remenber_list"; // 记住试题id

	public static String examOnlineJson = "exam_online_json"; // 模拟考试数据

	public static final String Local_Json = "lcoal_json";

	public static String ReadProgress = "read_progress";
	public static String Draf = "draf";

	public static String localAudio = "local_audio_json";

	public static String localHistory = "local_history_json"; // 阅读历史记录

	public static String localAesParams = "local_aes_params";

	public static final String Upload_File = "upload_file";

	public static final String AUTO_DOWNLOAD_STRATEGY = "auto_Download_Strategy";

	private static final String Latitude = "latitude"; // 坐标纬度

	private static final String Longitude = "longitude"; // 坐标经度

	public static final String Location_Open = "location_open";// 定位开关

	public static final String Wifi_Download = "wifi_download";// WIFI下载

	public static final String Chat_Burning = "chat_burning";// 阅后即焚

	private static final String PeopleLocal = "peoplelocal";

	private static final String TimesLocal = "timeslocal";

	private static final String Position = "position";

	private final static String Num = "num";

	public static final String GROUPS_LOCAL = "groups_local"; // 记录所有群

	private final static String RED_POINT_FEEDBACK = "red_point_feedback";

	public static final String SEARCH_KEY = "search_key";// 搜索记录

	public static final String ArticleInfo = "article_info";

	public static String vipState = "QG961tlgt9b8IG2y"; //用户是否为vip

	public static final String IS_PROBLEM_FEEDBACK = "_type_0";

	public static final String IS_MY_MESSAGE = "_type_2";

	public static final String User_Collection = "user_collection";

	public static final String IS_COMMENT_MARK = "_type_1";

	private static String Url_Online = "url_online";

	private static String Url_PubDate = "url_pubdate";

	private static final String getTime = "gettime";// 获取答案的时间

	private static String Errors_Count = "errors_count";// 错误的题目数量

	private static final String is_free_time = "free_time";// 免费时间的处理

	public static final String QT_Product_IsBuy = "qt_product_is_buy";

	private static final String is_version_up = "is_version_up";// 版本号是否是最新

	public static final String Borrow_Info = "borrow_info";

	private static String Gift_Info = "gift_info";

	public static final String Sub_Ebook_class = "sub_ebook_class";

	public static final String Order_Number ="order_number";       		//我的订单号

	public static final String Big_Pic ="big_pic";

	public static final String Ding_Tag ="ding_tag";

	public static final String Cai_Tag ="cai_tag";		//踩标记

	public static final String Last_Time ="last_time";

	public static final String Vedio_Progress ="vedio_progress";	//视频阅读进度

	public static final String File_Length = "file_length"; 	//文件下载大小

	public static final String File_Time = "file_time"; 		//文件下载时间

	private static final String opentype_flag = "opentype";		//登陆方式

	private static final String IGNORE_DRAG_PTOMPT = "ignore_drag_ptompt";

	private static final String user_auto = "user_auto";        //自动登陆

	private static final String user_save = "user_save";        //记住密码

	private static final String headpic_flag = "headpic";       //获取用户头像链接

	private static final String nickname_flag = "nickname";     //获取用户昵称

	private static final String userid_flag = "userid";         //获取用户ID号

	private static final String username_flag = "username";     //获取用户名称

	private static final String userpassword_flag = "userpassword_flag";     //获取用户密码

	private static final String adv_flag = "adv_flag";         //获取广告的图片地址

	private static final String friendid_flag = "friendid";    //获取推荐人ID号

	private static final String openid_flag = "openid";        //第三方oppenid

	private static final String userurl_flag = "user_url";     //获取登陆路径

	private static final String userkey_flag = "userkey_flag";//获取用户KEY

	private static final String start_flag = "start_flag";

	private static final String start_flag2 = "start_flag2";

	private static String VideoProgress = "video_progress";//播放视频进度

	private static String Book_Mark = "book_mark";

	private static String Book_Note = "book_note";

	private static String Book_Note_New = "book_note_new";

	private static String Book_Read_Setting = "book_read_setting";

	private static String Book_Version = "book_version";

	private static final String categoryId = "categoryId";

	private static final String categoryName = "categoryNmae";

	private static final String tk_userid = "tkuserid";		   //课本互动用户ID

	private static final String tourist_flag = "tourist";       //游客登录模式

	private static final String push_userid = "push_userid";     //推送用户名称

	private static final String push_channlid = "push_channlid";     //推送频道号

	private static final String HuanxinConnect = "huanxinConnect";	//记录是否已登录环信

	private static final String PushClient = "pushClient";

	private static String Tk_Synchro = "tk_synchro" ;

	/**
	 * 添加问题反馈，同一问题已存在时替换
	 * @param act
	 * @param bean
	 */
	public static void addProblemFeedBack(Context act, ProblemFeedBean bean) {
		// A null bean leaves the stored list unchanged.
		if (bean == null)
			return;
		setProblemFeedBack(act, checkBeanExist(bean, getProblemFeedBack(act)));
	}

	// 已存在则替换并按时间倒序排列，否则插入到最前
	private static ArrayList<ProblemFeedBean> checkBeanExist(ProblemFeedBean bean, ArrayList<ProblemFeedBean> feedList) {
		// Applies one rule to the list: an entry with the same problem id is replaced, otherwise
		// the new bean is added at the front. An empty or null list gives a list holding only the
		// bean.
		ArrayList<ProblemFeedBean> resList = new ArrayList<>();
		if (feedList != null && feedList.size() != 0) {
			for (int i = 0; i < feedList.size(); i++) {
				// Replacing an existing entry changes feedList in place and returns that same
				// list, re-sorted by time with newest first. Only this branch sorts; a new entry
				// is put at the front with the older order left as it was.
				if (bean.getProblemId().equals(feedList.get(i).getProblemId())) {
					feedList.set(i, bean);
					Collections.sort(feedList, new Comparator<ProblemFeedBean>() {
						@Override
						public int compare(ProblemFeedBean first, ProblemFeedBean second) {
							// Times must be decimal longs. Any other text throws
							// NumberFormatException here, and because nothing in this method or
							// addProblemFeedBack catches it, it reaches the caller.
							long firstTime = Long.parseLong(first.getTime());
							long secondTime = Long.parseLong(second.getTime());
							if (firstTime == secondTime) {
								return 0;
							}
							// Returning 1 when the second time is larger sorts newest first: times
							// 1500 and 1600 come out as 1600, 1500.
							if (secondTime > firstTime) {
								return 1;
							}
							return -1;
						}
					});
					return feedList;
				}
			}
			resList.add(bean);
			resList.addAll(feedList);
			return resList;
		}
		resList.add(bean);
		return resList;
	}

	private static void setProblemFeedBack(Context act, ArrayList<ProblemFeedBean> feedList) {
		try {
			// Mode 0 is Context.MODE_PRIVATE. commit() writes synchronously, so the list is on
			// disk before the method returns.
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.feedback, 0);
			SharedPreferences.Editor editor = prefs.edit();

			// An empty or null list stores "" under key "0" instead of removing the key.
			// getProblemFeedBack treats both the same way and returns an empty list.
			if ( feedList == null || feedList.size() == 0 ) {
				editor.putString("0", "");
				editor.commit();
			} else {
				String resString = "";
				ProblemFeedBean feedItem;
				for ( int i = 0; i < feedList.size(); i++ ) {
					feedItem = feedList.get(i);
					String read = feedItem.isRead() ? "1" : "0";

					// Each record is stored as "id,time,problem,content,read" and records are
					// joined by ';'. For example, two beans give "7,1500,q,a,0;8,1600,r,b,1". No
					// field may contain ',' or ';', or the reader splits it into extra fields or
					// records. Null values are written as the text "null".
					resString += feedItem.getProblemId() + "," + feedItem.getTime() + "," + feedItem.getProblem() +
							"," + feedItem.getFeedContent() + "," + read + ";";
				}

				// Drops the trailing ';' left by the loop so that split(";") on read gives one
				// element per record.
				editor.putString("0", resString.length() > 0 ? resString.substring(0, resString.length() - 1) : resString);
				editor.commit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always returns a non-null list. It is empty when nothing is stored or when the first record
	 * fails to parse.
	 */
	public static ArrayList<ProblemFeedBean> getProblemFeedBack(Context act) {
		ArrayList<ProblemFeedBean> resList = new ArrayList<>();
		String feedString;

		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.feedback, 0);
			feedString = prefs.getString("0", "");

			if ( feedString != null && feedString.length() > 0 ) {
				String[] feedList = feedString.split(";");

				if ( feedList != null && feedList.length > 0 ) {
					ProblemFeedBean feedItem;
					for ( int i = 0; i < feedList.length; i++ ) {
						// The read flag is always the last field and is never empty, so split(",")
						// keeps empty middle fields. A record with fewer than five fields throws
						// here. The catch then returns only the records parsed before it.
						String[] feedInfo = feedList[i].split(",");
						if ( feedInfo != null && feedInfo.length > 0 ) {
							feedItem = new ProblemFeedBean();
							feedItem.setProblemId(feedInfo[0]);
							feedItem.setTime(feedInfo[1]);
							feedItem.setProblem(feedInfo[2]);
							feedItem.setFeedContent(feedInfo[3]);
							if ( feedInfo[4] != null && feedInfo[4].equals("1") ) {
								feedItem.setRead(true);
							} else {
								feedItem.setRead(false);
							}

							resList.add(feedItem);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resList;
	}

	public static void setFirstMainType(Context act, String mainType) {
		try {

			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.appInfo, 0);
			SharedPreferences.Editor editor = prefs.edit();
			// All three first-run values share the appInfo file, each under its own key.
			editor.putString("mainType", mainType);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setFirstDownLoad(Context act, String downLoad) {
		try {

			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.appInfo, 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("downLoad", downLoad);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setFirstEarnMoney(Context act, String downLoad) {
		try {

			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.appInfo, 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("earnMoney", downLoad);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

																	/* 已购买产品的购买记录 */
	public static void setBuyRecord(Context act,String bookId,String list) {
		try {
			// Buy records and friend info share the Local_Json file and are keyed only by bookId
			// or userId. A bookId equal to a userId overwrites the other entry.
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Local_Json, 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(bookId, list);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getBuyRecord(Context act,String bookId) {
		String list = "";
		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Local_Json, 0);
			list = prefs.getString(bookId, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
																	/* 好友管理 */
	public static void setFriendInfo(Context act,String userId,String userInfo){
		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Local_Json, 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(userId, userInfo);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static FriendBean getFriendInfo(Context act,String userId){
	    FriendBean friendBean = null;
		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Local_Json, 0);
			String userJson = prefs.getString(userId,"");
			if (userJson != null && !userJson.equals("")){
				// Only the first parsed friend is used. If the parsed list is empty, get(0) throws
				// and the catch leaves the result null.
				ArrayList<FriendBean> friendList = ParserJson.getFriendBean(userJson);
				friendBean = friendList.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return friendBean;
	}


	public static String getLoginUrl(Activity act) {
		String url = null;
		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.userurl_flag, 0); 		 // 权限
			// Returns "" when no url is stored. It returns null only if reading the preferences
			// throws.
			url = prefs.getString("url", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	public static void setLoginUrl(Activity act, String url) {
		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.userurl_flag, 0); 		 // 权限
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("url", url);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isFirstBurningRead(Activity act) {
		// Defaults to true. It only becomes false when the stored "read" value is exactly "1"; a
		// missing key reads as "0".
		boolean f = true;
		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Chat_Burning, 0);
			String time = prefs.getString("read", "0");
			if ( time != null && time.equals("1") ) {
				f = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return f;
	}

	public static void setUserCollection(Activity act, String categoryId, ArrayList<CollectionBean> BookInfos) {
		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.User_Collection, 0);
			SharedPreferences.Editor editor = prefs.edit();

			// A null list and an empty list both end up as "" for the category.
			if ( BookInfos == null ) {
				editor.putString(categoryId, "");
				editor.commit();
			} else {
				String resString = "";
				CollectionBean collectionBeanItem;
				for ( int i = 0; i < BookInfos.size(); i++ ) {
					collectionBeanItem = BookInfos.get(i);

					// Twelve comma-separated fields per book, in the same order getUserCollection
					// reads them back. No field may contain ',' or ';'. Size, downNum, price,
					// bookType and noRec must be written as numbers, or reading them back fails.
					resString += collectionBeanItem.getBookId() + "," + collectionBeanItem.getBookName() + "," + collectionBeanItem.getPic() +
							"," + collectionBeanItem.getBgPic() + "," + collectionBeanItem.getSize() + "," + collectionBeanItem.getDownNum() +
							"," + collectionBeanItem.getPrice() + "," + collectionBeanItem.getDate() + "," + collectionBeanItem.getPubDate() +
							"," + collectionBeanItem.getBookType() + "," + collectionBeanItem.getTypeName() + "," + collectionBeanItem.getNoRec() + ";";
				}

				editor.putString(categoryId, resString.length() > 0 ? resString.substring(0, resString.length() - 1) : resString);
				editor.commit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<CollectionBean> getUserCollection(Activity act, String categoryId) {
		ArrayList<CollectionBean> resList = new ArrayList<>();
		String bookList;

		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.User_Collection, 0);
			bookList = prefs.getString(categoryId, "");

			if ( bookList != null && bookList.length() > 0 ) {
				String[] bookList2 = bookList.split(";");

				if ( bookList2 != null && bookList2.length > 0 ) {
					CollectionBean collectionBeanItem;
					for ( int i = 0; i < bookList2.length; i++ ) {
						String[] bookInfo2 = bookList2[i].split(",");
						if ( bookInfo2 != null && bookInfo2.length > 0 ) {
							collectionBeanItem = new CollectionBean();
							collectionBeanItem.setBookId(bookInfo2[0]);
							collectionBeanItem.setBookName(bookInfo2[1]);
							collectionBeanItem.setPic(bookInfo2[2]);
							collectionBeanItem.setBgPic(bookInfo2[3]);
							// A numeric field that fails to parse, or a record with fewer than
							// twelve fields, throws. The catch then returns only the books read
							// before it.
							collectionBeanItem.setSize(Float.parseFloat(bookInfo2[4]));
							collectionBeanItem.setDownNum(Integer.parseInt(bookInfo2[5]));
							collectionBeanItem.setPrice(Double.parseDouble(bookInfo2[6]));
							collectionBeanItem.setDate(bookInfo2[7]);
							collectionBeanItem.setPubDate(bookInfo2[8]);
							collectionBeanItem.setBookType(Integer.parseInt(bookInfo2[9]));
							collectionBeanItem.setTypeName(bookInfo2[10]);
							collectionBeanItem.setNoRec(Integer.parseInt(bookInfo2[11]));

							resList.add(collectionBeanItem);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resList;
	}

	//得到本地分组班级数量
	public static int getGroupLocalClassCount(Activity act, String btn){
		int count = 0;
		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Group_Class_Info, 0);
			// The count is stored as a string under "count" plus btn. A missing key gives 0, and
			// text that is not a number also ends as 0 through the catch.
			String s1 = prefs.getString("count" + btn, "0");
			count = Integer.parseInt(s1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	//得到本地生活班级数量
	public static int getLivingLocalClassCount(Activity act, String btn){
		int count = 0;
		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Living_Class_Info, 0);
			String s1 = prefs.getString("count" + btn, "0");
			count = Integer.parseInt(s1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	//得到本地分组班级
	public static ArrayList<BookTypeBean> getGroupLocalClass(Activity act, String classInfo) {
		ArrayList<BookTypeBean> datas=new ArrayList<>();
		try {
			// Reads from the Group_Class_Info file. getLivingLocalClass parses the same format
			// from Living_Class_Info.
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Group_Class_Info, 0);
			String s1 = prefs.getString(classInfo, "");

			if (s1 !=null &&s1.length()>0){
				String[] strings=s1.split(";");
				if (strings != null && strings.length > 0){
					for (int i=0;i<strings.length;i++){
						// Only the first three fields (id, name, num) are read. A record needs at
						// least three fields and a numeric num, or reading stops at that record.
						String[] strings2=strings[i].split(",");
						if (strings2 != null &&strings2.length > 0){
							BookTypeBean bookTypeBean=new BookTypeBean();
							bookTypeBean.setId(strings2[0]);
							bookTypeBean.setName(strings2[1]);
							bookTypeBean.setNum(Integer.parseInt(strings2[2]));

							datas.add(bookTypeBean);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}

	//得到本地生活班级
	public static ArrayList<BookTypeBean> getLivingLocalClass(Activity act, String classInfo) {
		ArrayList<BookTypeBean> datas=new ArrayList<>();
		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Living_Class_Info, 0);
			String s1 = prefs.getString(classInfo, "");

			if (s1 !=null &&s1.length()>0){
				String[] strings=s1.split(";");
				if (strings != null && strings.length > 0){
					for (int i=0;i<strings.length;i++){
						String[] strings2=strings[i].split(",");
						if (strings2 != null &&strings2.length > 0){
							BookTypeBean bookTypeBean=new BookTypeBean();
							bookTypeBean.setId(strings2[0]);
							bookTypeBean.setName(strings2[1]);
							bookTypeBean.setNum(Integer.parseInt(strings2[2]));

							datas.add(bookTypeBean);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}

	//存储大分类
	public static void setBookTopCategory(Activity act, String topCag, ArrayList<BookTypeBean> datas) {
		// There is no try block here. A null datas list or a null Activity throws to the caller.
		SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Top_Book_Category, 0);
		SharedPreferences.Editor editor = prefs.edit();
		String temp = "";
		for (int i = 0; i < datas.size(); i++) {
			// Eight fields per category. haveChild is written as the text "true" or "false" so
			// Boolean.parseBoolean can restore it; any other text reads back as false.
			temp += datas.get(i).getId() + ","
					+ datas.get(i).getName() + ","
					+ datas.get(i).getNum() + ","
					+ datas.get(i).getSmallIcon() + ","
					+ datas.get(i).getBigIcon() + ","
					+ datas.get(i).getBtnColor() + ","
					+ datas.get(i).getShortName() + ","
					+ datas.get(i).getHaveChild() + ";";
		}
		editor.putString(topCag, temp.length() > 0 ? temp.substring(0, temp.length() - 1) : temp);
		editor.commit();
	}

	//得到大分类
	public static ArrayList<BookTypeBean> getBookTopCategory(Activity act, String topCag) {
		ArrayList<BookTypeBean> bookTypeList = new ArrayList<>();
		String tempStr = "";
		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Top_Book_Category, 0);
			// A missing key gives "", which skips parsing and returns an empty list.
			tempStr = prefs.getString(topCag, "");
			if ( tempStr != null && tempStr.length() > 0 ) {
				String[] tempList = tempStr.split(";");
				if ( tempList != null && tempList.length > 0 ) {
					for (int i = 0; i < tempList.length; i++ ) {
						String[] tempSub = tempList[i].split(",");
						if ( tempSub != null && tempSub.length > 0 ) {
							BookTypeBean book = new BookTypeBean();
							book.setId(tempSub[0]);
							book.setName(tempSub[1]);
							book.setNum(Integer.parseInt(tempSub[2]));
							book.setSmallIcon(tempSub[3]);
							book.setBigIcon(tempSub[4]);
							book.setBtnColor(tempSub[5]);
							book.setShortName(tempSub[6]);
							// Categories whose id is "0" are stored but never returned.
							book.setHaveChild(Boolean.parseBoolean(tempSub[7]));
							if(!book.getId().equals("0"))
								bookTypeList.add(book);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bookTypeList;
	}

	//存储班级
	public static void setLocalClass(Activity act, String localClass, ArrayList<BookTypeBean> datas) {
		SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Circle_Class_Info, 0);
		SharedPreferences.Editor editor = prefs.edit();
		String temp = "";
		for (int i = 0; i < datas.size(); i++) {
			// Seven fields per class, without haveChild. This matches what getLocalClass reads
			// back, so the two must be changed together.
			temp += datas.get(i).getId() + ","
					+ datas.get(i).getName() + ","
					+ datas.get(i).getNum() + ","
					+ datas.get(i).getSmallIcon() + ","
					+ datas.get(i).getBigIcon() + ","
					+ datas.get(i).getBtnColor() + ","
					+ datas.get(i).getShortName() + ";";
		}
		editor.putString(localClass, temp.length() > 0 ? temp.substring(0, temp.length() - 1) : temp);
		editor.commit();
	}

	//得到班级
	public static ArrayList<BookTypeBean> getLocalClass(Activity act, String localClass) {
		ArrayList<BookTypeBean> bookTypeList = new ArrayList<>();
		String tempStr = "";
		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Circle_Class_Info, 0);
			// Parsing stops at the first record with fewer than seven fields or a non-numeric num.
			// The classes read before it are still returned.
			tempStr = prefs.getString(localClass, "");
			if ( tempStr != null && tempStr.length() > 0 ) {
				String[] tempList = tempStr.split(";");
				if ( tempList != null && tempList.length > 0 ) {
					for (int i = 0; i < tempList.length; i++ ) {
						String[] tempSub = tempList[i].split(",");
						if ( tempSub != null && tempSub.length > 0 ) {
							BookTypeBean book = new BookTypeBean();
							book.setId(tempSub[0]);
							book.setName(tempSub[1]);
							book.setNum(Integer.parseInt(tempSub[2]));
							book.setSmallIcon(tempSub[3]);
							book.setBigIcon(tempSub[4]);
							book.setBtnColor(tempSub[5]);
							book.setShortName(tempSub[6]);
							bookTypeList.add(book);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bookTypeList;
	}


}
