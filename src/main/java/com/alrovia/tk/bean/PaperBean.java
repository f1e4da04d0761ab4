package com.alrovia.tk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaperBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String chapterName;
	private int collCount;
	private String consumeTime;
	private String endTime;
	private int errorCount;
	private String latestQuestionID;
	private ArrayList<PaperNodeBean> nodeList;
	private String paperID;
	private String paperName;
	private String paperType;
	private String startTime;
	private String tiKuID;
	private String tkCoverImg;
	private String tkName;
	private String tkPrice;
	private String tkQuestionCount;
	private String totalPoint;
	private String UGID;
	private String desc;
	private int testsSort;
	public double accuracy;
	public String device;
	public double score;
	public String streamId;

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public int getCollCount() {
		return collCount;
	}

	public void setCollCount(int collCount) {
		this.collCount = collCount;
	}

	public String getConsumeTime() {
		return consumeTime;
	}

	public void setConsumeTime(long consumeTime) {
		this.consumeTime = String.valueOf(consumeTime);
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public String getLatestQuestionID() {
		return latestQuestionID;
	}

	public void setLatestQuestionID(String latestQuestionID) {
		this.latestQuestionID = latestQuestionID;
	}

	public ArrayList<PaperNodeBean> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<PaperNodeBean> nodeList) {
		this.nodeList = (ArrayList<PaperNodeBean>) nodeList;
	}

	public String getPaperID() {
		return paperID;
	}

	public void setPaperID(String paperID) {
		this.paperID = paperID;
	}

	public String getPaperName() {
		return paperName;
	}

	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}

	public String getPaperType() {
		return paperType;
	}

	public void setPaperType(String paperType) {
		this.paperType = paperType;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getTiKuID() {
		return tiKuID;
	}

	public void setTiKuID(String tiKuID) {
		this.tiKuID = tiKuID;
	}

	public String getTkCoverImg() {
		return tkCoverImg;
	}

	public void setTkCoverImg(String tkCoverImg) {
		this.tkCoverImg = tkCoverImg;
	}

	public String getTkName() {
		return tkName;
	}

	public void setTkName(String tkName) {
		this.tkName = tkName;
	}

	public String getTkPrice() {
		return tkPrice;
	}

	public void setTkPrice(String tkPrice) {
		this.tkPrice = tkPrice;
	}

	public String getTkQuestionCount() {
		return tkQuestionCount;
	}

	public void setTkQuestionCount(String tkQuestionCount) {
		this.tkQuestionCount = tkQuestionCount;
	}

	public String getTotalPoint() {
		return totalPoint;
	}

	public void setTotalPoint(String totalPoint) {
		this.totalPoint = totalPoint;
	}

	public String getUGID() {
		return UGID;
	}

	public void setUGID(String UGID) {
		this.UGID = UGID;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setTestsSort(int testsSort) {
		this.testsSort = testsSort;
	}
}
