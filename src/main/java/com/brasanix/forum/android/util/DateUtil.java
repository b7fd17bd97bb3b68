/*
 * Gives the clock time and formats times for display in the device's default time zone.
 */
package com.brasanix.forum.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	private static final String FORMAT_PATTERN = "yyyy-MM-dd HH:mm";

	/**
	 * The current time in milliseconds since 1970.
	 */
	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * A time in milliseconds as a local date and time, e.g. "2013-05-20 14:03".
	 */
	public static String getFormatTime(long time) {
		// A new formatter is made on each call because SimpleDateFormat cannot be shared between
		// threads.
		return new SimpleDateFormat(FORMAT_PATTERN).format(new Date(time));
	}
}
