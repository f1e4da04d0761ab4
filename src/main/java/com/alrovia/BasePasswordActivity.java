/*
 * Runs a set-new-password screen that checks a verification code sent to the phone number passed
 * in as "userName". Subclasses supply the code request, the code send, the submit step, the code
 * type key and the title. The voice-SMS path opens a dialog with a picture captcha fetched for
 * this device's UUID. Confirming the dialog either requests a voice message here or passes the
 * answer to getCodeMsg. A 120-second resend window is measured from the send time SharedUtil keeps
 * per code type and user, and it drives a once-a-second countdown that disables the get-code and
 * voice links. The shared dialog field decides whether captcha loads run, and the timer is
 * cancelled on destroy.
 */
package com.alrovia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.alrovia.myview.CustomRelativeLayout;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.KsTools;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 修改密碼的环境用
 *
 */
public abstract class BasePasswordActivity extends BasePermissionActivity implements View.OnClickListener {
	/**
	 * Shared by all requests on this screen: shown before a send and dismissed in both the success
	 * and error callbacks.
	 */
	protected MyProgressDialog pd;

	/**
	 * Shown in tv_mobile, sent as the "mobile" parameter, and used with the code type as the key
	 * for the stored send time.
	 */
	protected String userName;

	protected EditText ed_new_code;
	protected EditText ed_new_password;
	/**
	 * Read in initViews with a default of true; false hides the password row and leaves the
	 * password field out of the keyboard map.
	 */
	protected boolean needPwd;
	private TextView sure;
	/**
	 * 检查图形验证码用的
	 */
	private ImageView iv_image_code;
	/**
	 * Set only when showAlertCodeMsg builds a dialog, so these two fields stay null until the
	 * voice dialog has been opened once.
	 */
	private EditText ed_image_code;

	private TextView tv_get_code;
	private TextView tv_msg_info2;
	/**
	 * Hooks a subclass must supply; getCodeMsg receives the trimmed captcha answer when the dialog
	 * is confirmed on the non-voice path.
	 */
	protected abstract void quickValidate();
	protected abstract void getCodeMsg(String code);
	protected abstract void makeSure();
	protected abstract String getCodeType();
	protected abstract void setTopView(TextView tv_top_title);
	/** 计时 */
	private int countDown;
	private TimerTask task;
	private Timer timer;
	/**
	 * Voice-SMS dialog; getCodeImage only loads a captcha while it is showing, and initCountDown
	 * dismisses it.
	 */
	private Dialog alert;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToolsUtil.setColor(this.getWindow(),0xffe53737);
		userName = getIntent().getStringExtra("userName");
		pd = new MyProgressDialog(mContext);
		// The layout must be set before initViews, which looks up every view in it.
		setContentView(R.layout.password_setpwd_new);
		initViews();
		setTopView((TextView) findViewById(R.id.tv_top_title));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sure://确定
				makeSure();
				break;
			case R.id.tv_change_user://
				// Result CHANGE_USER lets the caller tell a switch-user request apart from a normal close.
				setResult(Request_Result_Code.CHANGE_USER);
				finish();
				break;
			case R.id.tv_get_code://获取验证码
				quickValidate();
				break;
			case R.id.tv_msg_info://联系客服
				KsTools.startTalk(mContext);
				break;
			case R.id.tv_msg_info2://接收语音短信
				// Passing true sends the dialog's confirm to getVoiceMsg rather than to the
				// subclass's getCodeMsg.
				showAlertCodeMsg(true);
				break;
			case R.id.iv_image_code://语音短信时进来获取图形验证码用
				getCodeImage();
				break;
		}
	}
	private void initViews() {
		// Tapping the dimmed background closes the screen.
		findViewById(R.id.iv_background).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_mobile=(TextView) findViewById(R.id.tv_mobile);
		tv_mobile.setText(userName);
		TextView tv_change_user=(TextView) findViewById(R.id.tv_change_user);
		tv_change_user.setOnClickListener(this);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		 tv_get_code.setOnClickListener(this);
		 TextView tv_msg_info=(TextView) findViewById(R.id.tv_msg_info);
		 tv_msg_info.setText(Html.fromHtml("<font color=\"#c2c2c2\">已停机、换号？</font><u>联系客服</u>"));

		tv_msg_info.setOnClickListener(this);
		tv_msg_info2 = (TextView) findViewById(R.id.tv_msg_info2);
		tv_msg_info2.setText(Html.fromHtml("<font color=\"#c2c2c2\">收不到验证码？试试</font><u>语音短信</u>"));
		tv_msg_info2.setOnClickListener(this);
		 ed_new_code=(EditText) findViewById(R.id.ed_new_code);

		 sure=(TextView) findViewById(R.id.sure);
		 sure.setOnClickListener(this);

		 View child = findViewById(R.id.rl_new_password);

		 ToolsUtil.initViews(mContext, child, "请输入密码");

		 ed_new_password = (EditText)child.findViewById(R.id.ed_text);

		needPwd = getIntent().getBooleanExtra("needPwd", true);
		if (!needPwd) {
			findViewById(R.id.rl_pwd).setVisibility(View.GONE);
		}
		View ll_check_code = findViewById(R.id.ll_check_code);
		ll_check_code.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//点框外面就隐藏键盘
				ToolsUtil.hideSoftKeyboard(mContext, v);
				return true;
			}
		});
		//让软键盘把这个部分露出来,不设置的话,软键盘会盖住
		Map<EditText, View> linesMap = new HashMap<>();
		if (needPwd) {
			linesMap.put(ed_new_code, ed_new_password);
			linesMap.put(ed_new_password, sure);
		} else {
			linesMap.put(ed_new_code, sure);
		}
		((CustomRelativeLayout)findViewById(R.id.rl_mian))
				.setAutoAdjustSoftInputChange(ll_check_code, linesMap);
		  
	}
	@Override
	public void finish() {
		super.finish();
		// Passing zero for both animations closes the screen without a transition.
		overridePendingTransition(0, 0);
	}
	@Override
	protected void onDestroy() {
		// Stops further ticks, which would otherwise keep updating views after the activity is
		// gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	/**
	 * 获取图形验证码
	 */
	protected void getCodeImage() {
		// The image and answer field belong to the dialog, so nothing is requested unless it is on
		// screen.
		if (alert == null || !alert.isShowing()) {
			return;
		}
		// The captcha is tied to the device UUID, the same value getVoiceMsg sends as equipmentId
		// with the answer.
		String point = URL.CodeImage + "equipmentId=" + ToolsUtil.getUUID(mContext);
		SCApplication.mQueue.add(new ImageRequest(point, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap arg0) {
				if (arg0 != null) {
				    try {
				        iv_image_code.setImageBitmap(arg0);
				        // Clears the old answer and focuses the field so the user can type against
				        // the new image.
				        ed_image_code.setText("");
				        ed_image_code.requestFocus();
				        ToolsUtil.showSoftKeyboard(mContext, ed_image_code);
                    }catch (Exception e){
				        e.printStackTrace();
                    }
				}
			}
		}, DensityUtil.dip2px(mContext, 140), DensityUtil.dip2px(mContext, 140), 
				ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565, null ));
	}
	protected void initCountDown(String type) {
		// A countdown starts after a send or while the window is still open, so the captcha dialog
		// is no longer needed.
		if (alert!=null&&alert.isShowing()) {
			alert.dismiss();
		}
		
		// The result is treated as seconds since the last send: 45 gives a countdown of 75, and
		// 130 gives 0.
		int jiange=SharedUtil.canGetCode(mContext,type, userName);
		if (jiange>120) {
			countDown = 0;
		}else{
			countDown = 120-jiange;
		}
		// 倒计时控制
		if (countDown <=0||countDown>120) {
			return;
		}
		tv_get_code.setBackgroundResource(R.drawable.semi_round_bg_grey);
		tv_get_code.setClickable(false);
		tv_msg_info2.setClickable(false);
		// Cancels an earlier timer so two tasks never decrement countDown at once.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				// Timer tasks run on a background thread, so every view change is posted to the UI
				// thread.
				mContext.runOnUiThread(new Runnable() {
					public void run() {
						try {
							// Shows the current value and then decrements it; starting from 3, the
							// label reads 3, 2 and 1, and the fourth tick re-enables the links.
							if (countDown > 0) {
								tv_get_code.setText(Html.fromHtml(countDown+ "s后<br />重新获取"));
								countDown--;
							} else {
								tv_get_code.setClickable(true);
								tv_msg_info2.setClickable(true);
								if (tv_msg_info2.getVisibility()!=View.VISIBLE) {
									tv_msg_info2.setVisibility(View.VISIBLE);
								}
								tv_get_code.setBackgroundResource(R.drawable.login_btn_gradient);
								tv_get_code.setText("重新获取");

								// Ends this timer once the button is restored; the next countdown
								// creates a new one.
								task.cancel(); // 停止
								timer.purge(); // 移除
								timer.cancel();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		// The first tick runs at once, then one tick every 1000 ms.
		timer.schedule(task, 0, 1000); // 每个一秒执行一次
	}
	/**
	 * 弹出获取语音短信用的
	 */
	protected void showAlertCodeMsg(boolean goBind) {//
		// Avoids stacking a second dialog on one that is already open.
		if (alert != null && alert.isShowing()) {
            return;
        }
       try {
           alert = new Dialog(mContext, R.style.alertdialog);
           LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           View custom = inflater.inflate(R.layout.dialog_alert_msg, null);
           custom.findViewById(R.id.alert_no).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if (alert != null && alert.isShowing()) {
                       alert.dismiss();
                   }
               }
           });
           final Button alert_yes = ((Button) custom.findViewById(R.id.alert_yes));
           // Replaced on each new dialog, so getCodeImage always writes into the current dialog's
           // views.
           ed_image_code = (EditText) custom.findViewById(R.id.ed_image_code);
           iv_image_code = (ImageView) custom.findViewById(R.id.iv_image_code);
           iv_image_code.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // Ignores repeat taps within 1000 ms so a burst of taps does not fire several
                   // captcha requests.
                   if (ToolsUtil.avoidDuplicate(v,1000)) {
                       return;
                   }
                   getCodeImage();
               }
           });
           alert_yes.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if (goBind) {
                       getVoiceMsg(ed_image_code.getText().toString().trim());
                   }else{
                       getCodeMsg(ed_image_code.getText().toString().trim());
                   }
               }
           });
           ed_image_code.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

               }

               @Override
               public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

               }

               @Override
               public void afterTextChanged(Editable arg0) {
                   // An empty answer greys out and disables confirm; a non-empty answer enables it
                   // only when countDown is zero or less, otherwise its state is left as it was.
                   String aa = ed_image_code.getText().toString().trim();
                   if (TextUtils.isEmpty(aa)) {
                       alert_yes.setTextColor(Color.parseColor("#AAAAAA"));
                       alert_yes.setClickable(false);
                   }
                   if (countDown <= 0 && !TextUtils.isEmpty(aa)) {
                       alert_yes.setClickable(true);
                       alert_yes.setTextColor(Color.parseColor("#FF5C5C"));
                   }
               }
           });
           alert.setContentView(custom);
           alert.setCanceledOnTouchOutside(false);
           // The dialog must be showing before getCodeImage runs, because that method returns at
           // once otherwise.
           alert.show();
           getCodeImage();
       }catch (Exception e){
           e.printStackTrace();
       }
	}
	/**
	 * 获取语音短信
	 */
	private void getVoiceMsg(String code) {
		// An empty answer only shows a toast; no request is sent.
		if (TextUtils.isEmpty(code)) {
			DialogUtil.showToast(mContext, "请输入正确的答案");
		} else {
			// Within the 120 s window no request is sent; the countdown is restarted under the
			// same type instead.
			if (SharedUtil.canGetCode(mContext,getCodeType(), userName)>=120) {
				if (pd != null && !pd.isShowing()) {
					// show returns a new dialog, which replaces the old one in pd.
					pd = pd.show(mContext, "正在发送语音短信...", true, null);
					pd.setCanceledOnTouchOutside(true);
				}
				String uuid=ToolsUtil.getUUID(mContext);
				Map<String,String> param=new HashMap<>();
				param.put("mobile", userName);
				param.put("yanzhengma",code );
				param.put("equipmentId", uuid);
				// The token is the MD5 of "SendVoiceMsg", the mobile, the answer, the UUID and a
				// fixed suffix, joined by underscores; it must change if any of those parameters
				// change.
				param.put("token", MD5Util.md5To32("SendVoiceMsg_" +userName+"_"+code+"_"+uuid+"_SIGN_SALT_PLACEHOLDER"));
				PostResquest.LogURL("接口", URL.SendVoiceMsg, param, "获取语音短信");
				SCApplication.mQueue.add(new PostResquest(param,1, URL.SendVoiceMsg,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								if (pd != null && pd.isShowing()) {
										pd.dismiss();
								}
								String json = NetUtil.JSONTokener(response);
								JSONObject jj = new JSONObject(json);
								int result = jj.getInt("result");
								// On result 1, the send time is stored first so that initCountDown
								// reads about 0 seconds elapsed and counts down the full 120.
								if (result == 1) {
									SharedUtil.setCodeTime(mContext,getCodeType(), userName);
									DialogUtil.showToast(mContext, "语音短信已发送到您的手机" + userName);
									initCountDown(getCodeType());// 开始倒计时
								} else {
									if (jj.has("errMsg")) {
										DialogUtil.showToast(mContext, jj.get("errMsg") + "");
										// A failure that carries errMsg loads a fresh captcha
										// image so the user can answer again.
										getCodeImage();
									} else {
										DialogUtil.showToast(mContext, "发送语音短信失败，请稍后重试");
									}
								}
							} catch (Exception e) {
								// Parse errors get the same generic toast; the progress dialog was
								// already dismissed at the top.
								e.printStackTrace();
								DialogUtil.showToast(mContext, "发送语音短信失败，请稍后重试");
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Network failures show the shared error message and then hide the
							// progress dialog.
							PostResquest.showError(mContext);
							// 隐藏等待框
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}
					}));
			}else{
				// Still inside the window: dismisses the dialog and shows the seconds remaining.
				initCountDown(getCodeType());
			}
		}
	}
}
