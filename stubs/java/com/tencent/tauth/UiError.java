package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK, which no registry serves: the error a QQ action answers with.
 */
public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
