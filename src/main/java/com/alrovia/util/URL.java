/*
 * Collects the network addresses the app talks to as public static string fields. A group of base
 * addresses comes first, and nearly every later field is built during class initialization by
 * joining one base to a handler path. Most of those paths also carry a fixed query such as a
 * method, action or Action value. Callers read a field and append their own parameters: after a
 * trailing '?' or '&' they add them directly, and after a query that already holds a parameter
 * they begin with '&'. Java runs these static initializers top to bottom, so each base must stay
 * declared above every field that reads it.
 */
package com.alrovia.util;

/**
 * Holds only static fields, so it is used without creating an instance. A final field set from a
 * literal alone is a compile-time constant, and Java copies its value into each calling class when
 * that class compiles, so an edit reaches callers only after they are recompiled. Fields built
 * from the non-final bases are not constants; callers read them from this class at run time.
 */
public class URL {
    /**
     * Host for most handler fields below. The field is not final, so each derived field copies its
     * value once, when the class initializes. Reassigning it later changes only code that reads
     * this field directly, not the endpoint strings already built from it.
     */
    public static String BaseInterface_App = "https://app.learnsite.example";
    public static String BaseInterface_WX = "https://wx.learnsite.example";
    public static String BaseInterface_XueXi = "https://www.learnsite.example";
    /**
     * Base for page links made of a short path code, such as about and help below. Those fields
     * add no query, and the codes are used as they stand.
     */
    public static String BaseInterface_XueXi_Short = "https://learnsite.example";//短链接，好记
    public static String BaseInterface_User = "https://user.learnsite.example";
    public static String BaseInterface_TK = "https://tk.learnsite.example";
    /**
     * This base and the next use plain http rather than https, and they sit on a different domain
     * from the other bases.
     */
    public static String BaseInterface_TKAdmin = "http://admintk.legacysite.example";
    /**
     * Unlike the other bases this one ends with a slash. A path appended to it must not begin with
     * a slash, or the result contains a double slash.
     */
    public static String BaseInterface_TKDown = "http://mobiletk.legacysite.example/";
    public static String BaseInterface_G = "https://g.learnsite.example";
    public static String BaseInterface_Ebook = "https://service.learnsite.example";
    public static String BaseInterface_Book = "https://book.learnsite.example";
    /**
     * Besides the statistics handlers, this base also carries the study-record, question-error,
     * push-token, plug-in list and TongJi fields further down.
     */
    public static String BaseInterface_AppLit = "https://applit.learnsite.example";//统计日志数据
    public static String BaseInterface_E = "https://e.learnsite.example";
    public static String BaseInterface_Center = "https://centerp.learnsite.example";
    public static String BaseInterface_ZhiBo = "https://zhibo.learnsite.example";
    public static String BaseInterface_Video = "https://videofms.learnsite.example";
    /**
     * Shares its host with the previous base but uses the rtmp scheme, so it suits a streaming
     * client rather than an HTTP request helper.
     */
    public static String BaseInterface_Video_Rtmp = "rtmp://videofms.learnsite.example";



    /**
     * A literal final string and so a compile-time constant, copied into each class that uses it.
     * A change here takes effect there only after that class is recompiled, and the same holds for
     * every other final field set from a literal alone.
     */
    public static final String access_token = "https://api.weibo.com/oauth2/access_token";
    /**
     * Ends with '?' and carries no parameters of its own, so the caller supplies the whole query
     * string.
     */
    public static final String getAddress = "http://api.map.baidu.com/geocoder/v2/?";
    /**
     * The first field derived from a base. Because BaseInterface_App is not final, this
     * concatenation is not a compile-time constant and is evaluated during class initialization.
     * That is why the bases must appear earlier in the file: a base declared below would still be
     * null here, and the string would begin with the text "null".
     */
    public static final String SearchCircle = BaseInterface_App + "/App/CircleHandler/Circle.ashx?method=SearchCircle";
    public static final String UserHeads = BaseInterface_App + "/app/userhandler/UserInfo.ashx?method=UserHeads";
    public static final String GetDetails = BaseInterface_App + "/app/userhandler/UserInfo.ashx?method=GetDetails";
    public static final String UpdateInfo = BaseInterface_App + "/app/userhandler/UserEdit.ashx?method=UpdateInfo";
    public static final String DeleteHead = BaseInterface_App + "/app/userhandler/UserEdit.ashx?method=DeleteHead";
    public static final String FriendRequest = BaseInterface_App + "/app/MessageHandler/FriendMessage.ashx?method=FriendRequest";
    public static final String GetBase = BaseInterface_App + "/app/userhandler/UserInfo.ashx?method=GetBase";
    public static final String GetCirclesByHXGroupIds = BaseInterface_App + "/App/CircleHandler/Circle.ashx?method=GetCirclesByHXGroupIds";
    public static final String ByPosition = BaseInterface_App + "/app/FriendHandler/FindFriend.ashx?method=ByPosition";
    public static final String GetFriendsNickName = BaseInterface_App + "/app/FriendHandler/Friend.ashx?method=GetFriendsNickName";
    /**
     * Ends with '?' and fixes no method, so the caller chooses the method along with every other
     * parameter.
     */
    public static final String AppEbookQuery = BaseInterface_App + "/App/AppEbookQuery.ashx?";
    public static final String UnreadCount = BaseInterface_App + "/app/MessageHandler/FriendMessage.ashx?method=UnreadCount";
    public static final String ShakeProductFriends = BaseInterface_App + "/App/UserHandler/UserShake2.ashx?method=ShakeProductFriends";
    public static final String GetQuestionByUserId = BaseInterface_TK + "/app/GetQuestionByUserId.ashx?";
    /**
     * Reaches a different handler from GetQuestionByUserId on the same base. Both end with '?' and
     * expect the caller's full query.
     */
    public static final String GetQuestionByUserIdNew = BaseInterface_TK + "/app/GetQuestionByUserId_Rsa_IncludeTimeLimit.ashx?";
    public static final String GetUnreadTKReply = BaseInterface_XueXi + "/Topper/Ajax/AppFeedback.ashx?method=GetUnreadTKReply";
    public static final String BuyNow = BaseInterface_App + "/app/AndroidBuy.ashx?method=BuyNow";
    /**
     * This field and the login and register fields around it all call one account handler and
     * differ only in the method value. The fields named New select methods whose names carry an
     * extra suffix.
     */
    public static final String MobileUserLogin = BaseInterface_App + "/app/UserHandler/UserAccount.ashx?method=MobileUserLogin";
    public static final String MobileOneKeyLogin = BaseInterface_App + "/app/UserHandler/UserAccount.ashx?method=MobileOneKeyLogin";
    public static final String MobileUserRegisterWithValidateCodeNew = BaseInterface_App + "/app/UserHandler/UserAccount.ashx?method=MobileUserRegisterWithValidateCode20200615";
    public static final String MobileOpenLogin = BaseInterface_App + "/app/UserHandler/UserAccount.ashx?method=MobileOpenLogin";
    public static final String MobileOpenLoginNew = BaseInterface_App + "/app/UserHandler/UserAccount.ashx?method=MobileOpenLogin20200615";

    /**
     * A full page address made of the short base plus a fixed path code; nothing is appended to
     * it.
     */
    public static final String about = BaseInterface_XueXi_Short + "/6BE3A8";
    public static final String help = BaseInterface_XueXi_Short + "/78CDBE";

    public static final String MobileUserRegister = BaseInterface_App + "/app/UserHandler/UserAccount.ashx?method=MobileUserRegister";
    /**
     * Holds the same string as GetQuanTaoBooks further down, so either name reaches the same
     * handler. The caller appends its query after the trailing '?'.
     */
    public static final String GetAllBooksNew = BaseInterface_Ebook + "/app/GetQuanTaoBooks.ashx?";
    // 电子书对应视频
    public static final String Video = BaseInterface_App + "/EBook/EbookVideoHandle.ashx?method=video";
    /**
     * Posts to the statistics base rather than to the main app base used by the fields around it.
     */
    public static final String MobileClientInstallRecord = BaseInterface_AppLit + "/App/StatisticsHandler/Statistics.ashx?method=MobileClientInstallRecord";
    public static final String book_class = BaseInterface_Ebook + "/app/EbookCatagory.ashx?";
    public static final String Recommend = BaseInterface_App + "/app/CircleHandler/Circle.ashx?method=Recommend";
    public static final String SortHead = BaseInterface_App + "/app/userhandler/UserEdit.ashx?method=HeadsSort";
    /**
     * AddNotes, UpdateEbookNote and UpdateEbookNote2 share one page handler and differ only by
     * method. Any extra parameters must begin with '&'.
     */
    public static final String AddNotes = BaseInterface_App + "/app/TalkHandler/TalkEBookPage.ashx?method=AddNotes";//写笔记
    public static final String UpdateEbookNote = BaseInterface_App + "/app/TalkHandler/TalkEBookPage.ashx?method=UpdateEbookNote";//修改笔记
    public static final String UpdateEbookNote2 = BaseInterface_App + "/app/TalkHandler/TalkEBookPage.ashx?method=UpdateEbookNote2";//笔记中，提交更正错误
    public static final String SaveEBookFeedBack = BaseInterface_XueXi + "/Topper/Ajax/AppFeedback.ashx?method=SaveEBookFeedBack";//笔记中，提交更正错误
    /**
     * Despite its name, this reaches the DeleteTalk method of the product talk handler. The
     * DeleteTalk field further down uses the reply handler instead.
     */
    public static final String deleteEbookNote = BaseInterface_App + "/app/TalkHandler/TalkProduct.ashx?method=DeleteTalk";//删除书本笔记
    /**
     * The four collection fields share one handler and differ only by method.
     */
    public static final String GetCollectionList = BaseInterface_App + "/App/CollectionHandler/Collection.ashx?method=GetCollectionList";//GetCollection
    public static final String IsCollection = BaseInterface_App + "/App/CollectionHandler/Collection.ashx?method=IsCollection";//jugeNoteIsCollected
    public static final String AddCollection = BaseInterface_App + "/App/CollectionHandler/Collection.ashx?method=AddCollection";//CollectNote
    public static final String DeleteCollection2 = BaseInterface_App + "/App/CollectionHandler/Collection.ashx?method=DeleteCollection2";//RemoveCollectNote
    /**
     * Picks the operation with 'Action=' rather than 'method=', as do the other fields built from
     * BaseInterface_ZhiBo. Use each handler's own parameter name when adding a field.
     */
    public static final String GetLiveCourse = BaseInterface_ZhiBo + "/App/CourseService.ashx?Action=GetLiveCourse";//直播相关获取直播列表
    public static final String ThirdOpened = BaseInterface_App + "/app/UserHandler/UserAccount.ashx?method=ThirdOpened";//第三方登录---绑定老用户
    public static final String ThirdOpenedChange = BaseInterface_App + "/app/UserHandler/UserAccount.ashx?method=ThirdOpenedChange";//第三方登录---绑定新用户
    public static final String ThirdOpenedInfos = BaseInterface_App + "/app/UserHandler/UserAccount.ashx?method=ThirdOpenedInfos";//第三方登录---如果新注册用户用微信登录
    public static final String QueryYuE = BaseInterface_App + "/app/UserHandler/UserAccount.ashx?method=QueryYuE";//查询余额，目前用于个人中心，充值功能
    public static final String DoRecharge = BaseInterface_App + "/EBook/EBookAliPayHandle.ashx?method=DoRecharge";//支付宝充值，目前用于个人中心充值功能
    /**
     * Names no method, so the caller adds the method and the rest of the query after the '?'.
     */
    public static final String bookBuy = BaseInterface_App + "/EBook/EBookOrderHandle.ashx?";//购买-product,ProductDetail
    public static final String YueBuy = BaseInterface_App + "/Recharge/YuE/ajax.ashx?method=Buy";//余额购买
    public static final String ComposeYueBuy = BaseInterface_App + "/EBook/EBookAliPayHandle.ashx?method=ComposeYueBuy";//支付宝余额混合购买
    public static final String ClientRecharge = BaseInterface_App + "/EBook/EBookOrderHandle.ashx?method=ClientRecharge";//激活充值

    /**
     * Points at an .aspx page rather than an .ashx handler and ends with '?' for the caller's
     * parameters.
     */
    public static final String TalkHandlerNew = BaseInterface_App + "/App/TalkHandler/UserTalks_New.aspx?";
    public static final String GetAllFSByParam = BaseInterface_App + "/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam";
    /**
     * Fixes userListNum at 3 inside the URL. The sibling GetAllFSByParam and GetAllFSByParam3
     * fields set no such parameter.
     */
    public static final String GetAllFSByParam2 = BaseInterface_App + "/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam2&userListNum=3";
    public static final String GetAllFSByParam3 = BaseInterface_App + "/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam3";
    public static final String GetAllFSNew = BaseInterface_Ebook + "/app/NoteAndCorrection.ashx?";//电子书笔记说说，电子书问题反馈

    /**
     * AddBad, AddGood, addTalk, AddTalkReply and AddReplyReply all post to one reply handler and
     * are told apart only by the method value.
     */
    public static final String AddBad = BaseInterface_App + "/app/TalkHandler/TalkReply.ashx?method=AddBad"; // 踩
    public static final String AddGood = BaseInterface_App + "/app/TalkHandler/TalkReply.ashx?method=AddGood"; // 赞
    public static final String addTalk = BaseInterface_App + "/app/TalkHandler/TalkReply.ashx?method=AddTalk"; // 发表说说
    public static final String AddTalkReply = BaseInterface_App + "/app/TalkHandler/TalkReply.ashx?method=AddTalkReply"; // 回复说说
    public static final String AddReplyReply = BaseInterface_App + "/app/TalkHandler/TalkReply.ashx?method=AddReplyReply"; // 回复评论
    public static final String DeleteTalk = BaseInterface_App + "/App/TalkHandler/TalkReply.ashx?method=DeleteTalk"; // 删除说说
    public static final String GetQuestion = BaseInterface_App + "/app/TalkHandler/TalkQuery.ashx?method=GetQuestion"; // 问题反馈
    public static final String AddFeedback = BaseInterface_App + "/app/TalkHandler/TalkEBookPage.ashx?method=AddFeedback"; // 添加问题反馈

    /**
     * Ends with '?', so the caller's parameters follow directly with no separator.
     */
    public static final String bookCheckNew = BaseInterface_Ebook + "/app/GetBookDetailBuys_Rsa_Include_LimitTime.ashx?"; // 免费书籍判断

    public static final String GetFree = BaseInterface_App + "/app/ProductHandler/ProductQuery.ashx?method=GetFree";
    public static final String Get1Yuan = BaseInterface_App + "/app/ProductHandler/ProductQuery.ashx?method=Get1Yuan";
    public static final String GetUsers = BaseInterface_App + "/app/CircleHandler/Circle.ashx?method=GetUsers";
    /**
     * Carries a fixed code parameter in the URL; any further parameters go after '&'.
     */
    public static final String checkNewVersion = BaseInterface_XueXi + "/Topper/ajax/UpdateApk.ashx?code=scebook";//升级更新
    /**
     * Not final, unlike most endpoint fields around it, so it can be reassigned at run time. It
     * ends with '?' for the caller's parameters.
     */
    public static String wxPrepay = BaseInterface_User + "/PayCenter/Service/WeixinPayUrl.ashx?";
    /**
     * Exist, Save and Remove share one handler and differ only by method.
     */
    public static final String Exist = BaseInterface_App + "/app/UserCategoryFavor.ashx?method=Exist";
    public static final String Save = BaseInterface_App + "/app/UserCategoryFavor.ashx?method=Save";
    public static final String Remove = BaseInterface_App + "/app/UserCategoryFavor.ashx?method=Remove";

    public static final String GetBookDetail_Include_LimitTime = BaseInterface_Ebook + "/app/GetBookDetail_Rsa_Include_LimitTime.ashx?";

    /**
     * Pins ver=2 alongside the method, so the caller adds nothing for version selection.
     */
    public static final String GetFirstPageReCommandBook = BaseInterface_App + "/weixin/A_EbookCategory_Recommand.ashx?method=GetFirstPageReCommandBook&ver=2";
    public static final String GetVersions = BaseInterface_App + "/TK/TKDownload.ashx?method=GetVersions";//升级更新TK练习题包
    /**
     * MainTypeUrlNew and MainTypeUrlTest call the same page-config method with pageid=1 and differ
     * only in truepageid: 47 here, 73 in the next field.
     */
    public static final String MainTypeUrlNew = BaseInterface_App + "/App/ServiceConfig/AppPageConfig.ashx?method=GetPageConf&truepageid=47&pageid=1";
    public static final String MainTypeUrlTest = BaseInterface_App + "/App/ServiceConfig/AppPageConfig.ashx?method=GetPageConf&truepageid=73&pageid=1";

    /**
     * Sends the fixed version value android7.0 with every request made through this field.
     */
    public static final String checkTheme = BaseInterface_App + "/app/AppTopic/AppTopicHandle.ashx?method=GetTopic&version=android7.0";//换肤
    public static final String GetCategory = BaseInterface_App + "/App/UserCommonCategory.ashx?method=GetCategory";

    /**
     * These five fields share the ebook tool handler and differ only in method. GetEBookDetail,
     * GetTag and GetImageTextVideoBookNewest further down reach the same handler.
     */
    public static final String bookGetCategory = BaseInterface_App + "/App/EBookToolHandler.ashx?method=GetCategory";
    public static final String bookGetTopCategory = BaseInterface_App + "/App/EBookToolHandler.ashx?method=GetTopCategory";
    public static final String GetChildCategoryAndHotBook = BaseInterface_App + "/App/EBookToolHandler.ashx?method=GetChildCategoryAndHotBook";
    public static final String GetChildCategoryAndHotBookForLevel2 = BaseInterface_App + "/App/EBookToolHandler.ashx?method=GetChildCategoryAndHotBookForLevel2";
    public static final String GetEBookToolCategoryDetail = BaseInterface_App + "/App/EBookToolHandler.ashx?method=GetEBookToolCategoryDetail";

    public static final String PushMessage = BaseInterface_App + "/App/MessageHandler/PushMessage.ashx?method=GetPushMessage";//推送消息

    /**
     * Uses the same handler and method as the other page-config fields, with pageid fixed at 3.
     * shareBean uses pageid=4, and AppPageConfig leaves pageid to the caller.
     */
    public static final String GetPageConf = BaseInterface_App + "/App/ServiceConfig/AppPageConfig.ashx?method=GetPageConf&pageid=3";//"更多内容"

    public static final String GetMachineInfo = BaseInterface_App + "/OneMachine/Maker.ashx?method=GetMachineInfo";//只听随身听
    public static final String GetMachineInfo11 = BaseInterface_App + "/OneMachine/Maker.ashx?method=GetMachineInfo11";//网上获取图片

    /**
     * Ends with 'url=', so whatever the caller appends becomes that parameter's value. A value
     * containing '&' or '#' must be percent-encoded, or the server sees it cut short at that
     * character.
     */
    public static final String Get2DUrl = BaseInterface_Ebook + "/app/BookService.ashx?method=Get2DUrl&url=";//2D电子书app开放
    public static final String GetTikuDetailsNew = BaseInterface_TK + "/app/GetTikuDetails_Rsa_IncludeTimeLimit.ashx?";
    public static final String getDate = BaseInterface_App + "/onemachine/Maker.ashx?method=GetSysTime"; // 获取服务器时间

    /**
     * ByContent, ByPosition and ByRada all call the friend-finding handler, each with its own
     * method.
     */
    public static final String ByContent = BaseInterface_App + "/app/FriendHandler/FindFriend.ashx?method=ByContent"; // 我的牛人搜索
    public static final String AddArticleReward2 = BaseInterface_App + "/Article/ArticleReward.ashx?action=AddArticleReward2"; // 打赏
    public static final String Download = BaseInterface_XueXi + "/ajax/AppDownloadLog.ashx?act=Download"; // 用于上报首页的下载。

    /**
     * Despite its name, getCode calls the FindPassword method. UpdatePwdByCode on the next line
     * uses the same handler.
     */
    public static final String getCode = BaseInterface_App + "/app/UserHandler/UserEdit.ashx?method=FindPassword";
    public static final String UpdatePwdByCode = BaseInterface_App + "/app/UserHandler/UserEdit.ashx?method=UpdatePwdByCode";

    /**
     * GetGroupCategory calls GetCircleRoot and GetGroupById calls GetCircleByRoot, so these field
     * names do not match the server methods they select.
     */
    public static final String GetGroupCategory = BaseInterface_App + "/app/CircleHandler/Circle.ashx?method=GetCircleRoot";
    public static final String GetGroupById = BaseInterface_App + "/app/CircleHandler/Circle.ashx?method=GetCircleByRoot";
    public static final String GetLivingCategory = BaseInterface_ZhiBo + "/App/CourseService.ashx?Action=GetLiveCommonCategory";
    /**
     * MEIWEN, GAME and the topic fields below are page links on the short base, each a fixed path
     * code with nothing appended.
     */
    public static final String MEIWEN = BaseInterface_XueXi_Short + "/7F323B";
    public static final String GAME = BaseInterface_XueXi_Short + "/F20FB3";

    public static final String LAUGH = BaseInterface_XueXi_Short + "/B23F40";
    ; // "笑话话题";
    public static final String QIWEN = BaseInterface_XueXi_Short + "/1F788B";
    ; // "奇闻话题";
    public static final String TEST = BaseInterface_XueXi_Short + "/2645BE";
    ; // "测试话题";
    public static final String SHOPPING = BaseInterface_XueXi_Short + "/DD3D7A";
    ; //“购物话题”;
    /**
     * Sits on the user base and selects its operation with 'act=' rather than 'method='.
     */
    public static final String getReCode = BaseInterface_User + "/Login/FindPwd.ashx?act=SendMessageReg";
    /**
     * Ends with '&' after the method, so the caller appends its parameters directly without adding
     * a separator.
     */
    public static final String MobileUserRegisterWithPassword = BaseInterface_App + "/app/UserHandler/UserAccount.ashx?method=MobileUserRegisterWithPassword&";

    /**
     * The field name and the server method differ: this selects DoReward on the article payment
     * handler.
     */
    public static final String AmmountPay = BaseInterface_App + "/Article/ArticleAliPayHandle.ashx?method=DoReward";
    public static final String shareBean = BaseInterface_App + "/App/ServiceConfig/AppPageConfig.ashx?method=GetPageConf&pageid=4";

    public static final String GetTopArticle = BaseInterface_App + "/App/ArticleHandle.ashx?method=GetTopArticle";

    /**
     * Both alumni-share fields call one handler and differ only in method.
     */
    public static final String GetAlumniShare = BaseInterface_App + "/App/AlumniCircleShareHandler/AlumniCircleShare.ashx?method=GetAlumniShare";
    public static final String GetArticleByHxID = BaseInterface_App + "/App/AlumniCircleShareHandler/AlumniCircleShare.ashx?method=GetArticleByHxID";

    public static final String GetFriends = BaseInterface_App + "/app/FriendHandler/Friend.ashx?method=GetFriends"; // 好友列表

    public static final String ExchangePackage = BaseInterface_App + "/app/AppPackageHandle.ashx?method=ExchangePackage"; // 电信联通兑换

    public static final String ByRada = BaseInterface_App + "/app/FriendHandler/FindFriend.ashx?method=ByRada"; // 附近的人(周围)
    public static final String DeleteRada = BaseInterface_App + "/app/FriendHandler/FindFriend.ashx?method=DeleteRada"; // 清除地理位置
    public static final String RemoveFriend = BaseInterface_App + "/app/FriendHandler/Friend.ashx?method=RemoveFriend"; // 删除好友
    public static final String BlackFriend = BaseInterface_App + "/app/FriendHandler/Friend.ashx?method=BlackFriend"; // 加入/移出黑名单
    public static final String GetHxGroupID = BaseInterface_App + "/app/CircleHandler/Circle.ashx?method=GetHxGroupID"; // 根据群组id返回信息
    public static final String GetDetailsByHX = BaseInterface_App + "/app/CircleHandler/Circle.ashx?method=GetDetailsByHX"; // 根据群组id返回信息
    public static final String FindFriendByUserIDs = BaseInterface_App + "/app/FriendHandler/FindFriend.ashx?method=ByUserIDs"; // 根据群成员信息
    /**
     * Unlike the circle fields above it, this calls a separate group handler under its own folder.
     */
    public static final String AddUserToGroup = BaseInterface_App + "/app/HuanXinAPI/HXGroup.ashx?method=AddUserToGroup"; // 加人


    public static final String TotalNum = BaseInterface_AppLit + "/App/StatisticsHandler/Statistics.ashx?method=GetTotalStatic"; // 活跃用户数据等
    public static final String Hot_Article_HELP = BaseInterface_XueXi_Short + "/CC9EA5";
    public static final String Add_Article_HELP = BaseInterface_XueXi_Short + "/F2BCBA";
    public static final String AddHot = BaseInterface_App + "/App/ArticleHandle.ashx?method=AddHot2";
    /**
     * Feedback is added through the reply handler and read through the query handler, so the two
     * fields use different paths.
     */
    public static final String AddUserFeedBack = BaseInterface_App + "/app/TalkHandler/TalkReply.ashx?method=AddUserFeedBack";
    public static final String QueryUserFeedback = BaseInterface_App + "/app/TalkHandler/TalkQuery.ashx?method=QueryUserFeedback";
    public static final String DeleteReply = BaseInterface_App + "/App/TalkHandler/TalkReply.ashx?method=DeleteReply";
    //电子书阅读器
    public static final String LOCALMArt = "css/M-Art.css";
    /**
     * This field and LOCALMArt above are relative paths with no scheme or host. They resolve
     * against whatever base location the reader loads from, while STYLESHEET and MArt below are
     * remote copies of the same file names.
     */
    public static final String LOCALSTYLESHEET = "css/stylesheet.css";
    /**
     * STYLESHEET and the image and stylesheet fields that follow are static asset paths under one
     * folder on BaseInterface_G. They are fetched as files rather than called as handlers.
     */
    public static final String STYLESHEET = BaseInterface_G + "/CssModel/ebookapp/app/stylesheet.css";
    public static final String BODYBG = BaseInterface_G + "/CssModel/ebookapp/app/images/bodyBg.png";
    public static final String IntroTitleBg = BaseInterface_G + "/CssModel/ebookapp/app/images/introTitleBg.png";
    public static final String introTeacherTitleBg = BaseInterface_G + "/CssModel/ebookapp/app/images/introTeacherTitleBg.png";
    public static final String CHAPBG001 = BaseInterface_G + "/CssModel/ebookapp/app/images/chaperBg001.png";
    public static final String CHAPBG002 = BaseInterface_G + "/CssModel/ebookapp/app/images/chaperBg002.png";
    public static final String CHAPBG003 = BaseInterface_G + "/CssModel/ebookapp/app/images/chaperBg003.png";
    public static final String CHAPBG004 = BaseInterface_G + "/CssModel/ebookapp/app/images/chaperBg004.png";
    public static final String BGANSCONHIDE = BaseInterface_G + "/CssModel/ebookapp/app/images/BgAnsConHide.png";
    public static final String ENDBGL = BaseInterface_G + "/CssModel/ebookapp/app/images/endBgL.png";
    public static final String ENDBGR = BaseInterface_G + "/CssModel/ebookapp/app/images/endBgR.png";
    public static final String AudioPlayerBg = BaseInterface_G + "/CssModel/ebookapp/app/images/AudioPlayerBg003.png";
    public static final String MArt = BaseInterface_G + "/CssModel/ebookapp/app/M-Art.css";
    public static final String MTkExercise = BaseInterface_G + "/CssModel/ebookapp/app/M-Tk-Exercise-V2.css";
    public static final String Mobile_bg0042 = BaseInterface_G + "/CssModel/ebookapp/app/images/Tk_Mobile_bg0042.png";
    public static final String Mobile_bg0544 = BaseInterface_G + "/CssModel/ebookapp/app/images/Mobile_bg0544.png";
    //电子书制作器
    public static final String DownloadMapMaterial = BaseInterface_XueXi + "/Topper/Ajax/AppMaterialManagement.ashx?action=DownloadMapMaterial";
    /**
     * The material-management fields on this base pick their operation with 'action=' rather than
     * 'method='.
     */
    public static final String DownloadTxtMaterial = BaseInterface_XueXi + "/Topper/Ajax/AppMaterialManagement.ashx?action=DownloadTxtMaterial";
    /**
     * AddBookServerPath and AddArticleServerPath select the same method name but on different
     * handlers, so they reach different server code.
     */
    public static final String AddBookServerPath = BaseInterface_Ebook + "/AppMakerPublish.ashx?method=AddBookServerPath";
    public static final String AddArticleServerPath = BaseInterface_Ebook + "/AppMakerPublish_ImageTextVideo.ashx?method=AddBookServerPath";//上传图文，视频
    public static final String FormatModule = BaseInterface_XueXi + "/Topper/Ajax/AppMaterialManagement.ashx?action=FormatModule";
    public static final String FormatModuleHtml = BaseInterface_XueXi + "/Topper/Ajax/AppMaterialManagement.ashx?action=FormatModuleHtml";
    public static final String CatAnimationModule = BaseInterface_XueXi + "/Topper/Ajax/AppMaterialManagement.ashx?action=CategoryAnimationModule";
    public static final String Animation = BaseInterface_XueXi + "/Topper/Ajax/AppMaterialManagement.ashx?action=Animation";
    public static final String UploadBookCatalog = BaseInterface_Ebook + "/EbookFileService.ashx?method=UploadBookCatalog";

    public static final String CoverTemp = BaseInterface_XueXi + "/Topper/Ajax/AppMaterialManagement.ashx?action=CoverTemp";
    public static final String GetEBookDetail = BaseInterface_App + "/App/EBookToolHandler.ashx?method=GetEBookDetail";

    public static final String GetHtmlContent = BaseInterface_App + "/App/ArticleHandle.ashx?method=GetHtmlContent";// 获取图文详情
    /**
     * Publish through GetBookImages all share the maker-publish handler and differ only by method.
     * GetUserAppMakerArticles further down uses that handler too, with the image-text list method.
     */
    public static final String Publish = BaseInterface_Ebook + "/AppMakerPublish.ashx?method=Publish";
    public static final String GetUserPublishedAppMakerBooks = BaseInterface_Ebook + "/AppMakerPublish.ashx?method=GetUserPublishedAppMakerBooks";
    public static final String GetUserAppMakerBooks = BaseInterface_Ebook + "/AppMakerPublish.ashx?method=GetUserAppMakerBooks";
    public static final String GetAppMakerBook = BaseInterface_Ebook + "/AppMakerPublish.ashx?method=GetAppMakerBook";// 获取电子书
    public static final String DeleteBook = BaseInterface_Ebook + "/AppMakerPublish.ashx?method=Delete";
    public static final String GetBookImages = BaseInterface_Ebook + "/AppMakerPublish.ashx?method=GetBookImages";
    public static final String bookBgMusic = BaseInterface_XueXi + "/Topper/Ajax/AppMaterialManagement.ashx?action=Music";
    public static final String GetOnlineMusicSearch = BaseInterface_XueXi + "/Topper/Ajax/AppMaterialManagement.ashx?action=GetOnlineMusicSearch";
    public static final String bookGetChapMode = BaseInterface_XueXi + "/Topper/Ajax/AppMaterialManagement.ashx?action=GetChapTemp";
    /**
     * Both this field and bookGetSectionMode select GetSectionTemp with noCache=1. This one adds
     * tempType=1, the only difference between them.
     */
    public static final String bookGetChapModeNew = BaseInterface_XueXi + "/Topper/Ajax/AppMaterialManagement.ashx?action=GetSectionTemp&tempType=1&noCache=1";
    public static final String bookGetSectionMode = BaseInterface_XueXi + "/Topper/Ajax/AppMaterialManagement.ashx?action=GetSectionTemp&noCache=1";
    public static final String GetAllFonts = BaseInterface_Ebook + "/app/A_FontFamily.ashx?method=GetAll";
    /**
     * Equals the CoverTemp address with '&categoryId=0' appended, so it asks the same action for
     * that fixed category.
     */
    public static final String DefaultCover = BaseInterface_XueXi + "/Topper/Ajax/AppMaterialManagement.ashx?action=CoverTemp&categoryId=0";
    public static final String UpdateTempBookCategory = BaseInterface_Ebook + "/AppMakerPublish.ashx?method=UpdateTempBookCategory";
    public static final String UpdateTempBookCoverCategory = BaseInterface_Ebook + "/AppMakerPublish.ashx?method=UpdateTempBookCoverCategory";
    /**
     * Ends with '?' and names no method, so the caller supplies the whole query.
     */
    public static final String UploadImageUrl = BaseInterface_App + "/app/CommonFileUpload.ashx?";
    public static final String ChangeAllTemplate = BaseInterface_Ebook + "/AppMakerPublish.ashx?method=ChangeAllTemplate";
    /**
     * A literal, so no base change affects it. It ends with '/', so the caller appends only a file
     * name.
     */
    public static final String POSTER_PREX = "http://videoimg.learnsite.example/images/";//视频封面预览

    //电子书详情中的试听地址
    public static final String VideoInMobile = "http://203.0.113.11:8000/Org/Courses/VideoInMobile.aspx?LiveCourseId=";
    /**
     * This field and VideoInMobile above are literals with a fixed host and port, independent of
     * every base. Each ends with 'LiveCourseId=', so the caller appends the course id as that
     * parameter's value.
     */
    public static final String SlideInMobile = "http://203.0.113.11:8000/Org/Courses/SlideInMobile.aspx?LiveCourseId=";

    /**
     * An external service endpoint kept as a literal, so it does not follow any base change. The
     * trailing '?' takes the caller's query.
     */
    public static final String show_json = "https://api.weibo.com/2/users/show.json?";
    /**
     * getWXPrepayId and orderQuery call an external payment gateway directly and carry no query
     * string of their own.
     */
    public static final String getWXPrepayId = "https://api.mch.weixin.qq.com/pay/unifiedorder";
    public static final String orderQuery = "https://api.mch.weixin.qq.com/pay/orderquery";
    public static final String GetNewest = BaseInterface_E + "/DigitalLibrary/ajax.aspx?action=GetNewest";
    /**
     * 增加收藏
     */
    public static final String AddTKFavourites = BaseInterface_App + "/TK/TKFavouritesHandle.ashx?method=Add";
    /**
     * Add, Delete, Exists and the two list fields share one favourites handler and differ only by
     * method. TKFavouritesHandle reaches a different handler and leaves the method to the caller.
     */
    public static final String DeleteTKFavourites = BaseInterface_App + "/TK/TKFavouritesHandle.ashx?method=Delete";
    public static final String ExistsTKFavourites = BaseInterface_App + "/TK/TKFavouritesHandle.ashx?method=Exists";
    public static final String ListTKFavourites = BaseInterface_App + "/TK/TKFavouritesHandle.ashx?method=GetPagedList";
    public static final String GroupedTKFavourites = BaseInterface_App + "/TK/TKFavouritesHandle.ashx?method=GetAllGroupedByPaper";
    public static final String TKFavouritesHandle = BaseInterface_App + "/TK/TKFavouritesNewHandle.ashx?";
    public static final String CancelPublish = BaseInterface_Ebook + "/AppMakerPublish.ashx?method=CancelPublish";
    /**
     * 电子书答完题之后的书流页面
     */
    public static final String readEnd = BaseInterface_Ebook + "/app/ReadEnd.html?";
    /**
     * A literal on its own host, not built from BaseInterface_App, although QuePlanPractice_v2
     * below uses that base with the same path. GetAllQuestinByKeyPlan further down is built on
     * this field.
     */
    public static final String QuePlanPractice = "http://app.legacysite.example/TK/QuePlanPractice.ashx?";
    public static final String QuePlanPractice_v2 = BaseInterface_App + "/TK/QuePlanPractice.ashx?method=GetPaperAnswerSheetNew_v2";
    public static final String TKQuestionsHandle = BaseInterface_App + "/TK/TKQuestionsHandle.ashx?";
    //点做题得看书
    public static final String TKZuoTiRight = BaseInterface_App + "/TK/ZuoTiRight.ashx?";

    //查询用户优惠券列表(个人中心)
    public static final String GetMyCouponForOrder = BaseInterface_App + "/app/UserHandler/Coupon.ashx?method=GetMyCouponForOrder";
    //获取优惠券折扣/抵用金额
    public static final String GetCouponCut = BaseInterface_App + "/app/UserHandler/Coupon.ashx?method=GetCouponCut";
    /**
     * A page link on the short base, in the same form as about and help. GetMyCouponForOrder and
     * GetCouponCut above share one coupon handler and differ only by method.
     */
    public static final String Coupon_Info = BaseInterface_XueXi_Short + "/B2CBFB"; //优惠券规则 和 不可用说明
    //项目对接,购买电子书发送电子书礼品
    public static final String GetEbookGifts = BaseInterface_Ebook + "/BookGift/Gift.ashx?method=GetEbookGifts";
    /**
     * GetGiftCategory, GetGifts and GetEbookGifts above share the gift handler and differ only in
     * method. sendGift below uses that handler as well.
     */
    public static final String GetGiftCategory = BaseInterface_Ebook + "/BookGift/Gift.ashx?method=GetGiftCategory";
    public static final String GetGifts = BaseInterface_Ebook + "/BookGift/Gift.ashx?method=GetGifts";
    /**
     * createSendGiftOrderInfo, createOrder and yuEPay use the WX base while sendGift uses the
     * ebook base, so these gift fields span two hosts. None of the four is final.
     */
    public static String createSendGiftOrderInfo = BaseInterface_WX + "/handle/SendGiftService.ashx?action=createSendGiftOrderInfo";
    public static String sendGift = BaseInterface_Ebook + "/BookGift/Gift.ashx?method=SendGift";
    public static String createOrder = BaseInterface_WX + "/handle/PresentService.ashx?action=createOrder";
    public static String yuEPay = BaseInterface_WX + "/handle/PresentService.ashx?action=yuEPay";
    //get web domain to get web live or ebook reader
    public static String GetEbookReaderSecurityDomain = BaseInterface_App + "/GlobalConfig.ashx?method=GetEbookReaderSecurityDomain";
    /**
     * From here to the end of the class every field except CONFIG_URL is non-final, like the
     * bases. Any of them can be replaced at run time without touching the fields built earlier.
     */
    public static String GetCourseDetail = BaseInterface_ZhiBo + "/app/CourseService.ashx?Action=GetCourseDetail";
    public static String GetLiveCoursePlanExt = BaseInterface_ZhiBo + "/app/CourseService.ashx?Action=GetLiveCoursePlanExt";
    public static String getLiveCheckRightKey = BaseInterface_WX + "/handle/LiveCourseService.ashx?action=getLiveCheckRightKey";
    /**
     * Holds a '%s' placeholder rather than a query. For example, String.format(LivingUrl, "42")
     * gives a path ending '/live/play/42.html'; appending text instead of formatting would leave
     * the placeholder in the address.
     */
    public static String LivingUrl = BaseInterface_WX + "/live/play/%s.html";
    public static String CheckUserRight = BaseInterface_ZhiBo + "/app/CourseService.ashx?Action=CheckUserRight";
    /**
     * Uses the same handler and Action as CheckUserRight, with method=signUp added. One server
     * action serves both fields, told apart by that parameter.
     */
    public static String LivingSignUp = BaseInterface_ZhiBo + "/app/CourseService.ashx?Action=CheckUserRight&method=signUp";
    public static String createLiveCourseOrderInfo = BaseInterface_WX + "/handle/LiveCourseService.ashx?action=createLiveCourseOrderInfo";
    public static String checkedZhiboCodeExt = BaseInterface_WX + "/handle/LiveCourseService.ashx?action=checkedZhiboCodeExt";
    /**
     * Publishes through the image-text-video variant of the maker-publish handler, not the book
     * handler used by Publish.
     */
    public static String PublishArticle = BaseInterface_Ebook + "/AppMakerPublish_ImageTextVideo.ashx?method=Publish";//发表图文
    public static String GetTag = BaseInterface_App + "/App/EBookToolHandler.ashx?method=GetTag";//获取标签列表
    public static String GetUserAppMakerArticles = BaseInterface_Ebook + "/AppMakerPublish.ashx?method=GetUserAppMakerImageTexts";//获取图文列表
    public static String GetUserAppMakerImageTextsZhuanFa = BaseInterface_Ebook + "/AppMakerPublish.ashx?method=GetUserAppMakerImageTextsZhuanFa";//专栏的文章列表
    public static String GetUserAppMakerVideos = BaseInterface_Ebook + "/AppMakerPublish.ashx?method=GetUserAppMakerVideos";//获取视频列表
    public static String GetImageTextVideoBookNewest = BaseInterface_App + "/App/EBookToolHandler.ashx?method=GetImageTextVideoBookNewest";//各栏目发现
    /**
     * Ends with '?' and names no method, so the caller selects the operation.
     */
    public static String AliLivingService = BaseInterface_Ebook + "/AppMakerPublish_LiveRecord.ashx?";//音视频直播类
    public static String LiveDetail = BaseInterface_Ebook + "/app/LiveDetail.ashx?";//直播二层,对应的是直播三层
    /**
     * Ends with '?' and leaves the method to the caller. Focus further down reaches the same
     * handler with method=Focus fixed.
     */
    public static String A_UserFocus = BaseInterface_App + "/app/UserFocusHandler/A_UserFocus.ashx?";//关注,取消关注
    public static String GetCityName = BaseInterface_App + "/App/PushHandler/PushMessage.ashx?method=GetCityName";//根据user获取city
    /**
     * The '#' makes the route part of the URL fragment. An id appended after the trailing '/' is
     * read by the page in the browser and is not sent to the server in the HTTP request.
     */
    public static String imgArticle = BaseInterface_WX + "/#/article/imgArticle/";//分享图文
    public static String shidu = "http://read.learnsite.example/shidu/";
    /**
     * Same fragment-route shape as imgArticle: the appended id stays on the client side of the
     * '#'.
     */
    public static String videoArticle = BaseInterface_WX + "/#/article/videoArticle/";//分享视频
    /**
     * GetInformation and GetInformation2 call one list handler and differ only in which show flag
     * is set to 1. examNewsList below calls the same list with neither flag.
     */
    public static String GetInformation = BaseInterface_App + "/app/Bulletin/Bulletin.ashx?method=List&isAppShow=1";//公告//正常的
    public static String GetInformation2 = BaseInterface_App + "/app/Bulletin/Bulletin.ashx?method=List&isAppXuexiShow=1";//公告//测试的
    public static String InformationHtml = BaseInterface_XueXi_Short + "/newsList"; //正常的
    public static String InformationHtml2 = BaseInterface_XueXi_Short + "/examNewsList"; //测试
    public static String userHome = BaseInterface_WX + "/#/userCenter/userHome/";//个人文章
    public static String GetMoney = BaseInterface_XueXi_Short + "/tomakemoney";//如何提现

    public static String ImageTextDetail = BaseInterface_Ebook + "/app/ImageTextDetail.ashx?";//各栏目点击文章，进入详情
    public static String VideoDetail = BaseInterface_Ebook + "/app/VideoDetail.ashx?";//视频详情
    public static String ConfigImageTextEbook = BaseInterface_Ebook + "/app/ConfigImageTextEbook.ashx?";//文章/视频转电子书
    public static String A_UserGoodBad = BaseInterface_App + "/app/UserGoodBadHandler/A_UserGoodBad.ashx?";//点踩
    public static String AppDatumManagement = BaseInterface_XueXi + "/Topper/Ajax/AppDatumManagement.ashx?";//模板获取
    /**
     * Not an address but a plain token string, kept here beside the endpoints.
     */
    public static String ZhuanRuWenZhang = "zhuanruwenzhang";
    /**
     * Names the method but no pageid, so the caller adds '&pageid=' and any other parameters.
     * CONFIG_URL on the next line selects GetPageConfEx instead and is final.
     */
    public static String AppPageConfig = BaseInterface_App + "/App/ServiceConfig/AppPageConfig.ashx?method=GetPageConf";//获取页面配置的URL
    public static final String CONFIG_URL = BaseInterface_App + "/App/ServiceConfig/AppPageConfig.ashx?method=GetPageConfEx";   //获取页面配置的URL
    public static String zhuanwen = BaseInterface_XueXi_Short + "/zhuanwen";//转文
    /**
     * UserAccount, ZhiShiShop and Search_New end with '?' and leave the method to the caller.
     * UserAccount reaches the same handler as the login fields near the top.
     */
    public static String UserAccount = BaseInterface_App + "/app/UserHandler/UserAccount.ashx?";
    public static String ZhiShiShop = BaseInterface_App + "/app/ZhishiShopHandler/ZhiShiShop.ashx?";
    public static String Search_New = BaseInterface_App + "/app/ZhishiShopHandler/Search.ashx?";
    public static String Focus = BaseInterface_App + "/app/UserFocusHandler/A_UserFocus.ashx?method=Focus";
    /**
     * Served from the statistics base, not from the main app base.
     */
    public static String GetPlugList = BaseInterface_AppLit + "/app/AppTopic/ApkPackHandle.ashx?method=GetList";
    /**
     * GetPackageList, GetBuyPackage and GetPackageDetail share one package handler on the ebook
     * base and differ only by method.
     */
    public static String GetPackageList = BaseInterface_Ebook + "/UniCom/UnicomPackage.ashx?method=packageList";
    public static String GetBuyPackage = BaseInterface_Ebook + "/UniCom/UnicomPackage.ashx?method=userBuy";
    public static String GetPackageDetail = BaseInterface_Ebook + "/UniCom/UnicomPackage.ashx?method=packageProducts";
    public static String KnowMore = BaseInterface_XueXi_Short + "/wheretoview";//了解详情
    public static String BookRight = BaseInterface_Ebook + "/AppMakerBook/Right.ashx?";//分销账号管理
    public static String ReviewState = BaseInterface_WX + "/lightPages/shenheStatus.html?";//审核状态
    public static String MakePhoto = BaseInterface_XueXi_Short + "/9f1f1c";//拍照搜题&审核数据
    /**
     * Apart from CodeImage, which is a page on the user base, the fields from here to
     * ChangePasswordNew call the account handler with a method fixed in the URL.
     */
    public static String GeneralOpenValidateCodeNew = BaseInterface_App + "/App/UserHandler/UserAccount.ashx?method=GeneralOpenValidateCode20200615";
    public static String MobileOpenLoginWithValidateCodeNew = BaseInterface_App + "/App/UserHandler/UserAccount.ashx?method=MobileOpenLoginWithValidateCode20200615";
    public static String GeneralLonginedCommonValidateCode = BaseInterface_App + "/app/UserHandler/UserAccount.ashx?method=GeneralLonginedCommonValidateCode";
    public static String IsNeedRegNew = BaseInterface_App + "/app/UserHandler/UserAccount.ashx?method=IsNeedReg20200615";
    /**
     * A page on the user base ending with '?', so the caller appends its own query.
     */
    public static String CodeImage = BaseInterface_User + "/CodeImage.aspx?";//验证码
    public static String GeneralRegValidateCodeWithYanZhengMaNew = BaseInterface_App + "/app/UserHandler/UserAccount.ashx?method=GeneralRegValidateCodeWithYanZhengMa20200615";
    public static String ChangePasswordValidateNew = BaseInterface_App + "/app/UserHandler/UserAccount.ashx?method=ChangePasswordValidate20200615";
    public static String ChangePasswordNew = BaseInterface_App + "/app/UserHandler/UserAccount.ashx?method=ChangePassword20200615";
    //电子书阅读器支持视频播放需要的URL
    public static String GetChapVideoSafeUrl = BaseInterface_App + "/Ebook/EbookVideoHandle.ashx?method=GetChapVideoSafeUrl";
    /**
     * Selects the same method name as GetChapVideoSafeUrl above, but on a different handler file.
     */
    public static String GetChapVideoSafeUrl_New = BaseInterface_App + "/Ebook/VideoChapHandle.ashx?method=GetChapVideoSafeUrl";
    /**
     * UpdateOrderClerk and UpdateTkOrderClerk select the same method on two different order
     * handlers of the ebook base.
     */
    public static String UpdateOrderClerk = BaseInterface_Ebook + "/app/MemberOrder.ashx?method=UpdateOrderClerk";
    public static String UpdateTkOrderClerk = BaseInterface_Ebook + "/app/tkMemberOrder.ashx?method=UpdateOrderClerk";

    public static String GetPushToken = BaseInterface_AppLit + "/app/UserHandler/UserAccount.ashx?method=GetPushToken";

    /**
     * Fixes pageSize=20 in the URL; BookNewest below does the same for the Newest method.
     */
    public static String BookRecommand = BaseInterface_App + "/Book/Index.ashx?method=Recommand&pageSize=20";//查询推荐电子书，用于收费电子书详情点击阅读时，跳转到指定电子书
    public static String BookNewest = BaseInterface_App + "/Book/Index.ashx?method=Newest&pageSize=20";//查询最新电子书，用于收费电子书详情点击阅读时，跳转到指定电子书
    public static String IsUnionComOpen = BaseInterface_App + "/app/Geography.ashx?method=IsUnionComOpen"; //查询联通是否开

    //限时阅读
    public static String LimitRead = "http://shortlink.example/t/83c485";

    /**
     * A page link on the short base with nothing appended.
     */
    public static String RECHARGE_CARD = BaseInterface_XueXi_Short + "/chongzhi";

    /**
     * The same list call as GetInformation, but without the show flag.
     */
    public static String examNewsList = BaseInterface_App + "/app/Bulletin/Bulletin.ashx?method=List"; // 试题解析接口

    // 用户赞踩行为接口
    public static String GetUserTrack = BaseInterface_App + "/app/UserHandler/UserActive.ashx?method=GetUserTrack"; // 取消赞
    /**
     * DeleteFavor goes to a handler on the WX base, while GetUserTrack above reads from the main
     * app base.
     */
    public static String DeleteFavor = BaseInterface_WX + "/handle/UserTrackHandler.ashx?method=DeleteFavor"; // 取消赞.我的评论里面的取消赞才走上面路径

    public static String GetAllByParam4 = BaseInterface_WX + "/handle/usertalk/TalkQuery.ashx?method=GetAllByParam4"; // 图文点赞、点踩排行榜

    public static String GetSimple = BaseInterface_App + "/App/TalkHandler/TalkQuery.ashx?method=GetSimple"; //评论推荐人员一个接口算了

    public static String QueryUserTalkDetialFor_ErrorFeedBack_Comment_Notes = BaseInterface_WX + "/handle/usertalk/TalkQuery.ashx?method=QueryUserTalkDetialFor_ErrorFeedBack_Comment_Notes"; //我的评论、问题反馈、笔记
    public static String AddBorrowWater = BaseInterface_App + "/OneMachine/Maker.ashx?method=AddBorrowWater"; //借水接口
    public static String QueryUserTalkNumFor_ErrorFeedBack_Comment_Notes = BaseInterface_WX + "/handle/userAccountHandler.ashx?method=QueryUserTalkNumFor_ErrorFeedBack_Comment_Notes";//我的评论、问题反馈、笔记
    /**
     * Built by plain concatenation on QuePlanPractice, which already ends with '?'.
     * 'method=GetAllQuestinByKeyPlan' therefore becomes the first parameter with no '&'. This line
     * reads QuePlanPractice's value, so that field must stay declared above it.
     */
    public static String GetAllQuestinByKeyPlan = QuePlanPractice + "method=GetAllQuestinByKeyPlan";//题板上面的数据new

    //   无纸化改动
    public static String ExamDetail = BaseInterface_App + "/TK/ExamDetail.ashx?"; //真题详情

    //    =============================广告接入=========================================
    public static String OpenPageAd = BaseInterface_App + "/AD/A_AD.ashx?method=List&positionCode=OpenPageAd&isValid=1"; //开屏广告
    /**
     * OpenPageAd above, this field and the other A_AD fields call one list method with isValid=1
     * and differ only in positionCode. FirstPageSubTop also caps pageSize at 3, and ProductAd uses
     * a different handler and method.
     */
    public static String AppWindowAd = BaseInterface_App + "/AD/A_AD.ashx?method=List&positionCode=APPWindow&isValid=1";//APP首页侧边栏广告
    public static String ReadToBuyAd = BaseInterface_App + "/AD/A_AD.ashx?method=List&positionCode=APPEbookTkReader&isValid=1";//APP阅读催购广告

    public static String VideoToBuyAd = BaseInterface_App + "/AD/A_AD.ashx?method=List&positionCode=APPVideoPlayer&isValid=1";//APP视频催购广告

    public static String ProductAd = BaseInterface_App + "/AD/Product.ashx?method=ShowAD";//电子书推广广告
    public static String FirstPageTop = BaseInterface_App + "/AD/A_AD.ashx?method=List&positionCode=FirstPageTop&isValid=1";//首页顶部
    public static String FirstPageSubTop = BaseInterface_App + "/AD/A_AD.ashx?method=List&positionCode=FirstPageSubTop&isValid=1&pageSize=3";//首页轮播导航页
    public static String FirstPageMiddle = BaseInterface_App + "/AD/A_AD.ashx?method=List&positionCode=FirstPageMiddle&isValid=1";//首页中部
    public static String CategoryPageTop = BaseInterface_App + "/AD/A_AD.ashx?method=List&positionCode=CategoryPageTop&isValid=1";//栏目导购广告
    public static String MePageBottom = BaseInterface_App + "/AD/A_AD.ashx?method=List&positionCode=MePageBottom&isValid=1";//我的页面图标广告

    /**
     * Ends with '?' and names no method, so the caller supplies the whole query.
     */
    public static String RecommCategory = BaseInterface_App + "/App/RecommCategory.ashx?";//推荐栏目

    public static String VideoBuyList = BaseInterface_App + "/VideoCourse/Video.ashx?method=BuyList";

    /**
     * The three study-record fields post to separate handlers on the statistics base. All three
     * use the capitalised 'Method=' parameter name.
     */
    public static String AddStudyRecord = BaseInterface_AppLit + "/StudyHistory/EbookStudyRecord.ashx?Method=Add";

    public static String AddStudyRecordVideo = BaseInterface_AppLit + "/StudyHistory/VideoStudyRecord.ashx?Method=Add";
    public static String AddStudyRecordTk = BaseInterface_AppLit + "/StudyHistory/TKStudyRecord.ashx?Method=Add";
    /**
     * Ends with '?' and leaves the method to the caller.
     */
    public static String TKQuestionError = BaseInterface_AppLit + "/TK/QuestionError.ashx?";//反馈题目

    public static String AudioGroup = BaseInterface_App + "/App/A_AudioGroup.ashx?method=Get";//听力配置
    /**
     * Fixes the method name and sits on the statistics base. TKQuestionsHandle reaches the same
     * handler path on the main app base and leaves the method to the caller.
     */
    public static String TongJi = BaseInterface_AppLit + "/TK/TKQuestionsHandle.ashx?method=TongJi20190725";//统计
    /**
     * Certification and AuthorCertification end with '?' and reach two handlers in the same
     * folder, each taking its method from the caller.
     */
    public static String Certification = BaseInterface_App + "/app/Certification/Certification.ashx?";//群认证相关
    public static String AuthorCertification = BaseInterface_App + "/app/Certification/AuthorCertification.ashx?";//文章作者认证相关
    public static String DayinDesc = BaseInterface_AppLit + "/DaYin/DayinDesc.ashx?method=Get";//大印书坊配置看更多详情
    public static String ListElement = BaseInterface_Ebook + "/ComProductElement/ElementIncude.ashx?method=ListElement";
    public static String GetPaperBook = BaseInterface_App + "/Book/XuexiAgent.ashx?method=Get";//获取纸版书
    /**
     * An external literal whose query already sets json=true, so any further parameters need a
     * leading '&'.
     */
    public static String cityjson = "http://whois.pconline.com.cn/ipJson.jsp?json=true";//城市json数据
    /**
     * A static XML file on the book base, fetched as a file rather than called as a handler.
     */
    public static String province_city = BaseInterface_Book + "/xml/province_city.xml";//省市xml

    /**
     * getPlatDetailBlock and MainImages each call method=List, on separate handlers.
     */
    public static String getPlatDetailBlock = BaseInterface_App + "/DaYin/PlatBookPublish_EbookTK_DetailBlock.ashx?method=List";//根据书籍ID获取平台书籍详情内容块
    public static String MainImages = BaseInterface_App + "/DaYin/PlatBookPublish_EbookTK_Main_Images.ashx?method=List";//根据书籍ID获取电子书教辅主图
    public static String ChoosePrice = BaseInterface_App + "/DaYin/DaYinOrderQuery.ashx?method=ChoosePrice";//大印下单
    public static String PackageChoose = BaseInterface_App + "/DaYin/PackageChooseSkipTushu.ashx?method=Choose";//打印套餐信息
    /**
     * An .aspx page on the book base ending with '?'.
     */
    public static String printBuy = BaseInterface_Book + "/book/buyStep1.aspx?";//打印购买详情

    /**
     * GetBookCatalogForApp is an .aspx page and GetQuanTaoBooks an .ashx handler. Both take the
     * caller's query after the '?', and GetQuanTaoBooks matches GetAllBooksNew exactly.
     */
    public static String GetBookCatalogForApp = BaseInterface_Ebook + "/app/GetBookCatalogForApp.aspx?";//根据电子书ID，获取电子书目录
    public static String GetQuanTaoBooks = BaseInterface_Ebook + "/app/GetQuanTaoBooks.ashx?";//获取全套电子书
    public static String Cancellation = BaseInterface_XueXi + "/cancellation/cancellation-agreement.html?";//注销账号
    public static String Agreement_VIP = BaseInterface_XueXi_Short + "/yearvipxy"; //年卡vip协议
    public static String About_VIP = BaseInterface_XueXi_Short + "/yearvip"; //关于vip特权页面
    /**
     * Fixes id=195 in the query, so a different document needs a different field or a replaced id.
     */
    public static String Agreement_Author = BaseInterface_App + "/XieYi/A_XieYiHtml.ashx?method=GetReplace&id=195"; //打赏提现协议
    public static String FenXiao = BaseInterface_App + "/FenXiao/FenXiao.ashx?method=AddShareWater"; //分销借水接口
    public static String FenXiaoUrl = BaseInterface_XueXi + "/fenxiao/fenxiao.html?";

    public static String GetVipStatus = BaseInterface_App + "/app/UserHandler/UserAccount.ashx?method=GetVipStatus"; //vip状态
    //   真题
    public static String Zhenti = BaseInterface_App + "/zhenti/zhenti.ashx?";
    /**
     * A static image file on the WX base rather than a handler. Zhenti above ends with '?' for the
     * caller's method, and DownloadData below uses the same handler with method=Download fixed.
     */
    public static String data_file_pic = BaseInterface_WX + "/images/filetype/unknown.png";

    /**
     * A literal on a host outside the bases, so base changes do not affect it. Because it is
     * non-final, it can still be reassigned at run time.
     */
    public static String GetBookAESKey = "http://service.legacysite.example/EbookAes/Handler.ashx?method=GetKey"; //获取AES制作电子书分符号
    public static String GetUserReCommProductList = BaseInterface_App + "/app/ProductHandler/ProductQuery.ashx?method=GetUserReCommProductList_V3"; //电子书推荐列表
    public static String ReadCount = BaseInterface_Ebook + "/app/ReadCount.ashx?";
    public static String DownloadData = BaseInterface_App + "/zhenti/zhenti.ashx?method=Download";//记录下载真题
    public static String ProductSecondInfo = BaseInterface_Ebook + "/app/ProductSecondInfo.ashx?";//获取真题详情
    /**
     * A JSON resource file in the same asset folder as the reader stylesheets, fetched as a file.
     */
    public static String ScEbookReaderResource = BaseInterface_G + "/CssModel/ebookapp/app/ScEbookReaderResource.json";
    /**
     * Fixes id=5, so this field fetches only that one common HTML entry.
     */
    public static String CommHtml = BaseInterface_App + "/app/CommonHtml.ashx?method=Get&id=5";//获取真题pic来源说明
    /********验证码***************/
    public static String SendVoiceMsg = BaseInterface_App + "/App/GetSMS.ashx?method=SendVoiceMsg";//发送语音验证码


    /**
     * A static image on the WX base, like data_file_pic.
     */
    public static String zhentiPic = BaseInterface_WX + "/images/zhentilink.png"; //提示图片
    /**
     * The coupon lookups are spread over three bases: this field uses the main app base,
     * Product_Coupon the ebook base, and Product_Coupon_User the user base.
     */
    public static String GetCouponGuanLian_ByCode = BaseInterface_App + "/app/UserHandler/Coupon.ashx?method=GetCouponGuanLian_ByCode";
    public static String Product_Coupon = BaseInterface_Ebook + "/Coupon/Coupon.ashx?method=BookDetailList"; //查询电子书可用优惠券
    public static String Product_Coupon_User = BaseInterface_User + "/CouponBatchHandle.ashx?method=GetMyCoupon"; //查询电子书可用优惠券user

    // 优惠券
    public static String Get_Coupon = BaseInterface_XueXi + "/coupon/couponHandle.ashx?"; //领取优惠券
    /**
     * GetMyCoupon and ListCoupon_User share one handler on the user base. Product_Coupon_User
     * above reaches a different handler there with the same GetMyCoupon method.
     */
    public static String GetMyCoupon = BaseInterface_User + "/CouponHandle.ashx?method=GetMyCoupon"; //获取用户优惠券剩余数量
    public static String ListCoupon_User = BaseInterface_User + "/CouponHandle.ashx?method=ListCoupon_User"; //查询用户可用电子书优惠券并根据金额从大到小排序

    /**
     * A static image on the WX base, not a handler.
     */
    public static String CouponCenter = BaseInterface_WX + "/images/CouponCenter.jpg";//优惠券中心，分享出去的图片

    /**
     * Reads the course purchase list from the main app base with the method fixed.
     */
    public static String CourseBuyList = BaseInterface_App + "/app/ChanjetCourse.ashx?method=UserBuyList";//圈圈课程
    public static String GetProductElements = BaseInterface_Ebook + "/ChapVideo/ProductDetail.ashx?method=GetElements";//电子书目录章节详情
    // 我的订单、我的购买
    public static String MyOrder = BaseInterface_User + "/ajax/Order20210517.ashx?";//我的订单
    /**
     * MyOrder above and this field end with '?' and name no method, so the caller supplies the
     * whole query. DeleteOrder below fixes its method on the main app base.
     */
    public static String MyPurchase = BaseInterface_User + "/ajax/Buy20210517.ashx?";//我的购买
    public static String DeleteOrder = BaseInterface_App + "/Ebook/EBookOrderHandle.ashx?method=DeleteOrder";//删除订单

    // 拍照搜题
    public static String Search_Question = BaseInterface_App + "/TK/QuestionSearch.ashx?";

    /**
     * Calls the account handler with the quickValidate method fixed.
     */
    public static String QuickValidate = BaseInterface_App + "/app/UserHandler/UserAccount.ashx?method=quickValidate";//视频扫码登录验证码验证
    public static String GetVipListConf = BaseInterface_App + "/App/ServiceConfig/AppPageConfig.ashx?method=GetVipListConf";//vip特权图标列表
    /**
     * A static image asset on BaseInterface_G, fetched as a file rather than called as a handler.
     */
    public static String Down_APP = BaseInterface_G + "/CssModel/comBlock/comPic/appDownloadCode.png";
}
