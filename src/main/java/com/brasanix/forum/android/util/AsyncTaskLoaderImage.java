/*
 * Keeps one image loader per tag on top of the shared bitmap cache, with its files in the forum's
 * image cache folder. Callers get an instance from getInstance and load through the inherited
 * loadAsync or the shrinking overload. Later they drop bitmaps from the memory cache, either
 * leaving them usable by views (deleteBimap) or recycling them (recycleBitmap, recycleBitmaps).
 * Removal finds the bitmap by getHash of the URL it is given.
 */
package com.brasanix.forum.android.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.brasanix.share.android.activity.utils.MCBitmapImageCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The forum's image loader. Loading, the memory and disk caches, formatUrl, getHash and
 * BitmapImageCallback come from the share module's MCBitmapImageCache; this class keeps its own
 * instance per tag and adds the ways the forum screens drop bitmaps again.
 */
public class AsyncTaskLoaderImage extends MCBitmapImageCache {

	/** The tag of the instance shared by callers that give none. */
	private static final String DEFAULT_TAG = AsyncTaskLoaderImage.class.getName();

	/**
	 * Maps each tag to its instance and is touched only inside the synchronized getInstance, so
	 * two first calls for one tag make one instance. Entries are never removed, so each instance
	 * keeps its first context for the life of the process.
	 */
	private static Map<String, AsyncTaskLoaderImage> instanceMap = new HashMap<String, AsyncTaskLoaderImage>();

	protected AsyncTaskLoaderImage(Context context) {
		super(context);
		// The forum's files go to the forum's image cache folder, where the picture viewer saves
		// and shares them from.
		imagePath = MCLibIOUtil.getImageCachePath(context);
	}

	/**
	 * Each tag gets its own instance; the context passed on the first call is the one kept.
	 */
	public static synchronized AsyncTaskLoaderImage getInstance(Context context, String tag) {
		AsyncTaskLoaderImage instance = instanceMap.get(tag);
		if (instance == null) {
			instance = new AsyncTaskLoaderImage(context);
			instanceMap.put(tag, instance);
		}
		return instance;
	}

	public static AsyncTaskLoaderImage getInstance(Context context) {
		return getInstance(context, DEFAULT_TAG);
	}

	/**
	 * Loads like loadAsync(url, callback), but hands back a copy multiplied by scale again and
	 * again until it is no wider than maxWidth (the image itself when it already is). The cache
	 * keeps the image as loaded.
	 */
	public void loadAsync(String url, final float scale, final int maxWidth,
			final BitmapImageCallback callback) {
		loadAsync(url, new BitmapImageCallback() {

			public void onImageLoaded(Bitmap image, String imageUrl) {
				Bitmap shrunk = image;
				if (image != null) {
					// For example, a 1600 wide image with scale 0.5 and maxWidth 640 takes rate
					// from 1 to 0.5 to 0.25, so the copy is 400 wide and its height is cut alike.
					float rate = ImageUtil.shrinkRate(image.getWidth(), scale, maxWidth);
					if (rate < 1f) {
						shrunk = Bitmap.createScaledBitmap(image,
								Math.max(1, Math.round(image.getWidth() * rate)),
								Math.max(1, Math.round(image.getHeight() * rate)), true);
					}
				}
				// A failed load arrives as null and is passed on as null.
				callback.onImageLoaded(shrunk, imageUrl);
			}
		});
	}

	/**
	 * Takes the bitmap of this URL out of the memory cache without recycling it, so a view may
	 * still show it.
	 */
	public void deleteBimap(String url) {
		_cache.remove(getHash(url));
	}

	/**
	 * Takes the bitmap of this URL out of the memory cache and recycles it.
	 */
	public void recycleBitmap(String url) {
		Bitmap bitmap = _cache.remove(getHash(url));
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Each URL is recycled in list order, and a null list throws before any is touched.
	 */
	public void recycleBitmaps(List<String> urls) {
		for (String url : urls) {
			recycleBitmap(url);
		}
	}
}
