/*
 * Animates the row's horizontal scroll offset with a Scroller. The two public methods choose a
 * target x, and startScroll begins a 500 ms scroll from the current offset. computeScroll, called
 * as the view draws, applies each new offset and asks for another frame until the scroller
 * finishes.
 */
package com.brasanix.share.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A row of panes, each one screen wide, of which one shows at a time; the row slides from one
 * pane to the other.
 */
public class MCShareLinearLayout extends LinearLayout {

	/** How long a slide takes, in milliseconds. */
	private static final int SCROLL_DURATION = 500;

	private Scroller scroller;

	public MCShareLinearLayout(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	public MCShareLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	/**
	 * Slides to the right pane: the row moves left by the width of its first child.
	 */
	public void scrollerToRight() {
		// With a 720 px first child the row scrolls to x 720, which brings the second pane into
		// view. With no children the target is 0.
		int target = getChildCount() > 0 ? getChildAt(0).getWidth() : 0;
		startScroll(target);
	}

	/**
	 * Slides back to the left pane.
	 */
	public void scrollerToLeft() {
		startScroll(0);
	}

	private void startScroll(int targetX) {
		// A slide still in flight is dropped, so the new slide starts from the row's present
		// offset as read by getScrollX.
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		scroller.startScroll(getScrollX(), 0, targetX - getScrollX(), 0, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
