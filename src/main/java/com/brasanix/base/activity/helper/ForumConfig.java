package com.brasanix.base.activity.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.model.PushMessageModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.plaza.android.utils.MCThemeResource;

/**
 * Navigation hooks for forum screens; each method decides where a click or event leads, so a
 * subclass can swap target screens without touching callers.
 */
public abstract class ForumConfig {
	
	public abstract void initNav(Activity activity,MCResource mcResource,MCThemeResource mcThemeResource);
	
	public abstract void gotoUserInfo(Activity activity, MCResource mcResource, long userId);
	
	public abstract void onPostsClick(Activity activity, MCResource mcResource, 
			View view, TopicModel topic, String boardName);
	
	public abstract void onPostsClick(Activity activity, MCResource mcResource, 
			View view, PostsNoticeModel postsNoticeModel);
	
	public abstract void onReplyClick(Activity activity, MCResource mcResource, View view, 
			PostsNoticeModel postsNoticeModel, long pageFrom);
	
	/**
	 * Returns an Intent instead of starting it, leaving the caller to decide when and how to
	 * launch.
	 */
	public abstract Intent onBeatClickListener(Context context,int tag);
	
	public abstract void onMessageClick(Context context);
	
	public abstract void onLogoutClick(Activity activity);
	
	public abstract void onTopicClick(Activity activity, MCResource mcResource,
			View view, int clickType, long userId, UserInfoModel userInfoModel);
	
	public abstract boolean isCopyright(Activity activity);
	
	/**
	 * May start work itself and return null, so callers must handle a null Intent.
	 */
	public abstract Intent setPushMsgIntent(Context context,PushMessageModel pushMessageModel);
}
