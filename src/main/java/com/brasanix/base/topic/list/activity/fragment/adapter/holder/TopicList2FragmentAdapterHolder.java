/*
 * Keeps references to the views of one card so callers can fetch them again through the getters.
 * It creates, inflates and changes no view itself, so whatever calls the setters decides which
 * views exist, and every getter hands back exactly the object last set.
 */
package com.brasanix.base.topic.list.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.ad.android.ui.widget.AdView;

/**
 * Holds the views of one card of the large topic list: title, content preview, wide picture, the
 * author or board name, time, location and the two count boxes. Every field stays null until its
 * setter is called.
 */
public class TopicList2FragmentAdapterHolder {

	/**
	 * commentTimes and readTimes are TextView references, not counts; a caller must write their
	 * text itself.
	 */
	private TextView topicTitleText, contentText, boardNameText, lastTimetext,
			locationText, commentTimes, readTimes;

	/**
	 * Nothing here loads a picture into these image views or changes their visibility, so a caller
	 * reusing the holder for another item must reset each one it uses.
	 */
	private ImageView picImg, topIconImage, essenceImage;

	/**
	 * Two AdView slots kept apart: setting adView leaves adTopView as it was, and either may stay
	 * null while the card has no ad view of that kind.
	 */
	private AdView adView, adTopView;

	/**
	 * Kept apart from the TextView fields of similar names; nothing here ties locationBox to
	 * locationText or a count box to its count text.
	 */
	private LinearLayout locationBox, commentTimesBox, readTimesBox;

	public TextView getTopicTitleText() {
		return topicTitleText;
	}

	public void setTopicTitleText(TextView topicTitleText) {
		this.topicTitleText = topicTitleText;
	}

	public TextView getContentText() {
		return contentText;
	}

	public void setContentText(TextView contentText) {
		this.contentText = contentText;
	}

	public TextView getBoardNameText() {
		return boardNameText;
	}

	public void setBoardNameText(TextView boardNameText) {
		this.boardNameText = boardNameText;
	}

	public TextView getLastTimetext() {
		return lastTimetext;
	}

	public void setLastTimetext(TextView lastTimetext) {
		this.lastTimetext = lastTimetext;
	}

	public TextView getLocationText() {
		return locationText;
	}

	public void setLocationText(TextView locationText) {
		this.locationText = locationText;
	}

	public TextView getCommentTimes() {
		return commentTimes;
	}

	public void setCommentTimes(TextView commentTimes) {
		this.commentTimes = commentTimes;
	}

	public TextView getReadTimes() {
		return readTimes;
	}

	public void setReadTimes(TextView readTimes) {
		this.readTimes = readTimes;
	}

	public ImageView getPicImg() {
		return picImg;
	}

	public void setPicImg(ImageView picImg) {
		this.picImg = picImg;
	}

	public ImageView getTopIconImage() {
		return topIconImage;
	}

	public void setTopIconImage(ImageView topIconImage) {
		this.topIconImage = topIconImage;
	}

	public ImageView getEssenceImage() {
		return essenceImage;
	}

	public void setEssenceImage(ImageView essenceImage) {
		this.essenceImage = essenceImage;
	}

	public AdView getAdView() {
		return adView;
	}

	public void setAdView(AdView adView) {
		this.adView = adView;
	}

	public AdView getAdTopView() {
		return adTopView;
	}

	public void setAdTopView(AdView adTopView) {
		this.adTopView = adTopView;
	}

	public LinearLayout getLocationBox() {
		return locationBox;
	}

	public void setLocationBox(LinearLayout locationBox) {
		this.locationBox = locationBox;
	}

	public LinearLayout getCommentTimesBox() {
		return commentTimesBox;
	}

	public void setCommentTimesBox(LinearLayout commentTimesBox) {
		this.commentTimesBox = commentTimesBox;
	}

	public LinearLayout getReadTimesBox() {
		return readTimesBox;
	}

	public void setReadTimesBox(LinearLayout readTimesBox) {
		this.readTimesBox = readTimesBox;
	}

}
