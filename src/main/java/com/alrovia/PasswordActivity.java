/*
 * Lets the user change their password: it reads the original and new password from two input rows,
 * validates them, then posts them with an MD5 token to the UserEdit handler and stores the new
 * password locally on success. It also subscribes to the "sc_new_password" command, which closes
 * the screen, and turns off transition animations for its own finish and startActivity.
 */
package com.alrovia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.listener.ChangeListener;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**修改密码页面*/
public class PasswordActivity extends BasePermissionActivity implements View.OnClickListener, ChangeListener {
	private EditText ed_new_password;
	private EditText ed_old_password;

	private MyProgressDialog pd;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToolsUtil.setColor(getWindow(), 0xffe53737);
		// mContext comes from the base class; the dialog is created before the layout and
		// reassigned by each show call.
		pd = new MyProgressDialog(mContext);
		setContentView(R.layout.password_new);
		initViews();
		// Registers this activity for the command handled in onChange.
		bindContentObserver(this, "sc_new_password");
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sure:
				updatePassword();
				break;
			case R.id.tv_forget_password:
				// Opens the reset screen with the stored user name and a left title.
				Intent intent = new Intent(mContext, PasswordResetActivity.class);
				intent.putExtra("LEFT_TITLE", "密码");
				intent.putExtra("userName", SharedUtil.getUserName(mContext));
				mContext.startActivity(intent);
				break;
		}
	}

	@Override
	public void onChange(String command) {
		switch (command) {
			case "sc_new_password":
				// runOnUiThread makes finish run on the main thread, whichever thread delivers the
				// command.
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
				break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0,0 right after finishing removes the exit animation.
		overridePendingTransition(0,0);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(0,0);
	}

	private void initViews() {
		ImageView iv = (ImageView) findViewById(R.id.iv_background);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
		tv_forget_password.setOnClickListener(this);

		View view = findViewById(R.id.rl_new_password);
		// Both rows come from the same row layout, so each EditText is found inside its own row
		// view; an activity-wide lookup could return the other row's field.
		ToolsUtil.initViews(mContext, view, "输入新密码");
		ed_new_password = (EditText) view.findViewById(R.id.ed_text);

		View view2 = findViewById(R.id.rl_old_password);
		ToolsUtil.initViews(mContext, view2, "填写原密码");
		ed_old_password = (EditText) view2.findViewById(R.id.ed_text);
		// Focus and keyboard wait 100 ms on the view's message queue, so they run after the
		// current layout pass.
		ed_old_password.postDelayed(new Runnable() {
			@Override
			public void run() {
				ed_old_password.requestFocus();
				ToolsUtil.showSoftKeyboard(mContext, ed_old_password);
			}
		}, 100);

		TextView tv_sure = (TextView) findViewById(R.id.sure);
		tv_sure.setOnClickListener(this);
	}

	private void updatePassword() {
		final String old_pwd = ed_old_password.getText().toString().trim();
		final String new_pwd = ed_new_password.getText().toString().trim();
		// The new password is not checked for empty here; it goes straight to isPwdSimple, and
		// submission stops whenever that returns true.
		if (TextUtils.isEmpty(old_pwd)) {
			DialogUtil.showToast(mContext, "请输入原密码");
			return;
		}
		//判断您输入的密码是否过于简单
		if (ToolsUtil.isPwdSimple(mContext, new_pwd)) {
			return;
		}
		String UserID = SharedUtil.getFriendId(mContext);
		if (!pd.isShowing()) {
			pd = pd.show(mContext, "正在提交新密码", true, null);
		}
		String url = URL.BaseInterface_App + "/app/UserHandler/UserEdit.ashx?method=UpdatePassword";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", UserID);
		params.put("oldPwd", old_pwd);
		params.put("newPwd", new_pwd);
		// The token is the MD5 of the method name, user id and old password joined by "_" plus a
		// fixed suffix.
		String md5_psw = "UpdatePassword" + "_" + UserID + "_" + old_pwd + "_TOKEN_SALT";
		md5_psw = MD5Util.md5To32(md5_psw);
		params.put("token", md5_psw);
		SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				try {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					String result = NetUtil.JSONTokener(arg0);
					// A first element of "1" means success, "0" means failure with the server's
					// message in the second element, and anything else shows a generic failure.
					String[] str = ParserJson.getCreateGroupResult(result);
					if (str != null && "1".equals(str[0])) {
						DialogUtil.showToast(mContext, "密码修改成功");
						// The new password is stored locally only after the server confirms the
						// change.
						SharedUtil.setUserPassword(mContext, new_pwd);
						PasswordActivity.this.finish();
					} else if (str != null && "0".equals(str[0])) {
						DialogUtil.showToast(mContext, str[1]);
					} else {
						DialogUtil.showToast(mContext, "密码修改失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.showToast(mContext, "密码修改失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On a network error the screen stays open so the user can submit again.
				PostResquest.showError(mContext);
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}
		}));
	}
}
