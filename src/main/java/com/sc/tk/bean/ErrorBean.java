package com.sc.tk.bean;

import java.io.Serializable;

/**
 * One paper of the bank with wrongly answered questions: its bank and paper ids, its name, when
 * it was last done, and how many of its questions were answered wrongly.
 */
public class ErrorBean implements Serializable {
	private String questionID;
	private String chapterID;
	private String typeName;
	private String startTime;
	private String isBuy;
	private String allowVideoNum;
	private String paperAnserNum;
	private int errCount;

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

	public int getErrCount() {
		return errCount;
	}

	public void setErrCount(int errCount) {
		this.errCount = errCount;
	}
}
