package com.brasanix.forum.android.model;

import java.util.List;

/**
 * A user: profile, counts and relation to the logged-in user; also the saved login (password,
 * third-party sign-in) and a row of the friend, surrounding and mention lists. A list's paging
 * fields and error travel on its first row.
 */
public class UserInfoModel extends BaseModel {

	private static final long serialVersionUID = 2170792121112178081L;

	/** user id */
	private long userId;

	/** nickname */
	private String nickname;

	/** icon address */
	private String icon;

	/** 1 male, 0 secret, other values female */
	private int gender;

	/** email */
	private String email;

	/** saved password */
	private String pwd;

	/** signature */
	private String signature;

	/** level */
	private int level;

	/** role (moderator, administrator...) */
	private int roleNum;

	/** score */
	private int score;

	/** credits */
	private int credits;

	/** topics posted */
	private int topicNum;

	/** replies posted */
	private int replyPostsNum;

	/** users followed */
	private int userFriendsNum;

	/** followers */
	private int followNum;

	/** photos */
	private int photoNum;

	/** 1 = the logged-in user follows this user */
	private int isFollow;

	/** 1 = blocked by the logged-in user */
	private int blackStatus;

	/** 1 = online */
	private int status;

	/** where the user is */
	private String location;

	/** distance to the logged-in user in metres, below zero when unknown */
	private int distance = -1;

	/** the user's latest topics */
	private List<TopicModel> topicList;

	/** prefix of the user's picture addresses */
	private String baseUrl;

	/** third-party sign-in: account id there */
	private String openId;

	/** third-party sign-in: token */
	private String autoToken;

	/** third-party sign-in: platform */
	private long platformId;

	/** whether the sign-in created a new account */
	private boolean register;

	/** chat list: messages from this user not read yet */
	private int unreadCount;

	/** chat list: time of the newest message with this user */
	private long lastMsgTime;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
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

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getCredits() {
		return credits;
	}

	public void setCredits(int credits) {
		this.credits = credits;
	}

	public int getTopicNum() {
		return topicNum;
	}

	public void setTopicNum(int topicNum) {
		this.topicNum = topicNum;
	}

	public int getReplyPostsNum() {
		return replyPostsNum;
	}

	public void setReplyPostsNum(int replyPostsNum) {
		this.replyPostsNum = replyPostsNum;
	}

	public int getUserFriendsNum() {
		return userFriendsNum;
	}

	public void setUserFriendsNum(int userFriendsNum) {
		this.userFriendsNum = userFriendsNum;
	}

	public int getFollowNum() {
		return followNum;
	}

	public void setFollowNum(int followNum) {
		this.followNum = followNum;
	}

	public int getPhotoNum() {
		return photoNum;
	}

	public void setPhotoNum(int photoNum) {
		this.photoNum = photoNum;
	}

	public int getIsFollow() {
		return isFollow;
	}

	public void setIsFollow(int isFollow) {
		this.isFollow = isFollow;
	}

	public int getBlackStatus() {
		return blackStatus;
	}

	public void setBlackStatus(int blackStatus) {
		this.blackStatus = blackStatus;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public List<TopicModel> getTopicList() {
		return topicList;
	}

	public void setTopicList(List<TopicModel> topicList) {
		this.topicList = topicList;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAutoToken() {
		return autoToken;
	}

	public void setAutoToken(String autoToken) {
		this.autoToken = autoToken;
	}

	public long getPlatformId() {
		return platformId;
	}

	public void setPlatformId(long platformId) {
		this.platformId = platformId;
	}

	public boolean isRegister() {
		return register;
	}

	public void setRegister(boolean register) {
		this.register = register;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public long getLastMsgTime() {
		return lastMsgTime;
	}

	public void setLastMsgTime(long lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}

}
