package com.alrovia.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A SwipeRefreshLayout inside another scrolling page; the touch flag records whether the user is
 * touching it.
 */
public class InnerSwipeRefreshLayout extends SwipeRefreshLayout {

	private boolean touch;

	public InnerSwipeRefreshLayout(Context context) {
		super(context);
	}

	public InnerSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean getTouch() {
		return touch;
	}

	public void setTouch(boolean touch) {
		this.touch = touch;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touch = true;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			touch = false;
		}
		return super.dispatchTouchEvent(ev);
	}
}
