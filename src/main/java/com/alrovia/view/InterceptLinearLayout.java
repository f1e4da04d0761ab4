package com.alrovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that can take every touch for itself, so its children get none (while the rich
 * text editor is read-only).
 */
public class InterceptLinearLayout extends LinearLayout {

	private boolean intercept;

	public InterceptLinearLayout(Context context) {
		super(context);
	}

	public InterceptLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIntercept(boolean intercept) {
		this.intercept = intercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return intercept || super.onInterceptTouchEvent(ev);
	}
}
