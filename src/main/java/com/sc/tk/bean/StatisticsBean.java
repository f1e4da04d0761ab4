package com.sc.tk.bean;

import java.io.Serializable;

/**
 * One paper done in a bank, for the statistics: bank, paper, its name and kind, when it was begun
 * and handed in, and how many questions were answered.
 */
public class StatisticsBean implements Serializable {
	private String tikuId;
	private String chapterID;
	private String chapterName;
	private String chapterTag;
	private String chapterType;
	private String chapterTypeName;
	private String count;
	private String startTime;
	private String endTime;
	private String isBuy;
	private String allowVideoNum;
	private String paperAnserNum;

	public String getTikuId() {
		return tikuId;
	}

	public void setTikuId(String tikuId) {
		this.tikuId = tikuId;
	}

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

	public String getChapterType() {
		return chapterType;
	}

	public void setChapterType(String chapterType) {
		this.chapterType = chapterType;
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

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getIsBuy() {
		return isBuy;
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
}
