/*
 * Shows one web page in a WebView with a title bar, a "more" popup menu and a progress bar, and
 * sends many link clicks to native screens instead of loading them. onCreate reads url, title,
 * data and forbidShare from the launching intent. It may hand off at once to the audio player or
 * the book editor, or close for tourists; otherwise it sets up the WebView, a user agent carrying
 * the user ID and app token, a JavaScript bridge and two clients. Share data comes from the page
 * title, from the bridge's webShare and webShareBill callbacks, and from app:share links. The menu
 * adapter switches between a four-item list and a refresh-only list as pages change. A content
 * observer and the login result rebuild the user agent and reload the page, and onActivityResult
 * returns picked files to the page's file chooser.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrovia.adapter.PopupWindownListAdapter;
import com.alrovia.audioplayer.AudioPlayerActivity;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.ModeBean;
import com.alrovia.bookeditor.MyBookEditActivity;
import com.alrovia.hudong.BottomAddTalkActivity;
import com.alrovia.hudong.BottomShareActivity;
import com.alrovia.hudong.LongPressDialog;
import com.alrovia.hudong.SingleCameraActivity;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网页加载
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class BookWebActivity extends SwipeBackActivity {
    // Labels and icons are paired by index. popItemClickListener compares these exact label
    // strings to choose an action (share, copy link, open in browser, refresh), so a changed label
    // must also be changed there or its item does nothing.
    private final static String[] MENU_STRINGS = new String[]{"分享", "复制链接", "在浏览器中打开", "刷新"};
    private final static Integer[] MENU_RES = new Integer[]{R.drawable.icon_menu_share,
            R.drawable.icon_menu_copy, R.drawable.icon_menu_openinbrowser, R.drawable.icon_menu_flush};
    // Refresh-only menu. setShareView starts with it, and shouldOverrideUrlLoading switches back
    // to it whenever a navigation is allowed inside the WebView, until new share data arrives.
    private final static String[] MENU_STRINGS_NO = new String[]{"刷新"};
    private final static Integer[] MENU_RES_NO = new Integer[]{R.drawable.icon_menu_flush};
    // The menu lists currently shown. They come from Arrays.asList, so they are fixed-size views
    // over the static arrays and are replaced whole, never added to. popItemClickListener indexes
    // popMenu by the clicked position, so it must match what popAdapter was last given.
    private List<String> popMenu;
    private List<Integer> popMenuImg;

    // Stays null until the popup is first shown by showMorePopupwindow, which is why every menu
    // update checks it before calling setData.
    private PopupWindownListAdapter popAdapter;
    private View morePopView;
    private PopupWindow morePopupwindow;
    private ListView popListView;
    // shareBean is built from the page title; webShareBean comes from the bridge and takes
    // priority in the share, copy and open actions. Both are cleared on each navigation that the
    // WebView loads itself.
    private ModeBean shareBean;
    private ModeBean webShareBean;
    // Set only by webShareBill. A non-empty billUrl sends the share item to
    // FenxiaoShareWebActivity with inch instead of the plain share screen. inch is parsed from a
    // string and is 0.0 when that string is empty.
    private String billUrl;
    private double inch;


    private TextView tv_upload;
    private TextView topTitle;
    // Pending file-chooser callbacks. mUploadMessage serves the single-Uri openFileChooser path
    // and mUploadMessages serves onShowFileChooser. onActivityResult answers each one once and
    // then sets it to null.
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessages;
    private String promotionTitle;
    private String promotionDesc;
    private String promotionImage;
    private String promotionUrl;
    private String url;
    private String title;
    private String data;
    private WebView webView;
    private View top_view;
    // Time of the last tap on the title bar, used to detect a double tap within 200 ms.
    private long tempTime;
    private ProgressBar web_pb;
    private TextView iv_top_left;
    private Activity mContext;
    private ImageView topRight;
    private String imgPath;
    // The dialog currently shown for a long-pressed image. While it is showing, further long
    // presses are ignored.
    private LongPressDialog longPressAlert;
    private MyObserver mNewDownloadObserver;
    // Read from the intent. When true, page titles and webShare no longer enable the share menu,
    // but webShareBill still does.
    private boolean forbidShare;
    // Picture placed in share data built from the page title. Nothing in this class assigns it
    // after its initializer.
    private String defaultPic = "";
    // A timer that runs every 20 ms and moves the progress bar toward endProgress. It is cancelled
    // in onDestroy.
    Timer timer;
    TimerTask task;
    private LinearLayout ll_share_more;
    // Target value for the progress bar, written by onProgressChanged and read by the timer task.
    private int endProgress;
    // count and isExist drive urlExist, which closes the activity after repeated matching page
    // starts. Refresh and the observer reload reset count to 0. loginSuccess sets count to 2 and
    // isExist to true, so the next page start closes the screen.
    private int count = 0;
    private boolean isExist = false;

    // Callbacks that page scripts reach through JavaBridgeCommon. Menu updates go through
    // runOnUiThread so the adapter is touched only on the UI thread, whichever thread the bridge
    // calls from.
    private JavaBridgeCommon.ActivityCallback callback = new JavaBridgeCommon.ActivityCallback() {

        @Override
        public void webShareBill(String title, String desc, String pic, String modeUrl, String bill, String fenXiaoInch) {
            webShareBean = new ModeBean();
            webShareBean.setModeTitle(title);
            webShareBean.setModeDesc(desc);
            webShareBean.setModeUrl(modeUrl);
            webShareBean.setModePic(pic);
            billUrl = bill;
            inch = TextUtils.isEmpty(fenXiaoInch) ? 0.0 : Double.parseDouble(fenXiaoInch);
            popMenu = Arrays.asList(MENU_STRINGS);
            popMenuImg = Arrays.asList(MENU_RES);
            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (popAdapter != null) {
                        popAdapter.setData(popMenu, popMenuImg);
                    }
                }
            });
        }

        @Override
        public void webShare(String title, String desc, String pic, String modeUrl) {
            if (!forbidShare) {
                webShareBean = new ModeBean();
                webShareBean.setModeTitle(title);
                webShareBean.setModeDesc(desc);
                webShareBean.setModeUrl(modeUrl);
                webShareBean.setModePic(pic);
                popMenu = Arrays.asList(MENU_STRINGS);
                popMenuImg = Arrays.asList(MENU_RES);
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (popAdapter != null) {
                            popAdapter.setData(popMenu, popMenuImg);
                        }
                    }
                });
            }
        }

        @Override
        public void longPressImg(String imgUrl) {
            if (longPressAlert != null && longPressAlert.isShowing())
                return;
            if (TextUtils.isEmpty(imgUrl))
                return;
            if (imgUrl != null && imgUrl.startsWith("/")) {
                try {
                    URL url = new URL(webView.getUrl());
                    String prefix = url.getProtocol() + "://" + url.getHost();
                    imgUrl = prefix + imgUrl;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            longPressAlert = new LongPressDialog(mContext, imgUrl);
            longPressAlert.show();
            // Posted so the capture runs after the dialog has been shown. createBitmap copies the
            // drawing cache because the cache is destroyed right after, and the dialog keeps only
            // the copy.
            webView.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        View view = BookWebActivity.this.getWindow().getDecorView();
                        view.setDrawingCacheEnabled(true);
                        view.buildDrawingCache();
                        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
                        longPressAlert.setImgBitmap(bitmap);
                        view.setDrawingCacheEnabled(false);
                        view.destroyDrawingCache();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void loginSuccess() {
            count = 2;
            isExist = true;
        }

        @Override
        public void paySuccess() {
            try {
                webView.loadUrl(url);
            } catch (Exception e) {
            }
        }

        @Override
        public void initUrl(String url) {

        }

        @Override
        public void payArticle(String articleId, String articleAmmount) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        mContext = this;
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        data = intent.getStringExtra("data");
        forbidShare = intent.getBooleanExtra("forbidShare", false);

        // Audio links open the native player with the id and groupId query parameters, with no
        // transition. This activity then finishes before any view setup. If parsing throws, the
        // code falls through and the page loads in the WebView.
        if (url != null && url.contains("www.learnsite.example/AudioPlayer/Listen.html")) {
            try {
                Uri uri = Uri.parse(url);
                String id = uri.getQueryParameter("id");
                String groupId = uri.getQueryParameter("groupId");
                Intent i = new Intent(mContext, AudioPlayerActivity.class);
                i.putExtra("id", id);
                i.putExtra("groupId", groupId);
                mContext.startActivity(i);
                mContext.overridePendingTransition(0, 0);
                mContext.finish();
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Tourists are sent away from the login-scan page. When isTouristLogin returns false, the
        // page loads normally.
        if (url != null && url.contains("user.learnsite.example/LoginScanSkip.htm")) {
            try {
                if (ToolsUtil.isTouristLogin(this, "游客请先登录！", 0)) {
                    mContext.overridePendingTransition(0, 0);
                    mContext.finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        top_view = findViewById(R.id.top_view);
        // A second tap within 200 ms scrolls the page to the top and resets tempTime to 0, so a
        // third tap starts a new pair instead of triggering again.
        top_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - tempTime < 200) {
                    tempTime = 0;
                    webView.scrollTo(0, 0);
                } else {
                    tempTime = System.currentTimeMillis();
                }
            }
        });
        topTitle = (TextView) top_view.findViewById(R.id.top_title);
        topTitle.setText(title);
        iv_top_left = (TextView) top_view.findViewById(R.id.tv_top_left);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setText("关闭");
        iv_top_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        top_view.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
        // setShareView must run before setUpLoadFunny. Both set up topRight, and on the three
        // special upload pages the second call replaces the icon and the click listener.
        setShareView();
        setUpLoadFunny();

        web_pb = (ProgressBar) findViewById(R.id.web_pb);
        // Each 20 ms tick compares the bar with endProgress. If the target is lower the bar jumps
        // straight to it; if higher it steps up by one, and the step that reaches 100 hides the
        // bar. For example, going from 0 to 100 takes about 100 ticks, roughly 2 seconds. Changes
        // are posted to the bar so they run on the UI thread.
        timer = new Timer();
        task = new TimerTask() {

            @Override
            public void run() {
                if (endProgress != web_pb.getProgress()) {
                    web_pb.post(new Runnable() {

                        @Override
                        public void run() {
                            if (endProgress < web_pb.getProgress()) {
                                web_pb.setProgress(endProgress);
                            } else if (endProgress > web_pb.getProgress()) {
                                int progress = web_pb.getProgress() + 1;
                                web_pb.setProgress(progress);
                                if (progress == 100) {
                                    web_pb.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            }
        };
        timer.schedule(task, 0, 20);

        webView = (WebView) findViewById(R.id.web_view);

        ToolsUtil.setDebugEnable(ToolsUtil.isDebug(this));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // No HTTP cache, DOM storage and the database on, application cache off. The cache path is
        // still set to a webcache folder under the app's files directory.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String dir = this.getFilesDir().getAbsolutePath() + "/webcache";
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(false);
        settings.setAppCachePath(dir);

        // From Lollipop on, mixed content uses compatibility mode, and third-party cookies must be
        // allowed per WebView; older versions only have the global cookie switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the page start audio or video without a user gesture.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        // The bridge is registered before the first load, so scripts on the initial page can
        // already call the callback methods.
        ToolsUtil.addJavascriptInterface(webView, new JavaBridgeCommon(mContext, callback), JavaBridgeCommon.INTERFACE_NAME);

        // 设置UA
        String userAgent = settings.getUserAgentString();

        // Builds the user-agent suffix
        // "<default>;<marker>_<version>_(userID:<id>;appToken:<token>;)". Empty values are left
        // out, so with neither value the suffix ends in "()". MyObserver splits on the same marker
        // and the login result handler matches "_(userID:", so all three places must keep this
        // format.
        String tempUA = "(";
        String friendId = SharedUtil.getFriendId(mContext);
        if (friendId != null && !friendId.equals(""))
            tempUA += "userID:" + friendId + ";";
        String appToken = ToolsUtil.getUUID(mContext);
        if (appToken != null && !appToken.equals(""))
            tempUA += "appToken:" + appToken + ";";
        tempUA += ")";

        settings.setUserAgentString(userAgent + ";shengcaidianzishu_android_" + ToolsUtil.getVersionName(mContext)
                + "_" + tempUA);
        Logger.e("UA", userAgent);
        // The url extra wins over the data extra. The editor scheme prefix is never loaded: it
        // opens MyBookEditActivity and finishes this activity.
        if (url != null && !url.equals("")) {
            if (url.startsWith("shengcaiebook://PublishMainViewController")) {
                Intent editIntent = new Intent(mContext, MyBookEditActivity.class);
                editIntent.putExtra("LEFT_TITLE", "返回");
                startActivity(editIntent);
                finish();
                return;
            }
            webView.loadUrl(url);
        } else if (data != null && !data.equals(""))
            webView.loadData(data, "text/html; charset=UTF-8", null);

        webView.requestFocus();
        // Routes each navigation through urlIntercept and manages the progress bar and the delayed
        // script injection around page loads.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i("拦截网址", url);
                if (urlIntercept(url)) {
                    return true;
                } else {
                    webView.requestFocus();
                    webShareBean = null;
                    shareBean = null;
                    popMenu = Arrays.asList(MENU_STRINGS_NO);
                    popMenuImg = Arrays.asList(MENU_RES_NO);
                    if (popAdapter != null) {
                        popAdapter.setData(popMenu, popMenuImg);
                    }
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.i("检查根目录", url);
                BookWebActivity.this.urlExist(url);
                web_pb.setVisibility(View.VISIBLE);
                webView.removeCallbacks(jsLoadAction);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.i("TAG", "----------payweb:" + url);
                if (url.contains("article_call_back_url.aspx")) {
                    if (url.contains("result=success")) {
                        Intent intent = new Intent();
                        intent.setAction("com.alrovia.article");
                        BookWebActivity.this.sendBroadcast(intent);
                        finish();
                        return;
                    }
                }
                webView.removeCallbacks(jsLoadAction);
                webView.postDelayed(jsLoadAction, 1000);
            }
        });

        // Handles full-screen video, file choosing, progress and title updates for the page.
        webView.setWebChromeClient(new WebChromeClient() {

            private View mCustomView;
            private CustomViewCallback mCustomViewCallback;
            private int mOriginalOrientation;
            private int mOriginalSystemUiVisibility;
            private CustomViewCallback mCallBack;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                try {
                    if (mCustomView != null) {
                        onHideCustomView();
                        return;
                    }
                    mCustomView = view;
                    mOriginalSystemUiVisibility = mContext.getWindow().getDecorView().getSystemUiVisibility();
                    mOriginalOrientation = mContext.getRequestedOrientation();
                    mCustomViewCallback = callback;
                    ((FrameLayout) mContext.getWindow().getDecorView()).addView(mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    mContext.getWindow().getDecorView().setSystemUiVisibility(3846);
                    mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHideCustomView() {
                try {
                    ((FrameLayout) mContext.getWindow().getDecorView()).removeView(mCustomView);
                    mCustomView = null;
                    mContext.getWindow().getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);
                    mContext.setRequestedOrientation(mOriginalOrientation);
                    mCustomViewCallback.onCustomViewHidden();
                    mCustomViewCallback = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void fullScreen() {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            // 选择文件
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            // 选择文件
            private void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                // If a single-file request is still pending, the new one is dropped and the first
                // callback is kept. The camera screen is opened without a fixed aspect ratio, and
                // its result arrives in onActivityResult under FILECHOOSER_RESULTCODE.
                if (mUploadMessage != null)
                    return;
                mUploadMessage = uploadMsg;
                Intent cameraIntent = new Intent(mContext, SingleCameraActivity.class);
                cameraIntent.putExtra("aspect", false);
                cameraIntent.putExtra("LEFT_TITLE", "返回");
                mContext.startActivityForResult(cameraIntent, Request_Result_Code.FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                if (mUploadMessages != null) {
                    mUploadMessages.onReceiveValue(null);
                    mUploadMessages = null;
                }
                mUploadMessages = filePathCallback;
                Intent cameraIntent = new Intent(mContext, SingleCameraActivity.class);
                cameraIntent.putExtra("aspect", false);
                cameraIntent.putExtra("LEFT_TITLE", "返回");
                mContext.startActivityForResult(cameraIntent, Request_Result_Code.FILECHOOSER_RESULTCODE);
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 80) {
                    endProgress = 100;
                } else {
                    endProgress = newProgress;
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {

                    try {
                        topTitle.setText(title);
                        if (!forbidShare) {
                            shareBean = new ModeBean();
                            shareBean.setModeTitle(title);
                            shareBean.setModeDesc(title);
                            shareBean.setModeUrl(webView.getUrl());
                            shareBean.setModePic(defaultPic);
                            popMenu = Arrays.asList(MENU_STRINGS);
                            popMenuImg = Arrays.asList(MENU_RES);
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (popAdapter != null) {
                                        popAdapter.setData(popMenu, popMenuImg);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                    }

                }
            }
        });
        // Listens on the provider URI including its descendants. The observer is unregistered in
        // onDestroy.
        mNewDownloadObserver = new MyObserver(new Handler());
        mContext.getContentResolver().registerContentObserver(MyContentProvider.getUri("sc_new_download"), true, mNewDownloadObserver);
        // Counts visits to customer-service pages, only when analytics was initialised.
        if (SCApplication.JAnalyticsInterfaceinit) {
            HashMap<String, String> map = new HashMap<String, String>();
            if (url != null && url.contains("/kefu")) {
                ToolsUtil.addCountEvent(mContext, "web_kefu", map);
            }
        }
    }

    // Injects the two click and long-click scripts held by ToolsUtil as javascript: URLs.
    // onPageFinished schedules it and onPageStarted cancels it.
    private Runnable jsLoadAction = new Runnable() {
        @Override
        public void run() {
            try {
                Logger.e("", "开始注入js");
                webView.loadUrl("javascript:" + ToolsUtil.injectionJsOnclick);
                webView.loadUrl("javascript:" + ToolsUtil.injectionJsLongclick);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Reads the url extra again and matches it exactly, not by substring, against three pages. On
    // those pages the upload text and the top-right button both open the post screen with article
    // type 2, 3 or 4.
    private void setUpLoadFunny() {
        final String urlString = getIntent().getStringExtra("url");
        if (urlString == null) {
            return;
        }
        if (urlString.equals(com.alrovia.util.URL.LAUGH) || urlString.equals(com.alrovia.util.URL.QIWEN)
                || urlString.equals(com.alrovia.util.URL.TEST)) {
            tv_upload = (TextView) findViewById(R.id.tv_upload);
            tv_upload.setVisibility(View.VISIBLE);
            tv_upload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, BottomAddTalkActivity.class);
                    intent.putExtra("LEFT_TITLE", "返回");
                    if (urlString.equals(com.alrovia.util.URL.LAUGH)) {
                        intent.putExtra("articleType", "2");
                    }
                    if (urlString.equals(com.alrovia.util.URL.QIWEN)) {
                        intent.putExtra("articleType", "3");
                    }
                    if (urlString.equals(com.alrovia.util.URL.TEST)) {
                        intent.putExtra("articleType", "4");
                    }
                    mContext.startActivity(intent);
                    mContext.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                }

            });
            // Takes over the top-right button that setShareView set up, so on these three pages
            // that button opens the post screen instead of the more menu.
            topRight = (ImageView) findViewById(R.id.iv_top_right);
            topRight.setImageResource(R.drawable.texture_add_pic);
            topRight.setVisibility(View.VISIBLE);
            topRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, BottomAddTalkActivity.class);
                    intent.putExtra("LEFT_TITLE", "返回");
                    if (urlString.equals(com.alrovia.util.URL.LAUGH)) {
                        intent.putExtra("articleType", "2");
                    }
                    if (urlString.equals(com.alrovia.util.URL.QIWEN)) {
                        intent.putExtra("articleType", "3");
                    }
                    if (urlString.equals(com.alrovia.util.URL.TEST)) {
                        intent.putExtra("articleType", "4");
                    }
                    mContext.startActivity(intent);
                    mContext.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                }

            });
        }
    }

    /**
     * 注册用户直接关闭
     **/
    private void urlExist(String url) {
        if (url.contains(com.alrovia.util.URL.BaseInterface_E + "/SkipTo.aspx?code=f20fb3")
                || url.contains(com.alrovia.util.URL.BaseInterface_E + "/SkipTo.aspx?code=7f323b")
                || url.contains(com.alrovia.util.URL.BaseInterface_E + "/SkipTo.aspx?code=b23f40")
                || url.contains("http://shop.learnsite.example/")
                || url.contains("" + com.alrovia.util.URL.BaseInterface_E + "/SkipTo.aspx?code=2645be")
                || url.contains("" + com.alrovia.util.URL.BaseInterface_E + "/SkipTo.aspx?code=1f788b") || isExist) {
            if (count > 1) {
                BookWebActivity.this.finish();
                return;
            }
            count++;
        }
    }

    /**
     * 设置分享弹出view
     **/
    private void setShareView() {

        popMenu = Arrays.asList(MENU_STRINGS_NO);
        popMenuImg = Arrays.asList(MENU_RES_NO);
        topRight = (ImageView) findViewById(R.id.iv_top_right);
        topRight.setImageResource(R.drawable.iv_point_more);
        int tempInt = DensityUtil.dip2px(mContext, 6);
        topRight.setPadding(tempInt, tempInt, tempInt, tempInt);
        topRight.setVisibility(View.VISIBLE);
        topRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMorePopupwindow(topRight, top_view);
            }

        });

        ll_share_more = (LinearLayout) findViewById(R.id.ll_share_more);

        TextView tv_share_cancel = (TextView) findViewById(R.id.tv_share_cancer);
        tv_share_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ll_share_more.getVisibility() == View.VISIBLE) {
                    ll_share_more.setVisibility(View.GONE);
                }
            }
        });

        TextView tv_bg_out = (TextView) findViewById(R.id.tv_bg_out);
        tv_bg_out.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ll_share_more.getVisibility() == View.VISIBLE) {
                    ll_share_more.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 拦截所有跳转
     **/
    private boolean urlIntercept(final String url) {
        try {
            // Fields are reset, then the query after "app:share?" is split on & and each value is
            // URL-decoded. For example "app:share?title=A%20B&url=x" gives title "A B", url "x"
            // and empty desc and image. A share link without "?" opens the share screen with every
            // field empty.
            if (url.startsWith("app:share")) {
                promotionDesc = "";
                promotionTitle = "";
                promotionImage = "";
                promotionUrl = "";
                if (url.contains("?")) {
                    String[] moeheStrings = url.replace("app:share?", "").split("&");
                    for (int i = 0; i < moeheStrings.length; i++) {
                        if (moeheStrings[i].startsWith("title=")) {
                            try {
                                promotionTitle = URLDecoder.decode(moeheStrings[i].substring(6), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                            }
                        } else if (moeheStrings[i].startsWith("desc=")) {
                            try {
                                promotionDesc = URLDecoder.decode(moeheStrings[i].substring(5), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                            }
                        } else if (moeheStrings[i].startsWith("image=")) {
                            try {
                                promotionImage = URLDecoder.decode(moeheStrings[i].substring(6), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                            }
                        } else if (moeheStrings[i].startsWith("url=")) {
                            try {
                                promotionUrl = URLDecoder.decode(moeheStrings[i].substring(4), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                            }
                        }
                    }
                }
                Intent bottomShareIntent = new Intent();
                bottomShareIntent.setClass(mContext, BottomShareActivity.class);
                bottomShareIntent.putExtra("LEFT_TITLE", "返回");
                ModeBean modeBean = new ModeBean();
                modeBean.setModeTitle(promotionTitle);
                modeBean.setModeDesc(promotionDesc);
                modeBean.setModeUrl(promotionUrl);
                modeBean.setModePic(promotionImage);
                bottomShareIntent.putExtra("shareBean", modeBean);
                mContext.startActivity(bottomShareIntent);
                mContext.overridePendingTransition(0, 0);
                return true;
            } else if (url.startsWith("app:readbook")) {
                Intent intent = new Intent(mContext, MainActivity.class);
                MainActivity.tempTab = 0;
                startActivity(intent);
                finish();
                return true;
            } else if (url.startsWith("app:zhibo")) {
                Intent intent = new Intent(mContext, BookWebActivity.class);
                intent.putExtra("url", com.alrovia.util.URL.BaseInterface_ZhiBo);
                intent.putExtra("title", "");
                mContext.startActivity(intent);
                return true;
            } else if (url.startsWith("app:yigou")) {
                Intent shopping = new Intent(mContext, MainActivity.class);
                MainActivity.tempTab = 4;
                startActivity(shopping);
                finish();
                return true;
            } else if (url.startsWith("app:kefu")) {
                OpenActivityUtils.openKefu(mContext);
                return true;
            } else if (url.startsWith("app:success?")) {
                // 登录结果只认本页打开的站点的网页
                String host = BookWebActivity.this.url == null ? null : Uri.parse(BookWebActivity.this.url).getHost();
                String pageUrl = webView.getUrl();
                if (url.contains("?") && host != null && pageUrl != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost())) {
                    String[] paramString = url.split("\\?")[1].split("&");
                    String userID = null;
                    String nickName = null;
                    String eBookUID = null;
                    String client_ID = null;
                    String tkUID = null;
                    String YuE = null;
                    String headPic = null;
                    for (int i = 0; i < paramString.length; i++) {
                        if (paramString[i].startsWith("userID=")) {
                            try {
                                userID = URLDecoder.decode(paramString[i].substring(7), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                            }
                        } else if (paramString[i].startsWith("nickName=")) {
                            try {
                                nickName = URLDecoder.decode(paramString[i].substring(9), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                            }
                        } else if (paramString[i].startsWith("eBookUID=")) {
                            try {
                                eBookUID = URLDecoder.decode(paramString[i].substring(9), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                            }
                        } else if (paramString[i].startsWith("client_ID=")) {
                            try {
                                client_ID = URLDecoder.decode(paramString[i].substring(10), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                            }
                        } else if (paramString[i].startsWith("tkUID=")) {
                            try {
                                tkUID = URLDecoder.decode(paramString[i].substring(6), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                            }
                        } else if (paramString[i].startsWith("YuE=")) {
                            try {
                                YuE = URLDecoder.decode(paramString[i].substring(4), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                            }
                        } else if (paramString[i].startsWith("headPic=")) {
                            try {
                                headPic = URLDecoder.decode(paramString[i].substring(8), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                            }
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("userID", userID);
                    intent.putExtra("nickName", nickName);
                    intent.putExtra("eBookUID", eBookUID);
                    intent.putExtra("client_ID", client_ID);
                    intent.putExtra("tkUID", tkUID);
                    intent.putExtra("YuE", YuE);
                    intent.putExtra("headPic", headPic);
                    BookWebActivity.this.setResult(Activity.RESULT_OK, intent);
                    BookWebActivity.this.finish();
                }
                return true;
            } else if (url.contains("method=payArticle") && url.contains("articleId=") && url.contains("articleAmmount=")) {
                return true;
            } else if (url.endsWith(".png") || url.endsWith(".jpg") || url.contains("http://www.learnsite.example/view/board/20160203/5361.html")
                    || url.contains(com.alrovia.util.URL.BaseInterface_WX + "/promotion/wxRegist.aspx?extCode=")) {
                return true;
            }

            // Product-detail pages without IsFree load in the WebView; every other URL goes on to
            // the routing below.
            if (url.contains("" + com.alrovia.util.URL.BaseInterface_WX + "/page/detail/ProductDetail.html?") && !url.contains("IsFree=")) {

            } else {

                // Detail pages open the native e-book detail. Course pages read "Id" rather than
                // "id", because Uri.getQueryParameter is case-sensitive.
                if (url.contains(com.alrovia.util.URL.BaseInterface_E + "/workshop/ShowNew.aspx?")
                        || url.contains(com.alrovia.util.URL.BaseInterface_E + "/workshop/Package.aspx?")
                        || url.contains(com.alrovia.util.URL.BaseInterface_E + "/DigitalLibrary/M_bookDetail.aspx?")) {
                    Uri uri = Uri.parse(url);
                    String id = uri.getQueryParameter("id");
                    OpenActivityUtils.openEbookDetail(mContext, id);
                    return true;

                } else if (url.contains(com.alrovia.util.URL.BaseInterface_E + "/DigitalLibrary/Course.aspx?")) {
                    Uri uri = Uri.parse(url);
                    String id = uri.getQueryParameter("Id");
                    OpenActivityUtils.openEbookDetail(mContext, id);
                    return true;

                } else if (url.contains(com.alrovia.util.URL.BaseInterface_E + "/Ebook/")) {
                    // The id is the path after "Ebook/". For example ".../Ebook/123.html?x=1"
                    // becomes "123.html?x=1", then "123.html", then "123". When "Ebook/" occurs
                    // more than once, only the text between the first two occurrences is used.
                    String[] ss = url.split("Ebook/");
                    if (ss[1] != null && ss[1].contains("?")) {
                        int index = ss[1].indexOf("?");
                        ss[1] = ss[1].substring(0, index);
                    }
                    String sss = ss[1].replace(".html", "");
                    OpenActivityUtils.openEbookDetail(mContext, sss);
                    return true;

                } else if (url.contains(com.alrovia.util.URL.BaseInterface_TK + "/DigitalLibrary/Show.aspx?")) {
                    Uri uri = Uri.parse(url);
                    String id = uri.getQueryParameter("Id");
                    OpenActivityUtils.openTkDetail(mContext, id);
                    return true;

                } else if (url.contains(com.alrovia.util.URL.BaseInterface_E + "/DigitalLibrary/M_tikuDetail.aspx?")) {
                    Uri uri = Uri.parse(url);
                    String id = uri.getQueryParameter("id");
                    OpenActivityUtils.openTkDetail(mContext, id);
                    return true;

                } else if (url.contains(com.alrovia.util.URL.BaseInterface_E + "/DigitalLibrary/UserTalks.aspx")) {// 活动：提交笔记评论纠错
                    Intent intent = new Intent(mContext, NoteCommentErrorActivity.class);
                    intent.putExtra("title", "笔记评论纠错");
                    intent.putExtra("LEFT_TITLE", "我");
                    mContext.startActivity(intent);
                    return true;

                } else if (url.contains(com.alrovia.util.URL.BaseInterface_E + "/DigitalLibrary/BookTopDownloadMore.aspx")
                        || url.contains(com.alrovia.util.URL.BaseInterface_E + "/DigitalLibrary/BookList.aspx?class=2")) {

                } else {
                    // The PDF opens in an external browser. If that throws, false is returned so
                    // the WebView loads the URL itself.
                    if (url.contains("muban.pdf")) {
                        try {
                            ToolsUtil.openBrowser(mContext, url);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                    // These payment URLs open H5PayActivity with the URL and the current page's
                    // host; a malformed page URL throws and leads to false.
                    if (url.contains("wx.tenpay.com")) {
                        Intent intent = new Intent(mContext, H5PayActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("host", new URL(webView.getUrl()).getHost());
                        mContext.startActivity(intent);
                        return true;
                    }
                    // The payment redirect opens PayWebActivity with the pay URL and an empty
                    // BookBean.
                    if (url.contains("user.learnsite.example/PayCenter/PayModel/WapAliPay/RedirectWapAlipay.aspx")) {
                        Intent intent = new Intent(mContext, PayWebActivity.class);
                        intent.putExtra("pay_url", url);
                        String host = new URL(webView.getUrl()).getHost();
                        BookBean bookBean = new BookBean();
                        intent.putExtra("bookbean", bookBean);
                        mContext.startActivity(intent);
                        return true;
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更多按钮对应的popupWindow
     **/
    public void showMorePopupwindow(View anchorView, View view) {
        if (morePopupwindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            morePopView = layoutInflater.inflate(R.layout.popupwindow_do_more1, null);
            // 创建PopupWindow实例
            morePopupwindow = new PopupWindow(morePopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            morePopupwindow.setFocusable(true);// 获得焦点

            popListView = (ListView) morePopView.findViewById(R.id.popListView);
            popListView.setDivider(getResources().getDrawable(R.drawable.menu_state_div));
            popListView.setCacheColorHint(0);
            Logger.e("menusize", "" + popMenu.size());
            if (popAdapter == null) {
                popAdapter = new PopupWindownListAdapter(this, popMenu, popMenuImg);
                popListView.setAdapter(popAdapter);
            }
            popListView.setOnItemClickListener(popItemClickListener);

        }
        // 设置PopupWindow的背景
        morePopupwindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置PopupWindow是否能响应外部点击事件
        morePopupwindow.setOutsideTouchable(true);
        int[] titleLocationOnScreen = new int[2];
        view.getLocationOnScreen(titleLocationOnScreen);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        morePopupwindow.showAsDropDown(anchorView, 20, location[1] - titleLocationOnScreen[1]);

    }

    // Picks the action by the clicked label. Share goes to the distribution screen when a bill URL
    // is known, otherwise to the plain share screen. Copy and open use webShareBean first, then
    // shareBean; when both are null the exception is caught and nothing happens. Refresh resets
    // count and reloads the original URL or data, not the current page. The popup is dismissed in
    // every case.
    public AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String item = popMenu.get(position);
            if (item.equalsIgnoreCase("分享")) {
                Intent shareIntent = new Intent();
                if (TextUtils.isEmpty(billUrl)) {
                    shareIntent.putExtra("fromWeb", true);
                    shareIntent.setClass(mContext, BottomShareActivity.class);
                } else {
                    shareIntent.setClass(mContext, FenxiaoShareWebActivity.class);
                    shareIntent.putExtra("bill", billUrl);
                    shareIntent.putExtra("fenXiaoInch", inch);
                }

                shareIntent.putExtra("LEFT_TITLE", "返回");
                if (webShareBean != null) {
                    shareIntent.putExtra("shareBean", webShareBean);
                } else {
                    shareIntent.putExtra("shareBean", shareBean);

                }
                mContext.startActivity(shareIntent);
                mContext.overridePendingTransition(0, 0);
            } else if (item.equalsIgnoreCase("复制链接")) {
                try {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ModeBean temp = webShareBean != null ? webShareBean : shareBean;
                    cmb.setText(temp.getModeUrl());
                    DialogUtil.showToast(BookWebActivity.this, "已复制到剪切板");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (item.equalsIgnoreCase("在浏览器中打开")) {
                try {
                    ModeBean temp = webShareBean != null ? webShareBean : shareBean;
                    Uri uri = Uri.parse(temp.getModeUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.equalsIgnoreCase("刷新")) {
                count = 0;
                if (url != null && !url.equals(""))
                    webView.loadUrl(url);
                else if (data != null && !data.equals(""))
                    webView.loadData(data, "text/html; charset=UTF-8", null);
            }
            morePopupwindow.dismiss();
        }
    };

    // On any change at the provider URI, the user agent is rebuilt and the original page reloaded,
    // so the page sees the current user ID and token.
    class MyObserver extends ContentObserver {

        public MyObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                try {
                    webView.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                WebSettings settings = webView.getSettings();
                                // 设置UA
                                String userAgent = settings.getUserAgentString().split(";shengcaidianzishu_android_")[0];
                                String tempUA = "(";
                                String friendId = SharedUtil.getFriendId(mContext);
                                if (friendId != null && !friendId.equals(""))
                                    tempUA += "userID:" + friendId + ";";
                                String appToken = ToolsUtil.getUUID(mContext);
                                if (appToken != null && !appToken.equals(""))
                                    tempUA += "appToken:" + appToken + ";";
                                tempUA += ")";
                                settings.setUserAgentString(userAgent + ";shengcaidianzishu_android_"
                                        + ToolsUtil.getVersionName(mContext) + "_" + tempUA);

                                count = 0;
                                if (url != null && !url.equals(""))
                                    webView.loadUrl(url);
                                else if (data != null && !data.equals(""))
                                    webView.loadData(data, "text/html; charset=UTF-8", null);
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception e) {

                }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        try {
            if(requestCode==3){
                if (resultCode == RESULT_OK) {
                    try {
                        webView.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    webView.loadUrl(url);
                                } catch (Exception e) {
                                }
                            }
                        }, 1000);
                    } catch (Exception e) {
                    }
                }
            }else if (requestCode == Request_Result_Code.FILECHOOSER_RESULTCODE) {
                // The array callback is served first. The picked path comes from the coverPage
                // extra and must name an existing file. The single-Uri path also asks the media
                // scanner to index the file. When no file arrives, including null data whose
                // exception is caught locally, pending callbacks get null so the page can open a
                // chooser again.
                if (mUploadMessages == null && mUploadMessage == null)
                    return;
                if (mUploadMessages != null) {
                    try {
                        String coverPage = data.getStringExtra("coverPage");
                        if (coverPage != null) {
                            File file = new File(coverPage);
                            if (file.exists()) {
                                Uri result = Uri.fromFile(file);
                                Uri[] uris = new Uri[1];
                                uris[0] = result;
                                mUploadMessages.onReceiveValue(uris);
                                mUploadMessages = null;
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (mUploadMessage != null) {
                    try {
                        String coverPage = data.getStringExtra("coverPage");
                        if (coverPage != null) {
                            File file = new File(coverPage);
                            if (file.exists()) {
                                Uri result = Uri.fromFile(file);
                                BookWebActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                                mUploadMessage.onReceiveValue(result);
                                mUploadMessage = null;
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (mUploadMessages != null) {
                    mUploadMessages.onReceiveValue(null);
                    mUploadMessages = null;
                }
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }

            } else {
                if(requestCode == Request_Result_Code.REQUEST_CODE_SHOP_DECOR){
                    webView.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                webView.reload();
                            } catch (Exception e) {
                            }
                        }
                    });
                }else if (requestCode == Request_Result_Code.REQUEST_CODE_OPEN_LOGIN) {
                    if (resultCode == RESULT_OK) {
                        webView.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    WebSettings settings = webView.getSettings();
                                    // 设置UA
                                    String userAgent = settings.getUserAgentString();
                                    // Finds the marker, the version and "_(", optionally followed
                                    // by "userID:<digits>;". If the digits are present they are
                                    // replaced; otherwise "userID:<id>;" is inserted right after
                                    // "(". For example "..._(appToken:t;)" becomes
                                    // "..._(userID:42;appToken:t;)". When nothing matches, for
                                    // example after a version change, the user agent is kept and
                                    // the page still reloads.
                                    Pattern p = Pattern.compile("shengcaidianzishu_android_" + ToolsUtil.getVersionName(mContext) + "_\\((?:userID:(\\d+);)?");
                                    Matcher m = p.matcher(userAgent);
                                    if (m.find()) {
                                        if (m.group(1) != null)
                                            userAgent = userAgent.substring(0, m.start(1)) + SharedUtil.getFriendId(mContext) + userAgent.substring(m.end(1));
                                        else
                                            userAgent = userAgent.substring(0, m.end()) + "userID:" + SharedUtil.getFriendId(mContext) + ";" + userAgent.substring(m.end());
                                    }
                                    settings.setUserAgentString(userAgent);
                                    webView.reload();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else if (TextUtils.isEmpty(SharedUtil.getFriendId(mContext)) || SharedUtil.getTourist(mContext)) {
                        mContext.overridePendingTransition(0, 0);
                        mContext.finish();
                        return;
                    }
                } else if (requestCode == 23) {
                    // Passes the returned sign value to the page's SignEnd function.
                    if (resultCode == RESULT_OK && data != null) {
                        final String signUrl = data.getStringExtra("sign");
                        webView.post(new Runnable() {

                            @Override
                            public void run() {
                                webView.loadUrl("javascript:SignEnd('" + signUrl + "');");

                            }
                        });
                    }
                }
            }
        } catch (Exception e) {

        }
        // Reached unless one of the early returns above was taken.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                parent.removeView(webView);
                webView.loadUrl("");
                webView.stopLoading();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
            task.cancel();
            timer.purge();//清除
            timer.cancel();
            if (mNewDownloadObserver != null) {
                mContext.getContentResolver().unregisterContentObserver(mNewDownloadObserver);
                mNewDownloadObserver = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            try {
                ToolsUtil.hideSoftKeyboard(this, webView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }
    }

}
