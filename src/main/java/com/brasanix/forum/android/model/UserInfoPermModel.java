/*
 * Holds a user's permission values as three ints, which the accessors only store and return.
 */
package com.brasanix.forum.android.model;

public class UserInfoPermModel extends BaseModel{

	private static final long serialVersionUID = -651296546474887464L;

	/** 发帖权限 */
	private int topic;

	/** 特权 */
	private int specil;

	/**
	 * Unlike topic and specil, this has no documented meaning; it defaults to 0 when unset.
	 */
	private int classify;

	public int getTopic() {
		return topic;
	}

	public void setTopic(int topic) {
		this.topic = topic;
	}

	public int getSpecil() {
		return specil;
	}

	public void setSpecil(int specil) {
		this.specil = specil;
	}

	public int getClassify() {
		return classify;
	}

	public void setClassify(int classify) {
		this.classify = classify;
	}
	
	
}
