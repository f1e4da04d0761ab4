package com.alrovia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendSpeakBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address;
	private int bad;
	private String content;
	private String cutOut;
	private String dateTop;
	private String device;
	private int good;
	private ArrayList<String> images;
	private int loveCount;
	private ArrayList<FriendBean> loveUsers;
	private String nickName;
	private String page;
	private int pageCount;
	private String paperID;
	private String productID;
	private String productName;
	private String productPlat;
	private String questionID;
	private ArrayList<QuestionBean> questionList;
	private ArrayList<ReplyBean> replies;
	private String talkID;
	private String talkTarget;
	private String talkTime;
	private String talkTime1;
	private String talkType;
	private int total;
	private String userHead;
	private String userID;
	private boolean isreflesh;
	private boolean love;
	private boolean measured;
	private boolean startMeasure;
	private boolean delete;
	private String mediaUrl;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getBad() {
		return bad;
	}

	public void setBad(int bad) {
		this.bad = bad;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCutOut() {
		return cutOut;
	}

	public void setCutOut(String cutOut) {
		this.cutOut = cutOut;
	}

	public String getDateTop() {
		return dateTop;
	}

	public void setDateTop(String dateTop) {
		this.dateTop = dateTop;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public int getGood() {
		return good;
	}

	public void setGood(int good) {
		this.good = good;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public int getLoveCount() {
		return loveCount;
	}

	public void setLoveCount(int loveCount) {
		this.loveCount = loveCount;
	}

	public ArrayList<FriendBean> getLoveUsers() {
		return loveUsers;
	}

	public void setLoveUsers(ArrayList<FriendBean> loveUsers) {
		this.loveUsers = loveUsers;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public String getPaperID() {
		return paperID;
	}

	public void setPaperID(String paperID) {
		this.paperID = paperID;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductPlat() {
		return productPlat;
	}

	public void setProductPlat(String productPlat) {
		this.productPlat = productPlat;
	}

	public String getQuestionID() {
		return questionID;
	}

	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}

	public ArrayList<QuestionBean> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(ArrayList<QuestionBean> questionList) {
		this.questionList = questionList;
	}

	public ArrayList<ReplyBean> getReplies() {
		return replies;
	}

	public void setReplies(ArrayList<ReplyBean> replies) {
		this.replies = replies;
	}

	public String getTalkID() {
		return talkID;
	}

	public void setTalkID(String talkID) {
		this.talkID = talkID;
	}

	public String getTalkTarget() {
		return talkTarget;
	}

	public void setTalkTarget(String talkTarget) {
		this.talkTarget = talkTarget;
	}

	public String getTalkTime() {
		return talkTime;
	}

	public void setTalkTime(String talkTime) {
		this.talkTime = talkTime;
	}

	public String getTalkTime1() {
		return talkTime1;
	}

	public void setTalkTime1(String talkTime1) {
		this.talkTime1 = talkTime1;
	}

	public String getTalkType() {
		return talkType;
	}

	public void setTalkType(String talkType) {
		this.talkType = talkType;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public boolean isIsreflesh() {
		return isreflesh;
	}

	public void setIsreflesh(boolean isreflesh) {
		this.isreflesh = isreflesh;
	}

	public boolean isLove() {
		return love;
	}

	public void setLove(boolean love) {
		this.love = love;
	}

	public boolean isMeasured() {
		return measured;
	}

	public void setMeasured(boolean measured) {
		this.measured = measured;
	}

	public boolean isStartMeasure() {
		return startMeasure;
	}

	public void setStartMeasure(boolean startMeasure) {
		this.startMeasure = startMeasure;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}
}
