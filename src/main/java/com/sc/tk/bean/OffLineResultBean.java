/*
 * Bundles one result: an int status, an info text, lists of chapter and paper beans, and one
 * OffLineTikuBean. The lists are stored and returned by reference, not copied, so edits made
 * through a getter change the held list; unset fields stay null.
 */
package com.sc.tk.bean;

import java.util.ArrayList;

public class OffLineResultBean {
	private int status;
	private String info;
	private ArrayList<OffLineChapterBean> cBeanList;
	private ArrayList<OffLinePaperBean> pBeanList;
	private OffLineTikuBean tBean;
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
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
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
