package com.alrovia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 标题栏加一个网页的页面(关于、帮助中心等): content是网址时打开该网址, 否则把它当作HTML正文显示。
 */
public class WebFragment extends BaseFragment {
	private String title;
	private String content;

	public WebFragment() {
	}

	public WebFragment(String title, String content) {
		this.title = title;
		this.content = content;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.web_layout, container, false);
		// 盖在下面的页面上, 不让点击穿透
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		View topView = view.findViewById(R.id.top_view);
		((TextView) topView.findViewById(R.id.top_title)).setText(title);
		ImageView topLeft = (ImageView) topView.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFragmentBackPressed();
			}
		});
		WebView webView = (WebView) view.findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		if (content != null) {
			String trimmed = content.trim();
			if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
				webView.loadUrl(trimmed);
			} else {
				webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
			}
		}
		return view;
	}
}
