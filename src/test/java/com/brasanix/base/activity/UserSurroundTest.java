/*
 * Tests UserSurroundActivity's nearby people (surround_type 2) and nearby topics (type 1) against
 * a shared ForumServer. setUp initialises the forum, picks a latitude for this test and signs in a
 * fresh user that has no position. Each test then inserts users or a topic north of that point and
 * opens the screen. It feeds a GPS location to the shadow LocationManager and settles, so the
 * screen reports its position and loads the list. rows and texts lay the window out first so that
 * list rows exist, then read their texts.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.brasanix.base.activity.helper.ForumInitializeHelper;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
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

/** People and topics near the device, as the plaza's tiles open them. */
@RunWith(RobolectricTestRunner.class)
public class UserSurroundTest {

	/** A place far from the seeded users: latitude 10, longitude 20 (plus a per-test shift). */
	private double lat;
	private double lng;

	private Application app;
	private MCResource resource;
	private Store store;
	private String tag;
	private long me;

	@Before
	public void setUp() throws Exception {
		store = ForumServer.startShared().store;
		app = RuntimeEnvironment.getApplication();
		resource = MCResource.getInstance(app);
		// Initialises the application's forum data before any screen opens; settle lets its
		// requests finish.
		ForumInitializeHelper.getInstance().init(app, null);
		StartApp.settle(app);
		tag = "s" + System.nanoTime();
		// The remainder adds up to 59.9 degrees, so tests sharing one store use different places;
		// for example 12345 % 600 = 345 gives 10 + 34.5 = 44.5.
		lat = 10 + (System.nanoTime() % 600) / 10.0;
		lng = 20;
		synchronized (store) {
			// The signed-in user starts with no position until the screen reports the simulated
			// location.
			me = user(tag, null);
		}
		new UserServiceImpl(app).loginUser(tag, "secret1");
	}

	@Test
	public void nearbyUsersByDistanceFromTheDevicesFixThenFromTheStoredList() throws Exception {
		synchronized (store) {
			// Offsets of 0.1, 0.001 and 0.02 degrees north are inserted out of order, so the list
			// must sort by distance.
			user(tag + "far", 0.1);
			user(tag + "near", 0.001);
			user(tag + "mid", 0.02);
		}
		Activity nearby = open(2);
		assertEquals("People nearby", text(nearby.findViewById(resource.getViewId("mc_forum_title_text"))));
		fix();
		List<String> rows = rows(nearby);
		// A degree of latitude is about 111 km, so 0.001 shows as 111 m, 0.02 as 2 km and 0.1 as
		// 11 km, nearest first.
		assertEquals(List.of(tag + "near 111 m away", tag + "mid 2 km away", tag + "far 11 km away"),
				rows.subList(0, 3));
		synchronized (store) {
			Map<String, Object> self = store.find("users", "id", me);
			// The simulated location is saved on the server as the signed-in user's latitude.
			assertEquals(lat, ((Number) self.get("lat")).doubleValue(), 1e-9);
		}

		// opened again: the list stored last, before any fix
		assertEquals(rows, rows(open(2)));
	}

	@Test
	public void nearbyTopicsFromTheDevicesFix() throws Exception {
		String title = tag + " by the river";
		synchronized (store) {
			Map<String, Object> part = new LinkedHashMap<String, Object>();
			part.put("type", 0);
			part.put("text", "Meet here");
			Map<String, Object> topic = new LinkedHashMap<String, Object>();
			topic.put("board_id", 2);
			topic.put("user_id", me);
			topic.put("title", title);
			topic.put("content", List.of(part));
			topic.put("create_date", System.currentTimeMillis());
			topic.put("last_reply_date", System.currentTimeMillis());
			topic.put("status", 1);
			// 0.001 degrees north of the simulated location, about 111 m away.
			topic.put("lat", lat + 0.001);
			topic.put("lng", lng);
			store.insert("topics", topic);
		}
		Activity nearby = open(1);
		assertEquals("Topics nearby", text(nearby.findViewById(resource.getViewId("mc_forum_title_text"))));
		fix();
		// Every shown text in the window is searched, because topic rows are not read the way user
		// rows are.
		assertTrue(texts(nearby).toString(), texts(nearby).contains(title));
	}

	@Test
	public void locationOffInTheSettingsShowsItsMessage() throws Exception {
		// With the per-user location flag off, both types show the same toast; reset clears the
		// first toast so the second open is checked on its own.
		SharedPreferencesDB.getInstance(app).setLocationFlag(me, false);
		open(2);
		assertEquals(resource.getString("mc_forum_location_setting_flag"), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		open(1);
		assertEquals(resource.getString("mc_forum_location_setting_flag"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noFixShowsItsMessage() throws Exception {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off no location can arrive, so the screen shows its failure toast.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		open(2);
		assertEquals(resource.getString("mc_forum_location_fail_warn"), ShadowToast.getTextOfLatestToast());
	}

	/** A user of its own; north of the place by the given degrees, or without a position. */
	private long user(String name, Double north) {
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("name", name);
		user.put("password", "secret1");
		user.put("nickname", name);
		// A null offset leaves lat, lng and location unset, like the signed-in user.
		if (north != null) {
			user.put("lat", lat + north);
			user.put("lng", lng);
			user.put("location", "Near " + name);
		}
		return Store.num(store.insert("users", user), "id");
	}

	/** The device's satellites find the place. */
	private void fix() throws Exception {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation delivers the location to the screen's listeners, and settle then runs
		// the request that follows.
		shadowOf(manager).simulateLocation(location);
		StartApp.settle(app);
	}

	private Activity open(int surroundType) throws Exception {
		Activity activity = StartApp.launch(new Intent(app, UserSurroundActivity.class)
				.putExtra("surround_type", surroundType));
		StartApp.settle(app);
		return activity;
	}

	/** Each user row as "name distance". */
	private List<String> rows(Activity activity) {
		layout(activity);
		ViewGroup list = (ViewGroup) activity.findViewById(resource.getViewId("mc_forum_lv"));
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			View name = row.findViewById(resource.getViewId("mc_forum_user_name_text"));
			if (name != null) {
				// The trimmed location text follows the name, giving rows such as the tag plus
				// "near 111 m away".
				out.add(text(name) + " " + text(row.findViewById(resource.getViewId("mc_forum_user_location_text"))).trim());
			}
		}
		return out;
	}

	private static List<String> texts(Activity activity) {
		layout(activity);
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// isShown skips texts in hidden views or under hidden parents.
		if (view instanceof TextView && view.isShown()) {
			out.add(text(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static void layout(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 4000);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
