/*
 * Holds one type entry as plain strings: an ID, a display name, a type name, an isCun value and an
 * optional count of question banks. Values come in through one of three constructors or the
 * setters and are read back unchanged; toString prints every field except the count.
 */
package com.sc.tk2.bean;

public class AttentionTypeBean {
	private String typeID;
	private String showName;
	private String typeName;//例如：数学A版   数学B版
	private String isCun;
	private String TikuNum;//显示类型下的题库数量

	/**
	 * This form leaves TikuNum null, so use the five-argument constructor or setTikuNum when a
	 * count must be shown.
	 */
	public AttentionTypeBean(String typeID, String showName, String typeName, String isCun) {
		super();
		this.typeID = typeID;
		this.showName = showName;
		this.typeName = typeName;
		this.isCun = isCun;
	}

	public AttentionTypeBean(String typeID, String showName, String typeName,
			String isCun, String tikuNum) {
		super();
		this.typeID = typeID;
		this.showName = showName;
		this.typeName = typeName;
		this.isCun = isCun;
		TikuNum = tikuNum;
	}

	public AttentionTypeBean() {
		super();
	}
	public String getTypeID() {
		return typeID;
	}

	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getIsCun() {
		return isCun;
	}

	public void setIsCun(String isCun) {
		this.isCun = isCun;
	}

	public String getTikuNum() {
		return TikuNum;
	}

	public void setTikuNum(String tikuNum) {
		TikuNum = tikuNum;
	}

	@Override
	public String toString() {
		return "AttentionTypeBean [typeID=" + typeID + ", showName="
				+ showName + ", typeName=" + typeName + ", isCun=" + isCun
				+ "]";
	}

}
