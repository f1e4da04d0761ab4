/*
 * Serializable progress record for one paper or chapter node. It holds identifiers and names, the
 * Deep, isClass and hasNext fields, time and score strings, collected and error counts, an int
 * progress and a ugid string. Counts and times start as the string "0" while identifiers start as
 * null, so a fresh instance reads as zero activity. No toString is defined.
 */
package com.alrovia.tk.bean;

import java.io.Serializable;

public class OffLinePaperBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private String paperID;
	/**
	 * The field is named Deep, but its accessors are getDeep and setDeep.
	 */
	private int Deep;
	private boolean isClass;
	/**
	 * An int, not a boolean; no range is imposed and it starts at 0.
	 */
	private int hasNext;
	private String questionID;//章节id
	private String paperName;
	private String paperType;
	private String chapterName;
	/**
	 * These strings start as "0", so a reader that parses an untouched record gets 0 instead of
	 * NumberFormatException on null.
	 */
	private String startTime="0";
	private String doTime="0";
	private String totalPoint="0";
	private String collectNum="0";//收藏数
	private String errorNum="0";//错题
	/**
	 * No range check: setProgress(150) or a negative value is stored as given, and the starting
	 * value is 0.
	 */
	private int progress;
	private String ugid;//答题记录开始标识
	
	
	public String getUgid() {
		return ugid;
	}

	public void setUgid(String ugId) {
		this.ugid = ugId;
	}

	public int getDeep() {
		return Deep;
	}

	public void setDeep(int deep) {
		Deep = deep;
	}

	/**
	 * Returns the primitive field, which is false unless setIsClass(true) has run.
	 */
	public boolean getIsClass() {
		return isClass;
	}

	public void setIsClass(boolean isClass) {
		this.isClass = isClass;
	}

	public int getHasNext() {
		return hasNext;
	}

	public void setHasNext(int hasNext) {
		this.hasNext = hasNext;
	}

	public String getQuestionID() {
		return questionID;
	}

	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}

	public String getPaperName() {
		return paperName;
	}

	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}

	public String getPaperID() {
		return paperID;
	}

	public void setPaperID(String paperID) {
		this.paperID = paperID;
	}

	public String getPaperType() {
		return paperType;
	}

	public void setPaperType(String paperType) {
		this.paperType = paperType;
	}
	
	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getDoTime() {
		return doTime;
	}

	public void setDoTime(String doTime) {
		this.doTime = doTime;
	}

	public String getTotalPoint() {
		return totalPoint;
	}

	public void setTotalPoint(String totalPoint) {
		this.totalPoint = totalPoint;
	}

	public String getCollectNum() {
		return collectNum;
	}

	public void setCollectNum(String collectNum) {
		this.collectNum = collectNum;
	}

	public String getErrorNum() {
		return errorNum;
	}

	public void setErrorNum(String errorNum) {
		this.errorNum = errorNum;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}



	

	
}
