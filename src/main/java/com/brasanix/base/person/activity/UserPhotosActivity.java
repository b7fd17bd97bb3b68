/*
 * Shows a user's albums as a borderless waterfall, with each item showing the album cover and
 * title. Tapping an item opens UserPhotoListActivity for that album. It reuses the base refresh
 * and paging flow, querying type "list" with album id 0, and loads covers at the
 * "brasanixBigPreview" size only while showPic is set.
 */
package com.brasanix.base.person.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshWaterFall;
import com.brasanix.forum.android.model.FlowTag;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;

import java.util.List;

public class UserPhotosActivity extends BaseUserPhotosActivity {

    @Override
    protected void initViews() {
        // Set before super.initViews because the base reads isBorder there when configuring the
        // wall.
        isBorder = false;
        super.initViews();
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();

        pullToRefreshWaterFall
                .setOnLoadItemListener(new PullToRefreshWaterFall.OnLoadItemListener() {
                    public View getImgBox(FlowTag flowTag) {
                        View view = inflater
                                .inflate(
                                        resource.getLayoutId("mc_forum_user_photos_item"),
                                        null);

                        ImageView imageView = (ImageView) view
                                .findViewById(resource
                                        .getViewId("mc_forum_photot_img"));
                        TextView titleTextView = (TextView) view
                                .findViewById(resource
                                        .getViewId("mc_forum_title"));
                        // The title is set as given, with no empty check.
                        titleTextView.setText(flowTag.getTitle());
                        // Keyed by the raw thumbnail URL, which the image callback below uses for
                        // lookup.
                        imageMap.put(flowTag.getThumbnailUrl(), imageView);

                        return view;
                    }

                    public void loadImage(final String imageUrl,
                            final boolean isLoad) {
                        if (showPic) {

                           // Covers are requested at the "brasanixBigPreview" size. The result
                           // goes back through mHandler and is applied only when the bitmap is
                           // live and a view is still in imageMap under the unformatted URL.
                           AsyncTaskLoaderImage.getInstance(
                                   UserPhotosActivity.this, "fallwall").loadAsync(AsyncTaskLoaderImage.formatUrl(imageUrl,
                                           "brasanixBigPreview"), new AsyncTaskLoaderImage.BitmapImageCallback() {

                                           @Override
                                           public void onImageLoaded(final Bitmap image, String url) {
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
                        Intent intent = new Intent(UserPhotosActivity.this,
                                UserPhotoListActivity.class);
                        // Passes the album id, the same user id and the album title as boardName,
                        // the extras UserPhotoListActivity reads in initData.
                        intent.putExtra("aid", flowTag.getAid());
                        intent.putExtra("userId", userId);
                        intent.putExtra("boardName", flowTag.getTitle());
                        startActivity(intent);
                    }

                    public void recycleImage(String imageUrl) {
                        // Drops the bitmap from the view but keeps the map entry for a later load.
                        if (imageMap.get(imageUrl) != null) {
                            imageMap.get(imageUrl).setImageBitmap(null);
                        }

                    }

                });

        // Runs after the item listener is set, so the first load has getImgBox in place.
        pullToRefreshWaterFall.onRefresh();
    }

    @Override
    public List<TopicModel> getPhotoList() {
        PostsService postsService = new PostsServiceImpl(this);
        // Runs off the UI thread; type "list" with album id 0 fetches the user's albums for the
        // current page.
        return postsService.getPhotoList(userId, "list", 0, page, pageSize);
    }

}
