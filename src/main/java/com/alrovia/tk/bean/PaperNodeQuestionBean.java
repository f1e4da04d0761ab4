package com.alrovia.tk.bean;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperNodeQuestionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String answerNum;
	private String collectTime;
	private String collectUgID;
	private int composeListOrder;
	private String composeQuestionParent;
	private String endTime;
	private StatisticsEntity entity;
	private String isCollect = "0";
	private String isRight = "0";
	private String isSubmitRec;
	private String KNOWLEDGE_URL;
	private int listOrder;
	private String PID;
	private String paperID;
	private String paperName;
	private String paperNodeDesc;
	private int paperNodeListOrder;
	private String paperNodeName;
	private String questionAnalysis;
	private String questionBaseTypeCode;
	private String questionCode;
	private String questionContent;
	private String questionID;
	private String questionScore;
	private String questionTypeID;
	private String relativeKnowledge;
	private String selectAnswer;
	private String standarAnswer;
	private String startTime;
	private String state = "0";
	private String tiKuID;
	private String userAnswer;
	private String videoImagePath;
	private String videoPath;
	private String videoTitle;
	private boolean compose;
	private boolean multiChooseHasShowDaAn;
	public boolean isComposeLast;
	public boolean isDone;

	public String getAnswerNum() {
		return answerNum;
	}

	public void setAnswerNum(String answerNum) {
		this.answerNum = answerNum;
	}

	public String getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(String collectTime) {
		this.collectTime = collectTime;
	}

	public String getCollectUgID() {
		return collectUgID;
	}

	public void setCollectUgID(String collectUgID) {
		this.collectUgID = collectUgID;
	}

	public int getComposeListOrder() {
		return composeListOrder;
	}

	public void setComposeListOrder(int composeListOrder) {
		this.composeListOrder = composeListOrder;
	}

	public String getComposeQuestionParent() {
		return composeQuestionParent;
	}

	public void setComposeQuestionParent(String composeQuestionParent) {
		this.composeQuestionParent = composeQuestionParent;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public StatisticsEntity getEntity() {
		return entity;
	}

	public void setEntity(StatisticsEntity entity) {
		this.entity = entity;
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

	public String getIsSubmitRec() {
		return isSubmitRec;
	}

	public void setIsSubmitRec(String isSubmitRec) {
		this.isSubmitRec = isSubmitRec;
	}

	/**
	 * 搜索题目缓存用：题目定位信息转成 JSON，键与 Preferences.getSearchQuestionCache 读取的一致
	 */
	public JSONObject getJson() {
		JSONObject json = new JSONObject();
		try {
			// a null field is written as "" (put would leave its key out, and the cache's reader,
			// Preferences.getSearchQuestionCache, requires every key but paperNodeDesc)
			json.put("tiKuID", tiKuID == null ? "" : tiKuID);
			json.put("paperID", paperID == null ? "" : paperID);
			json.put("PaperName", paperName == null ? "" : paperName);
			json.put("paperNodeName", paperNodeName == null ? "" : paperNodeName);
			json.put("paperNodeListOrder", paperNodeListOrder);
			json.put("paperNodeDesc", paperNodeDesc);
			json.put("questionID", questionID == null ? "" : questionID);
			json.put("listOrder", listOrder);
			json.put("composeListOrder", composeListOrder);
			json.put("PID", PID == null ? "" : PID);
			json.put("isCompose", compose);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getKNOWLEDGE_URL() {
		return KNOWLEDGE_URL;
	}

	public void setKNOWLEDGE_URL(String KNOWLEDGE_URL) {
		this.KNOWLEDGE_URL = KNOWLEDGE_URL;
	}

	public int getListOrder() {
		return listOrder;
	}

	public void setListOrder(int listOrder) {
		this.listOrder = listOrder;
	}

	public String getPID() {
		return PID;
	}

	public void setPID(String PID) {
		this.PID = PID;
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

	public String getPaperNodeDesc() {
		return paperNodeDesc;
	}

	public void setPaperNodeDesc(String paperNodeDesc) {
		this.paperNodeDesc = paperNodeDesc;
	}

	public int getPaperNodeListOrder() {
		return paperNodeListOrder;
	}

	public void setPaperNodeListOrder(int paperNodeListOrder) {
		this.paperNodeListOrder = paperNodeListOrder;
	}

	public String getPaperNodeName() {
		return paperNodeName;
	}

	public void setPaperNodeName(String paperNodeName) {
		this.paperNodeName = paperNodeName;
	}

	public String getQuestionAnalysis() {
		return questionAnalysis;
	}

	public void setQuestionAnalysis(String questionAnalysis) {
		this.questionAnalysis = questionAnalysis;
	}

	public String getQuestionBaseTypeCode() {
		return questionBaseTypeCode;
	}

	public void setQuestionBaseTypeCode(String questionBaseTypeCode) {
		this.questionBaseTypeCode = questionBaseTypeCode;
	}

	public String getQuestionCode() {
		return questionCode;
	}

	public void setQuestionCode(String questionCode) {
		this.questionCode = questionCode;
	}

	public String getQuestionContent() {
		return questionContent;
	}

	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}

	public String getQuestionID() {
		return questionID;
	}

	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}

	public String getQuestionScore() {
		return questionScore;
	}

	public void setQuestionScore(String questionScore) {
		this.questionScore = questionScore;
	}

	public String getQuestionTypeID() {
		return questionTypeID;
	}

	public void setQuestionTypeID(String questionTypeID) {
		this.questionTypeID = questionTypeID;
	}

	public String getRelativeKnowledge() {
		return relativeKnowledge;
	}

	public void setRelativeKnowledge(String relativeKnowledge) {
		this.relativeKnowledge = relativeKnowledge;
	}

	public String getSelectAnswer() {
		return selectAnswer;
	}

	public void setSelectAnswer(String selectAnswer) {
		this.selectAnswer = selectAnswer;
	}

	public String getStandarAnswer() {
		return standarAnswer;
	}

	public void setStandarAnswer(String standarAnswer) {
		this.standarAnswer = standarAnswer;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTiKuID() {
		return tiKuID;
	}

	public void setTiKuID(String tiKuID) {
		this.tiKuID = tiKuID;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public String getVideoImagePath() {
		return videoImagePath;
	}

	public void setVideoImagePath(String videoImagePath) {
		this.videoImagePath = videoImagePath;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public boolean isCompose() {
		return compose;
	}

	public void setCompose(boolean compose) {
		this.compose = compose;
	}

	public void setMultiChooseHasShowDaAn(boolean multiChooseHasShowDaAn) {
		this.multiChooseHasShowDaAn = multiChooseHasShowDaAn;
	}
}
