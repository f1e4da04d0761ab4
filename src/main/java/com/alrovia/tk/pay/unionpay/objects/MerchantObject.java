package com.alrovia.tk.pay.unionpay.objects;

import java.io.Serializable;

/**
 * 与支付插件、商户后台之间往来的报文对象的基类; XmlTool按getter/setter把它与xml互转
 */
public class MerchantObject implements Serializable {
	private static final long serialVersionUID = 1L;
}
