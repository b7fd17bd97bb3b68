/*
 * Looks up error codes as resource names through MCResource, so adding a string resource named
 * like a code is enough to give it a message.
 */
package com.brasanix.base.activity.utils;

import android.content.Context;

public class MCForumErrorUtil {

	private static final String UNKNOWN_ERROR = "mc_forum_unknow_error";

	/**
	 * The text of a server error code: the string resource named like the code; without one, the
	 * unknown-error string, or the code itself when that is missing too.
	 */
	public static String convertErrorCode(Context context, String errorCode) {
		MCResource resource = MCResource.getInstance(context);
		// Each hit costs two lookups: the id test here, then getString by name, which finds the
		// same id again.
		if (resource.getStringId(errorCode) != 0) {
			return resource.getString(errorCode);
		}
		if (resource.getStringId(UNKNOWN_ERROR) != 0) {
			return resource.getString(UNKNOWN_ERROR);
		}
		return errorCode;
	}
}
