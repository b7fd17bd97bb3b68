/*
 * Tests the message centre against the shared store: the two fixed rows for mentions and replies,
 * one row per chat partner with an unread count, the toasts shown for an empty list and for a
 * rejected token, paging, and count updates. Data is put straight into the store, and open
 * launches MessageFragmentActivity in a chosen list style. rows() counts only data rows, leaving
 * out the list's headers and footers.
 */
package com.brasanix.base.msg.activity;

import static com.brasanix.base.msg.activity.MsgTestSupport.find;
import static com.brasanix.base.msg.activity.MsgTestSupport.idOf;
import static com.brasanix.base.msg.activity.MsgTestSupport.messagesModule;
import static com.brasanix.base.msg.activity.MsgTestSupport.newUser;
import static com.brasanix.base.msg.activity.MsgTestSupport.row;
import static com.brasanix.base.msg.activity.MsgTestSupport.startHome;
import static com.brasanix.base.msg.activity.MsgTestSupport.storeMessage;
import static com.brasanix.base.msg.activity.MsgTestSupport.string;
import static com.brasanix.base.msg.activity.MsgTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;
import com.brasanix.start.StartApp;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.ForumServer;
import stubserver.Store;

/** The message centre (the home screen's messages tab) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

	private Application app;
	private Store store;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		store = ForumServer.startShared().store;
		MsgTestSupport.freshMessageController();
	}

	@Test
	public void messagesTabListsMentionsRepliesAndPartnersWithUnreadCounts() throws Exception {
		String alice = newUser(app, "ca");
		String bob = newUser(app, "cb");
		storeMessage(store, idOf(store, alice), idOf(store, bob), "Hello Bob", System.currentTimeMillis());

		TabActivity home = startHome(app);
		find(home, "mc_forum_nav_msg_img").performClick();
		StartApp.settle(app);
		Activity centre = home.getCurrentActivity();
		assertTrue(centre instanceof MessageFragmentActivity);
		PullToRefreshListView list = find(centre, "mc_forum_lv");
		// The mentions and replies rows are there whatever the data, and each partner gets a row
		// of its own.
		assertNotNull(row(list, string(app, "mc_forum_at_me")));
		assertNotNull(row(list, string(app, "mc_forum_comment")));
		View partner = row(list, alice);
		assertTrue(texts(partner).contains("1"));

		partner.performClick();
		// Clicking a partner starts the chat room with that partner's id and nickname as extras.
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(MsgChatRoomFragmentActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(idOf(store, alice), chat.getLongExtra("chatUserId", 0));
		assertEquals(alice, chat.getStringExtra("chatUserNickname"));
	}

	@Test
	public void noPartnersAndAnErrorEachShowTheirMessage() throws Exception {
		newUser(app, "ce");
		// the second list style: the same rows in its own layouts
		Activity centre = open(2);
		// A user with no partners gets this toast, while the list keeps its two fixed rows.
		assertEquals(string(app, "mc_forum_no_msg_user"), ShadowToast.getTextOfLatestToast());
		PullToRefreshListView list = find(centre, "mc_forum_lv");
		assertEquals(2, rows(list));
		assertNotNull(row(list, string(app, "mc_forum_at_me")));

		// a session the server no longer knows
		SharedPreferencesDB.getInstance(app).setAccessToken("expired");
		// The refresh sends the replaced token, and the server's rejection shows the login-invalid
		// toast.
		list.onRefresh();
		StartApp.settle(app);
		assertEquals(string(app, "mc_forum_login_invalid"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadMoreThenABadgeReachesItsPartnerInTheScrolledList() throws Exception {
		String bob = newUser(app, "cm");
		long bobId = idOf(store, bob);
		long now = System.currentTimeMillis();
		// Twenty-two partners against a page of twenty. Each message is one second older than the
		// one before, so partner 0 is the newest and comes first.
		long[] partners = new long[22];
		for (int i = 0; i < partners.length; i++) {
			partners[i] = newStoreUser("cp" + i + "_" + bob);
			storeMessage(store, partners[i], bobId, "Hi " + i, now - i * 1000L);
		}
		Activity centre = open(1);
		PullToRefreshListView list = find(centre, "mc_forum_lv");
		// Two fixed rows plus the first page of twenty partners.
		assertEquals(2 + 20, rows(list));

		// scrolled to the end, the footer asks for the next page
		list.setSelection(list.getCount() - 2);
		// Idling one second lets the footer's delayed load of the next page run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		StartApp.settle(app);
		assertEquals(2 + 22, rows(list));
		// After the load the list stays scrolled near the end instead of jumping back to the top.
		assertTrue(list.getFirstVisiblePosition() > 3);

		// a new count for a partner in view lands on his row only
		list.layout(0, 0, list.getWidth(), list.getHeight());
		// This picks a partner near the middle of the visible rows; the -3 allows for the rows
		// ahead of partner 0. The assertNotNull below checks that this partner really is in view.
		int shown = list.getFirstVisiblePosition() + list.getChildCount() / 2 - 3;
		String name = "cp" + shown + "_" + bob;
		assertNotNull(row(list, name));
		// 7 is the count to look for; only the row of partners[shown] should show it.
		MessageControllerHelper.getInstance().updateMsgNum(app, 3, 7, partners[shown]);
		shadowOf(Looper.getMainLooper()).idle();
		// Every visible row must show 7 exactly when it belongs to that partner, which proves the
		// badge reached one row only.
		for (int i = 0; i < list.getChildCount(); i++) {
			boolean his = texts(list.getChildAt(i)).contains(name);
			assertEquals(his, texts(list.getChildAt(i)).contains("7"));
		}
	}

	private Activity open(int listStyle) throws Exception {
		Intent intent = new Intent(app, MessageFragmentActivity.class);
		intent.putExtra("moduleModel", messagesModule(listStyle));
		Activity centre = StartApp.launch(intent);
		StartApp.settle(app);
		return centre;
	}

	/**
	 * The id is read back from the same map after the insert, so this relies on insert writing the
	 * new id into it.
	 */
	private long newStoreUser(String name) {
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("name", name);
		user.put("nickname", name);
		user.put("password", "x");
		user.put("icon", "");
		synchronized (store) {
			store.insert("users", user);
		}
		return Store.num(user, "id");
	}

	private static int rows(PullToRefreshListView list) {
		// The adapter's count includes the header and footer views, so they are taken off to leave
		// only the data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
