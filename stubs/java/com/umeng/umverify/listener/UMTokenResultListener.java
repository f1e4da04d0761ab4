package com.umeng.umverify.listener;

/**
 * Stand-in for the Umeng verify SDK, which no registry serves: the callback of a token request;
 * both methods get the answer as JSON text.
 */
public interface UMTokenResultListener {

	void onTokenSuccess(String ret);

	void onTokenFailed(String ret);
}
