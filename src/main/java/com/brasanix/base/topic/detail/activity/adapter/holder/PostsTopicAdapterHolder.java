/*
 * Holds references to the Android widgets of a topic row, grouped into the author header, body
 * content, a poll area, a repost area, hit and reply counters, action buttons with their wrapper
 * layouts, location, a loading indicator and an activity area. Each widget lives in a private
 * field that is null until its setter runs, and its getter returns that same reference with no
 * lookup, copy or check. The class keeps no other state and no method calls another. Callers
 * therefore decide the order: every setter whose widget will later be read must run first, or the
 * getter yields null.
 */
package com.brasanix.base.topic.detail.activity.adapter.holder;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.ui.widget.AdView;
import com.brasanix.base.activity.view.MCProgressBar;

/**
 * One instance has fields for every optional area of a topic row at once; fields for areas a given
 * row does not use can stay null without affecting the rest.
 */
public class PostsTopicAdapterHolder {
    private ImageView topicUserImg;
    private ImageView topicThumbnailImg;
    private ImageView topicMoreImg;
    private TextView topicTitleText;
    private TextView topicUserText;
    /**
     * The role is held both as this image and as the userRoleText text view; the two are
     * independent fields with independent setters.
     */
    private ImageView roleImg;
    private TextView topicContentText;
    private TextView topicTimeText;
    private ImageButton topicDeleteBtn;
    private ImageButton topicFavoriteBtn;
    private ImageButton topicShareBtn;
    private ImageButton topicReplyBtn;
    /**
     * The loading container and the progress bar are separate fields, so setting or clearing one
     * leaves the other reference as it was.
     */
    private RelativeLayout loadingContainer;
    /**
     * Typed as the app's own MCProgressBar rather than a platform progress widget, so the setter
     * accepts only that class or a subclass.
     */
    private MCProgressBar progressBar;
    private LinearLayout topicContentLayout;
    private LinearLayout topicBox;
    private LinearLayout levelBox;
    /**
     * Image button for the more action, distinct from topicMoreImg and topicMoreText; each has its
     * own setter and none is derived from another.
     */
    private ImageButton topicMoreBtn;
    private ImageView pollImg;
    private TextView userRoleText;
    private AdView adViewBox;
    /**
     * Poll area: an outer layout, a title, a submit button, and two inner layouts, one for the
     * selection and one for the result; all five start null and are set independently.
     */
    private LinearLayout pollLayout;
    private TextView pollTitleText;
    /**
     * A plain Button, unlike the ImageButton actions above. An ImageButton is not a Button
     * subclass, so passing one to setPollSubmitBtn fails at compile time.
     */
    private Button pollSubmitBtn;
    private LinearLayout pollRsLayout;
    private LinearLayout pollSelectLayout;

    private LinearLayout locationBox;
    private TextView locationText;
    
    /**
     * Repost area: a container, a content layout, and three text views for board name, time and
     * user name, each with its own accessor pair.
     */
    private LinearLayout repostBox;
    private LinearLayout repostContentLayout;
    private TextView repostBoardName;
    private TextView repostTime;
    private TextView repostUserName;
    
    private ImageView essenceImg;
    
    /**
     * Container for the more area, held apart from topicMoreText and from the topicMoreBtn image
     * button.
     */
    private LinearLayout moreBox;
    private TextView topicMoreText;
    /**
     * Counters are plain TextViews; this class stores no numbers, so any count text is written to
     * the widget by the caller.
     */
    private TextView hitsCountText;
    private TextView repliesCountText;
    
    /**
     * Wrapper layouts for the favorite, share and reply buttons, stored apart from the buttons so
     * a wrapper and its button can be handled on their own.
     */
    private LinearLayout topicFavoriteBtnBox;
    private LinearLayout topicShareBtnBox;
    private LinearLayout topicReplyBtnBox;
    
    /**
     * Activity area: an image, summary text, a container and a plain Button for submitting, which
     * is separate from the poll's submit button.
     */
    private ImageView activityImage;
    private TextView summaryText;
    private LinearLayout activityTopicBox;
    private Button activitySubmitBtn;
    
    /**
     * These last three fields have, like the rest, no default widget and stay null until set.
     */
    private TextView descText;
    private LinearLayout appplyActivityBox;
    private ImageView topImg;
    
    /**
     * Returns the last value given to setHitsCountText, or null before the first call.
     */
    public TextView getHitsCountText() {
        return hitsCountText;
    }

    /**
     * Replaces the stored reference with no check; passing null clears it.
     */
    public void setHitsCountText(TextView hitsCountText) {
        this.hitsCountText = hitsCountText;
    }

    public TextView getRepliesCountText() {
        return repliesCountText;
    }

    public void setRepliesCountText(TextView repliesCountText) {
        this.repliesCountText = repliesCountText;
    }

    public LinearLayout getTopicBox() {
        return topicBox;
    }

    public void setTopicBox(LinearLayout topicBox) {
        this.topicBox = topicBox;
    }

    public LinearLayout getLevelBox() {
        return levelBox;
    }

    public void setLevelBox(LinearLayout levelBox) {
        this.levelBox = levelBox;
    }

    public ImageButton getTopicMoreBtn() {
        return topicMoreBtn;
    }

    public void setTopicMoreBtn(ImageButton topicMoreBtn) {
        this.topicMoreBtn = topicMoreBtn;
    }

    public ImageView getPollImg() {
        return pollImg;
    }

    public void setPollImg(ImageView pollImg) {
        this.pollImg = pollImg;
    }

    public TextView getUserRoleText() {
        return userRoleText;
    }

    public void setUserRoleText(TextView userRoleText) {
        this.userRoleText = userRoleText;
    }

    public AdView getAdViewBox() {
        return adViewBox;
    }

    public void setAdViewBox(AdView adViewBox) {
        this.adViewBox = adViewBox;
    }

    public ImageView getTopicUserImg() {
        return topicUserImg;
    }

    public void setTopicUserImg(ImageView topicUserImg) {
        this.topicUserImg = topicUserImg;
    }

    public ImageView getTopicThumbnailImg() {
        return topicThumbnailImg;
    }

    public void setTopicThumbnailImg(ImageView topicThumbnailImg) {
        this.topicThumbnailImg = topicThumbnailImg;
    }

    public ImageView getTopicMoreImg() {
        return topicMoreImg;
    }

    public void setTopicMoreImg(ImageView topicMoreImg) {
        this.topicMoreImg = topicMoreImg;
    }

    public TextView getTopicTitleText() {
        return topicTitleText;
    }

    public void setTopicTitleText(TextView topicTitleText) {
        this.topicTitleText = topicTitleText;
    }

    public TextView getTopicUserText() {
        return topicUserText;
    }

    public void setTopicUserText(TextView topicUserText) {
        this.topicUserText = topicUserText;
    }

    public ImageView getRoleImg() {
        return roleImg;
    }

    public void setRoleImg(ImageView roleImg) {
        this.roleImg = roleImg;
    }

    public TextView getTopicContentText() {
        return topicContentText;
    }

    public void setTopicContentText(TextView topicContentText) {
        this.topicContentText = topicContentText;
    }

    public TextView getTopicTimeText() {
        return topicTimeText;
    }

    public void setTopicTimeText(TextView topicTimeText) {
        this.topicTimeText = topicTimeText;
    }

    public ImageButton getTopicDeleteBtn() {
        return topicDeleteBtn;
    }

    public void setTopicDeleteBtn(ImageButton topicDeleteBtn) {
        this.topicDeleteBtn = topicDeleteBtn;
    }

    public ImageButton getTopicFavoriteBtn() {
        return topicFavoriteBtn;
    }

    public void setTopicFavoriteBtn(ImageButton topicFavoriteBtn) {
        this.topicFavoriteBtn = topicFavoriteBtn;
    }

    public ImageButton getTopicShareBtn() {
        return topicShareBtn;
    }

    public void setTopicShareBtn(ImageButton topicShareBtn) {
        this.topicShareBtn = topicShareBtn;
    }

    public ImageButton getTopicReplyBtn() {
        return topicReplyBtn;
    }

    public void setTopicReplyBtn(ImageButton topicReplyBtn) {
        this.topicReplyBtn = topicReplyBtn;
    }

    public RelativeLayout getLoadingContainer() {
        return loadingContainer;
    }

    public void setLoadingContainer(RelativeLayout loadingContainer) {
        this.loadingContainer = loadingContainer;
    }

    /**
     * Returns the MCProgressBar exactly as stored, so callers get the same object the setter
     * received.
     */
    public MCProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(MCProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public LinearLayout getTopicContentLayout() {
        return topicContentLayout;
    }

    public void setTopicContentLayout(LinearLayout topicContentLayout) {
        this.topicContentLayout = topicContentLayout;
    }

    public LinearLayout getPollLayout() {
        return pollLayout;
    }

    public void setPollLayout(LinearLayout pollLayout) {
        this.pollLayout = pollLayout;
    }

    /**
     * The selection and result layouts have separate accessors; filling one does not fill the
     * other.
     */
    public LinearLayout getPollSelectLayout() {
        return pollSelectLayout;
    }

    public void setPollSelectLayout(LinearLayout pollSelectLayout) {
        this.pollSelectLayout = pollSelectLayout;
    }
    
    public LinearLayout getPollRsLayout() {
        return pollRsLayout;
    }

    public void setPollRsLayout(LinearLayout pollRsLayout) {
        this.pollRsLayout = pollRsLayout;
    }

    /**
     * Returns the poll submit Button; the activity area keeps its own activitySubmitBtn, and the
     * two are never linked here.
     */
    public Button getPollSubmitBtn() {
        return pollSubmitBtn;
    }

    public void setPollSubmitBtn(Button pollSubmitBtn) {
        this.pollSubmitBtn = pollSubmitBtn;
    }

    public TextView getPollTitleText() {
        return pollTitleText;
    }

    public void setPollTitleText(TextView pollTitleText) {
        this.pollTitleText = pollTitleText;
    }

    public TextView getLocationText() {
        return locationText;
    }

    public void setLocationText(TextView locationText) {
        this.locationText = locationText;
    }

    public LinearLayout getLocationBox() {
        return locationBox;
    }

    public void setLocationBox(LinearLayout locationBox) {
        this.locationBox = locationBox;
    }

    public TextView getRepostUserName() {
        return repostUserName;
    }

    public void setRepostUserName(TextView repostUserName) {
        this.repostUserName = repostUserName;
    }

    public TextView getRepostTime() {
        return repostTime;
    }

    public void setRepostTime(TextView repostTime) {
        this.repostTime = repostTime;
    }

    public TextView getRepostBoardName() {
        return repostBoardName;
    }

    public void setRepostBoardName(TextView repostBoardName) {
        this.repostBoardName = repostBoardName;
    }

    public LinearLayout getRepostBox() {
        return repostBox;
    }

    public void setRepostBox(LinearLayout repostBox) {
        this.repostBox = repostBox;
    }

    public LinearLayout getRepostContentLayout() {
        return repostContentLayout;
    }

    public void setRepostContentLayout(LinearLayout repostContentLayout) {
        this.repostContentLayout = repostContentLayout;
    }

    public ImageView getEssenceImg() {
        return essenceImg;
    }

    public void setEssenceImg(ImageView essenceImg) {
        this.essenceImg = essenceImg;
    }

    public LinearLayout getMoreBox() {
        return moreBox;
    }

    public void setMoreBox(LinearLayout moreBox) {
        this.moreBox = moreBox;
    }

    public TextView getTopicMoreText() {
        return topicMoreText;
    }

    public void setTopicMoreText(TextView topicMoreText) {
        this.topicMoreText = topicMoreText;
    }

    public LinearLayout getTopicFavoriteBtnBox() {
        return topicFavoriteBtnBox;
    }

    public void setTopicFavoriteBtnBox(LinearLayout topicFavoriteBtnBox) {
        this.topicFavoriteBtnBox = topicFavoriteBtnBox;
    }

    public LinearLayout getTopicShareBtnBox() {
        return topicShareBtnBox;
    }

    public void setTopicShareBtnBox(LinearLayout topicShareBtnBox) {
        this.topicShareBtnBox = topicShareBtnBox;
    }

    public LinearLayout getTopicReplyBtnBox() {
        return topicReplyBtnBox;
    }

    public void setTopicReplyBtnBox(LinearLayout topicReplyBtnBox) {
        this.topicReplyBtnBox = topicReplyBtnBox;
    }

    public ImageView getActivityImage() {
        return activityImage;
    }

    public void setActivityImage(ImageView activityImage) {
        this.activityImage = activityImage;
    }

    public TextView getSummaryText() {
        return summaryText;
    }

    public void setSummaryText(TextView summaryText) {
        this.summaryText = summaryText;
    }

    public LinearLayout getActivityTopicBox() {
        return activityTopicBox;
    }

    public void setActivityTopicBox(LinearLayout activityTopicBox) {
        this.activityTopicBox = activityTopicBox;
    }

    public Button getActivitySubmitBtn() {
        return activitySubmitBtn;
    }

    public void setActivitySubmitBtn(Button activitySubmitBtn) {
        this.activitySubmitBtn = activitySubmitBtn;
    }

    public TextView getDescText() {
        return descText;
    }

    public void setDescText(TextView descText) {
        this.descText = descText;
    }

    /**
     * Accessor names keep the field's spelling, so callers must use getAppplyActivityBox and
     * setAppplyActivityBox exactly as written.
     */
    public LinearLayout getAppplyActivityBox() {
        return appplyActivityBox;
    }

    public void setAppplyActivityBox(LinearLayout appplyActivityBox) {
        this.appplyActivityBox = appplyActivityBox;
    }

    /**
     * Last accessor pair; like every other pair here, it only reads or writes its one field.
     */
    public ImageView getTopImg() {
        return topImg;
    }

    public void setTopImg(ImageView topImg) {
        this.topImg = topImg;
    }
}
