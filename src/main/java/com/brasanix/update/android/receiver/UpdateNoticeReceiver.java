/*
 * Posts the update notification built from the UpdateModel in the returnUpdateModel extra.
 * NotificationUtil's registry supplies one id under the key "update", so a later notice replaces
 * the earlier one.
 */
package com.brasanix.update.android.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.update.android.model.UpdateModel;
import com.brasanix.update.android.util.NotificationUtil;

/**
 * Fills in the update notice that UpdateNoticeOSService asks for: one notification naming the
 * offered version; a tap opens its download address.
 */
public class UpdateNoticeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		UpdateModel model = (UpdateModel) intent.getSerializableExtra("returnUpdateModel");
		MCResource resource = MCResource.getInstance(context);
		// A result of -1 means the key is not registered yet, and add then registers it. The same
		// id serves as the notification id and as the PendingIntent request code.
		int id = NotificationUtil.getNotification().get("update");
		if (id == -1) {
			id = NotificationUtil.getNotification().add("update");
		}
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getDownloadUrl()))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The version is formatted into mc_update_notification_text. FLAG_UPDATE_CURRENT keeps the
		// same pending intent but swaps in this download url. NEW_TASK is set because the activity
		// is started from outside any activity.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(resource.getString("mc_update_notificaion_title"))
				.setContentText(context.getString(resource.getStringId("mc_update_notification_text"),
						model.getVersion()))
				.setContentIntent(PendingIntent.getActivity(context, id, view,
						PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id,
				notification);
	}
}
