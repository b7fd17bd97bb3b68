/*
 * Wraps a ListView around a RefreshBars object that owns the pull header and the "load more"
 * footer. init adds both as non-selectable rows and installs the list's own scroll listener. Touch
 * events go first to RefreshBars.onTouch, together with a flag saying whether the list sits at its
 * top. The footer coming into view calls refreshBars.onBottomRefresh. The caller's scroll
 * listeners are kept in fields and called from inside the internal listener, after its own checks.
 * The refresh and complete methods forward to refreshBars, which holds the refresh state and the
 * listeners.
 */
package com.brasanix.base.activity.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView with a pull-down refresh header (its first header row) and a "load more" footer
 * (its last footer row). Rows added by the callers go between them.
 */
public class PullToRefreshListView extends ListView implements PullToRefreshBase {

    /**
     * Created in init before anything else, so every other method may assume it is non-null; it
     * supplies both the header and the footer view.
     */
    private RefreshBars refreshBars;

    /**
     * True while the footer row is in the list. removeFooterLayout clears it, and after that
     * reaching the end of the list no longer asks for a page.
     */
    private boolean hasFooter;

    /**
     * Position from the previous onScroll call. It starts at -1, so the first call that reaches
     * the end always counts as new. Together with lastTotal it keeps one arrival at the bottom
     * from asking for a page more than once.
     */
    private int lastFirstVisible = -1;

    /**
     * Total row count at the previous onScroll, header and footer included; when a loaded page
     * makes the total grow, reaching the end counts as new again.
     */
    private int lastTotal = -1;

    /**
     * Callers must use setScrollListener, because calling setOnScrollListener would replace the
     * internal listener installed in init and stop footer paging.
     */
    private AbsListView.OnScrollListener scrollListener;

    private OnVerticalScrollListener verticalScrollListener;

    /**
     * The refresh listeners of PullToRefreshBase under this class's own name, so callers can
     * import them as PullToRefreshListView.OnRefreshListener.
     */
    public interface OnRefreshListener extends PullToRefreshBase.OnRefreshListener {
    }

    public interface OnBottomRefreshListener extends PullToRefreshBase.OnBottomRefreshListener {
    }

    /**
     * Told when the user starts scrolling the list by touch.
     */
    public interface OnVerticalScrollListener {
        void onVerticalScroll();
    }

    /**
     * Every constructor ends in init, so the header and footer are added before any adapter is
     * set, which older ListView versions require.
     */
    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        refreshBars = new RefreshBars(context);
        // Added with isSelectable false, so the header row cannot be clicked or selected. It is
        // always position 0, which the atTop test in onTouchEvent relies on.
        addHeaderView(refreshBars.getHeader(), null, false);
        addFooterView(refreshBars.getFooter(), null, false);
        hasFooter = true;
        // Goes straight to super, so this anonymous listener is the list's only scroll listener
        // and forwards to the caller's.
        super.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires once when a finger starts dragging the list, not for flings or scrolls
                // made by code.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL && verticalScrollListener != null) {
                    verticalScrollListener.onVerticalScroll();
                }
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            // Example: ten caller rows plus header and footer make totalItemCount 12. With
            // firstVisibleItem 5 and visibleItemCount 7, 5 + 7 >= 12, so the end is reached and a
            // page is asked for. If the next call again reports 5 and 12, nothing more is asked
            // for.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // The footer row coming into view asks for the next page; a repeated call with
                // the same position and count (a new layout, e.g. after a failed page) or one
                // during a refresh does not ask again.
                if (hasFooter && visibleItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount
                        && (firstVisibleItem != lastFirstVisible || totalItemCount != lastTotal)
                        && refreshBars.getState() != STATE_REFRESHING) {
                    refreshBars.onBottomRefresh();
                }
                // Stored on every call, including calls that ask for no page, so the comparison
                // always uses the call just before.
                lastFirstVisible = firstVisibleItem;
                lastTotal = totalItemCount;
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Counts as top only when the header row is the first visible row and its top edge has not
        // scrolled above the top padding; an empty list also counts as top.
        boolean atTop = getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
        // refreshBars sees every event, including moves made away from the top, and its result
        // decides the handling below.
        boolean pulled = refreshBars.onTouch(ev, atTop);
        int action = ev.getAction();
        if (pulled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            // The list must not take the end of a pull for a tap on a row.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            // The list gets a cancel in place of the up, so it clears its pressed state and drag
            // tracking without a click or fling; the pull consumes the real event.
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        // Otherwise the list handles the event as usual. The event still counts as consumed when
        // the pull took it, so the rest of the gesture keeps arriving.
        return super.onTouchEvent(ev) || pulled;
    }

    /**
     * Takes the base interface, so both the nested OnRefreshListener and PullToRefreshBase's own
     * type fit.
     */
    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener onRefreshListener) {
        refreshBars.setOnRefreshListener(onRefreshListener);
    }

    public void setOnBottomRefreshListener(
            PullToRefreshBase.OnBottomRefreshListener onBottomRefreshListener) {
        refreshBars.setOnBottomRefreshListener(onBottomRefreshListener);
    }

    /**
     * The list keeps its own scroll listener for the footer; this one is told everything after
     * it.
     */
    public void setScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setVerticalScrollListener(OnVerticalScrollListener verticalScrollListener) {
        this.verticalScrollListener = verticalScrollListener;
    }

    /**
     * Whether the current refresh was started by the user's pull rather than by code.
     */
    public boolean isHand() {
        return refreshBars.isHand();
    }

    /**
     * Shows the refreshing header and calls the refresh listener.
     */
    public void onRefresh() {
        // Passing true makes refreshBars call the refresh listener; onRefreshWithOutListener
        // passes false.
        refreshBars.refresh(true);
    }

    /**
     * As onRefresh(); with scrollToTop the list first goes back to its first row, so the
     * refreshing header is in view.
     */
    public void onRefresh(boolean scrollToTop) {
        if (scrollToTop) {
            // Position 0 is the header row, so this scrolls the header into view.
            setSelection(0);
        }
        onRefresh();
    }

    /**
     * Shows the refreshing header without calling the listener, for callers that start the load
     * themselves.
     */
    public void onRefreshWithOutListener() {
        refreshBars.refresh(false);
    }

    public void onRefreshComplete() {
        // Defaults to treating the refresh as one that brought new data.
        onRefreshComplete(true);
    }

    /**
     * Closes the header. updateTime says whether the refresh brought new data, whose time is then
     * shown as the last update.
     */
    public void onRefreshComplete(boolean updateTime) {
        refreshBars.refreshComplete(updateTime);
    }

    public void onBottomRefreshComplete(int state) {
        // No label is passed, unlike the waterfall view, which also has a variant with a label.
        refreshBars.bottomRefreshComplete(state, null);
    }

    /**
     * Loads the next page from outside (for example when a new message arrives), even when the
     * footer has been removed.
     */
    public void onBottomRefreshExt() {
        refreshBars.forceBottomRefresh();
    }

    /**
     * Sets the header text for STATE_PULL_TO_REFRESH (1) or STATE_RELEASE_TO_REFRESH (2).
     */
    public void updateHeaderLabel(int state, String label) {
        refreshBars.updateHeaderLabel(state, label);
    }

    /**
     * Takes the "load more" footer out of the list, so getFooterViewsCount() no longer counts it.
     */
    public void removeFooterLayout() {
        // Guarded so that a second call does nothing; clearing hasFooter also turns off the
        // end-of-list check in onScroll.
        if (hasFooter) {
            removeFooterView(refreshBars.getFooter());
            hasFooter = false;
        }
    }

    /**
     * Takes the refresh header out of the list; the list can no longer be pulled.
     */
    public void removePullToRefreshLayout() {
        // Once the header view is removed, row 0 is the first caller row, so the atTop test in
        // onTouchEvent then looks at that row.
        refreshBars.removeHeader();
        removeHeaderView(refreshBars.getHeader());
    }

    /**
     * Hides the footer's content until the next onBottomRefreshComplete.
     */
    public void hideBottom() {
        refreshBars.hideBottom();
    }
}
