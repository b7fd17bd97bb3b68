/*
 * Serializable title and action pair, kept in ReplyModel's manage panel list. Both are plain
 * strings, never parsed here, and they are null until set.
 */
package com.brasanix.forum.android.model;

import java.io.Serializable;

/**
 * One entry of the manage panel the server sends with a topic or reply: a title shown in the
 * function dialog and the address the web view opens for it.
 */
public class ManagePanelModel implements Serializable {

	private static final long serialVersionUID = -4376592623100017640L;

	/** entry title */
	private String title;

	/** address opened in the web view */
	private String action;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

}
