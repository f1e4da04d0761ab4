/*
 * Shows the home discovery page: a WebView that loads one fixed address, under a header with scan,
 * search, category, coupon and help buttons. onCreate registers a content observer. initViews
 * wires the buttons and sets up the WebView, including a user agent that carries the user id and
 * device token. setViews starts the first page load through initdata and then applies a seasonal
 * theme read from local files, but only inside the theme's time window. When the watched URI
 * changes, the observer rebuilds the user agent and reloads the page. onDestroy tears down the
 * WebView and unregisters the observer.
 */
package com.alrovia;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.school.utils.StorageUtil;
import com.alrovia.bookeditor.BitmapUtil;
import com.alrovia.hudong.ZenlaViaDownloadDialog;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.GPermisson;
import com.alrovia.permisson.PermissionCallback;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 首页发现
 */
public class DiscoveryFragment_Web extends BaseFragment_v2{
    /**
     * 更新网页地址
     */
    private String url = URL.BaseInterface_XueXi_Short+"/faxian";

    /**
     * Works only as a button that opens the search screen; setThemeView may recolour its hint and
     * background.
     */
    private EditText search_edt_search;// 搜索框
    private ImageView free_consulation, iv_sweep;
    private TextView theme_tv_class;
    private ImageView iv_coupon;//优惠券入口
    /**
     * When true, the next in-page navigation calls showExit once and clears the flag; the observer
     * also clears it before reloading.
     */
    private boolean backPress;
    private WebView webView;	// 图书网页
    /**
     * Guards initdata so the discovery page is loaded only once per fragment instance, however
     * often setViews runs.
     */
    private boolean initEnd;
    /**
     * Registered in onCreate, then unregistered and set to null in onDestroy, so it lives as long
     * as the fragment.
     */
    private MyObserver mNewDownloadObserver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Handler() binds to the looper of the calling thread, so onChange arrives there;
            // passing true also reports changes to URIs beneath the watched one.
            mNewDownloadObserver = new MyObserver(new Handler());
            mContext.getContentResolver().registerContentObserver(MyContentProvider.getUri("sc_new_download"), true, mNewDownloadObserver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The WebView is detached from its parent, stopped and cleared of both clients before
            // destroy, so no late callback reaches this fragment; the field is then nulled.
            if (webView != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.loadUrl("");
                webView.stopLoading();
                // 移除绑定的客户端
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
            // Nulled after unregistering so a second onDestroy call does not unregister the same
            // observer twice.
            if (mNewDownloadObserver != null) {
                mContext.getContentResolver().unregisterContentObserver(mNewDownloadObserver);
                mNewDownloadObserver = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    void initViews() {
        //设置状态栏高度
        ToolsUtil.setStatusBarHeight(mContext,view.findViewById(R.id.theme_ll_maintop),true);
        ToolsUtil.setStatusBarHeight(mContext,view.findViewById(R.id.iv_bg_top),false);

        // Makes the root view clickable so taps on empty areas are consumed here instead of
        // reaching views underneath.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 空实现
            }
        });
        iv_sweep = (ImageView) view.findViewById(R.id.theme_iv_booktype);
        iv_sweep.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Camera permission is requested first; on grant, the scanner activity opens if
                // the plugin's install tag is 1, otherwise a download dialog is shown.
                GPermisson.with(mContext).permisson(GPermisson.GROP_CAMERA.permissions).callback(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        //判断插件是否已安装
                        if (SharedUtil.getinstallTag(mContext, "com.alrovia.sweep") == 1) {
                            Intent intent = new Intent();
                            intent.setClassName(mContext.getApplicationContext(), "com.alrovia.sweep.SweepActivity");
                            intent.putExtra("LEFT_TITLE", "首页");
                            // Launched for a result with request code 1.
                            startActivityForResult(intent, 1);
                        } else {
                            //下载安装
                            ZenlaViaDownloadDialog downloadDialog = new ZenlaViaDownloadDialog(mContext, R.style.DataDialog, "圣才扫码插件", "com.alrovia.sweep", new ZenlaViaDownloadDialog.InstallCompleteListener() {
                                @Override
                                public void onClick(View v) {
                                    //安装完成后跳转
                                    if (v == ZenlaViaDownloadDialog.tv_install_complete) {
                                        // Replays the scan button click after install, so the
                                        // permission and install checks run again from the start.
                                        iv_sweep.performClick();
                                    }
                                }
                            });
                            downloadDialog.show();
                        }
                    }

                    @Override
                    public void onPermissionReject(ArrayList<String> permissionNeedbe, ArrayList<String> doNotAskAgain) {
                        // A non-empty list of still-needed permissions offers a jump to app
                        // settings; otherwise only a toast explains that the permission is
                        // required.
                        if (permissionNeedbe.size() > 0) {
                            DialogUtil.showAlertWithCallback(mContext, "权限获取失败", "没有"+GPermisson.GROP_CAMERA.name+"该功能不能使用，是否进入应用设置中进行权限设置?", "好的", "取消", new ClickCallback() {
                                @Override
                                public void leftClick() {


                                }

                                @Override
                                public void rightClick() {
                                    //跳转到应用设置中，手动赋予权限
                                    GPermisson.startSettingsActivity(mContext);
                                }
                            });
                        } else {
                            DialogUtil.showToast(mContext,"该功能需要申请"+GPermisson.GROP_CAMERA.name+"！");
                        }
                    }
                }).request();

            }// onClick()
        });
        search_edt_search = (EditText) view.findViewById(R.id.search_edt_search);
        search_edt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //执行跳转
                Intent intent = new Intent(mContext, SearchNewActivity.class);
                mContext.startActivity(intent);
            }
        });
        theme_tv_class = (TextView) view.findViewById(R.id.theme_tv_class);
        theme_tv_class.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext,BookClassActivity.class);
                mContext.startActivity(intent);
            }// onClick()
        });

        iv_coupon = (ImageView) view.findViewById(R.id.theme_iv_coupon);
        iv_coupon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OpenActivityUtils.openActivity(mContext, CouponCenterActivity.class, -1);
            }// onClick()
        });
        free_consulation = (ImageView) view.findViewById(R.id.free_consulation);
        // 延迟帧动画实现
        free_consulation.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AnimationDrawable anim = (AnimationDrawable) free_consulation.getDrawable();
                    anim.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
        free_consulation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OpenActivityUtils.openKefu(mContext);
            }// onClick()
        });

        //webview 加载首页
        webView = (WebView) view.findViewById(R.id.web_view);
        // JavaScript, DOM storage, database and app cache are all enabled for the page; on API
        // 21+, compatibility mode lets a secure page load some plain-HTTP content.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置dom存储
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        String path = mContext.getFilesDir().getAbsolutePath()+"/webcache";
        webSettings.setAppCacheEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//支持http
        }
        //设置缓存路径
        webSettings.setAppCachePath(path);
        //添加js调用Android接口
        ToolsUtil.addJavascriptInterface(webView, new JavaBridgeCommon(mContext), JavaBridgeCommon.INTERFACE_NAME);
        // Appends an app marker, the version name and a bracket of identity fields to the system
        // user agent. Example: user id 42, token abc, version 3.1 gives base + marker +
        // "3.1_(userID:42;appToken:abc;)"; with both empty the bracket is "()".
        String ua = webSettings.getUserAgentString();
        String ua_inf = "(";
        String userId = SharedUtil.getFriendId(mContext);
        if (userId != null && !userId.equals("")) {
            ua_inf += "userID:" + userId + ";";
        }
        String appToken = ToolsUtil.getUUID(mContext);//设备唯一标识
        if (appToken != null && !appToken.equals("")) {
            ua_inf += "appToken:" + appToken + ";";
        }
        ua_inf += ")";
        // MyObserver splits on this same marker to recover the base user agent, so both literals
        // must stay identical.
        webSettings.setUserAgentString(ua + ";shengcaidianzishu_android_" + ToolsUtil.getVersionName(mContext) + "_" + ua_inf);

        webView.setWebViewClient(new WebViewClient() {
            /**
             * 拦截跳转方法
             */
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.e("拦截网址", url);
                // 书店网址加载本页面
                if (url.contains("faxian") || url.contains("faxian")) {
                    view.loadUrl(url);
                    webView.requestFocus();
                    if (backPress) {
                        showExit();
                        backPress = false;
                    }
                } else {
                    Intent intent = new Intent(mContext, BookWebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "");
                    intent.putExtra("LEFT_TITLE", "返回");
                    mContext.startActivity(intent);
                }
                return true;
            }

            // Pass-through hooks that keep only the default behaviour.
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }// onPageStarted()

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }// onPageFinished()
        });
        // WebChromeClient类 用来辅助 WebView 处理 JavaScript 的对话框,网站图标,网站标题等等。
        webView.setWebChromeClient(new android.webkit.WebChromeClient() {
        });
    }// initViews()

    @Override
    void setViews() {
        // Runs before the theme step and outside its try block, so a theme failure cannot stop the
        // page loading.
        initdata();
        //设置投放主题
        try {
            // A theme applies only when the cached checkTheme JSON names a non-empty theme URL,
            // theme_config.txt is non-empty, its config5 section resolves a bg_pic file, and the
            // current time lies strictly between startTime and endTime. Any exception, such as an
            // unparseable time, is logged and the default look is kept.
            String strurl = URL.checkTheme;
            String json = SharedUtil.getLocalJson(mContext, strurl);
            if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(ParserJson.getTheme(json).getUrl())) {
                String rootPath = StorageUtil.getDiskFileDir("theme");
                String themeStr = ToolsUtil.readingStringFromFile(mContext, rootPath, "theme_config.txt");
                if (!TextUtils.isEmpty(themeStr)) {
                    HashMap<String,String> themeMap = ParserJson.getThemeConfig(themeStr, "config5");
                    if (ToolsUtil.getConfigFile(themeMap, "bg_pic", rootPath) != null) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date startDate = sdf.parse(themeMap.get("startTime"));
                        Date endDate = sdf.parse(themeMap.get("endTime"));
                        // Both bounds are exclusive: at exactly startTime or endTime the theme is
                        // not applied.
                        if (startDate.getTime() < System.currentTimeMillis() && endDate.getTime() > System.currentTimeMillis()) {
                            //设置投放主题
                            setThemeView(themeMap, rootPath);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化数据
     */
    public void initdata() {
        //只加载一次
        if(webView != null && !initEnd){
            // The flag is set before loading, so a call during the load cannot start a second
            // load.
            initEnd = true;
            webView.loadUrl(url);
            webView.requestFocus();
        }
    }

    /**
     * 设置主题视图
     */
    private void setThemeView(HashMap<String, String> config, String rootPath){
        //主题图片
        try {
            // Each image has its own try block, so a missing file (getConfigFile can return null)
            // skips only that one icon.
            ImageView bgTop = (ImageView)view.findViewById(R.id.iv_bg_top);
            BitmapUtil.displayImage(bgTop, ToolsUtil.getConfigFile(config, "bg_pic", rootPath).getAbsolutePath(), DensityUtil.dip2px(mContext, 360));
        } catch (Exception e) {
        }
        try {
            BitmapUtil.displayImage(iv_sweep, ToolsUtil.getConfigFile(config, "pic_sweep", rootPath).getAbsolutePath(), DensityUtil.dip2px(mContext, 48));
        } catch (Exception e) {
        }
        try {
            ImageView search = (ImageView)view.findViewById(R.id.search_img_search);
            BitmapUtil.displayImage(search, ToolsUtil.getConfigFile(config, "pic_search", rootPath).getAbsolutePath(), DensityUtil.dip2px(mContext, 32));
        } catch (Exception e) {
        }
        try {
            BitmapUtil.displayImage(iv_coupon, ToolsUtil.getConfigFile(config, "pic_coupon", rootPath).getAbsolutePath(), DensityUtil.dip2px(mContext, 48));
        } catch (Exception e) {
        }
        try {
            ImageView voice = (ImageView)view.findViewById(R.id.img_voice);
            BitmapUtil.displayImage(voice, ToolsUtil.getConfigFile(config, "pic_voice", rootPath).getAbsolutePath(), DensityUtil.dip2px(mContext, 32));
        } catch (Exception e) {
        }
        //文字颜色及搜索框背景色
        int txtColor = Color.parseColor(config.get("txt_color"));
        theme_tv_class.setTextColor(txtColor);
        int hintColor = Color.parseColor(config.get("hint_color"));
        search_edt_search.setHintTextColor(hintColor);
        int edtBg = Color.parseColor(config.get("search_background_color"));
        try {
            // Works only when the search box background is a GradientDrawable; otherwise the cast
            // fails, the error is logged and the original background stays. A 99 dp corner radius
            // rounds normal heights into a pill shape.
            GradientDrawable background = (GradientDrawable) search_edt_search.getBackground();
            background.setCornerRadius(DensityUtil.dip2px(mContext, 99));
            background.setColor(edtBg);
            search_edt_search.setBackground(background);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //加载帮助图标
        try {
            String helps = config.get("pic_helps");
            // pic_helps is a ';'-separated list of file names under rootPath, and the width gains
            // 16 dp. Example: "a.png;b.png" with help_width 40 and help_height 20 gives a 56 x 20
            // dp view and two looping 500 ms frames, a 1 s cycle. Missing files are skipped.
            if (!TextUtils.isEmpty(helps) && helps.length() > 0) {
                int sw = DensityUtil.dip2px(mContext, Integer.parseInt(config.get("help_width")) + 16);
                int sh = DensityUtil.dip2px(mContext, Integer.parseInt(config.get("help_height")));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sw, sh);
                free_consulation.setLayoutParams(lp);
                String[] onlineBanner = helps.split(";");
                if (onlineBanner.length > 0) {
                    AnimationDrawable animationDrawable = new AnimationDrawable();
                    animationDrawable.setBounds(0, 0, sw, sh);
                    for (int i = 0; i < onlineBanner.length; i++) {
                        File file = new File(rootPath, onlineBanner[i]);
                        if (file.exists()) {
                            Bitmap bitmap = BitmapUtil.getImage(file.getAbsolutePath());
                            BitmapDrawable drawable = new BitmapDrawable(bitmap);
                            animationDrawable.addFrame(drawable, 500);// 动画的每帧时间
                        }
                    }
                    animationDrawable.setOneShot(false);// 设为true不循环，false循环
                    free_consulation.setImageDrawable(animationDrawable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    int setViewLayout() {
        // Layout inflated by the base fragment for this page.
        return R.layout.knowledge_store;
    }

    /**
     * Inner class, so it reads and changes the fragment's webView, url and backPress directly.
     */
    class MyObserver extends ContentObserver {

        public MyObserver(Handler handler) {
            super(handler);
        }

        //当所监听的Uri发生改变时，就会回调此方法
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                // Posting to the WebView moves the user-agent change and the reload onto the
                // WebView's UI thread, whatever thread delivered onChange.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //浏览器ua改变
                            WebSettings webSettings = webView.getSettings();
                            // Keeps only the text before the first marker, so each rebuild
                            // replaces the old suffix rather than stacking another one.
                            String ua = webSettings.getUserAgentString().split(";shengcaidianzishu_android_")[0];
                            String ua_inf = "(";
                            String userId = SharedUtil.getFriendId(mContext);
                            if (userId != null && !userId.equals("")) {
                                ua_inf += "userID:" + userId + ";";
                            }
                            String appToken = ToolsUtil.getUUID(mContext);//设备唯一标识
                            if (appToken != null && !appToken.equals("")) {
                                ua_inf += "appToken:" + appToken + ";";
                            }
                            ua_inf += ")";
                            webSettings.setUserAgentString(ua + ";shengcaidianzishu_android_" + ToolsUtil.getVersionName(mContext) + "_" + ua_inf);

                            // Reloads the discovery address so the page sees the new identity in
                            // the user agent; this reload happens even after initdata's one-time
                            // load.
                            backPress = false;
                            webView.loadUrl(url);
                            webView.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }
}
