/*
 * Edits one line of text and returns it to the activity that started this screen, using the intent
 * extras "content", "hint" and "title". onCreate sets up the header, then fills the field with the
 * content or, when the content is empty, shows the hint. After a short delay it focuses the field,
 * moves the cursor to the end and opens the keyboard. Back finishes without a result, while save
 * returns the trimmed text under "content" with RESULT_OK.
 */
package com.alrovia.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ToolsUtil;

/**
 * 编辑个人信息
 */
@SuppressLint("NewApi")
public class UpdateDataActivity extends BasePermissionActivity {
	/**
	 * Kept so the anonymous click listeners have a context for toasts and for hiding the keyboard.
	 */
	private Activity mContext;
	
	/**
	 * Assigned after initTopView runs; the header listeners read it only when clicked, so by then
	 * it is set.
	 */
	private EditText et_content;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_updatedata);
		mContext = this;
		
		initTopView();
		
		et_content = (EditText) findViewById(R.id.et_content);
		String content = getIntent().getStringExtra("content");
		String hint = getIntent().getStringExtra("hint");
		// A null or empty content leaves the field blank with the hint showing; otherwise the hint
		// is never set.
		if(content != null && !content.equals("")){
			et_content.setText(content);
		}else{
			et_content.setHint(hint);
		}
		
		// The 100 ms delay lets the view be attached to the window before focus and the keyboard
		// are requested.
		et_content.postDelayed(new Runnable() {
			@Override
			public void run() {
				et_content.setFocusable(true);
				et_content.setFocusableInTouchMode(true);
				et_content.requestFocus();
				// 将光标定位到 文本末尾
				CharSequence text = et_content.getText();
				// The text of an EditText is normally an Editable, which is Spannable; the check
				// guards the cast. For "abc" the cursor goes to index 3.
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
				InputMethodManager imm = (InputMethodManager) et_content .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_content, 0);
			}
		}, 100);
	}
	
	/**
	 * 初始化Top
	 */
	private void initTopView() {
		View topView = findViewById(R.id.top_view);
		
		TextView top_title = (TextView) topView.findViewById(R.id.top_title);
		top_title.setText(getIntent().getStringExtra("title"));
		
		// This back listener never calls setResult, so the caller gets the default
		// RESULT_CANCELED.
		ToolsUtil.exDo(this, topView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsUtil.hideSoftKeyboard(mContext, et_content);
				finish();
			}
		});
		
		TextView top_right = (TextView)topView.findViewById(R.id.top_right);
		top_right.setText("保存");
		top_right.setVisibility(View.VISIBLE);
		top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming means text of only spaces counts as empty, and the text returned has no
				// surrounding spaces.
				String content = et_content.getText().toString().trim();
				if (content.isEmpty()) {
					DialogUtil.showToast(mContext, "内容不能为空");
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("content", content);
				setResult(RESULT_OK, intent);
				ToolsUtil.hideSoftKeyboard(mContext, et_content);
				finish();
			}
		});
	}
	
}
