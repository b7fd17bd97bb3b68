/*
 * Shows one image page inside a ViewPager. Once the activity is created it loads either a GIF,
 * decoded into a GifView, or a still image shown in an MCPointImageView, then tells the host the
 * page was selected. The host activity must implement ImageViewerFragmentSelectedListener; it
 * receives single taps and supplies the ViewPager. An ad is shown at the position set beforehand.
 * Started GIF tasks, displayed URLs and filled GIF views are tracked, so onDestroy can cancel the
 * tasks, recycle the bitmaps and free the views.
 */
package com.brasanix.base.activity.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brasanix.ad.android.ui.widget.AdView;
import com.brasanix.base.activity.view.MCImageViewPager;
import com.brasanix.base.activity.view.MCPointImageView;
import com.brasanix.base.activity.view.MCProgressBar;
import com.brasanix.base.activity.view.gifview.GifCache;
import com.brasanix.base.activity.view.gifview.GifView;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageViewerFragment extends BaseFragment {

    private RelativeLayout                        imageviewerFragmentPagerItem;
    private MCPointImageView                      mCPointImageView;
    private GifView                               gifImageview;
    private MCProgressBar                         pointLoadingProgress;
    private ImageView                             pointLoadingFail;
    /**
     * Must be set through setImageUrl or setImageModel before onActivityCreated, which reads its
     * extension and loads it.
     */
    private String                                imageUrl                       = null;
    private RichImageModel                        imageModel                     = null;
    /**
     * Starts as a fixed prefix and setImageModel appends the URL, so for x.jpg the key becomes
     * imageviewerx.jpg; a second setImageModel call appends again.
     */
    private String                                imageCacheKey                  = "imageviewer";
    /**
     * GIF loading tasks started by this fragment, cancelled in onDestroy.
     */
    private List<AsyncTask>                       asyncTaskList;
    /**
     * GIF views that have been given an image, freed in onDestroy.
     */
    private List<GifView>                         gifViewList;
    /**
     * URLs of bitmaps that were actually displayed, recycled through the loader in onDestroy.
     */
    private List<String>                          imageUrls;
    private ImageViewerFragmentSelectedListener   imageViewerFragmentSelectedListener;
    /**
     * The view that displays the image, either the GIF view or the point image view, exposed to
     * the host through getImageView.
     */
    private ImageView                             imageView;
    /**
     * Read when the views are built, so it must be set before initViews runs to take effect.
     */
    private int                                   adPosition;

    private AdView                                adView;
    public int getAdPosition() {
      return adPosition;
    }

    public void setAdPosition(int adPosition) {
      this.adPosition = adPosition;
    }

    public ImageView getImageView() {
      return imageView;
    }

    public void setImageView(ImageView imageView) {
      this.imageView = imageView;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public RichImageModel getImageModel() {
        return imageModel;
    }

    public void setImageModel(RichImageModel imageModel) {
        this.imageModel = imageModel;
        // imageModel must not be null; its URL is copied into imageUrl and appended to the cache
        // key.
        this.imageUrl = imageModel.getImageUrl();
        this.imageCacheKey += imageUrl;
    }

    /**
     * No arguments are passed; callers configure the instance through the setters.
     */
    public static ImageViewerFragment newInstance() {
        ImageViewerFragment imageViewerFragment = new ImageViewerFragment();
        return imageViewerFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must implement the listener; any other activity fails when the fragment
        // attaches.
        try {
          imageViewerFragmentSelectedListener = (ImageViewerFragmentSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnArticleSelectedListener");
        }
    }

    @Override
    protected void initData() {
        // Replaces BaseFragment.initData without calling super, so the arguments bundle is not
        // read here; the three tracking lists are recreated each time the view is created.
        asyncTaskList = new ArrayList<AsyncTask>();
        gifViewList = new ArrayList<GifView>();
        imageUrls = new ArrayList<String>();
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        imageviewerFragmentPagerItem = (RelativeLayout) inflater
                .inflate(
                        mcResource
                                .getLayoutId("mc_forum_imageviewer_fragment_pager_item"), container, false);
        mCPointImageView = (MCPointImageView) imageviewerFragmentPagerItem
                .findViewById(mcResource
                        .getViewId("mc_forum_point_imageview"));
        gifImageview = (GifView) imageviewerFragmentPagerItem
                .findViewById(mcResource.getViewId("mc_forum_gif_imageview"));
        pointLoadingProgress = (MCProgressBar) imageviewerFragmentPagerItem
                .findViewById(mcResource
                        .getViewId("mc_forum_download_progress_bar"));
        pointLoadingFail = (ImageView) imageviewerFragmentPagerItem
                .findViewById(mcResource.getViewId("mc_forum_point_loading_fail"));
                // 广告
        adView = (AdView) imageviewerFragmentPagerItem.findViewById(mcResource.getViewId("mc_ad_box"));
        // The ad is shown as soon as the layout is inflated, using whatever adPosition was set
        // before this point.
        adView.showAd(adPosition);
        // Single taps on the still image are forwarded to the host.
        mCPointImageView.setPointImageViewSingleTapListener(new MCPointImageView.MCPointImageViewSingleTapListener() {
              
            @Override
            public void onSingleTap(MotionEvent e) {
              imageViewerFragmentSelectedListener.onSingleTap(e);
              
            }
          });

        return imageviewerFragmentPagerItem;
    }

    @Override
    protected void initWidgetActions() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The progress bar keeps running until a loader reports a result.
        pointLoadingProgress.show();
        // The route is chosen by file extension, ignoring case: name.GIF takes the GIF route and
        // any other extension the bitmap route.
        if (StringUtil.getExtensionName(imageUrl).toLowerCase().equals("gif")) {
            mCPointImageView.setVisibility(View.GONE);
            gifImageview.setVisibility(View.VISIBLE);
            // GifCache is stored in the AsyncTask list before it runs, so onDestroy can cancel it
            // if it is still running.
            GifCache inputStreamCache = new GifCache(getActivity(), imageUrl,
                    new GifCache.GifCallback() {

                        @Override
                        public void onGifLoaded(InputStream gifInputStream,
                                String url) {
                            // A null stream counts as a failed load: the progress bar stops and
                            // the failure icon is shown.
                            if (gifInputStream != null) {
                                pointLoadingProgress.stop();
                                pointLoadingProgress.setVisibility(View.GONE);
                                gifImageview.setGifViewListener(new GifView.GifViewListener() {
                                  
                                  @Override
                                  public void onSingleTap(MotionEvent e) {
                                    imageViewerFragmentSelectedListener.onSingleTap(e);
                                    
                                  }
                                  
                                  @Override
                                  public void done(final boolean isFail) {
                                    // The icon update is posted to mHandler, which was made on the
                                    // main thread, so it runs on the UI thread whichever thread
                                    // calls done.
                                    mHandler.post(new Runnable() {
                                      
                                      @Override
                                      public void run() {
                                        if(isFail){
                                          pointLoadingFail.setVisibility(View.VISIBLE);
                                        } else {
                                          pointLoadingFail.setVisibility(View.GONE);
                                        }
                                        
                                      }
                                    });
                                    
                                    
                                  }
                                });
                                gifImageview.setVisibility(View.VISIBLE);
                                // Records the GIF view as the displayed view for getImageView.
                                setImageView(gifImageview);
                                gifImageview
                                        .setGifImageType(GifView.GifImageType.SYNC_DECODER);
                                gifImageview.setGifImage(gifInputStream);
                                // Added only after an image has been set, so onDestroy frees only
                                // GIF views that were given data.
                                gifViewList.add(gifImageview);
                            } else {
                                pointLoadingProgress.stop();
                                pointLoadingProgress.setVisibility(View.GONE);
                                pointLoadingFail.setVisibility(View.VISIBLE);
                            }
                        }
                    });
            asyncTaskList.add(inputStreamCache);
            inputStreamCache.execute();
        } else {
            mCPointImageView.setVisibility(View.VISIBLE);
            gifImageview.setVisibility(View.GONE);
            // Records the point image view as the displayed view before its load starts.
            setImageView(mCPointImageView);
            loadImage(mCPointImageView, imageCacheKey, imageUrl);
        }
        // onSelected is called right after loading starts, not when it finishes.
        imageViewerFragmentSelectedListener.onSelected();
    }

    /**
     * Loads only when getPicModeFlag returns true; otherwise nothing is requested and the progress
     * bar started in onActivityCreated keeps running.
     */
    public void loadImage(final MCPointImageView imageView, final String key,
            String imageUrl) {
      if (SharedPreferencesDB.getInstance(getActivity()).getPicModeFlag()) {
      // Asks for the URL as rewritten by formatUrl with the big preview name, through the loader
      // instance for key, the same key onDestroy uses to recycle.
      AsyncTaskLoaderImage.getInstance(getActivity(), key).loadAsync(
              AsyncTaskLoaderImage.formatUrl(imageUrl, "brasanixBigPreview"),
              new AsyncTaskLoaderImage.BitmapImageCallback() {
                  @Override
                  public void onImageLoaded(final Bitmap image,
                          final String url) {
                      // The result is applied on the UI thread through mHandler.
                      mHandler.post(new Runnable() {

                          @Override
                          public void run() {
                              pointLoadingProgress.stop();
                              pointLoadingProgress.setVisibility(View.GONE);
                              if (image != null) {
                                  // A bitmap that arrives after the fragment stops being visible
                                  // is recycled at once instead of shown, and its URL is not
                                  // recorded.
                                  if (isVisible()) {
                                      if (!image.isRecycled()) {
                                        imageView.setImageBitmap(image);
                                        // The host's ViewPager must be an MCImageViewPager,
                                        // because the image view is linked to it through this
                                        // cast.
                                        imageView.setViewPager(((MCImageViewPager)imageViewerFragmentSelectedListener.getViewPager()));
                                        // Only displayed URLs are recorded, so onDestroy recycles
                                        // just these.
                                        imageUrls.add(url);
                                      } else {
                                          // A bitmap already recycled before it could be shown
                                          // counts as a failure.
                                          pointLoadingFail
                                                  .setVisibility(View.VISIBLE);
                                      }

                                  } else {
                                      if (!image.isRecycled()) {
                                          AsyncTaskLoaderImage
                                                  .getInstance(getActivity(),
                                                          key)
                                                  .recycleBitmap(url);
                                      }
                                  }
                              } else {
                                  // A null bitmap means the load failed.
                                  pointLoadingFail.setVisibility(View.VISIBLE);
                              }
                          }
                      });
                  }
              });
      }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels each tracked GIF task with interruption; a task that has already finished
        // ignores the cancel.
        if (asyncTaskList != null && !asyncTaskList.isEmpty()) {
            for (AsyncTask asyncTask : asyncTaskList) {
                asyncTask.cancel(true);
            }
        }
        // Recycles the displayed bitmaps through the loader instance found by the same key used
        // when loading.
        AsyncTaskLoaderImage.getInstance(getActivity(), imageCacheKey)
                .recycleBitmaps(imageUrls);
        if (gifViewList != null && !gifViewList.isEmpty()) {
            // Calls free on each GIF view, then empties the list.
            for (int i = 0; i < gifViewList.size(); i++) {
                GifView gifView = gifViewList.get(i);
                gifView.free();
            }
        }
        gifViewList.clear();
    }

    /**
     * Implemented by the host activity: onSelected runs after a page starts loading, onSingleTap
     * runs for taps on either image view, and getViewPager supplies the pager the still image view
     * is linked to.
     */
    public interface ImageViewerFragmentSelectedListener {
        public void onSelected();

        public void onSingleTap(MotionEvent e);
        
        public ViewPager getViewPager();

    }
}
