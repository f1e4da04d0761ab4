package com.alrovia.tk.bean;

import java.io.Serializable;
import java.util.List;

public class PaperNodeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int listOrder;
	private String paperNodeDesc;
	private String paperNodeID;
	private String paperNodeName;
	private List<PaperNodeQuestionBean> questionList;
	private String paperID;
	private String tiKuID;

	public int getListOrder() {
		return listOrder;
	}

	public void setListOrder(int listOrder) {
		this.listOrder = listOrder;
	}

	public String getPaperNodeDesc() {
		return paperNodeDesc;
	}

	public void setPaperNodeDesc(String paperNodeDesc) {
		this.paperNodeDesc = paperNodeDesc;
	}

	public String getPaperNodeID() {
		return paperNodeID;
	}

	public void setPaperNodeID(String paperNodeID) {
		this.paperNodeID = paperNodeID;
	}

	public String getPaperNodeName() {
		return paperNodeName;
	}

	public void setPaperNodeName(String paperNodeName) {
		this.paperNodeName = paperNodeName;
	}

	public List<PaperNodeQuestionBean> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(List<PaperNodeQuestionBean> questionList) {
		this.questionList = questionList;
	}

	public void setPaperID(String paperID) {
		this.paperID = paperID;
	}

	public void setTiKuID(String tiKuID) {
		this.tiKuID = tiKuID;
	}
}
