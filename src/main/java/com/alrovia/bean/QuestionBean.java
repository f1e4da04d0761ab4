/*
 * Holds one quiz question through getters and setters: its card-set name, content, standard answer
 * and analysis, whether it offers choices, the choice list, and a feedback flag.
 */
package com.alrovia.bean;

import java.util.ArrayList;

public class QuestionBean {
	private String paper;// 套卡名称
	private String StandardAnswer;// 标准答案
	private String QuestionAnalysis;// 题目分析
	private String QuestionContent;// 题目内容
	private boolean HasSelectAnswer;// 是非判断标识（FALSE：是非题，TRUE：选择判断）
	/**
	 * Each entry is one choice as a String array; the list is kept and returned by reference.
	 */
	private ArrayList<String[]> SelectAnswer;// 选项（标识,内容）
	private boolean IsFeedback;// 是否纠错

	public String getPaper() {
		return paper;
	}

	public void setPaper(String paper) {
		this.paper = paper;
	}

	public String getStandardAnswer() {
		return StandardAnswer;
	}

	public void setStandardAnswer(String standardAnswer) {
		StandardAnswer = standardAnswer;
	}

	public String getQuestionAnalysis() {
		return QuestionAnalysis;
	}

	public void setQuestionAnalysis(String questionAnalysis) {
		QuestionAnalysis = questionAnalysis;
	}

	public String getQuestionContent() {
		return QuestionContent;
	}

	public void setQuestionContent(String questionContent) {
		QuestionContent = questionContent;
	}

	/**
	 * Boolean getters follow the isX bean form, so this field is read as isHasSelectAnswer and the
	 * feedback flag as isIsFeedback.
	 */
	public boolean isHasSelectAnswer() {
		return HasSelectAnswer;
	}

	public void setHasSelectAnswer(boolean hasSelectAnswer) {
		HasSelectAnswer = hasSelectAnswer;
	}

	public ArrayList<String[]> getSelectAnswer() {
		return SelectAnswer;
	}

	public void setSelectAnswer(ArrayList<String[]> selectAnswer) {
		// Stores the caller's list itself, so later changes to that list show up in this bean.
		SelectAnswer = selectAnswer;
	}

	public boolean isIsFeedback() {
		return IsFeedback;
	}

	public void setIsFeedback(boolean isFeedback) {
		IsFeedback = isFeedback;
	}
}
