/*
 * Stores and restores app state as Android SharedPreferences entries. Most values are hand-built
 * text: ';' between records and ',' between fields, or JSON envelopes such as
 * {"status":1,"data":[...]}, so a writer and its reader must agree on field order and separators.
 * Many keys are made per user by joining ids, often the value of getFriendId, which reads the
 * default preference file; after a login change the borrow, VIP, exam and paper records resolve to
 * other keys. List helpers (feedback, collections, search history, local books, audio lists) load
 * the stored list, change it in memory, then write it back whole. parseChapHtml turns chapter HTML
 * into MixedBean rows with jsoup, and calls downloadFile to fetch each media file before adding
 * that row.
 */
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
import android.content.SharedPreferences.Editor;
import com.alrovia.bean.ThemeBean;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import org.json.JSONArray;
import org.json.JSONObject;
import android.text.TextUtils;
import com.school.utils.StorageUtil;
import com.alrovia.SCApplication;
import com.alrovia.bean.QTBookBean;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.preference.PreferenceManager;
import com.alrovia.bean.ArticleBean;
import com.alrovia.bean.MediaEntity;
import com.alrovia.bookeditor.BookEntity;
import com.alrovia.bookeditor.CoverModeEntity;
import com.alrovia.bookeditor.EditBookBean;
import com.alrovia.bookeditor.ImageTextTabEntity;
import com.alrovia.bookeditor.TextureTabEntity;
import com.alrovia.downloder.DownloadListener;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.net.HttpUtil;
import com.alrovia.tk.bean.MixedBean;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import com.alrovia.bookeditor.AnimationEntity;
import com.alrovia.bookeditor.ModeEntity;
import com.alrovia.bookeditor.WebEntity;
import com.alrovia.hudong.CameraActivity;
import com.alrovia.tk.bean.TextBean;
import java.util.Iterator;
import java.util.Set;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import com.school.reader.online.ReadProgressEntity;
import com.alrovia.bookeditor.ArticleEntity;
import com.alrovia.bookeditor.ChapterEntity;
import com.alrovia.bookeditor.EditEntity;
import com.alrovia.bookeditor.FontEntity;
import com.alrovia.bookeditor.VideoInfo;
import com.school.reader.online.BookMarkEntity;
import com.school.reader.online.ReadSettingEntity;
import com.school.reader.online.SelectionEntity;
import static android.content.Context.MODE_PRIVATE;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import java.util.Date;
import com.alrovia.audioplayer.AudioListEntity;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.HistoryEntity;
import com.alrovia.bean.QTDetailEntity;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.tk.bean.OffLineTikuBean;

/**
 * 保存共享参数以及文件相关而共用的函数
 *
 * SharePreferences数据存取工具类
 *
 * Each cache lives in its own preference file named by a literal string ("mode_class_info",
 * "lcoal_json" and so on). These names are what sits on disk, so changing any spelling makes
 * earlier stored data unreachable. Every write uses commit(), which writes synchronously on the
 * calling thread, and its boolean result is ignored.
 *
 * Static helpers that turn chapter HTML into MixedBean lists.
 *
 * Thin wrappers over several private SharedPreferences files. Getters catch every exception and
 * return a default (0, "", false, or an empty collection). Setters catch and print, so a failed
 * write is never reported to the caller. Many ints are stored as strings, so they must be read
 * back with the matching parse and the same file name.
 *
 * Static helpers over several SharedPreferences files. Most methods catch every exception, print
 * it and return a default value ("", 0, -1, false or an empty list) instead of throwing.
 *
 * SharePreferences存储工具类
 */

public class SharedUtil {
	/**
	 * Separator placed between a keyword and a user id in search-history entries, and between an
	 * item id and a user id in the getCai and getDing keys. Those methods write the same text out
	 * literally, so a change here must be made there too.
	 */
	public static final String spit = "mzy_197472";

	/**
	 * Separator between whole search-history entries in the "searchkeylist" value. parseChapHtml
	 * also uses it as a temporary marker to locate text; those places spell it out literally.
	 */
	public static final String bspit = "mzy_890422";

	/**
	 * Preference file used by setTkComputer and getTkComputer, where each key maps to an int
	 * stored as text.
	 */
	public static final String IsCompter = "istkComputer";// 是否是电脑

	/**
	 * Preference file for the problem-feedback list, which is kept as one string under the key
	 * "0".
	 */
	public static final String feedback = "FEEDBACK";// 意见反馈

	public static final String Hot_Book_List = "Hot_Book_List";

	/**
	 * File name that setNewUser and setNewPwd open by the same literal text.
	 */
	public static final String New_User_Pwd = "new_user"; // 用户密码

	/**
	 * File holding getSonBookFromQt entries ("pid,bookid" keys), the "bookNew_" lesson JSON and
	 * the "vedionew" video JSON.
	 */
	public static final String QT_Local = "qt_local";

	/**
	 * File where LinkQTBook stores, per user, a "plat,id;plat,id" list that getQTBookLink and
	 * getQTBookChild read back.
	 */
	public static final String Out_Show = "out_show";

	/**
	 * Key in the default preference file; getChineseTw returns "Chinese" until something else is
	 * stored.
	 */
	public static final String ChineseTw = "ChineseTaiwan";// 台湾繁体

	/**
	 * This key and the two after it live in the default preference file and are read and written
	 * through these constants by the start-picture getters and setters.
	 */
	public static final String StartPicisShow = "startpicisshow";

	public static final String StartPic = "startpic";

	public static final String StartPicNum = "startpicnum";

	/**
	 * File holding the "mainType", "downLoad" and "earnMoney" entries written by the setFirst
	 * methods.
	 */
	public static final String appInfo = "APPINFO";

	/**
	 * File mapping a plugin bundle name to the state string given to setinstall.
	 */
	public static final String AppPlug = "appplug";

	/**
	 * File with the APK download state, md5, new version code, update text, download URL and
	 * allowed version. setAppVesion writes a key of the same name in the default preference file,
	 * which is a separate store.
	 */
	public static final String AppVesion = "appvesion";

	/**
	 * File read by getupdate, keyed by bundle name, with "0" as default.
	 */
	public static final String AppUpdate = "appupdate";

	/**
	 * File that keeps one friends string under the key "friends".
	 */
	public static final String SinaFrineds = "sinafriends";

	public static final String StartCount = "startcount";

	public static final String FirstStart = "firststart";

	/**
	 * File used by setChildCategoryAndHotBook and its getter, which open it by the same literal.
	 */
	public static final String Class_And_Hot = "class_and_hot";

	/**
	 * File used by the level-2 category cache, opened by the same literal.
	 */
	public static final String Class_And_Child = "class_and_child";

	/**
	 * File used by setBookClassList and getBookClassList, keyed by property name.
	 */
	public static final String Book_Class_Info = "book_class_info"; // 书目分类数据类

	/**
	 * File used by getMainClass and saveMainClass, keyed by main_id, with "id,name;id,name"
	 * values.
	 */
	public static final String Main_Class_Info = "main_class_info";

	/**
	 * One file is shared by setLocalClass, saveCircleClass, setClassList and the "circle" flag.
	 * They store different formats under caller-chosen keys, so those keys must not collide.
	 */
	public static final String Circle_Class_Info = "circle_class_info"; // 班级数据

	/**
	 * File holding group lists, their "count"+key counters and the "group" flag.
	 */
	public static final String Group_Class_Info = "group_class_info"; // 教学圈分组

	/**
	 * File holding living-channel lists, their "count"+key counters and the "living" flag.
	 */
	public static final String Living_Class_Info = "living_class_info"; // 教学圈生活频道

	/**
	 * File for the cover-template cache that setModeClassList and getModeClassList open by the
	 * same literal.
	 */
	private static final String Mode_Class_Info = "mode_class_info"; // 开放圈模式

	/**
	 * This key and the four after it name the tiku files. Each file is keyed by resource id; the
	 * state/progress file uses id+"state" and id+"progress".
	 */
	public static final String Tiku_Version = "tiku_version"; // 题库版本

	public static final String Tiku_UpdateTime = "tiku_updateTime"; // 题库更新时间

	public static final String Tiku_FileMd5 = "tiku_filemd5"; // 题库文件md5

	public static final String Tiku_FileName = "tiku_filename"; // 题库文件名称

	public static final String Tiku_Update_State_Progress = "tiku_update_state_progress";//题库更新状态和进度

	/**
	 * File for setBookTopCategory, which stores eight comma-separated fields per category.
	 */
	public static final String Top_Book_Category = "top_book_category"; // 书目分类数据

	/**
	 * File with per-theme keys built as id+"version", id+"state" and id+"json".
	 */
	public static final String Theme_Info = "theme_info"; // 文章专题

	/**
	 * File mapping a user id to "plat,id,hide;..." entries maintained by setHideState.
	 */
	public static final String Product_Hide = "product_hide"; // 隐藏的活动设置

	/**
	 * File for setURLLimit and getURLLimit, with "0" as the read default.
	 */
	public static final String URL_Limit = "url_limit";

	/**
	 * Key in the default preference file; getIsPopupInDetail and setIsPopupInDetail use the same
	 * literal.
	 */
	private static final String is_show_detail = "is_show_in_bookdetail";

	/**
	 * Not final, so code can point all per-book methods at another file; setBookDetail, the
	 * cover/validity/order/chapter getters, publish settings and template ids read this field at
	 * call time.
	 */
	public static String BookInfo = "book_info";// 阅读数据

	// 课本做题完成情况
	private static String Paper_Done_Index = "paper_done_index"; // 存储完成试卷的索引

	/**
	 * File mapping pageType+categoryId to the id of the last question answered.
	 */
	private static String Paper_Record_Last_ID = "paper_record_last_id"; // 记录最后生成的paperList的Id

	/**
	 * Prefix of a file name; the paper-record methods append the friendId argument to it.
	 */
	private static String Paper_Record_Index = "paper_record_index"; // 记录完成试卷的索引

	/**
	 * File for paged list caches. Pages sit under tag+"&pageIndex="+name, and tag+"&allpages="
	 * holds the comma list of page names.
	 */
	private static String Cache_Json = "cache_json";

	/**
	 * Key in the lcoal_json file under which getJPushId and setJPushId keep the push registration
	 * id.
	 */
	private static String JPushId = "jpush_id";

	private static String Alias = "jpush_alias";

	/**
	 * File holding the comma lists "read_already" and "delete_already" of knowledge ids.
	 */
	private static String KnowledgeInfo = "knowledge_info";// 试卷分析数据保存

	/**
	 * Key prefix in lcoal_json; saveExamPaperRecord appends friend id, "_", tiku id, "_", paper
	 * id.
	 */
	public static String examJson = "paper_exam_json"; // 考试题数据

	/**
	 * Key prefix in lcoal_json for a user's repeated-exam list: prefix + friend id + "_" +
	 * question bank id.
	 */
	public static String examList = "paper_exam_list"; // 指定考试id

	/**
	 * Key prefix for the consumed time of a paper, read by saveExamInfo as prefix + question id +
	 * "_" + paper id + "_2".
	 */
	public static String usedTime = "paper_used_time"; // 考试时间

	public static String allowItem = "paper_allow_num"; // 允许答题数

	public static String remainTime = "paper_remain_time"; // 考试剩余时间

	/**
	 * Key prefix in lcoal_json for saved papers: prefix + friend id + "_" + question bank id.
	 */
	public static String remenberList = "paper_remenber_list"; // 记住试题id

	public static String examOnlineJson = "exam_online_json"; // 模拟考试数据

	/**
	 * Name of the general-purpose file behind setLocalJson and getLocalJson. Many methods also
	 * open it by the literal "lcoal_json", so all their keys share one namespace.
	 */
	public static final String Local_Json = "lcoal_json";

	// 阅读进度记录sharepreference文件名
	public static String ReadProgress = "read_progress";
	/**
	 * File-name prefix; each draft id gets its own file, Draf+id, holding "content" and "image".
	 */
	public static String Draf = "draf";

	/**
	 * Key in lcoal_json for the JSON array of audio lists built by setLocalAudioList.
	 */
	public static String localAudio = "local_audio_json";

	/**
	 * Key in lcoal_json for the JSON array of search history entries.
	 */
	public static String localHistory = "local_history_json"; // 阅读历史记录

	/**
	 * File where setLocalAes writes key+"_token", key+"_key" and key+"_iv".
	 */
	public static String localAesParams = "local_aes_params";

	/**
	 * Same text as the literal file name setUpload uses; setNetUpload writes to a separate
	 * "upload_file_net" file.
	 */
	public static final String Upload_File = "upload_file";

	public static final String AUTO_DOWNLOAD_STRATEGY = "auto_Download_Strategy";

	/**
	 * Latitude and longitude are stored as text in the default preference file under their literal
	 * names; needLocation parses them as doubles.
	 */
	private static final String Latitude = "latitude"; // 坐标纬度

	private static final String Longitude = "longitude"; // 坐标经度

	/**
	 * Key read by isLocationOpen from the default file; a missing value counts as "1".
	 */
	public static final String Location_Open = "location_open";// 定位开关

	public static final String Wifi_Download = "wifi_download";// WIFI下载

	/**
	 * File with the "read", "send" and "load" flags, each "0" or "1".
	 */
	public static final String Chat_Burning = "chat_burning";// 阅后即焚

	/**
	 * File with "userlist" and "peoplelist"; the second holds ';'-joined JSON objects, one per
	 * person found by shaking.
	 */
	private static final String PeopleLocal = "peoplelocal";

	/**
	 * File with three parallel ';' lists, "userlist", "times" and "date", indexed together per
	 * user.
	 */
	private static final String TimesLocal = "timeslocal";

	private static final String Position = "position";

	private final static String Num = "num";

	/**
	 * File with three parallel ';' lists, "userlist", "grouplist" and "friendlist", indexed
	 * together per user.
	 */
	public static final String GROUPS_LOCAL = "groups_local"; // 记录所有群

	private final static String RED_POINT_FEEDBACK = "red_point_feedback";

	/**
	 * File holding "userlist" and the "searchkeylist" history string.
	 */
	public static final String SEARCH_KEY = "search_key";// 搜索记录

	/**
	 * File for the rich-text draft, with keys "coverPage", "title", "data" and "file".
	 */
	public static final String ArticleInfo = "article_info";

	/**
	 * Key prefix in lcoal_json; setVipState and getVipState append "_" and the user id. Not final,
	 * so a change at run time moves where VIP state is read.
	 */
	public static String vipState = "QG961tlgt9b8IG2y"; //用户是否为vip

	/**
	 * Suffix joined to the friend id to form the lcoal_json key that getIsFeedback reads and
	 * setIsFeedback writes.
	 */
	public static final String IS_PROBLEM_FEEDBACK = "_type_0";

	public static final String IS_MY_MESSAGE = "_type_2";

	/**
	 * File for setUserCollection, keyed by category id.
	 */
	public static final String User_Collection = "user_collection";

	public static final String IS_COMMENT_MARK = "_type_1";

	/**
	 * File mapping a book id to "name,,,url,,,state" entries joined by ";;;".
	 */
	private static String Url_Online = "url_online";

	/**
	 * File holding a publish date under bookId and a detail timestamp under bookId+"forDetail".
	 */
	private static String Url_PubDate = "url_pubdate";

	/**
	 * File where setCodeTime stores a millisecond time under userName+type.
	 */
	private static final String getTime = "gettime";// 获取答案的时间

	/**
	 * File where error counts are stored as ints under bookId+key.
	 */
	private static String Errors_Count = "errors_count";// 错误的题目数量

	private static final String is_free_time = "free_time";// 免费时间的处理

	public static final String QT_Product_IsBuy = "qt_product_is_buy";

	private static final String is_version_up = "is_version_up";// 版本号是否是最新

	/**
	 * The borrow methods build the lcoal_json key "borrow_info"+friendId from this same literal
	 * text.
	 */
	public static final String Borrow_Info = "borrow_info";

	/**
	 * File with a single comma-joined string under "giftInfo".
	 */
	private static String Gift_Info = "gift_info";

	public static final String Sub_Ebook_class = "sub_ebook_class";

	/**
	 * File mapping a user id to "order,book;order,book" entries.
	 */
	public static final String Order_Number ="order_number";       		//我的订单号

	public static final String Big_Pic ="big_pic";

	/**
	 * Files for the vote marks; both use id + separator + user id as key.
	 */
	public static final String Ding_Tag ="ding_tag";

	public static final String Cai_Tag ="cai_tag";		//踩标记

	/**
	 * File whose keys join boundary, friendId and groupId with ','.
	 */
	public static final String Last_Time ="last_time";

	public static final String Vedio_Progress ="vedio_progress";	//视频阅读进度

	/**
	 * Files mapping a file URL to its length or download time, stored as text.
	 */
	public static final String File_Length = "file_length"; 	//文件下载大小

	public static final String File_Time = "file_time"; 		//文件下载时间

	private static final String opentype_flag = "opentype";		//登陆方式

	private static final String IGNORE_DRAG_PTOMPT = "ignore_drag_ptompt";

	/**
	 * Key of a boolean in the default preference file, read with getBoolean.
	 */
	private static final String user_auto = "user_auto";        //自动登陆

	/**
	 * Used as a file name by setUUID and setRemark rather than as a key in the default file.
	 */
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

	/**
	 * The keys from here back to opentype are read from and written to the default preference file
	 * by the login getters and setters.
	 */
	private static final String userkey_flag = "userkey_flag";//获取用户KEY

	private static final String start_flag = "start_flag";

	private static final String start_flag2 = "start_flag2";

	/**
	 * File with the single last video record: videoId, bookId, names, buy flag, package type,
	 * price and picture.
	 */
	private static String VideoProgress = "video_progress";//播放视频进度

	/**
	 * File mapping a book id to {"BookMarks":[...]}.
	 */
	private static String Book_Mark = "book_mark";

	/**
	 * File mapping a note id (as text) to its talk id (as text).
	 */
	private static String Book_Note = "book_note";

	/**
	 * File mapping a book id to {"BookNotes":[...]}.
	 */
	private static String Book_Note_New = "book_note_new";

	/**
	 * File mapping a book id to the reading-setting JSON.
	 */
	private static String Book_Read_Setting = "book_read_setting";

	/**
	 * File mapping bookId to the catalog version and bookId+"state" to the update state, both as
	 * text.
	 */
	private static String Book_Version = "book_version";

	private static final String categoryId = "categoryId";

	/**
	 * Stored key text is "categoryNmae"; the collection helpers keep the names list there, in step
	 * with the id list under "categoryId".
	 */
	private static final String categoryName = "categoryNmae";

	private static final String tk_userid = "tkuserid";		   //课本互动用户ID

	private static final String tourist_flag = "tourist";       //游客登录模式

	private static final String push_userid = "push_userid";     //推送用户名称

	private static final String push_channlid = "push_channlid";     //推送频道号

	private static final String HuanxinConnect = "huanxinConnect";	//记录是否已登录环信

	private static final String PushClient = "pushClient";

	/**
	 * File of sync times; keys are "<friendId>_<id>" or "syncTime" plus that form.
	 */
	private static String Tk_Synchro = "tk_synchro" ;

	/**
	 * 添加问题反馈，同一问题已存在时替换
	 * @param act
	 * @param bean
	 */
	public static void addProblemFeedBack(Context act, ProblemFeedBean bean) {
		if (bean == null)
			return;
		// getProblemFeedBack builds a fresh list on every call (empty when nothing is stored or
		// parsing fails), so checkBeanExist can change it freely before setProblemFeedBack
		// replaces the stored string.
		setProblemFeedBack(act, checkBeanExist(bean, getProblemFeedBack(act)));
	}

	// 已存在则替换并按时间倒序排列，否则插入到最前
	private static ArrayList<ProblemFeedBean> checkBeanExist(ProblemFeedBean bean, ArrayList<ProblemFeedBean> feedList) {
		ArrayList<ProblemFeedBean> resList = new ArrayList<>();
		// Ids are compared with equals on the new bean's id, so a bean with a null id throws
		// NullPointerException; addProblemFeedBack has no catch, so it reaches the caller.
		if (feedList != null && feedList.size() != 0) {
			for (int i = 0; i < feedList.size(); i++) {
				if (bean.getProblemId().equals(feedList.get(i).getProblemId())) {
					feedList.set(i, bean);
					// The comparator parses every time with Long.parseLong, so each stored time
					// must be a decimal number. It returns 1 when the second time is larger, which
					// sorts later times first: 100, 300, 200 become 300, 200, 100.
					Collections.sort(feedList, new Comparator<ProblemFeedBean>() {
						@Override
						public int compare(ProblemFeedBean first, ProblemFeedBean second) {
							long firstTime = Long.parseLong(first.getTime());
							long secondTime = Long.parseLong(second.getTime());
							if (firstTime == secondTime) {
								return 0;
							}
							if (secondTime > firstTime) {
								return 1;
							}
							return -1;
						}
					});
					return feedList;
				}
			}
			// No id matched: the new bean goes to the front and the old entries keep their order;
			// this path does not sort.
			resList.add(bean);
			resList.addAll(feedList);
			return resList;
		}
		// Nothing stored yet, so the result is just the new bean.
		resList.add(bean);
		return resList;
	}

	private static void setProblemFeedBack(Context act, ArrayList<ProblemFeedBean> feedList) {
		try {
			// commit() writes synchronously, so the list is on
			// disk before the method returns.
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.feedback, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

			// An empty list is stored as "", which getProblemFeedBack reads back as an empty list.
			if ( feedList == null || feedList.size() == 0 ) {
				editor.putString("0", "");
				editor.commit();
			} else {
				String resString = "";
				ProblemFeedBean feedItem;
				for ( int i = 0; i < feedList.size(); i++ ) {
					feedItem = feedList.get(i);
					String read = feedItem.isRead() ? "1" : "0";

					// Each entry is id,time,problem,content,readFlag followed by ';'. The text
					// fields are joined raw and later split on ',' and ';', so they must not
					// contain either. Example: id 7, time 1500, problem a, reply b, read gives
					// "7,1500,a,b,1;".
					resString += feedItem.getProblemId() + "," + feedItem.getTime() + "," + feedItem.getProblem() +
							"," + feedItem.getFeedContent() + "," + read + ";";
				}

				// Drops the final ';' so splitting yields no empty last record; the length check
				// covers an empty build.
				editor.putString("0", resString.length() > 0 ? resString.substring(0, resString.length() - 1) : resString);
				editor.commit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<ProblemFeedBean> getProblemFeedBack(Context act) {
		ArrayList<ProblemFeedBean> resList = new ArrayList<>();
		String feedString;

		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.feedback, Context.MODE_PRIVATE);
			feedString = prefs.getString("0", "");

			if ( feedString != null && feedString.length() > 0 ) {
				String[] feedList = feedString.split(";");

				if ( feedList != null && feedList.length > 0 ) {
					ProblemFeedBean feedItem;
					for ( int i = 0; i < feedList.length; i++ ) {
						// Fields are read by position 0 to 4. A record with fewer than five parts
						// throws ArrayIndexOutOfBoundsException; the catch outside the loop ends
						// parsing, and the entries added so far are returned.
						String[] feedInfo = feedList[i].split(",");
						if ( feedInfo != null && feedInfo.length > 0 ) {
							feedItem = new ProblemFeedBean();
							feedItem.setProblemId(feedInfo[0]);
							feedItem.setTime(feedInfo[1]);
							feedItem.setProblem(feedInfo[2]);
							feedItem.setFeedContent(feedInfo[3]);
							// Only the exact text "1" marks an entry as read.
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

	/**
	 * The three setFirst methods share the appInfo file and differ only in their key.
	 */
	public static void setFirstMainType(Context act, String mainType) {
		try {

			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.appInfo, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("mainType", mainType);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setFirstDownLoad(Context act, String downLoad) {
		try {

			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.appInfo, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("downLoad", downLoad);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setFirstEarnMoney(Context act, String downLoad) {
		try {

			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.appInfo, Context.MODE_PRIVATE);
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
			// Mode 0 is Context.MODE_PRIVATE. The key is the bare bookId in the shared lcoal_json
			// file, so it shares one namespace with every other key stored there.
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Local_Json, 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(bookId, list);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" when nothing is stored under the id or the read fails.
	 */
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
			// Keyed by the bare user id in lcoal_json, next to the buy records and all other local
			// JSON.
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Local_Json, Context.MODE_PRIVATE);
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
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Local_Json, Context.MODE_PRIVATE);
			String userJson = prefs.getString(userId,"");
			// The stored JSON goes through ParserJson.getFriendBean and the first element is
			// taken. An empty result makes get(0) throw inside the try, and null is returned.
			if (userJson != null && !userJson.equals("")){
				ArrayList<FriendBean> friendList = ParserJson.getFriendBean(userJson);
				friendBean = friendList.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return friendBean;
	}


	public static String getLoginUrl(Activity act) {
		// Starts at null, so a failure returns null while a missing key returns "".
		String url = null;
		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.userurl_flag, Context.MODE_PRIVATE); 		 // 权限
			url = prefs.getString("url", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	public static void setLoginUrl(Activity act, String url) {
		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.userurl_flag, Context.MODE_PRIVATE); 		 // 权限
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("url", url);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isFirstBurningRead(Activity act) {
		// Returns true unless "read" is exactly "1". setFirstBurningRead(false) stores "1", so
		// this returns the boolean that was last set.
		boolean f = true;
		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Chat_Burning, Context.MODE_PRIVATE);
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
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.User_Collection, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

			// A null list stores ""; an empty list also ends up as "" through the loop.
			if ( BookInfos == null ) {
				editor.putString(categoryId, "");
				editor.commit();
			} else {
				String resString = "";
				CollectionBean collectionBeanItem;
				for ( int i = 0; i < BookInfos.size(); i++ ) {
					collectionBeanItem = BookInfos.get(i);

					// Twelve fields per book in this order, joined raw with ','. getUserCollection
					// reads them back by the same positions, so both must change together and no
					// field may contain ',' or ';'.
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
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.User_Collection, Context.MODE_PRIVATE);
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
							// Size, download count, price, type and noRec are parsed as numbers. A
							// non-numeric value in any of them throws, the catch ends parsing, and
							// only the books read before it are returned.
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
		// Counts are stored as text under "count"+btn by setGroupLocalClassCount; a missing key
		// gives 0, and a bad value gives 0 through the catch.
		int count = 0;
		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Group_Class_Info, Context.MODE_PRIVATE);
			String s1 = prefs.getString("count" + btn, "0");
			count = Integer.parseInt(s1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	//得到本地生活班级数量
	public static int getLivingLocalClassCount(Activity act, String btn){
		// Same scheme as the group count, in the living file.
		int count = 0;
		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Living_Class_Info, Context.MODE_PRIVATE);
			String s1 = prefs.getString("count" + btn, "0");
			count = Integer.parseInt(s1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	//得到本地分组班级
	public static ArrayList<BookTypeBean> getGroupLocalClass(Activity act, String classInfo) {
		// Reads the id,name,num triples written by setGroupLocalClass. The third field must parse
		// as int; a short or bad record stops the loop and keeps the earlier items.
		ArrayList<BookTypeBean> datas=new ArrayList<>();
		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Group_Class_Info, Context.MODE_PRIVATE);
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

	//得到本地生活班级
	public static ArrayList<BookTypeBean> getLivingLocalClass(Activity act, String classInfo) {
		// Same triple format as getGroupLocalClass, read from the living file.
		ArrayList<BookTypeBean> datas=new ArrayList<>();
		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Living_Class_Info, Context.MODE_PRIVATE);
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
		// No try here, so a null list or a failing getter throws to the caller; the other setters
		// in this group work the same way.
		SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Top_Book_Category, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		String temp = "";
		for (int i = 0; i < datas.size(); i++) {
			// Eight fields per category, in the order getBookTopCategory reads them back.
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
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Top_Book_Category, Context.MODE_PRIVATE);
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
							// Boolean.parseBoolean gives true only for "true" in any case and
							// false for anything else, so this field cannot throw.
							book.setHaveChild(Boolean.parseBoolean(tempSub[7]));
							// A category with id "0" stays in storage but is left out of the
							// returned list.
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
		SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Circle_Class_Info, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		String temp = "";
		for (int i = 0; i < datas.size(); i++) {
			// Seven fields per class, without the haveChild field that the top-category format
			// adds.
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
		// Parses the seven-field records written by setLocalClass from circle_class_info.
		ArrayList<BookTypeBean> bookTypeList = new ArrayList<>();
		String tempStr = "";
		try {
			SharedPreferences prefs = act.getSharedPreferences(SharedUtil.Circle_Class_Info, Context.MODE_PRIVATE);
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
	
	public static void setGroupLocalClass(Activity activity, String key, ArrayList<BookTypeBean> localList){
		// Writes only id, name and num per item, the three fields getGroupLocalClass reads back;
		// other BookTypeBean fields are dropped.
		SharedPreferences sp = activity.getSharedPreferences("group_class_info", Context.MODE_PRIVATE);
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
	
	public static void setLivingLocalClass(Activity activity, String key, ArrayList<BookTypeBean> localList){
		// Same three-field format as setGroupLocalClass, written to the living file.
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
		// The int is stored as text, the form the count getters parse back.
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
	 * Brings localList in line with netList and returns the same localList object, changed in
	 * place; the network list supplies the beans.
	 */
	public static ArrayList<BookTypeBean> combine(ArrayList<BookTypeBean> netList, ArrayList<BookTypeBean> localList){
		try{
			// Beans are mapped by id, so two beans with one id in a list leave only the last of
			// them in the map.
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
					// Run_number on the network bean records the change in num: local num 5 and
					// network num 8 give 3.
					int num = bean.getNum() - localBean.getNum();//计算更新前后数量变化
					// The network bean takes the local bean's position, so existing items keep
					// their order.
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
	 * Same merge as combine, but without computing Run_number.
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
		// Returns true unless "circle" is "1"; setCircleClass stores "0" for true and "1" for
		// false, so this returns what was last set.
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
		// Same inverted flag scheme as isCircleClass, on the "group" key.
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
		// Same inverted flag scheme, on the "living" key.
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
	
	public static void setCircleClass(Context context, boolean flag){
		try{
			SharedPreferences sp = context.getSharedPreferences("circle_class_info", Context.MODE_PRIVATE);
			Editor localEditor = sp.edit();
			// true is stored as "0", which is also the read default, so an unset flag reads as
			// true.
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
	 * Uses the chat_burning file as well, under the key "load".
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
	
	/**
	 * Same scheme under the "send" key of the chat_burning file.
	 */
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
			// Borrow records are kept per logged-in friend id, as a JSON array under
			// "borrow_info"+friendId in lcoal_json.
			String friendId = getFriendId(context);
			JSONArray borrow = JsonUtil.getJsonArray(SharedUtil.getLocalJson(context, "borrow_info"+friendId));
			if(borrow == null){
				borrow = new JSONArray();
			}
			// plat and bookId joined by '_' form the record key; for plat 3 and book 42 it is
			// "3_42".
			String borrowKey = plat+"_"+bookId;
			JSONObject object = JsonUtil.initJSONObject(new BaseKeyValue("borrowKey", borrowKey), new BaseKeyValue("plat", plat), 
					new BaseKeyValue("bookId", bookId), new BaseKeyValue("borrowTime", borrowTime), new BaseKeyValue("endTime", endTime));
			int index = JsonUtil.contains(borrow, object, "borrowKey");
			// A negative index from JsonUtil.contains appends the record; otherwise put(index, …)
			// overwrites the record at that position.
			if(index < 0){
				borrow.put(object);
			}else{
				borrow.put(index, object);
			}
			// The whole array is written back as text in one entry.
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
			// With nothing stored there is nothing to delete, and the method returns without
			// writing.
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
				// JSONArray.remove exists from Android API level 19.
				borrow.remove(index);
			}
			SharedUtil.setLocalJson(context, "borrow_info"+friendId, borrow.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static String getBorrowTime(Context context, String bookId, String plat){
		try{
			// Turns the stored end time into time left. endTime is epoch milliseconds; the
			// difference to now is divided to seconds and truncated toward zero.
			JSONObject object = getBorrow_v2(context, bookId, plat);
			if(object == null){
				return "";
			}else{
				double endTime = JsonUtil.getObjValue(object, "endTime", 0.0).doubleValue();
				double time = (endTime-System.currentTimeMillis())/1000;
				int second = (int) time;
				if (second < 0) {
					return "已过期";
				} else {
					// Example: 3,725 s left gives minute (3725/60)%60 = 2 and hour 1, so "01:02"
					// is returned.
					int minute = (second / 60) % 60;
					String s = "";
					s = minute < 10 ? ("0" + minute) : minute + "";
					int hour = second / 60 / 60;
					String h = "";
					h = hour < 10 ? ("0" + hour) : hour + "";
					// From 24 hours up the result is whole days rounded up: 90,061 s gives hour 25
					// and Math.ceil(25/24f) = 2 days.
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
			// Returns "1" only while the stored endTime is later than now; no record, a past end
			// or an exception gives "0".
			JSONObject object = getBorrow_v2(context, bookId, plat);
			if(object == null){
				return "0";
			}
			double endTime = JsonUtil.getObjValue(object, "endTime", 0.0).doubleValue();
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
			// Returns the stored record for plat_bookId, or null when there is none or the read
			// fails.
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
				// Walks from the last index down so remove(i) does not shift records not yet
				// checked. The pruned array is returned; storage is not rewritten here.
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
		String flag = "";
		try {
			// Reads the default preference file with a null default, so a never-set flag returns
			// null rather than "".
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
			// getMainClass returns a new list in every case, empty on failure, so the null checks
			// here are fallbacks.
			ArrayList<BookTypeBean> array = getMainClass(a, main_id);
			if (array != null) {
				if (array.size() > 0) {
					for (int j = 0; j < array.size(); j++) {
						if (id.equals(array.get(j).getId())) {
							isSave = true;
							break;
						}
					}
				}
			}
			// Appends only when no stored entry has the same id; the whole list is then saved.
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
			// Removes the first entry with a matching id and saves; when no id matches nothing is
			// written.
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
			// A null or empty main_id reads the key "10000"; saveMainClass does not make that
			// substitution.
			if (main_id == null || main_id.equals("")) {
				main_id = "10000";
			}
			SharedPreferences sp = context.getSharedPreferences(
					"main_class_info", Context.MODE_PRIVATE);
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
										// Only id and name are kept per entry, matching what
										// saveMainClass writes.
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
		// Stores "id,name;id,name" with the last ';' removed; a null list writes nothing.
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

	public static void saveCircleClass(Activity a, String main_id,
			ArrayList<BookTypeBean> array) {
		// Same format as saveMainClass but in circle_class_info, which setLocalClass and
		// setClassList also use.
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
		// Reads the two-field format of saveCircleClass; a record without a ',' makes ss[1] throw
		// and ends parsing.
		ArrayList<BookTypeBean> array = new ArrayList<BookTypeBean>();
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"circle_class_info", Context.MODE_PRIVATE);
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
			// Theme keys are the theme id followed by "version", "state" or "json" in one shared
			// file.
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
	
	public static Object getThemeState(Context context, String id){
		// Declared to return Object, but the value is a String, "0" by default.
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
				// Parses the JSON saved by setTheme. A missing id, LowistVersion, MD5, Name,
				// AppTopicId or Version field throws and null is returned.
				JSONObject obj = new JSONObject(json);
				ThemeBean bean = new ThemeBean();
				bean.setId(obj.getString("id"));
				bean.setAppVersion(obj.getString("LowistVersion"));
				bean.setMd5(obj.getString("MD5"));
				bean.setName(obj.getString("Name"));
				// The bean's url is taken from the "AppTopicId" field.
				bean.setUrl(obj.getString("AppTopicId"));
				bean.setVersion(obj.getString("Version"));
				// startTime and endTime are optional: when absent the inner catch leaves them
				// unset and the bean is still returned.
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
		// The lookup default is "0", so a missing state reads "0" and only a failure gives "".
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
			// Progress is stored with putInt by setTikuProgress, so it is read back with getInt.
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
			// A missing or unparsable version reads as Integer.MAX_VALUE (2147483647).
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
		// Unlike its neighbours it has no try; a missing time returns Long.MAX_VALUE.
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
			// The position is stored as text; getVedioProgress parses it back and returns 0 on
			// failure.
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
			// Central writer for the lcoal_json file; borrow records, VIP state, push ids, paper
			// modes and many caches in this class go through it.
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
			// Returns "" for a missing key or a failure.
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
			// Three entries per key, with the suffixes "_token", "_key" and "_iv". getLocalAes
			// looks up the full key, so callers add the suffix themselves.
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
			// The key is pid and bookid joined with ','.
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
            // true sends the JSON to StorageUtil's disk cache under URL.GetProductElements; false
            // stores it in qt_local as "bookNew_"+bookID. getQtBook reads only the second place,
            // and getQtBookNew tries the disk cache first.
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
			// Video JSON is keyed by "vedionew" followed by the id.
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
			// The version-update values (state, md5, codes, URL, text) are separate keys in the
			// appvesion file.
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
		// No try: clears the user's whole hide list by storing "".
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
				// First entry for this user: a single "plat,id,hide;" triple.
				json = json + String.valueOf(plat) + "," + id + ","
						+ String.valueOf(hide) + ";";
			} else {
				// Otherwise the list is rebuilt, replacing the hide value of a matching plat and
				// id or appending a new triple. Example: "1,a,0;3,b,1" with plat 3, id b, hide 0
				// gives "1,a,0;3,b,0".
				String[] params = hideStr.split(";");
				boolean update = true;
				for (int i = 0; i < params.length; i++) {
					String[] ss = params[i].split(",");
					// The stored plat is parsed as int; a non-numeric plat throws, and the catch
					// skips the write.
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
			// Every branch leaves a trailing ';', which this substring removes.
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
			// The int argument is compared with the plat field: entries whose plat equals it are
			// skipped, and the rest map id to hide. Example: "1,a,0;3,b,1" with 3 gives {a=0}.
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
			// Stores "plat,id;..." for the user, replacing what was there before.
			for (QTBookBean qtBookBean : cp) {
				json = json + String.valueOf(qtBookBean.getPlat()) + ","
						+ qtBookBean.getId() + ";";
			}
			// An empty list returns before writing, so the old links stay.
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
				// Maps id to plat; a repeated id keeps the last plat.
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
				// Adds every stored id whose plat equals plat into the caller's map and returns
				// that same map. Parse errors are swallowed without a trace, and what was added so
				// far stays.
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
			// The key joins item id, the separator text and user id, so each user has their own
			// mark per item.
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
			// Same key form as getCai, in the ding_tag file.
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
			// The int is stored as text; getTkComputer parses it back and returns 0 on failure.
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
		// Argument order is value first, then key.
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
			// Appends "order,book" to the user's ';' list. Example: storing (A,1) and then (B,2)
			// gives "A,1;B,2".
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
		// No try. Returns the raw "order,book" strings newest first by walking backwards:
		// "A,1;B,2" gives ["B,2","A,1"].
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
			// Keeps entries whose order number (the text before the first ',') differs, so every
			// entry with that number is removed.
			String num = os[i].split(",")[0];
			if(!num.equals(ordernumber)){
				list.add(os[i]);
			}
		}
		// Rejoins the remaining entries with ';' and no trailing separator; none left stores "".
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
			// Asks the plugin framework held by SCApplication for the installed version of the
			// bundle. When there is one, the state comes from SCApplication.bundleState, with 0
			// turned into 1, so an installed bundle does not report 0.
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
		// No installed version, or any exception, returns 0.
		return 0;
	}
	/* 获取插件安装版本*/
	public static String getinstall(Context context,String bundle) {
		try {
			// Returns the installed version string from the framework, or "" on an exception.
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
	
	public static void deleteAllKeyword(Context context, String userId)
	{
		SharedPreferences sharedPrefs = context.getSharedPreferences("search_key", Context.MODE_PRIVATE);  
		// A missing list reads as "0", which is kept as one entry and written back unchanged.
		String keyWordList = sharedPrefs.getString("searchkeylist", "0");  
		SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
		
		String str[] = keyWordList.split("mzy_890422");
		
		ArrayList<String> keyWordsList = new ArrayList<String>();
		for(int i = 0; i < str.length; i ++) {
			// Entries are stored as userId, separator, keyword, so the part before the first
			// separator is the owner; all of that user's entries are dropped.
			if (!str[i].split("mzy_197472")[0].equals(userId)) {
				keyWordsList.add(str[i]);
			}
		}
		
		String result = "";
		if (keyWordsList.size() > 0) {
			result += keyWordsList.get(0);
	 	    for (int i = 1; i < keyWordsList.size(); i ++) {
				result += "mzy_890422" + keyWordsList.get(i);
			}	
		}
		sharedPrefsEditor.putString("searchkeylist", result);
 		sharedPrefsEditor.commit();
	}


	public static void delete(Context context, String userId, String keyWord) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				"search_key", 0);
		String keyWordList = sharedPrefs.getString("searchkeylist", "0");

		SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();

		// Looks for an entry equal to keyWord, the separator, then userId, and removes that single
		// index.
		int index = checkSearchKey(context, keyWord + "mzy_197472" + userId,
				keyWordList);

		String str[] = keyWordList.split("mzy_890422");

		ArrayList<String> keyWordsList = new ArrayList<String>();
		for (int i = 0; i < str.length; i++) {
			// When checkSearchKey returns -1 no index matches, and the list is written back
			// unchanged.
			if (i != index) {
				keyWordsList.add(str[i]);
			}
		}

		String result = "";
		if (keyWordsList.size() > 0) {
			result += keyWordsList.get(0);
			for (int i = 1; i < keyWordsList.size(); i++) {
				result += "mzy_890422" + keyWordsList.get(i);
			}
		}

		sharedPrefsEditor.putString("searchkeylist", result);
 		sharedPrefsEditor.commit();
	}
	
	/**
	 * 获取搜索记录
	 * @param context
	 * @return
	 */
	public static ArrayList<String> getKeyWordList(Context context, String userID) {
		ArrayList<String> keyWordsList = new ArrayList<String>();
		
		SharedPreferences sharedPrefs = context.getSharedPreferences("search_key", Context.MODE_PRIVATE);  
		String keyWordList = sharedPrefs.getString("searchkeylist", "0");  

		// Both "0" (never written) and "" (cleared) mean no history.
		if (keyWordList.equals("0") || keyWordList.equals("")) {
			return keyWordsList;
		}
		
		String str[] = keyWordList.split("mzy_890422");
		// Walks entries from last to first, so the most recently added or repeated search comes
		// first; strs[1] is the keyword part.
		for(int i = str.length - 1; i >= 0; i --) {
			String strs[] =str[i].split("mzy_197472");
			if (userID.equals(strs[0])) {
				keyWordsList.add(strs[1]);
			}
		}
		
		return keyWordsList;
	}
	
	/**
	 * 保存搜索关键词
	 * @param userID 用户ID
	 * @param keywords 搜索关键词
	 */
	public static void savaSearchKey(Context context, String userID, String keywords) {
		if (null == keywords || keywords.equals("")) {
			return;
		}

		SharedPreferences sharedPrefs = context.getSharedPreferences("search_key", Context.MODE_PRIVATE);
		String user = sharedPrefs.getString("userlist", "1");  
		String searchkey = sharedPrefs.getString("searchkeylist", "0");
		SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();

		// Records the user in "userlist" on their first search; "1" is the empty placeholder.
		if (isUserExsist(userID, user) == -1) {  //如果当前用户没有搜索过
			if (user.equals("1")) {  //没有保存过任何用户
				sharedPrefsEditor.putString("userlist", userID);
			}
			else
			{  //存在其它的用户
				sharedPrefsEditor.putString("userlist", user + ";" + userID);
			}
		} 
		
		int i = checkSearchKey(context, userID + "mzy_197472" + keywords, searchkey);
		// An identical entry is moved to the end by shifting the later ones left, so the end of
		// the list holds the latest search. Example: entries A,B,C with B searched again become
		// A,C,B.
		if (i != -1) {
			String str[] = searchkey.split("mzy_890422");
			String string = str[i];
			for(; i < str.length - 1; i ++) {
				str[i] = str[i + 1];
			}
			str[str.length - 1] = string;
			
			String result = str[0];
			for(int k = 1; k < str.length; k ++) {
				result += "mzy_890422" + str[k];	
			}
			
			sharedPrefsEditor.putString("searchkeylist", result);
		} else {
			// With no history yet, the new entry replaces the "0" or "" placeholder instead of
			// being joined to it.
			if (searchkey.equals("0") || searchkey.equals("")) {	
			  sharedPrefsEditor.putString("searchkeylist", userID + "mzy_197472" + keywords);
			} else {
			 sharedPrefsEditor.putString("searchkeylist", searchkey + "mzy_890422" + userID + "mzy_197472" + keywords);
			}
		}  
 		sharedPrefsEditor.commit();
	}
	
	/**
	 * 查询是否保存过同一条搜索记录
	 * @param key
	 * @param searchkey
	 * @return 搜索关键词的位置
	 */
	public static int checkSearchKey(Context context, String key, String searchkeylist) {
		// Returns the position of an exact match among the separator-split entries, or -1. Only
		// "0" counts as empty; "" splits into one empty entry.
		if (searchkeylist.equals("0")) {
			return -1;
		}
		
		String str[] = searchkeylist.split("mzy_890422");
		
		for (int i = 0; i < str.length; i ++) {
			if (str[i].equals(key)) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * 获取当前用户的剩余查询次数
	 * @param context
	 * @param userID
	 * @return
	 */
	public static int getTimes(Context context, String userID, String currDate) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("timeslocal", 0);
		String user = sharedPrefs.getString("userlist", "1");  
		String times = sharedPrefs.getString("times", "0");  
		
		String date = sharedPrefs.getString("date", "0");   //保存的日期
		
		// The three lists are parallel, so the user's index selects their date and count.
		int index = isUserExsist(userID, user);
		// A user with no entry, or whose stored date differs from currDate, gets 3. Example:
		// userlist "u1;u2", times "2;0", date "d;d" and u2 on day d returns 0.
		if (index == -1) {  //如果当前用户没有记录，一天的初始搜索次数是3
			return 3;
		} else {  //当前用户有记录
			if (date.split(";")[index].equals(currDate)) {  //如果是同一天则返回查询次数
				return Integer.parseInt(times.split(";")[index]);
			} else {  //否则不是同一天，则返回3次
				return 3;
			}
		}	
	}

	/**
	 * 更新可以查询次数
	 * @ param time 更新后的查询次数
	 * @param userID
	 */
	public static void updateTimes(Context context, int time, String userID, String currDate) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("timeslocal", 0);
		String users = sharedPrefs.getString("userlist", "1");  
		String times = sharedPrefs.getString("times", "0");  
		String date = sharedPrefs.getString("date", "0");   //保存的日期
		
		SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
		
		// Keeps the three lists aligned: a new user appends to all three, a known user overwrites
		// their slot in all three.
		int index = isUserExsist(userID, users);
		if (index == -1) {  //如果当前用户没有查询过
			// With no saved users the placeholder values are replaced, not extended.
			if (users.equals("1") || users.equals("")) {  //没有保存过任何用户
				sharedPrefsEditor.putString("userlist", userID);
				sharedPrefsEditor.putString("times", String.valueOf(time));
				sharedPrefsEditor.putString("date", currDate);
			} else {  //否则存在其它用户
				users += ";" + userID;
				times += ";" + String.valueOf(time);
				date += ";" + currDate;
				sharedPrefsEditor.putString("userlist", users);
				sharedPrefsEditor.putString("times", times);
				sharedPrefsEditor.putString("date", date);
			}
		} else  {  
			String usersArray[] = users.split(";");
			String timesArray[] = times.split(";");
			String dateArray[] = date.split(";");
			//更新当前用户的时间和日期
			usersArray[index] = userID;
			timesArray[index] = String.valueOf(time);
			dateArray[index] = currDate;
			
			String user = usersArray[0];
			String tim = timesArray[0];
			String dat = dateArray[0];
			//拼接更新后的字符串
			for (int i = 1; i < usersArray.length; i ++) {
				user += ";" + usersArray[i];
				tim += ";" + timesArray[i];
				dat += ";" + dateArray[i];
			}
			sharedPrefsEditor.putString("userlist", user);
			sharedPrefsEditor.putString("times", tim);
			sharedPrefsEditor.putString("date", dat);		
		}
		sharedPrefsEditor.commit();
	}

	
	/**
	 * 清空好友摇列表
	 * @param activity
	 */
	public static void clearShakeList(Activity activity, String userId)
	{
		SharedPreferences shared = activity.getSharedPreferences("peoplelocal", Activity.MODE_PRIVATE);  
		String shakeList = shared.getString("peoplelist", "1");
		
		if (shakeList.equals("1") || shakeList.equals("")) {  //没有摇过人
			return;
		}
		//如果存在摇过的人
		try {
			// Each stored entry is a JSON object whose "scuser" field names the user who shook;
			// only other users' entries are kept.
			String str[] = shakeList.split(";");
			String retString = "";
			JSONObject jsonObject;
			
			// The loop runs backwards and appends, so the kept entries are written in reverse
			// order.
			for (int i = str.length - 1; i >= 0; i --) {
				jsonObject = new JSONObject(str[i]);
				if (!jsonObject.getString("scuser").equals(userId)) {  //删除掉当前用户的好友摇列表
					if (retString.equals("")) {
						retString = str[i];
					} else {
				    retString += ";" + str[i];
					}	
				}
			}	
			SharedPreferences.Editor sharedPrefsEditor = shared.edit();
			sharedPrefsEditor.putString("peoplelist", retString);
			sharedPrefsEditor.commit();
		} catch (JSONException e) {

			e.printStackTrace();
			
			// A parse failure leaves storage unchanged and shows a toast.
			DialogUtil.showToast(activity, "清空失败");
		}
		
	}
	
	/**
	 * 获取好友摇列表
	 * @param context
	 * @return
	 */
	public static ArrayList<FriendBean>  getShakeList(Context context, String userId)
	{
		SharedPreferences shared = context.getSharedPreferences("peoplelocal", Activity.MODE_PRIVATE);  
		
		ArrayList<FriendBean> shakedList = null;
		
		try {
		   String peopleList = shared.getString("peoplelist", "1");
		
		   // Returns null when nothing is stored or parsing fails; otherwise this user's entries,
		   // newest first, since the list is read backwards.
		   if (peopleList.equals("1") || peopleList.equals("")) {
			 return null;
		   }
		  
		   String people[] = peopleList.split(";");
		   shakedList = new ArrayList<FriendBean>();
		   JSONObject jsonObject;   
		   String user;
		   for (int i = people.length - 1; i >= 0; i --) {
			  jsonObject = new JSONObject(people[i]);
			  user = jsonObject.getString("scuser");
			  if (user.equals(userId)) {   //是当前用户摇到的人 
				 shakedList.add(ParserJson.ShakeFriendSameTime(people[i]));
			  }			   
					
		   }	

		} catch (JSONException e) {

			e.printStackTrace();
			return null;
		}
		return shakedList;
	}
	
	public static void saveMyPeople(Context context, String userId, String peopleJson)
	{
		SharedPreferences shared = context.getSharedPreferences("peoplelocal", Activity.MODE_PRIVATE);  
		
		String userList = shared.getString("userlist", "1");  
		String peopleList = shared.getString("peoplelist", "1");

		SharedPreferences.Editor sharedPrefsEditor = shared.edit();

		
		// Records the user the first time they store anyone; "1" is the empty placeholder.
		if (isUserExsist(userId, userList) == -1) {  //如果当前用户没有摇过人
  		    if (userList.equals("1")) {  //没有保存过任何用户
			  sharedPrefsEditor.putString("userlist", userId);
		    } else {
			  sharedPrefsEditor.putString("userlist", userList + ";" + userId);
		    }
		}
		
		switch (isPeopleExsist(userId, peopleJson, peopleList)) {
		case -1:   //如果当前用户没有摇过该人
			
			if (peopleList.equals("1") || peopleList.equals("")) {
			  // Text replacement inserts "scuser":"<userId>" before the "result" key:
			  // {"result":1,...} becomes {"scuser":"u","result":1,...}. Without a quoted "result"
			  // in peopleJson no owner is added.
			  sharedPrefsEditor.putString("peoplelist", peopleJson.replace("\"result\"", "\"scuser\":\""+ userId + "\",\"result\""));
			} else {
			  sharedPrefsEditor.putString("peoplelist", peopleList + ";" + peopleJson.replace("\"result\"", "\"scuser\":\""+ userId + "\",\"result\""));
			}
	
			break;
		// -2 means isPeopleExsist hit a JSON error; the people list is left as is, though the user
		// list above may still be saved.
		case -2:   //解析错误
			
		
			break;
		default:   //如果存在该人
			String str[] = peopleList.split(";"); 
			// isPeopleExsist is run again to get the index of the entry to overwrite.
			str[isPeopleExsist(userId, peopleJson, peopleList)] = peopleJson.replace("\"result\"", "\"scuser\":\""+ userId + "\",\"result\"");
			
			String retString = str[0];
			for(int i = 1; i < str.length; i ++) {
				retString += ";" + str[i];
			}
			
			sharedPrefsEditor.putString("peoplelist", retString);
			
			break;
		}		
		
 		sharedPrefsEditor.commit();

	}
	
	/**
	 * 判断摇过的人是否存在
	 * @param userId
	 * @param peopleJson
	 * @return
	 */
	private static int isPeopleExsist(String userId, String peopleJson, String peopleList)
	{
		if (peopleList.equals("1") || peopleList.equals("")) {
			return -1;
		}
		
		// Matches on both the owner ("scuser") and the userID inside the "userBase" JSON string.
		// Returns the index, -1 when absent, -2 on a parse error.
		String str[] = peopleList.split(";");
		
		String id;
		try {
			id = new JSONObject(peopleJson).getString("userBase");
		    String u = new JSONObject(id).getString("userID");
		  
		    for (int i = 0; i < str.length; i ++) {
			   JSONObject jsonObject = new JSONObject(str[i]);
			   String peolpe = jsonObject.getString("scuser");
			   String otherId = jsonObject.getString("userBase");
			   String other_id = new JSONObject(otherId).getString("userID");
			   if (userId.equals(peolpe) && u.equals(other_id)) {
					return i;
			   }
			
		    }
		} catch (JSONException e) {
		
			e.printStackTrace();
			return -2;
		}
	
		
		return -1;
	}
	
	/**
	 * 查询用户是否存在
	 * @param userId
	 * @param user
	 * @return
	 */
	private static int isUserExsist(String userId, String user)
	{
		// Index of userId in a ';' list, or -1. Only "1" is treated as the empty placeholder.
		if (user.equals("1")) {  //没有保存过任何用户
			return -1;
		}
		
		String strings[] = user.split(";");
		
		for (int i = 0; i < strings.length; i ++) {
			if (strings[i].equals(userId)) {
				return i;
			}
		}
		
		return -1;
	}
	
	
	public static String getName(Context context, String userinfo)
	{
		// The regex works on the raw JSON text. A non-empty "remark" is preferred; an empty one
		// falls back to the first "nickName". Returns null when neither is found.
		String regEx = "\"remark\":\"(.*?)\"";
	    Pattern p = Pattern.compile(regEx); 
	    
	    try {
	      Matcher m = p.matcher(userinfo); 
	      while(m.find())
		  {
		    String str = m.group(0);
		    // substring(10, …) cuts the 10-character prefix "remark":" and the closing quote:
		    // "remark":"Amy" gives Amy.
		    str = str.substring(10, str.length() - 1);
		    if (!str.equals("")) {
			    return str;
		    } else {
		        Matcher m2 = Pattern.compile("\"nickName\":\"(.*?)\"").matcher(userinfo); 
		        
		        if (m2.find()) {
		        	 str = m2.group(0);
		        	 // The nickName prefix "nickName":" is 12 characters long, hence substring(12,
		        	 // …).
		        	 str = str.substring(12, str.length() - 1);
		        	
		        	 return str;
		        }
		    }
		  }
	    } catch (Exception e) {
	    	
			e.printStackTrace();
		}
		
		return null;
		
	}

	public static String getFriend(Context context, String GetFriendsByJson, String id)
	{
		
		// The outer pattern finds each {"userID":…} object; the inner one takes the id from its
		// start.
		String regEx = "\\{\"userID\":(.*?)\\}";
	    Pattern p = Pattern.compile(regEx); 
	    
	    regEx = "\\{\"userID\":(.*?),\"";
	    String str = null;
	    
	    try {
	      Matcher m = p.matcher(GetFriendsByJson); 
	      while(m.find())
		  {
		    str = m.group(0);
		    Logger.d("", str);
		    // Reassigning p does not affect m, which keeps the outer pattern.
		    p = Pattern.compile(regEx);
		    Matcher m2 = p.matcher(str);
		    while (m2.find()) {
		    	String uString = m2.group(0);
		    	Logger.d("", uString);
		    	// Cuts the 10-character prefix {"userID": and the trailing ," to leave the id:
		    	// {"userID":42," gives 42.
		    	uString = uString.substring(10, uString.length() - 2);
		    	Logger.d("", uString);
		    	if (uString.equals(id)) {
					return str;
				}
			    
		    }
		  }
	    } catch (Exception e) {
	    	
			e.printStackTrace();
		}
		
		// With no matching id this returns the last object text found, or null when there was
		// none.
		return str;
		
	}
	
	public static void updatelocal(Context context, String userId)
	{

		String longitude = SharedUtil.getLongitude(context);
		String latitude =  SharedUtil.getLatitude(context);
		
		// Each request is signed with the 32-character MD5 of the action name, the user id and a
		// fixed suffix.
		String scsignGetListPage = MD5Util.md5To32("GetList_"+userId+"_scxuexi");
		String scsignGetFriendsPage = MD5Util.md5To32("GetFriends_"+userId+"_scxuexi");
		
		String GetListByJson = NetUtil.getGroups(context, userId, scsignGetListPage);
		String GetFriendsByJson = NetUtil.getFriendsById(context, userId, longitude, latitude, scsignGetFriendsPage);
		
		if (GetListByJson == null || GetFriendsByJson == null) {
			return;
		}
		
		// indexOf > 0 needs the key word after position 0, which holds for JSON object text that
		// starts with '{'.
		if (GetListByJson.indexOf("groups") > 0 && GetFriendsByJson.indexOf("friends") > 0) {	   
			// The three groups_local lists are parallel; checkUsers gives this user's slot, or -1
			// for a new one.
			int index = checkUsers(context, userId);
			
			if (index == -1 ) {  //如果没有保存过此用户的信息
				saveMyGroups(context, userId, GetListByJson, GetFriendsByJson);
			} else {   //如果保存过用户信息，则更新
			    updateMyGroups(context, userId, GetListByJson, GetFriendsByJson, index);	
			}
			
		}  
		
	}
	
	/**
	 * 获取对方所属的好友分组ID
	 * @param context
	 * @param myID
	 * @param otherID
	 * @param GetFriendsByJson
	 * @return
	 */
	public static String checkID(Context context, String myID, String otherID, String GetFriendsByJson)
	{
		if (myID != null && !myID.equals("") && otherID != null && !otherID.equals("")) {
			// Equal non-empty ids return the literal for oneself before any JSON is read.
			if (myID.equals(otherID)) {   //自己
				return "自己";
			}
		}
		
		try {
			
		    JSONObject j = new JSONObject(GetFriendsByJson);
		    JSONArray array = j.getJSONArray("friends");
		    
		    for (int i = 0; i < array.length(); i++) {
			    j = array.getJSONObject(i);
			    // Returns the friend's groupID; not found or a JSON error gives "-10000".
			    if (otherID.equals(j.getString("userID"))) {
			    	 return j.getString("groupID");
				}	   
		    }
		     
		} catch (JSONException e) {

			e.printStackTrace();
			
			return "-10000";
		}
		
		return "-10000";
		
	}
	
	
	public static String getGroupName(Context context, int gid, String GetListByJson)
	{	
		try {
			
		    JSONObject j = new JSONObject(GetListByJson);
		    JSONArray array = j.getJSONArray("groups");
		    
		    for (int i = 0; i < array.length(); i++) {
			    j = array.getJSONObject(i);
			    
			    // The int group id is compared as text with the stored "groupID".
			    if (String.valueOf(gid).equals(j.getString("groupID"))) {
			    	 return j.getString("groupName");
				}	   
		    }
		     
		} catch (JSONException e) {

			e.printStackTrace();
			
			return "";
		}
		
		return "";
	}
	
	public static String getGroups(Context context, String userId, int index)
	{
		
		SharedPreferences sharedPrefs = context.getSharedPreferences("groups_local", Context.MODE_PRIVATE);  
		String groupList = sharedPrefs.getString("grouplist", "1");  //获取分类信息
		
		// No try and no bounds check: an index outside the stored list, including -1, throws.
		return groupList.split(";")[index];   
	}
	
	public static String getFriends(Context context, String userId, int index)
	{
		// -1, the not-found value from checkUsers, gives "" instead of an out-of-range index.
		if (index == -1) {
			return "";
		}
		
		SharedPreferences sharedPrefs = context.getSharedPreferences("groups_local", Context.MODE_PRIVATE);  
		String friendList = sharedPrefs.getString("friendlist", "1");  //获取好友信息
		
		return friendList.split(";")[index];   
	}
	
	/**
	 * 查询用户在本地记录中的位置
	 * @param context
	 * @param userName
	 * @return
	 */
	public static int checkUsers(Context context, String userName)
	{
		
		SharedPreferences sharedPrefs = context.getSharedPreferences("groups_local", Context.MODE_PRIVATE);  
		String userList = sharedPrefs.getString("userlist", "1");  //获取所有用户信息
		// Scans the whole list and keeps the last match, so a repeated name returns its later
		// index.
		int result = -1;
		
		try {
		   if (userList.equals("1") || userList.equals("")) {   //还没有任何用户的信息
			  return result;
		   }
		   
		   String usersArray[] = userList.split(";");
		   for (int i = 0; i < usersArray.length; i ++) {   //当前用户的信息已经存在
			   if (usersArray[i].equals(userName)) {
				 result = i;
			   }
		   }		
		} catch (Exception e) {
			e.printStackTrace();
		}
		   
		return result;
	    
	}
	
	/**
	 * 保存用户信息
	 * @param context
	 * @param userName
	 * @param groupID
	 * @param friendsByID
	 */
	public static void saveMyGroups(Context context, String userName, String groupID, String friendsByID)
	{	
		SharedPreferences sharedPrefs = context.getSharedPreferences("groups_local", Context.MODE_PRIVATE);  
		String userList = sharedPrefs.getString("userlist", "1");  //获取所有用户信息
		String groupList = sharedPrefs.getString("grouplist", "1");  //获取分类信息
		String friendList = sharedPrefs.getString("friendlist", "1");  //获取好友信息
		SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
		if (userList.equals("1") || userList.equals("")) {   //还没有任何用户的信息
					
			sharedPrefsEditor.putString("userlist", userName);
			sharedPrefsEditor.putString("grouplist", groupID);
			sharedPrefsEditor.putString("friendlist", friendsByID);			
		} else {     //当前用户的信息还不存在
			// Appends to all three lists together. The JSON payloads are joined with ';', so they
			// must not contain ';' for getGroups and getFriends to split them back correctly.
			userList += ";" + userName;
			groupList += ";" + groupID;
			friendList += ";" + friendsByID;
			
	 	    sharedPrefsEditor.putString("userlist", userList);
			sharedPrefsEditor.putString("grouplist", groupList);
			sharedPrefsEditor.putString("friendlist", friendList);
		}
		
		sharedPrefsEditor.commit();
	}
	
	/**
	 * 更新用户信息
	 * @param context
	 * @param userName
	 * @param groupID
	 * @param friendsByID
	 * @param index
	 */
	public static void updateMyGroups(Context context, String userName, String groupID, String friendsByID, int index)
	{
		SharedPreferences sharedPrefs = context.getSharedPreferences("groups_local", Context.MODE_PRIVATE);  
		String userList = sharedPrefs.getString("userlist", "1");  //获取所有用户信息
		String groupList = sharedPrefs.getString("grouplist", "1");  //获取分类信息
		String friendList = sharedPrefs.getString("friendlist", "1");  //获取好友信息
 		SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
 		
 		String userArray[] = userList.split(";");   //用";"分离出各种信息在相应的本地存储路径
 		String groupArray[] = groupList.split(";");
 		String friendArray[] = friendList.split(";");
 		
 		// index must come from checkUsers on the current lists; the three arrays are changed at
 		// the same slot and rejoined.
 		userArray[index] = userName;
 		groupArray[index] = groupID;
 		friendArray[index] = friendsByID;
 		
 		userList = userArray[0];
 		groupList = groupArray[0];
 		friendList = friendArray[0];
 		for (int i = 1; i < userArray.length; i ++) { 		
 			userList += ";" + userArray[i];
 			groupList += ";" + groupArray[i];
 			friendList += ";" + friendArray[i];
 		}
 		
 		sharedPrefsEditor.putString("userlist", userList);
 		sharedPrefsEditor.putString("grouplist", groupList);
 		sharedPrefsEditor.putString("friendlist", friendList);
		
 		sharedPrefsEditor.commit();
		
	}

	public static void setAppVesion(Context context, String content) {
		try {
			// Uses the key "appvesion" in the default preference file, not the appvesion file used
			// by setAppState and the version setters.
			getSharedPreferences(context).edit().putString("appvesion", content).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getAppVesion(Context context) {
		return getSharedPreferences(context).getString("appvesion", "0");
	}

	public static void setCodeTime(Context context, String userName, String type) {
		try {
			final SharedPreferences sp = context.getSharedPreferences("gettime", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong(userName + type, System.currentTimeMillis());
			// apply() queues the write in the background instead of waiting as commit() does.
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int canGetCode(Context context, String userName, String type) {
		try {
			// Returns the seconds since the last code request for this user and type, or 120 when
			// none is recorded or on error. A request 45 s ago gives 45.
			long t = getCodeTime(context, userName, type);
			if (t < 0) {
				return 120;
			}
			int canGet = (int) ((System.currentTimeMillis() - t) / 1000);
			return canGet;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 120;
		}
	}

	public static long getCodeTime(Context context, String userName, String type) {
		if (context != null) {
			try {
				final SharedPreferences sp = context.getSharedPreferences("gettime", Context.MODE_PRIVATE);
				// -1 means no request has been recorded; a null context also gives -1.
				long time = sp.getLong(userName + type, -1);
				return time;
			} catch (Exception e) {
			}
		}
		return -1;
	}

	public static void setNum(Context context, String content) {
		try {
			getSharedPreferences(context).edit().putString("num", content).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getNum(Context context) {
		try {
			return getSharedPreferences(context).getString("num", "0");
		} catch (Exception e) {
			return "0";
		}
	}

	public static void setPushClient(Context context, String content) {
		try {
			getSharedPreferences(context).edit().putString("pushClient", content).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getPushClient(Context context) {
		// Returns null until a value has been stored.
		return getSharedPreferences(context).getString("pushClient", null);
	}

	public static void setHuanxinConnect(Context context, String content) {
		try {
			getSharedPreferences(context).edit().putString("huanxinConnect", content).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getHuanxinConnect(Context context) {
		return getSharedPreferences(context).getString("huanxinConnect", null);
	}

	public static void setPosition(Context context, String content) {
		try {
			getSharedPreferences(context).edit().putString("position", content).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getPosition(Context context) {
		return getSharedPreferences(context).getString("position", null);
	}

	public static void setLongitude(Context context, String longitude) {
		try {
			getSharedPreferences(context).edit().putString("longitude", longitude).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getLongitude(Context context) {
		try {
			return getSharedPreferences(context).getString("longitude", null);
		} catch (Exception ex) {
			return null;
		}
	}

	public static void setLatitude(Context context, String latitude) {
		try {
			getSharedPreferences(context).edit().putString("latitude", latitude).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getLatitude(Context context) {
		try {
			return getSharedPreferences(context).getString("latitude", null);
		} catch (Exception ex) {
			return null;
		}
	}

	public static void setPushUserId(Context context, String content) {
		try {
			getSharedPreferences(context).edit().putString("push_userid", content).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getPushUserId(Context context) {
		return getSharedPreferences(context).getString("push_userid", null);
	}

	public static void setPushChanleId(Context context, String content) {
		try {
			getSharedPreferences(context).edit().putString("push_channlid", content).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getPushChanleId(Context context) {
		return getSharedPreferences(context).getString("push_channlid", null);
	}

	public static String getUserKey(Context context) {
		// A null context gives "", a missing key gives null.
		if (context == null) {
			return "";
		}
		return getSharedPreferences(context).getString("userkey_flag", null);
	}

	public static void setUserKey(Context context, String content) {
		try {
			getSharedPreferences(context).edit().putString("userkey_flag", content).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getUserId(Context context) {
		// No null check; a null context makes getSharedPreferences return null, and getString then
		// throws.
		return getSharedPreferences(context).getString("userid", null);
	}
	public static void setUserId(Context context, String userId) {
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context)
					.edit();
			editor.putString("userid", userId);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getTkUserId(Context context){
		String str = "" ;
		try {
			str = getSharedPreferences(context).getString("tkuserid", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	public static void setTkUserId(Context context, String userId){
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putString("tkuserid", userId);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getUserNameHideMoblie(Context context, String userno, boolean flag) {
		String username ="";
		// With flag set, an empty userno falls back to the nickname and then to the user name.
		if (flag) {
			username = userno;
			if (TextUtils.isEmpty(username)) {
				username = getNickName(context);
			}
			if (TextUtils.isEmpty(username)) {
				username = getUserName(context);
			}
		} else {
			username = userno;
		}
		// A value ToolsUtil treats as a mobile number keeps its first three characters and
		// everything from index 7, with "****" between: 13812345678 gives 138****5678.
		if (!TextUtils.isEmpty(username)
				&& (ToolsUtil.isMobile(username) || ToolsUtil
						.checkMobile(username))) {
			return username.substring(0, 3) + "****" + username.substring(7);
		} else {
			return username;
		}
	}

	public static String getUserName(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferences(context).getString("username", "");
	}
	
	/** 设置用户个人签名 **/
    public static void setUserSign(Context context, String userId, String userSign) {
	try {
	    // Signatures are keyed "Sign_" plus the user id in the default preference file.
	    String sign = "Sign_" + userId;
	    SharedPreferences.Editor editor = getSharedPreferences(context)
		    .edit();
	    editor.putString(sign, userSign);
	    editor.commit();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /** 获取用户个人签名 **/
    public static String getUserSign(Context context, String userId, String defaut) {
	// Returns the caller's default when nothing is stored or the read fails.
	String str = defaut;
	try {
	    String sign = "Sign_" + userId;
	    str = getSharedPreferences(context).getString(sign, defaut);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return str;
    }

	public static void setUserName(Context context, String username) {
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context)
					.edit();
			editor.putString("username", username);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getNickName(Context context)
	{
		if (context == null) {
			return "";
		}
		return getSharedPreferences(context).getString("nickname", null);
	}

	public static void setNickName(Context context, String nickname)
	{
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putString("nickname", nickname);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setHeadPic(Context context, String headpic)
	{
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putString("headpic", headpic);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getHeadPic(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferences(context).getString("headpic", "");
	}

	public static void setFriendId(Context context, String friendId) {
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context)
					.edit();
			editor.putString("friendid", friendId);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getFriendId(Context context) {
		// Many per-user keys in this class are built from this value. A null context or a missing
		// id gives "", and the keys built from it then have no user part.
		if (context == null) {
			return "";
		}
		return getSharedPreferences(context).getString("friendid", "");
	}
	
	public static void setTourist(Context context, boolean tourist) {
		try {
			// Stored as "1" or "0"; getTourist returns true only for "1".
			String t = "1";
			if (!tourist) {
				t = "0";
			}
			SharedPreferences.Editor editor = getSharedPreferences(context)
					.edit();
			editor.putString("tourist", t);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean getTourist(Context context) {
		if (context == null) {
			return false;
		}
		try {
			if (getSharedPreferences(context).getString("tourist", "0")
					.equals("1")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void setOpenType(Context context, String openType) {
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context)
					.edit();
			editor.putString("opentype", openType);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getOpenType(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferences(context).getString("opentype", "");
	}
	
	public static void setOpenId(Context context, String openId){
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putString("openid", openId);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getOpenId(Context context){
		if (context == null) {
			return "";
		}
		return getSharedPreferences(context).getString("openid", null);
	}
	
	public static String getUserPassword(Context context) {
		return getSharedPreferences(context).getString("userpassword_flag",
				null);
	}

	public static void setUserPassword(Context context, String userPassword) {
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context)
					.edit();
			editor.putString("userpassword_flag", userPassword);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean getUserAuto(Context context) {
		// No try: a failure in getSharedPreferences throws to the caller.
		return getSharedPreferences(context).getBoolean("user_auto", false);
	}

	public static void setUserAuto(Context context, boolean autoLogin) {
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context)
					.edit();
			editor.putBoolean("user_auto", autoLogin);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getStartJson(Context context) {
		return getSharedPreferences(context).getString("start_flag", null);
	}
	
	public static void setStartJson(Context context,String startJson){
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putString("start_flag", startJson);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getStartJson2(Context context) {
		return getSharedPreferences(context).getString("start_flag2", null);
	}
	
	public static void setStartJson2(Context context,String startJson){
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putString("start_flag2", startJson);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取保存数据时间
	 */
	public static String getAdvDate(Context context){
		return getSharedPreferences(context).getString("adv_flag", null);
	}
	/**
	 * 设置保存数据时间
	 */
	public static void setAdvDate(Context context,String str){
		try{
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putString("adv_flag", str);
			editor.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 设置版本更新
	 */
	public static void setIsVersionUp(Context context,Boolean Is_version) {
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context)
					.edit();
			editor.putBoolean("is_version_up", Is_version);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取版本更新
	 */
	public static boolean getIsVersionUp(Context context) {
		return getSharedPreferences(context).getBoolean("is_version_up",
				false);
	}

	/**
	 * 设置反馈红点
	 */
	public static void setRedPointFeedback(Context context, Boolean b){
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putBoolean("red_point_feedback", b);
			editor.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 获取反馈红点
	 */
	public static boolean getRedPointFeedback(Context context){
		return getSharedPreferences(context).getBoolean("red_point_feedback", false);
	}

	/**
	 * 是否有反馈信息
	 */
	public static boolean getIsFeedback(Context context){
		// True when the lcoal_json entry friendId+"_type_0" is non-empty; setIsFeedback writes "1"
		// or "" there.
		String str = getJPushType(context, getFriendId(context) + "_type_0");
		return !TextUtils.isEmpty(str) ? true : false;
	}

	@SuppressLint("NewApi")
	public static String getCategoryId(Context context) {
		try {
			// The same "categoryId" key holds the comma list of collected ids used by isCollect
			// and saveCollect.
			String str = getSharedPreferences(context).getString("categoryId",
					null);
			return str;
		} catch (Exception e) {
			return null;
		}
	}
	@TargetApi(11)
	public static void setCategoryId(Context context,String categoryId){
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putString("categoryId", categoryId);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 判空是否是免费时间
	 */
	public static String getFreeTime(Context context){
		return getSharedPreferences(context).getString("free_time", null);
	}

	public static void setFreeTime(Context context,String str){
		try{
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putString("free_time", str);
			editor.commit();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static String getCategoryName(Context context) {
		try {
			String str = getSharedPreferences(context).getString("categoryNmae",
					null);
			return str;
		} catch (Exception e) {
			return null;
		}
	}
	
	public static void setCategoryName(Context context,String str){
		try {
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putString("categoryNmae", str);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static SharedPreferences getSharedPreferences(Context context) {
		try{
			// All default-file helpers go through here. On failure it returns null, so the
			// getString or edit call chained in the caller throws NullPointerException, which only
			// callers with a try catch.
			SharedPreferences sPrfe = PreferenceManager.getDefaultSharedPreferences(context);
			return sPrfe;
		} catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 首页拖动开关
	 */
	public static void setIgnoreDragPrompt(Context context, boolean b) {
		try {
			getSharedPreferences(context).edit().putBoolean("ignore_drag_ptompt", b)
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 首页拖动开关
	 */
	public static boolean getIgnoreDragPrompt(Context context) {
		return getSharedPreferences(context).getBoolean("ignore_drag_ptompt",
				false);
	}

	public static boolean getResourceDownloadFlag(Context context) {
		// The key text is "downloagflag"; any change makes earlier flags unreadable.
		return getSharedPreferences(context).getBoolean("downloagflag", false);
	}

	public static void setResourceDownloadFlag(Context context, boolean download) {
		try {
			getSharedPreferences(context).edit().putBoolean(
					"downloagflag", download).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setResourceManager(Context context, String key, String value){
		try {
			// The caller's key goes straight into the default preference file, next to every other
			// default-file key.
			getSharedPreferences(context).edit().putString(key, value).commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static String getResourceManager(Context context, String key){
		String value = getSharedPreferences(context).getString(key,"");
		return value;
	}

	public static String getLibraryLoadingFlag(Context context,String url) {
		// The URL itself is the key, and the value reads as the text "false" until set.
		String loadFlag=getSharedPreferences(context).getString(url, "false");
		return loadFlag;
	}

	public static void setLibraryLoadingFlag(Context context,String url, String loadFlag) {
		try {
			getSharedPreferences(context).edit().putString(url, loadFlag).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setSinaFriends(Activity context, String str){
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					"sinafriends", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("friends", str);
			editor.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static String getSinaFriends(Activity context){
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					"sinafriends", Context.MODE_PRIVATE);
			return preferences.getString("friends", "");
		}catch (Exception e){
			e.printStackTrace();
		}
		return "";
	}

	public static String getChineseTw(Context context) {
		String str = getSharedPreferences(context).getString("ChineseTaiwan",
				"Chinese");
		return str;
	}

	public static void setChineseTw(Context context, String str) {
		try {
			getSharedPreferences(context).edit().putString("ChineseTaiwan", str)
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录当前列表播放到那个位置
	 */
	public static void setPlayPosition(Context context,String key,int position){
		try{
			getSharedPreferences(context).edit().putInt(key, position)
					.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static int getPlayPosition(Context context,String key){
		// Returns 0 for a key never set.
		return getSharedPreferences(context).getInt(key, 0);
	}
	
	/**
	 * 阅读界面设置摘抄行数
	 */
	public static void setLineS(Context context,int lineS){
		try{
			getSharedPreferences(context).edit().putInt("LineS", lineS)
					.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static int getLineS(Context context){
		// Defaults to 15 lines.
		return getSharedPreferences(context).getInt("LineS", 15);
	}

	public static boolean getCryptFlag(Context context,String key){
		return getSharedPreferences(context).getBoolean(key, false);
	}

	public static void setCryptFlag(Context context,String key,boolean value){
		try {
			getSharedPreferences(context).edit()
					.putBoolean(key, value).commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static boolean getNavigateStatus(Context context,String key){
		// A key never set reads as true.
		return getSharedPreferences(context).getBoolean(key,true);
	}

	public static void saveNavigateStatus(Context context,String key,boolean value){
		try {
			getSharedPreferences(context).edit().putBoolean(key,value).commit();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getShakeStatus(Context context,String key) {
		return getSharedPreferences(context).getInt(key,0);
	}

	public static void saveShakeStatus(Context context, String key) {
		// Reads the current count (0 if unset) and stores it plus one.
		int value = getShakeStatus(context,key);
		try {
			getSharedPreferences(context).edit().putInt(key,value+1).commit();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean getMusicFlag(Context context) {
		return getSharedPreferences(context).getBoolean("BackgroundMusic",false);
	}

	public static void setMusicFlag(Context context,boolean value) {
		try {
			getSharedPreferences(context).edit().putBoolean("BackgroundMusic",value).commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static boolean isCollect(Activity context,String categoryId) {
		try {
			// Collected category ids are a comma list in the default file; the whole id must match
			// one element, so "12" does not match "1".
			String collectId =getSharedPreferences(context).getString("categoryId","");
			if(collectId==null||collectId.length()==0){
				return false;
			}
			String[] strArray = collectId.split(",");
			for(int i=0; i<strArray.length; i++){
				if(categoryId.equals(strArray[i])){
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void saveCollect(Activity context, String id, String name) {
		try {
			// Already collected ids are skipped, so each id is added once through this method.
			if (isCollect(context, id)) {
				return;
			}
			String categoryIds = getSharedPreferences(context).getString(
					"categoryId", "");
			// Appends id to "categoryId" and name to "categoryNmae" as parallel comma lists.
			// Example: ids "1,2" and names "A,B" plus (3,C) give "1,2,3" and "A,B,C". Names must
			// not contain ','.
			if (categoryIds.length() != 0) {
				StringBuffer sb = new StringBuffer(categoryIds);
				sb.append(",").append(id);
				id = sb.toString();
			}
			SharedPreferences.Editor editor1 = getSharedPreferences(context)
					.edit();
			editor1.putString("categoryId", id).commit();

			String categoryNames = getSharedPreferences(context).getString("categoryNmae","");
			if (categoryNames.length() != 0) {
				StringBuffer sb = new StringBuffer(categoryNames);
				sb.append(",").append(name);
				name = sb.toString();
			}
			SharedPreferences.Editor editor2 = getSharedPreferences(context).edit();
			editor2.putString("categoryNmae", name).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void removeCollect(Activity context, String id, String name) {
		if(!isCollect(context, id)){
			return;
		}
		String categoryIds = getSharedPreferences(context).getString("categoryId","");
		String categoryNames = getSharedPreferences(context).getString("categoryNmae","");
		// Names are paired with ids by index; if the lists differ in length strB[i] throws, and
		// this method has no catch.
		String[] strA = categoryIds.split(",");
		String[] strB = categoryNames.split(",");
		List<BookTypeBean> collectList = new ArrayList<BookTypeBean>();
		for(int i=0; i<strA.length; i++){
			if(id.equals(strA[i])){
				continue;
			}
			BookTypeBean book = new BookTypeBean();
			book.setId(strA[i]);
			book.setName(strB[i]);
			collectList.add(book);
		}
		StringBuffer strA2 = new StringBuffer();
		StringBuffer strB2 = new StringBuffer();

		for(int i=0; i<collectList.size(); i++){
			strA2.append(collectList.get(i).getId()+",");
			strB2.append(collectList.get(i).getName()+",");
		}

		// Trims the last ',' from each buffer; removing the only entry stores "" for both keys.
		if(strA2.length() > 0 && strB2.length() >= 0){
			strA2.deleteCharAt(strA2.length()-1);
			strB2.deleteCharAt(strB2.length()-1);
		}
		getSharedPreferences(context).edit().putString("categoryId", strA2.toString()).commit();
		getSharedPreferences(context).edit().putString("categoryNmae", strB2.toString()).commit();
	}

	/**
	 * 更新本地收藏
	 * */
	public static void updateCollectLocal(Activity context ,ArrayList<BookTypeBean> list) {
		// saveCollect skips ids already present, so calling this with a server list adds only the
		// new ones.
		for (int i = 0; i < list.size(); i++) {
			saveCollect(context, list.get(i).getId(),list.get(i).getName());
		}
	}
	/**
	 * 返回 loc 中有而 svr 中没有的项
	 * */
	public static ArrayList<BookTypeBean> getSaveList(Context context,List<BookTypeBean> loc,List<BookTypeBean> svr){
		ArrayList<BookTypeBean> rtnList = new ArrayList<BookTypeBean>();
		// Linear scans: for n local and m server items this makes up to n·m id comparisons.
		for(int i=0; i<loc.size(); i++){
			if(!exist(loc.get(i).getId(),svr)){
				rtnList.add(loc.get(i));
			}
		}
		return rtnList;
	}
	private static boolean exist(String iD,List<BookTypeBean> svr){
		for(int i=0; i<svr.size(); i++){
			if(iD.equals(svr.get(i).getId())){
				return true;
			}
		}
		return false;
	}

	/**
	 * 返回 svr 中有而 loc 中没有的项
	 * */
	public static ArrayList<BookTypeBean> getRemoveList(Context context,List<BookTypeBean> loc,List<BookTypeBean> svr){
		ArrayList<BookTypeBean> rtnList = new ArrayList<BookTypeBean>();
		// Mirror of getSaveList with the roles of the two lists swapped.
		for(int i=0; i<svr.size(); i++){
			if(!exist(svr.get(i).getId(),loc)){
				rtnList.add(svr.get(i));
			}
		}
		return rtnList;
	}

	/**
	 * The highlight colour as its number (stored as text, as the String form stores it).
	 */
	public static void setHighlightStyle(Context context, int colorStyle) {
		setHighlightStyle(context, String.valueOf(colorStyle));
	}

	public static void setHighlightStyle(Context context, String colorStyle) {
		try {
			getSharedPreferences(context).edit()
					.putString("style_color", colorStyle).commit();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String getHighlightStyle(Context context, String defValue) {
		// The stored text is returned as is; defValue only applies when nothing is stored.
		return getSharedPreferences(context).getString("style_color", defValue);
	}
	/**
	 * 上次翻译的单词记录
	 */
	public static void saveFanyiWord(Context context, String s){
		try {
			getSharedPreferences(context).edit()
					.putString("FanyiWord", s).commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static String getFanyiWord(Context context){
		// Returns a fixed English sentence until a word has been saved.
		return getSharedPreferences(context).getString("FanyiWord", "welcome use translate.");
	}

	public static void setic(Context context,int is){
		try {
			getSharedPreferences(context).edit()
					.putInt("IC", is).commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static int getic(Context context){
		// -1 means never set.
		return getSharedPreferences(context).getInt("IC", -1);
	}

	public static int getAdsPosition(Context context,String key, int defValue){
		return getSharedPreferences(context).getInt(key, defValue);
	}

	public static void setAdsPosition(Context context,String key,int value){
		try {
			getSharedPreferences(context).edit()
					.putInt(key, value).commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void setTopArticalCache(Context context,String user_id,String articalJson)
	{
		try {
			getSharedPreferences(context).edit()
					.putString("Artical_"+user_id, articalJson).commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static String getTopArticalCache(Context context, String user_id){
		return getSharedPreferences(context).getString("Artical_"+user_id, "");
	}

	public static String getGetAlumniCache(Activity context, String current_user_id) {
		return getSharedPreferences(context).getString("Alumni_"+current_user_id, "");
	}

	public static void setGetAlumniCache(Activity context,String current_user_id,String userinfoJsonString) {
		try {
			getSharedPreferences(context).edit()
					.putString("Alumni_"+current_user_id, userinfoJsonString).commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static long getTempTime(Activity context, int friendId, String groupId, String boundary) {
		long lastTime = 0;
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					"last_time", Context.MODE_PRIVATE);
			// The key joins boundary, friendId and groupId with ','.
			String s = preferences.getString(boundary + "," + friendId + "," + groupId, "0");
			// On a first read (missing or "0") the current time is stored and returned, so this
			// getter also writes.
			if (s == null || s.equals("0")) {
				lastTime = System.currentTimeMillis();
				setTempTime(context, friendId, groupId,boundary, lastTime);
			} else {
				lastTime = Long.parseLong(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastTime;
	}

	public static void setTempTime(Activity context, int friendId, String groupId, String boundary, long lastTime) {
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					"last_time", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(boundary + "," + friendId + "," + groupId,
					String.valueOf(lastTime));
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setUUID(Context context, String token) {
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					"user_save", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("UUID", token);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getUUID(Context context) {
		String token = "";
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					"user_save", Context.MODE_PRIVATE);
			token = preferences.getString("UUID", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * 保存和读取某项item的最近一次刷新时间接口
	 * */
	public static String getLastDateTime(Context context, String type,
										 String defValue) {
		try {
			return getSharedPreferences(context).getString(type, defValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defValue;
	}

	public static void setLastDateTime(Context context, String type, String value) {
		try {
			getSharedPreferences(context).edit().putString(type, value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * friendId 以数字结尾时返回 "1"，否则返回 "0"
	 */
	public static String getDefaultMode(Activity context) {
		String friendId = getFriendId(context);

		// An empty friend id ends in no digit and gives "0"; getFriendId returns "" for a null
		// context.
		if(friendId.endsWith("1") || friendId.endsWith("4") || friendId.endsWith("7") || friendId.endsWith("9")
				|| friendId.endsWith("3") || friendId.endsWith("0") || friendId.endsWith("5") || friendId.endsWith("2")
				|| friendId.endsWith("6") || friendId.endsWith("8")){
			return "1";
		}else{
			return "0";
		}
	}

	public static void setRemark(Activity context, String flag, String flag2, String remark) {
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					"user_save", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// The key joins the two flags with ',' in the user_save file.
			editor.putString(flag + "," + flag2, remark);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getRemark(Activity context, String flag, String flag2) {
		String remark = "";
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					"user_save", Context.MODE_PRIVATE);
			remark = preferences.getString(flag + "," + flag2, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return remark;
	}

	public static void setAddFriendNotificatoinFlag(Context context, boolean b) {
		try {
			getSharedPreferences(context).edit().putBoolean("AddFriendNotificatoinFlag", b)
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Boolean getAddFriendNotificatoinFlag(Context context) {
		try {
			// Returns a boxed Boolean; errors give false.
			return getSharedPreferences(context).getBoolean("AddFriendNotificatoinFlag", false);
		} catch (Exception e) { }
		return false;
	}
	
	/**
	 * 封面模板列表  本地数据缓存
	 * @param activity 传入本类
	 * @param propertyName   属性名
	 * @param propertyJson   属性JSON
	 */
	public static void setModeClassList(Activity activity,String propertyName,String propertyJson){
		// No try: a failure reaches the caller. The raw JSON goes under propertyName;
		// getModeClassList parses it with ParserJson.getCoverModes, which also receives the
		// property name.
		SharedPreferences mySharePref = activity.getSharedPreferences("mode_class_info", Activity.MODE_PRIVATE); 
		
		SharedPreferences.Editor localEditor =  mySharePref.edit();
		localEditor.putString(propertyName, propertyJson);
		localEditor.commit(); // 提交修改
	}
	
	/**
	 * 分类列表及分类下热门画报  本地数据缓存
	 * @param activity 传入本类
	 * @param propertyName   属性名
	 * @param propertyJson   属性JSON
	 */
	public static void setChildCategoryAndHotBook(Activity activity,String propertyName,String propertyJson){
		SharedPreferences mySharePref = activity.getSharedPreferences("class_and_hot", Activity.MODE_PRIVATE); 
		
		SharedPreferences.Editor localEditor =  mySharePref.edit();
		localEditor.putString(propertyName, propertyJson);
		localEditor.commit(); // 提交修改
	}

	/**
	 * 画报的分类列表  本地数据缓存
	 * @param activity 传入本类
	 * @param propertyName   属性名
	 * @param propertyJson   属性JSON
	 */
	public static void setChildCategoryAndHotBookForLevel2(Activity activity,String propertyName,String propertyJson){
		SharedPreferences mySharePref = activity.getSharedPreferences("class_and_child", Activity.MODE_PRIVATE); 
		
		SharedPreferences.Editor localEditor =  mySharePref.edit();
		localEditor.putString(propertyName, propertyJson);
		localEditor.commit(); // 提交修改
	}
	
	/**
	 * 取封面模板列表  本地数据缓存
	 * @param activity    传入本类
	 * @param propertyName 要取的属性名
	 * @return 缓存的列表，无缓存时为空列表
	 */
	public static ArrayList<CoverModeEntity> getModeClassList(Activity activity,String propertyName){
		// The result stays the empty list unless parsing yields items, so callers never get null.
		ArrayList<CoverModeEntity> result = new ArrayList<CoverModeEntity>();
		try {
			SharedPreferences mySharePref = activity.getSharedPreferences("mode_class_info", Activity.MODE_PRIVATE); 
			String jsonString = mySharePref.getString(propertyName, "");
			ArrayList<CoverModeEntity> rs = ParserJson.getCoverModes(jsonString, propertyName);
			if (rs != null && rs.size() > 0) {
				result = rs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 取画报分类列表及分类下热门画报  本地数据缓存
	 * @param activity    传入本类
	 * @param propertyName 要取的属性名
	 * @return 缓存的列表，无缓存时为空列表
	 */
	public static ArrayList<BookTypeBean> getChildCategoryAndHotBook(Activity activity,String propertyName){
		ArrayList<BookTypeBean> result = new ArrayList<BookTypeBean>();
		try {
			SharedPreferences mySharePref = activity.getSharedPreferences("class_and_hot", Activity.MODE_PRIVATE); 
			String jsonString = mySharePref.getString(propertyName, "");
			// Same pattern: an empty or failed parse returns an empty list.
			ArrayList<BookTypeBean> rs = ParserJson.GetChildCategoryAndHotBook(jsonString);
			if (rs != null && rs.size() > 0) {
				result = rs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 取画报分类列表本地数据缓存
	 * @param activity    传入本类
	 * @param propertyName 要取的属性名
	 * @return 缓存的列表，无缓存时为空列表
	 */
	public static ArrayList<BookTypeBean> getChildCategoryAndHotBookForLevel2(Activity activity,String propertyName){
		ArrayList<BookTypeBean> result = new ArrayList<BookTypeBean>();
		try {
			SharedPreferences mySharePref = activity.getSharedPreferences("class_and_child", Activity.MODE_PRIVATE); 
			String jsonString = mySharePref.getString(propertyName, "");
			// Parsed with the level-2 parser from the class_and_child file.
			ArrayList<BookTypeBean> rs = ParserJson.GetChildCategoryAndHotBookForLevel2(jsonString);
			if (rs != null && rs.size() > 0) {
				result = rs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
		
	/**
	 *画报分类本地数据缓存
	 * @param activity 传入本类
	 * @param propertyName   属性名
	 * @param propertyJson   属性JSON
	 */
	public static void setBookClassList(Activity activity,String propertyName,String propertyJson){
		// No try; stores the raw JSON in book_class_info.
		SharedPreferences mySharePref = activity.getSharedPreferences("book_class_info", Activity.MODE_PRIVATE); 
		
		SharedPreferences.Editor localEditor =  mySharePref.edit();
		localEditor.putString(propertyName, propertyJson);
		localEditor.commit(); // 提交修改
	}
	
	/**
	 * 取画报分类列表  本地数据缓存
	 * @param activity    传入本类
	 * @param propertyName 要取的属性名
	 * @return 缓存的列表，无缓存时为空列表
	 */
	public static ArrayList<EditBookBean> getBookClassList(Activity activity,String propertyName){
		ArrayList<EditBookBean> result = new ArrayList<EditBookBean>();
		try {
			SharedPreferences mySharePref = activity.getSharedPreferences("book_class_info", Activity.MODE_PRIVATE); 
			String jsonString = mySharePref.getString(propertyName, "");
			// Parsed into EditBookBean items; empty or failed parse gives an empty list.
			ArrayList<EditBookBean> rs = ParserJson.getEditBookList(jsonString);
			if (rs != null && rs.size() > 0) {
				result = rs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 文章分类本地数据缓存
	 * @param activity 传入本类
	 * @param propertyName   属性名
	 * @param propertyJson   属性JSON
	 */
	public static void setClassList(Activity activity,String propertyName,String propertyJson){
		// No try; writes raw JSON into circle_class_info, the file the class lists also use, so
		// propertyName must not match their keys.
		SharedPreferences mySharePref = activity.getSharedPreferences("circle_class_info", Activity.MODE_PRIVATE); 
		
		SharedPreferences.Editor localEditor =  mySharePref.edit();
		localEditor.putString(propertyName, propertyJson);
		localEditor.commit(); // 提交修改
	}
	
	/**
	 * 取文章分类列表  本地数据缓存
	 * @param activity    传入本类
	 * @param propertyName 要取的属性名
	 * @return 缓存的列表，无缓存时为空列表
	 */
	public static ArrayList<ArticleBean> getClassList(Activity activity,String propertyName){
		ArrayList<ArticleBean> result = new ArrayList<ArticleBean>();
		try {
			SharedPreferences mySharePref = activity.getSharedPreferences("circle_class_info", Activity.MODE_PRIVATE); 
			String jsonString = mySharePref.getString(propertyName, "");
			// Parsed into ArticleBean items; empty or failed parse gives an empty list.
			ArrayList<ArticleBean> rs = ParserJson.getArticleList(jsonString);
			if (rs != null && rs.size() > 0) {
				result = rs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * 主题是否过期
	 * @param activity    传入本类
	 * @param propertyName 要取的属性名
	 * @return 当前时间不在主题起止时间内时为true
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean expiredTheme(Activity activity,String propertyName){
		// Starts true and becomes false only when both times parse with the pattern "yyyy年MM月dd日
		// HH:mm:ss" (two spaces) and now lies strictly between them.
		boolean flag = true;
		try {
			ThemeBean bean = getTheme(activity, propertyName);
			// A missing theme makes getTheme return null, the call here throws, and the silent
			// catch leaves true; a theme without both times also stays true.
			if (bean.getStartTime()!=null&&bean.getEndTime()!=null) {
			long now = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
			long start = sdf.parse(bean.getStartTime()).getTime();
			long end = sdf.parse(bean.getEndTime()).getTime();
			if (now>start&&now<end) {
				flag=false;
			}else {
				flag=true;
			}
			}
		} catch (Exception e) {
		}
		return flag;
	}
	
	/**
	 * 上传文件的本地存取设置
	 * @param activity 类
	 * @param propertyName 属性名
	 * @param filePath 文件路径
	 */
	public static void setUpload(Context activity,String propertyName,MediaEntity filePath){
		try{
		SharedPreferences mySharePref = activity.getSharedPreferences("upload_file", Activity.MODE_PRIVATE); 
		SharedPreferences.Editor localEditor =  mySharePref.edit();
		// url and posterUrl are joined by ','. A null posterUrl is written as the text "null" and
		// read back as that text; neither part may contain ','.
		localEditor.putString(propertyName, filePath.url+","+filePath.posterUrl);
		localEditor.commit(); // 提交修改
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 上传文件的本地存取获取
	 * @param activity 类
	 * @param propertyName 属性名
	 * @return 文件路径
	 */
	public static MediaEntity getUpload(Context activity,String propertyName){
		MediaEntity filePath = null;
		try{ 
			SharedPreferences mySharePref = activity.getSharedPreferences("upload_file", Activity.MODE_PRIVATE); 
			String jsonString = mySharePref.getString(propertyName, "");
			if (jsonString==null ||jsonString.equals("")) {
				return null;
			}else {
				filePath =new MediaEntity();
				 // "a,b" gives url a and poster b; a value with no ',' sets only the url.
				 String[] s = jsonString.split(",");
				 filePath.url =s[0];
				 if (s.length>1) {
				 		filePath.posterUrl = s[1]!=null?s[1]:"";
				 }
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		return filePath;
		
	}
	
	/**
	 * 网络上传文件的本地存取设置
	 * @param activity 类
	 * @param propertyName 属性名
	 * @param filePath 文件路径
	 */
	public static void setNetUpload(Context activity,String propertyName,String[] filePath){
		try{
		SharedPreferences mySharePref = activity.getSharedPreferences("upload_file_net", Activity.MODE_PRIVATE); 
		SharedPreferences.Editor localEditor =  mySharePref.edit();
		// Elements 1 and 2 are stored; element 0 is not. An array shorter than two throws on
		// filePath[1] and nothing is written.
		if (filePath.length>2) {
			String path = filePath[1]+","+filePath[2];
			localEditor.putString(propertyName, path);
		}else {
			// Two elements store "b,"; Java's split drops the trailing empty part, so getNetUpload
			// returns a one-element array.
			String path = filePath[1]+",";
			localEditor.putString(propertyName, path);
		}
		localEditor.commit(); // 提交修改
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 网络上传文件的本地存取获取
	 * @param activity 类
	 * @param propertyName 属性名
	 * @return 文件路径
	 */
	public static String[] getNetUpload(Context activity,String propertyName){
		String[] filePath = null;
		try{ 
			SharedPreferences mySharePref = activity.getSharedPreferences("upload_file_net", Activity.MODE_PRIVATE); 
			String jsonString = mySharePref.getString(propertyName, null);
			// Nothing stored gives null, not an empty array.
			if (jsonString==null ||jsonString.equals("")) {
				return null;
			}else {
				 filePath =jsonString.split(",");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return filePath;
		
	}

	/**
	 * 清空富文本的本地存储
	 * @param activity 类
	 */
	public static void setEmptySave(Activity activity){
		try{
			SharedPreferences mySharePref = activity.getSharedPreferences("article_info", Activity.MODE_PRIVATE); 
			SharedPreferences.Editor localEditor =  mySharePref.edit();
			// Overwrites the four draft keys with "" rather than removing them; the getters treat
			// "" as absent and return null.
			localEditor.putString("coverPage", "");
			localEditor.putString("title","");
			localEditor.putString("data","");
			localEditor.putString("file", "");
			localEditor.commit(); // 提交修改
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 富文本的本地存取设置
	 * @param activity 类
	 * @param coverPage 封面图
	 * @param title 标题
	 * @param list 内容
	 * @param file 文件
	 */
	public static void saveArticleData(Activity activity,String coverPage,String title,ArrayList<MixedBean> list,String file){
		try{
			SharedPreferences mySharePref = activity.getSharedPreferences("article_info", Activity.MODE_PRIVATE); 
			SharedPreferences.Editor localEditor =  mySharePref.edit();
			localEditor.putString("coverPage", coverPage);
			localEditor.putString("title",title);
			// getDataStr builds the {"MixedBeans":[...]} text twice here, once for storage and
			// once for the log.
			localEditor.putString("data",getDataStr(list));
			Logger.e("", getDataStr(list));
			localEditor.putString("file", file);
			localEditor.commit(); // 提交修改
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 富文本封面图的本地存取获取
	 * @param activity 类
	 * @return 封面图，无则为null
	 */
	public static String getsavePage(Activity activity){
		String filePath ="";
		try{ 
			SharedPreferences mySharePref = activity.getSharedPreferences("article_info", Activity.MODE_PRIVATE); 
			String jsonString = mySharePref.getString("coverPage", "");
			// An empty cover returns null, so callers test for null rather than "".
			if (jsonString==null ||jsonString.equals("")) {
				return null;
			}else {
				 filePath =jsonString;
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		return filePath;
	}
	
	/**
	 * 富文本标题的本地存取获取
	 * @param activity 类
	 * @return 标题，无则为null
	 */
	public static String getsaveTitle(Activity activity){
		String filePath ="";
		try{ 
			SharedPreferences mySharePref = activity.getSharedPreferences("article_info", Activity.MODE_PRIVATE); 
			String jsonString = mySharePref.getString("title", "");
			if (jsonString==null ||jsonString.equals("")) {
				return null;
			}else {
				 filePath =jsonString;
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		return filePath;
	}
	
	/**
	 * 富文本内容的本地存取获取
	 * @param activity 类
	 * @return 内容列表，无则为null
	 */
	public static ArrayList<MixedBean> getsaveContext(Activity activity){
		String filePath = "";
		ArrayList<MixedBean> list= null;
		try{ 
			SharedPreferences mySharePref = activity.getSharedPreferences("article_info", Activity.MODE_PRIVATE); 
			String jsonString = mySharePref.getString("data", "");
			// Null for an empty value, and also null when getMixedBeanList throws, since list
			// stays null.
			if (jsonString == null || jsonString.equals("")) {
				return null;
			} else {
				filePath = jsonString;
				list = ParserJson.getMixedBeanList(filePath);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
	
	private static String getDataStr(ArrayList<MixedBean> mixedBeans){
		// Joins each bean's own JSON text with ',' inside {"MixedBeans":[...]}, so each
		// getJsonInfo must return a JSON object. Overloads are picked by parameter type: an
		// ArrayList<MixedBean> reaches this one, a List<TextureTabEntity> the one below.
		String MixedBeanStr="";
		for(int i=0;i<mixedBeans.size();i++){
			String MixedBean_json= mixedBeans.get(i).getJsonInfo();
			MixedBeanStr=MixedBeanStr+MixedBean_json+",";
		}
		MixedBeanStr = MixedBeanStr.endsWith(",") ? MixedBeanStr.substring(0,MixedBeanStr.length() - 1):MixedBeanStr;
		
		String jsonString="{\"MixedBeans\":[" + MixedBeanStr + "]}";
		return jsonString;
	}
	
	public static List<TextureTabEntity> getLocalTextures(Activity activity){
		List<TextureTabEntity> data = new ArrayList<TextureTabEntity>();
		try{ 
			SharedPreferences mySharePref = activity.getSharedPreferences("lcoal_json", Activity.MODE_PRIVATE); 
			String json = mySharePref.getString("texture", "");
			// Nothing stored gives an empty list; a parse failure gives null.
			if(json == null || json.equals("")){
				return data;
			}else{
				data = ParserJson.getLocalTextures(json);
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}		
		return data;
	}
	
	public static void setLocalTextures(Activity activity,List<TextureTabEntity> tempInfos){
		try{
			SharedPreferences mySharePref = activity.getSharedPreferences("lcoal_json", Activity.MODE_PRIVATE); 
			SharedPreferences.Editor localEditor =  mySharePref.edit();
			// Calls the List<TextureTabEntity> overload of getDataStr.
			localEditor.putString("texture",getDataStr(tempInfos));
			localEditor.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static String getDataStr(List<TextureTabEntity> tempInfos){
		JSONObject jsonObj = new JSONObject();
		try {
			// status is put before the loop, so if one texture's JSON fails to parse the catch
			// returns {"status":1} with no "data" key.
			jsonObj.put("status",1);
			JSONArray jArray = new JSONArray();
			for(int i=0;i<tempInfos.size();i++){
				String TexturtInfo_json= tempInfos.get(i).getJsonInfo();
				JSONObject tempJsonObj = new JSONObject(TexturtInfo_json);
				jArray.put(tempJsonObj);
			}
			jsonObj.put("data", jArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}
	
	public static List<ImageTextTabEntity> getLocalTexts(Activity activity){
		List<ImageTextTabEntity> data = new ArrayList<ImageTextTabEntity>();
		try{ 
			SharedPreferences mySharePref = activity.getSharedPreferences("lcoal_json", Activity.MODE_PRIVATE); 
			String json = mySharePref.getString("text", "");
			if(json == null || json.equals("")){
				return data;
			}else{
				data = ParserJson.getLocalTexts(json);
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}		
		return data;
	}
	
	public static void setLocalTexts(Activity activity,List<ImageTextTabEntity> tempInfos){
		try{
			SharedPreferences mySharePref = activity.getSharedPreferences("lcoal_json", Activity.MODE_PRIVATE); 
			SharedPreferences.Editor localEditor =  mySharePref.edit();
			localEditor.putString("text",getDataJson(tempInfos));
			localEditor.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static String getDataJson(List<ImageTextTabEntity> tempInfos){
		// Joins each item's JSON text into {"status":1,"data":[...]} without parsing it.
		String content = "";
		for(int i=0;i<tempInfos.size();i++){
			String info = tempInfos.get(i).getJsonInfo();
			content = content+info+",";
		}
		content = content.endsWith(",") ? content.substring(0,content.length() - 1) : content;
		String jtext = "{\"status\":1,\"data\":[" + content + "]}";
		return jtext;
	}
	
	public static void setBookEntity(Activity activity,BookEntity entity){
		try{
			SharedPreferences mySharePref = activity.getSharedPreferences("lcoal_json", Activity.MODE_PRIVATE); 
			SharedPreferences.Editor localEditor =  mySharePref.edit();
			// One book entity under the fixed key "book"; a new call replaces it.
			localEditor.putString("book",entity.getJsonInfo());
			localEditor.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static BookEntity getBookEntity(Activity activity){
		BookEntity entity = null;
		try{ 
			SharedPreferences mySharePref = activity.getSharedPreferences("lcoal_json", Activity.MODE_PRIVATE); 
			String json = mySharePref.getString("book", "");
			// Nothing stored gives null, as does a parse failure.
			if(json == null || json.equals("")){
				return entity;
			}else{
				entity = ParserJson.getLocalBook(json);
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}		
		return entity;
	}
	
	/**
	 * 文件更新
	 * @param context 
	 * @param articleId 文件标识
	 * @param urlPath 文件路径
	 * @param fileDownloader 
	 * @return 是否更新成功
	 */
	public static boolean updateEpub(Activity context,String articleId,String urlPath,FileDownloader fileDownloader) {
		try {
			if (!HttpUtil.checkNet(context)) {
				return false;
			}

			// Downloads into a sibling whose name gets the prefix "update": /a/b.epub becomes
			// /a/updateb.epub.
			String updateFile = urlPath;
			if (ToolsUtil.getFileName(updateFile)!=null) {
				updateFile = updateFile.replace(ToolsUtil.getFileName(updateFile), "update"+ToolsUtil.getFileName(updateFile));
			}
			// When no partial update file exists yet, deleteFile is called for "update"+articleId
			// before urlUpdateEpub starts.
			if (!new File(updateFile).exists()) {
				fileDownloader.deleteFile("update"+ articleId);
			}
			// The result is urlUpdateEpub's answer; exceptions are logged and give false.
			return fileDownloader.urlUpdateEpub(context, articleId, updateFile);

		} catch (IOException e) {
			Logger.e("", "文件异常，更新暂停" + articleId);
		} catch (RuntimeException e) {
			Logger.e("", e.getMessage() + articleId);
		} catch (Exception e) {
			Logger.e("", "程序异常，更新停止" + articleId);
		}
		return false;
	}
	
	/**
	 * 文件下载
	 * @param context 
	 * @param articleId 文件标识
	 * @param urlPath 文件路径
	 * @param fileDownloader 
	 * @param listener 
	 * @return boolean[] 下载是否成功,异常信息是否含202
	 */
	public static boolean[] downloadEpub(Activity context,String articleId,String urlPath,FileDownloader fileDownloader,FileDownloader.EpubListener listener) {
		boolean []recover = new boolean[]{false,false};
		try {
		if (!HttpUtil.checkNet(context)) {
			return recover;
		}

		// Downloads into a "temp"-prefixed sibling of urlPath; urlPath itself is written only
		// after urlDownloadEpub reports success.
		String tempFile = urlPath;
		if (ToolsUtil.getFileName(tempFile)!=null) {
			tempFile = tempFile.replace(ToolsUtil.getFileName(tempFile), "temp"+ToolsUtil.getFileName(tempFile));
		}
		// With no temp file left from an earlier run, the downloader's entry for articleId is
		// deleted before starting.
		if (!new File(tempFile).exists()) {
			fileDownloader.deleteFile(articleId);
		}
		recover[0] = fileDownloader.urlDownloadEpub(context, articleId, tempFile, listener);
		if (recover[0]) {
			if (!tempFile.equals(urlPath)) {
				ToolsUtil.copyFile(tempFile, urlPath);
				File file = new File(tempFile);
				if (file.exists()) {
					file.delete();
				}
			}
		}

		return recover;
		} catch (IOException e) {
			Logger.e("", "文件异常，下载暂停" + articleId);
		} catch (RuntimeException e) {
			Logger.e("", e.getMessage() + articleId);
			// recover[1] is set when a RuntimeException message contains "202"; recover[0] stays
			// false on any exception.
			if (e.getMessage() != null && e.getMessage().indexOf("202")>=0) {
				recover[1]=true;
			}
		} catch (Exception e) {
			Logger.e("", "程序异常，下载停止" + articleId);
		}
		return recover;
	}
	
	/**
	 * 文件下载
	 * @param context 
	 * @param articleId 文件标识
	 * @param urlPath 文件路径
	 * @param fileDownloader 
	 * @param listener 
	 * @return boolean[] 下载是否成功,异常信息是否含404
	 */
	public static boolean[] downloadFileProgress(Activity context,String articleId,String urlPath,FileDownloader fileDownloader,DownloadListener listener) {
		boolean []recover = new boolean[]{false,false};
		try {
			if (!HttpUtil.checkNet(context)) {
				return recover;
			}
			
			// Unlike downloadEpub, the downloader entry for articleId is deleted in every case
			// before downloading.
			fileDownloader.deleteFile(articleId);
			
			String tempFile = urlPath;
			if (ToolsUtil.getFileName(tempFile)!=null) {
				tempFile = tempFile.replace(ToolsUtil.getFileName(tempFile), "temp"+ToolsUtil.getFileName(tempFile));
			}
			recover[0] = fileDownloader.urlDownloadZipFile(context, articleId, tempFile, listener);
			if (recover[0]) {
				if (!tempFile.equals(urlPath)) {
					ToolsUtil.copyFile(tempFile, urlPath);
					File file = new File(tempFile);
					if (file.exists()) {
						file.delete();
					}
				}
			}
			
			return recover;
		} catch (IOException e) {
			Logger.e("", "文件异常，下载暂停" + articleId);
		} catch (RuntimeException e) {
			Logger.e("", e.getMessage() + articleId);
			// Here recover[1] reports a "404" in the exception message.
			if (e.getMessage() != null && e.getMessage().indexOf("404")>=0) {
				recover[1]=true;
			}
		} catch (Exception e) {
			Logger.e("", "程序异常，下载停止" + articleId);
		}
		return recover;
	}
	
	/**
	 * 文件下载
	 * @param context 
	 * @param articleId 文件标识
	 * @param urlPath 文件路径
	 * @param fileDownloader 
	 * @return boolean[] 下载是否成功,异常信息是否含404
	 */
	public static boolean[] downloadFile(Context context,String articleId,String urlPath,FileDownloader fileDownloader) {
		boolean[] squence = new boolean[]{false,false}; 
		try {
			// Creates the target directory before anything else, even when there is no network.
			File filePath = new File(ToolsUtil.getFileDir(urlPath));
			if (!filePath.exists()) {
				filePath.mkdirs();
			}

			// check net
			if (!HttpUtil.checkNet(context)) {
				return squence;
			}
			
			fileDownloader.deleteFile(articleId);
			String tempFile = urlPath;
			if (ToolsUtil.getFileName(tempFile)!=null) {
				// The temp name replaces the file name with "temp" followed by
				// System.currentTimeMillis(), so /d/v.mp4 becomes /d/temp<millis> with no
				// extension.
				tempFile = tempFile.replace(ToolsUtil.getFileName(tempFile), "temp"+System.currentTimeMillis());
			}
			squence[0] = fileDownloader.urlDownloadToFile(context, articleId, tempFile);
			// On success the temp file is copied to urlPath and deleted; a failed download leaves
			// urlPath untouched.
			if (squence[0]) {
				if (!tempFile.equals(urlPath)) {
					ToolsUtil.copyFile(tempFile, urlPath);
					File file = new File(tempFile);
					if (file.exists()) {
						file.delete();
					}
				}
			}
			return squence;
		} catch (IOException e) {
			Logger.e("", "文件异常，下载暂停" + articleId);
		} catch (RuntimeException e) {
			Logger.e("", e.getMessage() + articleId);
			if (e.getMessage() != null && e.getMessage().indexOf("404")>=0) {
				squence[1] = true;
			}
		} catch (Exception e) {
			Logger.e("", "程序异常，下载停止" + articleId);
		}
		return squence;
	}

	/**
	 * 解析章节HTML，返回图文数据列表
	 */
	public static ArrayList<MixedBean> parseChapHtml(Activity context,String  chapHtml,FileDownloader downloader) {
		ArrayList<MixedBean> Bean = new ArrayList<MixedBean>();
		try {
			// Takes the first <body>; when its first child has the class M-Art-View that child
			// becomes the root, so wrapped and unwrapped chapters parse the same way.
			Document doc = Jsoup.parse(chapHtml);
			Element body = doc.getElementsByTag("body").get(0);

			// An empty body makes child(0) throw, which the outer catch turns into an empty
			// result.
			Element aa = body.child(0);
			if (aa != null) {
				String className = body.child(0).className();
				if (className != null && className.equals("M-Art-View")) {
					body = body.child(0);
				}
			}

			// Each direct child of the root becomes zero or more rows, chosen by class: paragraph
			// or heading, list, video, image, audio, quote, and any div whose class text has
			// "Format".
			Iterator<Element> section = body.children().iterator();
			while (section.hasNext()) {
				Element sectionEl = section.next();
				Set<String> set = sectionEl.classNames();
				MixedBean mdata = new MixedBean();


				if (set.contains("M-Art-P") || set.contains("M-Art-H1") || set.contains("M-Art-H2")) {
					// mixedtype 0 marks a text row; textstyle 1, 2, 3 follow the P, H1 and H2
					// classes.
					mdata.mixedtype = 0;
					if (set.contains("M-Art-P"))
						mdata.textstyle = 1;
					else if (set.contains("M-Art-H1"))
						mdata.textstyle = 2;
					else if (set.contains("M-Art-H2"))
						mdata.textstyle = 3;

					// align is 5 for an AlignRight class, 17 for AlignCenter and 3 otherwise.
					if (set.contains("M-Art-AlignRight"))
						mdata.align = 5;
					else if (set.contains("M-Art-AlignCenter"))
						mdata.align = 17;//居中
					else
						mdata.align = 3;

					// content starts as the element's inner HTML; the loop below strips child tags
					// from it while recording TextBean ranges.
					mdata.content = sectionEl.html();

					// Children are handled in document order and each is stripped before the next,
					// so the text before a child is already tag-free when that child's offset is
					// taken.
					Elements texts = sectionEl.children();
					if (texts != null) {
						mdata.texts = new ArrayList<TextBean>();
						Iterator<Element> it = texts.iterator();
						int start = 0;
						int end = 0;
						while (it.hasNext()) {
							Element e = it.next();

							// An inline face image is replaced by "[face", the file name without
							// extension, and "]": src …/12.png gives [face12].
							if (e.tagName().equalsIgnoreCase("img") && e.className().equals("M-Art-Face")) {
								try {
									String[] im = ToolsUtil.getFileName(e.attr("src")).split("\\.");
									String str = "[face" + im[0] + "]";
									mdata.content = mdata.content.replace(e.outerHtml(), str);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}

							// 用 mzy_890422 标记定位文本在内容中的起始位置
							if (e.tagName().equalsIgnoreCase("a") && e.className().equals("M-Art-A")) {
								try {
									TextBean data = new TextBean();
									data.type = 4;
									data.link = e.attr("href");
									String html = e.html();
									// Here the link tags are removed from content for good. The
									// marker pins the spot so indexOf finds this occurrence and
									// not an earlier copy of the same text; the marker is then
									// deleted. With "x<a class="M-Art-A" href="u">go</a>", content
									// becomes "xgo" with start 1 and end 3. The tag and the
									// replacement are quoted, so replaceFirst matches them as
									// literal text.
									mdata.content = mdata.content.replaceFirst(Pattern.quote(e.outerHtml()), Matcher.quoteReplacement(html + "mzy_890422"));

									start = mdata.content.indexOf(html + "mzy_890422");
									end = start + html.length();
									data.start = start;
									data.end = end ;
									mdata.texts.add(data);
									mdata.content = mdata.content.replace("mzy_890422", "");
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}

							if (e.tagName().equalsIgnoreCase("span")) {
								// For spans the offsets come from a throwaway copy: the result of
								// replaceFirst is only searched, so content keeps the span tag
								// until the replace after the style checks.
								String oHtml = e.outerHtml();
								Set<String> eSet = e.classNames();
								// One span can yield several TextBeans (weight, underline, colour,
								// size, font) with the same start and end. Example: content a<span
								// class="M-Art-Font-Strong">bc</span> gives type 1, style 1, start
								// 1, end 3.
								if (eSet.contains("M-Art-Font-Strong") && eSet.contains("M-Art-Font-Italic")) {
									try {
										TextBean data = new TextBean();
										data.type = 1;
										data.style = 3;

										String html = e.html();
										start = mdata.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");
										end = start + html.length();
										data.start = start;
										data.end = end ;
										mdata.texts.add(data);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								} else if (eSet.contains("M-Art-Font-Italic")) {
									try {
										TextBean data = new TextBean();
										data.type = 1;
										data.style = 2;
										String html = e.html();
										start = mdata.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");

										end = start + html.length();
										data.start = start;
										data.end = end ;
										mdata.texts.add(data);
									} catch (Exception ex) {
										ex.printStackTrace();
									}

								} else if (eSet.contains("M-Art-Font-Strong")) {
									try {
										TextBean data = new TextBean();
										data.type = 1;
										data.style = 1;
										String html = e.html();
										start = mdata.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");
										end = start + html.length();
										data.start = start;
										data.end = end ;
										mdata.texts.add(data);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}

								// Underline is checked apart from weight, so a bold underlined
								// span yields two beans.
								if (eSet.contains("M-Art-Font-UnderLine")) {
									try {
										TextBean data = new TextBean();
										data.type = 2;
										String html = e.html();
										start = mdata.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");
										end = start + html.length();
										data.start = start;
										data.end = end ;
										mdata.texts.add(data);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}

								// Colour 1 adds no bean; colours 2 to 7 set color to the same
								// digit.
								if (eSet.contains("M-Art-Color-1")) {

								} else if (eSet.contains("M-Art-Color-2")) {
									try {
										TextBean data = new TextBean();
										data.type = 3;
										data.color = 2;
										String html = e.html();
										start = mdata.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");
										end = start + html.length();
										data.start = start;
										data.end = end ;
										mdata.texts.add(data);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								} else if (eSet.contains("M-Art-Color-3")) {
									try {
										TextBean data = new TextBean();
										data.type = 3;
										data.color = 3;
										String html = e.html();
										start = mdata.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");
										end = start + html.length();
										data.start = start;
										data.end = end ;
										mdata.texts.add(data);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								} else if (eSet.contains("M-Art-Color-4")) {
									try {
										TextBean data = new TextBean();
										data.type = 3;
										data.color = 4;
										String html = e.html();
										start = mdata.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");
										end = start + html.length();
										data.start = start;
										data.end = end ;
										mdata.texts.add(data);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								} else if (eSet.contains("M-Art-Color-5")) {
									try {
										TextBean data = new TextBean();
										data.type = 3;
										data.color = 5;
										String html = e.html();
										start = mdata.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");
										end = start + html.length();
										data.start = start;
										data.end = end ;
										mdata.texts.add(data);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								} else if (eSet.contains("M-Art-Color-6")) {
									try {
										TextBean data = new TextBean();
										data.type = 3;
										data.color = 6;
										String html = e.html();
										start = mdata.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");
										end = start + html.length();
										data.start = start;
										data.end = end ;
										mdata.texts.add(data);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								} else if (eSet.contains("M-Art-Color-7")) {
									try {
										TextBean data = new TextBean();
										data.type = 3;
										data.color = 7;
										String html = e.html();
										start = mdata.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");
										end = start + html.length();
										data.start = start;
										data.end = end ;
										mdata.texts.add(data);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}

								// Inline style is split on ';' and each declaration checked on its
								// own.
								if (e.hasAttr("style")) {
									String[] style = e.attr("style").split(";");
									for (String str : style) {

										if (str.indexOf("font-size") >= 0) {
											try {
												// font-size drops "px" and spaces and must then
												// parse as int, so "14px" gives 14; anything else
												// skips that bean.
												String temp2 = str.split(":")[1].replace("px", "").replace(" ", "");
												TextBean data = new TextBean();
												data.type = 5;
												data.size = Integer.parseInt(temp2);
												String html = e.html();
												start = mdata.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");
												end = start + html.length();
												data.start = start;
												data.end = end ;
												mdata.texts.add(data);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}

										if (str.indexOf("font-family") >= 0) {
											try {
												// font-family keeps the value with spaces removed:
												// "font-family: Kai Ti" gives "KaiTi".
												String temp2 = str.split(":")[1].replace(" ", "");
												TextBean data = new TextBean();
												data.type = 6;
												data.typeface = temp2;
												String html = e.html();
												start = mdata.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");
												end = start + html.length();
												data.start = start;
												data.end = end ;
												mdata.texts.add(data);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									}
								}

								// Only now is the span tag removed from content, leaving its inner
								// HTML.
								mdata.content = mdata.content.replace(oHtml, e.html());

							}

						}
					}
					Bean.add(mdata);
				} else if (set.contains("M-Art-Ul")) {
					// Each child of a list becomes its own text row with textstyle 4; its
					// alignment comes from the list element's classes, not the item's.
					Elements li = sectionEl.children();
					if (li != null) {
						Iterator<Element> it = li.iterator();
						while (it.hasNext()) {
							Element e = it.next();
							MixedBean data = new MixedBean();
							data.mixedtype = 0;
							data.textstyle = 4;
							
							if (set.contains("M-Art-AlignRight"))
								data.align = 5;
							else if (set.contains("M-Art-AlignCenter"))
								data.align = 17;//居中
							else
								data.align = 3;

							// Each item is parsed with the same face, link and span rules as a
							// paragraph, on its own content.
							data.content = e.html();
							Elements texts = e.children();
							if (texts != null) {
								data.texts = new ArrayList<TextBean>();
								Iterator<Element> it2 = texts.iterator();
								int start = 0;
								int end = 0;
								while (it2.hasNext()) {
									Element parent2 = it2.next();

									if (parent2.tagName().equalsIgnoreCase("img") && parent2.className().equals("M-Art-Face")) {
										try {
											String[] im = ToolsUtil.getFileName(parent2.attr("src")).split("\\.");
											String str = "[face" + im[0] + "]";
											data.content = data.content.replace(parent2.outerHtml(), str);
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
									if (parent2.tagName().equalsIgnoreCase("a") && parent2.className().equals("M-Art-A")) {
										try {
											TextBean data2 = new TextBean();
											data2.type = 4;
											data2.link = parent2.attr("href");
											String html = parent2.html();

											data.content = data.content.replaceFirst(Pattern.quote(parent2.outerHtml()), Matcher.quoteReplacement(html + "mzy_890422"));
											start = data.content.indexOf(html + "mzy_890422");
											end = start + html.length();
											data2.start = start;
											data2.end = end ;
											data.texts.add(data2);
											data.content = data.content.replace("mzy_890422", "");
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
									if (parent2.tagName().equalsIgnoreCase("span")) {
										String oHtml = parent2.outerHtml();
										Set<String> eSet = parent2.classNames();
										if (eSet.contains("M-Art-Font-Strong") && eSet.contains("M-Art-Font-Italic")) {
											try {
												TextBean data2 = new TextBean();
												data2.type = 1;
												data2.style = 3;

												String html = parent2.html();
												start = data.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");
												end = start + html.length();
												data2.start = start;
												data2.end = end ;
												data.texts.add(data2);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										} else if (eSet.contains("M-Art-Font-Italic")) {
											try {
												TextBean data2 = new TextBean();
												data2.type = 1;
												data2.style = 2;
												String html = parent2.html();
												start = data.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");

												end = start + html.length();
												data2.start = start;
												data2.end = end ;
												data.texts.add(data2);
											} catch (Exception ex) {
												ex.printStackTrace();
											}

										} else if (eSet.contains("M-Art-Font-Strong")) {
											try {
												TextBean data2 = new TextBean();
												data2.type = 1;
												data2.style = 1;
												String html = parent2.html();
												start = data.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");
												end = start + html.length();
												data2.start = start;
												data2.end = end ;
												data.texts.add(data2);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}

										if (eSet.contains("M-Art-Font-UnderLine")) {
											try {
												TextBean data2 = new TextBean();
												data2.type = 2;
												String html = parent2.html();
												start = data.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");
												end = start + html.length();
												data2.start = start;
												data2.end = end ;
												data.texts.add(data2);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}

										if (eSet.contains("M-Art-Color-1")) {

										} else if (eSet.contains("M-Art-Color-2")) {
											try {
												TextBean data2 = new TextBean();
												data2.type = 3;
												data2.color = 2;
												String html = parent2.html();
												start = data.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");
												end = start + html.length();
												data2.start = start;
												data2.end = end ;
												data.texts.add(data2);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										} else if (eSet.contains("M-Art-Color-3")) {
											try {
												TextBean data2 = new TextBean();
												data2.type = 3;
												data2.color = 3;
												String html = parent2.html();
												start = data.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");
												end = start + html.length();
												data2.start = start;
												data2.end = end ;
												data.texts.add(data2);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										} else if (eSet.contains("M-Art-Color-4")) {
											try {
												TextBean data2 = new TextBean();
												data2.type = 3;
												data2.color = 4;
												String html = parent2.html();
												start = data.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");
												end = start + html.length();
												data2.start = start;
												data2.end = end ;
												data.texts.add(data2);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										} else if (eSet.contains("M-Art-Color-5")) {
											try {
												TextBean data2 = new TextBean();
												data2.type = 3;
												data2.color = 5;
												String html = parent2.html();
												start = data.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");
												end = start + html.length();
												data2.start = start;
												data2.end = end ;
												data.texts.add(data2);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										} else if (eSet.contains("M-Art-Color-6")) {
											try {
												TextBean data2 = new TextBean();
												data2.type = 3;
												data2.color = 6;
												String html = parent2.html();
												start = data.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");
												end = start + html.length();
												data2.start = start;
												data2.end = end ;
												data.texts.add(data2);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										} else if (eSet.contains("M-Art-Color-7")) {
											try {
												TextBean data2 = new TextBean();
												data2.type = 3;
												data2.color = 7;
												String html = parent2.html();
												start = data.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");
												end = start + html.length();
												data2.start = start;
												data2.end = end ;
												data.texts.add(data2);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}

										if (parent2.hasAttr("style")) {
											String[] style = parent2.attr("style").split(";");
											for (String str : style) {

												if (str.indexOf("font-size") >= 0) {
													try {
														String temp2 = str.split(":")[1].replace("px", "").replace(" ", "");
														TextBean data2 = new TextBean();
														data2.type = 5;
														data2.size = Integer.parseInt(temp2);
														String html = parent2.html();
														start = data.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");
														end = start + html.length();
														data2.start = start;
														data2.end = end ;
														data.texts.add(data2);
													} catch (Exception ex) {
														ex.printStackTrace();
													}
												}

												if (str.indexOf("font-family") >= 0) {
													try {
														String temp2 = str.split(":")[1].replace(" ", "");
														TextBean data2 = new TextBean();
														data2.type = 6;
														data2.typeface = temp2;
														String html = parent2.html();
														start = data.content.replaceFirst(Pattern.quote(oHtml), Matcher.quoteReplacement(html + "mzy_890422")).indexOf(html + "mzy_890422");
														end = start + html.length();
														data2.start = start;
														data2.end = end ;
														data.texts.add(data2);
													} catch (Exception ex) {
														ex.printStackTrace();
													}
												}
											}
										}

										data.content = data.content.replace(oHtml, parent2.html());

									}
								}

							}
							Bean.add(data);
						}
					}
				} else if (set.contains("M-Art-VideoBox")) {
					try {
						// Video attributes come from the box's first child; an empty data-size or
						// data-duration counts as 0, and both must parse as int.
						String url = sectionEl.child(0).attr("src").trim();
						String size = sectionEl.child(0).attr("data-size").trim();
						if(TextUtils.isEmpty(size)) size = "0";
						String duration = sectionEl.child(0).attr("data-duration").trim();
						if(TextUtils.isEmpty(duration)) duration = "0";
						String poster = sectionEl.child(0).attr("poster").trim();

						
						mdata.mixedtype = 1;
						mdata.media = new MediaEntity();
						mdata.media.type = 2;
						mdata.media.url = url;
						mdata.media.size = Integer.parseInt(size);
						mdata.media.duration = Integer.parseInt(duration);
						mdata.media.posterUrl = poster;
						
						// Media files go under CameraActivity.IMG_PATH in a "vedio" folder; the
						// empty .nomedia file asks the Android media scanner to skip that folder.
						String folder = CameraActivity.IMG_PATH+File.separator+"vedio";
						
						File tempfolder = new File(folder);
						if(!tempfolder.exists()) tempfolder.mkdirs();

						//不让媒体库扫描该目录
						File f = new File(folder,"/.nomedia");
						if(!f.exists()){
							try {
								f.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						
						// The row is added only when the download succeeds, so a failed fetch
						// leaves the video out of the result. The URL doubles as the downloader's
						// articleId.
						boolean[] files = downloadFile(context,mdata.media.url,folder+"/"+ToolsUtil.getFileName(mdata.media.url),downloader);
						if(files[0]){
							mdata.media.filePath = folder+"/"+ToolsUtil.getFileName(mdata.media.url);
							Bean.add(mdata);
						}
	
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (set.contains("M-Art-ImgBox")) {
					try {
						String folder;
						String url = sectionEl.child(0).attr("src").trim();
						// A src ending in "gif" sets up an AnimationEntity with mixedtype 3;
						// anything else sets up a MediaEntity of type 1. Both use the "animate"
						// folder.
						if(url.endsWith("gif")){
							mdata.mixedtype = 3;
							mdata.animate = new AnimationEntity();
							mdata.animate.url = url;
							folder = CameraActivity.IMG_PATH+File.separator+"animate";
							
							File tempfolder = new File(folder);
							if(!tempfolder.exists()) tempfolder.mkdirs();
							
							//不让ImageLoader扫描动画缓存
							File f = new File(folder,"/.nomedia");
							if(!f.exists()){
								try {
									f.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}else{
							mdata.mixedtype = 1;
							mdata.media = new MediaEntity();
							mdata.media.type = 1;
							mdata.media.url = url;
							folder = CameraActivity.IMG_PATH+File.separator+"animate";
							
							File tempfolder = new File(folder);
							if(!tempfolder.exists()) tempfolder.mkdirs();
							
							//不让ImageLoader扫描动画缓存
							File f = new File(folder,"/.nomedia");
							if(!f.exists()){
								try {
									f.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						
						boolean[] files = downloadFile(context,url,folder+"/"+ToolsUtil.getFileName(url),downloader);
						if(files[0]){
							mdata.media.filePath = folder+"/"+ToolsUtil.getFileName(url);
							Bean.add(mdata);
						}
	
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (set.contains("M-Art-AudioBox")) {
					try {
						String url = sectionEl.child(0).attr("src").trim();
						String duration = sectionEl.child(0).attr("data-duration").trim();
						if(TextUtils.isEmpty(duration)) duration = "0";

						// Audio rows are mixedtype 1 with media type 3; only data-duration is
						// read, with empty counting as 0.
						mdata.mixedtype = 1;
						mdata.media = new MediaEntity();
						mdata.media.type = 3;
						mdata.media.url = url;
						mdata.media.duration = Integer.parseInt(duration);
						
						String folder = CameraActivity.IMG_PATH+File.separator+"audio";
						
						File tempfolder = new File(folder);
						if(!tempfolder.exists()) tempfolder.mkdirs();
						
						//不让媒体库扫描该目录
						File f = new File(folder,"/.nomedia");
						if(!f.exists()){
							try {
								f.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						
						boolean[] files = downloadFile(context,mdata.media.url,folder+"/"+ToolsUtil.getFileName(mdata.media.url),downloader);
						if(files[0]){
							mdata.media.filePath = folder+"/"+ToolsUtil.getFileName(mdata.media.url);
							Bean.add(mdata);
						}
	
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (set.contains("M-Art-Quote")) {
					try {
						// A quote needs an element of each of the Source, Con and H1 classes,
						// otherwise get(0) throws and the block is skipped.
						Element source = sectionEl.getElementsByClass("M-Art-Quote-Source").get(0);
						Element con = sectionEl.getElementsByClass("M-Art-Quote-Con").get(0);
						Element h1 = sectionEl.getElementsByClass("M-Art-Quote-H1").get(0);

						mdata.mixedtype = 4;
						mdata.web = new WebEntity();
						// The title is removed from the body HTML; the link text has the "原文链接："
						// label and all spaces stripped.
						mdata.web.html = con.html().replace(h1.outerHtml(), "");
						mdata.web.url = source.html().replace("原文链接：", "").replace(" ", "");
						mdata.web.title = h1.html();

						Bean.add(mdata);
						Logger.e("", "解析导入链接---》" + mdata.web.title);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Checked after the class branches rather than as one of them: any div whose class
				// text contains "Format" is added as a template row (mixedtype 2) holding its
				// outer HTML.
				if(sectionEl.className().indexOf("Format")>=0){
					if (sectionEl.tagName().equalsIgnoreCase("div")) {
						try {
							mdata.mixedtype = 2;
							mdata.mode = new ModeEntity();
							mdata.mode.html = sectionEl.outerHtml();

							Bean.add(mdata);
							Logger.e("", "解析图文模板---》" + mdata.mode.html);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}

			// System.gc() only requests a collection; the runtime may ignore it.
			System.gc();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return Bean;
	}

	public static void setLocalBooks(Activity act, ArrayList<BookEntity> books,
			String listType) {
		try {
			SharedPreferences shared = act.getSharedPreferences("lcoal_json", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			// The key is "books"+listType+"4.0.6"; getLocalBooks reads the same suffix, so
			// changing it in one place hides the stored shelves from the other.
			editor.putString("books" + listType + "4.0.6",
					getDataJson(books));
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Overload picked by the ArrayList<BookEntity> type; the result uses the same
	 * {"status":1,"data":[...]} envelope as the List<ImageTextTabEntity> variant.
	 */
	private static String getDataJson(ArrayList<BookEntity> books) {
		String realJson = "";
		for (int i = 0; i < books.size(); i++) {
			BookEntity book = books.get(i);
			realJson = realJson + book.getJsonInfo() + ",";
		}
		if (realJson.endsWith(",")) {
			realJson = realJson.substring(0, realJson.length() - 1);
		}
		String json = "{\"status\":1,\"data\":[" + realJson + "]}";
		return json;
	}

	public static BookEntity getLocalBook(Activity act, String listType,
			String bookId) {
		try {
			ArrayList<BookEntity> books = getLocalBooks(act, listType);
			for (BookEntity be : books) {
				// A book with a null id makes equals throw; the catch then returns null.
				if (be.bookId.equals(bookId)) {
					return be;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static ArrayList<BookEntity> getLocalBooks(Activity act,
			String listType) {
		ArrayList<BookEntity> books = new ArrayList<BookEntity>();
		try {
			SharedPreferences shared = act.getSharedPreferences("lcoal_json", Context.MODE_PRIVATE);
			String json = shared.getString(
					"books" + listType + "4.0.6", "");
			if (json != null && !json.equals("")) {
				books = ParserJson.getLocalBooks(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return books;
	}

	private static int ExistVideo(ArrayList<VideoInfo> videos, String bookId) {
		// Returns the index of the first video with the book id, or -1.
		for (int i = 0; i < videos.size(); i++) {
			if (bookId.equals(videos.get(i).bookId)) {
				return i;
			}
		}
		return -1;
	}

	public static void deleteLocalVideo(Activity act, VideoInfo newBook,
			String listType) {
		ArrayList<VideoInfo> videos = getLocalVideos(act, listType);
		int index = ExistVideo(videos, newBook.bookId);
		// Writes only when the id was found.
		if (index >= 0) {
			videos.remove(index);
			setLocalVideos(act, videos, listType);
		}
	}

	public static void addLocalVideo(Context act, VideoInfo newBook,
			String listType) {
		ArrayList<VideoInfo> videos = getLocalVideos(act, listType);
		int index = ExistVideo(videos, newBook.bookId);
		// Adding an id already present replaces that entry in place, so the list keeps one entry
		// per id when changed through here.
		if (index >= 0) {// 如果存在则更新
			videos.set(index, newBook);
		} else {
			videos.add(newBook);
		}
		setLocalVideos(act, videos, listType);
	}

	public static void setLocalVideos(Context act,
			ArrayList<VideoInfo> videos, String listType) {
		try {
			SharedPreferences shared = act.getSharedPreferences("lcoal_json", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			// Stored under "videos"+listType in the lcoal_json status/data envelope.
			editor.putString("videos" + listType, getVideoJson(videos));
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static String getVideoJson(ArrayList<VideoInfo> videos) {
		String realJson = "";
		for (int i = 0; i < videos.size(); i++) {
			VideoInfo vi = videos.get(i);
			realJson = realJson + vi.getJsonInfo() + ",";
		}
		if (realJson.endsWith(",")) {
			realJson = realJson.substring(0, realJson.length() - 1);
		}
		String json = "{\"status\":1,\"data\":[" + realJson + "]}";
		return json;
	}

	public static ArrayList<VideoInfo> getLocalVideos(Context act,
			String listType) {
		ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();
		try {
			SharedPreferences shared = act.getSharedPreferences("lcoal_json", Context.MODE_PRIVATE);
			// Nothing stored, or a failure, gives an empty list.
			String json = shared.getString("videos" + listType, "");
			if (json != null && !json.equals("")) {
				videos = ParserJson.getLocalVideos(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videos;
	}

	public static void deleteLocalArticle(Activity act, ArticleEntity newBook,
			String listType) {
		ArrayList<ArticleEntity> articles = getLocalArticles(act, listType);
		int index = ExistArticle(articles, newBook.bookId);
		if (index >= 0) {
			articles.remove(index);
			setLocalArticles(act, articles, listType);
		}
	}

	public static void addLocalArticle(Activity act, ArticleEntity newBook,
			String listType) {
		// Same replace-or-append as addLocalVideo, for articles.
		ArrayList<ArticleEntity> articles = getLocalArticles(act, listType);
		int index = ExistArticle(articles, newBook.bookId);
		if (index >= 0) {// 如果存在则更新
			articles.set(index, newBook);
		} else {
			articles.add(newBook);
		}
		setLocalArticles(act, articles, listType);
	}

	private static int ExistArticle(ArrayList<ArticleEntity> articles,
			String bookId) {
		for (int i = 0; i < articles.size(); i++) {
			if (bookId.equals(articles.get(i).bookId)) {
				return i;
			}
		}
		return -1;
	}

	private static String getArticleJson(ArrayList<ArticleEntity> videos) {
		String realJson = "";
		for (int i = 0; i < videos.size(); i++) {
			ArticleEntity vi = videos.get(i);
			realJson = realJson + vi.getJsonInfo() + ",";
		}
		if (realJson.endsWith(",")) {
			realJson = realJson.substring(0, realJson.length() - 1);
		}
		String json = "{\"status\":1,\"data\":[" + realJson + "]}";
		return json;
	}

	public static void setLocalArticles(Activity act,
			ArrayList<ArticleEntity> articles, String listType) {
		try {
			SharedPreferences shared = act.getSharedPreferences("lcoal_json", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString("articles" + listType, getArticleJson(articles));
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setEditEntity(Activity act, EditEntity edit) {
		try {
			SharedPreferences shared = act.getSharedPreferences("lcoal_json", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			// One edit entity under the fixed key "edit".
			editor.putString("edit", edit.getJsonInfo());
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<ArticleEntity> getLocalArticles(Activity act,
			String listType) {
		ArrayList<ArticleEntity> articles = new ArrayList<ArticleEntity>();
		try {
			SharedPreferences shared = act.getSharedPreferences("lcoal_json", Context.MODE_PRIVATE);
			String json = shared.getString("articles" + listType, "");
			if (json != null && !json.equals("")) {
				// The stored text goes through NetUtil.JSONTokener before
				// ParserJson.getLocalArticles; the other local getters pass the text straight to
				// their parser.
				articles = ParserJson.getLocalArticles(NetUtil
						.JSONTokener(json));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return articles;
	}

	public static EditEntity getEditEntity(Activity act) {
		EditEntity edit = null;
		try {
			SharedPreferences shared = act.getSharedPreferences("lcoal_json", Context.MODE_PRIVATE);
			String json = shared.getString("edit", "");
			if (json != null && !json.equals("")) {
				edit = ParserJson.getLocalEdit(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return edit;
	}

	/**
	 * 添加本地书
	 * @param act
	 * @param newBook
	 * @param listType
	 */
	public static void addLocalBook(Activity act, BookEntity newBook,
			String listType) {
		ArrayList<BookEntity> books = getLocalBooks(act, listType);
		int index = Exist(books, newBook.bookId);
		if (index >= 0) {// 如果存在则更新
			books.set(index, newBook);
		} else {
			books.add(newBook);
		}
		setLocalBooks(act, books, listType);
	}

	private static int Exist(ArrayList<BookEntity> books, String bookId) {
		for (int i = 0; i < books.size(); i++) {
			if (bookId.equals(books.get(i).bookId)) {
				return i;
			}
		}
		return -1;
	}

	public static void deleteLocalBook(Activity act, BookEntity newBook,
			String listType) {
		ArrayList<BookEntity> books = getLocalBooks(act, listType);
		int index = Exist(books, newBook.bookId);
		if (index >= 0) {
			books.remove(index);
			setLocalBooks(act, books, listType);
		}
	}

	public static void setBookDetail(Activity activity, BookEntity book) {
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, 0);
			SharedPreferences.Editor editor = shared.edit();

			// Four entries per book: cover, validity and order as JSON objects ("{}" when absent)
			// and the chapter list in the status/data envelope.
			editor.putString(book.bookId + "cover", book.bookCover == null ? "{}"
					: book.bookCover.getJsonObject().toString());
			editor.putString(book.bookId + "validity",book.bookValidity == null ? "{}": book.bookValidity.getJsonObject().toString());
			editor.putString(book.bookId + "order",book.bookOrder == null ? "{}": book.bookOrder.getJsonObject().toString());
			editor.putString(book.bookId + "chap", getListJson(book.chapterList));

			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static String getListJson(List<ChapterEntity> chaps) {
		String realJson = "";
		for (int i = 0; i < chaps.size(); i++) {
			ChapterEntity chap = chaps.get(i);
			realJson = realJson + chap.getJsonObject().toString() + ",";
		}
		if (realJson.endsWith(",")) {
			realJson = realJson.substring(0, realJson.length() - 1);
		}
		String json = "{\"status\":1,\"data\":[" + realJson + "]}";
		return json;
	}

	public static ChapterEntity getBookCover(Activity activity, String bookId) {
		ChapterEntity chap = null;
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo,Context.MODE_PRIVATE);
			String cover = shared.getString(bookId + "cover", "");
			// A stored "{}" is non-empty, so it is still handed to ParserJson.getLocalChap.
			if (cover != null && !cover.equals("")) {
				chap = ParserJson.getLocalChap(cover);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chap;
	}

	public static ChapterEntity getBookValidity(Activity activity, String bookId) {
		ChapterEntity validity = null;
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, 0);
			String json = shared.getString(bookId + "validity", "");
			if (json != null && !json.equals("")) {
				validity = ParserJson.getLocalChap(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return validity;
	}

	public static ChapterEntity getBookOrder(Activity activity, String bookId) {
		ChapterEntity order = null;
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, 0);
			String json = shared.getString(bookId + "order", "");
			if (json != null && !json.equals("")) {
				order = ParserJson.getLocalChap(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}

	public static ArrayList<ChapterEntity> getChapList(Activity activity, String bookId) {
		ArrayList<ChapterEntity> result = null;
		try {
			// Builds validity, then order, then the stored chapters into one list.
			ChapterEntity cover = getBookValidity(activity, bookId);
			if (cover != null) {
				result = new ArrayList<ChapterEntity>();
				result.add(cover);
			}
			ChapterEntity order = getBookOrder(activity, bookId);
			if (order != null) {
				if (result == null)
					result = new ArrayList<ChapterEntity>();
				result.add(order);
			}
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, 0);
			String json = shared.getString(bookId + "chap", "");
			if (json != null && !json.equals("")) {
				ArrayList<ChapterEntity> chaps = ParserJson.getLocalChapList(json);
				if (chaps != null) {
					if (result == null)
						result = new ArrayList<ChapterEntity>();
					result.addAll(chaps);
				}
			}
			// The combined list is written back as the chapter list, and validity and order are
			// reset to "{}", folding them into the chapter entry.
			if (result != null && result.size() > 0) {// 清空
				try {
					SharedPreferences.Editor editor = shared.edit();
					editor.putString(bookId + "validity", "{}");
					editor.putString(bookId + "order", "{}");
					editor.putString(bookId + "chap", getListJson(result));
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void setBookFreeType(Context act, String freeType,
			String bookId) {
		try {
			SharedPreferences shared = act.getSharedPreferences(BookInfo, 0);
			SharedPreferences.Editor editor = shared.edit();
			// The key ends with the current user id, so each user has their own view right per
			// book.
			editor.putString(bookId + "viewRight" + getUserId(act), freeType);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getBookFreeType(Context act, String bookId) {
		String freeType = "";
		try {
			SharedPreferences shared = act.getSharedPreferences(BookInfo, 0);
			freeType = shared.getString(bookId + "viewRight" + getUserId(act), "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return freeType;
	}

	/**
	 * 设置阅读密码
	 * @param act
	 * @param bookId
	 * @param password
	 */
	public static void setRightPassWord(Context act, String bookId,
			String password) {
		try {
			SharedPreferences shared = act.getSharedPreferences(BookInfo, 0);
			SharedPreferences.Editor editor = shared.edit();
			// Same per-user key scheme as setBookFreeType, with "password".
			editor.putString(bookId + "password" + getUserId(act), password);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getRightPassWord(Context act, String bookId) {
		String password = "";
		try {
			SharedPreferences shared = act.getSharedPreferences(BookInfo, 0);
			password = shared.getString(bookId + "password" + getUserId(act), "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return password;
	}

	public static String getBgMusic(Activity act, String bookId) {
		String fileName = "";
		try {
			SharedPreferences shared = act.getSharedPreferences(BookInfo, Context.MODE_PRIVATE);
			fileName = shared.getString(bookId + "bg_music", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}

	/**
	 * 记录封面模板编号
	 * @param act
	 * @param categoryId
	 * @param templeteId 
	 */
	public static void setCoverModelInfo(Context act, String bookId, int categoryId, int templeteId) {
		try {
			SharedPreferences shared = act.getSharedPreferences(BookInfo, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putInt(bookId + "coverCategoryId", categoryId);
			editor.putInt(bookId + "coverTempleteId", templeteId);
			// apply() writes in the background; the two ints are read back with getInt.
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int getCoverCategoryId(Activity activity, String bookId) {
		int fileName = 0;
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, Context.MODE_PRIVATE);
			fileName = shared.getInt(bookId + "coverCategoryId", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}
	
	public static int getCoverTempleteId(Activity activity, String bookId) {
		int fileName = 0;
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, Context.MODE_PRIVATE);
			fileName = shared.getInt(bookId + "coverTempleteId", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}
	
	public static void setBgMusic(Context act, String bookId, String fileName) {
		try {
			SharedPreferences shared = act.getSharedPreferences(BookInfo, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(bookId + "bg_music", fileName);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置发布设置
	 * @param act
	 * @param authority 阅读权限
	 * @param price 购买价格
	 * @param password 阅读密码
	 * @param musicUrl 音乐地址
	 * @param musicName 音乐名称
	 * @param bookId 
	 */
	public static void setPublishSetting(Context act, String authority, int price, String password, String musicUrl, String musicName, String classId, String className, String bookId) {
		try {
			SharedPreferences shared = act.getSharedPreferences(BookInfo, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(bookId + "read_authority", authority);
			// The price is stored as text; getPublishSettingPrice parses it and falls back to 1.
			editor.putString(bookId + "read_price", price + "");
			editor.putString(bookId + "read_password", password);
			editor.putString(bookId + "read_musicUrl", musicUrl);
			editor.putString(bookId + "read_musicName", musicName);
			editor.putString(bookId + "book_classId", classId);
			editor.putString(bookId + "book_className", className);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getPublishSettingAuthority(Activity activity, String bookId) {
		String authority = "";
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, Context.MODE_PRIVATE);
			authority = shared.getString(bookId + "read_authority", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return authority;
	}

	public static String getPublishSettingClassId(Activity activity, String bookId) {
		String classId = "";
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, Context.MODE_PRIVATE);
			classId = shared.getString(bookId + "book_classId", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return classId;
	}
	
	public static String getPublishSettingClassName(Activity activity, String bookId) {
		String className = "";
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, Context.MODE_PRIVATE);
			className = shared.getString(bookId + "book_className", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return className;
	}
	
	public static void setPublishSettingMusic(Activity activity, String bookId, String musicUrl) {
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(bookId + "read_musicUrl", musicUrl);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getPublishSettingMusic(Activity activity, String bookId) {
		String musicUrl = "";
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, Context.MODE_PRIVATE);
			musicUrl = shared.getString(bookId + "read_musicUrl", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return musicUrl;
	}
	
	public static void setPublishSettingMusicName(Activity activity, String bookId, String musicName) {
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(bookId + "read_musicName", musicName);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getPublishSettingMusicName(Activity activity, String bookId) {
		String musicName = "";
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, Context.MODE_PRIVATE);
			musicName = shared.getString(bookId + "read_musicName", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return musicName;
	}

	public static int getPublishSettingPrice(Activity activity, String bookId) {
		// Missing or unparsable prices give 1.
		int price = 1;
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, Context.MODE_PRIVATE);
			price = Integer.parseInt(shared.getString(bookId + "read_price", "1"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return price;
	}

	public static String getPublishSettingPassword(Activity activity, String bookId) {
		String password = "";
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, Context.MODE_PRIVATE);
			password = shared.getString(bookId + "read_password", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return password;
	}

	/**
	 * 设置已阅读过的知识
	 * @param act
	 * @param knowledgeId
	 */
	public static void setReadAlready(Activity act, String knowledgeId) {
		try {
			// Appends to a comma list, skipping ids already there; the startsWith check removes
			// the leading ',' of the first entry. "" then 5 then 7 gives "5,7".
			if (!isReadAlready(act, knowledgeId)) {
				SharedPreferences shared = act.getSharedPreferences(KnowledgeInfo,Context.MODE_PRIVATE);
				String read = shared.getString("read_already", "") + "," + knowledgeId;
				if (read.startsWith(",")) {
					read = read.substring(1, read.length());
				}
				shared.edit().putString("read_already", read).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isReadAlready(Activity act, String knowledgeId) {
		boolean isRead = false;
		try {
			SharedPreferences shared = act.getSharedPreferences(KnowledgeInfo,Context.MODE_PRIVATE);
			String read = shared.getString("read_already", "");
			String[] ids = read.split(",");
			for (int i = 0; i < ids.length; i++) {
				String id = ids[i];
				if (id.equals(knowledgeId)) {
					isRead = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isRead;
	}

	/*
	 * 设置已删除知识
	 */
	public static void setDeleteAlready(Activity act, String knowledgeId) {
		try {
			// isExist returns false once the id is in "delete_already", so this method appends
			// each id once.
			if (isExist(act, knowledgeId)) {
				SharedPreferences shared = act.getSharedPreferences(KnowledgeInfo, Context.MODE_PRIVATE);
				String delete = shared.getString("delete_already", "") + "," + knowledgeId;
				if (delete.startsWith(",")) {
					delete = delete.substring(1, delete.length());
				}
				shared.edit().putString("delete_already", delete).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isExist(Activity act, String knowledgeId) {
		boolean isExist = true;
		try {
			SharedPreferences shared = act.getSharedPreferences(KnowledgeInfo,Context.MODE_PRIVATE);
			String read = shared.getString("delete_already", "");
			String[] ids = read.split(",");
			for (int i = 0; i < ids.length; i++) {
				String id = ids[i];
				if (id.equals(knowledgeId)) {
					isExist = false;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExist;
	}

	public static ArrayList<FontEntity> getLocalFonts(Activity act) {
		ArrayList<FontEntity> fonts = new ArrayList<FontEntity>();
		// The list starts with a placeholder FontEntity whose fontState is -1, followed by the
		// fonts parsed from the cached GetAllFonts JSON.
		FontEntity font = new FontEntity();
		font.fontState = -1;
		fonts.add(0, font);
		try {
			ArrayList<FontEntity> temp = ParserJson.GetAllFonts(getLocalJson(
					act, URL.GetAllFonts));
			if (temp != null && temp.size() > 0)
				fonts.addAll(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fonts;
	}

	/**
	 * 
	 * @param act
	 * @param listType   书架类型
	 * @param bookId
	 * @return
	 */
	public static BookEntity getBookById(Activity act, String listType,
			String bookId) {
		try {
			ArrayList<BookEntity> books = getLocalBooks(act, listType);
			for (BookEntity be : books) {
				if (be.bookId.equals(bookId)) {
					return be;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除阅读进度
	 * @param act
	 * @param bookId
	 */
	public static void deleteReadProgressEntity(Context act, String bookId) {
		try {
			// Clears both the progress text and the chapter/percent entry for the book.
			setReadProgress(act, bookId, "");
			SharedPreferences shared = act.getSharedPreferences(ReadProgress, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(bookId + "read_entity", "");
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ReadProgressEntity getReadProgressEntity(Activity act, String bookId) {
		ReadProgressEntity p = null;
		try {
			SharedPreferences shared = act.getSharedPreferences(ReadProgress, Context.MODE_PRIVATE);
			String json = shared.getString(bookId + "read_entity", "");
			if (!TextUtils.isEmpty(json)) {
				// Stored as "chapIndex;percent", for example "3;0.42". p exists before parsing, so
				// a malformed value returns an entity filled up to the failing field.
				String[] temp = json.split(";");
				p = new ReadProgressEntity();
				p.chapIndex = Integer.parseInt(temp[0]);
				p.percent = Float.parseFloat(temp[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p;
	}

	public static void setReadProgressEntity(Context act, String bookId, ReadProgressEntity pg) {
		try {
			SharedPreferences shared = act.getSharedPreferences(ReadProgress, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			// Written in the "chapIndex;percent" form that getReadProgressEntity splits.
			editor.putString(bookId + "read_entity", pg.chapIndex + ";" + pg.percent);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setReadProgress(Context act, String bookId, String progress) {
		try {
			SharedPreferences shared = act.getSharedPreferences(ReadProgress, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(bookId + "read_progress", progress);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 阅读进度
     */
    public static String getReadProgress(Activity activity, String bookId) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(ReadProgress,
                    Context.MODE_PRIVATE);
            return sp.getString(bookId + "read_progress", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 阅读记录
     */
    public static void setReadRecord(Context context, String bookId, String chapter,
                                     String bookName) {
        try {
            SharedPreferences sp = context.getSharedPreferences(ReadProgress,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Only one last-read record exists: the fixed keys overwrite the previous book.
            editor.putString("bookId", bookId);
            editor.putString("chapter", chapter);
            editor.putString("bookName", bookName);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static HashMap<String, String> getReadRecord(Activity activity) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
            SharedPreferences sp = activity.getSharedPreferences(ReadProgress,
                    Context.MODE_PRIVATE);
            String bookId = sp.getString("bookId", "");
            String chapter = sp.getString("chapter", "");
            String bookName = sp.getString("bookName", "");
            hashMap.put("bookId", bookId);
            hashMap.put("chapter", chapter);
            hashMap.put("bookName", bookName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMap;

    }

    /**
     * 播放记录
     *
     * @param context
     * @param videoId
     * @param bookId
     * @param packageType
     * @param price
     * @param pic
     * @param videoName
     */
    public static void setVideoRecord(Context context, String videoId, String bookId,
                                      String bookName, boolean buy, int packageType, double price, String pic, String videoName) {
        try {
            SharedPreferences sp = context.getSharedPreferences(VideoProgress,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("videoId", videoId);
            editor.putString("bookId", bookId);
            editor.putString("bookName", bookName);
            editor.putString("videoName", videoName);
            editor.putBoolean("buy", buy);
            editor.putInt("packageType", packageType);
            // The price is stored as text. getVideoRecord also reads "position", which this method
            // does not write; it defaults to 0.
            editor.putString("price", String.valueOf(price));
            editor.putString("pic", pic);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放记录
     *
     * @param activity
     * @return
     */
    public static HashMap<String, String> getVideoRecord(Activity activity) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
            SharedPreferences sp = activity.getSharedPreferences(VideoProgress,
                    Context.MODE_PRIVATE);
            String videoId = sp.getString("videoId", "");
            int position = sp.getInt("position", 0);
            String bookId = sp.getString("bookId", "");
            String bookName = sp.getString("bookName", "");
            String videoName = sp.getString("videoName", "");
            boolean buy = sp.getBoolean("buy", false);
            int packageType = sp.getInt("packageType", 0);
            String price = sp.getString("price", "");
            String pic = sp.getString("pic", "");
            hashMap.put("videoId", videoId);
            hashMap.put("position", String.valueOf(position));
            hashMap.put("bookId", bookId);
            hashMap.put("bookName", bookName);
            hashMap.put("videoName", videoName);
            hashMap.put("buy", String.valueOf(buy));
            hashMap.put("packageType", String.valueOf(packageType));
            hashMap.put("price", price);
            hashMap.put("pic", pic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    /**
     * 在线播放
     */
    public static ArrayList<String[]> getUrlOnline(Activity activity, String bookId) {
        ArrayList<String[]> list = new ArrayList<String[]>();
        try {
            SharedPreferences sp = activity.getSharedPreferences(Url_Online,
                    Context.MODE_PRIVATE);
            String urls = sp.getString(bookId, "");
            if (!TextUtils.isEmpty(urls)) {
                // Entries split on ";;;" and fields on ",,,", so names and URLs must not contain
                // those sequences. Failure returns null; nothing stored returns an empty list.
                String[] array = urls.split(";;;");
                if (array != null && array.length > 0) {
                    for (int i = 0; i < array.length; i++) {
                        String[] temParams = array[i].split(",,,");
                        if (temParams != null && temParams.length > 0) {
                            list.add(temParams);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;

    }

    private static void setUrlOnline(Activity activity, String bookId,
                                     ArrayList<String[]> array) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(Url_Online,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            String url = "";
            for (int i = 0; i < array.size(); i++) {
                // Writes three fields per entry; an entry with fewer than three elements throws,
                // and nothing is written.
                url += array.get(i)[0] + ",,," + array.get(i)[1] + ",,,"
                        + array.get(i)[2];
                if (i < array.size() - 1) {
                    url += ";;;";
                }
            }
            editor.putString(bookId, url);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 中间不能有为空的标志
    public static void addUrlOnline(Activity activity, String bookId,
                                    String name, String url, String state) {
        try {
            ArrayList<String[]> array = getUrlOnline(activity, bookId);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    String[] attr = array.get(i);
                    // A matching name and URL gets its state replaced; otherwise the triple is
                    // appended and the list saved.
                    if (attr[0].equals(name) && attr[1].equals(url)) {
                        array.get(i)[2] = state;
                        setUrlOnline(activity, bookId, array);
                        return;
                    }
                }
                array.add(new String[]{name, url, state});
                setUrlOnline(activity, bookId, array);
            } else {
                // Reached when getUrlOnline failed and returned null; the stored value is replaced
                // by this single entry.
                SharedPreferences sp = activity.getSharedPreferences(Url_Online,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(bookId, name + ",,," + url + ",,," + state);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeUrlOnline(Activity activity, String bookId,
                                       String name, String url) {
        try {
            ArrayList<String[]> array = getUrlOnline(activity, bookId);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    String[] attr = array.get(i);
                    if (attr[0].equals(name) && attr[1].equals(url)) {
                        array.remove(i);
                        // i-- after remove checks again the element that moved into slot i, so
                        // every match is removed.
                        i--;
                    }
                }
                setUrlOnline(activity, bookId, array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getBookPubDate(Context context, String bookId) {
        try {
            SharedPreferences sp = context.getSharedPreferences(Url_PubDate,
                    Context.MODE_PRIVATE);
            return sp.getString(bookId, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setBookPubDate(Context context, String bookId, String pubdate) {
        try {
            SharedPreferences sp = context.getSharedPreferences(Url_PubDate,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(bookId, "" + pubdate);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getCatalogVersion(Activity activity, String bookId) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(Book_Version,
                    Context.MODE_PRIVATE);
            // The version is stored as text; missing or bad values give 0.
            return Integer.parseInt(sp.getString(bookId, "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void setCatalogVersion(Activity activity, String bookId, int version) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(Book_Version,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(bookId, "" + version);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取本地默认主题版本
    public static int getBookChapMuban(Activity activity, String bookId) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(BookInfo,
                    Context.MODE_PRIVATE);
            return Integer.parseInt(sp.getString(bookId + "mubanchapClassId",
                    "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getBookSectionMuban(Activity activity, String bookId) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(BookInfo,
                    Context.MODE_PRIVATE);
            return Integer.parseInt(sp.getString(bookId + "mubansectClassId",
                    "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void setBookDefaultMuban(Context context, String bookId, int chapVerison, int sectVersion) {
        try {
            SharedPreferences sp = context.getSharedPreferences(BookInfo,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // The chapter and section template ids are stored as text under "mubanchapClassId" and
            // "mubansectClassId".
            editor.putString(bookId + "mubanchapClassId", "" + (chapVerison));
            editor.putString(bookId + "mubansectClassId", "" + (sectVersion));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int[] getMubanChangeState(Activity activity, String bookId) {
        int[] muban = new int[3];
        try {
            SharedPreferences sp = activity.getSharedPreferences(BookInfo,
                    Context.MODE_PRIVATE);
            // Returns {state, chapter id, section id}, each 0 when missing; parsing stops at the
            // first bad value, leaving the later slots 0.
            muban[0] = Integer.parseInt(sp.getString(bookId + "mubanstate", "0"));
            muban[1] = Integer.parseInt(sp.getString(bookId + "mubanchapClassId", "0"));
            muban[2] = Integer.parseInt(sp.getString(bookId + "mubansectClassId", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return muban;
    }


    public static void setMubanChangeState(Activity activity, String bookId, int chapVersion, int sectVersion, int state) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(BookInfo,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(bookId + "mubanstate", "" + state);
            editor.putString(bookId + "mubanchapClassId", "" + (chapVersion));
            editor.putString(bookId + "mubansectClassId", "" + (sectVersion));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPublishTime(Activity activity, String bookId, String timestamp) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(Url_PubDate,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(bookId + "forDetail", "" + timestamp);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getPublishTime(Activity activity, String bookId) {

        try {
            SharedPreferences sp = activity.getSharedPreferences(Url_PubDate,
                    Context.MODE_PRIVATE);
            return sp.getString(bookId + "forDetail", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    // 笔记talkId

    public static void setTalkId(Activity activity, int id, int talkId) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(Book_Note,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Both the note id and the talk id are stored as text.
            editor.putString("" + id, "" + talkId);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getTalkId(Activity activity, int id) {

        try {
            SharedPreferences sp = activity.getSharedPreferences(Book_Note,
                    Context.MODE_PRIVATE);
            return Integer.parseInt(sp.getString("" + id, "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }

    public static int getUpdateState(Activity activity, String bookId) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(Book_Version, Context.MODE_PRIVATE);
            return Integer.parseInt(sp.getString(bookId + "state", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void setUpdateState(Activity activity, String bookId, int state) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(Book_Version,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(bookId + "state", "" + state);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取书签列表
     */
    public static ArrayList<BookMarkEntity> getBookMark(Activity activity, String bookId) {
        ArrayList<BookMarkEntity> marks = new ArrayList<BookMarkEntity>();
        try {
            SharedPreferences sp = activity.getSharedPreferences(Book_Mark,
                    Context.MODE_PRIVATE);
            String info = sp.getString(bookId + "", "");
            // Any parse error is swallowed with no trace, and the marks read so far are returned.
            if (!TextUtils.isEmpty(info)) {
                JSONObject json = new JSONObject(info);
                JSONArray jArray = json.getJSONArray("BookMarks");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonS = jArray.getJSONObject(i);

                    String content = jsonS.getString("content");
                    int indexEnd = jsonS.getInt("indexEnd");
                    int indexStart = jsonS.getInt("indexStart");
                    double percentEnd = jsonS.getDouble("percentEnd");
                    double percentStart = jsonS.getDouble("percentStart");
                    long time = jsonS.getLong("time");
                    String title = jsonS.getString("title");

                    BookMarkEntity mark = new BookMarkEntity();
                    mark.content = content;
                    mark.indexEnd = indexEnd;
                    mark.indexStart = indexStart;
                    mark.percentEnd = (float) percentEnd;
                    mark.percentStart = (float) percentStart;
                    mark.time = time;
                    mark.title = title;
                    marks.add(mark);
                }
            }
        } catch (Exception e) {
        }
        return marks;
    }

    /**
     * 保存书签列表
     */
    public static void setBookMark(Activity activity, String bookId,
                                   ArrayList<BookMarkEntity> marks) {
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < marks.size(); i++) {
                BookMarkEntity mark = marks.get(i);
                // Marks are joined into {"BookMarks":[...]}, the form getBookMark parses.
                sb.append(mark.getJsonInfo()).append(",");
            }
            String str = sb.toString();
            if (str.endsWith(","))
                str = str.substring(0, str.length() - 1);
            String s = "{\"BookMarks\":[" + str + "]}";
            SharedPreferences sp = activity.getSharedPreferences(Book_Mark,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(bookId + "", s);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取阅读设置
     */
    public static ReadSettingEntity getReadSetting(Activity activity, String bookId) {
        ReadSettingEntity _setting = new ReadSettingEntity();
        try {
            SharedPreferences sp = activity.getSharedPreferences(
                    Book_Read_Setting, Context.MODE_PRIVATE);
            String s = sp.getString(bookId + "", "");
            // All six fields are read before any is assigned, so a missing field leaves the whole
            // default ReadSettingEntity untouched.
            if (!TextUtils.isEmpty(s)) {
                JSONObject o = new JSONObject(s);
                boolean chineseBig = o.getBoolean("isChineseBig");
                boolean isNight = o.getBoolean("isNight");
                int pageTransition = o.getInt("pageTransition");
                int textSize = o.getInt("textSize");
                int themeMode = o.getInt("themeMode");
                boolean isLandScape = o.getBoolean("isLandScape");
                _setting.isChineseBig = chineseBig;
                _setting.isNight = isNight;
                _setting.pageTransition = pageTransition;
                _setting.textSize = textSize;
                _setting.themeMode = themeMode;
                _setting.isLandScape = isLandScape;
            }
        } catch (Exception e) {
        }
        return _setting;
    }

    /**
     * 保存阅读设置
     */
    public static void setReadSetting(Activity activity, String bookId,
                                      ReadSettingEntity _setting) {
        try {
            String s = _setting.getJsonInfo();
            Logger.e("保存阅读设置", s);
            SharedPreferences sp = activity.getSharedPreferences(
                    Book_Read_Setting, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(bookId + "", s);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取笔记列表
     */
    public static ArrayList<SelectionEntity> getBookNote(Activity activity,
                                                         String bookId) {
        ArrayList<SelectionEntity> marks = new ArrayList<SelectionEntity>();
        try {
            SharedPreferences sp = activity.getSharedPreferences(Book_Note_New,
                    Context.MODE_PRIVATE);
            String info = sp.getString(bookId + "", "");
            if (!TextUtils.isEmpty(info)) {
                JSONObject json = new JSONObject(info);
                JSONArray jArray = json.getJSONArray("BookNotes");
                // All eleven fields are required per note; a missing one ends parsing with the
                // earlier notes kept.
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonS = jArray.getJSONObject(i);
                    String id = jsonS.getString("id");
                    int talkId = jsonS.getInt("talkId");
                    String text = jsonS.getString("text");
                    String content = jsonS.getString("content");
                    int colorType = jsonS.getInt("colorType");
                    int startChap = jsonS.getInt("startChap");
                    int startP = jsonS.getInt("startP");
                    int start = jsonS.getInt("start");
                    int endChap = jsonS.getInt("endChap");
                    int endP = jsonS.getInt("endP");
                    int end = jsonS.getInt("end");

                    SelectionEntity mark = new SelectionEntity();
                    mark.id = id;
                    mark.talkId = talkId;
                    mark.text = text;
                    mark.content = content;
                    mark.colorType = colorType;
                    mark.startChap = startChap;
                    mark.startP = startP;
                    mark.start = start;
                    mark.endChap = endChap;
                    mark.endP = endP;
                    mark.end = end;
                    marks.add(mark);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return marks;
    }

    /**
     * 保存笔记列表
     */
    public static void setBookNote(Activity activity, String bookId, ArrayList<SelectionEntity> notes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < notes.size(); i++) {
                SelectionEntity note = notes.get(i);
                sb.append(note.getJsonInfo()).append(",");
            }
            String str = sb.toString();
            if (str.endsWith(","))
                str = str.substring(0, str.length() - 1);
            // Notes are joined into {"BookNotes":[...]}, the form getBookNote parses.
            String s = "{\"BookNotes\":[" + str + "]}";
            SharedPreferences sp = activity.getSharedPreferences(Book_Note_New,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(bookId + "", s);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否允许wifi下载
     */
    public static void setWifiDownload(Activity activity, Boolean wifiDownload) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(
                    "wifi_download", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("allowWifiDownload", wifiDownload);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否允许wifi下载
     */
    public static boolean getWifiDownload(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences("wifi_download",
                    Context.MODE_PRIVATE);
            // Defaults to false when unset.
            return sp.getBoolean("allowWifiDownload", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置自动下载策略
     */
    public static void setDownloadStrategy(Context context, int strategy) {
        try {
            SharedPreferences sp = context.getSharedPreferences(
                    "auto_Download_Strategy", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("autoDownloadStrategy", strategy);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取自动下载策略
     */
    public static int getDownloadStrategy(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(
                    "auto_Download_Strategy", Context.MODE_PRIVATE);
            // Defaults to 0 when unset.
            return sp.getInt("autoDownloadStrategy", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取精品课付费状态
     */
    public static String getQTProductIsBuy(Context context, String productid,
                                           String bookId) {
        try {
            SharedPreferences sp = context.getSharedPreferences(
                    "qt_product_is_buy", Context.MODE_PRIVATE);
            // The key is bookId followed by productid; missing gives "0" and an exception "".
            // isRightTk passes the question id as productid and the friend id as bookId, so there
            // the key is friendId+questionId.
            return sp.getString(bookId + productid, "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 更新精品课付费状态
     */
    public static void setQTProductIsBuy(Context context, String productid,
                                         String bookId, String isbuy) {
        try {
            SharedPreferences sp = context.getSharedPreferences(
                    "qt_product_is_buy", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(bookId + productid, isbuy);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存文件大小
     */
    public static void setFileLength(Activity activity, String fileUrl, long length) {
        try {
            SharedPreferences sp = activity.getSharedPreferences("file_length",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Stored as text; the getter parses it with Long.parseLong and returns 0 on failure.
            editor.putString(fileUrl, String.valueOf(length));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取本地存储的文件大小
     */
    public static long getFileLength(Activity activity, String fileUrl) {
        long length = 0;
        try {
            SharedPreferences sp = activity.getSharedPreferences("file_length",
                    Context.MODE_PRIVATE);
            length = Long.parseLong(sp.getString(fileUrl, "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * 保存文件下载时间
     */
    public static void setFileTime(Activity activity, String fileUrl, long length) {
        try {
            SharedPreferences sp = activity.getSharedPreferences("file_time",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(fileUrl, String.valueOf(length));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取本地存储的文件下载时间
     */
    public static long getFileTime(Activity activity, String fileUrl) {
        long length = 0;
        try {
            SharedPreferences sp = activity.getSharedPreferences("file_time",
                    Context.MODE_PRIVATE);
            length = Long.parseLong(sp.getString(fileUrl, "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * 保存错题数量
     */
    public static void setErrorsCount(Context context, String bookId, String key, int count) {
        try {
            SharedPreferences sp = context.getSharedPreferences(Errors_Count,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Stored with putInt under bookId+key.
            editor.putInt(bookId + key, count);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取错题数量
     */
    public static int getErrorsCount(Context context, String bookId, String key) {
        int count = 0;
        try {
            SharedPreferences sp = context.getSharedPreferences(Errors_Count,
                    Context.MODE_PRIVATE);
            count = sp.getInt(bookId + key, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 保存做题模式
     */
    public static void setPaperMode(Context context, String version, String gradeId,
                                    String mode) {
        // Saved in lcoal_json under "mode_"+version+"_"+gradeId.
        setLocalJson(context, "mode_" + version + "_" + gradeId, mode);
    }

    /**
     * 获取做题模式
     */
    public static String getPaperMode(Context context, String version,
                                      String gradeId) {
        return getLocalJson(context, "mode_" + version + "_" + gradeId);
    }

    /**
     * 做题进度，-3 表示按好友存储的记录无效，回退到不带好友前缀的记录
     */
    public static int getPaperDone(Context context, String gradeId, String userId,
                                   String version) {
        int progress = 0;
        try {
            SharedPreferences sp = context.getSharedPreferences(
                    Paper_Done_Index + version, Context.MODE_PRIVATE);
            String friendId = getFriendId(context);
            if (!TextUtils.isEmpty(friendId)) {
                String key = friendId + "_" + gradeId;
                // This lookup defaults to 0, so falling back to the key without friend prefix
                // happens only when -3 was stored there.
                progress = sp.getInt(key + userId, 0);
                if (progress != -3) {
                    return progress;
                }
            }
            progress = sp.getInt(gradeId + userId, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return progress;
    }

    /**
     * 做题进度
     */
    public static void setPaperDone(Context context, String gradeId,
                                    String userId, int progress, String version) {
        try {
            SharedPreferences sp = context.getSharedPreferences(
                    Paper_Done_Index + version, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            String friendId = getFriendId(context);
            // Without a friend id the key has no prefix; with one it is
            // friendId+"_"+gradeId+userId. apply() writes in the background.
            if (TextUtils.isEmpty(friendId)) {
                editor.putInt(gradeId + userId, progress);
            } else {
                editor.putInt(friendId + "_" + gradeId + userId, progress);
            }
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPaperRecord(Context ctx, String pageType, String value, int index, String friendId) {
        try {
            // The file name is Paper_Record_Index plus the friendId argument; the key also carries
            // the current friend id from getFriendId when there is one.
            SharedPreferences sp = ctx.getSharedPreferences(Paper_Record_Index + friendId, MODE_PRIVATE);
            Editor editor = sp.edit();
            String fId = getFriendId(ctx);
            if (TextUtils.isEmpty(fId)) {//本地免登录模式
                editor.putInt(pageType + value, index);
            } else {
                editor.putInt(fId+"_"+pageType + value, index);
            }
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getPaperRecord(Context ctx, String pageType, String value, String friendId) {
        int index = 0;
        try {
            SharedPreferences sp = ctx.getSharedPreferences(Paper_Record_Index + friendId, MODE_PRIVATE);
            String fId = getFriendId(ctx);
            if (!TextUtils.isEmpty(fId)) {
                String key = fId+"_"+pageType;
                // Here the prefixed lookup defaults to -3, so a missing prefixed record falls back
                // to the unprefixed key, which defaults to -1.
                index = sp.getInt(key + value, -3);
                if (index != -3) {
                    return index;
                }
            }
            index = sp.getInt(pageType + value, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * 保存最后做的一题的ID
     */
    public static void setPaperLastQuestionID(Context ctx, String pageType, String categoryId, String questionId) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(Paper_Record_Last_ID, MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putString(pageType + categoryId, questionId);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getPaperLastQuestionID(Context ctx, String pageType, String categoryId) {
        String index = "";
        try {
            SharedPreferences sp = ctx.getSharedPreferences(Paper_Record_Last_ID, MODE_PRIVATE);
            index = sp.getString(pageType + categoryId, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    public static void setLocalLimitTkInfo(Context ctx, String userId, int isTkLimited, String startTime, String endTime) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            Editor editor = sp.edit();
            // The flag is put first, but when either time is the text "null" the method returns
            // before commit, so nothing from this call is saved.
            editor.putBoolean(userId + "isTkLimit", true);
            if (startTime.equals("null") || endTime.equals("null")) {
                return;
            }
            editor.putInt(userId + "tkLimitExpired", isTkLimited);
            if (!TextUtils.isEmpty(startTime)) {
                editor.putString(userId + "tkLimitStartTime", startTime);
            }
            if (!TextUtils.isEmpty(endTime)) {
                editor.putString(userId + "tkLimitEndTime", endTime);
            }
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否限制题库
     */
    public static boolean isLimitTk(Activity act, String userId) {
        boolean isTkLimit = false;
        try {
            SharedPreferences sp = act.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            isTkLimit = sp.getBoolean(userId + "isTkLimit", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTkLimit;
    }

    public static String getLimitTkTime(Activity act, String userId,int expired) {
        String limitTime = "";
        try {
            SharedPreferences sp = act.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            String tkLimitStartTime = sp.getString(userId + "tkLimitStartTime", "");
            String tkLimitEndTime = sp.getString(userId + "tkLimitEndTime", "");
            // expired 0 formats both times as "yyyy.MM.dd HH:mm 至 yyyy.MM.dd HH:mm"; a missing end
            // returns "".
            switch (expired) {
                case 0:
                    if (!TextUtils.isEmpty(tkLimitEndTime) && !tkLimitEndTime.equals("null")) {
                        if (!TextUtils.isEmpty(tkLimitStartTime) && !tkLimitStartTime.equals("null")) {
                            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tkLimitStartTime);
                            Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tkLimitEndTime);
                            limitTime = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(date)+" 至 "+
                                    new SimpleDateFormat("yyyy.MM.dd HH:mm").format(date1);
                        }
                    } else {
                        return limitTime;
                    }
                    break;
                case 1://未开始
                    if (!TextUtils.isEmpty(tkLimitStartTime) && !tkLimitStartTime.equals("null")) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tkLimitStartTime);
                        int leftTime = (int) ((date.getTime() - System.currentTimeMillis()) / 1000);
                        // Over 86,400 s gives whole days, over 3,600 s whole hours; less falls
                        // through to "1小时". 2 days 5 hours (190,800 s) gives "2天".
                        if (leftTime > 86400) {
                            limitTime += leftTime / 86400 + "天";
                        } else if (leftTime > 3600) {
                            limitTime += leftTime / 3600 + "小时";
                        }
                    }
                    if (!TextUtils.isEmpty(limitTime)) {
                        return limitTime;
                    }
                    limitTime = "1小时";
                    break;
                case 2:
                    if (!TextUtils.isEmpty(tkLimitEndTime) && !tkLimitEndTime.equals("null")) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tkLimitEndTime);
                        int leftTime = (int) ((date.getTime() - System.currentTimeMillis()) / 1000);
                        if (leftTime > 86400) {
                            limitTime += leftTime / 86400 + "天";
                        } else if (leftTime > 3600) {
                            limitTime += leftTime / 3600 + "小时";
                        }
                    }
                    if (!TextUtils.isEmpty(limitTime)) {
                        return limitTime;
                    }
                    limitTime = "1小时";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return limitTime;
    }
    public static int getTkLimitState(Activity act, String userId) {
        int isExpired = 0;
        try {
            SharedPreferences sp = act.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            isExpired = sp.getInt(userId + "tkLimitExpired", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExpired;
    }

    public static void setLocalLimitInfo(Context ctx, String userId, int isLimited, String startTime, String endTime) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            Editor editor = sp.edit();
            // Same early return as the tiku variant: a "null" time leaves this call unsaved.
            editor.putBoolean(userId + "isLimit", true);
            if (startTime.equals("null") || endTime.equals("null")) {
                return;
            }
            editor.putInt(userId + "isLimitExpired", isLimited);
            if (!TextUtils.isEmpty(startTime)) {
                editor.putString(userId + "limitStartTime", startTime);
            }
            if (!TextUtils.isEmpty(endTime)) {
                editor.putString(userId + "limitEndTime", endTime);
            }
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 是否限制阅读
     */
    public static boolean isLimitRead(Activity act, String userId) {
        boolean isLimit = false;
        try {
            SharedPreferences sp = act.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            isLimit = sp.getBoolean(userId + "isLimit", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLimit;
    }

    /**
     * @param type 0 起止时间 1 距开始剩余时间 2 距结束剩余时间 3 开始时间 4 结束时间
     */
    public static String getLimitTime(Activity act, String userId, int type) {
        String limitTime = "";
        try {
            SharedPreferences sp = act.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            String startTime = sp.getString(userId + "limitStartTime", "");
            String endTime = sp.getString(userId + "limitEndTime", "");
            switch (type) {
                case 0:
                    // Both times are needed for the range text; otherwise the result stays "".
                    if (!TextUtils.isEmpty(endTime) && !endTime.equals("null")&&!TextUtils.isEmpty(startTime) && !startTime.equals("null")) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime);
                        Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime);
                        limitTime = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(date)+" 至 "+
                                new SimpleDateFormat("yyyy.MM.dd HH:mm").format(date1);
                    }
                    break;
                case 1:
                    if (!TextUtils.isEmpty(startTime) && !startTime.equals("null")) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime);
                        int leftTime = (int) ((date.getTime() - System.currentTimeMillis()) / 1000);
                        if (leftTime > 86400) {
                            limitTime += leftTime / 86400 + "天";
                        } else if (leftTime > 3600) {
                            limitTime += leftTime / 3600 + "小时";
                        }
                    }
                    if (!TextUtils.isEmpty(limitTime)) {
                        return limitTime;
                    }
                    limitTime = "1小时";
                    break;
                // Same days/hours rule as case 1, counted to the end time instead of the start.
                case 2:
                    if (!TextUtils.isEmpty(endTime) && !endTime.equals("null")) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime);
                        int leftTime = (int) ((date.getTime() - System.currentTimeMillis()) / 1000);
                        if (leftTime > 86400) {
                            limitTime += leftTime / 86400 + "天";
                        } else if (leftTime > 3600) {
                            limitTime += leftTime / 3600 + "小时";
                        }
                    }
                    if (!TextUtils.isEmpty(limitTime)) {
                        return limitTime;
                    }
                    limitTime = "1小时";
                    break;
                case 3:
                    if (!TextUtils.isEmpty(startTime) && !startTime.equals("null")) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime);
                        limitTime = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(date);
                    }
                    break;
                case 4:
                    if (!TextUtils.isEmpty(endTime) && !endTime.equals("null")) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime);
                        limitTime = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(date);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return limitTime;
    }

    public static int getLimitState(Activity act, String userId) {
        int isExpired = 0;
        try {
            SharedPreferences sp = act.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            isExpired = sp.getInt(userId + "isLimitExpired", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExpired;
    }

    public static void setLocalTkBuyInfo(Context ctx, String userId, String typeId, String sess, int isExpired, String endTime) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            Editor editor = sp.edit();
            if (!TextUtils.isEmpty(endTime)) {
                editor.putString(userId + "_3_" + typeId + "endTime", endTime);
            }
            // Keys are userId+"_3_"+typeId plus a suffix; isBuy is true only for sess "1".
            editor.putBoolean(userId + "_3_" + typeId + "isBuy", sess == null ? false : sess.equals("1"));
            editor.putInt(userId + "_3_" + typeId + "isExpired", isExpired);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getTKExpiredTime(Activity act, String userId, String typeId) {
        try{
            // Parses "yyyy-MM-dd HH:mm:ss" in the device time zone into milliseconds; missing or
            // "null" gives 0.
            String expiredTime = getLocalJson(act, userId + "_3_" + typeId + "endTime");
            if (!TextUtils.isEmpty(expiredTime) && !expiredTime.equals("null")) {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expiredTime);
                return date.getTime();
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    public static int getTkExpired(Context ctx, String userId, String typeId) {
        int isExpired = -1;
        try {
            SharedPreferences sp = ctx.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            // Returns -1 unless the bought flag is set, then the stored state, -1 when missing.
            boolean isBuy = sp.getBoolean(userId + "_3_" + typeId + "isBuy", false);
            if (isBuy) {//已购买
                isExpired = sp.getInt(userId + "_3_" + typeId + "isExpired", -1);
            } else {
                return isExpired;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExpired;
    }


    public static void setLocalBookBuyInfo(Context ctx, String userId, String bookId, int buy, int expired, String endTime) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            Editor editor = sp.edit();
            if (!TextUtils.isEmpty(endTime)) {
                editor.putString(userId + bookId + "endTime", endTime);
            }
            // Only buy == 1 counts as opened; the other values store false.
            editor.putBoolean(userId + bookId + "isMoneyOpen", buy == 1);
            editor.putInt(userId + bookId + "bookExpired", expired);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getBookExpired(Activity act, String userId, String bookId) {
        int isExpired = -1;
        try {
            SharedPreferences sp = act.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            isExpired = sp.getInt(userId + bookId + "bookExpired", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExpired;
    }

    public static long getExpiredTime(Context act, String userId, String bookId) {
        try {
            // Same parsing as getTKExpiredTime with the key userId+bookId+"endTime".
            String expiredTime = getLocalJson(act, userId + bookId + "endTime");
            if (!TextUtils.isEmpty(expiredTime) && !expiredTime.equals("null")) {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expiredTime);
                return date.getTime();
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * 保存图书的信息
     */
    public static void setLocalBookInfo(Context ctx, String name, String netDir, String netCover, String netEpub, double price, String plat) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            Editor editor = sp.edit();
            // netDir has "Catalog.html" removed, leaving the directory part of the URL. Empty
            // values are skipped so earlier ones stay; the price is written in every call.
            // isBookFree and isVipFree read these keys with the book id as name.
            if (!TextUtils.isEmpty(netDir)) editor.putString(name + "netDir", netDir.replace("Catalog.html", ""));
            if (!TextUtils.isEmpty(netCover)) editor.putString(name + "netCover", netCover);
            if (!TextUtils.isEmpty(netEpub)) editor.putString(name + "netEpub", netEpub);
            if (!TextUtils.isEmpty(plat)) editor.putString(name + "netPlat", plat);
            editor.putString(name + "netPrice", price + "");
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置最后同步时间
     */
    public static void setTkSynchroDate(Activity act, String userId, long date) {
        try {
            // An id without '_' gets the friend id and '_' in front, so "42" becomes
            // "<friendId>_42"; an id already containing '_' is used as is.
            if (userId.indexOf("_") < 0) {
                userId = getFriendId(act) + "_" +userId;
            }
            SharedPreferences sp = act.getSharedPreferences(Tk_Synchro, MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putLong(userId, date);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static long getTkSynchroDate(Activity act, String userId) {
        try {
            if (userId.indexOf("_") < 0) {
                userId = getFriendId(act) + "_" +userId;
            }
            SharedPreferences sp = act.getSharedPreferences(Tk_Synchro, MODE_PRIVATE);
            return sp.getLong(userId, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 保存每次从收藏同步数据的时间
     */
    public static void setTkCollectSyncDate(Activity act, String userId, long date) {
        try {
            // Same id rule as setTkSynchroDate, with "syncTime" in front of the key.
            if (userId.indexOf("_") < 0) {
                userId = getFriendId(act) + "_" +userId;
            }
            SharedPreferences sp = act.getSharedPreferences(Tk_Synchro, MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putLong("syncTime" + userId, date);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static long getTkCollectSyncDate(Activity act, String userId) {
        try {
            if (userId.indexOf("_") < 0) {
                userId = getFriendId(act) + "_" +userId;
            }
            SharedPreferences sp = act.getSharedPreferences(Tk_Synchro, MODE_PRIVATE);
            return sp.getLong("syncTime" + userId, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void addGiftInfo(Activity act, String info) {
        if (!TextUtils.isEmpty(info)) {
            try {
                // Appends to the stored comma list and writes it back; empty info is ignored.
                ArrayList<String> list = getGiftInfo(act);
                list.add(info);
                setGiftInfo(act, list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void setGiftInfo(Activity act, ArrayList<String> infoList) {
        try {
            SharedPreferences sp = act.getSharedPreferences(Gift_Info, MODE_PRIVATE);
            Editor editor = sp.edit();
            StringBuffer infoStr = new StringBuffer();
            // Joins with ',' and no trailing separator; gift strings must not contain ','.
            for (int i = 0; i < infoList.size(); i++) {
                infoStr.append(infoList.get(i));
                if (i < infoList.size() - 1) {
                    infoStr.append(",");
                }
            }
            editor.putString("giftInfo", infoStr.toString());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<String> getGiftInfo(Activity act) {
        ArrayList<String> list = new ArrayList<>();
        try {
            SharedPreferences sp = act.getSharedPreferences(Gift_Info, MODE_PRIVATE);
            String infoStr = sp.getString("giftInfo", "");
            // An empty stored value splits into a single "" entry.
            String[] strs = infoStr.split(",");
            for (int i = 0; i < strs.length; i++) {
                list.add(strs[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void removeGiftInfo(Activity act, String info) {
        if (!TextUtils.isEmpty(info)) {
            try {
                ArrayList<String> list = getGiftInfo(act);
                for (int i = 0; i< list.size(); i++) {
                    // i-- after remove checks the shifted element too, so every equal entry goes.
                    if (list.get(i) != null && info.equals(list.get(i))) {
                        list.remove(i);
                        i--;
                    }
                }
                setGiftInfo(act, list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static ArrayList<BookTypeBean> getMaintypeToolsClass(Activity act) {
        // A fixed list built on each call; nothing is read from storage.
        ArrayList<BookTypeBean> list = new ArrayList<>();
        list.add(new BookTypeBean("-1", "推荐", 0));
        list.add(new BookTypeBean("-2", "最新", 0));
        list.add(new BookTypeBean("-4", "视频", 0));
        return list;
    }

    public static void deleteCacheJson(Activity act, String tag) {
        try {
            SharedPreferences sp = act.getSharedPreferences(Cache_Json, MODE_PRIVATE);
            Editor editor = sp.edit();
            // The index value lists page names; each listed page key is removed, then the index
            // itself.
            String clS = sp.getString(tag+"&allpages=", "");
            String[] cles = clS.split(",");
            for (int i = 0; i<cles.length; i++) {
                editor.remove(tag+"&pageIndex="+cles[i]);
            }
            editor.remove(tag+"&allpages=");
            editor.commit();
            Logger.e("mzy", "清除本地缓存"+tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCacheJson(Activity act, String tag, int position) {
        String json = "";
        try {
            SharedPreferences sp = act.getSharedPreferences(Cache_Json, MODE_PRIVATE);
            String clS = sp.getString(tag+"&allpages=", "");
            String[] cles = clS.split(",");
            // position selects a page name from the index; an out-of-range position returns ""
            // through the silent catch.
            String name = cles[position];
            if (!TextUtils.isEmpty(name)) {
                json = sp.getString(tag+"&pageIndex="+name, "");
            }
        } catch (Exception e) {}
        return json;
    }



    public static boolean needLocation(Activity act) {
        double cityLon = 0, cityLat = 0, lat = 0, lon = 0;
        // 解析失败时其后的坐标都保持为0
        try {
            cityLon = Double.parseDouble(getLocalJson(act, "cityLon"));
            cityLat = Double.parseDouble(getLocalJson(act, "cityLat"));
            lat = Double.parseDouble(getLatitude(act));
            lon = Double.parseDouble(getLongitude(act));
        } catch (Exception e) {}
        // True when either coordinate differs by more than 0.1 degree between the cached city and
        // the device: 116.40 against 116.55 differs by 0.15 and gives true.
        return Math.abs(cityLon - lon) > 0.1 || Math.abs(cityLat - lat) > 0.1;
    }

    public static String getJPushId(Context ctx) {
        return getLocalJson(ctx, JPushId);
    }
    public static void setJPushId(Context ctx, String jpushid) {
        setLocalJson(ctx, JPushId, jpushid);
    }

    public static String getAlias(Context ctx) {
        return getLocalJson(ctx, Alias);
    }
    public static void setAlias(Context ctx, String alias) {
        setLocalJson(ctx, Alias, alias);
    }


    public static void setJPushType(Context mAct, String type, String value) {
        // The type string is the whole lcoal_json key, so callers build per-user keys themselves,
        // as getIsFeedback does.
        setLocalJson(mAct, type, value);
    }

    public static String getJPushType(Context mAct, String key) {
        return getLocalJson(mAct, key);
    }
    /**
     * 保存试卷的答题记录
     */
    public static void saveExamPaperRecord(Context mAct, PaperBean paperBean, String paperMode, List<PaperNodeQuestionBean> questionList) {
        try {
            String fid = getFriendId(mAct);
            String tiKuID = paperBean.getTiKuID();
            String json = ParserJson.getExamPaperJson(questionList);
            // The key is examJson + friend id + "_" + tiku id + "_" + paper id.
            setLocalJson(mAct, examJson+fid+"_"+tiKuID+"_"+paperBean.getPaperID(), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重复考试记录
     */
    public static void saveExamInfo(Context context, PaperBean bean) {
        try {
            String appName = "android" + "_" + ToolsUtil.getVersionName(context);// 平台和版本号
            String userId = getFriendId(context);
            String questionId = bean.getTiKuID();
            String paperId = bean.getPaperID();
            String paperName = bean.getPaperName();
            // This key has no user id, unlike the list key built below.
            String consume = SharedUtil.getLocalJson(context, usedTime + questionId + "_" + paperId + "_2");// 耗时
            String endTime = System.currentTimeMillis() + "";// 结束时间

            String str = SharedUtil.getLocalJson(context, examList + userId
                    + "_" + questionId);
            ArrayList<PaperBean> lstBean = new ArrayList<PaperBean>();
            boolean flag = false;
            if (!TextUtils.isEmpty(str)) {
                lstBean = ParserJson.getExamList(context, str);
                // Updates the matching paper in place and saves, or adds a new entry further down;
                // the consumed time is parsed as long and the end time is now in ms.
                for (PaperBean paperBean : lstBean) {
                    if (paperId.equals(paperBean.getPaperID())) {
                        flag = true;
                        paperBean.streamId = "";
                        paperBean.device = appName;
                        paperBean.setTiKuID(questionId);
                        paperBean.setPaperID(paperId);
                        paperBean.setPaperName(paperName);
                        paperBean.setConsumeTime(TextUtils.isEmpty(consume) ? 0
                                : Long.parseLong(consume));
                        paperBean.setEndTime(endTime);
                        String listStr = ParserJson.getExamListJson(lstBean);
                        setLocalJson(context, examList + userId + "_" + questionId,
                                listStr);
                        break;
                    }
                }
            }
            // No stored list, or no entry for this paper: a new PaperBean is appended and the
            // whole list saved.
            if (!flag) {
                PaperBean paperBean = new PaperBean();
                paperBean.streamId = "";
                paperBean.device = appName;
                paperBean.setTiKuID(questionId);
                paperBean.setPaperID(paperId);
                paperBean.setPaperName(paperName);
                paperBean.setConsumeTime(TextUtils.isEmpty(consume) ? 0
                        : Long.parseLong(consume));
                paperBean.setEndTime(endTime);
                lstBean.add(paperBean);
                String listStr = ParserJson.getExamListJson(lstBean);
                setLocalJson(context, examList + userId + "_" + questionId,
                        listStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收藏试卷：先获取收藏的列表，若当前试卷已存在就修改该条的时间，否则新增一条
     */
    public static void saveRemenberInfo(Context context, PaperBean bean) {
        try {
            String userId = getFriendId(context);
            String questionId = bean.getTiKuID();
            String paperId = bean.getPaperID();
            String paperName = bean.getPaperName();
            String endTime = System.currentTimeMillis() + "";// 结束时间
            String str = SharedUtil.getLocalJson(context, remenberList + userId
                    + "_" + questionId); // 获取题库下收藏的试卷
            ArrayList<PaperBean> lstBean = new ArrayList<PaperBean>();
            boolean flag = false;
            if (!TextUtils.isEmpty(str)) {
                lstBean = ParserJson.getRemenberList(str);
                // Same update-or-append as saveExamInfo, for the saved-paper list.
                for (PaperBean paperBean : lstBean) {
                    if (paperId.equals(paperBean.getPaperID())) {
                        flag = true;
                        paperBean.setTiKuID(questionId);
                        paperBean.setPaperID(paperId);
                        paperBean.setPaperName(paperName);
                        paperBean.setEndTime(endTime);
                        String listStr = ParserJson.getRemenberListJson(lstBean);
                        setLocalJson(context, remenberList + userId + "_" + questionId,
                                listStr);
                        break;
                    }
                }
            }
            if (!flag) {
                PaperBean paperBean = new PaperBean();
                paperBean.setTiKuID(questionId);
                paperBean.setPaperID(paperId);
                paperBean.setPaperName(paperName);
                paperBean.setEndTime(endTime);
                lstBean.add(paperBean);
                String listStr = ParserJson.getRemenberListJson(lstBean);
                setLocalJson(context, remenberList + userId + "_" + questionId,
                        listStr);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消收藏试卷：获取收藏列表，删除对应项，然后保存
     */
    public static void removeRemenberInfo(Context context, String questionId,
                                          String paperId) {
        try {
            String userId = getFriendId(context);
            String str = SharedUtil.getLocalJson(context, remenberList + userId
                    + "_" + questionId); // 获取题库下收藏的试卷
            if (!TextUtils.isEmpty(str)) {
                ArrayList<PaperBean> lstBean = ParserJson.getRemenberList(str);
                for (PaperBean paperBean : lstBean) {
                    if (paperId.equals(paperBean.getPaperID())) {
                        // The break right after remove stops the for-each before its iterator
                        // moves on over the changed list.
                        lstBean.remove(paperBean);
                        break;
                    }
                }
                String listStr = ParserJson.getRemenberListJson(lstBean);
                setLocalJson(context, remenberList + userId + "_" + questionId,
                        listStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除重复考试
     */
    public static void removeExamInfo(Context context, String questionId,
                                      String paperId) {
        // No try: a parse failure in ParserJson reaches the caller.
        String userId = getFriendId(context);
        String str = SharedUtil
                .getLocalJson(context, examList + userId + "_" + questionId);
        if (!TextUtils.isEmpty(str)) {
            ArrayList<PaperBean> lstBean = ParserJson.getExamList(context, str);
            for (PaperBean paperBean : lstBean) {
                if (paperId.equals(paperBean.getPaperID())) {
                    lstBean.remove(paperBean);
                    break;
                }
            }
            String listStr = ParserJson.getExamListJson(lstBean);
            setLocalJson(context, examList + userId + "_" + questionId, listStr);
        }
    }

    /**
     * 清除考试记录
     */
    public static void removeExamPaperRecord(Context context,
                                             String questionId, String questionPaperId) {
        String userId = getFriendId(context);
        // Stores "" instead of removing the key.
        setLocalJson(context, examJson + userId + "_" + questionId
                + "_" + questionPaperId, "");
    }

    /**
     * 获取本地搜索记录
     */
    public static ArrayList<HistoryEntity> getLocalHistory(Context context) {
        ArrayList<HistoryEntity> lstHistoryEntity = new ArrayList<HistoryEntity>();
        try {
            String history = SharedUtil.getLocalJson(context, localHistory);
            if (!TextUtils.isEmpty(history)) {
                lstHistoryEntity = ParserJson.getLocalHistoryList(context,
                        history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lstHistoryEntity;
    }

    /**
     * 缓存搜索记录
     */
    public static void setLocalHistory(Context context,
                                       ArrayList<HistoryEntity> lstHistoryEntity) {
        try {
            // An empty list stores "[]".
            if (lstHistoryEntity != null && lstHistoryEntity.size() >= 0) {
                JSONArray jsonArray = new JSONArray();
                for (HistoryEntity historyEntity : lstHistoryEntity) {
                    jsonArray.put(historyEntity.getJson());
                }
                setLocalJson(context, localHistory, jsonArray.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteAudioList(Activity context,
                                       AudioListEntity entity) {
        ArrayList<AudioListEntity> lstAudiolist = getLocalAudioList(context);
        try {
            for (int i = 0; i < lstAudiolist.size(); i++) {
                // Removes every list with the entity's group id; when none remain, a change on the
                // "sc_new_download" content URI is announced.
                if (entity.groupId == lstAudiolist.get(i).groupId) {
                    lstAudiolist.remove(i);
                    i--;
                }
            }
            if (lstAudiolist.size() == 0) {
                context.getContentResolver().notifyChange(
                        MyContentProvider.getUri("sc_new_download"),
                        null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the loop failed, so whatever the list holds is saved.
        setLocalAudioList(context, lstAudiolist);
    }

    public static boolean checkAudioList(Context context, String newAudioId,
                                         JSONObject dataJson) {
        try {
            // Collects the "_Id" of each item in "audioList" into a new JSONArray; a missing field
            // returns false.
            String newAudioName = dataJson.getJSONObject("audioGroup")
                    .getString("_Name");
            JSONArray jArray = new JSONArray();
            JSONArray array = dataJson.getJSONArray("audioList");
            for (int i = 0; i < array.length(); i++) {
                jArray.put(array.getJSONObject(i).getInt("_Id"));
            }

            ArrayList<AudioListEntity> lstAudiolist = getLocalAudioList(context);
            // The change notice fires when no audio list existed before this update.
            if (lstAudiolist.size() == 0) {
                context.getContentResolver().notifyChange(
                        MyContentProvider.getUri("sc_new_download"),
                        null);
            }

            boolean flag = false;
            // An existing group id gets its name and ids replaced; otherwise a new entry is added,
            // and the id must parse as int.
            for (AudioListEntity entity : lstAudiolist) {
                if (newAudioId.equals("" + entity.groupId)) {
                    flag = true;
                    entity.listName = newAudioName;
                    entity.idList = jArray;
                    break;
                }
            }
            if (!flag) {
                AudioListEntity audioListEntity = new AudioListEntity();
                audioListEntity.groupId = Integer.parseInt(newAudioId);
                audioListEntity.listName = newAudioName;
                audioListEntity.idList = jArray;
                lstAudiolist.add(audioListEntity);
            }
            setLocalAudioList(context, lstAudiolist);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /** 设置多媒体 */
    private static void setLocalAudioList(Context context,
                                          ArrayList<AudioListEntity> lstAudiolist) {
        try {
            JSONArray jSonArray = new JSONArray();
            for (AudioListEntity entity : lstAudiolist) {
                JSONObject jObject = new JSONObject();
                // Each list becomes {groupId, listName, idList} inside one JSON array in
                // lcoal_json.
                jObject.put("groupId", entity.groupId);
                jObject.put("listName", entity.listName);
                jObject.put("idList", entity.idList);
                jSonArray.put(jObject);
            }
            SharedUtil
                    .setLocalJson(context, localAudio, jSonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 获取多媒体 */
    public static ArrayList<AudioListEntity> getLocalAudioList(Context context) {
        ArrayList<AudioListEntity> lstAudiolist = new ArrayList<AudioListEntity>();
        try {
            String str = SharedUtil.getLocalJson(context, localAudio);
            if (!TextUtils.isEmpty(str)) {
                // A malformed entry ends parsing; earlier entries are kept.
                JSONArray jSonArray = new JSONArray(str);
                for (int i = 0; i < jSonArray.length(); i++) {
                    JSONObject object = jSonArray.getJSONObject(i);
                    AudioListEntity entity = new AudioListEntity();
                    entity.groupId = object.getInt("groupId");
                    entity.listName = object.getString("listName");
                    entity.idList = object.getJSONArray("idList");
                    lstAudiolist.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lstAudiolist;
    }

    /** 判断当前课程在半小时内是否经过支付提交 */
    public static boolean bookOrderPayed(Context context, String platNum,
                                         String bookId) {
        try {
            String userId = getFriendId(context);
            final String tag = "bookOrderPayed";
            // Looks up platNum and bookId in the friend's "bookOrderPayed" array in lcoal_json.
            String str = SharedUtil.getLocalJson(context, userId + "_" + tag);
            if (!TextUtils.isEmpty(str)) {
                JSONArray ja = new JSONArray();
                try {
                    ja = new JSONArray(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONObject tempJson = new JSONObject();
                tempJson.put("platNum", platNum);
                tempJson.put("bookId", bookId);
                int index = checkDuplicates(tempJson, ja);
                if (index >= 0) {
                    long startTime = ja.getJSONObject(index).getLong("time");
                    // True when the stored time is under 30 minutes (1,800,000 ms) old: a record
                    // 10 minutes old gives true.
                    if (System.currentTimeMillis() - startTime < 30 * 60 * 1000) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** 检查数组中是否有相同项 */
    public static int checkDuplicates(JSONObject bean, JSONArray array) {
        int index = -1;
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // Compares both fields with getInt, which also accepts numeric strings; an item
                // missing them ends the scan through the catch.
                int id = obj.getInt("platNum");
                if (id == bean.getInt("platNum")) {
                    id = obj.getInt("bookId");
                    if (id == bean.getInt("bookId")) {
                        index = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    // --------------------------------------------------VIP信息-------------------------------------------------------
    /** 获取当前vip时间：1.用户是vip；2.时间没过期 */
    public static String getVipInfo(Context context) {
        try {
            String userId = getFriendId(context);
            final String tag = "VipStatu_";
            // The value is "isVip_yyyy-MM-dd" under "VipStatu_"+friendId, as written by
            // setVipInfo; getVipState reads the separate vipState key.
            String str = SharedUtil.getLocalJson(context, tag + userId);
            if (!TextUtils.isEmpty(str)) {
                String[] values = str.split("_");
                // The date is returned only when the flag is "1" and ToolsUtil.checkDate accepts
                // it against now.
                if (values.length > 1 && "1".equals(values[0])
                        && ToolsUtil.checkDate(values[1],
                        System.currentTimeMillis())) {
                    return values[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** 获取vip信息 */
    public static String getVipState(Context context) {
        try {
            String userId = getFriendId(context);
            String str = SharedUtil.getLocalJson(context, vipState + "_"
                    + userId);
            if (!TextUtils.isEmpty(str)) {
                String[] values = str.split("_");
                // Unlike getVipInfo, the date is not checked against now.
                if (values.length > 1 && "1".equals(values[0])) {
                    return values[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** vip到期了？ */
    public static boolean isVipOut(Context context) {
        try {
            String userId = getFriendId(context);
            final String tag = "VipStatu_";
            String str = SharedUtil.getLocalJson(context, tag + userId);
            if (!TextUtils.isEmpty(str)) {
                String[] values = str.split("_");
                // Flag "2" in the same stored value marks an expired VIP.
                if (values.length > 1 && "2".equals(values[0])) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置vip信息 若 返回"",表示用户不是vip，或者vip时间已过期，不需要获取结束时间
     */
    public static String setVipState(Context context, String userId,
                                     JSONObject json) {
        String endDate = "";
        try {
            // An empty userId falls back to the friend id.
            userId = TextUtils.isEmpty(userId) ? getFriendId(context) : userId;
            int isVip = json.getInt("isVip");
            // Removes every character except digits, '-', '+' and '|': "/Date(86400000)/" leaves
            // 86400000, formatted as yyyy-MM-dd in the device zone. A suffix such as "+0800"
            // survives the filter and makes parseLong throw, so nothing is stored and "" is
            // returned.
            String endTime = Pattern.compile("[^-|+|\\d]").matcher(
                    json.getString("vipEndTime")).replaceAll("").trim();
            long temp = Long.parseLong(endTime);
            String date = new SimpleDateFormat(
                    "yyyy-MM-dd").format(temp);
            // Stores "isVip_date" for any flag value; the date is returned only when isVip is 1.
            setLocalJson(context, vipState + "_"
                    + userId, isVip + "_" + date);
            if (isVip == 1) {
                endDate = date;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return endDate;
    }

    /**
     * 设置vip信息 若 返回"",表示用户不是vip，或者vip时间已过期，不需要获取结束时间
     */
    public static String setVipInfo(Context context, String userId,
                                    JSONObject json) {
        String endDate = "";
        try {
            userId = TextUtils.isEmpty(userId) ? getFriendId(context) : userId;
            int isVip = json.getInt("isVip");
            String endTime = Pattern.compile("[^-|+|\\d]").matcher(
                    json.getString("vipEndTime")).replaceAll("").trim();
            long temp = Long.parseLong(endTime);
            String date = new SimpleDateFormat(
                    "yyyy-MM-dd").format(temp);
            final String tag = "VipStatu_";
            // Same parsing as setVipState, but stored under "VipStatu_"+userId, the key getVipInfo
            // and isVipOut read.
            setLocalJson(context, tag + userId, isVip + "_" + date);
            if (isVip == 1) {
                endDate = date;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return endDate;
    }

    /**
     * 题库vip可免费使用
     */
    public static boolean isVipFreeTk(Activity activity, String questionId) {
        try {

            // The question id is passed as the user-id argument of isLimitTk, so this checks the
            // questionId+"isTkLimit" flag.
            if (isLimitTk(activity, questionId)) {// 受限题库
                return false;
            }

            if (!TextUtils.isEmpty(getVipState(activity))) {// 用户是vip
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否是免费课程
     */
    public static boolean isBookFree(Activity activity, String bookId) {
        try {
            String price = SharedUtil.getLocalJson(activity, bookId
                    + "netPrice");
            String vipPrice = SharedUtil.getLocalJson(activity, bookId
                    + "vipPrice");
            // Both prices must be present, equal and zero.
            if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(vipPrice)
                    && Double.parseDouble(price) == Double.parseDouble(vipPrice)
                    && Double.parseDouble(price) == 0) {// 原价、vip价皆为0
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 课程vip可免费使用
     */
    public static boolean isVipFree(Activity activity, String bookId) {
        try {
            String netPlat = SharedUtil.getLocalJson(activity, bookId
                    + "netPlat");
            // Order of checks: the "AppMakerPlat" platform or a set read limit returns false, then
            // a positive VIP price does; otherwise a non-empty VIP state qualifies.
            if ("AppMakerPlat".equals(netPlat)) {
                return false;
            }
            if (isLimitRead(activity, bookId)) {// 受限课程
                return false;
            }
            double vipPrice = 0;
            String value = SharedUtil.getLocalJson(activity, bookId
                    + "vipPrice");
            if (!TextUtils.isEmpty(value)) {
                vipPrice = Double.parseDouble(value);
            }
            if (vipPrice > 0) {// vip价大于0
                return false;
            }
            if (!TextUtils.isEmpty(getVipState(activity))) {// 用户是vip
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //------------------------------------------- 真题汇编---------------------------------------
    /** 检测该课程 是否为真题汇编，并返回相应圈天的id */
    public static String isZhenTiHuiBian(Context context, String bookId) {
        String qtBookId = "";
        try {
            String json = SharedUtil.getLocalJson(context, bookId
                    + "isZhenTiHuiBian");
            if (!TextUtils.isEmpty(json)) {
                JSONObject object = new JSONObject(json);
                // Returns "" when nothing is stored, "-1" when flagged without a linked id, or the
                // linked id when one is present, which wins over "-1".
                if (object.getInt("isZhenTiHuiBian") == 1) {// 真题
                    qtBookId = "-1";
                }
                String id = object.getString("qtBookId");  // 判断圈天另一个id是否为空
                if (!TextUtils.isEmpty(id)) {
                    qtBookId = id;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qtBookId;
    }

    /** 设置该课程 为真题汇编，并设置对应圈天的id */
    public static void setZhenTiHuiBian(Context context, String bookId,
                                        String qtBookId) {
        try {
            JSONObject object = new JSONObject();
            object.put("isZhenTiHuiBian", 1);
            object.put("qtBookId", qtBookId);
            SharedUtil.setLocalJson(context, bookId
                            + "isZhenTiHuiBian", object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // --------------------------------------------分销---------------------------------------------------------------
    /** 分销处理，得到分销链接参数：添加分销ID */
    public static String getFriendIdWithFenxiao(Activity context) {
        boolean isOpenFenxiao = ParserJson.isConfigOpen(context,
                "isOpenFenXiao", "1");
        StringBuilder builder = new StringBuilder();
        // Gives "&fenxiaoId=<friendId>" for a logged-in user when the config switch is open,
        // otherwise "".
        if (!getTourist(context) && isOpenFenxiao) {
            builder.append("&fenxiaoId=");
            builder.append(getFriendId(context));
        }
        return builder.toString();
    }

    /** 是否是下架题库 */
    public static boolean isBuyXiaJiaTk(Activity context,
                                        OffLineTikuBean questionBean) {
        // The off-shelf flag key is "3_"+question id+"_isXiaJia"; true needs the flag "1", no
        // purchase and no VIP access.
        String typeId = 3 + "_" + questionBean.getQuestionID()
                + "_isXiaJia";
        String value = getLocalJson(context, typeId);
        return "1".equals(value) && !"1".equals(questionBean.getIsBuy())
                && !isVipFreeTk(context, questionBean.getQuestionID());// 下架未购买
    }

    /** 是否是下架课程 */
    public static boolean isBuyXiaJia(Activity context, BookBean book) {
        // Same rule for courses, with the key "1_"+book id+"_isXiaJia".
        String typeId = 1 + "_" + book.getId() + "_isXiaJia";
        String value = getLocalJson(context, typeId);
        return "1".equals(value) && !book.isBuy()
                && !isVipFree(context, book.getId());// 下架未购买
    }

    /** 关注班级列表 */
    public static String getFollowClass(Context context) {
        String userId = getFriendId(context);
        String str = StorageUtil.getDiskJson(context, "FollowClass" + "_"
                + userId);
        if (TextUtils.isEmpty(str)) {
            // Nothing cached yields an empty list in the {"result":1,"list":[...]} form.
            str = "{\"result\":1,\"list\":[]}";
        }
        return str;
    }

    /** 更新关注班级列表 */
    public static void setFollowClass(Context context, JSONArray array) {
        String userId = getFriendId(context);
        String str = "{\"result\":1,\"list\":" + array.toString() + "}";
        StorageUtil.setDiskJson(context, "FollowClass" + "_"
                + userId, str);
    }

    /** 本地课程：type为类型，1课程。3题库 */
    public static Object getLocalProduct(Context context, int type,
                                         int id, String isBuy) {
        Object obj = null;
        // Returns null when no cached detail exists, or when isBuy is empty and no purchase flag
        // is stored under the StorageUtil.join key.
        String result = StorageUtil.getDiskJson(context, "bookDetail"
                + "_" + type + "_" + id);
        if (!TextUtils.isEmpty(result)) {
            if (TextUtils.isEmpty(isBuy)) {
                isBuy = SharedUtil.getLocalJson(context,
                        StorageUtil.join("bookBuy",getFriendId(context), type, id));
                if (TextUtils.isEmpty(isBuy)) {
                    return obj;
                }
            }
            // type 1 parses a BookBean and type 3 an OffLineTikuBean; other types give null.
            if (type == 1) {
                BookBean bookBean = ParserJson.bookDetailParser_V2(result,
                        String.valueOf(id), false);
                if (bookBean != null) {
                    bookBean.setBuy(("1".equals(isBuy) ? true : false));
                    obj = bookBean;
                }
            } else if (type == 3) {
                OffLineTikuBean questionBean = ParserJson.GetTikuDetails_V2(
                        context, result, false);
                if (questionBean != null) {
                    questionBean.setIsBuy(isBuy);
                    obj = questionBean;
                }
            }
        }
        return obj;
    }

    /** 设置本地课程：type为类型，1课程。3题库 */
    public static void setLocalProduct(Context context, int type, int id,
                                       String result, boolean isBuy) {
        try {
            // Purchase flag and detail are stored in two places: the flag in lcoal_json, the
            // detail in StorageUtil's disk cache.
            SharedUtil.setLocalJson(context, StorageUtil.join("bookBuy",getFriendId(context), type, id), isBuy ? "1"
                            : "0");
            StorageUtil.setDiskJson(context, "bookDetail"
                    + "_" + type + "_" + id, result, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 得到圈天课程：先读取本地缓存的详情 */
    public static QTDetailEntity getQtBookNew(Activity context, String qtBookId) {
        try {
            // 圈天详情
            String json = StorageUtil.getDiskJson(context,
                    URL.GetProductElements, qtBookId);
            // Tries the disk cache with the newer parser first, then the qt_local copy with the
            // older one; null when both fail.
            if (!TextUtils.isEmpty(json)) {
                QTDetailEntity lvt = ParserJson.qtDetailParserNew(json,
                        true);
                if (lvt != null) {
                    return lvt;
                }
            }

            json = SharedUtil.getQtBook(context, qtBookId);
            QTDetailEntity lvt = ParserJson.qtDetailParser(json,
                    false);
            if (lvt != null) {
                return lvt;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** 经过判断，购买了该题库 **/
    public static boolean isRightTk(Activity context,
                                    OffLineTikuBean questionBean) {
        String isBuy = questionBean.getIsBuy();
        try {
            String userId = getFriendId(context);
            // && binds tighter than ||, so the network check applies only to the VIP test: bought,
            // price 0 or an active borrow is enough alone, while VIP also needs a connection.
            if ("1".equals(getQTProductIsBuy(context, questionBean.getQuestionID(),
                    userId))
                    || Double.parseDouble(questionBean.getPrice()) == 0
                    || getBorrow(context, questionBean.getQuestionID(), "3").equals(
                    "1")
                    || isVipFreeTk(context, questionBean.getQuestionID())
                    && HttpUtil.checkNet(context)) {
                isBuy = "1";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A non-numeric price throws inside the try, and the bean's own isBuy decides.
        return "1".equals(isBuy);
    }

    public static void addUrlOnline(Activity context, ArticleEntity article) {
    }

    public static String getFirstMainType(Context context) {
    	return "1";
    }

    public static String getFirstEarnMoney(Context context) {
    	return "1";
    }

    public static String getFirstDownLoad(Context context) {
    	return "1";
    }

	/**
	 * 启动图：服务器返回的启动图 json，未取到时为 ""
	 */
	public static String getStartPic(Context context) {
		return getSharedPreferences(context).getString(StartPic, "");
	}

	public static void setStartPic(Context context, String json) {
		// No try here, unlike most setters; a failure reaches the caller.
		getSharedPreferences(context).edit().putString(StartPic, json).commit();
	}

	/**
	 * 启动图张数（数字字符串，默认 "0"）
	 */
	public static String getStartPicNum(Context context) {
		return getSharedPreferences(context).getString(StartPicNum, "0");
	}

	public static void setStartPicNum(Context context, String num) {
		getSharedPreferences(context).edit().putString(StartPicNum, num).commit();
	}

	/**
	 * 启动图是否已展示过："1" 已展示，默认 "0"
	 */
	public static String getStartPicisShow(Context context) {
		return getSharedPreferences(context).getString(StartPicisShow, "0");
	}

	public static void setStartPicisShow(Context context, String isShow) {
		getSharedPreferences(context).edit().putString(StartPicisShow, isShow).commit();
	}

	/**
	 * 首次选择分类："1" 表示已选过
	 */
	public static String getFirstStart(Context context) {
		return getSharedPreferences(context).getString(FirstStart, "");
	}

	public static void setFirstStart(Context context, String value) {
		getSharedPreferences(context).edit().putString(FirstStart, value).commit();
	}

	/**
	 * 定位开关："1" 为开启（默认开启）
	 */
	public static String isLocationOpen(Context context) {
		// Returns the stored text, "1" when unset.
		return getSharedPreferences(context).getString(Location_Open, "1");
	}

	/**
	 * 上次发送验证码的时间（毫秒字符串），没有发送过为 null
	 */
	public static String getTime(Context context) {
		// Uses the key "code_send_time" in the default file, separate from the gettime file of
		// setCodeTime.
		return getSharedPreferences(context).getString("code_send_time", null);
	}

	public static void setTime(Context context, String time) {
		getSharedPreferences(context).edit().putString("code_send_time", time).commit();
	}

	/**
	 * 是否有新的反馈回复（与 getIsFeedback 读取同一推送记录）
	 */
	public static void setIsFeedback(Context context, boolean isFeedback) {
		setJPushType(context, getFriendId(context) + "_type_0", isFeedback ? "1" : "");
	}

	/**
	 * 笔记的划线样式
	 */
	public static String getBooknoteStyle(Context context) {
		return getSharedPreferences(context).getString("booknote_style", "");
	}

	public static void setBooknoteStyle(Context context, String style) {
		getSharedPreferences(context).edit().putString("booknote_style", style).commit();
	}

	/**
	 * 分页列表缓存（与 getCacheJson、deleteCacheJson 同一存储）：isFirst 为 true 时从第一页重新缓存
	 */
	public static void setCacheJson(Activity act, String tag, boolean isFirst, String json) {
		try {
			// A first page clears the old pages and index before storing.
			if (isFirst) {
				deleteCacheJson(act, tag);
			}
			SharedPreferences sp = act.getSharedPreferences(Cache_Json, MODE_PRIVATE);
			String pages = sp.getString(tag + "&allpages=", "");
			// Pages are named by count: with index "0,1" the new page is stored as "2" and the
			// index becomes "0,1,2", so getCacheJson(position) maps position to page.
			String name = String.valueOf(TextUtils.isEmpty(pages) ? 0 : pages.split(",").length);
			Editor editor = sp.edit();
			editor.putString(tag + "&pageIndex=" + name, json);
			editor.putString(tag + "&allpages=", TextUtils.isEmpty(pages) ? name : pages + "," + name);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 导入的书中某一章的图文内容（按章节 id 保存）
	 */
	public static void saveChapter(Activity activity, String chapterId, ArrayList<MixedBean> list) {
		try {
			SharedPreferences sp = activity.getSharedPreferences("chapter_data", Context.MODE_PRIVATE);
			// Uses the MixedBean overload of getDataStr, so the stored text has the same
			// {"MixedBeans":[...]} form as saveArticleData.
			sp.edit().putString(chapterId, getDataStr(list)).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
