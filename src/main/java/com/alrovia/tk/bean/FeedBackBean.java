/*
 * Carries one feedback record, all as strings: an id, a title, reply text and the question, paper
 * and plan ids it refers to. It can be filled through the six-argument constructor or through
 * setters, and toString prints every field.
 */
package com.alrovia.tk.bean;

public class FeedBackBean {
	private String id;
	private String Title;
	private String ReplyContent;
	private String QuestionID;
	private String PaperID;
	private String QuestinPlanID;

	public FeedBackBean() {

	}

	/**
	 * Capitalised fields are assigned without "this." because their names differ in case from the
	 * parameters, so no shadowing occurs.
	 */
	public FeedBackBean(String id, String title, String replyContent,
			String questionID, String paperID, String questinPlanID) {
		super();
		this.id = id;
		Title = title;
		ReplyContent = replyContent;
		QuestionID = questionID;
		PaperID = paperID;
		QuestinPlanID = questinPlanID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getReplyContent() {
		return ReplyContent;
	}

	public void setReplyContent(String replyContent) {
		ReplyContent = replyContent;
	}

	public String getQuestionID() {
		return QuestionID;
	}

	public void setQuestionID(String questionID) {
		QuestionID = questionID;
	}

	public String getPaperID() {
		return PaperID;
	}

	public void setPaperID(String paperID) {
		PaperID = paperID;
	}

	public String getQuestinPlanID() {
		return QuestinPlanID;
	}

	public void setQuestinPlanID(String questinPlanID) {
		QuestinPlanID = questinPlanID;
	}

	@Override
	public String toString() {
		// Null fields print as "null", since plain string concatenation is used.
		return "FeedBackBean [id=" + id + ", Title=" + Title
				+ ", ReplyContent=" + ReplyContent + ", QuestionID="
				+ QuestionID + ", PaperID=" + PaperID + ", QuestinPlanID="
				+ QuestinPlanID + "]";
	}

}
