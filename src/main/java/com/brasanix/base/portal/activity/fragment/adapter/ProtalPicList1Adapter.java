/*
 * Adapts a list of page views to a ViewPager. Each page is the list's view at that position, added
 * to the pager when needed and removed when dropped.
 */
package com.brasanix.base.portal.activity.fragment.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The picture pages of the portal's header pager: one ready-made view a page. The fragment fills
 * each page's picture and title itself when the page is shown.
 */
public class ProtalPicList1Adapter extends PagerAdapter {

    private List<View> mListViews;

    /**
     * The list is kept as given. After setmListViews or a change to the list, the caller must call
     * notifyDataSetChanged before the pager sees it.
     */
    public ProtalPicList1Adapter(List<View> mListViews) {
        this.mListViews = mListViews;
    }

    public List<View> getmListViews() {
        return mListViews;
    }

    public void setmListViews(List<View> mListViews) {
        this.mListViews = mListViews;
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mListViews.get(position);
        // Adds the held view itself, so it must not already have another parent.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. It stays in mListViews and is added again if its page returns.
        container.removeView((View) object);
    }

    /**
     * The fragment rebuilds the page views when the number of pictures changes, so no page
     * shown before is kept after a change.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
