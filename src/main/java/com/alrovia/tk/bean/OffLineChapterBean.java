/*
 * Serializable holder for one chapter or folder entry. It keeps the entry's name and id, an
 * answered count, a video allowance count, two allow settings, an ordering string and the
 * menu-button display fields. Every field is a String with no default, so each reads as null until
 * set. The class parses nothing, so numeric or boolean meaning is applied by whoever reads the
 * values.
 */
package com.alrovia.tk.bean;

import java.io.Serializable;

public class OffLineChapterBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String chapterName;//章节名
	private String questionID;//试卷id
	private String paperAnswerNum;//章节做题数
	
	/**
	 * A count kept as text, so readers must parse it; Integer.parseInt throws
	 * NumberFormatException on null or non-numeric text.
	 */
	private String allowVideoNum;//视频免费数
	
	/**
	 * Compared as text, so "true" and "TRUE" differ under equals. Boolean.parseBoolean accepts
	 * both and returns false for null.
	 */
	private String allowAllStardAnser;//整夹是否禁返回：true禁，false不禁
	private String allowVideoAll;//整夹视频是否免费：true免费，false不免费
	
	/**
	 * A String, so sorting on it is lexical and puts "10" before "2"; numeric ordering needs
	 * parsing first.
	 */
	private String order;//顺序
	
	/**
	 * ModuleName is capitalized but menuManageButtonID is not, unlike DoTikuQuemMenuBean, where
	 * both names begin with a capital letter.
	 */
	private String ModuleName;
	private String imgURL;
	private String menuManageButtonID;
	private String buttonAlterName;
	private String flag;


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

	public String getAllowVideoNum() {
		return allowVideoNum;
	}

	public void setAllowVideoNum(String allowVideoNum) {
		this.allowVideoNum = allowVideoNum;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public String getMenuManageButtonID() {
		return menuManageButtonID;
	}

	public void setMenuManageButtonID(String menuManageButtonID) {
		this.menuManageButtonID = menuManageButtonID;
	}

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

	public void setModuleName(String moduleName) {
		ModuleName = moduleName;
	}

	/**
	 * Prints all twelve fields in declaration order, with null for any that are unset.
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
