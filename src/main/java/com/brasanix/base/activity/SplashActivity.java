/*
 * Starts forum initialization with this activity. When the listener's onPostExecute fires, it asks
 * the application's activity observable to open the home screen and then finishes, so Back does
 * not return here. The result string is ignored.
 */
package com.brasanix.base.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.helper.ForumInitializeHelper;
import com.brasanix.base.activity.helper.ForumInitializeHelper.ForumInitializeListener;
import com.brasanix.base.activity.observable.ActivityObserver;

/**
 * The launcher: loads the forum (config, pay state, settings), then opens the home screen.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ForumInitializeHelper.getInstance().init(this, new ForumInitializeListener() {
			@Override
			public void onPostExecute(String result) {
				ForumApplication.getInstance().getActivityObservable()
						.notifyStartHomeActivity(new ActivityObserver(SplashActivity.this));
				finish();
			}
		});
	}
}
