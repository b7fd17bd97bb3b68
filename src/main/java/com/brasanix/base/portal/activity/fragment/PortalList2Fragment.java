/*
 * Shows a portal topic list in the second card style: it builds the list adapter over the
 * inherited topic list and, for picture lists, places the picture pager above the rows. Loaded
 * pages come back through getRefreshPostExecute, which replaces the list and the header pictures,
 * and getMorePostExecute, which appends to the list. Both read the error code, total count and
 * next-page flag from the first model of the returned list. Both store the shown list in topicList
 * and advance currentPage only on success, so a failed or empty load leaves the page counter
 * unchanged.
 */
package com.brasanix.base.portal.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.portal.activity.fragment.adapter.PortalTopicList2Adapter;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PortalList2Fragment extends BasePortalListFragment {

    /**
     * Created in initViews over the current topicList; each later load swaps its backing list with
     * setTopicList and notifies it.
     */
    protected PortalTopicList2Adapter portalTopicListAdapter;

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Called first so the inherited setup runs before the list view, header views and
        // topicList are used below; the view it leaves is the one returned.
        super.initViews(inflater, container, savedInstanceState);

        portalTopicListAdapter =
            new PortalTopicList2Adapter(activity, topicList, mHandler, inflater, pageSize,
                                        asyncTaskLoaderImage, moduleModel);

        if (isPicList) {
            // The picture header is added before the adapter is set on the list further down.
            pullToRefreshListView.addHeaderView(portalView, null, false);

            headerViewPager.setBackgroundResource(mcResource
                .getDrawableId("mc_forum_card_bg2"));
            headerViewPager.setPullToRefreshListView(pullToRefreshListView);

        }

        pullToRefreshListView.setAdapter(portalTopicListAdapter);

        return view;
    }

    /**
     * Handles a first-page or pull-to-refresh result. A null or empty list clears and hides the
     * picture header and passes 3 to onBottomRefreshComplete. An error code on the first model
     * shows a toast and passes 0. Otherwise the list replaces what is shown. For example, with
     * totalNum 45 and 20 models returned, 45 > 20 so 0 is passed; with totalNum 0 the first
     * model's hasNext decides, 1 giving 0 and anything else 3.
     */
    public void getRefreshPostExecute(List<TopicModel> topicModelList) {
        // Ends the pull animation before any branch, so it stops on error and empty results too.
        pullToRefreshListView.onRefreshComplete();

        if (topicModelList == null
            || (topicModelList != null && topicModelList.size() <= 0)) {
            if (headerViewPager != null) {
                viewPagerAdapter.setmListViews(new ArrayList<View>());
                viewPagerAdapter.notifyDataSetChanged();
                headerViewPager.setVisibility(View.GONE);
                portalSelectBox.setVisibility(View.GONE);
            }
            pullToRefreshListView.onBottomRefreshComplete(3);
        } else {
            if (topicModelList.isEmpty()) {
                portalTopicListAdapter.setTopicList(topicModelList);
                portalTopicListAdapter.notifyDataSetInvalidated();
                portalTopicListAdapter.notifyDataSetChanged();
                pullToRefreshListView.onBottomRefreshComplete(3);
            } else {
                // Errors arrive on the first model of the list, not as an exception; "-1" shows
                // the generic JSON error text, and any other code is turned into a message by
                // MCForumErrorUtil.
                if (!StringUtil.isEmpty(topicModelList.get(0).getErrorCode())) {
                	if(topicModelList.get(0).getErrorCode().equals("-1")){
                		 Toast.makeText(activity, mcResource.getString("mc_forum_json_error"),
                                        Toast.LENGTH_SHORT).show();
                	}else {
                		Toast.makeText(
                                activity,
                                MCForumErrorUtil.convertErrorCode(activity,
                                                                  topicModelList.get(0).getErrorCode()),
                                Toast.LENGTH_SHORT).show();
                	}
                   
                    pullToRefreshListView.onBottomRefreshComplete(0);
                } else {
                    // Header pictures appear only for a picture list whose first model carries
                    // recommendations; otherwise the pager is emptied and hidden whenever its
                    // adapter exists.
                    if (topicModelList.get(0).getPortalRecommList() != null
                        && topicModelList.get(0).getPortalRecommList().size() > 0 && isPicList) {
                        setPortalPicList(topicModelList);
                    } else if (viewPagerAdapter != null) {
                        viewPagerAdapter.setmListViews(new ArrayList<View>());
                        viewPagerAdapter.notifyDataSetChanged();
                        headerViewPager.setVisibility(View.GONE);
                        portalSelectBox.setVisibility(View.GONE);
                    }

                    // A first model without a title gives the adapter an empty list, while the
                    // recommendations handled above can still fill the header.
                    if (topicModelList.get(0).getTitle() != null) {
                        portalTopicListAdapter.setTopicList(topicModelList);
                    } else {
                        portalTopicListAdapter.setTopicList(new ArrayList<TopicModel>());
                    }
                    portalTopicListAdapter.notifyDataSetInvalidated();
                    portalTopicListAdapter.notifyDataSetChanged();

                    // A positive total count decides whether more pages remain by comparing it
                    // with the rows received; otherwise the server's hasNext flag decides.
                    if (topicModelList.get(0).getTotalNum() > 0) {
                        if (topicModelList.get(0).getTotalNum() > topicModelList.size()) {
                            pullToRefreshListView.onBottomRefreshComplete(0);
                        } else {
                            pullToRefreshListView.onBottomRefreshComplete(3);
                        }
                    } else {
                        if (topicModelList.get(0).getHasNext() == 1) {
                            pullToRefreshListView.onBottomRefreshComplete(0);
                        } else {
                            pullToRefreshListView.onBottomRefreshComplete(3);
                        }
                    }
                    // Kept so getMorePostExecute appends the next page to this list.
                    topicList = topicModelList;
                    currentPage++;
                }
            }
        }

    }

    /**
     * Handles a next-page result. Null, empty or error results show a toast, pass 3, and leave
     * topicList and currentPage unchanged. On success the old rows followed by the new ones become
     * both the adapter's list and topicList, and hasMore, given the first new model and the
     * combined size, chooses between 0 and 3.
     */
    public void getMorePostExecute(List<TopicModel> topicModelList) {
        if (topicModelList == null) {
            Toast.makeText(activity,getString(mcResource.getStringId("mc_forum_warn_no_such_data")), 1).show();
            pullToRefreshListView.onBottomRefreshComplete(3);
        } else {
            if (topicModelList.isEmpty()) {
                Toast.makeText(activity,getString(mcResource.getStringId("mc_forum_warn_no_such_data")), 1).show();
                pullToRefreshListView.onBottomRefreshComplete(3);
            } else {

                if (!StringUtil.isEmpty(topicModelList.get(0).getErrorCode())) {
                    Toast.makeText(activity,
                                   MCForumErrorUtil.convertErrorCode(activity,
                                                                     topicModelList.get(0).getErrorCode()),
                                   Toast.LENGTH_SHORT).show();
                    pullToRefreshListView.onBottomRefreshComplete(3);
                } else {

                    // Builds a new list instead of adding to topicList, which may be the very list
                    // the adapter is showing; for example 20 old and 20 new rows give 40, and that
                    // size goes to hasMore.
                    List<TopicModel> newTopicList = new ArrayList<TopicModel>();
                    newTopicList.addAll(topicList);
                    newTopicList.addAll(topicModelList);
                    portalTopicListAdapter.setTopicList(newTopicList);
                    portalTopicListAdapter.notifyDataSetInvalidated();
                    portalTopicListAdapter.notifyDataSetChanged();

                    if (hasMore(topicModelList.get(0), newTopicList.size())) {

                        pullToRefreshListView.onBottomRefreshComplete(0);
                        pullToRefreshListView.onRefreshComplete(false);

                    } else {
                        pullToRefreshListView.onBottomRefreshComplete(3);
                    }
                    topicList = newTopicList;
                    currentPage++;
                }
            }
        }
    }

}
