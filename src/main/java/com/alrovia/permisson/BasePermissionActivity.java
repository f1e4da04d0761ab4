/*
 * Base activity that sets the window colour to white and, when the system recreates it from saved
 * state, relaunches LoadingActivity in a fresh task. setTopLayout configures the shared title bar
 * according to the types of its arguments, then calls the initAllViews and initDatas hooks. The
 * observer helpers map string keys to URIs through MyContentProvider.getUri. bindContentObserver
 * must run first, because it stores the listener and creates the list that addContentObserver and
 * removeContentObserver work on. onDestroy unregisters every tracked observer and drops the list.
 */
package com.alrovia.permisson;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.LoadingActivity;
import com.alrovia.R;
import com.alrovia.listener.ChangeListener;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.util.BaseObserver;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.util.ArrayList;

public class BasePermissionActivity extends Activity {

	/**
	 * Set by bindContentObserver and reused for every observer that addContentObserver creates
	 * later.
	 */
	private ChangeListener change;
	/**
	 * Stays null until bindContentObserver runs and is set back to null in onDestroy; contains
	 * treats null as "not found".
	 */
	private ArrayList<BaseObserver> observerList;

	protected View topView;
	protected Activity mContext;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		ToolsUtil.setColor(getWindow(), Color.WHITE);

		Logger.e("savedInstanceState", getLocalClassName() + ":" + savedInstanceState);

		// A non-null bundle means the system is recreating this activity. The app restarts at
		// LoadingActivity, but this onCreate still returns normally, so subclass code after
		// super.onCreate also runs.
		if (savedInstanceState != null) {// 内存被回收处理方式
			Intent intent = new Intent(this, LoadingActivity.class);
			// The two flags are separate single bits, so adding them gives the same value as
			// OR-ing them.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			// Passing 0 for both animations makes the restart appear with no transition.
			overridePendingTransition(0, 0);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.e(getLocalClassName(), keyCode + "");
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The check runs only once the locally stored "isFirstOpen" value is non-empty.
		if (!TextUtils.isEmpty(SharedUtil.getLocalJson(mContext, "isFirstOpen")))
			ToolsUtil.checkActivityKidnap(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * obj as a Boolean shows the left icon, and obj as a String shows it as left text; either one
	 * finishes the activity on click. rightImage works the same way for the right side. Any other
	 * type, or null, leaves that side untouched.
	 */
	protected void setTopLayout(Object obj, String title, Object rightImage, boolean bootomLine) {
		try {
			topView = (View) findViewById(R.id.top_view);

			if (obj != null && obj instanceof Boolean) {
				ImageView iv_top_left = (ImageView) topView.findViewById(R.id.iv_top_left);
				iv_top_left.setVisibility(View.VISIBLE);
				iv_top_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
			}

			if (obj != null && obj instanceof String) {
				TextView tv_top_left = (TextView) topView.findViewById(R.id.top_left_tv);
				tv_top_left.setVisibility(View.VISIBLE);
				tv_top_left.setText((String) obj);
				tv_top_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
			}

			if (!TextUtils.isEmpty(title)) {
				TextView tv_top_title = (TextView) topView.findViewById(R.id.top_title);
				tv_top_title.setText(title);
			}

			// The right icon is only made visible; no click handler is attached here.
			if (rightImage != null && rightImage instanceof Boolean) {
				ImageView iv_top_right = (ImageView) topView.findViewById(R.id.iv_top_right);
				iv_top_right.setVisibility(View.VISIBLE);
			}

			if (rightImage != null && rightImage instanceof String) {
				TextView tv_top_right = (TextView) topView.findViewById(R.id.tv_top_right);
				tv_top_right.setVisibility(View.VISIBLE);
				tv_top_right.setText((String) rightImage);
			}

			if (bootomLine) {
				topView.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
			}

			// The hooks run only if everything above succeeded. If an exception is thrown earlier,
			// for example because the layout has no top_view, it is printed and both hooks are
			// skipped.
			initAllViews();
			initDatas();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void initAllViews() {

	}

	protected void initDatas() {

	}

	/**
	 * Each call creates a new list, so only observers registered by the latest call can later be
	 * found by removeContentObserver or unregistered in onDestroy.
	 */
	protected void bindContentObserver(ChangeListener change, String... colomes) {
		this.change = change;
		observerList = new ArrayList<>();
		for (int i = 0; i < colomes.length; i++) {
			BaseObserver observer = new BaseObserver(colomes[i], this.change, new Handler());
			// Passing true also delivers notifications for URIs beneath the key's path.
			mContext.getContentResolver().registerContentObserver(MyContentProvider.getUri(colomes[i]), true, observer);
			observerList.add(observer);
		}
	}

	protected void removeContentObserver(String... colomes) {
		for (int i = 0; i < colomes.length; i++) {
			// contains looks the key up through each observer's getUri() string and returns -1
			// when it is absent.
			int contain = contains(observerList, colomes[i]);
			if (contain >= 0) {
				BaseObserver observer = observerList.get(contain);
				try {
					if (mContext != null && observer != null) {
						mContext.getContentResolver().unregisterContentObserver(observer);
						// An observer leaves the list only after it has been unregistered; if
						// unregistering throws, it stays in the list and onDestroy tries again.
						observerList.remove(contain);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void addContentObserver(String... colomes) {
		for (int i = 0; i < colomes.length; i++) {
			int contain = contains(observerList, colomes[i]);
			// Keys that are already tracked are skipped, so repeated calls never register twice.
			// observerList must already exist from bindContentObserver, otherwise the add below
			// throws.
			if (contain < 0) {
				BaseObserver observer = new BaseObserver(colomes[i], change, new Handler());
				mContext.getContentResolver().registerContentObserver(MyContentProvider.getUri(colomes[i]), true, observer);
				observerList.add(observer);
			}
		}
	}

	/**
	 * A linear scan that returns the index of the first observer whose key equals uri. Every shown
	 * caller passes this.observerList, so reading the field inside the loop matches the checked
	 * parameter.
	 */
	private int contains(ArrayList<BaseObserver> observerList, String uri) {
		int poi = -1;
		if (observerList != null && observerList.size() != 0)
			for (int i = 0; i < observerList.size(); i++) {
				if (this.observerList.get(i).getUri().equals(uri)) {
					poi = i;
					break;
				}
			}

		return poi;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (observerList != null) {
			for (BaseObserver observer : observerList) {
				try {
					if (mContext != null && observer != null) {
						mContext.getContentResolver().unregisterContentObserver(observer);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Once the list is null, later add or remove calls find nothing; add would then fail
			// on the null list.
			observerList = null;
		}
	}
}
