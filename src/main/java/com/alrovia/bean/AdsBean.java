package com.alrovia.bean;

import java.io.Serializable;
import java.util.Map;

public class AdsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private String imgUrl;
	private String linkType;
	private String modeLink;
	private String modeUrl;
	private Map<String,String> params;
	private String title;
	private int id;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public String getModeLink() {
		return modeLink;
	}

	public void setModeLink(String modeLink) {
		this.modeLink = modeLink;
	}

	public String getModeUrl() {
		return modeUrl;
	}

	public void setModeUrl(String modeUrl) {
		this.modeUrl = modeUrl;
	}

	public Map<String,String> getParams() {
		return params;
	}

	public void setParams(Map<String,String> params) {
		this.params = params;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setId(int id) {
		this.id = id;
	}
}
