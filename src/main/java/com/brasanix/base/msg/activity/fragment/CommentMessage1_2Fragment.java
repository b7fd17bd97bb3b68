/*
 * Shows the list of reply notices using the paging and display inherited from
 * BaseAtComment1_2Fragment. It reads two ad positions from string resources, fetches pages of
 * notices for userId, and changeCount sets the stored reply count to 0 and tells
 * MessageControllerHelper.
 */
package com.brasanix.base.msg.activity.fragment;

import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;

import java.util.List;

public class CommentMessage1_2Fragment extends BaseAtComment1_2Fragment {
    @Override
    protected void initData() {
        super.initData();
        // Integer.valueOf throws NumberFormatException if these resource strings are not integers.
        this.adTopPosition = Integer.valueOf(mcResource.getString("mc_forum_reply_prompt_top_position"));
        this.adBottomPosition = Integer.valueOf(mcResource.getString("mc_forum_reply_prompt_bottom_position"));
    }

    @Override
    protected List<PostsNoticeModel> getPostsNoticeList(int page) {
        return postsService.getPostsNoticeList(userId, page, pageSize);
    }

    @Override
    protected void changeCount() {
        // Keeps the stored reply time and only sets the count to 0.
        sharedPreferencesDB.setReplyModel(sharedPreferencesDB.getReplyTime(sharedPreferencesDB.getUserId()), 0, sharedPreferencesDB.getUserId());
        MessageControllerHelper.getInstance().updateMsgNum(activity, 2, 0, sharedPreferencesDB.getUserId());
    }
}
