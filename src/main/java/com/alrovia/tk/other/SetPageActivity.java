/*
 * Lets the user tune how exercise pages read: font size, background theme, screen brightness and
 * simplified or traditional script, with a live preview in a WebView. All choices live in the int
 * array setInfo, loaded from Preferences in onCreate. Index 0 is the font step, 2 the theme, 3 the
 * brightness and 4 the script. Each control updates setInfo and the string fields size, color,
 * bgColor and type, then calls the page's JavaScript textset with those four strings. Confirm
 * saves setInfo and returns RESULT_OK; cancel returns RESULT_CANCELED without saving changes made
 * after the screen opened.
 */
package com.alrovia.tk.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrovia.JavaBridgeCommon;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.tk.util.Preferences;
import com.alrovia.util.ActivityBrightManager;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.util.HashMap;

/**
 * 页面设置
 */
public class SetPageActivity extends BaseActivity implements OnClickListener {

	/**
	 * Brightness slider on a 0–255 scale; its progress is mirrored into setInfo[3].
	 */
	private SeekBar seekbar;  
	private TextView ChineseConvertor;
	private WebView mWebView;
	/**
	 * Written by the background thread started in initView and passed to checkTkCss when the page
	 * HTML is built; it stays false until that check finishes.
	 */
	private boolean pingStatus = false;
	/**
	 * Rounded background drawn behind the WebView frame; it is recolored whenever the theme
	 * changes.
	 */
	private GradientDrawable mWebViewBackground;
	private LinearLayout ll_see_bg;
	/**
	 * Font size sent to textset, always kept as setInfo[0] + 14 once initView has run.
	 */
	private String size = "16"; // 默认字号
	/**
	 * Text color sent to textset: "#999999" for the night theme, "#000000" for every other theme.
	 */
	private String color = "#000000";
	private String bgColor = "#f5f5f5";
	/**
	 * Script flag passed to textset and ChineseTransform: "" when setInfo[4] is 0, "s" when it is
	 * 1, "t" when it is 2.
	 */
	private String type = "";

	private ImageView btnPlus;
	private ImageView btnMinus;
	private Button restoreBtn;
	private TextView tvSize;

	/**
	 * Brightness read when the screen opens; the restore button returns the screen and the slider
	 * to this value.
	 */
	private int bright;
	private boolean autoBrightness;
	private WebSettings setting;
	private TextView backBtn;
	private TextView submitBtn;

	private TextView titleTv;
	private View topView;

	/**
	 * The five theme swatches. A tag of 1 marks the selected swatch; 0 or no tag marks the others,
	 * and only those accept clicks.
	 */
	private ImageView setting_color_bg0;
	private ImageView setting_color_bg1;
	private ImageView setting_color_bg2;
	private ImageView setting_color_bg3;
	private ImageView setting_color_bg4;

	/**
	 * Shared settings array: [0] font step 0–10, [2] theme index into bgColors, [3] brightness,
	 * [4] script mode 0/1/2.
	 */
	private int[] setInfo;
	/**
	 * Indexed by setInfo[2]. Indices 1–4 are the day swatches and 6 is night; no swatch maps to 0
	 * or 5.
	 */
	private String[] bgColors = new String[] { "#f5f5f5", "#f5f5f5", "#faf5ed", "#ceebce", "#d4daee", "#faf5ed",
			"#13191d" };
	private final int UN_CHECKED = 0;
	private final int IS_CHECKED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Normalizes setInfo[2] before any view reads it, because no swatch can select theme 0 or
		// 5. For example, a stored 5 becomes 1, the grey swatch, and the normalized value is saved
		// at once.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_set_activity);
		setInfo = Preferences.getSetInfo(this);
		if (setInfo[2] == 5 || setInfo[2] == 0) {
			setInfo[2] = 1;
		}
		Preferences.saveSetInfo(this, setInfo);
		initView();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initView() {

		// 后台线程检查网络文件是否可访问
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The exercise URL counts as reachable only when isNetFileExist returns a value
				// greater than 0.
				pingStatus = FileDownloader.createFileDownloader(SetPageActivity.this)
						.isNetFileExist(SetPageActivity.this, URL.MTkExercise) > 0;
			}
		}).start();

		// 初始化动态顶栏
		topView = findViewById(R.id.set_top);
		// Reuses the shared top bar and shows its bottom divider line.
		titleTv = (TextView) topView.findViewById(R.id.top_title);
		titleTv.setText(getResources().getString(R.string.juanmianshezhi));
		topView.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);

		backBtn = (TextView) topView.findViewById(R.id.tv_top_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setText("取消");
		// Cancel returns no data and does not save. Values already saved by onCreate and initView
		// stay stored.
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
		submitBtn = (TextView) topView.findViewById(R.id.tv_top_right);
		submitBtn.setVisibility(View.VISIBLE);
		submitBtn.setText("确定");
		submitBtn.setTextColor(Color.parseColor("#ff3e3e"));
		// Confirm is the only path that saves theme, font, brightness and script changes made on
		// this screen.
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				Preferences.saveSetInfo(SetPageActivity.this, setInfo);
				finish();
			}
		});

		ll_see_bg = (LinearLayout) findViewById(R.id.ll_see_bg);

		mWebView = (WebView) findViewById(R.id.set_webview);
		// The WebView and its frame take the stored theme color before the page loads.
		mWebView.setBackgroundColor(Color.parseColor(bgColors[setInfo[2]]));
		ToolsUtil.addJavascriptInterface(mWebView, this, JavaBridgeCommon.INTERFACE_NAME);
		// 2dp of padding around the WebView lets the rounded frame drawable show as a thin border.
		int webviewPadding = DensityUtil.dip2px(this, 2);
		ll_see_bg.setPadding(webviewPadding, webviewPadding, webviewPadding, webviewPadding);
		mWebViewBackground = new GradientDrawable();
		mWebViewBackground.setCornerRadius(DensityUtil.dip2px(this, 4));
		mWebViewBackground.setColor(Color.parseColor(bgColors[setInfo[2]]));
		ll_see_bg.setBackgroundDrawable(mWebViewBackground);
		setting = mWebView.getSettings();
		// 关键代码： 开启js支持
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(false);
		setting.setBuiltInZoomControls(false);

		restoreBtn = (Button) findViewById(R.id.set_restore_btn);
		restoreBtn.setOnClickListener(this);

		// ---------------------------------页面配置代码-----------------------------------
		seekbar = (SeekBar) findViewById(R.id.set_brightness);
		// A maximum of 255 matches the brightness range used by ActivityBrightManager.
		seekbar.setMax(255);
		bright = ActivityBrightManager.getBrightness(this);
		seekbar.setProgress(bright);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// 触碰SeekBar
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// 触碰之后
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Sets the same values as onProgressChanged, which also fires for programmatic
				// setProgress calls such as restore.
				setScreenBrightness(SetPageActivity.this, seekBar.getProgress());
				setInfo[3] = seekBar.getProgress();
			}

			// 点击变化时
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Applies brightness live while dragging, so the preview follows the thumb.
				setScreenBrightness(SetPageActivity.this, progress);
				setInfo[3] = progress;
			}
		});

		btnPlus = (ImageView) findViewById(R.id.iv_setting_textsize_up);
		btnMinus = (ImageView) findViewById(R.id.iv_setting_textsize_down);
		tvSize = (TextView) findViewById(R.id.tv_setting_textsize);
		ChineseConvertor = (TextView) findViewById(R.id.ChineseConvertor);
		ChineseConvertor.setOnClickListener(this);
		btnMinus.setOnClickListener(this);
		btnPlus.setOnClickListener(this);

		// The font step maps to a point size. For example, step 2 gives "16号" and size "16", the
		// default.
		tvSize.setText((setInfo[0] + 14) + "号");
		size = (setInfo[0] + 14) + "";
		// Modes 0 and 1 both show "简"; only mode 0 sends an empty type, which leaves the text
		// unconverted.
		if (setInfo[4] == 0) {
			type = "";
			ChineseConvertor.setText("简");
		} else if (setInfo[4] == 1) {
			type = "s";
			ChineseConvertor.setText("简");
		} else if (setInfo[4] == 2) {
			type = "t";
			ChineseConvertor.setText("繁");
		}

		// Persists the font and script state as read; this save does not depend on confirm.
		Preferences.saveSetInfo(this, setInfo);

		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.scrollTo(0, 0);
		// Over-scroll mode exists only from Gingerbread on, so the call is gated on SDK level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		// 关键代码：结束加载
		mWebView.setWebViewClient(new WebViewClient() {
			// textset is called after the page finishes loading so the page can run it. The theme
			// color comes from bgColors[setInfo[2]] rather than bgColor, which still holds its
			// default at this point.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mWebView.loadUrl("javascript:textset('" + size + "','" + color + "','" + bgColors[setInfo[2]] + "','"
						+ type + "')");
			}
		});
		// getHtmlString bakes the current size, color and script into the template. The base URL
		// makes relative links resolve inside the assets tk folder.
		String html = getHtmlString("tk/pageset.html");
		mWebView.loadDataWithBaseURL("file:///android_asset/tk/", html, "text/html", "utf-8", null);
		// The theme panel runs last because its performClick goes through myColorListener, which
		// needs mWebView, mWebViewBackground and the views set up above.
		extraInitThemeSettingPanel();
	}

	/**
	 * Theme 6 gets the dark palette; any other value gets the light one. The slider's progress
	 * drawable is swapped and then given the old bounds, so the new drawable keeps the same size
	 * and position.
	 */
	protected void setUI(int yourStyle) {
		if (yourStyle != 6) {
			topView.setBackgroundColor(Color.WHITE);
			titleTv.setTextColor(0xff333333);
			topView.findViewById(R.id.bottomView).setBackgroundColor(0xffff3e3e);
			backBtn.setTextColor(0xff333333);
			submitBtn.setTextColor(0xff333333);
			restoreBtn.setTextColor(0xffff5050);
			tvSize.setTextColor(0xffff3e3e);
			btnMinus.setImageResource(R.drawable.iv_setting_textsize_down);
			btnPlus.setImageResource(R.drawable.iv_setting_textsize_up);
			mWebViewBackground.setColor(Color.parseColor(bgColors[setInfo[2]]));
			// 改变拖动条
			seekbar.setThumb(getResources().getDrawable(R.drawable.thumb_red_round));
			Rect r = seekbar.getProgressDrawable().getBounds();
			seekbar.setProgressDrawable(getResources().getDrawable(R.drawable.thumbar_new));
			seekbar.getProgressDrawable().setBounds(r);
			findViewById(R.id.rl_bright).setBackgroundColor(Color.WHITE);
			findViewById(R.id.ll_setting_colors).setBackgroundColor(Color.WHITE);
			findViewById(R.id.v_setting_line3).setBackgroundColor(0xffeeeeee);
			findViewById(R.id.v_setting_line4).setBackgroundColor(0xffeeeeee);
			findViewById(R.id.v_setting_line5).setBackgroundColor(0xffeeeeee);
			findViewById(R.id.v_setting_line6).setBackgroundColor(0xffeeeeee);
			findViewById(R.id.v_setting_line7).setBackgroundColor(0xffeeeeee);
			findViewById(R.id.v_setting_line8).setBackgroundColor(0xffeeeeee);
			findViewById(R.id.ll_font).setBackgroundColor(Color.WHITE);
			findViewById(R.id.set_booter).setBackgroundColor(Color.WHITE);
			findViewById(R.id.root_view).setBackgroundColor(Color.WHITE);
		} else {
			topView.setBackgroundColor(0xff101418);
			titleTv.setTextColor(0xff3e6e9c);
			topView.findViewById(R.id.bottomView).setBackgroundColor(0xff393f44);
			backBtn.setTextColor(0xff3e6e9c);
			submitBtn.setTextColor(0xff3e6e9c);
			restoreBtn.setTextColor(0xff3e6e9c);
			tvSize.setTextColor(0xff3e6e9c);
			btnMinus.setImageResource(R.drawable.iv_setting_textsize_down_night);
			btnPlus.setImageResource(R.drawable.iv_setting_textsize_up_night);
			// The night frame color equals bgColors[6].
			mWebViewBackground.setColor(0xff13191d);
			// 改变拖动条
			seekbar.setThumb(getResources().getDrawable(R.drawable.seeek_bar_thum_b_new_night));
			Rect r = seekbar.getProgressDrawable().getBounds();
			seekbar.setProgressDrawable(getResources().getDrawable(R.drawable.thumbar_new_night));
			seekbar.getProgressDrawable().setBounds(r);
			findViewById(R.id.rl_bright).setBackgroundColor(0xff13191d);
			findViewById(R.id.ll_setting_colors).setBackgroundColor(0xff13191d);
			findViewById(R.id.v_setting_line3).setBackgroundColor(0xff393f44);
			findViewById(R.id.v_setting_line4).setBackgroundColor(0xff393f44);
			findViewById(R.id.v_setting_line5).setBackgroundColor(0xff393f44);
			findViewById(R.id.v_setting_line6).setBackgroundColor(0xff393f44);
			findViewById(R.id.v_setting_line7).setBackgroundColor(0xff393f44);
			findViewById(R.id.v_setting_line8).setBackgroundColor(0xff393f44);
			findViewById(R.id.ll_font).setBackgroundColor(0xff13191d);
			findViewById(R.id.set_booter).setBackgroundColor(0xff13191d);
			findViewById(R.id.root_view).setBackgroundColor(0xff000000);
		}
	}

	/** 当前屏幕亮度（0-255） */
	public static int getScreenBrightness(Activity ctx) {
		// Delegates to ActivityBrightManager.getBrightness, the same call initView uses to seed
		// the slider.
		return ActivityBrightManager.getBrightness(ctx);
	}

	public static void setScreenBrightness(Activity ctx, int lightnessIndex) {
		// Any value of 1 or below is raised to 2. For example, 0 → 2 and 1 → 2, while 2 and above
		// pass through unchanged.
		int lightness = lightnessIndex;
		if (lightnessIndex <= 1) {
			lightness = 2;
		}
		ActivityBrightManager.setBrightness(ctx, lightness);
	}

	/**
	 * Callback that swatch clicks forward to, with isChecked set to true for a newly selected
	 * swatch.
	 */
	interface MyOnCheckedChangedListener {
		void onCheckedChanged(View view, boolean isChecked);
	}

	protected void extraInitThemeSettingPanel() {

		// 代码创建颜色块背景
		GradientDrawable greyDrawable = new GradientDrawable();
		greyDrawable.setColor(0xfff5f5f5);
		greyDrawable.setCornerRadius(DensityUtil.dip2px(this, 2));
		greyDrawable.setStroke(DensityUtil.dip2px(this, 1), 0xffededed);
		GradientDrawable nightDrawable = new GradientDrawable();
		nightDrawable.setColor(0xff25282d);
		nightDrawable.setCornerRadius(DensityUtil.dip2px(this, 4));
		OnClickListener colorIcListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An already selected swatch (tag 1) is ignored. The listener runs first, then the
				// tags and borders are redrawn so exactly one swatch carries tag 1.
				if (v.getTag() == null || (Integer) v.getTag() == 0) {
					myColorListener.onCheckedChanged(v, true);
					// img src and img frame change
					switch (v.getId()) {
					case R.id.setting_color_bg0:
						setting_color_bg0.setTag(1);
						setting_color_bg1.setTag(0);
						setting_color_bg2.setTag(0);
						setting_color_bg3.setTag(0);
						setting_color_bg4.setTag(0);
						// Selecting night gives its swatch a blue 1dp border; the other cases set
						// the night border width to 0.
						nightDrawable.setStroke(DensityUtil.dip2px(SetPageActivity.this, 1), 0xff3e6e9c);
						setting_color_bg1.setImageResource(R.drawable.transparent);
						greyDrawable.setStroke(DensityUtil.dip2px(SetPageActivity.this, 1), 0xffededed);
						setting_color_bg2.setImageResource(R.drawable.transparent);
						setting_color_bg2.setBackgroundResource(R.drawable.bg_orange_corner);
						setting_color_bg3.setImageResource(R.drawable.transparent);
						setting_color_bg3.setBackgroundResource(R.drawable.bg_green_light_corner);
						setting_color_bg4.setImageResource(R.drawable.transparent);
						setting_color_bg4.setBackgroundResource(R.drawable.bg_grey_light_corner);
						break;
					case R.id.setting_color_bg1:
						setting_color_bg0.setTag(0);
						setting_color_bg1.setTag(1);
						setting_color_bg2.setTag(0);
						setting_color_bg3.setTag(0);
						setting_color_bg4.setTag(0);
						nightDrawable.setStroke(DensityUtil.dip2px(SetPageActivity.this, 0), 0x25282d);
						setting_color_bg1.setImageResource(R.drawable.iv_setting_select);
						greyDrawable.setStroke(DensityUtil.dip2px(SetPageActivity.this, 1), 0xffff3e3e);
						setting_color_bg2.setImageResource(R.drawable.transparent);
						setting_color_bg2.setBackgroundResource(R.drawable.bg_orange_corner);
						setting_color_bg3.setImageResource(R.drawable.transparent);
						setting_color_bg3.setBackgroundResource(R.drawable.bg_green_light_corner);
						setting_color_bg4.setImageResource(R.drawable.transparent);
						setting_color_bg4.setBackgroundResource(R.drawable.bg_grey_light_corner);
						break;
					case R.id.setting_color_bg2:
						setting_color_bg0.setTag(0);
						setting_color_bg1.setTag(0);
						setting_color_bg2.setTag(1);
						setting_color_bg3.setTag(0);
						setting_color_bg4.setTag(0);
						nightDrawable.setStroke(DensityUtil.dip2px(SetPageActivity.this, 0), 0xff25282d);
						setting_color_bg1.setImageResource(R.drawable.transparent);
						greyDrawable.setStroke(DensityUtil.dip2px(SetPageActivity.this, 1), 0xffededed);
						setting_color_bg2.setImageResource(R.drawable.iv_setting_select);
						setting_color_bg2.setBackgroundResource(R.drawable.bg_orange_corner_stroke);
						setting_color_bg3.setImageResource(R.drawable.transparent);
						setting_color_bg3.setBackgroundResource(R.drawable.bg_green_light_corner);
						setting_color_bg4.setImageResource(R.drawable.transparent);
						setting_color_bg4.setBackgroundResource(R.drawable.bg_grey_light_corner);
						break;
					case R.id.setting_color_bg3:
						setting_color_bg0.setTag(0);
						setting_color_bg1.setTag(0);
						setting_color_bg2.setTag(0);
						setting_color_bg3.setTag(1);
						setting_color_bg4.setTag(0);
						nightDrawable.setStroke(DensityUtil.dip2px(SetPageActivity.this, 0), 0xff25282d);
						setting_color_bg1.setImageResource(R.drawable.transparent);
						greyDrawable.setStroke(DensityUtil.dip2px(SetPageActivity.this, 1), 0xffededed);
						setting_color_bg2.setImageResource(R.drawable.transparent);
						setting_color_bg2.setBackgroundResource(R.drawable.bg_orange_corner);
						setting_color_bg3.setImageResource(R.drawable.iv_setting_select);
						setting_color_bg3.setBackgroundResource(R.drawable.bg_green_light_corner_stroke);
						setting_color_bg4.setImageResource(R.drawable.transparent);
						setting_color_bg4.setBackgroundResource(R.drawable.bg_grey_light_corner);
						break;
					case R.id.setting_color_bg4:
						setting_color_bg0.setTag(0);
						setting_color_bg1.setTag(0);
						setting_color_bg2.setTag(0);
						setting_color_bg3.setTag(0);
						setting_color_bg4.setTag(1);
						nightDrawable.setStroke(DensityUtil.dip2px(SetPageActivity.this, 0), 0xff25282d);
						setting_color_bg1.setImageResource(R.drawable.transparent);
						greyDrawable.setStroke(DensityUtil.dip2px(SetPageActivity.this, 1), 0xffededed);
						setting_color_bg2.setImageResource(R.drawable.transparent);
						setting_color_bg2.setBackgroundResource(R.drawable.bg_orange_corner);
						setting_color_bg3.setImageResource(R.drawable.transparent);
						setting_color_bg3.setBackgroundResource(R.drawable.bg_green_light_corner);
						setting_color_bg4.setImageResource(R.drawable.iv_setting_select);
						setting_color_bg4.setBackgroundResource(R.drawable.bg_grey_light_corner_stroke);
						break;
					}
				}
			}
		};
		setting_color_bg0 = (ImageView) findViewById(R.id.setting_color_bg0);
		setting_color_bg0.setOnClickListener(colorIcListener);
		setting_color_bg0.setBackgroundDrawable(nightDrawable);
		setting_color_bg1 = (ImageView) findViewById(R.id.setting_color_bg1);
		setting_color_bg1.setOnClickListener(colorIcListener);
		setting_color_bg1.setBackgroundDrawable(greyDrawable);
		setting_color_bg2 = (ImageView) findViewById(R.id.setting_color_bg2);
		setting_color_bg2.setOnClickListener(colorIcListener);
		setting_color_bg3 = (ImageView) findViewById(R.id.setting_color_bg3);
		setting_color_bg3.setOnClickListener(colorIcListener);
		setting_color_bg4 = (ImageView) findViewById(R.id.setting_color_bg4);
		setting_color_bg4.setOnClickListener(colorIcListener);
		// The initial selection is replayed as a click, which runs myColorListener and setUI.
		// Values other than 1–4 and 6 select nothing.
		if (setInfo[2] == 6) {
			setting_color_bg0.performClick();
		} else if (setInfo[2] == 1) {
			setting_color_bg1.performClick();
		} else if (setInfo[2] == 2) {
			setting_color_bg2.performClick();
		} else if (setInfo[2] == 3) {
			setting_color_bg3.performClick();
		} else if (setInfo[2] == 4) {
			setting_color_bg4.performClick();
		}
	}

	/**
	 * Maps the clicked swatch to its theme index, text color and background color. It then pushes
	 * the new look to the page, the frame and the surrounding UI, and records an analytics event
	 * when analytics is enabled.
	 */
	MyOnCheckedChangedListener myColorListener = new MyOnCheckedChangedListener() {
		public void onCheckedChanged(View buttonView, boolean isChecked) {
			if (isChecked) {
				switch (buttonView.getId()) {
				case R.id.setting_color_bg0:
					bgColor = bgColors[6];
					color = "#999999";
					setInfo[2] = 6;
					break;
				case R.id.setting_color_bg1:
					bgColor = bgColors[1];
					color = "#000000";
					setInfo[2] = 1;
					break;
				case R.id.setting_color_bg2:
					bgColor = bgColors[2];
					color = "#000000";
					setInfo[2] = 2;
					break;
				case R.id.setting_color_bg3:
					bgColor = bgColors[3];
					color = "#000000";
					setInfo[2] = 3;
					break;
				case R.id.setting_color_bg4:
					bgColor = bgColors[4];
					color = "#000000";
					setInfo[2] = 4;
					break;
				}
				// Unlike the onPageFinished call, this one sends the bgColor field, which the
				// switch above has just set.
				mWebView.loadUrl("javascript:textset('" + size + "','" + color + "','" + bgColor + "','" + type + "')");
				// For night, setInfo[2] is 6, so the frame becomes "#13191d".
				mWebViewBackground.setColor(Color.parseColor(bgColors[setInfo[2]]));
				setUI(setInfo[2]);
				//统计
				if(SCApplication.JAnalyticsInterfaceinit){
					HashMap<String, String> map = new HashMap<String, String>();
					switch (setInfo[2]) {
					case 1:
						map.put("bg_color", "white");
						break;
					case 2:
						map.put("bg_color", "yellow");
						break;
					case 3:
						map.put("bg_color", "green");
						break;
					case 4:
						map.put("bg_color", "purple");
						break;
					case 6:
						map.put("bg_color", "night");
						break;
					default:
						break;
					}
					ToolsUtil.addCountEvent(SetPageActivity.this, "tk_bg", map);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		new Intent();
		switch (v.getId()) {
		case R.id.iv_setting_textsize_up: // 字体加大
			// The font step is clamped to 0–10, so sizes run from 14 to 24. For example, pressing
			// plus at step 10 keeps the size at "24".
			setInfo[0] = setInfo[0] < 10 ? setInfo[0] + 1 : setInfo[0];
			tvSize.setText((setInfo[0] + 14) + "号");
			size = (setInfo[0] + 14) + "";
			mWebView.loadUrl("javascript:textset('" + size + "','" + color + "','" + bgColor + "','" + type + "')");
			if(SCApplication.JAnalyticsInterfaceinit){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("text_size", size);
				ToolsUtil.addCountEvent(this, "tk_text_size", map);
			}
			break;
		case R.id.iv_setting_textsize_down: // 字体缩小
			// Pressing minus at step 0 stays at 0, so the smallest size is "14".
			setInfo[0] = setInfo[0] > 0 ? setInfo[0] - 1 : setInfo[0];
			tvSize.setText((setInfo[0] + 14) + "号");
			size = (setInfo[0] + 14) + "";
			mWebView.loadUrl("javascript:textset('" + size + "','" + color + "','" + bgColor + "','" + type + "')");
			if(SCApplication.JAnalyticsInterfaceinit){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("text_size", size);
				ToolsUtil.addCountEvent(this, "tk_text_size", map);
			}
			break;
		case R.id.set_restore_btn:
			// The click changes the theme only if grey is not already selected, because a swatch
			// with tag 1 ignores clicks; the fields are then reset directly either way.
			// setProgress also fires onProgressChanged, so setInfo[3] becomes bright. Nothing is
			// saved until confirm.
			setting_color_bg1.performClick();
			setScreenBrightness(this, bright);
			seekbar.setProgress(bright);

			size = "16";
			type = "";
			color = "#000000";
			bgColor = bgColors[1];
			// Step 2 gives 2 + 14 = 16, which matches size "16" set above.
			setInfo[0] = 2;
			setInfo[2] = 1;
			setInfo[3] = bright;
			setInfo[4] = 0;
			ChineseConvertor.setText("简");
			mWebView.loadUrl("javascript:textset('" + size + "','" + color + "','" + bgColor + "','" + type + "')");
			mWebViewBackground.setColor(Color.parseColor(bgColors[setInfo[2]]));
			tvSize.setText((setInfo[0] + 14) + "号");
			break;
		case R.id.ChineseConvertor: // 繁简转换
			// Toggles only between modes 1 and 2; mode 0 becomes 2 on the first tap and never
			// comes back from this button. For example, 0 → 2 ("t", "繁"), then 2 → 1 ("s", "简").
			setInfo[4] = setInfo[4] == 0 || setInfo[4] == 1 ? 2 : 1;
			type = setInfo[4] == 1 ? "s" : "t";
			if (setInfo[4] == 1) {
				ChineseConvertor.setText("简");
			} else {
				ChineseConvertor.setText("繁");
			}
			mWebView.loadUrl("javascript:textset('" + size + "','" + color + "','" + bgColor + "','" + type + "')");
			break;
		}
	}

	/**
	 * Loads the template from assets. When the template is non-empty, the body style gets the
	 * current size, color and theme background, with 300 and 400 px given in dip. The text is then
	 * converted with type and the CSS is checked with pingStatus. On an exception the stack trace
	 * is printed and the method returns whatever the string held at that point, possibly "".
	 */
	public String getHtmlString(String url) {
		String muban = "";
		try {
			muban = ToolsUtil.getMuBan(this, url);
			if (!TextUtils.isEmpty(muban)) {
				muban = ToolsUtil.setBodyStyle(muban, size, color, bgColors[setInfo[2]], 
						DensityUtil.px2dip(this, 300), DensityUtil.px2dip(this, 400), -1);
			}
			muban = ToolsUtil.ChineseTransform(muban, type);
			muban = ToolsUtil.checkTkCss(this, muban, pingStatus);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return muban;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
