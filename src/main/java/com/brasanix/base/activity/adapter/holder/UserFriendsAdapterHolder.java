/*
 * Plain holder bundling the views of one user row: name, gender and location text, status, icon,
 * role and line images, the blackUserBtn and followUser buttons, item and location boxes, a level
 * box and two AdView slots. Each accessor pair only reads or writes its own field and makes no
 * checks, so each field reads as null until its setter runs.
 */
package com.brasanix.base.activity.adapter.holder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.ui.widget.AdView;

public class UserFriendsAdapterHolder {
    private TextView userNameText;
    private TextView userGenderText;
    /**
     * Reached only through getUserStatusText and setUserStatusText even though it is an ImageView
     * with a capitalised name, so search for those accessor names before changing it.
     */
    private ImageView UserStatusImg;
    private Button blackUserBtn;
    private Button followUser;
    private ImageView userIconImg;
    private ImageView userRoleImg;
    private RelativeLayout userItemBox;
    private RelativeLayout userLocationBox;
    private TextView userLocationText;
    /**
     * Two separate ad slots; setAdView and setAdTopView each fill only their own field.
     */
    private AdView adView;
    private AdView adTopView;
    private LinearLayout levelBox;
    private ImageView line;

    public ImageView getLine() {
        return line;
    }

    public void setLine(ImageView line) {
        this.line = line;
    }

    public LinearLayout getLevelBox() {
        return levelBox;
    }

    public void setLevelBox(LinearLayout levelBox) {
        this.levelBox = levelBox;
    }

    public TextView getUserLocationText() {
        return userLocationText;
    }

    public void setUserLocationText(TextView userLocationText) {
        this.userLocationText = userLocationText;
    }

    public RelativeLayout getUserLocationBox() {
        return userLocationBox;
    }

    public void setUserLocationBox(RelativeLayout userLocationBox) {
        this.userLocationBox = userLocationBox;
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

    public Button getBlackUserBtn() {
        return blackUserBtn;
    }

    public void setBlackUserBtn(Button blackUserBtn) {
        this.blackUserBtn = blackUserBtn;
    }

    public Button getFollowUser() {
        return followUser;
    }

    public void setFollowUser(Button followUser) {
        this.followUser = followUser;
    }

    public TextView getUserNameText() {
        return userNameText;
    }

    public void setUserNameText(TextView userNameText) {
        this.userNameText = userNameText;
    }

    public TextView getUserGenderText() {
        return userGenderText;
    }

    public void setUserGenderText(TextView userGenderText) {
        this.userGenderText = userGenderText;
    }

    public ImageView getUserStatusText() {
        return UserStatusImg;
    }

    /**
     * The parameter is named userStatusText but is stored into UserStatusImg.
     */
    public void setUserStatusText(ImageView userStatusText) {
        this.UserStatusImg = userStatusText;
    }

    public ImageView getUserIconImg() {
        return userIconImg;
    }

    public void setUserIconImg(ImageView userIconImg) {
        this.userIconImg = userIconImg;
    }

    public ImageView getUserRoleImg() {
        return userRoleImg;
    }

    public void setUserRoleImg(ImageView userRoleImg) {
        this.userRoleImg = userRoleImg;
    }

    public RelativeLayout getUserItemBox() {
        return userItemBox;
    }

    public void setUserItemBox(RelativeLayout userItemBox) {
        this.userItemBox = userItemBox;
    }

}
