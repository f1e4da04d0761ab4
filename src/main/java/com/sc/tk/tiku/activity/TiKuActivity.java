/*
 * Hosts question-bank navigation in the main_fl container, locked to portrait. On first creation
 * it adds the top-level classes fragment. Later, each message sent to mHandler replaces the
 * container's fragment with the level chosen by msg.what, using the message's Bundle as that
 * fragment's arguments, and puts the swap on the back stack. Back with an empty stack asks for
 * confirmation before finishing. When the activity is finishing, onDestroy cancels every Timer in
 * AdService.map and ends the process.
 */
package com.sc.tk.tiku.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.service.AdService;
import com.sc.tk.tiku.fragment.TiKuClassesFragment_n;
import com.sc.tk.tiku.fragment.TiKuFourthFragment;
import com.sc.tk.tiku.fragment.TiKuSecFragment;
import com.sc.tk.tiku.fragment.TiKuSixthFragment_;
import com.sc.tk.tiku.fragment.TiKuThrFragment;
import com.sc.tk2.fragment.TiKuDetailFragment;

import java.util.Map;
import java.util.Timer;

/**
 * 题库主页，在 main_fl 中切换各级 fragment
 */
public class TiKuActivity extends BaseActivity {

	/**
	 * Exposed through getmHandler. Whoever holds it picks the fragment level with msg.what and
	 * supplies that fragment's arguments in the message's data.
	 */
	public Handler mHandler = new MyHandler();
	private TiKuClassesFragment_n mTiKuClassesFragment;
	private FragmentManager fm;
	private FragmentTransaction transaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 强制设置竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.activity_tiku);
		initData(savedInstanceState);
	}

	private void initData(Bundle savedInstanceState) {
		// fm is used later by onKeyDown, after a restore too.
		fm = getSupportFragmentManager();
		if (findViewById(R.id.main_fl) != null) {
			// On a restore, the fragment manager brings back the saved fragments itself, so adding
			// the classes fragment again would stack a duplicate. If main_fl is absent, the add
			// happens anyway.
			if (savedInstanceState != null) {
				return;
			}
		}
		transaction = getSupportFragmentManager().beginTransaction();

		// initData runs once per instance and only this line assigns the field, so a new fragment
		// is always created here.
		if (mTiKuClassesFragment == null) {
			mTiKuClassesFragment = new TiKuClassesFragment_n();
		}
		transaction.add(R.id.main_fl, mTiKuClassesFragment);
		// Allowing state loss lets the commit go through even if state has already been saved.
		transaction.commitAllowingStateLoss();
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle;
			// Each message starts its own transaction. The shared field is overwritten each time.
			transaction = getSupportFragmentManager().beginTransaction();
			switch (msg.what) {
			
			// Codes map to levels: 1 second, 1003 third, 10000 fourth, 100000 detail, 1000000
			// sixth.
			case 1:
				bundle = msg.getData();
				TiKuSecFragment mTiKuSecFragment = new TiKuSecFragment();
				mTiKuSecFragment.setArguments(bundle);
				transaction.replace(R.id.main_fl, mTiKuSecFragment);
				break;
			case 1003:
				bundle = msg.getData();
				TiKuThrFragment mTiKuThrFragment = new TiKuThrFragment();
				mTiKuThrFragment.setArguments(bundle);
				transaction.replace(R.id.main_fl, mTiKuThrFragment);
				break;
			case 10000: {
				bundle = msg.getData();
				TiKuFourthFragment mTiKuFourthFragment = new TiKuFourthFragment();
				mTiKuFourthFragment.setArguments(bundle);
				transaction.replace(R.id.main_fl, mTiKuFourthFragment);
			}
				break;
			case 100000: {
				bundle = msg.getData();
				TiKuDetailFragment mTiKuFivethFragment = new TiKuDetailFragment();
				mTiKuFivethFragment.setArguments(bundle);
				transaction.replace(R.id.main_fl, mTiKuFivethFragment);
			}
				break;
			case 1000000: {
				bundle = msg.getData();
				TiKuSixthFragment_ mTiKuSixthFragment = new TiKuSixthFragment_();
				mTiKuSixthFragment.setArguments(bundle);
				transaction.replace(R.id.main_fl, mTiKuSixthFragment);
			}
				break;

			// An unknown code still reaches the commit below, with no operation but with a
			// back-stack entry.
			default:
				break;
			}
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// These entries are what onKeyDown counts to decide between popping a level and asking
			// to exit.
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
			super.handleMessage(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs queued commits first so the back-stack count includes swaps the handler has just
		// posted.
		fm.executePendingTransactions();
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			int count = fm.getBackStackEntryCount();
			if (count == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(TiKuActivity.this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("退出");
				builder.setMessage("您确认退出我的圣才题库么？");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
					}
				});
				builder.create();
				builder.show();
				// Returning true consumes the key, so the base class does not finish the page
				// before the user answers.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A configuration change makes the page anew: the process goes on.
		if (!isFinishing()) {
			return;
		}
		// AdService.map is a static map. Cancelling its timers stops their scheduled work before
		// the process ends.
		for(Map.Entry<Integer,Timer> me : AdService.map.entrySet()){
			Timer timer = me.getValue();
			timer.cancel();
		}
		System.exit(0);
	}

}
