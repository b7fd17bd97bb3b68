/*
 * Exercises the settings screen and the about screen under Robolectric with a ForumServer started
 * once per class. Tests sign in through UserServiceImpl, launch a screen with StartApp.launch and
 * click views looked up by resource name through MCResource. Results are read from
 * SharedPreferencesDB, the shadow application's queue of started activities, the clipboard and the
 * latest toast. drainStarted must run before any click whose started intent is asserted, because
 * getNextStartedActivity takes the oldest queued intent, not the newest.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.brasanix.base.activity.service.LoginInterceptor;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.start.StartApp;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.ForumServer;

/** The settings screen (switches, about, logout) and the about screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

	private Application app;

	@BeforeClass
	public static void server() throws Exception {
		// Called only for its side effect; the handle is not kept, since these tests read no
		// server tables.
		ForumServer.startShared();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	private Activity start(Class<? extends Activity> screen) throws Exception {
		return StartApp.launch(new Intent(app, screen));
	}

	private View view(Activity activity, String id) {
		return activity.findViewById(MCResource.getInstance(app).getViewId(id));
	}

	/**
	 * Pops every queued started intent until none is left, so the next getNextStartedActivity
	 * returns what the following click starts.
	 */
	private void drainStarted() {
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	@Test
	public void switchesStoreTheirFlagsForTheSignedInUserAndAboutOpens() throws Exception {
		UserService users = new UserServiceImpl(app);
		assertNull(users.loginUser("bob", "bob12345").getErrorCode());
		long bob = users.getLoginUserId();
		SharedPreferencesDB db = SharedPreferencesDB.getInstance(app);
		Activity settings = start(SettingFragmentActivity.class);

		// The picture mode switch toggles one device-wide flag: this click turns it off and the
		// third click turns it back on.
		view(settings, "mc_forum_pic_mode_btn").performClick();
		assertFalse(db.getPicModeFlag());
		// The location flag is kept per user: switching it off for the signed-in id leaves the
		// next id at true.
		view(settings, "mc_forum_close_location_flag_btn").performClick();
		assertFalse(db.getLocationFlag(bob));
		assertTrue(db.getLocationFlag(bob + 1));
		view(settings, "mc_forum_pic_mode_btn").performClick();
		assertTrue(db.getPicModeFlag());

		drainStarted();
		// The about row starts AboutActivity rather than showing anything in place.
		view(settings, "mc_forum_about_box").performClick();
		assertEquals(AboutActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutClearsTheLoginAndTheNextProtectedActionAsksForLogin() throws Exception {
		UserService users = new UserServiceImpl(app);
		assertNull(users.loginUser("bob", "bob12345").getErrorCode());
		Activity settings = start(SettingFragmentActivity.class);
		View logout = view(settings, "mc_forum_user_logout_text");
		assertEquals(View.VISIBLE, logout.getVisibility());

		// Logout asks first; only the dialog's positive button clears the login.
		logout.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Log out of this account?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the positive click posted, so isLogin and isFinishing already reflect the
		// logout.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(users.isLogin());
		assertTrue(settings.isFinishing());

		drainStarted();
		// Signed out, the interceptor returns false for a protected screen and starts login
		// instead, passing the wanted class as the tag extra.
		assertFalse(LoginInterceptor.doInterceptor(app, PublishTopicActivity.class, null));
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(PublishTopicActivity.class, login.getSerializableExtra("tag"));

		// Signed out, the settings offer no logout.
		assertEquals(View.GONE, view(start(SettingFragmentActivity.class), "mc_forum_user_logout_text").getVisibility());
	}

	@Test
	public void aboutHidesTheEmptyRowAndItsRowsAct() throws Exception {
		Activity about = start(AboutActivity.class);
		// The row with no value is hidden together with its divider line, while the email row
		// stays visible.
		assertEquals(View.GONE, view(about, "mc_forum_aboout_qq_text").getVisibility());
		assertEquals(View.GONE, view(about, "mc_forum_line4").getVisibility());
		TextView email = (TextView) view(about, "mc_forum_about_email_text");
		assertEquals(View.VISIBLE, email.getVisibility());
		assertEquals("support@forum.test", email.getText().toString());

		// Tapping the phone row copies its text to the clipboard and confirms with a toast.
		view(about, "mc_forum_about_tel_text").performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("010 5555 0100", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Phone number copied.", ShadowToast.getTextOfLatestToast());

		drainStarted();
		// The email row starts ACTION_SEND with the address as the first EXTRA_EMAIL entry; the
		// web row then starts ACTION_VIEW with the site address as data.
		email.performClick();
		Intent send = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("support@forum.test", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		view(about, "mc_forum_about_web_text").performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.forum.test", web.getDataString());
	}

	@Test
	public void aBlankPhoneNumberIsNotCopied() throws Exception {
		Activity about = start(AboutActivity.class);
		TextView tel = (TextView) view(about, "mc_forum_about_tel_text");
		// A number made only of whitespace counts as blank: no clip is set and no toast is shown,
		// so the latest toast stays null.
		tel.setText(" ");
		tel.performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertFalse(clipboard.hasPrimaryClip());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
