/*
 * Opens AnnounceActivity with the extras an announcement row of a topic list passes, and checks it
 * against the shared server's announcements. Announcement 1 is expected to exist with the author,
 * title, start time and content asserted here; id 999 is expected to be absent. Each test launches
 * through open, waits with StartApp.settle, and reads views by their resource names through
 * MCResource.
 */
package com.brasanix.base.topic.detail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.util.DateUtil;
import com.brasanix.share.android.activity.MCShareAppActivity;
import com.brasanix.start.StartApp;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.ForumServer;

/** The announcement screen as an announcement row of a topic list opens it. */
@RunWith(RobolectricTestRunner.class)
public class AnnounceTest {

	private Application app;

	@BeforeClass
	public static void server() throws Exception {
		// Starts the shared server once for the class; the application is fetched again for each
		// test.
		ForumServer.startShared();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void showsTheAnnouncementAndSharesIt() throws Exception {
		Activity announce = open(1);
		StartApp.settle(app);
		assertEquals("Announcement", text(announce, "mc_forum_board_name_btn"));
		assertTrue(view(announce, "mc_forum_show_announce_detail_layout").isShown());
		assertEquals("Admin", text(announce, "mc_forum_announce_author_text"));
		assertEquals("Forum rules", text(announce, "mc_forum_announce_title_text"));
		// The expected text is built with the same DateUtil formatting the screen uses, so it
		// matches whatever format that applies.
		assertEquals(DateUtil.getFormatTime(1765670400000L), text(announce, "mc_forum_announce_start_date_text"));
		ListView content = (ListView) view(announce, "mc_forum_anno_content_list");
		// Asks the adapter for its first content row directly, without relying on the list having
		// laid it out.
		View first = content.getAdapter().getView(0, null, content);
		assertEquals("Be kind. No spam.",
				((TextView) first.findViewById(id("mc_forum_topic_info_text"))).getText().toString());

		view(announce, "mc_forum_share_announce_btn").performClick();
		// Reads the next intent started from this activity.
		Intent share = shadowOf(announce).getNextStartedActivity();
		assertEquals(MCShareAppActivity.class.getName(), share.getComponent().getClassName());
		// The shared text is the announcement's own content line.
		assertEquals("Be kind. No spam.", share.getStringExtra("shareContent"));
	}

	@Test
	public void aMissingAnnouncementShowsTheServersMessage() throws Exception {
		Activity announce = open(999);
		StartApp.settle(app);
		// The toast carries the server's own message, not a fixed app string.
		assertEquals("Nothing found.", ShadowToast.getTextOfLatestToast());
		// Without data the detail layout stays hidden.
		assertFalse(view(announce, "mc_forum_show_announce_detail_layout").isShown());
		// with nothing to share, the share button starts nothing
		view(announce, "mc_forum_share_announce_btn").performClick();
		assertNull(shadowOf(announce).getNextStartedActivity());
	}

	private Activity open(long announceId) throws Exception {
		Intent intent = new Intent(app, AnnounceActivity.class);
		intent.putExtra("boardId", 0L);
		intent.putExtra("boardName", "General Chat");
		intent.putExtra("announceId", announceId);
		return StartApp.launch(intent);
	}

	private int id(String name) {
		return MCResource.getInstance(app).getViewId(name);
	}

	private View view(Activity activity, String name) {
		return activity.findViewById(id(name));
	}

	private String text(Activity activity, String name) {
		return ((TextView) view(activity, name)).getText().toString();
	}
}
