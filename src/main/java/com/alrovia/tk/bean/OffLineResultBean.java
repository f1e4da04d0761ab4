/*
 * Groups one result: an OffLineTikuBean, an int status with an Info message, and lists of
 * OffLineChapterBean and OffLinePaperBean. The lists are ArrayList references, stored and returned
 * as given and null until set.
 */
package com.alrovia.tk.bean;

import java.util.ArrayList;

/**
 *	离线效果相关所有数据 
 */
public class OffLineResultBean {
	
	private OffLineTikuBean tBean;
	/**
	 * Starts at 0 when never set; no status codes are defined here.
	 */
	private int status;
	private String Info;
	private ArrayList<OffLineChapterBean> cBeanList;
	private ArrayList<OffLinePaperBean> pBeanList;
	
	public OffLineTikuBean gettBean() {
		return tBean;
	}
	public void settBean(OffLineTikuBean tBean) {
		this.tBean = tBean;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getInfo() {
		return Info;
	}
	public void setInfo(String info) {
		Info = info;
	}
	public ArrayList<OffLineChapterBean> getcBeanList() {
		return cBeanList;
	}
	public void setcBeanList(ArrayList<OffLineChapterBean> cBeanList) {
		this.cBeanList = cBeanList;
	}
	public ArrayList<OffLinePaperBean> getpBeanList() {
		return pBeanList;
	}
	public void setpBeanList(ArrayList<OffLinePaperBean> pBeanList) {
		this.pBeanList = pBeanList;
	}
	
	
}
