/*
 * Tests the share screen by sharing through MCForumLaunchShareHelper from a bare Activity,
 * launching the MCShareAppActivity intent it starts, and waiting until the screen's status holds
 * the site list from the server. Each test registers a fresh user, so no site starts bound. Tests
 * then bind, pick and publish, and inspect the server's share_sites rows directly. waitFor idles
 * the main looper and polls every 50 ms for up to 10 seconds, since site lists, binding and
 * publishing complete asynchronously.
 */
package com.brasanix.share.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import com.brasanix.android.model.MCShareModel;
import com.brasanix.base.activity.helper.MCForumLaunchShareHelper;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.start.StartApp;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import stubserver.ForumServer;

/** The share screen, opened as a topic, a picture and the app are shared, against the share stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private static ForumServer server;

	private Application app;
	private MCResource resource;
	/**
	 * This is the id of the user registered for the current test, which the bind URL and stored
	 * share rows must carry.
	 */
	private long userId;

	@BeforeClass
	public static void server() throws Exception {
		server = ForumServer.startShared();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		resource = MCResource.getInstance(app);
		// a new user each time, whose sites start unbound
		String name = "sharer" + System.nanoTime();
		userId = new UserServiceImpl(app).register(name + "@forum.test", name, "secret12").getUserId();
		// A positive id shows that registration succeeded.
		assertTrue(userId > 0);
	}

	@Test
	public void topicShareListsSitesBindsOneAndSharesToIt() throws Exception {
		final MCShareAppActivity share = open(topicShare());
		// The content box shows the content and the link URL joined by a single space.
		assertEquals("Look at this topic http://forum.test/topic/1", content(share).getText().toString());
		// A topic share has no picture, so the image box is hidden.
		assertEquals(View.GONE, share.findViewById(resource.getViewId("mcShareImageViewBox")).getVisibility());
		assertEquals("[Weibo, QQ Space]", String.valueOf(siteNames(share)));

		// Weibo is not bound: a tap opens its bind page in the web pane
		click(share, "Weibo");
		String bindUrl = shadowOf(share.getMcShareWeb().getWebView()).getLastLoadedUrl();
		// The bind URL names site 1, which is Weibo, and the current user's id.
		assertTrue(bindUrl, bindUrl.startsWith(resource.getString("mc_share_base_request_url") + "bind/1?userId=" + userId));
		// An unbound site opens its bind page instead of becoming selected.
		assertEquals(View.GONE, selected(share, "Weibo").getVisibility());
		// the page's Bind link, followed as the browser does
		get(bindUrl + "&confirm=1");
		// back leaves the pane and reads the sites again
		share.findViewById(resource.getViewId("mcShareWebBackBtn")).performClick();
		// Pressing back rereads the sites. The loop polls until the first site, Weibo, reports
		// itself bound.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return share.getMcShareStatus().getSites().get(0).isBind();
			}
		});

		// Now that Weibo is bound, the tap selects it.
		click(share, "Weibo");
		assertEquals(View.VISIBLE, selected(share, "Weibo").getVisibility());
		// This is the store's live list, so its size can be compared after publishing.
		List<Object> shares = shares(1);
		int before = shares.size();
		share.findViewById(resource.getViewId("mcSharePublishBtn")).performClick();
		// A finished publish closes the screen, so isFinishing marks the end of the request.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return share.isFinishing();
			}
		});
		assertEquals("Shared.", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, shares.size());
		@SuppressWarnings("unchecked")
		Map<String, Object> row = (Map<String, Object>) shares.get(before);
		// The id is read through Number, so the check holds whatever numeric type the store keeps.
		assertEquals(userId, ((Number) row.get("user_id")).longValue());
		assertEquals("Look at this topic http://forum.test/topic/1", row.get("content"));
		// The model's type 3 is stored as the text 3.
		assertEquals("3", row.get("share_type"));
		// share_url stores the params as query text, not the link URL.
		assertEquals("topicId=1", row.get("share_url"));
	}

	@Test
	public void sharingWithoutASelectedSiteIsRefused() throws Exception {
		MCShareAppActivity share = open(topicShare());
		// The count is summed over both sites, so a share sent to either one would change it.
		int before = shares(1).size() + shares(2).size();

		share.findViewById(resource.getViewId("mcSharePublishBtn")).performClick();
		assertEquals("Pick at least one site to share to.", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
		assertEquals(before, shares(1).size() + shares(2).size());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aSiteUnboundMeanwhileFailsTheShare() throws Exception {
		// The user is marked bound on site 2 directly in the store, so QQ Space can be selected
		// without its bind page.
		List<Object> bound = (List<Object>) server.store.find("share_sites", "id", 2).get("bound_users");
		bound.add(userId);
		final MCShareAppActivity share = open(topicShare());
		click(share, "QQ Space");
		// Long.valueOf makes this call remove(Object) rather than remove(int index), which would
		// treat the id as a position.
		bound.remove(Long.valueOf(userId));
		// The current toast count is taken so the wait below ends only on a toast shown after
		// publishing.
		int toasts = ShadowToast.shownToastCount();

		share.findViewById(resource.getViewId("mcSharePublishBtn")).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > toasts;
			}
		});
		assertEquals("Sharing failed. Please try again.", ShadowToast.getTextOfLatestToast());
		// A failed share leaves the screen open so the user can try again.
		assertFalse(share.isFinishing());
	}

	@Test
	public void pictureShareShowsThePictureAndAppShareAddsTheDownloadAddress() throws Exception {
		File picture = new File(app.getCacheDir(), "shared.png");
		FileOutputStream out = new FileOutputStream(picture);
		// An 8 by 8 PNG is written so the image view has a real file to decode.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		MCShareModel model = new MCShareModel();
		model.setPicUrl(ForumServer.baseUrl() + "upload/seed-sunset.png");
		model.setImageFilePath(picture.getAbsolutePath());
		model.setDownloadUrl(resource.getString("mc_share_download_url"));
		model.setType(1);
		MCShareAppActivity share = open(model);
		assertEquals(View.VISIBLE, share.findViewById(resource.getViewId("mcShareImageViewBox")).getVisibility());
		assertNotNull(((ImageView) share.findViewById(resource.getViewId("mcShareImageView"))).getDrawable());
		// A picture share has no content, so the text is an empty string, a space, and the
		// download URL.
		assertEquals(" " + resource.getString("mc_share_download_url"), content(share).getText().toString());

		model = new MCShareModel();
		model.setContent("A forum in your pocket");
		model.setDownloadUrl(resource.getString("mc_share_download_url"));
		// Type 6, the app share, appends the download address to the content.
		model.setType(6);
		share = open(model);
		assertEquals("A forum in your pocket http://127.0.0.1:" + ForumServer.PORT + "/download/forum.apk",
				content(share).getText().toString());
	}

	@Test
	public void progressBarShowsAndHides() throws Exception {
		MCShareAppActivity share = open(topicShare());
		View bar = share.findViewById(resource.getViewId("mcShareProgressBar"));
		share.showProgressBar();
		// Idling the looper lets the posted visibility change run before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
		share.hideProgressBar();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void leavingSyncsTheSiteWithTheShareHost() throws Exception {
		final Map<String, Object> sites = (Map<String, Object>) server.store.settings.get("share_app_sites");
		// before is 0 when the site has no record yet, and otherwise its last update_time. The
		// wait below needs a strictly newer time.
		final long before = sites == null || sites.get("stand-in-share-key") == null ? 0
				: ((Number) ((Map<String, Object>) sites.get("stand-in-share-key")).get("update_time")).longValue();
		MCForumLaunchShareHelper.share(withContext(topicShare()));
		// An ActivityController is used instead of open so the test can drive the lifecycle
		// itself.
		ActivityController<MCShareAppActivity> controller = Robolectric.buildActivity(MCShareAppActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		// Leaving the screen through pause, stop and destroy is the step expected to send the site
		// update to the server.
		controller.pause().stop().destroy();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Map<String, Object> now = (Map<String, Object>) server.store.settings.get("share_app_sites");
				return now != null && now.get("stand-in-share-key") != null
						&& ((Number) ((Map<String, Object>) now.get("stand-in-share-key")).get("update_time")).longValue() > before;
			}
		});
		Map<String, Object> site = (Map<String, Object>) ((Map<String, Object>) server.store.settings.get("share_app_sites")).get("stand-in-share-key");
		assertEquals(resource.getString("mc_share_domain_url"), site.get("domain_url"));
	}

	/** As the topic screen shares a topic. */
	private MCShareModel topicShare() {
		MCShareModel model = new MCShareModel();
		model.setTitle(resource.getString("app_name"));
		model.setContent("Look at this topic");
		model.setType(3);
		model.setLinkUrl("http://forum.test/topic/1");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("topicId", "1");
		model.setParams(params);
		return model;
	}

	private MCShareModel withContext(MCShareModel model) {
		// A bare activity, fully set up, gives the helper a context to start from. Its start is
		// recorded on the application's shadow.
		model.setContext(Robolectric.buildActivity(Activity.class).setup().get());
		return model;
	}

	/** Shares the model from a screen, as the app does, and waits for the sites. */
	private MCShareAppActivity open(MCShareModel model) throws Exception {
		MCForumLaunchShareHelper.share(withContext(model));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MCShareAppActivity.class.getName(), next.getComponent().getClassName());
		final MCShareAppActivity share = (MCShareAppActivity) StartApp.launch(next);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A non-null site list means the first read of sites has completed.
				return share.getMcShareStatus().getSites() != null;
			}
		});
		return share;
	}

	private void waitFor(Callable<Boolean> done) throws Exception {
		// The deadline is 10 seconds. The looper is idled before each check so posted callbacks
		// run first, with a 50 ms sleep between rounds.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
		}
		// The condition never became true before the deadline.
		throw new AssertionError("timed out");
	}

	private EditText content(Activity share) {
		return (EditText) share.findViewById(resource.getViewId("mcShareContentEditText"));
	}

	private GridView grid(Activity share) {
		// The looper is idled so any pending adapter update reaches the grid before its children
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		return (GridView) share.findViewById(resource.getViewId("mcShareSitesGridView"));
	}

	private List<String> siteNames(Activity share) {
		List<String> names = new java.util.ArrayList<String>();
		GridView grid = grid(share);
		// Only child views that have been laid out are read, which is enough for the two sites
		// here.
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(((TextView) grid.getChildAt(i).findViewById(resource.getViewId("mcShareSiteNameText"))).getText().toString());
		}
		return names;
	}

	private View item(Activity share, String name) {
		GridView grid = grid(share);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View item = grid.getChildAt(i);
			if (name.equals(((TextView) item.findViewById(resource.getViewId("mcShareSiteNameText"))).getText().toString())) {
				return item;
			}
		}
		throw new AssertionError("no site " + name);
	}

	private void click(Activity share, String name) {
		View item = item(share, name);
		GridView grid = (GridView) item.getParent();
		int position = grid.getPositionForView(item);
		grid.performItemClick(item, position, grid.getItemIdAtPosition(position));
	}

	private View selected(Activity share, String name) {
		return item(share, name).findViewById(resource.getViewId("mcShareSiteSelectedIndicator"));
	}

	@SuppressWarnings("unchecked")
	private List<Object> shares(long siteId) {
		// This is the live shares list of the site row with the given id.
		return (List<Object>) server.store.find("share_sites", "id", siteId).get("shares");
	}

	private void get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// The whole response is read so the request completes before the test goes on.
		while (in.read() >= 0) {
		}
		in.close();
	}
}
