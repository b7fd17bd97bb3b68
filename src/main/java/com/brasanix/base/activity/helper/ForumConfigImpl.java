/*
 * Default forum navigation. Most handlers build an explicit Intent for a target screen, copy ids
 * and names from the clicked model into extras, and start it from the given activity or context.
 * The posts-detail screen is picked at run time from the detail style of the module returned by
 * getModuleByType(2), both directly and inside the push handler. Opening a profile goes through
 * LoginInterceptor first. Push handling waits until ForumInitializeHelper has finished its
 * background load before it navigates.
 */
package com.brasanix.base.activity.helper;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.ReplyTopicActivity;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.observable.ActivityObserver;
import com.brasanix.base.activity.service.LoginInterceptor;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.msg.activity.MessageFragmentActivity;
import com.brasanix.base.person.activity.UserHomeActivity;
import com.brasanix.base.topic.detail.activity.PostsDetail1ListActivity;
import com.brasanix.base.topic.detail.activity.PostsDetail2ListActivity;
import com.brasanix.base.topic.list.activity.UserTopicListActivity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.model.PushMessageModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.plaza.android.utils.MCThemeResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Default navigation for the forum screens.
 */
public class ForumConfigImpl extends ForumConfig implements MCConstant{

	@Override
	public void initNav(Activity activity, MCResource mcResource,
			MCThemeResource mcThemeResource) {
		
	}

	@Override
	public void gotoUserInfo(Activity activity, MCResource mcResource,
			long userId) {
		// The interceptor gets the target class and a map that holds userId. UserHomeActivity is
		// started here with the same userId extra only when the interceptor returns true. When it
		// returns false, this method starts nothing.
		HashMap<String, Serializable> dataMap = new HashMap<String, Serializable>();
		dataMap.put("userId", userId);
		if(LoginInterceptor.doInterceptorByDialog(activity, mcResource, UserHomeActivity.class, dataMap)){
			Intent intent = new Intent(activity,UserHomeActivity.class);
			intent.putExtra("userId", userId);
			activity.startActivity(intent);
		}
	}

	@Override
	public void onPostsClick(Activity activity, MCResource mcResource,
			View view, TopicModel topic, String boardName) {
		// This Intent targets the topic detail screen chosen by the topic module's detail style.
		Intent intent = new Intent(activity, getPostsDetailClass());
		// Every extra comes from the TopicModel except boardName, which is the caller's argument.
		// The topic's picPath is sent under the key thumbnailImageUrl.
		intent.putExtra("boardId",topic.getBoardId());
		intent.putExtra("boardName", boardName);
		intent.putExtra("topicId", topic.getTopicId());
		intent.putExtra("topicUserId", topic.getUserId());
		intent.putExtra("baseUrl", topic.getBaseUrl());
		intent.putExtra("thumbnailImageUrl", topic.getPicPath());
		intent.putExtra("type", topic.getType());
		activity.startActivity(intent);
	}

	@Override
	public void onPostsClick(Activity activity, MCResource mcResource,
			View view, PostsNoticeModel postsNoticeModel) {
		// The notice variant sends only topicId and boardId, so this path gives the detail screen
		// no board name, topic author or type.
		Intent intent = new Intent(activity, getPostsDetailClass());
		intent.putExtra("topicId", postsNoticeModel.getTopicId());
		intent.putExtra("boardId", postsNoticeModel.getBoardId());
		activity.startActivity(intent);
	}

	@Override
	public void onReplyClick(Activity activity, MCResource mcResource,
			View view, PostsNoticeModel postsNoticeModel, long pageFrom) {
		// Opens the reply screen as a quote of the notice's reply post, passed as toReplyId.
		// pageFrom is passed through unchanged and postsUserList is an empty list.
		Intent intent = new Intent(activity, ReplyTopicActivity.class);
		intent.putExtra("boardId", postsNoticeModel.getBoardId());
		intent.putExtra("topicId", postsNoticeModel.getTopicId());
		intent.putExtra("toReplyId", postsNoticeModel.getReplyPostsId());
		intent.putExtra("isQuoteTopic", true);
		intent.putExtra("pageFrom", pageFrom);
		intent.putExtra("postsUserList", new ArrayList());
		activity.startActivity(intent);
	}

	/**
	 * Returns PostsDetail2ListActivity only when the module exists and its detail style is exactly
	 * 2. A null module or any other style falls back to PostsDetail1ListActivity; for example,
	 * style 1, style 3 and a missing module all give the Detail1 screen.
	 */
	private Class<?> getPostsDetailClass() {
		ModuleModel topicModuleModel = ForumApplication.getInstance().getModuleByType(2);
		if (topicModuleModel != null && topicModuleModel.getDetailStyle() == 2) {
			return PostsDetail2ListActivity.class;
		}
		return PostsDetail1ListActivity.class;
	}

	@Override
	public Intent onBeatClickListener(Context context,int tag) {
		// Builds the message screen intent but does not start it, so the caller decides how to
		// launch it. tag goes in as messageTap and the module from getModuleByType(4) as
		// moduleModel.
		Intent intent = new Intent(context, MessageFragmentActivity.class);
				intent.putExtra("messageTap", tag);
				intent.putExtra("moduleModel", ForumApplication.getInstance().getModuleByType(4));
				return intent;
	}

	@Override
	public void onMessageClick(Context context) {
		// Opens the same screen as onBeatClickListener, but with pattern 1 and no messageTap
		// extra, and starts it at once from the given context.
		Intent intent = new Intent(context, MessageFragmentActivity.class);
		intent.putExtra("moduleModel", ForumApplication.getInstance().getModuleByType(4));
		
		intent.putExtra("pattern", 1);
		
		context.startActivity(intent);
	}

	@Override
	public void onLogoutClick(Activity activity) {

		// Logout here only finishes the calling activity; this method clears no session or stored
		// data.
		activity.finish();

	}
	
	/**
	 * Cancels the system notification that has id 5 and no tag. This method is not declared in
	 * ForumConfig, so a caller needs a ForumConfigImpl reference to use it.
	 */
	public void clearNotification(Activity activity){
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(5);
	}

	@Override
	public void onTopicClick(Activity activity, MCResource mcResource,
			View view, int clickType, long userId, UserInfoModel userInfoModel) {
		
		// clickType is passed on unchanged as the replyTopic extra. The nickname is read from
		// userInfoModel, so that argument must not be null.
		Intent intent = new Intent(activity, UserTopicListActivity.class);
		intent.putExtra("replyTopic", clickType);
		intent.putExtra("userId", userId);
		intent.putExtra("nickname", userInfoModel.getNickname());
		activity.startActivity(intent);
	}

	@Override
	public boolean isCopyright(Activity activity) {
		// The answer comes from the stored power-by pay-state flag in SharedPreferencesDB; the
		// activity is only used as the Context for preferences.
		return SharedPreferencesDB.getInstance(activity).getPayStatePowerBy();
	}

	/**
	 * Always returns null; all the work happens through side effects. Push types 1 and 2 each
	 * rerun ForumInitializeHelper.init and navigate only in its completion callback, after the
	 * background load has finished. Any other push type does nothing.
	 */
	@Override
	public Intent setPushMsgIntent(final Context context,
			final PushMessageModel pushMessageModel) {
		if (pushMessageModel.getPushType() == 1) {
			ForumInitializeHelper.getInstance().init(context, new ForumInitializeHelper.ForumInitializeListener() {
				
				@Override
				public void onPostExecute(String result) {
					ActivityObserver activityObserver = new ActivityObserver(context);
					// Push type 1 asks the application's activity observable to start the home
					// screen through a new ActivityObserver for this context.
					ForumApplication.getInstance().getActivityObservable().notifyStartHomeActivity(activityObserver);
				}
			});
		} else if (pushMessageModel.getPushType() == 2) {
			ForumInitializeHelper.getInstance().init(context, new ForumInitializeHelper.ForumInitializeListener() {
				
				@Override
				public void onPostExecute(String result) {
					Intent intent;
					ModuleModel topicModuleModel = ForumApplication.getInstance().getModuleByType(2);
					// Makes the same choice as getPostsDetailClass: style 2 selects
					// PostsDetail2ListActivity, and style 1 or any other value selects
					// PostsDetail1ListActivity.
					switch (topicModuleModel.getDetailStyle()) {
					case 1:
						intent = new Intent(context, PostsDetail1ListActivity.class);
						break;
					case 2:
						intent = new Intent(context, PostsDetail2ListActivity.class);
						break;
					default:
						intent = new Intent(context, PostsDetail1ListActivity.class);
						break;
					}
					intent.putExtra("topicId", pushMessageModel.getTopicId());
					intent.putExtra("push", true);
					// NEW_TASK is needed to start an activity from a Context that is not an
					// Activity. CLEAR_TOP closes the activities above an existing instance of the
					// target in the task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
			});

		}
		return null;
	}
}
