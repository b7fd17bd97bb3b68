/*
 * The same message list as the base fragment, but using Message2FragmentAdapter and the
 * mc_forum_bg1 background on the root view.
 */
package com.brasanix.base.msg.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasanix.base.msg.activity.fragment.adapter.Message2FragmentAdapter;

public class Message2Fragment extends BaseMessageFragment {
    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = super.initViews(inflater, container, savedInstanceState);
        adapter = new Message2FragmentAdapter(activity, userMsgList, mHandler, asyncTaskLoaderImage, moduleModel);
        mPullRefreshListView.setAdapter(adapter);
        view.setBackgroundResource(mcResource.getDrawableId("mc_forum_bg1"));
        return view;
    }
}
