/*
 * Formats dates as fixed-width digit strings in the default time zone, returning null for a null
 * date.
 */
package com.unicom.wounipaysms.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
	public static String formatDateTime(Date toFormat) {
        if (toFormat == null) return null;
        // A new formatter is built per call, so no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(toFormat);
    }
	
	public static String formatTime(Date toFormat) {
		if (toFormat == null) return null;
		return new SimpleDateFormat("HHmmss").format(toFormat);
	}
}
