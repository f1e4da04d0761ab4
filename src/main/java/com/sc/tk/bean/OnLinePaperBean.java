/*
 * Holds four String properties of an online paper listing, paperID, typeNameTow, count and
 * tiku_id, each null until set; there is no logic beyond the getters and setters.
 */
package com.sc.tk.bean;

public class OnLinePaperBean {
	private String paperID;
	private String typeNameTow;
	private String count;
	public String getTiku_id() {
		return tiku_id;
	}
	public void setTiku_id(String tiku_id) {
		this.tiku_id = tiku_id;
	}
	private String tiku_id;
	public String getPaperID() {
		return paperID;
	}
	public void setPaperID(String paperID) {
		this.paperID = paperID;
	}
	public String getTypeNameTow() {
		return typeNameTow;
	}
	public void setTypeNameTow(String typeNameTow) {
		this.typeNameTow = typeNameTow;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	
	
}
