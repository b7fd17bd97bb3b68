package com.brasanix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MCLibIOUtil {

	/** The file separator; folder constants start and end with it. */
	public static final String FS = File.separator;

	private static final String FORUM_DIR = FS + "brasanix" + FS + "forum" + FS;

	/**
	 * The folder every local file goes under, without a trailing separator: the external storage
	 * when it is mounted, else the app's own files folder.
	 */
	public static String getBaseLocalLocation(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * The folder of the forum's cached images (ending with the separator), made when missing.
	 */
	public static String getImageCachePath(Context context) {
		return getDir(getBaseLocalLocation(context) + FORUM_DIR + "imageCache" + FS);
	}

	/**
	 * The folder of recorded and downloaded audio (ending with the separator), made when missing.
	 */
	public static String getAudioCachePath(Context context) {
		return getDir(getBaseLocalLocation(context) + FORUM_DIR + "audioCache" + FS);
	}

	/**
	 * The app's cache folder, ending with the separator.
	 */
	public static String getCachePath(Context context) {
		return context.getCacheDir().getAbsolutePath() + FS;
	}

	public static boolean isDirExist(String path) {
		File dir = new File(path);
		return dir.exists() && dir.isDirectory();
	}

	/**
	 * Makes the folder and its missing parents; true when the folder exists afterwards.
	 */
	public static boolean makeDirs(String path) {
		File dir = new File(path);
		return dir.mkdirs() || dir.isDirectory();
	}

	/**
	 * Writes the bitmap to basePath + relativePath at full quality, making the folders on the
	 * way. False when the file cannot be written.
	 */
	public static boolean saveImageFile(Context context, Bitmap bitmap,
			Bitmap.CompressFormat format, String relativePath, String basePath) {
		File file = new File(basePath + relativePath);
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			return false;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(format, 100, out);
		} catch (IOException e) {
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * Copies the file at imagePath into the public Pictures folder as fileName and asks the media
	 * scanner to add it to the gallery. False when the source is missing or the copy fails.
	 */
	public static boolean addToSysGallery(Context context, String imagePath, String fileName) {
		File source = new File(imagePath);
		if (!source.isFile()) {
			return false;
		}
		File galleryDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!galleryDir.isDirectory() && !galleryDir.mkdirs()) {
			return false;
		}
		File target = new File(galleryDir, fileName);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			return false;
		} finally {
			close(in);
			close(out);
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
				.fromFile(target)));
		return true;
	}

	private static String getDir(String path) {
		if (!isDirExist(path)) {
			makeDirs(path);
		}
		return path;
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
