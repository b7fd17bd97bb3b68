/*
 * Drives the topic detail screen's quick-reply bar end to end under Robolectric. Each test inserts
 * a topic directly into the server's store, opens PostsDetail1ListActivity on it and works the
 * bar's views by their resource names. It then checks the toast, the screen and the posts rows the
 * server stored. StartApp.settle runs pending work after every action; the tests treat its result
 * as the intent of a screen started meanwhile, where null means no screen was opened. The picture
 * test registers MediaScanner before it asks for the camera.
 */
package com.brasanix.base.topic.detail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.brasanix.base.activity.MentionFriendActivity;
import com.brasanix.base.activity.ReplyTopicActivity;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.start.StartApp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.ForumServer;
import stubserver.Store;

/** The quick-reply bar of the topic detail: text, @ a friend, a picture, a voice clip, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class QuickReplyTest {

	private Application app;
	/**
	 * Each test makes its own topic and reads only that topic's replies by id, so rows left by
	 * other tests never change its counts.
	 */
	private Store store;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		store = ForumServer.startShared().store;
		// Every reply is sent as alice; the mention test relies on alice following Admin.
		new UserServiceImpl(app).loginUser("alice", "alice123");
		// as after the start: a publish or reply screen opened by an earlier test names itself here
		MCSelectImageHelper.getInstance().setCurrentActivityName("");
	}

	@Test
	public void textReplyRefusedWhenEmptyOrTooLongElseSentAndShown() throws Exception {
		long topicId = newTopic(store, text("Reply to me"));
		Activity detail = openDetail(app, topicId);
		EditText edit = find(detail, "mc_forum_reply_edit");
		StringBuilder tooLong = new StringBuilder();
		// Appends the 6-character "words " until the length passes 7000: after 1166 rounds it is
		// 6996, so one more round gives 7002, just over the limit.
		while (tooLong.length() <= 7000) {
			tooLong.append("words ");
		}
		String[][] refused = {
				{ "", "Please write something first." },
				{ "   ", "Please write something first." },
				{ tooLong.toString(), "The text may be at most 7000 characters long." } };
		// The same screen and field are reused for every row; the latest toast must match that
		// row's message.
		for (String[] row : refused) {
			edit.setText(row[0]);
			find(detail, "mc_forum_send_reply_btn").performClick();
			StartApp.settle(app);
			assertEquals(row[1], ShadowToast.getTextOfLatestToast());
		}
		// None of the three refused attempts may have reached the server.
		assertTrue(replies(store, topicId).isEmpty());

		edit.setText("First quick reply");
		find(detail, "mc_forum_send_reply_btn").performClick();
		// Null here means sending opened no other screen, such as the full reply screen.
		assertNull(StartApp.settle(app));
		assertEquals("Reply sent.", ShadowToast.getTextOfLatestToast());
		// A successful send empties the field.
		assertEquals("", edit.getText().toString());
		// The server stores the reply as a single text block of type 0.
		assertEquals("[{type=0, text=First quick reply}]", replies(store, topicId).get(0).get("content").toString());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the next frame lays the list out
		assertTrue(shows(detail.getWindow().getDecorView(), "First quick reply"));
	}

	@Test
	public void replyToClosedOrJustDeletedTopicIsRefused() throws Exception {
		long closed = newTopic(store, text("Closed for replies"));
		// The status is changed before the screen opens, so the refusal is made with the topic
		// already closed.
		setStatus(closed, 2L);
		Activity detail = openDetail(app, closed);
		((EditText) find(detail, "mc_forum_reply_edit")).setText("Can I still reply?");
		find(detail, "mc_forum_send_reply_btn").performClick();
		StartApp.settle(app);
		assertEquals("This topic is closed or deleted: no more replies.", ShadowToast.getTextOfLatestToast());

		long deleted = newTopic(store, text("Soon gone"));
		detail = openDetail(app, deleted);
		// Here the status is changed after the screen has loaded, so only the server sees it; its
		// refusal arrives with "Could not send." added.
		setStatus(deleted, 0L);
		((EditText) find(detail, "mc_forum_reply_edit")).setText("Too late");
		find(detail, "mc_forum_send_reply_btn").performClick();
		StartApp.settle(app);
		assertEquals("This topic is closed or deleted: no more replies.\nCould not send.", ShadowToast.getTextOfLatestToast());
		// A failed send keeps the typed text in the field so it can be sent again.
		assertEquals("Too late", ((EditText) find(detail, "mc_forum_reply_edit")).getText().toString());
		assertTrue(replies(store, closed).isEmpty());
		assertTrue(replies(store, deleted).isEmpty());
	}

	@Test
	public void mentionPickedFriendIsInsertedAndNotified() throws Exception {
		long topicId = newTopic(store, text("Who should see this?"));
		Activity detail = openDetail(app, topicId);
		// "More" opens the bar's extra buttons, among them the friend button.
		find(detail, "mc_forum_take_more").performClick();
		find(detail, "mc_forum_friend").performClick();
		// The picker has only been requested, so the test launches it itself from this intent.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MentionFriendActivity.class.getName(), next.getComponent().getClassName());

		Activity picker = StartApp.launch(next);
		StartApp.settle(app);
		ListView list = find(picker, "mc_forum_mention_friend_list");
		// row only sees rows that the list has laid out.
		View admin = row(list, "Admin");
		assertNotNull("Admin (followed by alice) is offered", admin);
		assertNotNull("the topic's author is offered", row(list, "Bob"));
		// Picking a row finishes the picker and hands the name back to the detail screen.
		list.performItemClick(admin, list.getPositionForView(admin), 0);
		assertTrue(picker.isFinishing());

		EditText edit = find(detail, "mc_forum_reply_edit");
		// The name is inserted with an @ and a trailing space, ready for the text after it.
		assertEquals("@Admin ", edit.getText().toString());
		edit.append("have a look");
		find(detail, "mc_forum_send_reply_btn").performClick();
		StartApp.settle(app);
		Map<String, Object> reply = replies(store, topicId).get(0);
		assertEquals("[{type=0, text=@Admin have a look}]", reply.get("content").toString());
		boolean told = false;
		synchronized (store) {
			// told is ORed over every notice of the new post, so one matching notice, for user 1
			// with type "at", is enough.
			for (Map<String, Object> notice : store.where("notices", "post_id", reply.get("id"))) {
				told |= Store.num(notice, "user_id") == 1 && "at".equals(notice.get("type"));
			}
		}
		assertTrue("Admin gets an @ notice", told);
	}

	@Test
	public void pictureReplyGoesThroughPreviewAndUploadAndIsNotResent() throws Exception {
		// Registers MediaScanner under the MediaStore authority, so the platform's lookups for the
		// camera's output file reach it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		long topicId = newTopic(store, text("Show me a picture"));
		Activity detail = openDetail(app, topicId);
		find(detail, "mc_forum_take_more").performClick();
		find(detail, "mc_forum_pic_btn").performClick();
		StartApp.settle(app);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the chooser is the camera, which must start an image-capture intent.
		shadowOf(choose).clickOnItem(0);
		Intent camera = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		// the camera writes its picture where the app asked, then answers OK
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Writes a real 64 by 48 JPEG, so the app has an image to decode when it gets the result.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
		// An OK result shows the picture in the preview box before anything is uploaded.
		assertEquals(View.VISIBLE, find(detail, "mc_forum_user_preview_box").getVisibility());

		find(detail, "mc_forum_sure_btn").performClick();
		StartApp.settle(app);
		assertEquals("Picture uploaded.", ShadowToast.getTextOfLatestToast());
		LinearLayout waiting = find(detail, "mc_forum_image_box");
		// After the upload the picture waits in the image box to go with the next reply.
		assertEquals(1, waiting.getChildCount());

		find(detail, "mc_forum_send_reply_btn").performClick();
		StartApp.settle(app);
		assertEquals("Reply sent.", ShadowToast.getTextOfLatestToast());
		List<Object> blocks = content(replies(store, topicId).get(0));
		assertEquals(1, blocks.size());
		// A picture block has type 1 and carries the upload's attachment id as aid.
		assertEquals(1L, Store.num(block(blocks.get(0)), "type"));
		assertTrue(Store.num(block(blocks.get(0)), "aid") > 0);
		// Sending empties the waiting box, which is why the next reply carries no picture.
		assertEquals(0, waiting.getChildCount());

		// the next reply carries its text only, not the picture again
		((EditText) find(detail, "mc_forum_reply_edit")).setText("Text only");
		find(detail, "mc_forum_send_reply_btn").performClick();
		StartApp.settle(app);
		assertEquals("[{type=0, text=Text only}]", replies(store, topicId).get(1).get("content").toString());
	}

	@Test
	public void voiceClipRefusedWhenTooShortElseRecordedUploadedAndPosted() throws Exception {
		long topicId = newTopic(store, text("Say something"));
		Activity detail = openDetail(app, topicId);
		// Switches the bar to voice mode and returns the hold-to-talk button.
		Button press = voiceMode(detail);

		// Pressing and releasing at once gives a clip that is too short, and nothing is posted.
		touch(press, MotionEvent.ACTION_DOWN);
		touch(press, MotionEvent.ACTION_UP);
		StartApp.settle(app);
		assertEquals("The recording is too short.", ShadowToast.getTextOfLatestToast());
		assertTrue(replies(store, topicId).isEmpty());

		record(press);
		assertNull("posted, no reply screen", StartApp.settle(app));
		assertEquals("Reply sent.", ShadowToast.getTextOfLatestToast());
		assertVoiceReply(replies(store, topicId).get(0));
		// isAudio is private to BasePostsDetailListActivity, so it is read by reflection.
		assertFalse("the audio flag is cleared after sending", (Boolean) field(detail, "isAudio"));
	}

	@Test
	public void topReplyOpensReplyScreenAndALaterVoiceClipStillPosts() throws Exception {
		long topicId = newTopic(store, text("Top reply first"));
		Activity detail = openDetail(app, topicId);
		// Taps the reply button at the top of the topic rather than the bar's send button.
		find(detail, "mc_forum_tar_reply_btn").performClick();
		Intent next = StartApp.settle(app);
		assertEquals(ReplyTopicActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(topicId, next.getLongExtra("topicId", 0));
		// The default of 0 given to getLongExtra makes a missing extra fail both checks.
		assertEquals(-1L, next.getLongExtra("toReplyId", 0));

		// back from the reply screen without replying, then a voice clip from the bar
		record(voiceMode(detail));
		assertNull("posted, no reply screen", StartApp.settle(app));
		assertVoiceReply(replies(store, topicId).get(0));
	}

	/**
	 * The device's media scanner, as far as the platform asks it while handing a file: address to
	 * the camera (an app built for SDK 15 keeps its file: address).
	 */
	public static class MediaScanner extends ContentProvider {

		/**
		 * Robolectric routes calls on the registered authority here; the method name and extras
		 * are ignored and arg is taken as the file path.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// "scan_file" with the file's path: the file keeps its file: address
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Returning true lets the provider count as started.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining abstract methods answer with no data and change nothing.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	// ---- the detail screen and the bar

	static long newTopic(Store store, List<Object> content) {
		// LinkedHashMap keeps the columns in the order they are put.
		Map<String, Object> topic = new LinkedHashMap<String, Object>();
		topic.put("board_id", 2L);
		topic.put("user_id", 3L);
		// nanoTime makes every title differ, even for topics made within the same millisecond.
		topic.put("title", "Quick reply test " + System.nanoTime());
		topic.put("content", content);
		topic.put("create_date", System.currentTimeMillis());
		topic.put("last_reply_date", System.currentTimeMillis());
		topic.put("hits", 0L);
		topic.put("essence", 0L);
		topic.put("top", 0L);
		// Status 1 is the open state these tests start from; setStatus changes it later.
		topic.put("status", 1L);
		topic.put("type_id", 0L);
		synchronized (store) {
			store.insert("topics", topic);
		}
		// Reads the id that insert wrote into this same map.
		return Store.num(topic, "id");
	}

	private void setStatus(long topicId, long status) {
		synchronized (store) {
			// find returns the live row, so the put changes what the server reads on the next
			// request.
			store.find("topics", "id", topicId).put("status", status);
		}
	}

	/**
	 * Wraps the text in one type-0 block, the shape the server stores for text content.
	 */
	static List<Object> text(String text) {
		Map<String, Object> block = new LinkedHashMap<String, Object>();
		block.put("type", 0L);
		block.put("text", text);
		List<Object> content = new ArrayList<Object>();
		content.add(block);
		return content;
	}

	/** The detail screen as a topic row opens it (board 2, detail style 1), loaded. */
	static Activity openDetail(Application app, long topicId) throws Exception {
		// The extras are those of a topic row in board 2, whose author is user 3.
		Intent intent = new Intent(app, PostsDetail1ListActivity.class);
		intent.putExtra("boardId", 2L);
		intent.putExtra("boardName", "General Chat");
		intent.putExtra("topicId", topicId);
		intent.putExtra("topicUserId", 3L);
		intent.putExtra("type", 0);
		intent.putExtra("essence", 0);
		Activity detail = StartApp.launch(intent);
		// Loading the topic must not start another screen.
		assertNull(StartApp.settle(app));
		return detail;
	}

	static List<Map<String, Object>> replies(Store store, long topicId) {
		synchronized (store) {
			// Copies the matches while the lock is held, so callers can iterate the list after
			// releasing it.
			return new ArrayList<Map<String, Object>>(store.where("posts", "topic_id", topicId));
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(Activity activity, String id) {
		// The view id is looked up by name through MCResource; the unchecked cast fails only where
		// the result is assigned to a wrong view type.
		return (T) activity.findViewById(MCResource.getInstance(activity).getViewId(id));
	}

	static boolean shows(View view, String text) {
		// A matching TextView decides by isShown, so hidden text does not count; a group returns
		// true at its first child that shows the text.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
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

	private static View row(ListView list, String name) {
		// Only the rows the list has laid out are searched, so a row outside the visible area is
		// not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), name)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** "More", then "Voice": the bar shows "hold to talk" in place of the text field. */
	private static Button voiceMode(Activity detail) {
		find(detail, "mc_forum_take_more").performClick();
		find(detail, "mc_forum_take_voice").performClick();
		Button press = find(detail, "mc_forum_press_record_btn");
		// Voice mode must show the record button and hide the text field.
		assertTrue(press.isShown());
		assertFalse(find(detail, "mc_forum_reply_edit").isShown());
		return press;
	}

	/** Holds "hold to talk" a little over a second, then lets go. */
	private static void record(Button press) throws InterruptedException {
		touch(press, MotionEvent.ACTION_DOWN);
		// While held, the button's label changes to invite letting go.
		assertEquals("Release to send", press.getText().toString());
		// Sleeps 1.2 seconds in real time and runs the main looper's pending work, so the clip
		// comes out at the 1 second assertVoiceReply expects.
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		touch(press, MotionEvent.ACTION_UP);
		assertEquals("Hold to talk", press.getText().toString());
	}

	private static void touch(View view, int action) {
		// Down time and event time are 0, the touch is at 0,0 and no meta keys are set.
		MotionEvent event = MotionEvent.obtain(0, 0, action, 0, 0, 0);
		view.dispatchTouchEvent(event);
		// Returns the event to the pool once it has been dispatched.
		event.recycle();
	}

	/** One voice block of the recorded length, its upload an MP3 kept by the server. */
	private void assertVoiceReply(Map<String, Object> reply) {
		List<Object> blocks = content(reply);
		assertEquals(1, blocks.size());
		Map<String, Object> voice = block(blocks.get(0));
		// A voice block has type 3 and gives its upload path as url and its length in seconds as
		// time.
		assertEquals(3L, Store.num(voice, "type"));
		String path = Store.text(voice, "url");
		assertTrue(path, path.endsWith(".mp3"));
		assertEquals("the recorded seconds", 1L, Store.num(voice, "time"));
		byte[] mp3;
		synchronized (store) {
			mp3 = store.file(path);
		}
		assertTrue(mp3.length > 0);
		// An MP3 frame starts with 11 set bits: all of the first byte and the top three bits of
		// the second.
		assertEquals("MP3 frame sync", 0xFF, mp3[0] & 0xFF);
		assertEquals("MP3 frame sync", 0xE0, mp3[1] & 0xE0);
	}

	@SuppressWarnings("unchecked")
	private static List<Object> content(Map<String, Object> post) {
		return (List<Object>) post.get("content");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> block(Object block) {
		return (Map<String, Object>) block;
	}

	private static Object field(Object target, String name) throws Exception {
		// The field is looked up on BasePostsDetailListActivity, so the target must be an instance
		// of that class or of a subclass.
		Field field = BasePostsDetailListActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}
}
