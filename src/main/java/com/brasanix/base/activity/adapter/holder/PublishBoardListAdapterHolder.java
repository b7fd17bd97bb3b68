/*
 * Plain holder for a row with a title TextView and two LinearLayouts named box1 and box2; each
 * accessor pair only reads or writes its own field, and unset fields read as null.
 */
package com.brasanix.base.activity.adapter.holder;

import android.widget.LinearLayout;
import android.widget.TextView;

public class PublishBoardListAdapterHolder {

    private TextView titleText;
    private LinearLayout box1;
    private LinearLayout box2;

    public TextView getTitleText() {
        return titleText;
    }

    public void setTitleText(TextView titleText) {
        this.titleText = titleText;
    }

    public LinearLayout getBox1() {
        return box1;
    }

    public void setBox1(LinearLayout box1) {
        this.box1 = box1;
    }

    public LinearLayout getBox2() {
        return box2;
    }

    public void setBox2(LinearLayout box2) {
        this.box2 = box2;
    }
}
