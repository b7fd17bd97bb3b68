/*
 * Reads the server's topic, classification and announcement JSON into the models the screens use.
 * topicList checks the reply's status first, maps each row through topic and readTopic, and then
 * copies the reply's status and paging onto the first model only. readClassification and anno read
 * the extra data a caller attaches next to the rows, and contentList reads the content blocks of
 * an announcement. Missing keys become 0, -1 or empty strings rather than errors.
 */
package com.brasanix.forum.android.service.impl;

import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.ClassficationTopModel;
import com.brasanix.forum.android.model.ClassficationTypeModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.model.TopicModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the topic list replies of the server into the lists the screens read: the rows as
 * TopicModels, the paging fields and the error on the first row, a failed reply as one row that
 * carries only its error.
 */
class TopicListHelper {

	/**
	 * The rows of a list reply. A failed reply gives one model holding the error; an empty one
	 * gives an empty list, or with keepEmptyRow one model holding the paging fields (and what else
	 * the caller copies onto the first row).
	 */
	static List<TopicModel> topicList(JSONObject reply, boolean keepEmptyRow) {
		List<TopicModel> list = new ArrayList<TopicModel>();
		// Checked first, so a failed reply's list is never read; its one model carries only rs and
		// errcode.
		if (!RequestHelper.isOk(reply)) {
			list.add(RequestHelper.fill(reply, new TopicModel()));
			return list;
		}
		JSONArray rows = reply.optJSONArray("list");
		for (int i = 0; rows != null && i < rows.length(); i++) {
			list.add(topic(rows.optJSONObject(i)));
		}
		// This placeholder gives callers a first row to hang the paging and board data on when a
		// page has no topics.
		if (list.isEmpty() && keepEmptyRow) {
			list.add(new TopicModel());
		}
		// Only the first row gets rs, error code, has_next and total_num, so callers read the page
		// state there.
		if (!list.isEmpty()) {
			RequestHelper.fill(reply, list.get(0));
		}
		return list;
	}

	/** One row of a topic, portal, picture or nearby list. */
	static TopicModel topic(JSONObject row) {
		TopicModel model = new TopicModel();
		readTopic(row, model);
		return model;
	}

	/**
	 * Fills a model the caller already holds; absent keys give 0 for numbers and an empty string
	 * for text.
	 */
	static void readTopic(JSONObject row, TopicModel model) {
		model.setTopicId(row.optLong("topic_id"));
		model.setBoardId(row.optLong("board_id"));
		model.setBoardName(row.optString("board_name"));
		model.setTitle(row.optString("title"));
		model.setContent(row.optString("content"));
		model.setUserId(row.optLong("user_id"));
		model.setUserNickName(row.optString("user_nick_name"));
		model.setIcon(row.optString("icon"));
		model.setType(row.optInt("type"));
		model.setEssence(row.optInt("essence"));
		model.setTop(row.optInt("top"));
		model.setHot(row.optInt("hot"));
		model.setStatus(row.optInt("status"));
		model.setIsFavor(row.optInt("is_favor"));
		model.setReplieCount(row.optInt("replies"));
		model.setHitCount(row.optInt("hits"));
		model.setCreateDate(row.optLong("create_date"));
		model.setLastReplyDate(row.optLong("last_reply_date"));
		model.setLocation(row.optString("location"));
		// -1 marks a row without a distance, so 0 stays a real distance.
		model.setDistance(row.optInt("distance", -1));
		// base_url and pic_path stay separate here, whereas the user's topic rows in
		// UserServiceImpl join them.
		model.setBaseUrl(row.optString("base_url"));
		model.setPicPath(row.optString("pic_path"));
		// Only has_img equal to 1 counts as true.
		model.setHasImg(row.optInt("has_img") == 1);
		model.setArticleId(row.optLong("article_id"));
		model.setTopiSubject(row.optString("topi_subject"));
	}

	/** The publish menu and topic types of a board, as the first row carries them. */
	static void readClassification(JSONObject reply, TopicModel first) {
		List<ClassficationTopModel> tops = new ArrayList<ClassficationTopModel>();
		JSONArray rows = reply.optJSONArray("class_top");
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			ClassficationTopModel top = new ClassficationTopModel();
			top.setTitle(row.optString("title"));
			top.setType(row.optString("type"));
			top.setActionId(row.optInt("action_id"));
			tops.add(top);
		}
		List<ClassficationTypeModel> types = new ArrayList<ClassficationTypeModel>();
		rows = reply.optJSONArray("class_type");
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			ClassficationTypeModel type = new ClassficationTypeModel();
			type.setClassficationTypeId(row.optInt("classfication_type_id"));
			type.setClassficationTypeName(row.optString("classfication_type_name"));
			types.add(type);
		}
		// Both lists are set even when class_top or class_type is missing, so the first row gets
		// empty lists rather than null.
		first.setClassficationTopModelList(tops);
		first.setClassficationTypeModleList(types);
		first.setIsOnlyTopicType(reply.optInt("is_only_topic_type"));
	}

	/** An announcement, as a row of a board's list or as the announcement screen shows it. */
	static AnnoModel anno(JSONObject row) {
		AnnoModel model = new AnnoModel();
		model.setAnnoId(row.optLong("anno_id"));
		model.setBoardId(row.optLong("board_id"));
		model.setTitle(row.optString("title"));
		model.setAuthor(row.optString("author"));
		model.setIcon(row.optString("icon"));
		model.setAnnoStartDate(row.optLong("anno_start_date"));
		model.setHitCount(row.optInt("hits"));
		// A missing content array gives an empty list through contentList.
		model.setTopicContentList(contentList(row.optJSONArray("content")));
		return model;
	}

	/** The content blocks of a reply. */
	static List<TopicContentModel> contentList(JSONArray blocks) {
		List<TopicContentModel> list = new ArrayList<TopicContentModel>();
		// A null array gives an empty list; each block keeps the server's strings, and missing
		// ones become empty.
		for (int i = 0; blocks != null && i < blocks.length(); i++) {
			JSONObject block = blocks.optJSONObject(i);
			TopicContentModel model = new TopicContentModel();
			model.setType(block.optInt("type"));
			model.setInfor(block.optString("infor"));
			model.setOriginalInfo(block.optString("original_info"));
			model.setBaseUrl(block.optString("base_url"));
			model.setAid(block.optInt("aid"));
			model.setDownLoadUrl(block.optString("down_load_url"));
			model.setDesc(block.optString("desc"));
			list.add(model);
		}
		return list;
	}
}
