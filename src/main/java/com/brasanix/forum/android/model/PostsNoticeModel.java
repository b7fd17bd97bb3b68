/*
 * Notice bean that extends BaseModel. Besides the notice data it carries the page status on its
 * first item, which isHasNext turns into a boolean.
 */
package com.brasanix.forum.android.model;

/**
 * One reply or @ notice: who replied, when and what, and the topic it belongs to. The first item
 * of a page carries the page's error code and paging fields.
 */
public class PostsNoticeModel extends BaseModel {

	private static final long serialVersionUID = 1937346151832044716L;

	/** 提醒ID */
	private long replyRemindId;

	/** 回复的帖子ID */
	private long replyPostsId;

	/** 主题ID */
	private long topicId;

	/** 版块ID */
	private long boardId;

	/** 版块名称 */
	private String boardName;

	/** 回复人ID */
	private long userId;

	/** 回复人头像 */
	private String icon;

	/** 回复人昵称 */
	private String replyNickName;

	/** 回复时间(毫秒数的字符串) */
	private String replyDate;

	/** 回复内容 */
	private String replyContent;

	/** 回复中的图片 */
	private String replyUrl;

	/** 主题内容 */
	private String topicContent;

	/** 主题中的图片 */
	private String topicUrl;

	/**
	 * Reads BaseModel's hasNext: true when it is 1.
	 */
	public boolean isHasNext() {
		// Only exactly 1 counts: hasNext 1 gives true, and 0 or any other value, such as 2, gives
		// false.
		return getHasNext() == 1;
	}

	public long getReplyRemindId() {
		return replyRemindId;
	}

	public void setReplyRemindId(long replyRemindId) {
		this.replyRemindId = replyRemindId;
	}

	public long getReplyPostsId() {
		return replyPostsId;
	}

	public void setReplyPostsId(long replyPostsId) {
		this.replyPostsId = replyPostsId;
	}

	public long getTopicId() {
		return topicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public long getBoardId() {
		return boardId;
	}

	public void setBoardId(long boardId) {
		this.boardId = boardId;
	}

	public String getBoardName() {
		return boardName;
	}

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getReplyNickName() {
		return replyNickName;
	}

	public void setReplyNickName(String replyNickName) {
		this.replyNickName = replyNickName;
	}

	/**
	 * Text of milliseconds, unlike ReplyModel's long postsDate, so it must be parsed before any
	 * date arithmetic; null or non-numeric text makes Long.parseLong throw.
	 */
	public String getReplyDate() {
		return replyDate;
	}

	public void setReplyDate(String replyDate) {
		this.replyDate = replyDate;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	/**
	 * Null when not set, which a view has to handle before loading a picture.
	 */
	public String getReplyUrl() {
		return replyUrl;
	}

	public void setReplyUrl(String replyUrl) {
		this.replyUrl = replyUrl;
	}

	public String getTopicContent() {
		return topicContent;
	}

	public void setTopicContent(String topicContent) {
		this.topicContent = topicContent;
	}

	public String getTopicUrl() {
		return topicUrl;
	}

	public void setTopicUrl(String topicUrl) {
		this.topicUrl = topicUrl;
	}
}
