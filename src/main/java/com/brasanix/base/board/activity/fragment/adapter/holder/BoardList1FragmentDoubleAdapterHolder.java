/*
 * Holds the views of a row that shows two boards side by side. Each side has a name, a time, a
 * today's total, an image and a box. The left and right fields are kept apart, so code filling one
 * side never touches the other. Every field is null until its setter runs, and the getters do no
 * null check. Callers should set all views of a side before binding data to that side.
 */
package com.brasanix.base.board.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BoardList1FragmentDoubleAdapterHolder {
    
    private TextView boardLeftName;
    private TextView boardLeftTime;
    private TextView boardLeftTodayTotal;
    private TextView boardRightName;
    private TextView boardRightTime;
    private TextView boardRightTodayTotal;
    /**
     * The boxes are typed as LinearLayout rather than View, so callers can use layout methods on
     * them without a cast.
     */
    private LinearLayout boardLeftBox;
    private LinearLayout boardRightBox;
    /**
     * Both image fields are declared in one statement but are still separate references, each with
     * its own getter and setter.
     */
    private ImageView boardLeftImg,boardRightImg;
    
    public LinearLayout getBoardLeftBox() {
        return boardLeftBox;
    }

    public void setBoardLeftBox(LinearLayout boardLeftBox) {
        this.boardLeftBox = boardLeftBox;
    }

    public LinearLayout getBoardRightBox() {
        return boardRightBox;
    }

    public void setBoardRightBox(LinearLayout boardRightBox) {
        this.boardRightBox = boardRightBox;
    }

    public TextView getBoardLeftName() {
        return boardLeftName;
    }

    public void setBoardLeftName(TextView boardLeftName) {
        this.boardLeftName = boardLeftName;
    }

    public TextView getBoardLeftTime() {
        return boardLeftTime;
    }

    public void setBoardLeftTime(TextView boardLeftTime) {
        this.boardLeftTime = boardLeftTime;
    }

    public TextView getBoardLeftTodayTotal() {
        return boardLeftTodayTotal;
    }

    public void setBoardLeftTodayTotal(TextView boardLeftTodayTotal) {
        this.boardLeftTodayTotal = boardLeftTodayTotal;
    }

    public TextView getBoardRightName() {
        return boardRightName;
    }

    public void setBoardRightName(TextView boardRightName) {
        this.boardRightName = boardRightName;
    }

    public TextView getBoardRightTime() {
        return boardRightTime;
    }

    public void setBoardRightTime(TextView boardRightTime) {
        this.boardRightTime = boardRightTime;
    }

    public TextView getBoardRightTodayTotal() {
        return boardRightTodayTotal;
    }

    public void setBoardRightTodayTotal(TextView boardRightTodayTotal) {
        this.boardRightTodayTotal = boardRightTodayTotal;
    }

    public ImageView getBoardLeftImg() {
        return boardLeftImg;
    }

    public void setBoardLeftImg(ImageView boardLeftImg) {
        this.boardLeftImg = boardLeftImg;
    }

    public ImageView getBoardRightImg() {
        return boardRightImg;
    }

    public void setBoardRightImg(ImageView boardRightImg) {
        this.boardRightImg = boardRightImg;
    }
    
}
