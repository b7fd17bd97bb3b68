/*
 * Drives the plaza tab end to end. openPlazaTab launches the app's launcher intent, follows it to
 * HomeActivity and taps the plaza nav button, so the tab hosts a PlazaOldActivity. Tests find
 * tiles by walking the view pager for visible grid-item texts, click them through their GridView,
 * and check the Intent each tap starts, or the toast or dialog shown instead. The search tests
 * launch PlazaOldActivity directly with an IntentPlazaModel that carries search types. The
 * ForumServer is shared by the whole class, and one test empties its plaza_apps table only for its
 * own duration.
 */
package com.brasanix.plaza.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.brasanix.ad.android.model.AdIntentModel;
import com.brasanix.base.activity.AboutActivity;
import com.brasanix.base.activity.HomeActivity;
import com.brasanix.base.activity.LoginActivity;
import com.brasanix.base.activity.SettingFragmentActivity;
import com.brasanix.base.activity.UserSurroundActivity;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.plaza.android.service.model.PlazaAppModel;
import com.brasanix.plaza.android.service.model.SearchModel;
import com.brasanix.plaza.android.ui.activity.delegate.PlazaConfig;
import com.brasanix.start.StartApp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.ForumServer;

/** The plaza tab: its tiles from the app and the plaza stand-in, what a tile opens, the search. */
@RunWith(RobolectricTestRunner.class)
public class PlazaTest {

	/**
	 * This reference is kept so a test can change the server's store tables directly.
	 */
	private static ForumServer server;

	private Application app;
	/**
	 * View ids and strings are looked up by name through this resource helper.
	 */
	private MCResource resource;

	@BeforeClass
	public static void server() throws Exception {
		server = ForumServer.startShared();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		resource = MCResource.getInstance(app);
	}

	@Test
	public void plazaTabShowsTilesAndNearbyUsersOpensItsScreen() throws Exception {
		// The login comes first because the location flag set later is stored per user id.
		long userId = new UserServiceImpl(app).loginUser("alice@forum.test", "alice123").getUserId();
		PlazaOldActivity plaza = openPlazaTab();

		// The first three tiles belong to the app and the last two come from the server's
		// plaza_apps list. The empty-list test below shows only the first three remain once that
		// list is empty.
		assertEquals("[Topics nearby, People nearby, Recommended people, Forum news, Forum shop]",
				tileNames(plaza).toString());
		// the search box stays hidden: home offers no search types
		assertEquals(View.GONE, plaza.findViewById(resource.getViewId("base_search_layout")).getVisibility());

		clickTile(plaza, "People nearby");
		// Each call to getNextStartedActivity removes the recorded intent it returns, so it yields
		// the next start, and null once none are left.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(UserSurroundActivity.class.getName(), next.getComponent().getClassName());
		// A surround_type of 2 opens people nearby, and 1 opens topics nearby, as the next check
		// shows.
		assertEquals(2, next.getIntExtra("surround_type", 0));
		clickTile(plaza, "Topics nearby");
		assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("surround_type", 0));

		// with location turned off neither opens
		SharedPreferencesDB.getInstance(app).setLocationFlag(userId, false);
		clickTile(plaza, "People nearby");
		// For people nearby the toast text is checked. For topics nearby the check is only that
		// nothing starts.
		assertEquals("Location is turned off; turn it on in Settings to see distances.", ShadowToast.getTextOfLatestToast());
		clickTile(plaza, "Topics nearby");
		// The intent queue was drained by the calls above, so null here means this tap started no
		// activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void loggedOutUserTilesAskToLogInFirst() throws Exception {
		// No login is done in this test, so the tile needs one.
		PlazaOldActivity plaza = openPlazaTab();

		clickTile(plaza, "Recommended people");
		assertNull(shadowOf(app).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please log in first. Log in now?", shadowOf(dialog).getMessage().toString());
		// Confirming the dialog is what leads to the login screen. The tap alone started nothing,
		// as checked above.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The intent that settle returns is the one the confirm button led to.
		Intent login = StartApp.settle(app);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void topBoxesAndBackGoThroughTheForumsDelegate() throws Exception {
		PlazaOldActivity plaza = openPlazaTab();

		plaza.findViewById(resource.getViewId("personal_layout")).performClick();
		// With no one signed in, the personal box opens LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		plaza.findViewById(resource.getViewId("set_layout")).performClick();
		assertEquals(SettingFragmentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		plaza.findViewById(resource.getViewId("about_layout")).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// back asks before leaving the app
		plaza.onBackPressed();
		// Back shows the exit confirmation with this title instead of finishing the activity.
		assertEquals(resource.getString("mc_forum_app_exit_title"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The activity keeps running until the dialog is answered.
		assertFalse(plaza.isFinishing());
	}

	@Test
	public void webTilesOpenThePlazaWebViewWithTheirBar() throws Exception {
		PlazaOldActivity plaza = openPlazaTab();

		clickTile(plaza, "Forum news");
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(PlazaWebViewActivity.class.getName(), next.getComponent().getClassName());
		String url = next.getStringExtra("web_view_url");
		// The URL is the plaza base request URL plus link?mid= with the tile's model id, here 1,
		// followed by further query parameters.
		assertTrue(url, url.startsWith(resource.getString("mc_plaza_base_request_url") + "link?mid=1&"));
		// web_view_is_top chooses the top bar for this tile. The shop tile sets it to false and
		// gets the bottom bar.
		assertTrue(next.getBooleanExtra("web_view_is_top", false));

		// The web screen is launched from the captured intent so its bars and web view can be
		// inspected.
		Activity web = StartApp.launch(next);
		assertEquals(View.VISIBLE, web.findViewById(resource.getViewId("top_layout")).getVisibility());
		assertEquals(View.GONE, web.findViewById(resource.getViewId("bottom_layout")).getVisibility());
		WebView webView = (WebView) web.findViewById(resource.getViewId("web_view"));
		// The web view loads exactly the URL the intent carried.
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		web.findViewById(resource.getViewId("top_close_btn")).performClick();
		// The close button on the top bar finishes the web screen.
		assertTrue(web.isFinishing());

		// the shop sits under a bottom bar without back
		clickTile(plaza, "Forum shop");
		next = shadowOf(app).getNextStartedActivity();
		// The default here is true, so reading false proves the extra is present and set to false.
		assertFalse(next.getBooleanExtra("web_view_is_top", true));
		web = StartApp.launch(next);
		assertEquals(View.GONE, web.findViewById(resource.getViewId("top_layout")).getVisibility());
		assertEquals(View.GONE, web.findViewById(resource.getViewId("bottom_back_btn")).getVisibility());
		assertEquals("Refresh", ((Button) web.findViewById(resource.getViewId("bottom_refresh_btn"))).getText().toString());
	}

	@Test
	public void adAndBrowserTilesOpenTheirScreens() throws Exception {
		PlazaOldActivity plaza = openPlazaTab();

		// A tile with action 3 opens the ad WebViewActivity with an AdIntentModel whose aid is the
		// tile id, 7, and whose URL uses mid=7.
		plaza.plazaAppImgClick(tile(7, 3));
		Intent ad = shadowOf(app).getNextStartedActivity();
		assertEquals(com.brasanix.ad.android.ui.activity.WebViewActivity.class.getName(), ad.getComponent().getClassName());
		AdIntentModel adModel = (AdIntentModel) ad.getSerializableExtra("adModel");
		assertEquals(7, adModel.getAid());
		assertTrue(adModel.getUrl().contains("link?mid=7&"));

		// Action 4 produces an ACTION_VIEW intent with no component, leaving the system to choose
		// the viewer for the data URL.
		plaza.plazaAppImgClick(tile(8, 4));
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertNull(browser.getComponent());
		assertTrue(browser.getDataString().contains("link?mid=8&"));
	}

	@Test
	public void emptyTileListStillShowsTheAppsOwnTiles() throws Exception {
		// This is the server's live table, so clearing it changes what the plaza list request
		// returns.
		List<Map<String, Object>> apps = server.store.table("plaza_apps");
		// A copy is kept so the finally block can put the rows back for the other tests that share
		// the server.
		List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>(apps);
		apps.clear();
		try {
			PlazaOldActivity plaza = openPlazaTab();
			// Only the app's own three tiles remain.
			assertEquals("[Topics nearby, People nearby, Recommended people]", tileNames(plaza).toString());
		} finally {
			apps.addAll(kept);
		}
	}

	@Test
	public void aChangedListReplacesTheStoredOneKeepingTheAppsTiles() throws Exception {
		// the list stored last time shows first; the plaza host's newer list then replaces it
		SharedPreferencesDB.getInstance(app).setReplyCache("plazaApps",
				"{\"rs\":1,\"sdList\":[{\"mid\":9,\"mn\":\"Old tile\",\"act\":1}]}");
		// The cached list held only a tile named Old tile. It is absent here, so the server's
		// reply replaced the cached one, and the app's three tiles are still shown.
		PlazaOldActivity plaza = openPlazaTab();
		assertEquals("[Topics nearby, People nearby, Recommended people, Forum news, Forum shop]",
				tileNames(plaza).toString());
	}

	@Test
	public void searchBoxOpensSearchWhichFindsTopics() throws Exception {
		long userId = new UserServiceImpl(app).loginUser("alice@forum.test", "alice123").getUserId();
		PlazaConfig.getInstance().setPlazaDelegate(new com.brasanix.base.plaza.activity.helper.PlazaConfig());
		IntentPlazaModel model = new IntentPlazaModel();
		// A single search type, 0, is what shows the box without the channel picker.
		model.setSearchTypes(new int[] {0});
		// The activity is launched directly rather than through home so that the model with search
		// types can be passed in.
		Activity plaza = StartApp.launch(new Intent(app, PlazaOldActivity.class)
				.putExtra(PlazaOldActivity.INTENT_PLAZA_MODEL, model));
		StartApp.settle(app);
		// one search type: the box shows, without the channel picker
		assertEquals(View.VISIBLE, plaza.findViewById(resource.getViewId("base_search_layout")).getVisibility());
		assertEquals(View.GONE, plaza.findViewById(resource.getViewId("mc_plaza_channel_layout")).getVisibility());

		plaza.findViewById(resource.getViewId("mc_plaza_before_view")).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(PlazaSearchActivity.class.getName(), next.getComponent().getClassName());
		// The model passed to the search screen carries the signed-in user's id.
		assertEquals(userId, ((IntentPlazaModel) next.getSerializableExtra(PlazaOldActivity.INTENT_PLAZA_MODEL)).getUserId());

		Activity search = StartApp.launch(next);
		Button searchBtn = (Button) search.findViewById(resource.getViewId("search_btn"));
		// With an empty keyword the button shows a toast and sends no search.
		searchBtn.performClick();
		assertEquals("Type a word to search for.", ShadowToast.getTextOfLatestToast());

		type(search, "camera");
		searchBtn.performClick();
		// settle lets the search reply reach the list before it is read.
		StartApp.settle(app);
		ListView list = (ListView) search.findViewById(resource.getViewId("pull_refresh_list"));
		// texts collects titles only from SearchModel rows and skips any other adapter items.
		assertTrue(texts(list).contains("Which camera do you use?"));

		type(search, "no such words here");
		searchBtn.performClick();
		StartApp.settle(app);
		// A search with no hits shows a toast and clears the earlier results, which the next check
		// confirms.
		assertEquals("Nothing found.", ShadowToast.getTextOfLatestToast());
		assertFalse(texts(list).contains("Which camera do you use?"));
	}

	@Test
	public void searchBoxOfALoggedOutUserOpensLogin() throws Exception {
		PlazaConfig.getInstance().setPlazaDelegate(new com.brasanix.base.plaza.activity.helper.PlazaConfig());
		IntentPlazaModel model = new IntentPlazaModel();
		model.setSearchTypes(new int[] {0});
		Activity plaza = StartApp.launch(new Intent(app, PlazaOldActivity.class)
				.putExtra(PlazaOldActivity.INTENT_PLAZA_MODEL, model));
		StartApp.settle(app);

		plaza.findViewById(resource.getViewId("mc_plaza_before_view")).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// A second null shows that only LoginActivity started, and not the search screen as well.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The launcher, home, then its plaza button. */
	private PlazaOldActivity openPlazaTab() throws Exception {
		// This starts the app as the launcher would, and the first screen then forwards to home.
		StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Intent next = StartApp.settle(app);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		TabActivity home = (TabActivity) StartApp.launch(next);
		StartApp.settle(app);
		home.findViewById(resource.getViewId("mc_forum_nav_plaza_img")).performClick();
		StartApp.settle(app);
		// getCurrentActivity returns the activity embedded in the selected tab, which is the plaza
		// once its button has been tapped.
		return (PlazaOldActivity) home.getCurrentActivity();
	}

	/**
	 * The model is built with only an id, a name and an action, so plazaAppImgClick can be called
	 * directly without a grid item.
	 */
	private PlazaAppModel tile(long id, int action) {
		PlazaAppModel model = new PlazaAppModel();
		model.setModelId(id);
		model.setModelName("Tile " + id);
		model.setModelAction(action);
		return model;
	}

	/** The names of the tiles on the page shown. */
	private List<String> tileNames(Activity plaza) {
		List<String> names = new ArrayList<String>();
		for (TextView text : tileTexts(plaza.findViewById(resource.getViewId("view_pager")), new ArrayList<TextView>())) {
			names.add(text.getText().toString());
		}
		return names;
	}

	private List<TextView> tileTexts(View view, List<TextView> found) {
		// isShown is true only if this view and all its ancestors are visible, so texts on hidden
		// pager pages are skipped.
		if (view.getId() == resource.getViewId("plaza_grid_item_text") && view.isShown()) {
			found.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				tileTexts(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	private void clickTile(Activity plaza, String name) {
		for (TextView text : tileTexts(plaza.findViewById(resource.getViewId("view_pager")), new ArrayList<TextView>())) {
			if (name.equals(text.getText().toString())) {
				// The text sits inside the grid cell, and the cell's parent is the GridView.
				View tile = (View) text.getParent();
				GridView grid = (GridView) tile.getParent();
				int position = grid.getPositionForView(tile);
				// performItemClick calls the grid's item listener with the cell's position and id,
				// just as a tap would.
				grid.performItemClick(tile, position, grid.getItemIdAtPosition(position));
				return;
			}
		}
		// Reaching this point means no visible tile had that name.
		throw new AssertionError("no tile " + name);
	}

	private void type(Activity search, String text) {
		((EditText) search.findViewById(resource.getViewId("key_word_edit"))).setText(text);
	}

	private List<String> texts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Other row types in the adapter are skipped; only SearchModel titles are collected.
			Object item = list.getItemAtPosition(i);
			if (item instanceof SearchModel) {
				texts.add(((SearchModel) item).getTitle());
			}
		}
		return texts;
	}
}
