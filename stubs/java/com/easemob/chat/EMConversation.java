package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Easemob chat SDK, which no registry serves: a conversation. No chat server
 * is reached, so a conversation holds no messages.
 */
public class EMConversation {

	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unread;

	EMConversation(String userName) {
		this.userName = userName;
	}


	public EMMessage getMessage(String msgId) {
		for (EMMessage m : messages) {
			if (m.msgId != null && m.msgId.equals(msgId)) {
				return m;
			}
		}
		return null;
	}

	public int getMsgCount() {
		return messages.size();
	}

	public int getUnreadMsgCount() {
		return unread;
	}

	public void resetUnreadMsgCount() {
		unread = 0;
	}

	public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		return new ArrayList<EMMessage>();
	}

	public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
		return new ArrayList<EMMessage>();
	}

	void clear() {
		messages.clear();
		unread = 0;
	}
}
