/*
 * Keeps the list of friends a user can mention, stored per user as a JSON array string through
 * MentionFriendDBUtil. The list is fetched from user/mentionfriends, then read, added to and
 * pruned locally. getFroumMentionFriend prefers the stored string and falls back to the network.
 * The add and delete methods rewrite the whole stored array each time, by way of withoutFriend and
 * localRows.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.db.MentionFriendDBUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.MentionFriendService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MentionFriendServiceImpl implements MentionFriendService {

	private Context context;

	public MentionFriendServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	public List<UserInfoModel> getForumMentionFriendByNet(long userId) {
		JSONObject reply = RequestHelper.post(context, "user/mentionfriends", RequestHelper.params(context));
		// Only an OK reply replaces the stored list. A missing list is stored as "[]", which is
		// not empty, so later getFroumMentionFriend calls return an empty list without asking the
		// network again.
		if (RequestHelper.isOk(reply)) {
			JSONArray rows = reply.optJSONArray("list");
			MentionFriendDBUtil.getInstance(context).updateMentionFriendJsonString(userId,
					rows == null ? "[]" : rows.toString());
		}
		// The returned list is always built from the network reply, whether or not it was stored.
		return UserServiceImpl.parseUserList(reply);
	}

	@Override
	public List<UserInfoModel> getFroumMentionFriend(long userId) {
		String json = MentionFriendDBUtil.getInstance(context).getMentionFriendJsonString(userId);
		if (json == null || json.length() == 0) {
			return getForumMentionFriendByNet(userId);
		}
		List<UserInfoModel> friends = new ArrayList<UserInfoModel>();
		// Rows are re-read through localRows, so a stored string that does not parse yields an
		// empty list here rather than a network fetch.
		JSONArray rows = localRows(userId);
		for (int i = 0; i < rows.length(); i++) {
			friends.add(UserServiceImpl.parseUser(rows.optJSONObject(i)));
		}
		return friends;
	}

	@Override
	public void addLocalForumMentionFriend(long userId, UserInfoModel friend) {
		// Any row already carrying this friend's id is dropped first, so adding the same friend
		// twice keeps one row, moved to the end.
		JSONArray rows = withoutFriend(userId, friend.getUserId());
		try {
			JSONObject row = new JSONObject();
			row.put("user_id", friend.getUserId());
			row.put("nickname", friend.getNickname());
			row.put("icon", friend.getIcon());
			row.put("gender", friend.getGender());
			row.put("level", friend.getLevel());
			row.put("role_num", friend.getRoleNum());
			rows.put(row);
		} catch (JSONException e) {
			// cannot happen with these keys
		}
		MentionFriendDBUtil.getInstance(context).updateMentionFriendJsonString(userId, rows.toString());
	}

	@Override
	public void deletedLocalForumMentionFriend(long userId, UserInfoModel friend) {
		// The list is rewritten even when no row matched, and a stored string that does not parse
		// becomes "[]".
		MentionFriendDBUtil.getInstance(context).updateMentionFriendJsonString(userId,
				withoutFriend(userId, friend.getUserId()).toString());
	}

	/** The kept rows of the user's list, less the friend's. */
	private JSONArray withoutFriend(long userId, long friendId) {
		JSONArray old = localRows(userId);
		JSONArray rows = new JSONArray();
		for (int i = 0; i < old.length(); i++) {
			JSONObject row = old.optJSONObject(i);
			if (row.optLong("user_id") != friendId) {
				rows.put(row);
			}
		}
		return rows;
	}

	private JSONArray localRows(long userId) {
		String json = MentionFriendDBUtil.getInstance(context).getMentionFriendJsonString(userId);
		if (json != null && json.length() > 0) {
			try {
				return new JSONArray(json);
			} catch (JSONException e) {
				// an unreadable list counts as empty
			}
		}
		return new JSONArray();
	}
}
