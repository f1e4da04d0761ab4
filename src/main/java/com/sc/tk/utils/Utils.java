package com.sc.tk.utils;

import com.sc.tk.constants.Constants;

import java.util.regex.Pattern;

/**
 * Small helpers of the bank's pages.
 */
public class Utils {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/** Dips to pixels at the screen density kept at start (1 before it is known). */
	public static int dip2px(int dip) {
		float density = Constants.DENSITY > 0 ? Constants.DENSITY : 1f;
		return (int) (dip * density + 0.5f);
	}

	/** True for a well-formed e-mail address. */
	public static boolean checkEmailAdress(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
