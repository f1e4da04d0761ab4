package com.artifex.mupdfdemo;

/**
 * What the outline (contents) list keeps while one document is open; cleared when a new document
 * is opened.
 */
public class OutlineActivityData {
	private static OutlineActivityData singleton;

	public static void set(OutlineActivityData d) {
		singleton = d;
	}
}
