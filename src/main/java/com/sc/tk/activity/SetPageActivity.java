/*
 * Settings page for reading text: three groups of radio buttons choose text size, text colour and
 * background colour. Each choice is stored as an index 0 to 2 in setInfo and also turned into a
 * CSS value that is pushed into a local HTML preview through a JavaScript textset call. Values are
 * loaded from Preferences on start and written back only by the submit button.
 */
package com.sc.tk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.store.Preferences;

/**
 * 设置界面
 *
 */
public class SetPageActivity extends BaseActivity implements OnCheckedChangeListener,OnClickListener {

	private WebView mWebView;
	private WebSettings setting;
	/**
	 * Three indexes: [0] size, [1] text colour, [2] background, each 0 to 2, edited live and saved
	 * only on submit.
	 */
	private int[] setInfo;
	/**
	 * These defaults match the restore values and stay in use if a stored index is outside 0 to 2.
	 */
	private String size = "14px";
	private String color = "#000000";
	private String bgColor = "#ffffff";

	private RadioButton middleTvRb;
	private RadioButton blackTvRb;
	private RadioButton whiteTvRb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_set_activity);

		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		View topView = findViewById(R.id.set_top);
		TextView titleTv = (TextView) topView.findViewById(R.id.header_title);
		titleTv.setText(getResources().getString(R.string.juanmianshezhi));
		ImageButton backBtn = (ImageButton)topView.findViewById(R.id.header_back); 
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		
		setInfo = Preferences.getSetInfo(this);
		mWebView = (WebView) findViewById(R.id.set_webview);
		setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(false);
		setting.setBuiltInZoomControls(false);

		Button submitBtn = (Button) findViewById(R.id.set_submit_btn);
		Button cancleBtn = (Button) findViewById(R.id.set_cancle_btn);
		Button restoreBtn = (Button) findViewById(R.id.set_restore_btn);
		submitBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
		restoreBtn.setOnClickListener(this);

		RadioButton bigTvRb = (RadioButton) findViewById(R.id.set_bigtext_rb);
		middleTvRb = (RadioButton) findViewById(R.id.set_middletext_rb);
		RadioButton smallTvRb = (RadioButton) findViewById(R.id.set_smalltext_rb);
		RadioButton darkGreyTvRb = (RadioButton) findViewById(R.id.set_dark_grey_rb);
		blackTvRb = (RadioButton) findViewById(R.id.set_black_rb);
		RadioButton darkBlueTvRb = (RadioButton) findViewById(R.id.set_dark_blue_rb);
		RadioButton lightGreenTvRb = (RadioButton) findViewById(R.id.set_light_green_rb);
		whiteTvRb = (RadioButton) findViewById(R.id.set_white_rb);
		RadioButton lightBlueTvRb = (RadioButton) findViewById(R.id.set_light_blue_rb);

		bigTvRb.setOnCheckedChangeListener(this);
		middleTvRb.setOnCheckedChangeListener(this);
		smallTvRb.setOnCheckedChangeListener(this);
		darkGreyTvRb.setOnCheckedChangeListener(this);
		blackTvRb.setOnCheckedChangeListener(this);
		darkBlueTvRb.setOnCheckedChangeListener(this);
		lightGreenTvRb.setOnCheckedChangeListener(this);
		whiteTvRb.setOnCheckedChangeListener(this);
		lightBlueTvRb.setOnCheckedChangeListener(this);

		// Listeners are already attached, so each setChecked here also runs onCheckedChanged,
		// which assigns the same value. Example: setInfo {0,2,1} gives 18px, #0b426b, #ffffff.
		if (setInfo[0] == 0) {
			bigTvRb.setChecked(true);
			size = "18px";
		} else if (setInfo[0] == 1) {
			middleTvRb.setChecked(true);
			size = "14px";
		} else if (setInfo[0] == 2) {
			smallTvRb.setChecked(true);
			size = "12px";
		}

		if (setInfo[1] == 0) {
			darkGreyTvRb.setChecked(true);
			color = "#666666";
		} else if (setInfo[1] == 1) {
			blackTvRb.setChecked(true);
			color = "#000000";
		} else if (setInfo[1] == 2) {
			darkBlueTvRb.setChecked(true);
			color = "#0b426b";
		}

		if (setInfo[2] == 0) {
			lightGreenTvRb.setChecked(true);
			bgColor = "#dfeed6";
		} else if (setInfo[2] == 1) {
			whiteTvRb.setChecked(true);
			bgColor = "#ffffff";
		} else if (setInfo[2] == 2) {
			lightBlueTvRb.setChecked(true);
			bgColor = "#e7f5ff";
		}

		// Applies the current values once pageset.html has finished loading, so the call reaches
		// the loaded page.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Builds a call such as textset('14px','#000000','#ffffff').
				mWebView.loadUrl("javascript:textset('" + size + "','" + color + "','" + bgColor + "')");
			}
		});

		mWebView.loadUrl("file:///android_asset/pageset.html");
	}

	/**
	 * Unchecked callbacks are ignored, so one switch applies once. Each branch updates both the
	 * CSS value and the matching setInfo index.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			int v_id = buttonView.getId();
			if (v_id == R.id.set_bigtext_rb) {
				size = "18px";
				setInfo[0] = 0;
			} else if (v_id == R.id.set_middletext_rb) {
				size = "14px";
				setInfo[0] = 1;
			} else if (v_id == R.id.set_smalltext_rb) {
				size = "12px";
				setInfo[0] = 2;
			} else if (v_id == R.id.set_dark_grey_rb) {
				color = "#666666";
				setInfo[1] = 0;
			} else if (v_id == R.id.set_black_rb) {
				color = "#000000";
				setInfo[1] = 1;
			} else if (v_id == R.id.set_dark_blue_rb) {
				color = "#0b426b";
				setInfo[1] = 2;
			} else if (v_id == R.id.set_light_green_rb) {
				bgColor = "#dfeed6";
				setInfo[2] = 0;
			} else if (v_id == R.id.set_white_rb) {
				bgColor = "#ffffff";
				setInfo[2] = 1;
			} else if (v_id == R.id.set_light_blue_rb) {
				bgColor = "#e7f5ff";
				setInfo[2] = 2;
			}

			// Every checked change refreshes the preview with all three values.
			mWebView.loadUrl("javascript:textset('" + size + "','" + color + "','" + bgColor + "')");
		}

	}

	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		
		// RESULT_OK with an empty intent is set before the branch, so back, cancel and restore
		// clicks also report RESULT_OK.
		Intent data = new Intent();   
		setResult(Activity.RESULT_OK, data); 
		
		if(v_id == R.id.header_back){
			finish();
		}
		
		else if (v_id == R.id.set_submit_btn) {
			// The only place that persists setInfo; back and cancel leave the stored values
			// unchanged.
			Preferences.saveSetInfo(this, setInfo);
			finish();
		} 
		
		else if (v_id == R.id.set_cancle_btn) {
			finish();
		} 
		
		else if (v_id == R.id.set_restore_btn) {
			// setChecked on a button that is already checked fires no callback, so the values and
			// preview call are repeated below. setInfo reaches {1,1,1} through the listeners but
			// is not saved until submit.
			middleTvRb.setChecked(true);
			blackTvRb.setChecked(true);
			whiteTvRb.setChecked(true);

			size = "14px";
			color = "#000000";
			bgColor = "#ffffff";
			mWebView.loadUrl("javascript:textset('" + size + "','" + color + "','" + bgColor + "')");
		}
	}

}
