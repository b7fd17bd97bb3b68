/*
 * Holds the status and paging fields that every reply bean shares, and subclasses such as
 * BoardModel, ForumModel and HeartModel inherit them. It is a mutable bean with no checks: numbers
 * start at 0 and strings at null until a setter runs.
 */
package com.brasanix.forum.android.model;

import java.io.Serializable;

/**
 * What every reply of the forum server carries: rs (1 ok, 0 failed), the error code and its text
 * on failure, and for lists the paging fields.
 */
public class BaseModel implements Serializable {

	/**
	 * Keeps serialized instances of this class and its subclasses readable after compatible edits;
	 * changing it makes data stored earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 3563307545385498537L;

	/**
	 * Starts at 0, so a reply whose status was never filled reads as failed.
	 */
	private int rs;

	private String errorCode;

	private String errorName;

	/** 图片路径或内容 */
	private String pathOrContent;

	/** 是否有下一页 1.有 0.没有 */
	private int hasNext;

	/**
	 * Total item count of a list reply; 0 when the reply does not carry it.
	 */
	private int totalNum;

	public int getRs() {
		return rs;
	}

	public void setRs(int rs) {
		this.rs = rs;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorName() {
		return errorName;
	}

	public void setErrorName(String errorName) {
		this.errorName = errorName;
	}

	public String getPathOrContent() {
		return pathOrContent;
	}

	public void setPathOrContent(String pathOrContent) {
		this.pathOrContent = pathOrContent;
	}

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
