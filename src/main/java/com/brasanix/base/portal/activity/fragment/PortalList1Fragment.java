/*
 * Shows portal topics in a list with PortalTopicList1Adapter, putting the carousel header above it
 * when the module has pictures. The refresh callback replaces the adapter's rows, updates or hides
 * the carousel, and shows server errors as toasts. The load-more callback appends the new page to
 * the stored rows. The list's bottom state is set to 0 when another page can follow and to 3
 * otherwise. currentPage advances only when a result has rows and no error code.
 */
package com.brasanix.base.portal.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.portal.activity.fragment.adapter.PortalTopicList1Adapter;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PortalList1Fragment extends BasePortalListFragment{

    protected PortalTopicList1Adapter portalTopicListAdapter;

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The base class builds view, topicList and the header, which the adapter and header calls
        // below use.
        super.initViews(inflater, container, savedInstanceState);

        portalTopicListAdapter = new PortalTopicList1Adapter(activity, topicList,mHandler,inflater,pageSize,asyncTaskLoaderImage,moduleModel);

        if(isPicList){
            // The header is added without data and is not selectable, so list clicks on it are not
            // handled as rows.
            pullToRefreshListView.addHeaderView(portalView, null, false);
            headerViewPager.setPullToRefreshListView(pullToRefreshListView);
        }

        pullToRefreshListView.setAdapter(portalTopicListAdapter);

        return view;
    }

    @Override
    public void getRefreshPostExecute(List<TopicModel> topicList) {
        // Error code "-1" shows the generic JSON error; any other code is converted to its
        // message. Both cases leave the rows unchanged.
        pullToRefreshListView.onRefreshComplete();

        if (topicList != null && topicList.size() > 0) {
            // 数据为空
            if (topicList.isEmpty()) {
                portalTopicListAdapter.setTopicList(topicList);
                portalTopicListAdapter.notifyDataSetInvalidated();
                portalTopicListAdapter.notifyDataSetChanged();
                pullToRefreshListView
                        .onBottomRefreshComplete(3);
            } else if (!StringUtil.isEmpty(topicList.get(0).getErrorCode())) {
                if (topicList.get(0).getErrorCode().equals("-1")) {
                    Toast.makeText(activity, mcResource.getString("mc_forum_json_error"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            activity,
                            MCForumErrorUtil.convertErrorCode(activity,
                                    topicList.get(0).getErrorCode()),
                            Toast.LENGTH_SHORT).show();
                }
                pullToRefreshListView
                        .onBottomRefreshComplete(0);
            } else {

                // The carousel is filled only when the first topic has recommendations and picList
                // is set; otherwise an existing carousel is emptied and hidden.
                if(topicList.get(0).getPortalRecommList()!=null&&topicList.get(0).getPortalRecommList().size()>0&&isPicList){
                    setPortalPicList(topicList);
                }else{
                    if(viewPagerAdapter!=null){
                        viewPagerAdapter.setmListViews(new ArrayList<View>());
                        viewPagerAdapter.notifyDataSetChanged();
                        headerViewPager.setVisibility(View.GONE);
                        portalSelectBox.setVisibility(View.GONE);
                    }
                }

                // A first topic with no title leaves the list empty while the carousel may still
                // show.
                if(topicList.get(0).getTitle()!=null){
                    portalTopicListAdapter.setTopicList(topicList);
                }else{
                    portalTopicListAdapter.setTopicList(new ArrayList<TopicModel>());
                }

                portalTopicListAdapter.notifyDataSetInvalidated();
                portalTopicListAdapter.notifyDataSetChanged();
                // Same rule as hasMore, but counted against this response alone: a total of 30
                // with 10 rows received gives 0.
                if (topicList.get(0).getTotalNum() > 0) {
                    if (topicList.get(0).getTotalNum() > topicList.size()) {
                        pullToRefreshListView.onBottomRefreshComplete(0);
                    } else {
                        pullToRefreshListView.onBottomRefreshComplete(3);
                    }
                } else {
                    if (topicList.get(0).getHasNext() == 1) {
                        pullToRefreshListView.onBottomRefreshComplete(0);
                    } else {
                        pullToRefreshListView
                                .onBottomRefreshComplete(3);
                    }
                }
                // Kept so that load-more can append to these rows.
                this.topicList = topicList;
                currentPage++;
            }
        } else {
            // For a null or empty result the carousel is emptied and hidden, and the list is
            // marked as having no more pages.
            if(headerViewPager!=null){
                viewPagerAdapter.setmListViews(new ArrayList<View>());
                viewPagerAdapter.notifyDataSetChanged();
                headerViewPager.setVisibility(View.GONE);
                portalSelectBox.setVisibility(View.GONE);
            }
            pullToRefreshListView
                    .onBottomRefreshComplete(3);
        }

    }



    @Override
    public void getMorePostExecute(List<TopicModel> topicList) {
        if (topicList != null) {
            if (topicList.isEmpty()) {
                Toast.makeText(
                        activity,
                        getString(mcResource
                                .getStringId("mc_forum_warn_no_such_data")),
                        Toast.LENGTH_LONG).show();
                pullToRefreshListView
                        .onBottomRefreshComplete(3);
            } else if (!StringUtil.isEmpty(topicList.get(0).getErrorCode())) {
                Toast.makeText(
                        activity,
                        MCForumErrorUtil.convertErrorCode(activity, topicList
                                .get(0).getErrorCode()), Toast.LENGTH_SHORT)
                        .show();
                pullToRefreshListView
                        .onBottomRefreshComplete(3);
            } else {
                // The new page is appended to the stored rows: 20 shown plus 10 received gives 30.
                // That total goes to hasMore together with the new page's first topic.
                List<TopicModel> morePostList = new ArrayList<TopicModel>();
                morePostList.addAll(this.topicList);
                morePostList.addAll(topicList);

                portalTopicListAdapter.setTopicList(morePostList);
                portalTopicListAdapter.notifyDataSetInvalidated();
                portalTopicListAdapter.notifyDataSetChanged();

                if (hasMore(topicList.get(0), morePostList.size())) {
                    pullToRefreshListView
                            .onBottomRefreshComplete(0);
                    pullToRefreshListView
                            .onRefreshComplete(false);
                } else {
                    pullToRefreshListView
                            .onBottomRefreshComplete(3);
                }
                this.topicList = morePostList;
                currentPage++;
            }
        } else {
            Toast.makeText(
                    activity,
                    getString(mcResource
                            .getStringId("mc_forum_warn_no_such_data")),
                    Toast.LENGTH_LONG).show();
            pullToRefreshListView
                    .onBottomRefreshComplete(3);
        }
    }

}
