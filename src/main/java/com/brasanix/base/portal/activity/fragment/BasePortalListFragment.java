/*
 * Loads a portal module's topics page by page on background tasks and hands each raw result to a
 * subclass through two abstract callbacks. When the "picList" argument is set it also builds a
 * header carousel from the first topic's recommendation list, sized to 0.6 of its width. initData
 * reads the arguments and makes fresh lists, initViews inflates the list and header, and
 * initWidgetActions wires the refresh, load-more and page listeners and then asks the list to
 * refresh. While the fragment is started, a single-thread scheduler posts to a handler that
 * advances the carousel, and touches on the carousel pause it through isContinue. The isLocal flag
 * is shared between UI callbacks and the refresh task's background thread.
 */
package com.brasanix.base.portal.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.ArticleDetailActivity;
import com.brasanix.base.activity.WebViewActivity;
import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.view.MCHeaderViewPager;
import com.brasanix.base.activity.view.MCOutSideViewPager;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.portal.activity.fragment.adapter.ProtalPicList1Adapter;
import com.brasanix.base.topic.detail.activity.PostsDetail1ListActivity;
import com.brasanix.base.topic.detail.activity.PostsDetail2ListActivity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.ImageUtil;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.PhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class BasePortalListFragment extends BaseFragment {

    protected RefreshTopicListTask refreshTask;
    protected MoreToticeListTask moreTask;

    /**
     * Page number sent to the service; onRefreshs resets it to 1, and the subclass increments it
     * after each successful result, so load-more asks for the page after the last one shown.
     */
    protected int currentPage = 1;
    /**
     * Passed to the service as its local-data flag. A hand pull, loadDataByNet and onLoadMore set
     * it to false, and the refresh task sets it back to true after fetching, so a forced false
     * lasts for one refresh.
     */
    private boolean isLocal = true;

    protected long moduleId = 0;

    /**
     * From the "picList" argument; when false no header is built, and headerViewPager,
     * portalSelectBox and viewPagerAdapter stay null.
     */
    protected boolean isPicList = false;

    protected List<TopicModel> topicList;
    protected PullToRefreshListView pullToRefreshListView;

    protected LayoutInflater inflater;
    protected View portalView;
    protected LinearLayout portalSelectBox;
    protected MCOutSideViewPager outSideViewPager;
    private RelativeLayout portalRecommBox;
    protected MCHeaderViewPager headerViewPager;

    protected ProtalPicList1Adapter viewPagerAdapter;

    /**
     * One inflated page per recommendation, shared with viewPagerAdapter; its size is the
     * wrap-around count for auto-scroll.
     */
    protected List<View> views;

    /**
     * Indicator dots, built in the same order and count as views, so a page index is also a dot
     * index.
     */
    protected List<ImageView> selectImgList;

    /**
     * Bitmaps for these URLs are recycled by the refresh task before each new fetch.
     */
    protected List<String> refreshimgUrls;
    /**
     * Index of the page the next auto-scroll tick shows; page selection and setPortalPicList also
     * write it.
     */
    private int currentItem = 0;
    /**
     * Gates auto-scroll: cleared while a finger moves on the carousel, set again on lift.
     */
    private boolean isContinue = true;
    /**
     * The first carousel fill loads its picture directly; later fills just move the pager to page
     * 0.
     */
    private boolean isFirstTime = true;

    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Bound to the looper of the thread that constructs the fragment. Each message shows
     * currentItem and then advances it modulo the page count; with 3 pages the shown pages run 0,
     * 1, 2, 0. An empty list leaves the index unchanged.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            headerViewPager.setCurrentItem(currentItem);
            if (views != null && !views.isEmpty()) {
                currentItem = (currentItem + 1) % views.size();
            }
        }
    };


    /**
     * Runs on each data init, so every list starts empty. A missing "moduleId" reads as 0, and a
     * missing "picList" reads as false.
     */
    protected void initData() {
        super.initData();
        topicList = new ArrayList<TopicModel>();
        refreshimgUrls = new ArrayList<String>();
        inflater = LayoutInflater.from(activity);
        isLocal = true;
        views = new ArrayList<View>();
        selectImgList = new ArrayList<ImageView>();
        if (args != null) {
            moduleId = args.getInt("moduleId");
            isPicList=args.getBoolean("picList");
        }

    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(mcResource
                .getLayoutId("mc_forum_portal_topic_fragment"), container,
                false);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(mcResource
                .getViewId("mc_forum_lv"));

        // The header is inflated here but added to the list by the subclass.
        if (isPicList) {
            portalView = inflater.inflate(mcResource
                    .getLayoutId("mc_forum_portal_recomm_item"), null);
            headerViewPager = (MCHeaderViewPager) portalView.findViewById(mcResource
                    .getViewId("vPager"));
            portalSelectBox = (LinearLayout) portalView.findViewById(mcResource
                    .getViewId("mc_forum_portal_select_box"));


            // The width depends on the list style. Style 1 uses the full display width and drops
            // the recommendation box's padding, and style 2 uses the display width minus 16dp. Any
            // other style leaves the width, and so the height, at 0.
            int width =0;
            switch (moduleModel.getListStyle()){
            case 1:
                width = PhoneUtil.getDisplayWidth(activity);

                portalRecommBox = (RelativeLayout) portalView.findViewById(mcResource
                        .getViewId("mc_forum_portal_recomm_box"));

                portalRecommBox.setPadding(0, 0, 0, 0);
                break;
            case 2:
                width = PhoneUtil.getDisplayWidth(activity)-MCPhoneUtil.getRawSize(activity, TypedValue.COMPLEX_UNIT_DIP, 16);
                break;
            }

            // Keeps the pager at a 5:3 ratio; a width of 1080px gives a height of 648px.
            int height = (int) (width * 0.6);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)headerViewPager.getLayoutParams();

            lp.height = height;
            lp.width = width;

            headerViewPager.setLayoutParams(lp);

            viewPagerAdapter = new ProtalPicList1Adapter(views);

            // outSideViewPager is only what setOutSideViewPager stored before this call, and is
            // null if it was never set.
            headerViewPager.setoSideViewPager(outSideViewPager);
            headerViewPager.setAdapter(viewPagerAdapter);

            // A move pauses auto-scroll and an up or any other action resumes it; a down changes
            // nothing. Returning false lets the pager still handle the swipe itself.
            headerViewPager.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        initAnimation();
                        break;
                    default:
                        isContinue = true;
                        break;

                    }
                    return false;
                }
            });
        }


        return view;
    }



    @Override
    protected void initWidgetActions() {
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                    public void onRefresh() {
                        // Only a pull made by hand forces the service flag to false; a refresh
                        // started from code keeps the current flag.
                        if(pullToRefreshListView.isHand()){
                            isLocal=false;
                        }
                        onRefreshs();
                    }
                });

        pullToRefreshListView.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {

            @Override
            public void onRefresh() {
                onLoadMore();
            }
        });
        // Vertical list scrolling turns the outer pager's scrolling back on, which a touch-down on
        // a carousel image turns off.
        pullToRefreshListView.setVerticalScrollListener(new PullToRefreshListView.OnVerticalScrollListener() {

            @Override
            public void onVerticalScroll() {
                if(outSideViewPager!=null){
                    outSideViewPager.setmScrollEnable(true);
                }

            }
        });

        if(headerViewPager!=null){
            // Keeps currentItem on the page the user picked, so auto-scroll continues from there,
            // and binds that page's picture, title and dot.
            headerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageSelected(int position) {
                    currentItem = position;
                    loadPortalPic(position);
                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                public void onPageScrollStateChanged(int state) {
                }
            });
        }

        // Requested after the listeners above are set, so the first load goes through the same
        // refresh path as a pull.
        pullToRefreshListView.onRefresh();
    }

    private void initAnimation() {
        Animation animation = new TranslateAnimation(0, 0, 0, 0);
        animation.setDuration(800);
        animation.start();
    }

    @Override
    public void onStart() {

        // A new executor is created on each start because onStop shuts the previous one down and a
        // shut-down executor cannot be reused.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

        // 3秒后开始，每6秒切换一张图片
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 6,
                TimeUnit.SECONDS);
        super.onStart();

    }

    @Override
    public void onStop() {

        // Stops further ticks while the fragment is not visible; ticks already queued on the
        // handler still run.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        super.onStop();

    }

    /**
     * Runs on the scheduler thread and only posts a message, so the pager is changed on the
     * handler's thread, never here.
     */
    private class ScrollTask implements Runnable {

        public void run() {

            synchronized (headerViewPager) {

                if (isContinue) {

                    handler.obtainMessage().sendToTarget(); // 通过Handler切换图片

                }

            }

        }

    }

    public void onResume() {
        super.onResume();

    }

    /**
     * Forces the next fetch to use false for the local flag. It does nothing until initViews has
     * created the list.
     */
    public void loadDataByNet() {
        isLocal=false;
        if(pullToRefreshListView != null) {
            pullToRefreshListView.onRefresh();
        }
    }



    /**
     * Starts from page 1 each time. The task reads currentPage, pageSize, isLocal and moduleId
     * from fields when it runs, not from its execute arguments.
     */
    public void onRefreshs() {
        currentPage = 1;
        refreshTask = new RefreshTopicListTask();
        refreshTask.execute((long) currentPage, (long) pageSize);
    }

    public void onLoadMore() {
        // Cancels an unfinished load-more so that only the newest request reaches
        // getMorePostExecute, since a cancelled AsyncTask skips onPostExecute.
        if (moreTask != null && moreTask.getStatus() != AsyncTask.Status.FINISHED) {
            moreTask.cancel(true);
        }
        isLocal = false;
        moreTask = new MoreToticeListTask();
        moreTask.execute((long) currentPage, (long) pageSize);
    }


    /**
     * Both callbacks run on the main thread from onPostExecute with the service list as returned,
     * which may be null or empty.
     */
    public abstract void getRefreshPostExecute(List<TopicModel> topicList);

    public abstract void getMorePostExecute(List<TopicModel> topicList);


    public MCOutSideViewPager getOutSideViewPager() {
        return outSideViewPager;
    }

    public void setOutSideViewPager(MCOutSideViewPager outSideViewPager) {
        this.outSideViewPager = outSideViewPager;
    }

    /**
     * Loads nothing unless picture mode is on, leaving the view with its background cleared. The
     * callback is reposted to mHandler before touching the view. Style 1 shows the bitmap as is,
     * style 2 draws it with a 4dp frame, and a null bitmap shows the placeholder drawable.
     */
    public void updateThumbnailImage(String imgUrl, final ImageView imageView) {
        imageView.setBackgroundDrawable(null);
        SharedPreferencesDB sharedPreferencesDB = SharedPreferencesDB
                .getInstance(activity);
        final boolean picModelFlag = sharedPreferencesDB.getPicModeFlag();
        if (picModelFlag) {
            // 使用缩略图
            asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(
                    imgUrl, "brasanixBigPreview"), (float) 0.6,
                    MCPhoneUtil.getRawSize(activity, TypedValue.COMPLEX_UNIT_DIP,360), new AsyncTaskLoaderImage.BitmapImageCallback() {

                        @Override
                        public void onImageLoaded(final Bitmap image, String url) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (image != null) {
                                        imageView.setBackgroundDrawable(null);
                                        imageView.setVisibility(View.VISIBLE);

                                        switch (moduleModel.getListStyle()){
                                        case 1:
                                            imageView.setImageBitmap(image);
                                            break;
                                        case 2:
                                            imageView.setImageBitmap(ImageUtil.createFramedPhoto(image.getWidth(), image.getHeight(), image, MCPhoneUtil.getRawSize(activity, TypedValue.COMPLEX_UNIT_DIP, 4)));
                                            break;
                                        }
                                    } else {
                                        imageView.setBackgroundResource(mcResource
                                                .getDrawableId("mc_forum_portal_img"));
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
        // Cancels unfinished tasks so that neither abstract callback runs after the fragment is
        // destroyed.
        if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
            refreshTask.cancel(true);
        }
        if (moreTask != null && moreTask.getStatus() != AsyncTask.Status.FINISHED) {
            moreTask.cancel(true);
        }
    }
    /**
     * The refresh fetch. It recycles the previous carousel bitmaps first, and after fetching it
     * resets isLocal on the background thread.
     */
    class RefreshTopicListTask extends AsyncTask<Long, Void, List<TopicModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(refreshimgUrls!=null&&!refreshimgUrls.isEmpty()&& refreshimgUrls.size()>0){
                asyncTaskLoaderImage.recycleBitmaps(refreshimgUrls);
            }
        }

        @Override
        protected List<TopicModel> doInBackground(Long... params) {
            List<TopicModel> topicList = new PostsServiceImpl(activity)
                    .getPortalRecommTopicList(currentPage, pageSize, isLocal,moduleId);
            isLocal = true;
            return topicList;
        }

        @Override
        protected void onPostExecute(List<TopicModel> result) {
            super.onPostExecute(result);
            getRefreshPostExecute(result);
        }

    }
    //more
    class MoreToticeListTask extends AsyncTask<Long, Void, List<TopicModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Same service call as the refresh task, but isLocal is left as set by onLoadMore.
         */
        @Override
        protected List<TopicModel> doInBackground(Long... params) {
            List<TopicModel> topicList = new PostsServiceImpl(activity)
                    .getPortalRecommTopicList(currentPage, pageSize, isLocal,moduleId);
            return topicList;
        }

        @Override
        protected void onPostExecute(List<TopicModel> result) {
            super.onPostExecute(result);
            getMorePostExecute(result);
        }

    }


    /**
     * Whether a page follows the shown rows after a load-more: by the total count when the server
     * gives one, else by its has_next flag.
     */
    protected boolean hasMore(TopicModel first, int shownCount) {
        // With a total of 45 and 40 rows shown the result is true; with a total of 0 it falls back
        // to has_next, so a value of 1 gives true.
        return first.getTotalNum() > 0 ? first.getTotalNum() > shownCount : first.getHasNext() == 1;
    }

    /**
     * Needs a non-empty list and the header built by initViews. Pages and dots are rebuilt only
     * when the recommendation count differs from the current dot count; with an equal count the
     * existing pages are reused and bound again by loadPortalPic. Each dot is 9×6dp with a 10dp
     * right margin.
     */
    public void setPortalPicList(List<TopicModel> topicList){
        this.topicList=topicList;
        if(topicList.get(0)!=null){
            if (!topicList.get(0).getPortalRecommList().isEmpty()) {
                if (portalSelectBox.getChildCount() != topicList.get(0)
                        .getPortalRecommList().size()) {
                    selectImgList.clear();
                    views.clear();
                    portalSelectBox.removeAllViews();
                    for (int i = 0; i < topicList.get(0).getPortalRecommList()
                            .size(); i++) {
                        final View view = inflater.inflate(mcResource
                                .getLayoutId("mc_forum_portal_recomm_image_item"), null);
                        views.add(view);
                        ImageView selectImg = new ImageView(activity);
                        if (i == 0) {
                            selectImg.setImageResource(mcResource
                                    .getDrawableId("mc_forum_picture_rotate_n"));
                        } else {
                            selectImg.setImageResource(mcResource
                                    .getDrawableId("mc_forum_picture_rotate_h"));
                        }
                        int dip = PhoneUtil.getRawSize(activity, TypedValue.COMPLEX_UNIT_DIP, 9);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dip, PhoneUtil.getRawSize(activity, TypedValue.COMPLEX_UNIT_DIP, 6));
                        layoutParams.rightMargin = PhoneUtil.getRawSize(activity, TypedValue.COMPLEX_UNIT_DIP, 10);
                        selectImg.setLayoutParams(layoutParams);
                        selectImgList.add(selectImg);
                        portalSelectBox.addView(selectImg);
                    }
                    viewPagerAdapter.setmListViews(views);
                    viewPagerAdapter.notifyDataSetChanged();
                    headerViewPager.setVisibility(View.VISIBLE);
                    portalSelectBox.setVisibility(View.VISIBLE);
                }
            }
        }
        // Waits 600ms, then restarts from page 0. The first time it binds page 0 directly; later
        // times it moves the pager, whose page-selected listener does the binding.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                currentItem=0;
                if (viewPagerAdapter.getmListViews().isEmpty()) {
                    return;
                }
                if(isFirstTime){
                    loadPortalPic(currentItem);
                    isFirstTime =false;
                }else{
                    headerViewPager.setCurrentItem(currentItem);
                }
            }
        }, 600);

    }


    /**
     * The position must index both views and the first topic's recommendation list. All dots are
     * reset and the selected one is marked, then that page's picture, title and click target are
     * bound. Style 1 gives the title card_bg1 and style 2 gives card_bg8.
     */
    public void loadPortalPic(int position) {
        for (ImageView imageView : selectImgList) {
            imageView.setImageResource(mcResource
                    .getDrawableId("mc_forum_picture_rotate_n"));
        }
        if (position < selectImgList.size()) {
            ImageView imageView = selectImgList.get(position);
            imageView.setImageResource(mcResource
                    .getDrawableId("mc_forum_picture_rotate_h"));
        }
        final View currentView = (View) viewPagerAdapter.getmListViews().get(position);
        final ImageView imageView = (ImageView) currentView.findViewById(mcResource
                .getViewId("mc_forum_portal_image"));
        TextView titleText=(TextView) currentView.findViewById(mcResource.getViewId("mc_forum_title_text"));

        switch (moduleModel.getListStyle()) {
        case 1:
            titleText.setBackgroundResource(mcResource.getDrawableId("mc_forum_card_bg1"));
            break;
        case 2:
            titleText.setBackgroundResource(mcResource.getDrawableId("mc_forum_card_bg8"));
            break;
        }


        final TopicModel currentTopicModel = (TopicModel) topicList.get(0).getPortalRecommList()
                .get(position);
        updateThumbnailImage(currentTopicModel.getThumbnailUrl(), imageView);
        // Titles longer than 16 characters are cut to 15 plus "...": a 20-character title shows as
        // 18 characters, and a 16-character title is shown whole.
        if(currentTopicModel.getTitle().length()>16){
            titleText.setText(currentTopicModel.getTitle().substring(0, 15)+"...");
        }else{
            titleText.setText(currentTopicModel.getTitle());
        }

        // A touch-down on the picture disables the outer pager's scrolling so that horizontal
        // swipes reach the carousel; vertical list scrolling turns it back on.
        imageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if(outSideViewPager!=null){
                        outSideViewPager.setmScrollEnable(false);
                    }
                    break;
                default:
                    break;
                }
                return false;
            }
        });
        // Opens a screen by source type: "topic" opens the post detail for the module's detail
        // style, "weblink" opens the web view, and "news" opens the article. Any other type does
        // nothing.
        currentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentTopicModel.getSourceType().equals("topic")){
                    Intent intent = null;
                    // A style other than 1 or 2 opens the first detail layout.
                    switch (moduleModel.getDetailStyle()){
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

                    intent.putExtra("boardId", currentTopicModel.getBoardId());
                    intent.putExtra("topicId", currentTopicModel.getSourceId());
                    intent.putExtra("topicUserId", currentTopicModel
                            .getUserId());
                    intent.putExtra("baseUrl", currentTopicModel.getBaseUrl());
                    intent.putExtra("thumbnailImageUrl", currentTopicModel
                            .getPicPath());
                    intent.putExtra("type",
                            currentTopicModel.getType());

                    intent.putExtra("essence", currentTopicModel
                            .getEssence());
                    intent.putExtra("moduleModel", moduleModel);

                    activity.startActivity(intent);

                }else if(currentTopicModel.getSourceType().equals("weblink")){
                    String url=currentTopicModel.getPicToPath();
                    if(!StringUtil.isEmpty(url)){
                        if(!url.contains("http://") && !url.contains("https://")){
                            url="http://"+url;
                        }
                        Intent it = new Intent(activity,  WebViewActivity.class);
                        it.putExtra("webViewUrl", url);
                        startActivity(it);
                    }
                }else if(currentTopicModel.getSourceType().equals("news")){
                    Intent intent = new Intent(activity,ArticleDetailActivity.class);
                    intent.putExtra("aid", currentTopicModel.getSourceId());
                    startActivity(intent);
                }

            }
        });
    }

}
