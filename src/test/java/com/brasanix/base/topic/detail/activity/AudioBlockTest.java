/*
 * Checks voice clips in the topic detail screen. Tapping a clip's row starts MediaService with a
 * SoundModel; Robolectric only records that start, so the test builds the service itself with the
 * recorded intent and idles the main looper. The service's broadcasts then switch the row between
 * play and pause icons. The topic and screen come from QuickReplyTest's helpers, and the clip is a
 * file put into the server's store. An MP3 is played from its address, while an AMR clip is first
 * downloaded into the audio cache.
 */
package com.brasanix.base.topic.detail.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.brasanix.base.activity.service.MediaService;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.MCLibIOUtil;
import com.brasanix.share.android.activity.utils.MCBitmapImageCache;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import stubserver.ForumServer;
import stubserver.Store;

/** Voice clips in a topic: played through MediaService, the row's icons following its broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class AudioBlockTest {

	private Application app;
	private Store store;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		store = ForumServer.startShared().store;
		// Signs bob in before each test.
		new UserServiceImpl(app).loginUser("bob", "bob12345");
	}

	@Test
	public void mp3ClipPlaysFromItsAddressAndIconsFollowTheStatus() throws Exception {
		String url = clipUrl(new byte[] { 1, 2, 3 }, "clip.mp3");
		// ShadowMediaPlayer needs info registered for the data source. Duration 3000 ms with no
		// preparation delay, which the row shows as 3''.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		Activity detail = openWithClip(url);
		View clip = clipRow(detail);

		// Clears the record so that the next started service is the one from the tap, not one
		// started while opening the screen.
		shadowOf(app).clearStartedServices();
		clip.performClick();
		Intent play = shadowOf(app).getNextStartedService();
		assertEquals(MediaService.class.getName(), play.getComponent().getClassName());
		assertEquals(url, ((SoundModel) play.getSerializableExtra("service_model")).getSoundPath());
		assertFalse("an MP3 plays from its address", play.getBooleanExtra("need_net_down", true));
		// The tag is the activity's toString, tying the service's broadcasts to this screen.
		assertEquals(detail.toString(), play.getStringExtra("service_tag"));

		// Flags 0, start id 1; the same controller receives the second tap's intent as start id 2.
		ServiceController<MediaService> service = Robolectric.buildService(MediaService.class, play).create().startCommand(0, 1);
		// Delivers the service's broadcasts so the row can update its icons.
		shadowOf(Looper.getMainLooper()).idle();
		assertPlaying(clip);
		assertEquals("3''", ((TextView) clip.findViewById(id("mc_forum_topic_time_text"))).getText().toString());

		// the same clip again stops it
		clip.performClick();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertStopped(clip);
		service.destroy();
	}

	@Test
	public void amrClipIsDownloadedFirstThenPlayed() throws Exception {
		byte[] data = "#!AMR\nstand-in clip".getBytes("UTF-8");
		String url = clipUrl(data, "clip.amr");
		// The cache file is named by the URL's hash, and it is deleted first so that the download
		// really runs.
		File cached = new File(MCLibIOUtil.getAudioCachePath(app) + MCBitmapImageCache.getHash(url));
		cached.delete();
		// Media info is registered for the cached file's path, because an AMR clip plays from the
		// local copy.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		Activity detail = openWithClip(url);
		View clip = clipRow(detail);

		shadowOf(app).clearStartedServices();
		clip.performClick();
		Intent play = shadowOf(app).getNextStartedService();
		assertTrue("an AMR clip is downloaded first", play.getBooleanExtra("need_net_down", true));
		View downloading = clip.findViewById(id("mc_forum_down_progress_bar"));
		ServiceController<MediaService> service;
		// the server answers nothing while its store is held: the download waits
		synchronized (store) {
			// Starting the service while holding the lock makes its download request wait, which
			// shows the progress bar.
			service = Robolectric.buildService(MediaService.class, play).create().startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("the row shows the download", View.VISIBLE, downloading.getVisibility());
			assertFalse(isPlaying(clip));
		}
		// Polls for up to 10 s, sleeping 50 ms and idling the main looper each time, until the
		// post-download broadcast shows the clip playing.
		for (long end = System.currentTimeMillis() + 10000; !isPlaying(clip) && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The cached file holds exactly the bytes the server stored.
		assertArrayEquals(data, Files.readAllBytes(cached.toPath()));
		assertPlaying(clip);
		assertEquals(View.GONE, downloading.getVisibility());
		service.destroy();
	}

	/** An uploaded file's address on the stand-in server. */
	private String clipUrl(byte[] data, String name) {
		synchronized (store) {
			// putFile returns a path relative to the server's base URL.
			return ForumServer.baseUrl() + store.putFile(data, name);
		}
	}

	/** A new topic of a line of text and the clip, opened in the detail screen. */
	private Activity openWithClip(String url) throws Exception {
		List<Object> content = QuickReplyTest.text("Listen to this");
		Map<String, Object> voice = new LinkedHashMap<String, Object>();
		voice.put("type", 3L);
		// The voice block stores the path relative to the base URL, so that prefix is stripped
		// again.
		voice.put("url", url.substring(ForumServer.baseUrl().length()));
		voice.put("time", 3L);
		content.add(voice);
		return QuickReplyTest.openDetail(app, QuickReplyTest.newTopic(store, content));
	}

	private View clipRow(Activity detail) {
		View clip = QuickReplyTest.find(detail, "mc_forum_audio_layout");
		assertTrue(clip.isShown());
		// Every clip row must start out stopped before it is tapped.
		assertStopped(clip);
		return clip;
	}

	private boolean isPlaying(View clip) {
		// Playing needs both signs: the playing frames visible and the pause icon shown.
		return clip.findViewById(id("mc_forum_topic_playing_img")).getVisibility() == View.VISIBLE
				&& icon(clip) == drawable("mc_forum_voice_chat_suspend");
	}

	private void assertPlaying(View clip) {
		assertTrue("pause icon and the playing frames", isPlaying(clip));
	}

	private void assertStopped(View clip) {
		assertEquals(drawable("mc_forum_voice_chat_play"), icon(clip));
		assertEquals(View.GONE, clip.findViewById(id("mc_forum_topic_playing_img")).getVisibility());
	}

	private int icon(View clip) {
		ImageView image = clip.findViewById(id("mc_forum_topic_play_stauts_img"));
		// Icons are compared by the resource id each drawable was created from.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private int id(String name) {
		return MCResource.getInstance(app).getViewId(name);
	}

	private int drawable(String name) {
		return MCResource.getInstance(app).getDrawableId(name);
	}
}
