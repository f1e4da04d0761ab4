/*
 * Extends ViewPager to report which way the user dragged and to detect a left swipe past the last
 * page. The page-change listener compares successive pixel offsets while a drag is in progress to
 * set the left/right flags. It hands those flags to the callback as soon as the pager starts
 * settling, then clears them. The touch listener measures horizontal travel from down to up and
 * calls end() for a long left swipe on the last page. setChangeViewCallback supplies the page
 * count and the callback these handlers report to.
 */
package com.valteren.reader.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alrovia.util.Logger;

/**
 * 可监听滑动方向的ViewPager
 */
public class NavigateViewPager extends ViewPager {

	/** false为没有向左滑动，true为向左滑动 */
	private boolean left = false;

	/** false为没有向右滑动，true为向右滑动 */
	private boolean right = false;

	/**
	 * Compared against the X at ACTION_UP to get the swipe distance; positive means the finger
	 * moved left.
	 */
	private int lastX;// 记录手指按下的X轴坐标

	/**
	 * Page count given to setChangeViewCallback; together with currentIndex it identifies the last
	 * page as viewsize - 1.
	 */
	private int viewsize;
	private int currentIndex;

	/** 记录当前ViewPager是否在滚动 */
	private boolean isScrolling = false;
	/**
	 * Pixel offset from the previous onPageScrolled call, or -1 before the first; each call
	 * compares against it and then overwrites it.
	 */
	private int lastValue = -1;

	private ChangeViewCallback changeViewCallback = null;

	public interface ChangeViewCallback {
		void changeView(boolean left, boolean right);

		void end();

		void getCurrentPageIndex(int position);
	}

	public NavigateViewPager(Context context) {
		super(context);
		init();
	}

	public NavigateViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The listener is installed here so direction tracking works without callers registering
		// it themselves.
		this.setOnPageChangeListener(listener);
		this.setOnTouchListener(mOnNavigateTouchListener);
	}

	public boolean getMoveRight() {
		return this.right;
	}

	public boolean getMoveLeft() {
		return this.left;
	}

	private OnTouchListener mOnNavigateTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getX();// 获取按下时的X坐标
				Logger.i("NAVI", "down lastX :  " + lastX);
				break;
			case MotionEvent.ACTION_MOVE:

				break;

			case MotionEvent.ACTION_UP:
				// 设置最后一页的滑动监听
				Logger.i("NAVI", "up event.getX() :  " + event.getX());
				Logger.i("NAVI", "lastX - event.getX():" + (lastX - event.getX()));
				Logger.i("NAVI", "currentIndex == views.size() - 1:" + (currentIndex == viewsize - 1));
				// Example: down at X 700 and up at X 450 gives 250 > 200, so with viewsize 5 and
				// currentIndex 4 end() fires.
				if (lastX - event.getX() > 200 && currentIndex == viewsize - 1) {// 判断当前的手势是向左滑动，并且当前页是最后一页
					changeViewCallback.end();
				}
				break;
			}

			// Returning false leaves the event to ViewPager, so normal paging still happens after
			// this inspection.
			return false;
		}
	};

	/**
	 * 必须使用手动设置滚动监听
	 */
	public OnPageChangeListener listener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

			if (changeViewCallback != null) {
				// currentIndex only advances while a callback is set, so the last-page test sees
				// stale indices otherwise.
				currentIndex = position;
				changeViewCallback.getCurrentPageIndex(position);
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (isScrolling) {
				// A falling offset (e.g. 300 then 250) sets right, a rising one sets left, and an
				// unchanged one clears both.
				if (lastValue > positionOffsetPixels) {
					right = true;
					left = false;

				} else if (lastValue < positionOffsetPixels) {
					left = true;
					right = false;
				} else if (lastValue == positionOffsetPixels) {
					right = left = false;
				}
			}
			lastValue = positionOffsetPixels;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Only a finger drag counts as scrolling, so offsets produced while settling or idle
			// do not change the flags.
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				isScrolling = true;
			} else {
				isScrolling = false;
			}

			// Settling follows the drag, so the flags accumulated during dragging are reported
			// once and then cleared for the next gesture.
			if (state == ViewPager.SCROLL_STATE_SETTLING) {// 配合onPageScrolled中的lastValue,通知滑动方向后将两个变量重新设置为false
				if (changeViewCallback != null) {
					changeViewCallback.changeView(left, right);
				}
				right = left = false;

			}

		}

	};

	public void setChangeViewCallback(int size, ChangeViewCallback changeViewCallback) {
		viewsize = size;
		this.changeViewCallback = changeViewCallback;
	}

}
