package com.sc.tk.bean;

/**
 * The server's answer for the "more" pages: status, message and the data it carries.
 */
public class MoreBean {
	private int status;
	private String info;
	private String data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
