/*
 * Binds topics and announcements to rows of a second topic-list layout that adds a content
 * preview, separate reply and read counts and a picture as wide as the screen. getView gets its
 * row from getTopicConvertView, which inflates mc_forum_base_topic2_item and keeps a
 * TopicList2FragmentAdapterHolder of its child views as the tag. It then fills ads, author, time,
 * icons, distance, counts, a marked title, content and picture. Announcements hide the icons,
 * location and both count boxes. Paging, ad ids, resource lookup and isAll come from the base
 * class.
 */
package com.brasanix.base.topic.list.activity.fragment.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.ui.widget.AdView;
import com.brasanix.base.activity.utils.MCColorUtil;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCFaceUtil;
import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.base.topic.list.activity.TopicListActivity;
import com.brasanix.base.topic.list.activity.fragment.adapter.holder.TopicList2FragmentAdapterHolder;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.PhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

public class TopicList2FragmentAdapter extends BaseTopicListFragmentAdapter {

    /**
     * Takes every argument to the base class unchanged.
     */
    public TopicList2FragmentAdapter(Activity activity,
                                     List<TopicModel> topicList, String boardName, Handler mHandler, int pageSize,
                                     AsyncTaskLoaderImage asyncTaskLoaderImage, int adTopPosition, int adMiddle,
                                     int adBottom, ModuleModel module) {
        super(activity, topicList, boardName, mHandler, pageSize, asyncTaskLoaderImage,
                adTopPosition, adMiddle, adBottom, module);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The base class result is dropped; the row returned is the one built here.
        super.getView(position, convertView, parent);

        final TopicModel topicModel = getTopicList().get(position);

        // This may replace convertView with a new inflated row, so the holder is read from the
        // returned view.
        convertView = getTopicConvertView(convertView);

        TopicList2FragmentAdapterHolder holder = (TopicList2FragmentAdapterHolder) convertView
                .getTag();
        // Ads appear only when both top and bottom ids are non-zero. With pageSize 10, temp is 5
        // and the candidates are 0, 4, 9, 14, 19 and so on: 0 takes the top ad, 9 and 19 end a
        // page and take the bottom ad, and 4 and 14 take the middle ad only if its id is non-zero.
        if (AD_TOP_POSITION != 0 && AD_BOTTOM_POSITION != 0) {
            int temp = pageSize / 2;
            if (position == 0 || (position % temp) == temp - 1) {

                // Freeing both ad views first clears whatever ad this recycled row held before.
                holder.getAdTopView().free();
                holder.getAdView().free();
                if (position == 0) {
                    holder.getAdTopView().setVisibility(View.VISIBLE);
                    holder.getAdView().setVisibility(View.GONE);
                    holder.getAdTopView().showAd("tag", AD_TOP_POSITION, position);
                } else if (position % pageSize == pageSize - 1) {
                    holder.getAdTopView().setVisibility(View.GONE);
                    holder.getAdView().setVisibility(View.VISIBLE);
                    holder.getAdView().showAd("tag", AD_BOTTOM_POSITION,
                            position);
                } else if (AD_MIDDLE_POSITION != 0 && position % temp == temp - 1) {
                    holder.getAdTopView().setVisibility(View.GONE);
                    holder.getAdView().setVisibility(View.VISIBLE);
                    holder.getAdView().showAd("tag", AD_MIDDLE_POSITION,position);
                }
            } else {
                // Rows that get no ad free the lower ad and hide both ad views.
                holder.getAdView().free();
                holder.getAdView().setVisibility(View.GONE);
                holder.getAdTopView().setVisibility(View.GONE);
            }
        }

        // signStr holds the title prefix marks; its length sets the end of the coloured span.
        String signStr = "";
        if (topicModel instanceof AnnoModel) {
            AnnoModel annoModel = (AnnoModel) topicModel;
            signStr = resource.getString("mc_forum_announce_mark");
            // A negative announcement start date leaves the time text empty.
            if (annoModel.getAnnoStartDate() >= 0) {
                holder.getLastTimetext().setText(MCDateUtil.convertTime(activity,annoModel.getAnnoStartDate(),resource,"yyyy-MM-dd") );
            } else {
                holder.getLastTimetext().setText("");
            }
            // Gravity is set in both branches because a recycled row keeps whatever alignment its
            // last bind left.
            holder.getBoardNameText().setGravity(Gravity.CENTER_VERTICAL);
            holder.getBoardNameText().setText(annoModel.getAuthor());

            // Announcements hide location, counts and the essence and pinned icons.
            holder.getEssenceImage().setVisibility(View.GONE);
            holder.getTopIconImage().setVisibility(View.GONE);
            holder.getLocationBox().setVisibility(View.GONE);
            holder.getCommentTimesBox().setVisibility(View.GONE);
            holder.getReadTimesBox().setVisibility(View.GONE);

        } else {
            // Both count boxes are made visible again, since a recycled announcement row may have
            // hidden them.
            holder.getTopIconImage().setVisibility(View.GONE);
            holder.getCommentTimesBox().setVisibility(View.VISIBLE);
            holder.getReadTimesBox().setVisibility(View.VISIBLE);


            // Unlike the announcement start date, a negative last reply date is not checked and
            // goes to convertTime as it is.
            holder.getLastTimetext().setText(MCDateUtil.convertTime(activity,topicModel.getLastReplyDate(),resource,"yyyy-MM-dd"));

            holder.getTopIconImage().setVisibility(View.GONE);
            // The pinned icon shows only inside TopicListActivity, for top == 1, and only when
            // isAll is false.
            if (activity instanceof TopicListActivity) {
                if (topicModel.getTop() == 1 && !isAll) {
                    holder.getTopIconImage().setVisibility(View.VISIBLE);
                } else {
                    holder.getTopIconImage().setVisibility(View.GONE);
                }
            } else {
                holder.getTopIconImage().setVisibility(View.GONE);
            }

            // Here essence also requires isAll to be false, and it leaves the pinned icon alone,
            // so both icons can show at once.
            if (topicModel.getEssence() == 1 && !isAll) {
                holder.getEssenceImage().setVisibility(View.VISIBLE);
            } else {
                holder.getEssenceImage().setVisibility(View.GONE);
            }

            // The hot mark is added before the poll mark when both apply.
            if (topicModel.getHot() == 1) {
                signStr += resource.getString("mc_forum_hot_posts_mark");
            }
            if (topicModel.getType() == 1) {
                signStr += resource.getString("mc_forum_poll_mark");
            }

            // The location box shows when the distance is known (zero or more). Under 1000 the raw
            // value is shown; otherwise the integer quotient is shown, so 2500 appears as 2.
            if(topicModel.getDistance() < 0){
                holder.getLocationBox().setVisibility(View.GONE);
            } else {
                holder.getLocationBox().setVisibility(View.VISIBLE);			
                int temp = topicModel.getDistance() / 1000;
                String str = null;
                if (temp == 0) {
                    temp = topicModel.getDistance();
                    // TEXT_BLANL goes in front of the resolved string; the number reaches
                    // resolveString as text.
                    str = TEXT_BLANL
                            + MCStringBundleUtil
                            .resolveString(
                                    resource.getStringId("mc_forum_surround_distance_str1"),
                                    temp + "", activity);
                } else {
                    str = TEXT_BLANL
                            + MCStringBundleUtil
                            .resolveString(
                                    resource.getStringId("mc_forum_surround_distance_str2"),
                                    temp + "", activity);
                }
                holder.getLocationText().setText(str);
            }		

            // Regular topics right-align the author's nickname in the board-name field;
            // announcements centre the author there.
            holder.getBoardNameText().setGravity(Gravity.RIGHT |  Gravity.CENTER_VERTICAL);
            holder.getBoardNameText().setText(topicModel.getUserNickName());
            // Hit counts above 9999 are capped as "9999+" to fit the read-times box; the
            // comment-times view below shows the reply count without a cap.
            if ( topicModel.getHitCount() > 9999  ){
                holder.getReadTimes().setText("9999+");
            } else {
                holder.getReadTimes().setText(String.valueOf(topicModel.getHitCount()));
            }
            holder.getCommentTimes().setText(String.valueOf(topicModel.getReplieCount()));
        }

        // For a poll titled Q, titleStr is the poll mark followed by Q, and characters 0 up to the
        // mark's length are coloured with mc_forum_text6_normal_color. With no marks, the span has
        // zero length.
        String titleStr = signStr + topicModel.getTitle();

        int signEndPosition = signStr.length();

        holder.getTopicTitleText().setText(titleStr);

        MCColorUtil.setTextViewPart(activity, holder.getTopicTitleText(),
                titleStr, 0, signEndPosition, "mc_forum_text6_normal_color");

        // The content goes through MCFaceUtil.setStrToFace instead of a plain setText, for
        // announcements and topics alike.
        MCFaceUtil.setStrToFace(holder.getContentText(), topicModel.getContent(), activity);

        // The picture spans the full display width, and its height is that width divided by 2.2
        // and truncated, so a 1080-pixel display gives 490. The cast assumes the image's layout
        // params are RelativeLayout.LayoutParams.
        if ( !StringUtil.isEmpty(topicModel.getPicPath()) ){
            int width = PhoneUtil.getDisplayWidth(activity);
            int height = (int)(width / 2.2);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.getPicImg().getLayoutParams();
            lp.height =height;
            lp.width = width;
            holder.getPicImg().setLayoutParams(lp);
            holder.getPicImg().setVisibility(View.VISIBLE);
            updateThumbnailImage(topicModel.getBaseUrl() + topicModel.getPicPath(), holder.getPicImg());
        } else {
            // Clearing the tag drops any value the picture kept from an earlier bind.
            holder.getPicImg().setTag(null);
            holder.getPicImg().setVisibility(View.GONE);
        }

        // Handed to updateViewActions once every child view reflects this topic.
        updateViewActions(convertView, topicModel);

        return convertView;
    }

    /**
     * Returns a row that carries a holder tag: a null convertView is inflated with a new holder,
     * and a recycled one keeps its tag.
     */
    @Override
    View getTopicConvertView(View convertView) {
        TopicList2FragmentAdapterHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    resource.getLayoutId("mc_forum_base_topic2_item"), null);
            holder = new TopicList2FragmentAdapterHolder();
            initTopicAdapterHolder(convertView, holder);
            convertView.setTag(holder);

        } else {
            holder = (TopicList2FragmentAdapterHolder) convertView.getTag();
        }
        // A recycled view whose tag is null is replaced by a freshly inflated one, so getView
        // never gets a null holder.
        if (holder == null) {
            convertView = inflater.inflate(
                    resource.getLayoutId("mc_forum_base_topic2_item"), null);
            holder = new TopicList2FragmentAdapterHolder();
            initTopicAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * Finds each child view once by resource id and stores it in the holder, before setTag makes
     * the holder reachable from getView.
     */
    private void initTopicAdapterHolder(View convertView,
                                        TopicList2FragmentAdapterHolder holder) {
        holder.setTopicTitleText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_topic_title")));
        holder.setContentText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_topic_content")));
        holder.setBoardNameText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_name")));
        holder.setLastTimetext((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_topic_time")));
        holder.setPicImg((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_thumbnail_img")));
        // mc_ad_box carries the middle and bottom ads; mc_ad_top_box carries only the top ad at
        // position 0.
        holder.setAdView((AdView) convertView.findViewById(resource
                .getViewId("mc_ad_box")));
        holder.setAdTopView((AdView) convertView.findViewById(resource
                .getViewId("mc_ad_top_box")));
        holder.setTopIconImage((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_top_icon_img")));
        holder.setEssenceImage((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_essence_icon_img")));
        holder.setLocationBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_location_box")));
        holder.setLocationText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_location_text")));
        // The count boxes are kept apart from their text views so getView can hide a whole box for
        // announcements and show it again for topics.
        holder.setCommentTimesBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_conmment_times_box")));
        holder.setReadTimesBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_read_times_box")));

        holder.setCommentTimes((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_conmment_times")));
        holder.setReadTimes((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_read_times")));

    }



}
