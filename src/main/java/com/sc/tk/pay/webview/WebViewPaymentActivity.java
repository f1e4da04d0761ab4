package com.sc.tk.pay.webview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.store.Preferences;

public class WebViewPaymentActivity extends BaseActivity implements
		View.OnClickListener {

	private WebView myWebView;
	private ProgressDialog proDialog;
	private AlertDialog alertDialog;

	private String tikuId;
	private String price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		tikuId = intent.getStringExtra("tikuId");
		price = intent.getStringExtra("price");

		setContentView(R.layout.activity_web_payment);

		proDialog = new ProgressDialog(this);
		proDialog.show();
		alertDialog = new AlertDialog.Builder(this).create();
		View topView = findViewById(R.id.payment_top);
		TextView titleTv = (TextView) topView.findViewById(R.id.header_title);
		titleTv.setText(R.string.web_payment);
		ImageButton backIb = (ImageButton) topView
				.findViewById(R.id.header_back);
		backIb.setVisibility(View.VISIBLE);
		backIb.setOnClickListener(this);

		myWebView = (WebView) findViewById(R.id.payment_web);
		myWebView.setWebViewClient(new MyWebViewClient());
		myWebView.setWebChromeClient(new WebChromeClient());
		myWebView.getSettings().setJavaScriptEnabled(true); // 可用JS
		myWebView.getSettings().setDefaultTextEncodingName("utf-8");

		System.out
				.println("http://tmobile.example/index.php/Admin/Pay/index/id/"
						+ tikuId
						+ "/fee/"
						+ price
						+ "/U_Id/"
						+ Preferences.getUserInfo(this).getUserID());
		myWebView.loadUrl("http://tmobile.example/index.php/Admin/Pay/index/id/"
				+ tikuId
				+ "/fee/"
				+ price
				+ "/U_Id/"
				+ Preferences.getUserInfo(this).getUserID());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (myWebView.canGoBack()) {
					myWebView.goBack();
				} else {
					finish();
				}
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.header_back) {
			finish();
		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (proDialog.isShowing()) {
				proDialog.dismiss();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Toast.makeText(WebViewPaymentActivity.this, "网页加载出错！", Toast.LENGTH_LONG).show();
			proDialog.dismiss();
			alertDialog.setTitle("ERROR");
			alertDialog.setMessage(description);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
		}
	}
}
