package com.sc.tk2.bean;

import java.io.Serializable;

/**
 * One question bank in the lists: id, name, picture, price, size, download count, date, the user
 * who made it, its author and version.
 */
public class TikuBean implements Serializable {
	private String id;
	private String name;
	private String pic;
	private String price;
	private String size;
	private String downum;
	private String date;
	private String user;
	private String author;
	private String version;

	public TikuBean() {
	}

	public TikuBean(String id, String name, String pic, String author, String size, String downum,
			String price, String user, String date, String version) {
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

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDownum() {
		return downum;
	}

	public void setDownum(String downum) {
		this.downum = downum;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
