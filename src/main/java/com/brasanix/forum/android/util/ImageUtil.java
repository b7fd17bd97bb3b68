/*
 * Decodes, shrinks, rotates, crops and frames bitmaps for the photo screens, and writes shrunk
 * JPEG copies to disk. Decoding takes two passes: a bounds-only decode sizes the image, decodeFile
 * picks a power-of-two sample size, and scale or fit brings the result to the exact target.
 * Ownership differs by helper: rotateBitmap and scale recycle their input when they return a new
 * bitmap. fit and the compressBitmap overloads leave the input to the caller, and writeCopy
 * recycles only the copies it wrote.
 */
package com.brasanix.forum.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;

import com.brasanix.base.activity.constant.MCConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for the photo screens. An imageSpace divides the screen: the image gets the
 * screen's width and height divided by it, so 3 on a 1080x1920 screen leaves 360x640.
 */
public class ImageUtil {

	/**
	 * The bitmap turned by the given degrees; the source is recycled when a new bitmap is made.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				matrix, true);
		// createBitmap may return the source itself when nothing changes, for example at 0
		// degrees, and that one must not be recycled.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * The image file at path, no wider than the screen.
	 */
	public static Bitmap getBitmapFromMedia(Context context, String path) {
		// Halves repeatedly until the width fits the screen: a 3000 wide photo on a 1080 wide
		// screen goes to 1500, then 750.
		return getBitmapFromMedia(context, path, 0.5f, context.getResources().getDisplayMetrics().widthPixels);
	}

	/**
	 * The image file at path, its size multiplied by scale again and again until it is no wider
	 * than maxWidth: with 0.5 and 640, a 2000 pixel wide photo comes out 500 wide. Null when the
	 * file cannot be decoded.
	 */
	public static Bitmap getBitmapFromMedia(Context context, String path, float scale, int maxWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass reads outWidth and outHeight without allocating pixels, and an unreadable file
		// leaves them not positive.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		float rate = shrinkRate(options.outWidth, scale, maxWidth);
		// With 2000x1500, scale 0.5 and maxWidth 640, rate is 0.25, giving 500x375.
		int width = Math.max(1, Math.round(options.outWidth * rate));
		int height = Math.max(1, Math.round(options.outHeight * rate));
		// The sampled decode stays at least width pixels across, so scale only has to bring it
		// down to the exact size.
		Bitmap bitmap = decodeFile(path, width);
		if (bitmap == null) {
			return null;
		}
		return scale(bitmap, width, height);
	}

	/**
	 * A copy of the bitmap that fits the screen divided by imageSpace; the bitmap itself when it
	 * already fits.
	 */
	public static Bitmap compressBitmap(Bitmap bitmap, int imageSpace, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Integer division: a 1080 wide screen with imageSpace 3 allows 360, and an imageSpace of
		// 0 throws ArithmeticException.
		return fit(bitmap, metrics.widthPixels / imageSpace, metrics.heightPixels / imageSpace);
	}

	/**
	 * Like compressBitmap(bitmap, imageSpace, context), and no wider than maxWidth either.
	 */
	public static Bitmap compressBitmap(Bitmap bitmap, int maxWidth, int imageSpace, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The tighter limit wins: maxWidth 300 on a 1080 screen with imageSpace 3 gives 300.
		return fit(bitmap, Math.min(maxWidth, metrics.widthPixels / imageSpace),
				metrics.heightPixels / imageSpace);
	}

	/**
	 * Writes compressBitmap(bitmap, imageSpace, context) to path as a JPEG of the given quality.
	 */
	public static boolean compressBitmap(String path, Bitmap bitmap, int quality, int imageSpace,
			Context context) {
		// The passed bitmap stays with the caller, and only a copy made for the write is recycled.
		return writeCopy(path, bitmap, compressBitmap(bitmap, imageSpace, context), quality);
	}

	/**
	 * Writes compressBitmap(bitmap, maxWidth, imageSpace, context) to path as a JPEG of the given
	 * quality.
	 */
	public static boolean compressBitmap(String path, Bitmap bitmap, int maxWidth, int quality,
			int imageSpace, Context context) {
		return writeCopy(path, bitmap, compressBitmap(bitmap, maxWidth, imageSpace, context), quality);
	}

	/**
	 * Writes a copy of the image file at srcPath, no wider than maxWidth, into the publish
	 * directory under the same file name without spaces, and returns that directory.
	 */
	public static String compressBitmap(String srcPath, int maxWidth, Context context)
			throws IOException {
		// Samples down only while the decode stays at least maxWidth wide, so fit can then bring
		// the width down to maxWidth.
		Bitmap bitmap = decodeFile(srcPath, maxWidth);
		if (bitmap == null) {
			throw new IOException("cannot decode " + srcPath);
		}
		String dir = MCLibIOUtil.getBaseLocalLocation(context) + MCConstant.LOCAL_PUBLISH_POSITION_DIR;
		MCLibIOUtil.makeDirs(dir);
		// Spaces are dropped from the name, and a file of the same name in the directory is
		// overwritten.
		String name = new File(srcPath).getName().replace(" ", "");
		// The height limit is the bitmap's own height, so only the width can make fit shrink it,
		// and quality is 100.
		boolean written = writeCopy(dir + name, bitmap, fit(bitmap, maxWidth, bitmap.getHeight()), 100);
		// The decoded bitmap belongs to this method, so it is recycled whether or not the write
		// worked.
		bitmap.recycle();
		if (!written) {
			throw new IOException("cannot write " + dir + name);
		}
		// Returns the directory, not the file; the file is the directory plus the stripped name.
		return dir;
	}

	/**
	 * ThumbnailUtils.extractThumbnail: the middle of the source scaled to width by height.
	 */
	public static Bitmap extractThumbnail(Bitmap source, int width, int height, int options) {
		return ThumbnailUtils.extractThumbnail(source, width, height, options);
	}

	/**
	 * The image drawn into an x by y bitmap with corners rounded by the given radius.
	 */
	public static Bitmap createFramedPhoto(int x, int y, Bitmap image, int outerRadiusRat) {
		// ARGB_8888 has an alpha channel, so the cut-off corners stay transparent.
		Bitmap output = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rect = new RectF(0, 0, x, y);
		canvas.drawRoundRect(rect, outerRadiusRat, outerRadiusRat, paint);
		// SRC_IN keeps the image only where the rounded rectangle was drawn, so the rectangle has
		// to be drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// A null source rect stretches the whole image to x by y without keeping its proportions.
		canvas.drawBitmap(image, null, rect, paint);
		return output;
	}

	/**
	 * The factor that, applied to width, multiplies it by scale again and again until it is no
	 * more than maxWidth; 1 when it already is.
	 */
	static float shrinkRate(int width, float scale, int maxWidth) {
		float rate = 1f;
		// With width 1000, scale 0.5 and maxWidth 300, the width goes 1000, 500, 250, so rate is
		// 0.25.
		while (width * rate > maxWidth) {
			rate = rate * scale;
		}
		return rate;
	}

	/**
	 * Decodes the file sampled down by a power of two, keeping it at least minWidth wide.
	 */
	private static Bitmap decodeFile(String path, int minWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// A 4000 wide file with minWidth 900 still gives 2000 and 1000 at least 900 wide, but 500
		// is not, so sampleSize is 4.
		while (options.outWidth / (sampleSize * 2) >= minWidth) {
			sampleSize = sampleSize * 2;
		}
		// The second pass uses the same options to decode the pixels at the chosen sample size.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * A copy of the bitmap scaled down, keeping its proportions, to fit maxWidth by maxHeight;
	 * the bitmap itself when it fits. The bitmap is left as it is.
	 */
	private static Bitmap fit(Bitmap bitmap, int maxWidth, int maxHeight) {
		// The smaller ratio keeps proportions: 2000x1000 into 500x500 gives 0.25 and 0.5, so 0.25
		// and 500x250.
		float rate = Math.min((float) maxWidth / bitmap.getWidth(),
				(float) maxHeight / bitmap.getHeight());
		if (rate >= 1f) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * rate)),
				Math.max(1, Math.round(bitmap.getHeight() * rate)), true);
	}

	/**
	 * The bitmap at width by height; a new bitmap replaces and recycles it.
	 */
	private static Bitmap scale(Bitmap bitmap, int width, int height) {
		if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * Writes the copy made of the bitmap, then recycles the copy unless it is the bitmap itself.
	 */
	private static boolean writeCopy(String path, Bitmap bitmap, Bitmap copy, int quality) {
		boolean written = writeJpeg(path, copy, quality);
		// copy is the bitmap itself when fit had nothing to shrink, and recycling it then would
		// destroy the caller's bitmap.
		if (copy != bitmap) {
			copy.recycle();
		}
		return written;
	}

	private static boolean writeJpeg(String path, Bitmap bitmap, int quality) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// compress returns false when encoding fails, and a path that cannot be opened throws
			// FileNotFoundException, which also ends as false.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The stream is closed on every path, including a failed compress.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
