/*
 * Exercises the login and registration screens against the shared ForumServer: wrong and right
 * passwords, the 64-character address limit, the saved account that prefills the form, address
 * suggestions, a successful registration, taken names and addresses, and the form's field checks.
 * Each test launches a screen through StartApp, fills EditTexts and clicks buttons found by
 * resource name. It then calls StartApp.settle so the request and its callbacks finish before it
 * checks the toast, the login state from UserServiceImpl, the result code and whether the screen
 * is finishing. Some tests log in and out through UserServiceImpl first, because the login screen
 * reads what that service saved.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.start.StartApp;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.ForumServer;

/** Login and registration, from the login screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private Application app;

	@BeforeClass
	public static void server() throws Exception {
		ForumServer.startShared();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void loginRefusedThenAccepted() throws Exception {
		// A one-element array lets the anonymous listener set a flag the test can read, since
		// captured locals must be effectively final.
		final boolean[] refreshed = new boolean[1];
		// The listener sits on the MessageControllerHelper singleton, so it is removed in finally;
		// otherwise later tests would still call into it.
		MessageControllerHelper.getInstance().setMessageControllerMsgListListener(
				new MessageControllerHelper.MessageControllerMsgListListener() {
					public void updateAtNum(int num) {
					}

					public void updateReplyNum(int replyNum) {
					}

					public void updateChatNum(long userId, int chatNum) {
					}

					public void onRefreshMessage() {
						refreshed[0] = true;
					}
				});
		try {
			Activity login = open(LoginActivity.class);
			type(login, "mc_forum_user_login_email_edit", "alice@forum.test");
			type(login, "mc_forum_user_login_password_edit", "wrong");
			click(login, "mc_forum_user_login_submit_btn");
			StartApp.settle(app);
			// The refused attempt must keep the screen open and must not ask for a message
			// refresh.
			assertEquals("The password is wrong.", ShadowToast.getTextOfLatestToast());
			assertFalse(login.isFinishing());
			assertFalse(refreshed[0]);

			type(login, "mc_forum_user_login_password_edit", "alice123");
			click(login, "mc_forum_user_login_submit_btn");
			StartApp.settle(app);
			UserService users = new UserServiceImpl(app);
			assertTrue(users.isLogin());
			assertEquals(2, users.getLoginUserId());
			assertEquals("alice@forum.test", users.getCurrUser().getEmail());
			// Only the accepted login triggers onRefreshMessage; the screen then answers result
			// code 200 and finishes, which is the answer the home screen tests feed back.
			assertTrue(refreshed[0]);
			assertEquals(200, shadowOf(login).getResultCode());
			assertTrue(login.isFinishing());
		} finally {
			MessageControllerHelper.getInstance().setMessageControllerMsgListListener(null);
		}
	}

	@Test
	public void overLongAddressIsRefused() throws Exception {
		Activity login = open(LoginActivity.class);
		StringBuilder email = new StringBuilder("alice@forum.test");
		// Letters are prepended until the address exceeds 64 characters: the seed address is 16
		// long, so 49 letters are added for a total of 65.
		while (email.length() <= 64) {
			email.insert(0, 'a');
		}
		type(login, "mc_forum_user_login_email_edit", email.toString());
		type(login, "mc_forum_user_login_password_edit", "alice123");
		click(login, "mc_forum_user_login_submit_btn");
		StartApp.settle(app);
		assertEquals("The address may be at most 64 characters long.", ShadowToast.getTextOfLatestToast());
		assertFalse(new UserServiceImpl(app).isLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void savedAccountIsPrefilledAndLogsInAsIs() throws Exception {
		UserService users = new UserServiceImpl(app);
		// Logging in and then out leaves the account saved, which the login screen prefills when
		// it opens.
		users.loginUser("bob", "bob12345");
		users.logout();

		Activity login = open(LoginActivity.class);
		assertEquals("bob", text(login, "mc_forum_user_login_email_edit"));
		String shown = text(login, "mc_forum_user_login_password_edit");
		assertFalse(shown.isEmpty());
		// The password field shows text other than the real password, yet submitting it unchanged
		// must still log in as the saved account.
		assertNotEquals("bob12345", shown);

		click(login, "mc_forum_user_login_submit_btn");
		StartApp.settle(app);
		assertEquals(3, users.getLoginUserId());
		assertEquals(200, shadowOf(login).getResultCode());
	}

	@Test
	public void addressSuggestionsAreShownAndPicked() throws Exception {
		UserService users = new UserServiceImpl(app);
		users.loginUser("bob", "bob12345");
		users.logout();
		Activity login = open(LoginActivity.class);
		View box = login.findViewById(MCResource.getInstance(login).getViewId("mc_forum_user_login_email_box"));
		ListView list = (ListView) login.findViewById(MCResource.getInstance(login).getViewId("mc_forum_user_login_email_list"));
		// setText fires the field's text watchers, which open the suggestion box; picking its
		// first row copies it into the field and hides the box.
		type(login, "mc_forum_user_login_email_edit", "carol@g");
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals("carol@gmail.com", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		assertEquals("carol@gmail.com", text(login, "mc_forum_user_login_email_edit"));
		assertEquals(View.GONE, box.getVisibility());

		// An empty field opens the box again, and this time the saved account comes first.
		type(login, "mc_forum_user_login_email_edit", "");
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals("bob", list.getAdapter().getItem(0));
	}

	@Test
	public void registerNewAccountLogsInAndClosesLogin() throws Exception {
		Activity login = open(LoginActivity.class);
		click(login, "mc_forum_user_reg_submit_btn");
		// The register button starts RegActivity, and settle returns that intent.
		Intent next = StartApp.settle(app);
		assertEquals(RegActivity.class.getName(), next.getComponent().getClassName());

		Activity reg = StartApp.launch(next);
		// nanoTime modulo 10^8 gives a fresh name on each run, so reruns against the shared server
		// do not get the taken-name refusal.
		String name = "new" + (System.nanoTime() % 100000000L);
		fillRegister(reg, name + "@forum.test", name, "secret1");
		StartApp.settle(app);
		assertEquals("Registered. You are now logged in.", ShadowToast.getTextOfLatestToast());
		UserService users = new UserServiceImpl(app);
		assertTrue(users.isLogin());
		assertEquals(name + "@forum.test", users.getCurrUser().getEmail());
		// A successful registration finishes both the registration screen and the login screen,
		// and login answers 200 just as after a normal login.
		assertTrue(reg.isFinishing());
		assertTrue(login.isFinishing());
		assertEquals(200, shadowOf(login).getResultCode());
	}

	@Test
	public void registerTakenNameOrEmailIsRefusedWithItsText() throws Exception {
		Activity reg = open(RegActivity.class);
		// One form is reused: a taken nickname is refused first, then a taken address, each with
		// its own toast, and no one ends up logged in.
		fillRegister(reg, "someone.new@forum.test", "alice", "secret1");
		StartApp.settle(app);
		assertEquals("This name is already taken.", ShadowToast.getTextOfLatestToast());

		fillRegister(reg, "bob@forum.test", "someone_new", "secret1");
		StartApp.settle(app);
		assertEquals("This email address is already registered.", ShadowToast.getTextOfLatestToast());
		assertFalse(new UserServiceImpl(app).isLogin());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void registerFormRefusesBadEntries() throws Exception {
		Activity reg = open(RegActivity.class);
		// 55 characters before the domain make 66 in all, two over the 64 limit.
		String longEmail = "abcdefghij1234567890abcdefghij1234567890abcdefghij12345@forum.test";
		String[][] refused = {
				{ "", "carol", "secret1", "Please enter an email address." },
				{ longEmail, "carol", "secret1", "The address may be at most 64 characters long." },
				{ "carol@forum", "carol", "secret1", "This is not a valid email address." },
				{ "carol@forum.test", "ab", "secret1", "The nickname must be 3 to 20 characters long." },
				{ "carol@forum.test", "abcdefghij12345678901", "secret1", "The nickname must be 3 to 20 characters long." },
				{ "carol@forum.test", "carol", "", "Please enter a password." },
				{ "carol@forum.test", "carol", "12345", "The password must be 6 to 20 characters long." },
		};
		// Rows are checked in order against the newest toast without a settle in between, so these
		// checks answer before any request; each row's address and nickname label a failing
		// assertion.
		for (String[] row : refused) {
			fillRegister(reg, row[0], row[1], row[2]);
			assertEquals(row[0] + " / " + row[1], row[3], ShadowToast.getTextOfLatestToast());
		}
		// A settle after all rows must still leave no one logged in, so none of the refused forms
		// reached the server.
		StartApp.settle(app);
		assertFalse(new UserServiceImpl(app).isLogin());
	}

	private Activity open(Class<? extends Activity> screen) throws Exception {
		return StartApp.launch(new Intent(app, screen));
	}

	/**
	 * Fills the three fields in order and submits, but does not settle; the caller decides when
	 * queued work runs.
	 */
	private void fillRegister(Activity reg, String email, String nickName, String pwd) {
		type(reg, "mc_forum_user_register_email_edit", email);
		type(reg, "mc_forum_nickname_edit", nickName);
		type(reg, "mc_forum_user_register_password_edit", pwd);
		click(reg, "mc_forum_user_register_submit_btn");
	}

	private static void type(Activity activity, String id, String text) {
		((EditText) activity.findViewById(MCResource.getInstance(activity).getViewId(id))).setText(text);
	}

	private static String text(Activity activity, String id) {
		return ((EditText) activity.findViewById(MCResource.getInstance(activity).getViewId(id))).getText().toString();
	}

	private static void click(Activity activity, String id) {
		activity.findViewById(MCResource.getInstance(activity).getViewId(id)).performClick();
	}
}
