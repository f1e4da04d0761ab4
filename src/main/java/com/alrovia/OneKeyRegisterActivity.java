/*
 * Drives the sign-in screen: a phone-number field, third-party buttons, a guest button and a
 * one-tap login offered through UMVerifyTools. Each path needs the agreement box ticked, except
 * guest login and the one-tap launch. The phone path asks the server for the number's state, then
 * chains to code, password or reset screens that report back through onActivityResult. The
 * third-party, guest and automatic logins post to the server, save the returned user fields
 * through SharedUtil, then finish with RESULT_OK. The fields position, pushClient and isUserEmpty
 * are set once in onCreate and initViews and reused by every request and exit path.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.alrovia.bean.UserBean;
import com.alrovia.listener.ChangeListener;
import com.alrovia.myview.CustomRelativeLayout;
import com.alrovia.newshare.OtherLoginActivity;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.util.Constants;
import com.alrovia.util.AnimationTools;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.UMVerifyTools;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 一键登录注册
 *
 */
public class OneKeyRegisterActivity extends BasePermissionActivity implements OnClickListener, ChangeListener {

	/**
	 * Inner EditText of the phone layout, found through the ed_text id; its text is read with
	 * spaces stripped by the phone checks.
	 */
	private EditText userRegister_username;
	private TextView userlogin_register;

	/**
	 * Agreement box; checkNeedRegNew and OnThirdLogin refuse to continue until it is ticked.
	 */
	private CheckBox cb_select_agree;
	/**
	 * Shared progress dialog; each request path reassigns it from pd.show and dismisses it in both
	 * the response and error listeners.
	 */
	private MyProgressDialog pd;

	/**
	 * Entry to the one-tap login; hidden while UMVerifyTools.isAvailable() is not positive, and
	 * shown again by the sc_um_sdk_change action.
	 */
	private View tv_switch;
	/**
	 * Set only when the one-tap login was launched from onCreate, so a token timeout or SDK change
	 * relaunches it only in that case.
	 */
	private boolean isVerifyFirst;
	/**
	 * Row that shakes when an action is tried without the agreement box ticked.
	 */
	private View shakeView;

	/**
	 * Decided in initViews from an empty friend id; when true, successful logins also open
	 * MainActivity before finishing, and the guest button is shown.
	 */
	private boolean isUserEmpty; //当前是否属于未登录过的状态

	/**
	 * Request fields sent with every login; position holds URL-encoded JSON and pushClient holds
	 * JSON with empty fields.
	 */
	private String pushClient, position;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToolsUtil.setColor(getWindow(), 0xffe53737);

		pd = new MyProgressDialog(mContext);

		//注销状态判断
		boolean isCancelled = getIntent().getBooleanExtra("isCancelled", false);
		// Both callbacks are empty, so the notice only informs; the masked number comes from
		// SharedUtil.getUserNameHideMoblie.
		if (isCancelled) {
			String mobile = getIntent().getStringExtra("mobile");
			DialogUtil.showAlertWithCallback(mContext, "注销通知",
					"您的账号" + SharedUtil.getUserNameHideMoblie(mContext, mobile, false) + "已完成注销，感谢您的使用，期待下次与您再见。",
					"我知道了", "", new ClickCallback() {
						@Override
						public void leftClick() {
						}

						@Override
						public void rightClick() {
						}
					});
		}
		//设备下线判断
		boolean isoffLine = getIntent().getBooleanExtra("isoffLine", false);
		if (isoffLine) {
			String device = getIntent().getStringExtra("device");
			String time = getIntent().getStringExtra("time");
			// The dialog's rightClick refills the phone field; that field is assigned in initViews
			// below, which has run by the time the user can tap the dialog.
			DialogUtil.showAlertWithCallback(mContext, "下线通知",
					"您的账号于" + time + "在另一台" + device + "上登录，您已被强制下线。如非本人操作，则密码可能已泄露，建议重新登录后修改密码。",
					"我知道了", "", new ClickCallback() {
						@Override
						public void leftClick() {
						}

						@Override
						public void rightClick() {
							//返回当前输入框，回填手机号
							String mobile = getIntent().getStringExtra("mobile");
							userRegister_username.setText(mobile);
						}
					});
		}
		// The one-tap login is launched automatically only when no cancel or offline notice is
		// shown, and only when isAvailable() returns exactly 1.
		if (!isCancelled && !isoffLine) {
			//友盟一键登录判断
			if (UMVerifyTools.isAvailable() == 1) {
				isVerifyFirst = true;
				UMVerifyTools.goLogin(mContext);
			}
		}

		position = SharedUtil.getPosition(mContext);
		// Without a stored position, a JSON object with zero coordinates and empty place fields is
		// used, so the server always gets the same keys.
		if (TextUtils.isEmpty(position)) {
			position = "{\"longitude\":\"0\",\"latitude\":\"0\",\"country\":\"\",\"province\":\"\",\"city\":\"\",\"countyArea\":\"\",\"street\":\"\"}";
		}
		try {
			// Encoded once here and sent as is by every request and passed on to
			// OterRegisterActivity; if encoding throws, the raw JSON is kept.
			position = URLEncoder.encode(position, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pushClient = "{\"appleToken\":\"\",\"baiduUserID\":\"\",\"baiduChannelID\":\"\"}";

		// The layout must be set before initViews, since every findViewById there reads from it.
		setContentView(R.layout.onekey_register_new);
		initViews();

		//注册内容观察者
		bindContentObserver(this, "sc_new_password", "sc_um_token_timeout", "sc_um_sdk_change");
	}

	private void initViews() {
		ImageView iv_background = findViewById(R.id.iv_background);
		// An empty friend id marks a device with no saved login; the back tap target is then made
		// invisible.
		isUserEmpty = TextUtils.isEmpty(SharedUtil.getFriendId(mContext));
		if (isUserEmpty) {
			iv_background.setVisibility(View.INVISIBLE);
		}
		iv_background.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_switch = findViewById(R.id.tv_switch);
		// Values 0 or below hide the switch; any positive value keeps it, but only 1 triggers the
		// automatic launch in onCreate.
		if (UMVerifyTools.isAvailable() <= 0) {
			tv_switch.setVisibility(View.GONE);
		}
		tv_switch.setOnClickListener(new OnClickListener() { //切换到其他登录方式
			@Override
			public void onClick(View v) {
				UMVerifyTools.goLogin(mContext);
			}
		});

		shakeView = findViewById(R.id.ll_select_agree);
		cb_select_agree = findViewById(R.id.cb_select_agree);
		// Always starts unticked, so each visit needs a fresh tick; the change listener does
		// nothing, and the box is only read on click.
		cb_select_agree.setChecked(false);
		cb_select_agree.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			}
		});

		TextView tv_agreement = findViewById(R.id.tv_agreement);
		String msg = getResources().getString(R.string.agreement);
		// The span ends are the start index plus 6 and plus 4, the character counts of the two
		// searched phrases, so the string resource must contain both phrases exactly.
		int UserStart = msg.indexOf("用户注册协议");
		int PrivateStart = msg.indexOf("隐私协议");
		SpannableString ss = new SpannableString(msg);
		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				Intent intent = new Intent(mContext, BookWebActivity.class);
				intent.putExtra("title", "学友用户注册协议");
				intent.putExtra("url", URL.BaseInterface_XueXi_Short + "/regxieyi"); //用户注册协议
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivity(intent);
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(0xff5c85ad);
				ds.setUnderlineText(false);
				ds.clearShadowLayer();
			}
		}, UserStart, UserStart + 6, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				Intent intent = new Intent(mContext, BookWebActivity.class);
				intent.putExtra("title", "用户隐私保护协议");
				intent.putExtra("url", URL.BaseInterface_XueXi_Short + "/yinsixy"); //隐私政策协议
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivity(intent);
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(0xff5c85ad);
				ds.setUnderlineText(false);
				ds.clearShadowLayer();
			}
		}, PrivateStart, PrivateStart + 4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_agreement.setText(ss);
		// Without LinkMovementMethod the clickable spans would draw but not receive taps.
		tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());

		RelativeLayout userRegister_username_layout = findViewById(R.id.userRegister_username_layout);
		// ToolsUtil.initViews sets up the shared input layout with its hint; the EditText is then
		// found inside that layout by its ed_text id.
		ToolsUtil.initViews(mContext, userRegister_username_layout, "请输入手机号");
		userRegister_username = userRegister_username_layout.findViewById(R.id.ed_text);
		// Phone input type brings up the numeric keypad.
		userRegister_username.setInputType(InputType.TYPE_CLASS_PHONE);

		findViewById(R.id.iv_sina).setOnClickListener(this);
		findViewById(R.id.iv_qq).setOnClickListener(this);
		findViewById(R.id.iv_weixin).setOnClickListener(this);
		View tv_niming = findViewById(R.id.tv_niming);
		tv_niming.setOnClickListener(this);
		// The guest button is offered only when no user has logged in on this device.
		if (isUserEmpty) {
			tv_niming.setVisibility(View.VISIBLE);
		} else {
			tv_niming.setVisibility(View.GONE);
		}

		userlogin_register = findViewById(R.id.userlogin_register);
		userlogin_register.setOnClickListener(this);

		View ll_regist = findViewById(R.id.ll_regist);
		// Returning true consumes every touch on this area after hiding the keyboard.
		ll_regist.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ToolsUtil.hideSoftKeyboard(mContext, userRegister_username);
				return true;
			}
		});
		CustomRelativeLayout rl_main_view = findViewById(R.id.rl_main_view);
		rl_main_view.setAutoAdjustSoftInputChange(ll_regist, userlogin_register);

		// The keyboard's next action acts like pressing the register button, so the phone check
		// runs from the keyboard too.
		userRegister_username.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					userlogin_register.performClick();
					return true;
				}
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Third-party buttons pass the platform key that OtherLoginActivity receives as logintype;
		// the register button runs the phone-number check.
		switch (v.getId()) {
			// 通过新浪账号进行第三方登录认证
			case R.id.iv_sina:
				OnThirdLogin("sina");
				break;
			// 通过QQ账号进行第三方登录认证
			case R.id.iv_qq:
				OnThirdLogin("qq");
				break;
			//微信平台
			case R.id.iv_weixin:
				OnThirdLogin("weixin");
				break;
			case R.id.tv_niming:
				TouristLogin();
				break;
			case R.id.userlogin_register:
				checkNeedRegNew();
				break;
		}
	}

	@Override
	public void onChange(String action) {
		try {
			// Also handles TouristLogin and onThirdLogin_* actions; for example onThirdLogin_qq
			// has its underscore at index 12, so substring(13) yields qq for OnThirdLogin.
			// Exceptions are printed and swallowed so one failed action does not break the
			// observer.
			switch (action) {
			case "sc_new_password":
				AutoLogin();
				break;
			case "sc_um_token_timeout":
				// Relaunches the one-tap login after a token timeout only if it was first launched
				// from onCreate.
				if (isVerifyFirst) {
					UMVerifyTools.goLogin(mContext);
				}
				break;
			case "sc_um_sdk_change":
				// On an SDK change the switch reappears; if it was hidden and the one-tap login
				// was launched at start, that login is launched again. Any other availability
				// value hides the switch.
				if (UMVerifyTools.isAvailable() == 1) {
					if (tv_switch.getVisibility() == View.GONE) {
						tv_switch.setVisibility(View.VISIBLE);
						if (isVerifyFirst) {
							UMVerifyTools.goLogin(mContext);
						}
					}
				} else {
					tv_switch.setVisibility(View.GONE);
				}
				break;
			case "TouristLogin":
				TouristLogin();
				break;
			case "onThirdLogin_sina":
			case "onThirdLogin_qq":
			case "onThirdLogin_weixin":
				OnThirdLogin(action.substring(action.indexOf("_") + 1));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		//检测手机号是否已注册
		case Request_Result_Code.REQUEST_ONEKEY_LOGIN:
			// Result code 149 carries an int extra named result, defaulting to 0, which falls
			// through both branches and does nothing.
			if (resultCode == 149) {
				int result = data.getIntExtra("result", 0);
				String mobile = userRegister_username.getText().toString().replace(" ", "");
				if (result == 2) { //已注册
					// The observer is removed while the password screen is open; the
					// REQUEST_ONEKEY_PASSWORD branch adds it back unless login succeeded.
					removeContentObserver("sc_new_password");

					Intent intent = new Intent();
					intent.setClass(mContext, UserSecurityActivity.class);
					intent.putExtra("userName", mobile);
					mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_ONEKEY_PASSWORD);
					mContext.overridePendingTransition(0, 0);
				} else if (result == 6) { //未绑定密码
					DialogUtil.showToast(mContext, "还未设置登录密码，请设置密码");

					Intent intent = new Intent();
					intent.setClass(mContext, PasswordResetActivity.class);
					intent.putExtra("userName", mobile);
					// The reset screen reuses REQUEST_ONEKEY_LOGIN, so its RESULT_OK lands in the
					// branch just below and completes login.
					mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_ONEKEY_LOGIN);
					mContext.overridePendingTransition(0, 0);
				}
			}
			// RESULT_OK here covers both the code check and the password reset; this activity
			// passes RESULT_OK to its own caller too.
			if (resultCode == Activity.RESULT_OK) { //设置密码结果
				setResult(Activity.RESULT_OK);
				if (isUserEmpty) {
					//跳转到首页
					Intent mIntent = new Intent();
					mIntent.setClass(mContext, MainActivity.class);
					mContext.startActivity(mIntent);
				}
				finish();
			}
			break;

		//登录密码结果
		case Request_Result_Code.REQUEST_ONEKEY_PASSWORD:
			if (resultCode == Activity.RESULT_OK) { //登录成功
				setResult(Activity.RESULT_OK);
				if (isUserEmpty) {
					//跳转到首页
					Intent mIntent = new Intent();
					mIntent.setClass(mContext, MainActivity.class);
					mContext.startActivity(mIntent);
				}
				finish();
				// Returning here skips re-adding the observer and the super call below, since the
				// activity is already finishing.
				return;
			} else if (resultCode == Request_Result_Code.CHANGE_USER) { //返回手机号输入框
				userRegister_username.setText("");
			}
			// Reached on any result other than RESULT_OK, such as a back press, so auto-login on
			// sc_new_password works again.
			addContentObserver("sc_new_password");
			break;

		case Request_Result_Code.REQUEST_CODE_OPEN_LOGIN:
			if (resultCode == Activity.RESULT_OK) {
				// A null intent or empty openId stops the login; the empty-openId case returns
				// early, so super.onActivityResult is not called.
				if (data == null) {
					break;
				}
				String nickname = data.getStringExtra("nickname");
				String openId = data.getStringExtra("openId");
				String openType = data.getStringExtra("openType");
				if (TextUtils.isEmpty(openId)) {
					DialogUtil.showToast(mContext,
							"登录失败,未获取到响应参数，请确认" + "客户端" + "为最新版本");
					return;
				}

				String unionid = data.getStringExtra("unionid");
				
				// Dismissing first makes isShowing false, so the next check always shows a fresh
				// dialog with the login message.
				if (pd != null) {
					pd.dismiss();
				}
				if (pd != null && !pd.isShowing()) {
					pd = pd.show(mContext, "正在登录请稍后...", true, null);
				}

				String loginFrom = DensityUtil.isPad(mContext) ? "14" : "8";
				// Hashed from a fixed prefix, the openId, the openType and a fixed suffix joined
				// with underscores; the same token is passed on to OterRegisterActivity.
				String token = MD5Util.md5To32("MobileOpenLogin20200615_" + openId + "_" + openType + "_TOKEN_SALT_PLACEHOLDER");
				Map<String, String> paramsNew = new HashMap<>();
				paramsNew.put("openID", openId); // 授权码
				paramsNew.put("openType", openType); // 第三方平台类型
				paramsNew.put("nickName", nickname); // 昵称
				paramsNew.put("mobile", "");
				paramsNew.put("password", "");
				paramsNew.put("position", position); //定位信息
				// unionid is sent only when the login screen returned one.
				if (unionid != null) {
					paramsNew.put("unionid", unionid);
				}
				paramsNew.put("pushClient", pushClient); //推送号信息
				paramsNew.put("loginFrom", loginFrom); // 设备标识
				paramsNew.put("token", token); // Md5三段式
				List<NameValuePair> params = ToolsUtil.getPublicParams(mContext);
				// Index 6 of the public parameter list is used as mobileMode, so that list needs
				// at least seven entries.
				paramsNew.put("mobileMode", params.get(6).getValue());
				paramsNew.put("pushToken", ToolsUtil.getUUID(mContext));
				paramsNew.put("appVesion", ToolsUtil.getVersionName(mContext));

				PostResquest.LogURL("接口", URL.MobileOpenLoginNew, paramsNew, "第三方登录");
				SCApplication.mQueue.add(new PostResquest(paramsNew, Method.POST, URL.MobileOpenLoginNew, new Listener<String>() {
					@Override
					public void onResponse(String JsonStr) {
						String object = NetUtil.JSONTokener(JsonStr);
						UserBean user = ParserJson.userOtherParser(object);
						// Run numbers 1 and 6 both count as a successful login; 0 is handled below
						// by its error code.
						if (user != null && (user.getRun_number() == 1 || user.getRun_number() == 6)) {
							SharedUtil.setTourist(mContext, false);
							SharedUtil.setOpenType(mContext, openType);
							SharedUtil.setOpenId(mContext, openId);
							SharedUtil.setUserKey(mContext, user.getUser_key());
							SharedUtil.setUserId(mContext, user.getUserId());
							SharedUtil.setTkUserId(mContext, user.getTkUserid());
							SharedUtil.setNickName(mContext, user.getNickName());
							SharedUtil.setFriendId(mContext, user.getFriendId());
							SharedUtil.setHeadPic(mContext, user.getHeadpic());
							SharedUtil.setUserName(mContext, user.getMobile());

							//刷新题库列表
							Constants.DOWNLOADFRAGMENT_REQUESTMYTIKU = false;
							mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_download"), null);
							//把user_id存在sp中
							SharedPreferences preferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
							Editor edit = preferences.edit();
							edit.putString("user_id", user.getTkUserid());
							edit.apply();

							DialogUtil.showToast(mContext, "已登录，欢迎回来！");
							NetUtil.loginHuanxin(mContext);
							ToolsUtil.checkAccountCancel(mContext); //检测是否可进行账号注销
							setResult(Activity.RESULT_OK);
							if (isUserEmpty) {
								//跳转到首页
								Intent mIntent = new Intent();
								mIntent.setClass(mContext, MainActivity.class);
								mContext.startActivity(mIntent);
							}
							finish();
						} else if (user != null && user.getRun_number() == 0) {
							// Error codes 2 and 3 both open OterRegisterActivity with the same
							// extras, differing only in type 0 or 1; othertype parses openType as
							// an int.
							if (user.getErrCode() == 2) { //未注册
								Intent intent = new Intent(mContext, OterRegisterActivity.class);
								intent.putExtra("openType", openType);
								intent.putExtra("NKname", nickname);
								intent.putExtra("position", position);
								intent.putExtra("pushClient", pushClient);
								intent.putExtra("loginFrom", loginFrom);
								intent.putExtra("token", token);
								intent.putExtra("openid", openId);
								intent.putExtra("othertype", Integer.parseInt(openType));
								intent.putExtra("type", 0);
								startActivity(intent);
								overridePendingTransition(0, 0);
							} else if (user.getErrCode() == 3) { //有手机账号，需绑定
								Intent intent = new Intent(mContext, OterRegisterActivity.class);
								intent.putExtra("openType", openType);
								intent.putExtra("NKname", nickname);
								intent.putExtra("position", position);
								intent.putExtra("pushClient", pushClient);
								intent.putExtra("loginFrom", loginFrom);
								intent.putExtra("token", token);
								intent.putExtra("openid", openId);
								intent.putExtra("othertype", Integer.parseInt(openType));
								intent.putExtra("type", 1);
								startActivity(intent);
								overridePendingTransition(0, 0);
							} else {
								DialogUtil.showToast(mContext, "登录失败");
							}						
						} else {
							DialogUtil.showToast(mContext, "系统错误,登录失败");							
						}
						
						// Reached on every response path, so the dialog closes whether login
						// succeeded or not.
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PostResquest.showError(mContext);
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					}
				}));
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 注册标识
	 */
	private void checkNeedRegNew() {
		try {
			// Without the agreement tick the row shakes and nothing is sent.
			if (!cb_select_agree.isChecked()) {
				AnimationTools.startAnima_Shake(shakeView, 30.0f, 2, 300); //抖动动画
				return;
			}

			// Spaces are stripped first, so formatted input still passes ToolsUtil.isMobile.
			final String mobile = userRegister_username.getText().toString().replace(" ", "");
			if (TextUtils.isEmpty(mobile)) {
				DialogUtil.showToast(mContext, "请输入手机号");
				return;
			}
			if (!ToolsUtil.isMobile(mobile)) {
				DialogUtil.showToast(mContext, "用户名必须是手机号码");
				return;
			}

			// A value from SharedUtil.canGetCode between 1 and 119 skips the server query and
			// opens the code screen directly.
			int timeSend = SharedUtil.canGetCode(mContext, "register", mobile);
			if (timeSend > 0 && timeSend < 120) {
				Intent intent = new Intent();
				intent.setClass(mContext, UserCheckCodeActivity.class);
				intent.putExtra("userName", mobile);
				mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_ONEKEY_LOGIN);
				mContext.overridePendingTransition(0, 0);
				return;
			}

			// The dialog can be dismissed by tapping outside, while the request keeps running.
			if (pd != null && !pd.isShowing()) {
				pd = pd.show(mContext, "", true, null);
				pd.setCanceledOnTouchOutside(true);
			}
			// Hashed from a fixed prefix, the phone number and a fixed suffix, joined with
			// underscores.
			String token = MD5Util.md5To32("IsNeedReg20200615_" + mobile + "_TOKEN_SALT_PLACEHOLDER");
			Map<String, String> params = new HashMap<>();
			params.put("token", token);
			params.put("mobile", mobile);

			PostResquest.LogURL("接口", URL.IsNeedRegNew, params, "手机端注册/登录查询注册状态");
			SCApplication.mQueue.add(new PostResquest(params, Method.POST, URL.IsNeedRegNew, new Listener<String>() {
				@Override
				public void onResponse(String szResponse) {
					try {
						String jsonStr = NetUtil.JSONTokener(szResponse);
						JSONObject jsonObj = new JSONObject(jsonStr);
						int result = jsonObj.getInt("result");
						Logger.d(this.getClass().getSimpleName(), "手机端注册/登录查询注册状态: result:" + result);
						// The dialog closes before the result is acted on, so it does not stay
						// over the next screen or the alert.
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						// Results other than 1, 2 and 6 only close the dialog.
						switch (result) {
						case 1: //未注册账号
							Intent intent = new Intent();
							intent.setClass(mContext, UserCheckCodeActivity.class); //短信验证
							intent.putExtra("userName", mobile);
							mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_ONEKEY_LOGIN);
							mContext.overridePendingTransition(0, 0);
							break;
						case 2: //已有账号，进入登录密码输入界面
							// As in onActivityResult, the observer is removed while the password
							// screen is open and added back when it returns.
							removeContentObserver("sc_new_password");

							Intent intent2 = new Intent();
							intent2.setClass(mContext, UserSecurityActivity.class);
							intent2.putExtra("userName", mobile);
							mContext.startActivityForResult(intent2, Request_Result_Code.REQUEST_ONEKEY_PASSWORD);
							mContext.overridePendingTransition(0, 0);
							break;
						case 6: //未设置登录密码，提示去设置密码
							final String errMsg = JsonUtil.getObjValue(jsonObj, "errMsg", "还未设置登录密码，请设置密码");
							DialogUtil.showAlertWithCallback(mContext, "温馨提醒", errMsg, "好的", "取消", new ClickCallback() {

								@Override
								public void rightClick() {
									Intent intent3 = new Intent();
									intent3.setClass(mContext, PasswordResetActivity.class);
									intent3.putExtra("userName", mobile);
									mContext.startActivityForResult(intent3, Request_Result_Code.REQUEST_ONEKEY_LOGIN);
									mContext.overridePendingTransition(0, 0);
								}

								@Override
								public void leftClick() {
								}
							});
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						DialogUtil.showToast(mContext, "系统错误,请稍后重试");
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					PostResquest.showError(mContext);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
			}));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 第三方授权登录
	 */
	private void OnThirdLogin(String logintype) {
		try {
			// Third-party login is gated by the same agreement tick as the phone path.
			if (!cb_select_agree.isChecked()) {
				AnimationTools.startAnima_Shake(shakeView, 30.0f, 2, 300); //抖动动画
				return;
			}

			Intent intent = new Intent(mContext, OtherLoginActivity.class);
			intent.putExtra("logintype", logintype);
			// Started from this activity, so the result arrives in the REQUEST_CODE_OPEN_LOGIN
			// branch of onActivityResult.
			startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_OPEN_LOGIN);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 临时用户登录
	 */
	private void TouristLogin() {
		if (pd != null && !pd.isShowing()) {
			pd = pd.show(mContext, "正在初始化游客信息，请稍后...", true, null);
			pd.setCanceledOnTouchOutside(true);
		}

		// One generated string fills the nickname, mobile and password fields; the device UUID is
		// both openID and pushToken.
		String mobile = ToolsUtil.getMobileStr();
		String openId = ToolsUtil.getUUID(mContext);
		// Hashed from a fixed prefix, the device UUID and openType 3 joined with underscores.
		String token = MD5Util.md5To32("MobileOpenLogin_" + openId + "_3_TOKEN_SALT_PLACEHOLDER");
		Map<String, String> params = new HashMap<>();
		params.put("openID", openId); //授权码
		params.put("openType", "3"); //第三方平台标识 3 临时游客登陆
		params.put("nickName", mobile); //昵称
		params.put("mobile", mobile); //手机号码
		params.put("password", mobile); //密码
		params.put("position", position); //定位信息
		params.put("pushClient", pushClient); //推送号信息
		params.put("loginFrom", DensityUtil.isPad(mContext) ? "14" : "8"); //8安卓手机,14表示pad
		params.put("token", token); //Md5三段式
		params.put("mobileMode", ToolsUtil.getPhoneType());
		params.put("pushToken", ToolsUtil.getUUID(mContext));
		params.put("appVesion", ToolsUtil.getVersionName(mContext));

		PostResquest.LogURL("接口", URL.MobileOpenLogin, params, "自动注册游客账号");
		SCApplication.mQueue.add(new PostResquest(params, Method.POST, URL.MobileOpenLogin, new Listener<String>() {
			@Override
			public void onResponse(String result) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}

				String object = NetUtil.JSONTokener(result);
				UserBean user = ParserJson.userOtherParser(object);
				// Only run number 1 counts as success here, unlike the third-party path, which
				// also accepts 6.
				if (user == null || user.getRun_number() != 1) {
					DialogUtil.showToast(mContext, "登录失败，请稍后重试");
					return;
				}

				// Marks the stored session as a guest with openType 3; no user name is saved,
				// unlike the third-party path.
				SharedUtil.setTourist(mContext, true);
				SharedUtil.setOpenType(mContext, "3");
				SharedUtil.setOpenId(mContext, openId);
				SharedUtil.setUserKey(mContext, user.getUser_key());
				SharedUtil.setUserId(mContext, user.getUserId());
				SharedUtil.setTkUserId(mContext, user.getTkUserid());
				SharedUtil.setNickName(mContext, user.getNickName());
				SharedUtil.setFriendId(mContext, user.getFriendId());
				SharedUtil.setHeadPic(mContext, user.getHeadpic());

				mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_download"), null); //刷新题库列表
				//把user_id存在sp中
				SharedPreferences preferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
				Editor edit = preferences.edit();
				edit.putString("user_id", user.getTkUserid());
				// Unlike the third-party path, commit writes user_id synchronously before moving
				// on.
				edit.commit();

				NetUtil.loginHuanxin(mContext);

				//设定回调方法
				setResult(Activity.RESULT_OK);
				if (isUserEmpty) {
					//跳转到首页
					Intent mIntent = new Intent();
					mIntent.setClass(mContext, MainActivity.class);
					mContext.startActivity(mIntent);
				}
				finish();
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				PostResquest.showError(mContext);
			}
		}));

	}

	/**
	 * 非主动登录，采用上次用户名密码自动登录
	 */
	private void AutoLogin() {
		try {
			String userName = SharedUtil.getNewUser(mContext);
			String userPwd = SharedUtil.getNewPwd(mContext); //上次登录密码
			// With either value missing there is nothing to log in with, so it returns silently
			// and shows no dialog.
			if (userName == null || userPwd == null) {
				return;
			}

			if (pd != null && !pd.isShowing()) {
				pd = pd.show(mContext, "正在重新登录请稍后...", true, null);
				pd.setCanceledOnTouchOutside(true);
			}

			// Hashed from a fixed prefix, the user name and the password, joined with underscores.
			String token = MD5Util.md5To32("MobileUserLogin_" + userName + "_" + userPwd + "_TOKEN_SALT_PLACEHOLDER");
			Map<String, String> params = new HashMap<>();
			params.put("account", userName); //账号
			params.put("password", userPwd); //密码
			params.put("position", position); //定位信息
			params.put("pushClient", pushClient); //推送号信息
			params.put("loginFrom", DensityUtil.isPad(mContext) ? "14" : "8"); //8安卓手机,14表示pad
			params.put("pushToken", ToolsUtil.getUUID(mContext));
			params.put("appVesion", ToolsUtil.getVersionName(mContext));
			List<NameValuePair> list = ToolsUtil.getPublicParams(mContext);
			params.put("mobileMode", list.get(6).getValue());
			params.put("token", token);

			SCApplication.mQueue.add(new PostResquest(params, Method.POST, URL.MobileUserLogin, new Listener<String>() {
				@Override
				public void onResponse(String JsonStr) {
					String object = NetUtil.JSONTokener(JsonStr);
					// Parsed with userselfParser, unlike the open-login paths that use
					// userOtherParser.
					UserBean user = ParserJson.userselfParser(object);
					if (user != null) {
						if (user.getRun_number() == 1) {

							String user_key = user.getUser_key();
							// A run number of 1 still fails without a non-empty user key, and then
							// shows a login-failed toast.
							if (user_key != null && !"".equals(user_key)) {
								// The guest flag follows ToolsUtil.checkMobile on the user name:
								// true when it passes, false otherwise.
								if (ToolsUtil.checkMobile(userName)) {
									SharedUtil.setTourist(mContext, true);
								} else {
									SharedUtil.setTourist(mContext, false);
								}
								//登录成功保存本地账号密码
								SharedUtil.setUserName(mContext, userName);
								SharedUtil.setUserPassword(mContext, userPwd); //上次登录密码
								// openType -1 marks an account-and-password session, as opposed to
								// the open-login types stored elsewhere.
								SharedUtil.setOpenType(mContext, "-1");
								SharedUtil.setUserKey(mContext, user_key);
								SharedUtil.setUserId(mContext, user.getUserId());
								SharedUtil.setTkUserId(mContext, user.getTkUserid());
								SharedUtil.setNickName(mContext, user.getNickName());
								SharedUtil.setFriendId(mContext, user.getFriendId());
								SharedUtil.setHeadPic(mContext, user.getHeadpic());

								//刷新题库列表
								Constants.DOWNLOADFRAGMENT_REQUESTMYTIKU = false;
								mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_download"), null);
								//把user_id存在sp中
								SharedPreferences preferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
								Editor edit = preferences.edit();
								edit.putString("user_id", user.getTkUserid());
								edit.commit();

								//隐藏键盘
								ToolsUtil.hideSoftKeyboard(mContext, userRegister_username);
								DialogUtil.showToast(mContext, "已登录，欢迎回来！");
								NetUtil.loginHuanxin(mContext);
									
								ToolsUtil.checkAccountCancel(mContext); //检测是否可进行账号注销
								//设定回调方法
								setResult(Activity.RESULT_OK);
								finish();
							} else {
								DialogUtil.showToast(mContext, "登录失败,请稍后重试");
							}
						} else {
							DialogUtil.showToast(mContext, "自动登录失败，请稍后重试");
						}
					} else {
						DialogUtil.showToast(mContext, "自动登录失败，请稍后重试");
					}
					// Runs after every response branch, so the dialog always closes once the
					// server answers.
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					PostResquest.showError(mContext);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
			}));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
