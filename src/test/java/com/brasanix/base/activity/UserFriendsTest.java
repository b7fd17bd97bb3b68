/*
 * Checks the fans, following and recommended lists of UserFriendsActivity against a shared
 * ForumServer whose store the tests write and read directly. setUp creates three fresh users named
 * from a nanoTime tag, links them with follow rows and signs the first one in. open launches the
 * screen with a friendType, settles the load and lays out the window so the list's children exist.
 * rows, names and row then find list items by their name view. The store is locked while it is
 * changed or searched, because the server's threads use the same object.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.msg.activity.MsgChatRoomFragmentActivity;
import com.brasanix.base.person.activity.UserHomeActivity;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.start.StartApp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.ForumServer;
import stubserver.Store;

/** Fans, following and recommended people, as the user home's boxes and the plaza open them. */
@RunWith(RobolectricTestRunner.class)
public class UserFriendsTest {

	private Application app;
	private MCResource resource;
	private Store store;
	private String tag;
	/**
	 * Store ids of the signed-in user and its two fans; the signed-in user follows fan1 back but
	 * not fan2.
	 */
	private long me;
	private long fan1;
	private long fan2;

	/** A signed-in user of its own with two fans, the first of whom it follows back. */
	@Before
	public void setUp() throws Exception {
		store = ForumServer.startShared().store;
		app = RuntimeEnvironment.getApplication();
		resource = MCResource.getInstance(app);
		// A unique prefix per test, so names can be matched in the lists without clearing the
		// shared store.
		tag = "f" + System.nanoTime();
		synchronized (store) {
			me = user(tag);
			fan1 = user(tag + "a");
			fan2 = user(tag + "b");
			follow(fan1, me);
			follow(fan2, me);
			// Only this back-follow exists, so fan1's row starts with Unfollow and fan2's with the
			// follow action.
			follow(me, fan1);
		}
		// The password matches the one user() stores for every account it creates.
		new UserServiceImpl(app).loginUser(tag, "secret1");
	}

	@Test
	public void fansListFollowsAndUnfollowsFromARow() throws Exception {
		Activity fans = open(1, me);
		assertEquals("Fans", text(fans.findViewById(resource.getViewId("mc_forum_title_text"))));
		assertEquals(List.of(tag + "a", tag + "b"), names(fans));
		assertEquals("Unfollow", text(row(fans, tag + "a").findViewById(resource.getViewId("mc_forum_follow_user_btn"))));

		// Tapping fan2's button adds a follows row and flips the label to Unfollow; a second tap
		// removes the row again.
		click(row(fans, tag + "b"), "mc_forum_follow_user_btn");
		assertEquals("You now follow this user.", ShadowToast.getTextOfLatestToast());
		assertTrue(follows(me, fan2));
		assertEquals("Unfollow", text(row(fans, tag + "b").findViewById(resource.getViewId("mc_forum_follow_user_btn"))));
		click(row(fans, tag + "b"), "mc_forum_follow_user_btn");
		assertEquals("You no longer follow this user.", ShadowToast.getTextOfLatestToast());
		assertFalse(follows(me, fan2));

		// The row's other views start activities: the chat button passes chatUserId and the icon
		// passes userId, both set to the row's user.
		Intent chat = click(row(fans, tag + "a"), "mc_forum_black_user_btn");
		assertEquals(MsgChatRoomFragmentActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(fan1, chat.getLongExtra("chatUserId", 0));
		Intent home = click(row(fans, tag + "a"), "mc_forum_user_icon_img");
		assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(fan1, home.getLongExtra("userId", 0));
	}

	@Test
	public void followingAndRecommendedLists() throws Exception {
		Activity following = open(2, me);
		assertEquals("Following", text(following.findViewById(resource.getViewId("mc_forum_title_text"))));
		assertEquals(List.of(tag + "a"), names(following));

		// Type 3 takes no user id; the recommended list includes fan2 but leaves out the signed-in
		// user and fan1, whom it already follows.
		Activity recommended = open(3, 0);
		List<String> names = names(recommended);
		assertTrue(names.toString(), names.contains(tag + "b"));
		assertFalse(names.contains(tag + "a"));
		assertFalse(names.contains(tag));
	}

	@Test
	public void yourselfCannotBeFollowedAndAnEmptyListSaysSo() throws Exception {
		Activity fans = open(1, fan1);
		assertEquals(List.of(tag), names(fans));
		// On fan1's fan list the only row is the signed-in user, and following yourself starts
		// nothing: settle returns null and a toast explains why.
		assertNull(click(row(fans, tag), "mc_forum_follow_user_btn"));
		assertEquals(resource.getString("mc_forum_no_myselft"), ShadowToast.getTextOfLatestToast());

		// fan2 has no fans, so the empty list is announced with a toast.
		open(1, fan2);
		assertEquals(resource.getString("mc_forum_no_follow_user"), ShadowToast.getTextOfLatestToast());
	}

	private long user(String name) {
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("name", name);
		user.put("password", "secret1");
		user.put("nickname", name);
		user.put("gender", 1);
		user.put("credits", 1000000L + System.nanoTime() % 1000);
		// insert returns the stored row, and its generated id is read back as a long.
		return Store.num(store.insert("users", user), "id");
	}

	private void follow(long userId, long targetId) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("user_id", userId);
		row.put("target_id", targetId);
		// Appends straight to the table without insert; the caller holds the store lock.
		store.table("follows").add(row);
	}

	private boolean follows(long userId, long targetId) {
		synchronized (store) {
			for (Map<String, Object> row : store.where("follows", "user_id", userId)) {
				if (Store.num(row, "target_id") == targetId) {
					return true;
				}
			}
			return false;
		}
	}

	private Activity open(int friendType, long userId) throws Exception {
		Intent intent = new Intent(app, UserFriendsActivity.class).putExtra("friendType", friendType);
		// Zero means the userId extra is left out, as the recommended list is opened.
		if (userId > 0) {
			intent.putExtra("userId", userId);
		}
		Activity activity = StartApp.launch(intent);
		StartApp.settle(app);
		layout(activity);
		return activity;
	}

	/**
	 * Measures and lays out the window at 480 by 4000 pixels so the list builds row views for its
	 * items, since the test drives no layout pass otherwise.
	 */
	private static void layout(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 4000);
	}

	private Intent click(View row, String id) throws Exception {
		row.findViewById(resource.getViewId(id)).performClick();
		// settle returns the intent the click started, or null when it started none.
		return StartApp.settle(app);
	}

	/** The names of the rows shown, in order. */
	private List<String> names(Activity activity) {
		List<String> out = new ArrayList<String>();
		for (View row : rows(activity)) {
			out.add(text(row.findViewById(resource.getViewId("mc_forum_user_name_text"))));
		}
		return out;
	}

	private View row(Activity activity, String name) {
		for (View row : rows(activity)) {
			if (name.equals(text(row.findViewById(resource.getViewId("mc_forum_user_name_text"))))) {
				return row;
			}
		}
		// A failed lookup lists the names that were shown, so the failure message says what the
		// list held.
		throw new AssertionError(name + " not in " + names(activity));
	}

	private List<View> rows(Activity activity) {
		ViewGroup list = (ViewGroup) activity.findViewById(resource.getViewId("mc_forum_lv"));
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			// Keeps only children that hold a name view, skipping any other row in the list.
			if (child.findViewById(resource.getViewId("mc_forum_user_name_text")) != null) {
				out.add(child);
			}
		}
		return out;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
