/*
 * Drives ArticleDetailActivity through articles that it inserts into ForumServer's store. Each
 * article is a list of pages, and each page is a list of typed blocks built by block. open
 * launches the screen by aid and settles the app. click presses a view and, for every view but
 * share, settles the app as well; both helpers expect no other screen to start. The helper
 * assertions read the page counter, whether back and next are clickable, and the visible non-empty
 * texts under the content layout.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.share.android.activity.MCShareAppActivity;
import com.brasanix.start.StartApp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubserver.ForumServer;

/** A portal article, as a portal row or picture opens it: its pages, pictures and share. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

	/**
	 * A fixed create_date, so the expected time string is formatted from the same millis the store
	 * holds.
	 */
	private static final long DATE = 1765670400000L;
	private static ForumServer server;
	private Application app;
	private MCResource resource;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ForumServer.startShared();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		resource = MCResource.getInstance(app);
	}

	@Test
	public void pagesBackAndNextWithTheEndsTurnedOffAndPicturesOpenTheViewer() throws Exception {
		// Only the middle page has a picture, so every viewer check expects exactly one image.
		long aid = addArticle(List.of(
				List.of(block(0, "text", "First page text.")),
				List.of(block(0, "text", "Second page text."), block(1, "url", "upload/seed-sunset.png")),
				// a link block is not one this screen shows
				List.of(block(0, "text", "Last page text."), block(4, "url", "upload/notes.zip"))));
		Activity article = open(aid);

		assertEquals("General Chat", text(article, "mc_forum_user_list_title_btn"));
		assertEquals("A portal article", text(article, "mc_forum_info_detail_title_text"));
		// The expected string uses the JVM's default zone, so this check holds only while the
		// screen formats in that zone too.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(DATE)), text(article, "mc_forum_info_detail_source_time_text"));
		assertEquals(List.of("First page text."), texts(content(article)));
		assertPages(article, "1/3", false, true);

		click(article, "mc_forum_page_next");
		assertEquals(List.of("Second page text."), texts(content(article)));
		assertPages(article, "2/3", true, true);
		assertViewerOpensTheOnePicture(article);

		click(article, "mc_forum_page_next");
		assertEquals(List.of("Last page text."), texts(content(article)));
		assertPages(article, "3/3", true, false);

		// back on the pictured page, the viewer still gets that page's one picture
		click(article, "mc_forum_page_back");
		assertPages(article, "2/3", true, true);
		assertViewerOpensTheOnePicture(article);
	}

	@Test
	public void shareAsksForTheLongPictureOnlyWhenTheArticleHasPictures() throws Exception {
		Activity pictured = open(addArticle(List.of(List.of(block(0, "text", "Pictured text."), block(1, "url", "upload/seed-sunset.png")))));
		assertPages(pictured, "1/1", false, false);
		click(pictured, "mc_forum_share_btn");
		// the share waits for the long picture and then carries it
		assertNull(shadowOf(app).getNextStartedActivity());
		// settle returns the intent started while the app settles. By then the dialog shown during
		// the wait must be dismissed.
		Intent first = StartApp.settle(app);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertFalse(dialog.isShowing());
		assertEquals(MCShareAppActivity.class.getName(), first.getComponent().getClassName());
		assertEquals("3", first.getStringExtra("shareType"));
		// The content is the title wrapped in # marks, a newline, then the text of the first page.
		assertEquals("#A portal article#\nPictured text.", first.getStringExtra("shareContent"));
		assertTrue(first.getStringExtra("shareUrl").contains("contentType=news"));
		String pic = first.getStringExtra("sharePic");
		// The long picture is served from the forum's base url. A second share reuses it without
		// another wait, so the started activity is checked right after the click.
		assertTrue(pic, pic.startsWith(resource.getString("mc_discuz_base_request_url")));
		click(pictured, "mc_forum_share_btn");
		assertEquals(pic, shadowOf(app).getNextStartedActivity().getStringExtra("sharePic"));

		Activity plain = open(addArticle(List.of(List.of(block(0, "text", "Plain text.")))));
		click(plain, "mc_forum_share_btn");
		// An article without pictures shares at once with no sharePic, both before and after
		// settling.
		assertNull(shadowOf(app).getNextStartedActivity().getStringExtra("sharePic"));
		StartApp.settle(app);
		click(plain, "mc_forum_share_btn");
		assertNull(shadowOf(app).getNextStartedActivity().getStringExtra("sharePic"));
	}

	@Test
	public void aFailedLoadLeavesTheScreenEmpty() throws Exception {
		// An aid that the store does not hold, so the load fails.
		Activity article = open(999999L);

		assertEquals("", text(article, "mc_forum_info_detail_title_text"));
		assertEquals(View.GONE, content(article).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(article.isFinishing());
	}

	private void assertViewerOpensTheOnePicture(Activity article) {
		View picture = article.findViewById(resource.getViewId("mc_forum_topic_info_img"));
		assertTrue(picture instanceof ImageView);
		picture.performClick();
		Intent viewer = shadowOf(app).getNextStartedActivity();
		assertEquals(ImageViewerFragmentActivity.class.getName(), viewer.getComponent().getClassName());
		assertTrue(viewer.getStringExtra("imageUrl").endsWith("upload/seed-sunset.png"));
		@SuppressWarnings("unchecked")
		List<RichImageModel> pictures = (List<RichImageModel>) viewer.getSerializableExtra("richImageList");
		assertEquals(1, pictures.size());
		assertEquals(viewer.getStringExtra("imageUrl"), pictures.get(0).getImageUrl());
	}

	private void assertPages(Activity article, String pages, boolean back, boolean next) {
		assertEquals(pages, text(article, "mc_forum_page_size"));
		assertEquals(back, article.findViewById(resource.getViewId("mc_forum_page_back")).isClickable());
		assertEquals(next, article.findViewById(resource.getViewId("mc_forum_page_next")).isClickable());
	}

	private Activity open(long aid) throws Exception {
		Activity article = StartApp.launch(new Intent(app, ArticleDetailActivity.class).putExtra("aid", aid));
		// A null result means opening the article started no other screen while settling.
		assertNull(StartApp.settle(app));
		return article;
	}

	private void click(Activity activity, String id) throws Exception {
		activity.findViewById(resource.getViewId(id)).performClick();
		// Share clicks are left unsettled so the test can check what happens before and after the
		// long picture is ready.
		if (!id.equals("mc_forum_share_btn")) {
			assertNull(StartApp.settle(app));
		}
	}

	private ViewGroup content(Activity article) {
		return (ViewGroup) article.findViewById(resource.getViewId("mc_forum_article_content_layout"));
	}

	private long addArticle(List<?> pages) {
		Map<String, Object> article = new LinkedHashMap<String, Object>();
		article.put("board_id", 2L);
		article.put("user_id", 1L);
		article.put("title", "A portal article");
		article.put("create_date", DATE);
		article.put("pages", pages);
		// The insert runs under the store's lock, so it cannot interleave with other code that
		// locks the store. It returns the new row with its assigned id.
		synchronized (server.store) {
			return (Long) server.store.insert("articles", article).get("id");
		}
	}

	private static Map<String, Object> block(long type, String key, String value) {
		Map<String, Object> block = new LinkedHashMap<String, Object>();
		block.put("type", type);
		block.put(key, value);
		return block;
	}

	private String text(Activity activity, String id) {
		return ((TextView) activity.findViewById(resource.getViewId(id))).getText().toString();
	}

	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A branch that is not visible is skipped whole, so text under a GONE parent never counts;
		// empty TextViews are left out too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
