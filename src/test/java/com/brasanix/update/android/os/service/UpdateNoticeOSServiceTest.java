/*
 * Checks the update path that the app's launch preparation starts. Each test sets latest_version
 * in the shared server's store and lets MCForumHelper.prepareToLaunchForum queue its services.
 * Only UpdateNoticeOSService among them is run, and its verdict is read from a blocking queue that
 * the static callback fills. Notifications are then polled on the main looper. setUp saves the
 * setting and registers the callback, and tearDown restores both, because the store and the
 * callback are static and shared by every test.
 */
package com.brasanix.update.android.os.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.brasanix.base.activity.helper.MCForumHelper;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.ForumServer;
import stubserver.Store;

/** The update check started at launch, against the stand-in's latest version (the app is 1.0). */
@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeOSServiceTest {

	/**
	 * Static because the server is started once for the class and its store is shared by every
	 * test.
	 */
	private static Store store;
	private Application app;
	private Object latest;
	/**
	 * Filled from the service's callback and drained by the test thread; poll with a timeout gives
	 * null instead of hanging when no callback comes.
	 */
	private final BlockingQueue<Boolean> results = new LinkedBlockingQueue<Boolean>();

	@BeforeClass
	public static void server() throws Exception {
		store = ForumServer.startShared().store;
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Saved so tearDown can put back what the shared store held, since each test overwrites
		// it.
		latest = store.settings.get("latest_version");
		UpdateNoticeOSService.setUpdateCallBack(new UpdateNoticeOSService.UpdateCallBack() {
			public void updateResult(boolean b) {
				results.add(b);
			}
		});
	}

	@After
	public void tearDown() {
		store.settings.put("latest_version", latest);
		UpdateNoticeOSService.setUpdateCallBack(null);
	}

	@Test
	public void newerVersionIsNotifiedAndTapOpensDownload() throws Exception {
		store.settings.put("latest_version", "1.2");
		launchUpdateCheck();

		// The callback result is awaited first; notification polling only starts after it.
		assertEquals(Boolean.TRUE, results.poll(10, TimeUnit.SECONDS));
		List<Notification> shown = waitForNotifications();
		assertEquals(1, shown.size());
		assertEquals("Version 1.2 is ready. Tap to download it.",
				shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The pending intent's saved intent is what a tap would open: a view of the server's
		// update_url.
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals(store.settings.get("update_url"), tap.getDataString());
	}

	@Test
	public void sameVersionReportsNone() throws Exception {
		store.settings.put("latest_version", "1.0");
		launchUpdateCheck();

		assertEquals(Boolean.FALSE, results.poll(10, TimeUnit.SECONDS));
		assertTrue(waitForNotifications().isEmpty());
	}

	/** Runs the update service the launch starts (MCForumHelper.prepareToLaunchForum). */
	private void launchUpdateCheck() {
		MCForumHelper.prepareToLaunchForum(app);
		Intent started;
		// Other started services are taken off the queue and skipped; only the update service is
		// run.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (UpdateNoticeOSService.class.getName().equals(started.getComponent().getClassName())) {
				Robolectric.buildService(UpdateNoticeOSService.class, started).create().startCommand(0, 1);
				return;
			}
		}
		throw new AssertionError("the launch started no update check");
	}

	/** The notifications posted once the broadcast had time to reach the main thread. */
	private List<Notification> waitForNotifications() throws InterruptedException {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Up to 30 rounds of 100 ms, about three seconds, ending at the first posted notification;
		// when no update exists it waits the full time and then returns the empty list.
		for (int i = 0; i < 30 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(manager).getAllNotifications();
	}
}
