/*
 * Plain holder pairing a picture ImageView with an indicator ImageView for one grid cell; each
 * field is null until its setter runs, and each getter returns it unchanged.
 */
package com.brasanix.base.activity.adapter.holder;

import android.widget.ImageView;

public class PhotoGridViewAdapterHolder {
    private ImageView pictureImg;
    private ImageView indicatorImg;

    public ImageView getPictureImg() {
        return pictureImg;
    }

    public void setPictureImg(ImageView pictureImg) {
        this.pictureImg = pictureImg;
    }

    public ImageView getIndicatorImg() {
        return indicatorImg;
    }

    public void setIndicatorImg(ImageView indicatorImg) {
        this.indicatorImg = indicatorImg;
    }

}
