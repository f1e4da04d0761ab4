/*
 * Holds one answer-card row for a question: number, type, the chosen and the correct answer,
 * content, analysis, video URL, score, and a parent content with a sub-type name. Each value is a
 * string set by the ten-argument constructor or by setters after the empty one. The class does not
 * compare SelectAnswer with Answer or check any value, so marking and scoring rest on whoever
 * reads it.
 */
package com.sc.tk2.bean;

public class OnLineCardBean {

	/**
	 * QNO is text, so sorting cards by it orders "10" before "2" unless it is parsed to a number
	 * first.
	 */
	private String QNO;
	// 试题类型
	private String TypeName;
	// 选择的答案
	private String SelectAnswer;
	// 正确答案
	private String Answer;
	private String QuestionContent;
	// 解析
	private String QuestionAnalysis;
	private String VideoUrl;
	/**
	 * The score is also text and must be parsed before scores are added up.
	 */
	private String QuestionScore;
	/**
	 * QuestionContentParent and TypeNameSon sit beside QuestionContent and TypeName; the
	 * no-argument constructor leaves all ten fields null.
	 */
	private String QuestionContentParent;
	private String TypeNameSon;

	/**
	 * All ten parameters are strings, so the compiler cannot catch arguments passed in the wrong
	 * order.
	 */
	public OnLineCardBean(String qNO, String typeName, String selectAnswer,
			String answer, String questionContent, String questionAnalysis,
			String videoUrl, String questionScore,
			String questionContentParent, String typeNameSon) {
		super();
		QNO = qNO;
		TypeName = typeName;
		SelectAnswer = selectAnswer;
		Answer = answer;
		QuestionContent = questionContent;
		QuestionAnalysis = questionAnalysis;
		VideoUrl = videoUrl;
		QuestionScore = questionScore;
		QuestionContentParent = questionContentParent;
		TypeNameSon = typeNameSon;
	}

	public OnLineCardBean() {
		super();
	}

	public String getQNO() {
		return QNO;
	}

	public void setQNO(String qNO) {
		QNO = qNO;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String typeName) {
		TypeName = typeName;
	}

	public String getSelectAnswer() {
		return SelectAnswer;
	}

	public void setSelectAnswer(String selectAnswer) {
		SelectAnswer = selectAnswer;
	}

	public String getAnswer() {
		return Answer;
	}

	public void setAnswer(String answer) {
		Answer = answer;
	}

	public String getQuestionContent() {
		return QuestionContent;
	}

	public void setQuestionContent(String questionContent) {
		QuestionContent = questionContent;
	}

	public String getQuestionAnalysis() {
		return QuestionAnalysis;
	}

	public void setQuestionAnalysis(String questionAnalysis) {
		QuestionAnalysis = questionAnalysis;
	}

	public String getVideoUrl() {
		return VideoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		VideoUrl = videoUrl;
	}

	public String getQuestionScore() {
		return QuestionScore;
	}

	public void setQuestionScore(String questionScore) {
		QuestionScore = questionScore;
	}

	public String getQuestionContentParent() {
		return QuestionContentParent;
	}

	public void setQuestionContentParent(String questionContentParent) {
		QuestionContentParent = questionContentParent;
	}

	public String getTypeNameSon() {
		return TypeNameSon;
	}

	public void setTypeNameSon(String typeNameSon) {
		TypeNameSon = typeNameSon;
	}

}
