/*
 * Callback that receives a status type and returns an int.
 */
package com.alrovia.bookeditor.live;

public interface StatusListener {
	int notifyStatus(int type);

}
