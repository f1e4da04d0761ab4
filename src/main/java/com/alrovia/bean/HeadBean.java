package com.alrovia.bean;

import java.io.Serializable;

public class HeadBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int ID;
	private String imageUrl;
	private String smallUrl;
	private boolean showDelete;
	private String nick;
	private int sort;
	private String userID;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSmallUrl() {
		return smallUrl;
	}

	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}

	public boolean isShowDelete() {
		return showDelete;
	}

	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
}
