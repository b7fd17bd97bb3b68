/*
 * Both touch entry points of ViewPager are wrapped the same way: the normal handling runs, and an
 * IllegalArgumentException from it is swallowed and the event reported as not taken.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the image viewer. Its pages are zoomable images that take pinch gestures; a
 * MCPointImageView given this pager keeps it from taking over a touch while the image itself
 * can still move that way.
 */
public class MCImageViewPager extends ViewPager {

    public MCImageViewPager(Context context) {
        super(context);
    }

    public MCImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A pinch that ends with the first finger lifted leaves the pager with a pointer it no
        // longer has; the pager then throws instead of ignoring the event.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false means the pager neither intercepts this event nor takes the gesture
            // from the child.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Same guard for events the pager already handles; the failed event is reported as not
            // consumed.
            return false;
        }
    }
}
