package com.alrovia.f2f;

/**
 * Checked exception whose message is fixed and never varies per caller.
 */
public class UnknownObjectException extends Exception {
	public UnknownObjectException() {
		super("The object is not in the pool");
	}

}
