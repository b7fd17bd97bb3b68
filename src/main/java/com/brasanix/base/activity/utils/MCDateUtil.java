/*
 * Turns a post's timestamp into list text by comparing it with the current clock, using the
 * largest unit that fits for ages from a minute to a week.
 */
package com.brasanix.base.activity.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Times of posts and boards as the lists show them: recent ones relative to now ("just now",
 * minutes, hours, days ago), older ones as a date in the given pattern.
 */
public class MCDateUtil {

	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";

	/**
	 * All units are in milliseconds; the long literal keeps the products in long arithmetic.
	 */
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	/** From this age on the date itself is shown. */
	private static final long WEEK = 7 * DAY;

	public static String convertTime(Context context, long time, MCResource resource) {
		return convertTime(context, time, resource, DEFAULT_PATTERN);
	}

	/**
	 * time is in milliseconds. Under a minute gives mc_forum_just_now; under an hour, a day and a
	 * week give the count followed by mc_forum_minute_before, mc_forum_hour_before or
	 * mc_forum_day_before ("5" + " minutes ago"); a time in the future or a week old or more is
	 * formatted with the pattern.
	 */
	public static String convertTime(Context context, long time, MCResource resource, String pattern) {
		long age = System.currentTimeMillis() - time;
		// A time that lies in the future falls back to the full date, so no negative count is
		// shown.
		if (age < 0 || age >= WEEK) {
			// A new formatter is made on each call and uses the device's default locale and time
			// zone.
			return new SimpleDateFormat(pattern).format(new Date(time));
		}
		if (age < MINUTE) {
			return resource.getString("mc_forum_just_now");
		}
		if (age < HOUR) {
			// Integer division rounds down: an age of 125000 ms gives 2 followed by the minute
			// string.
			return (age / MINUTE) + resource.getString("mc_forum_minute_before");
		}
		if (age < DAY) {
			return (age / HOUR) + resource.getString("mc_forum_hour_before");
		}
		// Here the age is from one to six days, so 3.5 days gives 3.
		return (age / DAY) + resource.getString("mc_forum_day_before");
	}
}
