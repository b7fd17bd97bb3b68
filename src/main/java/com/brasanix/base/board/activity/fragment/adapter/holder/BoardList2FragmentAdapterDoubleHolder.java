/*
 * Holds the views of a row that carries two board slots, numbered 1 and 2, inside one outer
 * layout. Each slot has the same set of views: a box, an image, a name, a today's total and a
 * time. The numbered suffix is the only thing that tells the slots apart, so slot 1 and slot 2
 * fields must be set and read in matching pairs. Every field is null until its setter has run.
 */
package com.brasanix.base.board.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BoardList2FragmentAdapterDoubleHolder {
    
    /**
     * The outer container of the whole row, separate from the two slot boxes inside it.
     */
    private LinearLayout layout;
    /**
     * Slot 1's views end in 1; their slot 2 counterparts follow the same order further down.
     */
    private LinearLayout boardItemBox1;
    private ImageView boardImg1;
    private TextView boardName1;
    private TextView todayTotal1;
    private TextView boardTime1;
    /**
     * Slot 2 starts here and mirrors slot 1 field for field.
     */
    private LinearLayout boardItemBox2;
    private ImageView boardImg2;
    private TextView boardName2;
    private TextView todayTotal2;
    private TextView boardTime2;
    
    public LinearLayout getLayout() {
        return layout;
    }
    
    public void setLayout(LinearLayout layout) {
        this.layout = layout;
    }

    public LinearLayout getBoardItemBox1() {
        return boardItemBox1;
    }

    public void setBoardItemBox1(LinearLayout boardItemBox1) {
        this.boardItemBox1 = boardItemBox1;
    }

    public ImageView getBoardImg1() {
        return boardImg1;
    }

    public void setBoardImg1(ImageView boardImg1) {
        this.boardImg1 = boardImg1;
    }

    public TextView getBoardName1() {
        return boardName1;
    }

    public void setBoardName1(TextView boardName1) {
        this.boardName1 = boardName1;
    }

    public TextView getTodayTotal1() {
        return todayTotal1;
    }

    public void setTodayTotal1(TextView todayTotal1) {
        this.todayTotal1 = todayTotal1;
    }

    public TextView getBoardTime1() {
        return boardTime1;
    }

    public void setBoardTime1(TextView boardTime1) {
        this.boardTime1 = boardTime1;
    }

    public LinearLayout getBoardItemBox2() {
        return boardItemBox2;
    }

    public void setBoardItemBox2(LinearLayout boardItemBox2) {
        this.boardItemBox2 = boardItemBox2;
    }

    public ImageView getBoardImg2() {
        return boardImg2;
    }

    public void setBoardImg2(ImageView boardImg2) {
        this.boardImg2 = boardImg2;
    }

    public TextView getBoardName2() {
        return boardName2;
    }

    public void setBoardName2(TextView boardName2) {
        this.boardName2 = boardName2;
    }

    public TextView getTodayTotal2() {
        return todayTotal2;
    }

    public void setTodayTotal2(TextView todayTotal2) {
        this.todayTotal2 = todayTotal2;
    }

    public TextView getBoardTime2() {
        return boardTime2;
    }

    public void setBoardTime2(TextView boardTime2) {
        this.boardTime2 = boardTime2;
    }
    
}
