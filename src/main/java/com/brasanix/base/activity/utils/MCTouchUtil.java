/*
 * Widens a small view's touch area by handing its parent a TouchDelegate once the view's bounds
 * are known.
 */
package com.brasanix.base.activity.utils;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;

public class MCTouchUtil {

	/**
	 * Makes the view answer touches up to extraDip beyond each of its edges. The area is handed to
	 * the parent once the view is laid out; a parent keeps one such area, the last one set.
	 */
	public static void createTouchDelegate(final View view, int extraDip) {
		// The view must already be attached to a parent View when this is called; otherwise the
		// cast or the post fails.
		final View parent = (View) view.getParent();
		// Converted from dip to pixels: 10 dip on a density 2 screen gives 20 pixels.
		final int extra = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, extraDip,
				view.getResources().getDisplayMetrics());
		// Posting defers the work until after the pending layout, when the hit rect has real
		// values.
		parent.post(new Runnable() {

			public void run() {
				Rect bounds = new Rect();
				// The hit rect is in the parent's coordinates, which is what TouchDelegate
				// expects.
				view.getHitRect(bounds);
				bounds.top -= extra;
				bounds.bottom += extra;
				bounds.left -= extra;
				bounds.right += extra;
				parent.setTouchDelegate(new TouchDelegate(bounds, view));
			}
		});
	}
}
