package com.sc.tk2.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.download.fragment.DownLoadFragment;
import com.sc.tk.store.Preferences;
import com.sc.tk.utils.UpadateAkpUtils;
import com.sc.tk2.bean.UpdateApkBean;
import com.sc.tk2.fragment.AllTiKuFragment;
import com.sc.tk2.fragment.MyAccountFragment;

/**
 * The bank's main page: three tabs, all banks, my banks (downloads) and my account, one
 * fragment shown at a time; pd is the page's shared loading dialog.
 */
public class Main2Activity extends BaseActivity implements View.OnClickListener {

	public ProgressDialog pd;
	private TextView tabAll;
	private TextView tabMine;
	private TextView tabAccount;
	private View replyDot;
	private Fragment allFragment;
	private Fragment mineFragment;
	private Fragment accountFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tk_activity_main2);
		pd = new ProgressDialog(this);
		pd.setMessage("loading...");
		pd.setCanceledOnTouchOutside(false);
		tabAll = (TextView) findViewById(R.id.tk_tab_all);
		tabMine = (TextView) findViewById(R.id.tk_tab_mine);
		tabAccount = (TextView) findViewById(R.id.tk_tab_account);
		replyDot = findViewById(R.id.tk_tab_reply_dot);
		tabAll.setOnClickListener(this);
		tabMine.setOnClickListener(this);
		tabAccount.setOnClickListener(this);
		goToAllTikuFragment();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tk_tab_all) {
			goToAllTikuFragment();
		} else if (id == R.id.tk_tab_mine) {
			if (mineFragment == null) {
				mineFragment = new DownLoadFragment();
			}
			show(mineFragment, tabMine);
		} else if (id == R.id.tk_tab_account) {
			if (accountFragment == null) {
				accountFragment = new MyAccountFragment();
			}
			show(accountFragment, tabAccount);
		}
	}

	/** Shows the tab of all banks. */
	public void goToAllTikuFragment() {
		if (allFragment == null) {
			allFragment = new AllTiKuFragment();
		}
		show(allFragment, tabAll);
	}

	/** Shows or hides the mark of unread replies on the account tab. */
	public void setHasReplyVisible(boolean visible) {
		replyDot.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Offers the newer version the server told of at start, when its code is above this app's;
	 * false when there is none.
	 */
	public boolean checkUpdate() {
		UpdateApkBean bean = Preferences.getUpdateApkInfo(this);
		int code = 0;
		try {
			code = Integer.parseInt(bean.getApkCode());
		} catch (NumberFormatException e) {
			return false;
		}
		int own;
		try {
			own = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			own = 0;
		}
		if (code <= own || bean.getApkUrl() == null || bean.getApkUrl().length() == 0) {
			return false;
		}
		UpadateAkpUtils.getInstance().downFile(this, bean.getApkUrl());
		return true;
	}

	private void show(Fragment fragment, TextView tab) {
		getSupportFragmentManager().beginTransaction().replace(R.id.tk_main2_content, fragment)
				.commitAllowingStateLoss();
		tabAll.setSelected(tab == tabAll);
		tabMine.setSelected(tab == tabMine);
		tabAccount.setSelected(tab == tabAccount);
	}
}
