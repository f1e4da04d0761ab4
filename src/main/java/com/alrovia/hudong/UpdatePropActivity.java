/*
 * Edits one profile field, chosen by the "func" intent extra as Name, Sex or Sign, compared
 * ignoring case. onCreate looks up the three section containers and calls the matching init
 * method. That method reads the "title", "content" and "hint" extras, shows its own section and
 * hides the other two. initTopViews then sets up the header from title and func, so it must run
 * after the init method. Name and Sign return the typed text through a save button, while Sex
 * returns a code as soon as a row is tapped, in each case under "content" with RESULT_OK.
 */
package com.alrovia.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ToolsUtil;

/**
 * 个人资料修改界面
 */
@SuppressLint("ResourceAsColor")
public class UpdatePropActivity extends BasePermissionActivity {
	/**
	 * Lets the anonymous listeners pass this activity to the toast and keyboard helpers.
	 */
	private Activity mContext;

	private View top_view;
	private TextView top_title;
	private View iv_top_left;
	private TextView top_right;

	private RelativeLayout rl_name_updateprop;
	private RelativeLayout rl_sex_updateprop;
	private RelativeLayout rl_sign_updateprop;

	/**
	 * Read once in onCreate and compared again in initTopViews, so both places branch the same
	 * way.
	 */
	private String func;
	/**
	 * Set only by whichever init method ran; it stays null when func matches none of the three
	 * names.
	 */
	private String title;

	// 昵称
	private String nameHint, nameContent;
	private EditText et_name_updateprop;
	private ImageView iv_name_updateprop;

	// 签名
	private String signHint, signContent;
	private EditText et_sign_content;
	private TextView tv_sign_content;

	// 性别
	private String sexContent;

	private RelativeLayout rl_sex_man_updateprop;
	private ImageView iv_sex_man_updateprop;

	private RelativeLayout rl_sex_woman_updateprop;
	private ImageView iv_sex_woman_updateprop;

	private RelativeLayout rl_sex_unknown_updateprop;
	private ImageView iv_sex_unknown_updateprop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.activity_updateprop);
		
		func = getIntent().getStringExtra("func");
		
		rl_name_updateprop  = (RelativeLayout) findViewById(R.id.rl_name_updateprop);
		rl_sex_updateprop   = (RelativeLayout) findViewById(R.id.rl_sex_updateprop);
		rl_sign_updateprop  = (RelativeLayout) findViewById(R.id.rl_sign_updateprop);

		// Ignoring case means "name" or "NAME" also select the nickname section. With no match, no
		// section is set up and the sections keep their layout visibility.
		if (func.equalsIgnoreCase("Name")) {
			initNameParams();
		} 
		else if (func.equalsIgnoreCase("Sex")) {
			initSexParams();			
		} 
		else if (func.equalsIgnoreCase("Sign")) {
			initSignParams();			
		} 

		// Must follow the init branch because the header text uses title, and the save listeners
		// read the edit fields that branch looked up.
		initTopViews();
	}
	
	/**
	 * 初始化Top
	 * 
	 */
	private void initTopViews() {
		top_view = findViewById(R.id.top_view);
		top_title = (TextView) top_view.findViewById(R.id.top_title);		
		top_title.setText(title);
		
		iv_top_left = top_view.findViewById(R.id.iv_top_left);
		iv_top_left.setVisibility(View.VISIBLE);

		top_right = (TextView) top_view.findViewById(R.id.tv_top_right);
		
		View bottomView = top_view.findViewById(R.id.bottomView);
		bottomView.setVisibility(View.VISIBLE);

		// Only Name and Sign get a visible save button; for Sex, picking a row finishes the screen
		// itself.
		if (func.equalsIgnoreCase("Name")) {
			top_right.setVisibility(View.VISIBLE);
			top_right.setText("保存");
			top_right.setTextColor(Color.parseColor("#ff3e3e"));
			iv_top_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ToolsUtil.hideSoftKeyboard(mContext, et_name_updateprop);
					UpdatePropActivity.this.finish();
				}
			});
			
			top_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Unlike the trimmed check elsewhere, TextUtils.isEmpty rejects only
					// zero-length text, so a name of only spaces is accepted and returned as
					// typed.
					String value = et_name_updateprop.getText().toString();
					if (TextUtils.isEmpty(value)) {						
						DialogUtil.showToast(mContext, "内容不能为空");
						return;
					}
					
					Intent intent = new Intent();
					intent.putExtra("content", value);
					setResult(RESULT_OK, intent);
					ToolsUtil.hideSoftKeyboard(mContext, et_name_updateprop);
					finish();
				}
			});
		} 
		else if (func.equalsIgnoreCase("Sex")) {
			top_title.setVisibility(View.VISIBLE);			
			// No setResult here, so leaving the sex picker by back gives the caller
			// RESULT_CANCELED.
			iv_top_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					UpdatePropActivity.this.finish();
				}
			});
			
		} 
		else if (func.equalsIgnoreCase("Sign")) {
			top_right.setVisibility(View.VISIBLE);
			top_right.setText("保存");
			top_right.setTextColor(Color.parseColor("#ff3e3e"));
			iv_top_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ToolsUtil.hideSoftKeyboard(mContext, et_sign_content);
					UpdatePropActivity.this.finish();
				}
			});
			
			top_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String value = et_sign_content.getText().toString();
					if (TextUtils.isEmpty(value)) {			
						DialogUtil.showToast(mContext, "内容不能为空");
						return;
					}
					
					Intent intent = new Intent();
					intent.putExtra("content", value);
					setResult(RESULT_OK, intent);
					ToolsUtil.hideSoftKeyboard(mContext, et_sign_content);
					finish();
				}
			});
		} 
	}

	/**
	 * 初始化昵称的界面
	 */
	private void initNameParams() {
		nameHint = getIntent().getStringExtra("hint");
		nameContent = getIntent().getStringExtra("content");
		title = getIntent().getStringExtra("title");
		
		et_name_updateprop = (EditText) findViewById(R.id.et_name_updateprop);
		iv_name_updateprop = (ImageView) findViewById(R.id.iv_name_updateprop);

		rl_name_updateprop.setVisibility(View.VISIBLE);
		rl_sex_updateprop.setVisibility(View.GONE);
		rl_sign_updateprop.setVisibility(View.GONE);
		et_name_updateprop.setText(nameContent);
		// Puts the cursor after the prefilled name; for "Tom" the selection is 3.
		et_name_updateprop.setSelection(nameContent.length());

		// The 200 ms delay lets the field be attached before it takes focus and the keyboard is
		// shown.
		et_name_updateprop.postDelayed(new Runnable() {
			@Override
			public void run() {
				et_name_updateprop.setFocusable(true);
				et_name_updateprop.setFocusableInTouchMode(true);
				et_name_updateprop.requestFocus();
				InputMethodManager imm = (InputMethodManager) et_name_updateprop
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_name_updateprop, 0);
			}
		}, 200);
		
		iv_name_updateprop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears the field; saving afterwards is then refused by the empty check.
				et_name_updateprop.setText("");
			}
		});
	}

	/**
	 * 初始化签名的界面
	 */
	private void initSignParams() {
		title = getIntent().getStringExtra("title");
		signContent = getIntent().getStringExtra("content");
		signHint = getIntent().getStringExtra("hint");

		et_sign_content  = (EditText) findViewById(R.id.et_sign_content);
		tv_sign_content = (TextView) findViewById(R.id.tv_sign_content);
		et_sign_content.setHint(signHint);
		
		signContent = getIntent().getStringExtra("content");
		// The length watcher is added only after setText, so it would not trim the prefill;
		// cutting here keeps the initial text within the same 32-character limit. A 40-character
		// signature keeps its first 32.
		if (signContent.length() > 32) {
			signContent = signContent.substring(0, 32);
		}
		et_sign_content.setText(signContent);
		et_sign_content.setSelection(signContent.length());
		
		et_sign_content.postDelayed(new Runnable() {
			@Override
			public void run() {
				et_sign_content.setFocusable(true);
				et_sign_content.setFocusableInTouchMode(true);
				et_sign_content.requestFocus();
				InputMethodManager imm = (InputMethodManager) et_sign_content.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_sign_content, 0);
			}
		}, 200);
		
		String result = et_sign_content.getText().toString();
		// Starts the counter at the prefilled length; "hello" shows 5.
		tv_sign_content.setText(String.valueOf(result.length()));
		
		// Attached after the prefill so that setText does not pass through the watcher.
		et_sign_content.addTextChangedListener(new MagicTextLengthWatcher(32));

		rl_name_updateprop.setVisibility(View.GONE);
		rl_sex_updateprop.setVisibility(View.GONE);
		rl_sign_updateprop.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化性别的界面
	 */
	private void initSexParams() {
		title = getIntent().getStringExtra("title");
		sexContent = getIntent().getStringExtra("content");
		
		rl_sex_man_updateprop = (RelativeLayout) findViewById(R.id.rl_sex_man_updateprop);
		iv_sex_man_updateprop = (ImageView) findViewById(R.id.iv_sex_man_updateprop);

		rl_sex_woman_updateprop = (RelativeLayout) findViewById(R.id.rl_sex_woman_updateprop);
		iv_sex_woman_updateprop = (ImageView) findViewById(R.id.iv_sex_woman_updateprop);

		rl_sex_unknown_updateprop = (RelativeLayout) findViewById(R.id.rl_sex_unknown_updateprop);
		rl_sex_unknown_updateprop.setVisibility(View.GONE);
		
		iv_sex_unknown_updateprop = (ImageView) findViewById(R.id.iv_sex_unknown_updateprop);	
		iv_sex_unknown_updateprop.setVisibility(View.GONE);

		rl_name_updateprop.setVisibility(View.GONE);
		rl_sex_updateprop.setVisibility(View.VISIBLE);
		rl_sign_updateprop.setVisibility(View.GONE);

		boolean isFinish = false;
		// Passing false only marks the current code's row without returning or finishing.
		updateSex(isFinish);

		rl_sex_man_updateprop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the row named rl_sex_man_updateprop sends code "1" back at once.
				sexContent    = "1";
				boolean isFinish = true;
				updateSex(isFinish);
			}
		});

		rl_sex_woman_updateprop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sexContent    = "2";
				boolean isFinish = true;
				updateSex(isFinish);
			}
		});
		
		rl_sex_unknown_updateprop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sexContent    = "0";
				boolean isFinish = true;
				updateSex(isFinish);
			}
		});
	}

	/**
	 * Shows the check icon for code "1" or "2" and hides the others; any other code, including
	 * null, leaves the icons as they were. When isFinish is true, it returns sexContent and
	 * finishes. An exception is printed and swallowed, so the screen then stays open.
	 */
	private void updateSex(boolean isFinish) {
		try {
			if ("1".equalsIgnoreCase(sexContent)) {
				iv_sex_man_updateprop.setVisibility(View.VISIBLE);
				iv_sex_woman_updateprop.setVisibility(View.GONE);
				iv_sex_unknown_updateprop.setVisibility(View.GONE);
			} 
			else if ("2".equalsIgnoreCase(sexContent)) {
				iv_sex_man_updateprop.setVisibility(View.GONE);
				iv_sex_woman_updateprop.setVisibility(View.VISIBLE);
				iv_sex_unknown_updateprop.setVisibility(View.GONE);
			} 

			if (isFinish) {
				Intent intent = new Intent();
				intent.putExtra("content", sexContent);
				setResult(RESULT_OK, intent);
				UpdatePropActivity.this.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caps the text at maxLength units as measured by calculateLength. It trims characters
	 * backward from the end of the latest insertion, then refreshes the counter.
	 */
	public class MagicTextLengthWatcher implements TextWatcher {

		private int maxLength;

		/**
		 * Index just past the most recently inserted text, set in onTextChanged and stepped back
		 * while trimming.
		 */
		private int currentEnd;

		public MagicTextLengthWatcher(int max) {

			currentEnd = 0;

			setMaxLength(max);
		}

		/**
		 * A negative maximum is clamped to 0, so the watcher would then delete all text.
		 */
		public final void setMaxLength(int max) {

			if (max >= 0) {
				maxLength = max;
			} 
			else {
				maxLength = 0;
			}
		}

		public int getMaxLength() {

			return maxLength;
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Example with a limit of 32: pasting 5 characters at index 10 into 30 sets currentEnd
			// to 15. The loop then deletes indices 14, 13 and 12, keeping 32 characters and the
			// first two pasted ones. Each delete re-enters the watcher, which updates currentEnd
			// to the deletion point.
			while (calculateLength(s) > maxLength) {
				currentEnd--;
				s.delete(currentEnd, currentEnd + 1);
			}
			
			// Reads the field itself rather than s; both are the same text, and the counter shows
			// its plain length.
			String result = et_sign_content.getText().toString();
			tv_sign_content.setText(String.valueOf(result.length()));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// start + count is the position right after the newly inserted characters, where
			// trimming begins.
			currentEnd = start + count;
		}

		/**
		 * Counts UTF-16 units, so a character outside the Basic Multilingual Plane counts as 2.
		 */
		protected int calculateLength(CharSequence p_cs) {
			// 与String的Unicode长度一致
			return p_cs.length();
		}

		protected int calculateLength2(CharSequence p_cs) {
			// 可打印ASCII字符计1，其他字符计2
			int count = 0;
			for (int i = 0, len = p_cs.length(); i < len; i++) {
				char c = p_cs.charAt(i);
				// For "ab中", a and b count 1 each and 中 counts 2, giving 4.
				if (c >= ' ' && c <= '~') {
					count++;
				} else {
					count += 2;
				}
			}

			return count;
		}
	}
	
}
