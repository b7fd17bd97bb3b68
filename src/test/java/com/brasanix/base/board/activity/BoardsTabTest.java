/*
 * Launches the app as a device would, opens the boards tab of the home TabActivity and checks
 * HomePageFragmentActivity's board list in both list styles against a shared ForumServer. The page
 * first shows the board list cached in SharedPreferencesDB, then loads from the network a second
 * later; waitForDelayedLoad moves the main looper past that delay. Pull-down refresh is driven
 * with synthetic touch events. Tests that change routes, categories or settings restore them in
 * finally, because every test class shares the server and its store.
 */
package com.brasanix.base.board.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import com.brasanix.base.activity.LoginActivity;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.view.RegisterDialog;
import com.brasanix.base.board.activity.fragment.BoardList2Fragment;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.service.impl.BoardServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.share.android.activity.MCShareAppActivity;
import com.brasanix.start.StartApp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.BoardTopicApi;
import stubserver.ForumServer;

/** The boards page of the home screen: its tabs, the board list in both styles, its errors, sign-in or share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class BoardsTabTest {

	private Application app;
	private MCResource resource;
	private ForumServer server;

	@Before
	public void setUp() throws Exception {
		// Kept in a field because tests change its routes, categories and settings.
		server = ForumServer.startShared();
		app = RuntimeEnvironment.getApplication();
		resource = MCResource.getInstance(app);
	}

	@Test
	public void boardListStyle1ShowsCacheThenNetworkAndPullDownRefreshes() throws Exception {
		// what the phone stored last, before a board was added on the server
		new BoardServiceImpl(app).getForumInfoByNet();
		// Added after the fetch above, so the cached list lacks it until the network load.
		String added = addBoard("Added board " + System.nanoTime());
		TabActivity home = start();

		HomePageFragmentActivity page = openBoardsTab(home);
		assertEquals("Forum", text(page, "mc_forum_user_list_title_btn"));
		List<String> tabs = texts(page.findViewById(resource.getViewId("subnav_scrollview")));
		// The sub-navigation holds the tab labels, with the pictures page last at position 3.
		assertEquals(List.of("Boards", "Latest", "Featured", "Pictures"), tabs);
		// the pictures page gets the gallery module, the others the boards one
		ModuleModel gallery = (ModuleModel) pageFragment(page, 3).getArguments().getSerializable("moduleModel");
		assertEquals(3, gallery.getModuleType());

		// The first list shown comes from the cache, so it has the seeded boards but not the one
		// just added.
		List<String> cached = texts(list(page));
		assertTrue(cached.toString(), cached.containsAll(List.of("Community", "Announcements & Help", "General Chat",
				"Hobbies", "Photography", "Travel")));
		assertFalse(cached.contains(added));
		// a single row: the last post time and today's count; a double row: two boards
		List<String> single = row(list(page), "Announcements & Help");
		// The last post time is a date, an "ago" form or "just now"; the third text is today's
		// count, digits only.
		assertTrue(single.toString(), single.get(1).matches("Last post: (\\d{4}-\\d{2}-\\d{2}|.+ ago|just now)"));
		assertTrue(single.toString(), single.get(2).matches("\\d+"));
		// Travel has no post of its own
		assertTrue(row(list(page), "Photography").toString().endsWith(", Travel, No posts yet]"));

		// a second later the page loads from the network
		waitForDelayedLoad();
		// A board without posts shows its name, "No posts yet" and a count of 0.
		assertEquals(List.of(added, "No posts yet", "0"), row(list(page), added));

		String pulled = addBoard("Pulled board " + System.nanoTime());
		pullDown(page.findViewById(resource.getViewId("mc_forum_pd_list")));
		StartApp.settle(app);
		assertTrue(texts(list(page)).toString(), texts(list(page)).contains(pulled));
	}

	@Test
	public void boardListStyle2ShowsCategoriesAndPullDownRefreshes() throws Exception {
		TabActivity home = start();
		// Style 2 is set after start and before the tab opens, so the page builds
		// BoardList2Fragment.
		ForumApplication.getInstance().getModuleByType(2).setBoardStyle(2);

		HomePageFragmentActivity page = openBoardsTab(home);
		waitForDelayedLoad();
		ListView list = list(page);
		assertTrue(pageFragment(page, 0) instanceof BoardList2Fragment);
		List<String> shown = texts(list);
		assertTrue(shown.toString(), shown.containsAll(List.of("Community", "Announcements & Help", "General Chat",
				"Hobbies", "Photography", "Travel")));
		// a single row: its posts and topics; a double row: two boards
		List<String> single = row(list, "General Chat");
		// In style 2 a single row ends with a text of a slash followed by a number.
		assertTrue(single.toString(), single.get(single.size() - 1).matches("/\\d+"));
		assertTrue(row(list, "Photography").toString().endsWith(", Travel, No posts yet]"));

		String pulled = addBoard("Pulled board " + System.nanoTime());
		pullDown(list);
		StartApp.settle(app);
		assertTrue(texts(list).contains(pulled));
	}

	@Test
	public void jsonErrorErrorCodeAndEmptyForumShowTheirMessages() throws Exception {
		TabActivity home = start();
		// the stored list cannot be read, and the server fails
		SharedPreferencesDB.getInstance(app).setReplyCache("board_list", "<html>not json</html>");
		// The failing route makes the delayed network load show the server-error toast.
		server.route("board/list", new ForumServer.Handler() {
			public Object handle(ForumServer.Request r) {
				throw new ForumServer.ApiError("mc_forum_server_error");
			}
		});
		List<Map<String, Object>> categories = server.store.table("categories");
		// A copy of the shared categories, put back in finally.
		List<Map<String, Object>> saved = new ArrayList<Map<String, Object>>(categories);
		try {
			HomePageFragmentActivity page = openBoardsTab(home);
			assertEquals("The server sent an answer that could not be read.", ShadowToast.getTextOfLatestToast());

			waitForDelayedLoad();
			assertEquals("The server ran into a problem. Please try again later.", ShadowToast.getTextOfLatestToast());

			// Re-registering restores the normal board routes; with no categories left, the
			// refresh reports an empty forum.
			BoardTopicApi.register(server);
			synchronized (server.store) {
				categories.clear();
			}
			pullDown(page.findViewById(resource.getViewId("mc_forum_pd_list")));
			StartApp.settle(app);
			assertEquals("There are no boards here yet.", ShadowToast.getTextOfLatestToast());
		} finally {
			// Runs even when an assertion fails, so the categories and routes are back in place
			// for other tests.
			synchronized (server.store) {
				categories.clear();
				categories.addAll(saved);
			}
			BoardTopicApi.register(server);
		}
	}

	@Test
	public void shareButtonOpensTheShareScreenWhenSignInIsOff() throws Exception {
		HomePageFragmentActivity page = openBoardsTab(start());
		Button button = (Button) page.findViewById(resource.getViewId("mc_forum_sign_btn"));

		assertTrue(button.isShown());
		assertEquals("Share", button.getText().toString());
		button.performClick();
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(MCShareAppActivity.class.getName(), share.getComponent().getClassName());
		// The share screen gets shareType "6" and the app's invitation text.
		assertEquals("6", share.getStringExtra("shareType"));
		assertEquals("Join me on this forum app.", share.getStringExtra("shareContent"));
	}

	@Test
	public void signInButtonChecksInOncePerDayWhenTheConfigTurnsItOn() throws Exception {
		// put returns the previous value, which finally puts back; plug_check 1 makes the button a
		// check-in.
		Object before = server.store.settings.put("plug_check", 1);
		try {
			TabActivity home = start();
			// Without the portal the sub-navigation has three tabs instead of four.
			ForumApplication.getInstance().getConfigModel().setHasPortal(false);
			HomePageFragmentActivity page = openBoardsTab(home);
			Button button = (Button) page.findViewById(resource.getViewId("mc_forum_sign_btn"));
			assertTrue(button.isShown());
			assertEquals("Check in", button.getText().toString());
			assertEquals(3, texts(page.findViewById(resource.getViewId("subnav_scrollview"))).size());

			// signed out: the login screen first
			button.performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

			long n = System.nanoTime();
			// The new account is signed in after register, as the next click shows by checking in
			// instead of opening login.
			assertNull(new UserServiceImpl(app).register("signer" + n + "@forum.test", "signer" + n, "secret12").getErrorCode());
			button.performClick();
			StartApp.settle(app);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof RegisterDialog);
			assertTrue(dialog.isShowing());
			assertEquals(List.of("Checked in for today!"), texts(dialog.getWindow().getDecorView()));
			// Tapping the dialog's layout dismisses it.
			dialog.findViewById(resource.getViewId("mc_forum_register_layout")).performClick();
			assertFalse(dialog.isShowing());

			button.performClick();
			StartApp.settle(app);
			// A second check-in on the same day is refused with a toast and starts no screen.
			assertEquals("You have already checked in today. Come back tomorrow.", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			server.store.settings.put("plug_check", before);
		}
	}

	/** The launcher, as a device starts it, then the home screen it opens. */
	private TabActivity start() throws Exception {
		// The launch intent opens the launcher activity; settle returns the intent it starts next,
		// which is launched as the home TabActivity.
		StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		TabActivity home = (TabActivity) StartApp.launch(StartApp.settle(app));
		StartApp.settle(app);
		return home;
	}

	private HomePageFragmentActivity openBoardsTab(TabActivity home) throws Exception {
		// The nav image switches the tab, and getCurrentActivity returns the page embedded in it.
		home.findViewById(resource.getViewId("mc_forum_nav_pic_img")).performClick();
		StartApp.settle(app);
		return (HomePageFragmentActivity) home.getCurrentActivity();
	}

	/** The page loads its first network data a second after it opens. */
	private void waitForDelayedLoad() throws Exception {
		// 1100 ms passes the one-second delay with room to spare; settle then completes the
		// request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		StartApp.settle(app);
	}

	private Fragment pageFragment(HomePageFragmentActivity page, int position) {
		ViewPager pager = (ViewPager) page.findViewById(resource.getViewId("mc_forum_pager"));
		// getItem builds the fragment for that position from the adapter, so its arguments can be
		// inspected without showing the page.
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
	}

	private ListView list(Activity page) {
		return (ListView) page.findViewById(resource.getViewId("mc_forum_lv"));
	}

	private String text(Activity activity, String id) {
		return ((TextView) activity.findViewById(resource.getViewId(id))).getText().toString();
	}

	/** A new top-level board in the first category of the stand-in server; its name. */
	private String addBoard(String name) {
		Map<String, Object> board = new LinkedHashMap<String, Object>();
		board.put("category_id", 1);
		board.put("parent_id", 0);
		board.put("name", name);
		board.put("icon", "");
		board.put("description", "");
		synchronized (server.store) {
			server.store.insert("boards", board);
		}
		return name;
	}

	/** The texts of the list row showing the given text. */
	private List<String> row(ListView list, String shown) {
		// Only laid-out children are searched, so the wanted row must be on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> row = texts(list.getChildAt(i));
			if (row.contains(shown)) {
				return row;
			}
		}
		throw new AssertionError(shown + " not in " + texts(list));
	}

	/** A finger dragged down from the top of the view and let go. */
	private void pullDown(View view) {
		// Ten moves of 60 px, 20 ms apart, drag from y 5 to 605, then release at 240 ms; every
		// event carries the same down time, as one gesture needs.
		long down = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, 5 + i * 60, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_UP, x, 605, 0));
	}

	/** The texts shown in a view, in order. */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Hidden views and their subtrees are skipped, and empty texts are left out, so rows
		// compare without blank fields.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
