/*
 * Topic detail screen that, after the base initViews, builds a PostsDtail1ListAdapter from
 * inherited fields and sets it on postsListView.
 */
package com.brasanix.base.topic.detail.activity;

import com.brasanix.base.topic.detail.activity.adapter.PostsDtail1ListAdapter;

public class PostsDetail1ListActivity extends BasePostsDetailListActivity {

    protected void initViews() {
        super.initViews();

        // Built after super.initViews, so it takes the inherited values as they stand then.
        postsListAdapter =
            new PostsDtail1ListAdapter(this, postsList, boardId, boardName, thumbnailBaseUrl, thumbnailUrl,
                mHandler, inflater, topicType, asyncTaskLoaderImage);
        postsListView.setAdapter(postsListAdapter);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
