/*
 * Acts only as a URI namespace for change notifications: it stores no data, and every query,
 * insert, update and delete call returns null or zero. getUri turns one of the key strings below
 * into a content URI. Other classes register content observers on those URIs, for example
 * BasePermissionActivity.bindContentObserver. Because registering and notifying both build the URI
 * through getUri, the same key always yields the same string, and that is what lets them match.
 */
package com.alrovia.observer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

//这个是用来进行更新UI的
public class MyContentProvider extends ContentProvider {

	//用来将唯一标志符以字符串的方式指定
	private static final String AUTHORITY="com.alrovia.observer.MyContentProvider";
	
	private static final String SCHEME="content";
	//用来匹配Uri的一个类  
	private static final UriMatcher matcher =new UriMatcher(UriMatcher.NO_MATCH);
	
	//data1本来是用来定义数据库列的可用这里代替
	public static final String newUserLogin="sc_new_user_login";
	/**
	 * Each key is used as the single path segment of a URI from getUri, so a key's text must stay
	 * the same for everything that observes or notifies it.
	 */
	public static final String newFriendMessage="sc_new_friendmessage";//当有新朋友加群时的消息
	public static final String newPush="sc_new_push";//新的消息推送
	public static final String newDownLoad="sc_new_download";//新的下载
	public static final String newLoginUrl="sc_login_url";
	public static final String tikuUpdateState="sc_tiku_update_state";//题库更新状态更新
	public static final String tikuUpdateProgress="sc_tiku_update_progress";//题库更新进度更新
	public static final String newPassword="sc_new_password";//用户赚钱修改密码
	public static final String newEbook="sc_new_ebook_down";//新的电子书下载
	public static final String wxPayFinish="sc_new_wx_pay_finish";//微信支付成功
	public static final String wxPayUnknown="sc_new_wx_pay_unknown";//新的微信支付未知状态
	public static final String bundleDown="sc_bundle_state";//有道理题下载 状态
	public static final String editChange="sc_new_edit_change";//题目编辑刷新
	public static final String changeCategoryId="sc_classid_change";//更换课本分类id
	public static final String changeCoverPic="sc_bookcover_change";//更换课本封面
	public static final String changeChapUrl="sc_bookchap_change";//更换课本资源路径
	public static final String changeArticleUrl="sc_article_change";//更换课本的文章路径
	public static final String publishSuccess="sc_publish_success";//创作发布成功
	public static final String downloadTexture="sc_download_texture";//下载课本
	public static final String newVideoDownLoad="sc_video_down";//新的(添加的)视频下载
	public static final String newVideoDownLoadProgress="sc_video_down_progress";//视频下载进度
	public static final String sdkAvailableChange="sc_um_sdk_change";//是否可以使用sdk
	public static final String newMessage="sc_new_message";//收到新消息
	public static final String tkDownState="sc_new_tikudown_state";//题库下载新状态
	public static final String tkDownProgress="sc_new_tikudown_stateandprogress";//题库下载新状态+进度
	public static final String newCoupon="sc_new_coupon";//收到新优惠劵
	public static final String tokenTimeOut="sc_um_token_timeout";//收到token失效

	static {
		
		//给在这里添加respond标志位
		matcher.addURI(AUTHORITY, newUserLogin, 0);
		// Every pattern is given code 0, so a successful match shows only that the URI is one of
		// these keys, not which one.
		matcher.addURI(AUTHORITY, newFriendMessage, 0);
		matcher.addURI(AUTHORITY, newPush, 0);
		matcher.addURI(AUTHORITY, newDownLoad, 0);
		matcher.addURI(AUTHORITY, newLoginUrl, 0);
		matcher.addURI(AUTHORITY, tikuUpdateState, 0);
		matcher.addURI(AUTHORITY, tikuUpdateProgress, 0);
		matcher.addURI(AUTHORITY, newPassword, 0);
		matcher.addURI(AUTHORITY, newEbook, 0);
		matcher.addURI(AUTHORITY, wxPayFinish, 0);
		matcher.addURI(AUTHORITY, wxPayUnknown, 0);
		matcher.addURI(AUTHORITY, bundleDown, 0);
		matcher.addURI(AUTHORITY, editChange, 0);
		matcher.addURI(AUTHORITY, changeCategoryId, 0);
		matcher.addURI(AUTHORITY, changeCoverPic, 0);
		matcher.addURI(AUTHORITY, changeChapUrl, 0);
		matcher.addURI(AUTHORITY, changeArticleUrl, 0);
		matcher.addURI(AUTHORITY, publishSuccess, 0);
		matcher.addURI(AUTHORITY, downloadTexture, 0);
		matcher.addURI(AUTHORITY, tkDownState, 0);
		matcher.addURI(AUTHORITY, tkDownProgress, 0);
		
	}
	
	//可以直接在main里面用到进而来映射Uri中的数据对不对接
	public static Uri getUri(String column){
		
		Uri uri = new Uri.Builder().authority(AUTHORITY).path(column).scheme(SCHEME).build();
		
		return uri;
		
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Nothing is stored, so no rows are ever reported as deleted.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is declared for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Nothing is inserted, so no row URI is returned.
		return null;
	}

	@Override
	public boolean onCreate() {
		// Returning true reports a successful load; no setup is needed because the provider holds
		// no state.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		//不需要我们进行内容的获取，而是一个忘Uri里面插入相对应的值就行了
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Nothing is stored, so no rows are ever reported as updated.
		return 0;
	}
	
}
