package com.brasanix.base.activity.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.brasanix.android.service.impl.FileTransferServiceImpl;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.forum.android.util.MCLibIOUtil;
import com.brasanix.share.android.activity.utils.MCBitmapImageCache;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images as Drawables. They are kept in memory and on disk under the MD5 hash of their URL,
 * the files in the image cache directory below the base location.
 */
public class ImageCache {

	public interface ImageCallback {
		void onImageLoaded(Drawable image, String url);
	}

	private static ImageCache imageCache;

	/** Relative to the base location; starts and ends with the separator. */
	private static String imageCacheDir = MCConstant.LOCAL_POSITION_DIR;

	private static ExecutorService threadPool = Executors.newFixedThreadPool(4);

	private Context context;
	/** The images used last, at most 20; an older one is read again from its file. */
	private LruCache<String, Drawable> cache = new LruCache<String, Drawable>(20);

	private ImageCache(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (imageCache == null) {
			imageCache = new ImageCache(context);
		}
		return imageCache;
	}

	public static void setImageCacheDir(String dir) {
		imageCacheDir = dir;
	}

	public static String formatUrl(String url, String resolution) {
		return MCBitmapImageCache.formatUrl(url, resolution);
	}

	/**
	 * A cached image is handed back at once; otherwise the callback runs on a worker thread, with
	 * null when the image could not be had.
	 */
	public void loadAsync(final String url, final ImageCallback callback) {
		if (url == null || url.equals("")) {
			return;
		}
		final String hash = MCBitmapImageCache.getHash(url);
		Drawable drawable;
		synchronized (cache) {
			drawable = cache.get(hash);
		}
		if (drawable != null) {
			callback.onImageLoaded(drawable, url);
			return;
		}
		threadPool.execute(new Runnable() {

			public void run() {
				callback.onImageLoaded(loadSync(url, hash), url);
			}
		});
	}

	/**
	 * Drops the image of this URL from memory and disk, so the next load fetches it again.
	 */
	public void deleteImg(String url) {
		String hash = MCBitmapImageCache.getHash(url);
		synchronized (cache) {
			cache.remove(hash);
		}
		getFile(hash).delete();
	}

	private File getFile(String hash) {
		return new File(MCLibIOUtil.getBaseLocalLocation(context) + imageCacheDir + hash);
	}

	private Drawable loadSync(String url, String hash) {
		File file = getFile(hash);
		if (!file.exists()) {
			MCLibIOUtil.makeDirs(file.getParent());
			new FileTransferServiceImpl(context).downloadFile(url, file);
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			file.delete();
			return null;
		}
		Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		synchronized (cache) {
			cache.put(hash, drawable);
		}
		return drawable;
	}
}
