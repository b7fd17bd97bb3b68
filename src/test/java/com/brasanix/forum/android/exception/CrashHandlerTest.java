/*
 * Checks that the process-wide uncaught-exception handler, installed when the application starts,
 * logs a crashing thread's exception under the CrashHandler tag and then passes it to the handler
 * that was the default before it. The test swaps in a recording handler, initialises the singleton
 * twice, and lets a worker thread throw. A finally block restores the default handler so later
 * tests find the singleton installed again.
 */
package com.brasanix.forum.android.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The crash handler that ForumApplication installs at start. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void anUncaughtExceptionIsLoggedAndHandedOnToThePreviousHandler() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric has already created the application, and its start made the singleton the
		// default handler.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		// The list is synchronised because the worker thread adds to it and the test thread reads
		// it afterwards.
		final List<Throwable> handedOn = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				handedOn.add(ex);
			}
		});
		try {
			// Installed twice, as a restarted application would: it still hands on only once.
			CrashHandler.getInstance().init(app);
			CrashHandler.getInstance().init(app);
			final RuntimeException boom = new RuntimeException("boom");
			Thread worker = new Thread(new Runnable() {
				public void run() {
					throw boom;
				}
			}, "worker");
			worker.start();
			// The uncaught exception is dispatched on the worker thread before that thread ends,
			// so the list is filled by the time join returns.
			worker.join();
			assertEquals(Collections.singletonList(boom), handedOn);
			assertTrue(ShadowLog.getLogsForTag("CrashHandler").get(0).msg.contains("crashed in thread worker"));
		} finally {
			// The default is cleared before init runs again, so the state matches application
			// start and later tests see the singleton as default, as the first assertion expects.
			Thread.setDefaultUncaughtExceptionHandler(null);
			CrashHandler.getInstance().init(app);
		}
	}
}
