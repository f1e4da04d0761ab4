package com.sc.tk.bean;

/**
 * The server's answer to the notice request: status, message and the notices it carries.
 */
public class ADJSONResultBean {
	private int status;
	private String info;
	private java.util.List<ADBean> adBeanList;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public java.util.List<ADBean> getAdBeanList() {
		return adBeanList;
	}

	public void setAdBeanList(java.util.List<ADBean> adBeanList) {
		this.adBeanList = adBeanList;
	}
}
