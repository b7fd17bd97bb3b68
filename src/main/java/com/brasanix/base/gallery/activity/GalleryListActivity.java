/*
 * Shows a gallery list by hosting one fragment whose type depends on the module's list style.
 * initData gets the support fragment manager, and initViews later uses it to begin a transaction.
 * initViews also sets the content layout, finds the fragment container and calls initStyle, which
 * builds the fragment, passes it the moduleModel and commits it. initWidgetActions then posts a
 * task that runs after 100 ms and tells that fragment to load images and network data. initViews
 * needs initData to have run first, and the posted task needs initStyle to have set the fragment.
 */
package com.brasanix.base.gallery.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.gallery.activity.fragment.BaseGalleryFragment;
import com.brasanix.base.gallery.activity.fragment.Gallery1Fragment;
import com.brasanix.base.gallery.activity.fragment.Gallery2Fragment;

/**
 * 图片版块列表页面
 */
public class GalleryListActivity extends BaseFragmentActivity {

    /**
     * Set in initData; initViews dereferences it, so initData must run first.
     */
    private FragmentManager fragmentManager;

    /**
     * Begun in initViews and committed exactly once in whichever initStyle branch runs.
     */
    private FragmentTransaction fragmentTransaction;

    private int fragmentLayoutId;

    /**
     * Created in initStyle and read later by the delayed task in initWidgetActions.
     */
    private BaseFragment fragment;

    @Override
    protected void initData() {
        super.initData();
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initViews() {
        setContentView(resource
                .getLayoutId("mc_forum_gallery_list_activity"));
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentLayoutId = resource
                .getViewId("mc_forum_fragment");
        initStyle();
    }

    private void initStyle() {
        // A style of 1 gets Gallery1Fragment, a style of 2 gets Gallery2Fragment, and any other
        // value, for example 3 or 0, falls to the default branch and also gets Gallery1Fragment.
        // Every branch passes moduleModel under the key "moduleModel".
        switch (moduleModel.getListStyle()) {
        case 1:
            fragment = new Gallery1Fragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("moduleModel", moduleModel);
            fragment.setArguments(bundle);
            fragmentTransaction.add(fragmentLayoutId, fragment);
            fragmentTransaction.commit();
            break;
        case 2:
            fragment = new Gallery2Fragment();
            Bundle bundle2 = new Bundle();
            bundle2.putSerializable("moduleModel", moduleModel);
            fragment.setArguments(bundle2);
            fragmentTransaction.add(fragmentLayoutId, fragment);
            fragmentTransaction.commit();
            break;
        default:
            fragment = new Gallery1Fragment();
            Bundle bundle3 = new Bundle();
            bundle3.putSerializable("moduleModel", moduleModel);
            fragment.setArguments(bundle3);
            fragmentTransaction.add(fragmentLayoutId, fragment);
            fragmentTransaction.commit();
            break;
        }
    }
    

    @Override
    protected void initWidgetActions() {

        // commit() schedules the transaction instead of running it at once, so the fragment may
        // not be attached yet when this method returns. The data loads therefore run 100 ms later
        // on mHandler.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ((BaseGalleryFragment) fragment).loadImage();
                fragment.loadDataByNet();
            }
        }, 100);

    }

    @Override
    protected int getActivityDialogPattern() {
        return 0;
    }

}
