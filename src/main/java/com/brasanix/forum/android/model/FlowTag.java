/*
 * Serializable bean for one photo-wall cell. All fields are independent and unchecked, and they
 * stay 0 or null until set.
 */
package com.brasanix.forum.android.model;

import java.io.Serializable;

/**
 * One cell of the photo wall: a picture of an album with its title, counts and date.
 */
public class FlowTag implements Serializable {

	private static final long serialVersionUID = -3022686669499877400L;

	/** album id */
	private int aid;

	/** title */
	private String title;

	/** picture address */
	private String thumbnailUrl;

	/** times viewed */
	private int hitCount;

	/** number of replies */
	private int replieCount;

	/** creation time in milliseconds, as text */
	private String createDate;

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	/**
	 * Counts start at 0, so a cell whose counts were never filled shows no views and no replies.
	 */
	public int getHitCount() {
		return hitCount;
	}

	public void setHitCount(int hitCount) {
		this.hitCount = hitCount;
	}

	public int getReplieCount() {
		return replieCount;
	}

	public void setReplieCount(int replieCount) {
		this.replieCount = replieCount;
	}

	/**
	 * The date is milliseconds held as text, so turning it into a time needs Long.parseLong. That
	 * call throws NumberFormatException for null or non-numeric text.
	 */
	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

}
