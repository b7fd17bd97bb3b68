package com.brasanix.android.utils;

import android.content.Context;

public class MCSharePhoneUtil {

	/**
	 * Screen width in pixels.
	 */
	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
