/*
 * The pager works with two neighbours it is given by setters, and either may be absent: holding a
 * gesture turns off the outer pager's scrolling and asks the pull-to-refresh list not to
 * intercept, and releasing does the reverse. Every event is still passed on to the normal
 * ViewPager handling afterwards, so the pictures swipe as usual.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;

/**
 * Picture pager shown as the header of a portal list, which itself sits in the outer portal
 * pager. A touch on it first belongs to it: the list may not take the gesture and the outer pager
 * stops scrolling. Once the finger moves more up or down than sideways, the gesture goes back to
 * the list and the outer pager may scroll again.
 */
public class MCHeaderViewPager extends ViewPager {
    private MCOutSideViewPager oSideViewPager;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Where the finger went down; each move is compared with this point, not with the previous
     * move.
     */
    private float downX;
    private float downY;

    public MCHeaderViewPager(Context context) {
        super(context);
    }

    public MCHeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                holdGesture(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the vertical drift exceeds the horizontal one, e.g. 30 px down against 10
                // px across, the gesture is handed back; it is not taken again until the next
                // down.
                if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
                    holdGesture(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel always release, so the outer pager does not stay locked after the
                // gesture ends.
                holdGesture(false);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void holdGesture(boolean hold) {
        if (oSideViewPager != null) {
            // Inverted on purpose: holding the gesture means the outer pager's scrolling is off.
            oSideViewPager.setmScrollEnable(!hold);
        }
        if (pullToRefreshListView != null) {
            pullToRefreshListView.requestDisallowInterceptTouchEvent(hold);
        }
    }

    public void setoSideViewPager(MCOutSideViewPager oSideViewPager) {
        this.oSideViewPager = oSideViewPager;
    }

    public void setPullToRefreshListView(PullToRefreshListView pullToRefreshListView) {
        this.pullToRefreshListView = pullToRefreshListView;
    }
}
