package com.sina.weibo.sdk.auth;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Weibo SDK, which no registry serves. It is a sign-in: no Weibo app or server
 * can be had, so an authorisation answers "not signed in" through onWeiboException.
 */
public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	public void anthorize(WeiboAuthListener listener) {
		authorize(listener, 0);
	}

	public void authorize(WeiboAuthListener listener, int type) {
		if (listener != null) {
			listener.onWeiboException(new WeiboException("not signed in"));
		}
	}
}
