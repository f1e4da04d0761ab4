/*
 * Shows the "my" page with either a signed-in panel holding the user name or a signed-out panel,
 * chosen from the LoginBean in Preferences when the view is built. Taps on login, register, about
 * and help post codes 300, 301 and 302 to MoreActivity's handler, which swaps this fragment out.
 * Sign-out writes state "0" back to Preferences and flips the panels in place.
 */
package com.sc.tk.more.fragment;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sc.tk.R;
import com.sc.tk.bean.LoginBean;
import com.sc.tk.more.activity.MoreActivity;
import com.sc.tk.store.Preferences;

/**
 * 我的
 */
public class MoreFragment extends Fragment implements View.OnClickListener {
	
	private final String tag = "MoreFragment";

	private LinearLayout loginLin;
	private LinearLayout unLoginLin;
	private TextView more_uname;
	/**
	 * Static, so the value is shared by every instance for the life of the process. It stays 0
	 * until an exit, login or register tap sets it to 1.
	 */
	private static int flag = 0;
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.more_info, null);
		initView(mView);
		return mView;
	}

	private void initView(View v) {
		Resources res = getActivity().getResources();
		View topView = v.findViewById(R.id.more_info_top);
		TextView titleTv = (TextView) topView.findViewById(R.id.header_title);
		titleTv.setText(res.getString(R.string.my_sc));
		titleTv.setVisibility(View.VISIBLE);

		loginLin = (LinearLayout) v.findViewById(R.id.more_login_lin);
		more_uname = (TextView) v.findViewById(R.id.more_uname);

		Button exitBtn = (Button) v.findViewById(R.id.more_exit);

		unLoginLin = (LinearLayout) v.findViewById(R.id.more_unlogin_lin);
		LoginBean bean = Preferences.getUserInfo(getActivity());
		System.out.println("" + bean.getName());
		System.out.println("" + bean.getUserID());
		System.out.println("" + bean.getState());
		System.out.println("" + bean.getAutoLoad());
		System.out.println("" + bean.getRemeber());
		// While flag is 0, both autoLoad and state must be "1"; afterwards state alone decides.
		// For example, autoLoad "0" with state "1" leaves the panels as the layout defines them at
		// first, but shows the name once flag is 1. Both getters must return non-null, since
		// equals is called on them.
		if (flag == 0) {
			if (bean.getAutoLoad().equals("1")
					&& bean.getState().equals("1")) {
				loginLin.setVisibility(View.VISIBLE);
				unLoginLin.setVisibility(View.INVISIBLE);
				more_uname.setText(bean.getName());
			}
		} else {
			if (bean.getState().equals("1")) {
				loginLin.setVisibility(View.VISIBLE);
				unLoginLin.setVisibility(View.INVISIBLE);
				more_uname.setText(bean.getName());
			}
		}

		LinearLayout loginLinView = (LinearLayout) v
				.findViewById(R.id.more_login_view);

		TextView registerTv = (TextView) v.findViewById(R.id.more_register);
		TextView aboutTv = (TextView) v.findViewById(R.id.more_about);
		TextView helpTv = (TextView) v.findViewById(R.id.more_help);
		TextView versionTv = (TextView) v.findViewById(R.id.more_new_version);

		exitBtn.setOnClickListener(this);
		unLoginLin.setOnClickListener(this);
		loginLinView.setOnClickListener(this);
		registerTv.setOnClickListener(this);
		aboutTv.setOnClickListener(this);
		helpTv.setOnClickListener(this);
		versionTv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_exit:
			LoginBean bean = Preferences.getUserInfo(getActivity());
			// Only the state field is changed before the bean is saved back.
			bean.setState("0");
			Preferences.saveUserInfo(getActivity(), bean);
			unLoginLin.setVisibility(View.VISIBLE);
			// GONE rather than the INVISIBLE used in initView, so the signed-in panel takes no
			// space after sign-out.
			loginLin.setVisibility(View.GONE);
			flag = 1;
			break;

		case R.id.more_login_view:
			// This is set before the swap, so any later MoreFragment, such as the one MoreActivity
			// builds for code 1, decides from state alone.
			flag = 1;
			Message message = new Message();
			message.what = 300;
			((MoreActivity) getActivity()).getmHandler().sendMessage(message);
			break;

		case R.id.more_register:
			flag = 1;
			Message message1 = new Message();
			message1.what = 301;
			((MoreActivity) getActivity()).getmHandler().sendMessage(message1);
			break;

		case R.id.more_about:

			Message message2 = new Message();
			message2.what = 302;
			// The one-element array tells MoreAboutFragment which page to show: "1" here and "2"
			// for help, both under code 302.
			String[] value = { "1" };
			message2.obj = value;
			((MoreActivity) getActivity()).getmHandler().sendMessage(message2);

			break;

		case R.id.more_help:

			Message message3 = new Message();
			message3.what = 302;
			String[] value1 = { "2" };
			message3.obj = value1;
			((MoreActivity) getActivity()).getmHandler().sendMessage(message3);

			break;
		case R.id.more_new_version:
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading...");
			pd.show();
			// The thread posts message 1 back at once; the main-thread handler then closes the
			// dialog and shows the up-to-date toast.
			Thread thread = new Thread() {
				@Override
				public void run() {
					super.run();
					Message message = Message.obtain();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			thread.start();
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// pd holds the dialog from the most recent version tap, since each tap replaces
				// the field.
				pd.dismiss();
				Toast.makeText(getActivity(), "已经是最新版本", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};

}
