package com.alrovia.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alrovia.R;

/**
 * 加载中对话框：转圈加一行提示文字
 */
public class MyProgressDialog extends Dialog {

	private TextView tvMessage;

	public MyProgressDialog(Context context) {
		super(context, R.style.DataDialog);
		setContentView(R.layout.my_progress_dialog);
		tvMessage = (TextView) findViewById(R.id.tv_my_progress_msg);
		setMessage(null);
	}

	/**
	 * 创建并显示一个加载对话框
	 */
	public static MyProgressDialog show(Context context, String message, boolean cancelable,
			OnCancelListener cancelListener) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	public void setMessage(String message) {
		tvMessage.setText(message);
		tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
	}
}
