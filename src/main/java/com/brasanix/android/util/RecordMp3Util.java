package com.brasanix.android.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone with AudioRecord (16-bit PCM) and encodes it to an MP3 file with the
 * jump3r encoder while recording. Progress and errors go to the handler as messages (the
 * MSG_ codes below); MSG_MAX_AMPLITUDE carries the peak of each read buffer as an Integer.
 */
public class RecordMp3Util {

	public static final int MSG_REC_STARTED = 0;
	public static final int MSG_REC_STOPPED = 1;
	public static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 2;
	public static final int MSG_ERROR_CREATE_FILE = 3;
	public static final int MSG_ERROR_REC_START = 4;
	public static final int MSG_ERROR_AUDIO_RECORD = 5;
	public static final int MSG_ERROR_AUDIO_ENCODE = 6;
	public static final int MSG_ERROR_WRITE_FILE = 7;
	public static final int MSG_ERROR_CLOSE_FILE = 8;
	public static final int MSG_MAX_AMPLITUDE = 9;

	/** MP3 bit rate in kbit/s; ample for speech. */
	private static final int BIT_RATE = 32;

	private String filePath;

	private int sampleRate;

	private Handler handler;

	private volatile boolean isRecording = false;

	private Thread recordThread;

	public RecordMp3Util(String filePath, int sampleRate) {
		this.filePath = filePath;
		this.sampleRate = sampleRate;
	}

	public void setHandle(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Starts recording into the file on a thread of its own; does nothing while a recording runs.
	 * 
	 * @param channelCount 1 for mono, 2 for stereo
	 */
	public void start(final int channelCount) {
		if (isRecording) {
			return;
		}
		isRecording = true;
		recordThread = new Thread() {

			@Override
			public void run() {
				record(channelCount);
			}
		};
		recordThread.start();
	}

	/**
	 * Stops the recording and returns once the MP3 file is complete and closed.
	 */
	public void stop() {
		isRecording = false;
		Thread thread = recordThread;
		recordThread = null;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void record(int channelCount) {
		int channels = channelCount == 2 ? 2 : 1;
		int channelConfig = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO
				: AudioFormat.CHANNEL_IN_MONO;
		int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig,
				AudioFormat.ENCODING_PCM_16BIT);
		if (minBufferSize <= 0) {
			sendMessage(MSG_ERROR_GET_MIN_BUFFERSIZE, null);
			isRecording = false;
			return;
		}

		FileOutputStream output = null;
		try {
			File file = new File(filePath);
			File parent = file.getParentFile();
			if (parent != null && !parent.isDirectory()) {
				parent.mkdirs();
			}
			output = new FileOutputStream(file);
		} catch (IOException e) {
			sendMessage(MSG_ERROR_CREATE_FILE, null);
			isRecording = false;
			return;
		}

		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(sampleRate, 16,
				channels, true, false), BIT_RATE, channels == 2 ? LameEncoder.CHANNEL_MODE_JOINT_STEREO
				: LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		byte[] mp3Buffer = new byte[encoder.getMP3BufferSize()];
		int pcmChunk = encoder.getPCMBufferSize();

		AudioRecord audioRecord = null;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
					channelConfig, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
			audioRecord.startRecording();
		} catch (RuntimeException e) {
			// IllegalArgumentException for settings the device refuses, IllegalStateException
			// when the microphone could not be opened
			sendMessage(MSG_ERROR_REC_START, null);
			isRecording = false;
			if (audioRecord != null) {
				audioRecord.release();
			}
			encoder.close();
			closeFile(output);
			return;
		}
		sendMessage(MSG_REC_STARTED, null);

		short[] samples = new short[minBufferSize];
		byte[] pcm = new byte[minBufferSize * 2];
		boolean failed = false;
		try {
			while (isRecording) {
				int read = audioRecord.read(samples, 0, samples.length);
				if (read < 0) {
					sendMessage(MSG_ERROR_AUDIO_RECORD, null);
					failed = true;
					break;
				}
				if (read == 0) {
					continue;
				}
				int maxAmplitude = 0;
				for (int i = 0; i < read; i++) {
					int value = Math.abs((int) samples[i]);
					if (value > maxAmplitude) {
						maxAmplitude = value;
					}
					// little-endian 16-bit samples, as the encoder's source format says
					pcm[2 * i] = (byte) samples[i];
					pcm[2 * i + 1] = (byte) (samples[i] >> 8);
				}
				sendMessage(MSG_MAX_AMPLITUDE, Integer.valueOf(maxAmplitude));
				if (!encodeAndWrite(encoder, pcm, read * 2, pcmChunk, mp3Buffer, output)) {
					failed = true;
					break;
				}
			}
		} finally {
			isRecording = false;
			try {
				audioRecord.stop();
			} catch (IllegalStateException e) {
				sendMessage(MSG_ERROR_AUDIO_RECORD, null);
			}
			audioRecord.release();
		}

		if (!failed) {
			int flushed = encoder.encodeFinish(mp3Buffer);
			if (flushed > 0) {
				try {
					output.write(mp3Buffer, 0, flushed);
				} catch (IOException e) {
					sendMessage(MSG_ERROR_WRITE_FILE, null);
				}
			}
		}
		encoder.close();
		if (closeFile(output)) {
			sendMessage(MSG_REC_STOPPED, null);
		}
	}

	/**
	 * Encodes length bytes of PCM in chunks the encoder accepts and writes the MP3 frames. False
	 * (after the matching message) when encoding or writing fails.
	 */
	private boolean encodeAndWrite(LameEncoder encoder, byte[] pcm, int length, int pcmChunk,
			byte[] mp3Buffer, FileOutputStream output) {
		for (int offset = 0; offset < length; offset += pcmChunk) {
			int encoded;
			try {
				encoded = encoder.encodeBuffer(pcm, offset, Math.min(pcmChunk, length - offset),
						mp3Buffer);
			} catch (RuntimeException e) {
				sendMessage(MSG_ERROR_AUDIO_ENCODE, null);
				return false;
			}
			if (encoded > 0) {
				try {
					output.write(mp3Buffer, 0, encoded);
				} catch (IOException e) {
					sendMessage(MSG_ERROR_WRITE_FILE, null);
					return false;
				}
			}
		}
		return true;
	}

	private boolean closeFile(FileOutputStream output) {
		try {
			output.close();
			return true;
		} catch (IOException e) {
			sendMessage(MSG_ERROR_CLOSE_FILE, null);
			return false;
		}
	}

	private void sendMessage(int what, Object obj) {
		if (handler != null) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}
}
