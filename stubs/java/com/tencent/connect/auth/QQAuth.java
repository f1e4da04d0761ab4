package com.tencent.connect.auth;

import android.content.Context;

/**
 * Stand-in for the Tencent QQ SDK, which no registry serves. It is a sign-in: no QQ app or server
 * can be had, so the session is never valid.
 */
public class QQAuth {

	private final QQToken token = new QQToken();

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public boolean isSessionValid() {
		return false;
	}

	public QQToken getQQToken() {
		return token;
	}

	public void logout(Context context) {
	}
}
