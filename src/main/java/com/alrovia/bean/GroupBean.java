package com.alrovia.bean;

import java.io.Serializable;

public class GroupBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int groupID;
	private String groupName;
	private String userID;

	public int getGroupID() {
		return groupID;
	}

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
}
