package com.brasanix.base.activity.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.os.service.HeartMsgOSService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.update.android.os.service.UpdateNoticeOSService;

/**
 * Static entry to the forum's navigation (one ForumConfigImpl for the whole app) and to the
 * background services the forum runs while it is open.
 */
public class MCForumHelper {

	/**
	 * Created on first use and kept for the life of the process.
	 */
	private static ForumConfig forumConfig;

	/**
	 * Synchronized so callers on two threads at once still share one instance.
	 */
	public static synchronized ForumConfig getForumConfig() {
		if (forumConfig == null) {
			forumConfig = new ForumConfigImpl();
		}
		return forumConfig;
	}

	public static void gotoUserInfo(Activity activity, MCResource mcResource, long userId) {
		// Every navigation call goes to the same config, so replacing ForumConfigImpl changes all
		// of them together.
		getForumConfig().gotoUserInfo(activity, mcResource, userId);
	}

	public static void onTopicClick(Activity activity, MCResource mcResource, View view,
			int clickType, long userId, UserInfoModel userInfoModel) {
		getForumConfig().onTopicClick(activity, mcResource, view, clickType, userId, userInfoModel);
	}

	public static boolean isCopyright(Activity activity) {
		return getForumConfig().isCopyright(activity);
	}

	/**
	 * Starts the heart beat, which polls new messages and reports them with the app's icon, and
	 * the update check.
	 */
	public static void prepareToLaunchForum(Context context) {
		Intent heartIntent = new Intent(context, HeartMsgOSService.class);
		// The icon's resource id from the application info goes to the service as an int extra.
		heartIntent.putExtra(HeartMsgOSService.APP_ICON_GET_INTENT,
				context.getApplicationInfo().icon);
		// Calling this when the service already runs delivers another start to it instead of
		// creating a second one.
		context.startService(heartIntent);

		context.startService(new Intent(context, UpdateNoticeOSService.class));
	}

	/**
	 * Signs the user out (session token and user id are cleared) and stops the heart beat.
	 */
	public static void LogoutForum(Context context) {
		// Logout runs first, so the user is cleared before the heart beat stops.
		new UserServiceImpl(context).logout();
		// Its onDestroy switches the heart beat's loops off.
		context.stopService(new Intent(context, HeartMsgOSService.class));
	}
}
