/*
 * Holds the settings of one payment as plain strings plus a dialog flag, and can be serialized as
 * a whole. Unlike UpLinkSMSMBean and QueryConsumeReq, no setter here pads, cuts or checks a value,
 * so ids are kept exactly as given. All fields are private. BeanXmlParser looks only at public
 * fields, so it would set nothing on an instance of this class.
 */
package com.unicom.wounipaysms.bean;

import java.io.Serializable;

public class WoUniPayInfoBean implements Serializable {
	
	/**
	 * Every field without an initializer starts as null until its setter runs.
	 */
	private String command;
	private String feetype;
	private String cpId;
	/**
	 * Stored independently of cpId; setting one never changes the other.
	 */
	private String fullCpId;
	private String serviceId;
	/**
	 * Independent of serviceId; neither setter touches the other.
	 */
	private String fullServiceId;
	private String channelId;
	private String appId;
	private String myId;
	private String cpcustom;
	private String cporderId;
	private String tradeName;
	private String price;
	private String servicePhone;
	private String key;
	/**
	 * Starts empty rather than null, so getDftsim returns a non-null value until null is set.
	 */
	private String dftsim = "";
	private String phonenum;
	/**
	 * Defaults to true, while showDialog in UpLinkSMSMBean is an uninitialized boolean and so
	 * starts false.
	 */
	private boolean showDialog = true;

	

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getFeetype() {
		return feetype;
	}

	public void setFeetype(String feetype) {
		this.feetype = feetype;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public String getFullCpId() {
		return fullCpId;
	}

	public void setFullCpId(String fullCpId) {
		this.fullCpId = fullCpId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getFullServiceId() {
		return fullServiceId;
	}

	public void setFullServiceId(String fullServiceId) {
		this.fullServiceId = fullServiceId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getMyId() {
		return myId;
	}

	public void setMyId(String myId) {
		this.myId = myId;
	}

	public String getCpcustom() {
		return cpcustom;
	}

	public void setCpcustom(String cpcustom) {
		this.cpcustom = cpcustom;
	}

	public String getCporderId() {
		return cporderId;
	}

	public void setCporderId(String cporderId) {
		this.cporderId = cporderId;
	}

	/**
	 * @return the tradeName
	 */
	public String getTradeName() {
		return tradeName;
	}

	/**
	 * @param tradeName
	 *            the tradeName to set
	 */
	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
	}

	/**
	 * @return the price
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * @param price
	 *            the price to set
	 */
	public void setPrice(String price) {
		this.price = price;
	}


	public String getServicePhone() {
		return servicePhone;
	}

	public void setServicePhone(String servicePhone) {
		this.servicePhone = servicePhone;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Kept as given; nothing in this class hashes or checks it.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getDftsim() {
		return dftsim;
	}

	public void setDftsim(String dftsim) {
		this.dftsim = dftsim;
	}

	public boolean isShowDialog() {
		return showDialog;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}
	
}
