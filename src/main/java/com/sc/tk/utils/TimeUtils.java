package com.sc.tk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The present time in parts, and the daily free hours (12:00 to 13:00 and 18:00 to 19:00) in
 * which a bank marked free may be taken without paying.
 */
public class TimeUtils {

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/** Hour of the day, "00" to "23". */
	public static String getCurrentTimeInHour() {
		return now("HH");
	}

	public static String getCurrentTimeInMinute() {
		return now("mm");
	}

	public static String getCurrentTimeInSecond() {
		return now("ss");
	}

	/** True within the free hours. */
	public static boolean isTimeFree() {
		int hour = Integer.parseInt(getCurrentTimeInHour());
		return hour == 12 || hour == 18;
	}
}
