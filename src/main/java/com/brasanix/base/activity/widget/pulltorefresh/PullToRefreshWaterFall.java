/*
 * Lays out picture items in columns inside a ScrollView. initView puts the RefreshBars header, a
 * row of equal-width columns and the RefreshBars footer into one vertical layout. onDrawWaterFall
 * then turns each TopicModel into a FlowTag and places it in whichever column is currently
 * shortest, going by columnHeights. Item views, picture loading, layout changes, clicks and
 * recycling all come from the OnLoadItemListener. setColumnCount and setHasBorder must be called
 * before initView, and initView before onDrawWaterFall, because the columns and their heights only
 * exist after it. Touches go to RefreshBars with a top-of-scroll flag, and scrolling down to the
 * bottom asks for the next page.
 */
package com.brasanix.base.activity.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brasanix.forum.android.model.FlowTag;
import com.brasanix.forum.android.model.TopicModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo wall: pictures are dealt into columns, each new one into the shortest column, under a
 * pull-down refresh header and above a "load more" footer. The items themselves come from the
 * OnLoadItemListener.
 */
public class PullToRefreshWaterFall extends ScrollView implements PullToRefreshBase {

    /** Space around each item, in dp, when the wall has borders. */
    private static final int BORDER_DP = 4;

    /**
     * Created in every constructor; its header and footer appear on screen only once initView adds
     * them.
     */
    private RefreshBars refreshBars;

    /**
     * Holds the columns side by side. Its padding is the outer border, and addItem subtracts that
     * padding when it works out a column's width.
     */
    private LinearLayout columnsLayout;

    /**
     * One vertical layout per column, in left-to-right order; it stays null until initView runs.
     */
    private List<LinearLayout> columns;

    /**
     * Sum of the measured heights of the items in each column, indexed like columns. initView
     * creates it with every column at zero, and clearWaterFall sets every column back to zero.
     */
    private int[] columnHeights;

    /**
     * Two columns unless set otherwise. addItem divides the width by this value, so it must be at
     * least 1.
     */
    private int columnCount = 2;

    private boolean hasBorder = true;

    /**
     * addItem calls it without a null check; onDrawWaterFall returns early when it is null, so
     * then nothing is placed.
     */
    private OnLoadItemListener onLoadItemListener;

    /**
     * The items drawn since the last refresh, in draw order; an item's index is the position
     * passed to onItemClick.
     */
    private List<FlowTag> flowTags = new ArrayList<FlowTag>();

    /**
     * Builds and feeds the items of the wall.
     */
    public interface OnLoadItemListener {

        /** Returns the view of one item. */
        View getImgBox(FlowTag flowTag);

        /** Loads the picture of an item once its view is on the wall. */
        void loadImage(String imageUrl, boolean isLoad);

        /** Lets the caller adjust the box that holds an item's view. */
        void loadLayout(LinearLayout linearLayout, FlowTag flowTag);

        /**
         * Receives the item's index in flowTags. That index is fixed when the item is added and
         * stays valid until the next clear.
         */
        void onItemClick(int currentPosition, FlowTag flowTag);

        /** Frees the picture of an item that leaves the wall. */
        void recycleImage(String imageUrl);
    }

    /**
     * None of the constructors builds the wall; the caller must still call initView.
     */
    public PullToRefreshWaterFall(Context context) {
        super(context);
        refreshBars = new RefreshBars(context);
    }

    public PullToRefreshWaterFall(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshBars = new RefreshBars(context);
    }

    public PullToRefreshWaterFall(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshBars = new RefreshBars(context);
    }

    /**
     * Must be called before initView(), which builds the columns.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * Must be called before initView(): with borders, items are spaced apart.
     */
    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
    }

    /**
     * Colour of the header and footer texts.
     */
    public void editLabelColor(int color) {
        refreshBars.setLabelColor(color);
    }

    public void setOnLoadItemListener(OnLoadItemListener onLoadItemListener) {
        this.onLoadItemListener = onLoadItemListener;
    }

    /**
     * Builds the wall: header, the columns side by side, footer.
     */
    public void initView(Context context) {
        // A ScrollView may hold only one direct child, so the old content is removed before the
        // new layout is added.
        removeAllViews();
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(refreshBars.getHeader(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        columnsLayout = new LinearLayout(context);
        columnsLayout.setOrientation(LinearLayout.HORIZONTAL);
        int border = getBorder();
        columnsLayout.setPadding(border, border, border, border);
        columns = new ArrayList<LinearLayout>();
        columnHeights = new int[columnCount];
        for (int i = 0; i < columnCount; i++) {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            // A width of 0 with weight 1 gives each column an equal share of the row's width.
            columnsLayout.addView(column, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            columns.add(column);
        }
        contentLayout.addView(columnsLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentLayout.addView(refreshBars.getFooter(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(contentLayout, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int getBorder() {
        if (!hasBorder) {
            return 0;
        }
        // Converts dp to pixels, rounded to the nearest pixel. At density 2.0, 4 * 2.0 + 0.5 =
        // 8.5, cast to 8 pixels; at density 1.5, 6.5 becomes 6.
        return (int) (BORDER_DP * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Draws a page of pictures. Mode 0 replaces what the wall shows, mode 1 adds after it.
     */
    public void onDrawWaterFall(List<TopicModel> topicList, int mode) {
        // Mode 0 clears even when topicList is null, so a null page still empties the wall; any
        // other mode keeps the items already shown.
        if (mode == 0) {
            clearWaterFall();
        }
        if (topicList == null || onLoadItemListener == null) {
            return;
        }
        for (int i = 0, size = topicList.size(); i < size; i++) {
            addItem(createFlowTag(topicList.get(i)));
        }
    }

    private FlowTag createFlowTag(TopicModel topicModel) {
        FlowTag flowTag = new FlowTag();
        // The long topic id is narrowed to int, so only its low 32 bits are kept.
        flowTag.setAid((int) topicModel.getTopicId());
        flowTag.setTitle(topicModel.getTitle());
        // Null parts become empty strings, so the concatenated URL never contains the text "null".
        String baseUrl = topicModel.getBaseUrl() == null ? "" : topicModel.getBaseUrl();
        String picPath = topicModel.getPicPath() == null ? "" : topicModel.getPicPath();
        flowTag.setThumbnailUrl(baseUrl + picPath);
        flowTag.setHitCount(topicModel.getHitCount());
        flowTag.setReplieCount(topicModel.getReplieCount());
        flowTag.setCreateDate(String.valueOf(topicModel.getCreateDate()));
        return flowTag;
    }

    /**
     * Each picture on the wall is handed to recycleImage before the list is emptied. The columns
     * and their heights then restart from zero and the view scrolls back to the top. It needs
     * initView to have run, because it reads columns.
     */
    private void clearWaterFall() {
        if (onLoadItemListener != null) {
            for (int i = 0, size = flowTags.size(); i < size; i++) {
                onLoadItemListener.recycleImage(flowTags.get(i).getThumbnailUrl());
            }
        }
        flowTags.clear();
        for (int i = 0; i < columns.size(); i++) {
            columns.get(i).removeAllViews();
            columnHeights[i] = 0;
        }
        scrollTo(0, 0);
    }

    private void addItem(final FlowTag flowTag) {
        // The index is taken before the add, so the first item gets 0. The click listener captures
        // it.
        final int position = flowTags.size();
        flowTags.add(flowTag);

        LinearLayout itemLayout = new LinearLayout(getContext());
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        int border = getBorder();
        itemLayout.setPadding(border, border, border, border);
        View imgBox = onLoadItemListener.getImgBox(flowTag);
        itemLayout.addView(imgBox, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs after the image box is inside itemLayout, so the listener can change the box around
        // it before it is measured.
        onLoadItemListener.loadLayout(itemLayout, flowTag);
        itemLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onLoadItemListener.onItemClick(position, flowTag);
            }
        });

        // Among equal heights the lowest index wins, since only a strictly smaller height changes
        // the choice. With heights 300 and 300 the item goes into column 0; with 300 and 200 it
        // goes into column 1.
        int shortest = 0;
        for (int i = 1; i < columnCount; i++) {
            if (columnHeights[i] < columnHeights[shortest]) {
                shortest = i;
            }
        }
        // Before the first layout getWidth returns 0, so the screen width is used instead.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        // Example: a width of 720, padding of 8 on each side and two columns give (720 - 16) / 2 =
        // 352 pixels; integer division rounds down.
        int columnWidth = (width - columnsLayout.getPaddingLeft()
                - columnsLayout.getPaddingRight()) / columnCount;
        // The item is measured off-screen at the exact column width with an unbounded height. Its
        // height is then known before layout and can be added to the column total at once, so the
        // next item in the same loop already sees the new heights.
        itemLayout.measure(View.MeasureSpec.makeMeasureSpec(columnWidth,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        columnHeights[shortest] += itemLayout.getMeasuredHeight();
        columns.get(shortest).addView(itemLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The picture load is asked for only after the item's view is in its column.
        onLoadItemListener.loadImage(flowTag.getThumbnailUrl(), true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The wall counts as being at its top only when scrollY is 0.
        boolean pulled = refreshBars.onTouch(ev, getScrollY() == 0);
        int action = ev.getAction();
        if (pulled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            // The ScrollView gets a cancel in place of the up, so ending a pull neither flings the
            // wall nor clicks an item.
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev) || pulled;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Reaching the bottom of the wall asks for the next page.
        View content = getChildAt(0);
        // Only downward scrolls count, and only when the bottom of the visible window, t plus the
        // view height, reaches the content height. Example: content 3000 high in an 800-high view
        // triggers once t reaches 2200.
        if (content != null && t > oldt && t + getHeight() >= content.getHeight()) {
            refreshBars.onBottomRefresh();
        }
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        refreshBars.setOnRefreshListener(onRefreshListener);
    }

    public void setOnBottomRefreshListener(OnBottomRefreshListener onBottomRefreshListener) {
        refreshBars.setOnBottomRefreshListener(onBottomRefreshListener);
    }

    /**
     * Shows the refreshing header and calls the refresh listener.
     */
    public void onRefresh() {
        // Scrolls to the top first so the refreshing header is in view.
        scrollTo(0, 0);
        refreshBars.refresh(true);
    }

    public void onRefreshComplete() {
        // Always passes true, so the last update time is always updated.
        refreshBars.refreshComplete(true);
    }

    public void onBottomRefreshComplete(int state) {
        // No label is passed here, unlike the two-argument overload.
        refreshBars.bottomRefreshComplete(state, null);
    }

    /**
     * As onBottomRefreshComplete(int), with label shown in the footer instead of its usual text.
     */
    public void onBottomRefreshComplete(int state, String label) {
        refreshBars.bottomRefreshComplete(state, label);
    }
}
