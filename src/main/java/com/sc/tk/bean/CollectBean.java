package com.sc.tk.bean;

import java.io.Serializable;

/**
 * One paper of the bank that holds collected questions: its bank and paper ids, its name, when
 * it was last collected in, and how many questions are collected in it.
 */
public class CollectBean implements Serializable {
	private String questionID;
	private String chapterID;
	private String typeName;
	private String startTime;
	private String isBuy;
	private String allowVideoNum;
	private String paperAnserNum;
	private int collCount;

	public String getQuestionID() {
		return questionID;
	}

	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}

	public String getChapterID() {
		return chapterID;
	}

	public void setChapterID(String chapterID) {
		this.chapterID = chapterID;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setIsBuy(String isBuy) {
		this.isBuy = isBuy;
	}

	public String getAllowVideoNum() {
		return allowVideoNum;
	}

	public void setAllowVideoNum(String allowVideoNum) {
		this.allowVideoNum = allowVideoNum;
	}

	public String getPaperAnserNum() {
		return paperAnserNum;
	}

	public void setPaperAnserNum(String paperAnserNum) {
		this.paperAnserNum = paperAnserNum;
	}

	public int getCollCount() {
		return collCount;
	}

	public void setCollCount(int collCount) {
		this.collCount = collCount;
	}
}
