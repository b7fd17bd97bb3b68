/*
 * Shared base for child-board list screens: initData reads the board id from the fragment
 * arguments, initViews inflates a layout holding a pull-to-refresh list, and initWidgetActions
 * connects that list's refresh listener to the abstract onRefreshs and then calls the list's
 * onRefresh to request the first load. Subclasses attach their own adapter and do the fetching in
 * onRefreshs.
 */
package com.brasanix.base.board.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;

public abstract class BaseBoardChildListFragment extends BaseFragment{

    protected PullToRefreshListView pullToRefreshListView;

    /**
     * Stays 0 when there are no arguments, and Bundle.getLong also gives 0 when the key is absent.
     */
    protected long boardId = 0;

    @Override
    protected void initData() {
        super.initData();
        if (args != null) {
            boardId = args.getLong("boardId");
        }

    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(mcResource.getLayoutId("mc_forum_board_child_list_fragment"), null);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(mcResource
                .getViewId("mc_forum_lv"));
        return view;

    }

    @Override
    protected void initWidgetActions() {
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshs();
            }
        });
        pullToRefreshListView.onRefresh();
    }

    public abstract void onRefreshs();
}
