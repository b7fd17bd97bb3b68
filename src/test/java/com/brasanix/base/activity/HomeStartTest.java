/*
 * Drives the app from its launch intent through the splash screen to the tabbed home screen. It
 * then checks the tab bar, the powered-by line and tab switching, and how the messages and publish
 * buttons react while no one is logged in. Every test goes through start(): it launches the
 * splash, lets StartApp.settle run pending work and return the next intent, then launches that
 * intent as the home TabActivity. The ForumServer is started once for the class and shared, so the
 * tests read whatever data it already holds.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.board.activity.HomePageFragmentActivity;
import com.brasanix.base.msg.activity.MessageFragmentActivity;
import com.brasanix.base.portal.activity.PortalFragmentActivity;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.start.StartApp;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import stubserver.ForumServer;

/** The start and the home screen's tabs, from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

	private Application app;
	private MCResource resource;

	@BeforeClass
	public static void server() throws Exception {
		// startShared runs once before any test, so every launch in this class already has a
		// server to talk to.
		ForumServer.startShared();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// MCResource turns view names into ids at runtime, so every lookup here passes a name
		// string; it is fetched in setUp because each test gets the application from
		// RuntimeEnvironment afresh.
		resource = MCResource.getInstance(app);
	}

	@Test
	public void startShowsConfiguredTabsAndPoweredBy() throws Exception {
		TabActivity home = start();

		assertEquals("Portal", button(home, "mc_forum_nav_home_img").getText().toString());
		assertEquals("Boards", button(home, "mc_forum_nav_pic_img").getText().toString());
		assertEquals("Messages", button(home, "mc_forum_nav_msg_img").getText().toString());
		assertEquals("Plaza", button(home, "mc_forum_nav_plaza_img").getText().toString());
		assertTrue(button(home, "mc_forum_nav_home_img").isSelected());
		TextView powerBy = (TextView) home.findViewById(resource.getViewId("mc_forum_power_by"));
		assertTrue(powerBy.isShown());
		assertEquals("Powered by the forum platform", powerBy.getText().toString());
		assertEquals(View.GONE, home.findViewById(resource.getViewId("mc_forum_msg_sign")).getVisibility());
		// the portal tab is in front
		assertTrue(home.getCurrentActivity() instanceof PortalFragmentActivity);
		// These tests observe TAB1 for the portal, TAB2 for boards and TAB4 for messages, in the
		// order of the bar's buttons.
		assertEquals("TAB1", home.getTabHost().getCurrentTabTag());

		// The switch is read back through the TabHost tag and getCurrentActivity, and the selected
		// state must move from the portal button to the boards button.
		button(home, "mc_forum_nav_pic_img").performClick();
		assertEquals("TAB2", home.getTabHost().getCurrentTabTag());
		Activity boards = home.getCurrentActivity();
		assertTrue(boards instanceof HomePageFragmentActivity);
		assertTrue(button(home, "mc_forum_nav_pic_img").isSelected());
		assertFalse(button(home, "mc_forum_nav_home_img").isSelected());
		assertEquals("Forum", ((TextView) boards.findViewById(resource.getViewId("mc_forum_user_list_title_btn"))).getText().toString());
	}

	@Test
	public void messagesWhileLoggedOutOpensLoginThenSwitchesToMessages() throws Exception {
		TabActivity home = start();
		ShadowActivity shadow = shadowOf((Activity) home);

		button(home, "mc_forum_nav_msg_img").performClick();
		// While logged out, the messages button does not switch tabs: it starts LoginActivity for
		// a result with request code 100, and home stays on TAB1 until an answer comes back.
		ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(100, login.requestCode);
		assertEquals("TAB1", home.getTabHost().getCurrentTabTag());

		// a cancelled login leaves home where it was
		shadow.receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertEquals("TAB1", home.getTabHost().getCurrentTabTag());

		// the login screen signs in and answers 200
		assertTrue(new UserServiceImpl(app).loginUser("alice@forum.test", "alice123").getUserId() > 0);
		// The account is logged in through UserServiceImpl before the result arrives, so the home
		// screen finds a logged-in user when it handles result code 200; the shadow matches the
		// result to the login intent, and settle runs the queued work before the tab is checked.
		shadow.receiveResult(login.intent, 200, null);
		StartApp.settle(app);
		assertEquals("TAB4", home.getTabHost().getCurrentTabTag());
		assertTrue(home.getCurrentActivity() instanceof MessageFragmentActivity);
		assertTrue(button(home, "mc_forum_nav_msg_img").isSelected());
		assertFalse(button(home, "mc_forum_nav_home_img").isSelected());
	}

	@Test
	public void publishAsksForLoginFirst() throws Exception {
		TabActivity home = start();

		button(home, "mc_forum_nav_publish_img").performClick();
		// The publish button starts LoginActivity through the application, not through home's
		// shadow, with the publish screen's class in the "tag" extra; the null check then proves
		// it started only one activity.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PublishTopicActivity.class, next.getSerializableExtra("tag"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The launcher, as a device starts it; then the home screen it opens. */
	private TabActivity start() throws Exception {
		// The intent comes from the package manager as on a device, so the splash must be the
		// launcher activity; settle returns the intent the splash started, which must be
		// HomeActivity, and by then the splash must be finishing.
		Activity splash = StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertEquals(SplashActivity.class, splash.getClass());
		Intent next = StartApp.settle(app);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// The second settle lets the home screen's tabs and their server calls finish before any
		// test inspects views.
		TabActivity home = (TabActivity) StartApp.launch(next);
		StartApp.settle(app);
		return home;
	}

	/**
	 * The cast to Button means a name for any other kind of view fails with a ClassCastException.
	 */
	private Button button(Activity activity, String id) {
		return (Button) activity.findViewById(resource.getViewId(id));
	}
}
