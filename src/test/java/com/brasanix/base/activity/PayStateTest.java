/*
 * Checks that the home screen's powered-by line is visible while the store's paid setting is false
 * and hidden once it is true, starting from the launcher each time so the start asks for the
 * setting again.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.start.StartApp;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.ForumServer;
import stubserver.Store;

/** The pay state the start asks: unpaid shows "powered by" on home, paid hides it. */
@RunWith(RobolectricTestRunner.class)
public class PayStateTest {

	private static Store store;

	@BeforeClass
	public static void server() throws Exception {
		store = ForumServer.startShared().store;
	}

	@Test
	public void poweredByShowsUntilTheForumIsPaid() throws Exception {
		// The shared store must begin unpaid, and finally restores the flag so other test classes
		// on the same server still see it unpaid.
		assertEquals(Boolean.FALSE, store.settings.get("paid"));
		assertEquals(View.VISIBLE, poweredByAfterStart());

		store.settings.put("paid", Boolean.TRUE);
		try {
			assertEquals(View.GONE, poweredByAfterStart());
		} finally {
			store.settings.put("paid", Boolean.FALSE);
		}
	}

	/** The visibility of home's "powered by" after a start from the launcher. */
	private int poweredByAfterStart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The splash itself is not kept; only the intent that settle returns matters, and it must
		// lead to HomeActivity.
		StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Intent next = StartApp.settle(app);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		Activity home = StartApp.launch(next);
		StartApp.settle(app);
		return home.findViewById(MCResource.getInstance(app).getViewId("mc_forum_power_by")).getVisibility();
	}
}
