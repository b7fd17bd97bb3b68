/*
 * Shows a pull-to-refresh list of forum topics for one topic type, which comes from the fragment
 * arguments: 1 for posting time, 2 for essence, 4 for nearby topics. The display style argument
 * picks one of two adapters. A pull-down refresh runs RefreshTopicListTask, which loads page 1 and
 * replaces the list. A bottom refresh runs MoreToticeListTask, which fetches currentPage and
 * appends it to the list. Both tasks share currentPage, isLocal, topicList and locationModel with
 * the fragment, and each successful load advances currentPage. initData must run before initViews,
 * because the adapter is built from topicList, the ad positions and displayStyle.
 */
package com.brasanix.base.topic.list.activity.fragment;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.topic.list.activity.fragment.adapter.BaseTopicListFragmentAdapter;
import com.brasanix.base.topic.list.activity.fragment.adapter.TopicList1FragmentAdapter;
import com.brasanix.base.topic.list.activity.fragment.adapter.TopicList2FragmentAdapter;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.LocationModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.delegate.MCLocationListener;
import com.brasanix.forum.android.service.impl.LocationServiceImpl;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.LocationUtil;
import com.brasanix.forum.android.util.PhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GlobalTopicFragment extends BaseFragment implements MCConstant{

	
	protected PullToRefreshListView pullToRefreshListView;
	protected BaseTopicListFragmentAdapter adapter;
	protected RefreshTopicListTask refreshTask;
    protected MoreToticeListTask moreTask;
    
    /**
     * The topics currently shown. A refresh replaces it, and load more swaps it for a new combined
     * list that is used as the base for the next append.
     */
    protected List<TopicModel> topicList;
    
    /**
     * Next page to request. A refresh resets it to 1, and each successful load increments it.
     */
    protected int currentPage = 1;
    /**
     * Passed to the service to allow cached results. It is set true for the first automatic
     * refresh and cleared by a hand pull, by load more and by loadDataByNet.
     */
    protected boolean isLocal = false; //本地缓存
    
    private PostsService postsService;
    private long currentUserId;
    
    /**
     * The tasks handle only 1, 2 and 4. Any other value makes them return null, and the bottom
     * refresh then ends in state 3.
     */
    private int topicType = 0;
    private int displayStyle;
    
    /**
     * Zero means unset. initData then parses the value from a string resource.
     */
    protected int adTopPosition = 0;
    protected int adMiddlePosition = 0;
    protected int adBottomPosition = 0;
    
    private LocationUtil locationUtil = null;
    private LocationModel locationModel = null;
    /**
     * Never changed here, so the nearby query always receives a radius of 0.
     */
    private int radius = 0;
    
    protected int pageSize = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	
    	pullToRefreshListView.onRefreshWithOutListener();
    	
    	// isLocal is set true before onRefresh so the first load may come from cache. The refresh
    	// listener keeps it true because this refresh is not pulled by hand.
    	currentPage = 1;
        isLocal = true;
        pullToRefreshListView.onRefresh();
        return view;
    }
    
    @Override
    protected void initData(){
    	super.initData();
    	
    	topicList = new ArrayList<TopicModel>();
        postsService = new PostsServiceImpl(activity);
        currentUserId = new UserServiceImpl(activity).getLoginUserId();
        
        // The location helper is created only when the user's location flag is set. topicType is
        // not assigned yet, so the nearby case is checked on args directly.
        if (sharedPreferencesDB.getLocationFlag(currentUserId)){
   		 	initLocationUtil(activity);
   	 	} else if (args != null && args.getInt("topicType", 0) == 4) {
   	 		Toast.makeText(activity, mcResource.getString("mc_forum_location_setting_flag"), Toast.LENGTH_LONG).show();
   	 	}
        
        if(adTopPosition == 0){
        	// new Integer parses the resource string and throws NumberFormatException if it is not
        	// numeric.
        	adTopPosition = new Integer(mcResource.getString("mc_forum_topic_list_top_position"));
        }
        if(adMiddlePosition == 0){
        	adMiddlePosition = new Integer(mcResource.getString("mc_forum_topic_list_middle_position"));
        }
        if(adBottomPosition == 0){
        	adBottomPosition = new Integer(mcResource.getString("mc_forum_topic_list_bottom_position"));
        }
        
        if (args != null) {
        	topicType = args.getInt("topicType", 0);
        	moduleModel = (ModuleModel) args.getSerializable("moduleModel");
        	displayStyle = args.getInt("displayStyle");
        }
    }
    
    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// Inflates the layout and finds the list. The adapter shares the topicList instance
    	// created in initData.
    	view = inflater.inflate(mcResource.getLayoutId("mc_forum_base_topic_fragment"),
                container, false);
    	pullToRefreshListView = (PullToRefreshListView) view.findViewById(mcResource.getViewId("mc_forum_lv"));
    	
    	/** 应用模块：帖子列表模板ID：1 */
    	if (displayStyle == 1) {
    		adapter = new TopicList1FragmentAdapter(activity, topicList, null, 
            		mHandler, pageSize, asyncTaskLoaderImage, adTopPosition, adMiddlePosition, adBottomPosition, moduleModel);
    	/** 应用模块：帖子列表模板ID：2 */
    	} else if (displayStyle == 2) {
    		adapter = new TopicList2FragmentAdapter(activity, topicList, null, 
            		mHandler, pageSize, asyncTaskLoaderImage, adTopPosition, adMiddlePosition, adBottomPosition, moduleModel);
    	}
    		
        pullToRefreshListView.setAdapter(adapter);
        return view;
    }
    
    @Override
    protected void initWidgetActions(){
    	pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Only a hand pull clears isLocal. The programmatic refresh in onCreateView
				// therefore still reads from cache.
				if (pullToRefreshListView.isHand()) {
					isLocal = false;
				}
				onRefreshs();
			}
		});
		
		pullToRefreshListView.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {
			public void onRefresh() {
				onLoadMore();
			}
		});
    }
    
    /**
     * Restarts at page 1. For nearby topics with a known location it refreshes at once. Otherwise
     * it starts locating, and the location callback calls refreshTopic once locationModel is set.
     */
    private void onRefreshs() {
    	currentPage = 1;
    	if (topicType == 4) {
    		if (SharedPreferencesDB.getInstance(activity).getLocationFlag(currentUserId)) {
        		if(locationModel != null){
        			refreshTopic();
        		}else{
        			locationUtil.startLocation();
        		}
        	} else {
        		Toast.makeText(activity, mcResource.getString("mc_forum_location_setting_flag"), Toast.LENGTH_LONG).show();
        	}
		} else {
			refreshTopic();
		}
		
	}
    
    /**
     * Load more always goes to the network and requests currentPage, which a successful refresh
     * has already advanced past page 1.
     */
    private void onLoadMore() {
    	isLocal = false;
    	moreTask = new MoreToticeListTask();
        moreTask.execute((long)currentPage, (long)pageSize);
	}
    
    /**
     * Network or GPS fixes take the helper's LocationModel and refresh. Criteria and network
     * exceptions warn and end both refresh indicators. A server error or any other type falls back
     * to the platform location through PhoneUtil and stores it through LocationServiceImpl, where
     * a null result counts as failure.
     */
    private void initLocationUtil(final Context context) {
		locationUtil = new LocationUtil(context, true, new LocationUtil.LocationDelegate() {
			
			public void onReceivePoi(boolean hasPoi, List<String> poi) {
			}
			
			public void locationResults(BDLocation location) {
				if (location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeGpsLocation) {
					locationModel = locationUtil.getLocation();
					if(locationModel != null){
		       			refreshTopic();
		       		}
				} else if (location.getLocType() == BDLocation.TypeCriteriaException){
					warnMessageById("mc_forum_location_fail_warn");
					updateLocationFail();
				} else if (location.getLocType() == BDLocation.TypeServerError){
					// On a server error, a null platform location is ignored, so neither the
					// refresh nor the failure path runs.
					PhoneUtil.getLocation(context, new MCLocationListener() {
						public void onLocationChanged(Location location) {
							if(location != null){
								locationModel = new LocationServiceImpl(context).saveLocation(
				       					location.getLongitude(), location.getLatitude());
				       			if(locationModel == null){
									warnMessageById("mc_forum_service_location_fail_warn");
									updateLocationFail();
								}else{
									refreshTopic();
								}
				       		}
						}
					});
				} else if (location.getLocType() == BDLocation.TypeNetWorkException){
					warnMessageById("mc_forum_connection_fail");
					updateLocationFail();
				} else {
					// Any other result type also falls back to the platform location. The result
					// is saved, and the list refreshes or fails the same way as in the server
					// error branch.
					PhoneUtil.getLocation(context, new MCLocationListener() {
						public void onLocationChanged(Location location) {
							locationModel = new LocationServiceImpl(context).saveLocation(
			       					location.getLongitude(), location.getLatitude());
			       			if(locationModel == null){
								warnMessageById("mc_forum_service_location_fail_warn");
								updateLocationFail();
							}else{
								refreshTopic();
							}
						}
					});
				}
			}
		});
	}
    
    /**
     * Ends both refresh indicators. The value 3 is what the tasks pass whenever no further page
     * should be loaded, and 0 when more pages remain.
     */
    private void updateLocationFail() {
    	pullToRefreshListView.onRefreshComplete();
    	pullToRefreshListView.onBottomRefreshComplete(3);
    	warnMessageById("mc_forum_un_obtain_location_info_warn");
    }
    
    /**
     * The field keeps the latest task so that onDestroy can cancel it.
     */
    private void refreshTopic(){
    	refreshTask = new RefreshTopicListTask();
        refreshTask.execute((long) currentPage,(long)pageSize);
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	
    	// With cancel, AsyncTask calls onCancelled instead of onPostExecute, so the tasks do not
    	// update the list after the fragment is destroyed.
    	if(refreshTask != null){
    		refreshTask.cancel(true);
    	}
    	
        if(moreTask != null){
    		moreTask.cancel(true);
    	}
    }
    
    /**
     * Forces a network refresh. The null check covers calls made before initViews has found the
     * list.
     */
    @Override
    public void loadDataByNet() {
    	isLocal = false;
    	if(pullToRefreshListView != null){
            pullToRefreshListView.onRefresh();
    	}
    }
    
    class RefreshTopicListTask extends AsyncTask<Long, Void, List<TopicModel>> {

        @Override
        protected void onPreExecute() {
        }
        
        @Override
        protected List<TopicModel> doInBackground(Long... params) {
        	 
        	List<TopicModel> topicList_ = null;

        	switch (topicType) {
        	case 1:
        		topicList_ = postsService.getPostTimeTopicList(0l, currentPage, pageSize, isLocal);
        		break;
        	case 2:
        		topicList_ = postsService.getEssenceTopicList(0l, currentPage, pageSize, isLocal);
        		break;
        	case 4:
        		// Cached nearby topics are read first, and locating starts if there are none. When
        		// a location is already known, the network result replaces whatever the cache
        		// returned.
        		if (SharedPreferencesDB.getInstance(activity).getLocationFlag(currentUserId)) {
        			//先读取本地缓存的周边帖子，没有缓存则开始定位
        			topicList_ = postsService.getLocalSurroudTopic();
        			if(topicList_ == null){
        				locationUtil.startLocation(); 
        			}
        			
        			if(locationModel != null){
        				topicList_ = postsService.getNetSurroudTopic(locationModel.getLongitude(), 
        						locationModel.getLatitude(), radius, currentPage, pageSize);
        			}
        		}
        		break;
			}
            
            return topicList_;
        }
        
        @Override
        protected void onPostExecute(List<TopicModel> topicList_) {
        	// The header indicator is always cleared. The bottom state then depends on the result,
        	// and a null result ends in state 3.
        	pullToRefreshListView.onRefreshComplete();
        	if(topicList_ != null){
        		// An empty result still clears the adapter, so stale topics disappear, and paging
        		// stops.
        		if (topicList_.isEmpty()) {
    				adapter.setTopicList(topicList_);
    				adapter.notifyDataSetInvalidated();
    				adapter.notifyDataSetChanged();
                    pullToRefreshListView
                    	.onBottomRefreshComplete(3);
                    Toast.makeText(activity,
                    		mcResource.getString("mc_forum_warn_no_such_data"),
                    		Toast.LENGTH_LONG).show();
        		} else if (!StringUtil.isEmpty(topicList_.get(0).getErrorCode())) {
    				if(topicList_.get(0).getErrorCode().equals("-1")){
    					Toast.makeText(activity, mcResource.getString("mc_forum_json_error"),Toast.LENGTH_SHORT).show();
    				}else{
    					Toast.makeText(activity, MCForumErrorUtil.convertErrorCode(activity, topicList_.get(0).getErrorCode()),Toast.LENGTH_SHORT).show();
    				}
    				pullToRefreshListView.onBottomRefreshComplete(3);
    			} else {
    				
    				// The adapter list changes only when the first topic has a positive id.
    				// topicList and currentPage below are updated either way.
    				if( topicList_.get(0) != null && topicList_.get(0).getTopicId() > 0){
    					adapter.setTopicList(topicList_);
    				}
    				
    				adapter.notifyDataSetInvalidated();
    				adapter.notifyDataSetChanged();
    				// 有total_num时据此判断是否还有下一页，否则看hasNext
                    if(topicList_.get(0).getTotalNum() > 0){
                    	if(topicList_.get(0).getTotalNum()>topicList_.size()){
        					pullToRefreshListView.onBottomRefreshComplete(0);
        				}else{
        					pullToRefreshListView.onBottomRefreshComplete(3);
        				}
                    }else{
                    	if (topicList_.get(0).getHasNext() == 1){
        					pullToRefreshListView.onBottomRefreshComplete(0);
        				} else {
        					pullToRefreshListView.onBottomRefreshComplete(3);
        				}
                    }
    				topicList = topicList_;
                    currentPage++;
    			}
        	} else {
        		pullToRefreshListView.onBottomRefreshComplete(3);
        	}
			
		}
    }
    
    class MoreToticeListTask extends AsyncTask<Long, Void, List<TopicModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected List<TopicModel> doInBackground(Long... params) {

            List<TopicModel> list = null;
            // The service is rebuilt from getActivity() for every load-more call.
            postsService = new PostsServiceImpl(getActivity());
			switch (topicType) {
			case 1:
				list = postsService.getPostTimeTopicList(0l, currentPage, pageSize, isLocal);
				break;
			case 2:
				// This call uses the essence overload that takes no cache flag.
				list = postsService.getEssenceTopicList(0l, currentPage, pageSize);
				break;
			case 4:
				// Nearby paging needs a known location. Without one the list stays null, and
				// onPostExecute shows the no-data message.
				if (sharedPreferencesDB.getLocationFlag(currentUserId)) {
					if(locationModel != null){
						list = postsService.getNetSurroudTopic(locationModel.getLongitude(), 
								locationModel.getLatitude(), radius, currentPage, pageSize);
					}
				}
				break;
			}
            return list;
        }
        
        @Override
        protected void onPostExecute(List<TopicModel> data) {
            super.onPostExecute(data);
            // A null or empty result goes to the else branch, which shows no data and stops
            // paging.
            if(data != null && data.size() > 0){
	        	if(data.isEmpty()){
	    			Toast.makeText(
	                    activity,
	                    getString(mcResource.getStringId("mc_forum_warn_no_such_data")),
	                    Toast.LENGTH_LONG).show();
	    			pullToRefreshListView.onBottomRefreshComplete(3);
	    		}else if (!StringUtil.isEmpty(data.get(0).getErrorCode())) {
	    			if(data.get(0).getErrorCode().equals("-1")){
	    				Toast.makeText(activity, mcResource.getString("mc_forum_json_error"),Toast.LENGTH_SHORT).show();
	    			}else{
	    				Toast.makeText(activity, MCForumErrorUtil.convertErrorCode(activity, data.get(0).getErrorCode()),Toast.LENGTH_SHORT).show();
	    			}
	    			pullToRefreshListView.onBottomRefreshComplete(3);
	    		}else{
		            // A fresh list is built rather than adding to topicList. With 10 topics shown
		            // and 10 new ones, the adapter gets 20 topics in order.
		            List<TopicModel> list = new ArrayList<TopicModel>();
		            list.addAll(topicList);
		            list.addAll(data);
		            
		            adapter.setTopicList(list);
		            adapter.notifyDataSetInvalidated();
		            adapter.notifyDataSetChanged();
		            // Unlike a refresh, only hasNext decides here whether paging continues, and
		            // totalNum is not consulted.
		            if (data.get(0).getHasNext() == 1){
		    			pullToRefreshListView.onBottomRefreshComplete(0);
		    		} else {
		    			pullToRefreshListView.onBottomRefreshComplete(3);
		    		}
		            topicList = list;
		            currentPage ++;
	    		}
            }else{
            	// A null or empty page leaves the current list unchanged and only stops bottom
            	// loading.
            	Toast.makeText(
                    activity,
                    getString(mcResource.getStringId("mc_forum_warn_no_such_data")),
                    Toast.LENGTH_LONG).show();
    			pullToRefreshListView.onBottomRefreshComplete(3);
            }
        }
    }

}
