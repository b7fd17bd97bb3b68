/*
 * Gives a fresh user one album of 21 photos in the shared stub store, then drives the album wall
 * and the photo wall under Robolectric: titles shown, paging, the viewer intent, refresh, the
 * prompt when pictures are off and an album opened for another user. Each test reads the screen by
 * walking its view tree: titles gathers the visible title views, find returns the first shown text
 * view with a given text, and click climbs to the view that takes the tap and returns the intent
 * that settle reports. Names made with System.nanoTime keep rows from different runs on the shared
 * store apart.
 */
package com.brasanix.base.person.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.brasanix.base.activity.ImageViewerFragmentActivity;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshWaterFall;
import com.brasanix.forum.android.db.SharedPreferencesDB;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.ForumServer;
import stubserver.Store;

/** A user's albums, then one album's photos page by page, as the user home's photo box opens them. */
@RunWith(RobolectricTestRunner.class)
public class UserPhotosTest {

	private Application app;
	private MCResource resource;
	private long owner;
	private long albumId;
	private String album;

	/** A user of its own with one album of 21 photos (a page is 20), "Photo 21" the newest. */
	@Before
	public void setUp() throws Exception {
		// The store outlives each test, so all writes happen while holding its lock.
		Store store = ForumServer.startShared().store;
		app = RuntimeEnvironment.getApplication();
		resource = MCResource.getInstance(app);
		// A unique album name lets find match exactly this album on the wall.
		album = "Trip " + System.nanoTime();
		synchronized (store) {
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			user.put("name", "p" + System.nanoTime());
			user.put("password", "secret1");
			owner = Store.num(store.insert("users", user), "id");
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("user_id", owner);
			row.put("name", album);
			row.put("create_date", System.currentTimeMillis());
			albumId = Store.num(store.insert("albums", row), "id");
			for (int i = 1; i <= 21; i++) {
				Map<String, Object> photo = new LinkedHashMap<String, Object>();
				photo.put("album_id", albumId);
				photo.put("user_id", owner);
				photo.put("title", "Photo " + i);
				// The viewer test expects this file name with its size part replaced in the
				// intent's imageUrl.
				photo.put("url", "upload/p" + albumId + "_" + i + "_xgsize.png");
				// Creation times rise with i, so Photo 21 is the newest and Photo 1 the oldest,
				// the one left for page two.
				photo.put("create_date", 1765681200000L + i);
				photo.put("hits", i);
				store.insert("photos", photo);
			}
		}
	}

	@Test
	public void albumsThenAnAlbumsPhotosLoadMoreAndOpenTheViewer() throws Exception {
		Activity albums = StartApp.launch(new Intent(app, UserPhotosActivity.class).putExtra("userId", owner));
		// A null intent from settle means loading the albums started no other screen.
		assertNull(StartApp.settle(app));
		View wall = albums.findViewById(resource.getViewId("mc_forum_list"));
		assertEquals(1, titles(wall).size());
		Intent next = click(find(wall, album));
		assertEquals(UserPhotoListActivity.class.getName(), next.getComponent().getClassName());
		// The album id travels as an int extra named aid.
		assertEquals(albumId, next.getIntExtra("aid", 0));

		Activity photos = StartApp.launch(next);
		assertNull(StartApp.settle(app));
		wall = photos.findViewById(resource.getViewId("mc_forum_list"));
		List<String> first = titles(wall);
		// Page one holds the 20 newest photos, 21 down to 2.
		assertEquals(20, first.size());
		assertTrue(first.contains("Photo 21"));
		assertFalse(first.contains("Photo 1"));
		assertEquals(album, ((TextView) photos.findViewById(resource.getViewId("mc_forum_title_text"))).getText().toString());

		// Taps the wall's load more footer, found by its text, which appends page two's single
		// photo.
		click(find(wall, resource.getString("mc_forum_load_more")));
		assertTrue(titles(wall).contains("Photo 1"));
		assertEquals(21, titles(wall).size());

		Intent viewer = click(find(wall, "Photo 5"));
		assertEquals(ImageViewerFragmentActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(ForumServer.baseUrl() + "upload/p" + albumId + "_5_brasanixBigPreview.png",
				viewer.getStringExtra("imageUrl"));
		// The viewer gets every photo loaded so far, both pages.
		assertEquals(21, ((List<?>) viewer.getSerializableExtra("richImageList")).size());

		// a refresh starts again from the first page, and the viewer gets just what it shows
		((PullToRefreshWaterFall) wall).onRefresh();
		StartApp.settle(app);
		// After the refresh only page one's 20 remain, and a tap hands the viewer those 20.
		assertEquals(20, titles(wall).size());
		assertEquals(20, ((List<?>) click(find(wall, "Photo 21")).getSerializableExtra("richImageList")).size());
	}

	@Test
	public void withPicturesOffThePageAsksBeforeShowingThem() throws Exception {
		// With pictures off, opening the wall must ask first; showPic stays false until the
		// positive button is tapped.
		SharedPreferencesDB.getInstance(app).setPicModeFlag(false);
		UserPhotosActivity albums = (UserPhotosActivity) StartApp.launch(
				new Intent(app, UserPhotosActivity.class).putExtra("userId", owner));
		StartApp.settle(app);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(resource.getString("mc_forum_warn_pic_list_title"),
				shadowOf(dialog).getMessage().toString());
		assertFalse(albums.showPic);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.settle(app);
		assertTrue(albums.showPic);
	}

	@Test
	public void anAlbumOfSomeoneElseIsRefused() throws Exception {
		// The album is opened with user id 2 instead of its owner; the screen must refuse with the
		// no-data toast and an empty wall.
		Activity photos = StartApp.launch(new Intent(app, UserPhotoListActivity.class)
				.putExtra("userId", 2L).putExtra("aid", (int) albumId).putExtra("boardName", album));
		StartApp.settle(app);
		assertEquals(resource.getString("mc_forum_no_data"), ShadowToast.getTextOfLatestToast());
		assertEquals(0, titles(photos.findViewById(resource.getViewId("mc_forum_list"))).size());
	}

	/**
	 * Taps the nearest ancestor that has a click listener and returns the intent settle reports,
	 * or null if no screen started.
	 */
	private Intent click(View view) throws Exception {
		// the wall's item (or the footer) holding the text is what takes the tap
		View target = view;
		// The given view must lie under a view that listens, or the climb runs off the top of the
		// tree.
		while (!target.hasOnClickListeners()) {
			target = (View) target.getParent();
		}
		target.performClick();
		return StartApp.settle(app);
	}

	/** The titles on the wall (the views named mc_forum_title). */
	private List<String> titles(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, resource.getViewId("mc_forum_title"), out);
		return out;
	}

	/**
	 * Depth first, so titles come in layout order; hidden or gone title views are skipped.
	 */
	private static void collect(View view, int id, List<String> out) {
		if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, out);
			}
		}
	}

	/**
	 * Returns the first view in depth-first order whose text matches exactly; isShown also
	 * requires every ancestor to be visible, so off-screen copies are not matched.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return view;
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
}
