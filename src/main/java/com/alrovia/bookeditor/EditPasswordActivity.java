/*
 * Lets the user set a reading password and returns it to the caller. The current value arrives in
 * the "password" extra and is preloaded into the field. The top-right confirm button trims the
 * input and shows a toast if it is empty; otherwise it returns the input as the "password" result
 * with RESULT_OK. A clear button is shown only while the field has text.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ToolsUtil;

public class EditPasswordActivity extends Activity {

	private Activity mContext;

	private EditText ed_password;

	/**
	 * Clear button; it is visible only while ed_password has text.
	 */
	private View iv_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_password);
		mContext = this;
		View top_view = (View) findViewById(R.id.top_view);
		TextView top_title = (TextView) top_view.findViewById(R.id.top_title);
		top_title.setText("设置阅读密码");
		// The listener given here finishes with no result set, leaving the caller the default
		// RESULT_CANCELED.
		ToolsUtil.exDo(this, top_view, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView top_right = (TextView) top_view.findViewById(R.id.top_right);
		top_right.setVisibility(View.VISIBLE);
		top_right.setTextColor(mContext.getResources().getColor(R.color.green_txt));
		top_right.setText("确定");
		top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed, so an entry of only spaces counts as empty and is refused.
				String pd = ed_password.getText().toString().trim();
				if (TextUtils.isEmpty(pd)) {
					DialogUtil.showToast(mContext, "请输入阅读密码");
				} else {
					Intent intent = new Intent();
					intent.putExtra("password", pd);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
		String password = getIntent().getStringExtra("password");
		ed_password = (EditText) findViewById(R.id.ed_password);
		// Attached before the prefill below, so loading a saved password also shows the clear
		// button.
		ed_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					iv_password.setVisibility(View.VISIBLE);
				} else {
					iv_password.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		iv_password = (View) findViewById(R.id.iv_password);
		iv_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ed_password.setText("");
			}
		});
		if (!TextUtils.isEmpty(password)) {
			ed_password.setText(password);
			// Puts the caret at the end so typing continues the saved password.
			ed_password.setSelection(password.length());
		}
	}
}
