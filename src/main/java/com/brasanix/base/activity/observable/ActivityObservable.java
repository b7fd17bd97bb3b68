/*
 * Each notify method forwards one event straight to the observer it is given and returns what that
 * observer returns. Registration fills a weak set that the notify methods do not read.
 */
package com.brasanix.base.activity.observable;

import android.os.Bundle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Passes the screens' life-cycle events to their observers. The application holds one; a host
 * may set its own to change what happens.
 */
public class ActivityObservable {

	/** Held weakly, so a registered screen that is gone is not kept alive. */
	private Set<ActivityObserver> observers = Collections
			.newSetFromMap(new WeakHashMap<ActivityObserver, Boolean>());

	public void registerObserver(ActivityObserver activityObserver) {
		// A set ignores a second add of the same observer.
		observers.add(activityObserver);
	}

	public void notifyActivityCreate(ActivityObserver activityObserver,
			Bundle savedInstanceState) {
		// The observer must not be null; it is called directly.
		activityObserver.onActivityCreate(savedInstanceState);
	}

	public void notifyActivitySaveInstanceState(ActivityObserver activityObserver,
			Bundle outState) {
		activityObserver.onActivitySaveInstanceState(outState);
	}

	/**
	 * @return true when the observer took the back press, so the screen stays
	 */
	public boolean notifyActivityDestory(ActivityObserver activityObserver) {
		// The observer's answer is passed back unchanged.
		return activityObserver.onActivityDestory();
	}

	public void notifyStartHomeActivity(ActivityObserver activityObserver) {
		activityObserver.startHomeActivity();
	}
}
