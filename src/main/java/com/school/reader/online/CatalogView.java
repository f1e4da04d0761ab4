/*
 * A LinearLayout that takes over a touch gesture from its children only when it becomes a mostly
 * horizontal drag, then reports the horizontal distance to a ViewCallback. onInterceptTouchEvent
 * records the down point and marks a drag once movement passes 50 px horizontally while staying
 * under 30 px vertically. The touch listener installed by setViewCallback then sends onDrag
 * offsets and calls cancerDrag on up or cancel. Without setViewCallback there is no listener, so a
 * recognized drag is never reported.
 */
package com.school.reader.online;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 描述：屏蔽误触，并增加手势识别的视图
 * 
 */
public class CatalogView extends LinearLayout {
	private boolean mIsBeingDragged = false;// 是否滑动
	private float downX;
	private float downY;
	private ViewCallback viewCallback;

	public CatalogView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CatalogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CatalogView(Context context) {
		super(context);
	}

	void setViewCallback(ViewCallback callback) {
		viewCallback = callback;// 目录界面的回调（主要处理处理手势）
		//下面是自己处理
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_MOVE:
					if (mIsBeingDragged) {
						final float x = event.getRawX();
						// Measured in raw screen coordinates from where the drag was recognized:
						// positive means moved right, negative means moved left.
						final float dis = x - downX;
						if (viewCallback != null) {
							viewCallback.onDrag(dis);
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (mIsBeingDragged) {
						mIsBeingDragged = false;
						if (viewCallback != null) {
							viewCallback.cancerDrag();
						}
					}
					break;
				}
				// Consumes every event so this view keeps receiving the rest of the gesture.
				return true;
			}
		});
	}

	/**
	 * 屏蔽错误的Touch事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final float x = event.getRawX();
		final float y = event.getRawY();
		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) (downX - x);
			final int yDiff = (int) (downY - y);
			// For example, a 60 px horizontal move with 10 px vertical starts a drag. The down
			// point is then reset, so later onDrag distances start from this point and not from
			// the original touch.
			if (Math.abs(xDiff) > 50 && Math.abs(yDiff) < 30) {
				mIsBeingDragged = true;
				downX = x;
				downY = y;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (viewCallback != null) {
					viewCallback.cancerDrag();
				}
			}
			break;
		}
		// Returning true routes the rest of the gesture to this view's own touch listener instead
		// of the children.
		return mIsBeingDragged;
	}

	public interface ViewCallback {
		void onDrag(float dis);

		void cancerDrag();
	}
}
