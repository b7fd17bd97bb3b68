/*
 * Installs one shared handler as the process default. It logs the thread name and full stack trace
 * through MCLogUtil, then passes the same thread and exception to the handler found at init.
 */
package com.brasanix.forum.android.exception;

import android.content.Context;
import android.util.Log;

import com.brasanix.forum.android.util.MCLogUtil;

/**
 * Logs an uncaught exception and hands it on to the handler that was the default before, so the
 * process ends as it would have.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static final CrashHandler crashHandler = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;

	private String packageName;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return crashHandler;
	}

	/**
	 * Becomes the default handler. Called again, it keeps the handler it found the first time
	 * instead of handing on to itself.
	 */
	public void init(Context context) {
		// Set before the handler is installed, so the message carries the package name whenever
		// this runs as the default handler.
		packageName = context.getPackageName();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		MCLogUtil.e(TAG, packageName + " crashed in thread " + thread.getName() + "\n"
				+ Log.getStackTraceString(ex));
		// Without a handler found at init, only the log line is written.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
