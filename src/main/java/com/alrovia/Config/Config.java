package com.alrovia.Config;

import android.net.Uri;

/**
 * Every member is static and final, so nothing here depends on an instance or changes at run time.
 */
public class Config {
	public static final Uri newDownLoad = Uri.parse("content://sc_new_download");//有新的下载
	public static final Uri newUserLogin = Uri.parse("content://sc_new_user_login");//最新的用户登录
	public static final Uri newMessage = Uri.parse("content://sc_new_message");//最新的消息
	public static final Uri newFriendMessage = Uri.parse("content://sc_new_friendmessage");//最新的对话消息
	public static final Uri newBirthday = Uri.parse("content://sc_new_birthday");//出生日期
	public static final Uri newPhoto = Uri.parse("content://sc_new_photo");//头像
	public static final Uri backClick = Uri.parse("content://sc_new_baclclick");//后退
	public static final Uri newPassword = Uri.parse("content://sc_new_password");//密码
	public static final Uri newClick = Uri.parse("content://sc_new_click");//点击事件
	public static final Uri newSearch = Uri.parse("content://sc_new_voice");//录音
	public static final Uri newInput = Uri.parse("content://sc_new_input");//选择签名等
	public static final Uri newPic = Uri.parse("content://sc_new_pic");//查看大照片
	public static final Uri newSpeek = Uri.parse("content://sc_new_speek");//语音
	public static final Uri newHeadPic = Uri.parse("content://sc_new_head_pic");//查看大头像
	public static final Uri newEbook = Uri.parse("content://sc_new_ebook_down");//电子书下载结束
	public static final Uri newTiku = Uri.parse("content://sc_new_tiku_down");//题库下载结束
	public static final Uri newTkDownLoad = Uri.parse("content://sc_new_tk_download");//登录后刷新题库下载列表
	public static final Uri newRegisterLogin = Uri.parse("content://sc_new_register_login");//一键注册后登录
	
	/**
	 * These three use distinct authorities, so a success, an unknown result and a recharge never
	 * share a URI.
	 */
	public static final Uri wxPaySuccess = Uri.parse("content://sc_new_wx_pay_success");//微信支付成功
	public static final Uri wxPayUnknown = Uri.parse("content://sc_new_wx_pay_unknown");//微信支付 UNKNOWN
	public static final Uri recharge = Uri.parse("content://sc_new_recharge_success");//充值成功
	
	/**
	 * Progress and state use separate authorities, so the two can be told apart by URI alone.
	 */
	public static final Uri tikuUpdateProgress = Uri.parse("content://sc_tiku_update_progress");//题库更新进度
	public static final Uri tikuUpdateState = Uri.parse("content://sc_tiku_update_state");//题库更新状态
	
	public static final Uri newMainTheme = Uri.parse("content://sc_main_theme");//切换主题
	public static final Uri newCollect = Uri.parse("content://sc_collection");//收藏
	public static final Uri newLoginUrl = Uri.parse("content://sc_login_url");//登录地址
	
	public static final Uri bundleDown = Uri.parse("content://sc_bundle_state");
	public static final Uri editChange = Uri.parse("content://sc_new_edit_change");
	
	public static final String URL_FEEDBACK = "http://www.feedback-portal.example/Topper/Ajax/AppFeedback.ashx?method=SaveUserFeedBack";
	/**
	 * A compile-time constant, so its value is copied into every class that reads it when that
	 * class is compiled; changing it means rebuilding those classes too.
	 */
	public static final boolean DEVELOPER_MODE = false;			//开发人员开关
}
