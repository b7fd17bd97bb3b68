/*
 * Shared base for the plaza activities. It gets the MCResource lookup before any hook runs, then
 * calls the three abstract setup hooks, and it offers a toast helper keyed by resource name.
 */
package com.brasanix.plaza.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.brasanix.base.activity.utils.MCResource;

/**
 * Base of the plaza screens. onCreate runs the hooks in a fixed order: data, views, listeners.
 * initViews sets the content view itself, so a screen may still request window features there.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	/** the app's resources, looked up by name */
	protected MCResource adResource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the hooks, because subclasses resolve layouts, views and strings through it
		// from initData onward.
		adResource = MCResource.getInstance(getApplicationContext());
		initData();
		initViews();
		initWidgetActions();
	}

	/**
	 * Reads the intent and builds the services; runs before initViews.
	 */
	protected abstract void initData();

	protected abstract void initViews();

	/**
	 * Runs last, once every view from initViews exists to take a listener.
	 */
	protected abstract void initWidgetActions();

	/**
	 * Shows the string resource of this name as a short toast.
	 */
	protected void warById(String name) {
		// getStringId turns the name into a resource id, which Toast accepts directly.
		Toast.makeText(this, adResource.getStringId(name), Toast.LENGTH_SHORT).show();
	}
}
