/*
 * Holds one platform ImageView through a getter and setter; it stays null until set.
 */
package com.brasanix.base.activity.adapter.holder;

import android.widget.ImageView;

public class PlatformLoginAdapterHolder {
    private ImageView platformImg;

    public ImageView getPlatformImg() {
        return platformImg;
    }

    public void setPlatformImg(ImageView platformImg) {
        this.platformImg = platformImg;
    }
}
