/*
 * Extends ViewPager to work out the swipe direction and pass it to a ChangeViewCallback. The
 * listener that init installs records whether the user is dragging and compares each scroll offset
 * in pixels with the previous one to set left or right. When the pager starts settling, it reports
 * both flags and then clears them. Page selection is passed straight through to the callback.
 */
package com.school.reader.pagetransformer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.school.utils.DebugTagUtil;
import com.school.utils.LoggerUtil;

public class MoreViewPager extends ViewPager {

	private boolean left = false;
	private boolean right = false;
	private boolean isScrolling = false;
	/**
	 * Starts at -1, so during a first drag any offset of 0 or more reads as larger than the last
	 * one and sets left.
	 */
	private int lastValue = -1;
	private ChangeViewCallback changeViewCallback = null;

	public MoreViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MoreViewPager(Context context) {
		super(context);
		init();
	}
	
	public void debug(String msg){
		LoggerUtil.i(
				DebugTagUtil.TAG_TURNPAGE_VIEWPAGER,
				msg);
	}

	/**
	 * Called from the constructors after field initializers have run, so listener is already
	 * built. Because this setter keeps a single listener, one set later from outside would replace
	 * it and stop direction tracking.
	 */
	private void init() {
		setOnPageChangeListener(listener);
	}
	
	public boolean getMoveRight(){
		return right;
	}
	
	public boolean getMoveLeft(){
		return left;
	}
	
	public void setChangeViewCallback(ChangeViewCallback callback){
		changeViewCallback = callback;
	}

	public interface ChangeViewCallback {
		public void onViewChanged(boolean left,boolean right);
		
		public void onPageSelected(int position);
	}

	public OnPageChangeListener listener = new OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
				// Only SCROLL_STATE_DRAGGING counts as scrolling; settling and idle turn it off,
				// so offsets seen while settling leave the flags alone.
				if(arg0==ViewPager.SCROLL_STATE_DRAGGING)
					isScrolling = true;
				else
					isScrolling=false;
				debug("MoreViewPager  onPageScrollStateChanged : arg0:"+arg0);
				if(arg0==ViewPager.SCROLL_STATE_SETTLING){
					debug("MoreViewPager  onPageScrollStateChanged  direction left ? " + left);
					debug("MoreViewPager  onPageScrollStateChanged  direction right ? " + right);

					// The flags are reported before being cleared, so each settle delivers the
					// direction of the drag that led to it; with no callback the flags are still
					// cleared.
					if(changeViewCallback!=null)
						changeViewCallback.onViewChanged(left,right);
					left = false;
					right = false;
				}
		}

		@Override
		public void onPageScrolled(int arg0, float curCurrentOffset,
				int positionOffsetPixels) {
			// 根据偏移像素的变化判断滑动方向
			if(isScrolling){
				// Example: offsets 120 then 80 mean the offset shrank, which sets right; 80 then
				// 120 sets left; two equal offsets clear both.
				if(lastValue > positionOffsetPixels){
					right = true;
					left = false;
				}else if(lastValue < positionOffsetPixels){
					right = false;
					left = true;
				}else if(lastValue == positionOffsetPixels){
						left = false;
						right = false;
				}
			}
			debug("MoreViewPager onPageScrolled  last :"+"arg2  ,"+lastValue+":"+positionOffsetPixels);
			// Updated on every call, even when not dragging, so the next drag compares against the
			// last offset seen.
			lastValue = positionOffsetPixels;
		}

		@Override
		public void onPageSelected(int position) {
			// Forwarded only when a callback is set; otherwise selection events are dropped.
			if(changeViewCallback!=null)
				changeViewCallback.onPageSelected(position);
		}
	};
}
