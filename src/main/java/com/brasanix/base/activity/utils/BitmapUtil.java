/*
 * Gives the forum screens a rounded-corner photo helper that passes its arguments unchanged to
 * ImageUtil.createFramedPhoto.
 */
package com.brasanix.base.activity.utils;

import android.graphics.Bitmap;

import com.brasanix.forum.android.util.ImageUtil;

public class BitmapUtil {

	/**
	 * The image drawn into an x by y bitmap with corners rounded by the given radius.
	 */
	public static Bitmap createFramedPhoto(int x, int y, Bitmap image, int outerRadiusRat) {
		return ImageUtil.createFramedPhoto(x, y, image, outerRadiusRat);
	}
}
