/*
 * Crops a square from a picture and writes it to a file. initData decodes the picture once, and
 * initViews sizes the zoomable view into a square and shows the picture. The save button runs
 * saveCrop, which maps the view's square back into bitmap pixels, clips and centres a square,
 * scales it down and writes it. The result is set only after a successful write.
 */
package com.brasanix.base.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brasanix.base.activity.view.MCPointImageView;
import com.brasanix.forum.android.util.ImageUtil;
import com.brasanix.forum.android.util.MCPhoneUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a square out of the picture at inputPath. The picture is shown in a square as wide as the
 * screen, where it can be zoomed and moved; what the square shows (only the picture's part of it,
 * made square) is written to outPath as a JPEG no wider than max_width, and the screen returns
 * RESULT_OK. Leaving without saving returns RESULT_CANCELED and writes nothing.
 */
public class CropImageActivity extends BaseFragmentActivity {

	private String inputPath;
	private String outPath;
	private int maxWidth;
	/**
	 * Null when the picture at inputPath cannot be read. Save then just closes the screen.
	 */
	private Bitmap bitmap;

	private MCPointImageView imageView;
	private Button backBtn;
	private Button saveBtn;

	@Override
	protected void initData() {
		super.initData();
		inputPath = getIntent().getStringExtra(INPUT_PATH);
		outPath = getIntent().getStringExtra(OUT_PATH);
		// 0 when the extra is missing. saveCrop treats that as no width limit.
		maxWidth = getIntent().getIntExtra(ZOOM_MAX_WIDTH, 0);
		bitmap = ImageUtil.getBitmapFromMedia(this, inputPath);
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_crop_activity"));
		imageView = (MCPointImageView) findViewById(resource.getViewId("mc_forum_point_imageview"));
		backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
		saveBtn = (Button) findViewById(resource.getViewId("mc_forum_save_btn"));

		// The whole view is the crop square.
		ViewGroup.LayoutParams lps = imageView.getLayoutParams();
		// Both sides use the display width, so the view, and with it the crop area, is a square.
		lps.width = MCPhoneUtil.getDisplayWidth(this);
		lps.height = lps.width;
		imageView.setLayoutParams(lps);
		imageView.setImageBitmap(bitmap);
	}

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On a failed or skipped save the screen closes without setResult, leaving the
				// default cancelled result.
				if (bitmap != null && saveCrop()) {
					setResult(RESULT_OK);
				}
				finish();
			}
		});
	}

	/**
	 * Writes the part of the picture under the square to outPath; false when it cannot be written.
	 */
	private boolean saveCrop() {
		// The view's square in the drawable's coordinates, then in the bitmap's pixels.
		Matrix inverse = new Matrix();
		// The inverse of the view's image matrix maps view coordinates back to drawable
		// coordinates, undoing the zoom and move.
		imageView.getImageMatrix().invert(inverse);
		RectF rect = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
		inverse.mapRect(rect);
		Drawable drawable = imageView.getDrawable();
		// The drawable can differ in size from the bitmap, so the rectangle is scaled by their
		// width ratio. A 2000 px bitmap shown through a drawable 1000 px wide gives rate 2.
		float rate = (float) bitmap.getWidth() / drawable.getIntrinsicWidth();
		rect.set(rect.left * rate, rect.top * rate, rect.right * rate, rect.bottom * rate);
		// The square is clipped to the bitmap. If it lies wholly off the picture, nothing is
		// written.
		if (!rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
			return false;
		}
		int side = (int) Math.min(rect.width(), rect.height());
		if (side <= 0) {
			return false;
		}
		// The largest square inside the clipped area is centred on it, then clamped inside the
		// bitmap. From the area (100,0)-(900,600): side 600, centreX 500, so x = 500 - 300 = 200.
		int x = Math.max(0, Math.min(bitmap.getWidth() - side, (int) (rect.centerX() - side / 2f)));
		int y = Math.max(0, Math.min(bitmap.getHeight() - side, (int) (rect.centerY() - side / 2f)));
		Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, side, side);
		// The output is only ever scaled down. With side 600 and max_width 480 it is written 480 x
		// 480, and with max_width 0 it stays 600.
		int outSide = maxWidth > 0 ? Math.min(side, maxWidth) : side;
		Bitmap scaled = Bitmap.createScaledBitmap(cropped, outSide, outSide, true);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(outPath);
			return scaled.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// the picture is written or not by now
				}
			}
		}
	}
}
