package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

import com.easemob.EMCallBack;

/**
 * Stand-in for the Easemob chat SDK, which no registry serves. It is a sign-in: no chat server
 * can be had, so a login answers "not signed in" through the callback's onError, and the
 * conversations stay empty.
 */
public class EMChatManager {

	/** The error code a login answers with. */
	public static final int ERROR_NOT_SIGNED_IN = -1001;

	private static final EMChatManager INSTANCE = new EMChatManager();

	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public void login(String userName, String password, EMCallBack callback) {
		if (callback != null) {
			callback.onError(ERROR_NOT_SIGNED_IN, "not signed in");
		}
	}

	public void logout() {
	}

	public void activityResumed() {
	}

	public void loadAllConversations() {
	}

	public boolean updateCurrentUserNick(String nick) {
		return false;
	}

	public synchronized EMConversation getConversation(String userName) {
		EMConversation c = conversations.get(userName);
		if (c == null) {
			c = new EMConversation(userName);
			conversations.put(userName, c);
		}
		return c;
	}

	public synchronized void clearConversation(String userName) {
		EMConversation c = conversations.get(userName);
		if (c != null) {
			c.clear();
		}
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation c : conversations.values()) {
			EMMessage m = c.getMessage(msgId);
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	public String getAckMessageBroadcastAction() {
		return "easemob.ackmsg";
	}

	public String getDeliveryAckMessageBroadcastAction() {
		return "easemob.deliverymsg";
	}
}
