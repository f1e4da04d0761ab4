package com.alivc.player;

/**
 * Stand-in for the Alivc player SDK, which no registry serves: the player's error codes that the
 * app tells apart.
 */
public enum AliyunErrorCode {

	ALIVC_ERROR_LOADING_TIMEOUT(4004),
	ALIVC_ERROR_NO_INPUTFILE(4001),
	ALIVC_ERR_INVALID_INPUTFILE(4002),
	ALIVC_ERR_READ_DATA_FAILED(4007);

	private final int code;

	AliyunErrorCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
