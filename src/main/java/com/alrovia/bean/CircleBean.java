package com.alrovia.bean;

import java.io.Serializable;

public class CircleBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int circleID;
	private String descript;
	private String huanXinGroupID;
	private String name;
	private String type;
	private int userCount;

	public int getCircleID() {
		return circleID;
	}

	public void setCircleID(int circleID) {
		this.circleID = circleID;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public String getHuanXinGroupID() {
		return huanXinGroupID;
	}

	public void setHuanXinGroupID(String huanXinGroupID) {
		this.huanXinGroupID = huanXinGroupID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}
}
