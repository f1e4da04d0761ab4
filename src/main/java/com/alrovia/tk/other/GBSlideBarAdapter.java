package com.alrovia.tk.other;

import android.graphics.drawable.StateListDrawable;

public interface GBSlideBarAdapter {

	/**
	 * 提供要显示的文字
	 * @param position
	 * @return 要显示的文字
	 */
	public String getText(int position);
	
	/**
	 * 提供背景图
	 * @param position
	 * @return
	 */
	public StateListDrawable getItem(int position);
	
	/**
	 * 提供文字的颜色
	 * @param position
	 * @return
	 */
	public int getTextColor(int position);
	
	/**
	 * 获取字母总个数
	 * @return
	 */
	public int getCount();
}
