/*
 * Runs a password-reset screen where the user requests an SMS verification code for a phone
 * number, then submits that code with a new password. A successful code request starts a
 * 120-second cooldown on the "get" button, and the request time is saved through SharedUtil so
 * setViews can resume the countdown if the screen is reopened. An SMS content observer reads the
 * newest recent message and fills in the code automatically. Both network calls run on background
 * threads and post view changes back to the UI thread. The shared timer fields drive the countdown
 * and are cancelled in onDestroy.
 */
package com.alrovia;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.Config.Config;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordGetBackActivity extends Activity implements View.OnClickListener {

	private Activity mContext;
	private MyProgressDialog pd;
	private ImageView topLeft;
	private TextView topTitle, tv_get, sure;
	private EditText ed_mobile, ed_new_code, ed_new_password, ed_new_password2;
	
	private Timer timer;
	private TimerTask task;
	/**
	 * Seconds left in the cooldown; each timer tick shows it on tv_get and then decrements it on
	 * the UI thread.
	 */
	private int n;
	/**
	 * Gates the "get" button: it is false while a cooldown runs, and clicks are then ignored.
	 */
	private boolean clickenable;
	
	/**
	 * Captured from the phone field when a code is requested; submit re-reads the field only if
	 * this is still empty.
	 */
	private String mobile, res;
	private Uri SMS_INBOX = Uri.parse("content://sms/"); 
	private SmsObserver smsObserver;

    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.password_getback);  
        mContext = this;
        pd = new MyProgressDialog(mContext);
        View topView = findViewById(R.id.top_view);
        topTitle = (TextView) topView.findViewById(R.id.top_title);
        topTitle.setText("找回密码");
        ToolsUtil.exDo(this, topView, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        initViews();
        setViews();
	  	// Passing true also reports changes to child URIs of the SMS provider, and each change
	  	// triggers a fresh read of the inbox.
	  	smsObserver = new SmsObserver(mContext, smsHandler);  
	  	//注册短信变化监听  
	  	mContext.getContentResolver().registerContentObserver(SMS_INBOX, true,  smsObserver);  

    }  
    @Override  
    public void onDestroy() {  
        // Stops observer callbacks and timer ticks that would otherwise keep touching this
        // activity's views after it is destroyed.
        mContext.getContentResolver().unregisterContentObserver(smsObserver);  
        if (timer != null) {
        	timer.cancel();
        }
        super.onDestroy();  
    }  
  
    //观察短信变化监听  
    class SmsObserver extends ContentObserver {  
  
        public SmsObserver(Context context, Handler handler) {  
            super(handler);  
        }  
  
        @Override  
        public void onChange(boolean selfChange) {  
            super.onChange(selfChange);  
            try {  
            	// The callback may arrive off the UI thread, but getSmsFromPhone writes to an
            	// EditText, so it is posted to the UI thread.
            	mContext.runOnUiThread(new Runnable() {
					public void run() {
						getSmsFromPhone();  
					}
				});
                  
            } catch (Exception e) {   
                e.printStackTrace();  
            }  
        }  
    }  
  
  
    public Handler smsHandler = new Handler() {  
    };  
  
  
    //从最近十分钟的短信中读取验证码并填入输入框  
    private void getSmsFromPhone() {   
        ContentResolver cr = mContext.getContentResolver();   
        String[] projection = new String[] { "body" };
        // 10 * 60 * 1000 = 600000 ms, so only messages newer than ten minutes match.
        String where = "date >  "  + (System.currentTimeMillis() - 10 * 60 * 1000);
        Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
        if (null == cur)  
            return;  
        // Rows are sorted by "date desc", so only the newest matching message is examined.
        if (cur.moveToNext()) {  
            String body = cur.getString(cur.getColumnIndex("body")); 
            Pattern pattern = Pattern.compile("验证码(.*?)您正在进行"); 
            Matcher matcher = pattern.matcher(body); 
    		if (matcher.find()) { 
    			// The matched text starts with the three-character keyword, so substring(3, 9)
    			// skips it and keeps the next six characters. Six is the same length that submit
    			// requires.
    			res = matcher.group().substring(3, 9); 
    			ed_new_code.setText(res);
    		}
        }  
        if(cur != null){
           cur.close();  
        }   
    }  
    
	private void setViews() {
		clickenable = true;
		// Holds the millisecond time of the last successful code request, as written by the tv_get
		// handler.
		String str = SharedUtil.getTime(mContext);
		if (str != null) {
			long lasttime = Long.parseLong(str);
			long timenow = System.currentTimeMillis();
			// Remaining seconds are 120 minus the elapsed seconds. If the request was 30 s ago, n
			// = 90, so the countdown resumes at 90. A result outside 1..119 leaves the button
			// enabled.
			n = 120 - (int) ((timenow - lasttime) / 1000);
			if (n > 0 && n < 120) {
				tv_get.setBackgroundResource(R.drawable.corners_bg_gray);
				clickenable = false;
				timer = new Timer();
				task = new TimerTask() {

					@Override
					public void run() {
						mContext.runOnUiThread(new Runnable() {

							public void run() {
								// Each tick shows n and then decrements it. When n reaches 0, the
								// button turns orange again, is re-enabled, and the timer is
								// cancelled so ticks stop.
								if (n > 0) {
									tv_get.setText(String.valueOf(n));
									n--;
								} else {
									tv_get.setBackgroundResource(R.drawable.corners_bg_orange);
									clickenable = true;
									tv_get.setText("获取");
									task.cancel();
									timer.purge();
									timer.cancel();
									
								}
							}
						});
					}
				};
				// A zero delay shows the first number immediately, and later ticks follow once per
				// second.
				timer.schedule(task, 0, 1000);
			}
		}
	}

	private void initViews() {
		tv_get = (TextView) findViewById(R.id.tv_get);
		tv_get.setOnClickListener(this);
		ed_mobile = (EditText)findViewById(R.id.ed_mobile);
		ed_new_code = (EditText)findViewById(R.id.ed_new_code);
		sure = (TextView) findViewById(R.id.sure);
		sure.setOnClickListener(this);
		ed_new_password = (EditText)findViewById(R.id.ed_new_password);
		ed_new_password2 = (EditText)findViewById(R.id.ed_new_password2);
	}

	@Override
	public void onClick(View v) {
		if (v == topLeft) {
			finish();
			
		} else if (v == sure) {
			// A number captured when the code was requested takes precedence over later edits to
			// the field.
			if (TextUtils.isEmpty(mobile)) {
				mobile = ed_mobile.getText().toString().replace(" ", "");
			}
			final String code = ed_new_code.getText().toString();
			final String pwd = ed_new_password.getText().toString().replace(" ", "");
			final String pwd2 = ed_new_password2.getText().toString().replace(" ", "");
			if (TextUtils.isEmpty(mobile)) {
				DialogUtil.showToast(mContext, "请输入手机号");
				
			}else if(code.equals("") || code.length()!=6){
				DialogUtil.showToast(mContext, "验证码输入有误");
				
			}else if (!pwd.equals(pwd2)) {
				DialogUtil.showToast(mContext, "两次新密码输入不一致");
				
			} else if (pwd.length() > 20 || pwd.length() < 6 || pwd2.length() > 20 || pwd2.length() < 6) { 
				DialogUtil.showToast(mContext, "新密码格式错误");
				
			} else {
				if (!pd.isShowing()) {
						pd=	pd.show(mContext, "正在提交新密码", true, null);
					}
				new Thread(new Runnable() {

					public void run() {
						String information = NetUtil.UpdatePwdByCode(mContext, mobile, code, pwd);
						if (information != null) {
							// The response is parsed only if "result" appears after its first
							// character. Otherwise no toast is shown and only the dialog is
							// dismissed.
							if (information.indexOf("result") > 0) {
								String[] groupresult = ParserJson
										.getCreateGroupResult(information);
								// In groupresult, "1" means success. "0" means failure, and the
								// server's message in index 1 is shown. Any other value gives a
								// generic failure toast.
								if (groupresult[0].equals("1")) {
									DialogUtil.showToast(mContext, "密码修改成功");
									mContext.runOnUiThread(new Runnable() {

										public void run() {
											finish();
											// The new credentials are saved and a change is
											// signalled on Config.newPassword so that observers of
											// that URI can react.
											SharedUtil.setNewUser(mContext, mobile);
											SharedUtil.setNewPwd(mContext, pwd);
											mContext.getContentResolver().notifyChange(Config.newPassword, null);
										}
									});
								} else if (groupresult[0].equals("0")) {
									DialogUtil.showToast(mContext, groupresult[1]);
								} else {
									DialogUtil.showToast(mContext, "密码修改失败");
								}
							}
						}
						// Runs on every outcome, including a null or unparsed response, so the
						// progress dialog is always closed.
						mContext.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (pd.isShowing())
									pd.dismiss();
							}
						});
					}
				}).start();
			}
		}else if(v==tv_get){
			if (clickenable) {
				mobile = ed_mobile.getText().toString().replace(" ", "");
				if (TextUtils.isEmpty(mobile)) {
					DialogUtil.showToast(mContext, "请输入手机号");
					
				}else if (mobile.length() != 11) {
					// Only exactly eleven characters, after removing spaces, are accepted as a
					// phone number.
					DialogUtil.showToast(mContext, "用户名必须是手机号码");
					
				}else{
					if (!pd.isShowing()) {
						pd=	pd.show(mContext, "正在获取验证码", true, null);
					}
					new Thread(new Runnable() {

						public void run() {
							String information = NetUtil.getCode(mContext, mobile);
							if (information != null) {
								if (information.indexOf("result") > 0) {
									String[] groupresult = ParserJson
											.getCreateGroupResult(information);
									if (groupresult[0].equals("1")) {
										DialogUtil.showToast(mContext, "请求成功，正在发送验证码");
										// The request time is saved before the countdown starts,
										// so setViews can resume the cooldown on a later launch.
										String time = String.valueOf(System.currentTimeMillis());
										SharedUtil.setTime(mContext, time);
										mContext.runOnUiThread(new Runnable() {

											public void run() {
												// Starts the same countdown logic as setViews, but
												// from the full 120 seconds.
												n = 120;
												tv_get.setBackgroundResource(R.drawable.corners_bg_gray);
												clickenable = false;
												timer = new Timer();
												task = new TimerTask() {

													@Override
													public void run() {
														mContext.runOnUiThread(new Runnable() {

															public void run() {
																if (n > 0) {
																	tv_get.setText(String.valueOf(n));
																	n--;
																} else {
																	tv_get.setBackgroundResource(R.drawable.corners_bg_orange);
																	clickenable = true;
																	tv_get.setText("获取");
																	task.cancel();
																	timer.purge();
																	timer.cancel();
																	
																}
															}
														});
													}
												};
												timer.schedule(task, 0, 1000);
											}
										});
									} else{
										DialogUtil.showToast(mContext, "请求失败，请稍后重试");
									}
								}
							}
							mContext.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if (pd.isShowing())
										pd.dismiss();
								}
							});
						}
					}).start();
				}
			}
		}
	}
  
        

}
