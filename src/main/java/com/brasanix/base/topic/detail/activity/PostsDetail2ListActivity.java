/*
 * Same as the other detail list screen but with PostsDtail2ListAdapter: after the base initViews
 * it builds that adapter from inherited fields and attaches it to postsListView.
 */
package com.brasanix.base.topic.detail.activity;

import com.brasanix.base.topic.detail.activity.adapter.PostsDtail2ListAdapter;

public class PostsDetail2ListActivity extends BasePostsDetailListActivity {

    protected void initViews() {
        super.initViews();
        postsListAdapter =
            new PostsDtail2ListAdapter(this, postsList, boardId, boardName, thumbnailBaseUrl, thumbnailUrl, mHandler,
                inflater, topicType, asyncTaskLoaderImage);
        postsListView.setAdapter(postsListAdapter);

    }

}
