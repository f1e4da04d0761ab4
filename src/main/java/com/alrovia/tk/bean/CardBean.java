/*
 * Serializable, mutable holder for one question entry: its chapter placement, the submitted and
 * stored answer strings, two int counters, timing strings and several flag fields. It has no logic
 * beyond getters and setters, so whatever the flag values mean is decided by callers. The only
 * rules set here are the starting values: state, isCollect, isRight and point begin as the string
 * "0", the two int counters begin at 0 and the boolean begins as false.
 */
package com.alrovia.tk.bean;

import java.io.Serializable;

public class CardBean implements Serializable{

	/**
	 * Fixed at 1 so older serialized instances stay readable after fields are added. A field
	 * missing from an older stream comes back as null, 0 or false rather than "0", because field
	 * initializers do not run during deserialization.
	 */
	private static final long serialVersionUID = 1L;
	
	private String tikuID;
	private String chapterType;//章节类型
	private String chapterTypeName;
	private String chapterId;//章节id
	private String chapterName;//章节名
	private String hasParent;//是否有父节点：0没有父节点，1有父节点
	
	private String qID;//题目id
	private String typeName;//类型
	/**
	 * The flags are Strings, so callers must compare them with equals and not ==. A new bean
	 * returns "0" here, never null, unless a setter passes null.
	 */
	private String state ="0";//标记：0未标记，1标记
	private String mAnswer;//用户写的答案
	private String answer;//正确答案
	private String isCollect ="0";//0未收藏，1收藏
	/**
	 * Unlike the String versions in OffLineCardBean, typeNum and questionNum are ints, so copying
	 * between the two classes needs Integer.parseInt or String.valueOf.
	 */
	private int typeNum;//类型题数，批量保存
	private int questionNum;//第几题
	/**
	 * Starts as "0", like the other flag strings; this class neither sets nor checks any other
	 * value.
	 */
	private String isRight = "0";
	/**
	 * The time strings have no format enforced here and are null until set.
	 */
	private String startTime;//开始时间 批量保存
	private String endTime;//结束时间 批量保存
	/**
	 * The default is the text "0", not a number, so any arithmetic needs parsing first.
	 */
	private String point ="0";//得分率
	private String typeNameTow;//上级目录
	private String chapterTag;
	private boolean mutiChooseHasShowDaAn;
	/**
	 * isSubmitRec and knowledgeString have no initializer, so unlike the "0" flags they read as
	 * null until set.
	 */
	private String isSubmitRec;
	private String knowledgeString;
	
	public String getKnowledgeString() {
		return knowledgeString;
	}

	public void setKnowledgeString(String knowledgeString) {
		this.knowledgeString = knowledgeString;
	}

	public String getIsSubmitRec() {
		return isSubmitRec;
	}

	public void setIsSubmitRec(String isSubmitRec) {
		this.isSubmitRec = isSubmitRec;
	}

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
	
	
	public boolean isMutiChooseHasShowDaAn() {
		return mutiChooseHasShowDaAn;
	}

	public void setMutiChooseHasShowDaAn(boolean mutiChooseHasShowDaAn) {
		this.mutiChooseHasShowDaAn = mutiChooseHasShowDaAn;
	}

	/**
	 * Lists every field except mutiChooseHasShowDaAn, isSubmitRec and knowledgeString, so those
	 * three never appear in logged output. String concatenation prints any unset field as null.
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
