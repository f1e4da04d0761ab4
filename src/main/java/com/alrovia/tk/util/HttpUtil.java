package com.alrovia.tk.util;

/**
 * The bank module's requests and network checks: the app's own com.alrovia.net.HttpUtil.
 */
public class HttpUtil extends com.alrovia.net.HttpUtil {
}
