/*
 * Checks the draft flow of the topic and poll composers. Each test logs in as alice, opens a
 * composer, types, presses back and answers the keep-draft dialog, then reopens the composer and
 * answers the restore offer. setUp first deletes drafts 1 to 3, so every test starts with no
 * stored draft and no offer. open resets the dialog shadow before each launch, so
 * getLatestAlertDialog returns only a dialog shown by the screen just opened.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.db.TopicDraftDBUtil;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.start.StartApp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import stubserver.ForumServer;

/** Drafts of the composers: kept on leaving, offered on the next open, restored or dropped. */
@RunWith(RobolectricTestRunner.class)
public class PublishDraftTest {

	private Application app;
	private MCResource resource;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ForumServer.startShared();
		resource = MCResource.getInstance(app);
		// Logs in first so the composers open as a signed-in user.
		new UserServiceImpl(app).loginUser("alice", "alice123");
		// Drafts from earlier tests stay in the same database. Deleting ids 1 to 3 removes them,
		// and id 1 is the draft the topic test later expects to be gone.
		for (long id = 1; id <= 3; id++) {
			TopicDraftDBUtil.getInstance(app).deleteDraft(id);
		}
	}

	@Test
	public void topicTextLeftIsKeptRestoredOnceThenDropped() throws Exception {
		Activity publish = open(new Intent(app, PublishTopicActivity.class));
		assertNull("no draft yet, nothing offered", ShadowAlertDialog.getLatestAlertDialog());
		((EditText) publish.findViewById(resource.getViewId("mc_forum_title_edit"))).setText("A title");
		content(publish).setText("Half a thought");
		AlertDialog keep = back(publish);
		assertEquals("Keep what you wrote as a draft?", shadowOf(keep).getMessage().toString());
		// Positive keeps the draft and closes the screen.
		press(keep, DialogInterface.BUTTON_POSITIVE);
		assertTrue(publish.isFinishing());

		publish = open(new Intent(app, PublishTopicActivity.class));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You have a draft. Open it?", shadowOf(offer).getMessage().toString());
		press(offer, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Half a thought", content(publish).getText().toString());
		assertEquals("A title", ((EditText) publish.findViewById(resource.getViewId("mc_forum_title_edit"))).getText().toString());

		// leaving without saving this time; the draft is offered again and dropped
		press(back(publish), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(publish.isFinishing());
		publish = open(new Intent(app, PublishTopicActivity.class));
		// Negative on the offer drops the stored draft: the content stays empty and draft 1 no
		// longer exists.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("", content(publish).getText().toString());
		assertNull(TopicDraftDBUtil.getInstance(app).getTopicDraft(1L));
	}

	@Test
	public void pollDraftIsKeptApartAndRestoredInItsScreen() throws Exception {
		Activity poll = open(new Intent(app, PublishPollTopicActivity.class));
		content(poll).setText("Poll draft");
		press(back(poll), DialogInterface.BUTTON_POSITIVE);
		assertTrue(poll.isFinishing());
		// No offer appears here even though a poll draft was just kept, so the two composers keep
		// separate drafts.
		open(new Intent(app, PublishTopicActivity.class));
		assertNull("the poll's draft is not the topic's", ShadowAlertDialog.getLatestAlertDialog());

		poll = open(new Intent(app, PublishPollTopicActivity.class));
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Poll draft", content(poll).getText().toString());
	}

	private Activity open(Intent intent) throws Exception {
		// Cleared before the launch so a dialog from an earlier screen is not taken for this
		// one's.
		ShadowAlertDialog.reset();
		Activity activity = StartApp.launch(intent);
		StartApp.settle(app);
		return activity;
	}

	/** A button of the dialog, and the main thread running what it posts. */
	private void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs what the click posted, such as dismissing the dialog and finishing the
		// screen, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private EditText content(Activity activity) {
		return (EditText) activity.findViewById(resource.getViewId("mc_forum_content_edit"));
	}

	/** The back key, as the device sends it; the dialog it opens. */
	private AlertDialog back(Activity activity) {
		// Only a down event is sent, straight to onKeyDown, so the test relies on the screen
		// handling back on key down.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
