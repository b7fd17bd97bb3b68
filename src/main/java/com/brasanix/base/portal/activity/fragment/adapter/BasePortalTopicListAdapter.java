/*
 * Base list adapter for portal topic rows: it holds the topic list, activity, inflater, image
 * loader and module settings that subclasses use to build rows. Count and item lookups read
 * whichever list setTopicList last stored, so whoever swaps the list must notify the adapter
 * afterwards. Subclasses implement getTopicConvertView to inflate or reuse a row and fill a
 * PortalListAdapterHolder through initTopicAdapterHolder. They call updateThumbnailImage to fetch
 * a preview in the background and post it to the row through the handler.
 */
package com.brasanix.base.portal.activity.fragment.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.portal.activity.fragment.adapter.holder.PortalListAdapterHolder;
import com.brasanix.forum.android.constant.PostsApiConstant;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;

import java.util.HashMap;
import java.util.List;

public abstract class BasePortalTopicListAdapter extends BaseAdapter implements PostsApiConstant,
        MCConstant {

    protected Activity activity;

    public LayoutInflater inflater;

    /**
     * Stored as passed in; getCount, getItem and getItemId read this list until setTopicList
     * replaces it.
     */
    private List<TopicModel> topicList;

    /**
     * Used to post loaded bitmaps back to the handler's thread before any view is touched.
     */
    private Handler mHandler;

    private AsyncTaskLoaderImage asyncTaskLoaderImage;

    /**
     * Ads keyed by an integer; this class only stores and returns the map.
     */
    private HashMap<Integer, List<AdModel>> adHashMap;

    public MCResource resource;

    protected ModuleModel moduleModel;

    public HashMap<Integer, List<AdModel>> getAdHashMap() {
        return adHashMap;
    }

    public void setAdHashMap(HashMap<Integer, List<AdModel>> adHashMap) {
        this.adHashMap = adHashMap;
    }

    public BasePortalTopicListAdapter(Activity activity, List<TopicModel> topicList,
                                      Handler mHandler, LayoutInflater inflater, int pageSize,
                                      AsyncTaskLoaderImage asyncTaskLoaderImage,
                                      ModuleModel moduleModel) {
        this.activity = activity;
        this.topicList = topicList;
        this.inflater = inflater;
        this.mHandler = mHandler;
        this.resource = MCResource.getInstance(activity);
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        this.moduleModel = moduleModel;
    }

    public List<TopicModel> getTopicList() {
        return topicList;
    }

    public void setTopicList(List<TopicModel> topicList) {
        this.topicList = topicList;
    }

    public int getCount() {
        return getTopicList().size();
    }

    public Object getItem(int position) {
        return getTopicList().get(position);
    }

    /**
     * The topic id serves as the row id.
     */
    public long getItemId(int position) {
        return getTopicList().get(position).getTopicId();
    }

    /**
     * Returns the given view unchanged; subclasses override this to build and bind real rows.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        return convertView;
    }

    /**
     * Subclasses return a row whose tag is a PortalListAdapterHolder, inflating one when
     * convertView is null or carries no holder, because getView casts that tag.
     */
    public abstract View getTopicConvertView(View convertView);

    /**
     * Loads a row's thumbnail: the URL is rewritten by AsyncTaskLoaderImage.formatUrl with a
     * preview size name, and a fetch starts only when the picture mode flag is set; otherwise the
     * view keeps whatever placeholder the caller set.
     */
    protected void updateThumbnailImage(String imgUrl, final ImageView imageView) {
        boolean isLoadImg = SharedPreferencesDB.getInstance(activity).getPicModeFlag();
        final String thumbnailUrl = AsyncTaskLoaderImage.formatUrl(imgUrl, "brasanixSmallPreview");
        final int thumbnailTagKey = resource.getViewId("mc_forum_thumbnail_img");
        // Marks the latest request for this view, so a late result for a recycled row is dropped.
        imageView.setTag(thumbnailTagKey, thumbnailUrl);

        if (isLoadImg) {
            asyncTaskLoaderImage.loadAsync(thumbnailUrl,
                                           new AsyncTaskLoaderImage.BitmapImageCallback() {
                                               public void onImageLoaded(final Bitmap image,
                                                                         String url) {
                                                   // A null bitmap is ignored, so a failed load leaves
                                                   // the placeholder in place.
                                                   if (image != null) {
                                                       // View changes are posted through the handler rather
                                                       // than made in the loader callback.
                                                       mHandler.post(new Runnable() {
                                                           public void run() {
                                                               if (image != null
                                                                   && imageView.getTag(thumbnailTagKey) == thumbnailUrl) {
                                                                   imageView
                                                                       .setVisibility(View.VISIBLE);
                                                                   imageView.setImageBitmap(image);
                                                                   imageView
                                                                       .setScaleType(
                                                               ImageView.ScaleType.CENTER_CROP);
                                                               }
                                                           }
                                                       });
                                                   }
                                               }
                                           });
        }

    }

    // 初始化topicAdapterHolder
    public void initTopicAdapterHolder(View convertView, PortalListAdapterHolder adapterHolder) {
        // Looks up each row view once by its resource name through MCResource, so reused rows take
        // their views from the holder instead of searching the layout again.
        adapterHolder.setPreviewImage((ImageView) convertView
            .findViewById(resource.getViewId("mc_forum_thumbnail_img")));
        adapterHolder.setTopicReplyHitText((TextView) convertView
            .findViewById(resource.getViewId("mc_forum_comment_num")));

        adapterHolder.setTopicTitleText((TextView) convertView
            .findViewById(resource.getViewId("mc_forum_topic_title_text")));
        adapterHolder.setTopIconImage((ImageView) convertView
            .findViewById(resource.getViewId("mc_forum_top_icon_img")));

        adapterHolder.setTopicItemBox((RelativeLayout) convertView
            .findViewById(resource.getViewId("mc_forum_topic_item_box")));
        adapterHolder.setTopicSubjectText((TextView) convertView
            .findViewById(resource.getViewId("mc_forum_topic_subject_text")));
        adapterHolder.setTimeText((TextView) convertView
                .findViewById(resource.getViewId("mc_forum_portal_time")));

    }

}
