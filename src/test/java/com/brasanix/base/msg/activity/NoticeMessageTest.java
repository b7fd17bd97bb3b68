/*
 * Builds, in the shared stub forum server's store, a topic by one new user and a reply from a
 * second user naming the first, then drives the notice screens under Robolectric as the topic's
 * author. setUp writes rows straight into the store while holding its lock, sends the reply
 * through PostsServiceImpl before signIn switches to the author, and records the ids of the topic
 * and of the reply's post. The tests open the mentions from the message centre, the reply notices,
 * load more and the reply action, and check the rows shown and the intents each tap starts.
 * Because other tests share the store, every read or write of it holds the store's lock.
 */
package com.brasanix.base.msg.activity;

import static com.brasanix.base.msg.activity.MsgTestSupport.find;
import static com.brasanix.base.msg.activity.MsgTestSupport.idOf;
import static com.brasanix.base.msg.activity.MsgTestSupport.messagesModule;
import static com.brasanix.base.msg.activity.MsgTestSupport.newUser;
import static com.brasanix.base.msg.activity.MsgTestSupport.row;
import static com.brasanix.base.msg.activity.MsgTestSupport.signIn;
import static com.brasanix.base.msg.activity.MsgTestSupport.string;
import static com.brasanix.base.msg.activity.MsgTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import com.brasanix.base.activity.ReplyTopicActivity;
import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.msg.activity.fragment.BaseAtComment1_2Fragment;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.topic.detail.activity.PostsDetail1ListActivity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.start.StartApp;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.ForumServer;
import stubserver.Store;

/** The @ notices and reply notices: one user replies to the other's topic and names him. */
@RunWith(RobolectricTestRunner.class)
public class NoticeMessageTest {

	private Application app;
	private Store store;
	private String author;
	/**
	 * The topic topicOf adds for the author; the tests expect it in the intents that notices
	 * start.
	 */
	private long topicId;
	/**
	 * The id of the reply's post, which a reply made from its notice must answer as toReplyId.
	 */
	private long postId;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		store = ForumServer.startShared().store;
		MsgTestSupport.freshMessageController();
		author = newUser(app, "nb");
		// Inserts the topic under the author's store id, in board 2, the same board the reply
		// below is sent to.
		topicId = topicOf(idOf(store, author));
		String replier = newUser(app, "na");
		// The lock keeps the two id reads and the insert together, so no other writer can add a
		// row between them.
		synchronized (store) {
			// the reply's post and its notice get different ids, as on a real forum
			if (nextId("posts") == nextId("notices")) {
				// A placeholder post with topic 0 and user 0 takes up the next post id; because
				// its topic is 0, it never shows among the test topic's posts read below.
				Map<String, Object> skipped = new LinkedHashMap<String, Object>();
				skipped.put("topic_id", 0L);
				skipped.put("user_id", 0L);
				skipped.put("content", new java.util.ArrayList<Object>());
				skipped.put("create_date", 0L);
				store.insert("posts", skipped);
			}
		}
		// The content is a JSON list with one text block naming the author, and that text is what
		// later tests look rows up by; a null error code means the server accepted the reply.
		assertNull(new PostsServiceImpl(app).replyTopic(2, topicId,
				"[{\"type\":0,\"text\":\"Thanks @" + author + " for this\"}]", "", -1, false, 0, 0, 0, "", 0, "", null)
				.getErrorCode());
		synchronized (store) {
			List<Map<String, Object>> posts = store.where("posts", "topic_id", topicId);
			// Takes the topic's last post as the reply; the topic has no other posts inserted by
			// this setup.
			postId = Store.num(posts.get(posts.size() - 1), "id");
		}
		// From here on the app acts as the author, so the notice lists are the author's.
		signIn(app, author);
		assertTrue(idOf(store, replier) > 0);
	}

	@Test
	public void mentionRowOpensTheNoticesWhichClearTheCountAndOpenTheTopic() throws Exception {
		// the count as the heart beat keeps it
		SharedPreferencesDB db = SharedPreferencesDB.getInstance(app);
		// Stores a mention count of 1 for the signed-in user, which the centre's row must show as
		// "1" before it is opened.
		db.setAtMeModel(System.currentTimeMillis(), 1, db.getUserId());
		Intent intent = new Intent(app, MessageFragmentActivity.class);
		intent.putExtra("moduleModel", messagesModule(1));
		// StartApp.launch creates the activity and settle runs the work it queued, so the list is
		// loaded before it is read.
		Activity centre = StartApp.launch(intent);
		StartApp.settle(app);
		PullToRefreshListView centreList = find(centre, "mc_forum_lv");
		View mentions = row(centreList, string(app, "mc_forum_at_me"));
		assertTrue(texts(mentions).contains("1"));

		mentions.performClick();
		// Under Robolectric the click only records the intent; launching it is what creates the
		// notices screen.
		Activity notices = StartApp.launch(shadowOf(app).getNextStartedActivity());
		StartApp.settle(app);
		assertTrue(notices instanceof AtMessageFragmentActivity);
		PullToRefreshListView list = find(notices, "mc_forum_lv");
		View notice = row(list, "Thanks @" + author + " for this");
		List<String> shown = texts(notice);
		assertTrue(shown.toString(), shown.contains("General Chat"));
		assertTrue(shown.toString(), shown.contains("Topic of " + author));
		// Opening the notices must reset the stored count to 0, and the centre's row, read again,
		// must drop the "1".
		assertEquals(0, db.getAtMeCount(db.getUserId()));
		assertFalse(texts(row(centreList, string(app, "mc_forum_at_me"))).contains("1"));

		find(notice, "mc_forum_notice_check_btn").performClick();
		Intent topic = shadowOf(app).getNextStartedActivity();
		// The check button opens the topic itself, in board 2 where topicOf put it.
		assertEquals(PostsDetail1ListActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(topicId, topic.getLongExtra("topicId", 0));
		assertEquals(2L, topic.getLongExtra("boardId", 0));
	}

	@Test
	public void replyOfAReplyNoticeAnswersThatPost() throws Exception {
		// The reply notices screen lists the same reply under the same text as the mentions.
		Activity notices = open(CommentMessageFragmentActivity.class);
		PullToRefreshListView list = find(notices, "mc_forum_lv");
		View notice = row(list, "Thanks @" + author + " for this");

		find(notice, "mc_forum_notice_reply_btn").performClick();
		// settle here returns the intent that the reply button started.
		Intent reply = StartApp.settle(app);
		assertEquals(ReplyTopicActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(topicId, reply.getLongExtra("topicId", 0));
		assertEquals(postId, reply.getLongExtra("toReplyId", 0));
		// pageFrom 1 and toReplyId mark a reply to the post, not to the topic.
		assertEquals(1L, reply.getLongExtra("pageFrom", 0));
	}

	@Test
	public void loadMoreEndsWhenThereIsNoMore() throws Exception {
		Activity notices = open(AtMessageFragmentActivity.class);
		PullToRefreshListView list = find(notices, "mc_forum_lv");
		TextView footer = find(list, "mc_forum_txt_loading");

		// Starts load more directly; until settle runs the queued request, the footer reads
		// "loading".
		list.onBottomRefreshExt();
		assertEquals(string(app, "mc_forum_loading"), footer.getText().toString());
		StartApp.settle(app);
		// The author has no more notices than fit on the first page, so the footer ends as
		// "loaded".
		assertEquals(string(app, "mc_forum_loaded"), footer.getText().toString());
	}

	@Test
	public void aSecondLoadMoreWhileOneRunsAsksForTheSamePage() throws Exception {
		synchronized (store) {
			// The replier's id is taken from the notice the setUp reply produced.
			long replier = Store.num(store.find("notices", "topic_id", topicId), "from_user_id");
			// Together with the notice from setUp these 20 make 21, one more than the 20 a page
			// holds, so page two has one row.
			for (int i = 1; i <= 20; i++) {
				Map<String, Object> notice = new LinkedHashMap<String, Object>();
				notice.put("user_id", idOf(store, author));
				notice.put("from_user_id", replier);
				notice.put("type", "at");
				notice.put("topic_id", topicId);
				// Post 0 means these notices point at no post; only their count matters here.
				notice.put("post_id", 0L);
				notice.put("create_date", 1000L + i);
				store.insert("notices", notice);
			}
		}
		FragmentActivity notices = (FragmentActivity) open(AtMessageFragmentActivity.class);
		PullToRefreshListView list = find(notices, "mc_forum_lv");
		int firstPage = list.getAdapter().getCount();
		BaseAtComment1_2Fragment fragment = (BaseAtComment1_2Fragment) notices.getSupportFragmentManager()
				.findFragmentById(MCResource.getInstance(app).getViewId("mc_forum_fragment"));

		// Both calls run before settle, so the second arrives while the first is still pending; if
		// it asked for the page after, or its rows were also added, the count would grow by more
		// than 1.
		fragment.onLoadMore();
		fragment.onLoadMore();
		StartApp.settle(app);
		assertEquals(firstPage + 1, list.getAdapter().getCount());
	}

	@Test
	public void replyOfANoticeThroughTheForumConfigOpensTheReplyScreen() throws Exception {
		Activity notices = open(CommentMessageFragmentActivity.class);
		// Fetches page 1 with 20 per page through the service, so the model's first notice is the
		// reply from setUp.
		PostsNoticeModel notice = new PostsServiceImpl(app).getPostsNoticeList(0, 1, 20).get(0);
		MCForumHelper.getForumConfig().onReplyClick(notices, MCResource.getInstance(app), null, notice, 1);
		Intent reply = shadowOf(app).getNextStartedActivity();
		assertEquals(ReplyTopicActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(postId, reply.getLongExtra("toReplyId", 0));
	}

	/**
	 * Opens a notice screen as the message centre would, with module 1, and waits until its list
	 * has loaded.
	 */
	private Activity open(Class<? extends Activity> screen) throws Exception {
		Intent intent = new Intent(app, screen);
		intent.putExtra("moduleModel", messagesModule(1));
		Activity activity = StartApp.launch(intent);
		StartApp.settle(app);
		return activity;
	}

	/**
	 * Returns the table's largest id plus one, or 1 when the table is empty; callers hold the
	 * store lock.
	 */
	private long nextId(String table) {
		long max = 0;
		for (Map<String, Object> row : store.table(table)) {
			max = Math.max(max, Store.num(row, "id"));
		}
		return max + 1;
	}

	/**
	 * Inserts a visible topic (status 1) in board 2 whose single text block reads "Topic of
	 * <author>", which the mention row shows; the id is read back from the same map after insert,
	 * which the store fills in.
	 */
	private long topicOf(long userId) {
		Map<String, Object> block = new LinkedHashMap<String, Object>();
		block.put("type", 0L);
		block.put("text", "Topic of " + author);
		Map<String, Object> topic = new LinkedHashMap<String, Object>();
		topic.put("board_id", 2L);
		topic.put("user_id", userId);
		topic.put("title", "Notice test " + author);
		topic.put("content", java.util.Collections.singletonList((Object) block));
		topic.put("create_date", System.currentTimeMillis());
		topic.put("last_reply_date", System.currentTimeMillis());
		topic.put("hits", 0L);
		topic.put("essence", 0L);
		topic.put("top", 0L);
		topic.put("status", 1L);
		topic.put("type_id", 0L);
		synchronized (store) {
			store.insert("topics", topic);
		}
		return Store.num(topic, "id");
	}
}
