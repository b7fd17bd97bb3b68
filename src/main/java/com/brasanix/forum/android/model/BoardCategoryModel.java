/*
 * Serializable category bean, listed by ForumModel, that groups its boards and marks whether the
 * entry is an ad. boardCategoryType picks the layout, and getBoardList creates its list on demand
 * so callers never see null. The list returned is the stored one, so adding to it changes the
 * category.
 */
package com.brasanix.forum.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One board category (分区) with its boards; an ad entry is a category with isAd set and no
 * boards.
 */
public class BoardCategoryModel implements Serializable {

	private static final long serialVersionUID = 2874520917443176524L;

	/** 分区ID */
	private long boardCategoryId;

	/** 分区名称 */
	private String boardCategoryName;

	/** 分区显示类型 1.单列 2.双列 */
	private int boardCategoryType;

	/** 分区下的版块 */
	private List<BoardModel> boardList;

	/** 是否为广告 */
	private boolean isAd;

	public long getBoardCategoryId() {
		return boardCategoryId;
	}

	public void setBoardCategoryId(long boardCategoryId) {
		this.boardCategoryId = boardCategoryId;
	}

	public String getBoardCategoryName() {
		return boardCategoryName;
	}

	public void setBoardCategoryName(String boardCategoryName) {
		this.boardCategoryName = boardCategoryName;
	}

	public int getBoardCategoryType() {
		return boardCategoryType;
	}

	public void setBoardCategoryType(int boardCategoryType) {
		this.boardCategoryType = boardCategoryType;
	}

	/**
	 * Never null: an empty list is created on first access, since the list adapter counts the
	 * boards of every group.
	 */
	public List<BoardModel> getBoardList() {
		// After setBoardList(null) the field is null again, so the next call creates a fresh empty
		// list instead of returning null.
		if (boardList == null) {
			boardList = new ArrayList<BoardModel>();
		}
		return boardList;
	}

	public void setBoardList(List<BoardModel> boardList) {
		this.boardList = boardList;
	}

	public boolean isAd() {
		return isAd;
	}

	public void setAd(boolean isAd) {
		this.isAd = isAd;
	}
}
