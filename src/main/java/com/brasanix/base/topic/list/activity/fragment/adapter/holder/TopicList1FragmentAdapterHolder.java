/*
 * Plain view holder with one getter and setter per field. It has no logic and no checks on the
 * views it is given, so a getter returns null for any view never set.
 */
package com.brasanix.base.topic.list.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.ui.widget.AdView;

/**
 * Holds the views of one row of the compact topic list so the adapter can reuse them instead of
 * looking each one up again. Every field stays null until its setter is called.
 */
public class TopicList1FragmentAdapterHolder {

	/**
	 * The six text views of a row, declared together. Each is reached only through its own pair of
	 * methods below.
	 */
	private TextView topicTitleText, topicSubjectText, topicPublishUserText,
			topicLastUpdateTimeText, topicReplyHitText, locationText;

	/**
	 * Three separate image views, so a caller can show or hide each of previewImage, dingImg and
	 * jingImg on its own.
	 */
	private ImageView previewImage, dingImg, jingImg;

	/**
	 * Two slots typed as the ad library's AdView. The holder only stores them and does not load or
	 * show anything.
	 */
	private AdView adView, adTopView;

	private RelativeLayout topicItemBox;

	/**
	 * Kept apart from locationText, so the box and its text can be handled separately.
	 */
	private LinearLayout locationBox;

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

	public TextView getTopicPublishUserText() {
		return topicPublishUserText;
	}

	public void setTopicPublishUserText(TextView topicPublishUserText) {
		this.topicPublishUserText = topicPublishUserText;
	}

	public TextView getTopicLastUpdateTimeText() {
		return topicLastUpdateTimeText;
	}

	public void setTopicLastUpdateTimeText(TextView topicLastUpdateTimeText) {
		this.topicLastUpdateTimeText = topicLastUpdateTimeText;
	}

	public TextView getTopicReplyHitText() {
		return topicReplyHitText;
	}

	public void setTopicReplyHitText(TextView topicReplyHitText) {
		this.topicReplyHitText = topicReplyHitText;
	}

	public TextView getLocationText() {
		return locationText;
	}

	public void setLocationText(TextView locationText) {
		this.locationText = locationText;
	}

	public ImageView getPreviewImage() {
		return previewImage;
	}

	public void setPreviewImage(ImageView previewImage) {
		this.previewImage = previewImage;
	}

	public ImageView getDingImg() {
		return dingImg;
	}

	public void setDingImg(ImageView dingImg) {
		this.dingImg = dingImg;
	}

	public ImageView getJingImg() {
		return jingImg;
	}

	public void setJingImg(ImageView jingImg) {
		this.jingImg = jingImg;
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

	public RelativeLayout getTopicItemBox() {
		return topicItemBox;
	}

	public void setTopicItemBox(RelativeLayout topicItemBox) {
		this.topicItemBox = topicItemBox;
	}

	public LinearLayout getLocationBox() {
		return locationBox;
	}

	public void setLocationBox(LinearLayout locationBox) {
		this.locationBox = locationBox;
	}

}
