/*
 * Robolectric test of the latest and featured pages of the boards tab. It launches the app from
 * its launcher intent, stores a cached latest list, and only then adds eleven tagged featured
 * topics to the shared server. Opening a page first shows the cache without the tag. Clicking its
 * tab loads from the network, and scrolling to the end pulls in the next page. Rows are read from
 * the list's laid-out child views, so only rows that have been laid out count.
 */
package com.brasanix.base.topic.list.activity.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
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

/** The latest and featured pages of the boards tab: cache first, then the network, then more. */
@RunWith(RobolectricTestRunner.class)
public class GlobalTopicFragmentTest {

	private Application app;
	private MCResource resource;
	/**
	 * The shared server's store, taken in each setUp. New topics are added under its monitor.
	 */
	private Store store;

	@Before
	public void setUp() throws Exception {
		store = ForumServer.startShared().store;
		app = RuntimeEnvironment.getApplication();
		resource = MCResource.getInstance(app);
	}

	@Test
	public void latestAndFeaturedListTopicsFromCacheThenNetworkAndLoadMore() throws Exception {
		// Launches the app and lands on the home tab activity.
		TabActivity home = start();
		// no pictures page: its layouts come with the gallery
		ForumApplication.getInstance().getConfigModel().setHasPortal(false);
		// location turned off in the settings
		SharedPreferencesDB db = SharedPreferencesDB.getInstance(app);
		db.setLocationFlag(db.getUserId(), false);
		// the latest list the phone stored, before eleven featured topics were posted
		new PostsServiceImpl(app).getPostTimeTopicList(0L, 1, 10, false);
		// The nanoTime part keeps the tag unique, so earlier topics on the shared server never
		// match it.
		String tag = "Paged " + System.nanoTime() + " #";
		addTopics(tag, 11);

		home.findViewById(resource.getViewId("mc_forum_nav_pic_img")).performClick();
		StartApp.settle(app);
		Activity page = home.getCurrentActivity();
		// Page 1 of the pager is the latest list. Before its tab is clicked it shows only the
		// cached rows.
		ListView latest = list(page, 1);
		assertFalse(texts(latest).toString(), contains(texts(latest), tag));

		// Clicking the tab loads from the network, which now includes the tagged topics.
		clickTab(page, "Latest");
		StartApp.settle(app);
		List<String> first = texts(latest);
		assertTrue(first.toString(), contains(first, tag + "1"));
		// tag1 is the newest, so the eleven tagged topics fill the first page with tag1 to tag10,
		// and tag11 needs the next page.
		assertFalse(contains(first, tag + "11"));
		assertTrue(contains(scrollToBottomAndLoad(latest), tag + "11"));

		clickTab(page, "Featured");
		StartApp.settle(app);
		// Page 2 is the featured list. Every tagged topic is featured (essence 1).
		ListView featured = list(page, 2);
		assertTrue(texts(featured).toString(), contains(texts(featured), tag + "1"));
		assertTrue(contains(scrollToBottomAndLoad(featured), tag + "11"));

		// neither page is about places: no warning that location is off
		assertFalse(ShadowToast.showedToast(resource.getString("mc_forum_location_setting_flag")));
	}

	/**
	 * The launcher screen starts the home screen, whose intent settle returns. That intent is
	 * launched as the tab activity.
	 */
	private TabActivity start() throws Exception {
		StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		TabActivity home = (TabActivity) StartApp.launch(StartApp.settle(app));
		StartApp.settle(app);
		return home;
	}

	/** Featured topics of the stand-in server, the newest named tag + 1. */
	private void addTopics(String tag, int count) {
		long now = System.currentTimeMillis();
		synchronized (store) {
			// Inserts from count down to 1. Topic i is created at now - i, so tag + 1 is the
			// newest.
			for (int i = count; i >= 1; i--) {
				Map<String, Object> part = new LinkedHashMap<String, Object>();
				part.put("type", 0);
				part.put("text", "Body of " + tag + i);
				Map<String, Object> topic = new LinkedHashMap<String, Object>();
				topic.put("board_id", 2);
				topic.put("user_id", 1);
				topic.put("title", tag + i);
				topic.put("content", List.of(part));
				topic.put("create_date", now - i);
				topic.put("last_reply_date", now - i);
				topic.put("hits", 0);
				topic.put("essence", 1);
				topic.put("top", 0);
				topic.put("status", 1);
				topic.put("type_id", 0);
				store.insert("topics", topic);
			}
		}
	}

	private void clickTab(Activity page, String title) {
		ViewGroup tabs = (ViewGroup) page.findViewById(resource.getViewId("subnav_scrollview"));
		// find returns the parent of the matching label, which is the clickable tab.
		find(tabs, title).performClick();
	}

	private View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (View) view.getParent();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private ListView list(Activity page, int position) {
		ViewPager pager = (ViewPager) page.findViewById(resource.getViewId("mc_forum_pager"));
		// Takes the page's fragment straight from the adapter and reads its list by the shared
		// list id.
		return (ListView) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView()
				.findViewById(resource.getViewId("mc_forum_lv"));
	}

	/** Scrolls to the last topic, which brings the footer in and asks for the next page; the rows then shown. */
	private List<String> scrollToBottomAndLoad(ListView list) throws Exception {
		// Scrolls near the end to bring the footer in and request the next page. It then settles,
		// checks that the count grew, and scrolls there again so the new rows get laid out.
		int before = list.getCount();
		scrollTo(list, before - 2);
		StartApp.settle(app);
		assertTrue(list.getCount() > before);
		scrollTo(list, before - 2);
		return texts(list);
	}

	private static void scrollTo(ListView list, int position) {
		// Selects the row, then measures and lays out the list at its current size, so its child
		// views move to that row without a drawing pass.
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	private static boolean contains(List<String> texts, String text) {
		for (String t : texts) {
			// The text must match the whole title or follow a space or "]". For example, tag + "1"
			// does not match a title ending in tag + "11", because the character before that tag
			// is neither.
			if (t.equals(text) || t.endsWith(" " + text) || t.endsWith("]" + text)) {
				return true;
			}
		}
		return false;
	}

	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Skips hidden views together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Collects only non-empty texts, in depth-first view order.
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
