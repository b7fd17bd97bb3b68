/*
 * Holds the views of one board row: an outer layout plus labels for the name, today's total, time,
 * posts and topic total, and the board image. Each getter returns whatever its setter last stored.
 * A field that was never set stays null.
 */
package com.brasanix.base.board.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BoardList2FragmentAdapterSingleHolder {

    /**
     * The row's outer container, kept apart from the image and labels placed inside it.
     */
    private LinearLayout layout;
    private ImageView boardImg;
    private TextView boardName;
    private TextView todayTotal;
    private TextView boardTime;
    private TextView boardPosts;
    private TextView topicTotal;

    public ImageView getBoardImg() {
        return boardImg;
    }

    public void setBoardImg(ImageView boardImg) {
        this.boardImg = boardImg;
    }

    public TextView getBoardName() {
        return boardName;
    }

    public void setBoardName(TextView boardName) {
        this.boardName = boardName;
    }

    public TextView getTodayTotal() {
        return todayTotal;
    }

    public void setTodayTotal(TextView todayTotal) {
        this.todayTotal = todayTotal;
    }

    public TextView getBoardTime() {
        return boardTime;
    }

    public void setBoardTime(TextView boardTime) {
        this.boardTime = boardTime;
    }
    
    public TextView getBoardPosts() {
        return boardPosts;
    }

    public void setBoardPosts(TextView boardPosts) {
        this.boardPosts = boardPosts;
    }

    public TextView getTopicTotal() {
        return topicTotal;
    }

    public void setTopicTotal(TextView topicTotal) {
        this.topicTotal = topicTotal;
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public void setLayout(LinearLayout layout) {
        this.layout = layout;
    }

}
