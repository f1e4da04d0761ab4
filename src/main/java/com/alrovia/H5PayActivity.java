package com.alrovia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrovia.util.ToolsUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 微信支付跳转流程说明 微信H5支付跳转
 */
public class H5PayActivity extends SwipeBackActivity {

	private WebView webView;
	private String url;
	private ProgressBar web_pb;
	private TextView topTitle;
	Timer timer;
	TimerTask task;
	/**
	 * The target value for the progress bar; the timer thread reads it and the WebChromeClient
	 * writes it.
	 */
	private int endProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_article);
		url = getIntent().getStringExtra("url");
		setTopLayout("关闭", "", null, true);

		// Uses webView, so initAllViews must already have assigned it by this point.
		ToolsUtil.addJavascriptInterface(webView, new JavaBridgeCommon(mContext, null), JavaBridgeCommon.INTERFACE_NAME);

	}

	@Override
	protected void initAllViews() {
		web_pb = (ProgressBar) findViewById(R.id.web_pb);
		topTitle = ((TextView) findViewById(R.id.top_title));
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// 在这里判断一下
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("weixin://wap/pay?")) {
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						mContext.startActivity(intent);

						mContext.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// True is returned even when starting the intent fails, so the WebView never
					// tries to load the pay link itself.
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				web_pb.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// From 80 onward the target jumps to 100, so the bar completes and hides before
				// the page reports it is fully loaded.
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
					} catch (Exception e) {
					}
				}
			}

		});
	}

	@Override
	protected void initDatas() {
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread; the bar is changed only inside the posted runnable,
				// which runs on the UI thread.
				if (endProgress != web_pb.getProgress()) {
					web_pb.post(new Runnable() {
						@Override
						public void run() {
							// Each tick snaps down to a lower target or climbs by one toward a
							// higher one. From 0 to 100 this takes 100 ticks, about 2 seconds, and
							// the bar hides on reaching 100.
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

		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Referer", "http://" + getIntent().getStringExtra("host"));
		webView.loadUrl(url, extraHeaders);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops further posts to the progress bar after destruction.
		if (timer != null) {
			timer.cancel();
		}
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
		// Back first steps through the WebView's history; only when there is none does it hide the
		// keyboard and close.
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
