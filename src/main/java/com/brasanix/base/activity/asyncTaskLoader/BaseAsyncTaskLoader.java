/*
 * Forces a fresh background load each time the loader starts, so nothing here returns an earlier
 * result without running loadInBackground again.
 */
package com.brasanix.base.activity.asyncTaskLoader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader whose work runs each time it starts: initLoader and restartLoader both load anew, so a
 * subclass only writes loadInBackground.
 */
public abstract class BaseAsyncTaskLoader<D> extends AsyncTaskLoader<D> {

	public BaseAsyncTaskLoader(Context context) {
		super(context);
	}

	@Override
	protected void onStartLoading() {
		// forceLoad cancels any load still running and starts a new loadInBackground.
		forceLoad();
	}
}
