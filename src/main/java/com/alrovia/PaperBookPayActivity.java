/*
 * Runs a payment in one of two modes chosen by intent extras. With "pay_url" it loads a web
 * payment page in a WebView and, when a followed link yields H5 order info and the Alipay app is
 * installed, hands the payment to the Alipay SDK on a background thread. With "orderNo" it asks
 * the server for a WeChat prepay order, fills a PayReq from the JSON reply and sends it through
 * the WeChat API. The progress dialog pd is shared by all callbacks and is set to null when a
 * cancel or repeated redirect closes the screen, so later uses check it for null. requestCode
 * records that a WeChat request was sent, so the next onResume checks the result with the server.
 */
package com.alrovia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaperBookPayActivity extends BasePermissionActivity {
	private Activity mContext;
	private WebView webView;
	private MyProgressDialog pd;
	/**
	 * Set once in onCreate; a link goes to the native Alipay flow only when this is true and order
	 * info was found.
	 */
	private boolean isAlipayInstall;
	/**
	 * Counts visits to the Alipay redirect page: the first visit raises it from 0 to 1, the second
	 * closes the activity.
	 */
	private int count;

	private PayReq wx_req;
	private IWXAPI msgApi;
	private String orderNo;
	/**
	 * Becomes WX_PAY once the WeChat request is sent, so the next onResume runs the server check
	 * once and then resets it to 0.
	 */
	private int requestCode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		pd.setCanceledOnTouchOutside(false);

		// The two extras are read independently; if both are present, both flows start.
		String url = getIntent().getStringExtra("pay_url");
		if (!TextUtils.isEmpty(url)) {
			isAlipayInstall = ToolsUtil.checkPackageInstall(mContext, "com.eg.android.AlipayGphone");
			findViewById(R.id.top_view).setVisibility(View.GONE);
			webView = (WebView) findViewById(R.id.web_view);
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			Logger.e("PaperBookPay","----------pay url:"+url);
			webView.loadUrl(url);
			webView.requestFocus();
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Logger.e("TAG", "----------payweb:" + url);
					// Returning true below stops the WebView from loading the link itself, so the
					// else branch must load it explicitly; non-http links are dropped.
					if (url.startsWith("http") || url.startsWith("https")) {
						final PayTask task = new PayTask(mContext);
						final String orderInfo = task.fetchOrderInfoFromH5PayUrl(url);
						if (!TextUtils.isEmpty(orderInfo) && isAlipayInstall) {
							// h5Pay blocks until the payment ends, so it runs off the UI thread;
							// the activity closes after the result toast.
							new Thread(new Runnable() {
								@Override
								public void run() {
									H5PayResultModel model = task.h5Pay(orderInfo, true);
									ToolsUtil.showAliToast(mContext, model);
									mContext.finish();
								}
							}).start();
						} else {
							view.loadUrl(url);
						}
					}
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					Logger.e("TAG", "onPageFinished:" + url);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					// Reaching the order page means the web flow is over, so the screen closes.
					if (url.contains("orderForMobile.aspx")) {
						mContext.finish();
					}
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					Logger.e("TAG", "onPageStarted:" + url);
					if (url.contains("user.pay.example/PayCenter/PayModel/WapAliPay/RedirectWapAlipay.aspx")) {
						if (count > 0) {
							finish();
							// Clearing pd makes the later null checks skip dialog work once the
							// activity is finishing.
							pd = null;
							return;
						} else {
							count++;
						}
					} else if (url.contains("AliPay/PayCancel.aspx")) {//支付取消
						finish();
						pd = null;
						return;
					}
					if (pd != null && !pd.isShowing()) {
						pd = pd.show(mContext, "正在加载,请稍后...", true, null);
					}
				}
			});
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Hides the dialog once the page is 80% loaded instead of waiting for
					// onPageFinished.
					if (newProgress >= 80) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					}
					super.onProgressChanged(view, newProgress);
				}
			});
		}

		orderNo = getIntent().getStringExtra("orderNo");
		if (!TextUtils.isEmpty(orderNo)) {
			msgApi = WXAPIFactory.createWXAPI(mContext, null);
			pd = pd.show(mContext, "正在启动微信支付...", true, null);
			String businessCode = "BookApp130";
			Map<String, String> params = new HashMap<String, String>();
			params.put("businessCode", businessCode);
			params.put("orderNo", orderNo);
			// The token is the 32-character MD5 of businessCode, "_", orderNo and a fixed suffix.
			String md5_psw = MD5Util.md5To32(businessCode+"_"+orderNo+"_TOKEN_SALT");
			params.put("token", md5_psw);
			PostResquest.LogURL("", URL.wxPrepay, params, "生成微信预支付订单");
			SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, URL.wxPrepay, new Response.Listener<String>() {
				@Override
				public void onResponse(String arg0) {
					String result = NetUtil.JSONTokener(arg0);
					try {
						// A missing key or bad JSON in the reply lands in the catch, which closes
						// the activity.
						JSONObject json = new JSONObject(result);
						wx_req = new PayReq();
						wx_req.appId = json.getString("appid");
						wx_req.partnerId = json.getString("mch_id");
						wx_req.prepayId = json.getString("prepay_id");
						// Fixed package value used by WeChat app payments; the other fields come
						// from the server.
						wx_req.packageValue = "Sign=WXPay";
						wx_req.nonceStr = json.getString("nonce_str");
						// PayReq holds strings, so the numeric timestamp is read as a long and
						// converted.
						wx_req.timeStamp = String.valueOf(json.getLong("timestamp"));
						wx_req.sign = json.getString("sign");
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						msgApi.registerApp(wx_req.appId);
						final boolean isPayed = msgApi.sendReq(wx_req);
						// Set even when sendReq returns false, so onResume still asks the server
						// for the order status.
						requestCode = Request_Result_Code.WX_PAY;
						Logger.e("","发起微信支付"+wx_req.prepayId+":"+isPayed+wx_req.checkArgs());
					} catch (Exception e) {
						e.printStackTrace();
						finish();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					PostResquest.showError(mContext);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					finish();
				}
			}));
		}
	}

	@Override
	public void onBackPressed() {
		// webView is null in the WeChat mode, which falls back to the default back action.
		if (webView != null) {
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
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//微信支付处理
		if (requestCode == Request_Result_Code.WX_PAY) {
			if (pd != null && !pd.isShowing()) {
				pd = pd.show(mContext, "正在返回商户...", true, null);
			}
			// wx_req is non-null here because requestCode is set only after it is built.
			ToolsUtil.checkWxBuy(mContext, orderNo, wx_req.partnerId, new ToolsUtil.PayCallback() {
				@Override
				public void paySuccess() {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					DialogUtil.showToast(mContext, "支付成功");
					mContext.finish();
				}

				@Override
				public void payError(String info) {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					// A failed check leaves the activity open; only success or a dismiss closes
					// it.
					DialogUtil.showToast(mContext, info);
				}

				@Override
				public void payDismiss() {
					mContext.finish();
				}
			});

			// Reset so later resumes do not repeat the server check.
			requestCode = 0;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
