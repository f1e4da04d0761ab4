package com.alrovia.f2f;

/**
 * Checked exception whose message is fixed and never varies per caller.
 */
public class NoUnlockedObjectException extends Exception {
	public NoUnlockedObjectException() {
		super("No free object available");
	}

}
