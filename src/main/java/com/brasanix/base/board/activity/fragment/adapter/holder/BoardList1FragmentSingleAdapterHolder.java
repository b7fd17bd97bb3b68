/*
 * Holds the views of a single board row: its name, time, topic total and today's total labels, the
 * board image, and a second ImageView named singleLine. Plain getters and setters store and return
 * each view. No field is set until its setter is called.
 */
package com.brasanix.base.board.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class BoardList1FragmentSingleAdapterHolder {

    private TextView boardNameText;
    private TextView boardTimeText;
    private TextView boardTopicTotalText;
    private TextView todayTotalText;
    private ImageView boardImg;
    /**
     * A second ImageView, separate from boardImg, so it can be changed without touching the board
     * image.
     */
    private ImageView singleLine;

    public TextView getBoardNameText() {
        return boardNameText;
    }

    public void setBoardNameText(TextView boardNameText) {
        this.boardNameText = boardNameText;
    }

    public TextView getBoardTimeText() {
        return boardTimeText;
    }

    public void setBoardTimeText(TextView boardTimeText) {
        this.boardTimeText = boardTimeText;
    }

    public TextView getBoardTopicTotalText() {
        return boardTopicTotalText;
    }

    public void setBoardTopicTotalText(TextView boardTopicTotalText) {
        this.boardTopicTotalText = boardTopicTotalText;
    }
    
    public TextView getTodayTotalText() {
        return todayTotalText;
    }

    public void setTodayTotalText(TextView todayTotalText) {
        this.todayTotalText = todayTotalText;
    }

    public ImageView getBoardImg() {
        return boardImg;
    }

    public void setBoardImg(ImageView boardImg) {
        this.boardImg = boardImg;
    }

    public ImageView getSingleLine() {
        return singleLine;
    }

    public void setSingleLine(ImageView singleLine) {
        this.singleLine = singleLine;
    }

}
