/*
 * Collects the app's shared constants as static final fields of one final class: relation kinds,
 * UI state codes, message-arrival codes, profile field names, screen identifiers, service action
 * strings, TTS resource bit flags with their resource names, ABI names, hyperlink and image
 * categories, and broadcast codes with their keys. Nothing here is computed; callers compare or
 * pass these values, so changing one changes the text every sender and receiver must agree on. For
 * example, CouponChooseActivity passes LEFT_TITLE as an intent extra key.
 */
package com.alrovia;

/**
 * 常量读取类
 */
public final class Consts {
	/**
	 * Relationship kinds are plain lowercase strings; code comparing them must use the exact
	 * spelling, e.g. "wait_adds" with its underscore.
	 */
	public final static String RELATION_FRIENDS = "friends";// 好友圈
	public final static String RELATION_REQUESTS = "requests";// 待同意
	public final static String RELATION_WAITADDS = "wait_adds";// 待请求
	public final static String RELATION_BLACKS = "blacks";// 黑名单
	public final static String RELATION_OTHERS = "others";// 陌生人
	public final static String RELATION_ME = "me";
	public final static String RELATION_NONE = "none";
	/**
	 * UI state codes are the distinct ints 1, 2 and 3; none of them is 0, so a zero value matches
	 * none of them.
	 */
	public final static int UI_SHOW = 1;
	public final static int UI_GONE = 2;
	public final static int UI_EXIT = 3;

	/**
	 * Message-arrival types are digit strings, not ints, so they are compared with equals against
	 * "0", "1" or "2" rather than numerically.
	 */
	public final static String FEEDBACK_MSG_ARRIVE = "0";// 反馈消息
	public final static String MY_MESSAGE_MSG_ARRIVE = "1";// 个人中心
	public final static String COMMENT_MARK_MSG_ARRIVE = "2";// 评论回复 赞

	/**
	 * Profile update keys are capitalised words ("Name", "Sex", "Sign"); string matching is exact,
	 * so case matters.
	 */
	public final static String UPDATE_NAME = "Name";
	public final static String UPDATE_SEX = "Sex";
	public final static String UPDATE_SIGN = "Sign";

	/** 交互接口,UI显示数据 */
	// 网页UI
	public final static String WWW = "UI_WWW";
	// 书籍图谱信息
	public final static String BOOKINFO = "UI_BOOKINFO";
	// 题库界面
	public final static String TIKUINFO = "UI_TIKUINFO";
	// 教材界面
	public final static String FBREAD = "UI_FBREAD";
	// XHTML界面
	public final static String XHTML = "UI_XHTML";
	/**
	 * Like its neighbours, the PDF screen identifier is the type name with the "UI_" prefix in
	 * front.
	 */
	public final static String PDF = "UI_PDF";
	//离线题库
	public final static String TIKU_OFFLINE = "UI_TIKU_OFFLINE";
	//在线题库
	public final static String TIKU_ONLINE = "UI_TIKU_ONLINE";
	/**
	 * XSPACE is the one identifier in this group without the "UI_" prefix, so a check on that
	 * prefix would not match it.
	 */
	public final static String XSPACE = "XSPACE";

	/** 新版本下载文件在sd卡位置名称 */
	public final static String NEW_PACKAGE_SAVE_NAME = "lfina.apk";
	
	/** 开启TTS+服务 */
	public final static String OPEN_TTSPLUSSERVICE = "net.alrovia.ttsplus.openTtsPlusService";
	/** 开启 视频会议的service **/
	public final static String OPEN_F2FSERVICE = "net.alrovia.f2f.openF2fService";
	/** 开启 翻译的service **/
	public final static String OPEN_TRANSLATEPLUSSERVICE = "net.alrovia.translate.openTranslateService";
	
	
	/** tts部分 **/
	public static final int FLAGS_EPUB = 1;
	/**
	 * Each flag occupies its own bit (1, 2, 4, 8, 16), so flags combine with bitwise OR and are
	 * tested with AND: FLAGS_EPUB | FLAGS_PDF is 3, and 3 & FLAGS_UNITY is 0. FLAGS_ALL is 255,
	 * all eight low bits, which covers the five defined flags (together 31) plus three unassigned
	 * bits.
	 */
	public static final int FLAGS_PDF = 2;
	public static final int FLAGS_UNITY = 4;
	public static final int FLAGS_MOBCHAT = 8;
	public static final int FLAGS_FONT = 16;
	public static final int FLAGS_ALL = 255;
	/**
	 * Resource names listed in the same order as the flags above, with "all" last alongside
	 * FLAGS_ALL.
	 */
	public static final String RES_EPUB = "epub";
	public static final String RES_PDF = "pdf";
	public static final String RES_UNITY = "unity";
	public static final String RES_MOBCHAT = "mobchat";
	public static final String RES_FONT = "font";
	public static final String RES_ALL = "all";

	/**
	 * The first four are the standard Android ABI names, with "unknown" for anything else;
	 * TYPE_FONT holds the same text as RES_FONT, so the two cannot be told apart by value.
	 */
	public static final String TYPE_ARMEABI = "armeabi";
	public static final String TYPE_ARMEABI_V7A = "armeabi-v7a";
	public static final String TYPE_X86 = "x86";
	public static final String TYPE_MIPS = "mips";
	public static final String TYPE_UNKNOWN = "unknown";
	public static final String TYPE_FONT = "font";
	/**
	 * BUFFER's value has an "X" prefix like XSPACE, unlike the "type_" values that follow it.
	 */
	public final static String BUFFER = "XBUFFER";
	public static final String TYPE_AUDIO = "type_audio";
	public static final String TYPE_TXT = "type_txt";
	public final static String TYPE_CAMERA = "type_camera";
	/******************************** tts部分end ******************************************/
	
	
	// HyperLink的Src部分
	// 默认超连接
	public final static String HYPERLINK_CATEGORY_DEFAULT = "default";
	// Ar视图超连接
	public final static String HYPERLINK_CATEGORY_AR = "ar";
	// Fbx视图超连接
	public final static String HYPERLINK_CATEGORY_FBX = "fbx";
	// 3D视图超连接
	public final static String HYPERLINK_CATEGORY_THREED = "threed";
	// 变形视图超连接
	public final static String HYPERLINK_CATEGORY_TRANSMUTATION = "transmutation";
	// 透视视图超连接
	public final static String HYPERLINK_CATEGORY_DISSECTIONVIEW = "dissection";
	// 翻页视图超连接
	public final static String HYPERLINK_CATEGORY_PAGER = "pager";
	// 注释
	public final static String HYPERLINK_CATEGORY_ANNOTATION = "annotation";
	// 引用
	public final static String HYPERLINK_CATEGORY_QUOTE = "quote";
	// 题库
	public final static String HYPERLINK_CATEGORY_QUESTIONBANK = "questionbank";
	
	
	// Image部分
	// 默认超连接
	public final static String IMAGE_CATEGORY_DEFAULT = "default";
	// Ar视图超连接
	public final static String IMAGE_CATEGORY_ARVIEW = "arview";
	// Fbx视图超连接
	public final static String IMAGE_CATEGORY_FBXVIEW = "fbxview";
	// 3D视图超连接
	public final static String IMAGE_CATEGORY_THREEDVIEW = "threedview";
	// 变形视图超连接
	public final static String IMAGE_CATEGORY_TRANSMUTATIONVIEW = "transmutationview";
	// 透视视图超连接
	public final static String IMAGE_CATEGORY_DISSECTIONVIEW = "dissectionview";
	// 翻页视图超连接
	public final static String IMAGE_CATEGORY_PAGERVIEW = "pagerview";
	
	/**
	 * Used as an intent extra key: CouponChooseActivity sends the left title text under it when
	 * opening BookWebActivity.
	 */
	public final static String LEFT_TITLE = "LEFT_TITLE";
	


	/** TTS 通信广播code(发送) **/
	public final static String ReceiverCodeHideButtons = "action_code_hide_buttons";
	/**
	 * Broadcast codes are lowercase strings starting with "action_code_"; sender and receiver must
	 * use identical text.
	 */
	public final static String ReceiverCodeShowButtons = "action_code_show_buttons";
	public final static String ReceiverCodeShowTitleBar = "action_code_show_title_bar";

	// 开始播放中间路径
	public final static String ReceiverCodeResetContainer = "action_code_reset_container";
	public final static String ReceiverCodeInVisibleContainer = "action_code_invisible_container";

	// Tts播放状态
	public final static String ReceiverCodeTtsBootFinished = "action_code_tts_boot_finished";
	/**
	 * The TTS state codes differ only in their suffix; ReceiverCodeTtsError's value is
	 * "action_code_tts_boot_error", so a receiver has to match that text and not one built from
	 * the field name.
	 */
	public final static String ReceiverCodeTtsFinished = "action_code_tts_finished";
	public final static String ReceiverCodeTtsError = "action_code_tts_boot_error";
	public final static String ReceiverCodeTtsAgain = "action_code_tts_again";
	public final static String ReceiverCodeTtsCancel = "action_code_tts_canel";
	public final static String ReceiverCodeTtsStarting = "action_code_tts_starting";
	public final static String ReceiverCodeTtsStop = "action_code_tts_stop";

	/** TTS 通信广播code(接收) **/
	// 开始暂停播放Code
	public final static String ReceiverCodeLastpage = "action_code_Lastpage";
	public final static String ReceiverCodeFirstpage = "action_code_firstpage";

	//文本高亮、图标旋转动画
	public final static String ReceiverCodePaging = "action_code_paging";
	//停顿
	public final static String ReceiverCodePagingParagraph = "action_code_paging_paragraph";

	/** Tts发射ReceiverCode **/
	public final static String ReceiverCode = "hashmisc";
	/**
	 * The base key "hashmisc" and three payload keys built from it by adding "_data", "_data2" and
	 * "_data3".
	 */
	public final static String ReceiverData = "hashmisc_data";
	public final static String ReceiverData2 = "hashmisc_data2";
	public final static String ReceiverData3 = "hashmisc_data3";

	/**
	 * Further broadcast codes follow the same "action_code_" pattern for cover, font, bookmark,
	 * feedback, container and video events.
	 */
	public final static String ReceiverCodeIsCover = "action_code_iscover";
	public final static String ReceiverCodeChangeFont = "action_code_change_font";
	public final static String ReceiverCodeBookmarkSQLiteChanged = "action_code_bookmark_changed";
	public final static String ReceiverCodeEpubFeedback = "action_code_epub_feed_back";
	public final static String ReceiverCodeVisibleContainer = "action_code_visible_container";
	public final static String ReceiverCodeVideo = "action_code_video";

	/**
	 * Paging codes all extend "action_code_paging", the value of ReceiverCodePaging, and the min
	 * variant extends the flush value, so a startsWith check on the flush code also matches
	 * "action_code_paging_flush_min".
	 */
	public final static String ReceiverCodePagingNext = "action_code_paging_next";
	public final static String ReceiverCodePagingPrev = "action_code_paging_prev";
	public final static String ReceiverCodePagingGoto = "action_code_paging_goto";
	public final static String ReceiverCodePagingFlush = "action_code_paging_flush";
	public final static String ReceiverCodePagingFlushMin = "action_code_paging_flush_min";
	public final static String ReceiverCodePagingFinished = "action_code_paging_finished";

	/**
	 * Gesture codes carry the finger count in the value: three scale stages for two fingers, one
	 * move for three.
	 */
	public final static String ReceiverCode2FingerScalepre = "action_code_2_finger_scalepre";
	public final static String ReceiverCode2FingerScaling = "action_code_2_finger_scaling";
	public final static String ReceiverCode2FingerScaled = "action_code_2_finger_scaled";

	public final static String ReceiverCode3FingerMove = "action_code_3_finger_move";

	/**
	 * Translation codes mirror the TTS boot, finish and error states under
	 * "action_code_translate_".
	 */
	public final static String ReceiverCodeTranslateBootFinished = "action_code_translate_boot_finished";
	public final static String ReceiverCodeTranslateFinished = "action_code_translate_finished";
	public final static String ReceiverCodeTranslateError = "action_code_translate_error";

	//公钥
	public final static String PUBLICKEY="MIGdMA0GCSqGSIb3DQEBAQUAA4GLADCBhwKBgQDAOxL7naUlEVQrpVhanhedhEJX7QGmAA5AOXf8MJlZIz3A+5j6RDTkctRAlUapa9/sdOOsZWCVh3UVnjb5+j3MsRk5uEX9K6forrdPstI9V9GhUR3Llu+7OHoT05s8+o0CI5Wr2Jy2jqXtzkN7z6qCT5Z/vm9fRpz9nyl33Gs2FwIBAw==";

}
