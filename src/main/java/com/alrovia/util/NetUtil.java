/*
 * Wraps the app's server calls in one static helper per endpoint. Most helpers start from
 * ToolsUtil.getPublicParams or an empty list, add call-specific fields, and often add a token: the
 * MD5 of a method name joined with key arguments. They send this through HttpUtil and return the
 * reply text after JSONTokener strips a leading byte order mark. pushUserFeedBack,
 * pushEBookFeedBack, the four-argument UserActive, TouristLogin and submitFollow instead queue a
 * Volley PostResquest on SCApplication.mQueue and handle the reply in callbacks. Most upload
 * helpers retry once when the parsed result starts with "-1". TouristLogin saves the returned
 * account through SharedUtil, where later calls read it back.
 */
package com.alrovia.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.alipay.android.app.Base64;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.alrovia.SCApplication;
import com.alrovia.bean.FriendBean;
import com.alrovia.bean.MakeListEntity;
import com.alrovia.bean.UserBean;
import com.alrovia.bookeditor.BookEntity;
import com.alrovia.net.CustomMultipartEntity;
import com.alrovia.net.HttpUtil;
import com.alrovia.observer.MyContentProvider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NetUtil {
	/**
	 * Log tag, used by buySuccess when it prints the computed key.
	 */
	private static String TAG = "NetUtil";
	private final static String host = "";
	private final static String url = "";
	/**
	 * Each address is joined from a base string in URL once, when the class loads. Addresses that
	 * already carry a query, such as method=Login, are extended with & by their callers. Bare ones
	 * get a ? or a caller-built query string.
	 */
	private final static String URL_USER_LOGIN = URL.BaseInterface_App + "/EBook/EBookUserHandle.ashx?method=Login";
	private final static String URL_USER_REGIST = URL.BaseInterface_App + "/EBook/EBookUserHandle.ashx?method=Register";
	private final static String URL_FREE_TODAY = URL.BaseInterface_XueXi + "/Topper/ajax/AppFreeEbook.ashx?SpecialType=1&Terrace=2&time=1";
	private final static String URL_FREE_NEXT_DAY = URL.BaseInterface_XueXi + "/Topper/ajax/AppFreeEbook.ashx?SpecialType=1&Terrace=1&time=2";
	private final static String URL_BOOKINFO_EXTRA = URL.BaseInterface_Ebook + "/app/UserOrderOtherBuy.ashx";
	private final static String URL_BOOKINFO_XGTJ = URL.BaseInterface_Ebook + "/app/ConfigEbook.ashx";
	private final static String URL_DOWNLOAD_COUNT = URL.BaseInterface_E +"/EbookMobileService/MobileEbookDownloding.ashx?";
	private final static String URL_BOOK_INFO = URL.BaseInterface_Ebook + "/app/GetBookDetail.ashx";
	private final static String URL_QTBOOK = URL.BaseInterface_Ebook + "/app/GetAllBooks.ashx";
	private final static String URL_BUY_SUCCESS = URL.BaseInterface_App + "/app/AndroidBuy.ashx?method=BuyNow";
	private final static String URL_FEE_BACK = URL.BaseInterface_XueXi + "/Topper/Ajax/AppFeedback.ashx?method=SaveUserFeedBack";
	
	private final static String URL_PACKAGE_COUNT = URL.BaseInterface_Ebook+"/app/GetAllBooks.ashx";
	private final static String URL_SEARCH = URL.BaseInterface_Ebook + "/app/SearchByKeyword.ashx";
	
	private final static String URL_BUYFREE = URL.BaseInterface_Ebook+"/app/UserByFreeEbook.ashx";
	
	private final static String URL_PROBLEM_YIDU = URL.BaseInterface_XueXi+"/Topper/Ajax/AppFeedback.ashx?method=SetUserFeedbackReaded";
	private final static String URL_ERROR_YIDU = URL.BaseInterface_XueXi+"/Topper/Ajax/AppFeedback.ashx?method=SetEBookFeedbackReaded";
	
	private final static String URL_GET_WEIDU_PROBLEM = URL.BaseInterface_XueXi+"/Topper/Ajax/AppFeedback.ashx?method=GetUnreadUserReply";
	private final static String URL_GET_WEIDU_ERROR = URL.BaseInterface_XueXi+"/Topper/Ajax/AppFeedback.ashx?method=GetUnreadEBookReply";
	
	private final static String URL_PUSH_PROBLEM = URL.BaseInterface_XueXi+"/Topper/Ajax/AppMessagePush.ashx?method=PushUserFeedBack";
	private final static String URL_PUSH_ERROR = URL.BaseInterface_XueXi+"/Topper/Ajax/AppMessagePush.ashx?method=PushEBookFeedBack";
	
	private final static String URL_IS_BUY = URL.BaseInterface_Ebook+"/app/ExistsUserByEbookOrder.ashx";
	/**
	 * Has no query of its own; VedioDetail appends ?method=video when posting.
	 */
	private final static String URL_SCVedio = URL.BaseInterface_App+"/EBook/EbookVideoHandle.ashx";
	/**
	 * Public and ending in ?, so other classes can append their own query fields straight after
	 * it.
	 */
	public final static String URL_TK_Record = URL.BaseInterface_App+"/TK/TKLearnRecordNewHandler.ashx?";
	public static String downloadCount(Context context,String username,String bookid,String bookname,String platNum,String client){
		
		// Built from an empty list rather than ToolsUtil.getPublicParams, so only these five
		// fields are posted; the reply still goes through JSONTokener like the other JSON calls.
		ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("username",username));
		paramsList.add(new BasicNameValuePair("bookid",bookid));
		paramsList.add(new BasicNameValuePair("bookname",bookname));
		paramsList.add(new BasicNameValuePair("platnum", platNum));
		paramsList.add(new BasicNameValuePair("client", client));
		return JSONTokener(HttpUtil.requestByPost(context, URL_DOWNLOAD_COUNT,paramsList));
	
	}
	/**
	 * 获取微博授权返回的信息
	 */
	public static String access_token(Context context,String code){
		// Trades a Weibo OAuth 2.0 authorization code for an access token. grant_type is
		// authorization_code, and redirect_uri must be the same one used when the code was
		// requested, as the OAuth code exchange requires.
		ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("client_id",""));
		paramsList.add(new BasicNameValuePair("client_secret",""));
		paramsList.add(new BasicNameValuePair("grant_type","authorization_code"));
		paramsList.add(new BasicNameValuePair("code",code));
		paramsList.add(new BasicNameValuePair("redirect_uri",ToolsUtil.SINA_REDIRECT_URL));
		return JSONTokener(HttpUtil.requestByPost(context, "https://api.weibo.com/oauth2/access_token", paramsList));
	}
	/**
	 * 获取书籍列表信息
	 */
	public static String bookList(Context context, String bookclassid, String keyword, String order,
			String itemstart ,String pageSize,String user_key){
		// Common parameters come first, then the query fields; itemstart and PageSize page the
		// list and are passed through as the caller's strings without checks.
		ArrayList<NameValuePair> paramsList = ToolsUtil.getPublicParams(context);
		paramsList.add(new BasicNameValuePair("book_class_id", bookclassid));
		paramsList.add(new BasicNameValuePair("order", order));
		paramsList.add(new BasicNameValuePair("keyword", keyword));
		paramsList.add(new BasicNameValuePair("itemstart", itemstart));
		paramsList.add(new BasicNameValuePair("PageSize", pageSize));
		paramsList.add(new BasicNameValuePair("user_key", user_key));
		
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/App/AppEbookQuery.ashx?", paramsList));
	}
	
	/**
	 * JSONTOKENER
	 * @param jsonFromNet
	 * @return
	 */
	public static String JSONTokener(String jsonFromNet){
		if(jsonFromNet!=null&&jsonFromNet.startsWith("\uFEFF")){
			jsonFromNet=jsonFromNet.substring(1,jsonFromNet.length());
		}
		
		return jsonFromNet;
	}
	
	/**
	 * 获取图书详情信息
	 * @param context
	 * @param bookId
	 * @return
	 */
	public static String bookDetail(Context context,String bookId){
		// Uses HttpUtil.requestByRSA rather than a plain POST; BookUtil.getBookRequest prepares
		// the request body from the book id, and JSONTokener cleans the reply.
		String bookDetailUrl=URL.GetBookDetail_Include_LimitTime;
		String bookDetailJson=HttpUtil.requestByRSA(context, bookDetailUrl, BookUtil.getBookRequest(context, bookId));
		return JSONTokener(bookDetailJson);
	}
	
	/**
	 * 支付宝支付
	 * @param orderNo
	 * @return
	 */
	public static String alipayapi(Context context,String orderNo){
		// Builds an address only: no request is made here and the context is unused. orderNo is
		// appended without encoding, so it must already be URL-safe.
		return "app.ebookhost.example/EBook/EBookAliPayHandle.ashx?method=DoPayment&order_no=" + orderNo;
	}
	/**
	 * 检测版本
	 */
	public static String version(Context context){
		
		// Posts only the common parameters, to a fixed check_version address that is not built
		// from URL's base strings.
		ArrayList<NameValuePair> params = ToolsUtil.getPublicParams(context);
		return JSONTokener(HttpUtil.requestByPost(context,"http://eMobile.ebookhost.example/api/v1/check_version.php",params));
	}
	/**
	 * 意见反馈
	 ***/
	public static String feedback(Context context, String appName,
			String appVersion, String feedContent, String userName,
			String userContactWay,String device, String sdkVersion,String userid,String channelid) {
		// The log line shows the raw values. The real request builds the same query but passes
		// each value through Uri.encode, so feedContent "a&b" travels as a%26b and cannot split
		// the query.
		Logger.e("netutil",URL_FEE_BACK + "&appName=" + appName
				+ "&appVersion=" + appVersion + "&feedContent=" + feedContent
				+ "&userName=" + userName + "&userContactWay=" + userContactWay
				+ "&device=" + device + "&sdkVersion=" + sdkVersion+"&userid="+userid+"&channelid="+channelid);
		// Sent as a GET with every field in the query string; unlike most helpers here, the reply
		// is returned as is, without JSONTokener.
		return HttpUtil.requestByGet(
				context,
				URL_FEE_BACK + "&appName=" + Uri.encode(appName) + "&appVersion="
						+ Uri.encode(appVersion) + "&feedContent=" + Uri.encode(feedContent)
						+ "&userName=" + Uri.encode(userName) + "&userContactWay="
						+ Uri.encode(userContactWay) + "&device=" + Uri.encode(device) + "&sdkVersion="
						+ Uri.encode(sdkVersion)+"&userid="+Uri.encode(userid)+"&channelid="+Uri.encode(channelid));
	}
	
	/**
	 * 电子书纠错：把读者在书页上发现的错误报给编辑（userid 用户, feedContent 错误说明, ebookId 书, eBookPage 页,
	 * appName 应用, pushUserId/channelid 推送标识, cutOut 选中的原文, eBookVersionNo 书的版本, eBookPageUrl 页地址）
	 */
	public static String errorfeedback(Context context, String userid, String feedContent, String ebookId, String eBookPage,
			String appName, String pushUserId, String channelid, String cutOut, String eBookVersionNo, String eBookPageUrl) {
		// Fields follow the common parameters in a fixed order. The eight-argument overload below
		// fills cutOut, eBookVersionNo and eBookPageUrl with empty strings, so those keys are
		// always present even when the caller has no value for them.
		ArrayList<NameValuePair> paramsList = ToolsUtil.getPublicParams(context);
		paramsList.add(new BasicNameValuePair("appName", appName));
		paramsList.add(new BasicNameValuePair("userid", userid));
		paramsList.add(new BasicNameValuePair("feedContent", feedContent));
		paramsList.add(new BasicNameValuePair("ebookId", ebookId));
		paramsList.add(new BasicNameValuePair("eBookPage", eBookPage));
		paramsList.add(new BasicNameValuePair("pushUserId", pushUserId));
		paramsList.add(new BasicNameValuePair("channelid", channelid));
		paramsList.add(new BasicNameValuePair("cutOut", cutOut));
		paramsList.add(new BasicNameValuePair("eBookVersionNo", eBookVersionNo));
		paramsList.add(new BasicNameValuePair("eBookPageUrl", eBookPageUrl));
		return JSONTokener(HttpUtil.requestByPost(context, URL_PUSH_ERROR, paramsList));
	}

	/** 电子书纠错，不带选中原文和版本 */
	public static String errorfeedback(Context context, String userid, String feedContent, String ebookId, String eBookPage,
			String appName, String pushUserId, String channelid) {
		return errorfeedback(context, userid, feedContent, ebookId, eBookPage, appName, pushUserId, channelid, "", "", "");
	}

	/**
	 * 启动图：今天要显示的启动图片（按屏幕尺寸）
	 */
	public static String startImg(Context context) {
		// Width and height come from the resources' DisplayMetrics, which follow the current
		// orientation. A 1080 by 1920 portrait screen asks for &w=1080&h=1920, and the same device
		// in landscape swaps the two.
		android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return JSONTokener(HttpUtil.requestByGet(context, URL.BaseInterface_App + "/AD/A_AD.ashx?method=StartPics&w="
				+ dm.widthPixels + "&h=" + dm.heightPixels));
	}

	/**
	 * 新增笔记（全文）
	 */
	public static String notePDF(Context context, String appName, String appVersion, String memberNumber, String memberId, String platNumber, String content, String page, String userid, String device, String token) {
		// Common parameters come first, then the note fields. The list is logged before sending
		// and a GET-style address after, but both are tracing only: the data is sent once, as a
		// POST.
		ArrayList<NameValuePair> paramsList = ToolsUtil.getPublicParams(context);
		paramsList.add(new BasicNameValuePair("appName", appName));
		paramsList.add(new BasicNameValuePair("appVersion", appVersion));
		paramsList.add(new BasicNameValuePair("", memberNumber));
		paramsList.add(new BasicNameValuePair("memberId", memberId));
		paramsList.add(new BasicNameValuePair("", platNumber));
		paramsList.add(new BasicNameValuePair("content", content));
		paramsList.add(new BasicNameValuePair("page", page));
		paramsList.add(new BasicNameValuePair("userid", userid));
		paramsList.add(new BasicNameValuePair("device", device));
		paramsList.add(new BasicNameValuePair("token", token));
		Logger.b("XBUFFER", paramsList.toString());
		String note = HttpUtil.requestByPost(context,URL.BaseInterface_App + "/app/TalkHandler/TalkEBookPage.ashx?method=AddNotes", paramsList);
		Logger.i("", URL.BaseInterface_App + "/app/TalkHandler/TalkEBookPage.ashx?method=AddNotes&appName=" + appName + "&appVersion=" + appVersion +"" + memberNumber + "" + platNumber + "&content=" + content + "&page=" + page + "&userid=" + userid + "&device=" + device + "&token=" + token);
		return JSONTokener(note);
	}
	
	/**
	 * 错误反馈
	 * @param context
	 * @param appName
	 * @param appVersion
	 * @param memberNumber
	 * @param memberId
	 * @param platNumber
	 * @param feedContent
	 * @param eBookPage
	 * @param device
	 * @param token
	 * @return
	 */
	public static String errorPDFfeedback(Context context,String appName,String appVersion,String memberNumber,String memberId,String platNumber,String feedContent, String eBookPage,String userid,String channelid,String device, String token){
		// Posts the note-style body to the SaveEBookFeedBack method under the
		// URL.BaseInterface_XueXi base; the reply is returned through JSONTokener.
		ArrayList<NameValuePair> paramsList = ToolsUtil.getPublicParams(context);
	
		paramsList.add(new BasicNameValuePair("appVersion", appVersion));
		paramsList.add(new BasicNameValuePair("", memberNumber));
		paramsList.add(new BasicNameValuePair("memberId", memberId));
		paramsList.add(new BasicNameValuePair("", platNumber));
		paramsList.add(new BasicNameValuePair("feedContent", feedContent));
		paramsList.add(new BasicNameValuePair("eBookPage", eBookPage));
		paramsList.add(new BasicNameValuePair("userid", userid));
		paramsList.add(new BasicNameValuePair("channelid", channelid));
		paramsList.add(new BasicNameValuePair("device", device));
		paramsList.add(new BasicNameValuePair("token", token));
		Logger.b("XBUFFER", paramsList.toString());
		String note = HttpUtil.requestByPost(context,URL.BaseInterface_XueXi + "/Topper/Ajax/AppFeedback.ashx?method=SaveEBookFeedBack", paramsList);
		return JSONTokener(note);
	}
	
	//额外购买
	public static String extra(Context context,String param){
		// param is appended verbatim, so the caller must supply the whole query including its
		// leading ?; the raw reply is returned without JSONTokener.
		return HttpUtil.requestByGet(context, URL_BOOKINFO_EXTRA+""+param);
	}
	
	//相关推荐
	public static String xgtj(Context context,String param,int PageSize,int itemstart){
		// The caller's param is followed by paging and the stored friend id. For example, param
		// "?bookid=7" with PageSize 10 and itemstart 0 gives
		// ...?bookid=7&PageSize=10&itemstart=0&userId= followed by that id.
		return HttpUtil.requestByGet(context, URL_BOOKINFO_XGTJ+""+param+"&PageSize="+PageSize+"&itemstart="+itemstart+"&userId="+SharedUtil.getFriendId(context));
	}
	
	//购买成功
	public static String buySuccess(Context context,String param,
			String USER_ID,String bookid,boolean iskouyue){
		// The key is the 32-character MD5 of user, book and plat joined with underscores; USER_ID
		// "7", bookid "42" and param "1" hash "7_42_1".
		String tokey= MD5Util.md5To32(USER_ID+"_"+bookid+"_"+param+"");
		Logger.e(TAG, "key---"+tokey);
		String url= URL_BUY_SUCCESS+"&plat="+param+"&user="+USER_ID+"&bookid="+bookid+"&tokey="+tokey;
		// When iskouyue is true, the query method changes from BuyNow to BuyNowKouYuE and the
		// stored friend id is appended as A_UserId. The tokey is not recomputed, so both methods
		// sign the same three values.
		return HttpUtil.requestByGet(context,iskouyue?url.replace("method=BuyNow", "method=BuyNowKouYuE")+"&A_UserId="+SharedUtil.getFriendId(context):url);
	}
	
	//免费领取
	public static String buyFreeBook(Context context,String bookId,String userId){
		// The book id travels only in its encoded form, and encryptBookID sets the limits on
		// accepted ids. Its Base64 output is appended to the query as is.
		bookId=encryptBookID(bookId);
		return HttpUtil.requestByGet(context, URL_BUYFREE+"?BookId="+bookId+"&UserId="+userId);
	}
	//已读点击标记请求接口
	public static void pushUserFeedBack(Context context,String id,String userId){
		// Fire-and-forget: the request is queued on the shared Volley queue and the method returns
		// at once. The reply is only logged, on Volley's callback.
		Map<String, String> param = new HashMap<String, String>();
		param.put("", id);
		param.put("userId", userId);
		PostResquest.LogURL("", URL_PROBLEM_YIDU, param, "问题反馈标记已读"+id);
			SCApplication.mQueue.add(new PostResquest(param, Method.POST, URL_PROBLEM_YIDU, new Response.Listener<String>() {

				@Override
				public void onResponse(String arg0) {
					Logger.i("标记已读接口返回", JSONTokener(arg0));
				}
			}, null));
	}
	
	//问题反馈中  获取未读信息的接口
	public static String GetUnreadUserReply(Context context,String userid){
		// Same body as getUnreadEBookReply; only the feedback method in the address differs.
		ArrayList<NameValuePair> paramList = ToolsUtil.getPublicParams(context);
		paramList.add(new BasicNameValuePair("userId", userid));
		return JSONTokener(HttpUtil.requestByPost(context,URL_GET_WEIDU_PROBLEM , paramList));
	}
	
	//勘误反馈中  获取未读信息的接口
	public static String getUnreadEBookReply(Context context,String userId){
		ArrayList<NameValuePair> paramList = ToolsUtil.getPublicParams(context);
		paramList.add(new BasicNameValuePair("userId", userId));
		return JSONTokener(HttpUtil.requestByPost(context,URL_GET_WEIDU_ERROR , paramList));
	}
	
	/**
	 * Turns a numeric book id into the form buyFreeBook sends. It puts 3 in front and 9 behind,
	 * parses the result as an int, multiplies by 18, writes the original id after the product,
	 * then Base64-encodes twice. For "123": 31239 times 18 is 562302, so the plain text is
	 * 562302123, which is encoded twice.
	 */
	public static String encryptBookID(String bookID) {
		StringBuffer bookIDBuffer = new StringBuffer(bookID);
		bookIDBuffer.insert(0, "3");
		// The id must be digits only. Ids of up to six digits keep the product inside int range,
		// because 39999999 times 18 is 719999982. Seven-digit ids make the product wrap around,
		// and ids of eight or more digits make Integer.valueOf throw NumberFormatException.
		int sum = Integer.valueOf(bookIDBuffer.append("9").toString()) * 18;
		String plain = sum + "" + bookID + "";
		return Base64.encode(Base64.encode(plain.getBytes()).getBytes());
	}
	
	//圈子分组的接口
	public static String getGroups(Context context,String userId,String token){
		// Builds its own list, so no common parameters are sent; only the user id and the caller's
		// token.
		ArrayList<NameValuePair> paramList=new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("userID", userId));
		paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/FriendHandler/FriendGroup.ashx?method=GetList", paramList));
	}
	
	//根据圈子id获取用户
	public static String getFriendsById(Context context,String groupId,String longitude,String latitude,String token){
		// The group id is posted under the userID key, together with the caller's coordinates and
		// token.
		ArrayList<NameValuePair> paramList=new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("userID", groupId));
		paramList.add(new BasicNameValuePair("longitude", longitude));
		paramList.add(new BasicNameValuePair("latitude", latitude));
		paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/FriendHandler/Friend.ashx?method=GetFriends", paramList));
	}
	/**
	 * 
	 * 创建圈子
	 */
	public static String CreateGroup(Context context,String userId,String groupName,String token){
		// The friend and group calls from here to DeleteFriend share one shape. They send the
		// common parameters, then the ids, then a token the caller supplies rather than one
		// computed here.
		ArrayList<NameValuePair> paramList= ToolsUtil.getPublicParams(context);
			paramList.add(new BasicNameValuePair("userID", userId));
			paramList.add(new BasicNameValuePair("groupName", groupName));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/FriendHandler/FriendGroup.ashx?method=CreateGroup", paramList));
	}
	/**
	 * 删除圈子
	 */
	public static String DeleteGroup(Context context,String userId,String groupId,String token){
		ArrayList<NameValuePair> paramList= ToolsUtil.getPublicParams(context);
			paramList.add(new BasicNameValuePair("userID", userId));
			paramList.add(new BasicNameValuePair("groupID", groupId));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/FriendHandler/FriendGroup.ashx?method=RemoveGroup", paramList));
	}
	/**
	 * 重命名圈子
	 */
	public static String RenameGroup(Context context,String userId,String groupId,String groupName,String token){
		ArrayList<NameValuePair> paramList= ToolsUtil.getPublicParams(context);
			paramList.add(new BasicNameValuePair("userID", userId));
			paramList.add(new BasicNameValuePair("groupID", groupId));
			paramList.add(new BasicNameValuePair("groupName", groupName));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/FriendHandler/FriendGroup.ashx?method=RenameGroup", paramList));
	}
	/**
	 * 获取朋友详情
	 */
	public static String getFriendDetail(Context context,String userId,String friendId,String longitude,String latitude,String token){
		// Posts to the GetDetails method. getBaseDetail and getUserBase send the same fields to
		// the GetBase method instead, and the two of them are identical.
		ArrayList<NameValuePair> paramList= ToolsUtil.getPublicParams(context);
			paramList.add(new BasicNameValuePair("userID", userId));
			paramList.add(new BasicNameValuePair("friendID", friendId));
			paramList.add(new BasicNameValuePair("longitude", longitude));
			paramList.add(new BasicNameValuePair("latitude", latitude));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/userhandler/UserInfo.ashx?method=GetDetails", paramList));
		
	}
	/**
	 * 获取朋友个人信息
	 */
	public static String getBaseDetail(Context context,String userId,String friendId,String longitude,String latitude,String token){
		ArrayList<NameValuePair> paramList= ToolsUtil.getPublicParams(context);
			paramList.add(new BasicNameValuePair("userID", userId));
			paramList.add(new BasicNameValuePair("friendID", friendId));
			paramList.add(new BasicNameValuePair("longitude", longitude));
			paramList.add(new BasicNameValuePair("latitude", latitude));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/userhandler/UserInfo.ashx?method=GetBase", paramList));
	}
	/**
	 *  获取用户头像列表
	 */
	public static String getHeads(Context context,String userId,String token){
			ArrayList<NameValuePair> paramList= ToolsUtil.getPublicParams(context);
			paramList.add(new BasicNameValuePair("userID", userId));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/userhandler/UserInfo.ashx?method=UserHeads", paramList));
	}
	/**
	 * 好友备注
	 */
	public static String RemarkFriend(Context context,String userId,String friendId,String remark,String token){
		ArrayList<NameValuePair> paramList= ToolsUtil.getPublicParams(context);
		paramList.add(new BasicNameValuePair("userID", userId));
		paramList.add(new BasicNameValuePair("friendID", friendId));
		paramList.add(new BasicNameValuePair("remark", remark));
		paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context,URL.BaseInterface_App + "/app/FriendHandler/Friend.ashx?method=RemarkFriend",paramList));
	}
	/**
	 * 移动分组的请求，若指定圈子为默认分组，则去除该圈子的标签
	 */
	public static String ChangeGroup(Context context,String userId,String groupId,String friendId,String token){
		ArrayList<NameValuePair> paramList= ToolsUtil.getPublicParams(context);
		paramList.add(new BasicNameValuePair("userID", userId));
		paramList.add(new BasicNameValuePair("groupID", groupId));
		paramList.add(new BasicNameValuePair("friendID", friendId));
		paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/FriendHandler/Friend.ashx?method=MoveUser", paramList));
	}
	/**
	 * 删除好友
	 */
	public static String DeleteFriend(Context context,String userId,String friendId,String token){
		ArrayList<NameValuePair> paramList= ToolsUtil.getPublicParams(context);
			paramList.add(new BasicNameValuePair("userID", userId));
			paramList.add(new BasicNameValuePair("friendID", friendId));
			paramList.add(new BasicNameValuePair("token", token));
	    return JSONTokener(HttpUtil.requestByPost(context,URL.BaseInterface_App + "/app/FriendHandler/Friend.ashx?method=RemoveFriend",paramList));
	}
	
	/**
	 * 获取朋友个人资料
	 */
	public static String getUserBase(Context context,String userId,String friendId,String longitude,String latitude,String token){
		ArrayList<NameValuePair> paramList= ToolsUtil.getPublicParams(context);
		paramList.add(new BasicNameValuePair("userID", userId));
		paramList.add(new BasicNameValuePair("friendID", friendId));
		paramList.add(new BasicNameValuePair("longitude", longitude));
		paramList.add(new BasicNameValuePair("latitude", latitude));
		paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/userhandler/UserInfo.ashx?method=GetBase", paramList));
	}
	
	/**
	 * 摇一摇同地址好友
	 */
	public static String ShakeFriendSameTime(Context context,String userId,String longitude,String latitude,String street,String token){
		// The three shake calls that follow post the same five fields and differ only in the
		// UserActive method named in the address.
		ArrayList<NameValuePair> paramList= ToolsUtil.getPublicParams(context);
		paramList.add(new BasicNameValuePair("userID", userId));
		paramList.add(new BasicNameValuePair("longitude", longitude));
		paramList.add(new BasicNameValuePair("latitude", latitude));
		paramList.add(new BasicNameValuePair("street", street));
		paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/UserHandler/UserActive.ashx?method=ShakeFriendSameTime", paramList));
	}
	/**
	 * 摇一摇随机好友
	 */
	public static String ShakeFriendRandom(Context context,String userId,String longitude,String latitude,String street,String token){
		ArrayList<NameValuePair> paramList= ToolsUtil.getPublicParams(context);
		paramList.add(new BasicNameValuePair("userID", userId));
		paramList.add(new BasicNameValuePair("longitude", longitude));
		paramList.add(new BasicNameValuePair("latitude", latitude));
		paramList.add(new BasicNameValuePair("street", street));
		paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/UserHandler/UserActive.ashx?method=ShakeFriendRandom", paramList));
		
	}
	/**
	 * 搖一搖免费产品
	 */
	public static String ShakeFreeProduct(Context context,String userId,String longitude,String latitude,String street,String token){
		ArrayList<NameValuePair> paramList= ToolsUtil.getPublicParams(context);
		paramList.add(new BasicNameValuePair("userID", userId));
		paramList.add(new BasicNameValuePair("longitude", longitude));
		paramList.add(new BasicNameValuePair("latitude", latitude));
		paramList.add(new BasicNameValuePair("street", street));
		paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/UserHandler/UserActive.ashx?method=ShakeFreeProduct", paramList));
	}
	/**
	 * 摇一摇同产品用户（方法1）
	 */
	public static String shakeFriendsSameProduct(Context context,String plat,String pid,String longitude,String latitude,int pageIndex,int pageSize){
		// The token is computed here: the MD5 of ShakeProductFriends_ plus plat, _ and pid, so
		// plat "1" and pid "88" sign "ShakeProductFriends_1_88". The list starts empty, so no
		// common parameters are sent.
		ArrayList<NameValuePair> paramList=new ArrayList<NameValuePair>();
		String token = MD5Util.md5To32("ShakeProductFriends_"+plat+"_"+pid+"");
		paramList.add(new BasicNameValuePair("plat", plat));
		paramList.add(new BasicNameValuePair("productID", pid));
		paramList.add(new BasicNameValuePair("longitude", longitude));
		paramList.add(new BasicNameValuePair("latitude", latitude));
		paramList.add(new BasicNameValuePair("pageIndex", String.valueOf(pageIndex)));
		paramList.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/App/UserHandler/UserShake2.ashx?method=ShakeProductFriends", paramList));
	}
	/**
	 * 摇一摇同产品用户（方法2）
	 */
	public static ArrayList<FriendBean> geFriendsSameProduct(Context context,String productID,String productPlat,int pageIndex,int pageSize){
		// Takes product id before plat, the reverse of shakeFriendsSameProduct's order, and reads
		// the coordinates last saved in SharedUtil instead of taking them as arguments.
		String result = shakeFriendsSameProduct(context, productPlat, productID, SharedUtil.getLongitude(context), SharedUtil.getLatitude(context), pageIndex, pageSize);
		// A null reply gives null rather than an empty list, so callers have to check for it
		// before iterating.
		if(result != null){
			return ParserJson.getfriendsSameProduct(result);
		}
		return null;
		
	}
	/**
	 * 获取环信群组id
	 */
	public static String getHxGroupId(Context context,String productID,String productPlat){
		ArrayList<NameValuePair> paramList=ToolsUtil.getPublicParams(context);
			// Signs product id then plat, the opposite order to shakeFriendsSameProduct. Order is
			// part of the hashed text, so swapping it changes the token.
			String token = MD5Util.md5To32("GetHxGroupID_"+productID+"_"+productPlat+"");
			paramList.add(new BasicNameValuePair("productID", productID));
			paramList.add(new BasicNameValuePair("platNum",productPlat));
			paramList.add(new BasicNameValuePair("token",token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/CircleHandler/Circle.ashx?method=GetHxGroupID", paramList));
	}
	/**
	 * 获取已经存在的群（已加入群优先）
	 */
	public static String getCircles(Context context,String userId){
		ArrayList<NameValuePair> paramList=ToolsUtil.getPublicParams(context);
			// Only the user id is signed, under the Recommend_ prefix.
			String token = MD5Util.md5To32("Recommend_"+userId+"");
			paramList.add(new BasicNameValuePair("userID", userId));
			paramList.add(new BasicNameValuePair("token",token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/CircleHandler/Circle.ashx?method=Recommend", paramList));
	}
	/**
	 * 加入圈子
	 */
	public static String joinCircle(Context context,String userId,String circleId){
		ArrayList<NameValuePair> paramList=ToolsUtil.getPublicParams(context);
			// Signs user and circle id joined by _, so user "u1" and circle "c2" give
			// "AddUserToGroup_u1_c2".
			String token = MD5Util.md5To32("AddUserToGroup_"+userId+"_"+circleId);
			paramList.add(new BasicNameValuePair("userID", userId));
			paramList.add(new BasicNameValuePair("", circleId));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/HuanXinAPI/HXGroup.ashx?method=AddUserToGroup", paramList));
	}
	/**
	 * 获取圈子详情
	 */
	public static String getCircleDetail(Context context,String cicleId){
		ArrayList<NameValuePair> paramList=ToolsUtil.getPublicParams(context);
			String token = MD5Util.md5To32("GetDetails_"+cicleId);
			paramList.add(new BasicNameValuePair("circleID", cicleId));
			paramList.add(new BasicNameValuePair("token",token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/CircleHandler/Circle.ashx?method=GetDetails", paramList));
	}
	/**
	 *获取资讯类图书详情 
	 */
	public static BookEntity GetUserAppMakerBook(Context context,String ebookUid, String tempbookid) {
		// Any failure, from the network call through parsing, is caught and ends in null, as does
		// a missing or empty list. Otherwise only the first parsed BookEntity is returned.
		try {
			ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("tempBookId", tempbookid));
			paramList.add(new BasicNameValuePair("ebookUID", ebookUid));
			String bookDetailJson = HttpUtil.requestByPost(context,URL.GetUserAppMakerBooks,paramList);
			ArrayList<BookEntity> list = ParserJson.getMakerBooks(JSONTokener(bookDetailJson));
			if (list!=null && list.size() > 0) {
				return list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取圈子里的人
	 */
	public static String getMembers(Context context,String cicleId,int pageIndex,int pageSize,String longitude,String latitude){
		ArrayList<NameValuePair> paramList=ToolsUtil.getPublicParams(context);
			// The token covers only the circle id, so changing the page or location does not
			// change it.
			String token = MD5Util.md5To32("GetUsers_"+cicleId);
			paramList.add(new BasicNameValuePair("circleID", cicleId));
			paramList.add(new BasicNameValuePair("pageIndex", String.valueOf(pageIndex)));
			paramList.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
			paramList.add(new BasicNameValuePair("longitude", longitude));
			paramList.add(new BasicNameValuePair("latitude", latitude));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/CircleHandler/Circle.ashx?method=GetUsers", paramList));
	}
	/**
	 * 添加好友
	 */
	public static String addFriend(Context context,String fromUserId,String friendId,String message){
		ArrayList<NameValuePair> paramList=ToolsUtil.getPublicParams(context);
			// The token puts the target friend first and the sender second, the reverse of the
			// field order in the body: "FriendRequest_" + friendId + "_" + fromUserId.
			String token = MD5Util.md5To32("FriendRequest_"+friendId+"_"+fromUserId);
			paramList.add(new BasicNameValuePair("fromUserID", fromUserId));
			paramList.add(new BasicNameValuePair("toUserID", friendId));
			paramList.add(new BasicNameValuePair("message", message));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/MessageHandler/FriendMessage.ashx?method=FriendRequest", paramList));
	}
	/**
	 * 获取未读信息数量
	 */
	public static String getUnReadMsg(Context context,String userId){
		ArrayList<NameValuePair> paramList=ToolsUtil.getPublicParams(context);
			String token = MD5Util.md5To32("UnreadCount_"+userId);
			paramList.add(new BasicNameValuePair("userID", userId));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/MessageHandler/FriendMessage.ashx?method=UnreadCount", paramList)); 
	}
	/**
	 * 获取消息列表
	 */
	public static String getMessageList(Context context,String userId,int pageIndex,int pageSize){
		ArrayList<NameValuePair> paramList=ToolsUtil.getPublicParams(context);
			// Only the user id is signed; pageIndex and pageSize are sent as decimal strings
			// outside the token.
			String token = MD5Util.md5To32("GetList_"+userId);
			paramList.add(new BasicNameValuePair("userID", userId));
			paramList.add(new BasicNameValuePair("pageIndex", String.valueOf(pageIndex)));
			paramList.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
			paramList.add(new BasicNameValuePair("token", token));
	   return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/MessageHandler/FriendMessage.ashx?method=GetList", paramList));
		
	}
	/**
	 * 同意加好友
	 */
	public static String agreeFriend(Context context,String userId,int messageId){
		ArrayList<NameValuePair> paramList=ToolsUtil.getPublicParams(context);
			// messageId is sent as its decimal string, and the same text goes into the token, so
			// user "u1" with message 42 signs "AgreeFriend_u1_42".
			String token = MD5Util.md5To32("AgreeFriend_"+userId+"_"+String.valueOf(messageId));
			paramList.add(new BasicNameValuePair("userID", userId));
			paramList.add(new BasicNameValuePair("messageID", String.valueOf(messageId)));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/MessageHandler/FriendMessage.ashx?method=AgreeFriend", paramList));
	}
	/**
	 * 拒绝加好友
	 */
	public static String refuseFriend(Context context,String userId,int messageId,String refuseAgain,String refuseMsg){
		ArrayList<NameValuePair> paramList=ToolsUtil.getPublicParams(context);
			// refuseAgain and refuseMsg are sent but not signed; only the user and message id
			// enter the token.
			String token = MD5Util.md5To32("RefuseFriend_"+userId+"_"+String.valueOf(messageId));
			paramList.add(new BasicNameValuePair("userID", userId));
			paramList.add(new BasicNameValuePair("messageID", String.valueOf(messageId)));
			paramList.add(new BasicNameValuePair("refuseAgain", refuseAgain));
			paramList.add(new BasicNameValuePair("refuseMsg", refuseMsg));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/MessageHandler/FriendMessage.ashx?method=RefuseFriend", paramList));
	}
	/**
	 * 忽略好友
	 */
	public static String ignoreFriend(Context context, String userId,int messageId){
		ArrayList<NameValuePair> paramList=ToolsUtil.getPublicParams(context);
			// Plain int concatenation gives the same decimal text as String.valueOf, so the signed
			// text matches the messageID field sent below.
			String token = MD5Util.md5To32("IgnoreFriend_"+userId+"_"+messageId);
			paramList.add(new BasicNameValuePair("userID", userId));
			paramList.add(new BasicNameValuePair("messageID", String.valueOf(messageId)));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/MessageHandler/FriendMessage.ashx?method=IgnoreFriend", paramList));
	}
	/**
	 * 举报好友
	 */
	public static String ReportFriend(Context context,String userId,String friendId,int reportType,String content){
		ArrayList<NameValuePair> paramList=ToolsUtil.getPublicParams(context);
			// reportType and content are posted but left out of the token, which signs only the
			// two ids.
			String token = MD5Util.md5To32("ReportFriend_"+userId+"_"+friendId);
			paramList.add(new BasicNameValuePair("userID", userId));
			paramList.add(new BasicNameValuePair("friendID", friendId));
			paramList.add(new BasicNameValuePair("content", content));
			paramList.add(new BasicNameValuePair("reportType",String.valueOf(reportType)));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/FriendHandler/Friend.ashx?method=ReportFriend", paramList));
	}
	/**
	 * 拉黑好友
	 */
	public static String BlackFriend(Context context,String userId,String friendId){
		ArrayList<NameValuePair> paramList=ToolsUtil.getPublicParams(context);
			String token = MD5Util.md5To32("BlackFriend_"+userId+"_"+friendId);
			paramList.add(new BasicNameValuePair("userID", userId));
			paramList.add(new BasicNameValuePair("friendID", friendId));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/FriendHandler/Friend.ashx?method=BlackFriend", paramList));
	}
	/**
	 * 获取昵称
	 */
	public static String getNickName(String ids,Context context){
		ArrayList<NameValuePair> list = ToolsUtil.getPublicParams(context);
			// ids is one caller-built string that is signed whole, so its exact separators and
			// order are part of the hash.
			String token= MD5Util.md5To32("GetFriendsNickName_"+ids+"");
			list.add(new BasicNameValuePair("token", token));
			list.add(new BasicNameValuePair("ids", ids));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/FriendHandler/Friend.ashx?method=GetFriendsNickName", list));
	}
	/**
	 * 获取圈子名
	 */
	public static String getGroupName(String ids,Context context){
		ArrayList<NameValuePair> list = ToolsUtil.getPublicParams(context);
			String token= MD5Util.md5To32("GetCirclesName_"+ids+"");
			list.add(new BasicNameValuePair("token", token));
			list.add(new BasicNameValuePair("ids", ids));
		// The raw reply is logged before JSONTokener strips any byte order mark.
		String re= HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/CircleHandler/Circle.ashx?method=GetCirclesName", list);
		Logger.e("", re);
		return JSONTokener(re);
	}
	/**
	 * 摇一摇
	 */
	public static String Shake(Context context,String userId,String longitude,String latitude,String street){
		ArrayList<NameValuePair> list = ToolsUtil.getPublicParams(context);
			String token= MD5Util.md5To32("Shake_"+userId+"");
			list.add(new BasicNameValuePair("token", token));
			list.add(new BasicNameValuePair("userID", userId));
			list.add(new BasicNameValuePair("longitude", longitude));
			list.add(new BasicNameValuePair("latitude", latitude));
			list.add(new BasicNameValuePair("street", street));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/UserHandler/UserActive.ashx?method=Shake", list));
		
	}
	/**
	 * 获取圈子详情
	 */
	public static String getCircleDetailByhuanxin(Activity activity,String cicleId){
		// The Activity serves only as the Context for the common parameters and the request; the
		// token signs the circle id under the GetDetailsByHX_ prefix.
		ArrayList<NameValuePair> paramList=ToolsUtil.getPublicParams(activity);
			String token = MD5Util.md5To32("GetDetailsByHX_"+cicleId);
			paramList.add(new BasicNameValuePair("", cicleId));
			paramList.add(new BasicNameValuePair("token",token));
		return JSONTokener(HttpUtil.requestByPost(activity, URL.BaseInterface_App + "/app/CircleHandler/Circle.ashx?method=GetDetailsByHX", paramList));
	}
	/**
	 * 上传用户头像
	 */
	public static String UpUserHead(Activity activity,byte[] pic,String userId){
		// The picture goes in the file map handed to the four-argument requestByPost, separate
		// from the form fields; the token signs only the user id.
		ArrayList<NameValuePair> paramList=ToolsUtil.getPublicParams(activity);
		HashMap<String, byte[]> pics=new HashMap<String, byte[]>();
			pics.put("picFile.jpg", pic);
			String token = MD5Util.md5To32("UploadHead_"+userId);
			paramList.add(new BasicNameValuePair("userID", userId));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(activity, URL.BaseInterface_App + "/app/userhandler/UserEdit.ashx?method=UploadHead", paramList,pics));
	}
	/**
	 * 上传用户其他文件
	 */
	public static String UpUserPic(Activity activity,byte[] pic){
		// Sends the file with an empty field list: no common parameters, user id or token.
		ArrayList<NameValuePair> paramList=new ArrayList<NameValuePair>();
		HashMap<String, byte[]> pics=new HashMap<String, byte[]>();
			pics.put("picFile.jpg", pic);
		return JSONTokener(HttpUtil.requestByPost(activity, URL.BaseInterface_App + "/App/ImageUpload.ashx?method=Upload", paramList,pics));
	}
	
	/**
	 * 删除用户头像
	 */
	public static String DeleteUserHead(Activity activity,int headId){
		ArrayList<NameValuePair> paramList=ToolsUtil.getPublicParams(activity);
			// Signs DeleteHead_ plus the decimal head id, so head 5 gives "DeleteHead_5"; the same
			// text is sent as headID.
			String token= MD5Util.md5To32("DeleteHead_"+headId+"");
			paramList.add(new BasicNameValuePair("headID", String.valueOf(headId)));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(activity, URL.BaseInterface_App + "/app/userhandler/UserEdit.ashx?method=DeleteHead", paramList));
	}
	/**
	 * 更新用户信息
	 */
	public static String UpdateUserInfo(Activity activity,String userId,String nickName,String signConent,String isMarked,String birthday,String loveState,
			String likeBook,String likeMovie,String likeMusic,String likeHobbys,String aboutMe,String job,String hometown,String oftenPlace){
		ArrayList<NameValuePair> paramList=ToolsUtil.getPublicParams(activity);
			// Only the user id is signed; every profile field travels as given. The likeHobbys
			// argument is posted under the key likeHobbies.
			String token = MD5Util.md5To32("UpdateInfo_"+userId);
			paramList.add(new BasicNameValuePair("userID", userId));
			paramList.add(new BasicNameValuePair("nickName", nickName));
			paramList.add(new BasicNameValuePair("signConent", signConent));
			paramList.add(new BasicNameValuePair("", isMarked));
			paramList.add(new BasicNameValuePair("birthday", birthday));
			paramList.add(new BasicNameValuePair("loveState", loveState));
			paramList.add(new BasicNameValuePair("likeBook", likeBook));
			paramList.add(new BasicNameValuePair("likeMovie", likeMovie));
			paramList.add(new BasicNameValuePair("likeMusic", likeMusic));
			paramList.add(new BasicNameValuePair("likeHobbies", likeHobbys));
			paramList.add(new BasicNameValuePair("aboutMe", aboutMe));
			paramList.add(new BasicNameValuePair("job", job));
			paramList.add(new BasicNameValuePair("hometown", hometown));
			paramList.add(new BasicNameValuePair("oftenPlace", oftenPlace));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(activity, URL.BaseInterface_App + "/app/userhandler/UserEdit.ashx?method=UpdateInfo", paramList));
	}
	/**
	 * 根据手机通讯录获取好友信息
	 */
	public static String FindUserByMobiles(Activity activity, String userid,
				String longitude, String latitude, String mobiles) {
			// mobiles is one caller-built string. The token signs the user id under the ByMobiles_
			// prefix, while FindUserByMobilesEx uses ByMobilesEx_ with the same fields.
			ArrayList<NameValuePair> paramList = ToolsUtil.getPublicParams(activity);
			String token = MD5Util.md5To32("ByMobiles_"+userid);
			paramList.add(new BasicNameValuePair("userID", userid));
			paramList.add(new BasicNameValuePair("longitude", longitude));
			paramList.add(new BasicNameValuePair("latitude", latitude));
			paramList.add(new BasicNameValuePair("mobiles", mobiles));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(activity, URL.BaseInterface_App + "/app/FriendHandler/FindFriend.ashx?method=ByMobiles", paramList));
		}
	/**
	 * 根据好友id获取好友信息（包括非本应用用户的）
	 * @param activity
	 * @param userid
	 * @param longitude
	 * @param latitude
	 * @param userids
	 * @return
	 */
	public static String FindUserByFiendIdsEx(Activity activity, String userid,String longitude, 
			String latitude, String userids) {
		// No common parameters are sent, and the id key is spelled UserID. The token is the MD5 of
		// the user id alone, and it is logged before sending.
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		String token = MD5Util.md5To32(""+userid+"");
		paramList.add(new BasicNameValuePair("UserID", userid));
		paramList.add(new BasicNameValuePair("longitude", longitude));
		paramList.add(new BasicNameValuePair("latitude", latitude));
		paramList.add(new BasicNameValuePair("", userids));
		paramList.add(new BasicNameValuePair("token", token));
		Logger.i("添加好友测试","token :"+token);
		return JSONTokener(HttpUtil.requestByPost(activity, URL.BaseInterface_App + "/app/FriendHandler/FindFriend.ashx?method=ByUserIDs", paramList));
	}
	/**
	 * 根据手机通讯录获取好友信息
	 */
	public static String FindUserByMobilesEx(Activity activity,
			String userid, String longitude, String latitude, String mobiles) {
		ArrayList<NameValuePair> paramList = ToolsUtil.getPublicParams(activity);
			String token = MD5Util.md5To32("ByMobilesEx_"+userid);
			paramList.add(new BasicNameValuePair("userID", userid));
			paramList.add(new BasicNameValuePair("longitude", longitude));
			paramList.add(new BasicNameValuePair("latitude", latitude));
			paramList.add(new BasicNameValuePair("mobiles", mobiles));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(activity, URL.BaseInterface_App + "/app/FriendHandler/FindFriend.ashx?method=ByMobilesEx", paramList));
	}
	/**
	 * 忘记密码
	 */
	public static String getCode(Activity activity, String mobiles) {
		ArrayList<NameValuePair> paramList = ToolsUtil.getPublicParams(activity);
			// The phone number is both sent and signed, under the FindPassword_ prefix.
			String token = MD5Util.md5To32("FindPassword_"+mobiles);
			paramList.add(new BasicNameValuePair("mobile", mobiles));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(activity, URL.BaseInterface_App + "/app/UserHandler/UserEdit.ashx?method=FindPassword", paramList));
	}
	/**
	 * 验证码修改
	 */
	public static String UpdatePwdByCode(Activity activity,
			String mobile,String checkCode,String password) {
		ArrayList<NameValuePair> paramList = ToolsUtil.getPublicParams(activity);
			// Signs mobile and check code joined by _, so the code has to be sent exactly as
			// entered for the hash to line up.
			String token = MD5Util.md5To32("UpdatePwdByCode_"+mobile+"_"+checkCode+"");
			paramList.add(new BasicNameValuePair("checkCode", checkCode));
			paramList.add(new BasicNameValuePair("mobile", mobile));
			paramList.add(new BasicNameValuePair("", password));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(activity, URL.BaseInterface_App + "/app/UserHandler/UserEdit.ashx?method=UpdatePwdByCode", paramList));
	}
	/**
	 * 更新密码
	 */
	public static String UpdatePassword(Activity activity, String userId,
			String oldPassword, String password) {
		ArrayList<NameValuePair> paramList = ToolsUtil.getPublicParams(activity);
		    // Signs user id and old password joined by _; the new password is sent but is not part
		    // of the hash.
		    String token = MD5Util.md5To32("UpdatePassword_"+userId+"_"+oldPassword);
			paramList.add(new BasicNameValuePair("userID", userId));
			paramList.add(new BasicNameValuePair("", oldPassword));
			paramList.add(new BasicNameValuePair("", password));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(activity, URL.BaseInterface_App + "/app/UserHandler/UserEdit.ashx?method=UpdatePassword", paramList));
	}
	/**
	 * 摇一摇找人
	 */
	public static String SharkPeople(Activity activity, String userid,
			String longitude, String latitude, String pid) {
		ArrayList<NameValuePair> paramList = ToolsUtil.getPublicParams(activity);
			// The logged GET-style address is for tracing; the data is sent by the POST below.
			String token = MD5Util.md5To32("ShakeFriend_"+userid+"");
			paramList.add(new BasicNameValuePair("userID", userid));
			paramList.add(new BasicNameValuePair("longitude", longitude));
			paramList.add(new BasicNameValuePair("latitude", latitude));
			paramList.add(new BasicNameValuePair("pids", pid));
			paramList.add(new BasicNameValuePair("token", token));
			Logger.d("", URL.BaseInterface_App + "/App/UserHandler/UserShake2.ashx?method=ShakeFriend&userID="+userid+"&longitude="+longitude+"&latitude="+latitude+"&pids="+pid+"&token="+token);
		return JSONTokener(HttpUtil.requestByPost(activity, URL.BaseInterface_App + "/App/UserHandler/UserShake2.ashx?method=ShakeFriend", paramList));
	}

	
	/**
	 * 摇一摇找书
	 */
	public static String SharkBook(Activity activity, String userId,
			String pid) {
		// Only the user id is signed; the product ids in pid are posted as pids outside the token.
		ArrayList<NameValuePair> paramList = ToolsUtil.getPublicParams(activity);
		    String token = MD5Util.md5To32("ShakeProduct_"+userId+"");
			paramList.add(new BasicNameValuePair("userID", userId));
			paramList.add(new BasicNameValuePair("pids", pid));
			paramList.add(new BasicNameValuePair("token", token));
			Logger.d("", URL.BaseInterface_App + "/App/UserHandler/UserShake2.ashx?method=ShakeProduct&userID="+userId+"&pids="+pid+"&token="+token);
			return JSONTokener(HttpUtil.requestByPost(activity, URL.BaseInterface_App + "/App/UserHandler/UserShake2.ashx?method=ShakeProduct", paramList));
	}
	
	/**
	 * 获取摇一摇的历史
	 */
	public static String getShakeHistory(Activity activity,String userId,String longitude,String latitude){
		ArrayList<NameValuePair> paramList = ToolsUtil.getPublicParams(activity);
		    // History read and clear both use the UserShake2 handler and sign only the user id
		    // with their own method prefix.
		    String token = MD5Util.md5To32("GetShakeUserHistory_"+userId+"");
			paramList.add(new BasicNameValuePair("userID", userId));
			paramList.add(new BasicNameValuePair("longitude", longitude));
			paramList.add(new BasicNameValuePair("latitude", latitude));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(activity, URL.BaseInterface_App + "/app/UserHandler/UserShake2.ashx?method=GetShakeUserHistory", paramList));
		
	}
	/**
	 * 清除摇一摇的历史
	 */
	public static String ClearShakeHistory(Activity activity,String userId){
		ArrayList<NameValuePair> paramList = ToolsUtil.getPublicParams(activity);
		    String token = MD5Util.md5To32("ClearShakeUserHistory_"+userId+"");
			paramList.add(new BasicNameValuePair("userID", userId));
			paramList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(activity, URL.BaseInterface_App + "/app/UserHandler/UserShake2.ashx?method=ClearShakeUserHistory", paramList));
		
	}
	
	/**
	 * 摇一摇找人（带flag参数，以remark提交）
	 */
	public static String SharkPeople(int flag,Activity activity, String userid,
			String longitude, String latitude, String pid) {
		// Uses the same token formula as the other SharkPeople, but opens the connection directly
		// instead of using HttpUtil. No common parameters are added, and the method name goes in
		// the body rather than the address.
		String token = MD5Util.md5To32("ShakeFriend_"+userid+"");
		String path = URL.BaseInterface_App + "/App/UserHandler/UserShake2.ashx?";
		java.net.URL uri;
		try {
			uri = new java.net.URL(path);
			HttpURLConnection conn = (HttpURLConnection)uri.openConnection();		
			/***POST请求方式的设定**/
			conn.setDoInput(true);                    
			conn.setDoOutput(true);                  
			conn.setRequestMethod("POST");			//设置请求模式为POST
			conn.setUseCaches(false);				//不使用缓存
			// Redirects are not followed, so a redirect reply is read as is rather than chased to
			// its target.
			conn.setInstanceFollowRedirects(false);
			// Connect and read each give up after 5000 ms, which surfaces as an IOException that
			// the catch below turns into null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); //设置内容类型
			conn.connect();
			/**POST参数的设定**/
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// Values must be ASCII and free of &, = and spaces. They are joined without URL
			// encoding, and writeBytes keeps only the low eight bits of each char.
			String content = "method=ShakeFriend"+"&userID="+userid+"&longitude="+ longitude+ "&latitude=" + latitude + "&pids="+pid+"&token="+token +"&remark"+String.valueOf(flag);               
			dos.writeBytes(content);
			dos.flush();                          //清空缓存
			dos.close();                          //关闭DataOutputStream 
			//取得服务端的返回信息
			InputStream is = conn.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String temp = null;
			String result = "";
			// readLine drops line breaks, so a multi-line reply comes back joined into one line;
			// JSON text keeps its meaning because raw newlines cannot sit inside its strings.
			while(null != (temp = br.readLine())) {
				result = result+temp;
			}
			is.close();
			br.close();
			conn.disconnect();
			return JSONTokener(result);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after a malformed address or an I/O failure, including the timeouts; both
		// end in null.
		return null;
	}

	/**
	 * (新登陆方式)用户登录
	 * @param activity
	 * @param account
	 * @param password
	 * @param position
	 * @param cid
	 * @param token
	 * @param isAutoLogin
	 * @return
	 */
	public static String userLoginNew(Activity activity, String account,
			String password, String position, String cid,
			 String token,int isAutoLogin) {
		String path=URL.BaseInterface_App + "/app/UserHandler/UserAccount.ashx?";
		ArrayList<NameValuePair> paramList=ToolsUtil.getPublicParams(activity);
			paramList.add(new BasicNameValuePair("account", account));
			paramList.add(new BasicNameValuePair("password", password));
			try {
				// position is URL-encoded before it enters the list. Java requires every platform
				// to support UTF-8, so the catch is not expected to run.
				position=URLEncoder.encode(position, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			paramList.add(new BasicNameValuePair("position",position ));
			paramList.add(new BasicNameValuePair("pushClient",cid ));
			// Sends "14" when DensityUtil.isPad reports true and "8" otherwise.
			paramList.add(new BasicNameValuePair("loginFrom", DensityUtil.isPad(activity)?"14":"8"));
			paramList.add(new BasicNameValuePair("token", token));
			paramList.add(new BasicNameValuePair("remark", String.valueOf(isAutoLogin)));
			// mobileMode copies whatever value sits at index 6 of the list. What it holds
			// therefore depends on how many entries getPublicParams returns and in what order;
			// adding or moving any earlier entry changes what is sent here.
			paramList.add(new BasicNameValuePair("mobileMode", paramList.get(6).getValue()));
		return JSONTokener(HttpUtil.requestByPost(activity, path, paramList));
	}
	/**上传电子书视频（新接口）**/
	public static String uploadBookVedioFileNew(final Context context, final String fileName,final File movie,final File img,final String bookId,final String filetype,final CustomMultipartEntity.ProgressListener progressListener){
		// A LinkedHashMap keeps insertion order, so the video part is handed over before
		// Thumbnail.jpg.
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
		files.put(fileName,movie);
		files.put("Thumbnail.jpg", img);
		list.add(new BasicNameValuePair("toolType", "AppEbook"));
		list.add(new BasicNameValuePair("tempBookId", bookId));
		list.add(new BasicNameValuePair("contentType", filetype));
		list.add(new BasicNameValuePair("osType", "android"));
		list.add(new BasicNameValuePair("version", ToolsUtil.getVersionName(context)));
		// The upload token is the upper-case MD5 of UploadBookFile_ plus the book id, so id "9"
		// signs "UploadBookFile_9". The other upload helpers that sign use the same formula.
		String token = MD5Util.md5To32("UploadBookFile_"+bookId +"").toUpperCase();
		list.add(new BasicNameValuePair("token", token));
		Logger.e("", URL.BaseInterface_Ebook + "/EbookFileService.ashx?method=UploadBookFile&toolType=appEbook&bookId="+ bookId + "&contentType=" + filetype + "&token=" + token);
		String result = HttpUtil.requestByPostNew(context, URL.BaseInterface_Ebook + "/EbookFileService.ashx?method=UploadBookFile", list, files,progressListener);
		String[] uploadResult = ParserJson.getUploadResult(result);
		// One retry only: if the first field parsed from the reply is "-1", the same list, files
		// and listener are sent again. Whatever that second attempt returns is passed on, and the
		// listener sees the progress a second time.
		if (uploadResult[0].equals("-1")) {
			result = HttpUtil.requestByPostNew(context, URL.BaseInterface_Ebook + "/EbookFileService.ashx?method=UploadBookFile", list, files,progressListener);
		}
		return JSONTokener(result);
	}
	/**上传电子书视频**/
	public static String uploadBookVedioFile(Context context, String fileName, byte[] buffer,byte[] img,String tempbookid,String filetype) {
		// Byte-array version of uploadBookVedioFileNew. It sends the same fields without osType
		// and version, through the plain requestByPost with no progress callback.
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		LinkedHashMap<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		files.put(fileName, buffer);
		files.put("Thumbnail.jpg", img);
		list.add(new BasicNameValuePair("toolType", "AppEbook"));
		list.add(new BasicNameValuePair("tempBookId", tempbookid));
		list.add(new BasicNameValuePair("contentType", filetype));
		String token = MD5Util.md5To32("UploadBookFile_"+tempbookid +"").toUpperCase();
		list.add(new BasicNameValuePair("token", token));
		Logger.e("", URL.BaseInterface_Ebook + "/EbookFileService.ashx?method=UploadBookFile&toolType=appEbook&bookId="+ tempbookid + "&contentType=" + filetype + "&token=" + token);
		String result = HttpUtil.requestByPost(context, URL.BaseInterface_Ebook + "/EbookFileService.ashx?method=UploadBookFile", list, files);
		String[] uploadResult = ParserJson.getUploadResult(result);
		if (uploadResult[0].equals("-1")) {
			result = HttpUtil.requestByPost(context, URL.BaseInterface_Ebook + "/EbookFileService.ashx?method=UploadBookFile", list, files);
		}
		return JSONTokener(result);
	}
	/**上传电子书文件（新接口）**/
	public static String uploadBookFileNew(Context context, File f, String chapName, String bookId, String contentType, String author, String bookName,CustomMultipartEntity.ProgressListener listener) {
		// chapName, author and tempBookName are added only when non-empty; the single file is
		// keyed by its own name from File.getName.
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		HashMap<String, File> files = new HashMap<String, File>();
		files.put(f.getName(), f);
		if (!TextUtils.isEmpty(chapName))
			list.add(new BasicNameValuePair("chapName", chapName));
		if (!TextUtils.isEmpty(author))
			list.add(new BasicNameValuePair("author", author));
		if (!TextUtils.isEmpty(bookName))
			list.add(new BasicNameValuePair("tempBookName", bookName));

		list.add(new BasicNameValuePair("toolType", "AppEbook"));
		list.add(new BasicNameValuePair("tempBookId", bookId));
		list.add(new BasicNameValuePair("contentType", contentType));
		String token = MD5Util.md5To32("UploadBookFile_" + bookId + "").toUpperCase();
		list.add(new BasicNameValuePair("token", token));
		Logger.e("", URL.BaseInterface_Ebook + "/EbookFileService.ashx?method=UploadBookFile&toolType=appEbook&bookId=" + bookId + "&contentType=" + contentType + "&token=" + token);
		String result = HttpUtil.requestByPostNew(context, URL.BaseInterface_Ebook + "/EbookFileService.ashx?method=UploadBookFile", list, files,listener);
		String[] uploadResult = ParserJson.getUploadResult(result);
		if (uploadResult[0].equals("-1")) {
			result = HttpUtil.requestByPostNew(context, URL.BaseInterface_Ebook + "/EbookFileService.ashx?method=UploadBookFile", list, files,listener);
		}
		return JSONTokener(result);
	}
	
	/**发布**/
	public static String PublishArticle(Context context, MakeListEntity ml) {
		// ml.video must be set, since its bookId and videoName are read directly.
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("tempBookId",ml.video.bookId));
		String tempBookName = ml.video.videoName;
		// Names longer than 200 chars are cut to their first 200, so a 250-char title keeps chars
		// 0 to 199. The description field below still gets the full text.
		if(tempBookName != null && tempBookName.length() > 200){
			tempBookName = ml.video.videoName.substring(0,200);
		}
		list.add(new BasicNameValuePair("tempBookName",tempBookName));
		list.add(new BasicNameValuePair("description", ml.video.videoName)); 
		list.add(new BasicNameValuePair("categoryId", "0"));
		list.add(new BasicNameValuePair("viewRight", "free"));
		list.add(new BasicNameValuePair("osType","android"));
		list.add(new BasicNameValuePair("latitude", SharedUtil.getLatitude(context)));
		list.add(new BasicNameValuePair("longitude", SharedUtil.getLongitude(context)));
		String ver = ToolsUtil.getVersionName(context);
		// A null version name is sent as the literal text getNull.
		list.add(new BasicNameValuePair("appVersion", ver == null?"getNull":ver));
		// Music address and name are sent only when non-empty, each checked on its own.
		if(!TextUtils.isEmpty(ml.music)) list.add(new BasicNameValuePair("musicUrl", ml.music));
		if(!TextUtils.isEmpty(ml.musicName)) list.add(new BasicNameValuePair("musicName", ml.musicName));
		// Unlike the upload tokens, this one keeps the case MD5Util returns; it signs Publish_
		// plus the book id.
		String token = MD5Util.md5To32("Publish_"+ml.video.bookId +"");
		list.add(new BasicNameValuePair("token", token));
		String result = HttpUtil.requestByPost(context, URL.PublishArticle,list);
		return JSONTokener(result);
	}
	/**
	 * Uploads an imported article as one file named 0.html with contentType chap. zhuanfa is sent
	 * as zhuanFaObj only when non-empty.
	 */
	public static String uploadImportArticleFile(Context context, String tempBookName,byte[] buffer,String tempbookid,String imgs,String zhuanfa) {

		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();

		HashMap<String, byte[]> files = new HashMap<String, byte[]>();
		files.put("0.html", buffer);
		list.add(new BasicNameValuePair("osType","android"));
		list.add(new BasicNameValuePair("version", ToolsUtil.getVersionName(context)));
		list.add(new BasicNameValuePair("toolType", "AppEbook"));
		list.add(new BasicNameValuePair("tempBookName", tempBookName));
		list.add(new BasicNameValuePair("tempBookId", tempbookid));
		list.add(new BasicNameValuePair("contentType", "chap"));
		// One trailing comma is trimmed, so "a.jpg,b.jpg," is sent as "a.jpg,b.jpg". An empty
		// string is still sent, because the next check tests only for null.
		if(!TextUtils.isEmpty(imgs) && imgs.endsWith(",")){
			imgs = imgs.substring(0, imgs.length()-1);
		}
		if(imgs != null){
			list.add(new BasicNameValuePair("ImageUrls",imgs));
		}
		if(!TextUtils.isEmpty(zhuanfa)){
			list.add(new BasicNameValuePair("zhuanFaObj",zhuanfa));
		}
		String token = MD5Util.md5To32("UploadBookFile_"+tempbookid +"").toUpperCase();
		list.add(new BasicNameValuePair("token", token));
		Logger.e("", URL.BaseInterface_Ebook + "/EbookFileService.ashx?method=UploadBookFile&toolType=appEbook&tempBookId="+ tempbookid + "&contentType=chap" + "&token=" + token);
		String result = HttpUtil.requestByPost(context, URL.BaseInterface_Ebook + "/EbookFileService.ashx?method=UploadBookFile", list, files);
		// 重传
		String[] uploadResult = ParserJson.getUploadResult(result);
		if (uploadResult[0].equals("-1")) {
			result = HttpUtil.requestByPost(context, URL.BaseInterface_Ebook + "/EbookFileService.ashx?method=UploadBookFile", list, files);
		}
		return JSONTokener(result);
	}
	
	/**上传章节文本**/
	public static String uploadArticleVideoFile(Context context, String tempBookName, String intro,String periodId,byte[] buffer,String bookId,
			String ImageUrls, String VideoUrl, long videoDuration, String videoPic) {

		// Same chapter upload as uploadImportArticleFile, plus an optional intro and optional
		// video fields.
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		HashMap<String, byte[]> files = new HashMap<String, byte[]>();
		files.put("0.html", buffer);

		list.add(new BasicNameValuePair("osType","android"));
		list.add(new BasicNameValuePair("version", ToolsUtil.getVersionName(context)));
		TextUtils.isEmpty(periodId);
		if(!TextUtils.isEmpty(intro)){
			list.add(new BasicNameValuePair("intro", intro));
		}
		list.add(new BasicNameValuePair("toolType", "AppEbook"));
		list.add(new BasicNameValuePair("tempBookName", tempBookName));
		list.add(new BasicNameValuePair("tempBookId", bookId));
		list.add(new BasicNameValuePair("contentType", "chap"));
		if(!TextUtils.isEmpty(ImageUrls) && ImageUrls.endsWith(",")){
			ImageUrls = ImageUrls.substring(0, ImageUrls.length()-1);
		}
		if(ImageUrls != null){
			list.add(new BasicNameValuePair("ImageUrls", ImageUrls));
		}
		// The three video fields are sent together, and only when VideoUrl is non-empty.
		if (!TextUtils.isEmpty(VideoUrl)) {
			list.add(new BasicNameValuePair("videoUrl", VideoUrl));
			// Duration arrives in milliseconds and is sent in whole seconds by integer division,
			// so 95500 becomes "95" and anything under 1000 becomes "0".
			list.add(new BasicNameValuePair("videoDuration", videoDuration / 1000 + ""));
			list.add(new BasicNameValuePair("videoPic", videoPic));
		}
		String token = MD5Util.md5To32("UploadBookFile_"+bookId +"").toUpperCase();
		list.add(new BasicNameValuePair("token", token));
		Logger.e("", URL.BaseInterface_Ebook + "/EbookFileService.ashx?method=UploadBookFile&toolType=appEbook&tempBookId="+ bookId + "&contentType=chap" + "&token=" + token);
		//上传文本和图片
		String result = HttpUtil.requestByPost(context, URL.BaseInterface_Ebook + "/EbookFileService.ashx?method=UploadBookFile",list, files);
		// 重传
		String[] uploadResult = ParserJson.getUploadResult(result);
		if (uploadResult[0].equals("-1")) {

			result = HttpUtil.requestByPost(context, URL.BaseInterface_Ebook + "/EbookFileService.ashx?method=UploadBookFile",list, files);
		}
		return JSONTokener(result);
	}

	/**上传电子书文件**/
	public static String uploadBookFile(Context context, String fname, String chapName, byte[] b, String bookId, String contentType, String author, String bookName) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		HashMap<String, byte[]> files = new HashMap<String, byte[]>();
		files.put(fname, b);
		
		// Only chapter uploads carry osType, which joins android_ with the device UUID, and the
		// version name.
		if(contentType != null && contentType.equals("chap")){
			list.add(new BasicNameValuePair("osType", "android_" + ToolsUtil.getUUID(context)));
			list.add(new BasicNameValuePair("version", ToolsUtil.getVersionName(context)));
		}
		if (!TextUtils.isEmpty(chapName))
			list.add(new BasicNameValuePair("chapName", chapName));
		if (!TextUtils.isEmpty(author))
			list.add(new BasicNameValuePair("author", author));
		if (!TextUtils.isEmpty(bookName))
			list.add(new BasicNameValuePair("tempBookName", bookName));

		list.add(new BasicNameValuePair("toolType", "AppEbook"));
		list.add(new BasicNameValuePair("tempBookId", bookId));
		list.add(new BasicNameValuePair("contentType", contentType));
		String token = MD5Util.md5To32("UploadBookFile_"+bookId +"").toUpperCase();
		list.add(new BasicNameValuePair("token", token));
		String result = HttpUtil.requestByPost(context, URL.BaseInterface_Ebook + "/EbookFileService.ashx?method=UploadBookFile",list, files);
		// 重传
		String[] uploadResult = ParserJson.getUploadResult(result);
		if (uploadResult[0].equals("-1")) {
			result = HttpUtil.requestByPost(context, URL.BaseInterface_Ebook + "/EbookFileService.ashx?method=UploadBookFile",list, files);
		}
		return JSONTokener(result);
	}

	/**
	 * 上传图片或其他文件接口
	 * @param context
	 * @param fname
	 * @param b
	 * @param v
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String uploadFile(Context context, String fname, byte[] b, boolean v) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		HashMap<String, byte[]> files = new HashMap<String, byte[]>();
		files.put(fname, b);

		// The token is the upper-case MD5 of the fixed word android, the same for every call and
		// file; SmallPic is always 1 in this overload.
		String token = MD5Util.md5To32("android" + "").toUpperCase();
		list.add(new BasicNameValuePair("SmallPic", "1"));
		list.add(new BasicNameValuePair("token", token));
		list.add(new BasicNameValuePair("webSiteName", "android"));
		// Sets videoDirection=1 when v is true; otherwise the field is left out.
		if (v) {
			list.add(new BasicNameValuePair("videoDirection", "1"));
		}
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/CommonFileUpload.ashx?", list, files));
	}
	
	/**
	 * 上传用户的图片或其他文件 (userId: the uploader; v: a video taken upright)
	 */
	public static String uploadFile(Context context, String userId, String fname, byte[] b, boolean v) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		HashMap<String, byte[]> files = new HashMap<String, byte[]>();
		files.put(fname, b);

		// Adds the user id to the signed text and the body, so user "12" signs "android12".
		String token = MD5Util.md5To32("android" + userId).toUpperCase();
		list.add(new BasicNameValuePair("SmallPic", "1"));
		list.add(new BasicNameValuePair("userId", userId));
		list.add(new BasicNameValuePair("token", token));
		list.add(new BasicNameValuePair("webSiteName", "android"));
		if (v) {
			list.add(new BasicNameValuePair("videoDirection", "1"));
		}
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/CommonFileUpload.ashx?", list, files));
	}

	/**图片上传接口**/
	@SuppressLint("SimpleDateFormat")
	public static String uploadFile(Context context, String fname, byte[] b) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		HashMap<String, byte[]> files = new HashMap<String, byte[]>();
		files.put(fname, b);
		// The smallest variant: no SmallPic and no videoDirection, with the same fixed token as
		// the four-argument overload.
		String token = MD5Util.md5To32("android" + "").toUpperCase();
		list.add(new BasicNameValuePair("webSiteName", "android"));
		list.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/CommonFileUpload.ashx?", list, files));
	}

	/**
	 * 上传富文本并获取返回的字符串
	 */
	public static String getPasteHtml(Context context, String html) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		HashMap<String, byte[]> files = new HashMap<String, byte[]>();
		// Angle brackets and line breaks are removed and double quotes become &quot;. So <p
		// class="x">hi</p> is sent as p class=&quot;x&quot;hi/p. html must not be null.
		html = html.replace(">", "").replace("<", "").replace("\"", "&quot;").replace("\n", "");
		files.put("byte", html.getBytes());
		// The token signs the method name plus at most the first 100 chars of the cleaned text, so
		// for long input only its start affects the hash.
		String token = MD5Util.md5To32("ProcessHtmlTextToEbook_" + (html.length() > 100 ? html.substring(0,100):html ) + "").toUpperCase();
		list.add(new BasicNameValuePair("method", "ProcessHtmlTextToEbook"));
		list.add(new BasicNameValuePair("token", token));
		String result = HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/ArticleHandle.ashx?", list, files);
		Logger.e("", result);
		return JSONTokener(result);
	}

	/**
	 * 从文件添加热门文章
	 */
	public static String AddHotFromFile(Activity activity, String userId, String articleType, String content, byte[] html, byte[] img, String title) {
		// The image part is added only when img is non-null; no token or common parameters are
		// sent.
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		HashMap<String, byte[]> files = new HashMap<String, byte[]>();
		files.put("file.html", html);
		if (img != null) {
			files.put("image.jpg", img);
		}
		list.add(new BasicNameValuePair("userId", userId));
		list.add(new BasicNameValuePair("title",title));
		list.add(new BasicNameValuePair("device", "android"));
		list.add(new BasicNameValuePair("articleType", articleType));
		return JSONTokener(HttpUtil.requestByPost(activity, URL.BaseInterface_App + "/app/ArticleHandle.ashx?method=AddHotFromFile", list, files));
	}
	
	/**
	 * 上传日志
	 * @param context
	 * @param username
	 * @param fileByte
	 * @return
	 */
	public static String uploadLog(Context context, String username, byte[] fileByte) {
		String url = URL.BaseInterface_App + "/app/userhandler/UserEdit.ashx?method=UploadLog";
		// A null name becomes an empty string, so the key and token below never contain the text
		// null.
		if(username == null  || username.equals("")){
			username = "";
		}
		ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		HashMap<String, byte[]> files = new HashMap<String, byte[]>();
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// The file is named after the local time in yyyy-MM-dd HH:mm:ss form plus .txt, so two
		// uploads in the same second share a name.
		files.put(sdf.format(new Date(System.currentTimeMillis())) + ".txt",
				fileByte);
		String token = MD5Util.md5To32("UploadLog_" + username + "");
		paramsList.add(new BasicNameValuePair("UserId", username));
		paramsList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, url, paramsList, files));
	}
	
	/**
	 * 登记用户轨迹
	 */
	public static void UserActive(final String searchPlat, final String searchId,final String recordType,final Context context){
		try{
			// User id, coordinates and street all come from SharedUtil. Nothing is queued unless
			// both the user id and the longitude are present.
			final String userID = SharedUtil.getFriendId(context);
			String longitude = SharedUtil.getLongitude(context);
			String	latitude = SharedUtil.getLatitude(context);
			String street = ParserJson.getStreet(SharedUtil.getPosition(context));
			if(userID!=null && longitude!=null){
				String path = URL.BaseInterface_App + "/app/UserHandler/UserActive.ashx?method=RecordTrack";
				// Signs user, plat and product id joined by _, so "u1", "1" and "99" give
				// "RecordTrack_u1_1_99".
				String token = MD5Util.md5To32("RecordTrack_"+ userID + "_"+searchPlat +"_" + searchId + "");
				Map<String, String> map = new HashMap<String, String>();
				map.put("userID", userID);
				map.put("productPlat",searchPlat);
				map.put("productID", searchId);
				map.put("longitude", longitude);
				map.put("latitude", latitude);
				// Street is sent only when parsing the saved position yields a non-empty value.
				if (street!=null &&!"".equals(street)) {
					map.put("street", street);
				}
				map.put("trackType",recordType);
				map.put("token", token);
				
				// Volley calls back later. The reply counts as success when the first field from
				// getCreateGroupResult is "1", and then only a log line is written. Any exception
				// inside the handler is swallowed.
				SCApplication.mQueue.add(new PostResquest(map, Method.POST, path, new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try{
							String[] result = ParserJson.getCreateGroupResult(NetUtil.JSONTokener(arg0));
							if(arg0!=null && result!=null && result[0].equals("1")){
								StringBuffer message = new StringBuffer();
								if(searchPlat.equals("1")){
									message.append("");
								}else{
									message.append("");
								}
								if(recordType.equals("0")){
									message.append("");
								}else if(recordType.equals("1")){
									message.append("");
								}else if(recordType.equals("2")){
									message.append("");
								}else if(recordType.equals("3")){
									message.append("");
								}else if(recordType.equals("4")){
									message.append("");
								}else if(recordType.equals("5")){
									message.append("");
								}
								Logger.d("",message.toString()+"");
								Logger.i("NetUtil", "");
								
							}
						}catch(Exception e){
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Volley errors are only logged, and only when they carry a message.
						if(arg0!=null&&arg0.getMessage()!=null){
							Logger.e("NetUtil", arg0.getMessage());
						}
					}
				}));
			}
		}catch(Exception e){
			// A failure while reading SharedUtil or building the request is printed and goes no
			// further, so the caller gets no signal.
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据产品版本号，ID，判断产品是否被收藏
	 * @param context
	 * @param pPlat
	 * @param pID
	 * @param userID
	 * @return
	 */
	public static String isCollect(Context context, String pPlat, String pID,String userID) {
		// The collection calls post to the same Collection.ashx address and choose the action with
		// the method field. The token joins that method name with the ids, so plat "1", id "55"
		// and user "u9" sign "IsCollection_1_55_u9".
		ArrayList<NameValuePair> publicParams = ToolsUtil.getPublicParams(context);
		publicParams.add(new BasicNameValuePair("method", "IsCollection"));
		publicParams.add(new BasicNameValuePair("platCode", pPlat));
		publicParams.add(new BasicNameValuePair("productID", pID));
		publicParams.add(new BasicNameValuePair("userID", userID));
		String token=MD5Util.md5To32("IsCollection_"+pPlat+"_"+pID+"_"+userID+"");
		publicParams.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/App/CollectionHandler/Collection.ashx", publicParams));
	}

	/**
	 * 添加收藏
	 * @param context
	 * @param code
	 * @param pid
	 * @param userID
	 * @return
	 */
	public static String addCollect(Context context, String code, String pid,String userID) {
		ArrayList<NameValuePair> publicParams = ToolsUtil.getPublicParams(context);
		publicParams.add(new BasicNameValuePair("method", "AddCollection"));
		publicParams.add(new BasicNameValuePair("platCode", code));
		publicParams.add(new BasicNameValuePair("productID", pid));
		publicParams.add(new BasicNameValuePair("userID", userID));
		String token=MD5Util.md5To32("AddCollection_"+code+"_"+pid+"_"+userID+"");
		publicParams.add(new BasicNameValuePair("token", token));
		
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/App/CollectionHandler/Collection.ashx", publicParams));
	}
	
	/**
	 * 删除收藏
	 * @param context
	 * @param code
	 * @param pid
	 * @param userID
	 * @return
	 */
	public static String deleteCollect(Context context, String code, String pid,String userID) {
		ArrayList<NameValuePair> publicParams = ToolsUtil.getPublicParams(context);
		// The action is DeleteCollection2, and the token prefix must carry that same name for the
		// hash to match.
		publicParams.add(new BasicNameValuePair("method", "DeleteCollection2"));
		publicParams.add(new BasicNameValuePair("platCode", code));
		publicParams.add(new BasicNameValuePair("productID", pid));
		publicParams.add(new BasicNameValuePair("userID", userID));
		String token=MD5Util.md5To32("DeleteCollection2_"+code+"_"+pid+"_"+userID+"");
		publicParams.add(new BasicNameValuePair("token", token));
		
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/App/CollectionHandler/Collection.ashx", publicParams));
	}
	
	/**
	 * 获取收藏列表
	 * @param context
	 * @param userID
	 * @param pageSize
	 * @param pageIndex
	 * @return
	 */
	public static String getCollectList(Context context, String userID,String pageSize,String pageIndex) {
		ArrayList<NameValuePair> publicParams = ToolsUtil.getPublicParams(context);
		publicParams.add(new BasicNameValuePair("method", "GetCollectionList"));
		publicParams.add(new BasicNameValuePair("userID", userID));
		publicParams.add(new BasicNameValuePair("pageSize", pageSize));
		publicParams.add(new BasicNameValuePair("pageIndex", pageIndex));
		// Paging values are sent, but only the user id is signed.
		String token=MD5Util.md5To32("GetCollectionList_"+userID+"");
		publicParams.add(new BasicNameValuePair("token", token)); 
		
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/App/CollectionHandler/Collection.ashx", publicParams));
	}
	
	/**
	 * 获取赠送直播课直播课
	 * @param context
	 * @param bookid
	 * @param platNum
	 * @param userId
	 * @param token
	 * @return
	 */
	public static String getLiveCourse(Context context, String bookid,String platNum,String userId,String token) {
		// Builds a GET address by hand, and no value is URL-encoded. Paging is fixed to page 0
		// with 15 items, DayDiff 0 and datatype thtml, and userid is added only when non-empty.
		// URL.GetLiveCourse must already hold a query, since every field starts with &.
		StringBuffer url = new StringBuffer();
		url.append(URL.GetLiveCourse);
		url.append("&BookId=");
		url.append(bookid);
		url.append("&PlatNum=");
		url.append(platNum);
		url.append("&Token=");
		url.append(token);
		url.append("&DayDiff=0");
		url.append("&PageIndex=0");
		url.append("&PageSize=15");
		url.append("&datatype=thtml");
		url.append("&isapp=1");
		url.append("&ClientType=android");
		if(!TextUtils.isEmpty(userId)) url.append("&userid="+userId);
		
		return JSONTokener(HttpUtil.requestByGet(context, url.toString()));
	}
	/**
	 * 卸载APP
	 * @param context
	 * @param VersionName
	 * @param osType
	 * @param UUID
	 * @param token
	 * @return
	 */
	public static String uninstall(Context context,String VersionName, String osType,String UUID,String token) {
		// No common parameters are sent; the caller's UUID goes under phoneType and the caller
		// supplies the token.
		ArrayList<NameValuePair> publicParams = new ArrayList<NameValuePair>();
		publicParams.add(new BasicNameValuePair("VersionName",VersionName));
		publicParams.add(new BasicNameValuePair("osType", osType));
		publicParams.add(new BasicNameValuePair("phoneType",UUID));
		publicParams.add(new BasicNameValuePair("", "1"));
		publicParams.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/UserHandler/UserActive.ashx?method=AppUninstall", publicParams));
	}
	/**
	 * 初始化 跳过登录
	 */
	public static void TouristLogin(final Context mContext) {
		// Logs in a guest account keyed by the device: openID is ToolsUtil.getUUID and openType is
		// 3. The string from ToolsUtil.getMobileStr fills nickName, mobile and password alike.
		final String  mobile = ToolsUtil.getMobileStr();
		String pos = SharedUtil.getPosition(mContext);
		String pushcl = SharedUtil.getPushClient(mContext);
		// With no saved position, a default JSON with zero coordinates and blank place fields is
		// used.
		if (pos == null || pos.equals("")) {
			pos = "{\"longitude\":\"0\",\"latitude\":\"0\",\"country\":\"\",\"province\":\"\",\"city\":\"\",\"countyArea\":\"\",\"street\":\"\"}";
		}
		try {
			// Only the position is URL-encoded before going into the map; pushClient is sent as
			// its raw JSON text.
			pos = URLEncoder.encode(pos, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// With no saved push client, a JSON with blank token and ids is sent instead.
		if (pushcl == null || pushcl.equals("")) {
			pushcl = "{\"appleToken\":\"\",\"baiduUserID\":\"\",\"baiduChannelID\":\"\"}";
		}
		final String cid = pushcl;
//		取用户的UUID   用来标识同一用户
		final String qqopenId = ToolsUtil.getUUID(mContext);
		// Signs MobileOpenLogin_ plus the device UUID, which is also sent as openID and pushToken.
		String token = MD5Util.md5To32("MobileOpenLogin_" + qqopenId + "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("openID", qqopenId);
		map.put("openType", "3");
		map.put("nickName", mobile);
		map.put("mobile", mobile);
		map.put("password", mobile);
		map.put("position", pos);
		map.put("pushClient", cid);
		map.put("loginFrom", DensityUtil.isPad(mContext)?"14":"8");
		map.put("token", token);
		map.put("mobileMode", ToolsUtil.getPhoneType());
		map.put("pushToken", ToolsUtil.getUUID(mContext));
		map.put("appVesion", ToolsUtil.getVersionName(mContext));
		PostResquest.LogURL("", URL.MobileOpenLogin, map, "自动注册游客账号");
		SCApplication.mQueue.add(new PostResquest(map, Method.POST,
				URL.MobileOpenLogin, new Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						UserBean user = ParserJson.userOtherParser(NetUtil
								.JSONTokener(arg0));
						// Success needs a parsed user whose run number is 1. The guest flag, open
						// type, ids, key, nickname and head picture are then saved through
						// SharedUtil. Observers of the sc_new_download URI are notified and
						// loginHuanxin runs. Any other reply only logs the phone string.
						if (user != null && user.getRun_number() == 1) {
							// 登录成功
							SharedUtil.setTourist(mContext, true);
							SharedUtil.setOpenType(mContext, "3");
							SharedUtil.setOpenId(mContext, qqopenId);
							SharedUtil.setUserKey(mContext, user.getUser_key());
							SharedUtil.setUserId(mContext, user.getUserId());
							SharedUtil.setTkUserId(mContext, user.getTkUserid());
							SharedUtil.setNickName(mContext,
									user.getNickName());
							SharedUtil.setFriendId(mContext,
									user.getFriendId());
							SharedUtil.setHeadPic(mContext, user.getHeadpic());
							mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_download"), null);
							// 登录后保存TKuid
							SharedPreferences sp = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
							// The TK user id is also written under user_id in the separate
							// user_info preferences; commit writes it to storage before returning.
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("user_id", user.getTkUserid());
							editor.commit();
							Logger.i("", ""+user.getNickName()+"");
							loginHuanxin(mContext);
						}else{
							Logger.i("", ""+mobile+"");
						}
						
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Logger.i("", ""+mobile+"");
					}
				}));

	}

	/**
	 * Only calls ToolsUtil.refreshMyCoupon; TouristLogin runs it after saving the guest account.
	 */
	public static void loginHuanxin(Context context) {
//		请求我的优惠券
		ToolsUtil.refreshMyCoupon(context);
	}
	/**
	 * 連接網絡訪問HTML
	 * @param htmlUrl
	 * @return
	 */
	public static String getHtmlStr(String htmlUrl){
		// Returns the body decoded as UTF-8 only for a 200 response. Any other status, or any
		// exception such as a connect timeout after 6000 ms, gives null.
		try{
			java.net.URL url = new java.net.URL(htmlUrl);//将网络地址封装成URL对象
			HttpURLConnection conn =(HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(6000);   //设定连接的超时时间
			conn.setRequestMethod("GET");	//设定请求方式为GET
			int code = conn.getResponseCode();     //获取服务器返回的响应码
			if(code==200){
				/**响应码为200时从输入流中得到信息**/
				byte[] resByte = readStream(conn.getInputStream());  //readStream方法为自定义方法
				/* 最后将得到的二进制数据按utf-8转成String */
				 String res = new String(resByte,"utf-8"); 
				return res;
			}
		}catch(Exception e){
			e.printStackTrace();

		}
		return null;

	}
	/**
	 * Copies the stream into memory in 1024-byte chunks until read returns -1, writing only len
	 * bytes each time because a read can return fewer than the buffer holds. The input is closed
	 * here, so the caller must not reuse it.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception{
	    /**设定一个缓冲区**/
		byte[] bu = new byte[1024]; 
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		/**定义临时变量**/
		int len = 0;                    
		/**inStream.read(bu)读取一次以后指针就移到下一位置了**/
		while((len = inStream.read(bu)) != -1){
			outStream.write(bu, 0, len);
		}
		inStream.close();
		outStream.close();
		/**outStream.toByteArray()将字节数组流转换为字节数组**/
		return outStream.toByteArray();
	} 
	
	/**
	 * 获取加密后的视频链接地址
	 * @param activity
	 * @param chapUid
	 * @param isKouyue
	 * @return
	 */
	public static String GetChapVideoSafeUrl(Activity activity,String chapUid,boolean isKouyue) {
		// isKouyue picks URL.GetChapVideoSafeUrl_New instead of URL.GetChapVideoSafeUrl. The body
		// and the token, MD5 of GetChapVideoSafeUrl_ plus the chapter id, are the same for both.
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("chapUID", chapUid));
		String token = MD5Util.md5To32("GetChapVideoSafeUrl_"+ chapUid + "");
		paramList.add(new BasicNameValuePair("token", token));
		String urlUse = URL.GetChapVideoSafeUrl;
		//口语E 取到的是新接口数据
		if(isKouyue)
			urlUse = URL.GetChapVideoSafeUrl_New;
		
		return JSONTokener(HttpUtil
				.requestByPost(activity, urlUse,
						paramList));
	}
	
	 /**
	  * 检查app签名是否合法，是返回true，否则返回false
	  * @param context
	  * @return
	  */
	 public static boolean SignLog(Context context){
		 // Sends the trimmed certificate text from SignCheck.getCer. Returns true only when the
		 // reply is JSON with an illegal field set to true; a missing field, a null or non-JSON
		 // reply, or any exception returns false.
		 try{
			 ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			 SignCheck sSign = new SignCheck(context);
			 String appSign = sSign.getCer().trim();
			 paramsList.add(new BasicNameValuePair("appSign", appSign));
			 
			 String result = HttpUtil.requestByPost(context,
					 URL.BaseInterface_App + "/StudyHistory/EbookStudyRecord.ashx?Method=SignLog",
						paramsList);
			 JSONObject objRes = new JSONObject(NetUtil.JSONTokener(result));
			 return objRes.has("illegal")&&objRes.getBoolean("illegal");
		 }catch (Exception e) {
			 e.printStackTrace();
		}
		 return false;
	 }
	 /**
	  * Syncs followed categories for the stored friend id, using the per-user local key
	  * isSubmitFollow_ plus that id. With no user id nothing happens. With no pending local value,
	  * the server list is fetched and saved through setFollowClass. With a pending value, it is
	  * posted as ids and cleared once the server accepts it.
	  */
	 public static void submitFollow(final Context mContext) {
			try {
				final String userId = SharedUtil.getFriendId(mContext);
				String json = SharedUtil.getLocalJson(mContext ,"isSubmitFollow_"+userId);
				if(TextUtils.isEmpty(json) || TextUtils.isEmpty(userId)){
					if(TextUtils.isEmpty(userId))
						return ;
					Map<String, String> params = new HashMap<String, String>();
					params.put("method","getUserCategory");
					params.put("userId",userId);
					
					SCApplication.mQueue.add(new PostResquest(params,
							Method.POST, URL.RecommCategory, new Listener<String>() {

								@Override
								public void onResponse(String arg0) {
									// A missing result field reads as -1, so only a positive
									// result stores the returned list.
									if(JsonUtil.getJsonValue(arg0, "result",-1) > 0){
										JSONArray arr = JsonUtil.getJsonArray(arg0, "list");
										SharedUtil.setFollowClass(mContext,arr);
									}
								}
							}, null));
				}else{
					if("".equals(json))
						json = "";
					Map<String, String> params = new HashMap<String, String>();
					params.put("method","setUserCategory");
					params.put("userId",userId);
					params.put("ids", json);
					SCApplication.mQueue.add(new PostResquest(params,
							Method.POST, URL.RecommCategory, new Listener<String>() {
								@Override
								public void onResponse(String arg0) {
									// The local value is cleared only on a positive result, so a
									// failed post leaves it in place for the next call to send
									// again.
									if(JsonUtil.getJsonValue(arg0, "result",-1) > 0){
										SharedUtil.setLocalJson(mContext ,"isSubmitFollow_"+userId, "");
									}
								}
							}, null));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	public static String UpUserHead(Activity activity, byte[] pic) {
		return null;
	}
	/** 勘误反馈已读标记（与 pushUserFeedBack 同形，地址为勘误的已读接口） */
	public static void pushEBookFeedBack(Context context,String id,String userId){
		Map<String, String> param = new HashMap<String, String>();
		param.put("", id);
		param.put("userId", userId);
		PostResquest.LogURL("", URL_ERROR_YIDU, param, "勘误反馈标记已读"+id);
		SCApplication.mQueue.add(new PostResquest(param, Method.POST, URL_ERROR_YIDU, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				Logger.i("标记已读接口返回", JSONTokener(arg0));
			}
		}, null));
	}

	/** 明日免费电子书 */
	public static String freeNextDayBook(Context context){
		// A plain GET of URL_FREE_NEXT_DAY with no common parameters, returned through
		// JSONTokener.
		return JSONTokener(HttpUtil.requestByGet(context, URL_FREE_NEXT_DAY));
	}

	/** 全套资料下的所有书 */
	public static String qtbook(Context context,String bookId,String user_key){
		// Same body as VedioDetail; only the address differs.
		ArrayList<NameValuePair> paramsList = ToolsUtil.getPublicParams(context);
		paramsList.add(new BasicNameValuePair("book_id", bookId));
		paramsList.add(new BasicNameValuePair("user_key", user_key));
		return JSONTokener(HttpUtil.requestByPost(context, URL_QTBOOK, paramsList));
	}

	/** 全套资料下的所有视频 */
	public static String VedioDetail(Context context,String bookId,String user_key){
		ArrayList<NameValuePair> paramsList = ToolsUtil.getPublicParams(context);
		paramsList.add(new BasicNameValuePair("book_id", bookId));
		paramsList.add(new BasicNameValuePair("user_key", user_key));
		return JSONTokener(HttpUtil.requestByPost(context, URL_SCVedio + "?method=video", paramsList));
	}

	/** 电子书分类-下一级 */
	public static String bookMoreClass(Context context,String id){
		// The parent class id goes under main, and isIos is always 0 here.
		ArrayList<NameValuePair> paramsList = ToolsUtil.getPublicParams(context);
		paramsList.add(new BasicNameValuePair("main", id));
		paramsList.add(new BasicNameValuePair("isIos", "0"));
		return JSONTokener(HttpUtil.requestByPost(context, URL.book_class, paramsList));
	}

	/** 附近学友（按位置） */
	public static String getFriendsByPosition(Context context,String longitude,String latitude,String myLog,String myLat,
			String radius,String pageIndex,String pageSize,String token,String userID){
		// Both coordinate pairs, the radius and the paging values are passed through as the
		// caller's strings, along with a caller-supplied token.
		ArrayList<NameValuePair> paramsList = ToolsUtil.getPublicParams(context);
		paramsList.add(new BasicNameValuePair("longitude", longitude));
		paramsList.add(new BasicNameValuePair("latitude", latitude));
		paramsList.add(new BasicNameValuePair("myLog", myLog));
		paramsList.add(new BasicNameValuePair("myLat", myLat));
		paramsList.add(new BasicNameValuePair("radius", radius));
		paramsList.add(new BasicNameValuePair("pageIndex", pageIndex));
		paramsList.add(new BasicNameValuePair("pageSize", pageSize));
		paramsList.add(new BasicNameValuePair("token", token));
		paramsList.add(new BasicNameValuePair("userID", userID));
		return JSONTokener(HttpUtil.requestByPost(context, URL.ByPosition, paramsList));
	}

	/** 手机号一键注册 */
	public static String userRegNew(Activity activity,String mobile,String position,String pushClient,String loginFrom,String token){
		// The token is supplied by the caller; position and pushClient are sent as given, with no
		// encoding here.
		ArrayList<NameValuePair> paramsList = ToolsUtil.getPublicParams(activity);
		paramsList.add(new BasicNameValuePair("mobile", mobile));
		paramsList.add(new BasicNameValuePair("position", position));
		paramsList.add(new BasicNameValuePair("pushClient", pushClient));
		paramsList.add(new BasicNameValuePair("loginFrom", loginFrom));
		paramsList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(activity, URL.MobileUserRegister, paramsList));
	}

	/** 第三方登录（mobile、password 可为空） */
	public static String userOtherLoginNew(Activity activity,String openType,String openID,String nickName,String position,
			String pushClient,String loginFrom,String token,String mobile,String password){
		ArrayList<NameValuePair> paramsList = ToolsUtil.getPublicParams(activity);
		paramsList.add(new BasicNameValuePair("openID", openID));
		paramsList.add(new BasicNameValuePair("openType", openType));
		paramsList.add(new BasicNameValuePair("nickName", nickName));
		// Null mobile or password is sent as an empty string, so both keys are always present.
		paramsList.add(new BasicNameValuePair("mobile", mobile == null ? "" : mobile));
		paramsList.add(new BasicNameValuePair("password", password == null ? "" : password));
		paramsList.add(new BasicNameValuePair("position", position));
		paramsList.add(new BasicNameValuePair("pushClient", pushClient));
		paramsList.add(new BasicNameValuePair("loginFrom", loginFrom));
		paramsList.add(new BasicNameValuePair("token", token));
		return JSONTokener(HttpUtil.requestByPost(activity, URL.MobileOpenLogin, paramsList));
	}

	/** 新浪微博用户信息 */
	public static String users_show(Context context,String access_token,String uid){
		// URL.show_json is joined directly to access_token=, so it must already end where a query
		// field can start.
		return JSONTokener(HttpUtil.requestByGet(context, URL.show_json + "access_token=" + access_token + "&uid=" + uid));
	}

	/** 关于 */
	public static String about(Context context){
		// Posts an empty list, so not even the common parameters are sent; help below does the
		// same.
		return JSONTokener(HttpUtil.requestByPost(context, URL.about, new ArrayList<NameValuePair>()));
	}

	/** 帮助 */
	public static String help(Context context){
		return JSONTokener(HttpUtil.requestByPost(context, URL.help, new ArrayList<NameValuePair>()));
	}

	/** 免费电子书（题库）列表 */
	public static String getFree(Context context,int pageIndex,int pageSize){
		ArrayList<NameValuePair> paramsList = ToolsUtil.getPublicParams(context);
		paramsList.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		paramsList.add(new BasicNameValuePair("pageIndex", String.valueOf(pageIndex)));
		// The token signs page index then size, joined by _ with a fixed tail, so index 1 and size
		// 20 sign GetFree_1_20_ followed by that tail. The fields are added in the opposite order,
		// which does not affect the hash.
		paramsList.add(new BasicNameValuePair("token", MD5Util.md5To32("GetFree_" + pageIndex + "_" + pageSize + "_" + "SIGN_SALT_PLACEHOLDER")));
		return JSONTokener(HttpUtil.requestByPost(context, URL.GetFree, paramsList));
	}

	/** 1元电子书（题库）列表 */
	public static String getOneYuan(Context context,int pageIndex,int pageSize){
		ArrayList<NameValuePair> paramsList = ToolsUtil.getPublicParams(context);
		paramsList.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		paramsList.add(new BasicNameValuePair("pageIndex", String.valueOf(pageIndex)));
		// Same scheme as getFree under the Get1Yuan_ prefix, with its own fixed tail after the
		// page values.
		paramsList.add(new BasicNameValuePair("token", MD5Util.md5To32("Get1Yuan_" + pageIndex + "_" + pageSize + "_SALT_PLACEHOLDER")));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/ProductHandler/ProductQuery.ashx?method=Get1Yuan", paramsList));
	}

	/** 浏览记录（同步，返回结果） */
	public static String UserActive(Context context,String userID,String productPlat,String productID,String longitude,
			String latitude,String street,String trackType){
		// Synchronous counterpart of the four-argument UserActive, using the same RecordTrack
		// method and token formula. Here the caller supplies every value, and street is sent even
		// when empty.
		ArrayList<NameValuePair> paramsList = ToolsUtil.getPublicParams(context);
		paramsList.add(new BasicNameValuePair("userID", userID));
		paramsList.add(new BasicNameValuePair("productPlat", productPlat));
		paramsList.add(new BasicNameValuePair("productID", productID));
		paramsList.add(new BasicNameValuePair("longitude", longitude));
		paramsList.add(new BasicNameValuePair("latitude", latitude));
		paramsList.add(new BasicNameValuePair("street", street));
		paramsList.add(new BasicNameValuePair("trackType", trackType));
		paramsList.add(new BasicNameValuePair("token", MD5Util.md5To32("RecordTrack_"+ userID + "_"+productPlat +"_" + productID + "")));
		return JSONTokener(HttpUtil.requestByPost(context, URL.BaseInterface_App + "/app/UserHandler/UserActive.ashx?method=RecordTrack", paramsList));
	}

	/** 试卷答题卡 */
	public static String getAnswerSheetData(Context context,String paperID,String paperType){
		// Posts paper id and type with the common parameters to URL.QuePlanPractice_v2; no token
		// is added.
		ArrayList<NameValuePair> paramsList = ToolsUtil.getPublicParams(context);
		paramsList.add(new BasicNameValuePair("paperID", paperID));
		paramsList.add(new BasicNameValuePair("paperType", paperType));
		return JSONTokener(HttpUtil.requestByPost(context, URL.QuePlanPractice_v2, paramsList));
	}
}
