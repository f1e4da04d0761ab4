package com.valteren.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.valteren.reader.XhtmlLayoutListener;

/**
 * Root layout of the XHTML reader: it watches the touches that pass through it (without taking
 * them from its children) and tells its listener of taps, long presses, short presses and
 * horizontal swipes.
 */
public class XhtmlLayout extends RelativeLayout {

	private XhtmlLayoutListener listener;
	private final GestureDetector detector;

	public XhtmlLayout(Context context) {
		this(context, null);
	}

	public XhtmlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (listener != null) {
					listener.onSingleTapUp(XhtmlLayout.this, e);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (listener != null) {
					listener.onLongPress(XhtmlLayout.this, e);
				}
			}

			@Override
			public void onShowPress(MotionEvent e) {
				if (listener != null) {
					listener.onShortPress(XhtmlLayout.this, e);
				}
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (listener == null || e1 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY())) {
					if (dx > 0) {
						listener.onSwipeToRight(XhtmlLayout.this);
					} else {
						listener.onSwipeToLeft(XhtmlLayout.this);
					}
					return true;
				}
				return false;
			}
		});
	}

	public void setListener(XhtmlLayoutListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A down has already been seen in onInterceptTouchEvent.
		if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
			detector.onTouchEvent(event);
		}
		return true;
	}
}
