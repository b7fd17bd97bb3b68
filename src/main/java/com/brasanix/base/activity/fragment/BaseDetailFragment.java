/*
 * Base for detail-page fragments built on the pull-down list fragment. It requires its host
 * activity to implement OnDetailFragmentSelectedListener and keeps that activity as the listener.
 */
package com.brasanix.base.activity.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.brasanix.forum.android.model.ConfigModel;

/**
 * 详情页Fragment的基类
 * 
 */
public abstract class BaseDetailFragment extends BasePullDownListFragment {

    protected OnDetailFragmentSelectedListener onDetailFragmentSelectedListener;

    protected Bundle                           bundle;
    protected ConfigModel                      configModel;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An activity that lacks the interface fails at once with a ClassCastException naming the
        // activity, instead of failing later when the listener is used.
        try {
            onDetailFragmentSelectedListener = (OnDetailFragmentSelectedListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity
                    .toString() + "must implement OnArticleSelectedListener");
        }
    }

    @Override
    protected void initData() {
        super.initData();

    }

    public interface OnDetailFragmentSelectedListener {
        public void onSelected();
    }
}
