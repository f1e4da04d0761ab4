/*
 * Builds the text of an uplink SMS from fixed-width fields. Most setters fit their value to a
 * length through checkPamas. getSmsContent joins the fields in a fixed order, appends a signature
 * taken from an MD5 digest and ends with Cpcustom. The key enters only the signature, never the
 * text itself. setCommand must run before setCpcustom, because the width chosen for Cpcustom
 * depends on the current Command. tradeName, price, servicePhone, verifyCode2nd, verifyType, ystr
 * and showDialog are stored for callers but take no part in the SMS text.
 */
package com.unicom.wounipaysms.bean;

import android.text.TextUtils;

import com.unicom.wounipaysms.encrypt.Md5Util;

public class UpLinkSMSMBean {

	public static final String STR_COMMAND_OFFLINE = "";
	public static final String STR_COMMAND_ONLINE = "";
	public static final String STR_VERIFY_NONE = "";
	public static final String STR_VERIFY_RANDOM = "";
	public static final String STR_VERIFY_FIXED = "";
	private String itfType = "";
	private String Command = "";
	private String FeeType = "";
	private String CPID = "";
	private String ServiceID = "";
	private String ChannelID = "";
	private String AppID = "";
	private String MyID = "";
	private String TIME = "";
	private String CPORDERID = "";
	private String VerifyCode = "";
	private String Cpcustom = "";
	private String servicePhone;
	private String tradeName;
	private String price;
	private String verifyCode2nd;
	private String verifyType;
	private String ystr;
	private String key;
	private boolean showDialog;

	public String getTradeName() {
		return tradeName;
	}

	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getServicePhone() {
		return servicePhone;
	}

	public void setServicePhone(String servicePhone) {
		this.servicePhone = servicePhone;
	}

	public String getVerifyCode2nd() {
		return verifyCode2nd;
	}

	public void setVerifyCode2nd(String verifyCode2nd) {
		this.verifyCode2nd = verifyCode2nd;
	}

	public String getVerifyType() {
		return verifyType;
	}

	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}

	public boolean isShowDialog() {
		return showDialog;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	public void setCommand(String command) {
		this.Command = command;
	}

	public String getCommand() {
		return this.Command;
	}

	public void setFeeType(String FeeType) {
		this.FeeType = FeeType;
	}

	public String getFeeType() {
		return this.FeeType;
	}

	/**
	 * Exactly two non-empty characters are stored as given; any other value goes through
	 * checkPamas with width 2.
	 */
	public void setCPID(String cPID) {
		if (!TextUtils.isEmpty(cPID) && cPID.length() == 2) {
			this.CPID = cPID;
		} else {
			this.CPID = checkPamas(cPID, 2);
		}
	}

	public String getVerifyCode() {
		return VerifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		VerifyCode = verifyCode;
	}

	public String getCpcustom() {
		return Cpcustom;
	}

	/**
	 * STR_COMMAND_ONLINE is checked first and gives width 1, STR_COMMAND_OFFLINE is checked next
	 * and gives width 3; with no match Cpcustom keeps its previous value.
	 */
	public void setCpcustom(String cpcustom) {
		if (TextUtils.equals(STR_COMMAND_ONLINE, this.Command)) {
			this.Cpcustom = checkPamas(cpcustom, 1);
		} else if (TextUtils.equals(STR_COMMAND_OFFLINE, this.Command)) {
			this.Cpcustom = checkPamas(cpcustom, 3);
		}
	}

	public void setServiceID(String ServiceID) {
		this.ServiceID = checkPamas(ServiceID, 2);
	}

	public void setChannelID(String channelID) {
		// A null channel is stored as empty directly instead of going through checkPamas.
		if (channelID == null) {
			ChannelID = "";
		} else {
			ChannelID = checkPamas(channelID, 2);
		}
	}

	public String getAppID() {
		return AppID;
	}

	public void setAppID(String appID) {
		this.AppID = checkPamas(appID, 2);
	}

	public String getMyID() {
		return MyID;
	}

	public void setMyID(String myID) {
		this.MyID = checkPamas(myID, 2);
	}

	public void setTIME(String tIME) {
		this.TIME = checkPamas(tIME, 6);
	}

	/**
	 * Stored unchanged, unlike the other id setters, so the order id keeps whatever length the
	 * caller gives.
	 */
	public void setCPORDERID(String cPORDERID) {
		this.CPORDERID = cPORDERID;
	}

	public String getCPORDERID() {
		return this.CPORDERID;
	}

	public String checkPamas(String str, int len) {
		String rest = str;
		if (rest == null) {
			rest = "";
		}
		while (rest.length() < len) {
			rest = "" + rest;
		}
		// Values longer than len are cut to their first len characters, e.g. a TIME of "12345678"
		// with len 6 is stored as "123456".
		if (rest.length() > len) {
			rest = rest.substring(0, len);
		}
		return rest;
	}

	public String getYstr() {
		return ystr;
	}

	public void setYstr(String ystr) {
		this.ystr = ystr;
	}

	public String getServiceID() {
		return ServiceID;
	}

	public String getChannelID() {
		return ChannelID;
	}

	public String getTIME() {
		return TIME;
	}

	public String getCPID() {
		return CPID;
	}

	public String getItfType() {
		return itfType;
	}

	public void setItfType(String itfType) {
		this.itfType = itfType;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getSmsContent() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getItfType());
		sb.append(this.getCommand());
		sb.append(this.getFeeType());
		sb.append(this.getCPID());
		sb.append(this.getServiceID());
		sb.append(this.getChannelID());
		sb.append(this.getAppID());
		sb.append(this.getMyID());
		sb.append(this.getTIME());
		sb.append(this.getCPORDERID());
		// The verify code is added only when the Command, not verifyType, equals
		// STR_VERIFY_RANDOM.
		if (TextUtils.equals(STR_VERIFY_RANDOM, this.getCommand())) {
			sb.append(this.getVerifyCode());
		}
		// signature: middle 16 characters of the 32-character MD5 digest
		String encode = Md5Util.md5(CPID + ServiceID + AppID
				+ TIME + CPORDERID + key);
		// Only a 32-character digest is cut to characters 8 through 23; a digest of any other
		// length is appended whole. ChannelID and MyID appear in the text but not in the signed
		// input.
		if (encode.length() == 32) {
			encode = encode.substring(8, 24);
		}
		sb.append(encode);
		sb.append(this.getCpcustom());
		return sb.toString();
	}

}
