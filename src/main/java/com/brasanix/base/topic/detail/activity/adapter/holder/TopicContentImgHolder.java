/*
 * Keeps one ImageView behind a getter and setter; the field stays null until setTopicInfoImg is
 * called.
 */
package com.brasanix.base.topic.detail.activity.adapter.holder;

import android.widget.ImageView;

public class TopicContentImgHolder {

    /**
     * 显示类型为图片
     */
    private ImageView topicInfoImg;
    
    public ImageView getTopicInfoImg() {
        return topicInfoImg;
    }

    public void setTopicInfoImg(ImageView topicInfoImg) {
        this.topicInfoImg = topicInfoImg;
    }

}
