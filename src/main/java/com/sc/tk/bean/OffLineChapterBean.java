/*
 * Carries the descriptive data of one chapter entry as plain String properties, each reached
 * through its own getter and setter, with toString printing every field on a single line for
 * logging. Nothing is computed or checked, so a field stays null until its setter is called, and
 * callers must parse number-like values such as the counts themselves. It implements Serializable,
 * so an instance can be written out and read back whole.
 */
package com.sc.tk.bean;

import java.io.Serializable;

public class OffLineChapterBean implements Serializable{
	
	private String chapterName;
	public String getChapterName() {
		return chapterName;
	}
	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}
	public String getPaperAnswerNum() {
		return paperAnswerNum;
	}
	public void setPaperAnswerNum(String paperAnswerNum) {
		this.paperAnswerNum = paperAnswerNum;
	}
	/**
	 * Fields are declared between the accessors rather than grouped; each is private, starts as
	 * null, and is touched only by its own getter, its own setter and toString.
	 */
	private String questionID;
	private String paperAnswerNum;
	private String allowVideoNum;
	public String getAllowVideoNum() {
		return allowVideoNum;
	}
	public void setAllowVideoNum(String allowVideoNum) {
		this.allowVideoNum = allowVideoNum;
	}
	private String imgURL;
	public String getImgURL() {
		return imgURL;
	}
	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}
	private String menuManageButtonID;
	public String getMenuManageButtonID() {
		return menuManageButtonID;
	}
	public void setMenuManageButtonID(String menuManageButtonID) {
		this.menuManageButtonID = menuManageButtonID;
	}
	private String buttonAlterName;
	public String getButtonAlterName() {
		return buttonAlterName;
	}
	public void setButtonAlterName(String buttonAlterName) {
		this.buttonAlterName = buttonAlterName;
	}
	public String getQuestionID() {
		return questionID;
	}
	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	private String flag;
	public String getAllowAllStardAnser() {
		return allowAllStardAnser;
	}
	public void setAllowAllStardAnser(String allowAllStardAnser) {
		this.allowAllStardAnser = allowAllStardAnser;
	}
	public String getAllowVideoAll() {
		return allowVideoAll;
	}
	public void setAllowVideoAll(String allowVideoAll) {
		this.allowVideoAll = allowVideoAll;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public String getModuleName() {
		return ModuleName;
	}
	/**
	 * The setter assigns the capitalised field ModuleName directly, so this getter and setter pair
	 * still presents it as the moduleName property.
	 */
	public void setModuleName(String moduleName) {
		ModuleName = moduleName;
	}
	private String allowAllStardAnser;
	private String allowVideoAll;
	private String order;
	private String ModuleName;
	
	/**
	 * Null fields print as the text null, and the field order here differs from the declaration
	 * order, so read log lines by label rather than by position.
	 */
	@Override
	public String toString() {
		return "OffLineChapterBean [chapterName=" + chapterName
				+ ", questionID=" + questionID + ", paperAnswerNum="
				+ paperAnswerNum + ", allowVideoNum=" + allowVideoNum
				+ ", allowAllStardAnser=" + allowAllStardAnser
				+ ", allowVideoAll=" + allowVideoAll + ", order=" + order
				+ ", ModuleName=" + ModuleName + ", imgURL=" + imgURL
				+ ", menuManageButtonID=" + menuManageButtonID
				+ ", buttonAlterName=" + buttonAlterName + ", flag=" + flag
				+ "]";
	}

	
}
