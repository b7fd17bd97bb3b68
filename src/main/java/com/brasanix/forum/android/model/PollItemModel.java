/*
 * Poll choice bean that extends BaseModel, so each choice also carries the reply status fields.
 * ratio and percent are stored separately and nothing derives one from the other, so they can
 * disagree.
 */
package com.brasanix.forum.android.model;

/**
 * One choice of a poll: its id, its text and its share of all votes.
 */
public class PollItemModel extends BaseModel {

	private static final long serialVersionUID = 2095176053728275071L;

	/** choice id */
	private int pollItemId;

	/** choice text */
	private String pollName;

	/** position of the choice, from 1 */
	private int num;

	/** share of all votes, 0 to 1 */
	private double ratio;

	/** share as text, e.g. 35% */
	private String percent;

	public int getPollItemId() {
		return pollItemId;
	}

	public void setPollItemId(int pollItemId) {
		this.pollItemId = pollItemId;
	}

	public String getPollName() {
		return pollName;
	}

	public void setPollName(String pollName) {
		this.pollName = pollName;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * A fraction, not a percentage: 0.35 here pairs with the text 35%, so multiply by 100 before
	 * showing it as a number.
	 */
	public double getRatio() {
		return ratio;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

}
