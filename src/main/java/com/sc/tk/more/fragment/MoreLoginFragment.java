/*
 * Shows the account login form, pre-filled from the user info stored in Preferences, and logs in
 * from a background thread that posts the username and the MD5 hash of the password. That thread
 * always wraps its outcome, whether a parsed reply or a caught network failure, in a LoginBean. It
 * sends the bean to MyHandler, which runs on the main thread and dismisses the progress dialog. On
 * status 1, MyHandler saves the user, starts MyThread to copy the returned question-bank list into
 * the offLine_tiku table, and pops this fragment. Register and other-login clicks are passed as
 * message codes to the hosting MoreActivity's handler.
 */
package com.sc.tk.more.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sc.tk.R;
import com.sc.tk.bean.LoginBean;
import com.sc.tk.bean.OffLineTikuBean;
import com.sc.tk.db.DownloadTikuHelper;
import com.sc.tk.more.activity.MoreActivity;
import com.sc.tk.net.JsonUtil;
import com.sc.tk.net.NetUtils;
import com.sc.tk.store.Preferences;
import com.sc.tk.utils.ApplyNetDataUtil;
import com.sc.tk.utils.Safety;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreLoginFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private EditText usernameEt, psdEt;
	private CheckBox remCb, autoCb;
	private Button registerBtn, loginBtn;
	private Handler mHandler;
	private ProgressDialog pd;
	private Handler handler;
	private DownloadTikuHelper helper;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast means this fragment can only be attached to a MoreActivity; any other host
		// throws ClassCastException here.
		mHandler = ((MoreActivity) this.getActivity()).getmHandler();
		// Created in onCreate, so it is bound to the main thread's looper and the login thread's
		// result is handled on the UI thread.
		handler = new MyHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.more_login_page, null);
		// 控件初始化
		initView(mView);
		return mView;
	}

	private void initView(View mView) {
		View topView = mView.findViewById(R.id.login_top);
		TextView headTitle = (TextView) topView.findViewById(R.id.header_title);
		headTitle.setText("我的账户");
		ImageButton headBack = (ImageButton) topView.findViewById(R.id.header_back);
		headBack.setOnClickListener(this);
		headBack.setVisibility(View.VISIBLE);
		usernameEt = (EditText) mView.findViewById(R.id.more_username);
		psdEt = (EditText) mView.findViewById(R.id.more_psd);
		remCb = (CheckBox) mView.findViewById(R.id.more_rem_checkbox);
		autoCb = (CheckBox) mView.findViewById(R.id.more_autologin_checkbox);
		// The listener is registered before the setChecked calls below, so each time auto-login
		// becomes checked, remember-password is checked too.
		autoCb.setOnCheckedChangeListener(this);
		autoCb.setChecked(true);
		LoginBean userInfo = Preferences.getUserInfo(getActivity());
		// A stored user ID of "-1" or null counts as no saved user, so the defaults above are
		// kept.
		if (userInfo.getUserID() != null && !userInfo.getUserID().equals("-1")) {
			// If this checks auto-login, the listener also checks remember. The next line then
			// overwrites remember with the stored flag, so the stored value wins.
			autoCb.setChecked(userInfo.getAutoLoad().equals("1"));
			remCb.setChecked(userInfo.getRemeber().equals("1"));
			if (userInfo.getRemeber().equals("1")) {
				remCb.setChecked(true);
				usernameEt.setText(userInfo.getName());
				psdEt.setText(userInfo.getPassword());
			}
		}
		registerBtn = (Button) mView.findViewById(R.id.more_lp_register_btn);
		loginBtn = (Button) mView.findViewById(R.id.more_lp_login_btn);
		Button otherLoginBtn = (Button) mView.findViewById(R.id.more_lp_other_login_btn);
		registerBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		otherLoginBtn.setOnClickListener(this);
	}
	
	private void requestData() {
		String userName = usernameEt.getText().toString();
		String userPsd = psdEt.getText().toString();
		if (!userName.trim().equals("") && !userPsd.trim().equals("")) {
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading...");
			pd.show();
			String url = "http://api.example/index.php/Admin/Type/getType";
			String[] key = { "username", "password" };
			String[] value = { userName, userPsd };
			NetUtils.getData(httpHandler, url, key, value);
		} else {
			Toast.makeText(getActivity(), "用户名或者密码不能为空！", Toast.LENGTH_SHORT).show();
		}
	}
	
	private Handler httpHandler = new Handler() {

		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonData(webContent);
			}
		};
	};
	
	private void getJsonData(String webContent) {
		System.out.println(webContent);
	}
	
	
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (v.getId() == R.id.more_lp_login_btn) {
			// Both fields are trimmed before the empty check and before hashing, so input of only
			// spaces is rejected.
			final String username = usernameEt.getText().toString().trim();
			final String password = psdEt.getText().toString().trim();
			// Only the hash goes to the server. The trimmed plain password is what gets copied
			// into the bean when remember or auto-login is on.
			final String pwd = Safety.getMD5(password);
			if (!username.equals("") && !password.equals("")) {
				pd = new ProgressDialog(getActivity());
				pd.setMessage("loading...");
				// The dialog cannot be cancelled by the user; only MyHandler dismisses it when the
				// result message arrives.
				pd.setCancelable(false);
				pd.show();
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(loginBtn.getWindowToken(), 0);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						LoginBean loginBean;
						String[] name = { "username", "password" };
						String[] value = { username, pwd };
						try {
							String json = ApplyNetDataUtil.getLoginData("http://api.example/index.php/Admin/Login/index", name, value);
							loginBean = JsonUtil.parseLogin(json);
							// Auto-login implies remember, so both flags become "1" and the
							// password is kept. Otherwise the remember box alone decides whether
							// the password is kept.
							if (autoCb.isChecked()) {
								loginBean.setAutoLoad("1");
								loginBean.setRemeber("1");
								loginBean.setPassword(password);
							} else {
								loginBean.setAutoLoad("0");
								if (remCb.isChecked()) {
									loginBean.setRemeber("1");
									loginBean.setPassword(password);
								} else {
									loginBean.setRemeber("0");
								}
							}
						} catch (ClientProtocolException e) {
							loginBean = new LoginBean();
							loginBean.setStatus(0);
							loginBean.setInfo("网络协议异常");
							e.printStackTrace();
						} catch (IOException e) {
							loginBean = new LoginBean();
							loginBean.setStatus(0);
							loginBean.setInfo("网络连接异常");
							e.printStackTrace();
							e.printStackTrace();
						}
						// This runs after both the success path and the caught-failure paths, so
						// the progress dialog is dismissed in each of those cases.
						Message msg = Message.obtain();
						msg.obj = loginBean;
						handler.sendMessage(msg);
					}
				});
				thread.start();
			} else {
				Toast.makeText(getActivity(), "用户名或者密码不能为空！", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.more_lp_register_btn) {
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(registerBtn.getWindowToken(), 0);
			// 跳转至注册界面
			Message message = Message.obtain();
			message.what = 301;
			mHandler.sendMessage(message);
		} else if (vId == R.id.header_back) {
			getActivity().getSupportFragmentManager().popBackStack();
		}else if (vId ==R.id.more_lp_other_login_btn) {
			Message message = Message.obtain();
			// Code 305 goes to MoreActivity's handler, as code 301 does for register.
			message.what = 305;
			mHandler.sendMessage(message);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.more_autologin_checkbox) {
			// Only checking forces remember on. Unchecking auto-login leaves remember as it is.
			if (isChecked) {
				remCb.setChecked(true);
			}
		}
	}
	
	/**
	 * Runs off the main thread and reads the bean's tikuInfo as a JSON array. For each entry it
	 * first updates questionCount on the row matching questionID and userID; only if no row
	 * changed does it insert the full bean. For example, with two entries of which one is already
	 * stored, there is one update and one insert. A JSONException stops the loop, and rows written
	 * before it stay.
	 */
	class MyThread extends Thread{
		private LoginBean infoBean;

		public MyThread(LoginBean info) {
			this.infoBean = info;
		}
		@Override
		public void run() {
			super.run();
			try {
				JSONArray array = new JSONArray(infoBean.getTikuInfo());
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					OffLineTikuBean bean = new OffLineTikuBean();
					bean.setQuestionID(jsonObject.getString("questionID"));
					bean.setQuestionName(jsonObject.getString("questionName"));
					bean.setQuestionCount(jsonObject.getString("questionCount"));
					System.out.println("试题数量：："+bean.getQuestionCount());
					// The download state and isBuy values reach the table only through the insert;
					// the update above changes questionCount alone.
					bean.setDownloadState(String.valueOf(String.valueOf(2)));
					bean.setUserID(infoBean.getUserID());
					bean.setIsBuy("1");
					ContentValues values = new ContentValues();
					values.put("questionCount", bean.getQuestionCount());
					String whereClause ="questionID=? and userID=?";
					String[] whereArgs = {bean.getQuestionID(),bean.getUserID()};
					int count = helper.getWritableDatabase().update("offLine_tiku", values, whereClause, whereArgs);
					if (count==0) {
					    helper.insertTiku(bean);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Handles the LoginBean posted by the login thread; every message is expected to carry one in
	 * obj.
	 */
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			LoginBean loginBean = (LoginBean) msg.obj;
			if (loginBean.getStatus() == 1) {
				// The state flag is set before saving, so the stored user info includes it.
				loginBean.setState("1");
				Preferences.saveUserInfo(getActivity(), loginBean);
				// The helper field must be assigned before MyThread starts, because MyThread reads
				// it for every database write.
				helper = DownloadTikuHelper.getInstance(getActivity());
				MyThread thread = new MyThread(loginBean);
				thread.start(); 
				// The back stack is only popped while the activity is still alive.
				if (!getActivity().isFinishing()) {
					getActivity().getSupportFragmentManager().popBackStackImmediate();
				}
			} else {
				Toast.makeText(getActivity(), loginBean.getInfo(), Toast.LENGTH_LONG).show();
			}

		}
	}
}
