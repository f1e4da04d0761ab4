/*
 * Shared WeChat Pay settings: the merchant number, API key and app id, held as string constants.
 */
package com.alrovia.wxapi;

public class WXConstans {
	/**
	 * 微信支付的相关参数
	 * **/
	// 商户号
	public static final String MCH_ID = "";

	// API密钥
	public static final String API_KEY = "";
	
	//APP_ID
	public static final String APP_ID = "";
	
}
