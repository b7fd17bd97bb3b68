/*
 * Serializable bean with two uses. A heart-beat counter reads time and count, and a message fetch
 * reads fromUid, startTime and stopTime. Nothing in the class marks which use an instance serves,
 * so the fields of the other use stay at 0.
 */
package com.brasanix.forum.android.model;

import java.io.Serializable;

/**
 * A counter of the heart beat (count and time of the newest item), or, for private messages, one
 * sender and the time range of messages to fetch from him.
 */
public class HeartInfoModel implements Serializable {

	private static final long serialVersionUID = 6692311873418702205L;

	/** 发送人ID */
	private long fromUid;

	/** 最新一条的时间 */
	private long time;

	/** 未读数量 */
	private int count;

	/** 获取私信的开始时间 */
	private long startTime;

	/** 获取私信的结束时间 0.到最新 */
	private long stopTime;

	public long getFromUid() {
		return fromUid;
	}

	public void setFromUid(long fromUid) {
		this.fromUid = fromUid;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Starts at 0, so an unset counter reads as nothing unread.
	 */
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * 0 is also the default, so an instance whose stop time was never set asks for messages up to
	 * the newest.
	 */
	public long getStopTime() {
		return stopTime;
	}

	public void setStopTime(long stopTime) {
		this.stopTime = stopTime;
	}
}
