package com.brasanix.base.msg.activity.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.msg.activity.AtMessageFragmentActivity;
import com.brasanix.base.msg.activity.CommentMessageFragmentActivity;
import com.brasanix.base.msg.activity.MsgChatRoomFragmentActivity;
import com.brasanix.base.msg.activity.fragment.adapter.holder.Message1FragmentAdapter1Holder;
import com.brasanix.base.msg.activity.fragment.adapter.holder.Message1FragmentAdapter2Holder;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The message list: row 0 opens the "@ me" notices, row 1 the comment notices, and every row
 * after them is one chat partner. Subclasses supply the two row layouts and the background of
 * each row kind.
 */
public abstract class BaseMessageFragmentAdapter extends BaseAdapter {

    /** rows before the first chat partner: "@ me" and comments */
    private static final int FIXED_ROW_COUNT = 2;

    /** changeCount types */
    private static final int COUNT_TYPE_AT = 1;
    private static final int COUNT_TYPE_REPLY = 2;
    private static final int COUNT_TYPE_CHAT = 3;

    protected Context context;
    protected LayoutInflater inflater;
    protected MCResource resource;
    protected Handler mHandler;
    protected AsyncTaskLoaderImage asyncTaskLoaderImage;
    protected ModuleModel moduleModel;
    protected SharedPreferencesDB sharedPreferencesDB;

    private List<UserInfoModel> userMsgList;

    /** the "@ me" and comment counts shown; they start at what the heart beat stored last */
    private int atCount;
    private int replyCount;

    /** the partner each chat row shows now, so a count change outlives the row's recycling */
    private Map<Message1FragmentAdapter2Holder, UserInfoModel> holderUsers = new HashMap<Message1FragmentAdapter2Holder, UserInfoModel>();

    public BaseMessageFragmentAdapter(Context context, List<UserInfoModel> data,
                                      Handler mHandler, AsyncTaskLoaderImage asyncTaskLoaderImage,
                                      ModuleModel moduleModel) {
        this.context = context;
        this.userMsgList = data;
        this.mHandler = mHandler;
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        this.moduleModel = moduleModel;
        this.inflater = LayoutInflater.from(context);
        this.resource = MCResource.getInstance(context);
        this.sharedPreferencesDB = SharedPreferencesDB.getInstance(context);
        long userId = sharedPreferencesDB.getUserId();
        this.atCount = sharedPreferencesDB.getAtMeCount(userId);
        this.replyCount = sharedPreferencesDB.getReplyCount(userId);
    }

    /** Inflates or reuses a row of the "@ me" / comments layout, tagged with its holder. */
    protected abstract View getItem1ConvertView(View convertView);

    /** Inflates or reuses a chat partner row, tagged with its holder. */
    protected abstract View getItem2ConvertView(View convertView);

    /** the "@ me" row */
    protected abstract void setBackgRoundPosition0(View convertView, Message1FragmentAdapter1Holder holder1);

    /** the comments row */
    protected abstract void setBackgRoundPosition1(View convertView, Message1FragmentAdapter1Holder holder1);

    /** the first chat partner row */
    protected abstract void setBackgRoundPosition2(View convertView, Message1FragmentAdapter2Holder holder2);

    /** every later chat partner row */
    protected abstract void setBackgRoundPosition3(View convertView, Message1FragmentAdapter2Holder holder2);

    public List<UserInfoModel> getUserMsgList() {
        return userMsgList;
    }

    /**
     * Only swaps the reference; the caller notifies the list.
     */
    public void setUserMsgList(List<UserInfoModel> userMsgList) {
        this.userMsgList = userMsgList;
    }

    /**
     * The user id of the chat partner at that index of the partner list (list position minus the
     * two fixed rows).
     */
    public long getChatUserId(int index) {
        return userMsgList.get(index).getUserId();
    }

    @Override
    public int getCount() {
        return FIXED_ROW_COUNT + userMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < FIXED_ROW_COUNT) {
            return null;
        }
        return userMsgList.get(position - FIXED_ROW_COUNT);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < FIXED_ROW_COUNT) {
            convertView = getItem1ConvertView(convertView);
            Message1FragmentAdapter1Holder holder1 = (Message1FragmentAdapter1Holder) convertView.getTag();
            if (position == 0) {
                setBackgRoundPosition0(convertView, holder1);
                holder1.getIcon().setImageResource(resource.getDrawableId("mc_forum_chat_icon1"));
                // BaseMessageFragment finds this row again by its title text.
                holder1.getTitle().setText(resource.getString("mc_forum_at_me"));
                changeCount(COUNT_TYPE_AT, atCount, holder1, null);
            } else {
                setBackgRoundPosition1(convertView, holder1);
                holder1.getIcon().setImageResource(resource.getDrawableId("mc_forum_chat_icon2"));
                holder1.getTitle().setText(resource.getString("mc_forum_comment"));
                changeCount(COUNT_TYPE_REPLY, replyCount, holder1, null);
            }
            final boolean isAtRow = position == 0;
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (isAtRow) {
                        intent = new Intent(context, AtMessageFragmentActivity.class);
                    } else {
                        intent = new Intent(context, CommentMessageFragmentActivity.class);
                    }
                    intent.putExtra("moduleModel", moduleModel);
                    context.startActivity(intent);
                }
            });
        } else {
            convertView = getItem2ConvertView(convertView);
            Message1FragmentAdapter2Holder holder2 = (Message1FragmentAdapter2Holder) convertView.getTag();
            if (position == FIXED_ROW_COUNT) {
                setBackgRoundPosition2(convertView, holder2);
            } else {
                setBackgRoundPosition3(convertView, holder2);
            }
            final UserInfoModel userInfoModel = userMsgList.get(position - FIXED_ROW_COUNT);
            updateChatUserView(holder2, userInfoModel);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MsgChatRoomFragmentActivity.class);
                    intent.putExtra("chatUserId", userInfoModel.getUserId());
                    intent.putExtra("chatUserNickname", userInfoModel.getNickname());
                    intent.putExtra("chatUserIcon", userInfoModel.getIcon());
                    intent.putExtra("blackUserStatus", userInfoModel.getBlackStatus());
                    intent.putExtra("moduleModel", moduleModel);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    private void updateChatUserView(Message1FragmentAdapter2Holder holder2, UserInfoModel userInfoModel) {
        holderUsers.put(holder2, userInfoModel);
        holder2.getName().setText(userInfoModel.getNickname());
        if (userInfoModel.getLastMsgTime() > 0) {
            holder2.getTime().setText(MCDateUtil.convertTime(context, userInfoModel.getLastMsgTime(), resource));
        } else {
            holder2.getTime().setText("");
        }
        changeCount(COUNT_TYPE_CHAT, userInfoModel.getUnreadCount(), null, holder2);

        // The default head is set first so a recycled row does not keep the previous user's icon
        // while the new one loads.
        holder2.getIcon().setImageResource(resource.getDrawableId("mc_forum_head"));
        holder2.getIcon().setTag(null);
        if (!StringUtil.isEmpty(userInfoModel.getIcon()) && sharedPreferencesDB.getPicModeFlag()) {
            updateUserIcon(holder2.getIcon(), userInfoModel.getIcon());
        }
    }

    /**
     * Shows num on the row's count (hidden when 0). Type 1 and 2 write to the "@ me" / comments
     * row through holder1; type 3 writes to a chat partner row through holder2. The number is
     * kept (on the adapter, or on the partner), so the row shows it again when it is rebound.
     */
    public void changeCount(int type, int num, Message1FragmentAdapter1Holder holder1,
                            Message1FragmentAdapter2Holder holder2) {
        if (type == COUNT_TYPE_AT) {
            atCount = num;
        } else if (type == COUNT_TYPE_REPLY) {
            replyCount = num;
        }
        TextView countText = null;
        if ((type == COUNT_TYPE_AT || type == COUNT_TYPE_REPLY) && holder1 != null) {
            countText = holder1.getCount();
        } else if (type == COUNT_TYPE_CHAT && holder2 != null) {
            countText = holder2.getCount();
        }
        if (countText == null) {
            return;
        }
        if (num > 0) {
            countText.setText(String.valueOf(num));
            countText.setVisibility(View.VISIBLE);
        } else {
            countText.setText("");
            countText.setVisibility(View.GONE);
        }
        if (type == COUNT_TYPE_CHAT && holderUsers.get(holder2) != null) {
            holderUsers.get(holder2).setUnreadCount(num);
        }
    }

    protected void initMessage1FragmentAdapter1Holder(View convertView, Message1FragmentAdapter1Holder holder1) {
        holder1.setLayout((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_item1_box")));
        holder1.setIcon((ImageView) convertView.findViewById(resource.getViewId("mc_forum_user_icon_img")));
        holder1.setCount((TextView) convertView.findViewById(resource.getViewId("mc_forum_msg_sign")));
        holder1.setTitle((TextView) convertView.findViewById(resource.getViewId("mc_forum_title_text")));
        holder1.setTitleCount((TextView) convertView.findViewById(resource.getViewId("mc_forum_title_count_text")));
        holder1.setLine((ImageView) convertView.findViewById(resource.getViewId("mc_forum_line")));
    }

    protected void initMessage1FragmentAdapter2Holder(View convertView, Message1FragmentAdapter2Holder holder2) {
        holder2.setLayout((RelativeLayout) convertView.findViewById(resource.getViewId("mc_forum_item2_box")));
        holder2.setIcon((ImageView) convertView.findViewById(resource.getViewId("mc_forum_user_icon_img")));
        holder2.setCount((TextView) convertView.findViewById(resource.getViewId("mc_forum_msg_sign")));
        holder2.setName((TextView) convertView.findViewById(resource.getViewId("mc_forum_user_name_text")));
        holder2.setTime((TextView) convertView.findViewById(resource.getViewId("mc_forum_msg_time_text")));
        holder2.setLine((ImageView) convertView.findViewById(resource.getViewId("mc_forum_line")));
    }

    private void updateUserIcon(final ImageView iconImg, final String iconUrl) {
        iconImg.setTag(iconUrl);
        asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(iconUrl, "100x100"),
                new AsyncTaskLoaderImage.BitmapImageCallback() {

                    @Override
                    public void onImageLoaded(final Bitmap bitmap, String url) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (bitmap != null && !bitmap.isRecycled() && iconUrl.equals(iconImg.getTag())) {
                                    iconImg.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                });
    }
}
