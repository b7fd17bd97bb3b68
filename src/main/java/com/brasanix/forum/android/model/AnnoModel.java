/*
 * Adds an announcement id, author name and start time to TopicModel, so an announcement can travel
 * in the same lists as topics.
 */
package com.brasanix.forum.android.model;

/**
 * An announcement, shown among the topics of a board.
 */
public class AnnoModel extends TopicModel {

	private static final long serialVersionUID = 391163382235163387L;

	/** announcement id */
	private long annoId;

	/** author name */
	private String author;

	/** start time in milliseconds */
	private long annoStartDate;

	public long getAnnoId() {
		return annoId;
	}

	public void setAnnoId(long annoId) {
		this.annoId = annoId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public long getAnnoStartDate() {
		return annoStartDate;
	}

	/**
	 * No formatting happens here; the value stays a raw millisecond count.
	 */
	public void setAnnoStartDate(long annoStartDate) {
		this.annoStartDate = annoStartDate;
	}

}
