package com.unicom.wounipaysms.encrypt;

import java.security.MessageDigest;

/**
 * The MD5 digest that signs the payment requests, as lower-case hex of the text's UTF-8 bytes.
 */
public class Md5Util {

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The same digest, under the name the consumption query uses. */
	public static String encode(String text) {
		return md5(text);
	}
}
