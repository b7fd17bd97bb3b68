package com.brasanix.update.android.os.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.update.android.model.UpdateModel;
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

	private static Store store;
	private Application app;
	private Object latest;
	private final BlockingQueue<Boolean> results = new LinkedBlockingQueue<Boolean>();

	@BeforeClass
	public static void server() throws Exception {
		store = ForumServer.startShared().store;
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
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
	public void newerVersionIsBroadcastWithItsModel() throws Exception {
		store.settings.put("latest_version", "1.2");
		launchUpdateCheck();

		assertEquals(Boolean.TRUE, results.poll(10, TimeUnit.SECONDS));
		Intent notice = waitForNotice();
		UpdateModel model = (UpdateModel) notice.getSerializableExtra("returnUpdateModel");
		assertEquals("1.2", model.getVersion());
		assertEquals(store.settings.get("update_url"), model.getDownloadUrl());
	}

	@Test
	public void sameVersionReportsNone() throws Exception {
		store.settings.put("latest_version", "1.0");
		launchUpdateCheck();

		assertEquals(Boolean.FALSE, results.poll(10, TimeUnit.SECONDS));
		Thread.sleep(1500);
		assertNull(notice());
	}

	/** Runs the update service the launch starts (MCForumHelper.prepareToLaunchForum). */
	private void launchUpdateCheck() {
		MCForumHelper.prepareToLaunchForum(app);
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (UpdateNoticeOSService.class.getName().equals(started.getComponent().getClassName())) {
				Robolectric.buildService(UpdateNoticeOSService.class, started).create().startCommand(0, 1);
				return;
			}
		}
		throw new AssertionError("the launch started no update check");
	}

	private Intent waitForNotice() throws InterruptedException {
		for (int i = 0; i < 50 && notice() == null; i++) {
			Thread.sleep(100);
		}
		return notice();
	}

	/** The update notice broadcast, or null. */
	private Intent notice() {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ((app.getPackageName() + ".forum.service.update.notify").equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}
}
