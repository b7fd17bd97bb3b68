/*
 * Tests the portal screen against the shared forum server: module tabs and pages, the rows of each
 * list style, the picture header, paging and pull-to-refresh, the help dialog shown when there are
 * no modules, and the top button. Tests that need their own content call addModule, which inserts
 * a "Test module" and moves it to the front of portal_modules; the @After hook takes it out again
 * so the next test sees only the seeded modules. open builds the ModuleModel that the home screen
 * passes and settles the launched portal. The helpers then reach through the ViewPager's fragment
 * adapter to each page's ListView and its wrapped adapter, and next() pops the intent that a click
 * started.
 */
package com.brasanix.base.portal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.brasanix.base.activity.ArticleDetailActivity;
import com.brasanix.base.activity.LoginActivity;
import com.brasanix.base.activity.WebViewActivity;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.view.MCHeaderViewPager;
import com.brasanix.base.activity.view.RegisterDialog;
import com.brasanix.base.portal.activity.fragment.BasePortalListFragment;
import com.brasanix.base.portal.activity.fragment.PortalList2Fragment;
import com.brasanix.base.portal.activity.fragment.adapter.ProtalPicList1Adapter;
import com.brasanix.base.topic.detail.activity.PostsDetail1ListActivity;
import com.brasanix.base.topic.detail.activity.PostsDetail2ListActivity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.SettingModel;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.share.android.activity.MCShareAppActivity;
import com.brasanix.start.StartApp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import stubserver.ForumServer;

/** The portal tab: the server's modules as pages, their topic lists, the picture header and the top button. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {

	/**
	 * Started once for the class and shared with other test classes through startShared, so
	 * everything it seeds persists across tests.
	 */
	private static ForumServer server;
	private Application app;
	private MCResource resource;
	/** This test's own module, put first (the first page has the picture header). */
	private Map<String, Object> module;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ForumServer.startShared();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		resource = MCResource.getInstance(app);
	}

	@After
	public void removeModule() {
		// When a test added no module, this map was already removed by the previous test's hook
		// (or is null), and List.remove of an absent element changes nothing.
		synchronized (server.store) {
			server.store.table("portal_modules").remove(module);
		}
	}

	@Test
	public void homeScreenShowsTheSeededModuleWithItsTopicsAndPictures() throws Exception {
		StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// The launcher intent opens the start screen; settle returns the intent that screen starts
		// (the tabbed home), which is launched in turn.
		TabActivity home = (TabActivity) StartApp.launch(StartApp.settle(app));
		settle();
		// The tab activity's current activity is its first tab, the portal.
		PortalFragmentActivity portal = (PortalFragmentActivity) home.getCurrentActivity();

		assertEquals("Forum", text(portal, "mc_forum_portal_title_text"));
		assertEquals("Share", text(portal, "mc_forum_share_btn"));
		// texts keeps only visible, non-empty texts, so with no test module the seeded "Featured"
		// is the single tab.
		assertEquals(List.of("Featured"), texts(portal.findViewById(resource.getViewId("subnav_scrollview"))));
		ListView list = list(portal, 0);
		// List style 1 puts marks such as "[Featured] [Hot]" before the title, which is why row
		// matches on the end of the title.
		assertEquals("[Featured] [Hot] Welcome to the forum", title(row(list, "Welcome to the forum")));
		assertEquals("[Featured] Sunset over the lake", title(row(list, "Sunset over the lake")));
		assertEquals("How the forum works", title(row(list, "How the forum works")));
		// the pictured topic is the header's first picture, its long title cut
		MCHeaderViewPager header = header(list);
		assertEquals(View.VISIBLE, header.getVisibility());
		List<View> pictures = ((ProtalPicList1Adapter) header.getAdapter()).getmListViews();
		// The header caption cuts the long title to its start plus "...".
		assertEquals("Sunset over the...", ((TextView) pictures.get(0).findViewById(resource.getViewId("mc_forum_title_text"))).getText().toString());
	}

	@Test
	public void headerPicturesAndRowsOpenTheirTopicArticleOrLinkByTheDetailStyle() throws Exception {
		// The article has a text block (type 0) and a picture block (type 1), and that picture
		// lets it appear in the header.
		long pictured = addArticle("Pictured article", System.currentTimeMillis(), List.of(List.of(block(0, "text", "Look at this."), block(1, "url", "upload/seed-sunset.png"))));
		Map<String, Object> link = new LinkedHashMap<String, Object>();
		link.put("title", "Our site");
		link.put("pic", "upload/seed-sunset.png");
		link.put("url", "http://site.forum.test/about");
		// Topic 3, the article and the link give exactly three header pictures, in that order.
		addModule(List.of(3L), List.of(pictured), List.of(link));
		// list style 1 with detail style 2: the topics open the second detail screen
		PortalFragmentActivity portal = open(1, 2);
		ListView list = list(portal, 0);
		MCHeaderViewPager header = header(list);
		List<View> pictures = ((ProtalPicList1Adapter) header.getAdapter()).getmListViews();
		assertEquals(3, pictures.size());

		pictures.get(0).performClick();
		Intent topic = next();
		assertEquals(PostsDetail2ListActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(3L, topic.getLongExtra("topicId", 0));
		// The topic's board id is expected to be 3 as well.
		assertEquals(3L, topic.getLongExtra("boardId", 0));

		// Each picture is clicked only after the pager has turned to it.
		header.setCurrentItem(1);
		pictures.get(1).performClick();
		Intent article = next();
		assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(pictured, article.getLongExtra("aid", 0));

		header.setCurrentItem(2);
		assertEquals("Our site", ((TextView) pictures.get(2).findViewById(resource.getViewId("mc_forum_title_text"))).getText().toString());
		pictures.get(2).performClick();
		Intent web = next();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://site.forum.test/about", web.getStringExtra("webViewUrl"));

		// rows: a topic by the detail style, an article by its id
		row(list, "Sunset over the lake").performClick();
		Intent row = next();
		assertEquals(PostsDetail2ListActivity.class.getName(), row.getComponent().getClassName());
		assertEquals(3L, row.getLongExtra("topicId", 0));
		row(list, "Pictured article").performClick();
		row = next();
		assertEquals(ArticleDetailActivity.class.getName(), row.getComponent().getClassName());
		assertEquals(pictured, row.getLongExtra("aid", 0));
	}

	@Test
	public void listStyle2ShowsCardRowsAndEachModuleTabItsPage() throws Exception {
		// Topics 1 and 3 plus article 1 make the three rows checked below.
		addModule(List.of(1L, 3L), List.of(1L), List.of());
		PortalFragmentActivity portal = open(2, 1);
		// List style 2 selects PortalList2Fragment, whose card rows show a subject line under the
		// title.
		assertTrue(fragment(portal, 0) instanceof PortalList2Fragment);
		ListView list = list(portal, 0);
		assertEquals(3, titles(list).size());
		assertTrue(titles(list).containsAll(List.of("Welcome to the forum", "Sunset over the lake", "How the forum works")));
		assertEquals("Taken last weekend.", ((TextView) row(list, "Sunset over the lake").findViewById(resource.getViewId("mc_forum_topic_subject_text"))).getText().toString());

		row(list, "Sunset over the lake").performClick();
		Intent topic = next();
		// Detail style 1 opens the first detail screen, where the previous test's style 2 opened
		// the second.
		assertEquals(PostsDetail1ListActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(3L, topic.getLongExtra("topicId", 0));

		// the seeded module's tab turns to its page
		View tabs = portal.findViewById(resource.getViewId("subnav_scrollview"));
		// The test module comes first (addModule moves it to index 0), followed by the seeded
		// "Featured".
		assertEquals(List.of("Test module", "Featured"), texts(tabs).subList(0, 2));
		((View) tab(tabs, "Featured").getParent()).performClick();
		settle();
		// Tab order matches page order, so "Featured" is page 1.
		assertEquals(1, pager(portal).getCurrentItem());
		assertTrue(tab(tabs, "Featured").isSelected());
		assertTrue(titles(list(portal, 1)).contains("How the forum works"));
	}

	@Test
	public void loadMoreAppendsTheNextPageAndPullDownRefreshes() throws Exception {
		// The later "Pulled article" is added to this same list under the store's lock, and the
		// refresh assertion relies on the server seeing that addition.
		List<Object> ids = new ArrayList<Object>();
		for (int i = 1; i <= 21; i++) {
			// Dates fall as i rises, so Filler 1 is the newest filler and Filler 21 the oldest,
			// ending up alone on page two.
			ids.add(addArticle("Filler " + i, 1700000000000L - i, List.of(List.of(block(0, "text", "Filler text " + i)))));
		}
		addModule(List.of(), ids, List.of());
		PortalFragmentActivity portal = open(1, 1);
		ListView list = list(portal, 0);
		assertEquals(20, titles(list).size());

		// scrolled down until the footer comes into view
		for (int i = 0; i < 30 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
		StartApp.settle(app);
		List<String> titles = titles(list);
		assertEquals(21, titles.size());
		assertEquals("Filler 21", titles.get(20));

		// Its current-time date is newer than every filler, so it heads the list after the
		// refresh.
		long pulled = addArticle("Pulled article", System.currentTimeMillis(), List.of(List.of(block(0, "text", "Fresh."))));
		synchronized (server.store) {
			ids.add(pulled);
		}
		// Scrolls back to the first row before the drag, so the list is at its top when pulled.
		for (int i = 0; i < 30 && list.getFirstVisiblePosition() > 0; i++) {
			list.scrollListBy(-list.getHeight() / 2);
		}
		pullDown(list);
		StartApp.settle(app);
		titles = titles(list);
		// The refresh replaces the rows with page one only: 20 of the now 22 articles.
		assertEquals(20, titles.size());
		assertEquals("Pulled article", titles.get(0));
	}

	@Test
	public void noModuleShowsTheHelpDialogWhoseLinkOpensTheHelpPage() throws Exception {
		List<Map<String, Object>> modules = server.store.table("portal_modules");
		// The copy is restored in finally, so later tests get the seeded modules back even when an
		// assertion here fails.
		List<Map<String, Object>> saved = new ArrayList<Map<String, Object>>(modules);
		try {
			synchronized (server.store) {
				modules.clear();
			}
			PortalFragmentActivity portal = open(1, 1);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals("Notice", shadowOf(dialog).getTitle().toString());
			assertEquals("This forum has no portal modules yet. The help tells how to set them up.", shadowOf(dialog).getMessage().toString());
			// With no modules the pager may have no adapter at all; that counts as zero pages.
			assertEquals(0, pager(portal).getAdapter() == null ? 0 : pager(portal).getAdapter().getCount());

			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs the tasks posted by the button's click before the started screen is read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent help = next();
			assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
			assertTrue(help.getStringExtra("webViewUrl").startsWith("http://"));
		} finally {
			synchronized (server.store) {
				modules.clear();
				modules.addAll(saved);
			}
		}
	}

	@Test
	public void topButtonSharesTheAppOrChecksInWhenTheConfigTurnsItOn() throws Exception {
		Button share = (Button) open(1, 1).findViewById(resource.getViewId("mc_forum_share_btn"));
		share.performClick();
		Intent shareScreen = next();
		assertEquals(MCShareAppActivity.class.getName(), shareScreen.getComponent().getClassName());
		assertEquals("6", shareScreen.getStringExtra("shareType"));

		SettingModel config = new SettingModel();
		config.setPlugCheck(1);
		// Turning plugCheck on in the saved config before the second open makes the same button a
		// check-in button.
		SharedPreferencesDB.getInstance(app).setConfigOfPowerModel(config);
		Button sign = (Button) open(1, 1).findViewById(resource.getViewId("mc_forum_share_btn"));
		assertEquals("Check in", sign.getText().toString());
		sign.performClick();
		// With nobody signed in, check-in opens the login screen.
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

		long n = System.nanoTime();
		// A null error code means the registration succeeded; after it, the same tap shows a
		// RegisterDialog and starts no screen.
		assertNull(new UserServiceImpl(app).register("portal" + n + "@forum.test", "portal" + n, "secret12").getErrorCode());
		sign.performClick();
		StartApp.settle(app);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RegisterDialog);
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The portal as the home screen starts it, with its module's styles; loaded and settled. */
	private PortalFragmentActivity open(int listStyle, int detailStyle) throws Exception {
		ModuleModel model = new ModuleModel();
		model.setModuleType(1);
		model.setModuleName("Portal");
		model.setListStyle(listStyle);
		model.setDetailStyle(detailStyle);
		model.setBoardStyle(1);
		Activity portal = StartApp.launch(new Intent(app, PortalFragmentActivity.class).putExtra("moduleModel", model));
		settle();
		return (PortalFragmentActivity) portal;
	}

	/** Background loads, then the delayed first-view load and header picture, then their loads. */
	private void settle() throws Exception {
		StartApp.settle(app);
		// The first settle lets background loads finish. idleFor then runs the main-thread tasks
		// posted up to 1100 ms ahead, and the last settle waits for the loads those tasks start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		StartApp.settle(app);
	}

	private Intent next() {
		Intent next = shadowOf(app).getNextStartedActivity();
		// Fails with a message here rather than with a NullPointerException at the caller.
		assertTrue("no screen opened", next != null);
		return next;
	}

	private PortalFragmentActivity.PortalTopicFragmentAdapter pagerAdapter(PortalFragmentActivity portal) {
		return (PortalFragmentActivity.PortalTopicFragmentAdapter) pager(portal).getAdapter();
	}

	private android.support.v4.view.ViewPager pager(PortalFragmentActivity portal) {
		return (android.support.v4.view.ViewPager) portal.findViewById(resource.getViewId("mc_forum_pager"));
	}

	private BasePortalListFragment fragment(PortalFragmentActivity portal, int position) {
		return (BasePortalListFragment) pagerAdapter(portal).getItem(position);
	}

	private ListView list(PortalFragmentActivity portal, int position) {
		return (ListView) fragment(portal, position).getView().findViewById(resource.getViewId("mc_forum_lv"));
	}

	/** The picture header, the list's header after the pull-to-refresh bar. */
	private MCHeaderViewPager header(ListView list) {
		// For header positions HeaderViewListAdapter hands back the header view itself, so this is
		// the live picture header and clicks on it act on the screen.
		View portalView = list.getAdapter().getView(1, null, list);
		return (MCHeaderViewPager) portalView.findViewById(resource.getViewId("vPager"));
	}

	/** The rows' titles (the list's own adapter, without header and footer). */
	private List<String> titles(ListView list) {
		// The wrapped adapter leaves out the header and footer. Asking it for each row with no
		// convertView reads every row, including ones scrolled out of sight.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			titles.add(title(rows.getView(i, null, list)));
		}
		return titles;
	}

	/** The row whose title ends with this one (list style 1 puts the marks before it). */
	private View row(ListView list, String title) {
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			if (title(row).endsWith(title)) {
				return row;
			}
		}
		// The error lists the titles that were present, to show why the match failed.
		throw new AssertionError(title + " not in " + titles(list));
	}

	private String title(View row) {
		return ((TextView) row.findViewById(resource.getViewId("mc_forum_topic_title_text"))).getText().toString();
	}

	/** A module of these topics, articles and links, first in the portal. */
	private void addModule(List<?> topicIds, List<?> articleIds, List<?> links) {
		// Kept in the field so that the @After hook can remove this exact map.
		module = new LinkedHashMap<String, Object>();
		module.put("name", "Test module");
		module.put("topic_ids", topicIds);
		module.put("article_ids", articleIds);
		module.put("links", links);
		synchronized (server.store) {
			List<Map<String, Object>> modules = server.store.table("portal_modules");
			server.store.insert("portal_modules", module);
			modules.remove(module);
			// Wherever insert placed the row, it is moved to index 0 so that it becomes the first
			// page, the one with the picture header.
			modules.add(0, module);
		}
	}

	private long addArticle(String title, long date, List<?> pages) {
		Map<String, Object> article = new LinkedHashMap<String, Object>();
		// Every added article belongs to module 1, board 1 and user 1.
		article.put("module_id", 1L);
		article.put("board_id", 1L);
		article.put("user_id", 1L);
		article.put("title", title);
		article.put("create_date", date);
		article.put("pages", pages);
		synchronized (server.store) {
			return (Long) server.store.insert("articles", article).get("id");
		}
	}

	/**
	 * For example, block(1, "url", "upload/seed-sunset.png") gives {type=1,
	 * url=upload/seed-sunset.png}.
	 */
	private static Map<String, Object> block(long type, String key, String value) {
		Map<String, Object> block = new LinkedHashMap<String, Object>();
		block.put("type", type);
		block.put(key, value);
		return block;
	}

	/** A finger dragged down from the top of the view and let go. */
	private static void pullDown(View view) {
		// Presses at y=5, makes ten moves 60 px and 20 ms apart, then releases at y=605 after 240
		// ms: a 600 px drag in all.
		long down = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, 5 + i * 60, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_UP, x, 605, 0));
	}

	/**
	 * Unlike texts, this matches hidden views as well; it returns the first depth-first match or
	 * null.
	 */
	private static TextView tab(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = tab(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private String text(Activity activity, String id) {
		return ((TextView) activity.findViewById(resource.getViewId(id))).getText().toString();
	}

	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A hidden view's whole subtree is skipped, and text views with empty text add nothing.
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
