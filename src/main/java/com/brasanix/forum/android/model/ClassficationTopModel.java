/*
 * Serializable bean for one entry of a board's publish menu. type is a plain string, so callers
 * must match it exactly. actionId only matters for "sort" and otherwise stays 0.
 */
package com.brasanix.forum.android.model;

import java.io.Serializable;

/**
 * One entry of a board's publish menu: its title, its kind ("normal", "vote" or "sort") and, for
 * "sort", the classification it publishes into.
 */
public class ClassficationTopModel implements Serializable {

	private static final long serialVersionUID = -1502316419960728431L;

	/** 显示的标题 */
	private String title;

	/** 类型 normal.普通帖 vote.投票 sort.分类信息 */
	private String type;

	/** 分类信息的ID */
	private int actionId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 0 when unset, which cannot be told apart from a real id of 0.
	 */
	public int getActionId() {
		return actionId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}
}
