package com.alrovia.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * A pager inside a scrolling page: while the finger moves sideways the scrolling parent is kept
 * from taking the gesture, so the pages can be swiped.
 */
public class MyViewPager extends ViewPager {

	private ViewGroup parentView;
	private float downX, downY;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParentView(ViewGroup parentView) {
		this.parentView = parentView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (parentView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				parentView.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// A mostly vertical move is handed back to the scrolling parent.
				if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
					parentView.requestDisallowInterceptTouchEvent(false);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				parentView.requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
