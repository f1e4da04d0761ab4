package com.unicom.wounipaysms.delegate;

public interface RequestDelegate {

	/**
	 * 支付成功
	 */

	void requestSuccessed(String Mode);

	/**
	 * 订单处理成功
	 */
	void requestOrderSuccessed();

	/**
	 * 支付失败
	 * errorstatus 返回码, errormessage:错误描述
	 */
	 void requestFailed(String errorstatus, String errormessage);
	
}
