package com.alrovia.tk.bean;

import java.io.Serializable;

public class TikuBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String author;
	private String date;
	private String downum;
	private String id;
	private String name;
	private String pic;
	private String price;
	private String shareDescription;
	private String size;
	private String user;
	private String version;
	public int isPrint;

	public TikuBean() {
	}

	public TikuBean(String id, String name, String pic, String author, String size, String downum, String price,
			String user, String date, String version) {
		this.id = id;
		this.name = name;
		this.pic = pic;
		this.author = author;
		this.size = size;
		this.downum = downum;
		this.price = price;
		this.user = user;
		this.date = date;
		this.version = version;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDownum() {
		return downum;
	}

	public void setDownum(String downum) {
		this.downum = downum;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getShareDescription() {
		return shareDescription;
	}

	public void setShareDescription(String shareDescription) {
		this.shareDescription = shareDescription;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
