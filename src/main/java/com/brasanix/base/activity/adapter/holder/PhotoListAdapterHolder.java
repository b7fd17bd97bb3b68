/*
 * Plain holder pairing a picture ImageView with a folder-name TextView for one list row; both
 * fields stay null until their setters run, and the class has no other logic.
 */
package com.brasanix.base.activity.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class PhotoListAdapterHolder {
    private ImageView pictureImg;
    private TextView folderNameText;

    public ImageView getPictureImg() {
        return pictureImg;
    }

    public void setPictureImg(ImageView pictureImg) {
        this.pictureImg = pictureImg;
    }

    public TextView getFolderNameText() {
        return folderNameText;
    }

    public void setFolderNameText(TextView folderNameText) {
        this.folderNameText = folderNameText;
    }
}
