package com.umeng.umverify.listener;

/**
 * Stand-in for the Umeng verify SDK, which no registry serves: the callback of a number
 * prefetch.
 */
public interface UMPreLoginResultListener {

	void onTokenSuccess(String vendor);

	void onTokenFailed(String vendor, String ret);
}
