package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK, which no registry serves: the callback of a QQ login or
 * user-info request.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
