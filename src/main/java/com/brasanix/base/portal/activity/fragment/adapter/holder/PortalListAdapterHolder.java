/*
 * Holds references to the views of one topic list row: four TextViews, two ImageViews and the
 * enclosing RelativeLayout, each reached through a plain getter and setter pair. Nothing is
 * created or checked here. Every field stays null until its setter is called, so a getter called
 * first returns null.
 */
package com.brasanix.base.portal.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PortalListAdapterHolder {

	/**
	 * Several fields share one declaration, and timeText is set and read through its own pair at
	 * the end of the class.
	 */
	private TextView topicReplyHitText, topicTitleText, topicSubjectText,
			timeText;
	
	private ImageView previewImage, topIconImage;
	
	private RelativeLayout topicItemBox;

	public ImageView getPreviewImage() {
		return previewImage;
	}

	public void setPreviewImage(ImageView previewImage) {
		this.previewImage = previewImage;
	}

	public ImageView getTopIconImage() {
		return topIconImage;
	}

	public void setTopIconImage(ImageView topIconImage) {
		this.topIconImage = topIconImage;
	}

	public TextView getTopicReplyHitText() {
		return topicReplyHitText;
	}

	public void setTopicReplyHitText(TextView topicReplyHitText) {
		this.topicReplyHitText = topicReplyHitText;
	}

	public TextView getTopicTitleText() {
		return topicTitleText;
	}

	public void setTopicTitleText(TextView topicTitleText) {
		this.topicTitleText = topicTitleText;
	}

	public TextView getTopicSubjectText() {
		return topicSubjectText;
	}

	public void setTopicSubjectText(TextView topicSubjectText) {
		this.topicSubjectText = topicSubjectText;
	}

	public RelativeLayout getTopicItemBox() {
		return topicItemBox;
	}

	public void setTopicItemBox(RelativeLayout topicItemBox) {
		this.topicItemBox = topicItemBox;
	}

	public TextView getTimeText() {
		return timeText;
	}

	public void setTimeText(TextView timeText) {
		this.timeText = timeText;
	}

}
