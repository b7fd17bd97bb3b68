/*
 * Keeps the time of the last finished search in one static field shared by every screen.
 */
package com.brasanix.base.activity.utils;

public class MCForumSearchUtil {

	/** When the last search finished, in milliseconds; 0 before the first. */
	private static long lastSearchTime;

	/**
	 * Records that a search has just finished with a result.
	 */
	public static void monitorSearchAction() {
		lastSearchTime = System.currentTimeMillis();
	}
}
