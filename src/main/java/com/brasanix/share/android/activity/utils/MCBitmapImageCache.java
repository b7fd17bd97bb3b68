/*
 * Caches downloaded images per tag. getInstance returns one instance per TAG string, each with an
 * in-memory map from URL hash to Bitmap and a file directory. loadAsync hashes the URL and groups
 * concurrent requests for the same hash under one callback list. It then runs loadSync on a shared
 * pool; loadSync tries memory, then the file, then a download, and keeps the decoded result. All
 * callbacks waiting on a hash get the same bitmap, possibly null, on a pool thread, and
 * clearBitmap recycles and evicts bitmaps for the given URLs.
 */
package com.brasanix.share.android.activity.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.brasanix.android.service.FileTransferService;
import com.brasanix.android.service.impl.FileTransferServiceImpl;
import com.brasanix.android.utils.MCLibIOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MCBitmapImageCache {
	
	/** The Constant CACHE_TIMEOUT. */
	private static final long CACHE_TIMEOUT = 1000 * 60 * 60 * 24; // one day
																	// milliseconds
	public static final String LOCAL_POSITION_DIR = MCLibIOUtil.FS + "brasanix" + MCLibIOUtil.FS + "share"+ MCLibIOUtil.FS + "imageCache" + MCLibIOUtil.FS;
	/**
	 * The Interface BitmapImageCallback.
	 */
	static public interface BitmapImageCallback {

		/**
		 * On image loaded.
		 * 
		 * @param image
		 *            the image
		 */
		void onImageLoaded(Bitmap image, String imageUrlStr);
	}

	/**
	 * Shared by every instance: at most 8 loads run at once, and any further loads queue.
	 */
	public static ExecutorService originalThreadPool = Executors.newFixedThreadPool(8);

	/** The _instanceMap. */
	private static Map<String, MCBitmapImageCache> _instanceMap = new HashMap<String, MCBitmapImageCache>();

	/** The _lock. */
	private final Object _lock = new Object();
	protected String imagePath = null;
	/**
	 * Keys are getHash(url) values, which are also the cached file names.
	 */
	public HashMap<String, Bitmap> _cache = new HashMap<String, Bitmap>();
	
	/** The _callbacks. */
	private HashMap<String, List<BitmapImageCallback>> _callbacks = new HashMap<String, List<BitmapImageCallback>>();
	private Context context;

	/**
	 * Synchronized, so concurrent callers with the same tag get one instance; only the first
	 * caller's context is kept.
	 */
	public static synchronized MCBitmapImageCache getInstance(Context context,
			String TAG) {
		if (_instanceMap == null) {
			_instanceMap = new HashMap<String, MCBitmapImageCache>();
		}
		if (_instanceMap.get(TAG) == null) {
			_instanceMap.put(TAG, new MCBitmapImageCache(context));
		}
		return _instanceMap.get(TAG);
	}
	
	public static void clearInstanceMap(){
		if (_instanceMap == null) {
			_instanceMap = new HashMap<String, MCBitmapImageCache>();
		}else {
			_instanceMap.clear();
		}
	}

	/**
	 * imagePath is null when the directory cannot be created, and loadSync then uses the context's
	 * cache dir instead.
	 */
	protected MCBitmapImageCache(Context context) {
		this.context = context;
		imagePath = createFileDir();
	}

	/**
	 * Gets the hash.
	 * 
	 * @param s
	 *            the s
	 * @return the hash
	 */
	public static String getHash(String s) {
		try {
			// Hex of the MD5 digest read as a BigInteger; the raw string is used if MD5 is
			// unavailable.
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			return new BigInteger(digest.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			return s;
		}
	}

	/**
	 * Bitmap from cache.
	 * 
	 * @param url
	 *            the url
	 * @param hash
	 *            the hash
	 * @return the bitmap
	 */
	private Bitmap bitmapFromCache(String url, String hash) {
		Bitmap b = null;
		
		synchronized (_lock) {
			if (_cache.containsKey(hash)) {
				b = _cache.get(hash);
				// Recycled bitmaps are dropped from the map, so the caller reloads instead of
				// getting an unusable bitmap.
				if (b != null && b.isRecycled()) {
					_cache.remove(hash);
					b = null;
				}
			}

		}
		return b;
	}

	/**
	 * Load sync.
	 * 
	 * @param url
	 *            the url
	 * @param hash
	 *            the hash
	 * @return the bitmap
	 */
	private Bitmap loadSync(String url, String hash) {
		Bitmap b = null;
		try {
			b = bitmapFromCache(url, hash);
			File f;
			if (imagePath == null) {
				f = new File(context.getCacheDir(), hash);
			} else {
				f = new File(imagePath + hash);
			}
			if (b == null) {
				if (f.exists()) {
					b = getBitmap(f.getAbsolutePath());
					// A file that will not decode is deleted, so the next step downloads it again.
					if (b == null) {
						f.delete();
					}
				}
				
				// Is the bitmap in our internal storage?
				if (!f.exists()) {
					// Downloads only when no file exists, whether it was never fetched or was just
					// deleted.
					FileTransferService fts = new FileTransferServiceImpl(context);
					fts.downloadFile(url, f);
				}
				if (f.exists() && b == null) {
					b = getBitmap(f.getAbsolutePath());

					if (b == null) {
						f.delete();
					}
				}
			
				synchronized (_lock) {
					// Only live bitmaps are stored; a failed load leaves no entry, so a later
					// request tries again.
					if (b != null && !b.isRecycled() ) {
						_cache.put(hash, b);
					}
				}

			}
		} catch (Exception ex) {
			// Any exception is logged, and whatever b held, possibly null, is returned.
			Log.e(getClass().getName(), ex.getMessage(), ex);
		}
		return b;
	}

	/**
	 * Load async.
	 * 
	 * @param url
	 *            the url
	 * @param callback
	 *            the callback
	 */
	public void loadAsync(final String url, BitmapImageCallback callback) {
		// A null or empty URL is ignored, and the callback is never called.
		if (url == null || url.equals("")) {
			return;
		}
		final String hash = getHash(url);
		synchronized (_lock) {
			List<BitmapImageCallback> callbacks = _callbacks.get(hash);
			// An existing list means a load for this hash is already running, so the callback
			// joins it and no second load starts.
			if (callbacks != null) {
				if (callback != null) {
					callbacks.add(callback);
				}
				return;
			}
			callbacks = new ArrayList<BitmapImageCallback>();
			if (callback != null) {
				callbacks.add(callback);
			}
			_callbacks.put(hash, callbacks);
		}
		Thread thread = new Thread(new Runnable() {

			public void run() {
				Bitmap d = loadSync(url, hash);
				List<BitmapImageCallback> callbacks;

				synchronized (_lock) {
					// Removed under the lock before notifying, so a request arriving afterwards
					// starts a fresh load rather than joining a finished one.
					callbacks = _callbacks.remove(hash);
				}

				for (BitmapImageCallback iter : callbacks) {
					iter.onImageLoaded(d,url);
				}
			}
		}, "BitmapImageCache loader: " + url);
		
		// The pool runs this Thread's run method on its own worker thread.
		originalThreadPool.execute(thread);
	}

	
	/**
	 * Builds the path under the base location and creates it if absent; returns null if creation
	 * fails.
	 */
	private String createFileDir() {
		String baseLocation = MCLibIOUtil.getBaseLocalLocation(context);
		String imagePath = baseLocation + LOCAL_POSITION_DIR;
		// 判断图片缓存目录是否存在，如果不存在则创建该目录
		if (!MCLibIOUtil.isDirExist(imagePath)) {
			boolean isMakeSucc = MCLibIOUtil.makeDirs(imagePath);
			if (isMakeSucc == false) {
				imagePath = null;
			}
		}
		return imagePath;
	}
	
	/**
	 * 从文件获取BITMAP
	 * 
	 * @param fileName
	 * @return
	 */
	private Bitmap getBitmap(String fileName) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			// Lets the system purge the pixel memory on older Android versions, which honor this
			// option.
			options.inPurgeable = true;
			// 图片地址
			FileInputStream fs = null;
			try {
				fs = new FileInputStream(fileName);
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}

			if (fs != null) {
				try {
					bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(),
							null, options);
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {// 关闭文件流
					if (fs != null) {
						try {
							fs.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

		} catch (OutOfMemoryError e) {

		}
		// Null on a missing file, a decode failure, an I/O error or an OutOfMemoryError.
		return bitmap;
	}
	
	/**
	 * @param url
	 *            原URL
	 * @param resolution
	 *            新的分辨率字符串,例如120x120
	 * @return
	 */
	public static String formatUrl(String url, String resolution) {
		// Example: "a/xgsize.png" with "120x120" gives "a/120x120.png"; a null url gives "", and a
		// null resolution returns the url unchanged.
		if (url == null) {
			return "";
		}
		if(resolution == null) 
			return url; 
		
		url = url.replace("xgsize", resolution);
		return url;
	}
	
	/**
     * 清空缓存
     */
    public  void clearBitmap(ArrayList<String> imageUrls){
        for (String url : imageUrls) {
            String hash = getHash(url);
            Bitmap cb = _cache.get(hash);
            // Recycled before removal, so later loads miss the cache and reload instead of
            // returning this bitmap.
            if(cb !=null && !cb.isRecycled()) {
            	cb.recycle();
            }
            _cache.remove(hash);
            _callbacks.remove(url);
        }
    }
}
