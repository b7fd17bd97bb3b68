/*
 * Plain Serializable bean passed to the sharing code; every field is set and read through its
 * accessors, and nothing is checked or derived here. The context field is transient, so a copy
 * read back after serialization has a null context until setContext is called again.
 */
package com.brasanix.android.model;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;

/**
 * What a screen hands to the share launcher: the text, links and picture to share, the share type
 * (1 picture, 3 topic, 6 app) and the extra parameters for the share server.
 */
public class MCShareModel implements Serializable {

	private static final long serialVersionUID = -3316948722604758216L;

	/** A Context is not serializable, so it is left out when the model is serialized. */
	private transient Context context;

	private String title;

	private String content;

	private String picUrl;

	private String imageFilePath;

	private String linkUrl;

	private String downloadUrl;

	private int type;

	/**
	 * A HashMap of strings is serializable, so it does not stop the model from being serialized.
	 * It stays null until setParams is called.
	 */
	private HashMap<String, String> params;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getImageFilePath() {
		return imageFilePath;
	}

	public void setImageFilePath(String imageFilePath) {
		this.imageFilePath = imageFilePath;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}
}
