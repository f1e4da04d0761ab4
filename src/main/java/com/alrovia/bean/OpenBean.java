package com.alrovia.bean;

import java.io.Serializable;

public class OpenBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int bindNum;
	private String mobile;
	private boolean bind;
	private String email;
	private int openType;

	public int getBindNum() {
		return bindNum;
	}

	public void setBindNum(int bindNum) {
		this.bindNum = bindNum;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public boolean isBind() {
		return bind;
	}

	public void setBind(boolean bind) {
		this.bind = bind;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setOpenType(int openType) {
		this.openType = openType;
	}
}
