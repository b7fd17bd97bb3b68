/*
 * Creates boards and topics in the shared stub store once per class, then opens TopicListActivity
 * with the extras a board row gives and checks its tabs, pages, child boards, publish menu and row
 * taps. Helpers read the screen by asking the ViewPager adapter for a tab's fragment and the list
 * adapter for freshly built row views, so rows are read even when they are not laid out. Some
 * tests change the style or login state held by ForumApplication's module of type 2 or by
 * UserServiceImpl, and later opens in the same run see those changes. Board ids 3, 4 and 5, their
 * names and user bob are expected to exist in the store already.
 */
package com.brasanix.base.topic.list.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.brasanix.base.activity.ClassifiedModleShowActivity;
import com.brasanix.base.activity.LoginActivity;
import com.brasanix.base.activity.PublishPollTopicActivity;
import com.brasanix.base.activity.PublishTopicActivity;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.helper.ForumInitializeHelper;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.board.activity.fragment.BoardChildList1Fragment;
import com.brasanix.base.board.activity.fragment.BoardChildList2Fragment;
import com.brasanix.base.topic.detail.activity.AnnounceActivity;
import com.brasanix.base.topic.detail.activity.PostsDetail1ListActivity;
import com.brasanix.base.topic.detail.activity.PostsDetail2ListActivity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.start.StartApp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.ForumServer;
import stubserver.Store;

/** A board's topic list: its tabs, pages, child boards, publish menu and rows. */
@RunWith(RobolectricTestRunner.class)
public class TopicListActivityTest {

	/**
	 * The base time; topic times are offsets from it in steps of 1000.
	 */
	private static final long BASE = 1765000000000L;

	/** 12 topics: "Lake 1" to "Lake 12", created in that order, replied to in the reverse. */
	private static long lakes;
	/**
	 * A board with no topics, for the empty message.
	 */
	private static long emptyBoard;
	/**
	 * A board whose publish menu holds one classified entry.
	 */
	private static long sortMenuBoard;
	/**
	 * A board whose publish menu is an empty list.
	 */
	private static long noMenuBoard;

	private Application app;
	private MCResource resource;

	@BeforeClass
	public static void server() throws Exception {
		Store store = ForumServer.startShared().store;
		synchronized (store) {
			lakes = board(store, "Lakes", null);
			for (int i = 1; i <= 12; i++) {
				// Creation time rises with i and reply time falls: Lake 1 was replied at BASE +
				// 99000, Lake 12 at BASE + 88000, so by latest reply Lake 1 comes first and by
				// creation Lake 12 does.
				Map<String, Object> topic = topic(store, lakes, "Lake " + i, BASE + i * 1000L, BASE + 100000L - i * 1000L);
				// Only Lake 3 is featured and only Lake 5 is pinned, so each of those tabs lists
				// exactly one topic.
				topic.put("essence", i == 3 ? 1L : 0L);
				topic.put("top", i == 5 ? 1L : 0L);
				// Hits of 40 + i give Lake 2 the 42 its card row shows.
				topic.put("hits", 40L + i);
				// A place without a distance; the rows must not show any "away" text for it.
				topic.put("location", "Lake shore");
			}
			emptyBoard = board(store, "Quiet Corner", null);
			// One entry of type sort with action id 7; tapping it must open the classified screen
			// with that id.
			sortMenuBoard = board(store, "Market", Arrays.asList((Object) menuEntry("For sale", "sort", 7)));
			noMenuBoard = board(store, "Staff Only", new ArrayList<Object>());
			topic(store, sortMenuBoard, "Old bike", BASE, BASE);
			topic(store, noMenuBoard, "Rota", BASE, BASE);
			// Making the new board a child of board 4 gives Travel a child board besides the ones
			// already in the store.
			store.find("boards", "id", board(store, "Travel Europe", null)).put("parent_id", 4L);
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		resource = MCResource.getInstance(app);
		// Runs the forum setup again before each test and settles its work, so each screen starts
		// from a loaded configuration.
		ForumInitializeHelper.getInstance().init(app, null);
		StartApp.settle(app);
	}

	@Test
	public void openingABoardListsItsTopicsWithPages() throws Exception {
		Activity board = open(lakes, "Lakes", 0, 1);
		assertEquals("Lakes", text(board, "mc_forum_board_name_text"));
		// With the content flag set, the "All" tab comes first.
		assertEquals(Arrays.asList("All", "Latest", "Featured", "Pinned"), tabs(board));

		// the announcements first, then the pinned topic, then by the latest reply
		ListView list = list(board, 0);
		assertEquals("[Notice] Forum rules", titles(list).get(0));
		// Page one shows ten topics: pinned Lake 5, then the rest by latest reply, so 12 topics
		// make two pages, "/2".
		assertEquals(Arrays.asList("Lake 5", "Lake 1", "Lake 2", "Lake 3", "Lake 4", "Lake 6", "Lake 7",
				"Lake 8", "Lake 9", "Lake 10"), topics(list));
		// a place without a distance shows no distance
		assertFalse(texts(list, "mc_forum_location_text").toString().contains("away"));
		View pager = pagerBar(list);
		assertEquals("1", text(pager, "mc_forum_page_edit"));
		assertEquals("/2", text(pager, "mc_forum_total_page_text"));

		pager.findViewById(resource.getViewId("mc_forum_next_page_btn")).performClick();
		StartApp.settle(app);
		assertEquals(Arrays.asList("Lake 11", "Lake 12"), titles(list));
		assertEquals("2", text(pager, "mc_forum_page_edit"));
		// On the last page the next button is disabled.
		assertFalse(pager.findViewById(resource.getViewId("mc_forum_next_page_btn")).isEnabled());

		// pull to refresh reloads the page shown
		Map<String, Object> late = topic(ForumServer.startShared().store, lakes, "Lake 13", BASE + 13000L, BASE + 500L);
		try {
			((PullToRefreshListView) list).onRefresh();
			StartApp.settle(app);
			assertEquals(Arrays.asList("Lake 11", "Lake 12", "Lake 13"), titles(list));
		} finally {
			// Set to 0 from the 1 that topic() gives, even when an assert fails, since the store
			// outlives this test.
			late.put("status", 0L);
		}

		// page 1 again through the page field
		((TextView) pager.findViewById(resource.getViewId("mc_forum_page_edit"))).setText("1");
		pager.findViewById(resource.getViewId("mc_forum_go_to_btn")).performClick();
		StartApp.settle(app);
		// Back on page one the pinned topic leads again.
		assertEquals("Lake 5", topics(list).get(0));
	}

	@Test
	public void tabsGiveTheirTopicTypes() throws Exception {
		// a board with neither children nor the content flag has no "All" tab
		Activity board = open(lakes, "Lakes", 0, 0);
		assertEquals(Arrays.asList("Latest", "Featured", "Pinned"), tabs(board));
		// The Latest tab orders by creation, newest first: Lake 12 down to Lake 3, ten rows.
		assertEquals(Arrays.asList("Lake 12", "Lake 11", "Lake 10", "Lake 9", "Lake 8", "Lake 7",
				"Lake 6", "Lake 5", "Lake 4", "Lake 3"), titles(list(board, 0)));
		// Without "All", index 1 is Featured and index 2 is Pinned.
		assertEquals(Arrays.asList("Lake 3"), titles(list(clickTab(board, 1), 1)));
		assertEquals(Arrays.asList("Lake 5"), titles(list(clickTab(board, 2), 2)));

		// with the content flag the same tabs follow "All"
		board = open(lakes, "Lakes", 0, 1);
		// With "All" at index 0, every tab moves one place right.
		assertEquals("Lake 12", titles(list(clickTab(board, 1), 1)).get(0));
		assertEquals(Arrays.asList("Lake 3"), titles(list(clickTab(board, 2), 2)));
		assertEquals(Arrays.asList("Lake 5"), titles(list(clickTab(board, 3), 3)));
	}

	@Test
	public void boardWithChildrenShowsThemInBothStyles() throws Exception {
		// boardChild 1 adds the "Sub-boards" tab at the end, index 4.
		Activity board = open(4, "Travel", 1, 1);
		assertEquals(Arrays.asList("All", "Latest", "Featured", "Pinned", "Sub-boards"), tabs(board));
		clickTab(board, 4);
		Fragment children = page(board, 4);
		assertTrue(children instanceof BoardChildList1Fragment);
		ListView list = (ListView) children.getView().findViewById(resource.getViewId("mc_forum_lv"));
		assertTrue(texts(list, "mc_forum_board_name_text").contains("Travel Asia"));

		// a child board opens its own topic list
		row(list, texts(list, "mc_forum_board_name_text").indexOf("Travel Asia")).performClick();
		Intent next = StartApp.settle(app);
		assertEquals(TopicListActivity.class.getName(), next.getComponent().getClassName());
		// Travel Asia is board 5 in the store.
		assertEquals(5, next.getLongExtra("boardId", 0));

		// Board style 2 on the module switches the child list to BoardChildList2Fragment, whose
		// rows use two name ids and a time line.
		ForumApplication.getInstance().getModuleByType(2).setBoardStyle(2);
		board = open(4, "Travel", 1, 1);
		clickTab(board, 4);
		children = page(board, 4);
		assertTrue(children instanceof BoardChildList2Fragment);
		list = (ListView) children.getView().findViewById(resource.getViewId("mc_forum_lv"));
		List<String> names = texts(list, "mc_forum_board_name_text1");
		names.addAll(texts(list, "mc_forum_board_name_text"));
		assertTrue(names.contains("Travel Asia"));
		assertEquals(Arrays.asList("No posts yet"), texts(list, "mc_forum_board_time_text2"));
	}

	@Test
	public void emptyBoardShowsItsMessage() throws Exception {
		Activity board = open(emptyBoard, "Quiet Corner", 0, 1);
		// open resets the toasts first, so this one came from opening this board.
		assertTrue(ShadowToast.showedToast("No topics here yet."));
		assertEquals(0, titles(list(board, 0)).size());
		// With no topics the pager bar is present but gone.
		assertEquals(View.GONE, pagerBar(list(board, 0)).getVisibility());
	}

	@Test
	public void publishMenuOpensItsScreensBehindLogin() throws Exception {
		Activity board = open(lakes, "Lakes", 0, 1);
		// Without a login the button opens the login screen and the menu box stays hidden.
		click(board, "mc_forum_publish_btn");
		assertEquals(LoginActivity.class.getName(), StartApp.settle(app).getComponent().getClassName());
		assertFalse(shown(board, "mc_forum_publish_classfication_top_scrollView_box"));

		new UserServiceImpl(app).loginUser("bob", "bob12345");
		click(board, "mc_forum_publish_btn");
		assertTrue(shown(board, "mc_forum_publish_classfication_top_scrollView_box"));
		ViewGroup items = (ViewGroup) board.findViewById(resource.getViewId("mc_forum_publish_item"));
		// A board with no publish menu of its own offers Topic and Poll.
		assertEquals(Arrays.asList("Topic", "Poll"), texts(items));

		items.getChildAt(0).performClick();
		Intent next = StartApp.settle(app);
		assertEquals(PublishTopicActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(lakes, next.getLongExtra("boardId", 0));
		// Tapping an entry hides the box again, so it must be opened anew before the second entry.
		assertFalse(shown(board, "mc_forum_publish_classfication_top_scrollView_box"));

		click(board, "mc_forum_publish_btn");
		items.getChildAt(1).performClick();
		next = StartApp.settle(app);
		assertEquals(PublishPollTopicActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Lakes", next.getStringExtra("boardName"));

		board = open(sortMenuBoard, "Market", 0, 1);
		click(board, "mc_forum_publish_btn");
		items = (ViewGroup) board.findViewById(resource.getViewId("mc_forum_publish_item"));
		// A board with a menu lists only its own entries.
		assertEquals(Arrays.asList("For sale"), texts(items));
		items.getChildAt(0).performClick();
		next = StartApp.settle(app);
		assertEquals(ClassifiedModleShowActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(7, next.getIntExtra("classificationTop_id", 0));
		// The classified screen gets the entry's action id and the board id.
		assertEquals(sortMenuBoard, next.getLongExtra("board_id_tag", 0));
	}

	@Test
	public void boardWithoutEntriesShowsThePermissionMessage() throws Exception {
		new UserServiceImpl(app).loginUser("bob", "bob12345");
		Activity board = open(noMenuBoard, "Staff Only", 0, 1);
		click(board, "mc_forum_publish_btn");
		// An empty menu gives the permission toast, shows no entries and starts no screen.
		assertEquals("You may not post in this board.", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(board, "mc_forum_publish_item"));
		assertNull(StartApp.settle(app));
	}

	@Test
	public void rowOpensTheDetailOfTheModuleStyleOrTheAnnouncement() throws Exception {
		Activity board = open(lakes, "Lakes", 0, 1);
		ListView list = list(board, 0);
		row(list, titles(list).indexOf("Lake 1")).performClick();
		Intent next = StartApp.settle(app);
		assertEquals(PostsDetail1ListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Lakes", next.getStringExtra("boardName"));

		// Row 0 is the announcement, which opens its own screen with the board id and an
		// announcement id.
		row(list, 0).performClick();
		next = StartApp.settle(app);
		assertEquals(AnnounceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(lakes, next.getLongExtra("boardId", 0));
		assertTrue(next.getLongExtra("announceId", 0) > 0);

		// list and detail style 2: the card row, its counts in their own boxes
		ModuleModel module = ForumApplication.getInstance().getModuleByType(2);
		module.setListStyle(2);
		module.setDetailStyle(2);
		board = open(lakes, "Lakes", 0, 1);
		list = list(board, 0);
		View lake2 = row(list, titles(list).indexOf("Lake 2"));
		assertEquals("0", text(lake2, "mc_forum_conmment_times"));
		// In card style the counts have their own views: 0 comments and 42 reads for Lake 2.
		assertEquals("42", text(lake2, "mc_forum_read_times"));
		assertEquals("", text(lake2, "mc_forum_location_text"));
		lake2.performClick();
		next = StartApp.settle(app);
		assertEquals(PostsDetail2ListActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aRecycledRowKeepsNoPictureOfTheTopicBefore() throws Exception {
		ForumApplication.getInstance().getModuleByType(2).setListStyle(1);
		SharedPreferencesDB.getInstance(app).setPicModeFlag(false);
		ListView list = list(open(3, "Photography", 0, 1), 0);
		// Adapter positions count the list's headers, so they are added to the row's index among
		// the titles.
		int position = list.getHeaderViewsCount() + titles(list).indexOf("Sunset over the lake");
		View recycled = list.getAdapter().getView(position, null, list);
		ImageView picture = (ImageView) recycled.findViewById(resource.getViewId("mc_forum_thumbnail_img"));
		picture.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// Passing the same row back as convertView rebinds it for the same topic; with pictures
		// off, the bitmap set by hand must be cleared.
		list.getAdapter().getView(position, recycled, list);
		assertNull(picture.getDrawable());
	}

	// ---- the screen

	/** The board's topic list as a board row opens it, loaded. */
	private Activity open(long boardId, String name, int child, int content) throws Exception {
		Intent intent = new Intent(app, TopicListActivity.class);
		intent.putExtra("boardId", boardId);
		intent.putExtra("boardName", name);
		intent.putExtra("boardChild", child);
		intent.putExtra("boardContent", content);
		intent.putExtra("moduleModel", ForumApplication.getInstance().getModuleByType(2));
		// Clears earlier toasts so the checks see only those made by this open.
		ShadowToast.reset();
		Activity board = StartApp.launch(intent);
		StartApp.settle(app);
		return board;
	}

	/**
	 * The tab labels in the order the tab bar holds them.
	 */
	private List<String> tabs(Activity board) {
		ViewGroup bar = (ViewGroup) board.findViewById(resource.getViewId("mc_tab_scrollview"));
		List<String> tabs = new ArrayList<String>();
		collect(bar, resource.getViewId("mc_forum_tab_text"), tabs);
		return tabs;
	}

	private Activity clickTab(Activity board, int position) throws Exception {
		ViewGroup bar = (ViewGroup) board.findViewById(resource.getViewId("mc_tab_scrollview"));
		// The tab views sit in the first child of the bar's first child, in tab order, so a tab's
		// index is its position.
		ViewGroup box = (ViewGroup) ((ViewGroup) bar.getChildAt(0)).getChildAt(0);
		box.getChildAt(position).performClick();
		StartApp.settle(app);
		return board;
	}

	private Fragment page(Activity board, int position) {
		ViewPager pager = (ViewPager) board.findViewById(resource.getViewId("mc_forum_pager"));
		// ViewPager keeps only the current page and its neighbours by default, so only those
		// fragments surely have a view for list() to read.
		assertTrue(Math.abs(pager.getCurrentItem() - position) <= 1);
		return (Fragment) pager.getAdapter().instantiateItem(pager, position);
	}

	private ListView list(Activity board, int position) {
		return (ListView) page(board, position).getView().findViewById(resource.getViewId("mc_forum_lv"));
	}

	/** The titles of the topic rows the list shows, between its headers and footers. */
	private List<String> titles(ListView list) {
		// Style 1 and style 2 rows give the title different ids; a row holds one of them, so the
		// two lists together cover both styles.
		List<String> titles = texts(list, "mc_forum_topic_title_text");
		titles.addAll(texts(list, "mc_forum_topic_title"));
		return titles;
	}

	/** The titles without the announcements. */
	private List<String> topics(ListView list) {
		List<String> topics = titles(list);
		// Removes through the iterator, since removing from the list inside a for-each loop would
		// throw.
		for (Iterator<String> it = topics.iterator(); it.hasNext(); ) {
			if (it.next().startsWith("[Notice] ")) {
				it.remove();
			}
		}
		return topics;
	}

	/**
	 * Builds each row anew and skips rows that lack the view, so an index in the result matches a
	 * row index only when every row has that view.
	 */
	private List<String> texts(ListView list, String id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			TextView text = (TextView) row(list, i).findViewById(resource.getViewId(id));
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	/**
	 * The number of data rows: the adapter's count less its headers and footers.
	 */
	private int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private View row(ListView list, int i) {
		ListAdapter adapter = list.getAdapter();
		// A null convertView makes the adapter build a new view, so no earlier row is reused.
		return adapter.getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** The list's pager bar: a footer while the list has more than one page. */
	private View pagerBar(ListView list) {
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount() + rows(list); i < adapter.getCount(); i++) {
			View footer = adapter.getView(i, null, list);
			if (footer.findViewById(resource.getViewId("mc_forum_total_page_text")) != null) {
				return footer;
			}
		}
		return null;
	}

	private List<String> texts(ViewGroup items) {
		List<String> texts = new ArrayList<String>();
		collect(items, resource.getViewId("mc_forum_publish_text"), texts);
		return texts;
	}

	/**
	 * Gathers texts depth first, counting views of any visibility.
	 */
	private void collect(View view, int id, List<String> out) {
		if (view.getId() == id) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, out);
			}
		}
	}

	private String text(Activity activity, String id) {
		return ((TextView) activity.findViewById(resource.getViewId(id))).getText().toString();
	}

	private String text(View view, String id) {
		return ((TextView) view.findViewById(resource.getViewId(id))).getText().toString();
	}

	private boolean shown(Activity activity, String id) {
		return activity.findViewById(resource.getViewId(id)).getVisibility() == View.VISIBLE;
	}

	private void click(Activity activity, String id) {
		activity.findViewById(resource.getViewId(id)).performClick();
	}

	// ---- the store

	private static long board(Store store, String name, List<Object> menu) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("category_id", 2L);
		row.put("parent_id", 0L);
		row.put("name", name);
		row.put("icon", "");
		row.put("description", "");
		if (menu != null) {
			row.put("publish_menu", menu);
			// the topic types make the first page carry a menu even when it has no entry
			Map<String, Object> type = new LinkedHashMap<String, Object>();
			type.put("id", 1L);
			type.put("name", "Notes");
			row.put("types", Arrays.asList((Object) type));
		}
		return Store.num(store.insert("boards", row), "id");
	}

	private static Map<String, Object> menuEntry(String title, String type, long actionId) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("title", title);
		row.put("type", type);
		row.put("action_id", actionId);
		return row;
	}

	/**
	 * Adds a visible topic (status 1) by user 3 and returns the stored map, which callers edit in
	 * place; the lock is reentrant, so calling this while already holding it works.
	 */
	private static Map<String, Object> topic(Store store, long boardId, String title, long created, long replied) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("board_id", boardId);
		row.put("user_id", 3L);
		row.put("title", title);
		row.put("create_date", created);
		row.put("last_reply_date", replied);
		row.put("hits", 1L);
		row.put("status", 1L);
		synchronized (store) {
			return store.insert("topics", row);
		}
	}
}
