package com.alrovia.tk.other;

public interface GBSlideBarListener {

	/**
	 * GBSlideBar被点击之后触发的事件
	 * @param position 被选中的位置
	 */
	public void onPositionSelected(int position);
}
