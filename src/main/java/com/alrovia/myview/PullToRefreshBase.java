package com.alrovia.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新: 内容视图(getRefreshableView)在顶部时向下拉过一定距离再松手, 顶部出现"正在刷新..."并回调
 * OnRefreshListener; 刷新结束时调用onRefreshComplete收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_DISTANCE_DP = 60;

	private final TextView mHeader;
	private final T mRefreshableView;
	private OnRefreshListener mListener;
	private boolean mEnabled = true;
	private boolean mRefreshing;
	private float mDownY = -1;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setText("正在刷新...");
		mHeader.setVisibility(GONE);
		super.addView(mHeader, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mRefreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容已滚到最顶端时才可下拉 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setPullToRefreshEnabled(boolean enable) {
		mEnabled = enable;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mEnabled || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = isReadyForPull() ? event.getY() : -1;
			return false;
		case MotionEvent.ACTION_MOVE:
			return mDownY >= 0 && event.getY() - mDownY > 0 && isReadyForPull();
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnabled || mRefreshing || mDownY < 0) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float pulled = event.getY() - mDownY;
			mDownY = -1;
			if (pulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
				mRefreshing = true;
				mHeader.setVisibility(VISIBLE);
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
		} else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			mDownY = -1;
		}
		return true;
	}
}
