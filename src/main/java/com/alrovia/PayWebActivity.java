/*
 * Shows a payment page in a WebView and hands Alipay H5 payment links to the Alipay SDK when the
 * Alipay app is installed. onCreate reads the "pay_url" and "bookbean" extras and adds a scheme to
 * the URL. It attaches the clients and loads the page only when both extras are present. Each
 * navigation goes through shouldOverrideUrlLoading, which asks PayTask for order info; a non-empty
 * result starts h5Pay on a worker thread, whose return URL decides between broadcasting
 * "com.alrovia.pay" and finishing, loading that URL, or going back. A progress dialog is shown
 * while each page loads.
 */
package com.alrovia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.alrovia.bean.BookBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;

public class PayWebActivity extends BasePermissionActivity {

    private TextView topTitle;
    private ImageView topLeft;
    private WebView webView;
    private String url;
    /**
     * Set once in onCreate from the package check, and read on every navigation to decide whether
     * a payment link goes to the SDK or is loaded in the WebView.
     */
    private boolean isAlipayInstall;
    String TAG = "PayWebActivity";
    /**
     * Only its presence is used here: when the extra is null, no client is attached and no page is
     * loaded.
     */
    private BookBean bookBean;
    private ProgressDialog pd;
    /**
     * The activity itself, kept in a field so the anonymous clients and the worker thread can
     * reach it.
     */
    private Activity mContext;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_layout);
        mContext = this;
        pd = new ProgressDialog(this);
        pd.setMessage("正在加载，请稍后...");
        // Not cancelable, so back cannot close it while a page loads; onPageFinished or progress
        // reaching 100 dismisses it.
        pd.setCancelable(false);
        isAlipayInstall = ToolsUtil.checkPackageInstall(mContext, "com.eg.android.AlipayGphone");
        url = getIntent().getStringExtra("pay_url");
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        bookBean = (BookBean) getIntent().getSerializableExtra("bookbean");
        topTitle = (TextView) findViewById(R.id.top_view).findViewById(R.id.top_title);
        topLeft = (ImageView) findViewById(R.id.top_view).findViewById(R.id.top_left);
        topTitle.setText("支付中心");
        topLeft.setVisibility(View.VISIBLE);
        topLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a URL or a book, the WebView gets no clients and loads nothing, and only the
        // back button does anything.
        if (url != null && !"".equals(url) && bookBean != null) {

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.e("TAG", "----------payweb:" + url);
                    // Every URL is consumed by returning true. http(s) links are either paid
                    // through the SDK or reloaded in this view, and other schemes are dropped.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        final PayTask task = new PayTask(mContext);
                        final String ex = task.fetchOrderInfoFromH5PayUrl(url);
                        // An empty order string, or no Alipay app, means the link is loaded in the
                        // WebView as an ordinary page.
                        if (!TextUtils.isEmpty(ex) && isAlipayInstall) {// 支付包安装
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // h5Pay is called off the UI thread, and its result is handled
                                    // in this same thread after it returns.
                                    final H5PayResultModel result = task.h5Pay(ex, true);
                                    ToolsUtil.showAliToast(mContext, result);
                                    // With no return URL there is nothing to continue to, so the
                                    // activity steps back through onBackPressed on the UI thread.
                                    if (!TextUtils.isEmpty(result.getReturnUrl())) {
                                        Logger.e("支付宝回调", result.getReturnUrl());
                                        // Success is recognised only when the return URL both
                                        // names the callback page and carries result=success. In
                                        // that case the purchase broadcast is sent and the
                                        // activity closes without loading that page.
                                        if (result.getReturnUrl().contains("WapAliPayCallbackPage.aspx") && result.getReturnUrl().contains("result=success")) {
                                            Intent payIntent = new Intent();
                                            payIntent.setAction("com.alrovia.pay");
                                            sendBroadcast(payIntent);
                                            finish();
                                        } else {
                                            // WebView calls must run on the UI thread, so loading
                                            // the returned URL hops back there.
                                            mContext.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        webView.loadUrl(result.getReturnUrl());//加载支付宝的回调地址
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        mContext.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onBackPressed();
                                            }
                                        });
                                    }
                                }
                            }).start();
                        } else {
                            view.loadUrl(url);
                        }
                        return true;
                    } else {
                        return true;
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    try {
                        pd.dismiss();
                        // Second success path for payments completed inside the WebView: when a
                        // page on call_back_url.aspx with result=success finishes loading, the
                        // same broadcast is sent and the activity closes.
                        if (url.contains("call_back_url.aspx") && url.contains("result=success")) {
                            Intent payIntent = new Intent();
                            payIntent.setAction("com.alrovia.pay");
                            sendBroadcast(payIntent);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url,
                                          Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    try {
                        // Runs for every page start, redirects included, so the dialog reappears
                        // on each hop until a finish or full progress closes it.
                        pd.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // A second point where the dialog is dismissed, so it also closes when
                    // progress reaches 100 before onPageFinished runs.
                    if (newProgress == 100) {
                        if (pd != null)
                            pd.dismiss();
                    }
                    super.onProgressChanged(view, newProgress);
                }

            });
            Logger.e("TAG", "----------pay url:" + url);
            webView.loadUrl(url);
            webView.requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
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
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history. Only on the first page does it hide the keyboard
        // and close the activity. The worker-thread path also ends here when no return URL comes
        // back.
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
