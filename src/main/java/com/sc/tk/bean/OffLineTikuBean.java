/*
 * Holds the state of one OffLineTikuBean entry: its name and ID, counts, price, buy and update
 * markers, download progress and sizes, image, and two boolean flags. Every non-boolean field
 * except questionName, questionID and questionImage starts as "0", so those fields can be read
 * without null checks. Identity rests on questionID alone through equals and hashCode, so
 * collections such as HashSet, or a list's contains, treat entries with the same questionID as
 * one, whatever their progress or state.
 */
package com.sc.tk.bean;

public class OffLineTikuBean {
	private String questionName;
	private String questionID;
	/**
	 * Counters, sizes and markers are kept as Strings defaulting to "0", so callers convert them
	 * to numbers themselves.
	 */
	private String questionCount = "0";
	private String isBuy = "0";
	private String price = "0";
	private String downloadState = "0";
	public String getDownloadState() {
		return downloadState;
	}
	public void setDownloadState(String downloadState) {
		this.downloadState = downloadState;
	}
	public String getQuestionSize() {
		return questionSize;
	}
	public void setQuestionSize(String questionSize) {
		this.questionSize = questionSize;
	}
	public String getSaveName() {
		return saveName;
	}
	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}
	private String questionSize = "0";
	private String saveName = "0";
	private String userID = "0";
	private String allProgress = "0";
	
	public String getProgress() {
		return progress;
	}
	public void setProgress(String progress) {
		this.progress = progress;
	}
	public String getAllProgress() {
		return allProgress;
	}
	public void setAllProgress(String allProgress) {
		this.allProgress = allProgress;
	}
	public String getDownloadSize() {
		return downloadSize;
	}
	public void setDownloadSize(String downloadSize) {
		this.downloadSize = downloadSize;
	}
	public String getZipSize() {
		return zipSize;
	}
	public void setZipSize(String zipSize) {
		this.zipSize = zipSize;
	}
	private String progress = "0";
	private String downloadSize = "0";
	private String zipSize = "0";
	private String isUpdate = "0";
	/**
	 * isChecked and hasLoadPic default to false; their getters use the is prefix, so bean tools
	 * see properties named checked and hasLoadPic.
	 */
	private boolean isChecked;
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getIsUpdate() {
		return isUpdate;
	}
	public void setIsUpdate(String isUpdate) {
		this.isUpdate = isUpdate;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	private String questionImage;
	private boolean hasLoadPic;
	public boolean isHasLoadPic() {
		return hasLoadPic;
	}
	public void setHasLoadPic(boolean hasLoadPic) {
		this.hasLoadPic = hasLoadPic;
	}
	public String getQuestionImage() {
		return questionImage;
	}
	public void setQuestionImage(String questionImage) {
		this.questionImage = questionImage;
	}
	private String isReply = "0";

	public String getIsReply() {
		return isReply;
	}
	public void setIsReply(String isReply) {
		this.isReply = isReply;
	}
	public String getQuestionName() {
		return questionName;
	}
	public void setQuestionName(String questionName) {
		this.questionName = questionName;
	}
	public String getQuestionID() {
		return questionID;
	}
	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}
	public String getQuestionCount() {
		return questionCount;
	}
	public void setQuestionCount(String questionCount) {
		this.questionCount = questionCount;
	}
	public String getIsBuy() {
		return isBuy;
	}
	public void setIsBuy(String isBuy) {
		this.isBuy = isBuy;
	}
	
	
	/**
	 * Only questionID is compared; for example, two beans with questionID "12", one with progress
	 * "40" and one with progress "0", are equal.
	 */
	@Override
	public boolean equals(Object o) {
		OffLineTikuBean obean=(OffLineTikuBean)o;
		return questionID.equals(obean.getQuestionID());
	}

	/**
	 * Hashes questionID, or returns 0 when it is null, so equal beans share a hash and HashMap and
	 * HashSet lookups agree with equals.
	 */
	@Override
	public int hashCode() {
		return questionID == null ? 0 : questionID.hashCode();
	}
	

	/**
	 * Prints every field except isChecked and hasLoadPic.
	 */
	@Override
	public String toString() {
		return "OffLineTikuBean [questionName=" + questionName + ", questionID="
				+ questionID + ", questionCount=" + questionCount + ", isBuy="
				+ isBuy + ", price=" + price + ", downloadState="
				+ downloadState + ", questionSize=" + questionSize
				+ ", saveName=" + saveName + ", userID=" + userID
				+ ", allProgress=" + allProgress + ", progress=" + progress
				+ ", downloadSize=" + downloadSize + ", zipSize=" + zipSize
				+ ", isUpdate=" + isUpdate + ", questionImage=" + questionImage
				+ ", isReply=" + isReply + "]";
	}
	
	
	
}
