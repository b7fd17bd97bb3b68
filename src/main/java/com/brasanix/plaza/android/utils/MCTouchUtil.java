/*
 * Makes a small view easier to tap by giving its parent a TouchDelegate whose rectangle is the
 * view's hit rectangle grown outward on every side.
 */
package com.brasanix.plaza.android.utils;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;

public class MCTouchUtil {

	/**
	 * Widens the touch area of a small view by expandDip dp on every side. The parent takes the
	 * delegate once it has been laid out, so the view must already sit in its parent.
	 */
	public static void createTouchDelegate(final View view, final int expandDip) {
		final View parent = (View) view.getParent();
		if (parent == null) {
			return;
		}
		// The measuring is posted to run later on the UI thread, so the hit rectangle reflects the
		// layout done by then. A parent holds one delegate, so a second call on any child replaces
		// the first.
		parent.post(new Runnable() {

			@Override
			public void run() {
				// For example, 10 dp at density 2.0 gives 20 px, so a 40x40 hit rectangle becomes
				// 80x80.
				int expand = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						expandDip, view.getResources().getDisplayMetrics());
				Rect bounds = new Rect();
				view.getHitRect(bounds);
				bounds.left -= expand;
				bounds.top -= expand;
				bounds.right += expand;
				bounds.bottom += expand;
				parent.setTouchDelegate(new TouchDelegate(bounds, view));
			}
		});
	}
}
