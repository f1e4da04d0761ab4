package com.alrovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling to a ScrollViewListener and can be kept from scrolling.
 */
public class ObservableScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener;
	private boolean scrollEnable = true;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		this.scrollViewListener = listener;
	}

	public void setScrollEnable(boolean enable) {
		this.scrollEnable = enable;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollEnable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollEnable && super.onTouchEvent(ev);
	}
}
