/*
 * Board bean that extends BaseModel, so each board also carries the reply status, error and paging
 * fields. The same class serves as a single board and as a two-column row that holds its members
 * in boards. The flags boardChild and boardContent are 0/1 ints, not booleans.
 */
package com.brasanix.forum.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One board. In a two-column category a row is one BoardModel whose boards list holds the one or
 * two boards shown side by side.
 */
public class BoardModel extends BaseModel {

	private static final long serialVersionUID = -3086349264401183262L;

	/** 版块ID */
	private long boardId;

	/** 版块名称 */
	private String boardName;

	/** 是否有子版块 0.没有 1.有 */
	private int boardChild;

	/** 版块是否有内容 0.没有 1.有 */
	private int boardContent;

	/** 版块图片 */
	private String boardImg;

	/** 帖子总计数 */
	private int postsTotalNum;

	/** 今日发表数量 */
	private int todayPostsNum;

	/** 最后发帖时间 */
	private long lastPostsDate;

	/** 同一行显示的版块 */
	private List<BoardModel> boards;

	/** 发帖时是否选中 */
	private boolean isSelected;

	/**
	 * equals is not overridden here or in BaseModel, so two boards with the same id are still
	 * different objects to list lookups.
	 */
	public long getBoardId() {
		return boardId;
	}

	public void setBoardId(long boardId) {
		this.boardId = boardId;
	}

	public String getBoardName() {
		return boardName;
	}

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	public int getBoardChild() {
		return boardChild;
	}

	public void setBoardChild(int boardChild) {
		this.boardChild = boardChild;
	}

	public int getBoardContent() {
		return boardContent;
	}

	public void setBoardContent(int boardContent) {
		this.boardContent = boardContent;
	}

	public String getBoardImg() {
		return boardImg;
	}

	public void setBoardImg(String boardImg) {
		this.boardImg = boardImg;
	}

	public int getPostsTotalNum() {
		return postsTotalNum;
	}

	public void setPostsTotalNum(int postsTotalNum) {
		this.postsTotalNum = postsTotalNum;
	}

	public int getTodayPostsNum() {
		return todayPostsNum;
	}

	public void setTodayPostsNum(int todayPostsNum) {
		this.todayPostsNum = todayPostsNum;
	}

	/**
	 * A long timestamp, unlike the text dates kept by FlowTag and PostsNoticeModel.
	 */
	public long getLastPostsDate() {
		return lastPostsDate;
	}

	public void setLastPostsDate(long lastPostsDate) {
		this.lastPostsDate = lastPostsDate;
	}

	/**
	 * Never null: an empty list is created on first access, since the row's click listeners index
	 * into it without a check.
	 */
	public List<BoardModel> getBoards() {
		// After setBoards(null) the next call creates a new empty list. The list returned is the
		// stored one, so adding to it changes this row.
		if (boards == null) {
			boards = new ArrayList<BoardModel>();
		}
		return boards;
	}

	public void setBoards(List<BoardModel> boards) {
		this.boards = boards;
	}

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Only this object's flag changes; nothing here clears the flag on other boards, so any rule
	 * of a single selection has to be kept by the caller.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
