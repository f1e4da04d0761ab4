/*
 * Names int codes, grouped under short Chinese headings. Apart from 12, 13 and 2034, the values
 * fill every number from 22 to 156 with no gap, and three numbers (130, 131, 151) each belong to
 * two names. All of them are compile-time constants except ALI_PAY and WX_PAY, which are ordinary
 * static fields.
 */
package com.alrovia.util;

public class Request_Result_Code {

	//相机 - 单张图片 - 本地图片
	public static final int REQUEST_CODE_CAMERA = 12;
	/**
	 * 12 and 13 are the only values below 22, so 14 to 21 are the unused numbers closest to the
	 * rest.
	 */
	public static final int REQUEST_CODE_LOCAL = 13;
	/**
	 * 130 and 131 are also held by CHAP_NONE and SECTION_NONE further down, so any int comparison
	 * against either number matches both names.
	 */
	public static final int REQUEST_CODE_CAMERA_INSERT_TO_COVER = 130;
	public static final int REQUEST_CODE_CAMERA_CHANGE_COVER_BG = 131;
	public static final int REQUEST_CODE_CROP_INSERT_TO_COVER = 132;
	public static final int REQUEST_CODE_CROP_CHANGE_COVER_BG = 133;
	
	//提分工具箱
	public static final int TK_TYPE_EXERCISE = 135;
	/**
	 * The TK_TYPE values are 135, 136, 137 and 139; 138 between them belongs to
	 * REQUEST_CODE_ANSWER, so these four are not one contiguous range.
	 */
	public static final int TK_TYPE_REMEMBER = 136;
	public static final int TK_TYPE_EXAM = 137;
	public static final int TK_TYPE_EROOR = 139;
	
	public static final int REQUEST_CODE_SINGLE_CAMERA = 45;
	public static final int REQUEST_CODE_SINGLE_CAMERA_COVER = 69;//自定义封面，单张拍照
	public static final int REQUEST_CODE_SINGLE_CAMERA_COVER_INSERT = 82;//插入封面，单张拍照
	
	//封面页
	public static final int REQUEST_CODE_HOME = 27;
	/**
	 * The cover-page codes run downward from 27 to 23, directly above REQUEST_CODE_USER_LOGIN at
	 * 22, the lowest value of the filled run.
	 */
	public static final int REQUEST_CODE_JOB = 26;
	public static final int REQUEST_CODE_AGE = 25;
	public static final int REQUEST_CODE_NICKNAME = 24;
	public static final int REQUEST_CODE_REMARK = 23;
	
	public static final int REQUEST_CODE_BOOK = 28;
	public static final int REQUEST_CODE_FILM = 29;
	public static final int REQUEST_CODE_MUSIC = 30;
	public static final int REQUEST_CODE_TOPIC = 31;
	
	public static final int REQUEST_CODE_LOCATION = 32;
	public static final int REQUEST_CODE_ABOUT = 33;
	
	public static final int REQUEST_CODE_GOLOGIN = 34;
	public static final int REQUEST_CODE_READINGMODE = 35;
	
	//单个字段
	public static final int REQUEST_CODE_USER_LOGIN = 22;//用户登入
	public static final int REQUEST_CODE_SEX = 36;//性别修改
	public static final int RECHARGE = 37;//充值支付
	public static final int REQUEST_SPEEK = 38;//语音
	public static final int SHOW_HELP = 39;//显示帮助界面
	public static final int BOTTOM_ADD_TALK = 40;//发表评论

	public static final int REQUEST_CODE_MULTIPLE_CAMERA = 46;//连续拍照录入问题
	public static final int REQUEST_CODE_VEDIO_CAMERA = 47;
	public static final int REQUEST_CODE_BOOKNAME = 48;//修改书名
	public static final int REQUEST_CODE_BOOKAUTHOR = 49;//修改书籍作者
	public static final int REQUEST_CODE_BOOKEDITOR = 50;//修改编者
	/**
	 * The chapter and section editor codes are 85 and 73, not next to REQUEST_CODE_BOOKEDITOR's
	 * 50, so they cannot be found by counting up from it.
	 */
	public static final int REQUEST_CODE_BOOKEDITOR_CHAP = 85;//章编者
	public static final int REQUEST_CODE_BOOKEDITOR_SECTION = 73;//节编者
	public static final int REQUEST_CODE_BOOKLINK = 74;//修改购书链接
	public static final int REQUEST_CODE_BOOKPUBLISH = 75;//修改出版社
	public static final int REQUEST_CODE_PAINT = 51;//画图
	public static final int REQUEST_CODE_FILTER = 52;//滤镜
	public static final int REQUEST_CODE_TEXTURE = 53;//纹理
	public static final int REQUEST_CODE_TEXT = 54;//文字
	public static final int REQUEST_CODE_EDIT_TEXT = 55;//文本编辑
	public static final int REQUEST_CODE_DOWNLOAD = 56;//下载炫彩新图层数据
	public static final int REQUEST_CODE_TEXTURE_MANAGE = 57;//纹理管理界面
	public static final int REQUEST_CODE_TEXTURE_DETAIL = 58;//纹理详情页
	public static final int REQUEST_CODE_TEXT_MANAGE = 59;//文本管理页
	public static final int REQUEST_CODE_TEXT_DETAIL = 60;//文本详情页
	public static final int REQUEST_CODE_ADD_MODE = 61;//添加模板
	public static final int REQUEST_CODE_ADD_ANIMATION = 62;//添加动效
	public static final int REQUEST_CODE_MODE_IMG_REPLACE = 63;//模板图片替换
	public static final int REQUEST_CODE_MODE_IMG_CROP = 64;//模板图片替换后裁剪完成返回调用


	public static final int REQUEST_CODE_SAVE_CHAPTER = 65;
	public static final int FILECHOOSER_RESULTCODE = 83;
	public static final int REQUEST_CODE_COVEREDIT = 66;//封面编辑
	public static final int REQUEST_CODE_SINGLE_CAMERA_BG = 67; //自定义背景，单张拍照
	public static final int REQUEST_CODE_CROP_BG = 68; // 裁剪背景
	public static final int REQUEST_CODE_EDITCOVER = 70; //创建封面
	public static final int REQUEST_CODE_EDITVALIDITY = 71;//有效期
	public static final int REQUEST_CODE_EDITORDER = 72;//选择订购类型
	public static final int REQUEST_CODE_CHOOSECLASS = 76;//选择班级
	public static final int REQUEST_CODE_AUTHORITY = 77;//选择权限
	public static final int REQUEST_CODE_PASSWORD = 78;
	/**
	 * 2034 is the only value outside 12 to 156, so a range check written around the other codes
	 * would not include it.
	 */
	public static final int REQUEST_CODE_CROP = 2034;//裁切封面
	public static final int REQUEST_CODE_COVERCHANGE = 80;//封面修改
	public static final int REQUEST_CODE_BOOKREAD = 81;
	public static final int REQUEST_CODE_PRICE = 79;//价格
	public static final int REQUEST_CODE_PREVIEWIMAGE = 84;
	public static final int REQUEST_CODE_BOOKIMAGE = 87;
	public static final int REQUEST_CODE_BOOKVEDIO = 88;
	public static final int REQUEST_CODE_IMAGECHANGE = 89;
	public static final int REQUEST_CODE_IMAGEEDIT = 90;//配图编辑



	public static final int REQUEST_CODE_SETCOVER = 94;
	public static final int REQUEST_CODE_CHOOSECOVER = 93;
	public static final int REQUEST_CODE_CHANGE_MUBAN = 96;
	public static final int REQUEST_CODE_BOOK_CATEGORY = 92;
	/**
	 * REQUEST_CODE_BOOK_CATEGORY_AUTO and REQUEST_CODE_CLASS_SUB are both 151. One switch on an
	 * int cannot hold both as case labels, and an equality test for one also accepts the other.
	 */
	public static final int REQUEST_CODE_BOOK_CATEGORY_AUTO = 151;
	public static final int REQUEST_CODE_CLASS_SUB = 151;

	public static final int REQUEST_CODE_PAPER_SETTING = 110;
	public static final int REQUEST_CODE_IMAGE_REPLACE = 111;
	public static final int REQUEST_CODE_IMAGE_EDIT = 112;

	public static final int REQUEST_CODE_COUPON = 113;//领，半价传书
	
	public static final int ANSWER_CARD = 108;//答题卡
	public static final int REQUEST_CODE_GO_BUY = 109;
	public static final int BOOK_COMMENT = 114;//书籍主页书评评论
	public static final int LIVING_PAY = 115;//电子书自定义打赏

	public static final int EPUB_READ = 106;
	public static final int QTBOOK = 107;
	public static final int PAY_ACTIVITY_REQUEST = 97;
	public static final int RESULT_CODE_PLAY_VIDEO = 98;
	public static final int READ_END_ACTIVITY_REQUEST = 105;//阅读结束后activit的回调标识
	public static final int START_CHAT = 103;
	public static final int RESULT_CODE_CANCEL_PUBLISH = 104;
	public static final int RESULT_CODE_USERCANCEL = 95;

	public static final int REQUEST_CODE_PROVINCE = 100;//省市
	public static final int REQUEST_CODE_CITY = 101;//省市
	public static final int REQUEST_CODE_VIDEOEDIT = 118;//视频编辑
	public static final int REQUEST_CODE_LIVEEDIT = 119;//视频配图
	public static final int REQUEST_CODE_ARTICLE = 117;//好文
	public static final int REQUEST_CODE_ADD_QUOTE = 120;//添加引文
	public static final int REQUEST_CODE_SELECT_TITLE = 121;//选择好文标题
	public static final int REQUEST_CODE_MASK_EDIT = 122;//修改遮罩

	public static final int REQUEST_CODE_PRODUCT_DETAIL = 123;//产品详情


	public static final int REQUEST_CODE_COUNTRY = 99;//国家
	public static final int REQUEST_CODE_DICT = 102;//查词典
	public static final int REQUEST_ONEKEY_LOGIN = 147;//一键换绑
	public static final int REQUEST_ONEKEY_PASSWORD = 148;//一键重置密码

	public static final int Hot_Article = 44;//热点及快讯
	
	/**
	 * These hold 130 and 131, the same numbers as the two cover-camera codes near the top.
	 */
	public static final int CHAP_NONE = 130;//0 ：none 1 章 2 节
	public static final int SECTION_NONE = 131;//0： none 1 章 2 节

	public static final int CHANGE_CHAP_MODE = 86;//更换模板
	public static final int CHANGE_SECTION_MODE = 91;
	public static final int RESULT_CODE_RESET = 149;   //清空数据返回码

	public static final int REQUEST_CODE_INTENSIVE = 150;   //强化训练返回码
	public static final int REQUEST_CODE_SHOP_DECOR = 124;   //商城装修返回码
	public static final int REQUEST_CODE_SEARCH = 126;   //搜索返回码
	public static final int REQUEST_CODE_OPEN_LOGIN = 125;   //登录返回码


	/**
	 * These are not final, so they are not compile-time constants: they cannot be switch case
	 * labels, and any code can reassign them, which changes what later comparisons against them
	 * match.
	 */
	public static int ALI_PAY = 146;
	public static int WX_PAY = 145;
	
	public static final int BROWSER = 144;
	public static final int INSTALL_PACKAGE = 143;
	public static final int APPLICATION_SETTINGS = 142;
	public static final int SHOW_LOADING = 141;
	/**
	 * GET_PACKAGE, PAY and TIKU_OPEN take 41 to 43, the numbers between BOTTOM_ADD_TALK's 40 and
	 * Hot_Article's 44.
	 */
	public static final int GET_PACKAGE = 41;
	public static final int PAY = 42;
	public static final int TIKU_CHOOSE = 134;
	public static final int TIKU_OPEN = 43;

	public static final int FILECHOOSER_LICENSE = 152;//添加 有效期添加

	public static final int REQUEST_LOGIN = 116;
	public static final int SHARE_VIDEO = 127;

	public static final int REQUEST_CODE_EDITIMPORT = 128;
	public static final int REQUEST_CODE_IMPORT = 129;

	public static final int REQUEST_CODE_AUDIOLIST = 140;//音频选择
	public static final int REQUEST_CODE_ANSWER = 138;//作答
	public static final int CHANGE_USER = 153;//更换账号

	public static final int REQUEST_UM_VERIFY = 154; // 友盟验证

	public static final int REQUEST_CODE_APPRAISER = 155;
	/**
	 * 156 is the top of the filled run, so 157 is the lowest unused number above 22.
	 */
	public static final int REQUEST_CODE_PROBLEM = 156; // 问题提出
}
