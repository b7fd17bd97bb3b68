/*
 * Binds each forum topic or announcement to a recycled list row in one layout variant of the topic
 * list. getView gets its row from getTopicConvertView, which inflates mc_forum_base_topic_item and
 * keeps the child views in a TopicList1FragmentAdapterHolder set as the view's tag. It then fills
 * the ad slots, author, date, hit count, pinned and essence icons, distance, a marked title and a
 * thumbnail. Announcements (AnnoModel) take a shorter path that blanks the subject and hides the
 * icons and location. The topic list, page size, ad ids, resource lookup and the isAll flag come
 * from BaseTopicListFragmentAdapter.
 */
package com.brasanix.base.topic.list.activity.fragment.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.ui.widget.AdView;
import com.brasanix.base.activity.utils.MCColorUtil;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.base.topic.list.activity.TopicListActivity;
import com.brasanix.base.topic.list.activity.fragment.adapter.holder.TopicList1FragmentAdapterHolder;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;

import java.util.List;

public class TopicList1FragmentAdapter extends BaseTopicListFragmentAdapter {

    /**
     * Takes every argument to the base class unchanged; this subclass keeps no fields of its own.
     */
    public TopicList1FragmentAdapter(Activity activity,
                                     List<TopicModel> topicList, String boardName, Handler mHandler, int pageSize,
                                     AsyncTaskLoaderImage asyncTaskLoaderImage, int adTopPosition, int adMiddle,
                                     int adBottom, ModuleModel module) {
        super(activity, topicList, boardName, mHandler, pageSize, asyncTaskLoaderImage,
                adTopPosition, adMiddle, adBottom, module);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The base class result is dropped; the row this method returns is the one built below.
        super.getView(position, convertView, parent);

        final TopicModel topicModel = getTopicList().get(position);

        // This may swap convertView for a freshly inflated row, so the holder is read from the
        // returned view and not from the one passed in.
        convertView = getTopicConvertView(convertView);

        TopicList1FragmentAdapterHolder holder = (TopicList1FragmentAdapterHolder) convertView
                .getTag();


        // Ads are placed only when both the top and bottom ids are non-zero; otherwise the ad
        // views are not touched. With pageSize 20, temp is 10 and the candidate positions are 0,
        // 9, 19, 29, 39 and so on.
        if (AD_TOP_POSITION != 0 && AD_BOTTOM_POSITION != 0) {
            int temp = pageSize / 2;
            if (position == 0 || (position % temp) == temp - 1) {
                holder.getAdTopView().free();
                holder.getAdView().free();
                // Both views are freed first so a recycled row drops its earlier ad. Position 0
                // takes the top ad. A position that ends a page (19 or 39 for pageSize 20) takes
                // the bottom ad. Other candidates (9 or 29) take the middle ad only when its id is
                // non-zero.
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
                    holder.getAdView().showAd("tag", AD_MIDDLE_POSITION,
                            position);
                }
            } else {
                // Rows that get no ad free the lower ad and hide both views, because a recycled
                // row may have shown an ad at its earlier position.
                holder.getAdView().free();
                holder.getAdView().setVisibility(View.GONE);
                holder.getAdTopView().setVisibility(View.GONE);
            }
        }

        // signStr gathers the prefix marks for the title; its length later bounds the coloured
        // span.
        String signStr = "";
        if (topicModel instanceof AnnoModel) {
            AnnoModel annoModel = (AnnoModel) topicModel;
            // Announcements show the announce mark, the author and the start date, and they blank
            // or hide the subject, icons and location so values from a recycled topic row don't
            // stay on screen.
            signStr = resource.getString("mc_forum_announce_mark");
            holder.getTopicSubjectText().setText("");
            holder.getDingImg().setVisibility(View.GONE);
            holder.getJingImg().setVisibility(View.GONE);
            holder.getLocationBox().setVisibility(View.GONE);
            holder.getTopicPublishUserText().setText(annoModel.getAuthor());
            // A negative date shows as empty text instead of being formatted as yyyy-MM-dd.
            if (annoModel.getAnnoStartDate() >= 0 ) {
                holder.getTopicLastUpdateTimeText().setText(MCDateUtil.convertTime(activity,annoModel.getAnnoStartDate(),resource,"yyyy-MM-dd"));
            } else {
                holder.getTopicLastUpdateTimeText().setText("");
            }
            holder.getTopicReplyHitText().setText("");
            holder.getTopicReplyHitText().setText(""+topicModel.getHitCount());
        } else {
            holder.getTopicPublishUserText().setText(topicModel.getUserNickName());
            if (topicModel.getLastReplyDate() >= 0 ) {
                holder.getTopicLastUpdateTimeText().setText(MCDateUtil.convertTime(activity,topicModel.getLastReplyDate(),resource,"yyyy-MM-dd"));
            } else {
                holder.getTopicLastUpdateTimeText().setText("");
            }

            holder.getTopicReplyHitText().setText(""+topicModel.getHitCount());
            // The pinned icon shows only inside TopicListActivity, only for topics with top == 1,
            // and only when isAll is false.
            if (activity instanceof TopicListActivity) {
                if (topicModel.getTop() == 1 && !isAll) {
                    holder.getDingImg().setVisibility(View.VISIBLE);
                } else {
                    holder.getDingImg().setVisibility(View.GONE);
                }
            } else {
                holder.getDingImg().setVisibility(View.GONE);
            }
            // Essence takes priority over pinned: an essence topic hides the pinned icon even if
            // the check above showed it.
            if (topicModel.getEssence() == 1) {
                holder.getJingImg().setVisibility(View.VISIBLE);
                holder.getDingImg().setVisibility(View.GONE);
            } else {
                holder.getJingImg().setVisibility(View.GONE);
            }

            // The hot mark is added before the poll mark, so a hot poll gets both prefixes in that
            // order.
            if (topicModel.getHot() == 1) {
                signStr += resource.getString("mc_forum_hot_posts_mark");
            }
            if (topicModel.getType() == 1) {
                signStr += resource.getString("mc_forum_poll_mark");
            }
            holder.getTopicSubjectText().setText(topicModel.getContent());

            // The location box is hidden when the distance is unknown (negative).
            if(topicModel.getDistance() < 0){
                holder.getLocationBox().setVisibility(View.GONE);
            } else {
                holder.getLocationBox().setVisibility(View.VISIBLE);			
                // Below 1000 the raw value goes into the first string and otherwise the integer
                // quotient goes into the second. For example, 850 is shown as 850 and 2500 as 2.
                int temp = topicModel.getDistance() / 1000;
                String str = null;
                if (temp == 0) {
                    temp = topicModel.getDistance();
                    // TEXT_BLANL goes in front of the resolved string, and the number is passed to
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
        }

        // The marks come before the title. For a hot topic titled Q, titleStr is the hot mark
        // followed by Q, and setTextViewPart colours characters 0 up to the mark's length with
        // mc_forum_text6_normal_color. An empty signStr gives a zero-length span.
        String titleStr = signStr + topicModel.getTitle();

        int signEndPosition = signStr.length();

        holder.getTopicTitleText().setText(titleStr);

        MCColorUtil.setTextViewPart(activity, holder.getTopicTitleText(),
                titleStr, 0, signEndPosition, "mc_forum_text6_normal_color");

        // The placeholder background is reset on every bind, before any thumbnail is requested.
        holder.getPreviewImage().setBackgroundResource(
                resource.getDrawableId("mc_forum_card_img"));
        // A null or whitespace-only picPath hides the image. Otherwise the full address is baseUrl
        // followed by picPath, passed to updateThumbnailImage.
        if (topicModel.getPicPath() != null
                && !topicModel.getPicPath().trim().equals("")) {
            holder.getPreviewImage().setVisibility(View.VISIBLE);
            updateThumbnailImage(topicModel.getBaseUrl() + topicModel.getPicPath(),
                    holder.getPreviewImage());
        } else {
            // Clearing the tag drops any value the image kept from an earlier bind of this
            // recycled row.
            holder.getPreviewImage().setTag(null);
            holder.getPreviewImage().setVisibility(View.GONE);
        }

        // Handed to updateViewActions last, once every child view reflects this topic.
        updateViewActions(convertView, topicModel);

        return convertView;
    }

    /**
     * Returns a row that carries a holder tag. A null convertView is inflated and given a new
     * holder; a recycled one is reused together with its tag.
     */
    @Override
    View getTopicConvertView(View convertView) {
        TopicList1FragmentAdapterHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    resource.getLayoutId("mc_forum_base_topic_item"), null);
            holder = new TopicList1FragmentAdapterHolder();
            initTopicAdapterHolder(convertView, holder);
            convertView.setTag(holder);

        } else {
            holder = (TopicList1FragmentAdapterHolder) convertView.getTag();
        }

        // A recycled view whose tag is null is replaced by a freshly inflated one, so getView's
        // holder is never null.
        if (holder == null) {
            convertView = inflater.inflate(
                    resource.getLayoutId("mc_forum_base_topic_item"), null);
            holder = new TopicList1FragmentAdapterHolder();
            initTopicAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * Looks up each child view once by resource id and stores it in the holder, so later binds
     * skip findViewById. It runs before setTag, so the tag never points to an unfilled holder.
     */
    private void initTopicAdapterHolder(View convertView,
                                        TopicList1FragmentAdapterHolder holder) {

        holder.setPreviewImage((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_thumbnail_img")));
        holder.setTopicLastUpdateTimeText((TextView) convertView
                .findViewById(resource.getViewId("mc_forum_last_update_time_text")));
        holder.setTopicPublishUserText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_nickname_text")));
        holder.setTopicReplyHitText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_reply_hit_text")));
        holder.setTopicTitleText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_topic_title_text")));

        // mc_ad_box serves the middle and bottom ads; mc_ad_top_box serves only the top ad at
        // position 0.
        holder.setAdView((AdView) convertView.findViewById(resource
                .getViewId("mc_ad_box")));
        holder.setAdTopView((AdView) convertView.findViewById(resource
                .getViewId("mc_ad_top_box")));
        holder.setTopicItemBox((RelativeLayout) convertView.findViewById(resource
                .getViewId("mc_forum_topic_item_box")));
        holder.setLocationBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_location_box")));
        holder.setLocationText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_location_text")));

        holder.setTopicSubjectText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_topic_content")));

        holder.setDingImg((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_ding_img")));
        holder.setJingImg((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_jing_img")));

    }
}
