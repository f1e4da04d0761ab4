package com.easemob;

/**
 * Stand-in for the Easemob chat SDK, which no registry serves: the callback of an asynchronous
 * chat operation (login).
 */
public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
