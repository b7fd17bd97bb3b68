/*
 * Adapts a list of users to a ListView with two row types: a user row showing the nickname, and a
 * separator row with a fixed title. A row is a separator only when its user id equals
 * SEPARATOR_USER_ID. Such rows use their own layout and view type and are disabled, so they cannot
 * be picked. getItemId returns the user id, so the separator reports -1.
 */
package com.brasanix.base.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasanix.base.activity.adapter.holder.MentionFriendAdapterHolder;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.UserInfoModel;

import java.util.List;

/**
 * The users that can be mentioned: the friends first, then a separator row, then the users of the
 * topic. MentionFriendActivity marks the separator with a user whose id is -1.
 */
public class MetionFriendAdapter extends BaseAdapter {

    /**
     * getItemViewType compares this against getUserId, so any row with this id is drawn and
     * treated as the separator, wherever it sits in the list.
     */
    private static final long SEPARATOR_USER_ID = -1;

    private static final int TYPE_USER = 0;
    private static final int TYPE_SEPARATOR = 1;

    private LayoutInflater inflater;
    private MCResource resource;
    private List<UserInfoModel> userInfoList;

    public MetionFriendAdapter(Context context, List<UserInfoModel> userInfoList) {
        this.userInfoList = userInfoList;
        this.inflater = LayoutInflater.from(context);
        this.resource = MCResource.getInstance(context);
    }

    public List<UserInfoModel> getUserInfoList() {
        return userInfoList;
    }

    /**
     * Only swaps the reference; the caller notifies the list.
     */
    public void setUserInfoList(List<UserInfoModel> userInfoList) {
        this.userInfoList = userInfoList;
    }

    @Override
    public int getCount() {
        return userInfoList.size();
    }

    @Override
    public UserInfoModel getItem(int position) {
        return userInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return userInfoList.get(position).getUserId();
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list recycle separator and user rows separately, so getView never
        // receives a user row's view for the separator or the other way round.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getUserId() == SEPARATOR_USER_ID ? TYPE_SEPARATOR : TYPE_USER;
    }

    /**
     * The separator is not a user, so it cannot be picked.
     */
    @Override
    public boolean areAllItemsEnabled() {
        // Paired with isEnabled below, which disables exactly the separator rows; the list then
        // neither highlights them nor reports clicks on them.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_USER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_SEPARATOR) {
            // The title never changes, so it is set only when the row is inflated; a recycled
            // separator view is returned as it is.
            if (convertView == null) {
                convertView = inflater.inflate(
                        resource.getLayoutId("mc_forum_mention_friends_divider_item"), null);
                TextView titleText = (TextView) convertView.findViewById(resource
                        .getViewId("mc_forum_posts_mention_friends_title_text"));
                titleText.setText(resource.getString("mc_forum_posts_mention_friend"));
            }
            return convertView;
        }

        MentionFriendAdapterHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_mention_friend_item"), null);
            holder = new MentionFriendAdapterHolder();
            holder.setNameText((TextView) convertView.findViewById(resource
                    .getViewId("mc_forum_mention_friend_name_text")));
            convertView.setTag(holder);
        } else {
            // Only user-type views are recycled into this branch, so the tag set at inflation is
            // the holder.
            holder = (MentionFriendAdapterHolder) convertView.getTag();
        }
        // Set on every call, because a recycled row still shows the nickname of the user it last
        // held.
        holder.getNameText().setText(getItem(position).getNickname());
        return convertView;
    }
}
