package com.alrovia.bean;

import java.io.Serializable;

public class ThemeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String endTime;
	private String md5;
	private String startTime;
	private String url;
	private String appVersion;
	private String id;
	private String name;
	private String version;

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
