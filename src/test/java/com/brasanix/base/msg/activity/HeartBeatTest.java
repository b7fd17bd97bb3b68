/*
 * Checks what the message poll brings to the screens: the home sign, a notification, counts in the
 * message centre, a line in an open chat, and where push taps lead. Each setUp resets the message
 * controller through MsgTestSupport and makes two new users. A test writes notices or messages
 * straight into the shared store, and MsgTestSupport.beat then runs the poll with a condition it
 * waits on, so the assertions after it see the result of that poll.
 */
package com.brasanix.base.msg.activity;

import static com.brasanix.base.msg.activity.MsgTestSupport.beat;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import com.brasanix.base.activity.HomeActivity;
import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.topic.detail.activity.PostsDetail1ListActivity;
import com.brasanix.forum.android.model.PushMessageModel;
import com.brasanix.forum.android.os.service.HeartMsgOSService;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.start.StartApp;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.ForumServer;
import stubserver.Store;

/** The heart beat: what a poll of the stand-in server brings to the screens. */
@RunWith(RobolectricTestRunner.class)
public class HeartBeatTest {

	private Application app;
	private Store store;
	private String alice;
	private String bob;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		store = ForumServer.startShared().store;
		// Called before the users are made, so each test begins with the controller set up afresh.
		MsgTestSupport.freshMessageController();
		alice = newUser(app, "ha");
		bob = newUser(app, "hb");
	}

	@Test
	public void launchStartsTheBeatWhichRaisesTheHomeSignAndNotifies() throws Exception {
		// The notice is written before home starts, so the first poll already finds an unread @
		// for alice.
		mention(bob, alice);
		TabActivity home = startHome(app);
		// Launching home starts HeartMsgOSService. getNextStartedService takes the oldest
		// started-service intent that has not yet been read.
		Intent heart = shadowOf(app).getNextStartedService();
		assertEquals(HeartMsgOSService.class.getName(), heart.getComponent().getClassName());
		final View sign = find(home, "mc_forum_msg_sign");
		// The sign starts hidden, so showing it below can only come from the poll.
		assertEquals(View.GONE, sign.getVisibility());

		beat(app, new Callable<Boolean>() {
			public Boolean call() {
				return sign.getVisibility() == View.VISIBLE;
			}
		});
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by id 5, the id the poll posts under.
		Notification notification = shadowOf(manager).getNotification(5);
		assertEquals(string(app, "mc_forum_heart_beat_at_title"), notification.extras.getString(Notification.EXTRA_TITLE));
		// a tap opens the messages
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MessageFragmentActivity.class.getName(), tap.getComponent().getClassName());
		Activity centre = StartApp.launch(tap);
		StartApp.settle(app);
		PullToRefreshListView list = find(centre, "mc_forum_lv");
		// The single unread notice shows up as a count of 1 on the mentions row.
		assertTrue(texts(row(list, string(app, "mc_forum_at_me"))).contains("1"));
	}

	@Test
	public void beatsUpdateTheCentreAndStoreMessagesAlsoAfterARestart() throws Exception {
		final long aliceId = idOf(store, alice);
		final long bobId = idOf(store, bob);
		Intent intent = new Intent(app, MessageFragmentActivity.class);
		intent.putExtra("moduleModel", messagesModule(1));
		Activity centre = StartApp.launch(intent);
		StartApp.settle(app);
		final PullToRefreshListView list = find(centre, "mc_forum_lv");
		final String mentions = string(app, "mc_forum_at_me");
		// Before any poll the mentions row holds only its label and no count.
		assertEquals("[" + mentions + "]", texts(row(list, mentions)).toString());

		mention(bob, alice);
		beat(app, new Callable<Boolean>() {
			public Boolean call() {
				return texts(row(list, mentions)).contains("1");
			}
		});

		// the first service was stopped; a new one polls again
		storeMessage(store, aliceId, bobId, "Ping", System.currentTimeMillis());
		beat(app, new Callable<Boolean>() {
			public Boolean call() {
				return row(list, alice) != null;
			}
		});
		// The partner row's count comes from the one stored message.
		assertTrue(texts(row(list, alice)).contains("1"));
		// The polled message is also kept in the app's own store, where the count for the pair is
		// 1.
		assertEquals(1, new HeartMsgServiceImpl(app).getMsgListCount(aliceId, bobId));
	}

	@Test
	public void anOpenChatShowsWhatTheBeatBrings() throws Exception {
		Intent intent = new Intent(app, MsgChatRoomFragmentActivity.class);
		intent.putExtra("chatUserId", idOf(store, alice));
		intent.putExtra("chatUserNickname", alice);
		intent.putExtra("moduleModel", messagesModule(1));
		Activity room = StartApp.launch(intent);
		StartApp.settle(app);
		final PullToRefreshListView list = find(room, "mc_forum_chat_room_listview");

		storeMessage(store, idOf(store, alice), idOf(store, bob), "Are you there?", System.currentTimeMillis());
		beat(app, new Callable<Boolean>() {
			public Boolean call() {
				return row(list, "Are you there?") != null;
			}
		});
	}

	@Test
	public void pushOfTypeOneOpensHomeAndOfTypeTwoTheTopic() throws Exception {
		PushMessageModel push = new PushMessageModel();
		push.setPushType(2);
		push.setTopicId(1);
		// A type 2 push returns no intent here; the topic screen is started instead, and settle
		// returns the intent for it.
		assertNull(MCForumHelper.getForumConfig().setPushMsgIntent(app, push));
		Intent topic = StartApp.settle(app);
		assertEquals(PostsDetail1ListActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(1L, topic.getLongExtra("topicId", 0));

		push.setPushType(1);
		MCForumHelper.getForumConfig().setPushMsgIntent(app, push);
		// A type 1 push leads to HomeActivity.
		assertEquals(HomeActivity.class.getName(), StartApp.settle(app).getComponent().getClassName());
	}

	/** An unread @ notice for the user, as a reply naming him leaves it. */
	private void mention(String user, String by) {
		// read set to 0 marks the notice unread, which is what the poll counts; it points at topic
		// 1 with post id 0.
		Map<String, Object> notice = new LinkedHashMap<String, Object>();
		notice.put("user_id", idOf(store, user));
		notice.put("from_user_id", idOf(store, by));
		notice.put("type", "at");
		notice.put("topic_id", 1L);
		notice.put("post_id", 0L);
		notice.put("create_date", System.currentTimeMillis());
		notice.put("read", 0L);
		synchronized (store) {
			store.insert("notices", notice);
		}
	}
}
