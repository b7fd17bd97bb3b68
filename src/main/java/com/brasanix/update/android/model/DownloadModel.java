/*
 * Mutable holder for one download's URL, the last position reached and its length.
 */
package com.brasanix.update.android.model;

/**
 * @描述:下载实体类</br>
 */
public class DownloadModel {
	
	private String downloadUrl;
	/**
	 * lastPostion and downloadLength are plain ints, so they hold at most Integer.MAX_VALUE bytes.
	 */
	private int lastPostion;
	private int downloadLength;
	
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public int getLastPostion() {
		return lastPostion;
	}
	public void setLastPostion(int lastPostion) {
		this.lastPostion = lastPostion;
	}
	public int getDownloadLength() {
		return downloadLength;
	}
	public void setDownloadLength(int downloadLength) {
		this.downloadLength = downloadLength;
	}
}
