/*
 * Hosts the download screen. It puts a DownLoadFragment into the download_fl container and swaps
 * in an OffLineSixthFragment when its handler gets message 6. On back with an empty back stack, it
 * asks the user to confirm the exit. When the activity is truly finishing, it cancels every
 * AdService timer and then ends the whole process.
 */
package com.sc.tk.download.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.download.fragment.DownLoadFragment;
import com.sc.tk.download.fragment.OffLineSixthFragment;
import com.sc.tk.service.AdService;

import java.util.Map;
import java.util.Timer;

/**
 * 下载管理类
 */
public class DownLoadActivity extends BaseActivity {

	public Binder binder;
	private FragmentManager fm;
	/**
	 * Static, so the same fragment object outlives this activity and is added again by a later
	 * instance.
	 */
	private static DownLoadFragment mDownLoadFragment;
	private FragmentTransaction transaction;
	/**
	 * Built during construction on the main thread, so handleMessage runs there and may commit
	 * fragment transactions.
	 */
	private Handler mHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		initData(savedInstanceState);
	}

	/**
	 * 数据初始化
	 */
	private void initData(Bundle savedInstanceState) {
		fm = getSupportFragmentManager();
		if (findViewById(R.id.download_fl) != null) {
			// The early return relies on the restored FragmentManager to re-add the fragment.
			// Adding it again would stack a second copy in the container.
			if (savedInstanceState != null) { // 如果从异常停止恢复,则Fragment会自动复原,所以从这里返回
				return;
			}
		}
		transaction = getSupportFragmentManager().beginTransaction();
		if (mDownLoadFragment == null) {
			mDownLoadFragment = new DownLoadFragment();
		}
		transaction.add(R.id.download_fl, mDownLoadFragment);
		// Allowing state loss avoids an IllegalStateException when the commit happens after the
		// state is saved.
		transaction.commitAllowingStateLoss();
	}

	public Handler getmHandler() {
		return mHandler;
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			transaction = getSupportFragmentManager().beginTransaction();
			Bundle bundle = msg.getData();
			// Only message 6 changes the screen; the Bundle of the message becomes the fragment's
			// arguments.
			switch (msg.what) {
			case 6:
				OffLineSixthFragment sixfragment = new OffLineSixthFragment();
				sixfragment.setArguments(bundle);
				transaction.replace(R.id.download_fl, sixfragment);
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				// Placing the swap on the back stack lets back return to the download list, and it
				// is why onKeyDown checks the back-stack count.
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs any queued replace first, so a fragment swap posted just before back is already
		// counted in the back stack.
		fm.executePendingTransactions();
		// A repeat count of 0 limits this to the first key-down, so holding the key does not open
		// several dialogs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			int backStackEntryCount = fm.getBackStackEntryCount();
			if (backStackEntryCount == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("退出");
				builder.setMessage("您确认退出我的示例学堂么？");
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
				// Returning true consumes the key, so the activity stays open until the user
				// confirms.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public static DownLoadFragment getmDownLoadFragment() {
		return mDownLoadFragment;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A configuration change makes the page anew: the process goes on.
		if (!isFinishing()) {
			return;
		}
		// Each Timer in AdService.map is cancelled before System.exit(0) ends the process; the
		// entries themselves stay in the map.
		for (Map.Entry<Integer, Timer> me : AdService.map.entrySet()) {
			Timer timer = me.getValue();
			timer.cancel();
		}
		System.exit(0);
	}
}
