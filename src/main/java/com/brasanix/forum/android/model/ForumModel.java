/*
 * Reply bean that extends BaseModel and adds the category list. Unlike the list in
 * BoardCategoryModel, getBoardCategoryList returns null when nothing was set.
 */
package com.brasanix.forum.android.model;

import java.util.List;

/**
 * The forum's board list: its categories, each holding its boards.
 */
public class ForumModel extends BaseModel {

	private static final long serialVersionUID = -6420218873154562981L;

	/** 版块分类列表 */
	private List<BoardCategoryModel> boardCategoryList;

	public List<BoardCategoryModel> getBoardCategoryList() {
		return boardCategoryList;
	}

	public void setBoardCategoryList(List<BoardCategoryModel> boardCategoryList) {
		this.boardCategoryList = boardCategoryList;
	}
}
