package com.alrovia.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 放在ScrollView中的列表: 手指在列表上时让外层的ScrollView(setViewGroup给出)不拦截滑动,
 * 列表自己滚动; 抬起后外层恢复滑动。
 */
public class MyListView extends ListView {
	private ViewGroup mParent;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setViewGroup(ViewGroup parent) {
		mParent = parent;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mParent != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mParent.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mParent.requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
