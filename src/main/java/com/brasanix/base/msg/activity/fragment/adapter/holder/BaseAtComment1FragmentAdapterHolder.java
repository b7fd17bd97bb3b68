/*
 * Keeps references to the child views of one row so that code binding a recycled row can reach
 * them without looking them up again. The row has an avatar, a name, a time, a board name, a reply
 * group and a topic group (each with text and an image), two buttons, two ad views and a divider
 * image. The class holds no logic. Each field is null until its setter runs, and each getter
 * returns the last reference stored, so reading a field before it is set gives null.
 */
package com.brasanix.base.msg.activity.fragment.adapter.holder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.ad.android.ui.widget.AdView;

public class BaseAtComment1FragmentAdapterHolder {

    /**
     * adTopView and adView are separate fields, so one row can hold two ad views at once.
     */
    private    AdView adTopView;
    private    ImageView icon;
    private    TextView name;
    private    TextView time;
    private    TextView boardName;
    /**
     * replyLayout and topicLayout are the containers of the two groups; replyContent with replyUrl
     * and topicContent with topicUrl are the views inside them.
     */
    private    LinearLayout replyLayout;
    private    LinearLayout topicLayout;
    private    TextView replyContent;
    /**
     * replyUrl and topicUrl hold ImageView references, not text.
     */
    private    ImageView replyUrl;
    private    TextView topicContent;
    private    ImageView topicUrl;
    /**
     * checkBtn and replyBtn are the two Button fields; the holder only stores them and attaches no
     * listeners.
     */
    private    Button checkBtn;
    private    Button replyBtn;
    private    AdView adView;
    private    ImageView line;

    
    public AdView getAdTopView() {
        return adTopView;
    }
    public void setAdTopView(AdView adTopView) {
        this.adTopView = adTopView;
    }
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
    public TextView getTime() {
        return time;
    }
    public void setTime(TextView time) {
        this.time = time;
    }
    public TextView getBoardName() {
        return boardName;
    }
    public void setBoardName(TextView boardName) {
        this.boardName = boardName;
    }
    public LinearLayout getReplyLayout() {
        return replyLayout;
    }
    public void setReplyLayout(LinearLayout replyLayout) {
        this.replyLayout = replyLayout;
    }
    public LinearLayout getTopicLayout() {
        return topicLayout;
    }
    public void setTopicLayout(LinearLayout topicLayout) {
        this.topicLayout = topicLayout;
    }
    public TextView getReplyContent() {
        return replyContent;
    }
    public void setReplyContent(TextView replyContent) {
        this.replyContent = replyContent;
    }
    public ImageView getReplyUrl() {
        return replyUrl;
    }
    public void setReplyUrl(ImageView replyUrl) {
        this.replyUrl = replyUrl;
    }
    public TextView getTopicContent() {
        return topicContent;
    }
    public void setTopicContent(TextView topicContent) {
        this.topicContent = topicContent;
    }
    public ImageView getTopicUrl() {
        return topicUrl;
    }
    public void setTopicUrl(ImageView topicUrl) {
        this.topicUrl = topicUrl;
    }
    public Button getCheckBtn() {
        return checkBtn;
    }
    public void setCheckBtn(Button checkBtn) {
        this.checkBtn = checkBtn;
    }
    public Button getReplyBtn() {
        return replyBtn;
    }
    public void setReplyBtn(Button replyBtn) {
        this.replyBtn = replyBtn;
    }
    public AdView getAdView() {
        return adView;
    }
    /**
     * Each setter stores the reference it is given, so the holder points at the same view object
     * the row displays.
     */
    public void setAdView(AdView adView) {
        this.adView = adView;
    }
    public ImageView getLine() {
        return line;
    }
    public void setLine(ImageView line) {
        this.line = line;
    }

   
}
