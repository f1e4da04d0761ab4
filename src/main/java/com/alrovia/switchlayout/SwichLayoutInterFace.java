package com.alrovia.switchlayout;

/**
 * <p>标题: SwichLayoutInterFace</p>
 * <p>描述: 切屏回调接口</p>
 */
public interface SwichLayoutInterFace {

	/**
	 * 描述: 进入切屏
	 */
	void setEnterSwichLayout();

	/**
	 * 描述: 退出切屏
	 */
	void setExitSwichLayout();
	
}
