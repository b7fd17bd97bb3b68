/*
 * Checks topic search from the header's search view through SearchTopicListActivity. Each test
 * builds a header view on a bare host activity, types a keyword, taps search and launches the
 * started intent as the search screen. Thirteen topics holding the keyword are inserted once for
 * the class, so paging and board filtering can be counted exactly. titles and footer read the list
 * through its adapter, not its laid-out rows. ShadowToast.reset before an action makes sure the
 * toast checked comes from that action.
 */
package com.brasanix.base.topic.list.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.brasanix.base.activity.helper.ForumInitializeHelper;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.view.MCHeaderSearchView;
import com.brasanix.start.StartApp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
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

/** Search: the header's search box, then the search screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTopicListTest {

	/**
	 * A word that no other topic contains, so only the topics inserted here can match it.
	 */
	private static final String WORD = "quillwort";

	private Application app;
	private MCResource resource;

	/** 12 topics in General Chat and one in Travel hold the keyword: more than a page of 10. */
	@BeforeClass
	public static void server() throws Exception {
		// The inserts are made under the store's lock; topic() takes no lock itself.
		Store store = ForumServer.startShared().store;
		synchronized (store) {
			for (int i = 1; i <= 12; i++) {
				topic(store, 2, "Chat about " + WORD + " " + i);
			}
			topic(store, 4, "A trip to see " + WORD);
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		resource = MCResource.getInstance(app);
		// Initializes the forum helper and settles its work before every test, ahead of building
		// any header view.
		ForumInitializeHelper.getInstance().init(app, null);
		StartApp.settle(app);
	}

	@Test
	public void wholeForumSearchListsMatchesAndLoadsMore() throws Exception {
		// The keyword is sent with blanks around it; the search screen shows it trimmed.
		Activity search = searchFromHeader(new MCHeaderSearchView(host(), 10, 8, "mc_forum_bg3"), " " + WORD + " ");
		assertEquals("Search", text(search, "mc_forum_keyword_btn"));
		assertEquals("Search the whole forum", edit(search).getHint().toString());
		assertEquals(WORD, edit(search).getText().toString());

		// The first page holds 10 of the 13 matches, and the footer offers more.
		List<String> first = titles(search);
		assertEquals(10, first.size());
		assertEquals("More", footerText(search).getText().toString());

		// Tapping the footer loads the next page below the first: the first 10 titles stay in
		// order and 3 new ones follow, with no repeats.
		footer(search).performClick();
		StartApp.settle(app);
		List<String> all = titles(search);
		assertEquals(13, all.size());
		assertEquals(first, all.subList(0, 10));
		assertEquals(13, new HashSet<String>(all).size());
		assertTrue(all.contains("A trip to see " + WORD));
		assertEquals("No more", footerText(search).getText().toString());
	}

	@Test
	public void boardSearchListsOnlyThatBoard() throws Exception {
		MCHeaderSearchView header = new MCHeaderSearchView(host(), 13, 0, 15, 15, "mc_forum_bg3");
		// Given a board, the header searches only that board and names it on the search screen's
		// button.
		header.setBoardId(4);
		header.setBoardName("Travel");
		Activity search = searchFromHeader(header, WORD);
		assertEquals("Travel", text(search, "mc_forum_keyword_btn"));
		assertEquals("Search in this board", edit(search).getHint().toString());
		assertEquals(Collections.singletonList("A trip to see " + WORD), titles(search));
		assertEquals("No more", footerText(search).getText().toString());
	}

	@Test
	public void emptyKeywordIsRefusedWithItsMessage() throws Exception {
		MCHeaderSearchView header = new MCHeaderSearchView(host(), 13, "mc_forum_bg1");
		((EditText) header.findViewById(resource.getViewId("mc_forum_search_edit"))).setText("  ");
		header.findViewById(resource.getViewId("mc_forum_search_btn")).performClick();
		assertEquals("Please enter a keyword.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		Activity search = searchFromHeader(header, WORD);
		List<String> shown = titles(search);
		ShadowToast.reset();
		// On the search screen an empty field is refused before any request, so the list keeps
		// what it showed.
		edit(search).setText("");
		click(search, "mc_forum_search_btn");
		assertEquals("Please enter a keyword.", ShadowToast.getTextOfLatestToast());
		StartApp.settle(app);
		assertEquals(shown, titles(search));

		// blanks reach the server, which refuses them with the same text
		ShadowToast.reset();
		edit(search).setText("   ");
		click(search, "mc_forum_search_btn");
		StartApp.settle(app);
		assertEquals("Please enter a keyword.", ShadowToast.getTextOfLatestToast());
		// The server's refusal also clears the list.
		assertEquals(0, titles(search).size());
	}

	@Test
	public void noResultShowsItsMessage() throws Exception {
		Activity search = searchFromHeader(new MCHeaderSearchView(host(), 10, 8, "mc_forum_bg3"), WORD);
		// A first search fills the list, so emptying it afterwards shows the no-match case really
		// clears it.
		assertEquals(10, titles(search).size());

		edit(search).setText("nothing-matches-this");
		click(search, "mc_forum_search_btn");
		StartApp.settle(app);
		assertEquals("No topics match your search.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, titles(search).size());
		assertEquals("No more", footerText(search).getText().toString());
	}

	/** The header types the keyword and searches; the screen it opens, loaded. */
	private Activity searchFromHeader(MCHeaderSearchView header, String keyword) throws Exception {
		((EditText) header.findViewById(resource.getViewId("mc_forum_search_edit"))).setText(keyword);
		header.findViewById(resource.getViewId("mc_forum_search_btn")).performClick();
		// The header must start the search screen; it is launched from that intent and loaded.
		Intent next = StartApp.settle(app);
		assertEquals(SearchTopicListActivity.class.getName(), next.getComponent().getClassName());
		Activity search = StartApp.launch(next);
		StartApp.settle(app);
		return search;
	}

	private Activity host() {
		// A plain activity, set up only to serve as the header view's context.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private EditText edit(Activity activity) {
		return (EditText) activity.findViewById(resource.getViewId("mc_forum_search_edit"));
	}

	private String text(Activity activity, String id) {
		return ((TextView) activity.findViewById(resource.getViewId(id))).getText().toString();
	}

	private void click(Activity activity, String id) {
		activity.findViewById(resource.getViewId(id)).performClick();
	}

	/** The titles of the rows the list shows, between its header and footer. */
	private List<String> titles(Activity activity) {
		ListView list = (ListView) activity.findViewById(resource.getViewId("mc_forum_lv"));
		ListAdapter adapter = list.getAdapter();
		List<String> titles = new ArrayList<String>();
		// Runs over the adapter positions between the header and footer views: with no header, 10
		// rows and one footer the count is 11, so i goes 0 to 9.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// getView is given no view to reuse, so each row is built fresh from the adapter's
			// data whether or not it is on screen.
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
		// The footer is the adapter's last position; the view it returns is a FrameLayout whose
		// first child is the footer itself.
		return ((FrameLayout) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
	}

	private TextView footerText(Activity activity) {
		return (TextView) footer(activity).findViewById(resource.getViewId("mc_forum_txt_loading"));
	}

	/**
	 * Callers must hold the store's lock, as server() does around all its inserts.
	 */
	private static void topic(Store store, long boardId, String title) {
		Map<String, Object> block = new LinkedHashMap<String, Object>();
		block.put("type", 0L);
		block.put("text", "Some words about " + title + ".");
		List<Object> content = new ArrayList<Object>();
		content.add(block);
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("board_id", boardId);
		row.put("user_id", 3L);
		row.put("title", title);
		row.put("content", content);
		row.put("create_date", System.currentTimeMillis());
		row.put("last_reply_date", System.currentTimeMillis());
		// Hits start at 1, and essence, top and type_id are left unset, unlike the topics the
		// other tests insert.
		row.put("hits", 1L);
		row.put("status", 1L);
		store.insert("topics", row);
	}
}
