package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Easemob chat SDK, which no registry serves: a chat group with its id and
 * members.
 */
public class EMGroup {

	private final String groupId;
	private final List<String> members = new ArrayList<String>();

	public EMGroup(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}

	public List<String> getMembers() {
		return members;
	}
}
