/*
 * Drives the reply screen as the topic detail opens it, under Robolectric with alice logged in.
 * Topics, replies and attachments are seeded straight into the server's store, and what the screen
 * sends is read back from there. Each test builds the detail with an ActivityController and clicks
 * its reply, quote or edit control. It then catches the started intent, pauses the detail and
 * launches the reply screen itself. StartApp.settle finishes background work before the checks on
 * toasts, stored rows, and the detail list after a resume. setUp turns the user's location setting
 * off and runs the forum initializer, so board settings are loaded and replies go out at once.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.brasanix.base.activity.helper.ForumInitializeHelper;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.topic.detail.activity.PostsDetail1ListActivity;
import com.brasanix.base.topic.detail.activity.QuickReplyTest;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.db.TopicDraftDBUtil;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.start.StartApp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.ForumServer;
import stubserver.Store;

/**
 * The reply screen (ReplyTopicActivity) as the topic detail opens it: a reply with a picture and
 * an @, a quote-reply with a voice clip, editing an own reply, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyScreenTest {

	/**
	 * User ids in the store. ALICE is the logged-in user who owns the replies that get edited, and
	 * BOB authors the topics. Admin is user 1 in the notice check.
	 */
	private static final long ALICE = 2;
	private static final long BOB = 3;

	private Application app;
	private Store store;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		store = ForumServer.startShared().store;
		UserServiceImpl users = new UserServiceImpl(app);
		users.loginUser("alice", "alice123");
		// the user's location setting off: a reply is sent at once, not after a fix
		SharedPreferencesDB.getInstance(app).setLocationFlag(users.getLoginUserId(), false);
		// as at the start after a login: the boards' posting settings, the forum's type and version
		ForumInitializeHelper.getInstance().init(app, null);
		// Lets the initializer's loading finish before any test opens a screen.
		StartApp.settle(app);
		// The reply upload list is a shared singleton list, so it is emptied for each test.
		MCSelectImageHelper.getInstance().getUploadReplyTotalList().clear();
	}

	@Test
	public void replyWithAPictureAndAnAtIsSentAndShowsInTheTopic() throws Exception {
		Robolectric.setupContentProvider(QuickReplyTest.MediaScanner.class, MediaStore.AUTHORITY);
		Map<String, Object> topic = topic(BOB, block(0, "text", "Tell me more"));
		ActivityController<PostsDetail1ListActivity> detail = detail(topic);
		// The reply button in the detail's top bar opens a plain reply without a quote.
		find(detail.get(), "mc_forum_tar_reply_btn").performClick();
		Activity reply = replyScreen(detail);
		assertEquals("Reply", text(reply, "mc_forum_public_label_text"));
		// A reply has no title field.
		assertFalse(find(reply, "mc_forum_title_edit").isShown());

		EditText content = find(reply, "mc_forum_content_edit");
		content.append("Here it is ");
		find(reply, "mc_forum_take_user").performClick();
		// The mention picker is a separate activity. The test launches it itself, and picking a
		// friend there writes into the reply screen's text.
		Intent mention = shadowOf(app).getNextStartedActivity();
		assertEquals(MentionFriendActivity.class.getName(), mention.getComponent().getClassName());
		Activity picker = StartApp.launch(mention);
		StartApp.settle(app);
		ListView friends = find(picker, "mc_forum_mention_friend_list");
		View admin = row(friends, "Admin");
		// Passes the row view with its real position, as a tap would.
		friends.performItemClick(admin, friends.getPositionForView(admin), 0);
		// The mention is appended after the text already typed, followed by a space.
		assertEquals("Here it is @Admin ", content.getText().toString());

		find(reply, "mc_forum_take_photo").performClick();
		Intent camera = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// No camera runs here, so a real JPEG is written where the capture intent asked for the
		// picture.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		shadowOf(reply).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(find(reply, "mc_forum_user_preview_box").isShown());
		find(reply, "mc_forum_sure_btn").performClick();
		StartApp.settle(app);
		assertEquals("Picture uploaded.", ShadowToast.getTextOfLatestToast());

		find(reply, "mc_forum_public_btn").performClick();
		StartApp.settle(app);
		assertEquals("Reply sent.", ShadowToast.getTextOfLatestToast());
		assertTrue(reply.isFinishing());
		// The topic had no replies, so the new post is the first.
		Map<String, Object> post = replies(topic).get(0);
		List<Object> blocks = content(post);
		// Trimmed, because the typed text ends with the space added after the mention.
		assertEquals("Here it is @Admin", Store.text(block(blocks.get(0)), "text").trim());
		assertEquals(1L, Store.num(block(blocks.get(1)), "type"));
		assertTrue(Store.num(block(blocks.get(1)), "aid") > 0);
		boolean told = false;
		synchronized (store) {
			// The reply counts as having notified Admin if any notice for this post is addressed
			// to user 1 with type "at".
			for (Map<String, Object> notice : store.where("notices", "post_id", post.get("id"))) {
				told |= Store.num(notice, "user_id") == 1 && "at".equals(notice.get("type"));
			}
		}
		assertTrue("Admin gets an @ notice", told);

		// back in the topic, which loads its last page again
		detail.resume();
		StartApp.settle(app);
		assertTrue(inTopic(detail, "Here it is @Admin"));
	}

	@Test
	public void quoteReplyWithAVoiceClipShowsTheQuoteInTheTopic() throws Exception {
		Map<String, Object> topic = topic(BOB, block(0, "text", "Questions welcome"));
		// Bob's reply is inserted straight into the store before the detail loads, so it is
		// already in the list.
		reply(topic, BOB, "Bob asks: coffee or tea?");
		ActivityController<PostsDetail1ListActivity> detail = detail(topic);
		View bobsReply = row((ListView) find(detail.get(), "mc_forum_lv"), "Bob asks: coffee or tea?");
		// The reply's own quote button opens the reply screen with a quote of that reply.
		bobsReply.findViewById(id("mc_forum_reply_reply_btn_box")).performClick();
		Activity reply = replyScreen(detail);

		((EditText) find(reply, "mc_forum_content_edit")).setText("Tea, and listen to this");
		View voice = find(reply, "mc_forum_take_voice");
		assertTrue(voice.isShown());
		voice.performClick();
		View press = find(reply, "mc_forum_press_record_btn");
		assertTrue(press.isShown());
		// Holds the record button for 1.2 seconds of real time and runs the main looper's queued
		// work before the release that ends the recording.
		touch(press, MotionEvent.ACTION_DOWN);
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		touch(press, MotionEvent.ACTION_UP);
		assertTrue(find(reply, "mc_forum_recorded_layout").isShown());

		find(reply, "mc_forum_public_btn").performClick();
		StartApp.settle(app);
		assertEquals("Reply sent.", ShadowToast.getTextOfLatestToast());
		// Index 1, because Bob's seeded reply is index 0.
		Map<String, Object> post = replies(topic).get(1);
		// The quote is stored as the quoted author's name, a colon, and the quoted text.
		assertEquals("Bob: Bob asks: coffee or tea?", Store.text(post, "quote_content"));
		List<Object> blocks = content(post);
		assertEquals("Tea, and listen to this", Store.text(block(blocks.get(0)), "text").trim());
		// Block type 3 carries the voice clip.
		assertEquals(3L, Store.num(block(blocks.get(1)), "type"));

		detail.resume();
		StartApp.settle(app);
		assertTrue(inTopic(detail, "Bob: Bob asks: coffee or tea?"));
		assertTrue(inTopic(detail, "Tea, and listen to this"));
	}

	@Test
	public void aRefusedReplyShowsTheServersReasonAndStaysOpen() throws Exception {
		Map<String, Object> topic = topic(BOB, block(0, "text", "Closing soon"));
		ActivityController<PostsDetail1ListActivity> detail = detail(topic);
		find(detail.get(), "mc_forum_tar_reply_btn").performClick();
		Activity reply = replyScreen(detail);
		synchronized (store) {
			// The topic's status is set to 2 after the screen is open, so the server refuses the
			// reply when it is sent.
			topic.put("status", 2L);
		}
		((EditText) find(reply, "mc_forum_content_edit")).setText("Just in time?");
		find(reply, "mc_forum_public_btn").performClick();
		StartApp.settle(app);
		// the server's code, as its text
		assertEquals(MCResource.getInstance(app).getString("mc_forum_topic_close_show"), ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());
		assertTrue(replies(topic).isEmpty());
		// kept as the reply draft (id 3); dropped, so the next reply screens start empty
		assertEquals("Just in time?", TopicDraftDBUtil.getInstance(app).getTopicDraft(3L).getContent());
		TopicDraftDBUtil.getInstance(app).deleteDraft(3L);
	}

	@Test
	public void editingAnOwnReplyChangesIt() throws Exception {
		Map<String, Object> topic = topic(BOB, block(0, "text", "Spelling bee"));
		Map<String, Object> post = reply(topic, ALICE, "Fist try");
		ActivityController<PostsDetail1ListActivity> detail = detail(topic);
		// Alice's own reply, so its menu offers Edit.
		Activity edit = editScreen(detail, "Fist try");
		assertEquals("Edit reply", text(edit, "mc_forum_public_label_text"));
		EditText content = find(edit, "mc_forum_content_edit");
		assertEquals("Fist try", content.getText().toString().trim());

		content.setText("First try, fixed");
		find(edit, "mc_forum_public_btn").performClick();
		StartApp.settle(app);
		assertEquals("Changes saved.", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		// Reads the blocks through the map that insert returned, which now shows the edited text.
		assertEquals("First try, fixed", Store.text(block(content(post).get(0)), "text").trim());

		// the topic opened again shows the new text
		assertTrue(inTopic(detail(topic), "First try, fixed"));
	}

	@Test
	public void aFailedEditCanBeSentAgainAndKeepsOnlyThePicturesLeft() throws Exception {
		Map<String, Object> first = attachment();
		Map<String, Object> second = attachment();
		Map<String, Object> topic = topic(BOB, block(0, "text", "Two pictures"));
		Map<String, Object> post = reply(topic, ALICE, "My two shots", picture(first), picture(second));
		ActivityController<PostsDetail1ListActivity> detail = detail(topic);
		Activity edit = editScreen(detail, "My two shots");
		// Lets the edit screen finish loading the reply's pictures into its text.
		StartApp.settle(app);
		Editable content = ((EditText) find(edit, "mc_forum_content_edit")).getText();
		// the first picture is taken out of the text
		String text = content.toString();
		// The first picture's path must occur in the text after position 0.
		int at = text.indexOf(Store.text(first, "path"));
		assertTrue(text, at > 0);
		content.delete(text.lastIndexOf('\u00df', at), text.indexOf('\u00df', at) + 1);

		// the session has ended meanwhile: refused, then sent again after logging in
		synchronized (store) {
			// Ends alice's session on the server while the edit screen stays open.
			store.closeSession(SharedPreferencesDB.getInstance(app).getAccessToken());
		}
		find(edit, "mc_forum_public_btn").performClick();
		StartApp.settle(app);
		assertEquals("Please log in again.", ShadowToast.getTextOfLatestToast());
		// After the refusal, the screen keeps only the second picture's id as the attachment to
		// update.
		assertEquals(String.valueOf(Store.num(second, "id")), updateAid(edit));

		// Logs in again and presses Publish on the same screen, without reopening it.
		new UserServiceImpl(app).loginUser("alice", "alice123");
		find(edit, "mc_forum_public_btn").performClick();
		StartApp.settle(app);
		assertEquals("Changes saved.", ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(Store.num(second, "id")), updateAid(edit));
		List<Object> blocks = content(post);
		// Two blocks remain: the text and the one picture left in it.
		assertEquals(2, blocks.size());
		assertEquals(Store.num(second, "id"), Store.num(block(blocks.get(1)), "aid"));
	}

	// ---- the screens

	/** The topic's detail as a topic row opens it, loaded and in front. */
	private ActivityController<PostsDetail1ListActivity> detail(Map<String, Object> topic) throws Exception {
		Intent intent = new Intent(app, PostsDetail1ListActivity.class);
		intent.putExtra("boardId", Store.num(topic, "board_id"));
		intent.putExtra("boardName", "General Chat");
		intent.putExtra("topicId", Store.num(topic, "id"));
		intent.putExtra("topicUserId", Store.num(topic, "user_id"));
		intent.putExtra("type", 0);
		intent.putExtra("essence", 0);
		ActivityController<PostsDetail1ListActivity> detail = Robolectric
				.buildActivity(PostsDetail1ListActivity.class, intent).setup();
		StartApp.settle(app);
		return detail;
	}

	/** The reply screen the detail opened, in front of the detail. */
	private Activity replyScreen(ActivityController<PostsDetail1ListActivity> detail) throws Exception {
		// The settle returns the activity the detail started. It must be the reply screen.
		Intent next = StartApp.settle(app);
		assertNotNull(next);
		assertEquals(ReplyTopicActivity.class.getName(), next.getComponent().getClassName());
		// Pauses the detail as going to another screen would, so a later resume reloads it.
		detail.pause();
		Activity reply = StartApp.launch(next);
		StartApp.settle(app);
		return reply;
	}

	/** Opens the reply's menu in the detail (an own reply) and chooses "Edit". */
	private Activity editScreen(ActivityController<PostsDetail1ListActivity> detail, String replyText) throws Exception {
		View row = row((ListView) find(detail.get(), "mc_forum_lv"), replyText);
		// The reply's more button opens the menu dialog whose items are read below.
		row.findViewById(id("mc_forum_reply_more_btn_box")).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = menu.getListView();
		// Finds the Edit item by its label, not by its position.
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if ("Edit".equals(items.getAdapter().getItem(i).toString())) {
				shadowOf(menu).clickOnItem(i);
			}
		}
		Intent next = shadowOf(detail.get()).getNextStartedActivity();
		// The edit intent carries update_reply set to true.
		assertTrue(next.getBooleanExtra("update_reply", false));
		detail.pause();
		Activity edit = StartApp.launch(next);
		StartApp.settle(app);
		return edit;
	}

	private String updateAid(Activity edit) throws Exception {
		// Reads the screen's private updateAid field by reflection.
		Field field = ReplyTopicActivity.class.getDeclaredField("updateAid");
		field.setAccessible(true);
		return (String) field.get(edit);
	}

	private static void touch(View view, int action) {
		// A touch at 0,0 with time 0 is enough for the button's down and up handling.
		MotionEvent event = MotionEvent.obtain(0, 0, action, 0, 0, 0);
		view.dispatchTouchEvent(event);
		// Returns the event to the pool once it has been dispatched.
		event.recycle();
	}

	/** Whether a post of the topic's list, as its adapter draws it, shows the text. */
	private boolean inTopic(ActivityController<PostsDetail1ListActivity> detail, String text) {
		// Asks the adapter for every item, not only the rows laid out, so posts beyond the visible
		// area also count.
		ListView list = find(detail.get(), "mc_forum_lv");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (visible(list.getAdapter().getView(i, null, list), text)) {
				return true;
			}
		}
		return false;
	}

	private static boolean visible(View view, String text) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (visible(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static View row(ListView list, String text) {
		// Looks only at the rows the list has laid out, as a user could tap them.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			// Counts a match only if the matching text view is actually shown.
			return view.isShown();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T find(Activity activity, String name) {
		// Returns null for an unknown name, and callers do not check for it.
		return (T) activity.findViewById(id(name));
	}

	private String text(Activity activity, String name) {
		return ((TextView) find(activity, name)).getText().toString();
	}

	private int id(String name) {
		return MCResource.getInstance(app).getViewId(name);
	}

	// ---- the store

	private Map<String, Object> topic(long userId, Object... blocks) {
		// A LinkedHashMap keeps the fields in insertion order. The nanoTime title keeps each topic
		// unique in the shared store.
		Map<String, Object> t = new LinkedHashMap<String, Object>();
		long now = System.currentTimeMillis();
		t.put("board_id", 2L);
		t.put("user_id", userId);
		t.put("title", "Reply screen " + System.nanoTime());
		// Copied into a new mutable list of blocks.
		t.put("content", new ArrayList<Object>(Arrays.asList(blocks)));
		t.put("create_date", now);
		t.put("last_reply_date", now);
		t.put("hits", 0L);
		t.put("essence", 0L);
		t.put("top", 0L);
		// Status 1 when seeded; the refusal test changes it to 2.
		t.put("status", 1L);
		t.put("type_id", 0L);
		synchronized (store) {
			// insert returns the row, whose id the detail intent and the replies lookup use.
			return store.insert("topics", t);
		}
	}

	private Map<String, Object> reply(Map<String, Object> topic, long userId, String text, Object... pictures) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("topic_id", topic.get("id"));
		p.put("user_id", userId);
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(block(0, "text", text));
		// Picture blocks follow the single text block.
		blocks.addAll(Arrays.asList(pictures));
		p.put("content", blocks);
		p.put("create_date", System.currentTimeMillis());
		// Zero means the reply quotes nothing.
		p.put("quote_id", 0L);
		synchronized (store) {
			return store.insert("posts", p);
		}
	}

	/** A picture uploaded earlier: the file kept by the server and its attachment row. */
	private Map<String, Object> attachment() throws Exception {
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// A real 64×48 JPEG, stored as a file whose path the attachment row keeps.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		synchronized (store) {
			row.put("user_id", ALICE);
			row.put("type", "image");
			row.put("path", store.putFile(jpg.toByteArray(), "shot.jpg"));
			row.put("create_date", System.currentTimeMillis());
			return store.insert("attachments", row);
		}
	}

	private static Map<String, Object> picture(Map<String, Object> attachment) {
		// Block type 1 with the file path as its url, plus the attachment id as aid.
		Map<String, Object> b = block(1, "url", Store.text(attachment, "path"));
		b.put("aid", attachment.get("id"));
		return b;
	}

	private List<Map<String, Object>> replies(Map<String, Object> topic) {
		synchronized (store) {
			// Copied into a new list while the lock is held.
			return new ArrayList<Map<String, Object>>(store.where("posts", "topic_id", topic.get("id")));
		}
	}

	private static Map<String, Object> block(long type, String key, String value) {
		Map<String, Object> b = new LinkedHashMap<String, Object>();
		b.put("type", type);
		b.put(key, value);
		return b;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> content(Map<String, Object> post) {
		return (List<Object>) post.get("content");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> block(Object block) {
		return (Map<String, Object>) block;
	}
}
