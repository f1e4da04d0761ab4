/*
 * Holds four strings for one question: the selected answer, the content, the analysis and the
 * correct answer, with plain accessors.
 */
package com.sc.tk.bean;

public class JsBean {
	private String selectAnswer;
	private String questionContent;
	private String questionAnalysis;
	private String answer;
	/**
	 * Joins the fields with ':' in the order selectAnswer, questionContent, answer,
	 * questionAnalysis, which differs from declaration order. A null field prints as "null", and a
	 * ':' inside a field makes the result impossible to split back apart.
	 */
	@Override
	public String toString() {
		return this.selectAnswer + ":" + this.questionContent + ":"+this.answer+":"+this.questionAnalysis ;
	}
	
	public String getSelectAnswer() {
		return selectAnswer;
	}
	public void setSelectAnswer(String selectAnswer) {
		this.selectAnswer = selectAnswer;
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
	
	public String getAnswer() {
		return answer;
	}
	
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	
}
