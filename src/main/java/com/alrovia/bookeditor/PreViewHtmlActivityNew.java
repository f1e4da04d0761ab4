/*
 * Previews an HTML string passed in the "data" extra inside a WebView. Before loading, two script
 * tags for bundled asset scripts are inserted just ahead of the closing head tag. The page is
 * loaded with the asset folder as its base URL, so relative references resolve there. Once the
 * page finishes loading, the client calls the page's init() function. Reflection turns on
 * whole-document drawing and debug-only remote debugging, and silently skips either method if it
 * is absent.
 */
package com.alrovia.bookeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.ToolsUtil;

@SuppressLint("SetJavaScriptEnabled")
public class PreViewHtmlActivityNew extends BasePermissionActivity {
	private WebView webView;
	private String data;
	private Activity mContext;
	private TextView topTitle;
	private String title;
	/**
	 * Inserted before the closing head tag, with the rich_pre script listed ahead of jQuery.
	 */
	private String jsStr = "<script type=\"text/javascript\" src=\"file:///android_asset/books/rich_pre.js\"></script>\n"
			+ "<script type=\"text/javascript\" src=\"file:///android_asset/js/jquery-1.8.3.min.js\"></script>\n";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_article);
		mContext = this;
		Intent intent = getIntent();
		data = intent.getStringExtra("data");
		title = intent.getStringExtra("title");
		View view = findViewById(R.id.top_view);
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("预览");
		ImageView back = (ImageView) view.findViewById(R.id.iv_top_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.web_view);

		enableSlowWholeDocumentDrawX();
		enableWebViewDebug();

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		try {
			// If the HTML has no closing head tag, it loads unchanged without the scripts. If the
			// extra is absent, replace throws, the exception is caught, and nothing is loaded.
			data = data.replace("</head>", jsStr + "</head>");
			webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		webView.requestFocus();

		// WebView loads asynchronously, so this client, though attached after loadDataWithBaseURL,
		// still receives onPageFinished and triggers init().
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webView.loadUrl("javascript:init()");
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);

			}

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

			}

		});

	}

	/**
	 * Calls the static WebView method by name so the whole page is drawn, not just the visible
	 * part. Any failure, such as the method not existing, is swallowed.
	 */
	private void enableSlowWholeDocumentDrawX() {
		try {
			Class.forName("android.webkit.WebView")
					.getMethod("enableSlowWholeDocumentDraw",
							new Class[] { boolean.class })
					.invoke(null, new Object[] { Boolean.valueOf(true) });
		} catch (Exception localException) {
		}
	}

	/**
	 * The same reflective pattern turns on remote WebView debugging in debuggable builds where
	 * the method exists, and does nothing elsewhere.
	 */
	private void enableWebViewDebug() {
		try {
			Class.forName("android.webkit.WebView")
					.getMethod("setWebContentsDebuggingEnabled",
							new Class[] { boolean.class })
					.invoke(null, new Object[] { Boolean.valueOf(ToolsUtil.isDebug(this)) });
		} catch (Exception localException) {
		}
	}

}
