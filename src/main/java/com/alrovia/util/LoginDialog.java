/*
 * A dialog that walks a user through phone-number sign-in using an integer state: 0 asks for a
 * phone number, 1 and 4 ask for an SMS code with a visible countdown, 2 asks for a password, and 3
 * shows the result and closes. onClick reads the input for the current state, validates it and
 * posts a Volley request; each response callback sets the next state and calls setButtonsState,
 * which reshapes the same title, input field and buttons for that state. Successful logins from
 * states 0, 1, 2 and 4 persist the same set of user fields through SharedUtil and a "user_info"
 * preference file before moving to state 3. The fields mobile, state and countdownSeconds are
 * shared between the click handler, the network callbacks and the countdown timer.
 */
package com.alrovia.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.Config.Config;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.UserBean;
import com.alrovia.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class LoginDialog extends Dialog implements View.OnClickListener {

	private EditText ed_content;
	private TextView tv_top_title;
	private TextView tv_sure_data;
	private TextView tv_login_result;
	private TextView tv_timer;
	private TextView tv_pwd_getback;
	/**
	 * Kept as an Activity rather than a plain Context because the countdown needs runOnUiThread
	 * and the success paths read SharedPreferences and the ContentResolver from it.
	 */
	private Activity context;
	private String name;
	/**
	 * Optional progress indicator; every show and dismiss is guarded by a null check, so passing
	 * null simply runs all requests without one. The field is reassigned by pd.show(...) each time
	 * a request starts.
	 */
	private MyProgressDialog pd;
	/**
	 * Holds the location JSON after URL encoding and is sent unchanged as the "position" parameter
	 * of every login and register request.
	 */
	private String position;
	private String pushClient;
	private int state = 0;// 0：输入手机号、1：输入手机号收到的验证码、2:存在的手机号输入密码、3：登陆成功、4、根据验证码找回密码
	/**
	 * The phone number the later states act on. It is set by getCode and by the wrong-password
	 * branch of state 0, and is read by the state 1, 2 and 4 requests, the titles and the timer's
	 * resend path.
	 */
	private String mobile = "";
	/**
	 * Callback to the host; the code here only ever calls Login(true), once, when the dialog
	 * enters state 3.
	 */
	public interface LoginDialogListener {
		void Login(Boolean result);
	}
	private LoginDialogListener listener;
	private Timer timer = null;
	private TimerTask task = null;
	/**
	 * Remaining countdown shown in tv_timer. setButtonsState sets it for states 1 and 4, and the
	 * timer task, running on the UI thread, shows it and decrements it once per tick until it
	 * reaches 0.
	 */
	private int countdownSeconds = 0;

	public LoginDialog(Activity activity, int theme,
			MyProgressDialog progressDialog, String name,
			LoginDialogListener loginDialogListener) {
		super(activity, theme);
		listener = loginDialogListener;
		this.name = name;
		this.context = activity;
		this.pd = progressDialog;
		// Both values come from SharedUtil; a missing or empty position falls back to a JSON
		// object with zero coordinates and empty address parts so the server always gets a
		// parseable value.
		position = SharedUtil.getPosition(activity);
		pushClient = SharedUtil.getPushClient(activity);
		if (position == null || position.equals(""))
			position = "{\"longitude\":\"0\",\"latitude\":\"0\",\"country\":\"\",\"province\":\"\",\"city\":\"\",\"countyArea\":\"\",\"street\":\"\"}";
		// Only position is URL-encoded; if encoding throws, position keeps its raw JSON text and
		// construction continues.
		try {
			position = URLEncoder.encode(position, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// pushClient is sent as plain JSON text; an empty value is replaced by a JSON object with
		// empty token and id fields.
		if (pushClient == null || pushClient.equals(""))
			pushClient = "{\"appleToken\":\"\",\"baiduUserID\":\"\",\"baiduChannelID\":\"\"}";
		// The dialog can be dismissed by back or an outside touch in any state; onStop is what
		// stops the countdown timer in that case.
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog);

		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		ed_content = (EditText) findViewById(R.id.ed_content);
		tv_sure_data = (TextView) findViewById(R.id.tv_sure_data);
		// The confirm button, the timer label and the password-recovery link all route to this
		// dialog's onClick, which tells them apart by reference.
		tv_sure_data.setOnClickListener(this);
		tv_login_result = (TextView) findViewById(R.id.tv_login_result);
		tv_timer = (TextView) findViewById(R.id.tv_timer);
		tv_timer.setOnClickListener(this);
		tv_pwd_getback = (TextView) findViewById(R.id.tv_pwd_getback);
		tv_pwd_getback.setOnClickListener(this);

		// state is 0 here on first creation, so the dialog opens on the phone-number prompt with
		// the keyboard raised.
		setButtonsState();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// After onStop cancels the timer, returning in a code-entry state (1 or 4) rebuilds the
		// screen, which recomputes the countdown and starts a new timer. States 0, 2 and 3 need no
		// restart because they run no timer.
		if ((state == 1 || state == 4) && timer == null) {
			setButtonsState();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Timer.cancel stops the background thread; both references are cleared so that the null
		// checks in setButtonsState and onStart create a fresh Timer and task next time.
		if (timer != null) {
			timer.cancel();
			timer = null;
			task = null;
		}
	}

	/**
	 * Applies the current state to the shared views. It must be called after every change of
	 * state, because the views hold no state of their own. Each case sets visibility, clears the
	 * input and sets the hint and button text for that step.
	 */
	private void setButtonsState() {
		switch (state) {
		case 0:
			tv_timer.setVisibility(View.GONE);
			tv_login_result.setVisibility(View.GONE);

			tv_top_title.setVisibility(View.VISIBLE);
			tv_top_title.setText(name);
			ed_content.setVisibility(View.VISIBLE);
			ed_content.setText("");
			ed_content.setHint("请输入手机号");
			tv_sure_data.setText("提交");
			tv_pwd_getback.setVisibility(View.GONE);
			// The keyboard is raised only for the phone and password prompts; the code-entry
			// states leave focus as it is.
			showKeyBoard();
			break;
		case 1:
			tv_timer.setVisibility(View.VISIBLE);
			// canGetCode's result is compared against a 120 window: for example a result of 30
			// gives countdownSeconds 90, so the label starts at 90 and counts down; any result
			// below 0 or above 120 gives 0 and the label shows the resend text on the first tick.
			int time = SharedUtil.canGetCode(context, mobile, "");
			if (time >= 0 && time <= 120) {
				countdownSeconds = 120 - time;
			} else {
				countdownSeconds = 0;
			}
			tv_timer.setText(countdownSeconds + "秒");
			// If a timer is already running, for example when the resend link re-enters this
			// state, it is reused and only countdownSeconds is reset, so two tasks never decrement
			// the same counter.
			if (timer == null || task == null) {
				timer = new Timer();
				task = new TimerTask() {
					@Override
					public void run() {
						// TimerTask runs on the Timer's own background thread, so the label update
						// is posted to the Activity's UI thread; touching the view directly from
						// run() would fail.
						context.runOnUiThread(new Runnable() {
							public void run() {
								if (countdownSeconds > 0) {
									tv_timer.setText(countdownSeconds + "秒");
									countdownSeconds -= 1;
								} else {
									tv_timer.setText("重新获取");
								}
							}
						});
					}
				};
				// Zero delay makes the first tick immediate, so the label is refreshed at once and
				// then every 1000 ms; the task is not cancelled at zero and keeps rewriting the
				// resend text each second until onStop.
				timer.schedule(task, 0, 1000);
			}

			tv_top_title.setVisibility(View.VISIBLE);
			tv_top_title.setText("短信验证码已发送到手机号\n" + mobile);
			ed_content.setVisibility(View.VISIBLE);
			ed_content.setText("");
			ed_content.setHint("请输入短信验证码");
			tv_sure_data.setText("确认");
			tv_pwd_getback.setVisibility(View.GONE);
			break;
		case 2:
			tv_timer.setVisibility(View.GONE);

			tv_top_title.setVisibility(View.VISIBLE);
			tv_top_title.setText("手机账号" + mobile + "设置了登录密码,\n请输入登录密码:");
			ed_content.setVisibility(View.VISIBLE);
			ed_content.setText("");
			ed_content.setHint("请输入登录密码(至少6位)");
			tv_sure_data.setText("确认");
			tv_pwd_getback.setVisibility(View.VISIBLE);
			tv_pwd_getback
					.setText(Html
							.fromHtml("<font color=#000000>"
									+ "不记得密码了？获取短信验证码"
									+ "</font><font color=#0568cc>" + "找回"
									+ ">></font>"));
			// The input was just cleared and given the password hint, so focusing it lets the user
			// type straight away.
			showKeyBoard();
			break;
		case 3:
			tv_timer.setVisibility(View.GONE);
			tv_login_result.setVisibility(View.VISIBLE);

			tv_top_title.setVisibility(View.GONE);
			ed_content.setVisibility(View.GONE);
			tv_sure_data.setText("确定");
			tv_pwd_getback.setVisibility(View.GONE);
			// The host is told about success before the result view is shown; listener must be
			// non-null by this point.
			listener.Login(true);
			// Closes the dialog one second after success; the isShowing check avoids dismissing a
			// dialog the user has already closed during that second.
			tv_login_result.postDelayed(new Runnable() {
				public void run() {
					if (isShowing())
						dismiss();
				}
			}, 1000);
			break;
		// Code entry for password recovery; the screen and countdown match state 1, and only
		// onClick's handling of the confirm button and resend link tells the two apart.
		case 4:
			tv_timer.setVisibility(View.VISIBLE);
			int time4 = SharedUtil.canGetCode(context, mobile, "");
			if (time4 >= 0 && time4 <= 120) {
				countdownSeconds = 120 - time4;
			} else {
				countdownSeconds = 0;
			}
			tv_timer.setText(countdownSeconds + "秒");
			if (timer == null || task == null) {
				timer = new Timer();
				task = new TimerTask() {
					@Override
					public void run() {
						context.runOnUiThread(new Runnable() {
							public void run() {
								if (countdownSeconds > 0) {
									tv_timer.setText(countdownSeconds + "秒");
									countdownSeconds -= 1;
								} else {
									tv_timer.setText("重新获取");
								}
							}
						});
					}
				};
				timer.schedule(task, 0, 1000);
			}

			tv_top_title.setVisibility(View.VISIBLE);
			tv_top_title.setText("短信验证码已发送到手机号\n" + mobile);
			ed_content.setVisibility(View.VISIBLE);
			ed_content.setText("");
			ed_content.setHint("请输入短信验证码");
			tv_sure_data.setText("确认");
			tv_pwd_getback.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	private void showKeyBoard() {
		// The 200 ms delay lets the freshly shown EditText attach to the window before focus is
		// requested; showSoftInput on a view that is not yet attached can do nothing.
		ed_content.postDelayed(new Runnable() {
			public void run() {
				ed_content.setFocusable(true);
				ed_content.setFocusableInTouchMode(true);
				ed_content.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) ed_content
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(ed_content, 0);
			}
		}, 200);
	}

	/**
	 * 根据手机号找验证码
	 */
	private void getPwdCode(String phone) {
		// Reads the field mobile, not the phone argument, so callers must have set mobile first. A
		// result of 120 or more sends a new recovery code; below 120 the request is skipped and
		// the dialog jumps straight to state 4, continuing the running countdown.
		if (SharedUtil.canGetCode(context, mobile, "") >= 120) {
			if ((pd != null) && !pd.isShowing()) {
				// The progress dialog is shown only when pd exists and is not already visible, so
				// overlapping requests do not stack indicators.
				pd = pd.show(context, "正在发送验证码...", true, null);
				pd.setCanceledOnTouchOutside(true);
			}
			Map<String, String> postParams = new HashMap<String, String>();
			// The request token is the md5To32 hash of a fixed prefix, the phone number and a
			// fixed suffix, so the server can check that mobile was not altered.
			String token = MD5Util.md5To32("FindPassword_" + mobile
					+ "_TOKEN_SALT");
			postParams.put("mobile", mobile);
			postParams.put("token", token);
			PostResquest
					.LogURL(
							"接口",
							"http://app.learning-service.example/app/UserHandler/UserEdit.ashx?method=FindPassword",
							postParams, "获取验证码");
			SCApplication.mQueue.add(new PostResquest(postParams, 1,
					"http://app.learning-service.example/app/UserHandler/UserEdit.ashx?method=FindPassword",
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							if ((pd != null) && pd.isShowing()) {
								pd.dismiss();
							}
							String json = NetUtil.JSONTokener(response);
							String[] str = ParserJson
									.getCreateGroupResult(json);

							// getCreateGroupResult's first element is treated as the status, with
							// "1" meaning the code was sent; anything else only shows a toast and
							// leaves the state unchanged.
							if (str[0].equals("1")) {
								String time = String.valueOf(System
										.currentTimeMillis());
								// Records the send with SharedUtil so that a later canGetCode for
								// this number falls inside the 120 window and no second code is
								// requested during the countdown.
								SharedUtil.setCodeTime(context, mobile, "");
								state = 4;
								setButtonsState();
							} else {
								DialogUtil.showToast(context, "获取验证码失败，请稍后重试");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if ((pd != null) && pd.isShowing()) {
								pd.dismiss();
							}
							PostResquest.showError(context);
						}
					}));
		} else {
			// Within the window the earlier code is still expected to be valid, so the user goes
			// directly to entering it.
			state = 4;
			setButtonsState();
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode(String phone) {
		// Stored before anything else because canGetCode, the response callback and the state 1
		// screen all read the field rather than the argument.
		mobile = phone;
		// Same gating as getPwdCode: 120 or more sends a registration SMS; otherwise the user goes
		// straight to state 1 with the countdown continuing.
		if (SharedUtil.canGetCode(context, mobile, "") >= 120) {
			Map<String, String> postParams = new HashMap<String, String>();
			String token = MD5Util.md5To32("SendMessageReg_" + mobile
					+ "_TOKEN_SALT");
			postParams.put("mobile", mobile);
			postParams.put("token", token);
			PostResquest
					.LogURL(
							"接口",
							"http://user.learning-service.example/Login/FindPwd.ashx?act=SendMessageReg",
							postParams, "获取验证码");
			SCApplication.mQueue
					.add(new PostResquest(
							postParams,
							1,
							"http://user.learning-service.example/Login/FindPwd.ashx?act=SendMessageReg",
							new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									String json = NetUtil.JSONTokener(response);
									String[] str = ParserJson
											.getCreateGroupResult(json);
									// On success the send time is recorded and the dialog moves to
									// state 1; failure stays on the current screen with a toast.
									// Unlike getPwdCode, no progress indicator is shown here.
									if (str[0].equals("1")) {
										String time = String.valueOf(System
												.currentTimeMillis());
										SharedUtil
												.setCodeTime(context, mobile,
														"");
										state = 1;
										setButtonsState();
									} else {
										DialogUtil
												.showToast(context, "获取验证码失败，请稍后重试");
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									PostResquest.showError(context);
								}
							}));
		} else {
			// The gate was not passed, so no request is made and the dialog moves to code entry at
			// once.
			state = 1;
			setButtonsState();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the confirm button depends on state; the timer label and the recovery link are
		// handled in the branches at the end.
		if (v == tv_sure_data) {
			switch (state) {
			case 0:
				// Spaces are removed before validation, so a number typed in groups such as "138
				// 0000 0000" is checked and sent as one unbroken string.
				String user_name_ed = String.valueOf(ed_content.getText())
						.replace(" ", "");
				if (user_name_ed.isEmpty()) {
					DialogUtil.showToast(context, "请填写手机号");
					return;
				}
				if (!ToolsUtil.isMobile(user_name_ed)) {
					DialogUtil.showToast(context, "请填写正确格式手机号");
					return;
				}

				// Validation happens before the progress indicator, so an empty or malformed
				// number shows a toast without starting a request.
				if ((pd != null) && !pd.isShowing()) {
					pd = pd.show(context, "正在提交请稍后...", true, null);
					pd.setCanceledOnTouchOutside(true);
				}

				// The login token hashes a fixed prefix, the account, the password field and a
				// fixed suffix joined by underscores; here the phone number fills both the account
				// and password positions, matching the parameters below.
				String temporary = "MobileUserLogin_" + user_name_ed + "_"
						+ user_name_ed + "_TOKEN_SALT";
				String token = MD5Util.md5To32(temporary);
				Map<String, String> postParams = new HashMap<String, String>();
				postParams.put("account", user_name_ed);
				postParams.put("password", user_name_ed);
				postParams.put("position", position);
				postParams.put("pushClient", pushClient);
				postParams.put("pushToken", ToolsUtil.getUUID(context));
				postParams.put("appVesion", ToolsUtil.getVersionName(context));
				postParams.put("loginFrom", "8");
				postParams.put("mobileMode", ToolsUtil.getPhoneType());
				postParams.put("token", token);
				PostResquest
						.LogURL(
								"接口",
								"http://app.learning-service.example/app/UserHandler/UserAccount.ashx?method=MobileUserLogin",
								postParams, "手机端登录");
				SCApplication.mQueue
						.add(new PostResquest(
								postParams,
								1,
								"http://app.learning-service.example/app/UserHandler/UserAccount.ashx?method=MobileUserLogin",
								new Response.Listener<String>() {

									@Override
									public void onResponse(String response) {
										if ((pd != null) && pd.isShowing()) {
											pd.dismiss();
										}
										String json = NetUtil
												.JSONTokener(response);
										UserBean userSelf = ParserJson
												.userselfParser(json);

										// Login counts as successful only when the parser returned
										// a user, run_number is 1 and user_key is non-empty; all
										// three must hold before any user data is saved.
										if (userSelf != null) {
											if (userSelf.getRun_number() == 1) {
												final String user_key = userSelf
														.getUser_key();
												if (null != user_key
														&& !"".equals(user_key)) {
													// The tourist flag follows ToolsUtil.checkMobile on
													// the entered number; this branch sets it to that
													// result, whereas registration in state 1 always
													// stores false.
													if (ToolsUtil
															.checkMobile(user_name_ed)) {
														SharedUtil.setTourist(
																context, true);
													} else {
														SharedUtil.setTourist(
																context, false);
													}
													SharedUtil.setUserName(
															context,
															user_name_ed);
													SharedUtil
															.setUserPassword(
																	context,
																	user_name_ed);
													SharedUtil.setOpenType(
															context, "-1");
													SharedUtil.setUserKey(
															context, user_key);
													SharedUtil.setUserId(
															context, userSelf
																	.getUserId());
													SharedUtil
															.setTkUserId(
																	context,
																	userSelf.getTkUserid());
													SharedUtil
															.setNickName(
																	context,
																	userSelf.getNickName());
													SharedUtil
															.setFriendId(
																	context,
																	userSelf.getFriendId());
													SharedUtil
															.setHeadPic(
																	context,
																	userSelf.getHeadpic());
													// Resets this global flag and notifies observers of
													// Config.newDownLoad so other screens reload their
													// data for the newly signed-in user.
													com.alrovia.tk.util.Constants.DOWNLOADFRAGMENT_REQUESTMYTIKU = false;
													context.getContentResolver()
															.notifyChange(
																	Config.newDownLoad,
																	null);
													// The TK user id is also written to the "user_info"
													// preferences under "user_id"; commit writes
													// synchronously, so the value is on disk before the
													// dialog reaches state 3.
													SharedPreferences sp = context
															.getSharedPreferences(
																	"user_info",
																	Context.MODE_PRIVATE);
													SharedPreferences.Editor editor = sp.edit();
													editor.putString("user_id",
															userSelf.getTkUserid());
													editor.commit();

													ToolsUtil
															.hideSoftKeyboard(
																	context,
																	ed_content);

													// Runs after the user data above is saved, since it
													// is called with only the context.
													NetUtil.loginHuanxin(context);

													// Entering state 3 triggers the listener and the
													// delayed dismiss in setButtonsState.
													state = 3;
													setButtonsState();
												}
											} else {
												// Failure is routed by the server's exact error
												// text: the user-not-found message starts SMS
												// registration via getCode, the wrong-credentials
												// message leads to the password prompt, and any
												// other text only shows a toast.
												if (userSelf.getErrMsg() != null
														&& userSelf.getErrMsg()
																.equals("用户不存在")) {
													getCode(user_name_ed);
												} else if (userSelf.getErrMsg() != null
														&& userSelf.getErrMsg()
																.equals("用户名或密码错误")) {
													// mobile must be set before setButtonsState, because
													// the state 2 title and the later password login
													// both read it.
													state = 2;
													mobile = user_name_ed;
													setButtonsState();
												} else {
													DialogUtil
															.showToast(
																	context,
																	"提交失败，请稍后重试");
												}
											}
										} else {
											// A null parse result covers an unparseable or empty
											// response body.
											DialogUtil.showToast(context,
													"提交失败，请稍后重试");
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError error) {
										// On a network or server error the shared error message is
										// shown and the indicator removed; state is unchanged so
										// the user can retry.
										PostResquest.showError(context);
										if ((pd != null) && pd.isShowing()) {
											pd.dismiss();
										}
									}
								}));
				break;
			case 1:
				String code = String.valueOf(ed_content.getText()).replace(" ",
						"");
				// Codes are checked locally for being non-empty and exactly 6 characters after
				// space removal; for example "123 456" passes as "123456", while "12345" is
				// rejected without a request.
				if (code.isEmpty()) {
					DialogUtil.showToast(context, "请输入验证码");
					return;
				}
				if (code.length() != 6) {
					DialogUtil.showToast(context, "验证码格式错误");
					return;
				}

				if ((pd != null) && !pd.isShowing()) {
					pd = pd.show(context, "正在注册，请稍后...", true, null);
					pd.setCanceledOnTouchOutside(true);
				}

				// The registration token hashes a fixed prefix with the phone number in both
				// positions, matching the mobile and password parameters below.
				String temporary1 = "MobileUserRegisterWithPassword_" + mobile
						+ "_" + mobile + "_TOKEN_SALT";
				String token1 = MD5Util.md5To32(temporary1);
				Map<String, String> postParams1 = new HashMap<String, String>();
				postParams1.put("mobile", mobile);
				postParams1.put("password", mobile);
				postParams1.put("checkCode", code);
				postParams1.put("position", position);
				postParams1.put("pushClient", pushClient);
				postParams1.put("pushToken", ToolsUtil.getUUID(context));
				postParams1.put("appVesion", ToolsUtil.getVersionName(context));
				postParams1.put("loginFrom", "8");
				postParams1.put("mobileMode", ToolsUtil.getPhoneType());
				postParams1.put("token", token1);
				PostResquest
						.LogURL(
								"接口",
								"http://app.learning-service.example/app/UserHandler/UserAccount.ashx?method=MobileUserRegisterWithPassword&",
								postParams1, "一键注册");
				SCApplication.mQueue
						.add(new PostResquest(
								postParams1,
								1,
								"http://app.learning-service.example/app/UserHandler/UserAccount.ashx?method=MobileUserRegisterWithPassword&",
								new Response.Listener<String>() {

									@Override
									public void onResponse(String response) {
										if ((pd != null) && pd.isShowing()) {
											pd.dismiss();
										}
										String json = NetUtil
												.JSONTokener(response);
										UserBean userSelf = ParserJson
												.userselfParser(json);

										if (userSelf != null) {
											if (userSelf.getRun_number() == 1) {
												final String user_key = userSelf
														.getUser_key();
												if (null != user_key
														&& !"".equals(user_key)) {
													// Registration stores the tourist flag as false
													// without consulting checkMobile, and saves the
													// phone number as both user name and password.
													SharedUtil.setTourist(
															context, false);
													SharedUtil.setUserName(
															context, mobile);
													SharedUtil.setUserPassword(
															context, mobile);
													SharedUtil.setOpenType(
															context, "-1");
													SharedUtil.setUserKey(
															context, user_key);
													SharedUtil.setUserId(
															context, userSelf
																	.getUserId());
													SharedUtil
															.setTkUserId(
																	context,
																	userSelf.getTkUserid());
													SharedUtil
															.setNickName(
																	context,
																	userSelf.getNickName());
													SharedUtil
															.setFriendId(
																	context,
																	userSelf.getFriendId());
													SharedUtil
															.setHeadPic(
																	context,
																	userSelf.getHeadpic());
													com.alrovia.tk.util.Constants.DOWNLOADFRAGMENT_REQUESTMYTIKU = false;
													context.getContentResolver()
															.notifyChange(
																	Config.newDownLoad,
																	null);
													SharedPreferences sp = context
															.getSharedPreferences(
																	"user_info",
																	Context.MODE_PRIVATE);
													SharedPreferences.Editor editor = sp.edit();
													editor.putString("user_id",
															userSelf.getTkUserid());
													editor.commit();

													ToolsUtil
															.hideSoftKeyboard(
																	context,
																	ed_content);

													NetUtil.loginHuanxin(context);

													state = 3;
													setButtonsState();
												} else {
													// Unlike the login branches, registration shows a
													// failure toast for every unsuccessful outcome,
													// including an empty user_key.
													DialogUtil.showToast(context, "注册失败,请稍后重试");
												}
											} else {
												DialogUtil.showToast(context, "注册失败,请稍后重试");
											}
										} else {
											DialogUtil.showToast(context, "注册失败,请稍后重试");
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError error) {
										PostResquest.showError(context);
										if ((pd != null) && pd.isShowing()) {
											pd.dismiss();
										}
									}
								}));
				break;
			case 2:
				String password = String.valueOf(ed_content.getText()).replace(
						" ", "");
				// The password must be non-empty and at least 6 characters after spaces are
				// removed; shorter input is rejected with a toast and no request.
				if (password.isEmpty()) {
					DialogUtil.showToast(context, "请填写密码");
					return;
				}
				if (password.length() < 6) {
					DialogUtil.showToast(context, "密码不得少于6位");
					return;
				}

				if ((pd != null) && !pd.isShowing()) {
					pd = pd.show(context, "正在提交请稍后...", true, null);
					pd.setCanceledOnTouchOutside(true);
				}

				// Same token layout as the state 0 login, but the second position holds the typed
				// password instead of the phone number.
				String temporary2 = "MobileUserLogin_" + mobile + "_"
						+ password + "_TOKEN_SALT";
				String token2 = MD5Util.md5To32(temporary2);
				Map<String, String> postParams2 = new HashMap<String, String>();
				postParams2.put("account", mobile);
				postParams2.put("password", password);
				postParams2.put("position", position);
				postParams2.put("pushClient", pushClient);
				postParams2.put("pushToken", ToolsUtil.getUUID(context));
				postParams2.put("appVesion", ToolsUtil.getVersionName(context));
				postParams2.put("loginFrom", "8");
				postParams2.put("appVesion", ToolsUtil.getVersionName(context));
				postParams2.put("mobileMode", ToolsUtil.getPhoneType());
				postParams2.put("token", token2);
				PostResquest
						.LogURL(
								"接口",
								"http://app.learning-service.example/app/UserHandler/UserAccount.ashx?method=MobileUserLogin",
								postParams2, "手机端登录");
				SCApplication.mQueue
						.add(new PostResquest(
								postParams2,
								1,
								"http://app.learning-service.example/app/UserHandler/UserAccount.ashx?method=MobileUserLogin",
								new Response.Listener<String>() {

									@Override
									public void onResponse(String response) {
										if ((pd != null) && pd.isShowing()) {
											pd.dismiss();
										}
										String json = NetUtil
												.JSONTokener(response);
										UserBean userSelf = ParserJson
												.userselfParser(json);

										if (userSelf != null) {
											if (userSelf.getRun_number() == 1) {
												final String user_key = userSelf
														.getUser_key();
												if (null != user_key
														&& !"".equals(user_key)) {
													if (ToolsUtil
															.checkMobile(mobile)) {
														SharedUtil.setTourist(
																context, true);
													} else {
														SharedUtil.setTourist(
																context, false);
													}
													SharedUtil.setUserName(
															context, mobile);
													// Here the typed password, not the phone number, is
													// persisted as the user's password.
													SharedUtil
															.setUserPassword(
																	context,
																	password);
													SharedUtil.setOpenType(
															context, "-1");
													SharedUtil.setUserKey(
															context, user_key);
													SharedUtil.setUserId(
															context, userSelf
																	.getUserId());
													SharedUtil
															.setTkUserId(
																	context,
																	userSelf.getTkUserid());
													SharedUtil
															.setNickName(
																	context,
																	userSelf.getNickName());
													SharedUtil
															.setFriendId(
																	context,
																	userSelf.getFriendId());
													SharedUtil
															.setHeadPic(
																	context,
																	userSelf.getHeadpic());
													com.alrovia.tk.util.Constants.DOWNLOADFRAGMENT_REQUESTMYTIKU = false;
													context.getContentResolver()
															.notifyChange(
																	Config.newDownLoad,
																	null);
													SharedPreferences sp = context
															.getSharedPreferences(
																	"user_info",
																	Context.MODE_PRIVATE);
													SharedPreferences.Editor editor = sp.edit();
													editor.putString("user_id",
															userSelf.getTkUserid());
													editor.commit();

													ToolsUtil
															.hideSoftKeyboard(
																	context,
																	ed_content);

													NetUtil.loginHuanxin(context);

													state = 3;
													setButtonsState();
												}
											} else {
												// A repeated wrong-password error shows a toast and
												// re-applies state 2, which clears the input for
												// another try; other errors leave the field as
												// typed.
												if (userSelf.getErrMsg() != null
														&& userSelf.getErrMsg()
																.equals("用户名或密码错误")) {
													DialogUtil.showToast(
															context, "用户名或密码错误");
													state = 2;
													setButtonsState();
												} else {
													DialogUtil
															.showToast(
																	context,
																	"提交失败，请稍后重试");
												}
											}
										} else {
											DialogUtil.showToast(context,
													"提交失败，请稍后重试");
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError error) {
										PostResquest.showError(context);
										if ((pd != null) && pd.isShowing()) {
											pd.dismiss();
										}
									}
								}));
				break;
			// Nothing to submit in state 3; the dialog closes itself one second after entering it.
			case 3:
				break;
			case 4:
				// Same 6-character code check as state 1, applied to the recovery code.
				String code4 = String.valueOf(ed_content.getText()).replace(
						" ", "");
				if (code4.isEmpty()) {
					DialogUtil.showToast(context, "请输入验证码");
					return;
				}
				if (code4.length() != 6) {
					DialogUtil.showToast(context, "验证码格式错误");
					return;
				}

				if ((pd != null) && !pd.isShowing()) {
					pd = pd.show(context, "正在找回密码，请稍后...", true, null);
					pd.setCanceledOnTouchOutside(true);
				}

				// The recovery token hashes a fixed prefix, the phone number and the entered code,
				// so the token changes with every code.
				String temporary4 = "UpdatePwdByCode_" + mobile + "_" + code4
						+ "_TOKEN_SALT";
				String token4 = MD5Util.md5To32(temporary4);
				Map<String, String> postParams4 = new HashMap<String, String>();
				postParams4.put("checkCode", code4);
				postParams4.put("mobile", mobile);
				// The new password is set to the phone number, which is why the follow-up login
				// below sends mobile as both account and password.
				postParams4.put("newPwd", mobile);
				postParams4.put("token", token4);
				PostResquest
						.LogURL(
								"接口",
								"http://app.learning-service.example/app/UserHandler/UserEdit.ashx?method=UpdatePwdByCode",
								postParams4, "找回密码");
				SCApplication.mQueue
						.add(new PostResquest(
								postParams4,
								1,
								"http://app.learning-service.example/app/UserHandler/UserEdit.ashx?method=UpdatePwdByCode",
								new Response.Listener<String>() {

									@Override
									public void onResponse(String response) {
										// The whole handler is wrapped so that any exception from
										// parsing or indexing the result is only printed; in that
										// case the indicator may stay up and the state does not
										// change.
										try {
											if ((pd != null) && pd.isShowing()) {
												pd.dismiss();
											}
											String json = NetUtil
													.JSONTokener(response);
											String[] str = ParserJson
													.getCreateGroupResult(json);
											// A status of "1" means the password was reset; the
											// dialog then logs in immediately with the new
											// credentials instead of returning to the password
											// prompt.
											if (str[0].equals("1")) {

												// pd was just dismissed at the top of this handler,
												// so the check normally passes and a new indicator
												// is shown for the chained login.
												if ((pd != null)
														&& !pd.isShowing()) {
													pd = pd.show(context, "正在保存，请稍后...", true,
															null);
													pd.setCanceledOnTouchOutside(true);
												}

												String temporary = "MobileUserLogin_"
														+ mobile
														+ "_"
														+ mobile
														+ "_TOKEN_SALT";
												String token = MD5Util
														.md5To32(temporary);
												Map<String, String> postParams = new HashMap<String, String>();
												postParams.put("account",
														mobile);
												postParams.put("password",
														mobile);
												postParams.put("position",
														position);
												postParams.put("pushClient",
														pushClient);
												postParams.put("pushToken",
														ToolsUtil
																.getUUID(context));
												postParams
														.put("appVesion",
																ToolsUtil
																		.getVersionName(context));
												postParams.put("loginFrom",
														"8");
												postParams.put("mobileMode",
														ToolsUtil
																.getPhoneType());
												postParams.put("token", token);
												PostResquest
														.LogURL(
																"接口",
																"http://app.learning-service.example/app/UserHandler/UserAccount.ashx?method=MobileUserLogin",
																postParams,
																"手机端登录");
												// This nested login mirrors the state 2 success
												// path, with the phone number standing in for the
												// password, so a recovered user ends up in the same
												// saved state as a normal login.
												SCApplication.mQueue
														.add(new PostResquest(
																postParams,
																1,
																"http://app.learning-service.example/app/UserHandler/UserAccount.ashx?method=MobileUserLogin",
																new Response.Listener<String>() {

																	@Override
																	public void onResponse(
																			String response) {
																		if ((pd != null)
																				&& pd.isShowing()) {
																			pd.dismiss();
																		}
																		String json = NetUtil
																				.JSONTokener(response);
																		UserBean userSelf = ParserJson
																				.userselfParser(json);

																		if (userSelf != null) {
																			if (userSelf
																					.getRun_number() == 1) {
																				final String user_key = userSelf
																						.getUser_key();
																				if (null != user_key
																						&& !""
																								.equals(user_key)) {
																					if (ToolsUtil
																							.checkMobile(mobile)) {
																						SharedUtil
																								.setTourist(
																										context,
																										true);
																					} else {
																						SharedUtil
																								.setTourist(
																										context,
																										false);
																					}
																					SharedUtil
																							.setUserName(
																									context,
																									mobile);
																					SharedUtil
																							.setUserPassword(
																									context,
																									mobile);
																					SharedUtil
																							.setOpenType(
																									context,
																									"-1");
																					SharedUtil
																							.setUserKey(
																									context,
																									user_key);
																					SharedUtil
																							.setUserId(
																									context,
																									userSelf.getUserId());
																					SharedUtil
																							.setTkUserId(
																									context,
																									userSelf.getTkUserid());
																					SharedUtil
																							.setNickName(
																									context,
																									userSelf.getNickName());
																					SharedUtil
																							.setFriendId(
																									context,
																									userSelf.getFriendId());
																					SharedUtil
																							.setHeadPic(
																									context,
																									userSelf.getHeadpic());
																					com.alrovia.tk.util.Constants.DOWNLOADFRAGMENT_REQUESTMYTIKU = false;
																					context.getContentResolver()
																							.notifyChange(
																									Config.newDownLoad,
																									null);
																					SharedPreferences sp = context
																							.getSharedPreferences(
																									"user_info",
																									Context.MODE_PRIVATE);
																					SharedPreferences.Editor editor = sp
																							.edit();
																					editor.putString(
																							"user_id",
																							userSelf.getTkUserid());
																					editor.commit();

																					ToolsUtil
																							.hideSoftKeyboard(
																									context,
																									ed_content);

																					NetUtil.loginHuanxin(context);

																					// Reaching state 3 from recovery notifies the
																					// listener and closes the dialog just like a direct
																					// login.
																					state = 3;
																					setButtonsState();
																				}
																			} else {
																				// Both a non-1 run_number and a null parse result
																				// show the same save-failure toast; the dialog stays
																				// in state 4.
																				DialogUtil
																						.showToast(
																								context,
																								"保存失败，请稍后重试");
																			}
																		} else {
																			DialogUtil
																					.showToast(
																							context,
																							"保存失败，请稍后重试");
																		}
																	}
																},
																new Response.ErrorListener() {
																	@Override
																	public void onErrorResponse(
																			VolleyError error) {
																		PostResquest
																				.showError(context);
																		if ((pd != null)
																				&& pd.isShowing()) {
																			pd.dismiss();
																		}
																	}
																}));
											} else {
												// A non-"1" reset status leaves the user on the code
												// screen so they can correct the code or request a
												// new one.
												DialogUtil
														.showToast(context,
																"密码找回失败，请稍后重试");
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError error) {
										PostResquest.showError(context);
										if ((pd != null) && pd.isShowing()) {
											pd.dismiss();
										}
									}
								}));
				break;

			default:
				break;
			}

		} else if (v == tv_timer) {
			// The label is compared by text, so taps act only after the countdown has finished and
			// the resend text is showing.
			if (tv_timer.getText().toString().equals("重新获取")) {
				// Clearing the label blocks repeated taps while the request is in flight; if the
				// request fails, the still-running timer writes the resend text back on its next
				// tick because countdownSeconds is still 0.
				tv_timer.setText("");
				// The same label resends either the registration code or the recovery code
				// depending on which code-entry state is active.
				if (state == 1)
					getCode(mobile);
				if (state == 4)
					getPwdCode(mobile);

			}
		} else if (v == tv_pwd_getback) {
			// Starts recovery for the number already in mobile; with a code requested fewer than
			// 120 counted units ago by canGetCode, it goes straight to state 4 without sending a
			// new one.
			getPwdCode(mobile);
		}
	}
}
