/*
 * Holds the payment server endpoint as a compile-time constant.
 */
package com.alrovia.tk.pay.unionpay;

public class PartnerConfig {

	// 服务端地址
	public static final String URL_SERVER = "http://test.payeco.com:9080/payeco_imsi/servlet/MerchantServlet";
	
}
