/*
 * Serializable picture bean passed to the image viewer. Both strings are null until set and are
 * not parsed here.
 */
package com.brasanix.forum.android.model;

import java.io.Serializable;

/**
 * One picture handed to the image viewer: its address and the text shared with it.
 */
public class RichImageModel implements Serializable {

	private static final long serialVersionUID = 3210138440304850193L;

	/** picture address */
	private String imageUrl;

	/** share text of the picture */
	private String imageDesc;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageDesc() {
		return imageDesc;
	}

	public void setImageDesc(String imageDesc) {
		this.imageDesc = imageDesc;
	}

}
