/*
 * Serializable bean for one private message. Its defaults matter: a newly made instance has msgId
 * 0 and status 0.
 */
package com.brasanix.forum.android.model;

import java.io.Serializable;

/**
 * One private message of a chat.
 */
public class HeartMsgModel implements Serializable {

	private static final long serialVersionUID = -8342019741225036553L;

	/** 消息ID 0.本地新建 */
	private long msgId;

	/** 内容 */
	private String content;

	/** 发送方 1.自己 2.对方 */
	private int sender;

	/** 发送时间 */
	private long time;

	/** 状态 -1.本地未发送 0.已保存 1.发送失败 */
	private int status;

	/**
	 * Because 0 is also the default, a new instance counts as locally created until a server id is
	 * set.
	 */
	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 0 when unset, which is neither of the two sender codes.
	 */
	public int getSender() {
		return sender;
	}

	public void setSender(int sender) {
		this.sender = sender;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * The default 0 means saved, so a local message must be set to -1 explicitly to read as not
	 * yet sent.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
