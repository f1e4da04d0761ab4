/*
 * Handles the second step of a third-party sign-in. The screen shows the nickname and provider
 * icon passed in the Intent, takes a mobile number, and on tap asks the server whether that number
 * needs registering. The result code decides whether OtherBindAccount must collect a password, and
 * the Intent extras (except token and othertype) are forwarded to it. A progress dialog stays up
 * during the request and is dismissed on success, on parse failure and on network error. Both
 * opening and closing suppress the transition animation.
 */
package com.alrovia;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OterRegisterActivity extends BasePermissionActivity implements View.OnClickListener {
	private MyProgressDialog pd;
	private EditText telNo;
	/**
	 * Values from the launching Intent, each null when the extra is missing; the token field is
	 * read here, but otherLogin builds its own local token for the request.
	 */
	private String NKname,openType,position,pushClient,token,openid;
	/**
	 * Provider code read with a default of 0: 1 selects the otherloginweibo drawable, 2 selects
	 * otherloginweixin, and any other value keeps the layout's default image.
	 */
	private int othertype;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToolsUtil.setColor(getWindow(),0xffE53737);
		pd = new MyProgressDialog(mContext);

		// Extras are read before setContentView and initViews so the nickname and provider icon
		// are available when the views are filled.
		NKname = this.getIntent().getStringExtra("NKname");
		openType = this.getIntent().getStringExtra("openType");
		position = this.getIntent().getStringExtra("position");
		pushClient = this.getIntent().getStringExtra("pushClient");
		token = this.getIntent().getStringExtra("token");
		openid = this.getIntent().getStringExtra("openid");
		othertype = this.getIntent().getIntExtra("othertype",0);

		setContentView(R.layout.otherregister_new);
		initViews();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.otherlogin_register:
				otherLogin();
				break;
		}
	}

	private void initViews() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_background);
		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView qqName = (TextView) findViewById(R.id.qqName);
		TextView otherlogin_text = (TextView) findViewById(R.id.otherlogin_text);
		ImageView other_type = (ImageView) findViewById(R.id.other_type);
		View telNo_layout = findViewById(R.id.telNo_layout);
		// ToolsUtil.initViews prepares the reusable input layout with its hint, and the EditText
		// inside it is then found by the shared id ed_text.
		ToolsUtil.initViews(mContext,telNo_layout,"输入手机号");
		telNo = (EditText) telNo_layout.findViewById(R.id.ed_text);
		// KEYBOARD_12KEY requests a phone-style keypad while the input type stays raw.
		telNo.setRawInputType(Configuration.KEYBOARD_12KEY);
		TextView otherlogin_register = (TextView) findViewById(R.id.otherlogin_register);

		qqName.setText(NKname);
		if (othertype == 1) {
			other_type.setImageResource(R.drawable.otherloginweibo);
		} else if (othertype == 2) {
			other_type.setImageResource(R.drawable.otherloginweixin);
		}
		otherlogin_register.setOnClickListener(this);

		// The 200 ms delay lets the layout attach before focus is requested and the soft keyboard
		// is shown.
		telNo.postDelayed(new Runnable() {
			@Override
			public void run() {
				telNo.requestFocus();
				ToolsUtil.showSoftKeyboard(mContext,telNo);
			}
		},200);
	}

	private void otherLogin() {
		// Spaces are stripped first, so input typed in groups such as "138 0000 0000" is checked
		// and sent as one unbroken number.
		final String register_username = telNo.getText().toString().replace(" ", "");
		if(!ToolsUtil.isMobile(register_username)){
			DialogUtil.showToast(mContext,"用户名必须是手机号码");
			return;
		}
		// The dialog is shown only when it is not already visible, so repeated taps do not stack
		// dialogs; touching outside it cancels it.
		if (pd != null && !pd.isShowing()) {
			pd = pd.show(mContext, "",true,null);
			pd.setCanceledOnTouchOutside(true);
		}
		// The request token is the MD5Util.md5To32 digest of the mobile number framed by a fixed
		// prefix and suffix, so it changes with every number.
		String signStr = "SIGN_PREFIX_PLACEHOLDER_"+register_username+"_SIGN_SUFFIX_PLACEHOLDER";
		String token = MD5Util.md5To32(signStr);
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("mobile", register_username);
		PostResquest.LogURL("接口", URL.IsNeedRegNew,params,"手机端注册/登录查询注册状态");
		PostResquest StringRequest = new PostResquest(params, Method.POST,URL.IsNeedRegNew, new Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				try {
					// The raw body passes through NetUtil.JSONTokener before parsing; a missing or
					// non-integer result throws into the catch below, which closes the dialog and
					// shows the generic error.
					String JSONTokener = NetUtil.JSONTokener(arg0);
					JSONObject json = new JSONObject(JSONTokener);
					int result = json.getInt("result");
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					// Result 6 asks for confirmation first: only the right button opens the bind
					// screen, always with needPwd true, and the left button only closes the alert.
					if(result==6){
						String errMsg = JsonUtil.getObjValue(json,"errMsg","还未设置登录密码，请设置密码");
						DialogUtil.showAlertWithCallback(mContext, "温馨提醒",errMsg,
								"好的", "取消", new ClickCallback() {
									@Override
									public void leftClick() {
									}
									@Override
									public void rightClick() {
										Intent nextActivity = new Intent(mContext,OtherBindAccount.class);
										nextActivity.putExtra("needPwd",true);
										nextActivity.putExtra("openId",openid);
										nextActivity.putExtra("userName",register_username);
										nextActivity.putExtra("openType",openType);
										nextActivity.putExtra("NKname",NKname);
										nextActivity.putExtra("position",position);
										nextActivity.putExtra("pushClient",pushClient);
										mContext.startActivity(nextActivity);
									}
								});
					}else {
						// Every other result opens the bind screen directly, and only 2 skips the
						// password: result 2 gives needPwd false, while result 1 gives needPwd
						// true.
						boolean needPwd = result!=2;
						Intent nextActivity = new Intent(mContext,OtherBindAccount.class);
						nextActivity.putExtra("needPwd",needPwd);
						nextActivity.putExtra("openId",openid);
						nextActivity.putExtra("userName",register_username);
						nextActivity.putExtra("openType",openType);
						nextActivity.putExtra("NKname",NKname);
						nextActivity.putExtra("position",position);
						nextActivity.putExtra("pushClient",pushClient);
						mContext.startActivity(nextActivity);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					PostResquest.showError(mContext);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				PostResquest.showError(mContext);
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}
		});
		// The request runs on the shared Volley queue, which delivers both listeners on the main
		// thread, so they can touch the dialog and views.
		SCApplication.mQueue.add(StringRequest);
	}

	/**
	 * Both overrides pass 0,0 to overridePendingTransition so this screen closes and starts others
	 * without animation.
	 */
	public void finish(){
		super.finish();
		overridePendingTransition(0,0);//关闭所有动画
	}
	public void startActivity(Intent intent){
		super.startActivity(intent);
		overridePendingTransition(0,0);//关闭所有动画
	}
}
