/*
 * Edits the HTML of an imported article inside a WebView and returns the result to the caller. The
 * incoming html extra replaces the importContent placeholder in a bundled asset template, and the
 * page talks back through a JavaScript bridge. The page's save() sends the finished markup to
 * saveHtml, which returns it with the original id under RESULT_OK. Tapping an image calls
 * deleteImg, which opens a DeleteImgDialog whose callback asks the page to remove that image.
 * Every call into the page goes through exec, which waits until loading has finished.
 */
package com.alrovia.bookeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.JavaBridgeCommon;
import com.alrovia.R;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.util.Utility;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

/**
 * 导入引用文章
 */
public class ImportEditActivity extends BasePermissionActivity {

	WebView import_web;
	MyProgressDialog pd;
	Activity mContext;
	/**
	 * Set when the page finishes loading; exec holds back every script until then.
	 */
	private boolean isReady;
	/**
	 * The id extra, sent back unchanged together with the edited html.
	 */
	String importId;

	/**
	 * Runs the page's deleteImg for the given id when the dialog calls back.
	 */
	private DeleteImgDialog.DeleteListener deleteCallBack = new DeleteImgDialog.DeleteListener() {

		@Override
		public void deleteImg(String id) {
			exec("javascript:deleteImg('" + id + "');");
		}
	};

	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_publish);
		mContext = this;
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setContentView(R.layout.activity_import_editor_html);
		View topView = findViewById(R.id.top_view);

		TextView topTitle = ((TextView) topView.findViewById(R.id.top_title));
		topTitle.setText("编辑引用文章");

		topView.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);

		ImageView tv_left = (ImageView) topView
				.findViewById(R.id.iv_top_left);
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Utility.avoidViolentOperation(mContext, v, 1000);
				// The back arrow also saves: it asks the page to run save(), and the activity
				// closes only when the page answers through saveHtml.
				exec("javascript:save();");
			}
		});

		TextView tv_right = (TextView) topView
				.findViewById(R.id.tv_top_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setTextColor(Color.parseColor("#fc4c4c"));
		tv_right.setText("保存");
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Utility.avoidViolentOperation(mContext, v, 1000);
				exec("javascript:save();");
			}
		});

		import_web = (WebView) findViewById(R.id.import_web);
		import_web.setVerticalScrollBarEnabled(true);
		import_web.setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = import_web.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// Below KitKat, image loading starts off and onPageFinished turns it on once the page has
		// loaded.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webSettings.setLoadsImagesAutomatically(true);
		} else {
			webSettings.setLoadsImagesAutomatically(false);

		}
		import_web.setWebChromeClient(new WebChromeClient());
		import_web.setWebViewClient(new ImportWebViewClient());
		ToolsUtil.addJavascriptInterface(import_web, this, JavaBridgeCommon.INTERFACE_NAME);
		import_web.clearCache(true);
		import_web.clearHistory();

		WebSettings settings = import_web.getSettings();
		settings.setDomStorageEnabled(true);

		pd = new MyProgressDialog(mContext);
		// The dialog stays up until onPageFinished dismisses it; touches outside do not close it.
		pd = pd.show(mContext, "正在玩命加载...", true, null);
		pd.setCanceledOnTouchOutside(false);

		importId = getIntent().getStringExtra("id");

		String htmlText = getIntent().getStringExtra("html");
		AssetManager am = mContext.getResources().getAssets();
		String str = ToolsUtil.readAsset(am, "books/importmuban.html");
		// String.replace swaps every occurrence of the literal placeholder in the template for the
		// passed html.
		str = str.replace("importContent", htmlText);
		import_web
				.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);

		import_web.postDelayed(new Runnable() {
			@Override
			public void run() {
				ToolsUtil.showSoftKeyboard(mContext, import_web);
			}
		}, 200);
	}

	@Override
	protected void onDestroy() {
		try {
			if (null != import_web) {
				((ViewGroup) import_web.getParent()).removeView(import_web);

				import_web.loadUrl("");
				import_web.stopLoading();
				import_web.setWebChromeClient(null);
				import_web.setWebViewClient(null);
				import_web.removeAllViews();
				import_web.destroy();
				import_web = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Runs a script in the page. While the page is still loading, it reposts itself every 100 ms
	 * until isReady is set or import_web has been cleared.
	 */
	protected void exec(final String trigger) {
		if (null == import_web) {
			return;
		}
		if (isReady) {
			ToolsUtil.loadJavaScript(import_web, trigger);
		} else {
			import_web.postDelayed(new Runnable() {
				@Override
				public void run() {
					exec(trigger);
				}
			}, 100);
		}
	}

	@JavascriptInterface
	public void saveHtml(final String html) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToolsUtil.hideSoftKeyboard(mContext, import_web);
				Intent intent = new Intent();
				intent.putExtra("id", importId);
				intent.putExtra("html", html);
				ImportEditActivity.this.setResult(RESULT_OK, intent);
				ImportEditActivity.this.finish();
			}
		});
	}

	@JavascriptInterface
	public void deleteImg(final String id, final String path,
			final String width, final String height) {
		Logger.e("点击图片", id + ":" + width + "," + height + "--" + path);
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new DeleteImgDialog(mContext, id, path, width, height,
						deleteCallBack).show();
			}
		});
	}

	private class ImportWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.e("跳转检测", url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// isReady is set before exec, so init() runs at once instead of being queued for a
			// retry.
			isReady = true;
			if (!view.getSettings().getLoadsImagesAutomatically()) {
				view.getSettings().setLoadsImagesAutomatically(true);
			}
			if (null != pd && pd.isShowing()) {
				pd.dismiss();
			}
			exec("javascript:init();");
		}

	}
}
