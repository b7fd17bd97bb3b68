/*
 * Plain holder pairing a photo ImageView with an indicator ImageView, set and read only through
 * its accessors and with no logic of its own.
 */
package com.brasanix.base.activity.adapter.holder;

import android.widget.ImageView;

public class PhotoGalleryAdapterHolder {
    private ImageView photoImg;
    private ImageView indicatorImg;

    public ImageView getPhotoImg() {
        return photoImg;
    }

    public void setPhotoImg(ImageView photoImg) {
        this.photoImg = photoImg;
    }

    public ImageView getIndicatorImg() {
        return indicatorImg;
    }

    public void setIndicatorImg(ImageView indicatorImg) {
        this.indicatorImg = indicatorImg;
    }

}
