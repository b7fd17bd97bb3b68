/*
 * Setup is in two steps: setTabBoxView, setArrowView and setContainArrow only store values, and
 * init reads them to build the view tree, so they take effect at the next init. The tree is a
 * FrameLayout holding the row of tabs and, above it, the arrow pinned to its bottom left;
 * selectCurrentTab then moves the arrow through its left margin and scrolls. The listener given to
 * init serves both the tap callback and the reset of each tab text's look.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontally scrolling tab bar. Each tab is the layout "mc_forum_tabs_item" with its text in
 * "mc_forum_tab_text"; a given number of tabs share the bar's width, and an arrow image under the
 * bar marks the selected tab. The look (bar background and arrow) is set before init().
 */
public class MCTabBarScrollView extends HorizontalScrollView {
    private MCResource resource;
    private FrameLayout container;
    private LinearLayout tabBox;
    private ImageView arrowImg;
    /**
     * Tab texts in order, so index equals position; rebuilt by every init and walked by
     * selectCurrentTab.
     */
    private List<TextView> tabTextList = new ArrayList<TextView>();
    private ClickSubNavListener clickSubNavListener;

    private Drawable tabBoxBackground;
    /**
     * Height defaults to wrapping the tabs; width 0 means the screen width is used.
     */
    private int tabBoxHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int tabBoxWidth;
    private Drawable arrowDrawable;
    private int arrowHeight;
    private int arrowWidth;
    /**
     * True: the arrow is as wide as a tab (an underline). False: it keeps its own width and sits
     * in the middle of the tab.
     */
    private boolean containArrow = false;
    private int tabWidth;

    public MCTabBarScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resource = MCResource.getInstance(context);
        setHorizontalScrollBarEnabled(false);
    }

    public void setTabBoxView(Drawable background, int height, int width) {
        this.tabBoxBackground = background;
        this.tabBoxHeight = height;
        this.tabBoxWidth = width;
    }

    public void setArrowView(Drawable arrow, int height, int width) {
        this.arrowDrawable = arrow;
        this.arrowHeight = height;
        this.arrowWidth = width;
    }

    public void setContainArrow(boolean containArrow) {
        this.containArrow = containArrow;
    }

    /**
     * Builds one tab per title, replacing any earlier tabs. visibleCount tabs fill the bar's width
     * (the width given to setTabBoxView, else the screen's); more tabs scroll.
     */
    public void init(Context context, List<String> titles, int visibleCount,
            ClickSubNavListener listener) {
        this.clickSubNavListener = listener;
        removeAllViews();
        tabTextList.clear();

        // A 1080-pixel screen with 4 visible tabs gives tabWidth 270; integer division drops any
        // remainder.
        int width = tabBoxWidth > 0 ? tabBoxWidth : getResources().getDisplayMetrics().widthPixels;
        tabWidth = width / visibleCount;

        container = new FrameLayout(context);
        tabBox = new LinearLayout(context);
        tabBox.setOrientation(LinearLayout.HORIZONTAL);
        if (tabBoxBackground != null) {
            tabBox.setBackgroundDrawable(tabBoxBackground);
        }
        // The row is at least as wide as the bar, so a few tabs still span it; 6 tabs of 270 give
        // 1620 px, which the scroll view then scrolls.
        container.addView(tabBox, new FrameLayout.LayoutParams(
                Math.max(width, tabWidth * titles.size()), tabBoxHeight));

        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < titles.size(); i++) {
            // Copied to a final local so each click listener reports its own index.
            final int position = i;
            View item = inflater.inflate(resource.getLayoutId("mc_forum_tabs_item"), tabBox, false);
            final TextView tabText = (TextView) item.findViewById(resource.getViewId("mc_forum_tab_text"));
            tabText.setText(titles.get(i));
            // The listener is dereferenced here while building, so init needs a non-null one.
            clickSubNavListener.initTextView(tabText);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickSubNavListener.onClickSubNav(v, position, tabText);
                }
            });
            tabBox.addView(item, new LinearLayout.LayoutParams(tabWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            tabTextList.add(tabText);
        }

        // Reset so that a rebuild without an arrow drawable leaves selectCurrentTab nothing to
        // move.
        arrowImg = null;
        if (arrowDrawable != null) {
            arrowImg = new ImageView(context);
            arrowImg.setImageDrawable(arrowDrawable);
            arrowImg.setScaleType(ImageView.ScaleType.FIT_XY);
            // Bottom-left gravity makes leftMargin the arrow's x offset, which selectCurrentTab
            // sets.
            container.addView(arrowImg, new FrameLayout.LayoutParams(
                    containArrow ? tabWidth : arrowWidth, arrowHeight, Gravity.BOTTOM | Gravity.LEFT));
        }
        addView(container);
    }

    /**
     * Marks the tab at position as selected (the others get the listener's plain look back),
     * moves the arrow under it and scrolls it to the middle of the bar.
     */
    public void selectCurrentTab(int position) {
        for (int i = 0; i < tabTextList.size(); i++) {
            TextView tabText = tabTextList.get(i);
            // Every tab gets the plain look back before only the chosen one is marked selected, so
            // no earlier selected styling stays.
            clickSubNavListener.initTextView(tabText);
            tabText.setSelected(i == position);
        }
        if (arrowImg != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) arrowImg.getLayoutParams();
            // With tabWidth 270, arrowWidth 50 and position 2 the margin is 540 + (270 - 50) / 2 =
            // 650; with containArrow the arrow starts at 540 and spans the tab.
            lp.leftMargin = position * tabWidth + (containArrow ? 0 : (tabWidth - arrowWidth) / 2);
            arrowImg.setLayoutParams(lp);
        }
        // Before layout getWidth() is 0, so the configured width is used in its place.
        int visibleWidth = getWidth() > 0 ? getWidth() : tabBoxWidth;
        // Puts the tab's left edge (visibleWidth - tabWidth) / 2 from the bar's left, centring it:
        // position 3 of 270 in a 1080 bar scrolls to 810 - 405 = 405; a negative result, as for
        // the first tab, stops at 0.
        smoothScrollTo(position * tabWidth - (visibleWidth - tabWidth) / 2, 0);
    }

    public interface ClickSubNavListener {
        /**
         * A tab was tapped; tv is its text, for the caller to give the selected look.
         */
        public void onClickSubNav(View v, int position, TextView tv);

        /**
         * Gives a tab text its plain (not selected) look.
         */
        public void initTextView(TextView tv);
    }
}
