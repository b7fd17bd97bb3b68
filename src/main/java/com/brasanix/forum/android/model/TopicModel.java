package com.brasanix.forum.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic: as a row of a topic, portal or photo list, and as the first post of a topic's
 * detail. A list's paging fields and error travel on its first row.
 */
public class TopicModel extends BaseModel {

	private static final long serialVersionUID = -1261909245642906757L;

	/** topic id */
	private long topicId;

	/** board id */
	private long boardId;

	/** board name */
	private String boardName;

	/** title */
	private String title;

	/** short content shown in lists */
	private String content;

	/** author id, 0 or below for an anonymous author */
	private long userId;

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

	/** topic type: 0 normal, 1 poll */
	private int type;

	/** topic kind as the server names it, e.g. normal */
	private String topicType;

	/** 1 = essence topic */
	private int essence;

	/** 1 = pinned */
	private int top;

	/** 1 = hot */
	private int hot;

	/** 0 deleted, 1 normal, 2 closed for replies */
	private int status;

	/** author state: 1 known, 0 anonymous, -1 gone */
	private int replyStatus;

	/** 1 = in the user's favourites */
	private int isFavor;

	/** post id a reply to the topic answers */
	private long toReplyId;

	/** number of replies */
	private int replieCount;

	/** number of views */
	private int hitCount;

	/** creation time in milliseconds */
	private long createDate;

	/** time of the last reply in milliseconds */
	private long lastReplyDate;

	/** time of the last change in milliseconds */
	private long lastUpdateTime;

	/** time of the list's last update in milliseconds */
	private long lastUpdate;

	/** where it was posted */
	private String location;

	/** distance to the user in metres, below zero when unknown */
	private int distance = -1;

	/** prefix of the picture addresses */
	private String baseUrl;

	/** picture of the topic, relative to baseUrl */
	private String picPath;

	/** picture address in a portal list */
	private String thumbnailUrl;

	/** address a portal picture opens */
	private String picToPath;

	/** whether the topic shows a picture */
	private boolean hasImg;

	/** web address of the topic */
	private String topicUrl;

	/** what a portal row links to: topic or article */
	private String sourceType;

	/** id of the topic or article a portal row links to */
	private long sourceId;

	/** article id of a portal row, 0 for a topic */
	private long articleId;

	/** subject of a portal row */
	private String topiSubject;

	/** 1 = the board only takes topics of its types */
	private int isOnlyTopicType;

	/** body of the topic */
	private List<TopicContentModel> topicContentList = new ArrayList<TopicContentModel>();

	/** manage panel entries */
	private List<ManagePanelModel> managePanelModelList = new ArrayList<ManagePanelModel>();

	/** classifications of the board */
	private List<ClassficationTopModel> classficationTopModelList = new ArrayList<ClassficationTopModel>();

	/** topic types of the board */
	private List<ClassficationTypeModel> classficationTypeModleList = new ArrayList<ClassficationTypeModel>();

	/** recommended pictures of a portal list, null when none */
	private List<TopicModel> portalRecommList;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTopicType() {
		return topicType;
	}

	public void setTopicType(String topicType) {
		this.topicType = topicType;
	}

	public int getEssence() {
		return essence;
	}

	public void setEssence(int essence) {
		this.essence = essence;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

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

	public int getIsFavor() {
		return isFavor;
	}

	public void setIsFavor(int isFavor) {
		this.isFavor = isFavor;
	}

	public long getToReplyId() {
		return toReplyId;
	}

	public void setToReplyId(long toReplyId) {
		this.toReplyId = toReplyId;
	}

	public int getReplieCount() {
		return replieCount;
	}

	public void setReplieCount(int replieCount) {
		this.replieCount = replieCount;
	}

	public int getHitCount() {
		return hitCount;
	}

	public void setHitCount(int hitCount) {
		this.hitCount = hitCount;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public long getLastReplyDate() {
		return lastReplyDate;
	}

	public void setLastReplyDate(long lastReplyDate) {
		this.lastReplyDate = lastReplyDate;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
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

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getPicToPath() {
		return picToPath;
	}

	public void setPicToPath(String picToPath) {
		this.picToPath = picToPath;
	}

	public boolean isHasImg() {
		return hasImg;
	}

	public void setHasImg(boolean hasImg) {
		this.hasImg = hasImg;
	}

	public String getTopicUrl() {
		return topicUrl;
	}

	public void setTopicUrl(String topicUrl) {
		this.topicUrl = topicUrl;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public long getSourceId() {
		return sourceId;
	}

	public void setSourceId(long sourceId) {
		this.sourceId = sourceId;
	}

	public long getArticleId() {
		return articleId;
	}

	public void setArticleId(long articleId) {
		this.articleId = articleId;
	}

	public String getTopiSubject() {
		return topiSubject;
	}

	public void setTopiSubject(String topiSubject) {
		this.topiSubject = topiSubject;
	}

	public int getIsOnlyTopicType() {
		return isOnlyTopicType;
	}

	public void setIsOnlyTopicType(int isOnlyTopicType) {
		this.isOnlyTopicType = isOnlyTopicType;
	}

	public List<TopicContentModel> getTopicContentList() {
		return topicContentList;
	}

	public void setTopicContentList(List<TopicContentModel> topicContentList) {
		this.topicContentList = topicContentList;
	}

	public List<ManagePanelModel> getManagePanelModelList() {
		return managePanelModelList;
	}

	public void setManagePanelModelList(List<ManagePanelModel> managePanelModelList) {
		this.managePanelModelList = managePanelModelList;
	}

	public List<ClassficationTopModel> getClassficationTopModelList() {
		return classficationTopModelList;
	}

	public void setClassficationTopModelList(List<ClassficationTopModel> classficationTopModelList) {
		this.classficationTopModelList = classficationTopModelList;
	}

	public List<ClassficationTypeModel> getClassficationTypeModleList() {
		return classficationTypeModleList;
	}

	public void setClassficationTypeModleList(List<ClassficationTypeModel> classficationTypeModleList) {
		this.classficationTypeModleList = classficationTypeModleList;
	}

	public List<TopicModel> getPortalRecommList() {
		return portalRecommList;
	}

	public void setPortalRecommList(List<TopicModel> portalRecommList) {
		this.portalRecommList = portalRecommList;
	}

}
