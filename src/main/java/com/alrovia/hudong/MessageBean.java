package com.alrovia.hudong;

import com.alrovia.bean.FriendBean;

/**
 * 好友消息(加好友请求等)列表中的一条
 */
public class MessageBean implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private int messageID;
	private int messageType;
	private String messageTitle;
	private String messageContect; // 消息内容
	private String messageTime;
	private int messageState; // 处理状态
	private boolean history; // 是否为本地保存的历史消息
	private FriendBean fromUser; // 发送者
	private int handleType;
	private String handleTime;

	public int getMessageID() {
		return messageID;
	}

	public void setMessageID(int messageID) {
		this.messageID = messageID;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public String getMessageContect() {
		return messageContect;
	}

	public void setMessageContect(String messageContect) {
		this.messageContect = messageContect;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

	public int getMessageState() {
		return messageState;
	}

	public void setMessageState(int messageState) {
		this.messageState = messageState;
	}

	public boolean isHistory() {
		return history;
	}

	public void setHistory(boolean history) {
		this.history = history;
	}

	public FriendBean getFromUser() {
		return fromUser;
	}

	public void setFromUser(FriendBean fromUser) {
		this.fromUser = fromUser;
	}

	public int getHandleType() {
		return handleType;
	}

	public void setHandleType(int handleType) {
		this.handleType = handleType;
	}

	public String getHandleTime() {
		return handleTime;
	}

	public void setHandleTime(String handleTime) {
		this.handleTime = handleTime;
	}
}
