/*
 * Runs UserMyInfoActivity against a shared ForumServer. It checks that the profile loads from the
 * store, that a camera photo passes through the crop screen and is uploaded, and that edits are
 * saved or refused. setUp inserts a fresh user with a nanoTime name, keeps its row map me, signs
 * that user in and registers QuickReplyTest.MediaScanner under the MediaStore authority. Saved
 * values show up in me itself, so the tests read them straight from that map while holding the
 * store lock.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.topic.detail.activity.QuickReplyTest;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.start.StartApp;
import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.ForumServer;
import stubserver.Store;

/** The own profile, as the avatar on the own user home opens it: edited and saved to the server. */
@RunWith(RobolectricTestRunner.class)
public class UserMyInfoTest {

	private Application app;
	private MCResource resource;
	private Store store;
	private Map<String, Object> me;
	private String name;

	@Before
	public void setUp() throws Exception {
		store = ForumServer.startShared().store;
		app = RuntimeEnvironment.getApplication();
		resource = MCResource.getInstance(app);
		name = "i" + System.nanoTime();
		synchronized (store) {
			me = new LinkedHashMap<String, Object>();
			me.put("name", name);
			me.put("password", "secret1");
			me.put("nickname", name);
			me.put("gender", 1);
			me.put("signature", "Old words");
			store.insert("users", me);
		}
		new UserServiceImpl(app).loginUser(name, "secret1");
		// The provider is registered before any screen opens, ready for the camera and crop steps
		// that follow.
		Robolectric.setupContentProvider(QuickReplyTest.MediaScanner.class, MediaStore.AUTHORITY);
	}

	@Test
	public void profileLoadsAndIsSavedWithANewCroppedIcon() throws Exception {
		UserMyInfoActivity info = (UserMyInfoActivity) StartApp.launch(new Intent(app, UserMyInfoActivity.class));
		StartApp.settle(app);
		assertEquals(name, edit(info, "mc_forum_nickname_edit").getText().toString());
		assertEquals("Old words", edit(info, "mc_forum_user_sign_edit").getText().toString());

		// the camera's picture, then the crop screen's square
		Intent camera = click(info, "mc_forum_user_take_photo_btn");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result is simulated by writing a JPEG to the path the activity chose, then
		// delivering RESULT_OK for the capture intent.
		picture(info.cameraPath);
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		// Receiving the photo starts CropImageActivity; its square is supplied the same way, by
		// writing to zoomPath before RESULT_OK.
		Intent crop = StartApp.settle(app);
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		picture(info.zoomPath);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
		// The cropped picture waits in the preview box until the sure button uploads it, which
		// hides the box.
		assertEquals(View.VISIBLE, view(info, "mc_forum_user_preview_box").getVisibility());
		click(info, "mc_forum_sure_btn");
		assertEquals(resource.getString("mc_forum_user_photo_upload_succ"), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, view(info, "mc_forum_user_preview_box").getVisibility());

		edit(info, "mc_forum_nickname_edit").setText(name + "x");
		// The female box sets gender to 2, the value the store check below expects.
		click(info, "mc_forum_gender_female_box");
		edit(info, "mc_forum_user_sign_edit").setText("New words");
		click(info, "mc_forum_user_save_info_submit_btn");
		assertEquals("Your profile is saved.", ShadowToast.getTextOfLatestToast());
		assertTrue(info.isFinishing());
		synchronized (store) {
			assertEquals(name + "x", Store.text(me, "nickname"));
			assertEquals(2, Store.num(me, "gender"));
			assertEquals("New words", Store.text(me, "signature"));
			// The uploaded icon is stored as an address on the server's base URL.
			assertTrue(Store.text(me, "icon"), Store.text(me, "icon").startsWith(ForumServer.baseUrl()));
		}
	}

	@Test
	public void aShortOrTakenNicknameIsRefused() throws Exception {
		Activity info = StartApp.launch(new Intent(app, UserMyInfoActivity.class));
		StartApp.settle(app);
		// Two characters are too short, so the length toast appears and nothing is saved.
		edit(info, "mc_forum_nickname_edit").setText("ab");
		click(info, "mc_forum_user_save_info_submit_btn");
		assertEquals(resource.getString("mc_forum_user_nickname_length_error"), ShadowToast.getTextOfLatestToast());

		// This nickname is refused as already taken: the screen stays open and the stored nickname
		// keeps its first value.
		edit(info, "mc_forum_nickname_edit").setText("Alice");
		click(info, "mc_forum_user_save_info_submit_btn");
		assertEquals(resource.getString("mc_forum_user_exist"), ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());
		synchronized (store) {
			assertEquals(name, Store.text(me, "nickname"));
		}
	}

	/**
	 * Writes a 40 by 40 one-colour JPEG at quality 90 to path, for the activity to read as the
	 * camera or crop result.
	 */
	private static void picture(String path) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3949AB);
		FileOutputStream out = new FileOutputStream(new File(path));
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private Intent click(Activity activity, String id) throws Exception {
		view(activity, id).performClick();
		// Returns the intent the click started, or null when it started none.
		return StartApp.settle(app);
	}

	private View view(Activity activity, String id) {
		return activity.findViewById(resource.getViewId(id));
	}

	private EditText edit(Activity activity, String id) {
		return (EditText) view(activity, id);
	}
}
