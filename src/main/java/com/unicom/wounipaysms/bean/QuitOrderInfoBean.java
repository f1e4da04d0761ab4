package com.unicom.wounipaysms.bean;

/**
 * A cancellation of a monthly order: the user's number, the order, its pay code and order type,
 * and the client credentials the request is signed with.
 */
public class QuitOrderInfoBean {

	private String usercode;
	private String orderid;
	private String ordertype;
	private String paytype;
	private String paycode;
	private String clientid;
	private String keyversion;
	private String key;
	private String qq;

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOrdertype() {
		return ordertype;
	}

	public void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}

	public String getPaytype() {
		return paytype;
	}

	public String getPaycode() {
		return paycode;
	}

	public void setPaycode(String paycode) {
		this.paycode = paycode;
	}

	public String getClientid() {
		return clientid;
	}

	public String getKeyversion() {
		return keyversion;
	}

	public String getKey() {
		return key;
	}

	public String getQq() {
		return qq;
	}
}
