package com.sina.weibo.sdk.auth.sso;

/**
 * Stand-in for the Weibo SDK's single-sign-on handler, which no registry serves: the app only
 * holds a field of this type.
 */
public class SsoHandler {
}
