/*
 * Callback that receives a loaded bitmap together with its image path.
 */
package com.brasanix.share.android.activity.utils;

import android.graphics.Bitmap;

public interface MCShareBitmapCallback {
	
	void imageLoaded(Bitmap bitmap, String imagePath);
}
