/*
 * Robolectric tests drive the user topic list screen against a shared stub forum server. A
 * class-level setup seeds one user with twelve topics, replies in two topics by author 3, and two
 * favourites. Each test opens the list through the same helper the user home calls, waits for
 * loading to settle, and reads row titles and the footer text through the list view's adapter. The
 * type passed to open picks the list: the tests expect 1 to show topics, 0 replies and 2
 * favourites.
 */
package com.brasanix.base.topic.list.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.brasanix.base.activity.helper.ForumInitializeHelper;
import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.topic.list.activity.fragment.UserTopicListFragment;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.start.StartApp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.ForumServer;
import stubserver.Store;

/** A user's topics, replies and own favourites, opened as the user home opens them. */
@RunWith(RobolectricTestRunner.class)
public class UserTopicListTest {

	private static long userId;
	/**
	 * Id of "Lister topic 1", which the seeding also favourites.
	 */
	private static long firstTopicId;

	private Application app;
	private MCResource resource;

	/**
	 * A user of its own with 12 topics (more than a page of 10), replies in two topics of another
	 * user and two favourites.
	 */
	@BeforeClass
	public static void server() throws Exception {
		Store store = ForumServer.startShared().store;
		// Holds the shared store's monitor while seeding, so any other code that synchronizes on
		// the same store never sees the rows half written.
		synchronized (store) {
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			user.put("name", "lister");
			user.put("password", "lister123");
			user.put("nickname", "Lister");
			user.put("email", "lister@forum.test");
			userId = Store.num(store.insert("users", user), "id");
			long now = System.currentTimeMillis();
			// Dates run from now+1 to now+12, so topic 12 is newest; with a page of 10 the first
			// page holds topics 12 to 3 and the second holds 2 and 1.
			for (int i = 1; i <= 12; i++) {
				long id = topic(store, userId, "Lister topic " + i, now + i);
				if (i == 1) {
					firstTopicId = id;
				}
			}
			// Both topics of author 3 are dated now, older than every Lister topic.
			long tents = topic(store, 3, "Which tent for the hills?", now);
			long maps = topic(store, 3, "Paper maps or phone maps?", now);
			// The maps reply is later (now+200 against now+100), which is why the replies test
			// expects the maps topic first.
			reply(store, tents, now + 100);
			reply(store, maps, now + 200);
			// The favourites test expects Lister topic 1 before the maps topic, the reverse of the
			// order the rows are added here.
			favorite(store, maps);
			favorite(store, firstTopicId);
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		resource = MCResource.getInstance(app);
		ForumInitializeHelper.getInstance().init(app, null);
		// Runs pending background and main-thread work so the helper's init has finished before a
		// test opens the list.
		StartApp.settle(app);
	}

	@Test
	public void userTopicsListNewestFirstAndLoadMore() throws Exception {
		Activity list = open(1);
		assertEquals("Topics", text(list, "mc_forum_topic_list_title_btn"));
		List<String> first = titles(list);
		assertEquals(10, first.size());
		assertEquals("Lister topic 12", first.get(0));
		assertEquals("More", footerText(list).getText().toString());

		// Tapping the footer requests page two, and settling lets the response arrive before the
		// titles are read again.
		footer(list).performClick();
		StartApp.settle(app);
		List<String> all = titles(list);
		assertEquals(12, all.size());
		// Page two is appended: the first ten rows must be unchanged, with only topics 2 and 1
		// added after them.
		assertEquals(first, all.subList(0, 10));
		assertEquals(Arrays.asList("Lister topic 2", "Lister topic 1"), all.subList(10, 12));
		assertEquals("No more", footerText(list).getText().toString());
	}

	@Test
	public void aSecondLoadMoreWhileOneRunsAsksForTheSamePage() throws Exception {
		FragmentActivity list = (FragmentActivity) open(1);
		UserTopicListFragment fragment = (UserTopicListFragment) list.getSupportFragmentManager()
				.findFragmentById(resource.getViewId("mc_forum_user_generic_fragment"));
		// Both calls are made before any response arrives; twelve rows afterwards means the second
		// call did not append page two again, which would give fourteen.
		fragment.onLoadMore();
		fragment.onLoadMore();
		StartApp.settle(app);
		assertEquals(12, titles(list).size());
	}

	@Test
	public void repliesListTheTopicsRepliedToLatestFirst() throws Exception {
		Activity list = open(0);
		assertEquals("Replies", text(list, "mc_forum_topic_list_title_btn"));
		assertEquals(Arrays.asList("Paper maps or phone maps?", "Which tent for the hills?"), titles(list));
		assertEquals("No more", footerText(list).getText().toString());
	}

	@Test
	public void ownFavouritesAfterSignIn() throws Exception {
		// Favourites need a signed-in user; the signed-out test below shows the error that results
		// without this call.
		new UserServiceImpl(app).loginUser("lister", "lister123");
		Activity list = open(2);
		assertEquals("My favourites", text(list, "mc_forum_topic_list_title_btn"));
		assertEquals(Arrays.asList("Lister topic 1", "Paper maps or phone maps?"), titles(list));
	}

	@Test
	public void favouritesWhenSignedOutShowTheErrorAsText() throws Exception {
		Activity list = open(2);
		// The error reaches the user only as a toast, and the list stays empty.
		assertEquals("Please log in again.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, titles(list).size());
	}

	/** The list as the user home opens it (MCForumHelper.onTopicClick), loaded. */
	private Activity open(int type) throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		UserInfoModel user = new UserInfoModel();
		user.setUserId(userId);
		user.setNickname("Lister");
		MCForumHelper.onTopicClick(home, resource, null, type, userId, user);
		// The helper starts the list activity through the home activity, so the shadow records the
		// intent rather than launching it.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(UserTopicListActivity.class.getName(), next.getComponent().getClassName());
		Activity list = StartApp.launch(next);
		StartApp.settle(app);
		return list;
	}

	private String text(Activity activity, String id) {
		return ((TextView) activity.findViewById(resource.getViewId(id))).getText().toString();
	}

	/** The titles of the rows the list shows, between its header and footer. */
	private List<String> titles(Activity activity) {
		ListView list = (ListView) activity.findViewById(resource.getViewId("mc_forum_lv"));
		ListAdapter adapter = list.getAdapter();
		List<String> titles = new ArrayList<String>();
		// Starts after the header rows and stops before the footer rows, so only topic rows are
		// read; the adapter's count includes both.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			TextView title = (TextView) adapter.getView(i, null, list)
					.findViewById(resource.getViewId("mc_forum_topic_title_text"));
			titles.add(title.getText().toString());
		}
		return titles;
	}

	/** The list's "load more" footer: tapping it loads the next page. */
	private View footer(Activity activity) {
		ListView list = (ListView) activity.findViewById(resource.getViewId("mc_forum_lv"));
		ListAdapter adapter = list.getAdapter();
		// The footer is the adapter's last item, wrapped in a FrameLayout whose first child is the
		// tappable view.
		return ((FrameLayout) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
	}

	private TextView footerText(Activity activity) {
		return (TextView) footer(activity).findViewById(resource.getViewId("mc_forum_txt_loading"));
	}

	private static long topic(Store store, long authorId, String title, long date) {
		Map<String, Object> topic = new LinkedHashMap<String, Object>();
		// Every seeded topic sits on board 4 with status 1 and an empty content list.
		topic.put("board_id", 4L);
		topic.put("user_id", authorId);
		topic.put("title", title);
		topic.put("content", new ArrayList<Object>());
		topic.put("create_date", date);
		topic.put("status", 1L);
		return Store.num(store.insert("topics", topic), "id");
	}

	private static void reply(Store store, long topicId, long date) {
		Map<String, Object> post = new LinkedHashMap<String, Object>();
		post.put("topic_id", topicId);
		post.put("user_id", userId);
		post.put("content", new ArrayList<Object>());
		post.put("create_date", date);
		store.insert("posts", post);
	}

	private static void favorite(Store store, long topicId) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("user_id", userId);
		row.put("topic_id", topicId);
		store.table("favorites").add(row);
	}
}
