package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

import com.easemob.exceptions.EaseMobException;

/**
 * Stand-in for the Easemob chat SDK, which no registry serves: the user is never signed in to
 * the chat server, so there are no groups and a server query fails.
 */
public class EMGroupManager {

	private static final EMGroupManager INSTANCE = new EMGroupManager();

	private final List<GroupReomveListener> listeners = new ArrayList<GroupReomveListener>();

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	public void loadAllGroups() {
	}

	public List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>();
	}

	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		throw new EaseMobException("not signed in");
	}

	public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		throw new EaseMobException("not signed in");
	}

	public synchronized void addGroupChangeListener(GroupReomveListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeGroupChangeListener(GroupReomveListener listener) {
		listeners.remove(listener);
	}
}
