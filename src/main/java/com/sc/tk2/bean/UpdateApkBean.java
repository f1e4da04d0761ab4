package com.sc.tk2.bean;

/**
 * The newest version of the app as the server tells it: name, version, code, size, date, notes
 * and where to fetch it.
 */
public class UpdateApkBean {
	private String name;
	private String version;
	private String apkCode;
	private String softSize;
	private String updateTime;
	private String memo;
	private String apkUrl;

	public UpdateApkBean() {
	}

	public UpdateApkBean(String apkCode, String version, String apkUrl, String memo, String updateTime,
			String name, String softSize) {
		this.apkCode = apkCode;
		this.version = version;
		this.apkUrl = apkUrl;
		this.memo = memo;
		this.updateTime = updateTime;
		this.name = name;
		this.softSize = softSize;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getApkCode() {
		return apkCode;
	}

	public void setApkCode(String apkCode) {
		this.apkCode = apkCode;
	}

	public String getSoftSize() {
		return softSize;
	}

	public void setSoftSize(String softSize) {
		this.softSize = softSize;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
}
