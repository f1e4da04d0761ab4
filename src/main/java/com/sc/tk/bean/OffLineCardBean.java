/*
 * Serializable per-question record for offline papers. It is identified by paper id and name
 * rather than by CardBean's bank and chapter-type fields, and it adds the question text, the
 * analysis, video and image URLs, a score rule and an objective/subjective flag to the answer and
 * progress fields. Unlike CardBean, every field is private, typeNum and questionNum are strings,
 * and there is no toString. The accessors only store and return values and never convert or check
 * them.
 */
package com.sc.tk.bean;

import java.io.Serializable;

public class OffLineCardBean implements Serializable {

	/**
	 * qID and questionID are separate fields with separate accessors, and nothing in this class
	 * ties one to the other.
	 */
	private String qID;
	private String typeName;
	private String paperID;
	private String paperName;
	private String chapterName;
	private String questionID;
	/**
	 * state, isCollect, isRight and point all start as "0", so a new bean reads as unanswered and
	 * not collected until the setters change it.
	 */
	private String state = "0";
	/**
	 * Uses the encoding documented on getmAnswer; it is stored exactly as given.
	 */
	private String mAnswer;
	private String answer;
	private String isCollect = "0";
	private String isRight = "0";
	private String hasParent; // 0表示没有父标题（这样显示大题为“一、”的格式）
	private String startTime;
	private String endTime;
	private String point = "0"; // 分值
	private String typeNum; // 在单元练习(判断一个题目是否做过)和历年真题(评论是否显示)时为0表示试卷没提交;1表示已经提交过了;考场全真时为试卷难度系数
	/**
	 * Kept as a String here, unlike CardBean's int, so callers must parse it themselves before
	 * doing arithmetic with it.
	 */
	private String questionNum; // 分数 历年真题中表示试卷的分数
	/**
	 * Stored as a String like the other numbering fields, so ordering by it compares text: "10"
	 * sorts before "9".
	 */
	private String qNO;// 这个字段就是筛选正确和错误的题号
	private String typeNameTow; // 二级标题
	private String videoUrl; // 视频URL
	/**
	 * Stored exactly as given; an absent image is whatever the caller sets, with no default.
	 */
	private String imgUrl;

	private String selectAnswer;// 已选项 答过为1 其他为 0
	
	private String questionContent;//题干
	private String questionAnalysis;//解析
	private String typeNameSon;//二三级标题,单元练习时为二级标题名称，历年真题和机考时为三级标题名称
	private String pID;//主标题
	private String eachOptionScore;//每一项的分数、当前题的评分标准
	private String questionTypeID;//客观题或主观题标识，1.客观题 2.主观题
	
	
	
	
	
	/**
	 * Returns the stored value as is; values other than 1 or 2 are not rejected.
	 */
	public String getQuestionTypeID() {
		return questionTypeID;
	}

	public void setQuestionTypeID(String questionTypeID) {
		this.questionTypeID = questionTypeID;
	}

	public String getpID() {
		return pID;
	}

	public void setpID(String pID) {
		this.pID = pID;
	}

	public String getTypeNameSon() {
		return typeNameSon;
	}

	public void setTypeNameSon(String typeNameSon) {
		this.typeNameSon = typeNameSon;
	}

	public String getQuestionAnalysis() {
		return questionAnalysis;
	}

	public void setQuestionAnalysis(String questionAnalysis) {
		this.questionAnalysis = questionAnalysis;
	}

	public String getQuestionContent() {
		return questionContent;
	}

	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}

	public String getEachOptionScore() {
		return eachOptionScore;
	}

	public void setEachOptionScore(String eachOptionScore) {
		this.eachOptionScore = eachOptionScore;
	}

	public String getSelectAnswer() {
		return selectAnswer;
	}

	public void setSelectAnswer(String selectAnswer) {
		this.selectAnswer = selectAnswer;
	}

	public String getTypeNameTow() {
		return typeNameTow;
	}

	public void setTypeNameTow(String typeNameTow) {
		this.typeNameTow = typeNameTow;
	}

	public String getqNO() {
		return qNO;
	}

	public void setqNO(String qNO) {
		this.qNO = qNO;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * An ordinary instance field even though it is declared between accessors; it defaults to
	 * false and is serialized with the other fields.
	 */
	private boolean mutiChooseHasShowDaAn;

	public String getQuestionNum() {
		return questionNum;
	}

	public void setQuestionNum(String questionNum) {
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

	public String getTypeNum() {
		return typeNum;
	}

	public void setTypeNum(String typeNum) {
		this.typeNum = typeNum;
	}

	public String getHasParent() {
		return hasParent;
	}

	public void setHasParent(String hasParent) {
		this.hasParent = hasParent;
	}

	/**
	 * Returns qID, which is separate from getQuestionID.
	 */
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

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getQuestionID() {
		return questionID;
	}

	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * AB1B0D-1前一个代表答案逗号分割，1表示已选0表示未选；后一个代表是否对错，1表示正确0表示错误；
	 */
	public String getmAnswer() {
		return mAnswer;
	}

	/**
	 * AB1B0D-1前一个代表答案逗号分割，1表示已选0表示未选；后一个代表是否对错，1表示正确0表示错误；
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

	public boolean isMutiChooseHasShowDaAn() {
		return mutiChooseHasShowDaAn;
	}

	public void setMutiChooseHasShowDaAn(boolean mutiChooseHasShowDaAn) {
		this.mutiChooseHasShowDaAn = mutiChooseHasShowDaAn;
	}
}
