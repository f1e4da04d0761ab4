package com.alrovia;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alrovia.listener.ChangeListener;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.util.BaseObserver;
import com.alrovia.util.DialogUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;

/**
 * The base of the app's fragments (the main screen's tabs and the pages shown inside other
 * screens): the hosting activity, a progress dialog, the back key and the content observers that
 * tell a fragment when stored data changes.
 */
public class BaseFragment extends Fragment implements FragmentListener {

	protected final String TAG = getClass().getSimpleName();

	protected FragmentActivity mContext;
	protected MyProgressDialog pd;
	protected Dialog alert;

	private ArrayList<BaseObserver> observerList = null;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = getActivity();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		pd = new MyProgressDialog(mContext);
	}

	/**
	 * Asks whether to leave the app; leaving closes the main screen.
	 */
	public void showExit() {
		try {
			alert = DialogUtil.showAlert(mContext, "温馨提示", "是否退出圣才?", "退出", "取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
					mContext.finish();
					if (mContext instanceof MainActivity) {
						MainActivity.isLegal = true;
					}
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFragmentResult(Bundle bundle) {
	}

	/**
	 * Back: on the main screen's tabs it asks whether to leave the app; a fragment added on top of
	 * others goes back to the one beneath; otherwise the hosting screen closes.
	 */
	@Override
	public void onFragmentBackPressed() {
		if (mContext == null) {
			return;
		}
		if (mContext instanceof MainActivity) {
			showExit();
			return;
		}
		FragmentManager fm = getFragmentManager();
		if (fm != null && fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		} else {
			mContext.finish();
		}
	}

	/** Closes the soft keyboard. */
	protected void hideKeyboard() {
		try {
			View focus = mContext.getCurrentFocus();
			if (focus != null) {
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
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
			observerList = null;
		}
	}

	/**
	 * Tells change of each change to the stored data of the given types (see MyContentProvider)
	 * until the fragment is destroyed.
	 */
	protected void bindContentObserver(ChangeListener change, String... types) {
		if (observerList == null) {
			observerList = new ArrayList<BaseObserver>();
		}
		for (String type : types) {
			BaseObserver observer = new BaseObserver(type, change, new Handler());
			mContext.getContentResolver().registerContentObserver(MyContentProvider.getUri(type), true, observer);
			observerList.add(observer);
		}
	}
}
