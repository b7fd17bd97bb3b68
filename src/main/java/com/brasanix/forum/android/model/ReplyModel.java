/*
 * Serializable bean for one reply of a topic's detail, read by the detail rows through PostsModel.
 * It holds the author, the state, the body as a content list and the quote, plus the entries of
 * the function dialog and the manage panel. The two lists start empty, so they are not null unless
 * a setter passes null; other strings and the dialog array start null.
 */
package com.brasanix.forum.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A reply in a topic's detail.
 */
public class ReplyModel implements Serializable {

	/**
	 * Keeps serialized replies readable after compatible edits to the class; changing it breaks
	 * data stored earlier.
	 */
	private static final long serialVersionUID = 2949047367020155256L;

	/** post id of the reply */
	private long replyPostsId;

	/** author id, 0 or below for an anonymous author */
	private long replyUserId;

	/** author name */
	private String userNickName;

	/** author icon, relative to iconUrl */
	private String icon;

	/** prefix of the author icon */
	private String iconUrl;

	/** author level */
	private int level;

	/** author role (moderator, administrator...) */
	private int roleNum;

	/** whether the user follows the author */
	private boolean follow;

	/** floor of the reply */
	private int position;

	/** 0 deleted, 1 normal */
	private int status;

	/** author state: 1 known, 0 anonymous, -1 gone */
	private int replyStatus;

	/** reply kind as the server names it, e.g. normal */
	private String replyType;

	/** time posted in milliseconds */
	private long postsDate;

	/** where it was posted */
	private String location;

	/** text of the reply */
	private String replyContent;

	/** short text used when sharing */
	private String shortContent;

	/** body of the reply */
	private List<TopicContentModel> replyContentList = new ArrayList<TopicContentModel>();

	/** whether the reply quotes another post */
	private boolean quote;

	/** author of the quoted post */
	private String quoteUserName;

	/** text of the quoted post */
	private String quoteContent;

	/** entries of the reply's function dialog */
	private String[] dialogFunction;

	/** manage panel entries */
	private List<ManagePanelModel> managePanelModelList = new ArrayList<ManagePanelModel>();

	public long getReplyPostsId() {
		return replyPostsId;
	}

	public void setReplyPostsId(long replyPostsId) {
		this.replyPostsId = replyPostsId;
	}

	/**
	 * This and replyStatus both express an anonymous author, but they are separate fields that
	 * nothing here keeps in step.
	 */
	public long getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(long replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Joined in front of icon to form the full icon address, so either one being null spoils the
	 * result.
	 */
	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getRoleNum() {
		return roleNum;
	}

	public void setRoleNum(int roleNum) {
		this.roleNum = roleNum;
	}

	public boolean isFollow() {
		return follow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

	/**
	 * Starts at 0 when the floor is not set.
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Post state, separate from replyStatus, which describes the author; 0 here also means
	 * deleted, so an unset reply reads as deleted.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getReplyStatus() {
		return replyStatus;
	}

	public void setReplyStatus(int replyStatus) {
		this.replyStatus = replyStatus;
	}

	public String getReplyType() {
		return replyType;
	}

	public void setReplyType(String replyType) {
		this.replyType = replyType;
	}

	/**
	 * A long of milliseconds, usable directly, for example with new java.util.Date(postsDate).
	 */
	public long getPostsDate() {
		return postsDate;
	}

	public void setPostsDate(long postsDate) {
		this.postsDate = postsDate;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getShortContent() {
		return shortContent;
	}

	public void setShortContent(String shortContent) {
		this.shortContent = shortContent;
	}

	/**
	 * Returns the live list, so adding to it changes the reply. It is non-null from construction
	 * unless setReplyContentList(null) was called.
	 */
	public List<TopicContentModel> getReplyContentList() {
		return replyContentList;
	}

	public void setReplyContentList(List<TopicContentModel> replyContentList) {
		this.replyContentList = replyContentList;
	}

	/**
	 * When false, quoteUserName and quoteContent are not cleared, so they keep any earlier values.
	 */
	public boolean isQuote() {
		return quote;
	}

	public void setQuote(boolean quote) {
		this.quote = quote;
	}

	public String getQuoteUserName() {
		return quoteUserName;
	}

	public void setQuoteUserName(String quoteUserName) {
		this.quoteUserName = quoteUserName;
	}

	public String getQuoteContent() {
		return quoteContent;
	}

	public void setQuoteContent(String quoteContent) {
		this.quoteContent = quoteContent;
	}

	/**
	 * Null until set, unlike the two lists, which start empty.
	 */
	public String[] getDialogFunction() {
		return dialogFunction;
	}

	public void setDialogFunction(String[] dialogFunction) {
		this.dialogFunction = dialogFunction;
	}

	/**
	 * The live list, created empty with the object, so it is non-null unless replaced with null.
	 */
	public List<ManagePanelModel> getManagePanelModelList() {
		return managePanelModelList;
	}

	public void setManagePanelModelList(List<ManagePanelModel> managePanelModelList) {
		this.managePanelModelList = managePanelModelList;
	}

}
