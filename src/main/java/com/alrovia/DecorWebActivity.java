/*
 * Hosts a web page in a WebView with a JavaScript bridge, so the page can close the screen or ask
 * for a cropped image that is uploaded and handed back to it. onCreate sets up the WebView, adds
 * user and device identifiers to the user agent, and starts a timer that moves the progress bar
 * toward a target set by the chrome client. When the page asks for an image, the bridge records a
 * scope string and opens the camera/crop screen. onActivityResult handles one request code: it
 * feeds a pending file-input callback if there is one, and otherwise passes the cropped image to
 * upLoadImg. upLoadImg uploads the file on a task queue and calls the page's receiveImg with the
 * URL, or with an empty string on any failure or cancel.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alrovia.bookeditor.MyBookEditActivity;
import com.alrovia.crop.FileUtil;
import com.alrovia.hudong.SingleCameraActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class DecorWebActivity extends SwipeBackActivity {

	private String url;
	private Activity mContext;
	private Dialog alert;
	private WebView webView;
	/** 推进进度条的定时任务 **/
	TimerTask task;
	/** 推进进度条的定时器 **/
	Timer timer;
	// Callback of an HTML file input waiting for a picked file. While it is non-null, new
	// file-chooser requests are ignored, so onActivityResult must clear it.
	private ValueCallback<Uri> mUploadMessage;
	/** 进度条 **/
	private ProgressBar web_pb;
	/**进度条展示最终值的标志**/
	private int endProgress;
	// Selector the page passed to uploadImg. Every receiveImg call is built as
	// angular.element(mScope).scope(), so this value links a returned image to the page element
	// that asked for it.
	private String mScope = "";
	private MyProgressDialog pd;

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		findViewById(R.id.top_view).setVisibility(View.GONE);

		mContext = this;
		pd = new MyProgressDialog(mContext);
		url = getIntent().getStringExtra("url");

		web_pb = (ProgressBar) findViewById(R.id.web_pb);
		// 进度发生改变时执行实体Timer变量
		timer = new Timer();
		// Runs on the Timer thread every 20 ms. It only reads the bar there and posts any change
		// to the UI thread. Example: with the bar at 60 and endProgress 100, it takes 40 ticks
		// (about 800 ms) to reach 100 and hide the bar.
		task = new TimerTask() {
			@Override
			public void run() {
				if (endProgress != web_pb.getProgress()) {
					web_pb.post(new Runnable() {
						@Override
						public void run() {
							// A lower target, such as a new page starting, snaps the bar back at
							// once. A higher one advances it by only 1 per tick.
							if (endProgress < web_pb.getProgress()) {
								web_pb.setProgress(endProgress);
							} else if (endProgress > web_pb.getProgress()) {
								int mProgress = web_pb.getProgress() + 1;
								web_pb.setProgress(mProgress);
								if (mProgress == 100) {
									// 关闭进度条
									web_pb.setVisibility(View.GONE);
								}
							}
						}
					});
				}
			}
		};
		// 标志值和当前progress不一致时每20毫秒推进一次进度条
		timer.schedule(task, 0, 20);

		webView = (WebView) findViewById(R.id.web_view);
		WebSettings webSetting = webView.getSettings();

		webSetting.setJavaScriptEnabled(true);
		// Every load bypasses the HTTP cache, so the page is always fetched fresh.
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 一些对h5的支持
		webSetting.setDomStorageEnabled(true);
		webSetting.setDatabaseEnabled(true);
		String cacheDirPath = getFilesDir().getAbsolutePath() + "/webcache";
		boolean  isAppCacheEnabled = false;
		webSetting.setAppCacheEnabled(isAppCacheEnabled);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Lets an https page load http resources. The setting only exists from Lollipop on,
			// hence the version check.
			webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		webSetting.setAppCachePath(cacheDirPath);
		// Exposes exit and uploadImg to page scripts under the bridge's interface name.
		ToolsUtil.addJavascriptInterface(webView, new JavaBridgeCommon(mContext), com.alrovia.JavaBridgeCommon.INTERFACE_NAME);
		String orgUA = webSetting.getUserAgentString();
		// Builds a suffix such as "(userID:42;appToken:abc;)". Each part is added only when its
		// value is non-empty, so with neither present the suffix is "()".
		String appendUserContent = "(";
		String userId = SharedUtil.getFriendId(mContext);
		if (null != userId && !userId.equals("")) {
			appendUserContent += ("userID:" + userId) + ";";
		}
		String uuid = ToolsUtil.getUUID(mContext);
		if (null != uuid && !uuid.equals("")) {
			appendUserContent += "appToken:" + uuid + ";";
		}

		appendUserContent += ")";
		webSetting.setUserAgentString(orgUA + ";shengcaidianzishu_android_" + ToolsUtil.getVersionName(mContext) + "_" + appendUserContent);
		if (null != url && !url.equals("")) {
			// This scheme opens the native book editor instead of a web page and closes this
			// screen.
			if (url.startsWith("shengcaiebook://PublishMainViewController")) {
				Intent intent = new Intent(mContext, MyBookEditActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				startActivity(intent);
				finish();
			}
			webView.loadUrl(url);
		}
		webView.requestFocus();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from following any link or redirect. Clicks
				// inside the page are only logged, so the first URL stays the loaded page.
				Logger.i("网址", url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// 调出进度条
				web_pb.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			// 网页input框选择本地文件
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				openFileChooser(uploadMsg, acceptType);
			}

			private void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				if (mUploadMessage != null) {
					// Already a file picker operation in progress.
					return;
				}
				// The callback is kept until onActivityResult delivers a result, whether or not a
				// file was chosen.
				mUploadMessage = uploadMsg;

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType(acceptType);

				// With the one- and two-argument overloads, the type passed here may be an empty
				// string.
				startActivityForResult(Intent.createChooser(i, "File Chooser"), Request_Result_Code.FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// 更新进度条展示最终值的标志，progress达到80即视为100
				if (progress >= 80) {
					endProgress = 100;
				} else {
					// Below 80 the timer chases the real value. From 80 on, the bar runs to 100
					// and hides before loading ends.
					endProgress = progress;
				}
				super.onProgressChanged(view, progress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (null != title && !title.equals("")) {
				}
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 0x53:
			// A pending file input takes priority: it gets the chosen URI, or null when cancelled
			// or when no intent came back, and is then cleared so later inputs can open the
			// chooser.
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(resultCode == Activity.RESULT_OK && null != intent ? intent.getData() : null);
				mUploadMessage = null;
				break;
			}
			try {
				if (resultCode == Activity.RESULT_OK && null != intent) {
					// The crop screen returns the local path of the image under "coverPage".
					final String coverPage = intent.getStringExtra("coverPage");
					upLoadImg(coverPage);
				} else {
					webView.post(new Runnable() {

						@Override
						public void run() {
							// On cancel the page still gets receiveImg(''), so it can stop
							// waiting.
							ToolsUtil.loadJavaScript(webView, "javascript:angular.element('" + toJsStringContent(mScope) + "').scope().receiveImg('');");
						}
					});
				}
			} catch (Exception e) {
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void upLoadImg(final String filePath) {
		// Only a dialog that is not already showing is replaced, so repeated calls don't stack
		// dialogs.
		if (pd != null && !pd.isShowing()) {
			pd = pd.show(mContext, "正在生成图片...", true, null);
		}
		TaskManagerFactory.createImageTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskSize) {
			}

			@Override
			public void execute() {
				File f = new File(filePath);
				// Runs on the image task queue, off the UI thread. The whole file is read into
				// memory and sent in one upload call.
				byte[] bs = FileUtil.readFile(filePath);
				String str = NetUtil.uploadFile(mContext, f.getName(), bs);
				if (null != pd && pd.isShowing()) {
					pd.dismiss();
				}
				// A null response, a response that is not JSON, or a missing or non-"0" error
				// field all lead to receiveImg(''). The page therefore always gets exactly one
				// reply per upload.
				if (null != str) {
					try {
						Logger.d(mContext.getClass().getSimpleName(), "图片上传:" + str);
						JSONObject jsonObject = new JSONObject(str);
						if (jsonObject.has("error") && jsonObject.getString("error").equals("0")) {
							final String url = jsonObject.getString("url");
							// JavaScript must run on the WebView's thread, so each call is posted
							// rather than made from the task thread.
							webView.post(new Runnable() {

								@Override
								public void run() {
									ToolsUtil.loadJavaScript(webView, "javascript:angular.element('" + toJsStringContent(mScope) + "').scope().receiveImg('" + toJsStringContent(url) + "');");
								}
							});
						} else {
							webView.post(new Runnable() {

								@Override
								public void run() {
									ToolsUtil.loadJavaScript(webView, "javascript:angular.element('" + toJsStringContent(mScope) + "').scope().receiveImg('');");
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						webView.post(new Runnable() {

							@Override
							public void run() {
								ToolsUtil.loadJavaScript(webView, "javascript:angular.element('" + toJsStringContent(mScope) + "').scope().receiveImg('');");
							}
						});
					}
				} else {
					webView.post(new Runnable() {

						@Override
						public void run() {
							ToolsUtil.loadJavaScript(webView, "javascript:angular.element('" + toJsStringContent(mScope) + "').scope().receiveImg('');");
						}
					});
				}
			}
		});
	}

	private static String toJsStringContent(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	// Its methods are called by page script, not on the UI thread. They only change mScope and
	// start activities.
	public class JavaBridgeCommon {
		private Activity mContext;

		public JavaBridgeCommon(Activity mContext) {
			this.mContext = mContext;
		}

		// 网页退出方法
		@JavascriptInterface
		public void exit() {
			mContext.finish();
		}

		@JavascriptInterface
		public void uploadImg(String scope, String aspectX, String aspectY) {
			try {
				// An empty scope clears mScope and opens nothing.
				if (TextUtils.isEmpty(scope)) {
					mScope = "";
				} else {
					mScope = scope;
					Intent intent = new Intent(mContext, SingleCameraActivity.class);
					intent.putExtra("aspect", true);
					// The same two numbers set both the crop ratio and the output size in pixels.
					// Non-numeric values throw NumberFormatException; it is caught below, and then
					// no picker opens but mScope has already changed.
					intent.putExtra("aspectX", Integer.parseInt(aspectX));
					intent.putExtra("aspectY", Integer.parseInt(aspectY));
					intent.putExtra("outputX", Integer.parseInt(aspectX));
					intent.putExtra("outputY", Integer.parseInt(aspectY));
					intent.putExtra("LEFT_TITLE", "返回");
					mContext.startActivityForResult(intent, Request_Result_Code.FILECHOOSER_RESULTCODE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The WebView is detached from its parent before being destroyed. Any exception here
			// is swallowed, so the timer cleanup after it is skipped if an earlier step throws.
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
			// Stops the progress timer thread; without this it would keep posting to a dead view.
			task.cancel();
			timer.purge();
			timer.cancel();
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the page has history, key-down of back is consumed so that onKeyUp alone decides
		// what happens.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			// The back key asks for confirmation instead of going back in the page history. Only
			// the positive button closes the activity, and the dialog can't be dismissed by
			// touching outside it.
			alert = DialogUtil.showAlert(mContext, "温馨提醒", "确定退出店铺装修?", "确定", "取消", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					alert.dismiss();
					finish();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});
			alert.setCancelable(false);
			alert.setCanceledOnTouchOutside(false);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onBackPressed() {
		// Steps back through page history first. Only at the first page is the keyboard hidden and
		// the screen closed.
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
