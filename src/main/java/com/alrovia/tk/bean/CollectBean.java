package com.alrovia.tk.bean;

import java.io.Serializable;

public class CollectBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String chapterID;
	private int collCount;
	private String questionID;
	private String startTime;
	private String typeName;
	private String isBuy;
	private String paperAnserNum;
	private String allowVideoNum;

	public String getChapterID() {
		return chapterID;
	}

	public void setChapterID(String chapterID) {
		this.chapterID = chapterID;
	}

	public int getCollCount() {
		return collCount;
	}

	public void setCollCount(int collCount) {
		this.collCount = collCount;
	}

	public String getQuestionID() {
		return questionID;
	}

	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setIsBuy(String isBuy) {
		this.isBuy = isBuy;
	}

	public String getPaperAnserNum() {
		return paperAnserNum;
	}

	public void setPaperAnserNum(String paperAnserNum) {
		this.paperAnserNum = paperAnserNum;
	}

	public String getAllowVideoNum() {
		return allowVideoNum;
	}

	public void setAllowVideoNum(String allowVideoNum) {
		this.allowVideoNum = allowVideoNum;
	}
}
