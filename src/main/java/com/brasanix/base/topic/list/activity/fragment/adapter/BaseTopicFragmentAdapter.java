/*
 * Binds forum topics into list rows for a single adapter that builds each row's views itself, and
 * opens a post detail screen when a row is tapped. The list shows and counts topics from the list
 * it was given or later replaced with via setTopicList. getView takes a row through
 * getTopicConvertView, which inflates or reuses a row and its view holder, then fills in ads,
 * author, date, reply and hit counts, markers, title, thumbnail, content and location. Thumbnails
 * are fetched by updateThumbnailImage on the shared loader and applied through the handler. Ad
 * slot ids are read from string resources once, in the constructor.
 */
package com.brasanix.base.topic.list.activity.fragment.adapter;

import android.app.Activity;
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

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.widget.AdView;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.utils.MCColorUtil;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.base.topic.detail.activity.PostsDetail1ListActivity;
import com.brasanix.base.topic.detail.activity.PostsDetail2ListActivity;
import com.brasanix.base.topic.list.activity.fragment.adapter.holder.TopicList1FragmentAdapterHolder;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

import java.util.HashMap;
import java.util.List;

public class BaseTopicFragmentAdapter extends BaseAdapter implements MCConstant {

    /**
     * Map of ad lists keyed by integer; this class only stores it and hands it back.
     */
    private HashMap<Integer, List<AdModel>> adHashMap;
    private List<TopicModel> topicList;
    private LayoutInflater inflater;

    private Activity activity;
    private Handler mHandler;
    private MCResource resource;

    private String boardName;

    /**
     * Three-space separator placed between the location name and the distance text.
     */
    private final String TEXT_BLANL = "   ";
    /**
     * Rows per page; getView uses it to choose which rows carry the bottom ad.
     */
    private int pageSize;

    private AsyncTaskLoaderImage asyncTaskLoaderImage;

    /**
     * Ad slot ids, parsed from string resources; a value of 0 in either one turns off ad handling
     * in getView.
     */
    private int AD_TOP_POSITION;
    private int AD_BOTTOM_POSITION;
    private ModuleModel moduleModel;

    /**
     * The topic list is kept as given, not copied, so changes to it show after the list view is
     * told to refresh.
     */
    public BaseTopicFragmentAdapter(Activity activity, List<TopicModel> topicList, String boardName,
            Handler mHandler, LayoutInflater inflater, int pageSize,
            AsyncTaskLoaderImage asyncTaskLoaderImage,
            ModuleModel moduleModel) {
        this.activity = activity;
        this.topicList = topicList;
        this.inflater = inflater;
        this.boardName = boardName;
        this.mHandler = mHandler;
        this.resource = MCResource.getInstance(activity);
        this.pageSize = pageSize;
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        // new Integer(String) parses the resource text, so a value that is not an integer throws
        // NumberFormatException here and the adapter is never built.
        this.AD_TOP_POSITION = new Integer(resource.getString("mc_forum_topic_list_top_position"));
        this.AD_BOTTOM_POSITION = new Integer(resource.getString("mc_forum_topic_list_bottom_position"));
        this.moduleModel = moduleModel;
    }

    public HashMap<Integer, List<AdModel>> getAdHashMap() {
        return adHashMap;
    }

    public void setAdHashMap(HashMap<Integer, List<AdModel>> adHashMap) {
        this.adHashMap = adHashMap;
    }

    public List<TopicModel> getTopicList() {
        return topicList;
    }

    public void setTopicList(List<TopicModel> topicList) {
        this.topicList = topicList;
    }

    @Override
    public int getCount() {
        return getTopicList().size();
    }

    @Override
    public Object getItem(int position) {
        return getTopicList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return getTopicList().get(position).getTopicId();
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The position indexes straight into the topic list, so the list must not shrink between
        // getCount and this call.
        final TopicModel topicModel = getTopicList().get(position);
        // Rows with a negative topic id are not bound: an empty view is returned for them.
        if (topicModel.getTopicId() >=  0) {
            convertView = getTopicConvertView(convertView);
            TopicList1FragmentAdapterHolder holder = (TopicList1FragmentAdapterHolder) convertView.getTag();
            // Ads are handled only when both slot ids are nonzero and the topic carries no portal
            // recommendation list; in every other case the ad views are left as they are.
            if (AD_TOP_POSITION != 0 && AD_BOTTOM_POSITION != 0 && topicModel.getPortalRecommList() == null) {
                // With pageSize 10, the top ad goes on row 0 and the bottom ad on rows 9, 19, 29
                // and so on, since 9 % 10 == 10 - 1.
                if (position == 0 || position % pageSize == pageSize - 1) {
                    // A recycled row may still hold an ad from the position it showed before, so
                    // both ad views are freed before one is shown.
                    holder.getAdTopView().free();
                    holder.getAdView().free();
                    if (position == 0) {
                        holder.getAdTopView().setVisibility(View.VISIBLE);
                        holder.getAdView().setVisibility(View.GONE);
                        holder.getAdTopView().showAd("tag", AD_TOP_POSITION, position);
                    } else {
                        holder.getAdTopView().setVisibility(View.GONE);
                        holder.getAdView().setVisibility(View.VISIBLE);
                        holder.getAdView().showAd("tag", AD_BOTTOM_POSITION, position);
                    }
                } else {
                    // Rows that carry no ad still free the bottom ad view and hide both, which
                    // clears whatever a recycled row last showed.
                    holder.getAdView().free();
                    holder.getAdView().setVisibility(View.GONE);
                    holder.getAdTopView().setVisibility(View.GONE);
                }
            }
            if (topicModel.getUserNickName() != null && !topicModel.getUserNickName().equals("")) {
                // Names of up to 7 characters are shown whole; a longer name is cut to its first 6
                // characters plus "...", so "abcdefgh" becomes "abcdef...".
                if (topicModel.getUserNickName().length() <= 7) {
                    holder.getTopicPublishUserText().setText(topicModel.getUserNickName());
                } else {
                    holder.getTopicPublishUserText().setText(topicModel.getUserNickName().substring(0, 6) + "...");
                }
            }
            if (topicModel.getBoardName() != null && !topicModel.getBoardName().equals("")) {
                if (topicModel.getBoardName().length() <= 4) {
                    holder.getTopicLastUpdateTimeText().setText("[" + topicModel.getBoardName() + "]");
                } else {
                    holder.getTopicLastUpdateTimeText().setText("[" + topicModel.getBoardName().substring(0, 4) + "...]");
                }
            }
            
            // A negative last-reply date clears the text, so a recycled row does not keep the
            // previous topic's date.
            if (topicModel.getLastReplyDate()>=0) {
                holder.getTopicLastUpdateTimeText().setText(MCDateUtil.convertTime(activity,
                                topicModel.getLastReplyDate(), resource,
                                "yyyy-MM-dd"));
            } else {
                holder.getTopicLastUpdateTimeText().setText("");
            }
            
            if (topicModel.getHitCount()>=0) {
                // Only the reply count is coloured, from index 0 up to its digit count: 12 replies
                // and 345 hits give "12/345", with characters 0 to 2 coloured.
                int replyEndPosition = (topicModel.getReplieCount() + "").length();
                String replyHitStr = topicModel.getReplieCount() + "/"
                        + topicModel.getHitCount();
                MCColorUtil.setTextViewPart(activity,
                        holder.getTopicReplyHitText(), replyHitStr, 0,
                        replyEndPosition, "mc_forum_text6_normal_color");
            } else {
                holder.getTopicReplyHitText().setText("");
            }

            if (topicModel.getTop() == 1) {
                holder.getDingImg().setVisibility(View.VISIBLE);
            } else {
                holder.getDingImg().setVisibility(View.GONE);
            }

            if (topicModel.getEssence() == 1) {
                holder.getJingImg().setVisibility(View.VISIBLE);
            } else {
                holder.getJingImg().setVisibility(View.GONE);
            }

            // The hot and poll marks are put in front of the title and coloured as one prefix; a
            // topic that is both gets both marks, with hot first.
            String signStr = "";

            if (topicModel.getHot() == 1) {
                signStr = signStr + resource.getString("mc_forum_hot_posts_mark");
            }

            if (topicModel.getType() == 1) {
                signStr = signStr + resource.getString("mc_forum_poll_mark");
            }
            String titleStr = signStr + topicModel.getTitle();
            // End of the coloured prefix; when the prefix is empty this is 0 and no part of the
            // title is coloured.
            int signEndPosition = signStr.length();

            holder.getTopicTitleText().setText(titleStr);
            MCColorUtil.setTextViewPart(activity,
                    holder.getTopicTitleText(), titleStr, 0, signEndPosition,
                    "mc_forum_text6_normal_color");
            
            // The placeholder drawable is shown at once and replaced only if the async load
            // succeeds while the view still belongs to this row.
            if (topicModel.getPicPath() != null
                    && !topicModel.getPicPath().trim().equals("")) {
                holder.getPreviewImage().setVisibility(View.VISIBLE);
                holder.getPreviewImage().setImageResource(resource.getDrawableId("mc_forum_add_new_img"));
                updateThumbnailImage(topicModel.getBaseUrl()
                        + topicModel.getPicPath(), holder.getPreviewImage());
            } else {
                // Clearing the tag keeps a late thumbnail callback from an earlier use of this row
                // from matching and showing its image.
                holder.getPreviewImage().setTag(null);
                holder.getPreviewImage().setVisibility(View.GONE);
            }
            holder.getTopicSubjectText().setText(topicModel.getContent());
            // The location box shows when there is a location name or a distance of zero or more.
            if (!StringUtil.isEmpty(topicModel.getLocation())
                    || topicModel.getDistance() >= 0) {
                holder.getLocationBox().setVisibility(View.VISIBLE);
                String locationStr1 = topicModel.getLocation();
                String locationStr2 = "";
                // Whole-kilometre division picks the unit: 640 gives 640 / 1000 == 0, so the metre
                // string gets "640"; 2500 gives the kilometre string with "2", since integer
                // division drops the remainder.
                if (topicModel.getDistance() / 1000 == 0) {
                    locationStr2 = locationStr1
                            + TEXT_BLANL
                            + MCStringBundleUtil.resolveString(
                                    resource.getStringId("mc_forum_surround_distance_str1"),
                                    topicModel.getDistance() + "", activity);
                } else {
                    locationStr2 = locationStr1
                            + TEXT_BLANL
                            + MCStringBundleUtil.resolveString(
                                    resource.getStringId("mc_forum_surround_distance_str2"),
                                    topicModel.getDistance() / 1000 + "", activity);
                }
                holder.getLocationText().setText(locationStr2);
                // Only the distance part after the location name is coloured, from the end of
                // locationStr1 to the end of the full text.
                MCColorUtil.setTextViewPart(activity,
                        holder.getLocationText(), locationStr2,
                        locationStr1.length(), locationStr2.length(),
                        "mc_forum_text4_other_normal_color");
            } else {
                holder.getLocationBox().setVisibility(View.GONE);
            }
            
            // A new listener is set on every bind, so a recycled row always opens the topic it
            // shows now.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // Detail style 2 opens the second detail layout; any other style opens the first.
                    switch(moduleModel.getDetailStyle()) {
                    case 1:
                        intent = new Intent(activity,
                                PostsDetail1ListActivity.class);
                        break;
                    case 2:
                        intent = new Intent(activity,
                                PostsDetail2ListActivity.class);
                        break;
                    default:
                        intent = new Intent(activity,
                                PostsDetail1ListActivity.class);
                        break;
                    }
                    // These extras, including the module, are what the detail screen is given to
                    // load and show the topic.
                    intent.putExtra("boardId", topicModel.getBoardId());
                    intent.putExtra("boardName", boardName);
                    intent.putExtra("topicId", topicModel.getTopicId());
                    intent.putExtra("topicUserId", topicModel.getUserId());
                    intent.putExtra("baseUrl", topicModel.getBaseUrl());
                    intent.putExtra("thumbnailImageUrl",
                            topicModel.getPicPath());
                    intent.putExtra("type", topicModel.getType());
                    intent.putExtra("essence", topicModel.getEssence());
                    intent.putExtra("moduleModel", moduleModel);
                    activity.startActivity(intent);
                }
            });
        } else {
            // A plain empty View stands in for rows with a negative topic id; it has no holder
            // tag, which getTopicConvertView later checks for.
            convertView = new View(activity);
        }

        return convertView;
    }

    /**
     * Returns a row whose tag holds a filled TopicList1FragmentAdapterHolder, reusing convertView
     * when it already has one.
     */
    private View  getTopicConvertView(View convertView) {
        TopicList1FragmentAdapterHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(resource
                    .getLayoutId("mc_forum_base_topic_item"), null);
            holder = new TopicList1FragmentAdapterHolder();
            initTopicAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (TopicList1FragmentAdapterHolder) convertView.getTag();
        }
        // A recycled view without a holder, such as the empty View made for negative-id rows, is
        // replaced by a newly inflated row.
        if (holder == null) {
            // Inflating with a null parent means the list view supplies layout params when it
            // attaches the row.
            convertView = inflater.inflate(resource
                    .getLayoutId("mc_forum_base_topic_item"), null);
            holder = new TopicList1FragmentAdapterHolder();
            initTopicAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * The url is saved as the view's tag before loading so the callback can tell whether the view
     * has since moved to another row.
     */
    private void updateThumbnailImage(final String imgUrl, final ImageView imageView) {
        imageView.setTag(imgUrl);
        // When the stored picture-mode flag is off no request is made, and the placeholder set by
        // getView stays.
        if (SharedPreferencesDB.getInstance(activity).getPicModeFlag()) {
            asyncTaskLoaderImage.loadAsync(
                    AsyncTaskLoaderImage.formatUrl(imgUrl, "brasanixSmallPreview"),
                    new AsyncTaskLoaderImage.BitmapImageCallback() {
                        @Override
                        public void onImageLoaded(final Bitmap image, String url) {
                            if (image != null) {
                                // The callback may arrive on a worker thread, so the view is
                                // updated through the handler. The image view may by then belong
                                // to a recycled row, so the bitmap is applied only while its tag
                                // still holds this url.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (image != null && imgUrl.equals(imageView.getTag())) {
                                            imageView.setVisibility(View.VISIBLE);
                                            imageView.setImageBitmap(image);
                                        }
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Looks up each child view once by resource name and stores it in the holder, so later binds
     * of a recycled row skip findViewById.
     */
    private void initTopicAdapterHolder(View convertView, TopicList1FragmentAdapterHolder holder) {

        holder.setPreviewImage((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_thumbnail_img")));
        holder.setTopicLastUpdateTimeText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_last_update_time_text")));
        holder.setTopicPublishUserText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_nickname_text")));
        holder.setTopicReplyHitText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_reply_hit_text")));
        holder.setTopicTitleText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_topic_title_text")));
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
