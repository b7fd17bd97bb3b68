/*
 * Turns the heart beat service's count broadcasts into a single status-bar notification. A screen
 * creates the receiver with its context, calls regBroadcastReceiver while it is shown and
 * unregBroadcastReceiver when it leaves. onReceive reads the three counts, picks one kind and
 * passes its tag and the title and text resource names to notifyMessage. notifyMessage asks the
 * forum config for the intent of that tag, wraps it in a PendingIntent and posts it under the
 * shared notification id.
 */
package com.brasanix.base.activity.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.os.service.HeartMsgOSService;

/**
 * Listens, while a forum screen is in front, to the heart beat's news and posts it as the
 * message notification (id 5, which clearNotification takes away again). A tap opens what
 * ForumConfig.onBeatClickListener gives for the kind of news: 1 @ me, 2 comments, 3 private
 * messages.
 */
public class MCForumReceiver extends BroadcastReceiver {

	/**
	 * One id serves every kind, so a new notice replaces the one showing instead of adding
	 * another.
	 */
	public static final int NOTIFICATION_ID = 5;

	private Context context;

	private MCResource resource;

	public MCForumReceiver(Context context) {
		this.context = context;
		this.resource = MCResource.getInstance(context);
	}

	/**
	 * The action is the package name followed by the service's constant, so only this app's heart
	 * beat is heard; each call must be matched by one unregBroadcastReceiver call on the same
	 * context.
	 */
	public void regBroadcastReceiver() {
		context.registerReceiver(this, new IntentFilter(context.getPackageName()
				+ HeartMsgOSService.SERVER_NOTIFICATION_MSG));
	}

	public void unregBroadcastReceiver() {
		// Android throws IllegalArgumentException when the receiver is not registered on this
		// context.
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing count reads as 0, so it never triggers a notice.
		int replyNum = intent.getIntExtra(HeartMsgOSService.REPLY_NOTICE_NUM, 0);
		int msgNum = intent.getIntExtra(HeartMsgOSService.MSG_NOTICE_NUM, 0);
		int atNum = intent.getIntExtra(HeartMsgOSService.AT_NOTICE_NUM, 0);
		int iconId = intent.getIntExtra(HeartMsgOSService.APP_ICON_GET_INTENT, 0);

		// The heart beat sends one kind of news a broadcast.
		if (atNum > 0) {
			// The @ check comes first, then replies, then messages: with atNum 2 and replyNum 3
			// only the @ notice is posted.
			notifyMessage(context, 1, "mc_forum_heart_beat_at_title",
					"mc_forum_heart_beat_at_content", iconId);
		} else if (replyNum > 0) {
			notifyMessage(context, 2, "mc_forum_heart_beat_reply_title",
					"mc_forum_heart_beat_reply_content", iconId);
		} else if (msgNum > 0) {
			notifyMessage(context, 3, "mc_forum_heart_beat_msg_title",
					"mc_forum_heart_beat_msg_content", iconId);
		}
	}

	private void notifyMessage(Context context, int tag, String titleName, String contentName,
			int iconId) {
		Intent intent = MCForumHelper.getForumConfig().onBeatClickListener(context, tag);
		// The tag doubles as request code, so each kind keeps its own PendingIntent;
		// FLAG_UPDATE_CURRENT puts the newest intent's extras into an existing one with the same
		// tag.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, tag, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Auto cancel removes the notice once it is tapped; title and text are looked up by
		// resource name.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(iconId)
				.setContentTitle(resource.getString(titleName))
				.setContentText(resource.getString(contentName))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ID, notification);
	}
}
