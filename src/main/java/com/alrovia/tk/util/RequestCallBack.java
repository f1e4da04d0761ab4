/*
 * Reports a request's result code and text, or an error's code and text.
 */
package com.alrovia.tk.util;

public interface RequestCallBack {
	public void onFinish(String retCode, String retDesc);

	public void onError(String errorCode, String errorDesc);
}
