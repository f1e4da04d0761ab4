package com.alrovia.view;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A header over a list: while the list scrolls up the header slides away first, and scrolling
 * back down at the list's top brings it back. The listener hears how far the content has moved
 * (0 with the header fully shown, 1 with it hidden). onNestedScrollEnd() shows the header again.
 */
public class MyyMaintypeView extends LinearLayout implements NestedScrollingParent {

	public interface Listener {
		void onContentPostionChanged(float ratio);
	}

	private Listener listener;
	private int headerHeight;

	public MyyMaintypeView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public MyyMaintypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Measures the header (the first child) again after its content changed.
	 */
	public void setHeaderHeight() {
		View header = getChildAt(0);
		headerHeight = header == null ? 0 : header.getMeasuredHeight();
		if (getScrollY() > headerHeight) {
			scrollTo(0, headerHeight);
		}
		notifyListener();
	}

	/**
	 * Brings the header back into view.
	 */
	public void onNestedScrollEnd() {
		scrollTo(0, 0);
		notifyListener();
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onContentPostionChanged(headerHeight == 0 ? 0f : getScrollY() / (float) headerHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		View header = getChildAt(0);
		headerHeight = header == null ? 0 : header.getMeasuredHeight();
	}

	@Override
	public boolean onStartNestedScroll(View child, View target, int axes) {
		return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
	}

	@Override
	public void onNestedScrollAccepted(View child, View target, int axes) {
	}

	@Override
	public void onStopNestedScroll(View target) {
	}

	@Override
	public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
		boolean hide = dy > 0 && getScrollY() < headerHeight;
		boolean show = dy < 0 && getScrollY() > 0 && !target.canScrollVertically(-1);
		if (hide || show) {
			int to = Math.max(0, Math.min(headerHeight, getScrollY() + dy));
			consumed[1] = to - getScrollY();
			scrollTo(0, to);
			notifyListener();
		}
	}

	@Override
	public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
	}

	@Override
	public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
		return false;
	}

	@Override
	public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public int getNestedScrollAxes() {
		return ViewCompat.SCROLL_AXIS_VERTICAL;
	}
}
