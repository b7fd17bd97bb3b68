/*
 * Builds a photo wall of topics in a PullToRefreshWaterFall and pages it. A pull runs RefreshTask,
 * which replaces topicList and redraws the wall. Reaching the bottom runs MoreTask, which appends
 * the next page. Both tasks keep only topics with a picture path, so topicList and the wall match
 * index for index, and item clicks rely on that. Pictures load per item through
 * asyncTaskLoaderImage into the views held in imageMap, but only once isShowImage is on. isLocal
 * and isDelay must be set before the calls that read them, which are the refresh listener and
 * initData.
 */
package com.brasanix.base.gallery.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshBase;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshWaterFall;
import com.brasanix.base.topic.detail.activity.PostsDetail1ListActivity;
import com.brasanix.base.topic.detail.activity.PostsDetail2ListActivity;
import com.brasanix.forum.android.model.FlowTag;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The forum's picture topics on a photo wall: the newest topics of every board, keeping only those
 * with a picture. The first page comes from the local copy when the view is built; the host calls
 * loadDataByNet to fetch it anew and loadImage when the page is shown. A picture opens its topic.
 * Subclasses choose the columns and the size of a picture.
 */
public abstract class BaseGalleryFragment extends BaseFragment implements MCConstant {

    /**
     * Assigned in initViews and null before that, which loadDataByNet checks.
     */
    protected PullToRefreshWaterFall pullToRefreshWaterFall;

    protected PostsService postsService;

    /** The topics on the wall, in draw order: a wall position is an index here. */
    protected List<TopicModel> topicList = new ArrayList<TopicModel>();

    /** The picture view of each drawn item, by picture URL. */
    protected Map<String, ImageView> imageMap = new HashMap<String, ImageView>();

    /**
     * The last page added to the wall. MoreTask asks for the page after it, and a successful
     * refresh resets it to 1.
     */
    protected int currentPage = 1;

    /** With delay, pictures wait for loadImage(), that is until the host shows the page. */
    private boolean isDelay = false;

    /**
     * Gate for loading pictures: initData sets it unless delayed, otherwise loadImage() does. Item
     * loads asked for while it is off are dropped, and loadImage() later makes them up from
     * imageMap.
     */
    private boolean isShowImage = false;

    /** The first page is read from the local copy, later loads from the network. */
    private boolean isLocal = false;

    /**
     * Kept so a new pull or onDestroy can cancel a first-page load still running.
     */
    private RefreshTask refreshTask;

    /**
     * The latest next-page load, kept for the same cancelling.
     */
    private MoreTask moreTask;

    /**
     * Must be called before initData runs to have any effect, since initData reads isDelay only
     * once.
     */
    public void setDelay(boolean isDelay) {
        this.isDelay = isDelay;
    }

    /** Columns of the wall. */
    protected abstract int getColumnCount();

    /**
     * Sizes the picture and title views of a newly built item; columnWidth is the width of one
     * column in pixels.
     */
    protected abstract void initItemView(ImageView imageView, TextView titleText, int columnWidth);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Builds the view through the base class. The refresh below then needs the wall and its
        // refresh listener already in place.
        super.onCreateView(inflater, container, savedInstanceState);
        // Marks the first load as local. The refresh listener hands this to RefreshTask and clears
        // it, so a later pull or loadDataByNet goes to the network.
        isLocal = true;
        pullToRefreshWaterFall.onRefresh();
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        postsService = new PostsServiceImpl(activity);
        // Without delay, pictures load as items are drawn. With delay, isShowImage stays false
        // until loadImage().
        if (!isDelay) {
            isShowImage = true;
        }
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(mcResource.getLayoutId("mc_forum_gallery_fragment"), container,
                false);
        pullToRefreshWaterFall = (PullToRefreshWaterFall) view.findViewById(mcResource
                .getViewId("mc_forum_waterfall_layout"));
        // the columns are built by initView, so they are set first
        pullToRefreshWaterFall.setColumnCount(getColumnCount());
        pullToRefreshWaterFall.setHasBorder(true);
        pullToRefreshWaterFall.initView(activity);
        return view;
    }

    @Override
    protected void initWidgetActions() {
        pullToRefreshWaterFall.setOnLoadItemListener(new PullToRefreshWaterFall.OnLoadItemListener() {

            // Builds one item view for flowTag and records its picture view under the thumbnail
            // URL, so image loads and recycleImage can find it. When two items share a URL, only
            // the view built last is kept.
            public View getImgBox(FlowTag flowTag) {
                View itemView = LayoutInflater.from(activity).inflate(
                        mcResource.getLayoutId("mc_forum_widget_waterfall_image"), null);
                ImageView imageView = (ImageView) itemView.findViewById(mcResource
                        .getViewId("mc_forum_image"));
                TextView titleText = (TextView) itemView.findViewById(mcResource
                        .getViewId("mc_forum_title_text"));
                titleText.setText(flowTag.getTitle());
                // Integer share of the screen width, e.g. 1080 px over 3 columns gives 360 px.
                // Borders are not taken off.
                int columnWidth = activity.getResources().getDisplayMetrics().widthPixels
                        / getColumnCount();
                initItemView(imageView, titleText, columnWidth);
                imageMap.put(flowTag.getThumbnailUrl(), imageView);
                return itemView;
            }

            // Loads only when pictures are on and the wall asks for it. Otherwise the item waits
            // without a picture until loadImage() walks imageMap.
            public void loadImage(String imageUrl, boolean isLoad) {
                if (isShowImage && isLoad) {
                    loadImageByUrl(imageUrl);
                }
            }

            public void loadLayout(LinearLayout linearLayout, FlowTag flowTag) {
            }

            // currentPosition indexes topicList directly. This holds because topicList is replaced
            // whole on a refresh and appended in draw order on more.
            public void onItemClick(int currentPosition, FlowTag flowTag) {
                openTopic(topicList.get(currentPosition));
            }

            // Clears the picture and forgets the view, so a load still under way for this URL
            // finds no view and sets nothing.
            public void recycleImage(String imageUrl) {
                if (imageMap.get(imageUrl) != null) {
                    imageMap.get(imageUrl).setImageBitmap(null);
                }
                imageMap.remove(imageUrl);
            }
        });

        pullToRefreshWaterFall.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A cancelled AsyncTask does not run onPostExecute. An older first page or a next
                // page still loading therefore cannot draw over, or append to, the page this
                // refresh brings.
                if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
                    refreshTask.cancel(true);
                }
                if (moreTask != null && moreTask.getStatus() != AsyncTask.Status.FINISHED) {
                    moreTask.cancel(true);
                }
                refreshTask = new RefreshTask();
                // execute takes isLocal before it is cleared, so only the first refresh after
                // onCreateView reads the local copy.
                refreshTask.execute(isLocal);
                isLocal = false;
            }
        });

        pullToRefreshWaterFall
                .setOnBottomRefreshListener(new PullToRefreshBase.OnBottomRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Each bottom refresh starts its own MoreTask, which takes currentPage
                        // when it starts.
                        moreTask = new MoreTask();
                        moreTask.execute();
                    }
                });
    }

    /**
     * Fetches the first page from the network; before the view is built there is nothing to
     * refresh, and building it reads the first page anyway.
     */
    @Override
    public void loadDataByNet() {
        if (pullToRefreshWaterFall != null) {
            isLocal = false;
            pullToRefreshWaterFall.onRefresh();
        }
    }

    /**
     * Turns the pictures on and loads those of the items on the wall.
     */
    public void loadImage() {
        isShowImage = true;
        // Walks a copy of the keys, which are the URLs of the items now drawn.
        List<String> urls = new ArrayList<String>(imageMap.keySet());
        for (int i = 0; i < urls.size(); i++) {
            loadImageByUrl(urls.get(i));
        }
    }

    private void loadImageByUrl(final String imageUrl) {
        // An item without a URL keeps an empty picture view.
        if (StringUtil.isEmpty(imageUrl)) {
            return;
        }
        asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(imageUrl, "brasanixBigPreview"),
                new AsyncTaskLoaderImage.BitmapImageCallback() {

                    @Override
                    public void onImageLoaded(final Bitmap image, String url) {
                        // The view is looked up when the post runs, not when the load began. An
                        // item recycled in the meantime is gone from imageMap and is left alone,
                        // and a recycled bitmap is skipped.
                        mHandler.post(new Runnable() {

                            public void run() {
                                if (image != null && !image.isRecycled()
                                        && imageMap.get(imageUrl) != null) {
                                    imageMap.get(imageUrl).setImageBitmap(image);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Opens the topic in the detail screen of the module's detail style, as the topic lists do.
     */
    protected void openTopic(TopicModel topicModel) {
        Intent intent = null;
        // Style 2 opens PostsDetail2ListActivity. Any other value falls to
        // PostsDetail1ListActivity.
        switch (moduleModel.getDetailStyle()) {
        case 2:
            intent = new Intent(activity, PostsDetail2ListActivity.class);
            break;
        default:
            intent = new Intent(activity, PostsDetail1ListActivity.class);
            break;
        }
        // The extras carry the topic's own board, so a topic from any board opens correctly. The
        // picture path goes as thumbnailImageUrl.
        intent.putExtra("boardId", topicModel.getBoardId());
        intent.putExtra("boardName", topicModel.getBoardName());
        intent.putExtra("topicId", topicModel.getTopicId());
        intent.putExtra("topicUserId", topicModel.getUserId());
        intent.putExtra("baseUrl", topicModel.getBaseUrl());
        intent.putExtra("thumbnailImageUrl", topicModel.getPicPath());
        intent.putExtra("type", topicModel.getType());
        intent.putExtra("essence", topicModel.getEssence());
        intent.putExtra("moduleModel", moduleModel);
        startActivity(intent);
    }

    /**
     * One page of the newest topics of every board; isLocal reads the first page as last fetched.
     */
    protected List<TopicModel> getTopicList(int page, boolean isLocal) {
        // pageSize comes from the base fragment. isLocal is passed on as given, so MoreTask, which
        // passes false, always goes to the network.
        return postsService.getPostTimeTopicList(0, page, pageSize, isLocal);
    }

    /**
     * The topics of the list that have a picture.
     */
    private List<TopicModel> getPictureTopics(List<TopicModel> list) {
        List<TopicModel> pictureTopics = new ArrayList<TopicModel>();
        // Keeps the order and drops topics whose picPath StringUtil.isEmpty rejects. A page of 20
        // topics with 7 pictures adds 7 items, and a page with none adds none.
        for (int i = 0; i < list.size(); i++) {
            if (!StringUtil.isEmpty(list.get(i).getPicPath())) {
                pictureTopics.add(list.get(i));
            }
        }
        return pictureTopics;
    }

    /**
     * Loads the first page and draws it in place of the wall.
     */
    private class RefreshTask extends AsyncTask<Boolean, Void, List<TopicModel>> {

        @Override
        protected List<TopicModel> doInBackground(Boolean... params) {
            // params[0] is the isLocal value handed to execute.
            return getTopicList(1, params[0]);
        }

        @Override
        protected void onPostExecute(List<TopicModel> result) {
            // Ends the pull-down in every case, before the result is looked at.
            pullToRefreshWaterFall.onRefreshComplete();
            // A null result makes the same footer call as a last page and leaves the wall as it
            // was.
            if (result == null) {
                warnMessageById("mc_forum_no_topic_receive");
                pullToRefreshWaterFall.onBottomRefreshComplete(3);
            } else if (result.isEmpty()) {
                // An empty page clears the wall with a new empty list, which is also the list
                // handed to the wall.
                topicList = new ArrayList<TopicModel>();
                pullToRefreshWaterFall.onDrawWaterFall(topicList, 0);
                pullToRefreshWaterFall.onBottomRefreshComplete(3);
            } else if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                // An error arrives as the first topic carrying an error code. The wall keeps what
                // it showed.
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(activity, result.get(0)
                        .getErrorCode()));
                pullToRefreshWaterFall.onBottomRefreshComplete(3);
            } else {
                // Back to page 1, so the next MoreTask asks for page 2.
                currentPage = 1;
                topicList = getPictureTopics(result);
                pullToRefreshWaterFall.onDrawWaterFall(topicList, 0);
                // paging follows the server's list, not the pictures kept from it
                if (result.get(0).getHasNext() == 1) {
                    pullToRefreshWaterFall.onBottomRefreshComplete(0);
                } else {
                    pullToRefreshWaterFall.onBottomRefreshComplete(3);
                }
            }
        }
    }

    /**
     * Loads the next page and adds its pictures to the wall.
     */
    private class MoreTask extends AsyncTask<Void, Void, List<TopicModel>> {

        /**
         * Fixed in onPreExecute before the background work starts, so it cannot change while the
         * load runs.
         */
        private int page;

        @Override
        protected void onPreExecute() {
            // E.g. currentPage 3 asks for page 4. currentPage only moves when that page arrives.
            page = currentPage + 1;
        }

        @Override
        protected List<TopicModel> doInBackground(Void... params) {
            return getTopicList(page, false);
        }

        @Override
        protected void onPostExecute(List<TopicModel> result) {
            if (result == null || result.isEmpty()) {
                // Null or empty makes the same footer call as a last page. currentPage stays, and
                // the wall keeps the pages it has.
                pullToRefreshWaterFall.onBottomRefreshComplete(3);
            } else if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(activity, result.get(0)
                        .getErrorCode()));
                // the same page is asked for again next time
                pullToRefreshWaterFall.onBottomRefreshComplete(0);
            } else {
                // The page counts even if none of its topics has a picture, so paging still moves
                // on.
                currentPage = page;
                List<TopicModel> pictureTopics = getPictureTopics(result);
                // Added to topicList before drawing, and only the new topics are handed to the
                // wall. This keeps wall positions and topicList indexes matched.
                topicList.addAll(pictureTopics);
                pullToRefreshWaterFall.onDrawWaterFall(pictureTopics, 1);
                if (result.get(0).getHasNext() == 1) {
                    pullToRefreshWaterFall.onBottomRefreshComplete(0);
                } else {
                    pullToRefreshWaterFall.onBottomRefreshComplete(3);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling skips onPostExecute, so no load touches the wall after the fragment is
        // destroyed. Cancelling a finished task does nothing.
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
        if (moreTask != null) {
            moreTask.cancel(true);
        }
    }
}
