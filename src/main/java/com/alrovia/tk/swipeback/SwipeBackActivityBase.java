package com.alrovia.tk.swipeback;

public interface SwipeBackActivityBase {

	/**
	 * @return the SwipeBackLayout associated with this activity.
	 */
	public abstract SwipeBackLayout getSwipeBackLayout();

	public abstract void setSwipeBackEnable(boolean enable);

	/**
	 * Scroll out contents and finish the activity
	 */
	public abstract void scrollToFinishActivity();

}
