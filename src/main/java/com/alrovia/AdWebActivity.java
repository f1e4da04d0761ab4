/*
 * Shows an HTML snippet passed in the launching intent inside a JavaScript-enabled WebView, under
 * a title bar whose left icon closes the screen. The intent supplies the title, the base URL and
 * the HTML. Back presses step through the WebView's history before the activity finishes.
 */
package com.alrovia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.bean.AdsBean;
import com.alrovia.util.ToolsUtil;

public class AdWebActivity extends Activity{

	private WebView webView;
	private String title;
	private String url;
	private String mWebData;
	private AdsBean adsBean;
	private TextView topTitle;
	/**
	 * Name under which this activity is exposed to page scripts through addJavascriptInterface.
	 */
	private final String WEBINTERFACE = "ad_showbook";
	private ImageView topLeft;
	private Activity mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);
		mContext = this;
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		// Holds the HTML markup itself, while url is used only as the base against which relative
		// links in that markup resolve.
		mWebData = getIntent().getStringExtra("mWebData");
		final View topView = findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topLeft = (ImageView) topView.findViewById(R.id.top_left);

		topTitle.setText(title);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, WEBINTERFACE);
		// When the HTML extra is null or empty, nothing is loaded and the WebView stays blank.
		if (mWebData != null && !"".equals(mWebData)) {
			webView.loadDataWithBaseURL(url, mWebData, "text/html", "utf-8", null);
			webView.requestFocus();
		}

	}

	@Override
	public void onBackPressed() {
		// Back first walks the pages opened inside the WebView; only with no history left is the
		// keyboard hidden and the activity finished.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			ToolsUtil.hideSoftKeyboard(mContext, webView);
			finish();
		}
	}

}
