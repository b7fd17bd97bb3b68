/*
 * Serializable push bean. pushType chooses the action, and topicId only matters for type 2.
 */
package com.brasanix.forum.android.model;

import java.io.Serializable;

/**
 * One push message: type 1 opens the home screen, type 2 opens the topic it names.
 */
public class PushMessageModel implements Serializable {

	private static final long serialVersionUID = -4610851262874398217L;

	/** 推送类型 1.打开应用 2.打开帖子 */
	private int pushType;

	/** 主题ID */
	private long topicId;

	/**
	 * 0 when unset, which is neither type.
	 */
	public int getPushType() {
		return pushType;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	/**
	 * Ignored for type 1; it stays 0 unless set.
	 */
	public long getTopicId() {
		return topicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}
}
