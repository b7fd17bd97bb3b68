package com.brasanix.forum.android.model;

import java.io.Serializable;

/**
 * One piece of a post's body.
 * type: 0 text, 1 image, 2 video link, 3 voice clip, 4 link, 5 attachment.
 */
public class TopicContentModel implements Serializable {

	private static final long serialVersionUID = -2084617771031688584L;

	/** kind of piece, see above */
	private int type;

	/** text, or the address of an image (small size), video or link */
	private String infor;

	/** address of the image in full size */
	private String originalInfo;

	/** prefix of the image addresses, empty when they are full addresses */
	private String baseUrl;

	/** attachment id of an image */
	private int aid;

	/** address a link or attachment opens */
	private String downLoadUrl;

	/** description shown after an attachment */
	private String desc;

	/** the voice clip of type 3 */
	private SoundModel soundModel;

	/** poll carried by the first piece of a poll topic */
	private PollTopicModel pollTopicModel;

	/** activity carried by the first piece of an activity topic */
	private ActivityTopicModel activityTopicModel;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getInfor() {
		return infor;
	}

	public void setInfor(String infor) {
		this.infor = infor;
	}

	public String getOriginalInfo() {
		return originalInfo;
	}

	public void setOriginalInfo(String originalInfo) {
		this.originalInfo = originalInfo;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public String getDownLoadUrl() {
		return downLoadUrl;
	}

	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public SoundModel getSoundModel() {
		return soundModel;
	}

	public void setSoundModel(SoundModel soundModel) {
		this.soundModel = soundModel;
	}

	public PollTopicModel getPollTopicModel() {
		return pollTopicModel;
	}

	public void setPollTopicModel(PollTopicModel pollTopicModel) {
		this.pollTopicModel = pollTopicModel;
	}

	public ActivityTopicModel getActivityTopicModel() {
		return activityTopicModel;
	}

	public void setActivityTopicModel(ActivityTopicModel activityTopicModel) {
		this.activityTopicModel = activityTopicModel;
	}

}
