/*
 * Stand-in for the FBReader engine (org.geometerplus.zlibrary), which no registry serves: the
 * widget that shows the reader's text view. It gives the view its size, draws it, and hands
 * taps and long presses to it.
 */
package org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class ZLAndroidWidget extends View {
	private final GestureDetector myGestures;

	public ZLAndroidWidget(Context context) {
		this(context, null);
	}

	public ZLAndroidWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ZLAndroidWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusableInTouchMode(true);
		myGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				ZLTextView view = view();
				return view != null && view.onFingerSingleTap((int) e.getX(), (int) e.getY());
			}

			@Override
			public void onLongPress(MotionEvent e) {
				ZLTextView view = view();
				if (view != null) {
					view.onFingerLongPress((int) e.getX(), (int) e.getY());
				}
			}
		});
	}

	private ZLTextView view() {
		ZLApplication application = ZLApplication.Instance();
		ZLTextView view = application != null ? application.getCurrentView() : null;
		if (view != null) {
			view.setRepaintListener(new Runnable() {
				public void run() {
					postInvalidate();
				}
			});
			if (getWidth() > 0 && getHeight() > 0) {
				view.setViewSize(getWidth(), getHeight(),
						TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
			}
		}
		return view;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		view();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		ZLTextView view = view();
		if (view != null) {
			view.paint(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return myGestures.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
}
