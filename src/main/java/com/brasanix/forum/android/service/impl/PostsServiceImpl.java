/*
 * Turns forum requests into models: topic lists, search, notices, portal modules, photos, topic
 * details with replies, polls, permissions, publishing and uploads. Every request is sent through
 * RequestHelper on top of the base parameters from RequestHelper.params. List parsers put the
 * reply-level fields that RequestHelper.fill sets on the first row, and on failure return a
 * one-row list holding only those fields. Some first pages are stored whole in the
 * SharedPreferencesDB reply cache by storeFirstPage and read back by getCachedReply when a caller
 * asks for local data. Publishing calls share getPublishParams, and the create*Json methods build
 * the content block arrays those calls send.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ActivityTopicModel;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.ManagePanelModel;
import com.brasanix.forum.android.model.PollItemModel;
import com.brasanix.forum.android.model.PollTopicModel;
import com.brasanix.forum.android.model.PortalModel;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.model.SettingModel;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.model.UserInfoPermModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class PostsServiceImpl implements PostsService {

	private Context context;

	public PostsServiceImpl(Context context) {
		this.context = context;
	}

	// ---- lists, search, notices, portal, photos, announcements

	/** orders of topic/list (the callers also ask for "top") */
	private static final String SORT_ALL = "all";
	private static final String SORT_NEW = "new";
	private static final String SORT_ESSENCE = "essence";

	/** names under which the first pages of the cached lists are kept */
	private static final String NEW_TOPIC_CACHE = "topic_new_";
	private static final String ESSENCE_TOPIC_CACHE = "topic_essence_";
	/**
	 * The surround and portal-module entries have fixed names, not one per board or module, so
	 * each new good first page replaces the last one.
	 */
	private static final String SURROUND_TOPIC_CACHE = "topic_surround";
	private static final String PORTAL_MODULE_CACHE = "portal_modules";
	private static final String PORTAL_LIST_CACHE = "portal_list_";

	/**
	 * The unsorted board list is never cached, and on every page that sends announcements they are
	 * placed ahead of the topics.
	 */
	public List<TopicModel> getBoardTopicList(long boardId, int page, int pageSize) {
		JSONObject reply = getTopicListReply(boardId, page, pageSize, SORT_ALL, null);
		List<TopicModel> list = getBoardTopics(reply);
		JSONArray annos = reply.optJSONArray("anno_list");
		// The list.get(0) below relies on getBoardTopics always returning a first row; an empty or
		// missing anno_list leaves the list as parsed.
		if (RequestHelper.isOk(reply) && annos != null && annos.length() > 0) {
			// the announcements go first; the paging fields and the menu move to the new first row
			TopicModel first = list.get(0);
			List<TopicModel> rows = new ArrayList<TopicModel>();
			for (int i = 0; i < annos.length(); i++) {
				rows.add(TopicListHelper.anno(annos.optJSONObject(i)));
			}
			// A first row without a positive topic id is the empty-list row from getBoardTopics,
			// so it is dropped. Two announcements with topics [t1, t2] give [a1, a2, t1, t2],
			// while two announcements and no topics give [a1, a2].
			if (first.getTopicId() > 0) {
				rows.addAll(list);
			}
			RequestHelper.fill(reply, rows.get(0));
			TopicListHelper.readClassification(reply, rows.get(0));
			list = rows;
		}
		return list;
	}

	/**
	 * Same request with a caller-chosen order, but with no announcements and no cache.
	 */
	public List<TopicModel> getBoardTopicList(long boardId, int page, int pageSize, String sortby) {
		return getBoardTopics(getTopicListReply(boardId, page, pageSize, sortby, null));
	}

	public List<TopicModel> getPostTimeTopicList(long boardId, int page, int pageSize, boolean isLocal) {
		// The cached entry is read whatever page is asked, so a local call always yields the
		// stored first page. A network call stores only page 1.
		JSONObject reply = isLocal ? getCachedReply(NEW_TOPIC_CACHE + boardId) : null;
		if (reply == null) {
			reply = getTopicListReply(boardId, page, pageSize, SORT_NEW, NEW_TOPIC_CACHE + boardId);
		}
		// Board 0 is parsed without the guaranteed first row and without the classification menu
		// that getBoardTopics adds.
		return boardId == 0 ? TopicListHelper.topicList(reply, false) : getBoardTopics(reply);
	}

	public List<TopicModel> getEssenceTopicList(long boardId, int page, int pageSize) {
		// This form always asks the network.
		return getEssenceTopicList(boardId, page, pageSize, false);
	}

	public List<TopicModel> getEssenceTopicList(long boardId, int page, int pageSize, boolean isLocal) {
		JSONObject reply = isLocal ? getCachedReply(ESSENCE_TOPIC_CACHE + boardId) : null;
		if (reply == null) {
			reply = getTopicListReply(boardId, page, pageSize, SORT_ESSENCE, ESSENCE_TOPIC_CACHE + boardId);
		}
		return boardId == 0 ? TopicListHelper.topicList(reply, false) : getBoardTopics(reply);
	}

	public List<TopicModel> getLocalSurroudTopic() {
		JSONObject reply = getCachedReply(SURROUND_TOPIC_CACHE);
		// Null, not an empty list, tells the caller that nothing is stored yet.
		return reply == null ? null : TopicListHelper.topicList(reply, false);
	}

	public List<TopicModel> getNetSurroudTopic(double longitude, double latitude, int radius, int page,
			int pageSize) {
		Map<String, String> params = getPageParams(page, pageSize);
		params.put("longitude", String.valueOf(longitude));
		params.put("latitude", String.valueOf(latitude));
		params.put("radius", String.valueOf(radius));
		JSONObject reply = RequestHelper.post(context, "topic/surround", params);
		// The cache name does not include the coordinates or the radius, so the stored page comes
		// from whichever position last fetched page 1.
		storeFirstPage(reply, page, SURROUND_TOPIC_CACHE);
		return TopicListHelper.topicList(reply, false);
	}

	public List<TopicModel> searchTopicList(long userId, long boardId, String keyword, int page,
			int pageSize) {
		Map<String, String> params = getPageParams(page, pageSize);
		params.put("boardId", String.valueOf(boardId));
		params.put("keyword", keyword);
		return TopicListHelper.topicList(RequestHelper.post(context, "topic/search", params), false);
	}

	public List<TopicModel> getUserTopicList(long userId, int page, int pageSize) {
		Map<String, String> params = getPageParams(page, pageSize);
		params.put("userId", String.valueOf(userId));
		return TopicListHelper.topicList(RequestHelper.post(context, "topic/user", params), false);
	}

	public List<TopicModel> getUserReplyList(long userId, int page, int pageSize) {
		Map<String, String> params = getPageParams(page, pageSize);
		params.put("userId", String.valueOf(userId));
		return TopicListHelper.topicList(RequestHelper.post(context, "topic/replied", params), false);
	}

	/**
	 * Asks for notices of type "at"; getPostsNoticeList asks for type "reply" through the same
	 * request.
	 */
	public List<PostsNoticeModel> getAtPostsNoticeList(int page, int pageSize) {
		return getNoticeList("at", page, pageSize);
	}

	public List<PostsNoticeModel> getPostsNoticeList(long userId, int page, int pageSize) {
		return getNoticeList("reply", page, pageSize);
	}

	public List<PortalModel> getModuleList() {
		JSONObject reply = getCachedReply(PORTAL_MODULE_CACHE);
		// Reads the cache first, with no expiry here; only getModuleListByNet refreshes the stored
		// modules.
		return reply == null ? getModuleListByNet() : parseModuleList(reply);
	}

	public List<PortalModel> getModuleListByNet() {
		JSONObject reply = RequestHelper.post(context, "portal/modules", RequestHelper.params(context));
		// Page 1 is passed so that any OK reply is stored.
		storeFirstPage(reply, 1, PORTAL_MODULE_CACHE);
		return parseModuleList(reply);
	}

	public List<TopicModel> getPortalRecommTopicList(int page, int pageSize, boolean isLocal, long moduleId) {
		String cacheName = PORTAL_LIST_CACHE + moduleId;
		// Unlike the post-time and essence lists, the cache is used only for page 1, so a local
		// call for page 2 goes to the network.
		JSONObject reply = isLocal && page == 1 ? getCachedReply(cacheName) : null;
		if (reply == null) {
			Map<String, String> params = getPageParams(page, pageSize);
			params.put("moduleId", String.valueOf(moduleId));
			reply = RequestHelper.post(context, "portal/list", params);
			storeFirstPage(reply, page, cacheName);
		}
		JSONArray recomm = reply.optJSONArray("recomm_list");
		boolean hasRecomm = page == 1 && recomm != null && recomm.length() > 0;
		// with pictures but no rows, the first row carries just the pictures (it has no title)
		List<TopicModel> list = TopicListHelper.topicList(reply, hasRecomm);
		// Recommended rows are attached only to the first row of page 1, and only when the reply
		// is OK and the list has a row to hold them.
		if (RequestHelper.isOk(reply) && page == 1 && !list.isEmpty()) {
			List<TopicModel> recommList = new ArrayList<TopicModel>();
			for (int i = 0; recomm != null && i < recomm.length(); i++) {
				JSONObject row = recomm.optJSONObject(i);
				// Each recommended row is parsed as a topic, then given its source and picture
				// fields.
				TopicModel model = TopicListHelper.topic(row);
				model.setSourceType(row.optString("source_type"));
				model.setSourceId(row.optLong("source_id"));
				model.setThumbnailUrl(row.optString("thumbnail_url"));
				model.setPicToPath(row.optString("pic_to_path"));
				recommList.add(model);
			}
			list.get(0).setPortalRecommList(recommList);
		}
		return list;
	}

	public List<TopicModel> getPhotoList(long userId, String type, long aid, int page, int pageSize) {
		Map<String, String> params = getPageParams(page, pageSize);
		params.put("userId", String.valueOf(userId));
		params.put("type", type);
		params.put("albumId", String.valueOf(aid));
		// Album pictures come back in the topic list shape and are parsed as topics.
		return TopicListHelper.topicList(RequestHelper.post(context, "album/list", params), false);
	}

	public AnnoModel getAnnoDetail(long boardId, long announceId) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("boardId", String.valueOf(boardId));
		params.put("announceId", String.valueOf(announceId));
		JSONObject reply = RequestHelper.post(context, "announce/detail", params);
		// A failed reply yields an empty AnnoModel that still carries the reply's fields from
		// fill.
		AnnoModel model = RequestHelper.isOk(reply) ? TopicListHelper.anno(reply) : new AnnoModel();
		return RequestHelper.fill(reply, model);
	}

	/** A topic/list reply; the first page is stored under cacheName unless that is null. */
	private JSONObject getTopicListReply(long boardId, int page, int pageSize, String sortby,
			String cacheName) {
		Map<String, String> params = getPageParams(page, pageSize);
		params.put("boardId", String.valueOf(boardId));
		params.put("sortby", sortby);
		JSONObject reply = RequestHelper.post(context, "topic/list", params);
		// The unsorted and caller-sorted board lists pass null, so their pages are never stored.
		if (cacheName != null) {
			storeFirstPage(reply, page, cacheName);
		}
		return reply;
	}

	/** A board's list: even when empty, a first row carries the paging fields and the menu. */
	private List<TopicModel> getBoardTopics(JSONObject reply) {
		List<TopicModel> list = TopicListHelper.topicList(reply, true);
		if (RequestHelper.isOk(reply)) {
			// The classification menu is read only from an OK reply.
			TopicListHelper.readClassification(reply, list.get(0));
		}
		return list;
	}

	private List<PostsNoticeModel> getNoticeList(String type, int page, int pageSize) {
		Map<String, String> params = getPageParams(page, pageSize);
		params.put("type", type);
		JSONObject reply = RequestHelper.post(context, "notice/list", params);
		List<PostsNoticeModel> list = new ArrayList<PostsNoticeModel>();
		// A failure comes back as a one-row list holding only the reply's fields.
		if (!RequestHelper.isOk(reply)) {
			list.add(RequestHelper.fill(reply, new PostsNoticeModel()));
			return list;
		}
		JSONArray rows = reply.optJSONArray("list");
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			PostsNoticeModel model = new PostsNoticeModel();
			model.setReplyRemindId(row.optLong("reply_remind_id"));
			model.setReplyPostsId(row.optLong("reply_posts_id"));
			model.setTopicId(row.optLong("topic_id"));
			model.setBoardId(row.optLong("board_id"));
			model.setBoardName(row.optString("board_name"));
			model.setUserId(row.optLong("user_id"));
			model.setIcon(row.optString("icon"));
			model.setReplyNickName(row.optString("reply_nick_name"));
			model.setReplyDate(row.optString("reply_date"));
			model.setReplyContent(row.optString("reply_content"));
			model.setReplyUrl(row.optString("reply_url"));
			model.setTopicContent(row.optString("topic_content"));
			model.setTopicUrl(row.optString("topic_url"));
			list.add(model);
		}
		// An OK reply with no rows gives an empty list, so no row carries the reply's fields.
		if (!list.isEmpty()) {
			RequestHelper.fill(reply, list.get(0));
		}
		return list;
	}

	private List<PortalModel> parseModuleList(JSONObject reply) {
		List<PortalModel> list = new ArrayList<PortalModel>();
		// Same shape as getNoticeList: one error row on failure, and an empty list for an OK reply
		// with no modules.
		if (!RequestHelper.isOk(reply)) {
			list.add(RequestHelper.fill(reply, new PortalModel()));
			return list;
		}
		JSONArray rows = reply.optJSONArray("list");
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			PortalModel model = new PortalModel();
			model.setModuleId(row.optLong("module_id"));
			model.setModuleName(row.optString("module_name"));
			list.add(model);
		}
		if (!list.isEmpty()) {
			RequestHelper.fill(reply, list.get(0));
		}
		return list;
	}

	private Map<String, String> getPageParams(int page, int pageSize) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("page", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		return params;
	}

	/** The reply stored under the name, or null when there is none. */
	private JSONObject getCachedReply(String name) {
		String json = SharedPreferencesDB.getInstance(context).getReplyCache(name);
		// An empty stored string counts as absent, so callers fall back to the network.
		return StringUtil.isEmpty(json) ? null : RequestHelper.toJson(json);
	}

	/** Keeps a good first page for the cached calls. */
	private void storeFirstPage(JSONObject reply, int page, String name) {
		// Later pages and failed replies never overwrite a stored first page.
		if (page == 1 && RequestHelper.isOk(reply)) {
			SharedPreferencesDB.getInstance(context).setReplyCache(name, reply.toString());
		}
	}

	// ---- posts of a topic, replies, publishing, polls, permissions, uploads

	public List<PostsModel> getPosts(long boardId, long topicId, int page, int pageSize, long authorId) {
		// Asks for posts oldest first; getPostsByDesc sends "desc" with the same fields.
		return getPostsList(boardId, topicId, page, pageSize, authorId, "asc");
	}

	public List<PostsModel> getPostsByDesc(long boardId, long topicId, int page, int pageSize,
			long authorId) {
		return getPostsList(boardId, topicId, page, pageSize, authorId, "desc");
	}

	public List<PostsModel> getUserPosts(long boardId, long topicId, long authorId, int page,
			int pageSize) {
		// Same request as getPosts, but authorId comes before page and pageSize in the argument
		// order.
		return getPostsList(boardId, topicId, page, pageSize, authorId, "asc");
	}

	public BaseModel replyTopic(long boardId, long topicId, String rContent, String rTitle,
			long toReplyId, boolean isQuote, long pageFrom, double longitude, double latitude,
			String locationStr, int requireLocation, String aid, SettingModel settingModel) {
		Map<String, String> params = getPublishParams(boardId, rContent, longitude, latitude,
				locationStr, requireLocation, aid, settingModel);
		params.put("topicId", String.valueOf(topicId));
		params.put("title", rTitle);
		params.put("toReplyId", String.valueOf(toReplyId));
		// The quote flag is sent as "true" or "false".
		params.put("isQuote", String.valueOf(isQuote));
		JSONObject reply = RequestHelper.post(context, "posts/reply", params);
		return RequestHelper.fill(reply, new BaseModel());
	}

	public String deleteOrUpdateReply(long boardId, long replyId, String content, int type,
			long topicId, String aid, String updateAid, String quoteContent) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("boardId", String.valueOf(boardId));
		params.put("topicId", String.valueOf(topicId));
		params.put("replyId", String.valueOf(replyId));
		// Type 1 deletes using the ids alone; any other type updates, and also sends the new
		// content, the attachment ids and the quote.
		if (type == 1) {
			return RequestHelper.getErrorCode(RequestHelper.post(context, "posts/reply_delete", params));
		}
		params.put("content", content);
		params.put("aid", aid);
		params.put("updateAid", updateAid);
		params.put("quoteContent", quoteContent == null ? "" : quoteContent);
		return RequestHelper.getErrorCode(RequestHelper.post(context, "posts/reply_update", params));
	}

	public String deleteOrUpdateTopic(long boardId, long topicId, int typeId, String title,
			String content, int type, String aid, String updateAid) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("boardId", String.valueOf(boardId));
		params.put("topicId", String.valueOf(topicId));
		// Type 1 deletes; any other value updates the title, content, topic type and attachment
		// ids.
		if (type == 1) {
			return RequestHelper.getErrorCode(RequestHelper.post(context, "posts/topic_delete", params));
		}
		params.put("typeId", String.valueOf(typeId));
		params.put("title", title);
		params.put("content", content);
		params.put("aid", aid);
		params.put("updateAid", updateAid);
		return RequestHelper.getErrorCode(RequestHelper.post(context, "posts/topic_update", params));
	}

	public List<PollItemModel> getUserPolls(long boardId, long topicId, String itemId) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("boardId", String.valueOf(boardId));
		params.put("topicId", String.valueOf(topicId));
		params.put("itemId", itemId);
		JSONObject reply = RequestHelper.post(context, "posts/vote", params);
		List<PollItemModel> list = new ArrayList<PollItemModel>();
		// On failure this returns one row with the reply's fields. On success it returns the items
		// from the reply, with those fields on the first item if there is one.
		if (!RequestHelper.isOk(reply)) {
			list.add(RequestHelper.fill(reply, new PollItemModel()));
			return list;
		}
		list = getPollItems(reply.optJSONArray("list"));
		if (!list.isEmpty()) {
			RequestHelper.fill(reply, list.get(0));
		}
		return list;
	}

	public UploadPictureModel uploadAttachment(String uploadJson, String path) {
		return upload(uploadJson, path);
	}

	public UploadPictureModel uploadImage(String path, String uploadJson, long userId, long boardId) {
		// Same as uploadAttachment, but path comes first in the argument order.
		return upload(uploadJson, path);
	}

	public String createUploadJson(String type, String path, long boardId) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("board_id", boardId);
			// Only the last path component is sent, e.g. "/sdcard/pics/a.jpg" gives "a.jpg"; a
			// null path gives an empty name.
			json.put("file_name", path == null ? "" : new File(path).getName());
		} catch (JSONException e) {
			// cannot happen with these values
		}
		return json.toString();
	}

	public String createPublishTopicJson(String content, String splitChar, String tagImg,
			List<UserInfoModel> mentionedFriends, String audioPath, int audioDuration, List<UploadPictureModel> pictures) {
		// Blocks come out in this order: the text and picture pieces of the content, then the
		// audio block, then one picture block per uploaded picture, e.g. [text, url, audio, url].
		JSONArray blocks = getContentBlocks(content, splitChar, tagImg);
		addAudioBlock(blocks, audioPath, audioDuration);
		for (int i = 0; pictures != null && i < pictures.size(); i++) {
			addBlock(blocks, 1, "url", pictures.get(i).getPicPath());
		}
		return blocks.toString();
	}

	public String createPublishTopicJson(String content, String splitChar, String tagImg,
			List<UserInfoModel> mentionedFriends, String audioPath, int audioDuration) {
		// Same as the other form, without the uploaded pictures.
		JSONArray blocks = getContentBlocks(content, splitChar, tagImg);
		addAudioBlock(blocks, audioPath, audioDuration);
		return blocks.toString();
	}

	public String createPublishPollTopicJson(List<String> pollItems) {
		JSONArray items = new JSONArray();
		// A null list gives "[]"; items are kept in order as plain strings.
		for (int i = 0; pollItems != null && i < pollItems.size(); i++) {
			items.put(pollItems.get(i));
		}
		return items.toString();
	}

	public String publishPollTopic(long boardId, String title, String content, String pollCount,
			int pollVisible, String pollContent, String overtime, double longitude, double latitude,
			String locationStr, int requireLocation, String aid, SettingModel settingModel) {
		Map<String, String> params = getPublishParams(boardId, content, longitude, latitude,
				locationStr, requireLocation, aid, settingModel);
		params.put("title", title);
		params.put("poll", pollContent);
		// pollCount is sent under the name pollType, and a null count or overtime is sent as an
		// empty string.
		params.put("pollType", pollCount == null ? "" : pollCount);
		params.put("pollVisible", String.valueOf(pollVisible));
		params.put("overtime", overtime == null ? "" : overtime);
		return RequestHelper.getErrorCode(RequestHelper.post(context, "posts/publish", params));
	}

	/**
	 * A plain topic publish: the shared publish fields plus the title, sent to posts/publish like
	 * the poll form.
	 */
	public String publishTopic(long boardId, String title, String content, double longitude,
			double latitude, String locationStr, int requireLocation, String aid,
			SettingModel settingModel) {
		Map<String, String> params = getPublishParams(boardId, content, longitude, latitude,
				locationStr, requireLocation, aid, settingModel);
		params.put("title", title);
		return RequestHelper.getErrorCode(RequestHelper.post(context, "posts/publish", params));
	}

	public String publishTopic(long boardId, String title, String content, int typeId,
			double longitude, double latitude, String locationStr, int requireLocation, String aid,
			SettingModel settingModel) {
		Map<String, String> params = getPublishParams(boardId, content, longitude, latitude,
				locationStr, requireLocation, aid, settingModel);
		params.put("title", title);
		// The only difference from the other publishTopic is the topic type id.
		params.put("typeId", String.valueOf(typeId));
		return RequestHelper.getErrorCode(RequestHelper.post(context, "posts/publish", params));
	}

	public String getReplyPermission(long boardId) {
		// The reply and image checks return only the error code, while the publish check also
		// reads three numeric flags.
		return RequestHelper.getErrorCode(getPermission(boardId, "reply"));
	}

	public UserInfoPermModel getPublishPermission(long boardId) {
		JSONObject reply = getPermission(boardId, "publish");
		// The flags are read even from a failed reply, and come out as 0 when missing.
		UserInfoPermModel model = RequestHelper.fill(reply, new UserInfoPermModel());
		model.setTopic(reply.optInt("topic"));
		model.setSpecil(reply.optInt("specil"));
		model.setClassify(reply.optInt("classify"));
		return model;
	}

	public String getImagePermission(long boardId) {
		return RequestHelper.getErrorCode(getPermission(boardId, "image"));
	}

	public BaseModel getLongPic(String title, String content) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("title", title);
		params.put("content", content);
		JSONObject reply = RequestHelper.post(context, "posts/long_pic", params);
		BaseModel model = RequestHelper.fill(reply, new BaseModel());
		// The generated picture's path goes into pathOrContent.
		model.setPathOrContent(reply.optString("pic_path"));
		return model;
	}

	public BaseModel getThePlugsignForResult() {
		JSONObject reply = RequestHelper.post(context, "posts/sign", RequestHelper.params(context));
		return RequestHelper.fill(reply, new BaseModel());
	}

	public String reportPosts(int reportType, long oid, String reason) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("reportType", String.valueOf(reportType));
		params.put("oid", String.valueOf(oid));
		params.put("reason", reason);
		return RequestHelper.getErrorCode(RequestHelper.post(context, "posts/report", params));
	}

	public SettingModel getSettingModel(String boardId) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("boardId", boardId);
		JSONObject reply = RequestHelper.post(context, "posts/settings", params);
		SettingModel model = RequestHelper.fill(reply, new SettingModel());
		JSONArray rows = reply.optJSONArray("list");
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			SettingModel board = new SettingModel();
			board.setfId(row.optInt("board_id"));
			board.setAllowPostAttachment(row.optInt("allow_post_attachment"));
			// getChoices copies the board id and the attachment switch from board, so both must be
			// set on board before it is called.
			board.setTopicSettingModel(getChoices(row.optJSONObject("topic"), board));
			board.setPostSettingModel(getChoices(row.optJSONObject("post"), board));
			// Each board's settings go into the hash under its board_id; a missing list leaves the
			// hash as the model was built.
			model.getSettingModelHash().put(board.getfId(), board);
		}
		return model;
	}

	/** posts/list: the topic row (when sent) first, then the replies; the error on the first row. */
	private List<PostsModel> getPostsList(long boardId, long topicId, int page, int pageSize,
			long authorId, String order) {
		Map<String, String> params = getPageParams(page, pageSize);
		params.put("boardId", String.valueOf(boardId));
		params.put("topicId", String.valueOf(topicId));
		params.put("authorId", String.valueOf(authorId));
		params.put("order", order);
		JSONObject reply = RequestHelper.post(context, "posts/list", params);
		List<PostsModel> list = new ArrayList<PostsModel>();
		// A failure is a one-row list holding only the reply's fields.
		if (!RequestHelper.isOk(reply)) {
			list.add(RequestHelper.fill(reply, new PostsModel()));
			return list;
		}
		String boardName = reply.optString("board_name");
		JSONObject topicRow = reply.optJSONObject("topic");
		// When the reply sends the topic row, it comes first with postType 1 and the replies
		// follow with postType 0. A page without a topic holds only replies.
		if (topicRow != null) {
			PostsModel posts = new PostsModel();
			posts.setPostType(1);
			posts.setTopic(getTopicDetail(topicRow));
			posts.setBoardName(boardName);
			list.add(posts);
		}
		JSONArray rows = reply.optJSONArray("list");
		for (int i = 0; rows != null && i < rows.length(); i++) {
			PostsModel posts = new PostsModel();
			posts.setPostType(0);
			posts.setReply(getReply(rows.optJSONObject(i)));
			posts.setBoardName(boardName);
			list.add(posts);
		}
		// An OK reply with no topic and no replies gives an empty list.
		if (!list.isEmpty()) {
			RequestHelper.fill(reply, list.get(0));
		}
		return list;
	}

	/** The topic of a detail: the list row, its author, body, poll, activity and manage panel. */
	private TopicModel getTopicDetail(JSONObject row) {
		TopicModel topic = new TopicModel();
		TopicListHelper.readTopic(row, topic);
		topic.setIconUrl(row.optString("icon_url"));
		topic.setLevel(row.optInt("level"));
		topic.setRoleNum(row.optInt("role_num"));
		topic.setFollow(row.optInt("is_follow") == 1);
		topic.setReplyStatus(row.optInt("reply_status"));
		topic.setTopicType(row.optString("topic_type"));
		topic.setToReplyId(row.optLong("to_reply_id"));
		topic.setTopicUrl(row.optString("topic_url"));
		List<TopicContentModel> contentList = getContents(row.optJSONArray("content_list"));
		JSONObject poll = row.optJSONObject("poll");
		JSONObject activity = row.optJSONObject("activity");
		// The poll and the activity hang on the first content row, so an empty body gets one empty
		// text row to hold them.
		if ((poll != null || activity != null) && contentList.isEmpty()) {
			TopicContentModel empty = new TopicContentModel();
			empty.setInfor("");
			contentList.add(empty);
		}
		if (poll != null) {
			contentList.get(0).setPollTopicModel(getPoll(poll));
		}
		if (activity != null) {
			contentList.get(0).setActivityTopicModel(getActivity(activity));
		}
		topic.setTopicContentList(contentList);
		topic.setManagePanelModelList(getManagePanel(row.optJSONArray("manage_panel")));
		return topic;
	}

	private ReplyModel getReply(JSONObject row) {
		ReplyModel reply = new ReplyModel();
		reply.setReplyPostsId(row.optLong("reply_posts_id"));
		reply.setReplyUserId(row.optLong("reply_user_id"));
		reply.setUserNickName(row.optString("user_nick_name"));
		reply.setIcon(row.optString("icon"));
		reply.setIconUrl(row.optString("icon_url"));
		reply.setLevel(row.optInt("level"));
		reply.setRoleNum(row.optInt("role_num"));
		// Only 1 counts as followed, and likewise as quoted below; any other value is false.
		reply.setFollow(row.optInt("is_follow") == 1);
		reply.setPosition(row.optInt("position"));
		reply.setStatus(row.optInt("status"));
		reply.setReplyStatus(row.optInt("reply_status"));
		reply.setReplyType(row.optString("reply_type"));
		reply.setPostsDate(row.optLong("posts_date"));
		reply.setLocation(row.optString("location"));
		reply.setReplyContent(row.optString("reply_content"));
		reply.setShortContent(row.optString("short_content"));
		reply.setReplyContentList(getContents(row.optJSONArray("content_list")));
		reply.setQuote(row.optInt("is_quote") == 1);
		reply.setQuoteUserName(row.optString("quote_user_name"));
		reply.setQuoteContent(row.optString("quote_content"));
		reply.setManagePanelModelList(getManagePanel(row.optJSONArray("manage_panel")));
		return reply;
	}

	/** The body of a post: text, pictures, clips, links and attachments. */
	private List<TopicContentModel> getContents(JSONArray rows) {
		List<TopicContentModel> list = new ArrayList<TopicContentModel>();
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			TopicContentModel content = new TopicContentModel();
			content.setType(row.optInt("type"));
			content.setInfor(row.optString("infor"));
			content.setOriginalInfo(row.optString("original_info"));
			content.setBaseUrl(row.optString("base_url"));
			content.setAid(row.optInt("aid"));
			content.setDownLoadUrl(row.optString("down_load_url"));
			content.setDesc(row.optString("desc"));
			// Type 3 is a sound clip: its infor becomes the sound path, paired with sound_time and
			// a play status of 1.
			if (content.getType() == 3) {
				SoundModel sound = new SoundModel();
				sound.setSoundPath(content.getInfor());
				sound.setSoundTime(row.optInt("sound_time"));
				sound.setPalyStatus(1);
				content.setSoundModel(sound);
			}
			list.add(content);
		}
		return list;
	}

	private PollTopicModel getPoll(JSONObject row) {
		PollTopicModel poll = new PollTopicModel();
		poll.setPoolType(row.optInt("poll_type"));
		poll.setPollStatus(row.optInt("poll_status"));
		JSONArray picked = row.optJSONArray("poll_id");
		// A missing poll_id gives an empty array, not null.
		int[] pollId = new int[picked == null ? 0 : picked.length()];
		for (int i = 0; i < pollId.length; i++) {
			pollId[i] = picked.optInt(i);
		}
		poll.setPollId(pollId);
		poll.setPooList(getPollItems(row.optJSONArray("list")));
		return poll;
	}

	private List<PollItemModel> getPollItems(JSONArray rows) {
		List<PollItemModel> list = new ArrayList<PollItemModel>();
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			PollItemModel item = new PollItemModel();
			item.setPollItemId(row.optInt("poll_item_id"));
			item.setPollName(row.optString("poll_name"));
			// ratio defaults to 0, and num is the 1-based position, so the third item gets 3.
			item.setRatio(row.optDouble("ratio", 0));
			item.setPercent(row.optString("percent"));
			item.setNum(i + 1);
			list.add(item);
		}
		return list;
	}

	private ActivityTopicModel getActivity(JSONObject row) {
		ActivityTopicModel activity = new ActivityTopicModel();
		activity.setImage(row.optString("image"));
		activity.setSummary(row.optString("summary"));
		activity.setTitle(row.optString("title"));
		activity.setType(row.optString("type"));
		activity.setActionDesc(row.optString("action_desc"));
		return activity;
	}

	private List<ManagePanelModel> getManagePanel(JSONArray rows) {
		List<ManagePanelModel> list = new ArrayList<ManagePanelModel>();
		for (int i = 0; rows != null && i < rows.length(); i++) {
			// Panel entries are kept in reply order, and a missing array gives an empty list.
			JSONObject row = rows.optJSONObject(i);
			ManagePanelModel panel = new ManagePanelModel();
			panel.setTitle(row.optString("title"));
			panel.setAction(row.optString("action"));
			list.add(panel);
		}
		return list;
	}

	/** The choices a board offers for topics or posts, with the board's attachment switch. */
	private SettingModel getChoices(JSONObject row, SettingModel board) {
		SettingModel choices = new SettingModel();
		choices.setfId(board.getfId());
		choices.setAllowPostAttachment(board.getAllowPostAttachment());
		// Without a row, the choices keep the SettingModel defaults plus the copied id and switch.
		if (row != null) {
			choices.setIsHidden(row.optInt("is_hidden"));
			choices.setIsAnonymous(row.optInt("is_anonymous"));
			choices.setIsOnlyAuthor(row.optInt("is_only_author"));
		}
		return choices;
	}

	/** What a reply and a publish send besides their own fields. */
	private Map<String, String> getPublishParams(long boardId, String content, double longitude,
			double latitude, String locationStr, int requireLocation, String aid,
			SettingModel settingModel) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("boardId", String.valueOf(boardId));
		params.put("content", content);
		params.put("longitude", String.valueOf(longitude));
		params.put("latitude", String.valueOf(latitude));
		params.put("location", locationStr == null ? "" : locationStr);
		params.put("requireLocation", String.valueOf(requireLocation));
		params.put("aid", aid == null ? "" : aid);
		// With no settingModel, the three flags are not sent at all.
		if (settingModel != null) {
			params.put("isHidden", String.valueOf(settingModel.getIsHidden()));
			params.put("isAnonymous", String.valueOf(settingModel.getIsAnonymous()));
			params.put("isOnlyAuthor", String.valueOf(settingModel.getIsOnlyAuthor()));
		}
		return params;
	}

	private JSONObject getPermission(long boardId, String type) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("boardId", String.valueOf(boardId));
		params.put("type", type);
		return RequestHelper.post(context, "posts/permission", params);
	}

	/** posts/upload; a failed upload keeps its error code, also as picPath "#" + code. */
	private UploadPictureModel upload(String uploadJson, String path) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("json", uploadJson);
		JSONObject reply = RequestHelper.postFile(context, "posts/upload", params, "file",
				new File(path));
		// fill runs first so that the error code is already set when a failure builds picPath from
		// it.
		UploadPictureModel model = RequestHelper.fill(reply, new UploadPictureModel());
		if (RequestHelper.isOk(reply)) {
			model.setPicPath(reply.optString("pic_path"));
			model.setAid(reply.optInt("aid"));
		} else {
			model.setPicPath("#" + model.getErrorCode());
		}
		return model;
	}

	/**
	 * The text cut at splitChar into blocks: a piece starting with tagImg is a picture's address
	 * ({type 1, url}), any other piece text ({type 0, text}).
	 */
	private JSONArray getContentBlocks(String content, String splitChar, String tagImg) {
		JSONArray blocks = new JSONArray();
		if (content == null) {
			return blocks;
		}
		String[] pieces = content.split(Pattern.quote(splitChar));
		for (int i = 0; i < pieces.length; i++) {
			// The tag test comes before the blank test, so a piece that is only the tag gives a
			// picture block with an empty url; text pieces keep their spaces.
			if (pieces[i].startsWith(tagImg)) {
				addBlock(blocks, 1, "url", pieces[i].substring(tagImg.length()));
			} else if (pieces[i].trim().length() > 0) {
				addBlock(blocks, 0, "text", pieces[i]);
			}
		}
		return blocks;
	}

	private void addAudioBlock(JSONArray blocks, String audioPath, int audioDuration) {
		// No block is added when the path is null or empty; otherwise a type 3 block carries the
		// url and the time.
		if (!StringUtil.isEmpty(audioPath)) {
			JSONObject block = addBlock(blocks, 3, "url", audioPath);
			try {
				block.put("time", audioDuration);
			} catch (JSONException e) {
				// cannot happen with a number
			}
		}
	}

	private JSONObject addBlock(JSONArray blocks, int type, String key, String value) {
		JSONObject block = new JSONObject();
		try {
			block.put("type", type);
			block.put(key, value);
		} catch (JSONException e) {
			// cannot happen with these values
		}
		// The block is put in the array before it is returned, so keys the caller adds later, such
		// as the audio time, appear in the output.
		blocks.put(block);
		return block;
	}
}
