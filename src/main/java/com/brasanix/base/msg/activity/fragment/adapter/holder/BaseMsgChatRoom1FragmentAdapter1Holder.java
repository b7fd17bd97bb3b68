/*
 * Caches the views of a chat row that can show its send state: a progress bar and a status text,
 * along with the avatar, its container box, the message text and its time. There are only plain
 * getters and setters, and fields are null until set.
 */
package com.brasanix.base.msg.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.activity.view.MCProgressBar;

public class BaseMsgChatRoom1FragmentAdapter1Holder {
    /**
     * sendLoading and sendStatus are the only fields beyond those of
     * BaseMsgChatRoom1FragmentAdapter2Holder; the other four fields match it name for name and
     * type for type.
     */
    private MCProgressBar sendLoading;
    private TextView sendStatus;
    private ImageView userIcon;
    private TextView content;
    private TextView chatTime;
    private LinearLayout userIconBox;
    
    public MCProgressBar getSendLoading() {
        return sendLoading;
    }
    public void setSendLoading(MCProgressBar sendLoading) {
        this.sendLoading = sendLoading;
    }
    public TextView getSendStatus() {
        return sendStatus;
    }
    public void setSendStatus(TextView sendStatus) {
        this.sendStatus = sendStatus;
    }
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
