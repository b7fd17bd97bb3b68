/*
 * Drives the chat room screen between two newly registered users against the shared ForumServer
 * store. Each test launches MsgChatRoomFragmentActivity through open(), types and clicks through
 * send(), and then checks both the rows on screen and the messages table, which sent() reads back.
 * Whoever is signed in at the moment is the sender, and signIn() switches that, so the order of
 * the signIn calls in a test decides who sends what. A receiver only sees a message after beat()
 * has run the heartbeat service until its local count matches, and only then is the receiver's
 * room opened.
 */
package com.brasanix.base.msg.activity;

import static com.brasanix.base.msg.activity.MsgTestSupport.beat;
import static com.brasanix.base.msg.activity.MsgTestSupport.find;
import static com.brasanix.base.msg.activity.MsgTestSupport.idOf;
import static com.brasanix.base.msg.activity.MsgTestSupport.messagesModule;
import static com.brasanix.base.msg.activity.MsgTestSupport.newUser;
import static com.brasanix.base.msg.activity.MsgTestSupport.row;
import static com.brasanix.base.msg.activity.MsgTestSupport.signIn;
import static com.brasanix.base.msg.activity.MsgTestSupport.storeMessage;
import static com.brasanix.base.msg.activity.MsgTestSupport.string;
import static com.brasanix.base.msg.activity.MsgTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.brasanix.base.activity.LoginActivity;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.start.StartApp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import stubserver.ForumServer;
import stubserver.Store;

/** The private chat between two users of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MsgChatRoomTest {

	private Application app;
	private Store store;
	private String alice;
	private String bob;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		store = ForumServer.startShared().store;
		// Clears the message controller singleton, so counts or listeners left by an earlier test
		// in the same process cannot leak into this one.
		MsgTestSupport.freshMessageController();
		bob = newUser(app, "rb");
		// newUser leaves its user signed in, so alice, registered last, is the signed-in user when
		// every test begins.
		alice = newUser(app, "ra");
	}

	@Test
	public void aliceSendsAndBobGetsItByTheHeartBeatAndAnswers() throws Exception {
		// Alice opens the room with bob as partner; the title shows the partner's name, and the
		// block button starts on its add label.
		Activity room = open(bob);
		assertEquals(bob, MsgTestSupport.<TextView>find(room, "mc_forum_msg_chat_room_title_text").getText().toString());
		assertEquals(string(app, "mc_forum_add_black"), MsgTestSupport.<Button>find(room, "mc_forum_black_text").getText().toString());

		// the send held back: the message shows at once, as being sent
		List<Runnable> held = new ArrayList<Runnable>();
		// From here every AsyncTask is queued into held instead of being run, so the send stays in
		// flight and the row's loading spinner can be observed.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		send(room, "Hello Bob");
		shadowOf(Looper.getMainLooper()).idle();
		View mine = row(list(room), "Hello Bob");
		assertEquals(View.VISIBLE, find(mine, "mc_forum_current_user_send_loading").getVisibility());
		// The normal executor is restored before the held task runs, so any task that task starts
		// runs at once instead of being queued too; held.get(0) is taken as the send's task.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		held.get(0).run();
		StartApp.settle(app);
		assertEquals(View.GONE, find(row(list(room), "Hello Bob"), "mc_forum_current_user_send_loading").getVisibility());
		// Exactly one alice-to-bob message reached the store, so the send was neither lost nor
		// doubled.
		assertEquals(1, sent(idOf(store, alice), idOf(store, bob)).size());

		// Bob signs in so that the heartbeat polls for his messages; the wait ends when the local
		// count of alice's messages to bob reaches 1.
		signIn(app, bob);
		final long aliceId = idOf(store, alice);
		final long bobId = idOf(store, bob);
		beat(app, new Callable<Boolean>() {
			public Boolean call() {
				return new HeartMsgServiceImpl(app).getMsgListCount(aliceId, bobId) == 1;
			}
		});
		Activity bobsRoom = open(alice);
		View hers = row(list(bobsRoom), "Hello Bob");
		assertNotNull(find(hers, "mc_forum_chat_user_content_text"));
		// Opening the room reads the message, so the count the beat stored drops from 1 to 0.
		assertEquals(0, new HeartMsgServiceImpl(app).getMsgListCount(aliceId, bobId));

		send(bobsRoom, "Hi Alice");
		StartApp.settle(app);
		assertEquals(1, sent(bobId, aliceId).size());
		List<String> shown = texts(list(bobsRoom));
		// Bob's reply must appear below alice's message, because texts() collects in screen order.
		assertTrue(shown.indexOf("Hello Bob") < shown.indexOf("Hi Alice"));
	}

	@Test
	public void historyShowsTheNewestTenThenOlderOnPullDown() throws Exception {
		final long aliceId = idOf(store, alice);
		final long bobId = idOf(store, bob);
		// Times run from start+1 to start+12, so Note 12 is the newest and the order never depends
		// on clock resolution.
		long start = System.currentTimeMillis();
		for (int i = 1; i <= 12; i++) {
			storeMessage(store, bobId, aliceId, "Note " + i, start + i);
		}
		// Alice is still signed in, so the beat counts bob's twelve notes to her before the room
		// opens.
		beat(app, new Callable<Boolean>() {
			public Boolean call() {
				return new HeartMsgServiceImpl(app).getMsgListCount(bobId, aliceId) == 12;
			}
		});
		Activity room = open(bob);
		PullToRefreshListView list = list(room);
		// Only the newest ten load first, notes 3 to 12, so Note 3 is the earliest shown, at
		// position 1.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("Note 3", ((com.brasanix.forum.android.model.HeartMsgModel) list.getItemAtPosition(1)).getContent());

		// A pull-down fetches the two older notes, giving 12 rows with Note 1 first.
		list.onRefresh();
		StartApp.settle(app);
		assertEquals(12, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("Note 1", ((com.brasanix.forum.android.model.HeartMsgModel) list.getItemAtPosition(1)).getContent());
	}

	@Test
	public void sendRefusedSignedOutEmptyTooLongOrWithNoPartner() throws Exception {
		long aliceId = idOf(store, alice);
		long bobId = idOf(store, bob);
		Activity room = open(bob);
		int before = count(room);

		new UserServiceImpl(app).logout();
		send(room, "Anyone there?");
		// Signed out, a send opens LoginActivity instead of sending anything.
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		signIn(app, alice);

		send(room, "");
		StringBuilder text = new StringBuilder();
		// Builds 201 characters, one over the length the screen accepts, so this send raises the
		// length toast.
		while (text.length() < 201) {
			text.append('x');
		}
		send(room, text.toString());
		assertEquals(string(app, "mc_forum_msg_chat_room_len_error"), ShadowToast.getTextOfLatestToast());
		StartApp.settle(app);
		// Neither the empty send nor the 201-character send added a row or reached the store.
		assertEquals(before, count(room));
		assertEquals(0, sent(aliceId, bobId).size());

		// two hundred is allowed
		send(room, text.substring(1));
		StartApp.settle(app);
		assertEquals(1, sent(aliceId, bobId).size());

		// An intent without chatUserId gives a room with no partner, so a send must show the user
		// error toast and add no row.
		Intent nobody = new Intent(app, MsgChatRoomFragmentActivity.class);
		nobody.putExtra("moduleModel", messagesModule(1));
		Activity empty = StartApp.launch(nobody);
		StartApp.settle(app);
		send(empty, "To whom?");
		assertEquals(string(app, "mc_forum_msg_send_user_error"), ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(empty));
	}

	@Test
	public void bobBlocksAliceWhoseMessageIsRefusedThenUnblocks() throws Exception {
		long aliceId = idOf(store, alice);
		long bobId = idOf(store, bob);
		signIn(app, bob);
		Activity bobsRoom = open(alice);
		// The same Button object is clicked again later, so each label check reads this live view.
		Button black = find(bobsRoom, "mc_forum_black_text");
		black.performClick();
		StartApp.settle(app);
		assertEquals(string(app, "mc_forum_black_user_succ"), ShadowToast.getTextOfLatestToast());
		assertEquals(string(app, "mc_forum_cancel_black"), black.getText().toString());

		signIn(app, alice);
		Activity alicesRoom = open(bob);
		send(alicesRoom, "Let me in");
		StartApp.settle(app);
		// The block makes the server refuse alice's message: the row stays, its spinner is gone
		// and its failure mark is shown.
		assertEquals(0, sent(aliceId, bobId).size());
		View refused = row(list(alicesRoom), "Let me in");
		assertEquals(View.GONE, find(refused, "mc_forum_current_user_send_loading").getVisibility());
		assertEquals(View.VISIBLE, find(refused, "mc_forum_current_user_send_status").getVisibility());

		// Unblocking needs bob signed in again; bobsRoom stays open behind, and its button is
		// reused.
		signIn(app, bob);
		black.performClick();
		StartApp.settle(app);
		assertEquals(string(app, "mc_forum_un_black_user_succ"), ShadowToast.getTextOfLatestToast());
		assertEquals(string(app, "mc_forum_add_black"), black.getText().toString());
		signIn(app, alice);
		send(alicesRoom, "Now?");
		StartApp.settle(app);
		// After the unblock the same room sends successfully, and this row shows no failure mark.
		assertEquals(1, sent(aliceId, bobId).size());
		assertEquals(View.GONE, find(row(list(alicesRoom), "Now?"), "mc_forum_current_user_send_status").getVisibility());
	}

	/** The chat room as a partner row opens it, loaded. */
	private Activity open(String partner) throws Exception {
		// The extras give the partner's id, nickname, an empty icon and blackUserStatus 0; with
		// these the first test sees the add-to-block label.
		Intent intent = new Intent(app, MsgChatRoomFragmentActivity.class);
		intent.putExtra("chatUserId", idOf(store, partner));
		intent.putExtra("chatUserNickname", partner);
		intent.putExtra("chatUserIcon", "");
		intent.putExtra("blackUserStatus", 0);
		intent.putExtra("moduleModel", messagesModule(1));
		Activity room = StartApp.launch(intent);
		// settle lets the room's first load finish before the caller reads its list.
		StartApp.settle(app);
		return room;
	}

	private void send(Activity room, String text) {
		MsgTestSupport.<EditText>find(room, "mc_forum_msg_chat_room_edit").setText(text);
		find(room, "mc_forum_msg_chat_room_btn").performClick();
	}

	private PullToRefreshListView list(Activity room) {
		return find(room, "mc_forum_chat_room_listview");
	}

	private int count(Activity room) {
		PullToRefreshListView list = list(room);
		// The adapter also counts header and footer views, so these are subtracted to leave only
		// message rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The messages the stand-in kept from one user to the other. */
	private List<Map<String, Object>> sent(long fromId, long toId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		// Reads the store under its lock, like every other store access in these tests.
		synchronized (store) {
			for (Map<String, Object> msg : store.where("messages", "from_id", fromId)) {
				// where() filters on the sender only, so the receiver is matched here.
				if (Store.num(msg, "to_id") == toId) {
					out.add(msg);
				}
			}
		}
		return out;
	}
}
