/*
 * Exercises UserHomeActivity against the shared store. setUp inserts and signs in a user of its
 * own, and each test opens a home by userId, reads its texts and clicks views through click(),
 * which settles and returns the intent that was started. Expected counts and follow or block state
 * are read from the store tables under the store's lock, so the screen is compared with what the
 * server holds. ALICE and BOB are users already in the store, while the test's own user means each
 * test starts with follows, blocks and favourites of its own.
 */
package com.brasanix.base.person.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.brasanix.base.activity.ImageViewerFragmentActivity;
import com.brasanix.base.activity.ReportActivity;
import com.brasanix.base.activity.UserFriendsActivity;
import com.brasanix.base.activity.UserMyInfoActivity;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.msg.activity.MsgChatRoomFragmentActivity;
import com.brasanix.base.topic.list.activity.UserTopicListActivity;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.start.StartApp;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import stubserver.ForumServer;
import stubserver.Store;

/** A user home as an avatar opens it: the profile, follow, block, report, message and the boxes. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeTest {

	/**
	 * Ids of users already present in the store, shown as Alice and Bob in the tests.
	 */
	private static final long ALICE = 2;
	private static final long BOB = 3;

	private Application app;
	private MCResource resource;
	private Store store;
	private long me;

	/** Signs in a user of its own, with an avatar. */
	@Before
	public void setUp() throws Exception {
		store = ForumServer.startShared().store;
		app = RuntimeEnvironment.getApplication();
		resource = MCResource.getInstance(app);
		// A new name for each test, so that me starts with no follows, blocks or favourites.
		String name = "home" + System.nanoTime();
		synchronized (store) {
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			user.put("name", name);
			user.put("password", "secret1");
			user.put("nickname", name);
			user.put("gender", 2);
			user.put("icon", "upload/" + name + "_xgsize.png");
			user.put("credits", 7);
			user.put("level", 2);
			// insert returns the row with its new id, which becomes me.
			me = Store.num(store.insert("users", user), "id");
		}
		// Signs in through the service so that the app's session belongs to this user.
		new UserServiceImpl(app).loginUser(name, "secret1");
	}

	@Test
	public void anotherUsersProfileShowsTheSeededCountsAndOpensTheLists() throws Exception {
		Activity home = open(ALICE);
		assertEquals("Alice", text(home, "mc_forum_user_name"));
		assertEquals("Female", text(home, "mc_forum_user_gender"));
		assertEquals("Credits: 340", text(home, "mc_froum_user_credits"));
		// Expected counts are computed from the store under its lock, which count() requires, and
		// compared as strings.
		synchronized (store) {
			assertEquals(count("topics", "user_id", ALICE), text(home, "mc_forum_user_topic_num_text"));
			assertEquals(count("posts", "user_id", ALICE), text(home, "mc_forum_user_reply_num_text"));
			assertEquals(count("follows", "user_id", ALICE), text(home, "mc_forum_follow_text"));
			assertEquals(count("follows", "target_id", ALICE), text(home, "mc_forum_user_fan_num_text"));
			assertEquals(count("photos", "user_id", ALICE), text(home, "mc_forum_user_photo_num_text"));
		}
		assertEquals("Alice's latest topics", text(home, "mc_forum_topic_type_text"));
		assertEquals("Message", text(home, "mc_forum_user_msg_btn"));
		assertEquals("Follow", text(home, "mc_forum_user_recommend_btn"));
		assertEquals(View.VISIBLE, view(home, "mc_forum_more_btn").getVisibility());

		Intent fans = click(home, "mc_forum_fan_box");
		assertEquals(UserFriendsActivity.class.getName(), fans.getComponent().getClassName());
		// The fans and follow boxes open the same list screen and differ only in friendType, 1 and
		// 2; the topic and reply boxes likewise differ only in replyTopic, 1 and 0.
		assertEquals(1, fans.getIntExtra("friendType", 0));
		assertEquals(ALICE, fans.getLongExtra("userId", 0));
		assertEquals(2, click(home, "mc_forum_follow_box").getIntExtra("friendType", 0));
		Intent topics = click(home, "mc_forum_user_topic_box");
		assertEquals(UserTopicListActivity.class.getName(), topics.getComponent().getClassName());
		assertEquals(1, topics.getIntExtra("replyTopic", -1));
		assertEquals(0, click(home, "mc_forum_user_reply_box").getIntExtra("replyTopic", -1));
		Intent photos = click(home, "mc_forum_user_photo_box");
		assertEquals(UserPhotosActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(ALICE, photos.getLongExtra("userId", 0));
		Intent chat = click(home, "mc_forum_user_msg_btn");
		assertEquals(MsgChatRoomFragmentActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(ALICE, chat.getLongExtra("chatUserId", 0));
		// no avatar: nothing to view
		view(home, "mc_forum_user_icon").performClick();
		// No intent may have been started.
		assertNull(shadowOf(app).getNextStartedActivity());

		// The report link only becomes visible after more is clicked.
		click(home, "mc_forum_more_btn");
		assertEquals(View.VISIBLE, view(home, "mc_forum_black_report_box").getVisibility());
		Intent report = click(home, "mc_forum_report_text");
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(3, report.getIntExtra("reportType", 0));
		assertEquals(ALICE, report.getLongExtra("oid", 0));
	}

	@Test
	public void ownPageOffersMessagesRecommendedPeopleAndMyInfo() throws Exception {
		String favourite;
		synchronized (store) {
			// A favourite for topic 1 is added straight to the table, and the expected title comes
			// from the same store.
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("user_id", me);
			row.put("topic_id", 1);
			store.table("favorites").add(row);
			favourite = Store.text(store.find("topics", "id", 1), "title");
		}
		// Id 0 opens the signed-in user's own page.
		Activity home = open(0);
		assertEquals("My favourites", text(home, "mc_forum_topic_type_text"));
		// The first row of the topic box must show that favourite's title.
		assertEquals(favourite, text(((ViewGroup) view(home, "mc_forum_user_topic_list_box")).getChildAt(0)
				.findViewById(resource.getViewId("mc_forum_topic_title"))));
		assertEquals("Messages", text(home, "mc_forum_user_msg_btn"));
		assertEquals("Recommended people", text(home, "mc_forum_user_recommend_btn"));
		assertEquals("Credits: 7", text(home, "mc_froum_user_credits"));
		// The own page hides the more button, so it offers no block or report.
		assertEquals(View.GONE, view(home, "mc_forum_more_btn").getVisibility());
		Intent recommended = click(home, "mc_forum_user_recommend_btn");
		assertEquals(UserFriendsActivity.class.getName(), recommended.getComponent().getClassName());
		assertEquals(3, recommended.getIntExtra("friendType", 0));
		assertEquals(UserMyInfoActivity.class.getName(),
				click(home, "mc_forum_user_icon").getComponent().getClassName());
	}

	@Test
	public void followThenUnfollowReachTheServer() throws Exception {
		Activity home = open(ALICE);
		// Each click reaches the server: follows() checks the store, not only the label.
		click(home, "mc_forum_user_recommend_btn");
		assertEquals("You now follow this user.", ShadowToast.getTextOfLatestToast());
		assertEquals("Unfollow", text(home, "mc_forum_user_recommend_btn"));
		assertTrue(follows(ALICE));

		click(home, "mc_forum_user_recommend_btn");
		assertEquals("You no longer follow this user.", ShadowToast.getTextOfLatestToast());
		assertEquals("Follow", text(home, "mc_forum_user_recommend_btn"));
		assertFalse(follows(ALICE));
	}

	/** singleTop: a followed user's page, then a user not followed; its button follows. */
	@Test
	public void newUserIdReloadsWithItsOwnFollowStateAndAvatar() throws Exception {
		// me already follows Alice before any page opens.
		synchronized (store) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("user_id", me);
			row.put("target_id", ALICE);
			store.table("follows").add(row);
		}
		// A controller lets later intents reach the same instance through newIntent, as singleTop
		// does; the page starts as the own page.
		ActivityController<UserHomeActivity> controller = Robolectric.buildActivity(UserHomeActivity.class,
				new Intent(app, UserHomeActivity.class).putExtra("userId", me)).setup();
		Activity home = controller.get();
		StartApp.settle(app);
		controller.newIntent(new Intent(app, UserHomeActivity.class).putExtra("userId", ALICE));
		StartApp.settle(app);
		// Alice's page, loaded into the same activity, picks up the existing follow.
		assertEquals("Unfollow", text(home, "mc_forum_user_recommend_btn"));

		synchronized (store) {
			// Bob gets an avatar in the store before his page is loaded.
			store.find("users", "id", BOB).put("icon", "upload/bob_xgsize.png");
		}
		controller.newIntent(new Intent(app, UserHomeActivity.class).putExtra("userId", BOB));
		StartApp.settle(app);
		assertEquals("Bob", text(home, "mc_forum_user_name"));
		assertEquals("Follow", text(home, "mc_forum_user_recommend_btn"));
		click(home, "mc_forum_user_recommend_btn");
		assertEquals("You now follow this user.", ShadowToast.getTextOfLatestToast());
		assertTrue(follows(BOB));
		// Following Bob leaves the earlier follow of Alice in place.
		assertTrue(follows(ALICE));

		Intent viewer = click(home, "mc_forum_user_icon");
		assertEquals(ImageViewerFragmentActivity.class.getName(), viewer.getComponent().getClassName());
		List<?> images = (List<?>) viewer.getSerializableExtra("richImageList");
		assertEquals(1, images.size());
		// The viewer gets a single image: the icon path with _xgsize replaced by _original under
		// the server's base url, so upload/bob_xgsize.png becomes baseUrl +
		// upload/bob_original.png.
		assertEquals(ForumServer.baseUrl() + "upload/bob_original.png", ((RichImageModel) images.get(0)).getImageUrl());
	}

	@Test
	public void blockingFollowsTheLoadedBlackStatus() throws Exception {
		synchronized (store) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			// The block is in place before loading, so the button's first label comes from the
			// loaded status.
			row.put("user_id", me);
			row.put("target_id", BOB);
			store.table("blocks").add(row);
		}
		Activity home = open(BOB);
		click(home, "mc_forum_more_btn");
		assertEquals("Unblock", text(home, "mc_forum_black_text"));
		click(home, "mc_forum_black_text");
		assertEquals("The user is unblocked.", ShadowToast.getTextOfLatestToast());
		assertFalse(blocks(BOB));
		assertEquals("Block", text(home, "mc_forum_black_text"));

		click(home, "mc_forum_black_text");
		assertEquals("The user is blocked.", ShadowToast.getTextOfLatestToast());
		assertTrue(blocks(BOB));
	}

	@Test
	public void anUnknownUserShowsTheServerErrorAndNothingElse() throws Exception {
		// An id with no user row.
		Activity home = StartApp.launch(new Intent(app, UserHomeActivity.class).putExtra("userId", 999999L));
		StartApp.settle(app);
		assertEquals(resource.getString("mc_forum_user_not_exist"), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(home, "mc_forum_user_name"));
		// Every action is inert: each click returns null, so no screen is started.
		assertNull(click(home, "mc_forum_user_recommend_btn"));
		assertNull(click(home, "mc_forum_user_photo_box"));
		assertNull(click(home, "mc_forum_follow_box"));
		assertNull(click(home, "mc_forum_fan_box"));
	}

	private Activity open(long userId) throws Exception {
		Activity home = StartApp.launch(new Intent(app, UserHomeActivity.class).putExtra("userId", userId));
		// A home that opens another screen while loading fails here.
		assertNull(StartApp.settle(app));
		assertNotNull(text(home, "mc_forum_user_name"));
		return home;
	}

	/** Clicks a view and lets the work end; the screen it opened, or null. */
	private Intent click(Activity activity, String id) throws Exception {
		view(activity, id).performClick();
		return StartApp.settle(app);
	}

	private View view(Activity activity, String id) {
		return activity.findViewById(resource.getViewId(id));
	}

	private String text(Activity activity, String id) {
		return text(view(activity, id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private String count(String table, String field, long id) {
		// Must run under the store lock; the callers hold it.
		return String.valueOf(store.where(table, field, id).size());
	}

	private boolean follows(long target) {
		return has("follows", target);
	}

	private boolean blocks(long target) {
		return has("blocks", target);
	}

	private boolean has(String table, long target) {
		synchronized (store) {
			// Only rows written by me are counted, so follows or blocks made by other users never
			// match.
			for (Map<String, Object> row : store.where(table, "user_id", me)) {
				if (Store.num(row, "target_id") == target) {
					return true;
				}
			}
			return false;
		}
	}
}
