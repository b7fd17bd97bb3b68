/*
 * Shared base for topic-list adapters: it keeps the topic list, paging size, ad slot ids and
 * module settings, and supplies count, item and id lookups over the topic list. Row building is
 * left to subclasses through the abstract getTopicConvertView; this class's own getView binds
 * nothing and returns the view it is given. Subclasses call updateViewActions to make a row open
 * an announcement or a post detail screen, and updateThumbnailImage to load a preview picture off
 * the UI thread. Whether an image is applied is decided by a per-bind token kept in the view's
 * tag.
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

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.topic.detail.activity.AnnounceActivity;
import com.brasanix.base.topic.detail.activity.PostsDetail1ListActivity;
import com.brasanix.base.topic.detail.activity.PostsDetail2ListActivity;
import com.brasanix.forum.android.constant.PostsApiConstant;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;

import java.util.HashMap;
import java.util.List;

public abstract class BaseTopicListFragmentAdapter extends BaseAdapter implements
        PostsApiConstant, MCConstant {

    private HashMap<Integer, List<AdModel>> adHashMap;

    /**
     * Separator text for subclasses, here a single space.
     */
    protected String TEXT_BLANL = " ";

    /**
     * Flag that this class only stores and reports through isAll and setAll.
     */
    protected boolean isAll = false;

    protected Activity activity;
    protected List<TopicModel> topicList;
    protected LayoutInflater inflater;

    protected String boardName;
    private Handler mHandler;
    protected MCResource resource;

    protected int pageSize;

    private AsyncTaskLoaderImage asyncTaskLoaderImage;

    /**
     * Ad slot ids are passed in by the caller, unlike the single-adapter version that reads them
     * from resources.
     */
    protected int AD_TOP_POSITION;
    protected int AD_MIDDLE_POSITION;
    protected int AD_BOTTOM_POSITION;
    private ModuleModel moduleModel;
    
    protected ForumApplication application;

    public BaseTopicListFragmentAdapter(Activity activity, List<TopicModel> topicList,
            String boardName, Handler mHandler, int pageSize, 
            AsyncTaskLoaderImage asyncTaskLoaderImage, int adTopPosition, 
            int adMiddlePosition, int adBottomPosition, ModuleModel moduleModel) {
        this.activity = activity;
        this.topicList = topicList;
        // The inflater is taken from the activity, so inflated rows use its theme.
        this.inflater = LayoutInflater.from(activity);
        this.boardName = boardName;
        this.mHandler = mHandler;
        this.resource = MCResource.getInstance(activity);
        this.pageSize = pageSize;
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        this.AD_TOP_POSITION = adTopPosition;
        this.AD_MIDDLE_POSITION = adMiddlePosition;
        this.AD_BOTTOM_POSITION = adBottomPosition;
        this.moduleModel = moduleModel;

        // Throws ClassCastException if the activity's application is not a ForumApplication.
        this.application = (ForumApplication) activity.getApplication();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    /**
     * Sets a tap handler that captures this topicModel, so the row must be rebound on each reuse.
     */
    protected void updateViewActions(View convertView,
            final TopicModel topicModel) {

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Announcements go to the announcement screen keyed by announcement id; all other
                // topics go to a post detail screen.
                if (topicModel instanceof AnnoModel) {
                    Intent intent = new Intent(activity,
                            AnnounceActivity.class);
                    intent.putExtra("boardId", topicModel.getBoardId());
                    intent.putExtra("boardName", boardName);
                    intent.putExtra("announceId", ((AnnoModel) topicModel)
                            .getAnnoId());
                    intent.putExtra("baseUrl", topicModel.getBaseUrl());
                    intent.putExtra("moduleModel", moduleModel);
                    activity.startActivity(intent);
                } else {
                    Intent intent = null;
                    // Detail style 1 or 2 picks the detail activity; any other style matches no
                    // case, so no activity is started.
                    switch(moduleModel.getDetailStyle()) {
                    case 1:
                        intent = new Intent(activity,
                                PostsDetail1ListActivity.class);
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
                        break;
                    case 2:
                        intent = new Intent(activity,
                                PostsDetail2ListActivity.class);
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
                        break;
                    }
                }
            }
        });
    }

    /**
     * Each call binds the image view to the url given; a load still pending from an earlier bind
     * of the same view can no longer apply its bitmap.
     */
    protected void updateThumbnailImage(final String imgUrl, final ImageView imageView) {
        // The card background is set up front as the placeholder, and it stays when picture mode
        // is off or the load yields no image; the picture a recycled row showed is cleared.
        imageView.setBackgroundResource(resource.getDrawableId("mc_forum_card_img"));
        imageView.setImageDrawable(null);
        // A new token object on every call makes each bind unique even when two rows ask for the
        // same url, which comparing urls could not tell apart.
        final Object bindToken = new Object();
        imageView.setTag(bindToken);
        // With picture mode off the card placeholder stays and no request is made.
        if (SharedPreferencesDB.getInstance(activity).getPicModeFlag()) {
            asyncTaskLoaderImage.loadAsync(
                    AsyncTaskLoaderImage.formatUrl(imgUrl, "brasanixSmallPreview"),
                    new AsyncTaskLoaderImage.BitmapImageCallback() {
                        @Override
                        public void onImageLoaded(final Bitmap image, String url) {
                            if (image != null) {
                                // The result is posted to the handler because the callback may run
                                // off the UI thread, and views must be touched on it.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A different token means the view was rebound while
                                        // loading, so this bitmap belongs to another row and is
                                        // dropped.
                                        if (imageView.getTag() != bindToken) {
                                            return;
                                        }
                                        if (image != null) {
                                            imageView.setVisibility(View.VISIBLE);
                                            imageView.setImageBitmap(image);
                                        } else {
                                            imageView.setBackgroundResource(resource.getDrawableId("mc_forum_card_img"));
                                        }
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Subclasses return a row view ready for binding, inflated or reused from convertView.
     */
    abstract View getTopicConvertView(View convertView);

    public boolean isAll() {
        return isAll;
    }

    public void setAll(boolean isAll) {
        this.isAll = isAll;
    }
}
