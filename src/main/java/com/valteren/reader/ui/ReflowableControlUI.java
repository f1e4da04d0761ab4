/*
 * Wraps ReflowableControl so drawing errors are logged instead of thrown. Each touch's coordinates
 * are stored in static fields of XhtmlViewActivity before normal dispatch.
 */
package com.valteren.reader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.support.xhtml.ReflowableControl;
import android.view.MotionEvent;
import android.view.View;

import com.alrovia.util.Logger;
import com.valteren.reader.XhtmlViewActivity;

/**
 * 阅读ui控制，记录触摸位置并忽略绘制时的异常
 *
 */
public class ReflowableControlUI extends ReflowableControl {
	
	private static final String TAG = "ReflowableControlUI";

	public ReflowableControlUI(Context context) {
		super(context);
	}
	
	public ReflowableControlUI(Context context,
			int animationStyle) {
		super(context, animationStyle);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Stays false when drawing throws, so a failed child reports no further invalidation.
		boolean bool = false;
		try {
			bool = super.drawChild(canvas, child, drawingTime);
		} catch (Exception e) {
			Logger.i(TAG, e.getMessage());
		}
		return bool;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			super.dispatchDraw(canvas);
		} catch (Exception e) {
			Logger.i(TAG, e.getMessage());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Updated for every event, moves included, so the fields hold the latest touch point
		// truncated to whole pixels.
		XhtmlViewActivity.nGlobalXPos = (int)ev.getX();
		XhtmlViewActivity.nGlobalYPos = (int)ev.getY();
		return super.dispatchTouchEvent(ev);
	}
}
