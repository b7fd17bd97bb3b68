/*
 * Subclasses the share module's cache without overriding anything and adds a directory setting of
 * its own.
 */
package com.brasanix.base.activity.utils;

import android.content.Context;

/**
 * The forum's name for the share module's bitmap cache, which does all the work. The screens set
 * the forum's image cache directory on it when they start.
 */
public class MCBitmapImageCache extends com.brasanix.share.android.activity.utils.MCBitmapImageCache {

	/** The local image cache directory last set, relative to the base location. */
	private static String imageCacheDir;

	/**
	 * Protected, so instances come only through this package or subclasses.
	 */
	protected MCBitmapImageCache(Context context) {
		super(context);
	}

	public static void setImageCacheDir(String dir) {
		imageCacheDir = dir;
	}
}
