/*
 * Opens topic detail screens whose content leads to other screens, and checks each intent started
 * and the page it loads. The server starts once for the class and setUp logs alice in before each
 * test. topic() returns the row the server stored; the activity test adds its activity to that row
 * and later reads its hit count back from it. That test keeps an ActivityController so it can
 * pause and resume the detail screen and make it reload the topic on return.
 */
package com.brasanix.base.topic.detail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.brasanix.base.activity.WebViewActivity;
import com.brasanix.base.activity.WebViewInterceptActivity;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.start.StartApp;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubserver.ForumServer;

/** The pages a topic opens: an activity topic's button, a link block and a video block. */
@RunWith(RobolectricTestRunner.class)
public class TopicPagesTest {

	private static ForumServer server;
	private Application app;

	@BeforeClass
	public static void server() throws Exception {
		// One server serves all tests of this class; its store is reached through server.store.
		server = ForumServer.startShared();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Logs in before each test, so the activity page's URL carries alice's access token.
		new UserServiceImpl(app).loginUser("alice", "alice123");
	}

	@Test
	public void anActivityTopicsButtonOpensItsPageAndTheTopicReloadsOnReturn() throws Exception {
		Map<String, Object> activity = new HashMap<String, Object>();
		activity.put("title", "Join the boat trip");
		activity.put("summary", "Saturday on the lake, 20 places.");
		activity.put("type", "apply");
		Map<String, Object> topic = topic(block(0, "text", "Who is coming?"));
		// Added after insert to the row the server holds, so the detail screen sees the activity
		// when it loads.
		topic.put("activity", activity);
		long topicId = (Long) topic.get("id");
		// Built with a controller rather than StartApp.launch, so the test can pause and resume
		// this screen later.
		ActivityController<PostsDetail1ListActivity> controller = Robolectric
				.buildActivity(PostsDetail1ListActivity.class, detailIntent(topicId)).setup();
		Activity detail = controller.get();
		StartApp.settle(app);
		TextView button = (TextView) view(detail, "mc_froum_activity_submit_btn");
		assertEquals("Join the boat trip", button.getText().toString());

		// The button starts the page for the topic's activity, whose title is also the page's
		// title.
		button.performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewInterceptActivity.class.getName(), next.getComponent().getClassName());
		Activity page = StartApp.launch(next);
		// While the page is open, the cache marks the current topic as an activity topic.
		assertTrue(ForumApplication.getInstance().getForumCacheData().isActivityTopic());
		assertEquals("Join the boat trip", ((TextView) view(page, "mc_forum_title_text")).getText().toString());
		String url = shadowOf((WebView) view(page, "mc_forum_webview")).getLastLoadedUrl();
		// The URL is the server base plus the topic id, the activity's type as act and the saved
		// access token.
		assertEquals(ForumServer.baseUrl() + "posts/activity?topicId=" + topicId + "&act=apply&accessToken="
				+ SharedPreferencesDB.getInstance(app).getAccessToken(), url);
		// Fetches the page over HTTP from the server and expects the activity's summary in its
		// HTML.
		InputStream in = new URL(url).openStream();
		String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		assertTrue(html, html.contains("Saturday on the lake, 20 places."));

		long hits = (Long) topic.get("hits");
		// Pausing and resuming reloads the topic, which clears the activity flag and counts one
		// more hit on the row.
		controller.pause().resume();
		StartApp.settle(app);
		assertFalse(ForumApplication.getInstance().getForumCacheData().isActivityTopic());
		assertEquals(hits + 1, ((Long) topic.get("hits")).longValue());
	}

	@Test
	public void aLinkOpensTheWebPageAndAVideoItsPlayer() throws Exception {
		Map<String, Object> link = block(4, "text", "The trip's page");
		// A relative URL; the web screen must prefix it with the server's base URL.
		link.put("url", "posts/page?topicId=1");
		// Block type 4 is a link with text and url; type 2 is a video with a url.
		Map<String, Object> video = block(2, "url", "http://127.0.0.1/clips/lake.mp4");
		long topicId = (Long) topic(link, video).get("id");
		Activity detail = StartApp.launch(detailIntent(topicId));
		StartApp.settle(app);

		// Tapping the link's text starts the web screen, which the test launches to check the
		// loaded URL.
		view(detail, "mc_forum_topic_info_text").performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		Activity page = StartApp.launch(web);
		assertEquals(ForumServer.baseUrl() + "posts/page?topicId=1",
				shadowOf((WebView) view(page, "mc_forum_webview_browser")).getLastLoadedUrl());

		// The video is handed to an outside player with a view intent for any video type.
		view(detail, "mc_forum_topic_info_video").performClick();
		Intent player = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("http://127.0.0.1/clips/lake.mp4", player.getDataString());
		assertEquals("video/*", player.getType());
	}

	/** A new topic of bob's in board 2 with these content blocks. */
	private Map<String, Object> topic(Map<String, Object>... blocks) {
		List<Object> content = new ArrayList<Object>();
		for (Map<String, Object> block : blocks) {
			content.add(block);
		}
		Map<String, Object> topic = new HashMap<String, Object>();
		topic.put("board_id", 2L);
		topic.put("user_id", 3L);
		topic.put("title", "Boat trip");
		topic.put("content", content);
		topic.put("create_date", System.currentTimeMillis());
		topic.put("last_reply_date", System.currentTimeMillis());
		topic.put("hits", 0L);
		topic.put("essence", 0L);
		topic.put("top", 0L);
		topic.put("status", 1L);
		topic.put("type_id", 0L);
		synchronized (server.store) {
			// The test relies on the returned map being the row the server reads and updates.
			return server.store.insert("topics", topic);
		}
	}

	/**
	 * Builds a one-field content block of the given type.
	 */
	private static Map<String, Object> block(long type, String field, String value) {
		Map<String, Object> block = new HashMap<String, Object>();
		block.put("type", type);
		block.put(field, value);
		return block;
	}

	private Intent detailIntent(long topicId) {
		// Unlike QuickReplyTest's opener, no type or essence extras are given.
		Intent intent = new Intent(app, PostsDetail1ListActivity.class);
		intent.putExtra("boardId", 2L);
		intent.putExtra("boardName", "General Chat");
		intent.putExtra("topicId", topicId);
		intent.putExtra("topicUserId", 3L);
		return intent;
	}

	private View view(Activity activity, String name) {
		// Resolves the view id through MCResource by its name.
		return activity.findViewById(MCResource.getInstance(app).getViewId(name));
	}
}
