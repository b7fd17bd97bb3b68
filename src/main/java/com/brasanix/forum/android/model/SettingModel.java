/*
 * Holds posting and display settings, with flags held as 0/1 ints, and can nest: the post and
 * topic settings are themselves SettingModel objects, and a map keys more of them by integer.
 * getSettingModelHash creates an empty map on its first call, so callers can put entries without a
 * null check. All other accessors only store and return.
 */
package com.brasanix.forum.android.model;

import java.util.HashMap;
import java.util.Map;

public class SettingModel extends BaseModel{

	private static final long serialVersionUID = -2845093674273714733L;

	/** 开始时间*/
	private long startTime;
	
	/** 
	 * 是否隐藏
	 * 0：不隐藏
	 * 1：隐藏
	 */
	private int isHidden;

	/** 
	 * 是否匿名 
	 * 0 不匿名
	 * 1　匿名 
	 */
	private int isAnonymous;
	
	/**
	 * 是否只看楼主
	 * 0：不是
	 * 1：是
	 */
	private int isOnlyAuthor;
	
	/** 发帖的设置*/
	private SettingModel postSettingModel;
	
	/** 发话题的设置*/
	private SettingModel topicSettingModel;
	
	/** Item 的ID*/
	private int fId;
	
	/** 按ID存放的设置*/
	private Map<Integer,SettingModel> settingModelHash;

	/** 图片是否上传 0.不允许 1.允许**/
	private int allowPostAttachment;

	private int rs;

	/**
	 * This and the two fields below are ints whose values this class does not interpret; unlike
	 * isHidden, no 0/1 meaning is documented for them.
	 */
	private int plugCheck;
	
	private int qqShow;
	
	private int weiBoShow;
	

	public int getWeiBoShow() {
		return weiBoShow;
	}

	public void setWeiBoShow(int weiBoShow) {
		this.weiBoShow = weiBoShow;
	}

	public int getQqShow() {
		return qqShow;
	}

	public void setQqShow(int qqShow) {
		this.qqShow = qqShow;
	}

	public int getPlugCheck() {
		return plugCheck;
	}

	public void setPlugCheck(int plugCheck) {
		this.plugCheck = plugCheck;
	}

	@Override
	public int getRs() {
		return rs;
	}

	@Override
	public void setRs(int rs) {
		this.rs = rs;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getIsHidden() {
		return isHidden;
	}

	public void setIsHidden(int isHidden) {
		this.isHidden = isHidden;
	}

	public int getIsAnonymous() {
		return isAnonymous;
	}

	public void setIsAnonymous(int isAnonymous) {
		this.isAnonymous = isAnonymous;
	}

	public int getIsOnlyAuthor() {
		return isOnlyAuthor;
	}

	public void setIsOnlyAuthor(int isOnlyAuthor) {
		this.isOnlyAuthor = isOnlyAuthor;
	}

	public SettingModel getPostSettingModel() {
		return postSettingModel;
	}

	public void setPostSettingModel(SettingModel postSettingModel) {
		this.postSettingModel = postSettingModel;
	}

	public SettingModel getTopicSettingModel() {
		return topicSettingModel;
	}

	public void setTopicSettingModel(SettingModel topicSettingModel) {
		this.topicSettingModel = topicSettingModel;
	}

	public int getfId() {
		return fId;
	}

	public void setfId(int fId) {
		this.fId = fId;
	}

	public Map<Integer,SettingModel> getSettingModelHash() {
		// Lazy creation: the first call allocates a HashMap and keeps it, so later calls return
		// the same map and any entries put through it stay in this model.
		if(settingModelHash == null){
			settingModelHash = new HashMap<Integer,SettingModel>();
		}
		return settingModelHash;
	}

	/**
	 * Null is accepted here; the next getSettingModelHash call then puts a fresh empty map in its
	 * place.
	 */
	public void setSettingModelHash(Map<Integer,SettingModel> settingModelHash) {
		this.settingModelHash = settingModelHash;
	}

	public int getAllowPostAttachment() {
		return allowPostAttachment;
	}

	public void setAllowPostAttachment(int allowPostAttachment) {
		this.allowPostAttachment = allowPostAttachment;
	}
	
	
}
