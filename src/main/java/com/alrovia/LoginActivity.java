/*
 * Shows a login screen and signs the user in by one of four routes that end the same way: account
 * and password, a third-party login run by a separate activity whose result returns through
 * onActivityResult, a guest account keyed by a device UUID, or a re-login fired by a content
 * observer. Each route builds a form map with the position and push-client strings, device and
 * version fields and an MD5 token, then queues a POST on SCApplication.mQueue. A successful reply
 * writes the returned user fields through SharedUtil and into the "user_info" preferences,
 * notifies Config.newDownLoad, calls NetUtil.loginHuanxin, sets RESULT_OK and finishes. The
 * progress dialog pd and the errornum/sameUser pair are shared by these paths.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.Config.Config;
import com.alrovia.bean.UserBean;
import com.alrovia.hudong.ZenlaViaDownloadDialog;
import com.alrovia.tk.util.Constants;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * A single onClick switch serves every tappable view, except the back arrow, which has its own
 * listener.
 */
public class LoginActivity extends Activity implements View.OnClickListener{

	/**
	 * Set to this activity in onCreate before anything else reads it; every callback uses it for
	 * toasts, preferences and the content resolver.
	 */
	private Activity mContext;
	private EditText usernameView, passwordView;
	private ImageView iv_show_pwd;
	/**
	 * Remembers which transformation the eye icon applied last; each tap flips it and swaps the
	 * password field between shown and masked text.
	 */
	private boolean isPwdShow = true;
	private TextView registerView;
	private TextView tv_forget_password;
	private Button loginView;
	/**
	 * Set to true only when no friend id was stored at creation; onResume uses it to decide
	 * whether a stored user id should close this screen.
	 */
	private boolean firstlogin = false;
	private InputMethodManager manager;
	private MyObserver mNewPasswordObserver;
	/**
	 * Filled from SharedUtil in onCreate, with JSON defaults when empty; position is URL-encoded
	 * once there, and every request sends both values as they are.
	 */
	private String position, pushClient;

	/**
	 * Counts failed password logins in a row for the account held in sameUser; when a failure
	 * pushes it to 3, the user is sent to password recovery.
	 */
	private int errornum = 0;
	private String sameUser = "";
	
	private RelativeLayout iv_sina,iv_qq,iv_weixin,iv_niming;
	/**
	 * Created once in onCreate and reused; the password, third-party and observer logins show it
	 * if it is hidden, and their response and error callbacks dismiss it.
	 */
	private MyProgressDialog pd;
	
	/**
	 * Request code for the one-key registration screen; the third-party login screen is started
	 * with the literal 1 instead.
	 */
	private static final int REQUEST_ONEKEY_LOGIN = 30;
	
	@Override
	protected void onDestroy() {
		// The observer is an inner class holding this activity, so it is unregistered here to stop
		// the resolver from calling into a destroyed activity.
		if (mNewPasswordObserver != null) {
			getContentResolver().unregisterContentObserver(mNewPasswordObserver);
		}
		super.onDestroy();
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	// Closes the screen once a non-empty user id is stored, but only on a first login;
    	// otherwise the screen stays even when a user id already exists.
    	if(SharedUtil.getUserId(mContext) != null
				&& !SharedUtil.getUserId(mContext).equals("")){
    		if(firstlogin){
    			finish();
    		}
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Registration returned success: that screen has already signed the user in, so RESULT_OK
	    // is passed on to this screen's caller and the screen closes.
	    if(requestCode==REQUEST_ONEKEY_LOGIN && resultCode==RESULT_OK && data!=null){
	        setResult(RESULT_OK);
	        finish();
	    } else if (requestCode==REQUEST_ONEKEY_LOGIN && resultCode==16 && data!=null ) {
	    		String pswlogin = data.getStringExtra("pswlogin");
	            usernameView.setText(pswlogin);
	            passwordView.postDelayed(new Runnable() {
	                public void run() {
	                    passwordView.setFocusable(true);
	                    passwordView.setFocusableInTouchMode(true);
	                    passwordView.requestFocus();
	                    InputMethodManager inputManager = (InputMethodManager) passwordView.getContext()
	                            .getSystemService(Context.INPUT_METHOD_SERVICE);
	                    inputManager.showSoftInput(passwordView, 0);
	                }
	            }, 100);
	        
	    }else if (requestCode==1 && resultCode==RESULT_OK && data!=null ) {
	    		final String nickname = data.getStringExtra("nickname");
		    	final String openId = data.getStringExtra("openId");
		    	final String openType = data.getStringExtra("openType");
		    	final String unionid = data.getStringExtra("unionid");
		    	if(unionid!=null){
		    		usernameView.post(new Runnable() {
						
						@Override
						public void run() {
							Logger.i("微信登陆", unionid);
						}
					});
		    	} 
		    	// The dialog is shown from a posted runnable, so it appears after onActivityResult
		    	// has returned.
		    	if(pd!=null&&!pd.isShowing()){
		    		iv_qq.post(new Runnable() {
						
						@Override
						public void run() {
							pd = pd.show(mContext, "正在登录请稍后...", true, null);
						}
					});
		    	}
		    	final String qqopenType = openType;
		    	final String qqnickName = nickname;
		    	final String qqopenId = openId;
		    	// The token is the MD5 of "MobileOpenLogin_", the open id, "_", the open type and
		    	// a fixed suffix; the guest login uses the same recipe with the type fixed to "3".
		    	final String qqtoken = MD5Util.md5To32(
						"MobileOpenLogin_" + qqopenId + "_" + openType + "_SALT_PLACEHOLDER");
		    	Map<String, String> params = new HashMap<String, String>();
				params.put("openID", qqopenId);
				params.put("openType", qqopenType);
				params.put("nickName", qqnickName);
				// Third-party accounts send mobile and password empty; only the guest login fills
				// them.
				params.put("mobile", "");
				params.put("password", "");
				params.put("position", position);
				// unionid is added only when the returned extras contain it.
				if(unionid!=null){
					params.put("unionid", unionid);
				}
				params.put("pushClient", pushClient);
				params.put("loginFrom", "8");
				params.put("token", qqtoken);
				// mobileMode comes from the seventh entry (index 6) of ToolsUtil's public
				// parameter list, cast to NameValuePair, so it depends on that list's order.
				params.put("mobileMode", ((NameValuePair) ToolsUtil.getPublicParams(mContext)
						.get(6)).getValue());
				// pushToken is the device UUID, the same value the guest login sends as its
				// openID.
				params.put("pushToken",ToolsUtil.getUUID(mContext));
				params.put("appVesion", ToolsUtil.getVersionName(mContext));
				PostResquest.LogURL("接口",
						"http://app.learning.example/app/UserHandler/UserAccount.ashx?method=MobileOpenLogin",
						params, "第三方登录");
				// Method 1 is POST in Volley's Request.Method numbering.
				SCApplication.mQueue.add(new PostResquest(params,
						1, "http://app.learning.example/app/UserHandler/UserAccount.ashx?method=MobileOpenLogin",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String arg0) {
								String json = NetUtil.JSONTokener(arg0);
								// A null bean means the parser could not build a user from the
								// reply; that falls through to the system-error toast.
								UserBean ub = ParserJson.userOtherParser(json);
								if (ub != null) {
									// run_number 1 means the account is signed in; run_number 0
									// with errCode 2 or 3 means the third-party identity needs the
									// registration screen; every other reply shows a toast.
									if (ub.getRun_number() == 1) {
										SharedUtil.setTourist(mContext, false);
										SharedUtil.setOpenType(mContext, qqopenType);
										SharedUtil.setOpenId(mContext, qqopenId);
										SharedUtil.setUserKey(mContext, ub.getUser_key());
										SharedUtil.setUserId(mContext, ub.getUserId());
										SharedUtil.setTkUserId(mContext, ub.getTkUserid());
										SharedUtil.setNickName(mContext, ub.getNickName());
										SharedUtil.setFriendId(mContext, ub.getFriendId());
										SharedUtil.setHeadPic(mContext, ub.getHeadpic());
										// Clearing this flag and notifying Config.newDownLoad lets
										// observers of that URI reload for the newly signed-in
										// user.
										Constants.DOWNLOADFRAGMENT_REQUESTMYTIKU = false;
										mContext.getContentResolver().notifyChange(  
												Config.newDownLoad, null); 
										// The tk user id is also kept in the "user_info" file
										// under "user_id"; commit writes it synchronously, so it
										// is saved before finish runs.
										SharedPreferences sharedPreferences = mContext.getSharedPreferences("user_info",
												Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = sharedPreferences.edit();
										editor.putString("user_id", ub.getTkUserid());
										editor.commit();
										DialogUtil.showToast(mContext, "登录成功");
										
										NetUtil.loginHuanxin(mContext);
										
										errornum = 0;
										setResult(RESULT_OK);
										finish();
									} else if (ub.getRun_number() == 0) {
										// The errCode 2 and 3 branches send identical extras
										// except "type", which is 0 or 1.
										if (ub.getErrCode() == 2) {
											Intent i = new Intent(LoginActivity.this,OterRegisterActivity.class);
											i.putExtra("openType", qqopenType);
									    	i.putExtra("NKname", qqnickName);
									    	i.putExtra("position", position);
									    	i.putExtra("pushClient", pushClient);
									    	i.putExtra("loginFrom", "8");
									    	i.putExtra("token", qqtoken);
									    	i.putExtra("openid", qqopenId);
									    	// openType must be numeric text here, because
									    	// Integer.parseInt throws NumberFormatException
									    	// otherwise.
									    	i.putExtra("othertype", Integer.parseInt(qqopenType));
									    	i.putExtra("type", 0);
											startActivity(i);
										} else if (ub.getErrCode() == 3){
											Intent i = new Intent(LoginActivity.this,OterRegisterActivity.class);
											i.putExtra("openType", qqopenType);
									    	i.putExtra("NKname", qqnickName);
									    	i.putExtra("position", position);
									    	i.putExtra("pushClient", pushClient);
									    	i.putExtra("loginFrom", "8");
									    	i.putExtra("token", qqtoken);
									    	i.putExtra("openid", qqopenId);
									    	i.putExtra("othertype", Integer.parseInt(qqopenType));
									    	i.putExtra("type", 1);
											startActivity(i);
										} else {
											DialogUtil.showToast(mContext,
													"登录失败");
										}
									} else {
										DialogUtil.showToast(mContext,
												"系统错误,登录失败");
									}
								} else {
									DialogUtil.showToast(mContext,
											"系统错误,登录失败");
								}
								
								// Runs after every branch, including success, where finish has
								// already been called.
								if(pd!=null&&pd.isShowing()){
									pd.dismiss();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError arg0) {
								// A VolleyError can carry a null message, so the log line is
								// written only when one exists.
								if (arg0 != null && arg0.getMessage() != null) {
									Logger.e("LoginActivity", arg0.getMessage());
								}
								PostResquest.showError(mContext);
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
							}
						}));
	    }
	    // The superclass is called for every request code, whether or not a branch above matched.
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.userlogin_layout);

		mContext = this;
		// This manager is kept for hideKeyboard.
		manager = ((InputMethodManager) this
		.getSystemService(Context.INPUT_METHOD_SERVICE));
		position = SharedUtil.getPosition(mContext);
		pushClient = SharedUtil.getPushClient(mContext);
		// With no stored position, a JSON default with zero coordinates and empty place fields is
		// used.
		if (position == null || position.equals("")) {
			position = "{\"longitude\":\"0\",\"latitude\":\"0\",\"country\":\"\",\"province\":\"\",\"city\":\"\",\"countyArea\":\"\",\"street\":\"\"}";
		}
		try {
			// UTF-8 is always supported, so this encode succeeds; the catch only satisfies the
			// checked exception.
			position = URLEncoder.encode(position, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (pushClient == null || pushClient.equals("")) {
			// Unlike position, pushClient is not URL-encoded.
			pushClient = "{\"appleToken\":\"\",\"baiduUserID\":\"\",\"baiduChannelID\":\"\"}";
		}
		pd = new MyProgressDialog(mContext);
		((TextView) findViewById(R.id.top_title)).setText("登录");
		ImageView top_left = (ImageView) findViewById(R.id.top_left);
		top_left.setVisibility(View.VISIBLE);
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		usernameView = (EditText) findViewById(R.id.userlogin_username);
		passwordView = (EditText) findViewById(R.id.userlogin_password);
		registerView = (TextView) findViewById(R.id.userlogin_register);
		tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
		tv_forget_password.setOnClickListener(this);
		loginView = (Button) findViewById(R.id.userlogin_login);
		iv_show_pwd = (ImageView) findViewById(R.id.iv_show_pwd);
		iv_show_pwd.setOnClickListener(this);
		
		iv_sina = (RelativeLayout) findViewById(R.id.iv_sina);
		iv_sina.setOnClickListener(this);
		iv_qq = (RelativeLayout) findViewById(R.id.iv_qq);
		iv_qq.setOnClickListener(this);
		iv_weixin = (RelativeLayout) findViewById(R.id.iv_weixin);
		iv_weixin.setOnClickListener(this);
		iv_niming = (RelativeLayout) findViewById(R.id.iv_niming);
		iv_niming.setOnClickListener(this);
		
		// Hides the guest option while SharedUtil's tourist flag is set; both the guest login and
		// a password login with a mobile-number account set that flag.
		if(SharedUtil.getTourist(mContext)){
			iv_niming.setVisibility(View.GONE);
		}
		
		registerView.setOnClickListener(this);
		loginView.setOnClickListener(this);

		// firstlogin is set from a posted runnable rather than directly, and only when no friend
		// id is stored.
		if((SharedUtil.getFriendId(mContext) == null
				|| SharedUtil.getFriendId(mContext).equals(""))){
			loginView.post(new Runnable() {
				
				@Override
				public void run() {
					firstlogin = true;
				}
			});
		}
		// The Handler is created on the main thread, so onChange runs there; registering with
		// notifyForDescendants true also reports changes to child URIs of Config.newPassword.
		mNewPasswordObserver = new MyObserver(new Handler());
		mContext.getContentResolver().registerContentObserver(Config.newPassword,true, mNewPasswordObserver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userlogin_register:
			Intent intent_register = new Intent(this, OneKeyRegisterActivity.class);
			intent_register.putExtra("LEFT_TITLE", "登录");
			// Started for result so that success or result code 16 returns to onActivityResult.
			startActivityForResult(intent_register,REQUEST_ONEKEY_LOGIN);
			break;
		case R.id.tv_forget_password:
			Intent intentFogetPassword = new Intent(this, PasswordGetBackActivity.class);
			intentFogetPassword.putExtra("LEFT_TITLE", "登录");
			startActivity(intentFogetPassword);
			break;
		case R.id.iv_show_pwd:

			if (!isPwdShow) {
				passwordView
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				iv_show_pwd.setBackgroundResource(R.drawable.show);
				isPwdShow = true;
			} else if (isPwdShow) {
				passwordView
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				iv_show_pwd.setBackgroundResource(R.drawable.unshow);
				isPwdShow = false;
			}

			break;
		case R.id.userlogin_login:

			// Every space is removed from both inputs, so "a b" is sent as "ab".
			String username = String.valueOf(usernameView.getText()).replace(
					" ", "");
			final String password = String.valueOf(passwordView.getText()).replace(
					" ", "");

			// Typing a different account resets the failure counter; sameUser then records the
			// account of this attempt.
			if (!username.equals(sameUser)) {
				errornum = 0;
			}
			sameUser = username;
			// 非空判断
			if (username == null || "".equals(username)) {
				DialogUtil.showToast(mContext, "请输入帐号");
				return;
			} else if (password == null || "".equals(password)) {
				DialogUtil.showToast(mContext, "请输入密码");
				return;
			}
			// Touching outside the dialog closes it, but the queued request still runs and its
			// callbacks still fire.
			if (pd != null && !pd.isShowing()) {
				pd = pd.show(mContext, "正在登录请稍后...", true, null);
				pd.setCanceledOnTouchOutside(true);
			}

			 // The token is the MD5 of "MobileUserLogin_", the account, "_", the password and the
			 // same fixed suffix used by the observer login.
			 final String token = MD5Util.md5To32(
					"MobileUserLogin_" + username + "_" + password + "_SALT_PLACEHOLDER");
			 final String userName = username;
			Map<String, String> params = new HashMap<String, String>();
			params.put("account", username);
			params.put("password", password);
			params.put("position", position);
			params.put("pushClient", pushClient);
			params.put("pushToken",ToolsUtil.getUUID(mContext));
			params.put("appVesion", ToolsUtil.getVersionName(mContext));
			params.put("loginFrom", "8");
			params.put("mobileMode", ((NameValuePair) ToolsUtil.getPublicParams(mContext)
					.get(6)).getValue());
			params.put("token", token);
			PostResquest.LogURL("接口",
					"http://app.learning.example/app/UserHandler/UserAccount.ashx?method=MobileUserLogin",
					params,"手机端登录");
			SCApplication.mQueue.add(new PostResquest(params,
					1, "http://app.learning.example/app/UserHandler/UserAccount.ashx?method=MobileUserLogin",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
							String json = NetUtil.JSONTokener(arg0);
							UserBean bean = ParserJson.userselfParser(json);
							if (bean != null) {
								// Success needs both run_number 1 and a non-empty user_key; a
								// missing key shows a failure toast and stores nothing.
								if (bean.getRun_number() == 1) {
									String user_key = bean.getUser_key();
									if (user_key == null || "".equals(user_key)) {
										DialogUtil.showToast(mContext, "登录失败,请稍后重试");
									} else {
										// Accounts that ToolsUtil.checkMobile accepts set the
										// tourist flag, which hides the guest option the next time
										// this screen opens.
										if (ToolsUtil.checkMobile(userName)) {
											SharedUtil.setTourist(mContext,
													true);
										} else {
											SharedUtil.setTourist(mContext,
													false);
										}
										SharedUtil.setUserName(mContext,
												userName);
										SharedUtil.setUserPassword(mContext,
												password);
										// Open type "-1" marks an account-and-password session, as
										// opposed to the numeric types of third-party and guest
										// logins.
										SharedUtil.setOpenType(mContext, "-1");
										SharedUtil
												.setUserKey(mContext, user_key);
										SharedUtil.setUserId(mContext,
												bean.getUserId());
										SharedUtil.setTkUserId(mContext,
												bean.getTkUserid());
										SharedUtil.setNickName(mContext,
												bean.getNickName());
										SharedUtil.setFriendId(mContext,
												bean.getFriendId());
										SharedUtil.setHeadPic(mContext,
												bean.getHeadpic());
										Constants.DOWNLOADFRAGMENT_REQUESTMYTIKU = false;
										mContext.getContentResolver().notifyChange(
												Config.newDownLoad, null); 
										// A login URL is handled only when the reply has a
										// non-empty one: observers of Config.newLoginUrl are
										// notified and the URL is stored.
										if(bean.getUrl()!=null&&!bean.getUrl().equals("")){
											mContext.getContentResolver().notifyChange(  
													Config.newLoginUrl, null); 
											SharedUtil.setLoginUrl(mContext, bean.getUrl());
										}
										SharedPreferences sharedPreferences = mContext.getSharedPreferences("user_info",
												Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = sharedPreferences.edit();
										editor.putString("user_id", bean.getTkUserid());
										editor.commit();
										hideKeyboard();
										DialogUtil.showToast(mContext, "登录成功");
										NetUtil.loginHuanxin(mContext);
										
										errornum = 0;
										setResult(RESULT_OK);
										finish();
									}
								} else {
									// Example: three failing replies for "abc" raise errornum to
									// 1, 2, then 3; at 3 the recovery screen opens and the method
									// returns early after dismissing the dialog. If a click for
									// another account has changed sameUser in the meantime, the
									// count restarts at 0.
									if(sameUser.equals(userName)){
										errornum++;
									}else{
										 errornum = 0;
									}
									if(errornum > 2){
										Intent intent = new Intent(LoginActivity.this, PasswordGetBackActivity.class);
										intent.putExtra("LEFT_TITLE", "登录");
										startActivity(intent);
										DialogUtil.showToast(mContext, "连续错误3次，建议尝试找回密码");
										if (pd != null && pd.isShowing()) {
											pd.dismiss();
										}
										return;
									}
									DialogUtil.showToast(mContext, "账号或密码错误");

								}
							} else {
								DialogUtil
										.showToast(mContext, "登录失败，请稍后重试");
							}
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							if (arg0 != null && arg0.getMessage() != null) {
								Logger.e("LoginActivity", arg0.getMessage());
							}
							PostResquest.showError(mContext);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}
					}));
			break;
		case R.id.iv_niming://匿名登陆
			TouristLogin();
			break;
		case R.id.iv_weixin://微信登陆
			onClickLogin("weixin");
			break;
		case R.id.iv_qq://QQ登陆
			onClickLogin("qq");
			break;
		case R.id.iv_sina://微博登陆
			onClickLogin("sina");
			break;

		default:
			break;
		}
	}
	
	//游客登陆
	private void TouristLogin(){
		// The guest account uses one ToolsUtil.getMobileStr value as nickname, mobile and
		// password, and the device UUID as openID, with open type "3".
		final String mobile = ToolsUtil.getMobileStr();
		final String qqnickName = mobile;
		final String qqopenId = ToolsUtil.getUUID(mContext);
		final String qqtoken = MD5Util.md5To32("MobileOpenLogin_" + qqopenId + "_3_SALT_PLACEHOLDER");
		Map<String, String> params = new HashMap<String, String>();
		params.put("openID", qqopenId);
		params.put("openType", "3");
		params.put("nickName", qqnickName);
		params.put("mobile", mobile);
		params.put("password", mobile);
		params.put("position", position);
		params.put("pushClient", pushClient);
		params.put("loginFrom", "8");
		params.put("token", qqtoken);
		// Unlike the other routes, mobileMode here comes from ToolsUtil.getPhoneType rather than
		// the public parameter list.
		params.put("mobileMode", ToolsUtil.getPhoneType());
		params.put("pushToken",ToolsUtil.getUUID(mContext));
		params.put("appVesion", ToolsUtil.getVersionName(mContext));
		PostResquest.LogURL("接口",
				"http://app.learning.example/app/UserHandler/UserAccount.ashx?method=MobileOpenLogin",
				params, "自动注册游客账号");
		SCApplication.mQueue.add(new PostResquest(params,
				1, "http://app.learning.example/app/UserHandler/UserAccount.ashx?method=MobileOpenLogin",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						String json = NetUtil.JSONTokener(arg0);
						UserBean ub = ParserJson.userOtherParser(json);
						// Only run_number 1 counts as success; any other reply, including a null
						// bean, shows one failure toast. This route never shows pd, so there is no
						// dialog to dismiss.
						if (ub != null
								&& ub.getRun_number() == 1) {
							// The tourist flag and open type "3" are what hide the guest option on
							// later visits.
							SharedUtil.setTourist(mContext, true);
							SharedUtil.setOpenType(mContext, "3");
							SharedUtil.setOpenId(mContext, qqopenId);
							SharedUtil.setUserKey(
									mContext, ub.getUser_key());
							SharedUtil.setUserId(mContext,
									ub.getUserId());
							SharedUtil.setTkUserId(mContext,
									ub.getTkUserid());
							SharedUtil.setNickName(mContext,
									ub.getNickName());
							SharedUtil.setFriendId(mContext,
									ub.getFriendId());
							SharedUtil.setHeadPic(mContext,
									ub.getHeadpic());
							mContext.getContentResolver().notifyChange(  
									Config.newDownLoad, null); 
							SharedPreferences sharedPreferences = mContext.getSharedPreferences("user_info",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("user_id", ub.getTkUserid());
							editor.commit();
							Logger.i("TouristLogin", "游客"+ub.getNickName()+"登录成功");
							
							NetUtil.loginHuanxin(mContext);
							
							setResult(RESULT_OK);
							finish();
						} else {
							DialogUtil
							.showToast(mContext, "登录失败，请稍后重试");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Only the shared error display runs; the error is not logged here.
						PostResquest.showError(mContext);
						
					}
				}));
	}
	
	/**
	 * 根据type进行各种方式登陆
	 * @param type
	 */
	private void onClickLogin(final String type){
			// Third-party login needs the helper package named here. While SharedUtil.getinstall
			// returns "" for it, a download dialog is shown instead, and its install-complete
			// callback calls onClickLogin again with the same type, which repeats this check.
			// Otherwise com.alrovia.share.OtherLoginActivity is started by class name with
			// "logintype" and request code 1, and onActivityResult handles its reply.
			String installapk3 = "com.alrovia.share";
			if (SharedUtil.getinstall(mContext, installapk3).equals("")) {
				final ZenlaViaDownloadDialog alert = new ZenlaViaDownloadDialog(mContext, R.style.DataDialog,
						"书苑电子书拍照插件",installapk3,new ZenlaViaDownloadDialog.InstallCompleteListener() {
							@Override
							public void onClick(View view) {
								if (view == ZenlaViaDownloadDialog.tv_install_complete) {
									onClickLogin(type);
								}
							}
						});

				alert.show();

				return;
			} else {
				SharedUtil.getupdate(mContext, installapk3).equals("0");
			}
			Intent intent3 = new Intent();
			// The class name is resolved against this application's package, so that activity must
			// be declared in this app.
			intent3.setClassName(mContext.getApplicationContext(),
					"com.alrovia.share.OtherLoginActivity");
			intent3.putExtra("logintype", type);
			startActivityForResult(intent3, 1);
			
	}
	
	/**
	 * Does nothing when the window's soft input mode is exactly SOFT_INPUT_STATE_HIDDEN or when no
	 * view has focus; otherwise it hides the keyboard using the manager set in onCreate.
	 */
	public void hideKeyboard() {// 隐藏键盘
 		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
 			if (getCurrentFocus() != null)
 				manager.hideSoftInputFromWindow(getCurrentFocus()
 						.getWindowToken(),
 						InputMethodManager.HIDE_NOT_ALWAYS);
 		}
 	}

	/**
	 * Re-runs the account-and-password login whenever Config.newPassword or a child URI changes,
	 * using the credentials stored through SharedUtil's new-user fields.
	 */
	class MyObserver extends ContentObserver {

		public MyObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			try {
				final String userName = SharedUtil.getNewUser(mContext);
				final String password = SharedUtil.getNewPwd(mContext);
				// Both values only need to be non-null, so empty strings still send a request.
				if (userName != null && password != null) {
					if (pd != null && !pd.isShowing()) {
						pd = pd.show(mContext, "正在重新登录请稍后...", true, null);
						pd.setCanceledOnTouchOutside(true);
					}
					 final String token = MD5Util.md5To32(
								"MobileUserLogin_" + userName + "_" + password + "_SALT_PLACEHOLDER");
					 
					Map<String, String> params = new HashMap<String, String>();
					params.put("account", userName);
					params.put("password", password);
					params.put("position", position);
					params.put("pushClient", pushClient);
					params.put("loginFrom", "8");
					params.put("pushToken",ToolsUtil.getUUID(mContext));
					params.put("appVesion", ToolsUtil.getVersionName(mContext));
					params.put("mobileMode", ((NameValuePair) ToolsUtil.getPublicParams(mContext)
							.get(6)).getValue());
					params.put("token", token);
					SCApplication.mQueue.add(new PostResquest(params, 1,
							"http://app.learning.example/app/UserHandler/UserAccount.ashx?method=MobileUserLogin",
							new Response.Listener<String>() {
						
						@Override
						public void onResponse(String arg0) {
							String json = NetUtil.JSONTokener(arg0);
							UserBean bean = ParserJson.userselfParser(json);
							if (bean != null) {
								// Same success handling as the password login, but failures show
								// an auto-login toast, errornum is not counted up, and a login URL
								// in the reply is ignored.
								if (bean.getRun_number() == 1) {
									String user_key = bean.getUser_key();
									if (user_key == null || "".equals(user_key)) {
										DialogUtil.showToast(mContext, "登录失败,请稍后重试");
									} else {
										if (ToolsUtil.checkMobile(userName)) {
											SharedUtil.setTourist(mContext, true);
										} else {
											SharedUtil.setTourist(mContext, false);
										}
										SharedUtil.setUserName(mContext, userName);
										SharedUtil.setUserPassword(mContext, password);
										SharedUtil.setOpenType(mContext, "-1");
										SharedUtil.setUserKey(mContext, user_key);
										SharedUtil.setUserId(mContext, bean.getUserId());
										SharedUtil.setTkUserId(mContext, bean.getTkUserid());
										SharedUtil.setNickName(mContext, bean.getNickName());
										SharedUtil.setFriendId(mContext, bean.getFriendId());
										SharedUtil.setHeadPic(mContext,bean.getHeadpic());

										Constants.DOWNLOADFRAGMENT_REQUESTMYTIKU = false;
										mContext.getContentResolver().notifyChange(Config.newDownLoad, null); 
										SharedPreferences sharedPreferences = mContext.getSharedPreferences("user_info",
												Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = sharedPreferences.edit();
										editor.putString("user_id", bean.getTkUserid());
										editor.commit();
										
										hideKeyboard();
										DialogUtil.showToast(mContext, "登录成功");
										NetUtil.loginHuanxin(mContext);
										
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
						public void onErrorResponse(VolleyError arg0) {
							if (arg0 != null && arg0.getMessage() != null) {
								Logger.e("LoginActivity", arg0.getMessage());
							}
							PostResquest.showError(mContext);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}
					}));
				}
			} catch (Exception e) {
				// An exception thrown while reading the credentials or building the request is
				// printed and does not escape onChange; the callbacks run later, outside this try.
				e.printStackTrace();
			}
		}
	}

}
