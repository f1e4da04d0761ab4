/*
 * Lets the user edit one text entry of the image-text entity passed in as the "textBean" extra.
 * The editable parts are the EditText content, a color from a touchable swatch strip, an opacity
 * from a SeekBar, and bold and shadow switches. Every change is written into temptext and then
 * pushed to the EditTextView preview: getImageTextEntity().setText(temptext, tempindex) is called
 * and the result goes to setImageTextEntity, so the field and the preview stay in step. Tapping
 * another text in the preview switches temptext and tempindex to that entry. A global-layout
 * listener trades places between the style panel and the soft keyboard, and the top-right button
 * returns the whole entity as the result.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.tk.util.ViewUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.SwitchButton;

public class DragEditTextActivity extends Activity {

	private Activity mContext;

	private RelativeLayout rl_root;

	private EditText edt_content;

	private ImageView iv_text_style;

	private ImageView iv_text_jianpan;

	private ImageView iv_content_clear;

	private RelativeLayout rl_iv_content;

	private EditTextView edtv;

	private View top_right;

	private TextView tv_cur_transparent;

	private SwitchButton wiperSwitch1, wiperSwitch2;

	/**
	 * Position of temptext in the entity's text list. It starts at 0 to match texts.get(0) in
	 * onCreate and changes only when a text in the preview is tapped.
	 */
	private int tempindex;

	/**
	 * Two-digit hex alpha built by the SeekBar listener, for example "ff" for fully opaque; it is
	 * also copied to temptext.transparent.
	 */
	private String tempTrans = "ff";

	/**
	 * Hex RGB without a leading #, taken from colorlist when a swatch is chosen.
	 */
	private String tempColor = "ffffff";

	private ImageView iv_cur_color;

	private LinearLayout ll_colors;

	private SeekBar sb_progress;

	/**
	 * Swatch colors as six-digit hex without #. The order must match reslist entry for entry,
	 * because one index selects from both arrays.
	 */
	private String[] colorlist = { "ffffff", "cccccc", "999999", "666666",
			"333333", "000000", "cc6600", "990000", "cc0000", "ff0000",
			"ff6600", "ff9900", "ffcc00", "99cc00", "66cc00", "009900",
			"66ccff",
			"0099ff",
			"0066cc",
			"000066",
			"330066",
			"660099",
			"ff3399",
			"ffcccc"
	};
	/**
	 * Drawables for the current-color indicator and the popup, kept parallel to colorlist.
	 */
	private int[] reslist = { R.drawable.white_point_strock,
			R.drawable.color_point_cccccc, R.drawable.color_point_999999,
			R.drawable.color_point_666666, R.drawable.color_point_333333,
			R.drawable.color_point_000000, R.drawable.color_point_cc6600,
			R.drawable.color_point_990000, R.drawable.color_point_cc0000,
			R.drawable.color_point_ff0000, R.drawable.color_point_ff6600,
			R.drawable.color_point_ff9900, R.drawable.color_point_ffcc00,
			R.drawable.color_point_99cc00, R.drawable.color_point_66cc00,
			R.drawable.color_point_009900, R.drawable.color_point_66ccff,
			R.drawable.color_point_0099ff, R.drawable.color_point_0066cc,
			R.drawable.color_point_000066, R.drawable.color_point_330066,
			R.drawable.color_point_660099, R.drawable.color_point_ff3399,
			R.drawable.color_point_ffcccc
	};
	/**
	 * Width in pixels of each swatch in ll_colors; it is also the divisor that turns a touch X
	 * into a swatch index.
	 */
	private float width;

	private View ll_text_style;

	/**
	 * Keyboard height in pixels, less the status bar, measured while the keyboard was up. It is 0
	 * until first measured, and until then the style panel is never shown in place of the
	 * keyboard.
	 */
	private int keyboardHeight;

	/**
	 * Text entry being edited; it is changed in place and handed back to the entity after each
	 * edit.
	 */
	private TextEntity temptext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window resizes for the keyboard, so rl_root's height shrinks when the keyboard
		// opens; the layout listener below depends on that to measure the keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_drag_editor_text);
		mContext = this;

		int[] p = ToolsUtil.getScreenPixels(mContext);
		// The strip spans the screen width less 80dp, split evenly among the colors. The division
		// is done in ints: a 1080px screen where 80dp comes to 240px gives (1080-240)/24 = 35px
		// per swatch.
		width = (p[0] - DensityUtil.dip2px(mContext, 80)) / colorlist.length;
		ImageTextEntity bean = (ImageTextEntity) getIntent().getSerializableExtra(
				"textBean");
		// Only the first text entry is edited at first; its index 0 matches the default tempindex.
		temptext = bean.texts.get(0);

		rl_root = (RelativeLayout) findViewById(R.id.rl_root);
		// This listener runs on layout passes after onCreate returns, by which time ll_text_style,
		// assigned further down, is set.
		rl_root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// a large height difference means the soft keyboard is shown
						int heightDiff = rl_root.getRootView().getHeight()
								- rl_root.getHeight();
						// When the keyboard comes up while the style panel is showing, record the
						// keyboard height and hide the panel so the two never stack.
						if (heightDiff > 200) {
							if (ll_text_style.getVisibility() == View.VISIBLE) {
								keyboardHeight = heightDiff - ViewUtil.getStatusBarHeight(mContext);
								ll_text_style.setVisibility(View.GONE);
								iv_text_style.setVisibility(View.VISIBLE);
								iv_text_jianpan.setVisibility(View.GONE);
							}
						} else if (keyboardHeight > 0) {
							// The keyboard is gone and its height is known, so show the style
							// panel at that same height and the content above does not shift.
							ViewGroup.LayoutParams params = ll_text_style.getLayoutParams();
							params.height = keyboardHeight;
							ll_text_style.setLayoutParams(params);
							ll_text_style.setVisibility(View.VISIBLE);
							iv_text_style.setVisibility(View.GONE);
							iv_text_jianpan.setVisibility(View.VISIBLE);
						}
					}
				});
		ll_text_style = (View) findViewById(R.id.ll_text_style);

		edt_content = (EditText) findViewById(R.id.edt_content);
		// Set before the TextWatcher is attached, so loading the initial text pushes no update to
		// the preview.
		edt_content.setText(temptext.text);
		// Deferred 50 ms after onCreate; selectAll makes the first keystroke replace the loaded
		// text.
		edt_content.postDelayed(new Runnable() {

			@Override
			public void run() {
				ToolsUtil.showSoftKeyboard(mContext, edt_content);
				edt_content.selectAll();
			}
		}, 50);
		edt_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button shows only while there is text; INVISIBLE keeps its space in
				// the layout.
				if (s.length() > 0) {
					iv_content_clear.setVisibility(View.VISIBLE);
				} else {
					iv_content_clear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Posted rather than run inline. edtv is assigned later in onCreate, but the
				// watcher fires only on edits after the initial load, by which point edtv exists.
				edt_content.post(new Runnable() {

					@Override
					public void run() {
						String str = edt_content.getText().toString();
						temptext.text = str;
						ImageTextEntity cur = edtv.getImageTextEntity().setText(temptext, tempindex);
						edtv.setImageTextEntity(cur);

					}
				});
			}
		});
		iv_text_style = (ImageView) findViewById(R.id.iv_text_style);
		iv_text_style.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hiding the keyboard triggers the layout listener, which shows the style panel at
				// the stored keyboard height.
				ToolsUtil.hideSoftKeyboard(mContext, edt_content);
				iv_text_style.setVisibility(View.GONE);
				iv_text_jianpan.setVisibility(View.VISIBLE);
			}
		});
		iv_text_jianpan = (ImageView) findViewById(R.id.iv_text_jianpan);
		iv_text_jianpan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Bringing the keyboard back makes the layout listener hide the style panel again.
				ToolsUtil.showSoftKeyboard(mContext, edt_content);
				iv_text_style.setVisibility(View.VISIBLE);
				iv_text_jianpan.setVisibility(View.GONE);
			}
		});
		iv_content_clear = (ImageView) findViewById(R.id.iv_content_clear);
		iv_content_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setText("") also fires the TextWatcher; the direct update below applies the
				// empty text to the preview right away.
				edt_content.setText("");
				temptext.text = "";
				ImageTextEntity cur = edtv.getImageTextEntity().setText(temptext, tempindex);
				edtv.setImageTextEntity(cur);
			}
		});
		iv_cur_color = (ImageView) findViewById(R.id.iv_cur_color);
		ll_colors = (LinearLayout) findViewById(R.id.ll_colors);
		tv_cur_transparent = (TextView) findViewById(R.id.tv_cur_transparent);
		sb_progress = (SeekBar) findViewById(R.id.sb_progress);

		// One LayoutParams object is shared by all swatches: each is width pixels wide and fills
		// the strip's height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)width, ViewGroup.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < colorlist.length; i++) {
			View v = new View(mContext);
			v.setLayoutParams(params);
			v.setBackgroundColor(Color.parseColor("#" + colorlist[i]));
			ll_colors.addView(v);
		}
		ll_colors.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_DOWN:
						float curX = event.getX();
						// Truncates to a swatch index: X = 100 with 35px swatches gives 2. The
						// clamps below keep drags past either end on the first or last swatch.
						int currentitem = (int)(curX / width);
						if (currentitem < 0) {
							currentitem = 0;
						}

						if(currentitem > colorlist.length - 1){
							currentitem = colorlist.length - 1;
						}
						// ACTION_DOWN and ACTION_MOVE both pick a color, so dragging across the
						// strip updates the preview as the finger moves.
						showPopupwindow(currentitem, event.getRawX());

						break;
					case MotionEvent.ACTION_UP:
						// Lifting the finger only hides the popup; the color picked during the
						// drag stays.
						if (PopupView != null && PopupView.getVisibility() == View.VISIBLE) {
							PopupView.setVisibility(View.GONE);
						}
						break;
				}

				// Returning true for every event keeps the strip receiving the MOVE and UP events
				// of the gesture.
				return true;
			}
		});
		// The SeekBar starts at 100% before the listener is attached; the entry's own value is
		// applied at the end of onCreate.
		sb_progress.setProgress(100);
		sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// Maps 0–100% to a 0–255 alpha byte. 100 gives 256, which the upper clamp caps at
				// 255 ("ff"), and 50 gives 128 ("80").
				int temp = progress * 256 / 100;
				if (temp < 0) {
					temp = 0;
				}
				if (temp > 255) {
					temp = 255;
				}
				tempTrans = Integer.toHexString(temp);
				// Pads to two hex digits: 10% gives 25, hex "19", while 2% gives 5, hex "5",
				// padded to "05".
				if (tempTrans.length() == 1) {
					tempTrans = "0" + tempTrans;
				}
				tv_cur_transparent.setText(progress + "%");
				temptext.transparent = tempTrans;
				ImageTextEntity cur = edtv.getImageTextEntity().setText(temptext, tempindex);
				edtv.setImageTextEntity(cur);
			}
		});

		wiperSwitch1 = (SwitchButton) findViewById(R.id.wiperSwitch1);
		wiperSwitch1.setOnChangeListener(new SwitchButton.OnChangeListener() {

			@Override
			public void onChange(SwitchButton sb, boolean state) {
				// The switch reads inverted: on means not bold, which matches the initial
				// setState(true) when isBold is false.
				if (state) {
					temptext.isBold = false;
				} else {
					temptext.isBold = true;
				}
				ImageTextEntity cur = edtv.getImageTextEntity().setText(temptext, tempindex);
				edtv.setImageTextEntity(cur);
			}
		});
		wiperSwitch2 = (SwitchButton) findViewById(R.id.wiperSwitch2);
		wiperSwitch2.setOnChangeListener(new SwitchButton.OnChangeListener() {

			@Override
			public void onChange(SwitchButton sb, boolean state) {
				// Same inversion as the bold switch: on means no shadow.
				if (state) {
					temptext.isShadow = false;
				} else {
					temptext.isShadow = true;
				}
				ImageTextEntity cur = edtv.getImageTextEntity().setText(temptext, tempindex);
				edtv.setImageTextEntity(cur);
			}
		});
		rl_iv_content = (RelativeLayout) findViewById(R.id.rl_iv_content);
		// The preview receives the whole entity; edits flow back into it through setText with
		// tempindex.
		edtv = new EditTextView(mContext, bean);
		RelativeLayout.LayoutParams Params1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		Params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		edtv.setLayoutParams(Params1);
		rl_iv_content.addView(edtv);
		edtv.setOnSingleClickListener(new EditTextView.SingleClickListener() {

			@Override
			public void onTextClick(int index, TextEntity textBean) {
				// Switches editing to the tapped entry. setText fires the TextWatcher, which
				// writes the text back under the new index.
				temptext = textBean;
				tempindex = index;
				edt_content.setText(temptext.text);
				ToolsUtil.showSoftKeyboard(mContext, edt_content);
				edt_content.selectAll();
			}
		});
		top_right = findViewById(R.id.top_right);
		top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns the whole entity, with every edited entry, under the same "textBean" key
				// it arrived with.
				intent.putExtra("textBean", edtv.getImageTextEntity());
				mContext.setResult(Activity.RESULT_OK, intent);
				mContext.finish();
			}
		});

		// Restores the controls from the entry; a color not in colorlist falls back to index 0.
		int index = checkList(colorlist, temptext.colorStr);
		iv_cur_color.setImageResource(reslist[index]);
		// A switch that is on means bold or shadow is off, as in the listeners above.
		if (!temptext.isBold) {
			wiperSwitch1.setState(true);
		}
		if (!temptext.isShadow) {
			wiperSwitch2.setState(true);
		}
		// Inverse of the SeekBar mapping: alpha "ff" gives 255*100/255 = 100, and "80" gives
		// 128*100/255 = 50.
		int progress = Integer.parseInt(temptext.transparent, 16) * 100 / 255;
		tv_cur_transparent.setText(progress + "%");
		sb_progress.setProgress(progress);
	}

	/**
	 * Linear search for colorStr in colorlist. It returns the first matching index, or 0 (the
	 * first swatch) when none matches. colorStr must be non-null, since equals is called on it.
	 */
	private int checkList(String[] colorlist, String colorStr) {
		int index = 0;
		for(int i = 0; i < colorlist.length; i++){
			if(colorStr.equals(colorlist[i])){
				return i;
			}
		}
		return index;
	}

	/**
	 * Color popup shown above the strip while dragging; it is inflated on first use and reused
	 * after that.
	 */
	private View PopupView;

	/**
	 * Shows the popup above the chosen swatch, updates both color indicators and applies the color
	 * to the current entry and the preview. ePointX is the raw screen X of the touch.
	 */
	private void showPopupwindow(int currentitem, float ePointX) {
		if (PopupView == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			PopupView = inflater.inflate(R.layout.popupwindow_do_more6, null);
			rl_root.addView(PopupView);
		}
		// Looked up through the activity, which finds it because the popup has been added to
		// rl_root by this point.
		ImageView iv_choose_color = (ImageView) findViewById(R.id.iv_choose_color);
		iv_choose_color.setImageResource(reslist[currentitem]);
		iv_cur_color.setImageResource(reslist[currentitem]);
		int[] location = new int[2];
		ll_colors.getLocationOnScreen(location);
		RelativeLayout.LayoutParams Params1 = new RelativeLayout.LayoutParams(
				DensityUtil.dip2px(mContext, 32), DensityUtil.dip2px(mContext,60));
		// Keeps the popup's anchor within the strip's horizontal bounds.
		if(ePointX < ll_colors.getLeft()){
			ePointX = ll_colors.getLeft();
		}
		if(ePointX > ll_colors.getRight()){
			ePointX = ll_colors.getRight();
		}
		// Places the 32dp-wide popup 18dp left of the finger and 46dp above the strip's screen
		// top. The status bar height is subtracted so the screen Y becomes a margin inside the
		// content area.
		int left = (int) (ePointX - DensityUtil.dip2px(mContext, 18));
		int top = location[1] - DensityUtil.dip2px(mContext, 46) - ViewUtil.getStatusBarHeight(mContext);
		Params1.setMargins(left,top,0,0);
		PopupView.setLayoutParams(Params1);
		PopupView.setVisibility(View.VISIBLE);
		tempColor = colorlist[currentitem];
		temptext.colorStr = tempColor;
		ImageTextEntity cur = edtv.getImageTextEntity().setText(temptext, tempindex);
		edtv.setImageTextEntity(cur);
	}
}
