/*
 * Keeps the application's ConfigModel and ForumCacheData in the screen's saved state and puts them
 * back when the application has lost them. On back, it shows an exit dialog in the right window
 * and takes the press. It opens the home screen from any context.
 */
package com.brasanix.base.activity.observable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.brasanix.base.activity.HomeActivity;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.application.ForumCacheData;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.ConfigModel;

/**
 * Watches one screen (or one context): keeps the application's forum data across a killed
 * process, asks before the app is left from a home tab, and opens the home screen.
 */
public class ActivityObserver {

	/**
	 * The same keys are used both to save and to restore; changing one on only one side loses the
	 * data.
	 */
	private static final String CONFIG_MODEL = "activityObserverConfigModel";
	private static final String FORUM_CACHE_DATA = "activityObserverForumCacheData";

	/**
	 * May be an activity or another context. That decides the dialog's window and whether starting
	 * the home screen needs a new task.
	 */
	private Context context;

	public ActivityObserver(Context context) {
		this.context = context;
	}

	/**
	 * After the process was killed the application starts without its config; the copy saved
	 * with the screen's state is put back.
	 */
	public void onActivityCreate(Bundle savedInstanceState) {
		ForumApplication application = ForumApplication.getInstance();
		// A fresh start (null bundle) or a config whose module list is already set leaves the
		// application untouched. getConfigModel must not return null here.
		if (savedInstanceState == null || application.getConfigModel().getModuleList() != null) {
			return;
		}
		ConfigModel configModel = (ConfigModel) savedInstanceState.getSerializable(CONFIG_MODEL);
		// Each object is restored on its own, so a missing one is skipped without blocking the
		// other.
		if (configModel != null) {
			application.saveConfigModel(configModel);
		}
		ForumCacheData forumCacheData = (ForumCacheData) savedInstanceState
				.getSerializable(FORUM_CACHE_DATA);
		if (forumCacheData != null) {
			application.setForumCacheData(forumCacheData);
		}
	}

	public void onActivitySaveInstanceState(Bundle outState) {
		ForumApplication application = ForumApplication.getInstance();
		// Both objects are written on every save, even when null.
		outState.putSerializable(CONFIG_MODEL, application.getConfigModel());
		outState.putSerializable(FORUM_CACHE_DATA, application.getForumCacheData());
	}

	/**
	 * Back on a home tab: asks whether to leave the app, and leaves it on confirm.
	 * 
	 * @return true, the back press is taken
	 */
	public boolean onActivityDestory() {
		MCResource resource = MCResource.getInstance(context);
		// A tab's screen lives inside the home screen, whose window the dialog must use.
		Context dialogContext = context;
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			dialogContext = ((Activity) context).getParent();
		}
		new AlertDialog.Builder(dialogContext)
				.setTitle(resource.getStringId("mc_forum_dialog_tip"))
				.setMessage(resource.getStringId("mc_forum_app_exit_title"))
				.setPositiveButton(resource.getStringId("mc_forum_dialog_confirm"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Runs only when the user confirms; cancel just closes the dialog
								// and the screen stays.
								ForumApplication.getInstance().exitApplication();
							}
						})
				.setNegativeButton(resource.getStringId("mc_forum_dialog_cancel"), null)
				.show();
		// Returned at once, before the user answers, so the back press is always taken.
		return true;
	}

	public void startHomeActivity() {
		Intent intent = new Intent(context, HomeActivity.class);
		// An activity starts the home screen in its own task; any other context needs a new task
		// or the start throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
