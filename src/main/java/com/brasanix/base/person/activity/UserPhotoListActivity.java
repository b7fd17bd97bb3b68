/*
 * Shows the photos of one album of a user on the waterfall, opened from UserPhotosActivity with
 * aid, userId and boardName extras. Each item view that getImgBox builds is registered in imageMap
 * and adds one RichImageModel to richImageModelList, so that list grows in draw order. A refresh
 * clears it through onRefreshDraw. Tapping an item opens the image viewer with the whole list and
 * the clicked item's preview URL. Images load only while showPic is set, at the 240x320 size.
 */
package com.brasanix.base.person.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.activity.ImageViewerFragmentActivity;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshWaterFall;
import com.brasanix.forum.android.model.FlowTag;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class UserPhotoListActivity extends BaseUserPhotosActivity {

    /**
     * Album id from the "aid" extra, 0 when absent; sent to the query with type "img".
     */
    private int aid;

    /**
     * Holds one entry per drawn item, in draw order, and is handed whole to the image viewer. A
     * refresh empties it before the wall is drawn again.
     */
    private ArrayList<RichImageModel> richImageModelList;

    /**
     * Taken from the "boardName" extra and null when that extra is missing.
     */
    private String title;

    @Override
    protected void initData() {
        super.initData();
        aid = getIntent().getIntExtra("aid", 0);
        title = (String) getIntent().getSerializableExtra("boardName");
        richImageModelList = new ArrayList<RichImageModel>();

    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        pullToRefreshWaterFall.setBackgroundResource(resource.getDrawableId("mc_forum_bg1"));
        pullToRefreshWaterFall
                .setOnLoadItemListener(new PullToRefreshWaterFall.OnLoadItemListener() {

                    public View getImgBox(FlowTag flowTag) {
                        View view = inflater
                                .inflate(
                                        resource.getLayoutId("mc_forum_user_photo_list_item"),
                                        null);

                        ImageView imageView = (ImageView) view
                                .findViewById(resource
                                        .getViewId("mc_forum_photo_img"));
                        TextView titleTextView = (TextView) view
                                .findViewById(resource
                                        .getViewId("mc_forum_title"));
                        TextView readText = (TextView) view
                                .findViewById(resource
                                        .getViewId("mc_forum_read_count"));
                        TextView replyText = (TextView) view
                                .findViewById(resource
                                        .getViewId("mc_forum_reply_count"));
                        TextView timeText = (TextView) view
                                .findViewById(resource
                                        .getViewId("mc_forum_time_text"));

                        ImageView hitsCountImage = (ImageView) view
                                .findViewById(resource.getViewId("mc_forum_photo_hits_count"));

                        // An empty title hides the title view instead of showing blank text.
                        if (!StringUtil.isEmpty(flowTag.getTitle())) {
                            titleTextView.setText(flowTag.getTitle());
                        } else {
                            titleTextView.setVisibility(View.GONE);
                        }
                        // Counts are shown as plain numbers through string concatenation.
                        readText.setText(flowTag.getHitCount() + "");
                        replyText.setText(flowTag.getReplieCount() + "");
                        // The create date is read as a number of milliseconds.
                        timeText.setText(MCDateUtil
                                .convertTime(
                                        UserPhotoListActivity.this,
                                        Long.valueOf(flowTag.getCreateDate())
                                                .longValue(), resource,
                                        "yyyy-MM-dd"));
                        // Registered under the raw thumbnail URL so callbacks given that same URL
                        // can reach this view.
                        imageMap.put(flowTag.getThumbnailUrl(), imageView);
                        // A model is added for every item, even without a thumbnail, so the list
                        // keeps one entry per drawn item. With a thumbnail, each "xgsize" in its
                        // URL is replaced, e.g. ".../xgsize/a.jpg" becomes
                        // ".../brasanixBigPreview/a.jpg".
                        RichImageModel model = new RichImageModel();
                        if (flowTag.getThumbnailUrl() != null
                                && !flowTag.getThumbnailUrl().equals("")) {
                            model.setImageUrl(flowTag.getThumbnailUrl()
                                    .replace("xgsize", "brasanixBigPreview"));
                        }
                        richImageModelList.add(model);
                        // Sets the header to the album name each time an item is built.
                        titleText.setText(title);

                        return view;
                    }

                    public void loadImage(final String imageUrl,
                            final boolean isLoad) {
                        // Checked at call time, so items whose load was requested before the user
                        // confirmed the dialog stay without images.
                        if (showPic) {
                           AsyncTaskLoaderImage.getInstance(
                                   UserPhotoListActivity.this, "fallwall").loadAsync(AsyncTaskLoaderImage.formatUrl(imageUrl,
                                           "240x320"), new AsyncTaskLoaderImage.BitmapImageCallback() {

                                           @Override
                                           public void onImageLoaded(final Bitmap image, String url) {
                                               // The bitmap is applied through mHandler and skipped
                                               // if null or recycled, since a recycled bitmap
                                               // cannot be drawn. It is looked up by the requested
                                               // imageUrl rather than the formatted url the
                                               // callback receives, because imageMap is keyed by
                                               // the raw thumbnail URL.
                                               mHandler.post(new Runnable() {
                                                   public void run() {
                                                       if (image != null && !image.isRecycled()) {
                                                           if (imageMap.get(imageUrl) != null) {
                                                               imageMap.get(imageUrl).setImageBitmap(image);
                                                           }
                                                       }
                                                   }
                                               });
                                               
                                           }
                                       });
                        }

                    }

                    public void loadLayout(LinearLayout linearLayout,
                            FlowTag flowTag) {

                    }

                    public void onItemClick(int currentPosition, FlowTag flowTag) {
                        // The viewer gets the whole list plus the clicked URL, rewritten with the
                        // same replacement used when building the list, so it matches that item's
                        // entry.
                        Intent intent = new Intent(UserPhotoListActivity.this,
                                ImageViewerFragmentActivity.class);
                        intent.putExtra("richImageList", richImageModelList);
                        intent.putExtra("imageUrl", flowTag.getThumbnailUrl()
                                .replace("xgsize", "brasanixBigPreview"));
                        startActivity(intent);
                    }

                    // Clears the view's bitmap; the map entry stays for a later load.
                    public void recycleImage(String imageUrl) {
                        if (imageMap.get(imageUrl) != null) {
                            imageMap.get(imageUrl).setImageBitmap(null);
                        }

                    }

                });
        // Runs after the item listener is set, so the first load already has getImgBox in place.
        pullToRefreshWaterFall.onRefresh();

    }

    @Override
    protected void onRefreshDraw() {
        // Emptied before a refresh redraws, so the list again matches the items on screen, in
        // order.
        richImageModelList.clear();
    }

    @Override
    public List<TopicModel> getPhotoList() {
        // Runs on the task's background thread with a new service per call, asking for type "img"
        // in album aid at the current page and page size.
        PostsService postsService = new PostsServiceImpl(this);
        return postsService.getPhotoList(userId, "img", aid, page, pageSize);
    }
}
