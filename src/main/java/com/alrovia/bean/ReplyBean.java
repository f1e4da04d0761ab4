/*
 * Carries one reply in a discussion as a serializable bean: the reply's own ID, its talk and
 * parent IDs, text, time string, replier type, ID, nickname and head image, the nickname it
 * answers, a reply type and an image list.
 */
package com.alrovia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ReplyBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps instances written earlier readable after compatible field
	 * changes; changing the value makes those streams fail to deserialize.
	 */
	private static final long serialVersionUID = -1725550136618238866L;

	private String ID;

	private String talkID;

	private String ParentID;
	// 回复内容
	private String ReplyContent;
	// 回复时间
	private String ReplyTimeString;
	// 回复用户类型：
	// 1：普通用户
	// 2：老师账号
	// 3：班主任老师
	private String ReplyUserType;
	// 回复用户ID
	private String userID;
	// 回复用户昵称
	private String nickName;
	// 回复到哪个用户
	private String ToNickName;
	// 回复用户头像
	private String userHead;
	// 类型 0是分享 1是评论
	private String ReplyType;

	/**
	 * An ArrayList of Strings is itself serializable, so the bean stays serializable with images
	 * set; the getter and setter share the list by reference.
	 */
	private ArrayList<String> images;

	public ArrayList<String> getImages() {
		return images;
	}
	public void setImages(ArrayList<String> images) {
		this.images = images;
	}
	/**
	 * The reply type is kept as a String, so callers compare it with "0" or "1", not with ints.
	 */
	public String getReplyType() {
		return ReplyType;
	}
	public void setReplyType(String replyType) {
		ReplyType = replyType;
	}
	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getTalkID() {
		return talkID;
	}

	public void setTalkID(String talkID) {
		this.talkID = talkID;
	}
	public String getParentID() {
		return ParentID;
	}

	public void setParentID(String parentID) {
		ParentID = parentID;
	}

	public String getReplyContent() {
		return ReplyContent;
	}

	public void setReplyContent(String replyContent) {
		ReplyContent = replyContent;
	}

	public String getReplyTimeString() {
		return ReplyTimeString;
	}

	public void setReplyTimeString(String replyTimeString) {
		ReplyTimeString = replyTimeString;
	}

	/**
	 * The user type comes back as a String, so checks for a teacher account compare against "2",
	 * not the int 2.
	 */
	public String getReplyUserType() {
		return ReplyUserType;
	}

	public void setReplyUserType(String replyUserType) {
		ReplyUserType = replyUserType;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public String getToNickName() {
		return ToNickName;
	}

	public void setToNickName(String toNickName) {
		ToNickName = toNickName;
	}



}
