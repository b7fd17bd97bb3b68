/*
 * Callback that hands the implementer a TopicModel to use as its classify topic.
 */
package com.brasanix.base.activity.delegate;

import com.brasanix.forum.android.model.TopicModel;

public interface TopicListActivityDelegate {

    void setClassifyTopicModel(TopicModel classifyTopicModel);
}
