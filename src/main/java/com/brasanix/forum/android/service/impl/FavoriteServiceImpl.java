/*
 * Adds, removes and lists favorite topics through the favorite/add, favorite/delete and
 * favorite/list requests. Add and delete post the same topic and board parameters and return the
 * reply's error code. The list is parsed by TopicListHelper like the other topic lists, with the
 * page and page size passed through unchanged.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.FavoriteService;

import java.util.List;
import java.util.Map;

public class FavoriteServiceImpl implements FavoriteService {

	private Context context;

	public FavoriteServiceImpl(Context context) {
		this.context = context;
	}

	public String addFavoriteTopic(long topicId, long boardId) {
		return RequestHelper.getErrorCode(RequestHelper.post(context, "favorite/add",
				getTopicParams(topicId, boardId)));
	}

	public String delFavoriteTopic(long topicId, long boardId) {
		return RequestHelper.getErrorCode(RequestHelper.post(context, "favorite/delete",
				getTopicParams(topicId, boardId)));
	}

	public List<TopicModel> getUserFavoriteList(int page, int pageSize) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("page", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		return TopicListHelper.topicList(RequestHelper.post(context, "favorite/list", params), false);
	}

	/**
	 * Shared by add and delete, so both identify the topic the same way.
	 */
	private Map<String, String> getTopicParams(long topicId, long boardId) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("topicId", String.valueOf(topicId));
		params.put("boardId", String.valueOf(boardId));
		return params;
	}
}
