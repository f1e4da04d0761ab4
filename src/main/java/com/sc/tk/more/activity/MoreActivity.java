/*
 * Hosts the "my" section in the container R.id.more_fl and swaps the fragment shown there whenever
 * another fragment posts a message code to the handler from getmHandler. Each swap is pushed onto
 * the back stack, so Back pops to the previous fragment and only offers to quit once the stack is
 * empty. Confirming finishes the activity, after which onDestroy stops the advertisement timers
 * and ends the process.
 */
package com.sc.tk.more.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.more.fragment.MoreCooperationFragment;
import com.sc.tk.more.fragment.MoreFragment;
import com.sc.tk.more.fragment.MoreLoginFragment;
import com.sc.tk.more.fragment.MoreRegisterFragment;
import com.sc.tk.service.AdService;
import com.sc.tk2.fragment.MoreAboutFragment;

import java.util.Map;
import java.util.Timer;

/**
 * 我的
 */
public class MoreActivity extends BaseActivity {

	private MoreFragment mMoreFragment;
	private FragmentTransaction transaction;
	private Handler mHandler = new MyHandler();
	private FragmentManager fm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		initData(savedInstanceState);
	}

	/**
	 * 仅在首次创建时添加MoreFragment，避免从保存状态恢复时碎片重叠
	 */
	private void initData(Bundle savedInstanceState) {
		fm = getSupportFragmentManager();
		if(findViewById(R.id.more_fl)==null||savedInstanceState==null){
		transaction = getSupportFragmentManager().beginTransaction();
		if (mMoreFragment == null) {
			mMoreFragment = new MoreFragment();
		}
		transaction.add(R.id.more_fl, mMoreFragment);
		// commitAllowingStateLoss does not throw if the state was already saved, but the add may
		// then be lost on restore.
		transaction.commitAllowingStateLoss();
		}
	}

	public Handler getmHandler() {
		return mHandler;
	}
	

	/**
	 * It is created in a field initializer, so it runs on the main thread. The codes are 300
	 * login, 301 register, 302 about or help page, 305 cooperation sign-in, and 1 a fresh
	 * MoreFragment.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			transaction = getSupportFragmentManager().beginTransaction();
			switch (msg.what) {
			case 300:
				MoreLoginFragment mMoreLoginFragment = new MoreLoginFragment();
				transaction.replace(R.id.more_fl, mMoreLoginFragment);
				break;

			case 301:
				MoreRegisterFragment mMoreRegisterFragment = new MoreRegisterFragment();
				transaction.replace(R.id.more_fl, mMoreRegisterFragment);
				break;

			case 302:
				MoreAboutFragment mMoreAboutFragment = new MoreAboutFragment();
				// The cast throws unless msg.obj is a String[]. MoreFragment sends {"1"} for about
				// and {"2"} for help, and the array is passed on under the key "value".
				String[] value = (String[]) msg.obj;
				Bundle bundle = new Bundle();
				bundle.putStringArray("value", value);
				mMoreAboutFragment.setArguments(bundle);
				transaction.replace(R.id.more_fl, mMoreAboutFragment);
				break;

			case 305:
				MoreCooperationFragment mMoreCooperationFragment = new MoreCooperationFragment();
				transaction.replace(R.id.more_fl, mMoreCooperationFragment);
				break;
			case 1:
				MoreFragment mChildMoreFragment = new MoreFragment();
				transaction.replace(R.id.more_fl, mChildMoreFragment);
				break;
			}
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.addToBackStack(null);// 加入回退栈
			transaction.commitAllowingStateLoss();
			super.handleMessage(msg);
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Queued transactions are applied first, so the count includes swaps the handler committed
		// that the manager has not yet run.
		fm.executePendingTransactions();
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			int backEntryCount = fm.getBackStackEntryCount();
			// 回退栈为空时弹出退出提示框
			if (backEntryCount == 0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("退出");
				builder.setMessage("您确认退出我的圣才题库么？");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.create();
				builder.show();

				// Consuming the key keeps the default Back handling from closing the activity
				// behind the dialog.
				return true;
			}
		}
		// When entries are left, the default Back handling pops the top one instead.
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 关闭时取消所有广告定时器并退出进程(配置变化时系统重建本页,不退出)
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!isFinishing()) {
			return;
		}
		 for (Map.Entry<Integer, Timer> me : AdService.map.entrySet()) {
			Timer timer = me.getValue();
			timer.cancel();
		}
		// This ends the whole process, not just this activity, once the timers are cancelled.
		System.exit(0);
	}
}
