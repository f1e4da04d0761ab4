/*
 * Checks the registration form, then sends the username, the MD5 hash of the password and the
 * email through NetUtils.getData; the reply comes back on httpHandler. On status 1, the user name
 * and ID from the reply's data object are saved to Preferences together with the same hash, and
 * the fragment is popped. Clicking the terms text sends message 302 to the hosting MoreActivity's
 * handler.
 */
package com.sc.tk.more.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sc.tk.R;
import com.sc.tk.bean.LoginBean;
import com.sc.tk.more.activity.MoreActivity;
import com.sc.tk.net.NetUtils;
import com.sc.tk.store.Preferences;
import com.sc.tk.utils.Safety;
import com.sc.tk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreRegisterFragment extends Fragment implements View.OnClickListener {

	private EditText userNameEt;

	private EditText psdEt;

	private EditText rePsdEt;

	private EditText emailEt;

	private Handler mHandler;

	private TextView more_fwtk_tv;

	private ProgressDialog pd;
	/** 密码输入后临时存储(MD5，与注册时发送的相同) */
	private String mPsd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = ((MoreActivity) getActivity()).getmHandler();
	}

	/**
	 * Checks run in order and stop at the first failure with a toast: username, password, repeat,
	 * match, email present, email format.
	 */
	private void requestData() {
		String userName = userNameEt.getText().toString().trim();
		if (userName.equals("")) {
			Toast.makeText(getActivity(), "用户名不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		String psd = psdEt.getText().toString().trim();
		if (psd.equals("")) {
			Toast.makeText(getActivity(), "密码不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		String rePsd = rePsdEt.getText().toString().trim();
		if (rePsd.equals("")) {
			Toast.makeText(getActivity(), "请填写重复密码！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!psd.equals(rePsd)) {
			Toast.makeText(getActivity(), "密码不一致，请重新填写！", Toast.LENGTH_SHORT).show();
			// A mismatch clears both password fields so that both must be typed again.
			psdEt.setText("");
			rePsdEt.setText("");
			return;
		}
		String email = emailEt.getText().toString().trim();
		if (email.equals("")) {
			Toast.makeText(getActivity(), "请填写Email地址！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Utils.checkEmailAdress(email)) {
			Toast.makeText(getActivity(), "请正确填写Email地址！", Toast.LENGTH_SHORT).show();
			return;
		}
		pd = new ProgressDialog(getActivity());
		pd.setMessage("Loading...");
		pd.show();
		String md5Psd = Safety.getMD5(psd);
		String url = "http://api.example/index.php/Admin/Login/registration";
		String[] key = { "username", "password", "e_mail" };
		String[] value = { userName, md5Psd, email };
		NetUtils.getData(httpHandler, url, key, value);
		// Set right after the request is started; getJsonData reads it when the reply is handled,
		// so the saved password is the hash, not the typed text.
		mPsd = md5Psd;
	}

	private Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonData(webContent);
			}
		}
	};

	/**
	 * Only status 1 has an effect; any other status shows nothing. The dialog is dismissed after
	 * both the normal path and a JSONException.
	 */
	private void getJsonData(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			int status = jo.getInt("status");
			LoginBean lb = new LoginBean();
			if (status == 1) {
				Toast.makeText(getActivity(), "注册成功！", Toast.LENGTH_SHORT).show();
				// "data" is read with getString and parsed again, which accepts either a nested
				// JSON object or a string holding JSON text.
				String data = jo.getString("data");
				JSONObject jo2 = new JSONObject(data);
				String userName = jo2.getString("user_name");
				String userId = jo2.getString("user_id");
				lb.setName(userName);
				lb.setUserID(userId);
				lb.setPassword(mPsd);
				// The saved bean carries only name, user ID and password; its other fields keep
				// LoginBean's defaults.
				Preferences.saveUserInfo(getActivity(), lb);
				getActivity().getSupportFragmentManager().popBackStack();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pd.dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.more_register, null);
		// 控件初始化
		initView(mView);
		return mView;
	}

	private void initView(View v) {
		View topView = v.findViewById(R.id.register_top);
		TextView headTitle = (TextView) topView.findViewById(R.id.header_title);
		headTitle.setText("用户注册");
		ImageButton headBack = (ImageButton) topView.findViewById(R.id.header_back);
		headBack.setOnClickListener(this);
		headBack.setVisibility(View.VISIBLE);
		more_fwtk_tv = (TextView) v.findViewById(R.id.more_fwtk_tv);
		more_fwtk_tv.setOnClickListener(this);
		userNameEt = (EditText) v.findViewById(R.id.register_username_et);
		psdEt = (EditText) v.findViewById(R.id.register_psd_et);
		rePsdEt = (EditText) v.findViewById(R.id.register_repsd_et);
		emailEt = (EditText) v.findViewById(R.id.register_email_et);
		Button registerBtn = (Button) v.findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		if (v_id == R.id.header_back) {
			this.getActivity().getSupportFragmentManager().popBackStack();
		} else if (v_id == R.id.register_btn) {
			requestData();
		} else if (v_id == R.id.more_fwtk_tv) {
			Message msg = Message.obtain();
			msg.what = 302;
			// The message carries code 302 and a one-element string array holding "3" for
			// MoreActivity's handler.
			msg.obj = new String[] { "3" };
			mHandler.sendMessage(msg);
		}
	}

}
