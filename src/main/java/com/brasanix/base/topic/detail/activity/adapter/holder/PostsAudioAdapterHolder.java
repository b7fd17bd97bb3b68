/*
 * Keeps the found views of a sound clip row together so each is looked up once. It holds no logic
 * beyond getters and setters, and it checks nothing about the views it is given.
 */
package com.brasanix.base.topic.detail.activity.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.activity.view.MCProgressBar;

/**
 * Holds the views of one sound clip row: the clickable box, the length text, the play/pause
 * image, the playing animation image and the download progress bar. Each stays null until set.
 */
public class PostsAudioAdapterHolder {

    private LinearLayout audioLayout;
    private TextView timeText;
    /**
     * Separate from playingImg, so the play or pause image can change without touching the
     * animation image.
     */
    private ImageView playStautsImg;
    private ImageView playingImg;
    /**
     * The only field typed from this codebase. The others are platform widgets.
     */
    private MCProgressBar downProgressBar;

    public LinearLayout getAudioLayout() {
        return audioLayout;
    }

    public void setAudioLayout(LinearLayout audioLayout) {
        this.audioLayout = audioLayout;
    }

    public TextView getTimeText() {
        return timeText;
    }

    public void setTimeText(TextView timeText) {
        this.timeText = timeText;
    }

    public ImageView getPlayStautsImg() {
        return playStautsImg;
    }

    public void setPlayStautsImg(ImageView playStautsImg) {
        this.playStautsImg = playStautsImg;
    }

    public ImageView getPlayingImg() {
        return playingImg;
    }

    public void setPlayingImg(ImageView playingImg) {
        this.playingImg = playingImg;
    }

    public MCProgressBar getDownProgressBar() {
        return downProgressBar;
    }

    public void setDownProgressBar(MCProgressBar downProgressBar) {
        this.downProgressBar = downProgressBar;
    }

}
