/*
 * Carries a message response as strings, each starting empty so getters return non-null values
 * unless null is set. BeanXmlParser can fill it because every field is public, as its getFields()
 * lookup needs, and each setter is named "set" plus the field name with the first letter
 * upper-cased, e.g. MENO to setMENO.
 */
package com.unicom.wounipaysms.bean;

import java.io.Serializable;

public class GetMessageRsp implements Serializable {
	public String HRet = "";
	public String status = "";
	public String MENO = "";

	public String cpId = "";
	public String phonenum = "";
	public String verifyType = "";

	public void setHRet(String HRet) {
		this.HRet = HRet;
	}

	public String getHRet() {
		return HRet;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The lower-case getters getstatus and getcpId do not follow the setter naming, but
	 * BeanXmlParser calls only setters, so parsing does not depend on them.
	 */
	public String getstatus() {
		return status;
	}

	public void setMENO(String MENO) {
		this.MENO = MENO;
	}

	public String getMENO() {
		return MENO;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public String getcpId() {
		return cpId;
	}
	
	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}
	
	

	public String getVerifyType() {
		return verifyType;
	}

	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("").append(HRet);
		stringBuilder.append(", status=").append(status);
		stringBuilder.append(", MENO=").append(MENO).append("");
		stringBuilder.append(cpId);
		stringBuilder.append(", ").append(", phonenum=").append(phonenum)
				.append(", verifyType = ").append(verifyType).append("]");
		return stringBuilder.toString();
	}
}
