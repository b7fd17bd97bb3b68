/*
 * Fills placeholders in string resources and formats times for display, using the platform's
 * resources and DateUtils.
 */
package com.brasanix.base.activity.utils;

import android.content.Context;
import android.text.format.DateUtils;

public class MCStringBundleUtil {

	/** The place in a string resource where resolveString puts its value. */
	private static final String PLACEHOLDER = "{0}";

	/**
	 * The string resource with its "{0}" replaced by the value: "{0} pictures uploaded" and "3"
	 * give "3 pictures uploaded".
	 */
	public static String resolveString(int resId, String value, Context context) {
		// Every occurrence of the placeholder is replaced, not only the first.
		return context.getResources().getString(resId).replace(PLACEHOLDER, value);
	}

	/**
	 * The date and time of the given milliseconds, in the device's own format.
	 */
	public static String timeToString(Context context, long time) {
		// Shows both date and time, following the device's locale and 12 or 24 hour setting.
		return DateUtils.formatDateTime(context, time,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
	}
}
