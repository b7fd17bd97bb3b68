/*
 * Caches the views of the first item type in the two message adapters. Both adapters create it
 * when they inflate an item1 layout, set it as the row's tag and pass it to
 * initMessage1FragmentAdapter1Holder. On reuse they recognise a recycled row by checking that its
 * tag is this type.
 */
package com.brasanix.base.msg.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Message1FragmentAdapter1Holder {

    private ImageView icon;
    private TextView count;
    private TextView title;
    private TextView titleCount;
    private ImageView line;
    /**
     * layout is a LinearLayout here, whereas the second item type's holder keeps a RelativeLayout,
     * so the two holders cannot be swapped.
     */
    private LinearLayout layout;
    
    public ImageView getIcon() {
        return icon;
    }
    public void setIcon(ImageView icon) {
        this.icon = icon;
    }
    public TextView getCount() {
        return count;
    }
    public void setCount(TextView count) {
        this.count = count;
    }
    public TextView getTitle() {
        return title;
    }
    public void setTitle(TextView title) {
        this.title = title;
    }
    public TextView getTitleCount() {
        return titleCount;
    }
    public void setTitleCount(TextView titleCount) {
        this.titleCount = titleCount;
    }
    public ImageView getLine() {
        return line;
    }
    public void setLine(ImageView line) {
        this.line = line;
    }
    public LinearLayout getLayout() {
        return layout;
    }
    public void setLayout(LinearLayout layout) {
        this.layout = layout;
    }
    
}
