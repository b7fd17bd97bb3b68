/*
 * Publishes polls through PublishPollTopicActivity against the shared ForumServer, checking both
 * the screen's own refusals and what the server stores. Each test logs in as alice with location
 * off and opens the screen with or without a board. It fills the title and option rows, which are
 * found by resource name through MCResource, then taps publish and settles. Stored rows are read
 * from the server's Store inside blocks synchronized on the store, because the server runs
 * alongside the test. The last test works through a table of bad inputs before publishing the
 * corrected poll.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.topic.detail.activity.PostsDetail1ListActivity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.start.StartApp;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.ForumServer;
import stubserver.Store;

/** Publishing a poll from a board's publish menu (PublishPollTopicActivity) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PublishPollTest {

	private Application app;
	/**
	 * The server's live data; rows from earlier runs remain, so titles carry a nanoTime suffix to
	 * stay findable.
	 */
	private Store store;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		store = ForumServer.startShared().store;
		UserServiceImpl users = new UserServiceImpl(app);
		users.loginUser("alice", "alice123");
		// the user's location setting off: a publish is sent at once, not after a fix
		SharedPreferencesDB.getInstance(app).setLocationFlag(users.getLoginUserId(), false);
	}

	@Test
	public void pollWithThreeOptionsIsPublishedAndShowsInTheTopic() throws Exception {
		Activity poll = open(2L);
		assertEquals("New poll", text(poll, "mc_forum_public_label_text"));
		// nanoTime modulo 10^6 keeps the title short while still making it unique enough for
		// store.find.
		String title = "Colour " + System.nanoTime() % 1000000;
		this.<EditText>find(poll, "mc_forum_title_edit").setText(title);
		// The screen starts with two rows; one add makes room for the three options filled next.
		find(poll, "mc_froum_add_btn").performClick();
		fill(poll, "Red", "Green", "Blue");
		this.<EditText>find(poll, "mc_forum_poll_count_edt").setText("2");
		this.<EditText>find(poll, "mc_forum_poll_deatime_edt").setText("7");
		find(poll, "mc_forum_public_btn").performClick();
		// settle's result must be null, as it must be after each open, meaning the publish
		// finished without error.
		assertNull(StartApp.settle(app));
		assertEquals(string("mc_forum_publish_succ"), ShadowToast.getTextOfLatestToast());
		assertTrue(poll.isFinishing());

		Map<String, Object> topic;
		Map<String, Object> stored;
		synchronized (store) {
			topic = store.find("topics", "title", title);
			// Both lookups run in one synchronized block, so the topic and its poll are read
			// together.
			stored = store.find("polls", "topic_id", topic.get("id"));
		}
		assertEquals(2L, Store.num(stored, "max_choices"));
		// The deadline is in epoch milliseconds. Integer division by a day gives 6, not 7, because
		// time has passed since publishing; 6.99 days truncates to 6.
		long days = (Store.num(stored, "deadline") - System.currentTimeMillis()) / (24L * 3600 * 1000);
		assertEquals(6L, days);

		Activity detail = detail(Store.num(topic, "id"));
		// The count of 2 entered above appears in the poll's title.
		assertEquals("Poll: pick up to 2", text(detail, "mc_forum_poll_title_text"));
		ViewGroup choices = find(detail, "mc_forum_poll_select_layout");
		assertEquals(3, choices.getChildCount());
		// Options are numbered from 1 in the order they were typed.
		assertEquals("1.Red", text(choices.getChildAt(0), "mc_forum_poll_item_text"));
		assertEquals("3.Blue", text(choices.getChildAt(2), "mc_forum_poll_item_text"));
	}

	@Test
	public void optionsAreAddedUpToTwentyAndRemovedDownToTwo() throws Exception {
		Activity poll = open(2L);
		ViewGroup rows = find(poll, "mc_forum_poll_item");
		View addBox = find(poll, "mc_froum_add_box");
		assertEquals(2, rows.getChildCount());
		// With only two rows the delete icon is invisible, so the list never offers to drop below
		// two.
		assertEquals(View.INVISIBLE, delete(rows, 0).getVisibility());

		// 18 adds on top of the first 2 rows reach the limit of 20, where the add box is removed
		// from the layout.
		for (int i = 0; i < 18; i++) {
			find(poll, "mc_froum_add_btn").performClick();
		}
		assertEquals(20, rows.getChildCount());
		assertEquals(View.GONE, addBox.getVisibility());
		assertEquals("20", text(rows.getChildAt(19), "mc_forum_publish_vote_num_text"));
		assertEquals(View.VISIBLE, delete(rows, 0).getVisibility());
		String[] texts = new String[20];
		for (int i = 0; i < 20; i++) {
			texts[i] = "o" + (i + 1);
		}
		fill(poll, texts);

		// Deleting index 4 (o5) renumbers the rows below it: index 4 now holds o6 and shows 5, and
		// with 19 rows the add box returns.
		delete(rows, 4).performClick();
		assertEquals(19, rows.getChildCount());
		assertEquals(View.VISIBLE, addBox.getVisibility());
		assertEquals("5", text(rows.getChildAt(4), "mc_forum_publish_vote_num_text"));
		assertEquals("o6", option(rows, 4).getText().toString());

		// Deletes from the top until two rows remain: 17 of the 19 go, leaving o19 and o20.
		while (rows.getChildCount() > 2) {
			delete(rows, 0).performClick();
		}
		assertEquals("1", text(rows.getChildAt(0), "mc_forum_publish_vote_num_text"));
		assertEquals("o19", option(rows, 0).getText().toString());
		assertEquals(View.INVISIBLE, delete(rows, 0).getVisibility());
		assertEquals(View.INVISIBLE, delete(rows, 1).getVisibility());
		// performClick fires even on an invisible view, so this checks that the screen itself
		// refuses to go below two rows.
		delete(rows, 0).performClick();
		assertEquals(2, rows.getChildCount());
	}

	@Test
	public void eachRefusalShowsItsMessageAndTheCorrectedPollIsPublished() throws Exception {
		// opened outside a board: the board is picked from the list
		Activity poll = open(0L);
		String title = "Refusals " + System.nanoTime() % 1000000;
		this.<EditText>find(poll, "mc_forum_title_edit").setText(title);
		fill(poll, "Yes", "No");
		find(poll, "mc_forum_public_btn").performClick();
		// No board is chosen yet, so publish is refused with the select-board message even though
		// the title and options are filled.
		assertEquals(string("mc_forum_publish_select_board"), ShadowToast.getTextOfLatestToast());
		find(poll, "mc_forum_publish_board_edit").performClick();
		// Tapping the board field loads the board list from the server; settle lets the list
		// arrive before it is searched.
		StartApp.settle(app);
		ListView boards = find(poll, "mc_forum_board_lv");
		View general = row(boards, "General Chat");
		assertNotNull(general);
		general.performClick();
		assertEquals("General Chat", text(poll, "mc_forum_publish_board_edit"));

		EditText count = find(poll, "mc_forum_poll_count_edt");
		EditText deadline = find(poll, "mc_forum_poll_deatime_edt");
		// Rows run in order and each overwrites every field, so each message tests one check.
		// Count 3 with two options is too many. 99999999999 is above int's 2147483647, yet it is
		// still reported as too many rather than as not a number.
		String[][] refused = {
				// count, deadline, first option, second option, message
				{ "one", "", "Yes", "No", "The number of choices must be a number." },
				{ "3", "", "Yes", "No", "Too many choices picked." },
				{ "99999999999", "", "Yes", "No", "Too many choices picked." },
				{ "1", "a week", "Yes", "No", "The number of days must be a number." },
				{ "1", "7", "Yes", "", "Option 2 is empty." },
				{ "1", "7", "Yes, with a very long answer", "No", "An option may be at most 20 characters long." } };
		for (String[] row : refused) {
			count.setText(row[0]);
			deadline.setText(row[1]);
			fill(poll, row[2], row[3]);
			// Counting toasts shows that each tap raises exactly one new message, not just that
			// the latest text matches.
			int shown = ShadowToast.shownToastCount();
			find(poll, "mc_forum_public_btn").performClick();
			StartApp.settle(app);
			assertEquals(shown + 1, ShadowToast.shownToastCount());
			assertEquals(row[4], ShadowToast.getTextOfLatestToast());
			assertFalse(poll.isFinishing());
		}
		// None of the refused taps stored a topic.
		synchronized (store) {
			assertNull(store.find("topics", "title", title));
		}

		// The table's last row left count 1 and deadline 7, so only the options need resetting.
		fill(poll, "Yes", "No");
		find(poll, "mc_forum_public_btn").performClick();
		StartApp.settle(app);
		assertEquals(string("mc_forum_publish_succ"), ShadowToast.getTextOfLatestToast());
		assertTrue(poll.isFinishing());
		synchronized (store) {
			Map<String, Object> topic = store.find("topics", "title", title);
			// The board picked from the list is stored as board 2, and max choices 1 comes from
			// the count the table left behind.
			assertEquals(2L, Store.num(topic, "board_id"));
			assertEquals(1L, Store.num(store.find("polls", "topic_id", topic.get("id")), "max_choices"));
		}
	}

	// ---- the screens

	/** The poll screen as a board's publish menu opens it (board 0: opened outside a board). */
	private Activity open(long boardId) throws Exception {
		Intent intent = new Intent(app, PublishPollTopicActivity.class);
		// Zero or below leaves both extras out, so the screen has to ask for a board.
		if (boardId > 0) {
			intent.putExtra("boardId", boardId);
			intent.putExtra("boardName", "General Chat");
		}
		Activity poll = StartApp.launch(intent);
		assertNull(StartApp.settle(app));
		return poll;
	}

	/** The topic's detail as a topic row opens it, loaded. */
	private Activity detail(long topicId) throws Exception {
		// The extras are the ones a topic row passes; board 2 is the board the poll tests publish
		// into.
		Intent intent = new Intent(app, PostsDetail1ListActivity.class);
		intent.putExtra("boardId", 2L);
		intent.putExtra("boardName", "General Chat");
		intent.putExtra("topicId", topicId);
		intent.putExtra("topicUserId", 2L);
		intent.putExtra("type", 1);
		Activity detail = StartApp.launch(intent);
		assertNull(StartApp.settle(app));
		return detail;
	}

	/** Writes the texts into the first option rows. */
	private void fill(Activity poll, String... texts) {
		ViewGroup rows = find(poll, "mc_forum_poll_item");
		// The rows must already exist; passing more texts than rows makes getChildAt return null
		// and the lookup fail.
		for (int i = 0; i < texts.length; i++) {
			option(rows, i).setText(texts[i]);
		}
	}

	private EditText option(ViewGroup rows, int index) {
		return (EditText) rows.getChildAt(index).findViewById(id("mc_forum_publish_vote_conent_edit"));
	}

	private View delete(ViewGroup rows, int index) {
		return rows.getChildAt(index).findViewById(id("mc_forum_publish_vote_delete_img"));
	}

	private static View row(ListView list, String text) {
		// Only the list's current child views are searched, so the board must be among the rows
		// laid out.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (shows(row, text)) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Depth-first: true at the first TextView whose whole text equals the given text.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T find(Activity activity, String name) {
		return (T) activity.findViewById(id(name));
	}

	private String text(Activity activity, String name) {
		return ((TextView) find(activity, name)).getText().toString();
	}

	private String text(View parent, String name) {
		return ((TextView) parent.findViewById(id(name))).getText().toString();
	}

	/**
	 * Expected messages are read from the app's own strings, so the tests follow any change to
	 * their wording.
	 */
	private String string(String name) {
		return MCResource.getInstance(app).getString(name);
	}

	private int id(String name) {
		return MCResource.getInstance(app).getViewId(name);
	}
}
