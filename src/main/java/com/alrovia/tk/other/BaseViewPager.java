package com.alrovia.tk.other;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of a paper's questions; swiping can be switched off (at the last free question of a
 * paper not bought).
 */
public class BaseViewPager extends ViewPager {

	private boolean slideEnable = true;

	public BaseViewPager(Context context) {
		super(context);
	}

	public BaseViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlideEnable(boolean slideEnable) {
		this.slideEnable = slideEnable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return slideEnable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return slideEnable && super.onTouchEvent(ev);
	}
}
