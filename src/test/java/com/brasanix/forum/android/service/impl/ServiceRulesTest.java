/*
 * Exercises UserServiceImpl and PostsServiceImpl against a local ForumServer started once for the
 * class. The tests cover a refused login followed by an accepted one and a logout, paging through
 * a board's topics until the server reports no next page, and uploading a picture while signed
 * out. Each test builds its services from the Robolectric application context, and every call goes
 * to the server.
 */
package com.brasanix.forum.android.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.UserService;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.ForumServer;

/** Rules of the service layer that the screens rest on, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

	@BeforeClass
	public static void server() throws Exception {
		// The server is started once, before any service call in the class needs it.
		ForumServer.startShared();
	}

	@Test
	public void refusedLoginCarriesItsErrorTextThenGoodLoginSignsIn() {
		Context context = RuntimeEnvironment.getApplication();
		UserService users = new UserServiceImpl(context);
		UserInfoModel refused = users.loginUser("alice", "wrong");
		// A refused login still returns a model. Its error code, not a null result, carries the
		// failure, and MCForumErrorUtil turns that code into screen text.
		assertEquals("The password is wrong.", MCForumErrorUtil.convertErrorCode(context, refused.getErrorCode()));
		assertFalse(users.isLogin());

		UserInfoModel user = users.loginUser("alice", "alice123");
		// A null error code marks a successful login.
		assertNull(user.getErrorCode());
		assertTrue(users.isLogin());
		// This is the id the server gives the seeded user.
		assertEquals(2, users.getLoginUserId());
		users.logout();
		assertFalse(users.isLogin());
	}

	@Test
	public void pagingEndsOnTheLastPage() {
		PostsService posts = new PostsServiceImpl(RuntimeEnvironment.getApplication());
		int seen = 0;
		List<TopicModel> page;
		int p = 1;
		do {
			// p++ passes the current page and then advances p, so after the loop p points one page
			// past the last page read.
			page = posts.getBoardTopicList(2, p++, 1);
			for (TopicModel row : page) {
				// Announcement rows come back as AnnoModel in the same list. They are not part of
				// the topic total, so they add 0.
				seen += row instanceof AnnoModel ? 0 : 1;
			}
		} while (page.get(0).getHasNext() == 1 && p < 1000);
		assertEquals(page.get(0).getTotalNum(), seen);
		List<TopicModel> past = posts.getBoardTopicList(2, p, 1);
		// A page past the end is accepted whether it comes back empty or as a single row with
		// topic id 0.
		assertTrue(past.isEmpty() || past.get(0).getTopicId() == 0);
	}

	@Test
	public void uploadWhenSignedOutFailsWithTheCodeInPicPath() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File picture = new File(context.getCacheDir(), "p.png");
		Files.write(picture.toPath(), new byte[] {1, 2, 3});
		PostsService posts = new PostsServiceImpl(context);
		UploadPictureModel upload = posts.uploadImage(picture.getPath(),
				posts.createUploadJson("image", picture.getPath(), 2), 0, 2);
		// When signed out, the upload returns no error code. Instead a resource key string comes
		// back in picPath.
		assertEquals("#mc_forum_login_invalid", upload.getPicPath());
	}
}
