/*
 * Contract an activity implements to toggle, expose and trigger its swipe-back finishing.
 */
package com.alrovia;

public interface SwipeBackActivityBase {

	public void setSwipeBackEnable(boolean enable);
	
	/**
	 * 获得SwipeBackLayout
	 */
	SwipeBackLayout getSwipeBackLayout();

	/**
	 * 滑动完成
	 */
	public void scrollToFinishActivity();
}
