/*
 * Heart-beat reply that extends BaseModel, so it also carries rs and the error fields. Nested
 * objects and lists are returned as stored and are null when not set; nothing here replaces them
 * with empty values.
 */
package com.brasanix.forum.android.model;

import java.util.List;

/**
 * A heart-beat reply: the next beat interval, the @ and reply counters, the senders with new
 * private messages and, for a message fetch, the login user and the messages per sender.
 */
public class HeartModel extends BaseModel {

	private static final long serialVersionUID = -2101963508468207473L;

	/** 心跳间隔(毫秒) */
	private long heartTime;

	/** @我的提醒 */
	private HeartInfoModel atMeInfo;

	/** 回复我的提醒 */
	private HeartInfoModel replyInfo;

	/** 有新私信的发送人 */
	private List<HeartInfoModel> pmInfos;

	/** 当前登录用户 */
	private HeartMsgUserModel userModel;

	/** 每个发送人的私信 */
	private List<HeartMsgUserModel> pmList;

	/**
	 * Interval in milliseconds; 0 when the reply did not set it.
	 */
	public long getHeartTime() {
		return heartTime;
	}

	public void setHeartTime(long heartTime) {
		this.heartTime = heartTime;
	}

	public HeartInfoModel getAtMeInfo() {
		return atMeInfo;
	}

	public void setAtMeInfo(HeartInfoModel atMeInfo) {
		this.atMeInfo = atMeInfo;
	}

	public HeartInfoModel getReplyInfo() {
		return replyInfo;
	}

	public void setReplyInfo(HeartInfoModel replyInfo) {
		this.replyInfo = replyInfo;
	}

	public List<HeartInfoModel> getPmInfos() {
		return pmInfos;
	}

	public void setPmInfos(List<HeartInfoModel> pmInfos) {
		this.pmInfos = pmInfos;
	}

	/**
	 * Filled for a message fetch; in a plain heart-beat reply it stays null unless set.
	 */
	public HeartMsgUserModel getUserModel() {
		return userModel;
	}

	public void setUserModel(HeartMsgUserModel userModel) {
		this.userModel = userModel;
	}

	public List<HeartMsgUserModel> getPmList() {
		return pmList;
	}

	public void setPmList(List<HeartMsgUserModel> pmList) {
		this.pmList = pmList;
	}
}
