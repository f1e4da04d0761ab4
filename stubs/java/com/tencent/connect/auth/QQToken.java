package com.tencent.connect.auth;

/**
 * Stand-in for the Tencent QQ SDK, which no registry serves: the token of a QQ session (none, as
 * no one signs in).
 */
public class QQToken {

	QQToken() {
	}
}
