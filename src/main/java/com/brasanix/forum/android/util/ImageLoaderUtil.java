/*
 * Cuts the last path segment out of a URL.
 */
package com.brasanix.forum.android.util;

public class ImageLoaderUtil {

	/**
	 * The file name at the end of a URL's path, without the query: "http://h/a/b.gif?x=1" gives
	 * "b.gif".
	 */
	public static String getPathName(String url) {
		String path = url;
		int queryIndex = path.indexOf('?');
		if (queryIndex >= 0) {
			path = path.substring(0, queryIndex);
		}
		// With no slash the whole string without its query comes back, and a trailing slash gives
		// an empty name.
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
