/*
 * Gives each subclass one ready OnScrollListener whose two callbacks do nothing.
 */
package com.brasanix.base.topic.list.activity.fragment;

import android.widget.AbsListView;

import com.brasanix.base.activity.fragment.BaseFragment;

/**
 * Base of the fragments built around one PullToRefreshListView. Subclasses hand onScrollListener
 * to their list (setScrollListener); the list itself already asks for the next page when its
 * footer comes into view, so the base needs nothing from the scroll events.
 */
public abstract class BaseListViewFragment extends BaseFragment {

	/**
	 * A subclass may assign its own listener here before handing it to its list. The one shown
	 * never reacts to scrolling.
	 */
	protected AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
		}
	};
}
