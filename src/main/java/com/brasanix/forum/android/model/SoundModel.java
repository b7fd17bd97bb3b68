/*
 * Serializable state of one voice clip. The play fields change as the clip downloads and plays, so
 * they describe the clip at the moment the adapter draws it.
 */
package com.brasanix.forum.android.model;

import java.io.Serializable;

/**
 * A voice clip of a post and its playing state, as BaseSoundListAdapter draws it.
 * play status: 1 stopped, 2 playing, 5 failed, 8 downloading.
 */
public class SoundModel implements Serializable {

	private static final long serialVersionUID = 1014884448619329239L;

	/** clip address */
	private String soundPath;

	/** length in seconds */
	private int soundTime;

	/** play status, see above */
	private int palyStatus;

	/** animation step while playing */
	private int playProgress;

	/** play position in milliseconds */
	private int currentPosition;

	public String getSoundPath() {
		return soundPath;
	}

	public void setSoundPath(String soundPath) {
		this.soundPath = soundPath;
	}

	/**
	 * In seconds, while currentPosition is in milliseconds: a 30 s clip ends near position 30000.
	 */
	public int getSoundTime() {
		return soundTime;
	}

	public void setSoundTime(int soundTime) {
		this.soundTime = soundTime;
	}

	/**
	 * Starts at 0, which is none of the listed codes.
	 */
	public int getPalyStatus() {
		return palyStatus;
	}

	public void setPalyStatus(int palyStatus) {
		this.palyStatus = palyStatus;
	}

	/**
	 * Counts animation frames, not time, and is independent of currentPosition.
	 */
	public int getPlayProgress() {
		return playProgress;
	}

	public void setPlayProgress(int playProgress) {
		this.playProgress = playProgress;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

}
