/*
 * Seeds the shared ForumServer store with a new account that follows two users, plus a topic with
 * one reply, and logs that account in. It then opens the topic's detail screen and goes from its
 * reply bar to the mention picker. The picker's rows are flattened to text and must list the
 * followed users, a separator row, then the users in the topic. Picking a row closes the picker
 * and writes the mention into the detail screen's reply field. row, text and texts build store
 * rows and read views as strings.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.topic.detail.activity.PostsDetail1ListActivity;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.start.StartApp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.ForumServer;
import stubserver.Store;

/** The @ picker opened from a topic's reply bar: the people followed, then the people in the topic. */
@RunWith(RobolectricTestRunner.class)
public class MentionPickerTest {

	@Test
	public void friendsThenTopicUsersAndPickingInsertsTheName() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Store store = ForumServer.startShared().store;
		// A nanoTime suffix keeps the user name unique on the shared server across tests and
		// reruns.
		String name = "mira" + System.nanoTime();
		long topicId;
		// The inserts hold the store's monitor, so any reader that also synchronizes on the store
		// never sees half of the seed.
		synchronized (store) {
			long me = Store.num(store.insert("users", row("name", name, "password", "mira1234",
					"nickname", "Mira", "email", name + "@forum.test")), "id");
			store.insert("follows", row("user_id", me, "target_id", 1L));
			store.insert("follows", row("user_id", me, "target_id", 2L));
			// The topic is written by user 3 and replied to by user 2, a user this account also
			// follows, so that user appears in both groups of the picker.
			topicId = Store.num(store.insert("topics", row("board_id", 2L, "user_id", 3L, "title", "Mention test " + name,
					"content", text("Who is here?"), "create_date", System.currentTimeMillis(),
					"last_reply_date", System.currentTimeMillis(), "hits", 0L, "essence", 0L, "top", 0L,
					"status", 1L, "type_id", 0L)), "id");
			store.insert("posts", row("topic_id", topicId, "user_id", 2L, "content", text("Me!"),
					"create_date", System.currentTimeMillis(), "quote_id", 0L));
		}
		new UserServiceImpl(app).loginUser(name, "mira1234");

		Intent intent = new Intent(app, PostsDetail1ListActivity.class);
		intent.putExtra("boardId", 2L);
		intent.putExtra("topicId", topicId);
		intent.putExtra("topicUserId", 3L);
		Activity detail = StartApp.launch(intent);
		StartApp.settle(app);
		find(detail, "mc_forum_take_more").performClick();
		find(detail, "mc_forum_friend").performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MentionFriendActivity.class.getName(), next.getComponent().getClassName());

		Activity picker = StartApp.launch(next);
		StartApp.settle(app);
		ListView list = find(picker, "mc_forum_mention_friend_list");
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(texts(list.getChildAt(i)));
		}
		// Index 2 is the separator row; the followed users come before it and the topic's users
		// after it.
		assertEquals("[Admin, Alice, People in this topic, Bob, Alice]", rows.toString());
		assertEquals(View.GONE, find(picker, "mc_forum_no_mention_friend_Text").getVisibility());
		assertFalse("the separator cannot be picked", list.getAdapter().isEnabled(2));

		// Index 3 is the first topic user after the separator; picking it writes "@", the nickname
		// and a space into the reply field.
		list.performItemClick(list.getChildAt(3), 3, 3);
		assertTrue(picker.isFinishing());
		assertEquals("@Bob ", ((EditText) find(detail, "mc_forum_reply_edit")).getText().toString());
	}

	/**
	 * Arguments alternate key and value, and LinkedHashMap keeps them in insertion order; an odd
	 * count throws on pairs[i + 1].
	 */
	private static Map<String, Object> row(Object... pairs) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put((String) pairs[i], pairs[i + 1]);
		}
		return row;
	}

	/**
	 * Content is a list holding one entry of type 0 with the text, the shape this seed gives
	 * topics and posts.
	 */
	private static List<Object> text(String text) {
		List<Object> content = new ArrayList<Object>();
		content.add(row("type", 0L, "text", text));
		return content;
	}

	/**
	 * A TextView returns its own text, and a ViewGroup concatenates its children depth-first; any
	 * other view gives an empty string.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(Activity activity, String id) {
		return (T) activity.findViewById(MCResource.getInstance(activity).getViewId(id));
	}
}
