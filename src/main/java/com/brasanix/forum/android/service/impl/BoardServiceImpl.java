/*
 * Reads the forum's board tree in two shapes. The first is ForumModel categories holding
 * BoardModels. The second is flat lists of BoardItemModel rows, where each category gives a header
 * row followed by rows of one or two boards. Both shapes come from the same board/list reply. The
 * readers without ByNet parse the copy stored under BOARD_LIST_CACHE and post only when nothing is
 * stored, while the ByNet readers post and overwrite that copy on success. Child boards come from
 * board/children and are never stored, and errors travel as one model filled from the reply.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.BoardCategoryModel;
import com.brasanix.forum.android.model.BoardItemModel;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ForumModel;
import com.brasanix.forum.android.service.BoardService;
import com.brasanix.forum.android.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BoardServiceImpl implements BoardService {

	/** name under which the last board list reply is kept */
	private static final String BOARD_LIST_CACHE = "board_list";

	/** category type whose boards are shown two a row */
	private static final int DOUBLE_COLUMN = 2;

	private Context context;

	public BoardServiceImpl(Context context) {
		this.context = context;
	}

	/**
	 * Never refreshes a stored copy: once one exists, new boards appear only after a ByNet call.
	 */
	public ForumModel getForumInfo() {
		JSONObject reply = getCachedBoardList();
		return reply == null ? getForumInfoByNet() : parseForumInfo(reply);
	}

	public ForumModel getForumInfoByNet() {
		return parseForumInfo(getBoardListByNet());
	}

	public List<List<BoardItemModel>> getBoardList2ByLocal() {
		JSONObject reply = getCachedBoardList();
		return reply == null ? getBoardList2ByNet() : parseBoardList2(reply);
	}

	public List<List<BoardItemModel>> getBoardList2ByNet() {
		return parseBoardList2(getBoardListByNet());
	}

	public List<BoardModel> getBoardChildList(long boardId) {
		JSONObject reply = getBoardChildren(boardId);
		List<BoardModel> list = new ArrayList<BoardModel>();
		if (!RequestHelper.isOk(reply)) {
			// A failed reply becomes a one-element list whose model carries the error, so callers
			// check the first element before treating it as a board.
			list.add(RequestHelper.fill(reply, new BoardModel()));
			return list;
		}
		JSONArray rows = reply.optJSONArray("list");
		for (int i = 0; rows != null && i < rows.length(); i++) {
			list.add(parseBoard(rows.optJSONObject(i)));
		}
		return list;
	}

	public List<List<BoardItemModel>> getBoardChildList2(long boardId) {
		JSONObject reply = getBoardChildren(boardId);
		if (!RequestHelper.isOk(reply)) {
			return errorRows(reply);
		}
		List<List<BoardItemModel>> list = new ArrayList<List<BoardItemModel>>();
		// A reply without board_category_type is laid out one board per row, as type 1.
		addBoardRows(list, reply.optJSONArray("list"), reply.optInt("board_category_type", 1));
		return list;
	}

	private JSONObject getBoardListByNet() {
		JSONObject reply = RequestHelper.post(context, "board/list", RequestHelper.params(context));
		// Only successful replies are stored, so a failure never replaces a good stored list; the
		// failed reply is still returned for its error.
		if (RequestHelper.isOk(reply)) {
			SharedPreferencesDB.getInstance(context).setReplyCache(BOARD_LIST_CACHE, reply.toString());
		}
		return reply;
	}

	/** The board list reply stored last, or null when there is none. */
	private JSONObject getCachedBoardList() {
		String json = SharedPreferencesDB.getInstance(context).getReplyCache(BOARD_LIST_CACHE);
		// Empty or missing stored text gives null, which makes getForumInfo and
		// getBoardList2ByLocal fetch instead.
		return StringUtil.isEmpty(json) ? null : RequestHelper.toJson(json);
	}

	private JSONObject getBoardChildren(long boardId) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("boardId", String.valueOf(boardId));
		return RequestHelper.post(context, "board/children", params);
	}

	/** The forum's categories; null for a forum without any (the screen's "no board"). */
	private ForumModel parseForumInfo(JSONObject reply) {
		ForumModel forumModel = RequestHelper.fill(reply, new ForumModel());
		List<BoardCategoryModel> categoryList = new ArrayList<BoardCategoryModel>();
		JSONArray rows = reply.optJSONArray("list");
		// A failed reply is not turned into null: it falls through and returns the ForumModel
		// carrying the error, with whatever categories its list holds.
		if (RequestHelper.isOk(reply) && (rows == null || rows.length() == 0)) {
			return null;
		}
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			BoardCategoryModel category = new BoardCategoryModel();
			category.setBoardCategoryId(row.optLong("board_category_id"));
			category.setBoardCategoryName(row.optString("board_category_name"));
			category.setBoardCategoryType(row.optInt("board_category_type", 1));
			JSONArray boards = row.optJSONArray("board_list");
			List<BoardModel> boardList = new ArrayList<BoardModel>();
			for (int j = 0; boards != null && j < boards.length(); j++) {
				BoardModel board = parseBoard(boards.optJSONObject(j));
				// Example for a type 2 category with boards A, B and C: j=0 opens a row model
				// named by A's id and adds A, j=1 adds B to it, and j=2 opens a second row for C,
				// giving two entries for three boards.
				if (category.getBoardCategoryType() == DOUBLE_COLUMN) {
					// two boards a row: the row model holds them, the first one's id names it
					if (j % 2 == 0) {
						BoardModel line = new BoardModel();
						line.setBoardId(board.getBoardId());
						boardList.add(line);
					}
					// The row to fill is always the last one in boardList, because every even j
					// opens a new row before the odd j that follows it.
					boardList.get(boardList.size() - 1).getBoards().add(board);
				} else {
					boardList.add(board);
				}
			}
			category.setBoardList(boardList);
			categoryList.add(category);
		}
		forumModel.setBoardCategoryList(categoryList);
		return forumModel;
	}

	private List<List<BoardItemModel>> parseBoardList2(JSONObject reply) {
		if (!RequestHelper.isOk(reply)) {
			return errorRows(reply);
		}
		List<List<BoardItemModel>> list = new ArrayList<List<BoardItemModel>>();
		JSONArray rows = reply.optJSONArray("list");
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			int categoryType = row.optInt("board_category_type", 1);
			BoardItemModel category = new BoardItemModel();
			category.setCategory(true);
			category.setCategoryType(categoryType);
			category.setBoardId(row.optLong("board_category_id"));
			category.setBoardName(row.optString("board_category_name"));
			// The category itself becomes a row of its own, flagged by setCategory(true), so it
			// can be told apart from the board rows.
			List<BoardItemModel> header = new ArrayList<BoardItemModel>();
			header.add(category);
			list.add(header);
			addBoardRows(list, row.optJSONArray("board_list"), categoryType);
		}
		return list;
	}

	/** Adds the boards as rows of one (type 1) or two (type 2) boards, the last row marked. */
	private void addBoardRows(List<List<BoardItemModel>> list, JSONArray boards, int categoryType) {
		List<BoardItemModel> line = null;
		for (int i = 0; boards != null && i < boards.length(); i++) {
			// A new row starts for the first board, for every board outside type 2, and in type 2
			// once the current row holds two. For example, five type 2 boards give [b0,b1],
			// [b2,b3], [b4].
			if (line == null || categoryType != DOUBLE_COLUMN || line.size() == 2) {
				line = new ArrayList<BoardItemModel>();
				list.add(line);
			}
			line.add(parseBoardItem(boards.optJSONObject(i), categoryType));
		}
		// Only the first item of the final row is marked; a category with no boards adds no rows
		// and marks nothing.
		if (line != null) {
			line.get(0).setLastModel(true);
		}
	}

	/**
	 * The same error shape as getBoardChildList: one row holding one item filled from the reply.
	 */
	private List<List<BoardItemModel>> errorRows(JSONObject reply) {
		List<BoardItemModel> line = new ArrayList<BoardItemModel>();
		line.add(RequestHelper.fill(reply, new BoardItemModel()));
		List<List<BoardItemModel>> list = new ArrayList<List<BoardItemModel>>();
		list.add(line);
		return list;
	}

	/**
	 * Maps the fields both shapes share; parseBoardItem also reads topic_total_num and stamps the
	 * category type.
	 */
	private BoardModel parseBoard(JSONObject row) {
		BoardModel board = new BoardModel();
		board.setBoardId(row.optLong("board_id"));
		board.setBoardName(row.optString("board_name"));
		board.setBoardImg(row.optString("board_img"));
		board.setBoardChild(row.optInt("board_child"));
		board.setBoardContent(row.optInt("board_content"));
		board.setPostsTotalNum(row.optInt("posts_total_num"));
		board.setTodayPostsNum(row.optInt("today_posts_num"));
		board.setLastPostsDate(row.optLong("last_posts_date"));
		return board;
	}

	private BoardItemModel parseBoardItem(JSONObject row, int categoryType) {
		BoardItemModel board = new BoardItemModel();
		board.setCategoryType(categoryType);
		board.setBoardId(row.optLong("board_id"));
		board.setBoardName(row.optString("board_name"));
		board.setBoardImg(row.optString("board_img"));
		board.setBoardChild(row.optInt("board_child"));
		board.setBoardCotent(row.optInt("board_content"));
		board.setTopicTotalNum(row.optInt("topic_total_num"));
		board.setPostsTotalNum(row.optInt("posts_total_num"));
		board.setTdPostsNum(row.optInt("today_posts_num"));
		board.setLastPostsDate(row.optLong("last_posts_date"));
		return board;
	}
}
