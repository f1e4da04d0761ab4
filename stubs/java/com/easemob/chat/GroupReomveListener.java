package com.easemob.chat;

/**
 * Stand-in for the Easemob chat SDK, which no registry serves: the listener told when the user
 * is removed from a group or a group is dissolved.
 */
public abstract class GroupReomveListener {

	public abstract void onUserRemoved(String groupId, String groupName);

	public abstract void onGroupDestroy(String groupId, String groupName);
}
