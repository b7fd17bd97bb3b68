/*
 * Serializable bean that names either the login user through uid or one sender through fromUid.
 * The field of the other role stays 0. msgList is returned as stored and is null until set.
 */
package com.brasanix.forum.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * A user of a message fetch: the login user (uid), or one sender (fromUid) with his new messages.
 */
public class HeartMsgUserModel implements Serializable {

	private static final long serialVersionUID = 3385721900694151829L;

	/** 用户ID */
	private long uid;

	/** 发送人ID */
	private long fromUid;

	/** 私信列表 */
	private List<HeartMsgModel> msgList;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getFromUid() {
		return fromUid;
	}

	public void setFromUid(long fromUid) {
		this.fromUid = fromUid;
	}

	public List<HeartMsgModel> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<HeartMsgModel> msgList) {
		this.msgList = msgList;
	}
}
