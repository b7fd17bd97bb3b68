/*
 * Keeps at most one MediaPlayer and the clip it belongs to, driven by startService intents handled
 * on the main thread. onStart stops whatever is current, then either downloads the clip on a
 * background thread or plays a local path. play prepares asynchronously and starts in onPrepared,
 * after which progressRunnable reports every half second. requestId guards every asynchronous
 * step: release increments it, and each download result and player callback compares the id it
 * captured with the current one before touching state. stopPlay and fail copy the clip and tag
 * before calling release, because release clears them.
 */
package com.brasanix.base.activity.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import com.brasanix.android.service.impl.FileTransferServiceImpl;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.util.MCLibIOUtil;
import com.brasanix.share.android.activity.utils.MCBitmapImageCache;

import java.io.File;

/**
 * Plays one voice clip at a time. A start with "service_model" plays that clip (the one already
 * playing is stopped; the same clip again stops it), first downloading it into the audio cache
 * unless "need_net_down" is false; a start with "service_status" 6 stops playing. Every change
 * is broadcast on "com_brasanix_media_service" + package name with the clip ("service_model",
 * its play status set) and the "service_tag" of the screen that asked for it.
 */
public class MediaService extends Service {

	/**
	 * Listeners register for this action followed by the package name, so another app's service
	 * does not reach them.
	 */
	public static final String SERVICE_ACTION = "com_brasanix_media_service";
	public static final String SERVICE_MODEL = "service_model";
	public static final String SERVICE_TAG = "service_tag";
	public static final String SERVICE_STATUS = "service_status";
	public static final String NEED_NET_DOWN = "need_net_down";

	/** play status of SoundModel */
	public static final int STATUS_STOP = 1;
	public static final int STATUS_PLAYING = 2;
	public static final int STATUS_FAIL = 5;
	public static final int STATUS_DOWNLOADING = 8;

	/** asks the service to stop playing */
	public static final int SERVICE_STOP = 6;

	/** how often a playing clip reports its progress, in milliseconds */
	private static final int PROGRESS_INTERVAL = 500;

	/**
	 * Non-null only from play until release.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * The clip in hand and, below, the screen tag it came with; release clears both.
	 */
	private SoundModel currSoundModel;

	private String currTag;

	/** Counts the clips asked for, so a download or player of a replaced clip is dropped. */
	private int requestId;

	/**
	 * Created in onCreate on the main thread; download results and progress ticks are posted to
	 * it, so all state changes stay on that thread.
	 */
	private Handler handler;

	/**
	 * Each tick adds one to playProgress, so four ticks mean two seconds played; it stops
	 * rescheduling itself once release has cleared the player or the clip.
	 */
	private Runnable progressRunnable = new Runnable() {
		public void run() {
			if (mediaPlayer != null && currSoundModel != null) {
				currSoundModel.setPlayProgress(currSoundModel.getPlayProgress() + 1);
				currSoundModel.setCurrentPosition(mediaPlayer.getCurrentPosition());
				broadcast(currSoundModel, currTag);
				handler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent can arrive when the system restarts the service; nothing is done then.
		if (intent == null) {
			return;
		}
		// A stop request ends the current clip and ignores any model in the intent.
		if (intent.getIntExtra(SERVICE_STATUS, 0) == SERVICE_STOP) {
			stopPlay();
			return;
		}
		SoundModel soundModel = (SoundModel) intent.getSerializableExtra(SERVICE_MODEL);
		if (soundModel == null) {
			return;
		}
		// Compared by path before stopPlay clears currSoundModel; asking for the playing clip
		// again therefore works as a toggle.
		boolean isSame = currSoundModel != null
				&& currSoundModel.getSoundPath().equals(soundModel.getSoundPath());
		// stopPlay increments requestId when a clip was current, so callbacks of the old clip no
		// longer match the id passed below.
		stopPlay();
		if (isSame) {
			return;
		}
		currSoundModel = soundModel;
		currTag = intent.getStringExtra(SERVICE_TAG);
		// Progress restarts at zero for every new play, even for a model sent with old values.
		currSoundModel.setPlayProgress(0);
		currSoundModel.setCurrentPosition(0);
		// The default is true: without the extra, the path is treated as a URL to fetch.
		if (intent.getBooleanExtra(NEED_NET_DOWN, true)) {
			download(requestId, soundModel.getSoundPath());
		} else {
			play(requestId, soundModel.getSoundPath());
		}
	}

	/**
	 * Fetches the clip into the audio cache off the main thread, then plays the file there; a
	 * clip fetched before is played at once.
	 */
	private void download(final int id, final String url) {
		// The cache file is named by the hash of the URL, so a clip downloaded once is found again
		// under the same URL.
		final File file = new File(MCLibIOUtil.getAudioCachePath(this)
				+ MCBitmapImageCache.getHash(url));
		if (file.exists()) {
			play(id, file.getAbsolutePath());
			return;
		}
		// Listeners see the downloading status before the thread starts.
		setStatus(STATUS_DOWNLOADING);
		new Thread(new Runnable() {
			public void run() {
				// Blocks this worker thread until the transfer ends; success is judged only by
				// whether the file exists afterwards.
				new FileTransferServiceImpl(MediaService.this).downloadFile(url, file);
				handler.post(new Runnable() {
					public void run() {
						// A different id means the clip was stopped or replaced during the
						// download; the file is kept for the next request.
						if (id != requestId) {
							return;
						}
						if (file.exists()) {
							play(id, file.getAbsolutePath());
						} else {
							fail();
						}
					}
				});
			}
		}).start();
	}

	private void play(final int id, String path) {
		// A new player is made for every play; onStart's stopPlay has already released the old
		// one.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// A callback whose id is stale is ignored.
				if (id != requestId) {
					return;
				}
				int duration = mp.getDuration();
				if (duration > 0) {
					// Duration comes in milliseconds and is stored in whole seconds, so 12500
					// gives 12; a zero or unknown duration keeps the model's own time.
					currSoundModel.setSoundTime(duration / 1000);
				}
				mp.start();
				setStatus(STATUS_PLAYING);
				// The first progress report comes half a second after playback starts.
				handler.postDelayed(progressRunnable, PROGRESS_INTERVAL);
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (id == requestId) {
					// A natural end is reported like a stop.
					stopPlay();
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (id == requestId) {
					fail();
				}
				// Returning true marks the error as handled, so the completion listener is not
				// called after it.
				return true;
			}
		});
		try {
			mediaPlayer.setDataSource(path);
			// Preparation runs in the background and ends in onPrepared or onError; a bad path can
			// also throw here, which counts as failure.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			fail();
		}
	}

	/**
	 * Ends the clip in hand, if any, and reports it stopped.
	 */
	private void stopPlay() {
		if (currSoundModel != null) {
			// Copied first because release clears the fields the broadcast needs.
			SoundModel soundModel = currSoundModel;
			String tag = currTag;
			release();
			soundModel.setPalyStatus(STATUS_STOP);
			broadcast(soundModel, tag);
		}
	}

	/**
	 * Follows the same order as stopPlay: copy, release, then report the failure.
	 */
	private void fail() {
		SoundModel soundModel = currSoundModel;
		String tag = currTag;
		release();
		soundModel.setPalyStatus(STATUS_FAIL);
		broadcast(soundModel, tag);
	}

	private void release() {
		// Incrementing the id makes every pending download result and player callback of the old
		// clip stale.
		requestId++;
		handler.removeCallbacks(progressRunnable);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		currSoundModel = null;
		currTag = null;
	}

	private void setStatus(int status) {
		// Changes the live model and reports a copy of it.
		currSoundModel.setPalyStatus(status);
		broadcast(currSoundModel, currTag);
	}

	/**
	 * Sends a copy of the clip as it is now, so later changes do not reach a broadcast on its way.
	 */
	private void broadcast(SoundModel soundModel, String tag) {
		SoundModel model = new SoundModel();
		model.setSoundPath(soundModel.getSoundPath());
		model.setSoundTime(soundModel.getSoundTime());
		model.setPalyStatus(soundModel.getPalyStatus());
		model.setPlayProgress(soundModel.getPlayProgress());
		model.setCurrentPosition(soundModel.getCurrentPosition());
		// The receiver's filter must use this same action plus package name.
		Intent intent = new Intent(SERVICE_ACTION + getPackageName());
		intent.putExtra(SERVICE_TAG, tag);
		intent.putExtra(SERVICE_MODEL, model);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the progress ticks and frees the player; no stop broadcast is sent here.
		release();
	}
}
