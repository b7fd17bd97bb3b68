/*
 * Serializable holder for one page of a portal article. It carries the content twice, as a parsed
 * list and as raw JSON text, and nothing here keeps the two in step, so whoever fills it sets
 * both.
 */
package com.brasanix.forum.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a portal article: its header, its content items and the share data.
 */
public class ArticleModel implements Serializable {

	/**
	 * Fixed so serialized pages stay readable after fields are added.
	 */
	private static final long serialVersionUID = -7725104433860212374L;

	/** 标题 */
	private String title;

	/** 摘要 */
	private String summary;

	/** 所属版块名称 */
	private String boardName;

	/** 发表时间 */
	private String createTime;

	/** 正文内容 */
	private List<TopicContentModel> contentList;

	/** 正文内容的JSON, 用于生成长图 */
	private String contentJson;

	/** 总页数 */
	private int pageCount;

	/** 是否有图片 */
	private boolean hasImg;

	/** 分享用的长图地址 */
	private String shareUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getBoardName() {
		return boardName;
	}

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public List<TopicContentModel> getContentList() {
		return contentList;
	}

	public void setContentList(List<TopicContentModel> contentList) {
		// Stores the given list itself, not a copy, so later changes by the caller show in this
		// model.
		this.contentList = contentList;
	}

	public String getContentJson() {
		return contentJson;
	}

	public void setContentJson(String contentJson) {
		this.contentJson = contentJson;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public boolean isHasImg() {
		return hasImg;
	}

	public void setHasImg(boolean hasImg) {
		// hasImg defaults to false, so a page whose flag was never set counts as having no image.
		this.hasImg = hasImg;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
}
