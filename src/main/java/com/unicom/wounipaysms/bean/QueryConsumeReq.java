/*
 * Holds the fields of a consumption query and normalizes the full CP id when it is set.
 */
package com.unicom.wounipaysms.bean;

import android.text.TextUtils;

public class QueryConsumeReq {
	private String phonenum;
	private String fullcpid;
	private String serviceid;
	private String key;

	public void setServiceId(String serviceid) {
		this.serviceid = serviceid;
	}

	public String getServiceId() {
		return this.serviceid;
	}

	/**
	 * A non-empty 6-character id is stored as given. Any other value goes through ckeckPamas with
	 * width 8, so "123" becomes "00000123", null becomes "00000000" and "1234567890" becomes
	 * "12345678".
	 */
	public void setfullCpId(String fullcpid) {
		if (!TextUtils.isEmpty(fullcpid) && fullcpid.length() == 6) {
			this.fullcpid = fullcpid;
		} else {
			this.fullcpid = ckeckPamas(fullcpid, 8);
		}
	}

	public String getfullCpId() {
		return this.fullcpid;
	}

	/**
	 * Left-pads with "0" until the length reaches len, then keeps only the first len characters.
	 */
	public String ckeckPamas(String str, int len) {
		String rest = str;
		if (rest == null) {
			rest = "0";
		}
		while (rest.length() < len) {
			rest = "0" + rest;
		}
		if (rest.length() > len) {
			rest = rest.substring(0, len);
		}
		return rest;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
