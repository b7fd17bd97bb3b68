package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.BoardItemModel;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ForumModel;

import java.util.List;

public interface BoardService {

	/** The categories and their boards as last fetched; fetched when nothing is stored yet. */
	ForumModel getForumInfo();

	/** The categories and their boards from the server (stored for getForumInfo). */
	ForumModel getForumInfoByNet();

	/**
	 * The board list as rows: a category row, then its boards one or two a row (by the category
	 * type), the last row of a category marked; as last fetched.
	 */
	List<List<BoardItemModel>> getBoardList2ByLocal();

	/** The board list as rows, from the server. */
	List<List<BoardItemModel>> getBoardList2ByNet();

	/** The child boards of a board. */
	List<BoardModel> getBoardChildList(long boardId);

	/** The child boards of a board as rows, one or two boards a row. */
	List<List<BoardItemModel>> getBoardChildList2(long boardId);
}
