/*
 * Drives the third-party sign-in flow under Robolectric against the shared ForumServer. A test
 * opens LoginActivity, taps the first platform tile and launches the PlatformLoginActivity that
 * tap started. It then fetches that screen's sign-in page directly over HTTP, with redirects off,
 * to read the Location header. That target is handed to the web view client's
 * shouldOverrideUrlLoading, and the AuthorizationSuccActivity it starts is filled in and
 * submitted. The Store handle is static and its rows outlive each test, so every test makes its
 * own account name and looks rows up by unique keys.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import com.brasanix.base.activity.constant.PlatFormResourceConstant;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.start.StartApp;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import stubserver.ForumServer;
import stubserver.Store;

/**
 * Third-party login: the login screen's platform grid, the platform's sign-in pages of the
 * stand-in in PlatformLoginActivity (each redirect handed to the web view's client as the browser
 * would), and finishing the new account in AuthorizationSuccActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformLoginTest {

	/**
	 * Set once for the class from the shared server and only read by the tests, through find
	 * lookups.
	 */
	private static Store store;
	private Application app;
	private MCResource resource;

	/**
	 * Runs once before any setUp, so store is ready before the first test reads it.
	 */
	@BeforeClass
	public static void server() throws Exception {
		store = ForumServer.startShared().store;
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		resource = MCResource.getInstance(app);
		// The start stores the platform tags; the platform list is read once a process, after
		// that. This JVM's earlier tests may have read it before any start, so it is read anew.
		Field platforms = PlatFormResourceConstant.class.getDeclaredField("platformResourceConstant");
		// The field is private and static, so it is opened by reflection and set on the class
		// itself, with null in place of an instance.
		platforms.setAccessible(true);
		platforms.set(null, null);
		// Launch, then settle, in that order: LoginActivity is opened only after the start's
		// queued work has finished.
		StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		StartApp.settle(app);
	}

	@Test
	public void platformLoginFinishesRegistrationAndClosesLoginWith200() throws Exception {
		Activity login = StartApp.launch(new Intent(app, LoginActivity.class));
		GridView grid = (GridView) login.findViewById(resource.getViewId("mc_forum_platform_grid"));
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The grid must show exactly two platform tiles; every test taps the first one.
		assertEquals(2, grid.getAdapter().getCount());

		Activity platform = openPlatform(login);
		// nanoTime modulo 10^8 leaves up to eight digits, so each run gets a new account; for
		// example 123456789012 gives Weibo56789012.
		String account = "Weibo" + (System.nanoTime() % 100000000L);
		String success = browse(platform, "&account=" + account);
		assertTrue(success, success.startsWith(ForumServer.baseUrl() + "platform/success.php?"));
		// Only this call reaches the screen's logic; the success URL itself is never loaded.
		redirect(platform, success);

		// Login ends with result 200 once the redirect is handled. This is the same outcome
		// platformResultOneClosesLoginWith200 reaches by delivering result 1 by hand.
		assertEquals(200, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
		assertTrue(platform.isFinishing());
		Intent next = shadowOf(platform).getNextStartedActivity();
		assertEquals(AuthorizationSuccActivity.class.getName(), next.getComponent().getClassName());

		// Robolectric records the next activity but does not start it, so it is launched here.
		Activity succ = StartApp.launch(next);
		// The registration screen's nickname field comes pre-filled with the account name from the
		// success redirect.
		assertEquals(account, text(succ, "mc_forum_user_input_username_btn"));
		type(succ, "mc_forum_user_input_user_email_edit", account + "@weibo.test");
		succ.findViewById(resource.getViewId("mc_forum_gender_female_box")).performClick();
		succ.findViewById(resource.getViewId("mc_forum_user_save_info_submit_btn")).performClick();
		// Lets the registration request finish before the toast and the store are checked.
		StartApp.settle(app);

		assertEquals("Registered. You are now logged in.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(succ).getResultCode());
		assertTrue(succ.isFinishing());
		// open_id is the account lowercased with a sina- prefix; Weibo56789012 becomes
		// sina-weibo56789012.
		Map<String, Object> user = store.find("users", "open_id", "sina-" + account.toLowerCase());
		assertNotNull(user);
		assertEquals(account + "@weibo.test", Store.text(user, "email"));
		// The female box clicked above is stored as gender 2, and platform_id 1 matches
		// platformId=1 in the sign-in page URL.
		assertEquals(2, Store.num(user, "gender"));
		assertEquals(1, Store.num(user, "platform_id"));
		// The new row's id is also the logged-in user's id, so finishing registration also signs
		// the app in.
		assertEquals(Store.num(user, "id"), new UserServiceImpl(app).getLoginUserId());
	}

	@Test
	public void failRedirectShowsItsMessageAndLoginStaysOpen() throws Exception {
		Activity login = StartApp.launch(new Intent(app, LoginActivity.class));
		Activity platform = openPlatform(login);
		// A cancel field makes the page redirect to fail.php with no query string, which the
		// equality below checks exactly.
		String fail = browse(platform, "&cancel=Cancel");
		assertEquals(ForumServer.baseUrl() + "platform/fail.php", fail);
		redirect(platform, fail);

		assertEquals("Signing in with the other account failed.", ShadowToast.getTextOfLatestToast());
		assertTrue(platform.isFinishing());
		// Only the platform screen closes; the login screen stays open for another try.
		assertFalse(login.isFinishing());
	}

	@Test
	public void platformResultOneClosesLoginWith200() throws Exception {
		Activity login = StartApp.launch(new Intent(app, LoginActivity.class));
		ShadowActivity shadow = shadowOf(login);
		clickFirstPlatform(login);
		// Takes the for-result record of the tile tap and feeds it back with result code 1 and no
		// data, skipping the web pages entirely.
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		shadow.receiveResult(started.intent, 1, null);

		assertTrue(login.isFinishing());
		assertEquals(200, shadow.getResultCode());
	}

	@Test
	public void newAccountNeedsAFreeNicknameOfThreeToTwentyCharacters() throws Exception {
		Activity login = StartApp.launch(new Intent(app, LoginActivity.class));
		Activity platform = openPlatform(login);
		// Each run makes a fresh account, so this always reaches a new registration screen.
		redirect(platform, browse(platform, "&account=Q" + (System.nanoTime() % 100000000L)));
		Activity succ = StartApp.launch(shadowOf(platform).getNextStartedActivity());
		View submit = succ.findViewById(resource.getViewId("mc_forum_user_save_info_submit_btn"));

		// Two characters are refused on the device before any request is made, so no settle is
		// needed before the toast is read.
		type(succ, "mc_forum_user_input_username_btn", "ab");
		submit.performClick();
		assertEquals("The nickname must be 3 to 20 characters long.", ShadowToast.getTextOfLatestToast());

		// alice has a valid length but already exists on the server, so settle waits for the
		// server's refusal.
		type(succ, "mc_forum_user_input_username_btn", "alice");
		submit.performClick();
		StartApp.settle(app);
		assertEquals("This name is already taken.", ShadowToast.getTextOfLatestToast());
		assertFalse(succ.isFinishing());
	}

	/** Taps the first platform of the grid (Weibo) and opens the screen it asks for. */
	private Activity openPlatform(Activity login) throws Exception {
		// Both shadows record the start: the login shadow gives the request code and the
		// application's shadow gives the intent to launch.
		clickFirstPlatform(login);
		assertEquals(1, shadowOf(login).getNextStartedActivityForResult().requestCode);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PlatformLoginActivity.class.getName(), started.getComponent().getClassName());
		return StartApp.launch(started);
	}

	private void clickFirstPlatform(Activity login) {
		GridView grid = (GridView) login.findViewById(resource.getViewId("mc_forum_platform_grid"));
		// Builds tile 0 through the adapter with no view to reuse and clicks it. This relies on
		// the tile's own click handler, not on the grid's item click listener.
		grid.getAdapter().getView(0, null, grid).performClick();
	}

	/** Asks the platform's sign-in page the web view shows, with a form's fields; where it redirects. */
	private String browse(Activity platform, String fields) throws Exception {
		// The page comes from the web view's last load, so the platform screen must have loaded it
		// by the time it was launched.
		String page = shadowOf(webView(platform)).getLastLoadedUrl();
		assertTrue(page, page.startsWith(ForumServer.baseUrl() + "platform/sina/login.php?platformId=1"));
		// The page URL already carries a query, so each fields string starts with &.
		HttpURLConnection connection = (HttpURLConnection) new URL(page + fields).openConnection();
		// With redirects not followed, the 302 and its Location header are read exactly as a
		// browser would first receive them.
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		String location = connection.getHeaderField("Location");
		connection.disconnect();
		return location;
	}

	/** Hands a redirect to the web view's client, as the browser does. */
	private void redirect(Activity platform, String url) {
		WebView webView = webView(platform);
		ShadowWebView shadow = shadowOf(webView);
		// The boolean return value is ignored; the tests check only what the screen does
		// afterwards.
		shadow.getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	private WebView webView(Activity platform) {
		return (WebView) platform.findViewById(resource.getViewId("mc_forum_webview"));
	}

	/**
	 * The cast expects the id to name an EditText, as mc_forum_user_input_username_btn does in
	 * these screens.
	 */
	private void type(Activity activity, String id, String text) {
		((EditText) activity.findViewById(resource.getViewId(id))).setText(text);
	}

	private String text(Activity activity, String id) {
		return ((EditText) activity.findViewById(resource.getViewId(id))).getText().toString();
	}
}
