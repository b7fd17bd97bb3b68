/*
 * Drives the app under Robolectric against the shared ForumServer, filling its Store directly and
 * then reading the picture wall's view tree to check what it shows. addTopic gives every topic a
 * strictly later timestamp, so the order of inserts decides the newest-first order on screen. The
 * helpers columns, items and titles walk the wall's layout and read it row by row across its
 * columns. Each test launches the launcher, settles to get the home intent, launches home, clicks
 * the picture nav button, and then idles the main looper, because the pages load their pictures
 * only after they are shown.
 */
package com.brasanix.base.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshWaterFall;
import com.brasanix.base.gallery.activity.fragment.Gallery1Fragment;
import com.brasanix.base.topic.detail.activity.PostsDetail1ListActivity;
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
import stubserver.ForumServer;
import stubserver.Store;

/** The picture topics on a wall: the gallery tab (no portal) and the boards tab's Pictures page. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	private Application app;
	private MCResource resource;
	private Store store;
	/**
	 * Create date of the last topic addTopic made, kept so the next one can be dated at least a
	 * millisecond later.
	 */
	private long last;

	@Before
	public void setUp() throws Exception {
		// The server and its store are shared by every test, so each test tags its titles with
		// System.nanoTime() to pick out its own topics among those left by earlier runs.
		store = ForumServer.startShared().store;
		app = RuntimeEnvironment.getApplication();
		resource = MCResource.getInstance(app);
	}

	@Test
	public void galleryTabShowsPictureTopicsAsWaterfallRefreshesLoadsMoreAndOpensATopic() throws Exception {
		String tag = "Wall " + System.nanoTime() + " #";
		// twenty picture topics, then a newer one without a picture: the first page of twenty holds
		// that one and #1..#19
		for (int i = 20; i >= 1; i--) {
			// Counting down makes #20 the oldest and #1 the newest of the twenty, so newest-first
			// lists #1 first and #20 last.
			addTopic(tag + i, true);
		}
		String plain = addTopic(tag + "plain", false);

		StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Intent homeIntent = StartApp.settle(app);
		// Set after the launcher settles and before home is launched, so the home built next sees
		// no portal and its picture button leads to the gallery tab.
		ForumApplication.getInstance().getConfigModel().setHasPortal(false);
		TabActivity home = (TabActivity) StartApp.launch(homeIntent);
		StartApp.settle(app);
		home.findViewById(resource.getViewId("mc_forum_nav_pic_img")).performClick();
		StartApp.settle(app);
		Activity gallery = home.getCurrentActivity();
		assertTrue(gallery instanceof GalleryListActivity);
		assertTrue(((GalleryListActivity) gallery).getSupportFragmentManager().findFragmentById(resource.getViewId("mc_forum_fragment")) instanceof Gallery1Fragment);
		waitFor(150);

		PullToRefreshWaterFall wall = (PullToRefreshWaterFall) gallery.findViewById(resource.getViewId("mc_forum_waterfall_layout"));
		List<String> shown = titles(wall);
		assertTrue(shown.toString(), shown.contains(tag + "1") && shown.contains(tag + "19"));
		// #20 is the 21st newest topic, which puts it past the first page of twenty. The plain
		// topic takes a slot on that page but is not drawn, because it has no picture.
		assertFalse(shown.contains(tag + "20"));
		assertFalse(shown.contains(plain));
		// a waterfall: two columns, titles under the pictures
		assertEquals(2, columns(wall).getChildCount());
		assertTrue(items(wall).get(0).findViewById(resource.getViewId("mc_forum_title_text")).isShown());

		// With fresh added, the first page is fresh, plain and #1..#18, which is twenty topics, so
		// a refresh drops #19 from view.
		String fresh = addTopic(tag + "fresh", true);
		pullDown(wall);
		StartApp.settle(app);
		shown = titles(wall);
		assertEquals(fresh, shown.get(0));
		assertFalse(shown.contains(tag + "19"));

		int before = shown.size();
		// Scrolling by the full height of the content reaches the bottom, which asks for the next
		// page; that page brings #19 and #20.
		wall.scrollTo(0, wall.getChildAt(0).getHeight());
		StartApp.settle(app);
		shown = titles(wall);
		assertTrue(shown.size() > before);
		assertTrue(shown.toString(), shown.contains(tag + "19") && shown.contains(tag + "20"));

		// titles is built from items in the same order, so an index in one names the same view in
		// the other.
		View item = items(wall).get(shown.indexOf(tag + "20"));
		item.performClick();
		Intent detail = StartApp.settle(app);
		assertEquals(PostsDetail1ListActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(topicId(tag + "20"), detail.getLongExtra("topicId", 0));
		Activity topic = StartApp.launch(detail);
		StartApp.settle(app);
		assertTrue(texts(topic.getWindow().getDecorView()).contains(tag + "20"));
	}

	@Test
	public void boardsTabPicturesPageIsBuiltNextToFeaturedAndShowsAGrid() throws Exception {
		String newest = addTopic("Grid " + System.nanoTime(), true);
		TabActivity home = start();
		// Set before the picture button is clicked, so the Pictures page is built in this list
		// style and shows the grid checked below.
		ForumApplication.getInstance().getModuleByType(3).setListStyle(2);
		home.findViewById(resource.getViewId("mc_forum_nav_pic_img")).performClick();
		StartApp.settle(app);
		Activity page = home.getCurrentActivity();

		// choosing Featured builds the Pictures page beside it
		clickTab(page, "Featured");
		StartApp.settle(app);
		clickTab(page, "Pictures");
		waitFor(600);
		PullToRefreshWaterFall wall = (PullToRefreshWaterFall) page.findViewById(resource.getViewId("mc_forum_waterfall_layout"));
		assertTrue(wall.isShown());
		// a grid: three columns of square pictures without titles, the newest first
		assertEquals(3, columns(wall).getChildCount());
		View first = items(wall).get(0);
		TextView title = (TextView) first.findViewById(resource.getViewId("mc_forum_title_text"));
		assertEquals(newest, title.getText().toString());
		assertFalse(title.isShown());
		ImageView image = (ImageView) first.findViewById(resource.getViewId("mc_forum_image"));
		// Square cells: the height is the screen width divided by 3, using integer division, so a
		// 480 px screen gives 160.
		assertEquals(app.getResources().getDisplayMetrics().widthPixels / 3, image.getLayoutParams().height);

		first.performClick();
		Intent detail = StartApp.settle(app);
		assertEquals(PostsDetail1ListActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(topicId(newest), detail.getLongExtra("topicId", 0));
	}

	/**
	 * The same launcher, settle, home sequence as the first test, with no config change between
	 * the launches.
	 */
	private TabActivity start() throws Exception {
		StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		TabActivity home = (TabActivity) StartApp.launch(StartApp.settle(app));
		StartApp.settle(app);
		return home;
	}

	/** The pages load their pictures a little after they are shown. */
	private void waitFor(long millis) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		StartApp.settle(app);
	}

	/** A topic of the stand-in server, newer than every other, with a picture of its own (the seed one's bytes) or none; its title. */
	private String addTopic(String title, boolean picture) {
		// If two calls fall in the same millisecond t, the first is dated t and the second t+1,
		// which keeps newest-first order equal to insert order.
		long now = last = Math.max(System.currentTimeMillis(), last + 1);
		Map<String, Object> topic = new LinkedHashMap<String, Object>();
		topic.put("board_id", 3);
		topic.put("user_id", 2);
		topic.put("title", title);
		topic.put("content", List.of());
		topic.put("create_date", now);
		topic.put("last_reply_date", now);
		topic.put("hits", 0);
		topic.put("essence", 0);
		topic.put("top", 0);
		topic.put("status", 1);
		topic.put("type_id", 0);
		// Every access to the server's store in these tests goes through this same lock.
		synchronized (store) {
			if (picture) {
				// Every picture topic stores a new file made from the same seed image; the value
				// returned by putFile is what goes in the topic's pic column.
				topic.put("pic", store.putFile(store.file("upload/seed-sunset.png"), "wall.png"));
			}
			store.insert("topics", topic);
		}
		return title;
	}

	private long topicId(String title) {
		synchronized (store) {
			// Titles carry a unique tag, so finding the row by title returns this test's own
			// topic.
			return Store.num(store.find("topics", "title", title), "id");
		}
	}

	/**
	 * The click goes to the parent of the matching TextView, the tab box around the label, not to
	 * the text itself.
	 */
	private void clickTab(Activity page, String title) {
		ViewGroup tabs = (ViewGroup) page.findViewById(resource.getViewId("subnav_scrollview"));
		for (View view : all(tabs)) {
			if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
				((View) view.getParent()).performClick();
				return;
			}
		}
		// Fails naming the tab when no text in the sub-navigation matches.
		throw new AssertionError(title);
	}

	private ViewGroup columns(PullToRefreshWaterFall wall) {
		// Assumes the wall's first child is its scrolled content and that the content's child at
		// index 1 holds one ViewGroup per column.
		return (ViewGroup) ((ViewGroup) wall.getChildAt(0)).getChildAt(1);
	}

	/** The items of the wall in draw order (the clickable box around each picture). */
	private List<View> items(PullToRefreshWaterFall wall) {
		// row by row across the columns: the order the wall deals items of equal height
		List<View> items = new ArrayList<View>();
		ViewGroup columns = columns(wall);
		// Row r takes the r-th child of each column in turn, so columns holding 3 and 2 items give
		// c0r0, c1r0, c0r1, c1r1, c0r2. The loop ends on the first row that no column has.
		for (int row = 0; ; row++) {
			boolean any = false;
			for (int c = 0; c < columns.getChildCount(); c++) {
				ViewGroup column = (ViewGroup) columns.getChildAt(c);
				if (row < column.getChildCount()) {
					items.add(column.getChildAt(row));
					any = true;
				}
			}
			if (!any) {
				break;
			}
		}
		return items;
	}

	private List<String> titles(PullToRefreshWaterFall wall) {
		List<String> out = new ArrayList<String>();
		for (View item : items(wall)) {
			// Every item is expected to carry the title view, even in the grid where that view is
			// hidden.
			out.add(((TextView) item.findViewById(resource.getViewId("mc_forum_title_text"))).getText().toString());
		}
		return out;
	}

	/** A finger dragged down from the top of the view and let go. */
	private void pullDown(View view) {
		// The finger goes down 5 px from the top, moves ten times by 60 px every 20 ms, and lifts
		// at y 605 after 240 ms. That is a 600 px drag, meant to pass the pull-to-refresh
		// threshold.
		long down = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, 5 + i * 60, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_UP, x, 605, 0));
	}

	/**
	 * A depth-first, pre-order list of the view and all its descendants.
	 */
	private static List<View> all(View view) {
		List<View> out = new ArrayList<View>();
		out.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(all(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		for (View v : all(view)) {
			// Only visible, non-empty TextViews count, so hidden titles and blank labels never
			// match.
			if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}
}
