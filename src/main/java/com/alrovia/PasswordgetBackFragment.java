/*
 * Password-reset screen that works by SMS code: the user enters an 11-character mobile number,
 * requests a code, then submits the code with the new password entered twice. While the fragment
 * is alive, a content observer on the SMS provider reads the newest recent message and fills the
 * code field when its text matches the expected pattern. A successful code request stores its time
 * through SharedUtil and starts a 60-second countdown on the request button, and setViews resumes
 * that countdown from the stored time when the view is rebuilt. Network calls run on background
 * threads, and UI changes and dialog dismissal are posted back through runOnUiThread.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.tk.util.DialogUtil;
import com.alrovia.Config.Config;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordgetBackFragment extends BaseFragment implements View.OnClickListener
{

	private Activity mContext;
	private View view;
	private ImageView topLeft;
	private TextView topTitle;
	private EditText ed_mobile, ed_new_code, ed_new_password, ed_new_password2;
	private MyProgressDialog pd;
	private String mobile;
	/**
	 * Seconds left in the resend countdown; the timer ticks read it and decrement it on the UI
	 * thread.
	 */
	private int n;
	private Timer timer;
	private TimerTask task;
	private SmsObserver smsObserver;
	private TextView sure, tv_get;
	/**
	 * False while a countdown runs, so taps on the request button do nothing until it reaches
	 * zero.
	 */
	private boolean clickenable;
	/**
	 * Root of the SMS content provider, used both as the observed URI and as the query target.
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms/");
	/**
	 * Empty handler for the observer; it binds to the looper of the thread that creates the
	 * fragment, so onChange is delivered there.
	 */
	public Handler smsHandler = new Handler() {

	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.password_getback, container, false);
		view.setOnClickListener(this);
		mContext = getActivity();
		pd = new MyProgressDialog(mContext);
		View topView = view.findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("找回密码");
		topLeft = (ImageView) topView.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(this);
		initViews();
		setViews();
		// Drops an observer left from an earlier onCreateView, so rebuilding the view does not
		// register a second one.
		if (smsObserver != null)
		{
			mContext.getContentResolver().unregisterContentObserver(smsObserver);
		}
		smsObserver = new SmsObserver(mContext, smsHandler);
		// Passing true means changes under any sub-URI of the SMS root also trigger onChange.
		mContext.getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
		return view;
	}

	@Override
	public void onDestroy()
	{
		// Pairs with the registration in onCreateView; the observer stays active until the
		// fragment itself is destroyed.
		mContext.getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}

	class SmsObserver extends ContentObserver {

		public SmsObserver(Context context, Handler handler)
		{
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange)
		{
			super.onChange(selfChange);
			// Each reported change rescans the inbox, so several changes may write the same code
			// into the field again.
			getSmsFromPhone();
		}

	};

	private String res;

	private void getSmsFromPhone()
	{
		ContentResolver cr = mContext.getContentResolver();
		String[] projection = new String[] { "body" };
		// Keeps only messages dated within the last 10 minutes (10 * 60 * 1000 = 600000 ms); the
		// sort order puts the newest first.
		String where = " date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
		Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
		if (null == cur)
			return;
		// Only the newest row in that window is examined; older messages are ignored even if they
		// hold a code.
		if (cur.moveToNext())
		{
			String body = cur.getString(cur.getColumnIndex("body"));
			// 从最近的短信中提取6位验证码
			Pattern pattern = Pattern.compile("验证码为(.*?)(30分钟内有效)");
			Matcher matcher = pattern.matcher(body);
			if (matcher.find())
			{
				// The match begins with the four-character prefix, so substring(4, 10) takes the
				// six characters that follow it; a match whose code is 123456 puts 123456 in the
				// field.
				res = matcher.group().substring(4, 4 + 6);
				ed_new_code.setText(res);
			}
		}
		if (cur != null)

		{
			cur.close();
		}
	}

	private void setViews()
	{
		clickenable = true;
		// Time of the last successful code request in milliseconds as a string, or null if none
		// was stored.
		String time = SharedUtil.getTime(mContext);
		if (time != null)
		{
			long lasttime = Long.parseLong(time);
			long timenow = System.currentTimeMillis();
			// The cast applies before the division, and the whole seconds elapsed are subtracted
			// from 60; a request made 15000 ms ago gives n = 45. Results of 0 or below, or exactly
			// 60, leave the button enabled.
			n = 60 - (int) (timenow - lasttime) / 1000;
			if (n > 0 && n < 60)
			{
				tv_get.setBackgroundResource(R.drawable.corners_bg_gray);
				clickenable = false;
				timer = new Timer();
				task = new TimerTask() {
					@Override
					public void run()
					{
						// Timer ticks run on a background thread, so each tick moves to the UI
						// thread before touching the button or n.
						mContext.runOnUiThread(new Runnable() {
							public void run()
							{
								// Shows n and then decrements it, so starting at 45 the button
								// reads 45, 44 and so on down to 1; the next tick restores the
								// enabled state and stops the timer.
								if (n > 0)
								{
									tv_get.setText(String.valueOf(n));
									n--;
								} else
								{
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
				// A zero delay shows the first number at once, then one tick follows every 1000
				// ms.
				timer.schedule(task, 0, 1000);
			}
		}
	}

	private void initViews()
	{
		tv_get = (TextView) view.findViewById(R.id.tv_get);
		tv_get.setOnClickListener(this);
		ed_mobile = (EditText) view.findViewById(R.id.ed_mobile);
		ed_new_code = (EditText) view.findViewById(R.id.ed_new_code);
		sure = (TextView) view.findViewById(R.id.sure);
		sure.setOnClickListener(this);
		ed_new_password = (EditText) view.findViewById(R.id.ed_new_password);
		ed_new_password2 = (EditText) view.findViewById(R.id.ed_new_password2);
	}

	@Override
	public void onClick(View v)
	{
		if (v == topLeft)
		{
			onFragmentBackPressed();
		} else if (v == sure)
		{
			final String code = ed_new_code.getText().toString();
			final String pwd = ed_new_password.getText().toString();
			final String pwd2 = ed_new_password2.getText().toString();
			// Checks run in order: a six-character code, matching passwords, then a length of 6 to
			// 20 for both; the first failing check shows its toast and nothing is sent.
			if (code.equals("") || code.length() != 6)
			{
				DialogUtil.showToast(mContext, "验证码输入有误");
			} else if (!pwd.equals(pwd2))
			{
				DialogUtil.showToast(mContext, "两次新密码输入不一致");
			} else if (pwd.length() > 20 || pwd.length() < 6 || pwd2.length() > 20 || pwd2.length() < 6)
			{
				DialogUtil.showToast(mContext, "新密码格式错误");

			} else
			{
				if (!pd.isShowing())
				{
					// A new progress dialog opens only if none is showing, so repeated taps do not
					// stack dialogs.
					pd = pd.show(mContext, "正在提交新密码", true, null);
				}
				new Thread(new Runnable() {

					@Override
					public void run()
					{
						// Sends the mobile number captured when the code was requested, not the
						// current text of the mobile field.
						String json = NetUtil.UpdatePwdByCode(mContext, mobile, code, pwd);
						if (json != null)
						{
							// A response counts only if it contains "result" after its first
							// character; any other response, or a null one, just closes the
							// dialog.
							if (json.indexOf("result") > 0)
							{
								String[] result = ParserJson.getCreateGroupResult(json);
								// Status 1 means success, status 0 carries a server message in
								// result[1], and any other value shows a generic failure toast.
								if (result[0].equals("1"))
								{
									DialogUtil.showToast(mContext, "密码修改成功");
									mContext.runOnUiThread(new Runnable() {

										@Override
										public void run()
										{
											onFragmentBackPressed();
											// Fires a change notification on the
											// Config.newPassword URI for any observer registered
											// on it.
											mContext.getContentResolver().notifyChange(Config.newPassword, null);
										}
									});
								} else if (result[0].equals("0"))
								{
									DialogUtil.showToast(mContext, result[1]);
								} else
								{
									DialogUtil.showToast(mContext, "密码修改失败");
								}
							}
						}
						// Reached after success, failure or a null response alike, so the progress
						// dialog closes in each of those cases.
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								if (pd.isShowing())
								{
									pd.dismiss();
								}
							}
						});
					}
				}).start();
			}
		} else if (v == tv_get)
		{
			// Taps are ignored while a countdown is running.
			if (clickenable)
			{
				mobile = ed_mobile.getText().toString();
				if (TextUtils.isEmpty(mobile))
				{
					DialogUtil.showToast(mContext, "请输入手机号");
				} else if (mobile.length() != 11)
				{
					DialogUtil.showToast(mContext, "用户名必须是手机号码");
				} else
				{
					if (!pd.isShowing())
					{
						pd = pd.show(mContext, "正在获取验证码", true, null);
					}
					new Thread(new Runnable() {

						@Override
						public void run()
						{
							String json = NetUtil.getCode(mContext, mobile);
							if (json != null)
							{
								if (json.indexOf("result") > 0)
								{
									String[] result = ParserJson.getCreateGroupResult(json);
									if (result[0].equals("1"))
									{
										DialogUtil.showToast(mContext, "请求成功，正在发送验证码");
										// The time is saved only after status 1, so a failed
										// request neither starts nor persists a countdown.
										String time = String.valueOf(System.currentTimeMillis());
										SharedUtil.setTime(mContext, time);
										mContext.runOnUiThread(new Runnable() {

											@Override
											public void run()
											{
												// Runs the same countdown that setViews resumes, but
												// from a full 60 seconds.
												n = 60;
												tv_get.setBackgroundResource(R.drawable.corners_bg_gray);
												clickenable = false;
												timer = new Timer();
												task = new TimerTask() {
													@Override
													public void run()
													{
														mContext.runOnUiThread(new Runnable() {
															public void run()
															{
																if (n > 0)
																{
																	tv_get.setText(String.valueOf(n));
																	n--;
																} else
																{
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

									} else
									{
										DialogUtil.showToast(mContext, "请求失败，请稍后重试");
									}
								}
							}
							mContext.runOnUiThread(new Runnable() {

								@Override
								public void run()
								{
									if (pd.isShowing())
									{
										pd.dismiss();
									}
								}
							});
						}
					}).start();

				}
			}
		}

	}

}
