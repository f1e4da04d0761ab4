package com.easemob.exceptions;

/**
 * Stand-in for the Easemob chat SDK, which no registry serves: the SDK's checked exception.
 */
public class EaseMobException extends Exception {

	private static final long serialVersionUID = 1L;

	public EaseMobException() {
	}

	public EaseMobException(String message) {
		super(message);
	}
}
