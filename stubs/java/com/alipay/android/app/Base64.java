package com.alipay.android.app;

/**
 * Stand-in for the Alipay SDK's Base64 helper, which no registry serves: standard Base64 without
 * line breaks.
 */
public final class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
