/*
 * Detail-row bean that extends BaseModel. postType decides whether topic or reply holds the row's
 * data, and the other field is normally null.
 */
package com.brasanix.forum.android.model;

/**
 * One row of a topic's detail: the topic itself (postType 1) or a reply (postType 0). The
 * paging fields, the error and the board name travel on the first row.
 */
public class PostsModel extends BaseModel {

	private static final long serialVersionUID = -1581869648827891204L;

	/** 1 topic, 0 reply */
	private int postType;

	/** the topic of a type 1 row */
	private TopicModel topic;

	/** the reply of a type 0 row */
	private ReplyModel reply;

	/** board of the topic */
	private String boardName;

	/**
	 * Defaults to 0, so a row whose type was never set reads as a reply.
	 */
	public int getPostType() {
		return postType;
	}

	public void setPostType(int postType) {
		this.postType = postType;
	}

	public TopicModel getTopic() {
		return topic;
	}

	public void setTopic(TopicModel topic) {
		this.topic = topic;
	}

	public ReplyModel getReply() {
		return reply;
	}

	public void setReply(ReplyModel reply) {
		this.reply = reply;
	}

	/**
	 * Set on the first row; on later rows it may stay null.
	 */
	public String getBoardName() {
		return boardName;
	}

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

}
