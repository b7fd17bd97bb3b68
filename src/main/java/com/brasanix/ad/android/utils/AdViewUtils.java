/*
 * Converts dp sizes to whole pixels using the screen density, and gives the fixed banner height in
 * pixels.
 */
package com.brasanix.ad.android.utils;

import android.content.Context;

public class AdViewUtils {

	/** Height of a banner ad in dp. */
	private static final int BANNAR_HEIGHT_DIP = 50;

	/**
	 * Converts dp to whole pixels, rounded.
	 */
	public static int dipToPx(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, 33 dp at density
		// 1.5 is 49.5, plus 0.5 gives 50.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * The fixed height of a banner ad, in pixels.
	 */
	public static int getBannarsHeight(Context context) {
		return dipToPx(context, BANNAR_HEIGHT_DIP);
	}
}
