/*
 * Hosts a payment page in a WebView and, when a link is an Alipay H5 payment page and the Alipay
 * app is installed, hands the order to the Alipay SDK on a worker thread instead of loading it.
 * The URL and a pay_type flag come from the launching intent. onPageStarted shows a progress
 * dialog and closes the screen on the cancel page or a repeat visit to the handler page, while
 * onPageFinished and onProgressChanged dismiss the dialog. Reaching the success callback page
 * sends a recharge or pay broadcast, chosen by pay_type, and finishes the activity.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

public class RechargePayWebActivity extends BasePermissionActivity {
	private Activity mContext;
	private MyProgressDialog pd;
	private String url;
	private WebView webView;
	/**
	 * Counts visits to the EBookAliPayHandle.ashx page: the first one is let through, the next one
	 * closes the activity.
	 */
	private int count = 0;
	private String pay_type = "";
	private boolean isAlipayInstall;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);
		mContext = this;
		// Checked once at creation; without the Alipay app every link is loaded in the WebView as
		// a normal page.
		isAlipayInstall = ToolsUtil.checkPackageInstall(mContext,"com.eg.android.AlipayGphone");
		pd = new MyProgressDialog(this);
		pd.setCancelable(false);
		url = getIntent().getStringExtra("pay_url");
		pay_type = getIntent().getStringExtra("pay_type");
		findViewById(R.id.top_view).setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		if(url!=null && !"".equals(url)){
			Logger.e("TAG", "----------pay url:"+url);
			webView.loadUrl(url);
			webView.requestFocus();
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					Logger.e("TAG", "----------payweb:"+url);
					// Each http(s) link is first offered to the Alipay SDK; other schemes are
					// swallowed by returning true without loading anything.
					if (url.startsWith("http") || url.startsWith("https")) {
						final PayTask task = new PayTask(mContext);
						final String orderInfo = task.fetchOrderInfoFromH5PayUrl(url);
						// An empty order string, or no installed Alipay app, makes the URL load in
						// the WebView as usual.
						if (!TextUtils.isEmpty(orderInfo) && isAlipayInstall) {
							// h5Pay is run off the UI thread, and the WebView and back calls are
							// posted back with runOnUiThread because WebView must be used on the
							// UI thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									final H5PayResultModel result = task.h5Pay(orderInfo, true);
									ToolsUtil.showAliToast(mContext,result);
									// A return URL resumes the flow inside the WebView; without
									// one the screen backs out through onBackPressed.
									if (!TextUtils.isEmpty(result.getReturnUrl())) {
										mContext.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Logger.e("支付结果",result.getReturnUrl());
												webView.loadUrl(result.getReturnUrl());
											}
										});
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
							return true;
						}else{
							view.loadUrl(url);
							return true;
						}
					}else {
						return true;
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}

					// Success is detected only by the callback page name together with
					// result=success in its URL; pay_type "recharge" picks the recharge action,
					// any other value the pay action.
					if (url.contains("call_back_url.aspx") && url.contains("result=success")) {
						Intent intent = new Intent();
						if(pay_type.equals("recharge")) {
							intent.setAction("com.alrovia.recharge");
						}else{
							intent.setAction("com.alrovia.pay");
						}
						sendBroadcast(intent);
						finish();
					}
				}
				
				@Override
				public void onPageStarted(WebView view, String url,Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					if (url.contains(URL.BaseInterface_App+"/EBook/EBookAliPayHandle.ashx")) {
						if(count > 0){
							RechargePayWebActivity.this.finish();
							// Clearing pd after finishing keeps the later show and dismiss checks
							// away from the dialog of a closing screen.
							pd = null;
							return;
						}else{
							count++;
						}
					} else if(url.contains("AliPay/PayCancel.aspx")) {
						RechargePayWebActivity.this.finish();
						pd = null;
						return;
					}
					// Shown at each page start unless already visible; onPageFinished and the 100%
					// progress callback both dismiss it.
					if(pd != null && !pd.isShowing()){
						pd = pd.show(mContext, "正在加载,请稍后...", false, null);
					}
				}
			});
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					if (newProgress == 100 && pd!=null && pd.isShowing()) {
						pd.dismiss();
					}
					super.onProgressChanged(view, newProgress);
				}
			});
		}
	}
	
	/**
	 * Steps back through WebView history first; only when no history is left is the keyboard
	 * hidden and the activity finished. The payment thread also calls this when h5Pay gives no
	 * return URL.
	 */
	public void onBackPressed(){
		webView.canGoBack();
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
