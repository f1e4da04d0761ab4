package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

import com.easemob.exceptions.EaseMobException;

/**
 * Stand-in for the Easemob chat SDK, which no registry serves: a chat message with its sender,
 * receiver, kind and string attributes.
 */
public class EMMessage {

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public boolean isAcked;
	public boolean isDelivered;

	String msgId;
	String from;
	String to;
	Type type = Type.TXT;
	ChatType chatType = ChatType.Chat;
	final Map<String, String> attributes = new HashMap<String, String>();
	MessageBody body;

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public MessageBody getBody() {
		return body;
	}

	/** Like the SDK: an attribute the message does not carry throws. */
	public String getStringAttribute(String name) throws EaseMobException {
		String value = attributes.get(name);
		if (value == null) {
			throw new EaseMobException("attribute " + name + " not found");
		}
		return value;
	}
}
