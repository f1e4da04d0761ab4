/*
 * Scroll view that reports scroll states to one listener: touch scrolling while a finger is down,
 * fling while the offset moves without touch, and idle once a check 5 ms later finds the offset
 * unchanged. onTouchEvent tracks touch and posts the check when the finger lifts. onScrollChanged
 * reports each vertical move and, when not touched, records the offset in lastT and reposts the
 * check. The handler compares lastT with the current offset.
 */
package com.alrovia.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可监控滑动的ScrollView
 * 
 */
public class StateScrollView extends ScrollView {

	public StateScrollView(Context context) {
		super(context);
	}

	public StateScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StateScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 检查状态
	 */
	private static final int CHECK_STATE = 0;

	/**
	 * 是否处于被触摸状态
	 */
	private boolean inTouch = false;
	/**
	 * 最后一次y轴坐标
	 */
	private int lastT = 0;

	/**
	 * 用于检验滑动是否真正结束了
	 */
	private Handler checkStateHandler = new Handler() {
		// Reports idle only when the offset still equals lastT; if it moved, nothing is posted
		// here, because the move itself reposted the check from onScrollChanged. Example: finger
		// lifted at 300 and still at 300 after 5 ms, so IDLE is sent.
		public void handleMessage(Message msg) {
			if (lastT == getScrollY()) { // 检查时间间隔内滑动Y坐标无变化
				if (stateListener == null)
					return;
				stateListener.onScrollStateChanged(StateScrollView.this,
						SCROLL_STATE_IDLE);
				return;
			}
		};
	};

	/**
	 * 静止状态
	 */
	private static final int SCROLL_STATE_IDLE = 0;

	/**
	 * 正在滚动 scrolling.
	 */
	private static final int SCROLL_STATE_TOUCH_SCROLL = 1;

	/**
	 * 手指没在触摸屏上的滑动
	 */
	private static final int SCROLL_STATE_FLING = 2;

	public interface ScrollStateListener {
		/**
		 * 状态改变，主要从三种状态： 0：SCROLL_STATE_IDLE;1SCROLL_STATE_TOUCH_SCROLL;
		 * 2：SCROLL_STATE_FLING
		 */
		void onScrollStateChanged(StateScrollView pull, int state);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			inTouch = true;
			break;
		case MotionEvent.ACTION_MOVE:
			inTouch = true;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			inTouch = false;
			lastT = getScrollY();
			// Removing pending checks first keeps at most one check queued.
			checkStateHandler.removeMessages(CHECK_STATE);
			checkStateHandler.sendEmptyMessageDelayed(CHECK_STATE, 5);
			break;
		}

		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (stateListener == null) {
			return;
		}
		if (inTouch) {
			// Only vertical changes count; a change in the horizontal offset alone reports
			// nothing.
			if (t != oldt) {
				stateListener.onScrollStateChanged(this,
						SCROLL_STATE_TOUCH_SCROLL);
			}
		} else { // not in touch
			if (t != oldt) {
				stateListener.onScrollStateChanged(this, SCROLL_STATE_FLING);

				lastT = t;

				checkStateHandler.removeMessages(CHECK_STATE);
				checkStateHandler.sendEmptyMessageDelayed(CHECK_STATE, 5);
			}
		}
	}

	private ScrollStateListener stateListener;

	public void setScrollStateListener(ScrollStateListener _listener) {
		stateListener = _listener;
	}
}
