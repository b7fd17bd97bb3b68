/*
 * One flag decides whether this pager reacts to touch at all; it starts on and is flipped from
 * outside through setmScrollEnable.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The outer pager of the portal screen. While an inner pager (the picture header of a list) is
 * being swiped, scrolling is turned off here so that swipe moves the inner pager only.
 */
public class MCOutSideViewPager extends ViewPager {
    /**
     * While false, the pager neither takes gestures from its children nor handles its own touches,
     * so swipes reach the inner views only.
     */
    private boolean mScrollEnable = true;

    public MCOutSideViewPager(Context context) {
        super(context);
    }

    public MCOutSideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mScrollEnable) {
            // Refusing to intercept leaves the whole gesture to the child under the finger.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mScrollEnable) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setmScrollEnable(boolean mScrollEnable) {
        this.mScrollEnable = mScrollEnable;
    }
}
