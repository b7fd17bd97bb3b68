/*
 * Keeps one TextView behind a getter and setter; the field stays null until setTopicInfoText is
 * called.
 */
package com.brasanix.base.topic.detail.activity.adapter.holder;

import android.widget.TextView;

public class TopicContentTextHolder {

    /**
     * 显示类型为文字
     */
    private TextView topicInfoText;

    public TextView getTopicInfoText() {
        return topicInfoText;
    }

    public void setTopicInfoText(TextView topicInfoText) {
        this.topicInfoText = topicInfoText;
    }

}
