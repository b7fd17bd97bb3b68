/*
 * Answers the two hooks of BaseGalleryFragment with fixed settings, leaving loading, paging and
 * clicks to the base class.
 */
package com.brasanix.base.gallery.activity.fragment;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The picture topics as a waterfall: two columns, each picture as tall as its proportions make it,
 * with the topic's title under it.
 */
public class Gallery1Fragment extends BaseGalleryFragment {

    @Override
    protected int getColumnCount() {
        return 2;
    }

    @Override
    protected void initItemView(ImageView imageView, TextView titleText, int columnWidth) {
        // Bounds follow the bitmap's aspect ratio, so item heights differ and the two columns fill
        // unevenly.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
}
