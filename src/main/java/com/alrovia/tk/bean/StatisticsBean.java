package com.alrovia.tk.bean;

import java.io.Serializable;

public class StatisticsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String chapterID;
	private String chapterName;
	private String chapterTag;
	private String chapterTypeName;
	private String count;
	private String startTime;
	private String tikuId;
	private String allowVideoNum;
	private String chapterType;
	private String endTime;
	private String isBuy;
	private String paperAnserNum;

	public String getChapterID() {
		return chapterID;
	}

	public void setChapterID(String chapterID) {
		this.chapterID = chapterID;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getChapterTag() {
		return chapterTag;
	}

	public void setChapterTag(String chapterTag) {
		this.chapterTag = chapterTag;
	}

	public String getChapterTypeName() {
		return chapterTypeName;
	}

	public void setChapterTypeName(String chapterTypeName) {
		this.chapterTypeName = chapterTypeName;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getTikuId() {
		return tikuId;
	}

	public void setTikuId(String tikuId) {
		this.tikuId = tikuId;
	}

	public void setAllowVideoNum(String allowVideoNum) {
		this.allowVideoNum = allowVideoNum;
	}

	public void setChapterType(String chapterType) {
		this.chapterType = chapterType;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setIsBuy(String isBuy) {
		this.isBuy = isBuy;
	}

	public void setPaperAnserNum(String paperAnserNum) {
		this.paperAnserNum = paperAnserNum;
	}

	public String getAllowVideoNum() {
		return allowVideoNum;
	}

	public String getChapterType() {
		return chapterType;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getIsBuy() {
		return isBuy;
	}

	public String getPaperAnserNum() {
		return paperAnserNum;
	}
}
