/*
 * Posts one page of a plaza search and maps the reply's LIST array into SearchModel objects. The
 * caller's arguments go out as strings, together with fixed platform, SDK version and page size
 * values. Each row field is read with an opt getter, so a missing field becomes 0 or an empty
 * string instead of failing. The host is chosen on every call, so a later change to
 * PlazaConfig.BASE_SEARCH_REQUEST_URL applies to the next search.
 */
package com.brasanix.plaza.android.service.impl;

import android.content.Context;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.service.impl.RequestHelper;
import com.brasanix.plaza.android.api.constant.SearchApiConstant;
import com.brasanix.plaza.android.service.SearchService;
import com.brasanix.plaza.android.service.model.SearchModel;
import com.brasanix.plaza.android.ui.activity.constant.PlazaConstant;
import com.brasanix.plaza.android.ui.activity.delegate.PlazaConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The plaza search, on PlazaConfig.BASE_SEARCH_REQUEST_URL when the app set one, else on the host
 * named by the string resource mc_plaza_base_request_url.
 */
public class SearchServiceImpl implements SearchService, SearchApiConstant {

	private Context context;

	public SearchServiceImpl(Context context) {
		this.context = context;
	}

	/**
	 * An empty list when nothing matched or the host could not be reached.
	 */
	public List<SearchModel> getSearchList(int searchMode, String keyword, long userId,
			int baikeType, int currentPage, String forumKey, int isPost, int isPicture) {
		// Starts from RequestHelper's common parameters. The search parameters are added on top
		// and replace any common entry of the same name.
		Map<String, String> params = RequestHelper.params(context);
		params.put(PARAM_SEARCH_MODE, String.valueOf(searchMode));
		params.put(PARAM_KEY_WORD, keyword);
		params.put(PARAM_USER_ID, String.valueOf(userId));
		params.put(PARAM_BAIKE_TYPE, String.valueOf(baikeType));
		params.put(PARAM_FORUM_KEY, forumKey);
		params.put(PLAT_TYPE, PLAT_TYPE_VALUE);
		params.put(SDK_VERSION, SDK_VERSION_VALUE);
		params.put(PAGE, String.valueOf(currentPage));
		// The page size is fixed here and not taken from the caller. currentPage counts from 1, as
		// PlazaSearchActivity uses it.
		params.put(PAGE_SIZE, String.valueOf(PlazaConstant.DEFAULT_PAGE_SIZE));
		// isPost and isPicture are sent as given; PlazaSearchActivity passes 1 and 0.
		params.put("isPost", String.valueOf(isPost));
		params.put("isPicture", String.valueOf(isPicture));
		// Only a null BASE_SEARCH_REQUEST_URL falls back to the resource; an empty but non-null
		// value is used as it is.
		String base = PlazaConfig.BASE_SEARCH_REQUEST_URL != null ? PlazaConfig.BASE_SEARCH_REQUEST_URL
				: MCResource.getInstance(context).getString("mc_plaza_base_request_url");
		JSONObject reply = RequestHelper.postUrl(base + "search", params);
		List<SearchModel> results = new ArrayList<SearchModel>();
		JSONArray list = reply.optJSONArray(LIST);
		// A reply that lacks LIST gives the empty list, the same result as no matches.
		if (list == null) {
			return results;
		}
		for (int i = 0; i < list.length(); i++) {
			JSONObject row = list.optJSONObject(i);
			SearchModel model = new SearchModel();
			model.setTopicId(row.optLong(TOPIC_ID));
			model.setBoardId(row.optLong(BOARD_ID));
			model.setForumId(row.optLong(FORUM_ID));
			model.setUserId(row.optLong(USER_ID));
			model.setBaikeType(row.optInt(BAIKE_TYPE));
			model.setTitle(row.optString(TITLE));
			model.setUserNickName(row.optString(USER_NICK_NAME));
			model.setSummary(row.optString(SUMMARY));
			model.setPicPath(row.optString(PIC_PATH));
			model.setLastReplyDate(row.optLong(LAST_REPLY_DATE));
			// These two come from the reply, not the row, so every result repeats the values of
			// its page.
			model.setHasNext(reply.optInt(HAS_NEXT));
			model.setTotalNum(reply.optInt(TOTAL_NUM));
			results.add(model);
		}
		return results;
	}
}
