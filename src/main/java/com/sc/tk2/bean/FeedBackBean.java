/*
 * Holds one feedback record: an ID, a title, reply content, and the question, paper and question
 * plan IDs it refers to. The only constructor needs all six values, so an empty instance cannot be
 * created; setters can still replace any field later.
 */
package com.sc.tk2.bean;

public class FeedBackBean {

	private String id;
	private String Title;
	private String ReplyContent;
	
	private String QuestionID;
	private String PaperID;
	private String QuestinPlanID;
	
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

	/**
	 * All six fields are printed, so a logged record includes the full reply text.
	 */
	@Override
	public String toString() {
		return "FeedBackBean [id=" + id + ", Title=" + Title
				+ ", ReplyContent=" + ReplyContent + ", QuestionID="
				+ QuestionID + ", PaperID=" + PaperID + ", QuestinPlanID="
				+ QuestinPlanID + "]";
	}
	
}
