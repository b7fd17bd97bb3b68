/*
 * Covers the album picker as the topic composer opens it, and the icon crop reached from the
 * screen that completes a new third-party account. The Gallery provider answers MediaStore queries
 * from the rows that photo() inserts, so the picker groups real JPEG files under a cache folder
 * into albums. Picking state lives in the MCSelectImageHelper singleton: openPicker resets it and
 * names the caller "publish", the tests read the uploads back from it, and tearDown clears it.
 * Uploads land in the store's attachments table, read through attachments(). takePhoto plays the
 * camera by writing a picture where the camera intent asks, then returns the crop intent that
 * follows.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.brasanix.base.activity.adapter.holder.PhotoGalleryAdapterHolder;
import com.brasanix.base.activity.adapter.holder.PhotoGridViewAdapterHolder;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.ImageUtil;
import com.brasanix.start.StartApp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.ForumServer;
import stubserver.Store;

/**
 * The album picker as the composer opens it (albums from the device's picture store, an album's
 * grid, the strip of picked pictures, the upload) and the crop of a new icon.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

	private Application app;
	private Store store;
	private File pictures;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		store = ForumServer.startShared().store;
		new UserServiceImpl(app).loginUser("alice", "alice123");
		// Registers Gallery under the MediaStore authority, so the app's content resolver queries
		// reach it instead of the platform's store.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		// A fresh folder for each test keeps picture files from earlier tests apart.
		pictures = new File(app.getCacheDir(), "DCIM" + System.nanoTime());
	}

	/** The picker's hand-back is the composer's to take; none is left for a later screen. */
	@After
	public void tearDown() {
		// The singleton outlives a test, so each of its lists and maps and the flag are cleared
		// here.
		MCSelectImageHelper helper = MCSelectImageHelper.getInstance();
		helper.getUploadList().clear();
		helper.getUploadPublishTotalList().clear();
		helper.getSelectedMap().clear();
		helper.setUploaded(false);
		helper.setCurrentActivityName("");
	}

	@Test
	public void twoAlbumPhotosAreUploadedAndHandedBackToTheComposer() throws Exception {
		// Dates taken set the order: c.jpg is the newest in Holiday, so the grid shows c, b, a,
		// and tapping cells 0 and 2 picks c.jpg and a.jpg.
		photo("Holiday/a.jpg", 1000);
		photo("Holiday/b.jpg", 2000);
		photo("Holiday/c.jpg", 3000);
		photo("Screenshots/s.jpg", 4000);
		Activity list = openPicker();
		// An album's label is its folder name followed by its picture count.
		assertNotNull(row((ListView) find(list, "mc_forum_photo_list"), "Screenshots (1)"));
		Activity details = openAlbum(list, "Holiday (3)");
		assertEquals("Holiday", ((TextView) find(details, "mc_forum_photo_num_text")).getText().toString());
		tapCell(details, 0);
		tapCell(details, 2);
		// The done button counts the picks, and the strip holds one view per pick.
		assertEquals("Done (2)", ((TextView) find(details, "mc_forum_photo_finish_btn")).getText().toString());
		assertEquals(2, ((ViewGroup) find(details, "mc_forum_photo_selected_gallery")).getChildCount());

		// Counting the rows beforehand lets the check read only the rows this upload adds, since
		// the store is shared.
		int before = attachments().size();
		find(details, "mc_forum_photo_finish_btn").performClick();
		StartApp.settle(app);
		assertTrue(details.isFinishing());
		assertTrue(list.isFinishing());

		// the store keeps both pictures, newest first as picked; the upload json names each file
		List<Map<String, Object>> added = attachments().subList(before, attachments().size());
		assertEquals(2, added.size());
		assertEquals("c.jpg", Store.text(added.get(0), "file_name"));
		assertEquals("a.jpg", Store.text(added.get(1), "file_name"));
		// what the composer reads on its return: the flag, the uploads (server address and a local
		// copy to show) in its own list too, and the picked count it compares them with
		MCSelectImageHelper helper = MCSelectImageHelper.getInstance();
		assertTrue(helper.isUploaded());
		assertEquals(2, helper.getSelectedMap().size());
		List<UploadPictureModel> uploads = helper.getUploadList();
		assertEquals(2, uploads.size());
		assertTrue(helper.getUploadPublishTotalList().containsAll(uploads));
		for (int i = 0; i < 2; i++) {
			UploadPictureModel upload = uploads.get(i);
			// Uploads keep pick order and match the added rows one to one: the server address is
			// baseUrl plus the stored path, and the aid is the row id.
			assertEquals(ForumServer.baseUrl() + Store.text(added.get(i), "path"), upload.getPicPath());
			assertEquals(Store.num(added.get(i), "id"), upload.getAid());
			// The local copy is found by folder path plus name and must decode as a picture.
			assertNotNull(ImageUtil.getBitmapFromMedia(app, upload.getFolderPath() + upload.getName()));
		}
	}

	@Test
	public void atMostFivePicturesAndDoneNeedsOne() throws Exception {
		// Six pictures is one more than the limit; taken at 1000 to 1005, p5 is the newest and
		// fills cell 0.
		for (int i = 0; i < 6; i++) {
			photo("Camera/p" + i + ".jpg", 1000 + i);
		}
		Activity details = openAlbum(openPicker(), "Camera (6)");
		TextView done = find(details, "mc_forum_photo_finish_btn");
		// Done with nothing picked only shows a toast and keeps the grid open.
		done.performClick();
		assertEquals("Pick at least one picture first.", ShadowToast.getTextOfLatestToast());
		assertFalse(details.isFinishing());

		for (int i = 0; i < 5; i++) {
			tapCell(details, i);
		}
		// The sixth tap is refused: a toast appears, cell 5 gets no check mark, and the count
		// stays at 5.
		tapCell(details, 5);
		assertEquals("You can pick at most 5 pictures.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, cell(details, 5).getIndicatorImg().getVisibility());
		assertEquals("Done (5)", done.getText().toString());

		// tapping a picture in the strip drops it, in the grid too; then there is room again
		ViewGroup strip = find(details, "mc_forum_photo_selected_gallery");
		((PhotoGalleryAdapterHolder) strip.getChildAt(0).getTag()).getPhotoImg().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Done (4)", done.getText().toString());
		assertEquals(View.GONE, cell(details, 0).getIndicatorImg().getVisibility());
		// With four picked there is room again, so cell 5 is now accepted.
		tapCell(details, 5);
		assertEquals(View.VISIBLE, cell(details, 5).getIndicatorImg().getVisibility());
		assertEquals("Done (5)", done.getText().toString());
	}

	@Test
	public void newIconIsCroppedToASquareAtMostMaxWidthThenUploaded() throws Exception {
		Activity succ = openAuthorizationSucc();
		// A 640x480 photo must come back as a 200x200 square because the crop intent asks for
		// max_width 200.
		Intent crop = takePhoto(succ, 640, 480);
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(200, crop.getIntExtra("max_width", 0));

		Activity cropper = StartApp.launch(crop);
		StartApp.settle(app);
		find(cropper, "mc_forum_save_btn").performClick();
		assertTrue(cropper.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		// The cropper writes its result to the outPath extra of its own intent.
		BufferedImage square = ImageIO.read(new File(crop.getStringExtra("outPath")));
		assertEquals(200, square.getWidth());
		assertEquals(200, square.getHeight());

		// Handing the crop result back with RESULT_OK shows the preview; the sure button then
		// uploads the icon and hides the preview again.
		shadowOf(succ).receiveResult(crop, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, find(succ, "mc_forum_user_preview_box").getVisibility());
		assertEquals(View.VISIBLE, find(succ, "mc_forum_user_preview_icon_img").getVisibility());
		find(succ, "mc_forum_sure_btn").performClick();
		StartApp.settle(app);
		assertEquals("The picture is uploaded.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, find(succ, "mc_forum_user_preview_box").getVisibility());
	}

	@Test
	public void cropLeftWithoutSavingWritesNothingAndShowsNoPreview() throws Exception {
		Activity succ = openAuthorizationSucc();
		// A 120x160 portrait shot, smaller than the max width, still opens the crop; the back
		// button leaves it.
		Intent crop = takePhoto(succ, 120, 160);
		Activity cropper = StartApp.launch(crop);
		StartApp.settle(app);
		find(cropper, "mc_forum_back_btn").performClick();
		assertTrue(cropper.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
		// Leaving without saving writes nothing at outPath, and the cancelled result keeps the
		// preview hidden.
		assertFalse(new File(crop.getStringExtra("outPath")).exists());

		shadowOf(succ).receiveResult(crop, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, find(succ, "mc_forum_user_preview_box").getVisibility());
	}

	/**
	 * The device's picture store (MediaStore images) as far as the app asks it: rows of _data and
	 * datetaken, answered newest first; and the scan the platform asks for when a file: address
	 * goes to the camera (the address stays).
	 */
	public static class Gallery extends ContentProvider {

		/**
		 * Rows are kept in insertion order, and insert hands back each row's 1-based position as
		 * its id.
		 */
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// selection, selectionArgs and sortOrder are not read: every row is returned, sorted
			// by DATE_TAKEN newest first, with the projection's columns in order and null for a
			// column a row lacks.
			List<ContentValues> sorted = new ArrayList<ContentValues>(rows);
			Collections.sort(sorted, new Comparator<ContentValues>() {
				public int compare(ContentValues a, ContentValues b) {
					return Long.compare(b.getAsLong(MediaStore.Images.Media.DATE_TAKEN), a.getAsLong(MediaStore.Images.Media.DATE_TAKEN));
				}
			});
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : sorted) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// method and extras are not read; arg is wrapped as a file: Uri under EXTRA_STREAM, so
			// the same path comes back.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** A 64x48 JPEG at pictures/path, added to the device's picture store. */
	private void photo(String path, long taken) throws Exception {
		// The album comes from the parent folder in path, so "Holiday/a.jpg" joins the Holiday
		// album that the tests look for.
		File file = new File(pictures, path);
		file.getParentFile().mkdirs();
		// A blank 64x48 RGB image written as JPEG gives each entry a real, decodable file.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
		app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * The album list as the topic composer opens it: named "publish", the shared picker state
	 * cleared, its board passed; loaded.
	 */
	private Activity openPicker() throws Exception {
		MCSelectImageHelper helper = MCSelectImageHelper.getInstance();
		helper.setCurrentActivityName("publish");
		helper.getSelectedMap().clear();
		helper.getPictureAlbumList().clear();
		helper.getUploadPictureMap().clear();
		helper.setUploaded(false);
		Intent intent = new Intent(app, BasePhotoListActivity.class);
		intent.putExtra("boardId", 2L);
		Activity list = StartApp.launch(intent);
		// The album list starts nothing on its own, so settle must return null.
		assertNull(StartApp.settle(app));
		return list;
	}

	/** Taps the album's row; the album's grid it opens, loaded. */
	private Activity openAlbum(Activity list, String label) throws Exception {
		// The row must be on screen; an unknown label gives null and a NullPointerException here.
		row((ListView) find(list, "mc_forum_photo_list"), label).performClick();
		Intent next = StartApp.settle(app);
		assertEquals(BasePhotoDetailsActivity.class.getName(), next.getComponent().getClassName());
		Activity details = StartApp.launch(next);
		StartApp.settle(app);
		return details;
	}

	private void tapCell(Activity details, int position) {
		GridView grid = find(details, "mc_forum_photo_grid_view");
		// GridView children are only the visible cells, so the adapter position is shifted by the
		// first visible position; a cell scrolled out of view gives a null child.
		View view = grid.getChildAt(position - grid.getFirstVisiblePosition());
		grid.performItemClick(view, position, position);
	}

	private PhotoGridViewAdapterHolder cell(Activity details, int position) {
		GridView grid = find(details, "mc_forum_photo_grid_view");
		return (PhotoGridViewAdapterHolder) grid.getChildAt(position - grid.getFirstVisiblePosition()).getTag();
	}

	/** The screen that finishes a new third-party account, whose icon is cropped. */
	private Activity openAuthorizationSucc() throws Exception {
		UserInfoModel user = new UserInfoModel();
		user.setNickname("Cropper");
		user.setEmail("cropper@forum.test");
		user.setPlatformId(1);
		Intent intent = new Intent(app, AuthorizationSuccActivity.class);
		intent.putExtra("userInfoModel", user);
		Activity succ = StartApp.launch(intent);
		StartApp.settle(app);
		return succ;
	}

	/** "Take a photo": the camera writes a width x height picture where asked; the crop it opens. */
	private Intent takePhoto(Activity succ, int width, int height) throws Exception {
		find(succ, "mc_forum_user_take_photo_btn").performClick();
		Intent camera = shadowOf(succ).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture is written to the EXTRA_OUTPUT path before RESULT_OK goes back, just as a
		// camera would write it.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		shadowOf(succ).receiveResult(camera, Activity.RESULT_OK, null);
		// The crop intent is the next activity the screen starts after the camera result.
		return shadowOf(succ).getNextStartedActivity();
	}

	private List<Map<String, Object>> attachments() {
		// The table is copied while the store's lock is held, so the caller can read the copy
		// after the lock is released.
		synchronized (store) {
			return new ArrayList<Map<String, Object>>(store.table("attachments"));
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(Activity activity, String id) {
		return (T) activity.findViewById(MCResource.getInstance(activity).getViewId(id));
	}

	/**
	 * Only the list's current children are scanned; null means no visible row has the label.
	 */
	private static View row(ListView list, String label) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView name = row.findViewById(MCResource.getInstance(list.getContext()).getViewId("mc_fourm_photo_folder_name_text"));
			if (label.equals(name.getText().toString())) {
				return row;
			}
		}
		return null;
	}
}
