/*
 * Serializable bundle passed as an intent extra between plaza screens. PlazaSearchActivity reads
 * it under PlazaOldActivity.INTENT_PLAZA_MODEL.
 */
package com.brasanix.plaza.android.ui.activity;

import com.brasanix.plaza.android.service.model.PlazaAppModel;

import java.io.Serializable;
import java.util.List;

/**
 * What the plaza screen is opened with: the forum, the login user, the title, the tiles the app
 * adds ahead of the fetched ones and the search modes offered (none hides the search bar).
 */
public class IntentPlazaModel implements Serializable {

	private static final long serialVersionUID = -6652790316270949513L;

	private long forumId;

	private String forumKey;

	private long userId;

	private String title;

	/**
	 * Serializes only if the List implementation stored here is itself serializable.
	 */
	private List<PlazaAppModel> plazaAppModels;

	/**
	 * Search mode values, each of which is also an index into the mc_plaza_search_channel names.
	 * PlazaSearchActivity takes element 0 as its starting mode, so the array needs at least one
	 * entry when the search screen opens.
	 */
	private int[] searchTypes;

	public long getForumId() {
		return forumId;
	}

	public void setForumId(long forumId) {
		this.forumId = forumId;
	}

	/**
	 * Sent with every search and URL-encoded into plaza links.
	 */
	public String getForumKey() {
		return forumKey;
	}

	public void setForumKey(String forumKey) {
		this.forumKey = forumKey;
	}

	/**
	 * Sent as the userId parameter of searches and links.
	 */
	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<PlazaAppModel> getPlazaAppModels() {
		return plazaAppModels;
	}

	public void setPlazaAppModels(List<PlazaAppModel> plazaAppModels) {
		this.plazaAppModels = plazaAppModels;
	}

	public int[] getSearchTypes() {
		return searchTypes;
	}

	public void setSearchTypes(int[] searchTypes) {
		this.searchTypes = searchTypes;
	}
}
