/*
 * Describes one offline question bank entry for list display and download tracking: names, ids,
 * price, purchase, download and update flags, sizes, progress values and image and URL strings.
 * Most of these values are stored as text. Equality and hashing both use questionID alone, so
 * collections treat two beans for the same question as one. The bean is Serializable, but the
 * attached view is transient and is therefore not carried through serialization.
 */
package com.alrovia.tk.bean;

import android.view.View;

import java.io.Serializable;

public class OffLineTikuBean implements Serializable {
	private static final long serialVersionUID = -2476771191035336576L;
	
	private String questionName;
	private String questionID;	
	/**
	 * The string fields with "0" defaults read "0" on a new object. questionName, questionID,
	 * questionImage, abstractUrl, maxImage and catalogUrl have no default and start null.
	 */
	private String questionCount = "0";
	private String isBuy = "0";
	private String price = "0";
	private String downloadState = "0";
	private String questionSize = "0";
	private String saveName = "0";	
	private String userID = "0";
	private String allProgress = "0";
	private String progress = "0";
	private String downloadSize = "0";
	private String zipSize = "0";
	private String isUpdate = "0";
	private String questionImage;
	private String isReply ="0";
	/**
	 * position, hasLoadPic, isChecked and ZipProgress are plain Java primitives, so they start at
	 * 0 or false.
	 */
	private int position;
	private boolean hasLoadPic;
	/**
	 * An int progress value, separate from the string progress and allProgress fields.
	 */
	private int ZipProgress;
	private String abstractUrl;
	private String maxImage;
	private boolean isChecked;
	/**
	 * Marked transient, so after deserialization this is null and must be set again.
	 */
	private transient View rl;
	private String catalogUrl;
	private int isXiaJia;
	
	//位置
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isHasLoadPic() {
		return hasLoadPic;
	}

	public void setHasLoadPic(boolean hasLoadPic) {
		this.hasLoadPic = hasLoadPic;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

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



	/**
	 * A null or empty price reads as "0.01" rather than an empty value; any other stored text,
	 * including "0", is returned unchanged.
	 */
	public String getPrice() {
		if(price==null||price.equals("")){
			return "0.01";
		}
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getQuestionImage() {
		return questionImage;
	}

	public void setQuestionImage(String questionImage) {
		this.questionImage = questionImage;
	}
	

	/**
	 * Compares questionID only; all other fields are ignored. Two beans with the same id but
	 * different progress are equal.
	 */
	@Override
	public boolean equals(Object o) {
		OffLineTikuBean tiku = (OffLineTikuBean) o;
		return this.questionID.equals(tiku.getQuestionID());

	}

	@Override
	public int hashCode() {
		// A null questionID hashes to 0; otherwise this uses the string's hash, consistent with
		// equals.
		return questionID == null ? 0 : questionID.hashCode();
	}

	@Override
	public String toString() {
		// Omits position, hasLoadPic, ZipProgress, abstractUrl, maxImage, isChecked, rl,
		// catalogUrl and isXiaJia.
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

	public String getMaxImage() {
		return maxImage;
	}

	public void setMaxImage(String maxImage) {
		this.maxImage = maxImage;
	}

	public View getRl() {
		return rl;
	}

	public void setRl(View rl) {
		this.rl = rl;
	}

	public int getZipProgress() {
		return ZipProgress;
	}

	public void setZipProgress(int zipProgress) {
		ZipProgress = zipProgress;
	}

	public String getAbstractUrl() {
		return abstractUrl;
	}

	public void setAbstractUrl(String abstractUrl) {
		this.abstractUrl = abstractUrl;
	}

	public String getCatalogUrl() {
		return catalogUrl;
	}

	public void setCatalogUrl(String catalogUrl) {
		this.catalogUrl = catalogUrl;
	}

	public int getIsXiaJia() {
		return isXiaJia;
	}

	public void setIsXiaJia(int isXiaJia) {
		this.isXiaJia = isXiaJia;
	}
	
}
