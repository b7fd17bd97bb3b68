/*
 * Holds a single OnMentionChannelListener in one instance for the whole process. The setter
 * replaces it; whoever reads it with the getter calls changeMentionFriend with the chosen user.
 */
package com.brasanix.base.activity.delegate;

import com.brasanix.forum.android.model.UserInfoModel;

/**
 * 选择@好友后的监听器，把选中的好友交给发起选择的界面
 */
public class MentionFriendReturnDelegate {

    /**
     * Null until first set, so callers of the getter must check it. The static instance keeps it
     * reachable until it is replaced.
     */
    private OnMentionChannelListener onMentionChannelListener;

    /**
     * Created when the class loads, so getInstance needs no locking and never returns null.
     */
    private static final MentionFriendReturnDelegate mentionFriendReturnDelegate = new MentionFriendReturnDelegate();

    public static MentionFriendReturnDelegate getInstance() {
        return mentionFriendReturnDelegate;
    }

    public OnMentionChannelListener getOnMentionChannelListener() {
        return onMentionChannelListener;
    }

    /**
     * Holds only one listener; a later call replaces the earlier one.
     */
    public void setOnLoginChannelListener(
            OnMentionChannelListener onMentionChannelListener) {
        this.onMentionChannelListener = onMentionChannelListener;
    }

    public interface OnMentionChannelListener {

        /**
         * 选中好友时回调
         */
        public void changeMentionFriend(UserInfoModel mentionFriend);
    }
}
