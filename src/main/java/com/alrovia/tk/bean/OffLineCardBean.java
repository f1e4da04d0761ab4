/*
 * Serializable holder for one question. It carries the same per-question flags, answers and timing
 * strings as CardBean, and adds paper identifiers and names, question text and analysis, media
 * link strings, selectable-answer and per-option score strings, and a type id. Unlike CardBean,
 * typeNum and questionNum are Strings. The class has no chapter-type, tikuID or knowledgeString
 * fields and no toString override, so logging an instance prints only the class name and hash
 * code.
 */
package com.alrovia.tk.bean;

import java.io.Serializable;

public class OffLineCardBean implements Serializable{

	/**
	 * Fixed so that adding fields keeps older streams readable; a field absent from an older
	 * stream comes back null or false, not its initializer value.
	 */
	private static final long serialVersionUID = 1L;
	
	private String qID;//题目id
	private String typeName;//类型
	private String paperID;
	private String paperName;
	private String chapterName;//名
	private String questionID;//试卷id
	
	/**
	 * Flags start as the string "0" and must be compared with equals. A new instance never returns
	 * null here unless a setter passes null.
	 */
	private String state ="0";//标记：0未标记，1标记
	private String mAnswer;//用户写的答案
	private String answer;//正确答案
	private String isCollect ="0";//0未收藏，1收藏
	/**
	 * Defaults to "0" like state and isCollect; this class neither sets nor checks any other
	 * value.
	 */
	private String isRight = "0";
	private String hasParent;//是否有父节点：0没有父节点，1有父节点
	private String startTime;//开始时间 批量保存
	private String endTime;//结束时间 批量保存
	/**
	 * Kept as the text "0", so a caller doing arithmetic has to parse it; null or non-numeric text
	 * makes Double.parseDouble throw.
	 */
	private String point ="0";//得分率
	/**
	 * Stored as a String where CardBean uses an int, so "3" must be parsed before use, and the
	 * value is null until set.
	 */
	private String typeNum;//类型题数
	private String questionNum;//第几题
	
	private String videoUrl;//视频
	private String imgUrl;//解析
	private String qNO;
	private String typeNameTow;//试题目录二级目录
	/**
	 * Neither scoring string is parsed or checked here; any splitting or numeric conversion
	 * happens in callers, and an unset value reads as null.
	 */
	private String selectAnswer;//复合题可选答案
	private String eachOptionScore;//复合题单个答案分值
	private String questionAnalysis;
	private String questionContent;
	private String typeNameSon;
	private String pID;
	private String questionTypeID;//类型ID
	
	
	/**
	 * The only non-String instance field. As a primitive it starts false and can never be null.
	 */
	private boolean mutiChooseHasShowDaAn;
	
	//提交答题卡
	private String isSubmitRec;
	/**
	 * Has no initializer, so like every field here without one it is null until its setter runs.
	 */
	private String videoUrlImage;

	/**
	 * Returns null unless setIsSubmitRec has been called, because unlike the "0" flags this field
	 * has no default.
	 */
	public String getIsSubmitRec() {
		return isSubmitRec;
	}

	public void setIsSubmitRec(String isSubmitRec) {
		this.isSubmitRec = isSubmitRec;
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

	public String getmAnswer() {
		return mAnswer;
	}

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


	public String getIsRight() {
		return isRight;
	}

	public void setIsRight(String isRight) {
		this.isRight = isRight;
	}

	public String getHasParent() {
		return hasParent;
	}

	public void setHasParent(String hasParent) {
		this.hasParent = hasParent;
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

	/**
	 * Returns the raw String; a caller converting it with Integer.parseInt gets
	 * NumberFormatException on null or on text such as "".
	 */
	public String getTypeNum() {
		return typeNum;
	}

	public void setTypeNum(String typeNum) {
		this.typeNum = typeNum;
	}

	public String getQuestionNum() {
		return questionNum;
	}

	public void setQuestionNum(String questionNum) {
		this.questionNum = questionNum;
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

	public String getqNO() {
		return qNO;
	}

	public void setqNO(String qNO) {
		this.qNO = qNO;
	}


	public String getTypeNameTow() {
		return typeNameTow;
	}

	public void setTypeNameTow(String typeNameTow) {
		this.typeNameTow = typeNameTow;
	}

	public String getSelectAnswer() {
		return selectAnswer;
	}

	public void setSelectAnswer(String selectAnswer) {
		this.selectAnswer = selectAnswer;
	}

	public String getEachOptionScore() {
		return eachOptionScore;
	}

	public void setEachOptionScore(String eachOptionScore) {
		this.eachOptionScore = eachOptionScore;
	}

	public String getQuestionContent() {
		return questionContent;
	}

	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}

	public String getQuestionAnalysis() {
		return questionAnalysis;
	}

	public void setQuestionAnalysis(String questionAnalysis) {
		this.questionAnalysis = questionAnalysis;
	}

	public String getTypeNameSon() {
		return typeNameSon;
	}

	public void setTypeNameSon(String typeNameSon) {
		this.typeNameSon = typeNameSon;
	}

	public String getpID() {
		return pID;
	}

	public void setpID(String pID) {
		this.pID = pID;
	}

	public String getQuestionTypeID() {
		return questionTypeID;
	}

	public void setQuestionTypeID(String questionTypeID) {
		this.questionTypeID = questionTypeID;
	}

	public boolean isMutiChooseHasShowDaAn() {
		return mutiChooseHasShowDaAn;
	}

	public void setMutiChooseHasShowDaAn(boolean mutiChooseHasShowDaAn) {
		this.mutiChooseHasShowDaAn = mutiChooseHasShowDaAn;
	}

	/**
	 * Returned exactly as stored, with no URL check and no link to videoUrl.
	 */
	public String getVideoUrlImage() {
		return videoUrlImage;
	}

	public void setVideoUrlImage(String videoUrlImage) {
		this.videoUrlImage = videoUrlImage;
	}

	

		
}
