/*
 * Shows one forum board's topics as a paged, pull-to-refresh list, loaded off the main thread and
 * filtered by a topic type taken from the fragment arguments. initData reads the arguments, the ad
 * slot positions and the posts service. initViews then builds the list, the footer pager bar, and
 * an adapter and search header chosen by display style, and requests page 1 through the pager bar.
 * The pager bar is given this fragment as its GoToPageDelegate, and goToPage starts an
 * AbstractObtainTopicInfoTask for the board and page. When the task finishes it reads the status
 * carried on the first returned topic, then either shows a toast or updates the pager and adapter
 * and passes classification data to the parent activity through TopicListActivityDelegate.
 */
package com.brasanix.base.topic.list.activity.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import com.brasanix.ad.android.ui.widget.manager.AdManager;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.delegate.GoToPageDelegate;
import com.brasanix.base.activity.delegate.RefreshContentDelegate;
import com.brasanix.base.activity.delegate.TopicListActivityDelegate;
import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.view.MCFooterPagerBar;
import com.brasanix.base.activity.view.MCHeaderSearchView;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.topic.list.activity.fragment.adapter.BaseTopicListFragmentAdapter;
import com.brasanix.base.topic.list.activity.fragment.adapter.TopicList1FragmentAdapter;
import com.brasanix.base.topic.list.activity.fragment.adapter.TopicList2FragmentAdapter;
import com.brasanix.forum.android.constant.PostsApiConstant;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题列表
 * 
 */
public class TopicListFragment extends BaseFragment implements GoToPageDelegate,
        MCConstant, PostsApiConstant {

    /**
     * Board whose topics are loaded. It stays 0 when the arguments carry no boardId, and it is
     * sent as the first task parameter on every page request.
     */
    private long boardId = 0;
    protected String boardName = "";
    protected PullToRefreshListView listView;
    protected BaseTopicListFragmentAdapter adapter;
    protected PostsService postsService;
    protected List<TopicModel> topicList;
    protected int pageSize = 10;
    /**
     * Ad slot positions handed to the adapter. 0 means unset, so initData fills each one from a
     * resource string, and a nonzero value assigned before initData is kept.
     */
    protected int adTopPosition = 0;
    protected int adMiddlePosition = 0;
    protected int adBottomPosition = 0;

    private Animation mAnimationUp;
    private Animation mAnimationDown;
    private Animation animationUp;
    private Animation animationDown;
    private MCHeaderSearchView mcHeaderSearchView;
    private MCFooterPagerBar pagerBar;
    private TopicModel classifyTopicModel;
    private int topicType = 0;// 0：全部，1：最新回答，2：精华，3：置顶,
    protected boolean isAll = false;
    /**
     * Argument value 1 or 2 that picks the adapter class and the header spacing and background in
     * initViews.
     */
    private int displayStyle;

    private TopicListActivityDelegate topicListActivityDelegate;

    // 父Activity必须要采用的接口
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {

            // Kept so each load can push classification data to the activity. A parent that does
            // not implement the interface fails at attach time with a message naming the activity.
            topicListActivityDelegate = (TopicListActivityDelegate) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnArticleSelectedListener");
        }
    }

    /**
     * Loads one page in the background and applies it on the UI thread. execute must receive the
     * board id as a long and the page as an int, in that order, because doInBackground casts
     * params[0] to Long and params[1] to Integer.
     */
    private class AbstractObtainTopicInfoTask extends
            AsyncTask<Object, Void, List<TopicModel>> {
        private List<TopicModel> tempList;

        protected void onPreExecute() {
            // The footer may have been removed after a single-page result, so it is re-added
            // before loading and kept hidden until a successful result shows it.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(pagerBar.getView());
            }
            pagerBar.getView().setVisibility(View.GONE);

        }

        @Override
        protected List<TopicModel> doInBackground(Object... params) {
            List<TopicModel> topicList = null;

            long boardId = (Long) params[0];
            int page = (Integer) params[1];

            // 0 loads the plain board list and marks the adapter as showing all topics, 1 loads
            // the list ordered by post time, and 2 and 3 load the board list with the "essence" or
            // "top" filter. Any other value leaves the result null, which onPostExecute reports as
            // no topics.
            switch (topicType) {
            case 0:
                topicList = postsService.getBoardTopicList(boardId, page,
                        pageSize);
                adapter.setAll(true);
                break;
            case 1:
                topicList = postsService.getPostTimeTopicList(boardId, page,
                        pageSize, false);
                break;
            case 2:
                topicList = postsService.getBoardTopicList(boardId, page,
                        pageSize, "essence");
                break;
            case 3:
                topicList = postsService.getBoardTopicList(boardId, page,
                        pageSize, "top");

            }

            return topicList;
        }

        protected void onPostExecute(List<TopicModel> topicModelList) {
            // Ends the refreshing state started by goToPage, whatever the result.
            listView.onRefreshComplete();

            if (topicModelList == null || topicModelList.size() <= 0) {

                Toast.makeText(
                        activity,
                        getString(mcResource
                                .getStringId("mc_forum_no_topic_receive")),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The first element carries the status for the whole page, and rs other than 1
                // means the request failed. An error code of "-1" shows the localized JSON error
                // text, any other code is shown as-is, and the adapter keeps its previous rows.
                if (topicModelList.isEmpty()
                        || topicModelList.get(0).getRs() != 1) {
                    if(topicModelList.get(0).getErrorCode().equals("-1")){
                        Toast.makeText(
                                activity,
                                mcResource.getString("mc_forum_json_error"),
                                Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(activity, topicModelList.get(0).getErrorCode(), Toast.LENGTH_SHORT).show();
                    }
                    
                    tempList = new ArrayList<TopicModel>();

                } else if (!StringUtil.isEmpty(topicModelList.get(0)
                        .getErrorCode())) {
                    // Reached when rs is 1 but an error code is still set; it is handled the same
                    // way as a failed status.
                    if(topicModelList.get(0).getErrorCode().equals("-1")){
                        Toast.makeText(
                                activity,
                                mcResource.getString("mc_forum_json_error"),
                                Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(activity, topicModelList.get(0).getErrorCode(), Toast.LENGTH_SHORT).show();
                    }
                    tempList = new ArrayList<TopicModel>();

                    
                } else if (topicModelList.get(0).getTotalNum() == 0) {

                    // A successful response whose total is zero shows the no-topic message but
                    // still passes classification data to the activity.
                    Toast.makeText(
                            activity,
                            getString(mcResource
                                    .getStringId("mc_forum_no_topic_receive")),
                            Toast.LENGTH_SHORT).show();

                    getClassifyTopicModel(topicModelList);

                } else {

                    getClassifyTopicModel(topicModelList);

                    pagerBar.getView().setVisibility(View.VISIBLE);

                    listView.setVisibility(View.VISIBLE);

                    // The total topic count from the first element, together with pageSize, sets
                    // the pager bar's page information.
                    pagerBar.updatePagerInfo(topicModelList.get(0).getTotalNum(),
                            pageSize);



                    // With one page or fewer the pager footer is dropped; onPreExecute adds it
                    // back on the next load.
                    if (pagerBar.getTotalPage() <= 1
                            && listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(pagerBar.getView());
                    }

                    // Releases ads registered under "tag" before the rows are rebuilt; onDestroy
                    // releases the same tag.
                    AdManager.getInstance().recyclAdByTag("tag");

                    tempList = topicModelList;

                    // The adapter is reattached before its list is replaced, and both
                    // notifications are sent, so the list redraws for the new page.
                    listView.setAdapter(adapter);

                    adapter.setTopicList(tempList);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();

                    // The fragment's own list then refers to the same page the adapter shows.
                    topicList = tempList;

                }

            }

        }

    }

    /**
     * Prepares the state initViews reads: an empty topic list, the posts service, the ad positions
     * and the argument values.
     */
    protected void initData() {
        super.initData();
        topicList = new ArrayList<TopicModel>();
        initAnimationAction();
        initBoardAnimationAction();

        postsService = new PostsServiceImpl(activity);


        if (adTopPosition == 0) {
            // new Integer parses the resource string as a decimal number, so "4" gives 4, and a
            // non-numeric string throws NumberFormatException.
            adTopPosition = new Integer(mcResource.getString("mc_forum_topic_list_top_position"));
        }

        if (adMiddlePosition == 0) {
            adMiddlePosition = new Integer(mcResource.getString("mc_forum_topic_list_middle_position"));
        }

        if (adBottomPosition == 0) {
            adBottomPosition = new Integer(mcResource.getString("mc_forum_topic_list_bottom_position"));
        }

        // Without arguments, boardId stays 0, topicType stays 0 (all topics) and displayStyle
        // stays 0.
        if (args != null) {
            boardId = args.getLong("boardId", 0);
            boardName = args.getString("boardName");
            topicType = args.getInt("topicType", 0);
            displayStyle = args.getInt("displayStyle");

        }
    }

    protected View initViews(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(
                mcResource.getLayoutId("mc_forum_topic_list_fragment"), null);

        pagerBar = new MCFooterPagerBar(activity, this);

        listView = (PullToRefreshListView) view.findViewById(mcResource
                .getViewId("mc_forum_lv"));

        // Only the all-topics type gets the search header, and the same flag is stored in the
        // application's forum cache data.
        if (topicType == 0) {
            isAll = true;
        }
        application.getForumCacheData().setAll(isAll);

        pagerBar.getView().setVisibility(View.GONE);
        listView.addFooterView(pagerBar.getView());

        // Styles 1 and 2 differ in adapter class and in the header's spacing values and background
        // resource.
        if (displayStyle == 1) {

            adapter = new TopicList1FragmentAdapter(activity, topicList,
                    boardName, mHandler, pageSize, asyncTaskLoaderImage,
                    adTopPosition, adMiddlePosition, adBottomPosition,
                    moduleModel);

            mcHeaderSearchView = new MCHeaderSearchView(activity, 13, 0, 15,
                    15, "mc_forum_bg3");

        } else if (displayStyle == 2) {

            adapter = new TopicList2FragmentAdapter(activity, topicList,
                    boardName, mHandler, pageSize, asyncTaskLoaderImage,
                    adTopPosition, adMiddlePosition, adBottomPosition,
                    moduleModel);

            mcHeaderSearchView = new MCHeaderSearchView(activity, 13, 5, 8, 8,
                    "mc_forum_bg1");
        }

        if (isAll) {
            mcHeaderSearchView.setBoardId(boardId);
            mcHeaderSearchView.setBoardName(boardName);
            listView.addHeaderView(mcHeaderSearchView, null, false);
        }

        listView.setAdapter(adapter);
        listView.removeFooterLayout();
        // Starts the first load by asking the pager bar for page 1.
        pagerBar.goToPage(1);

        return view;
    }

    protected void initWidgetActions() {
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the page currently shown instead of returning to page 1.
                pagerBar.goToPage(pagerBar.getCurrentPage());

            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                // Returning false leaves the event to the list, so scrolling still works after the
                // keyboard is hidden.
                return false;
            }
        });
    }

    private void initAnimationAction() {
        // Half-turn rotation about the view's centre over 250 ms. fillAfter keeps the end angle
        // once the animation finishes, and mAnimationUp plays the reverse turn.
        mAnimationDown = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mAnimationDown.setInterpolator(new LinearInterpolator());
        mAnimationDown.setDuration(250);
        mAnimationDown.setFillAfter(true);

        mAnimationUp = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mAnimationUp.setInterpolator(new LinearInterpolator());
        mAnimationUp.setDuration(250);
        mAnimationUp.setFillAfter(true);
    }

    private void initBoardAnimationAction() {
        // Same setup as initAnimationAction, but a quarter turn from 0 to 90 degrees and back.
        animationDown = new RotateAnimation(0.0f, 90f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationDown.setInterpolator(new LinearInterpolator());
        animationDown.setDuration(250);
        animationDown.setFillAfter(true);

        animationUp = new RotateAnimation(90f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animationUp.setInterpolator(new LinearInterpolator());
        animationUp.setDuration(250);
        animationUp.setFillAfter(true);
    }

    public void getClassifyTopicModel(List<TopicModel> topicModelList) {
        // Classification lists travel on the first topic. When both lists are empty the activity
        // receives null, otherwise it receives that first topic, so the list passed in must not be
        // empty.
        if (topicModelList.get(0).getClassficationTopModelList().isEmpty()
                && topicModelList.get(0).getClassficationTypeModleList().isEmpty()) {
            classifyTopicModel = null;

        } else {
            classifyTopicModel = topicModelList.get(0);
        }
        topicListActivityDelegate.setClassifyTopicModel(classifyTopicModel);

    }

    private AbstractObtainTopicInfoTask obtainTopicInfoTask;

    public void goToPage(int page) {

        // Shows the refreshing state before the load; onPostExecute ends it.
        listView.onRefreshWithOutListener();


        // Each request starts a new task, and only the newest is kept in the field, so onDestroy
        // can cancel only that one.
        obtainTopicInfoTask = new AbstractObtainTopicInfoTask();
        obtainTopicInfoTask.execute(boardId, page);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancel asyntask
        if (obtainTopicInfoTask != null && obtainTopicInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
            // cancel(true) may interrupt the background call, and AsyncTask then runs onCancelled
            // instead of onPostExecute, so no toast or list update follows destruction.
            obtainTopicInfoTask.cancel(true);
        }
        // Recycle ad resource
        AdManager.getInstance().recyclAdByTag("tag");
    }

    /**
     * Reloads the current page the same way pull-to-refresh does, for callers holding this
     * RefreshContentDelegate.
     */
    private RefreshContentDelegate refreshContentDelegate = new RefreshContentDelegate() {

        @Override
        public void refreshContent() {
            pagerBar.goToPage(pagerBar.getCurrentPage());

        }
    };
}
