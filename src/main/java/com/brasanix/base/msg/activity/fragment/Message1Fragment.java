/*
 * A message list that reuses the base fragment's views and data, then attaches a
 * Message1FragmentAdapter over userMsgList to the pull-to-refresh list.
 */
package com.brasanix.base.msg.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasanix.base.msg.activity.fragment.adapter.Message1FragmentAdapter;

public class Message1Fragment extends BaseMessageFragment {
    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = super.initViews(inflater, container, savedInstanceState);
        adapter = new Message1FragmentAdapter(activity, userMsgList, mHandler, asyncTaskLoaderImage, moduleModel);
        mPullRefreshListView.setAdapter(adapter);
        return view;
    }
}
