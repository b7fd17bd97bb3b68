/*
 * Exercises AdView against ForumServer's shared store. One test launches the app, opens the board
 * list from the home tab, and checks the ad found there and its exposure count. The other tests
 * build AdViews directly, for position 0 and for two positions added to the store for the test.
 */
package com.brasanix.ad.android.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.start.StartApp;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.ForumServer;
import stubserver.Store;

/** Ads in the positions the string resources turn on, from the stand-in ad host. */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

	/**
	 * Shared with the running server and across tests, so a test that adds rows must remove them
	 * again.
	 */
	private static Store store;
	private Application app;

	@BeforeClass
	public static void server() throws Exception {
		store = ForumServer.startShared().store;
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void boardListShowsTheTextAdOfItsPositionAndCountsItsExposure() throws Exception {
		// Guards the premise of the test: the board list position resource must be 1, and the ad
		// row with id 1 is the one expected there. Its exposure count is read before the screen
		// opens.
		assertEquals("1", MCResource.getInstance(app).getString("mc_forum_board_list_postion"));
		Map<String, Object> ad = store.find("ads", "id", 1L);
		long exposures = Store.num(ad, "exposures");

		TabActivity home = (TabActivity) start();
		home.findViewById(MCResource.getInstance(app).getViewId("mc_forum_nav_pic_img")).performClick();
		StartApp.settle(app);
		AdView shown = shownAd(home.getWindow().getDecorView());
		assertNotNull(shown);
		TextTypeView text = (TextTypeView) shown.getChildAt(0);
		assertEquals("Visit the forum shop", ((TextView) text.getChildAt(0)).getText().toString());
		// The exposure is recorded asynchronously, so the count is polled every 100 ms, 50 times,
		// for up to 5 seconds.
		for (int i = 0; i < 50 && Store.num(ad, "exposures") == exposures; i++) {
			Thread.sleep(100);
		}
		assertTrue(Store.num(ad, "exposures") > exposures);
	}

	@Test
	public void positionZeroShowsNoAd() throws Exception {
		AdView adView = show(start(), 0);
		// Position 0 leaves the view hidden and empty. A later showAd on the same view must reveal
		// it and add the text view, just as a reused list row is rebound.
		assertEquals(View.GONE, adView.getVisibility());
		assertEquals(0, adView.getChildCount());

		adView.showAd(1);
		assertEquals(View.VISIBLE, adView.getVisibility());
		assertTrue(adView.getChildAt(0) instanceof TextTypeView);
	}

	@Test
	public void multiAndBigPictureTypesPickTheirViews() throws Exception {
		List<Map<String, Object>> positions = store.table("ad_positions");
		List<Map<String, Object>> ads = store.table("ads");
		// Ad 91 has dt 1 and gt 2 and is expected to render as MultiTypeView. Ad 92 has dt 9 and a
		// picture and is expected to render as BigPicTypeView.
		Map<String, Object> multiPosition = row("position", 91L, "dt", 1L);
		Map<String, Object> bigPosition = row("position", 92L, "dt", 3L);
		Map<String, Object> multiAd = row("id", 91L, "dt", 1L);
		multiAd.put("tx", "Long text ad");
		multiAd.put("gt", 2L);
		Map<String, Object> bigAd = row("id", 92L, "dt", 9L);
		bigAd.put("pu", "upload/seed-sunset.png");
		bigAd.put("gt", 2L);
		positions.add(multiPosition);
		positions.add(bigPosition);
		ads.add(multiAd);
		ads.add(bigAd);
		// The finally block removes the added rows so that other tests see only the seeded data.
		try {
			Activity home = start();
			AdView multi = show(home, 91);
			assertTrue(multi.getChildAt(0) instanceof MultiTypeView);
			assertEquals("Long text ad", ((TextView) ((MultiTypeView) multi.getChildAt(0)).getChildAt(0)).getText().toString());
			AdView big = show(home, 92);
			assertTrue(big.getChildAt(0) instanceof BigPicTypeView);
			assertEquals(View.VISIBLE, big.getVisibility());
		} finally {
			positions.remove(multiPosition);
			positions.remove(bigPosition);
			ads.remove(multiAd);
			ads.remove(bigAd);
		}
	}

	/** The launcher (which sets up the ad manager) up to the home screen. */
	private Activity start() throws Exception {
		StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Intent home = StartApp.settle(app);
		Activity activity = StartApp.launch(home);
		StartApp.settle(app);
		return activity;
	}

	/** An ad view of a position, as a list row binds it. */
	private AdView show(Activity activity, int position) {
		AdView adView = new AdView(activity, null);
		adView.showAd(position);
		return adView;
	}

	/** The first ad view shown in a screen, or null. */
	private static AdView shownAd(View view) {
		// Searches depth first, children in order. Only a shown AdView with content counts, so
		// hidden or empty ad views are passed over.
		if (view instanceof AdView && view.isShown() && ((AdView) view).getChildCount() > 0) {
			return (AdView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AdView found = shownAd(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Map<String, Object> row(String k1, Object v1, String k2, Object v2) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put(k1, v1);
		row.put(k2, v2);
		return row;
	}
}
