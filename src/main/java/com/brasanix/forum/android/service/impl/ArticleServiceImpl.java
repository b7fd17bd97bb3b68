/*
 * Fetches one page of an article from article/detail and maps the reply onto an ArticleModel:
 * title, summary, board name, formatted creation time, the content as parsed blocks and as raw
 * JSON, the page count and whether it has pictures.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.model.ArticleModel;
import com.brasanix.forum.android.service.ArticleService;
import com.brasanix.forum.android.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class ArticleServiceImpl implements ArticleService {

	private Context context;

	public ArticleServiceImpl(Context context) {
		this.context = context;
	}

	public ArticleModel getArticInfo(long aid, long page) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("aid", String.valueOf(aid));
		params.put("page", String.valueOf(page));
		JSONObject reply = RequestHelper.post(context, "article/detail", params);
		if (!RequestHelper.isOk(reply)) {
			// Any failed reply yields null, so the caller gets no error code, unlike the board
			// calls, which return a model carrying the error.
			return null;
		}
		JSONArray content = reply.optJSONArray("content");
		ArticleModel model = new ArticleModel();
		model.setTitle(reply.optString("title"));
		model.setSummary(reply.optString("summary"));
		model.setBoardName(reply.optString("board_name"));
		model.setCreateTime(DateUtil.getFormatTime(reply.optLong("create_date")));
		model.setContentList(TopicListHelper.contentList(content));
		// A missing content array is stored as "[]", so contentJson always holds JSON array text.
		model.setContentJson(content == null ? "[]" : content.toString());
		model.setPageCount(reply.optInt("page_count"));
		model.setHasImg(reply.optInt("has_img") == 1);
		return model;
	}
}
