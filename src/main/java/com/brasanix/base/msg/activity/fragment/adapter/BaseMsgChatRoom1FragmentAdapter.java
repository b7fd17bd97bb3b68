/*
 * Feeds a ListView with two row layouts from one list of HeartMsgModel. getItemViewType keys rows
 * by sender, and getView reuses or inflates the matching layout with its holder. The update
 * methods then fill text, time, send state and head. Heads come from two URLs fixed outside the
 * messages: the partner's from the constructor or setChatUserIcon, and the current user's from the
 * saved account. Head pictures load asynchronously and are set through mHandler only if the row
 * still shows the same URL.
 */
package com.brasanix.base.msg.activity.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCFaceUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.view.MCProgressBar;
import com.brasanix.base.msg.activity.fragment.adapter.holder.BaseMsgChatRoom1FragmentAdapter1Holder;
import com.brasanix.base.msg.activity.fragment.adapter.holder.BaseMsgChatRoom1FragmentAdapter2Holder;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

/**
 * The messages of one chat. A message the current user sent (sender 1) is drawn on the right with
 * its sending state; one from the chat partner (sender 2) on the left. Tapping a head opens that
 * user's home.
 */
public class BaseMsgChatRoom1FragmentAdapter extends BaseAdapter {

    /** HeartMsgModel sender: the current user */
    private static final int SENDER_SELF = 1;
    /** HeartMsgModel status: built here and not (yet) saved by the server */
    private static final int STATUS_UNSENT = -1;
    /** HeartMsgModel status: refused by the server */
    private static final int STATUS_FAILED = 1;

    /**
     * Cast to Activity when a head is tapped, so it must be one.
     */
    private Context context;
    private LayoutInflater inflater;
    private MCResource resource;
    private List<HeartMsgModel> heartMsgList;
    /**
     * Runs the posted head updates. Image callbacks never set views directly.
     */
    private Handler mHandler;
    private AsyncTaskLoaderImage asyncTaskLoaderImage;
    private SharedPreferencesDB sharedPreferencesDB;

    /**
     * Read at bind time, so a change through setChatUserIcon shows only on rows drawn after it.
     */
    private String chatUserIcon;
    private long chatUserId;
    private long currUserId;
    /**
     * Stays null when the saved account is not currUserId. Own rows then keep the default head.
     */
    private String currUserIcon;

    /**
     * The list is held by reference: the fragment adds to it and then notifies the adapter.
     */
    public BaseMsgChatRoom1FragmentAdapter(Context context, String chatUserIcon,
            List<HeartMsgModel> heartMsgList, Handler mHandler, long chatUserId, long currUserId) {
        this.context = context;
        this.chatUserIcon = chatUserIcon;
        this.heartMsgList = heartMsgList;
        this.mHandler = mHandler;
        this.chatUserId = chatUserId;
        this.currUserId = currUserId;
        this.inflater = LayoutInflater.from(context);
        this.resource = MCResource.getInstance(context);
        this.asyncTaskLoaderImage = AsyncTaskLoaderImage.getInstance(context);
        this.sharedPreferencesDB = SharedPreferencesDB.getInstance(context);
        // The current user's icon comes from the saved account of that user.
        UserInfoModel currUser = new UserServiceImpl(context).getCurrUser();
        // A null current user, or one other than currUserId, leaves currUserIcon unset.
        if (currUser != null && currUser.getUserId() == currUserId) {
            currUserIcon = currUser.getIcon();
        }
    }

    /**
     * Takes effect on the next getView of each row, e.g. after the caller notifies the adapter.
     */
    public void setChatUserIcon(String chatUserIcon) {
        this.chatUserIcon = chatUserIcon;
    }

    @Override
    public int getCount() {
        return heartMsgList.size();
    }

    @Override
    public HeartMsgModel getItem(int position) {
        return heartMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when messages are inserted before a row.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the values getItemViewType returns, which are 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any sender other than 1 counts as the chat partner, including 2 or an unknown value.
        return getItem(position).getSender() == SENDER_SELF ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeartMsgModel heartMsgModel = getItem(position);
        // Branches on the same test as getItemViewType, so a recycled view normally comes from the
        // matching layout. The instanceof check still falls back to a fresh inflate if the tag
        // belongs to the other holder.
        if (heartMsgModel.getSender() == SENDER_SELF) {
            BaseMsgChatRoom1FragmentAdapter1Holder holder1;
            if (convertView != null && convertView.getTag() instanceof BaseMsgChatRoom1FragmentAdapter1Holder) {
                holder1 = (BaseMsgChatRoom1FragmentAdapter1Holder) convertView.getTag();
            } else {
                // Inflated without a parent, so the layout params of the XML root are not applied
                // to the row.
                convertView = inflater.inflate(resource.getLayoutId("mc_forum_message_chat_room1_fragment_item1"), null);
                holder1 = new BaseMsgChatRoom1FragmentAdapter1Holder();
                initHolder1(convertView, holder1);
                convertView.setTag(holder1);
            }
            updateSelfView(holder1, heartMsgModel);
        } else {
            BaseMsgChatRoom1FragmentAdapter2Holder holder2;
            if (convertView != null && convertView.getTag() instanceof BaseMsgChatRoom1FragmentAdapter2Holder) {
                holder2 = (BaseMsgChatRoom1FragmentAdapter2Holder) convertView.getTag();
            } else {
                convertView = inflater.inflate(resource.getLayoutId("mc_forum_message_chat_room1_fragment_item2"), null);
                holder2 = new BaseMsgChatRoom1FragmentAdapter2Holder();
                initHolder2(convertView, holder2);
                convertView.setTag(holder2);
            }
            updateChatUserView(holder2, heartMsgModel);
        }
        return convertView;
    }

    private void initHolder1(View convertView, BaseMsgChatRoom1FragmentAdapter1Holder holder1) {
        holder1.setSendLoading((MCProgressBar) convertView.findViewById(resource.getViewId("mc_forum_current_user_send_loading")));
        holder1.setSendStatus((TextView) convertView.findViewById(resource.getViewId("mc_forum_current_user_send_status")));
        holder1.setUserIcon((ImageView) convertView.findViewById(resource.getViewId("mc_forum_current_user_img")));
        holder1.setContent((TextView) convertView.findViewById(resource.getViewId("mc_forum_current_user_content_text")));
        holder1.setChatTime((TextView) convertView.findViewById(resource.getViewId("mc_forum_current_user_time_text")));
        holder1.setUserIconBox((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_current_user_img_box")));
    }

    private void initHolder2(View convertView, BaseMsgChatRoom1FragmentAdapter2Holder holder2) {
        holder2.setUserIcon((ImageView) convertView.findViewById(resource.getViewId("mc_forum_chat_user_icon_img")));
        holder2.setContent((TextView) convertView.findViewById(resource.getViewId("mc_forum_chat_user_content_text")));
        holder2.setChatTime((TextView) convertView.findViewById(resource.getViewId("mc_forum_chat_user_time_text")));
        holder2.setUserIconBox((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_chat_user_icon_img_box")));
    }

    private void updateSelfView(BaseMsgChatRoom1FragmentAdapter1Holder holder1, HeartMsgModel heartMsgModel) {
        MCFaceUtil.setStrToFace(holder1.getContent(), heartMsgModel.getContent(), context);
        holder1.getChatTime().setText(MCDateUtil.convertTime(context, heartMsgModel.getTime(), resource));
        // A message still unsaved turns the loading image until the send answers and the list is
        // redrawn.
        if (heartMsgModel.getStatus() == STATUS_UNSENT) {
            holder1.getSendLoading().show();
        } else {
            holder1.getSendLoading().hide();
        }
        // Status 1 shows the failure text, and every other status hides it. An unsent message (-1)
        // shows only the loader, and a saved one shows neither.
        holder1.getSendStatus().setVisibility(heartMsgModel.getStatus() == STATUS_FAILED ? View.VISIBLE : View.GONE);
        // Own rows always use currUserIcon, whatever message they show.
        updateIcon(holder1.getUserIcon(), currUserIcon);
        // A new listener on each bind replaces the one set for the row's previous message.
        holder1.getUserIconBox().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MCForumHelper.gotoUserInfo((Activity) context, resource, currUserId);
            }
        });
    }

    private void updateChatUserView(BaseMsgChatRoom1FragmentAdapter2Holder holder2, HeartMsgModel heartMsgModel) {
        MCFaceUtil.setStrToFace(holder2.getContent(), heartMsgModel.getContent(), context);
        holder2.getChatTime().setText(MCDateUtil.convertTime(context, heartMsgModel.getTime(), resource));
        updateIcon(holder2.getUserIcon(), chatUserIcon);
        holder2.getUserIconBox().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every partner row opens chatUserId. No field of the message is used for this.
                MCForumHelper.gotoUserInfo((Activity) context, resource, chatUserId);
            }
        });
    }

    /**
     * The default head is set first, so a recycled row never shows another head while loading; the
     * picture is fetched only in picture mode.
     */
    private void updateIcon(final ImageView iconImg, final String iconUrl) {
        iconImg.setImageResource(resource.getDrawableId("mc_forum_head"));
        // The tag is set even when nothing will load. A late callback from an earlier bind of this
        // view then sees a different tag.
        iconImg.setTag(iconUrl);
        // An empty URL or picture mode off leaves the default head, e.g. when currUserIcon is null
        // because the saved account differs.
        if (StringUtil.isEmpty(iconUrl) || !sharedPreferencesDB.getPicModeFlag()) {
            return;
        }
        asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(iconUrl, "100x100"),
                new AsyncTaskLoaderImage.BitmapImageCallback() {

                    @Override
                    public void onImageLoaded(final Bitmap bitmap, String url) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // iconUrl is not empty here. If the row was rebound to another
                                // URL, e.g. from partner head A to own head B, the tag is B and
                                // A's bitmap is dropped. Rows sharing one URL all accept it.
                                if (bitmap != null && !bitmap.isRecycled() && iconUrl.equals(iconImg.getTag())) {
                                    iconImg.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                });
    }
}
