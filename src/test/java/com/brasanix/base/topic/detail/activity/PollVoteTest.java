/*
 * Votes in the single-choice poll on topic 4 from its detail screen and checks both the drawn
 * views and the vote counts held in the shared ForumServer store. Each test logs a user in, takes
 * the poll's total with votes(), opens the screen with open(), clicks choice boxes and the submit
 * button, then calls StartApp.settle so queued work ends before any assertion. Views are looked up
 * by resource name through MCResource, and choice() picks one poll row by its position in the
 * select layout.
 */
package com.brasanix.base.topic.detail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.db.PollPostsDBUtil;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.start.StartApp;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.ForumServer;

/** Voting in the seeded poll (topic 4, one choice allowed) from the topic's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class PollVoteTest {

	/**
	 * Started once for the class and shared, so vote counts left by earlier tests stay in the
	 * store; the tests compare against a total taken at their start rather than fixed numbers.
	 */
	private static ForumServer server;
	private Application app;

	@BeforeClass
	public static void server() throws Exception {
		server = ForumServer.startShared();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void aVoteShowsTheResultsAndIsRememberedForADay() throws Exception {
		// Logs in before the screen opens, so the detail loads for this account.
		new UserServiceImpl(app).loginUser("alice", "alice123");
		long votesBefore = votes();
		Activity detail = open();
		assertEquals("Poll: pick up to 1", text(detail, "mc_forum_poll_title_text"));
		assertEquals("3.Autumn", text(choice(detail, 2), "mc_forum_poll_item_text"));
		// Before any vote the per-choice result box is hidden; index 2 is the third row,
		// "3.Autumn".
		assertFalse(view(choice(detail, 2), "mc_froum_poll_result_box").isShown());

		view(choice(detail, 2), "mc_froum_select_box").performClick();
		view(detail, "mc_froum_poll_submit_btn").performClick();
		// Lets the vote request reach the server and the screen redraw before the counts and views
		// are checked.
		StartApp.settle(app);

		assertEquals(votesBefore + 1, votes());
		assertFalse(view(detail, "mc_froum_poll_submit_btn").isShown());
		assertTrue(view(choice(detail, 2), "mc_froum_poll_result_box").isShown());
		// The expected text is computed from the server's counts after the vote; with 3, 1 and 4
		// votes, index 2 gives round(4 * 100.0 / 8) = 50, so "50%".
		assertEquals(percent(2), text(choice(detail, 2), "mc_forum_vote_rs_text"));
		// The stored value for (4, 2) less the current time must lie in (82,800,000, 86,400,000]
		// ms, that is more than 23 hours and at most 24.
		long remembered = PollPostsDBUtil.getInstance(app).getposts(4, 2) - System.currentTimeMillis();
		assertTrue(remembered > 23 * 3600 * 1000L && remembered <= 24 * 3600 * 1000L);

		// A freshly launched screen must still hide submit and show results, even on choice 0,
		// which was never clicked, so the state comes from what was stored.
		Activity again = open();
		assertFalse(view(again, "mc_froum_poll_submit_btn").isShown());
		assertTrue(view(choice(again, 0), "mc_froum_poll_result_box").isShown());
	}

	@Test
	public void nothingPickedAndTooManyPickedAreRefused() throws Exception {
		new UserServiceImpl(app).loginUser("bob", "bob12345");
		long votesBefore = votes();
		Activity detail = open();
		// Submitting with nothing checked must raise a toast and send no vote.
		view(detail, "mc_froum_poll_submit_btn").performClick();
		StartApp.settle(app);
		assertEquals("Pick a choice first.", ShadowToast.getTextOfLatestToast());

		// Two boxes checked on a poll allowing one is refused too; the total stays put, submit
		// stays visible and nothing is stored for (4, 3).
		view(choice(detail, 0), "mc_froum_select_box").performClick();
		view(choice(detail, 1), "mc_froum_select_box").performClick();
		view(detail, "mc_froum_poll_submit_btn").performClick();
		StartApp.settle(app);
		assertEquals("Pick at most 1.", ShadowToast.getTextOfLatestToast());
		assertEquals(votesBefore, votes());
		assertTrue(view(detail, "mc_froum_poll_submit_btn").isShown());
		assertEquals(0, PollPostsDBUtil.getInstance(app).getposts(4, 3));
	}

	/** The detail of the poll topic, as its row in the topic list opens it. */
	private Activity open() throws Exception {
		Intent intent = new Intent(app, PostsDetail1ListActivity.class);
		intent.putExtra("boardId", 2L);
		intent.putExtra("boardName", "General Chat");
		intent.putExtra("topicId", 4L);
		intent.putExtra("topicUserId", 3L);
		intent.putExtra("type", 1);
		Activity detail = StartApp.launch(intent);
		// Waits for the detail's first load so its poll views exist when the caller reads them.
		StartApp.settle(app);
		return detail;
	}

	@SuppressWarnings("unchecked")
	private long votes() {
		long sum = 0;
		// Sums the votes field of every item in the poll row for topic 4; each item must be a map
		// with a numeric votes value.
		for (Object item : (List<Object>) server.store.find("polls", "topic_id", 4L).get("items")) {
			sum += ((Number) ((Map<String, Object>) item).get("votes")).longValue();
		}
		return sum;
	}

	/** The share of the votes the choice at this place has now, as the server words it. */
	@SuppressWarnings("unchecked")
	private String percent(int index) {
		List<Object> items = (List<Object>) server.store.find("polls", "topic_id", 4L).get("items");
		long mine = ((Number) ((Map<String, Object>) items.get(index)).get("votes")).longValue();
		// Called only after a vote, so the total is at least 1 and the division has a real
		// divisor.
		return Math.round(mine * 100.0 / votes()) + "%";
	}

	private View choice(Activity detail, int index) {
		// The index is zero-based and counts the children of the select layout, one per choice.
		return ((ViewGroup) view(detail, "mc_forum_poll_select_layout")).getChildAt(index);
	}

	private View view(Activity activity, String name) {
		return activity.findViewById(MCResource.getInstance(app).getViewId(name));
	}

	private View view(View parent, String name) {
		return parent.findViewById(MCResource.getInstance(app).getViewId(name));
	}

	private String text(Activity activity, String name) {
		return ((TextView) view(activity, name)).getText().toString();
	}

	private String text(View parent, String name) {
		return ((TextView) view(parent, name)).getText().toString();
	}
}
