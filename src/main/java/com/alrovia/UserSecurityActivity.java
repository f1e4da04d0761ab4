/*
 * Password-entry screen for an already chosen account. It shows the user name passed in the
 * intent, focuses the password field with the soft keyboard, and on submit posts a login request
 * through the Volley queue. A successful reply stores the returned identity fields through
 * SharedUtil and shared preferences, notifies a content URI, sets RESULT_OK and closes. Three or
 * more consecutive wrong-password replies open PasswordResetActivity instead. onCreate must
 * prepare position and pushClient before either login path runs, since both request builders read
 * them, and a "sc_new_password" change re-runs the login from stored new credentials.
 */
package com.alrovia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.bean.UserBean;
import com.alrovia.listener.ChangeListener;
import com.alrovia.myview.CustomRelativeLayout;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.util.Constants;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 输入密码页面
 *
 */
public class UserSecurityActivity extends BasePermissionActivity implements
		View.OnClickListener,ChangeListener {
	private EditText passwordView;
	private TextView userlogin_config;
	private MyProgressDialog pd;
	private String userName;
	/**
	 * Set only when no friend id was stored at creation; onResume then closes the screen as soon
	 * as a user id exists.
	 */
	private boolean isUserEmpty;
	/**
	 * Counts consecutive wrong-password replies in userLogin and is reset to 0 on success; any
	 * value above 2 redirects to password reset.
	 */
	private int errornum = 0;
	/**
	 * URL-encoded JSON location sent with every login request, prepared once in onCreate.
	 */
	private String position;
	/**
	 * Fixed JSON with empty token fields, sent unchanged as pushClient by both login paths.
	 */
	private String pushClient;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToolsUtil.setColor(getWindow(), -1755337);
		pd = new MyProgressDialog(mContext);
		userName=getIntent().getStringExtra("userName");
		position = SharedUtil.getPosition(mContext);
		// With no stored position, a default JSON with zero coordinates and empty address fields
		// is used, so the request always carries a position.
		if (TextUtils.isEmpty(position)) {
			position = "{\"longitude\":\"0\",\"latitude\":\"0\",\"country\":\"\",\"province\":\"\",\"city\":\"\",\"countyArea\":\"\",\"street\":\"\"}";
		}
		try {
			// Encoded because the value travels as a request parameter; if encoding throws, the
			// raw JSON stays in position.
			position = URLEncoder.encode(position, "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		pushClient = "{\"appleToken\":\"\",\"baiduUserID\":\"\",\"baiduChannelID\":\"\"}";
		setContentView(R.layout.activity_usersecurity_new);
		initViews();
		// Binds a content observer under the same key that onChange handles, so a new-password
		// notification leads to AutoLogin.
		bindContentObserver(this, "sc_new_password");
	}

	private void initViews() {
		ImageView iselect = (ImageView) findViewById(R.id.iv_background);
		iselect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		RelativeLayout rl_password = (RelativeLayout) findViewById(R.id.rl_password);
		ToolsUtil.initViews(mContext, rl_password, "请输入密码");
		passwordView = (EditText) rl_password.findViewById(R.id.ed_text);
		TextView tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_mobile.setText(userName);
		TextView tv_change_user = (TextView)findViewById(R.id.tv_change_user);
		tv_change_user.setOnClickListener(this);
		TextView tv_forget_password = (TextView)findViewById(R.id.tv_forget_password);
		tv_forget_password.setOnClickListener(this);
		// The flag is set inside a posted Runnable, so it becomes true after the current
		// message-queue work rather than during initViews.
		if (TextUtils.isEmpty(SharedUtil.getFriendId(mContext))) {
			passwordView.post(new Runnable() {
				@Override
				public void run() {
					isUserEmpty = true;
				}
			});
		}
		// Delayed by 100 ms so the field is laid out and focusable before the keyboard is
		// requested for it.
		passwordView.postDelayed(new Runnable() {

			@Override
			public void run() {
				passwordView.setFocusable(true);
				passwordView.setFocusableInTouchMode(true);
				passwordView.requestFocus();
				InputMethodManager manager = (InputMethodManager) passwordView
						.getContext().getSystemService(INPUT_METHOD_SERVICE);
				manager.showSoftInput(passwordView, 0);
				
			}
		}, 100);
		passwordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// The keyboard's Done action acts like tapping the login button, going
						// through onClick into userLogin; other actions are left to the default
						// handling.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							userlogin_config.performClick();
							return true;
						}
						return false;
					}
				});

		View ll_regist = findViewById(R.id.ll_regist);
		// Touches on this area hide the keyboard and are consumed by returning true.
		ll_regist.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ToolsUtil.hideSoftKeyboard(mContext, passwordView);
				return true;
			}
		});

		userlogin_config = ((TextView) findViewById(R.id.userlogin_config));
		userlogin_config.setOnClickListener(this);
		CustomRelativeLayout rl_main_view = (CustomRelativeLayout)findViewById(R.id.rl_main_view);
		// Hands ll_regist and the login button to the custom layout's soft-input adjustment.
		rl_main_view.setAutoAdjustSoftInputChange(ll_regist,userlogin_config);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			// Reports CHANGE_USER as the result and closes without attempting a login.
			case R.id.tv_change_user:
				setResult(Request_Result_Code.CHANGE_USER);
				finish();
				break;
			case R.id.userlogin_config:
				userLogin();
				break;
			// Opens password reset for the same user name while this screen stays on the back
			// stack.
			case R.id.tv_forget_password:
				Intent intent = new Intent(mContext,PasswordResetActivity.class);
				intent.putExtra("userName",userName);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onChange(String name){
		// Only the "sc_new_password" key is handled; any other name is ignored.
		switch (name){
			//新密码刷新,取出账户密码进行一次新的登录
			case "sc_new_password":
				AutoLogin();
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the screen when a user id is now stored and no friend id existed at creation, for
		// example after a login completed while this screen was in the background.
		if (!TextUtils.isEmpty(SharedUtil.getUserId(mContext)) && isUserEmpty) {
			finish();
			return;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Transitions are disabled on both finish and startActivity, so screens switch without
		// animation.
		mContext.overridePendingTransition(0, 0);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(0, 0);
	}

	private void userLogin() {
		// String.valueOf never returns null, so the empty check below is the only guard on the
		// account name.
		final String username = String.valueOf(userName);
		// Spaces are stripped before validation and hashing, so "ab c1" is checked, hashed and
		// sent as "abc1".
		final String password = String.valueOf(passwordView.getText()).replace(
				" ", "");
		if (TextUtils.isEmpty(username)) {
			DialogUtil.showToast(mContext, "请输入帐号");
			return;
		}
		// A true result from isPwdSimple stops here, before any dialog or request.
		if (ToolsUtil.isPwdSimple(mContext, password))
			return;
		// A new dialog replaces pd only when none is showing, so repeated taps do not stack
		// dialogs; pd is never null here because onCreate creates it.
		if (pd != null && !pd.isShowing()) {
			pd = MyProgressDialog.show(mContext, "正在登录请稍后...", true, null);
			pd.setCanceledOnTouchOutside(true);
		}

		// The token is an MD5 of a fixed prefix, the account, the stripped password and a fixed
		// suffix joined with underscores, so it must be built from the same values put in params.
		String token = MD5Util.md5To32("MobileUserLogin_" + username + "_" + password + "_scxuexi");
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", username);
		params.put("password", password);
		params.put("position", position);
		params.put("pushClient", pushClient);
		params.put("pushToken", ToolsUtil.getUUID(mContext));
		params.put("appVesion", ToolsUtil.getVersionName(mContext));
		// loginFrom is "14" on tablets and "8" otherwise.
		params.put("loginFrom", DensityUtil.isPad(mContext)?"14":"8");
		List<NameValuePair> pp = ToolsUtil.getPublicParams(mContext);
		// Reads index 6 of the public parameter list, so that list must hold at least seven
		// entries or get throws.
		params.put("mobileMode", pp.get(6).getValue());
		params.put("token", token);
		PostResquest.LogURL("接口",URL.MobileUserLogin,params,"手机端登录");

			PostResquest postRequest = new PostResquest(params, Request.Method.POST, URL.MobileUserLogin, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						UserBean userBean = ParserJson.userselfParser(NetUtil.JSONTokener(response));
						if (userBean != null) {
							// A run_number of 1 marks success; any other value from a parsed reply
							// is treated as a wrong password.
							if (userBean.getRun_number() == 1) {
								String user_key = userBean.getUser_key();
								// A success reply without a user key is still reported as a
								// failure, and nothing is stored.
								if(user_key==null||"".equals(user_key)==true){
									DialogUtil.showToast(mContext,"登录失败,请稍后重试");
								}else {
									// Account names that pass checkMobile set the tourist flag;
									// other names clear it.
									boolean logintype = ToolsUtil.checkMobile(username);
									if(logintype){
										//手机
										SharedUtil.setTourist(mContext,true);
									}else{
										//账号
										SharedUtil.setTourist(mContext,false);
									}
									SharedUtil.setUserName(mContext,username);
									SharedUtil.setUserPassword(mContext,password);
									SharedUtil.setOpenType(mContext,"-1");
									SharedUtil.setUserKey(mContext, user_key);
									SharedUtil.setUserId(mContext, userBean.getUserId());
									SharedUtil.setTkUserId(mContext, userBean.getTkUserid());
									SharedUtil.setNickName(mContext,userBean.getNickName());
									SharedUtil.setFriendId(mContext,userBean.getFriendId());
									SharedUtil.setHeadPic(mContext,userBean.getHeadpic());
									// Clears the download flag and notifies the "sc_new_download"
									// URI so its observers see the new login.
									Constants.DOWNLOADFRAGMENT_REQUESTMYTIKU = false;
									mContext.getContentResolver()
											.notifyChange(MyContentProvider.getUri("sc_new_download"), null);

									SharedPreferences.Editor mEditor = mContext
											.getSharedPreferences("user_info",
													Context.MODE_PRIVATE).edit();
									// The tk user id is also written to the "user_info"
									// preferences file; commit writes it synchronously.
									mEditor.putString("user_id", userBean.getTkUserid());
									mEditor.commit();
									ToolsUtil.hideSoftKeyboard(mContext,
											passwordView);
									DialogUtil.showToast(mContext, "已登录，欢迎回来！");
									NetUtil.loginHuanxin(mContext);
									ToolsUtil.checkAccountCancel(mContext);
									errornum = 0;
									setResult(RESULT_OK);
									finish();
								}
							}else{
								errornum++;
								// On the third consecutive failure (errornum 3) the dialog is
								// dismissed here because the early return skips the shared dismiss
								// below.
								if(errornum>2){
									if (pd != null && pd.isShowing()) {
										pd.dismiss();
									}
									//错误次数多余二次前往找回密码
									Intent intent = new Intent(mContext,PasswordResetActivity.class);
									intent.putExtra("LEFT_TITLE","登录");
									intent.putExtra("userName",userName);
									startActivity(intent);
									DialogUtil.showToast(mContext, "连续错误3次，建议尝试找回密码");
									return;
								}
								DialogUtil.showToast(mContext, "密码错误");
							}
						} else {
							DialogUtil.showToast(mContext, "登录失败，请稍后重试");
						}
						// Reached on every path except the redirect, so the dialog closes after
						// success, a wrong password or an unparsable reply.
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PostResquest.showError(mContext);
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					}
				}
			);
			SCApplication.mQueue.add(postRequest);

	}

	/**
	 * Repeats the login flow with the credentials SharedUtil holds as the new user and password,
	 * skipping input checks and space stripping; any exception while building the request is
	 * caught and printed.
	 */
	private void AutoLogin() {
		try{
			// Shadows the userName field, so the token, params and response handler all use the
			// stored new account.
			final String userName = SharedUtil.getNewUser(mContext);
			final String password = SharedUtil.getNewPwd(mContext);
			// Missing stored credentials end the attempt silently, before any dialog appears.
			if(userName==null||password==null){
				return;
			}
			if (pd != null && !pd.isShowing()) {
				pd = MyProgressDialog.show(mContext, "正在重新登录请稍后...", true, null);
				pd.setCanceledOnTouchOutside(true);
			}

			String token = MD5Util.md5To32("MobileUserLogin_" + userName + "_" + password + "_scxuexi");
			Map<String, String> params = new HashMap<String, String>();
			params.put("account", userName);
			params.put("password", password);
			params.put("position", position);
			params.put("pushClient", pushClient);
			params.put("loginFrom", DensityUtil.isPad(mContext)?"14":"8");
			params.put("pushToken", ToolsUtil.getUUID(mContext));
			params.put("appVesion", ToolsUtil.getVersionName(mContext));
			List<NameValuePair> pp = ToolsUtil.getPublicParams(mContext);
			params.put("mobileMode", pp.get(6).getValue());
			params.put("token", token);
			PostResquest postRequest = new PostResquest(params,
					Request.Method.POST, URL.MobileUserLogin,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							UserBean userBean = ParserJson.userselfParser(NetUtil.JSONTokener(response));
							if (userBean != null) {
								// Unlike userLogin, a failed reply here leaves errornum unchanged
								// and never redirects to password reset.
								if (userBean.getRun_number() == 1) {
									String user_key = userBean.getUser_key();
									if(user_key==null||"".equals(user_key)){
										DialogUtil.showToast(mContext,"登录失败,请稍后重试");
									}else {
										boolean logintype = ToolsUtil.checkMobile(userName);
										if(logintype){
											//手机
											SharedUtil.setTourist(mContext,true);
										}else{
											//账号
											SharedUtil.setTourist(mContext,false);
										}
										SharedUtil.setUserName(mContext,userName);
										SharedUtil.setUserPassword(mContext,password);
										SharedUtil.setOpenType(mContext,"-1");
										SharedUtil.setUserKey(mContext, user_key);
										SharedUtil.setUserId(mContext, userBean.getUserId());
										SharedUtil.setTkUserId(mContext, userBean.getTkUserid());
										SharedUtil.setNickName(mContext,userBean.getNickName());
										SharedUtil.setFriendId(mContext,userBean.getFriendId());
										SharedUtil.setHeadPic(mContext,userBean.getHeadpic());
										Constants.DOWNLOADFRAGMENT_REQUESTMYTIKU = false;
										mContext.getContentResolver()
												.notifyChange(MyContentProvider.getUri("sc_new_download"), null);

										SharedPreferences.Editor mEditor = mContext
												.getSharedPreferences("user_info",
														Context.MODE_PRIVATE).edit();
										mEditor.putString("user_id", userBean.getTkUserid());
										mEditor.commit();
										ToolsUtil.hideSoftKeyboard(mContext,
												passwordView);
										DialogUtil.showToast(mContext, "已登录，欢迎回来！");
										NetUtil.loginHuanxin(mContext);
										ToolsUtil.checkAccountCancel(mContext);
										errornum = 0;
										setResult(RESULT_OK);
										finish();
								}
								} else {
									DialogUtil.showToast(mContext, "自动登录失败，请稍后重试");
								}
							} else {
								DialogUtil.showToast(mContext, "自动登录失败，请稍后重试");
							}
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Error text is logged only when present; the generic network message
							// is shown either way.
							if (error != null && error.getMessage() != null) {
								Logger.e(mContext.getClass().getName(),
										error.getMessage());
							}
							PostResquest.showError(mContext);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}
					});
			SCApplication.mQueue.add(postRequest);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
