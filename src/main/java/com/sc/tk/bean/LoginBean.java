package com.sc.tk.bean;

import java.io.Serializable;

/**
 * The signed-in user of the question bank: id, name, (MD5) password, whether he is signed in and
 * signs in by himself at start, and the server's answer to the sign-in (status, info, his banks).
 */
public class LoginBean implements Serializable {
	private String userID;
	private String name;
	private String password;
	private String state = "0";
	private String autoLoad = "0";
	private String remeber = "0";
	private boolean hasLogin;
	private String info;
	private int status;
	private String tikuInfo;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAutoLoad() {
		return autoLoad;
	}

	public void setAutoLoad(String autoLoad) {
		this.autoLoad = autoLoad;
	}

	public String getRemeber() {
		return remeber;
	}

	public void setRemeber(String remeber) {
		this.remeber = remeber;
	}

	public boolean isHasLogin() {
		return hasLogin;
	}

	public void setHasLogin(boolean hasLogin) {
		this.hasLogin = hasLogin;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTikuInfo() {
		return tikuInfo;
	}

	public void setTikuInfo(String tikuInfo) {
		this.tikuInfo = tikuInfo;
	}
}
