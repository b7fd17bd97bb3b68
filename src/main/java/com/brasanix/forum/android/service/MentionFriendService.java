/*
 * Contract for the per-user list of users who can be mentioned: a network fetch that refreshes the
 * kept copy, a read that uses that copy first, and local add and delete.
 */
package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.UserInfoModel;

import java.util.List;

/**
 * The users the login user can mention (the ones he follows), kept per user on the device.
 */
public interface MentionFriendService {

	/** Fetches the list from the server and keeps it. */
	public List<UserInfoModel> getForumMentionFriendByNet(long userId);

	/** The kept list; fetched when none is kept. */
	public List<UserInfoModel> getFroumMentionFriend(long userId);

	public void addLocalForumMentionFriend(long userId, UserInfoModel friend);

	public void deletedLocalForumMentionFriend(long userId, UserInfoModel friend);
}
