/*
 * Serializable holder for an article or topic entry: media url or images, media type and source,
 * cut-out text, topic id, time, product name, tab and total. Only getMediaFrom and getTalkTime go
 * beyond plain access. They return an empty string instead of null, so callers can put them into
 * text without a null check, while every other getter may return null.
 */
package com.alrovia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ArticleBean implements Serializable {
	private static final long serialVersionUID = -3295199392044677579L;
	/** 图片/地址 */
	private String mediaUrl;
	/** 图片集合 */
	private ArrayList<String> images;
	/** 背景类型 1 图片 2 地址 */
	private String mediaType;
	/** 媒体来源 */
	private String mediaFrom;
	/** 话题内容 */
	private String cutOut;
	private int total;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getTalkID() {
		return talkID;
	}

	public void setTalkID(String talkID) {
		this.talkID = talkID;
	}

	/** 话题ID */
	private String talkID;

	/** 产品名称 */
	private String productName;
	
	private String tab;

	/** 产品名称 */
	public String getProductName() {
		return productName;
	}

	/** 产品名称 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getCutOut() {
		return cutOut;
	}

	public void setCutOut(String cutOut) {
		this.cutOut = cutOut;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	/**
	 * Null becomes an empty string here, unlike getMediaUrl and getMediaType.
	 */
	public String getMediaFrom() {

		return mediaFrom == null ? "" : mediaFrom;
	}

	public void setMediaFrom(String mediaFrom) {
		this.mediaFrom = mediaFrom;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * Declared among the accessors; like mediaFrom, it is read through a null-safe getter.
	 */
	private String talkTime;

	public String getTalkTime() {
		return talkTime == null ? "" : talkTime;
	}

	public void setTalkTime(String talkTime) {
		this.talkTime = talkTime;
	}

	public String getTab() {
		return tab;
	}

	public void setTab(String tab) {
		this.tab = tab;
	}
}
