/*
 * Web page screen that loads the intent's url with JavaScript and a bridge object enabled, and
 * appends the stored friend id and device uuid to the user agent. Its WebViewClient intercepts
 * links containing "app:goshopping" or "app:gocharge" to open MainActivity or ReCharge and close
 * itself. Links on the starting page's host stay inside the WebView, while other hosts go to an
 * ACTION_VIEW intent. Back navigation walks the WebView history before closing.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

/**
 * 网页页面，处理购物与充值跳转
 */
@SuppressLint("SetJavaScriptEnabled")
public class UserWebActivity extends BasePermissionActivity {

    private WebView webView;
    private String url;
    private TextView topTitle;
    private ImageView iv_top_left;
    private Activity mContext;
    /**
     * Balance forwarded to ReCharge; it is 0 when the intent has no "yue" extra.
     */
    private double yue;
    /**
     * Set by the first intercepted app link, so a later matching URL falls through to the host
     * check instead of launching another screen.
     */
    private boolean isfinish=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.bookinfo_web_layout);
        url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        yue = getIntent().getDoubleExtra("yue",0);

        View top_view = (View) findViewById(R.id.top_view);
        topTitle = (TextView) top_view.findViewById(R.id.top_title);
        topTitle.setText(title);
        iv_top_left = (ImageView) top_view.findViewById(R.id.iv_top_left);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        View bottomView = (View) top_view.findViewById(R.id.bottomView);
        bottomView.setVisibility(View.VISIBLE);
        webView = (WebView) findViewById(R.id.web_view);
        //WebView加载web资源
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        ToolsUtil.addJavascriptInterface(webView, this, JavaBridgeCommon.INTERFACE_NAME);
        String oldAgent = webSettings.getUserAgentString();
        //在UserAgent中追加userID和appToken标识
        String tail = "(";
        String friendId = SharedUtil.getFriendId(mContext);
        if (friendId != null && !friendId.equals("")) {
            tail += "userID:" + friendId + ";";
        }
        String uuid = ToolsUtil.getUUID(mContext);
        if (uuid != null && !uuid.equals("")) {
            tail += "appToken:" + uuid + ";";
        }
        tail += ")";
        // The tail follows a fixed app marker and the version name, joined by underscores.
        String newAgent = oldAgent + ";shengcaidianzishu_android_" + ToolsUtil.getVersionName(mContext) + "_" + tail;
        webSettings.setUserAgentString(newAgent);
        // Without a url nothing loads and no clients are set, so no app links are intercepted.
        if (url != null && !"".equals(url)) {
            webView.loadUrl(url);
            webView.requestFocus();
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.e("TAG","----------payweb:"+url);
                    if(url.contains("app:goshopping")&&!isfinish){
                        isfinish=true;
                        Intent intent = new Intent(mContext,MainActivity.class);
                        // Sets the tab MainActivity reads as a static field before the intent
                        // starts it.
                        MainActivity.tempTab = 0;
                        startActivity(intent);
                        finish();
                        return true;
                    }
                    if(url.contains("app:gocharge")&&!isfinish){
                        isfinish=true;
                        Intent intent = new Intent(mContext,ReCharge.class);
                        intent.putExtra("yue",yue);

                        intent.putExtra("LEFT_TITLE", "返回");
                        mContext.startActivity(intent);
                        finish();
                        return true;
                    }
                    // Compares against the host of the initially loaded url, not the current page;
                    // a null host there sends every remaining link to an external app.
                    String host = Uri.parse(UserWebActivity.this.url).getHost();
                    if (host == null || !host.equalsIgnoreCase(Uri.parse(url).getHost())) {
                        try {
                            // A failure to start an external handler is caught and printed, and
                            // the WebView still does not load the link.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    // Same-host links are loaded explicitly in this WebView, and focus is
                    // requested again.
                    view.loadUrl(url);
                    webView.requestFocus();
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url,
                                          Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through page history first; the keyboard is hidden only when leaving the
        // screen.
        if (webView.canGoBack()) {
            webView.goBack(); // 返回上一个页面
        } else {
            try {
                ToolsUtil.hideSoftKeyboard(this,webView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }
    }
}
