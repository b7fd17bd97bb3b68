/*
 * Loads one user's posted topics, replies or favorites page by page into a pull-to-refresh list,
 * choosing the source from the "user_topic" argument (1 topics, 0 replies, 2 favorites) and the
 * row adapter from "displayStyle". initData reads the arguments and builds the services. initViews
 * inflates the layout and picks the title and ad positions. initWidgetActions sends pull-down and
 * title taps to onRefreshs and bottom pulls to onLoadMore. RefreshTask and MoreTask share
 * currentPage and topicModelList: the first resets the page to 1 and replaces the list, the second
 * advances the page and appends to it.
 */
package com.brasanix.base.topic.list.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.ad.android.ui.widget.manager.AdManager;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.topic.list.activity.fragment.adapter.BaseTopicListFragmentAdapter;
import com.brasanix.base.topic.list.activity.fragment.adapter.TopicList1FragmentAdapter;
import com.brasanix.base.topic.list.activity.fragment.adapter.TopicList2FragmentAdapter;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.FavoriteService;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.FavoriteServiceImpl;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class UserTopicListFragment extends BaseListViewFragment implements MCConstant {

    protected PullToRefreshListView mPullToRefreshListView;
    protected BaseTopicListFragmentAdapter topicListAdapter;

    protected PostsService postsService;
    protected FavoriteService favoriteService;

    /**
     * One-based page number for the next request; RefreshTask sets it to 1 and MoreTask raises it
     * or steps it back.
     */
    protected int currentPage = 1;
    protected TextView titleText;
    protected Button backBtn;
    public RelativeLayout tobBarBox;
    protected LayoutInflater inflater;
    private RefreshTask refreshTask;
    private MoreTask moreTask;
    /**
     * The rows shown; each successful load replaces this reference with a new list rather than
     * changing the old one.
     */
    protected List<TopicModel> topicModelList = new ArrayList<TopicModel>();
    protected int pageSize = 10;

    private int userTopicType;
    protected long userId;
    private int displayStyle;
    protected String nickName;
    /**
     * Image URLs recorded after a successful refresh, so the next refresh can recycle their
     * bitmaps first.
     */
    private List<String> refreshimgUrls;

    protected int adTopPosition = 0;
    protected int adMiddlePosition = 0;
    protected int adBottomPosition = 0;

    @Override
    protected void initData() {
        super.initData();
        inflater = LayoutInflater.from(activity);
        postsService = new PostsServiceImpl(activity);
        favoriteService = new FavoriteServiceImpl(activity);
        refreshimgUrls = new ArrayList<String>();
        // Without arguments every value stays 0, so userTopicType 0 selects the reply list and no
        // display style matches.
        if (args != null) {
            userTopicType = args.getInt("user_topic");
            userId = args.getLong("userId");
            displayStyle = args.getInt("displayStyle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Asks the list to start a refresh as soon as the view exists, so the first page loads
        // without a user gesture.
        mPullToRefreshListView.onRefresh(true);
        return view;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(mcResource.getLayoutId("mc_forum_user_topic_fragment"),
                null);
        mPullToRefreshListView = (PullToRefreshListView) view
                .findViewById(mcResource.getViewId("mc_forum_lv"));
        backBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_back_btn"));
        titleText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_topic_list_title_btn"));
        tobBarBox = (RelativeLayout) view.findViewById(mcResource.getViewId("mc_forum_top_bar_box"));
        // Must run before the adapter is built, because it sets adTopPosition and
        // adBottomPosition, which the adapters receive.
        initSpecialViews();

        // Any display style other than 1 or 2 leaves topicListAdapter unassigned. Both adapters
        // are given 0 as the middle ad position.
        if (displayStyle == 1) {
            topicListAdapter = new TopicList1FragmentAdapter(activity, topicModelList,
                    "",mHandler, pageSize, asyncTaskLoaderImage,
                    adTopPosition,0,adBottomPosition, moduleModel);
        } else if (displayStyle == 2) {
            topicListAdapter = new TopicList2FragmentAdapter(activity, topicModelList,
                    "", mHandler, pageSize,asyncTaskLoaderImage,
                    adTopPosition,0,adBottomPosition, moduleModel);
        }
        mPullToRefreshListView.setAdapter(topicListAdapter);
        return view;
    }

    @Override
    protected void initWidgetActions() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                onRefreshs();
            }
        });

        mPullToRefreshListView.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {

            @Override
            public void onRefresh() {
                onLoadMore();
            }
        });
        
        mPullToRefreshListView.setScrollListener(onScrollListener);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshs();
            }
        });
    }

    protected void initSpecialViews() {
        if (userTopicType == 1) {
            titleText.setText(mcResource.getStringId("mc_forum_user_topic"));
            // new Integer parses the resource string and throws NumberFormatException if the text
            // is not a whole number.
            adTopPosition = new Integer(mcResource.getString("mc_forum_user_topic_list_top_position"));
            adBottomPosition = new Integer(mcResource.getString("mc_forum_user_topic_list_bottom_position"));
        } else if (userTopicType == 0) {
            titleText.setText(mcResource.getStringId("mc_forum_user_reply_posts"));
            adTopPosition = new Integer(mcResource.getString("mc_forum_user_reply_list_top_position"));
            adBottomPosition = new Integer(mcResource.getString("mc_forum_user_reply_list_bottom_position"));
        } else if (userTopicType == 2) {
            titleText.setText(mcResource.getStringId("mc_forum_my_favorite"));
            adTopPosition = new Integer(mcResource.getString("mc_forum_user_favorite_list_top_position"));
            adBottomPosition = new Integer(mcResource.getString("mc_forum_user_favorite_list_bottom_position"));
        }
    }

    /**
     * Runs on the AsyncTask background thread. If userTopicType is not 0, 1 or 2 it returns null,
     * which the tasks treat as a failed load.
     */
    protected List<TopicModel> getGenericTopicModelList(int page, int pageSize) {
        List<TopicModel> topicList = null;
        if (userTopicType == 1) {
            topicList = postsService.getUserTopicList(userId, page, pageSize);
        } else if (userTopicType == 0) {
            topicList = postsService.getUserReplyList(userId, page, pageSize);
        } else if (userTopicType == 2) {
            topicList = favoriteService.getUserFavoriteList(page, pageSize);
        }
        return topicList;
    }

    public void onRefreshs() {
        // A refresh or load-more still running is cancelled before a new refresh starts, so they
        // do not both write the adapter and the page counter, and no later page is added to the
        // new first page.
        if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
            refreshTask.cancel(true);
        }
        if (moreTask != null && moreTask.getStatus() != AsyncTask.Status.FINISHED) {
            moreTask.cancel(true);
        }
        refreshTask = new RefreshTask();
        refreshTask.execute(pageSize);
    }

    public void onLoadMore() {
        // Same rule for load-more: at most one MoreTask is live, and the page a cancelled one
        // advanced to is stepped back, so the next task asks for it again (one a refresh cancelled
        // is left alone: the refresh starts the pages again).
        if (moreTask != null && moreTask.getStatus() != AsyncTask.Status.FINISHED
                && !moreTask.isCancelled()) {
            moreTask.cancel(true);
            currentPage--;
        }
        moreTask = new MoreTask();
        moreTask.execute(pageSize);
    }

    private class RefreshTask extends AsyncTask<Integer, Void, List<TopicModel>> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground reads currentPage, so the background
            // request always asks for page 1.
            currentPage = 1;
            // Recycles only when earlier URLs exist, which avoids work on the first refresh.
            if (refreshimgUrls == null ? false : !refreshimgUrls.isEmpty() && refreshimgUrls.size() > 0) {
                asyncTaskLoaderImage.recycleBitmaps(refreshimgUrls);
            }
        }

        @Override
        protected List<TopicModel> doInBackground(Integer... params) {
            int pageSize = params[0];

            List<TopicModel> topicList = getGenericTopicModelList(currentPage, pageSize);
            return topicList;
        }

        @Override
        protected void onPostExecute(List<TopicModel> result) {
            super.onPostExecute(result);
            mPullToRefreshListView.onRefreshComplete();
            // A null result means the request failed. The old rows stay on screen and the bottom
            // state is set to 0.
            if (result != null) {
                // An empty first page clears the adapter and sets bottom state 3. topicModelList
                // is left as it was.
                if (result.isEmpty()) {
                    topicListAdapter.setTopicList(result);
                    topicListAdapter.notifyDataSetInvalidated();
                    topicListAdapter.notifyDataSetChanged();
                    mPullToRefreshListView.onBottomRefreshComplete(3);
                } else if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    Toast.makeText(
                            activity,
                            MCForumErrorUtil.convertErrorCode(activity, result.get(0)
                                    .getErrorCode()), Toast.LENGTH_SHORT).show();
                    mPullToRefreshListView.onBottomRefreshComplete(0);
                } else {
                    refreshimgUrls = getRefreshImgUrl(result);
                    AdManager.getInstance().recyclAdByTag("tag");
                    topicListAdapter.setTopicList(result);
                    topicListAdapter.notifyDataSetInvalidated();
                    topicListAdapter.notifyDataSetChanged();
                    // The first item's hasNext flag decides the bottom state: 1 gives 0, anything
                    // else gives 3.
                    if (result.get(0).getHasNext() == 1) {
                        mPullToRefreshListView.onBottomRefreshComplete(0);
                    } else {
                        mPullToRefreshListView.onBottomRefreshComplete(3);
                    }
                    // Assigned after the adapter update, so a later MoreTask appends to this fresh
                    // first page.
                    topicModelList = result;
                }
            } else {
                mPullToRefreshListView.onBottomRefreshComplete(0);
            }
        }
    }

    private class MoreTask extends AsyncTask<Integer, Void, List<TopicModel>> {

        @Override
        protected void onPreExecute() {
            // Advances the page before the background call reads it. For example, with page 1
            // shown, this requests page 2.
            currentPage++;
        }

        @Override
        protected List<TopicModel> doInBackground(Integer... params) {
            int pageSize = params[0];

            List<TopicModel> topicList = getGenericTopicModelList(currentPage, pageSize);
            return topicList;
        }

        @Override
        protected void onPostExecute(List<TopicModel> result) {
            super.onPostExecute(result);
            mPullToRefreshListView.onRefreshComplete();

            if (result != null) {
                if (result.isEmpty()) {
                    // An empty page sets bottom state 3 and keeps currentPage advanced.
                    mPullToRefreshListView.onBottomRefreshComplete(3);
                } else if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    // Steps the page back so a retry asks for the same page again. For example, if
                    // page 2 fails, currentPage returns from 2 to 1 and the next load-more
                    // requests 2 again.
                    currentPage--;
                    Toast.makeText(
                            activity,
                            MCForumErrorUtil.convertErrorCode(activity, result.get(0)
                                    .getErrorCode()), Toast.LENGTH_SHORT).show();
                    mPullToRefreshListView.onBottomRefreshComplete(0);
                } else {
                    // Builds a new list of the existing rows followed by the new page, so 10 shown
                    // rows plus a page of 10 gives 20 in page order.
                    List<TopicModel> list = new ArrayList<TopicModel>();
                    list.addAll(topicModelList);
                    list.addAll(result);
                    AdManager.getInstance().recyclAdByTag("tag");
                    topicListAdapter.setTopicList(result);
                    topicListAdapter.setTopicList(list);
                    topicListAdapter.notifyDataSetInvalidated();
                    topicListAdapter.notifyDataSetChanged();
                    if (result.get(0).getHasNext() == 1) {
                        mPullToRefreshListView.onBottomRefreshComplete(0);
                    } else {
                        mPullToRefreshListView.onBottomRefreshComplete(3);
                    }
                    topicModelList = list;
                }
            } else {
                // A null result also steps the page back, but unlike RefreshTask it sets bottom
                // state 3.
                currentPage--;
                mPullToRefreshListView.onBottomRefreshComplete(3);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with interruption means the tasks' onPostExecute is not called after
        // destruction, so they cannot touch the list view or show toasts on a dead fragment.
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
        if (moreTask != null) {
            moreTask.cancel(true);
        }
        // Releases ads registered under "tag", the same tag each successful load recycles before
        // it shows new rows.
        AdManager.getInstance().recyclAdByTag("tag");
    }

    private List<String> getRefreshImgUrl(final List<TopicModel> topicModelList) {
        List<String> list = new ArrayList<String>();
        for (int j =0; j < topicModelList.size(); j++) {
            TopicModel model = topicModelList.get(j);
            isExit(model, topicModelList);
        }
        return list;
    }

    /**
     * Returns true when some element of result has the same non-empty picPath as model. An empty
     * picPath never matches, and a model taken from result always matches itself when its path is
     * set.
     */
    private boolean isExit(TopicModel model, List<TopicModel> result) {
        int j = result.size();
        boolean b = false;
        for (int i = 0; i < j; i++) {
            TopicModel model2 = result.get(i);
            if (!StringUtil.isEmpty(model.getPicPath()) && !StringUtil.isEmpty(model2.getPicPath())) {
                if (model.getPicPath().equals(model2.getPicPath())) {
                    b = true;
                    break;
                }
            }
        }
        return b;
    }

    /**
     * 获取该区间的图片地址
     * @param start
     * @param end
     * @return
     */
    protected List<String> getImageURL(int start, int end) {
        // Indexes run from start inclusive to end exclusive over topicModelList, so end must not
        // exceed its size. For example, with three rows where only rows 0 and 2 have pictures,
        // getImageURL(0, 3) returns two URLs.
        List<String> imgUrls = new ArrayList<String>();
        for (int i = start; i < end; i++) {
            TopicModel model = topicModelList.get(i);
            if (!StringUtil.isEmpty(model.getPicPath())) {
                // Each URL joins the base URL and picture path, then asks formatUrl for the
                // 100x100 form.
                imgUrls.add(AsyncTaskLoaderImage.formatUrl(
                        model.getBaseUrl() + model.getPicPath(), "100x100"));
            }
        }

        return imgUrls;

    }

    /**
     * 获取所有的图片地址
     * @return
     */
    protected List<String> getAllImageURL() {
        // Covers every current row. On an empty list the loop does not run and an empty list is
        // returned.
        return getImageURL(0, topicModelList.size());
    }

}
