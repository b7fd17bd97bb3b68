/*
 * Opens the picture viewer directly with a list of picture addresses and the tapped one. It checks
 * which page shows first, and that saving writes the shown picture's bytes into the public
 * pictures folder and asks the media scanner to scan it. It also checks that sharing hands the
 * shown address and a local file to the share screen, and that a picture that failed to load is
 * refused on save. The ForumServer's store supplies the bytes and serves them under baseUrl.
 * waitForPictures polls the image loader's thread pool because downloads run off the main thread.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.MCLibIOUtil;
import com.brasanix.share.android.activity.MCShareAppActivity;
import com.brasanix.start.StartApp;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.ForumServer;

/** The picture viewer as a post's picture opens it: the tapped picture first, swipe, save to the gallery, share. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

	private static ForumServer server;
	private Application app;

	@BeforeClass
	public static void server() throws Exception {
		server = ForumServer.startShared();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void opensOnTheTappedPictureThenSavesAndSharesTheShownOne() throws Exception {
		byte[] sunset = server.store.file("upload/seed-sunset.png");
		String first = ForumServer.baseUrl() + "upload/seed-sunset.png";
		// The second address points to a copy of the same bytes under a new file name, so both
		// pages load and the saved file name tells which page was saved.
		String second = ForumServer.baseUrl() + server.store.putFile(sunset.clone(), "lake.png");
		Activity viewer = open(second, first, second);
		ViewPager pager = (ViewPager) viewer.findViewById(id("mc_forum_imageviewer_pager"));
		// The tapped address is the second entry of the list, so the pager must open at index 1,
		// not 0.
		assertEquals(1, pager.getCurrentItem());

		pager.setCurrentItem(0);
		// Loading must finish before saving; the other test shows that a page with no loaded
		// picture is refused.
		waitForPictures();
		viewer.findViewById(id("mc_forum_img_download")).performClick();
		StartApp.settle(app);
		assertEquals("Saved to the gallery.", ShadowToast.getTextOfLatestToast());
		// The saved name is the source file name with .jpg appended, yet the bytes must equal the
		// PNG's, so the file is written unchanged.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"seed-sunset.png.jpg");
		assertArrayEquals(sunset, Files.readAllBytes(saved.toPath()));
		// Only the newest broadcast is checked: it must be a media-scan request whose data path is
		// the saved file.
		Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(saved.getAbsolutePath(), scan.getData().getPath());

		viewer.findViewById(id("mc_forum_img_share")).performClick();
		Intent share = shadowOf(viewer).getNextStartedActivity();
		assertEquals(MCShareAppActivity.class.getName(), share.getComponent().getClassName());
		// After the move to page 0, the share extras carry the first address, so sharing follows
		// the shown page rather than the tapped one.
		assertEquals(first, share.getStringExtra("sharePic"));
		assertArrayEquals(sunset, Files.readAllBytes(new File(share.getStringExtra("shareImageFilePath")).toPath()));
	}

	@Test
	public void aPictureThatDidNotLoadIsNotSaved() throws Exception {
		// The store has no file at this path, so the load fails and the page shows its failure
		// view.
		String missing = ForumServer.baseUrl() + "upload/missing.png";
		Activity viewer = open(missing, missing);
		waitForPictures();
		assertTrue(viewer.findViewById(id("mc_forum_point_loading_fail")).isShown());
		viewer.findViewById(id("mc_forum_img_download")).performClick();
		StartApp.settle(app);
		assertEquals("The picture could not be saved.", ShadowToast.getTextOfLatestToast());
	}

	private Activity open(String tapped, String... urls) throws Exception {
		ArrayList<RichImageModel> list = new ArrayList<RichImageModel>();
		for (String url : urls) {
			RichImageModel model = new RichImageModel();
			model.setImageUrl(url);
			list.add(model);
		}
		Intent intent = new Intent(app, ImageViewerFragmentActivity.class);
		intent.putExtra("richImageList", list);
		intent.putExtra("imageUrl", tapped);
		return StartApp.launch(intent);
	}

	/** Runs the main thread until the picture loader has no work left. */
	private void waitForPictures() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTaskLoaderImage.originalThreadPool;
		// The pool counts as quiet only after five checks in a row, 100 ms apart, with no active
		// task and an empty queue; any busy check resets the count to 0, since idling the main
		// looper between checks can queue further loads.
		for (int quiet = 0; quiet < 5; ) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
			Thread.sleep(100);
		}
		// A last idle delivers whatever the final task posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int id(String name) {
		return MCResource.getInstance(app).getViewId(name);
	}
}
