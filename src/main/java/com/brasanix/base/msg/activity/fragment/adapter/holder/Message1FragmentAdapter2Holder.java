/*
 * Caches the views of the second item type. The adapters create it for their item2 layouts, tag
 * the row with it and fill it through initMessage1FragmentAdapter2Holder. It holds an icon, a
 * name, a count, a time, a divider image and the row container.
 */
package com.brasanix.base.msg.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Message1FragmentAdapter2Holder {

    private ImageView icon;
    private TextView name;
    private TextView count;
    private TextView time;
    private ImageView line;
    
    /**
     * setLayout accepts only a RelativeLayout, so the container passed in must be one; the first
     * type's holder takes a LinearLayout instead.
     */
    private RelativeLayout layout;
    
    public ImageView getIcon() {
        return icon;
    }
    public void setIcon(ImageView icon) {
        this.icon = icon;
    }
    public TextView getName() {
        return name;
    }
    public void setName(TextView name) {
        this.name = name;
    }
    public TextView getCount() {
        return count;
    }
    public void setCount(TextView count) {
        this.count = count;
    }
    public TextView getTime() {
        return time;
    }
    public void setTime(TextView time) {
        this.time = time;
    }
    public ImageView getLine() {
        return line;
    }
    public void setLine(ImageView line) {
        this.line = line;
    }
    public RelativeLayout getLayout() {
        return layout;
    }
    public void setLayout(RelativeLayout layout) {
        this.layout = layout;
    }

    
}
