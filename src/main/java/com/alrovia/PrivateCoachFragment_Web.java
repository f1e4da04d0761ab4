/*
 * Hosts a web start page in a WebView under a native header with scan, search, category and coupon
 * buttons, and can apply a time-limited theme. initViews wires the header and configures the
 * WebView, whose user agent gets a suffix carrying the user ID and app token. setViews loads the
 * start page through initdata, then applies the stored theme images and colours when the theme's
 * time window is open. Links containing "faxian" stay in this WebView; any other link opens in
 * BookWebActivity. The "sc_new_download" action reaches onChange, which rebuilds the user agent
 * from the saved base string and reloads the start page.
 */
package com.alrovia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.TextView;

import com.school.utils.StorageUtil;
import com.alrovia.bookeditor.BitmapUtil;
import com.alrovia.hudong.ZenlaViaDownloadDialog;
import com.alrovia.listener.ChangeListener;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PrivateCoachFragment_Web extends BaseFragment_v2 implements
        ChangeListener {

    /**
     * When true at the next in-page navigation, showExit is called and the flag is cleared;
     * onChange also clears it before reloading.
     */
    private boolean backPress;
    /**
     * Makes initdata load the start page at most once; onChange reloads without touching this
     * flag.
     */
    private boolean initEnd;
    private WebView webView;
    /**
     * Start page under the interface base, loaded by initdata and again by onChange.
     */
    private String url = URL.BaseInterface_WX + "/yiduiyi/index.html";
    private EditText search_edt_search;
    private TextView theme_tv_class;
    private ImageView iv_coupon, iv_sweep;
    /**
     * The WebView's default user agent, captured before the suffix is appended. onChange builds
     * from it so that a second suffix is never stacked onto the first.
     */
    private String baseUserAgent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ties the "sc_new_download" action to onChange below.
        bindContentObserver(this, "sc_new_download");
    }

    @Override
    void initViews() {
        ToolsUtil.setStatusBarHeight(mContext, view.findViewById(R.id.theme_ll_maintop), true);
        ToolsUtil.setStatusBarHeight(mContext, view.findViewById(R.id.iv_bg_top), false);
        // An empty listener still makes the root clickable, so taps on blank areas are consumed
        // here and do not reach views underneath.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        iv_sweep = view.findViewById(R.id.theme_iv_booktype);
        iv_sweep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Camera permission is requested first, and the plugin check runs only once it is
                // granted.
                GPermisson.with(mContext).permisson(GPermisson.GROP_CAMERA.permissions).callback(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        // The scanner is a separately installed plugin with package
                        // "com.alrovia.sweep". Any install tag other than 1 opens the download
                        // dialog. Tapping its install-complete view clicks this button again, so
                        // the check reruns and can now take the launch path.
                        if (SharedUtil.getinstallTag(mContext, "com.alrovia.sweep") != 1) {
                            new ZenlaViaDownloadDialog(mContext, R.style.DataDialog, "圣才扫码插件", "com.alrovia.sweep", new ZenlaViaDownloadDialog.InstallCompleteListener() {
                                @Override
                                public void onClick(View view) {
                                    if (view == ZenlaViaDownloadDialog.tv_install_complete) {
                                        iv_sweep.performClick();
                                    }
                                }
                            }).show();
                        } else {
                            Intent intent = new Intent();
                            String mActivityName = "com.alrovia.sweep.SweepActivity"; // 二维码
                            // The plugin activity is started by class name under this app's
                            // context, with request code 1.
                            intent.setClassName(mContext.getApplicationContext(), mActivityName);
                            intent.putExtra("LEFT_TITLE", "首页");
                            startActivityForResult(intent, 1);
                        }
                    }

                    @Override
                    public void onPermissionReject(ArrayList<String> permissions, ArrayList<String> permissionsNever) {
                        // If the permissions list has entries, a dialog is shown whose right
                        // button opens the app settings. If that list is empty, only a toast
                        // naming the camera permission group is shown.
                        if (permissions.size() > 0) {
                            DialogUtil.showAlertWithCallback(mContext, "权限获取失败", "没有" + GPermisson.GROP_CAMERA.name + "该功能不能使用，是否进入应用设置中进行权限设置?", "好的",
                                    "取消", new ClickCallback() {

                                        @Override
                                        public void rightClick() {
                                            GPermisson.startSettingsActivity(mContext);
                                        }

                                        @Override
                                        public void leftClick() {
                                        }
                                    });
                        } else {
                            DialogUtil.showToast(mContext, "该功能需要申请" + GPermisson.GROP_CAMERA.name + "！");
                        }
                    }
                }).request();
            }
        });
        search_edt_search = view.findViewById(R.id.search_edt_search);
        search_edt_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchNewActivity.class);
                mContext.startActivity(intent);
            }
        });

        theme_tv_class = view.findViewById(R.id.theme_tv_class);
        theme_tv_class.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BookClassActivity.class);
                mContext.startActivity(intent);
            }
        });

        iv_coupon = view.findViewById(R.id.theme_iv_coupon);
        iv_coupon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OpenActivityUtils.openActivity(mContext,
                        CouponCenterActivity.class, -1);
            }
        });
        view.findViewById(R.id.free_consulation).setVisibility(View.GONE);
        webView = view.findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式
        // 开启DOM storage API 功能
        settings.setDomStorageEnabled(true);
        // 开启database storage API功能
        settings.setDatabaseEnabled(true);
        // App-cache files go to a webcache folder inside the app's private files directory.
        String cacheDirPath = mContext.getFilesDir().getAbsolutePath() + "/webcache";
        settings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, compatibility mode lets an https page load some http resources; earlier
            // versions do not have this setting.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setAppCachePath(cacheDirPath);
        // Page scripts reach the bridge under JavaBridgeCommon.INTERFACE_NAME, which works only
        // because JavaScript is enabled above.
        ToolsUtil.addJavascriptInterface(webView, new JavaBridgeCommon(mContext), JavaBridgeCommon.INTERFACE_NAME);
        // 添加webview的自定义userAgent
        String mUserAgent = settings.getUserAgentString();
        baseUserAgent = mUserAgent;
        // The bracketed part is "(userID:<id>;appToken:<token>;)", with each entry skipped when
        // empty. For example, id 42 and no token give "(userID:42;)", and with neither it is "()".
        // The whole suffix is ";shengcaidianzishu_android_<version>_" followed by that bracket.
        String str = "(";
        String id = SharedUtil.getFriendId(mContext);
        if (id != null && !id.equals("")) {
            str += "userID:" + id + ";";
        }
        String token = ToolsUtil.getUUID(mContext);
        if (token != null && !token.equals("")) {
            str += "appToken:" + token + ";";
        }
        str += ")";
        settings.setUserAgentString(mUserAgent + ";shengcaidianzishu_android_" + ToolsUtil.getVersionName(mContext) + "_"
                + str);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.e("拦截网址", url);
                // Only URLs containing "faxian" load in this WebView. Because the method returns
                // true for every URL, the WebView never navigates on its own.
                if (url.contains("faxian") || url.contains("faxian")) {
                    view.loadUrl(url);
                    webView.requestFocus();
                    if (backPress) {
                        showExit();
                        backPress = false;
                    }
                } else {
                    // Any other link opens in BookWebActivity with an empty title and its own
                    // left-title text.
                    Intent intent = new Intent(mContext, BookWebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "");
                    intent.putExtra("LEFT_TITLE", "返回");
                    mContext.startActivity(intent);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
        });
    }

    @Override
    void setViews() {
        // initdata runs first. The theme steps follow inside one try, so a missing file or a parse
        // error leaves the default look.
        initdata();
        try {
            // The theme applies only when all of these hold: cached checkTheme JSON exists, its
            // URL is non-empty, theme_config.txt in the theme directory is non-empty, config5
            // resolves a bg_pic file, and the current time lies strictly between startTime and
            // endTime.
            String json = SharedUtil.getLocalJson(mContext, URL.checkTheme);
            if (!TextUtils.isEmpty(json)) {
                if (!TextUtils.isEmpty(ParserJson.getTheme(json).getUrl())) {
                    String dirPath = StorageUtil.getDiskFileDir("theme");
                    String str = ToolsUtil.readingStringFromFile(mContext,
                            dirPath, "theme_config.txt");
                    if (!TextUtils.isEmpty(str)) {
                        HashMap<String, String> config5 = ParserJson.getThemeConfig(
                                str, "config5");
                        if (ToolsUtil.getConfigFile(config5, "bg_pic", dirPath) != null) {
                            SimpleDateFormat format = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            // Both times use "yyyy-MM-dd HH:mm:ss". A missing or malformed value
                            // throws, the catch below handles it, and no theme is applied.
                            Date startDate = format.parse(config5.get("startTime"));
                            Date endDate = format.parse(config5.get("endTime"));
                            if (startDate.getTime() < System.currentTimeMillis()
                                    && endDate.getTime() > System.currentTimeMillis()) {
                                setThemeView(config5, dirPath);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChange(String action) {
        // Only "sc_new_download" does anything; every other action falls to default and is
        // ignored.
        switch (action) {
            case "sc_new_download":
                try {
                    // post queues the work on the UI thread, where WebView settings and loads must
                    // run. If webView is already null after onDestroy, the exception from post is
                    // swallowed by the outer catch.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                WebSettings settings = webView.getSettings();
                                // Starts again from the saved base string, so the new user ID and
                                // token replace the old suffix instead of adding to it.
                                String mUserAgent = baseUserAgent;
                                String str = "(";
                                String id = SharedUtil.getFriendId(mContext);
                                if (id != null && !id.equals("")) {
                                    str += "userID:" + id + ";";
                                }
                                String token = ToolsUtil.getUUID(mContext);
                                if (token != null && !token.equals("")) {
                                    str += "appToken:" + token + ";";
                                }
                                str += ")";
                                settings.setUserAgentString(mUserAgent
                                        + ";shengcaidianzishu_android_" + ToolsUtil.getVersionName(mContext)
                                        + "_" + str);
                                backPress = false;
                                // Reloads the start page so the page sees the new user agent.
                                webView.loadUrl(url);
                                webView.requestFocus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (webView != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.loadUrl("");
                webView.stopLoading();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
        }
    }

    public void initdata() {
        if (webView != null && !initEnd) {
            // The flag is set before loading, so later calls do nothing even if this first load
            // fails.
            initEnd = true;
            webView.loadUrl(url);
            webView.requestFocus();
        }
    }

    private void setThemeView(HashMap<String, String> config, String dirPath) {
        // Each image has its own try, so a null file from getConfigFile skips only that image. The
        // sizes are 360dp for the top background, 48dp for the scan and coupon icons, and 32dp for
        // the search and voice icons.
        try {
            BitmapUtil.displayImage((ImageView) view.findViewById(R.id.iv_bg_top), ToolsUtil.getConfigFile(config,
                    "bg_pic", dirPath).getAbsolutePath(), DensityUtil.dip2px(mContext, 360));
        } catch (Exception e) {
        }
        try {
            BitmapUtil.displayImage(iv_sweep, ToolsUtil.getConfigFile(config, "pic_sweep", dirPath).getAbsolutePath(),
                    DensityUtil.dip2px(mContext, 48));
        } catch (Exception e) {
        }
        try {
            BitmapUtil.displayImage((ImageView) view.findViewById(R.id.search_img_search), ToolsUtil.getConfigFile(
                    config, "pic_search", dirPath).getAbsolutePath(), DensityUtil.dip2px(mContext, 32));
        } catch (Exception e) {
        }
        try {
            BitmapUtil.displayImage(iv_coupon, ToolsUtil.getConfigFile(config, "pic_coupon", dirPath).getAbsolutePath(),
                    DensityUtil.dip2px(mContext, 48));
        } catch (Exception e) {
        }
        try {
            BitmapUtil.displayImage((ImageView) view.findViewById(R.id.img_voice), ToolsUtil.getConfigFile(
                    config, "pic_voice", dirPath).getAbsolutePath(), DensityUtil.dip2px(mContext, 32));
        } catch (Exception e) {
        }
        // The colours are parsed outside any try here. A missing or malformed value throws out to
        // the catch in setViews, which skips the remaining colour and background steps.
        int txtColor = Color.parseColor(config.get("txt_color"));
        theme_tv_class.setTextColor(txtColor);
        int hintColor = Color.parseColor(config.get("hint_color"));
        search_edt_search.setHintTextColor(hintColor);
        int searchBgColor = Color.parseColor(config.get("search_background_color"));
        try {
            // The cast succeeds only if the search box's background is a GradientDrawable;
            // otherwise that box keeps its default look. A 99dp radius makes a pill shape for any
            // box less than 198dp tall.
            GradientDrawable drawable = (GradientDrawable) search_edt_search.getBackground();
            drawable.setCornerRadius(DensityUtil.dip2px(mContext, 99));// 设置矩形的圆角半径
            drawable.setColor(searchBgColor);// 设置矩形的背景颜色
            search_edt_search.setBackground(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    int setViewLayout() {
        // The layout inflated by the base fragment; initViews looks up its header and web_view
        // from it.
        return R.layout.knowledge_store;
    }
}
