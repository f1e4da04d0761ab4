/*
 * Serializable answer-sheet record for one question. It holds where the question comes from (bank
 * id, chapter type and id), its labels, the user's and the correct answers, progress and scoring
 * flags, and start and end times. Several fields change meaning with chapterType, as their own
 * comments describe. Most flags are strings, with state, isCollect, isRight and point defaulting
 * to "0", while typeNum and questionNum are ints that default to 0. The accessors only store and
 * return values and never parse or check them.
 */
package com.sc.tk.bean;

import java.io.Serializable;

/**
 * 答题卡的bean
 */
public class CardBean implements Serializable {

	/**
	 * Fields without a modifier have package access, so other classes in com.sc.tk.bean can read
	 * and write them directly without going through the setters.
	 */
	String tikuID;// 平台每一年的题库ID编码

	String chapterType; // =1时为考点练习标识;=2时为考场全真标识;=3时为历年真题标识

	String chapterTypeName; // 以上3种类型的名称

	String chapterId; // 考点练习类型时为菜单ID;考场全真类型时为套卷ID;
						// 历年真题类型时为历年真题ID;

	String chapterName; // 当前考点练习的菜单标题;当前试卷名称;当前历年的年份

	String hasParent; // 0表示没有父标题（这样显示大题为“一、”的格式）

	String qID;

	String typeName; // 题型名称

	String typeNameTow; // 二级标题

	String state = "0";

	/**
	 * Uses the encoding documented on getmAnswer; it is stored exactly as given and never decoded
	 * in this class.
	 */
	String mAnswer;

	String answer;

	String isCollect = "0"; // 0表示未收藏 1表示已收藏

	int typeNum; // 在单元练习(判断一个题目是否做过)和历年真题(评论是否显示)时为0表示试卷没提交;1表示已经提交过了;考场全真时为试卷难度系数

	int questionNum; // 分数 历年真题中表示试卷的分数

	String isRight = "0"; // -1表示太难;0表示没做过;1表示做对;2表示做错;历年真题中该字段判断答案是否显示 0/1

	String startTime;

	String endTime;

	String point = "0"; // 分值
	
	String chapterTag;
	
	

	
	
	public String getTikuID() {
		return tikuID;
	}

	public void setTikuID(String tikuID) {
		this.tikuID = tikuID;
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

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getHasParent() {
		return hasParent;
	}

	public void setHasParent(String hasParent) {
		this.hasParent = hasParent;
	}

	public String getqID() {
		return qID;
	}

	public void setqID(String qID) {
		this.qID = qID;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
	
	/**
	 * AB1B0D-1:前一个代表答案,逗号分隔,1表示已选,0表示未选;后一个代表是否对错,1表示正确,0表示错误;
	 */
	public String getmAnswer() {
		return mAnswer;
	}

	/**
	 * AB1B0D-1:前一个代表答案,逗号分隔,1表示已选,0表示未选;后一个代表是否对错,1表示正确,0表示错误;
	 */
	public void setmAnswer(String mAnswer) {
		this.mAnswer = mAnswer;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}

	public int getTypeNum() {
		return typeNum;
	}

	public void setTypeNum(int typeNum) {
		this.typeNum = typeNum;
	}

	public int getQuestionNum() {
		return questionNum;
	}

	public void setQuestionNum(int questionNum) {
		this.questionNum = questionNum;
	}

	public String getIsRight() {
		return isRight;
	}

	public void setIsRight(String isRight) {
		this.isRight = isRight;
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

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getTypeNameTow() {
		return typeNameTow;
	}

	public void setTypeNameTow(String typeNameTow) {
		this.typeNameTow = typeNameTow;
	}

	public String getChapterTag() {
		return chapterTag;
	}

	public void setChapterTag(String chapterTag) {
		this.chapterTag = chapterTag;
	}
	

	/**
	 * This is the only field that toString leaves out. It defaults to false and is serialized like
	 * the others.
	 */
	private boolean mutiChooseHasShowDaAn; // 多选题是否已展示答案

	public boolean isMutiChooseHasShowDaAn() {
		return mutiChooseHasShowDaAn;
	}

	public void setMutiChooseHasShowDaAn(boolean mutiChooseHasShowDaAn) {
		this.mutiChooseHasShowDaAn = mutiChooseHasShowDaAn;
	}

	/**
	 * Prints every field except mutiChooseHasShowDaAn in bracketed name=value form, in an order
	 * that differs from declaration order; null fields print as "null".
	 */
	@Override
	public String toString() {
		return "CardBean [tikuID=" + tikuID + ", chapterType=" + chapterType
				+ ", chapterTypeName=" + chapterTypeName + ", chapterId="
				+ chapterId + ", chapterName=" + chapterName + ", hasParent="
				+ hasParent + ", qID=" + qID + ", typeName=" + typeName
				+ ", state=" + state + ", mAnswer=" + mAnswer + ", answer="
				+ answer + ", isCollect=" + isCollect + ", typeNum=" + typeNum
				+ ", questionNum=" + questionNum + ", isRight=" + isRight
				+ ", startTime=" + startTime + ", endTime=" + endTime
				+ ", point=" + point + ", typeNameTow=" + typeNameTow
				+ ", chapterTag=" + chapterTag + "]";
	}

	
}
