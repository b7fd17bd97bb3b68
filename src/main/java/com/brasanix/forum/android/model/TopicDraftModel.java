package com.brasanix.forum.android.model;

import java.io.Serializable;

/**
 * A post saved as a draft: the title of a topic, the text with its picture markers, the
 * attachment ids, the chosen settings and, for a poll, its choices.
 */
public class TopicDraftModel implements Serializable {

	private static final long serialVersionUID = 4077954444806962171L;

	/** draft id */
	private long id;

	/** title of a topic */
	private String title;

	/** text of the post */
	private String content;

	/** attachment ids, comma separated */
	private String aid;

	/** the settings checked (hidden, anonymous, only author) */
	private SettingModel isCheckedSettingModel;

	/** poll choices as a JSON array */
	private String voteString;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public SettingModel getIsCheckedSettingModel() {
		return isCheckedSettingModel;
	}

	public void setIsCheckedSettingModel(SettingModel isCheckedSettingModel) {
		this.isCheckedSettingModel = isCheckedSettingModel;
	}

	public String getVoteString() {
		return voteString;
	}

	public void setVoteString(String voteString) {
		this.voteString = voteString;
	}

}
