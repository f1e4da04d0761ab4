package com.sc.tk.constants;

import android.widget.TabHost;

import java.util.ArrayList;

/**
 * The question bank's shared values (screen size, the chosen paper kind, whether the bank in hand
 * is bought) and the addresses of its server's requests.
 */
public class Constants {

	/** The tab host of the bank's main page. */
	public static TabHost TABHOST;
	/** Screen size in pixels and density, kept at start. */
	public static int WIDTH;
	public static int HEIGHT;
	public static float DENSITY;

	/** Kind of paper chosen in an offline bank: 1 chapters, 2 past papers, 3 mock papers, 4 after-class, 5 errors. */
	public static String offLineChapterItem = "1";
	/** "1" when the offline bank in hand is bought. */
	public static String offLineIsBuy = "0";
	/** "1" when the online bank in hand is bought. */
	public static String onLineIsBuy = "0";
	public static String onLinePrice = "0";
	public static String onLineCount = "0";
	/** Set when the remembered page of the paper list must start again from the first. */
	public static boolean CURR = false;
	/** Bundle key of the category map handed from one category level to the next. */
	public static final String KEY_THIRD_INFO = "key_third_info";
	/** True once the list of banks the user bought has been asked for in this run. */
	public static boolean DOWNLOADFRAGMENT_REQUESTMYTIKU = false;

	/** The bank server; each request is a controller and action under it. */
	private static final String HOST = "http://mobile.quizbank.example/index.php/Admin/";

	public static String getLoginUrl(String name, String password) {
		return HOST + "login/login?name=" + enc(name) + "&password=" + enc(password);
	}

	public static String getRegistUrl(String name, String password) {
		return HOST + "login/register?name=" + enc(name) + "&password=" + enc(password);
	}

	/** First level of the categories. */
	public static String getClassType() {
		return HOST + "Type/getType_one";
	}

	public static String getClassTypeTwo(String typeID) {
		return HOST + "Type/getType_two?id=" + enc(typeID);
	}

	public static String getClassTypeThree(String typeID) {
		return HOST + "Type/getType_three?id=" + enc(typeID);
	}

	public static String getSearchTypeUrl(String content) {
		return HOST + "Type/searchType?keyword=" + enc(content);
	}

	/** The paper groups (chapters, past papers, ...) of a bank. */
	public static String getDoTiku1ClassListUrl(String questionID) {
		return HOST + "Question/paperMenu?tikuId=" + enc(questionID);
	}

	public static String getTikuDetailUrl(String questionID) {
		return HOST + "Question/detail?tikuId=" + enc(questionID);
	}

	public static String getTikuDetailUrl(String questionID, String userID) {
		return getTikuDetailUrl(questionID) + "&userId=" + enc(userID);
	}

	public static String getTiKuDetailTuiJIan(String questionID) {
		return HOST + "Question/recommend?tikuId=" + enc(questionID);
	}

	public static String getTiKuDetailOther(String questionID) {
		return HOST + "Question/other?tikuId=" + enc(questionID);
	}

	/** Takes a free bank; UserId and BookId go in the form. */
	public static String buyFreeTiKuUrl() {
		return HOST + "Pay/buyFree";
	}

	public static String getFreeTodayUrl() {
		return HOST + "Question/freeToday";
	}

	public static String getTomorrowFree() {
		return HOST + "Question/freeTomorrow";
	}

	public static String getTiKuNewUrl(int count, int start, ArrayList<String> typeIDs) {
		return list("newest", count, start) + "&typeIds=" + join(typeIDs);
	}

	public static String getTiKuRenQiUrl(int count, int start, ArrayList<String> typeIDs) {
		return list("popular", count, start) + "&typeIds=" + join(typeIDs);
	}

	public static String getTiKuTuiJianUrl(int count, int start, ArrayList<String> typeIDs) {
		return list("recommended", count, start) + "&typeIds=" + join(typeIDs);
	}

	public static String getTiKuSearchUrl(int count, int start, String content) {
		return list("search", count, start) + "&keyword=" + enc(content);
	}

	public static String getTikuListByTypeID(int count, int start, String typeID) {
		return list("type", count, start) + "&typeId=" + enc(typeID);
	}

	public static String getUserHasBuyBookUrl(String userID) {
		return HOST + "Question/bought?userId=" + enc(userID);
	}

	public static String getUnreadTKReplyUrl(String pushUserID) {
		return HOST + "Feedback/unreadQuestionReplies?pushUserId=" + enc(pushUserID);
	}

	public static String getUnreadUserReplyUrl(String pushUserID) {
		return HOST + "Feedback/unreadUserReplies?pushUserId=" + enc(pushUserID);
	}

	public static String getSetFeedBackReadedUrl(String pushUserID, String id) {
		return HOST + "Feedback/setUserReplyRead?pushUserId=" + enc(pushUserID) + "&id=" + enc(id);
	}

	public static String getSetTIKUFeedBackReadedUrl(String pushUserID, String id) {
		return HOST + "Feedback/setQuestionReplyRead?pushUserId=" + enc(pushUserID) + "&id=" + enc(id);
	}

	private static String list(String order, int count, int start) {
		return HOST + "Question/tikuList?order=" + order + "&count=" + count + "&start=" + start;
	}

	private static String join(ArrayList<String> ids) {
		StringBuilder sb = new StringBuilder();
		if (ids != null) {
			for (String id : ids) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(id);
			}
		}
		return enc(sb.toString());
	}

	private static String enc(String s) {
		try {
			return java.net.URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return s;
		}
	}
}
