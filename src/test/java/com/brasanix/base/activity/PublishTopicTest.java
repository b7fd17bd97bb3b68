/*
 * Drives the publish-topic screen under Robolectric as the logged-in user alice, then checks the
 * topic row it leaves in the shared server's store. Each test opens the screen through StartApp,
 * looks up views by resource name through MCResource, runs background work with StartApp.settle,
 * and then reads the latest toast and the stored row. The Places shadow replaces the Geocoder, so
 * every location fix resolves to the addresses a test has added to its static list. Fixes reach
 * the screen through the shadow LocationManager. setUp empties the shared upload list, draft 1 and
 * the address list, so no earlier test's state leaks into the next.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.topic.detail.activity.QuickReplyTest;
import com.brasanix.forum.android.db.TopicDraftDBUtil;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.start.StartApp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.ForumServer;
import stubserver.Store;

/** A new topic: board, choices, place, picture, the checks, and a publish waiting for the place. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PublishTopicTest.Places.class)
public class PublishTopicTest {

	/**
	 * Board id of General Chat in the store. Tests pass it as the boardId extra and compare each
	 * stored topic's board_id with it.
	 */
	private static final long GENERAL_CHAT = 2L;

	private Application app;
	private Store store;
	private MCResource resource;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Every test shares the same started server, so topics from earlier tests stay in the
		// store. This is why titles carry a nanoTime suffix.
		store = ForumServer.startShared().store;
		resource = MCResource.getInstance(app);
		// Logs in before any screen opens, so each publish is sent as alice.
		new UserServiceImpl(app).loginUser("alice", "alice123");
		// as the start does for a signed-in user: every board's posting choices
		ForumApplication.getInstance().getForumCacheData().setSettingModel(new PostsServiceImpl(app).getSettingModel("0"));
		// The image helper is a singleton that outlives each test. Clearing its screen name and
		// its upload list means the single upload counted in the first test starts from zero.
		MCSelectImageHelper.getInstance().setCurrentActivityName("");
		MCSelectImageHelper.getInstance().getUploadPublishTotalList().clear();
		// Removes any draft kept under id 1, so no saved text from an earlier test is there when
		// the screen opens.
		TopicDraftDBUtil.getInstance(app).deleteDraft(1L);
		// A fresh empty list means geocoding finds nothing until a test adds addresses before its
		// fix.
		Places.places = new ArrayList<Address>();
	}

	@Test
	public void topicWithBoardChoicePlaceAndPictureIsPublishedAndListed() throws Exception {
		// Registers a provider for the MediaStore authority, which the camera-picture step below
		// needs.
		Robolectric.setupContentProvider(QuickReplyTest.MediaScanner.class, MediaStore.AUTHORITY);
		Activity publish = open(new Intent(app, PublishTopicActivity.class));
		// Before any fix arrives, the location line shows the waiting text.
		assertEquals("Finding your location…", text(publish, "mc_forum_publish_location_text"));

		// the fix arrives: the street, then the places around it
		Places.places.add(place("Lisbon", "Baixa", "Rua Augusta", "Cafe Nicola"));
		// Both addresses share the city, district and street and differ only in feature name. The
		// feature names become the two place rows.
		Places.places.add(place("Lisbon", "Baixa", "Rua Augusta", "Rossio Square"));
		fix(publish, 38.71, -9.14);
		// The location text joins locality, sub-locality and thoroughfare with no separator:
		// "Lisbon" + "Baixa" + "Rua Augusta".
		assertEquals("LisbonBaixaRua Augusta", text(publish, "mc_forum_publish_location_text"));
		click(publish, "mc_forum_publish_location_box");
		assertEquals(View.VISIBLE, view(publish, "mc_froum_poi_box").getVisibility());
		ListView pois = view(publish, "mc_forum_poi_list");
		assertEquals(2, pois.getAdapter().getCount());
		// Position 1 is the second address, so its feature name "Rossio Square" is appended to the
		// street text.
		pois.performItemClick(null, 1, 1);
		assertEquals("LisbonBaixaRua AugustaRossio Square", text(publish, "mc_forum_publish_location_text"));

		// the board, and the choices it offers
		assertEquals(View.GONE, view(publish, "mc_forum_set_visible").getVisibility());
		click(publish, "mc_forum_publish_board_edit");
		ListView boards = view(publish, "mc_forum_board_lv");
		assertEquals(View.VISIBLE, boards.getVisibility());
		// The row is found by its drawn board name. Clicking it both sets the board and hides the
		// list again.
		row(boards, "General Chat").performClick();
		assertEquals("General Chat", text(publish, "mc_forum_publish_board_edit"));
		assertEquals(View.GONE, boards.getVisibility());
		click(publish, "mc_forum_set_visible");
		ViewGroup choices = view(publish, "mc_forum_set_visible_group");
		// General Chat offers exactly two choices, in this order. Only the second one (anonymous)
		// is checked below.
		assertEquals(2, choices.getChildCount());
		assertEquals("Hidden until replied to", ((CheckBox) choices.getChildAt(0)).getText().toString());
		assertEquals("Post anonymously", ((CheckBox) choices.getChildAt(1)).getText().toString());
		((CheckBox) choices.getChildAt(1)).setChecked(true);

		// The nanoTime remainder adds at most five digits, so the title stays at most 18
		// characters, within the 25-character limit checked in the refusal test.
		String title = "Street photo " + System.nanoTime() % 100000;
		((EditText) view(publish, "mc_forum_title_edit")).setText(title);
		EditText content = view(publish, "mc_forum_content_edit");
		content.setText("Taken this morning");
		// Places the cursor after the typed words. The checks below expect the text as the first
		// content block and the picture as the second.
		content.setSelection(content.length());

		// a picture from the camera: preview, upload, then in the text
		click(publish, "mc_forum_take_picture");
		// The choice dialog exists only after settling, so it must run before the latest dialog is
		// read.
		StartApp.settle(app);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(0);
		Intent camera = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// No camera runs here, so the test writes a real 64×48 JPEG at the output path the screen
		// put in the capture intent.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		// Hands the screen a successful camera result, which shows the preview box.
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, view(publish, "mc_forum_user_preview_box").getVisibility());
		// Confirming the preview starts the upload, and the settle lets it finish.
		click(publish, "mc_forum_sure_btn");
		StartApp.settle(app);
		assertEquals("Picture uploaded.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, MCSelectImageHelper.getInstance().getUploadPublishTotalList().size());
		assertTrue(content.getText().toString().contains("\u00df\u00e1"));

		// Location is still on, but the fix has already arrived, so the publish goes out
		// immediately.
		click(publish, "mc_forum_public_btn");
		StartApp.settle(app);
		assertEquals("Published.", ShadowToast.getTextOfLatestToast());
		assertTrue(publish.isFinishing());
		Map<String, Object> topic = topic(title);
		assertEquals(GENERAL_CHAT, Store.num(topic, "board_id"));
		assertEquals(1L, Store.num(topic, "anonymous"));
		// Only the anonymous choice was checked, so no hidden flag is stored.
		assertNull(topic.get("hidden"));
		assertEquals("LisbonBaixaRua AugustaRossio Square", topic.get("location"));
		List<?> blocks = (List<?>) topic.get("content");
		assertEquals("Taken this morning", ((Map<?, ?>) blocks.get(0)).get("text").toString().trim());
		// Block type 1 carries the uploaded picture. Its aid must be a positive attachment id
		// assigned by the server.
		assertEquals(1L, ((Number) ((Map<?, ?>) blocks.get(1)).get("type")).longValue());
		assertTrue(((Number) ((Map<?, ?>) blocks.get(1)).get("aid")).longValue() > 0);

		// the board's list, as its screen loads it, holds the new topic
		List<String> titles = new ArrayList<String>();
		// Fetches page 1 with 20 rows, as the board's screen loads it. A fresh topic must appear
		// there.
		for (TopicModel listed : new PostsServiceImpl(app).getBoardTopicList(GENERAL_CHAT, 1, 20)) {
			titles.add(listed.getTitle());
		}
		assertTrue(titles.toString(), titles.contains(title));
	}

	@Test
	public void everyBoardIsOfferedByNameAndAPickedBoardOffersItsTypes() throws Exception {
		Activity publish = open(new Intent(app, PublishTopicActivity.class));
		// Turns location off first, so the publish below does not wait for a fix.
		click(publish, "mc_forum_take_location");
		click(publish, "mc_forum_publish_board_edit");
		ListView boards = view(publish, "mc_forum_board_lv");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < boards.getAdapter().getCount(); i++) {
			names.add(((BoardModel) boards.getAdapter().getItem(i)).getBoardName());
		}
		// All five boards are offered by name, in the store's order.
		assertEquals("[Announcements & Help, General Chat, Photography, Travel, Travel Asia]", names.toString());
		// Picking a board loads its topic types in the background, hence the settle.
		row(boards, "Photography").performClick();
		StartApp.settle(app);
		assertEquals("Choose a topic type", text(publish, "mc_forum_publish_type_text"));
		click(publish, "mc_forum_publish_type_text");
		// The same list view that showed the boards now shows the chosen board's types.
		ListView types = view(publish, "mc_forum_board_lv");
		assertEquals(3, types.getAdapter().getCount());
		assertEquals("Portrait", types.getAdapter().getItem(2));
		// Picks position 2 ("Portrait"). The stored type_id is also 2, and Photography is board 3.
		types.performItemClick(null, 2, 2);

		String title = "Typed " + System.nanoTime() % 100000;
		((EditText) view(publish, "mc_forum_title_edit")).setText(title);
		((EditText) view(publish, "mc_forum_content_edit")).setText("Faces");
		click(publish, "mc_forum_public_btn");
		StartApp.settle(app);
		assertEquals("Published.", ShadowToast.getTextOfLatestToast());
		assertEquals(3L, Store.num(topic(title), "board_id"));
		assertEquals(2L, Store.num(topic(title), "type_id"));
	}

	@Test
	public void eachRefusalShowsItsMessageAndPublishStaysUsable() throws Exception {
		Activity publish = open(new Intent(app, PublishTopicActivity.class));
		StringBuilder tooLong = new StringBuilder();
		// Appends six-character chunks while the length is at most 7000. 1166 chunks give 6996, so
		// one more is added, ending at 7002, just over the limit.
		while (tooLong.length() <= 7000) {
			tooLong.append("words ");
		}
		String title = "Refusals " + System.nanoTime() % 100000;
		// Each row holds the board to pick (null keeps the current one), the title, the text and
		// the expected toast. Order matters: the first row runs before any board is chosen, and
		// General Chat, picked in the second row, stays for the rest. "Twenty-six characters long"
		// is exactly 26 characters.
		String[][] refused = {
				{ null, title, "Some text", "Pick a board first." },
				{ "General Chat", "", "Some text", "Please give a title." },
				{ null, "Twenty-six characters long", "Some text", "The title may be at most 25 characters long." },
				{ null, title, "", "Please write something first." },
				{ null, title, tooLong.toString(), "The text may be at most 7000 characters long." } };
		for (String[] row : refused) {
			if (row[0] != null) {
				click(publish, "mc_forum_publish_board_edit");
				row((ListView) view(publish, "mc_forum_board_lv"), row[0]).performClick();
			}
			((EditText) view(publish, "mc_forum_title_edit")).setText(row[1]);
			((EditText) view(publish, "mc_forum_content_edit")).setText(row[2]);
			click(publish, "mc_forum_public_btn");
			StartApp.settle(app);
			assertEquals(row[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused attempts stored a topic under this title.
		assertNull(topic(title));

		// location turned off while it runs; then the publish goes at once
		((EditText) view(publish, "mc_forum_content_edit")).setText("Fine now");
		// The title is still the one from the last row. Turning location off hides the location
		// box, so the next publish does not wait for a fix.
		click(publish, "mc_forum_take_location");
		assertEquals(View.GONE, view(publish, "mc_forum_publish_location_box").getVisibility());
		click(publish, "mc_forum_public_btn");
		StartApp.settle(app);
		assertEquals("Published.", ShadowToast.getTextOfLatestToast());
		assertNull(topic(title).get("location"));
	}

	@Test
	public void publishPressedBeforeTheFixIsSentWhenItArrives() throws Exception {
		String title = "Waiting " + System.nanoTime() % 100000;
		// Location is on here and no fix has arrived, so pressing Publish only starts waiting.
		Activity publish = pressPublishInGeneralChat(title, "Sent once the place is known");
		StartApp.settle(app);
		assertNull(topic(title));
		assertTrue(!publish.isFinishing());

		Places.places.add(place("Porto", "Ribeira", "Cais", "Bridge"));
		// The fix sends the pending topic. No place row was picked, so the location holds only
		// city, district and street.
		fix(publish, 41.14, -8.61);
		assertEquals("Published.", ShadowToast.getTextOfLatestToast());
		assertEquals("PortoRibeiraCais", topic(title).get("location"));
		assertTrue(publish.isFinishing());
	}

	@Test
	public void publishPressedWithNoFixGoesWithoutThePlaceAfterFifteenSeconds() throws Exception {
		String title = "No signal " + System.nanoTime() % 100000;
		pressPublishInGeneralChat(title, "Sent without a place");
		// Ten seconds of main-looper time pass and the topic is still not sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		StartApp.settle(app);
		assertNull(topic(title));

		// Five more seconds bring the total to fifteen. By then the topic goes out without a
		// location.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		StartApp.settle(app);
		assertEquals("Published.", ShadowToast.getTextOfLatestToast());
		assertNull(topic(title).get("location"));
	}

	/** The device's geocoder: the addresses a test sets, for any fix. */
	@Implements(Geocoder.class)
	public static class Places {

		/**
		 * Static, so tests can fill it without reaching the shadow instance that each Geocoder
		 * gets.
		 */
		static List<Address> places = new ArrayList<Address>();

		@Implementation
		protected static boolean isPresent() {
			// Reports geocoding as available, so the screen asks for addresses at all.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Ignores the coordinates and maxResults and returns a copy of whatever the test set.
			return new ArrayList<Address>(places);
		}
	}

	// ---- the screen

	private Activity open(Intent intent) throws Exception {
		// Clears earlier toasts, so the latest toast read afterwards comes from this screen.
		ShadowToast.reset();
		Activity publish = StartApp.launch(intent);
		StartApp.settle(app);
		return publish;
	}

	/** The publish screen opened from General Chat, with the title and text typed and Publish pressed. */
	private Activity pressPublishInGeneralChat(String title, String content) throws Exception {
		Intent fromBoard = new Intent(app, PublishTopicActivity.class);
		// Opening with a board already set means these tests never touch the board list.
		fromBoard.putExtra("boardId", GENERAL_CHAT);
		fromBoard.putExtra("boardName", "General Chat");
		Activity publish = open(fromBoard);
		((EditText) view(publish, "mc_forum_title_edit")).setText(title);
		((EditText) view(publish, "mc_forum_content_edit")).setText(content);
		click(publish, "mc_forum_public_btn");
		return publish;
	}

	/** A satellite fix (the one provider a device has on here), as the screen's location manager gets it. */
	private void fix(Activity publish, double latitude, double longitude) throws Exception {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Stamped with the current time, like a fresh reading.
		location.setTime(System.currentTimeMillis());
		// Delivers the fix to the listeners registered with the screen's own LocationManager.
		shadowOf((LocationManager) publish.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Lets the geocoding, and any publish waiting on the place, run to completion.
		StartApp.settle(app);
	}

	private static Address place(String city, String district, String street, String name) {
		Address address = new Address(Locale.getDefault());
		address.setLocality(city);
		address.setSubLocality(district);
		address.setThoroughfare(street);
		address.setFeatureName(name);
		return address;
	}

	private View row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row afresh with getView, so it works even when the list has not laid out
			// its children. It matches on the board-name text view and fails if no row matches.
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(resource.getViewId("mc_forum_board_name_text"))).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(Activity activity, String id) {
		T view = (T) activity.findViewById(resource.getViewId(id));
		// A misspelt id name fails here with the name, instead of as a later NullPointerException.
		assertNotNull(id, view);
		return view;
	}

	private String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	private void click(Activity activity, String id) {
		view(activity, id).performClick();
	}

	private Map<String, Object> topic(String title) {
		// Reads under the store's lock, like every store access in these tests. Returns null when
		// no topic has the title.
		synchronized (store) {
			return store.find("topics", "title", title);
		}
	}
}
