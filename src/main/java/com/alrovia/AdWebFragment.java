/*
 * Fragment form of the ad web screen: it takes title, base URL and HTML from an AdsBean and
 * renders the HTML in a JavaScript-enabled WebView under a title bar. The fields are filled by the
 * bean constructor before onCreateView reads them. The title-bar icon and system back share one
 * path that steps back through web history before handing back to BaseFragment.
 */
package com.alrovia;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.bean.AdsBean;

public class AdWebFragment extends BaseFragment {

	private WebView webView;
	private String title;
	private String url;
	private String mWebData;
	private AdsBean adsBean;
	private TextView topTitle;
	private final String WEBINTERFACE = "ad_showbook";
	private ImageView topLeft;

	public AdWebFragment() {

	}

	/**
	 * Copies the bean's title, its image URL (used as the base URL) and its content (the HTML)
	 * into fields that onCreateView reads later.
	 */
	public AdWebFragment(AdsBean bean) {
		adsBean = bean;
		title = adsBean.getTitle();
		url = adsBean.getImgUrl();
		mWebData = adsBean.getContent();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		return;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		view = inflater.inflate(R.layout.web_layout, container, false);
		// An empty listener makes the root view clickable, so taps on it are consumed here rather
		// than reaching views underneath the fragment.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// do nothing
			}
		});
		final View topView = view.findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topLeft = (ImageView) topView.findViewById(R.id.top_left);

		topTitle.setText(title);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon takes the same route as a system back press, so the web history is
				// unwound before the fragment is left.
				onFragmentBackPressed();
			}
		});
		webView = (WebView) view.findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, WEBINTERFACE);
		// A null or empty content string skips loading, leaving the WebView blank.
		if (mWebData != null && !"".equals(mWebData)) {
			webView.loadDataWithBaseURL(url, mWebData, "text/html", "utf-8", null);
			webView.requestFocus();
		}

		return view;
	}

	public void showBooks(String bookId) {
		if (TextUtils.isEmpty(bookId))
			return;
	}

	@Override
	public void onFragmentBackPressed() {
		// Goes back one page while the WebView has history; otherwise it hides the keyboard and
		// defers to BaseFragment's back handling.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			hideKeyboard();
			super.onFragmentBackPressed();
		}
	}

}
