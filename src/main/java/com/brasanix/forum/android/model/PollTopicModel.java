/*
 * Serializable poll bean. The choices list and the picked-id array are returned as stored and are
 * null until set; changing the returned array or list changes this model.
 */
package com.brasanix.forum.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * The poll of a topic: its choices, how many may be picked and the user's state.
 */
public class PollTopicModel implements Serializable {

	private static final long serialVersionUID = 2733686668661555058L;

	/** choices */
	private List<PollItemModel> pooList;

	/** how many choices may be picked, 0 = any number */
	private int poolType;

	/** ids of the choices the user picked */
	private int[] pollId;

	/** 1 voted, 2 may vote, 3 closed */
	private int pollStatus;

	public List<PollItemModel> getPooList() {
		return pooList;
	}

	public void setPooList(List<PollItemModel> pooList) {
		this.pooList = pooList;
	}

	/**
	 * 0 means any number, so a limit check has to treat 0 as no limit. For example, a value of 2
	 * allows two picks.
	 */
	public int getPoolType() {
		return poolType;
	}

	public void setPoolType(int poolType) {
		this.poolType = poolType;
	}

	public int[] getPollId() {
		return pollId;
	}

	public void setPollId(int[] pollId) {
		this.pollId = pollId;
	}

	/**
	 * 0 when unset, which is none of the three states.
	 */
	public int getPollStatus() {
		return pollStatus;
	}

	public void setPollStatus(int pollStatus) {
		this.pollStatus = pollStatus;
	}

}
