/*
 * Holds one paper's listing and progress data for offline use: String counters that start at "0",
 * an int depth and next marker, and a class flag. The accessors only read and write fields, so any
 * parsing or comparing of these values falls to callers. It is Serializable, and since every field
 * is a String or a primitive, serialising an instance needs nothing extra.
 */
package com.sc.tk.bean;

import java.io.Serializable;

public class OffLinePaperBean implements Serializable{
	
	/**
	 * These five counters start as "0" rather than null, so a fresh instance can be shown or
	 * parsed as a number without a null check; the remaining String fields start as null.
	 */
	private String startTime="0";
	private String doTime="0";
	private String totalPoint="0";
	private String collectNum="0";
	private String errorNum="0";
	/**
	 * Deep is capitalised but is exposed through getDeep and setDeep; like hasNext it defaults to
	 * 0, and isClass defaults to false.
	 */
	private int Deep;
	private String questionID;
	private String paperName;
	private String paperID;
	private String paperType;
	private String chapterName;
	private boolean isClass;
	private int hasNext;
	public int getDeep() {
		return Deep;
	}
	public void setDeep(int deep) {
		Deep = deep;
	}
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
}
