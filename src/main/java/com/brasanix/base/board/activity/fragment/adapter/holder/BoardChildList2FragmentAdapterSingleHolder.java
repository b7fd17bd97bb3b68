/*
 * Holds the four views of one board entry: its image, name, today's total and time. Each field is
 * filled by its setter and read back by the matching getter. There is no other logic, so every
 * field is null until its setter has been called.
 */
package com.brasanix.base.board.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class BoardChildList2FragmentAdapterSingleHolder {
    
    private ImageView boardImg;
    private TextView boardName;
    private TextView todayTotal;
    private TextView boardTime;
    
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
    
    public TextView getBoardTime() {
        return boardTime;
    }
    
    public void setBoardTime(TextView boardTime) {
        this.boardTime = boardTime;
    }
    
    public TextView getTodayTotal() {
        return todayTotal;
    }
    
    public void setTodayTotal(TextView todayTotal) {
        this.todayTotal = todayTotal;
    }
}
