package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.TopicModel;

import java.util.List;

/**
 * The signed-in user's favourite topics.
 */
public interface FavoriteService {

	/** null when the topic became a favourite, else the error code */
	String addFavoriteTopic(long topicId, long boardId);

	/** null when the topic is no favourite any more, else the error code */
	String delFavoriteTopic(long topicId, long boardId);

	/** one page of the favourite topics, paging fields and error on the first row */
	List<TopicModel> getUserFavoriteList(int page, int pageSize);
}
