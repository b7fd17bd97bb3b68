/*
 * Contract for topics and posts: the browse lists, a topic's posts, publishing, editing, voting,
 * uploads, permissions and per-board settings. Failures come back in two shapes. Calls returning
 * String give null on success and the error code otherwise. Calls returning models or lists carry
 * the error on the model or on a list's first row, so that row must be checked before its data is
 * read. Publishing is a chain: upload each picture or clip, build the content with
 * createPublishTopicJson from the returned addresses, then pass that text to publishTopic,
 * publishPollTopic or replyTopic.
 */
package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.PollItemModel;
import com.brasanix.forum.android.model.PortalModel;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.model.SettingModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.model.UserInfoPermModel;

import java.util.List;

/**
 * The permission calls (getReplyPermission, getPublishPermission, getImagePermission) only report
 * what the user may do. The publishing calls still return their own error code, and callers must
 * handle it. Paired calls such as getModuleList and getModuleListByNet split the same data: the
 * first reads the copy the second stores, and goes to the server only when nothing is stored.
 * Likewise, isLocal on the list reads answers the first page from the copy the last fetch stored.
 */
public interface PostsService {

	// ---- lists, search, notices, portal, photos, announcements

	/**
	 * A board's topics (boardId 0: every board's), pinned first, then by last reply; the first
	 * page starts with the board's announcements. Lists of topics carry the paging fields and the
	 * error on their first row; a board's list also its publish menu and topic types there.
	 */
	List<TopicModel> getBoardTopicList(long boardId, int page, int pageSize);

	/** A board's topics of one kind: sortby "essence" or "top". */
	List<TopicModel> getBoardTopicList(long boardId, int page, int pageSize, String sortby);

	/** Topics by creation, newest first; isLocal gives the first page as last fetched. */
	List<TopicModel> getPostTimeTopicList(long boardId, int page, int pageSize, boolean isLocal);

	/** Essence topics, by last reply. */
	List<TopicModel> getEssenceTopicList(long boardId, int page, int pageSize);

	/** Essence topics; isLocal gives the first page as last fetched. */
	List<TopicModel> getEssenceTopicList(long boardId, int page, int pageSize, boolean isLocal);

	/** The nearby topics as last fetched, null when none were. */
	List<TopicModel> getLocalSurroudTopic();

	/** Topics near the point, the nearest first, with their distance; radius in metres, 0 for any. */
	List<TopicModel> getNetSurroudTopic(double longitude, double latitude, int radius, int page, int pageSize);

	/** Topics whose title or text holds the keyword, in one board or (boardId 0) everywhere. */
	List<TopicModel> searchTopicList(long userId, long boardId, String keyword, int page, int pageSize);

	/** The topics a user started. */
	List<TopicModel> getUserTopicList(long userId, int page, int pageSize);

	/** The topics a user replied to. */
	List<TopicModel> getUserReplyList(long userId, int page, int pageSize);

	/** The signed-in user's @ notices; reading them marks them read. */
	List<PostsNoticeModel> getAtPostsNoticeList(int page, int pageSize);

	/** The signed-in user's reply notices; reading them marks them read. */
	List<PostsNoticeModel> getPostsNoticeList(long userId, int page, int pageSize);

	/** The portal's modules as last fetched; fetched when nothing is stored yet. */
	List<PortalModel> getModuleList();

	/** The portal's modules from the server (stored for getModuleList). */
	List<PortalModel> getModuleListByNet();

	/**
	 * A portal module's topics and articles; the first row of the first page carries the
	 * recommended pictures. isLocal gives the first page as last fetched.
	 */
	List<TopicModel> getPortalRecommTopicList(int page, int pageSize, boolean isLocal, long moduleId);

	/** type "list": a user's albums (topicId = album id); type "img": the photos of album aid. */
	List<TopicModel> getPhotoList(long userId, String type, long aid, int page, int pageSize);

	/** An announcement with its content. */
	AnnoModel getAnnoDetail(long boardId, long announceId);

	// ---- posts of a topic, replies, publishing, polls, permissions, uploads

	/**
	 * A topic's posts, oldest reply first: the topic (postType 1) on page 1, then the replies
	 * (postType 0); authorId above 0 keeps that author's posts only. The first row carries the
	 * board name, the paging fields (totalNum counts the replies) and the error.
	 */
	List<PostsModel> getPosts(long boardId, long topicId, int page, int pageSize, long authorId);

	/** As getPosts, the newest reply first. */
	List<PostsModel> getPostsByDesc(long boardId, long topicId, int page, int pageSize, long authorId);

	/** One author's posts of a topic (the topic only when the author wrote it). */
	List<PostsModel> getUserPosts(long boardId, long topicId, long authorId, int page, int pageSize);

	/**
	 * A reply; rContent as createPublishTopicJson builds it. toReplyId -1 answers the topic; with
	 * isQuote, 0 quotes the topic and a reply's id quotes that reply. settingModel holds the
	 * hidden / anonymous / only-the-author choices. rs 1 on success, else the error code.
	 */
	BaseModel replyTopic(long boardId, long topicId, String rContent, String rTitle, long toReplyId,
			boolean isQuote, long pageFrom, double longitude, double latitude, String locationStr,
			int requireLocation, String aid, SettingModel settingModel);

	/** type 1 deletes the reply, 5 replaces its content (and quote); null on success, else the error code. */
	String deleteOrUpdateReply(long boardId, long replyId, String content, int type, long topicId,
			String aid, String updateAid, String quoteContent);

	/** type 1 deletes the topic, 5 replaces its title, content and (above 0) topic type; null on success, else the error code. */
	String deleteOrUpdateTopic(long boardId, long topicId, int typeId, String title, String content,
			int type, String aid, String updateAid);

	/** Votes for the choices itemId ("12,15"); the choices with their new shares, or one row with the error. */
	List<PollItemModel> getUserPolls(long boardId, long topicId, String itemId);

	/** Uploads a recorded clip or file; picPath is its address, or "#" and the error code. */
	UploadPictureModel uploadAttachment(String uploadJson, String path);

	/** Uploads a picture; picPath and aid on success, else the error code. */
	UploadPictureModel uploadImage(String path, String uploadJson, long userId, long boardId);

	/** What an upload says about its file: type "image" or "audio", and the board. */
	String createUploadJson(String type, String path, long boardId);

	/**
	 * The content of a reply or topic as JSON blocks: the text split at splitChar, a piece starting
	 * with tagImg being the address of an uploaded picture; then the clip of audioDuration seconds
	 * and the pictures.
	 */
	String createPublishTopicJson(String content, String splitChar, String tagImg,
			List<UserInfoModel> mentionedFriends, String audioPath, int audioDuration, List<UploadPictureModel> pictures);

	/** As above, with the pictures only inside the text. */
	String createPublishTopicJson(String content, String splitChar, String tagImg,
			List<UserInfoModel> mentionedFriends, String audioPath, int audioDuration);

	/** The choices of a poll as JSON. */
	String createPublishPollTopicJson(List<String> pollItems);

	/**
	 * Publishes a poll topic: pollCount how many may be picked (empty any), pollVisible 1 shows the
	 * results only after voting, overtime the days it stays open (empty no end). null on success,
	 * else the error code.
	 */
	String publishPollTopic(long boardId, String title, String content, String pollCount,
			int pollVisible, String pollContent, String overtime, double longitude, double latitude,
			String locationStr, int requireLocation, String aid, SettingModel settingModel);

	/** Publishes a topic; null on success, else the error code. */
	String publishTopic(long boardId, String title, String content, double longitude,
			double latitude, String locationStr, int requireLocation, String aid,
			SettingModel settingModel);

	/** Publishes a topic of the board's topic type typeId (0 none); null on success, else the error code. */
	String publishTopic(long boardId, String title, String content, int typeId, double longitude,
			double latitude, String locationStr, int requireLocation, String aid,
			SettingModel settingModel);

	/** null when the user may reply in the board, else the error code. */
	String getReplyPermission(long boardId);

	/** Whether the user may publish in the board (topic 1), is a manager (specil 1), the board has topic types (classify 1). */
	UserInfoPermModel getPublishPermission(long boardId);

	/** null when the user may upload pictures in the board, else the error code. */
	String getImagePermission(long boardId);

	/** A long picture of the title and content (content blocks as JSON); its address in pathOrContent. */
	BaseModel getLongPic(String title, String content);

	/** The daily sign-in: rs 1 signed in, else the error code. */
	BaseModel getThePlugsignForResult();

	/** Reports a topic (reportType 1) or a reply (2) of id oid; null on success, else the error code. */
	String reportPosts(int reportType, long oid, String reason);

	/**
	 * The per-board settings (boardId "0": every board), keyed by board id in the setting hash:
	 * allowPostAttachment and the topic / post setting models with the choices offered.
	 */
	SettingModel getSettingModel(String boardId);
}
