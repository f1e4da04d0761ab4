package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

/**
 * Stand-in for the Easemob chat SDK, which no registry serves: the user is never signed in to
 * the chat server, so changing the blacklist fails.
 */
public class EMContactManager {

	private static final EMContactManager INSTANCE = new EMContactManager();

	public static EMContactManager getInstance() {
		return INSTANCE;
	}

	public void addUserToBlackList(String userName, boolean both) throws EaseMobException {
		throw new EaseMobException("not signed in");
	}
}
