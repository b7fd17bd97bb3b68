/*
 * Answers BaseGalleryFragment's two hooks with fixed settings. Loading, paging and clicks stay in
 * the base class.
 */
package com.brasanix.base.gallery.activity.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The picture topics as a grid: three columns of square pictures, without titles.
 */
public class Gallery2Fragment extends BaseGalleryFragment {

    @Override
    protected int getColumnCount() {
        return 3;
    }

    @Override
    protected void initItemView(ImageView imageView, TextView titleText, int columnWidth) {
        // Setting the height to the column width makes each picture square, e.g. 360 by 360 px on
        // a 1080 px screen with 3 columns. Cropping fills the square without bars.
        imageView.getLayoutParams().height = columnWidth;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        titleText.setVisibility(View.GONE);
    }
}
