/*
 * Holds the data of one question as plain strings: its number, type and sub-type, the chosen
 * answer, two answer fields, the content and parent content, the analysis, a video link, the score
 * and knowledge text. It can be built in one step through the twelve-argument constructor, or
 * built empty and then filled through the setters. No value is checked, trimmed or converted, and
 * no field has a default, so any field left unset stays null.
 */
package com.alrovia.tk.bean;

public class OnLineCardBean {
	private String QNO;
	private String TypeName;
	private String SelectAnswer;
	private String Answer;
	/**
	 * Kept apart from Answer; the constructor and setter assign it through this because the
	 * parameter has the same name as the field.
	 */
	private String mAnswer;
	private String QuestionContent;
	private String QuestionAnalysis;
	private String VideoUrl;
	/**
	 * The score is kept as text, so any caller doing arithmetic on it must parse it and deal with
	 * null or non-numeric values.
	 */
	private String QuestionScore;
	private String QuestionContentParent;
	private String TypeNameSon;
	private String KnowledgeString;
	
	/**
	 * Arguments are stored in declaration order; two adjacent String arguments swapped at a call
	 * site still compile, so check the order against the fields.
	 */
	public OnLineCardBean(String qNO, String typeName, String selectAnswer,
			String answer, String mAnswer, String questionContent,
			String questionAnalysis, String videoUrl, String questionScore,
			String questionContentParent, String typeNameSon,
			String knowledgeString) 
	{
		super();
		QNO = qNO;
		TypeName = typeName;
		SelectAnswer = selectAnswer;
		Answer = answer;
		this.mAnswer = mAnswer;
		QuestionContent = questionContent;
		QuestionAnalysis = questionAnalysis;
		VideoUrl = videoUrl;
		QuestionScore = questionScore;
		QuestionContentParent = questionContentParent;
		TypeNameSon = typeNameSon;
		KnowledgeString = knowledgeString;
	}
	
	/**
	 * Leaves every field null until the matching setter is called.
	 */
	public OnLineCardBean()
	{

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
	/**
	 * The accessor name follows the field name as it stands, so code looking it up by property
	 * name must use getmAnswer.
	 */
	public String getmAnswer() {
		return mAnswer;
	}
	public void setmAnswer(String mAnswer) {
		this.mAnswer = mAnswer;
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
	public String getKnowledgeString() {
		return KnowledgeString;
	}
	public void setKnowledgeString(String knowledgeString) {
		KnowledgeString = knowledgeString;
	}

}
