/*
 * Opens the topic detail screens under Robolectric with the extras a topic row sends, after
 * writing its own topics, replies and users straight into the shared ForumServer store, and checks
 * what the screen draws, starts or toasts. Store helpers (topic, reply, user, block, link) insert
 * rows and return the stored maps, which later puts change and later checks read; screen helpers
 * build rows through the activity's postsListAdapter and find views by resource name. Most actions
 * are followed by StartApp.settle so network work and redraws finish first, and it also returns
 * the next started activity's intent where a test needs it.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import com.brasanix.base.activity.ImageViewerFragmentActivity;
import com.brasanix.base.activity.PublishTopicActivity;
import com.brasanix.base.activity.ReplyTopicActivity;
import com.brasanix.base.activity.WebViewActivity;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.msg.activity.MsgChatRoomFragmentActivity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.share.android.activity.MCShareAppActivity;
import com.brasanix.start.StartApp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.ForumServer;

/**
 * Reading a topic in the detail screens, as a topic row opens them (the list's extras), against
 * the stand-in server: content blocks, pages, order, the user menu, favourites, share, quote-reply,
 * edit and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class PostsDetailTest {

	/**
	 * User ids of the seeded accounts that log in as "bob" and "alice"; they fill user_id columns
	 * and the follow and favourite checks.
	 */
	private static final long ALICE = 2;
	private static final long BOB = 3;

	/**
	 * Shared by every test class, so each test writes fresh rows and never relies on the store's
	 * totals.
	 */
	private static ForumServer server;
	private Application app;
	private MCResource resource;

	@BeforeClass
	public static void server() throws Exception {
		server = ForumServer.startShared();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		resource = MCResource.getInstance(app);
	}

	@After
	public void tearDown() {
		// Logging out and clearing the discus version keep one test's login and the "2.5" version
		// set for editing from reaching the next test.
		new UserServiceImpl(app).logout();
		SharedPreferencesDB.getInstance(app).setdiscusVersion("");
	}

	@Test
	public void topicWithRepliesAndEveryBlockType() throws Exception {
		// One topic carrying six blocks: text with a [haha] token, a relative image path, a video
		// URL, an audio path with a time of 7, a link and a file link with a description.
		Map<String, Object> topic = topic(2, ALICE, "Blocks of every kind",
				block(0, "text", "Look [haha] at this"),
				block(1, "url", "upload/seed-sunset.png"),
				block(2, "url", "http://127.0.0.1:" + ForumServer.PORT + "/video/trip.mp4"),
				withTime(block(3, "url", "upload/clip.mp3"), 7),
				link(4, "Our site", "http://127.0.0.1:" + ForumServer.PORT + "/posts/page?topicId=1", ""),
				link(5, "manual.pdf", "http://127.0.0.1:" + ForumServer.PORT + "/upload/manual.pdf", " (2 KB)"));
		reply(topic, BOB, "First reply");
		reply(topic, ALICE, "Second reply");

		Activity detail = open(PostsDetail1ListActivity.class, topic);
		assertEquals("General Chat", text(detail, "mc_forum_board_name_text"));
		assertEquals(View.VISIBLE, view(detail, "mc_forum_bottom_bar_box").getVisibility());
		// Footer views are subtracted so the count is the topic plus its two replies.
		assertEquals(3, list(detail).getAdapter().getCount() - list(detail).getFooterViewsCount());

		View topicRow = row(detail, 0);
		assertEquals("Blocks of every kind", text(topicRow, "mc_forum_topic_title_text"));
		assertEquals("Alice", text(topicRow, "mc_forum_topic_user_text"));
		ViewGroup blocks = (ViewGroup) topicRow.findViewById(id("mc_forum_topic_content_layout"));
		assertEquals(6, blocks.getChildCount());
		Spanned face = (Spanned) ((TextView) blocks.getChildAt(0).findViewById(id("mc_forum_topic_info_text"))).getText();
		// The [haha] token must be drawn as exactly one ImageSpan inside the text.
		assertEquals(1, face.getSpans(0, face.length(), ImageSpan.class).length);
		assertNotNull(blocks.getChildAt(1).findViewById(id("mc_forum_topic_info_img")));
		assertNotNull(blocks.getChildAt(2).findViewById(id("mc_forum_topic_info_video")));
		assertNotNull(blocks.getChildAt(3).findViewById(id("mc_forum_audio_layout")));
		TextView link = (TextView) blocks.getChildAt(4).findViewById(id("mc_forum_topic_info_text"));
		assertEquals("Our site", link.getText().toString());
		// The span is looked for over 0..8, the length of "Our site".
		assertEquals(1, ((Spanned) link.getText()).getSpans(0, 8, URLSpan.class).length);
		// A file link's text is its name followed by its description, here "manual.pdf" plus " (2
		// KB)".
		assertEquals("manual.pdf (2 KB)", text(blocks.getChildAt(5), "mc_forum_topic_info_text"));

		assertEquals("First reply", replyText(row(detail, 1)));
		assertEquals("Bob", text(row(detail, 1), "mc_forum_reply_user_text"));
		// The second reply row is labelled with its floor, "2 #".
		assertEquals("2 #", text(row(detail, 2), "mc_forum_reply_lab_text"));

		blocks.getChildAt(1).findViewById(id("mc_forum_topic_info_img")).performClick();
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageViewerFragmentActivity.class.getName(), viewer.getComponent().getClassName());
		String tapped = viewer.getStringExtra("imageUrl");
		// The relative image path comes back joined to the server's base URL.
		assertEquals(ForumServer.baseUrl() + "upload/seed-sunset.png", tapped);
		@SuppressWarnings("unchecked")
		List<RichImageModel> images = (List<RichImageModel>) viewer.getSerializableExtra("richImageList");
		// The first image of the passed list is the tapped one, as the topic holds only one image.
		assertEquals(tapped, images.get(0).getImageUrl());

		blocks.getChildAt(2).findViewById(id("mc_forum_topic_info_video")).performClick();
		Intent video = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());

		link.performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("webViewUrl").endsWith("/posts/page?topicId=1"));
	}

	@Test
	public void secondStyleShowsTopicAndReplies() throws Exception {
		Map<String, Object> topic = topic(4, BOB, "Second style", block(0, "text", "Body text"));
		reply(topic, ALICE, "A reply");
		Activity detail = open(PostsDetail2ListActivity.class, topic);
		assertEquals("Second style", text(row(detail, 0), "mc_forum_topic_title_text"));
		assertEquals("Body text", text(((ViewGroup) row(detail, 0).findViewById(id("mc_forum_topic_content_layout"))).getChildAt(0), "mc_forum_topic_info_text"));
		assertEquals("A reply", replyText(row(detail, 1)));
	}

	@Test
	public void pagesPullToRefreshAndOrder() throws Exception {
		Map<String, Object> topic = topic(2, ALICE, "Many replies", block(0, "text", "Count with me"));
		// Twelve replies alternate authors, odd numbers by BOB and even by ALICE, each with a
		// rising create_date.
		for (int i = 1; i <= 12; i++) {
			reply(topic, i % 2 == 0 ? ALICE : BOB, "Reply " + i);
		}
		Activity detail = open(PostsDetail1ListActivity.class, topic);
		// Page one holds the topic and ten replies, 11 posts, so twelve replies make two pages.
		assertEquals(11, posts(detail));
		assertEquals("/2", text(detail, "mc_forum_total_page_text"));

		click(detail, "mc_forum_next_page_btn");
		StartApp.settle(app);
		// Page two holds only replies 11 and 12, and the page field reads "2".
		assertEquals(2, posts(detail));
		assertEquals("Reply 11", replyText(row(detail, 0)));
		assertEquals("2", text(detail, "mc_forum_page_edit"));

		reply(topic, BOB, "Reply 13");
		((BasePostsDetailListActivity) detail).onRefresh();
		StartApp.settle(app);
		assertEquals(3, posts(detail));
		assertEquals("Reply 13", replyText(row(detail, 2)));

		click(detail, "mc_forum_board_name_layout");
		// The board name area toggles the order dropdown; choosing an order hides it and puts the
		// order name in its place.
		assertEquals(View.VISIBLE, view(detail, "mc_forum_dropdown_select_box").getVisibility());
		click(detail, "mc_forum_posts_by_desc_text");
		assertEquals(View.GONE, view(detail, "mc_forum_dropdown_select_box").getVisibility());
		assertEquals("Newest first", text(detail, "mc_forum_board_name_text"));
		StartApp.settle(app);
		// Newest first reloads from page one with the topic still first and the latest reply next.
		assertEquals("Many replies", text(row(detail, 0), "mc_forum_topic_title_text"));
		assertEquals("Reply 13", replyText(row(detail, 1)));
		assertEquals("1", text(detail, "mc_forum_page_edit"));

		click(detail, "mc_forum_board_name_layout");
		click(detail, "mc_forum_posts_by_asc_text");
		assertEquals("Oldest first", text(detail, "mc_forum_board_name_text"));
		StartApp.settle(app);
		// Oldest first puts Reply 1 right after the topic again.
		assertEquals("Reply 1", replyText(row(detail, 1)));
	}

	@Test
	public void userMenuFollowsAndFiltersByAuthor() throws Exception {
		new UserServiceImpl(app).loginUser("bob", "bob12345");
		// A fresh user keeps follow rows from earlier runs on the shared store out of this test.
		long dora = user("dora");
		Map<String, Object> topic = topic(2, dora, "Dora asks", block(0, "text", "Hello"));
		reply(topic, BOB, "Bob here");
		reply(topic, dora, "Dora again");
		Activity detail = open(PostsDetail1ListActivity.class, topic);

		row(detail, 0).findViewById(id("mc_forum_topic_user_img")).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The exact menu, in order, that another user's avatar opens for a logged-in viewer.
		assertEquals(Arrays.asList("Follow", "Send a message", "Visit home page", "Only this author"), items(menu));
		choose(menu, "Follow");
		StartApp.settle(app);
		assertEquals("You now follow this user.", ShadowToast.getTextOfLatestToast());
		assertTrue(followed(BOB, dora));

		row(detail, 0).findViewById(id("mc_forum_topic_user_img")).performClick();
		choose(ShadowAlertDialog.getLatestAlertDialog(), "Send a message");
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(MsgChatRoomFragmentActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(dora, chat.getLongExtra("chatUserId", 0));

		// Row 2 is the author's own second reply; filtering by her leaves the topic and that
		// reply, 2 posts.
		row(detail, 2).findViewById(id("mc_forum_reply_user_img")).performClick();
		choose(ShadowAlertDialog.getLatestAlertDialog(), "Only this author");
		StartApp.settle(app);
		assertEquals(2, posts(detail));
		assertEquals("Dora again", replyText(row(detail, 1)));

		row(detail, 1).findViewById(id("mc_forum_reply_user_img")).performClick();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// While filtered the menu offers "Show everyone", which brings back all 3 posts.
		assertTrue(items(again).contains("Show everyone"));
		choose(again, "Show everyone");
		StartApp.settle(app);
		assertEquals(3, posts(detail));
	}

	@Test
	public void anonymousAndMissingUsersGetTheirMessages() throws Exception {
		Map<String, Object> topic = topic(2, ALICE, "Who wrote this", block(0, "text", "Guess"));
		// The returned map is the stored row, so marking it anonymous after insertion changes what
		// the screen loads.
		reply(topic, BOB, "Secret").put("anonymous", 1L);
		// User id 999 has no user row in the store, so the avatar tap reports a missing user.
		reply(topic, 999, "Ghost");
		Activity detail = open(PostsDetail1ListActivity.class, topic);

		assertEquals("Anonymous", text(row(detail, 1), "mc_forum_reply_user_text"));
		row(detail, 1).findViewById(id("mc_forum_reply_user_img")).performClick();
		assertEquals("This user posted anonymously.", ShadowToast.getTextOfLatestToast());
		row(detail, 2).findViewById(id("mc_forum_reply_user_img")).performClick();
		assertEquals(resource.getString("mc_forum_user_not_exist"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletedAndClosedTopics() throws Exception {
		Map<String, Object> deleted = topic(2, ALICE, "Gone soon", block(0, "text", "Bye"));
		// Status 0 draws the topic as deleted: a notice in the title, content and favourite button
		// hidden.
		deleted.put("status", 0L);
		Activity detail = open(PostsDetail1ListActivity.class, deleted);
		View row = row(detail, 0);
		assertEquals("This post has been deleted.", text(row, "mc_forum_topic_title_text"));
		assertEquals(View.GONE, row.findViewById(id("mc_forum_topic_content_layout")).getVisibility());
		assertEquals(View.GONE, row.findViewById(id("mc_forum_topic_favorite_btn")).getVisibility());

		Map<String, Object> closed = topic(2, ALICE, "Closed for replies", block(0, "text", "Done"));
		// Status 2 keeps the topic readable but both the row's reply button and the bar's reply
		// button refuse with a toast and start nothing.
		closed.put("status", 2L);
		reply(closed, BOB, "Last word");
		Activity shut = open(PostsDetail1ListActivity.class, closed);
		assertEquals("Closed for replies", text(row(shut, 0), "mc_forum_topic_title_text"));
		row(shut, 1).findViewById(id("mc_forum_reply_reply_btn_box")).performClick();
		assertEquals(resource.getString("mc_forum_topic_delte"), ShadowToast.getTextOfLatestToast());
		// Clearing toasts makes the next assertion prove the bar button raised its own toast.
		ShadowToast.reset();
		click(shut, "mc_forum_tar_reply_btn");
		assertEquals(resource.getString("mc_forum_topic_delte"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(shut).getNextStartedActivity());
	}

	@Test
	public void errorCodeAndEmptyResultShowTheirMessages() throws Exception {
		// Only a topic id unknown to the server: the screen reports no such data and hides the
		// bottom bar.
		Intent missing = new Intent(app, PostsDetail1ListActivity.class).putExtra("topicId", 99999L);
		Activity detail = StartApp.launch(missing);
		StartApp.settle(app);
		assertEquals(resource.getString("mc_forum_warn_no_such_data"), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, view(detail, "mc_forum_bottom_bar_box").getVisibility());

		Map<String, Object> topic = topic(2, ALICE, "Shrinking", block(0, "text", "Ten and one"));
		List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
		// Eleven replies leave page two holding only Reply 11.
		for (int i = 1; i <= 11; i++) {
			replies.add(reply(topic, BOB, "Reply " + i));
		}
		Activity shrinking = open(PostsDetail1ListActivity.class, topic);
		click(shrinking, "mc_forum_next_page_btn");
		StartApp.settle(app);
		assertEquals("Reply 11", replyText(row(shrinking, 0)));
		// The store is locked while changed, as the server serves requests from it at the same
		// time.
		synchronized (server.store) {
			server.store.table("posts").remove(replies.get(10));
		}
		((BasePostsDetailListActivity) shrinking).onRefresh();
		StartApp.settle(app);
		// After the last reply on page two is removed, a refresh finds nothing; the screen reports
		// no data and keeps the row it already drew.
		assertEquals(resource.getString("mc_forum_no_data"), ShadowToast.getTextOfLatestToast());
		assertEquals("Reply 11", replyText(row(shrinking, 0)));
	}

	@Test
	public void pushLaunchWithTopicIdOnly() throws Exception {
		// A non-empty push list is stored first; opening from a push with only a topic id must
		// clear it to "" and take the board name, "Travel", from the server.
		SharedPreferencesDB.getInstance(app).setPushMsgListJson("[{\"topicId\":1}]");
		Map<String, Object> topic = topic(4, BOB, "Pushed topic", block(0, "text", "From a push"));
		Intent push = new Intent(app, PostsDetail2ListActivity.class)
				.putExtra("topicId", ((Number) topic.get("id")).longValue()).putExtra("push", true);
		Activity detail = StartApp.launch(push);
		StartApp.settle(app);
		assertEquals("Travel", text(detail, "mc_forum_board_name_text"));
		assertEquals("Pushed topic", text(row(detail, 0), "mc_forum_topic_title_text"));
		assertEquals("", SharedPreferencesDB.getInstance(app).getPushMsgListJson());
	}

	@Test
	public void favouriteThenUnfavourite() throws Exception {
		new UserServiceImpl(app).loginUser("bob", "bob12345");
		Map<String, Object> topic = topic(2, ALICE, "Worth keeping", block(0, "text", "Keep me"));
		Activity detail = open(PostsDetail1ListActivity.class, topic);
		View row = row(detail, 0);
		ImageButton star = (ImageButton) row.findViewById(id("mc_forum_topic_favorite_btn"));
		// The favourite state is read from the drawable resource the button's background was made
		// from: mc_forum_ico15 when not favourited, mc_forum_icon9 when favourited.
		assertEquals(resource.getDrawableId("mc_forum_ico15"), shadowOf(star.getBackground()).getCreatedFromResId());

		row.findViewById(id("mc_forum_topic_favorite_btn_box")).performClick();
		StartApp.settle(app);
		assertEquals("Added to your favourites.", ShadowToast.getTextOfLatestToast());
		assertEquals(resource.getDrawableId("mc_forum_icon9"), shadowOf(star.getBackground()).getCreatedFromResId());
		// Each tap both redraws the star and adds or removes the favourites row in the store.
		assertTrue(favourite(BOB, topic));

		row.findViewById(id("mc_forum_topic_favorite_btn_box")).performClick();
		StartApp.settle(app);
		assertEquals("Removed from your favourites.", ShadowToast.getTextOfLatestToast());
		assertEquals(resource.getDrawableId("mc_forum_ico15"), shadowOf(star.getBackground()).getCreatedFromResId());
		assertFalse(favourite(BOB, topic));
	}

	@Test
	public void shareOpensTheShareScreen() throws Exception {
		Map<String, Object> topic = topic(2, ALICE, "Tell everyone", block(0, "text", "Spread the word"));
		Activity detail = open(PostsDetail1ListActivity.class, topic);
		row(detail, 0).findViewById(id("mc_forum_topic_share_btn_box")).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(MCShareAppActivity.class.getName(), share.getComponent().getClassName());
		// The shared text is "#" + title + "#", a line break, then the first text block.
		assertEquals("#Tell everyone#\nSpread the word", share.getStringExtra("shareContent"));
		assertTrue(share.getStringExtra("shareUrl").contains("topicId=" + topic.get("id")));
	}

	@Test
	public void quoteReplyAsksPermissionThenOpensTheReplyScreen() throws Exception {
		new UserServiceImpl(app).loginUser("bob", "bob12345");
		Map<String, Object> topic = topic(2, ALICE, "Quote me", block(0, "text", "Something quotable"));
		Map<String, Object> post = reply(topic, ALICE, "Quotable reply");
		Activity detail = open(PostsDetail1ListActivity.class, topic);
		row(detail, 1).findViewById(id("mc_forum_reply_reply_btn_box")).performClick();
		// Here settle returns the reply screen's intent, started only after the asynchronous
		// permission step.
		Intent quote = StartApp.settle(app);
		assertEquals(ReplyTopicActivity.class.getName(), quote.getComponent().getClassName());
		assertEquals(((Number) post.get("id")).longValue(), quote.getLongExtra("toReplyId", 0));
		assertEquals(((Number) topic.get("id")).longValue(), quote.getLongExtra("topicId", 0));
		assertTrue(quote.getBooleanExtra("isQuoteTopic", false));

		// A board whose settings forbid replies; insert gives it the id the topic below uses.
		Map<String, Object> board = new LinkedHashMap<String, Object>();
		board.put("category_id", 1L);
		board.put("parent_id", 0L);
		board.put("name", "Read only");
		Map<String, Object> settings = new LinkedHashMap<String, Object>();
		settings.put("allow_reply", 0L);
		board.put("settings", settings);
		synchronized (server.store) {
			server.store.insert("boards", board);
		}
		Map<String, Object> locked = topic(((Number) board.get("id")).longValue(), ALICE, "No replies here", block(0, "text", "Read only"));
		Activity readOnly = open(PostsDetail1ListActivity.class, locked);
		row(readOnly, 0).findViewById(id("mc_forum_topic_reply_btn_box")).performClick();
		// A null from settle means no screen was started; the refusal comes only as a toast.
		assertNull(StartApp.settle(app));
		assertEquals("You may not reply in this board.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownTopicAndReplyOpenTheirEditScreens() throws Exception {
		new UserServiceImpl(app).loginUser("alice", "alice123");
		// Set before opening the screen; tearDown resets it to empty.
		SharedPreferencesDB.getInstance(app).setdiscusVersion("2.5");
		Map<String, Object> topic = topic(2, ALICE, "Mine to edit", block(0, "text", "Draft"));
		Map<String, Object> post = reply(topic, ALICE, "My reply");
		Activity detail = open(PostsDetail1ListActivity.class, topic);

		row(detail, 0).findViewById(id("mc_forum_more_box")).performClick();
		choose(ShadowAlertDialog.getLatestAlertDialog(), "Edit");
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertEquals(PublishTopicActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra("update_publish", false));
		// The edit screen gets the topic as a serialized TopicModel with its title.
		assertEquals("Mine to edit", ((TopicModel) edit.getSerializableExtra("topicmodel")).getTitle());

		row(detail, 1).findViewById(id("mc_forum_reply_more_btn_box")).performClick();
		choose(ShadowAlertDialog.getLatestAlertDialog(), "Edit");
		Intent editReply = shadowOf(detail).getNextStartedActivity();
		assertEquals(ReplyTopicActivity.class.getName(), editReply.getComponent().getClassName());
		assertTrue(editReply.getBooleanExtra("update_reply", false));
		assertEquals(((Number) topic.get("id")).longValue(), editReply.getLongExtra("topicId", 0));
		// The reply edit screen gets the topic id and the reply as a ReplyModel whose post id
		// matches the stored row.
		assertEquals(((Number) post.get("id")).longValue(), ((ReplyModel) editReply.getSerializableExtra("replyModel")).getReplyPostsId());
	}

	@Test
	public void deleteOwnReplyAndRefusalForAnothers() throws Exception {
		new UserServiceImpl(app).loginUser("bob", "bob12345");
		Map<String, Object> topic = topic(2, ALICE, "Delete test", block(0, "text", "Replies come and go"));
		Map<String, Object> mine = reply(topic, BOB, "Bob's slip");
		Map<String, Object> hers = reply(topic, ALICE, "Alice stays");
		Activity detail = open(PostsDetail1ListActivity.class, topic);

		ImageButton theirs = (ImageButton) row(detail, 2).findViewById(id("mc_forum_reply_delete_btn"));
		// Deleting another user's reply is asked for, confirmed and refused by the server; the
		// button stays enabled and the row stays stored.
		theirs.performClick();
		confirm();
		StartApp.settle(app);
		assertEquals("You may only delete your own replies.", ShadowToast.getTextOfLatestToast());
		assertTrue(theirs.isEnabled());
		assertTrue(server.store.table("posts").contains(hers));

		row(detail, 1).findViewById(id("mc_forum_reply_delete_btn")).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this post?", shadowOf(ask).getMessage().toString());
		confirm();
		StartApp.settle(app);
		assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());
		assertFalse(server.store.table("posts").contains(mine));
		// After deleting their own reply the list shrinks to the topic and the remaining reply,
		// and the screen stays open.
		assertEquals(2, posts(detail));
		assertEquals("Alice stays", replyText(row(detail, 1)));
		assertFalse(detail.isFinishing());
	}

	@Test
	public void deleteOwnTopicClosesTheScreen() throws Exception {
		new UserServiceImpl(app).loginUser("alice", "alice123");
		Map<String, Object> topic = topic(2, ALICE, "Short-lived", block(0, "text", "Oops"));
		Activity detail = open(PostsDetail1ListActivity.class, topic);
		row(detail, 0).findViewById(id("mc_forum_topic_delete_btn")).performClick();
		confirm();
		StartApp.settle(app);
		assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());
		// Deleting the topic sets status 0 on the stored row instead of removing it, and the
		// screen finishes.
		assertEquals(0L, ((Number) topic.get("status")).longValue());
		assertTrue(detail.isFinishing());
	}

	// ---- the store

	private Map<String, Object> topic(long boardId, long userId, String title, Object... blocks) {
		// Builds a topic row with zero counters and status 1; the blocks are copied into a mutable
		// list and insert assigns the id later read through get("id").
		Map<String, Object> t = new LinkedHashMap<String, Object>();
		long now = System.currentTimeMillis();
		t.put("board_id", boardId);
		t.put("user_id", userId);
		t.put("title", title);
		t.put("content", new ArrayList<Object>(Arrays.asList(blocks)));
		t.put("create_date", now);
		t.put("last_reply_date", now);
		t.put("hits", 0L);
		t.put("essence", 0L);
		t.put("top", 0L);
		t.put("status", 1L);
		t.put("type_id", 0L);
		synchronized (server.store) {
			return server.store.insert("topics", t);
		}
	}

	private Map<String, Object> reply(Map<String, Object> topic, long userId, String text) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("topic_id", topic.get("id"));
		p.put("user_id", userId);
		p.put("content", new ArrayList<Object>(Arrays.asList(block(0, "text", text))));
		// Adding the posts table size makes each later reply's date strictly larger even within
		// one millisecond: now 1000 with 5 posts gives 1005, the next call at least 1006.
		p.put("create_date", System.currentTimeMillis() + server.store.table("posts").size());
		p.put("quote_id", 0L);
		synchronized (server.store) {
			return server.store.insert("posts", p);
		}
	}

	private long user(String name) {
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		// The nanoTime suffix keeps login name and email unique across runs on the shared store;
		// the nickname is the name with its first letter upper-cased, "dora" giving "Dora", so
		// name must not be empty.
		u.put("name", name + System.nanoTime());
		u.put("password", "secret123");
		u.put("nickname", name.substring(0, 1).toUpperCase() + name.substring(1));
		u.put("email", name + System.nanoTime() + "@forum.test");
		u.put("icon", "");
		u.put("level", 1L);
		u.put("role_num", 0L);
		synchronized (server.store) {
			return ((Number) server.store.insert("users", u).get("id")).longValue();
		}
	}

	/**
	 * A content block holding the given type number and one keyed value, "text" or "url".
	 */
	private static Map<String, Object> block(long type, String key, String value) {
		Map<String, Object> b = new LinkedHashMap<String, Object>();
		b.put("type", type);
		b.put(key, value);
		return b;
	}

	/**
	 * Adds a time in seconds to the block in place and returns the same map.
	 */
	private static Map<String, Object> withTime(Map<String, Object> block, long seconds) {
		block.put("time", seconds);
		return block;
	}

	/**
	 * A text block that also carries a URL and a description; the screen shows the text, and for
	 * file links the description after it.
	 */
	private static Map<String, Object> link(long type, String text, String url, String desc) {
		Map<String, Object> b = block(type, "text", text);
		b.put("url", url);
		b.put("desc", desc);
		return b;
	}

	/**
	 * Scans all follow rows for one whose user and target ids both match.
	 */
	private boolean followed(long userId, long targetId) {
		for (Map<String, Object> f : server.store.table("follows")) {
			if (((Number) f.get("user_id")).longValue() == userId && ((Number) f.get("target_id")).longValue() == targetId) {
				return true;
			}
		}
		return false;
	}

	private boolean favourite(long userId, Map<String, Object> topic) {
		for (Map<String, Object> f : server.store.table("favorites")) {
			// Compares topic ids with equals on the stored objects, so both sides must be the same
			// boxed type.
			if (((Number) f.get("user_id")).longValue() == userId && f.get("topic_id").equals(topic.get("id"))) {
				return true;
			}
		}
		return false;
	}

	// ---- the screen

	/** Opens the detail with the extras a topic row of a list sends. */
	private Activity open(Class<? extends Activity> type, Map<String, Object> topic) throws Exception {
		Intent intent = new Intent(app, type);
		intent.putExtra("boardId", ((Number) topic.get("board_id")).longValue());
		intent.putExtra("boardName", "Board");
		intent.putExtra("topicId", ((Number) topic.get("id")).longValue());
		intent.putExtra("topicUserId", ((Number) topic.get("user_id")).longValue());
		intent.putExtra("baseUrl", ForumServer.baseUrl());
		intent.putExtra("thumbnailImageUrl", "");
		// The type and essence extras are 0, unlike the poll screen's type 1.
		intent.putExtra("type", 0);
		intent.putExtra("essence", 0);
		Activity activity = StartApp.launch(intent);
		// A null from settle confirms that opening the detail starts no other screen.
		assertNull(StartApp.settle(app));
		return activity;
	}

	private ListView list(Activity activity) {
		return (ListView) activity.findViewById(id("mc_forum_lv"));
	}

	/** The number of posts (topic and replies) the list shows. */
	private int posts(Activity activity) {
		// Counts the adapter's items, topic and replies, with no footer views.
		return ((BasePostsDetailListActivity) activity).postsListAdapter.getCount();
	}

	/** The row the list draws at the position, built by the screen's adapter. */
	private View row(Activity activity, int position) {
		ListView list = list(activity);
		// Builds a fresh view with no view to reuse, so its clicks go through the adapter's
		// listeners without the row having to be on screen.
		return ((BasePostsDetailListActivity) activity).postsListAdapter.getView(position, null, list);
	}

	/** The text of a reply row: its first content block. */
	private String replyText(View row) {
		ViewGroup blocks = (ViewGroup) row.findViewById(id("mc_forum_reply_content_layout"));
		// The reply's content layout must be visible, so hidden content fails here rather than
		// yielding stale text.
		assertEquals(View.VISIBLE, blocks.getVisibility());
		return text(blocks.getChildAt(0), "mc_forum_topic_info_text");
	}

	private int id(String name) {
		return resource.getViewId(name);
	}

	private View view(Activity activity, String name) {
		return activity.findViewById(id(name));
	}

	private String text(Activity activity, String name) {
		return ((TextView) view(activity, name)).getText().toString();
	}

	private String text(View row, String name) {
		return ((TextView) row.findViewById(id(name))).getText().toString();
	}

	private void click(Activity activity, String name) {
		// performClick returns true only when a click listener is set, so this fails on an unwired
		// control.
		assertTrue(view(activity, name).performClick());
	}

	private static List<String> items(AlertDialog dialog) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			items.add(dialog.getListView().getAdapter().getItem(i).toString());
		}
		return items;
	}

	private static void choose(AlertDialog dialog, String item) {
		int index = items(dialog).indexOf(item);
		// On failure the message names the item and the dialog's actual list.
		assertTrue(item + " in " + items(dialog), index >= 0);
		shadowOf(dialog).clickOnItem(index);
	}

	private static void confirm() {
		// Presses the positive button of the most recent dialog, the one the last delete tap
		// opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
