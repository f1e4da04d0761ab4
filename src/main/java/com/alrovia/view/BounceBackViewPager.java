package com.alrovia.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that lets the first and last page be pulled a little past the edge and springs back
 * when released.
 */
public class BounceBackViewPager extends ViewPager {

	private static final float RESISTANCE = 0.4f;
	private float lastX;
	private float offset;

	public BounceBackViewPager(Context context) {
		super(context);
	}

	public BounceBackViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getAdapter() == null || getAdapter().getCount() == 0) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - lastX;
			lastX = ev.getX();
			boolean atStart = getCurrentItem() == 0 && (dx > 0 || offset > 0);
			boolean atEnd = getCurrentItem() == getAdapter().getCount() - 1 && (dx < 0 || offset < 0);
			if (atStart || atEnd) {
				offset += dx * RESISTANCE;
				setTranslationX(offset);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (offset != 0) {
				offset = 0;
				animate().translationX(0).setDuration(200).start();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
