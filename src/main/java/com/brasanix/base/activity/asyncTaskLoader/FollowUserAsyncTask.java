/*
 * Follows another user on a background thread and reports the outcome on the UI thread. The
 * constructor wraps the target id and nickname in a UserInfoModel. doInBackground calls followUser
 * and, only when that succeeds, stores the target as a local mention friend. onPostExecute shows
 * either a success toast or the translated error.
 */
package com.brasanix.base.activity.asyncTaskLoader;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.MentionFriendService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.MentionFriendServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

/**
 * 关注用户
 */
public class FollowUserAsyncTask extends AsyncTask<Void, Void, String>{

	private Context context;
	private MCResource resource;
	protected UserInfoModel userInfo;
	private long userId;
	



	public FollowUserAsyncTask(Context context, MCResource resource,long userId, long attentionUserId, 
			String attentionUserName) {
		this.context = context;
		this.resource = resource;
		this.userId = userId;
		// The target's id and nickname are stored here so that the same object can later be saved
		// as a mention friend.
		userInfo = new UserInfoModel();
		userInfo.setUserId(attentionUserId);
		userInfo.setNickname(attentionUserName);
	}

	protected String doInBackground(Void... params) {
		UserService userService = new UserServiceImpl(context.getApplicationContext());
		String rs = userService.followUser(userId, userInfo.getUserId());
		// A null return from followUser means success, while a non-null string is an error code.
		if (rs == null) {
			MentionFriendService mentionFriendService = new MentionFriendServiceImpl(
					context.getApplicationContext());
			mentionFriendService.addLocalForumMentionFriend(userId, userInfo);
		}
		return rs;
	}


	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The result is the raw string from followUser, so a null result takes the success path.
		if (result == null) {
			Toast.makeText(context,
					resource.getStringId("mc_forum_follow_succ"), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, MCForumErrorUtil.convertErrorCode(context, result),
					Toast.LENGTH_SHORT).show();
		}
	}

}
