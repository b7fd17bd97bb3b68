/*
 * Holds references to the Android widgets that make up one reply row: text views, image views,
 * image buttons, layout containers and two AdView slots. Each widget sits in a private field that
 * starts as null and is filled only through its setter, and the matching getter hands back that
 * same object. Code that calls the setters must therefore run before any getter result is used. No
 * method checks its argument, copies a widget or touches any other field, so passing null clears a
 * slot and a later call replaces the earlier reference.
 */
package com.brasanix.base.topic.detail.activity.adapter.holder;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.ui.widget.AdView;

public class PostsReplyAdapterHolder {

    /**
     * Second AdView slot, kept in its own field apart from adViewBox; nothing in this class links
     * the two, so each must be set on its own.
     */
    private AdView topAdViewBox;
    /**
     * The container and its label are separate fields with separate setters, so filling one leaves
     * the other null.
     */
    private LinearLayout moreBox;
    private TextView moreText;
    /**
     * Typed as RelativeLayout, unlike the LinearLayout containers around it, so its setter only
     * accepts a RelativeLayout or a subclass.
     */
    private RelativeLayout replyBox;
    private LinearLayout levelBox;
    private ImageButton replyMoreBtn;
    private TextView userRoleText;
    private AdView adViewBox;
    private ImageView replyUserImg;
    private ImageView roleImg;
    private TextView replyUserText;
    private TextView replyTimeText;
    private ImageButton replyShareBtn;
    private ImageButton replyReplyBtn;
    private TextView replyLabText;
    private TextView replyQuoteContentText;
    private TextView replyContentText;
    private ImageButton replyDeleteBtn;
    private LinearLayout replyContentLayout;

    /**
     * Location container and its text are stored separately; each stays null until its own setter
     * runs.
     */
    private LinearLayout locationBox;
    private TextView locationText;
    
    /**
     * Wrapper layout for the reply button, held apart from replyReplyBtn so the wrapper and the
     * button can be reached independently.
     */
    private LinearLayout replyReplyBtnBox;
    
    /**
     * Returns whatever was last passed to setReplyBox, or null if it was never called; there is no
     * lazy lookup of the view.
     */
    public RelativeLayout getReplyBox() {
        return replyBox;
    }

    /**
     * Overwrites any previous reference without releasing or checking it; null is accepted.
     */
    public void setReplyBox(RelativeLayout replyBox) {
        this.replyBox = replyBox;
    }

    public LinearLayout getLevelBox() {
        return levelBox;
    }

    public void setLevelBox(LinearLayout levelBox) {
        this.levelBox = levelBox;
    }

    public ImageButton getReplyMoreBtn() {
        return replyMoreBtn;
    }

    public void setReplyMoreBtn(ImageButton replyMoreBtn) {
        this.replyMoreBtn = replyMoreBtn;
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

    public ImageView getReplyUserImg() {
        return replyUserImg;
    }

    public void setReplyUserImg(ImageView replyUserImg) {
        this.replyUserImg = replyUserImg;
    }

    public ImageView getRoleImg() {
        return roleImg;
    }

    public void setRoleImg(ImageView roleImg) {
        this.roleImg = roleImg;
    }

    public TextView getReplyUserText() {
        return replyUserText;
    }

    public void setReplyUserText(TextView replyUserText) {
        this.replyUserText = replyUserText;
    }

    public TextView getReplyTimeText() {
        return replyTimeText;
    }

    public void setReplyTimeText(TextView replyTimeText) {
        this.replyTimeText = replyTimeText;
    }

    public ImageButton getReplyShareBtn() {
        return replyShareBtn;
    }

    public void setReplyShareBtn(ImageButton replyShareBtn) {
        this.replyShareBtn = replyShareBtn;
    }

    public ImageButton getReplyReplyBtn() {
        return replyReplyBtn;
    }

    public void setReplyReplyBtn(ImageButton replyReplyBtn) {
        this.replyReplyBtn = replyReplyBtn;
    }

    public TextView getReplyLabText() {
        return replyLabText;
    }

    public void setReplyLabText(TextView replyLabText) {
        this.replyLabText = replyLabText;
    }

    public TextView getReplyQuoteContentText() {
        return replyQuoteContentText;
    }

    public void setReplyQuoteContentText(TextView replyQuoteContentText) {
        this.replyQuoteContentText = replyQuoteContentText;
    }

    public TextView getReplyContentText() {
        return replyContentText;
    }

    public void setReplyContentText(TextView replyContentText) {
        this.replyContentText = replyContentText;
    }

    public ImageButton getReplyDeleteBtn() {
        return replyDeleteBtn;
    }

    public void setReplyDeleteBtn(ImageButton replyDeleteBtn) {
        this.replyDeleteBtn = replyDeleteBtn;
    }

    public LinearLayout getReplyContentLayout() {
        return replyContentLayout;
    }

    public void setReplyContentLayout(LinearLayout replyContentLayout) {
        this.replyContentLayout = replyContentLayout;
    }

    public LinearLayout getLocationBox() {
        return locationBox;
    }

    public void setLocationBox(LinearLayout locationBox) {
        this.locationBox = locationBox;
    }

    public TextView getLocationText() {
        return locationText;
    }

    public void setLocationText(TextView locationText) {
        this.locationText = locationText;
    }

    /**
     * The pairs from here on follow the same pattern as those above: plain field reads and writes
     * with no side effects.
     */
    public AdView getTopAdViewBox() {
        return topAdViewBox;
    }

    public void setTopAdViewBox(AdView topAdViewBox) {
        this.topAdViewBox = topAdViewBox;
    }

    public TextView getMoreText() {
        return moreText;
    }

    public void setMoreText(TextView moreText) {
        this.moreText = moreText;
    }

    public LinearLayout getReplyReplyBtnBox() {
        return replyReplyBtnBox;
    }

    public void setReplyReplyBtnBox(LinearLayout replyReplyBtnBox) {
        this.replyReplyBtnBox = replyReplyBtnBox;
    }

    public LinearLayout getMoreBox() {
        return moreBox;
    }

    public void setMoreBox(LinearLayout moreBox) {
        this.moreBox = moreBox;
    }

}
