package com.umeng.umverify;

import android.content.Context;

import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

/**
 * Stand-in for the Umeng verify (one-key phone login) SDK, which no registry serves. It is a
 * sign-in: no carrier or Umeng server can be had, so the environment check, the number prefetch
 * and a login token request all fail (onTokenFailed, code 600024 "not signed in"), no login page
 * is shown and there is no carrier.
 */
public class UMVerifyHelper {

	public static final int SERVICE_TYPE_LOGIN = 2;

	static final String NOT_SIGNED_IN = "{\"code\":\"600024\",\"msg\":\"not signed in\"}";

	private UMTokenResultListener listener;

	private UMVerifyHelper(UMTokenResultListener listener) {
		this.listener = listener;
	}

	public static UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
		return new UMVerifyHelper(listener);
	}

	public void setAuthListener(UMTokenResultListener listener) {
		this.listener = listener;
	}

	public void setLoggerEnable(boolean enable) {
	}

	public void setAuthSDKInfo(String secret) {
	}

	public void checkEnvAvailable(int serviceType) {
		fail();
	}

	public void accelerateLoginPage(int timeout, UMPreLoginResultListener preListener) {
		if (preListener != null) {
			preListener.onTokenFailed("", NOT_SIGNED_IN);
		}
	}

	public void getLoginToken(Context context, int timeout) {
		fail();
	}

	public String getVerifyId(Context context) {
		return null;
	}

	public String getCurrentCarrierName() {
		return "";
	}

	public void setAuthUIConfig(UMAuthUIConfig config) {
	}

	public void addAuthRegisterXmlConfig(UMAuthRegisterXmlConfig config) {
	}

	public void removeAuthRegisterXmlConfig() {
	}

	public void removeAuthRegisterViewConfig() {
	}

	public void setUIClickListener(UMAuthUIControlClickListener clickListener) {
	}

	public void hideLoginLoading() {
	}

	public void quitLoginPage() {
	}

	private void fail() {
		if (listener != null) {
			listener.onTokenFailed(NOT_SIGNED_IN);
		}
	}
}
