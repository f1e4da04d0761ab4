package com.alrovia.tk.bean;

import java.io.Serializable;

public class ErrorBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String chapterID;
	private int errCount;
	private String questionID;
	private String startTime;
	private String typeName;
	private String isBuy;

	public String getChapterID() {
		return chapterID;
	}

	public void setChapterID(String chapterID) {
		this.chapterID = chapterID;
	}

	public int getErrCount() {
		return errCount;
	}

	public void setErrCount(int errCount) {
		this.errCount = errCount;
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
}
