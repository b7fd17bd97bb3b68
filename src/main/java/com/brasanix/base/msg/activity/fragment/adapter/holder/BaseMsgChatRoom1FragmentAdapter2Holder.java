/*
 * Caches four views of a chat row (avatar, avatar container, message text and time) with plain
 * accessors and no logic.
 */
package com.brasanix.base.msg.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseMsgChatRoom1FragmentAdapter2Holder {
    /**
     * Fields stay null until their setters run, so a getter called before setup returns null.
     */
    private ImageView userIcon;
    private TextView content;
    private TextView chatTime;
    private LinearLayout userIconBox;
    
    public ImageView getUserIcon() {
        return userIcon;
    }
    public void setUserIcon(ImageView userIcon) {
        this.userIcon = userIcon;
    }
    public TextView getContent() {
        return content;
    }
    public void setContent(TextView content) {
        this.content = content;
    }
    public TextView getChatTime() {
        return chatTime;
    }
    public void setChatTime(TextView chatTime) {
        this.chatTime = chatTime;
    }
    public LinearLayout getUserIconBox() {
        return userIconBox;
    }
    public void setUserIconBox(LinearLayout userIconBox) {
        this.userIconBox = userIconBox;
    }
    
}
