package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Tencent QQ SDK, which no registry serves. It is a sign-in: no QQ app or server
 * can be had, so a login and an open API request answer "not signed in" (onError and
 * onUnknowException), and there is no open id.
 */
public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int loginWithOEM(Activity activity, String scope, IUiListener listener, String registerChannel,
			String installChannel, String businessId) {
		if (listener != null) {
			listener.onError(new UiError(-1, "not signed in", null));
		}
		return -1;
	}

	public void requestAsync(String graphPath, Bundle params, String httpMethod, IRequestListener listener,
			Object state) {
		if (listener != null) {
			listener.onUnknowException(new Exception("not signed in"));
		}
	}

	public String getOpenId() {
		return null;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
