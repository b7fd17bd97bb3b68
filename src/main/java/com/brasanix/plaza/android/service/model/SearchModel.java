/*
 * Serializable value object for one search hit. SearchServiceImpl fills it field by field, and
 * PlazaSearchActivity's list adapter and the plaza delegate read it. Every field is 0 or null
 * until set. SearchServiceImpl sets them all, and a missing text comes back as an empty string.
 */
package com.brasanix.plaza.android.service.model;

import java.io.Serializable;

/**
 * One result of a plaza search: a topic of a forum. hasNext and totalNum describe the page the
 * result came with.
 */
public class SearchModel implements Serializable {

    private static final long serialVersionUID = 2902631877905478612L;

    /**
     * The search adapter also uses this as the row's item id.
     */
    private long topicId;

    private long boardId;

    private long forumId;

    private long userId;

    private int baikeType;

    private String title;

    private String userNickName;

    private String summary;

    /** picture of the result, absolute */
    private String picPath;

    /**
     * Stored as received; nothing in this code converts it.
     */
    private long lastReplyDate;

    /** 1 when more pages follow */
    private int hasNext;

    private int totalNum;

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

    public long getForumId() {
        return forumId;
    }

    public void setForumId(long forumId) {
        this.forumId = forumId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getBaikeType() {
        return baikeType;
    }

    public void setBaikeType(int baikeType) {
        this.baikeType = baikeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Filled from the reply but not shown in the search rows, which show only the title, the
     * summary and the picture.
     */
    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * An empty string, which SearchServiceImpl gives for a missing picture, makes the search
     * adapter hide the thumbnail.
     */
    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public long getLastReplyDate() {
        return lastReplyDate;
    }

    public void setLastReplyDate(long lastReplyDate) {
        this.lastReplyDate = lastReplyDate;
    }

    /**
     * PlazaSearchActivity checks only the first result of a page for the value 1 to decide whether
     * the list may load more.
     */
    public int getHasNext() {
        return hasNext;
    }

    public void setHasNext(int hasNext) {
        this.hasNext = hasNext;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }
}
