/*
 * Serves as the process-wide Application that other code reaches through the static getInstance.
 * onCreate installs the crash handler, publishes this object as the instance, and creates the
 * activity list and the observable. The config model and the cache data are built lazily on first
 * get, so those getters never return null. Activities join and leave the shared list through
 * addAcitvity and remove. finishAllActivity ends each listed activity and then kills the process,
 * and exitApplication logs out before doing that.
 */
package com.brasanix.base.activity.application;

import android.app.Activity;
import android.app.Application;

import com.brasanix.base.activity.constant.ConfigConstant;
import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.base.activity.observable.ActivityObservable;
import com.brasanix.forum.android.exception.CrashHandler;
import com.brasanix.forum.android.model.ConfigModel;
import com.brasanix.forum.android.model.ModuleModel;

import java.util.ArrayList;
import java.util.List;

public class ForumApplication extends Application implements ConfigConstant {

	/**
	 * Stays null until onCreate runs, so getInstance called earlier returns null.
	 */
	private static ForumApplication instance;
	private ConfigModel configModel;
	private ForumCacheData forumCacheData;
	private List<Activity> activities;
	private ActivityObservable activityObservable;
	private boolean applicationVisible = false;

	public static ForumApplication getInstance() {
		return instance;
	}

	public void onCreate() {
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		// The instance is published only after the crash handler is initialised.
		instance = this;
		activities = new ArrayList<Activity>();
		activityObservable = new ActivityObservable();
	}

	public boolean isApplicationVisible() {
		return applicationVisible;
	}

	public void setApplicationVisible(boolean applicationVisible) {
		this.applicationVisible = applicationVisible;
	}

	public ConfigModel getConfigModel() {
		// Lazy creation means that after saveConfigModel(null) the next call supplies a fresh
		// empty model.
		if (configModel == null) {
			configModel = new ConfigModel();
		}
		return configModel;
	}

	public void saveConfigModel(ConfigModel configModel) {
		this.configModel = configModel;
	}

	public ForumCacheData getForumCacheData() {
		if (forumCacheData == null) {
			forumCacheData = new ForumCacheData();
		}
		return forumCacheData;
	}

	public void setForumCacheData(ForumCacheData forumCacheData) {
		this.forumCacheData = forumCacheData;
	}

	public ActivityObservable getActivityObservable() {
		return activityObservable;
	}

	public void setActivityObservable(ActivityObservable activityObservable) {
		this.activityObservable = activityObservable;
	}

	/**
	 * Walks the module list in order and returns the first match. For example, with types 1, 3, 3
	 * and moduleType 3, it returns the first module of type 3. It returns null when the list is
	 * null or nothing matches.
	 */
	public ModuleModel getModuleByType(int moduleType) {
		List<ModuleModel> list = getConfigModel().getModuleList();
		if (list != null) {
			for (ModuleModel model : list) {
				if (model.getModuleType() == moduleType) {
					return model;
				}
			}
		}
		return null;
	}

	public List<Activity> getList() {
		return activities;
	}

	public void addAcitvity(Activity activity) {
		activities.add(activity);
	}

	public void remove(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Each activity still in the list is finished, and then the current process is killed, so
	 * callers should not expect code after this call to run.
	 */
	public void finishAllActivity() {
		for (Activity activitiy : activities) {
			activitiy.finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	public void exitApplication() {
		// Logout has to come first because finishAllActivity ends the process.
		MCForumHelper.LogoutForum(this);
		finishAllActivity();
	}

}
