/*
 * ViewPager that works out swipe direction from scroll offsets and reports to a
 * ChangeViewCallback: page selections, the drag direction once the finger lifts, and an end signal
 * when the user drags left more than 200 pixels on the last page. setChangeViewCallback must
 * supply the page count and callback before these reports can happen.
 */
package org.geometerplus.android.fbreader;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alrovia.util.Logger;

public class MeityitianViewPager extends ViewPager {

	public MeityitianViewPager(Context context) {
		super(context);
		init();
	}



	public MeityitianViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}



	private void init() {
		// 设置滚动监听
		setOnPageChangeListener(listener);
		setOnTouchListener(mOnNavigateTouchListener);
	}

	/**
	 * Direction flags, set while dragging and cleared after each report; lastValue holds the
	 * previous offsetPixels and starts at -1.
	 */
	private boolean left = false;
	private boolean right = false;
	private boolean isScrolling = false;
	private int lastValue = -1;
	
	public boolean getMoveRight()
	{
		return right;
	}
	public boolean getMoveLeft()
	{
		return left;
	}
	private int lastX;
	private OnTouchListener mOnNavigateTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getX();
				Logger.i("NAVI", "down lastX :  " + lastX);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_UP:
				Logger.i("NAVI", "up event.getX() :  " + event.getX());
				Logger.i("NAVI", "lastX - event.getX():" + (lastX - event.getX()));
				Logger.i("NAVI", "currentIndex == views.size() - 1:" + (currentIndex == viewsize - 1));
				// Raw pixels, not dp. Example: down at 700 and up at 450 gives 250 > 200.
				// currentIndex changes only in onPageSelected, and viewsize comes from
				// setChangeViewCallback.
				if(lastX - event.getX() > 200 && currentIndex == viewsize - 1) {
					// 在最后一页向左拉动的距离超过了200，就认为是要结束了。
					changeViewCallback.end();
				}
				break;
			}
			// Returning false leaves the touch to ViewPager, so paging still works.
			return false;
		}
	};

	// 当viewpager的当前页面变化的时候，进入到这个函数，传过来的是当前的页面，0表示是最左边的页面
	public OnPageChangeListener listener = new OnPageChangeListener() {
		// position 和 offset 有关系，滚动一页，position就会加1，
		// offset是在0到1之间的一个值，表示向左滑动，从0.00001慢慢变成0.9999.
		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			// Flags change only while the finger drags. A falling offsetPixels sets right and a
			// rising one sets left.
			if(isScrolling) {
				// 当前是在滚动的状态
				if(lastValue > offsetPixels) {
					// 页面向右移动
					right = true;
					left = false;

				} else if(lastValue < offsetPixels) {
					// 页面往左移动
					right = false;
					left = true;
				} else if(lastValue == offsetPixels) {
					left = right = false;
				}
			}
			// Updated on every call, so the first comparison in a drag is against the last settled
			// offset.
			lastValue = offsetPixels;

		}

		@Override
		public void onPageSelected(int position) {
			if(changeViewCallback != null) {
				// currentIndex is kept only when a callback is set.
				currentIndex = position;
				changeViewCallback.getCurrentPageIndex(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// 当页面开始滑动的时候，三种状态的变化顺序为（1，2，0）
			// state为1表示开始滚动
			// state为2表示你手指已经松开，页面还将继续滚动一段，最后会进入0状态
			// state为0的时候表示，什么都没有做，很安静。
			// 判断页面是否在滚动中，这个东西对于的程序运行结果为，开始滑动，都会执行两次。第一次为true，最后一次为false.
			if(state == 1) {
				// State 1 is dragging; every other state stops the direction tracking.
				isScrolling = true;
			} else {
				isScrolling = false;
			}
			// State 2 is settling after release. The direction is reported once and then cleared,
			// so the next gesture starts neutral.
			if(state == 2) {
				if(changeViewCallback != null) {
					changeViewCallback.changeView(left, right);
				}
				left = right = false;
			}

		}
	};

	private int viewsize;
	private int currentIndex;
	private ChangeViewCallback changeViewCallback = null;

	public static interface ChangeViewCallback {
		void changeView(boolean left, boolean right);
		void end();
		void getCurrentPageIndex(int position);
	}

	/**
	 * vs is the page count used by the end-of-pages check in the touch listener.
	 */
	public void setChangeViewCallback(int vs, ChangeViewCallback cb) {
		viewsize = vs;
		changeViewCallback = cb;
	}

}
