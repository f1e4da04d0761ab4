package com.alrovia.bean;

import com.alrovia.tk.bean.OffLineTikuBean;
import java.io.Serializable;

public class QTBookBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private BookBean bookBean;
	private int booknum;
	private String description;
	private int id;
	private String name;
	private String pic;
	private int plat;
	private OffLineTikuBean tikuBean;
	private int tikunum;
	private String type;

	public BookBean getBookBean() {
		return bookBean;
	}

	public void setBookBean(BookBean bookBean) {
		this.bookBean = bookBean;
	}

	public int getBooknum() {
		return booknum;
	}

	public void setBooknum(int booknum) {
		this.booknum = booknum;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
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

	public int getPlat() {
		return plat;
	}

	public void setPlat(int plat) {
		this.plat = plat;
	}

	public OffLineTikuBean getTikuBean() {
		return tikuBean;
	}

	public void setTikuBean(OffLineTikuBean tikuBean) {
		this.tikuBean = tikuBean;
	}

	public int getTikunum() {
		return tikunum;
	}

	public void setTikunum(int tikunum) {
		this.tikunum = tikunum;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
