/*
 * Pages through a list of RichImageModel with one ImageViewerFragment per position. getItem builds
 * a fragment the first time a position is requested, gives it the image model and the current
 * adPosition, and caches it by position. destroyItem removes the cache entry before the base class
 * tears the page down, so a later visit builds a new fragment.
 */
package com.brasanix.base.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.brasanix.base.activity.fragment.ImageViewerFragment;
import com.brasanix.forum.android.model.RichImageModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageViewerFragmentAdapter extends FragmentStatePagerAdapter{

    private List<RichImageModel> imageUrlList;
    /**
     * Live fragments by position, filled in getItem and cleared by both destroyItem overloads.
     */
    private Map<Integer, ImageViewerFragment> fragmentMap =  new HashMap<Integer, ImageViewerFragment>();
    /**
     * Read only when a fragment is created, so it must be set before pages are built; fragments
     * already cached keep the old value.
     */
    private int adPosition;
    public void setAdPosition(int adPosition) {
		this.adPosition = adPosition;
	}

	/**
	 * Must be set before the pager asks for the count, because getCount reads the list's size.
	 */
	public void setImageUrlList(List<RichImageModel> imageUrlList) {
        this.imageUrlList=imageUrlList;
    }

    public ImageViewerFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (fragmentMap.get(position)==null) {
            ImageViewerFragment imageViewerFragment=ImageViewerFragment.newInstance();
            RichImageModel imgModel=imageUrlList.get(position);
            imgModel.setImageUrl(imageUrlList.get(position).getImageUrl());
            imageViewerFragment.setImageModel(imgModel);
            imageViewerFragment.setAdPosition(adPosition);
            fragmentMap.put(position, imageViewerFragment);
        }
        return fragmentMap.get(position);
    }

    @Override
    public int getCount() {
        return imageUrlList.size();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        fragmentMap.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentMap.remove(position);
        super.destroyItem(container, position, object);
    }

}
