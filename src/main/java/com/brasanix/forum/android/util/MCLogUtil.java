/*
 * Passes the tag and message straight to android.util.Log at error, info and debug levels.
 */
package com.brasanix.forum.android.util;

import android.util.Log;

public class MCLogUtil {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
