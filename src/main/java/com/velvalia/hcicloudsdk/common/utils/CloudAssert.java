package com.velvalia.hcicloudsdk.common.utils;

/**
 * The cloud SDK's checks of its own state: a condition that does not hold is a fault.
 */
public class CloudAssert {

	public static void assertTrue(String tag, String what, boolean condition) {
		if (!condition) {
			throw new IllegalStateException(tag + ": expected " + what);
		}
	}
}
