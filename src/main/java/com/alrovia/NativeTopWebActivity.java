/*
 * Shows a web page from the "url" or inline "data" extra and turns some links into native screens
 * instead of loading them. onCreate builds the title bar, starts a 20 ms timer that moves the
 * progress bar toward a target set by the chrome client, adds the user ID and device token to the
 * user agent, and installs the view and chrome clients. Each navigation passes through
 * urlIntercept first. Each page start goes to urlExist, which counts visits to certain entry pages
 * and closes the screen on a later one, and each page finish schedules the long-press script.
 * onActivityResult completes file uploads and reloads after payment, decoration or login, and
 * onDestroy releases the WebView and timer.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrovia.bookeditor.MyBookEditActivity;
import com.alrovia.hudong.LongPressDialog;
import com.alrovia.hudong.SingleCameraActivity;
import com.alrovia.util.Logger;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NativeTopWebActivity extends SwipeBackActivity {

	private WebView webView;
	private ProgressBar web_pb;
	private TextView topTitle;
	private ImageView theme_iv_search;
	private View iv_top_left, top_view;
	private Timer timer;
	private TimerTask task;
	/**
	 * Target value for the progress bar; the timer task moves the visible bar toward it one step
	 * per tick.
	 */
	private int endProgress;
	private String title;
	private String url;
	private String data;
	/**
	 * Pending upload callback from the page; while it is non-null, new chooser requests are
	 * ignored until onActivityResult answers it and clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private Activity mContext;
	/**
	 * Time of the last title-bar tap, used to detect a double tap.
	 */
	private long tempTime;
	private TextView theme_tv_class;
	private LongPressDialog longPressAlert;
	/**
	 * Number of matching page starts counted by urlExist; once it has reached 2, the next matching
	 * start finishes the activity.
	 */
	private int count = 0;
	//判断是否可以退出
	private boolean isExist = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_native_top_web);
		mContext = this;
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		data = intent.getStringExtra("data");

		top_view = findViewById(R.id.top_view);
		top_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Two taps less than 200 ms apart scroll to the top, e.g. taps at 1000 and 1150
				// ms; tempTime is then reset to 0 so a third tap begins a new pair instead of
				// scrolling again.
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
		iv_top_left = top_view.findViewById(R.id.iv_top_left);
		iv_top_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		theme_iv_search = (ImageView) top_view.findViewById(R.id.theme_iv_search);
		theme_iv_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchNewActivity.class);
				intent.putExtra("LEFT_TITLE", "首页");
				mContext.startActivity(intent);
			}
		});
		theme_tv_class = (TextView) top_view.findViewById(R.id.theme_tv_class);
		theme_tv_class.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BookClassActivity.class);
				intent.putExtra("LEFT_TITLE", "首页");
				mContext.startActivity(intent);
			}
		});
		web_pb = (ProgressBar) findViewById(R.id.web_pb);
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				// Runs on the timer thread, so it only compares values; the change to the bar is
				// posted to the UI thread.
				if (endProgress != web_pb.getProgress()) {
					web_pb.post(new Runnable() {

						@Override
						public void run() {
							// A lower target (a new page started) snaps the bar down at once; a
							// higher one climbs by 1 per tick, so going from 40 to 100 takes 60
							// ticks, about 1.2 s.
							if (endProgress < web_pb.getProgress()) {
								web_pb.setProgress(endProgress);
							} else if (endProgress > web_pb.getProgress()) {
								int len = web_pb.getProgress() + 1;
								web_pb.setProgress(len);
								// The bar hides on reaching 100; onPageStarted shows it again.
								if (len == 100) {
									web_pb.setVisibility(View.GONE);
								}
							}
						}
					});
				}
			}
		};
		// First run is immediate, then every 20 ms until onDestroy cancels the task and timer.
		timer.schedule(task, 0, 20);
		webView = (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		String dir = this.getFilesDir().getAbsolutePath() + "/webcache";
		webSettings.setAppCacheEnabled(false);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			// Mixed content modes exist only from API 21, hence the version check.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webSettings.setAppCachePath(dir);

		// Page scripts reach this activity through the bridge object, whose calls are routed to
		// callback below.
		ToolsUtil.addJavascriptInterface(webView, new JavaBridgeCommon(mContext, callback), JavaBridgeCommon.INTERFACE_NAME);
		String oldAgent = webSettings.getUserAgentString();
		// The token is "(" plus optional "userID:<id>;" and "appToken:<uuid>;" parts plus ")",
		// e.g. user 42 and no UUID gives "(userID:42;)"; empty values are skipped.
		String userID = SharedUtil.getFriendId(mContext), token = "(";
		if (userID != null && !userID.equals("")) {
			token += "userID:" + userID + ";";
		}
		String uuid = ToolsUtil.getUUID(mContext);
		if (uuid != null && !uuid.equals("")) {
			token += "appToken:" + uuid + ";";
		}
		token += ")";
		// The login branch of onActivityResult edits userID in place by matching this exact marker
		// and format, so the two must change together.
		webSettings.setUserAgentString(oldAgent + ";shengcaidianzishu_android_" + ToolsUtil.getVersionName(mContext) + "_" + token);
		if (url != null && !url.equals("")) {
			// This scheme opens the editor and finishes instead of loading anything, returning
			// before the WebView clients are installed.
			if (url.startsWith("shengcaiebook://PublishMainViewController")) {
				Intent intent1 = new Intent(mContext, MyBookEditActivity.class);
				intent1.putExtra("LEFT_TITLE", "返回");
				startActivity(intent1);
				mContext.finish();
				return;
			}
			// A non-empty url takes precedence over data; with both empty, nothing is loaded.
			webView.loadUrl(url);
		} else if (data != null && !data.equals("")) {
			webView.loadData(data, "text/html; charset=UTF-8", null);
		}
		webView.requestFocus();
		webView.setWebViewClient(new WebViewClient() {

			// Always returns true, so this client owns every navigation: handled links stop here,
			// and all others are loaded explicitly with loadUrl.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.i("拦截网址", url);
				if (!urlIntercept(url)) {
					view.loadUrl(url);
					webView.requestFocus();
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Logger.i("检查根目录", url);
				//确认退出
				urlExist(url);
				web_pb.setVisibility(View.VISIBLE);
				// Drops any script injection still pending from the previous page so it does not
				// run during this load.
				webView.removeCallbacks(jsLoadAction);

			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Logger.i("TAG", "----------payweb:" + url);
				// A payment callback page with a success result broadcasts the article action and
				// closes; any other result continues to the normal script injection.
				if (url.contains("article_call_back_url.aspx")) {
					if (url.contains("result=success")) {
						Intent intent = new Intent();
						intent.setAction("com.alrovia.article");
						sendBroadcast(intent);
						finish();
						return;
					}
				}
				webView.removeCallbacks(jsLoadAction);
				// Removing first keeps a single pending injection, run 1 s after the latest page
				// finish.
				webView.postDelayed(jsLoadAction, 1000);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			// Both public overloads funnel into the private two-argument one; this form passes an
			// empty accept type, and the three-argument form drops capture.
			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				openFileChooser(valueCallback, "");
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
				openFileChooser(valueCallback, acceptType);
			}

			private void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
				// A request made while one is still pending is ignored.
				if (mUploadMessage != null) {
					return;
				}
				mUploadMessage = valueCallback;
				Intent cameraIntent = new Intent(mContext, SingleCameraActivity.class);
				cameraIntent.putExtra("aspect", false);
				cameraIntent.putExtra("LEFT_TITLE", "返回");
				// The accept type is not used; the picked file comes back in onActivityResult
				// under FILECHOOSER_RESULTCODE.
				mContext.startActivityForResult(cameraIntent, Request_Result_Code.FILECHOOSER_RESULTCODE);
			}

			public void onProgressChanged(WebView view, int newProgress) {
				// Reports of 80 or more set the target to 100, e.g. 85 becomes 100, so the bar
				// finishes climbing and hides.
				if (newProgress >= 80) {
					endProgress = 100;
				} else {
					endProgress = newProgress;
				}
				super.onProgressChanged(view, newProgress);
			}

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A non-empty page title replaces the title from the intent; empty titles keep the
				// current text.
				if (!TextUtils.isEmpty(title)) {
					try {
						topTitle.setText(title);
					} catch (Exception e) {
					}
				}

			}
		});
	}

	/**
	 * Handlers for calls made by page scripts through the bridge.
	 */
	private JavaBridgeCommon.ActivityCallback callback = new JavaBridgeCommon.ActivityCallback() {

		@Override
		public void initUrl(String url) {
		}

		@Override
		public void payArticle(String articleId, String price) {
		}

		@Override
		public void loginSuccess() {
			// Presetting count to 2 and setting isExist makes urlExist finish the activity on the
			// very next page start, whatever its URL.
			count = 2;
			isExist = true;
		}

		@Override
		public void paySuccess() {
			try {
				// Reloads the URL this screen was opened with, not the page currently shown.
				webView.loadUrl(url);
			} catch (Exception e) {
			}
		}

		@Override
		public void longPressImg(final String url) {
			Logger.e("长按网页里的图片", url);
			// Ignores the request while a dialog is already showing or when the image URL is
			// empty.
			if (longPressAlert != null && longPressAlert.isShowing()) {
				return;
			}
			if (TextUtils.isEmpty(url)) {
				return;
			}
			longPressAlert = new LongPressDialog(mContext, url);
			longPressAlert.show();
			// Posted so the capture runs after the current work on the UI thread; it snapshots the
			// whole window into the dialog, and failures are only logged.
			webView.post(new Runnable() {

				@Override
				public void run() {
					try {
						View view = getWindow().getDecorView();
						view.setDrawingCacheEnabled(true);
						view.buildDrawingCache();
						Bitmap b1 = view.getDrawingCache();
						b1 = Bitmap.createBitmap(b1);
						longPressAlert.setImgBitmap(b1);

						view.setDrawingCacheEnabled(false);
						view.destroyDrawingCache();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void webShare(String title, String summary, String url, String imgUrl) {

		}

		public void webShareBill(String title, String summary, String url, String imgUrl, String targetTitle, String targetUrl) {

		}
	};

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		// For request code 3, a successful result reloads the original URL after 1 s.
		if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				try {
					webView.postDelayed(new Runnable() {

						@Override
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
		} else {
			try {
				if (requestCode == Request_Result_Code.FILECHOOSER_RESULTCODE) {
					// With no pending upload this returns at once, which also skips
					// super.onActivityResult.
					if (mUploadMessage == null) {
						return;
					}
					try {
						// The picked image path arrives in the "coverPage" extra; an existing file
						// is announced to the media scanner, then its Uri is handed to the page
						// and the callback is cleared.
						String coverPagePath = data == null ? null : data.getStringExtra("coverPage");
						if (coverPagePath != null) {
							File file = new File(coverPagePath);
							if (file.exists()) {
								Uri uri = Uri.fromFile(file);
								Intent broadcastIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
								sendBroadcast(broadcastIntent);
								mUploadMessage.onReceiveValue(uri);
								mUploadMessage = null;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Any other outcome, such as cancel, no path, a missing file or an exception,
					// answers null and clears the callback so the page's chooser gets a reply and
					// a new pick can start.
					if (mUploadMessage != null) {
						mUploadMessage.onReceiveValue(null);
						mUploadMessage = null;
					}
				} else if (requestCode == Request_Result_Code.REQUEST_CODE_SHOP_DECOR) { //刷新当前网页
					webView.post(new Runnable() {

						@Override
						public void run() {
							try {
								webView.reload();
							} catch (Exception e) {

							}
						}
					});
				} else if (requestCode == Request_Result_Code.REQUEST_CODE_OPEN_LOGIN) { //尝试切换到登录用户，刷新当前页

					if (resultCode == RESULT_OK) {
						webView.post(new Runnable() {

							@Override
							public void run() {
								try {
									WebSettings webSettings = webView.getSettings();
									String ua = webSettings.getUserAgentString();
									Logger.i("ua:", ua);
									// Matches the agent marker and, if present, the userID part in
									// group 1; e.g. "(userID:42;appToken:x;)" with new ID 77
									// becomes "(userID:77;appToken:x;)", and "(appToken:x;)"
									// becomes "(userID:77;appToken:x;)" by inserting after "(".
									String pattern = "shengcaidianzishu_android_" + ToolsUtil.getVersionName(mContext) + "_\\((?:userID:(\\d+);)?";
									Pattern r = Pattern.compile(pattern);
									Matcher m = r.matcher(ua);
									String newId = SharedUtil.getFriendId(mContext);
									// With no match or no stored ID, the agent stays unchanged,
									// but the page is still reloaded.
									if (m.find() && !TextUtils.isEmpty(newId)) {
										if (m.group(1) != null) {
											ua = ua.substring(0, m.start(1)) + newId + ua.substring(m.end(1));
										} else {
											ua = ua.substring(0, m.end()) + "userID:" + newId + ";" + ua.substring(m.end());
										}
									}
									Logger.i("ua after replace :", ua);
									webSettings.setUserAgentString(ua);
									webView.reload();
								} catch (Exception e) {

								}
							}
						});
					}
				}
			} catch (Exception e) {
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (webView != null) {
				// The WebView is detached from its parent and its clients are cleared before
				// destroy, so no further page callbacks reach this activity.
				ViewGroup view = (ViewGroup) webView.getParent();
				view.removeView(webView);
				webView.loadUrl("");
				webView.stopLoading();
				webView.setWebChromeClient(null);
				webView.setWebViewClient(null);
				webView.removeAllViews();
				webView.destroy();

				webView = null;
			}
			// Stops the progress task so it no longer posts to the bar.
			task.cancel();
			timer.purge();
			timer.cancel();
		} catch (Exception e) {
		}
	}

	public void onBackPressed() {
		// Back first walks the page history; only when there is none does it hide the keyboard and
		// close the screen.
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

	/** 返回键的处理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { // 表示按返回键
			webView.goBack(); // 后退
			return true; // 已处理
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true when the URL was handled natively or blocked, so the caller skips loading it;
	 * false lets the WebView load it. Checks run in order and the first match wins; an exception
	 * is logged and yields false.
	 */
	private boolean urlIntercept(String url) {
		try {
			if (url.startsWith("app:readbook")) { //转首页
				Intent intent = new Intent(mContext, MainActivity.class);
				// The tab index is set in the static field before MainActivity starts, and this
				// screen then closes.
				MainActivity.tempTab = 0;
				startActivity(intent);
				mContext.finish();
				return true;
			}
			if (url.startsWith("app:zhibo")) { //跳转直播tab
				Intent intent = new Intent(mContext, BookWebActivity.class);
				intent.putExtra("url", URL.BaseInterface_ZhiBo);
				intent.putExtra("title", "");
				mContext.startActivity(intent);
				return true;
			}
			if (url.startsWith("app:yigou")) { //跳转已购tab
				Intent intent = new Intent(mContext, MainActivity.class);
				MainActivity.tempTab = 4;
				startActivity(intent);
				mContext.finish();
				return true;
			}
			if (url.startsWith("app:kefu")) { //跳转客服
				OpenActivityUtils.openKefu(mContext);
				return true;
			}
			// Each query pair is matched by key and the prefix is stripped by its length and
			// URL-decoded, e.g. "app:success?userID=42&nickName=A%20B" gives "42" and "A B";
			// unknown keys are ignored, and missing keys stay null in the result.
			if (url.startsWith("app:success?")) { //专门用于登陆操作
				if (url.contains("?")) {
					String temp = url.split("\\?")[1];
					String[] str = temp.split("&");
					String userID = null, nickName = null, eBookUID = null, clientId = null, tkUID = null, YuE = null, headPic = null;
					for (int i = 0; i < str.length; i++) {
						try {
							if (str[i].startsWith("userID=")) {
								userID = URLDecoder.decode(str[i].substring(7), "UTF-8");
							} else if (str[i].startsWith("nickName=")) {
								nickName = URLDecoder.decode(str[i].substring(9), "UTF-8");
							} else if (str[i].startsWith("eBookUID=")) {
								eBookUID = URLDecoder.decode(str[i].substring(9), "UTF-8");
							} else if (str[i].startsWith("client_ID=")) {
								clientId = URLDecoder.decode(str[i].substring(10), "UTF-8");
							} else if (str[i].startsWith("tkUID=")) {
								tkUID = URLDecoder.decode(str[i].substring(6), "UTF-8");
							} else if (str[i].startsWith("YuE=")) {
								YuE = URLDecoder.decode(str[i].substring(4), "UTF-8");
							} else if (str[i].startsWith("headPic=")) {
								headPic = URLDecoder.decode(str[i].substring(8), "UTF-8");
							}
						} catch (UnsupportedEncodingException e) {
						}
					}

					Intent intent = new Intent();
					intent.putExtra("userID", userID);
					intent.putExtra("nickName", nickName);
					intent.putExtra("eBookUID", eBookUID);
					intent.putExtra("client_ID", clientId);
					intent.putExtra("tkUID", tkUID);
					intent.putExtra("YuE", YuE);
					intent.putExtra("headPic", headPic);
					setResult(RESULT_OK, intent);
					finish();
					return true;
				}
			}

			// An article payment link with both parameters is swallowed without any action, so the
			// page does not navigate.
			if (url.contains("method=payArticle")) {
				if (url.contains("articleId=") && url.contains("articleAmmount=")) {
					return true;
				}
			}
			if (url.endsWith(".png") || url.endsWith(".jpg") || url.contains("http://www.study-board.example/view/board/20160203/5361.html") || url.contains(URL.BaseInterface_WX + "/promotion/wxRegist.aspx?extCode=")) { //跳转图片浏览或者跳转微信页面
				return true;
			}

			String id;
			// These pages carry the book ID in lowercase "id", while the Course page below uses
			// "Id"; query parameter names must match exactly.
			if (url.contains((URL.BaseInterface_E + "/workshop/ShowNew.aspx?")) || url.contains(URL.BaseInterface_E + "/workshop/Package.aspx?") || url.contains(URL.BaseInterface_E + "/DigitalLibrary/M_bookDetail.aspx?")) {
				Uri uri = Uri.parse(url);
				id = uri.getQueryParameter("id");
				OpenActivityUtils.openEbookDetail(mContext, id);
				return true;
			}

			if (url.contains(URL.BaseInterface_E + "/DigitalLibrary/Course.aspx?")) { //电子书法一跳转
				Uri uri = Uri.parse(url);
				String eUrl = uri.getQueryParameter("Id");
				OpenActivityUtils.openEbookDetail(mContext, eUrl);
				return true;
			} else if (url.contains(URL.BaseInterface_E + "/Ebook/")) { //电子书法二跳转
				// The ID is the text after "Ebook/" with ".html" removed, e.g. "…/Ebook/123.html"
				// gives "123".
				String[] str = url.split("Ebook/");
				String eUrl = str[1].replace(".html", "");
				OpenActivityUtils.openEbookDetail(mContext, eUrl);
				return true;
			}

			String courseUrl;
			if (url.contains(URL.BaseInterface_TK + "/DigitalLibrary/Show.aspx?")) { //跳转题库
				Uri uri = Uri.parse(url);
				courseUrl = uri.getQueryParameter("Id");
				OpenActivityUtils.openTkDetail(mContext, courseUrl);
				return true;
			}

			if (url.contains(URL.BaseInterface_E + "/DigitalLibrary/M_tikuDetail.aspx?")) { //跳转题库
				Uri uri = Uri.parse(url);
				courseUrl = uri.getQueryParameter("id");
				OpenActivityUtils.openTkDetail(mContext, courseUrl);
				return true;
			}

			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 检查是否是跟目录
	 * @param url
	 */
	private void urlExist(String url) {

		// A start counts when the URL contains one of these entry pages or isExist is set; with
		// count at 0, the first two matches raise it to 2 and the third finishes the activity.
		if (url.contains(URL.BaseInterface_E + "/SkipTo.aspx?code=f20fb3") || url.contains(URL.BaseInterface_E + "/SkipTo.aspx?code=7f323b") || url.contains(URL.BaseInterface_E + "/SkipTo.aspx?code=b23f40")
				|| url.contains("http://store.example/") || url.contains(URL.BaseInterface_E + "/SkipTo.aspx?code=2645be") || url.contains(URL.BaseInterface_E + "/SkipTo.aspx?code=1f788b") || isExist) {
			if (count > 1) {
				finish();
			} else {
				count++;
			}
		}
	}

	// 注入长按监听的js
	private Runnable jsLoadAction = new Runnable() {

		@Override
		public void run() {
			try {
				Logger.e("", "开始注入js");
				// Runs the long-press script in the current page through a javascript: URL; errors
				// are only logged.
				webView.loadUrl("javascript:" + ToolsUtil.injectionJsLongclick);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
