/*
 * Loads and shows a paged list of users near the device in a pull-to-refresh list. On view
 * creation it first shows a locally stored first page; if there is none and the stored location
 * flag for the logged-in user is set, it starts a location lookup whose callback stores a
 * LocationModel and reloads. Reloads and load-more both go through the LoaderManager: loader id 1
 * fetches page 1 and replaces the list, and id 2 fetches the next page and appends it.
 * onCreateLoader builds a RefreshUserSurroundListTask from the bundle, and onLoadFinished routes
 * its result by loader id. currentPage is shared by these paths, and location failures swap in a
 * second adapter at most once.
 */
package com.brasanix.base.activity.fragment;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.brasanix.base.activity.adapter.FriendAdapter;
import com.brasanix.base.activity.asyncTaskLoader.BaseAsyncTaskLoader;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.topic.list.activity.fragment.BaseListViewFragment;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.LocationModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.delegate.MCLocationListener;
import com.brasanix.forum.android.service.impl.LocationServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.LocationUtil;
import com.brasanix.forum.android.util.PhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class UserSurroundFragment extends BaseListViewFragment implements LoaderManager.LoaderCallbacks<List<UserInfoModel>> {


	private PullToRefreshListView pullToRefreshListView;

	private FriendAdapter adapter;

	private LocationUtil locationUtil;

	private List<UserInfoModel> surroundUserInfoList;

	private LocationModel locationModel;

	private List<String> refreshimgUrls;

	private UserService userService;

	private long userId;

	/**
	 * Starts at 1. refresh resets it to 1, onLoadMore increments it before loading, and a failed
	 * load-more decrements it so the next pull requests the same page again.
	 */
	private int currentPage = 1;

	private boolean isHasFooter = false;

	/**
	 * Passed to both FriendAdapter instances, so the normal adapter and the failure adapter are
	 * built with the same value.
	 */
	private int FLAG_SURROUND_USER_STATUS = 2;

	private int pageSize = 20;
	
	@Override
	protected void initData() {
		super.initData();
		surroundUserInfoList = new ArrayList<UserInfoModel>();
		refreshimgUrls = new ArrayList<String>();
		userService = new UserServiceImpl(activity);
		// Read once here. It keys every location-flag lookup and is passed into every loader task.
		userId = userService.getLoginUserId();
	}

	/**
	 * Called only when the location flag is set, so locationUtil stays null otherwise. Each
	 * startLocation call elsewhere sits behind the same flag check.
	 */
	private void initLocationUtil(final Context context) {
		locationUtil = new LocationUtil(getActivity(), true, new LocationUtil.LocationDelegate(){

			@Override
			public void locationResults(BDLocation location) {
				// A GPS or network fix takes the model held by locationUtil and reloads from page
				// 1.
				if (location.getLocType() == BDLocation.TypeGpsLocation||location.getLocType() == BDLocation.TypeNetWorkLocation) {
					locationModel = locationUtil.getLocation();
					refresh(locationModel);
				} else if(location.getLocType() == BDLocation.TypeCriteriaException){
					warnMessageById("mc_forum_location_fail_warn");
					updateLocationFail();
				}else if(location.getLocType() == BDLocation.TypeServerError){
					// fall back to the phone's own location provider
					PhoneUtil.getLocation(context, new MCLocationListener(){
						@Override
						public void onLocationChanged(Location location) {
							// On a null location the field keeps any earlier model, so a previous
							// fix still drives the refresh.
							if (location != null) {
								LocationServiceImpl locationService = new LocationServiceImpl(
										context);
								locationModel = locationService.saveLocation(
										location.getLongitude(),
										location.getLatitude());
							}
							if (locationModel != null) {
								refresh(locationModel);
							}else{
								warnMessageById("mc_forum_location_fail_warn");
								updateLocationFail();
							}
							
						}
					});
				}else if(location.getLocType() == BDLocation.TypeNetWorkException){
					warnMessageById("mc_forum_location_fail_warn");
					updateLocationFail();
				}
				else {
					// Every other location type uses the same phone-provider fallback as a server
					// error.
					PhoneUtil.getLocation(context, new MCLocationListener() {
						@Override
						public void onLocationChanged(Location location) {
							if (location != null) {
								LocationServiceImpl locationService = new LocationServiceImpl(

								context);
								locationModel = locationService.saveLocation(
										location.getLongitude(),
										location.getLatitude());
							}
							if (locationModel != null) {
								refresh(locationModel);
							}else{
								warnMessageById("mc_forum_location_fail_warn");
								updateLocationFail();
							}
							
						}
					});

				}
			}

			

			@Override
			public void onReceivePoi(boolean hasPoi, List<String> poi) {
				
			}
		});
	}

	/**
	 * Does nothing for a null model. restartLoader is needed once loader 1 exists, because only a
	 * restart passes the new bundle to onCreateLoader.
	 */
	private void refresh(LocationModel locationModel) {
		if (locationModel != null) {
			currentPage = 1;
			Bundle bundle = new Bundle();
			bundle.putInt("page", currentPage);
			bundle.putInt("pageSize", pageSize);
			bundle.putSerializable("locationModel", locationModel);
			if (getLoaderManager().getLoader(1) == null) {
				getLoaderManager().initLoader(1, bundle, this);
			} else {
				getLoaderManager().restartLoader(1, bundle, this);
			}
		}
	}

	/**
	 * Uses loader id 2 so the result is appended rather than replacing the list. The model field
	 * may be null here, and the task then queries at coordinates 0,0.
	 */
	public void onLoadMore() {
		currentPage++;
		Bundle bundle = new Bundle();
		bundle.putInt("page", currentPage);
		bundle.putInt("pageSize", pageSize);
		bundle.putSerializable("locationModel", locationModel);
		if (getLoaderManager().getLoader(2) == null) {
			getLoaderManager().initLoader(2, bundle, this);
		} else {
			getLoaderManager().restartLoader(2, bundle, this);
		}
	}
	
	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored in the inherited view field, which onCreateView returns.
		view = inflater.inflate(
				mcResource.getLayoutId("mc_forum_user_friends_fragment"),
				container, false);
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(mcResource.getViewId("mc_forum_lv"));
		adapter = new FriendAdapter(activity, surroundUserInfoList, mHandler,
				asyncTaskLoaderImage, inflater, FLAG_SURROUND_USER_STATUS, 0, 0,
				0, null);
		if(SharedPreferencesDB.getInstance(activity).getLocationFlag(userId)){
			initLocationUtil(activity);
		}else{
			Toast.makeText(activity, mcResource.getString("mc_forum_location_setting_flag"), Toast.LENGTH_LONG).show();
		}
		pullToRefreshListView.setAdapter(adapter);
		
		return view;
	}

	@Override
	protected void initWidgetActions() {
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Frees the bitmaps of any listed refresh image URLs before reloading.
				if (refreshimgUrls != null && !refreshimgUrls.isEmpty()
						&& refreshimgUrls.size() > 0)
					asyncTaskLoaderImage.recycleBitmaps(refreshimgUrls);
				// With no location yet, a pull restarts the lookup instead of loading. The list
				// then reloads from locationResults.
				if (locationModel != null) {
					refresh(locationModel);
				} else {
					
					if(SharedPreferencesDB.getInstance(activity).getLocationFlag(userId)){
						locationUtil.startLocation();
					}
				}
			}
		});
		pullToRefreshListView
				.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {

					@Override
					public void onRefresh() {
						onLoadMore();
					}
				});
		pullToRefreshListView.setScrollListener(onScrollListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// This local list shadows the field. A cached page is shown through onRefreshDone, which
		// stores it in the field.
		List<UserInfoModel> surroundUserInfoList = userService
				.getLocalSurroudUser(userId, currentPage, pageSize);
		if(SharedPreferencesDB.getInstance(activity).getLocationFlag(userId)){
			if (surroundUserInfoList == null) {
				locationUtil.startLocation();
			} else {
				onRefreshDone(surroundUserInfoList);
			}
		}
		return this.view;
	}

	private void updateLocationFail(){
		// isHasFooter makes this run once. Later failures leave the list as it is, and a
		// successful refresh reinstalls the main adapter.
		if (!isHasFooter) {
			isHasFooter = true;
			FriendAdapter failAdapter = new FriendAdapter(activity, surroundUserInfoList,
					mHandler, asyncTaskLoaderImage,
					null, FLAG_SURROUND_USER_STATUS, 0, 0, 0, null);
			pullToRefreshListView.setAdapter(failAdapter);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guarded because locationUtil is only built when the location flag was set.
		if(locationUtil != null)locationUtil.stopLocation();
	}

	/**
	 * Loads one page of nearby users for the given location. radius is never assigned, so 0 is
	 * always sent.
	 */
	public static class RefreshUserSurroundListTask extends BaseAsyncTaskLoader<List<UserInfoModel>> {

		private long userId;

		private LocationModel locationModel;

		private int page = 0;

		private int pageSize = 0;

		private int radius = 0;

		public RefreshUserSurroundListTask(Context context) {
			super(context);
		}

		public RefreshUserSurroundListTask(Context context, long userId,
				LocationModel locationModel, int page, int pageSize) {
			super(context);
			this.userId = userId;
			this.locationModel = locationModel;
			this.page = page;
			this.pageSize = pageSize;
		}

		@Override
		public List<UserInfoModel> loadInBackground() {
			UserService userService = new UserServiceImpl(getContext());
			// A null model falls back to longitude and latitude 0.
			if (locationModel != null) {
				return userService.getSurroudUser(userId,
						locationModel.getLongitude(),
						locationModel.getLatitude(), radius, page, pageSize);
			} else {
				return userService.getSurroudUser(userId, 0, 0, radius, page,
						pageSize);
			}
		}
	}

	@Override
	public Loader<List<UserInfoModel>> onCreateLoader(int id, Bundle bundle) {
		// These keys are the ones written by refresh and onLoadMore.
		int page = bundle.getInt("page");
		int pageSize = bundle.getInt("pageSize");
		LocationModel locationModel = (LocationModel) bundle
				.getSerializable("locationModel");
		return new RefreshUserSurroundListTask(getActivity(), userId,
				locationModel, page, pageSize);
	}

	@Override
	public void onLoadFinished(Loader<List<UserInfoModel>> loader,
			List<UserInfoModel> data) {
		// Id 1 comes from refresh and replaces the list. Any other id, which is 2 from onLoadMore,
		// appends.
		if (loader.getId() == 1) {
			onRefreshDone(data);

		} else {
			onMoreDone(data);
		}
	}

	/**
	 * An error code on the first element marks the whole result as a failure. For example, if page
	 * 2 fails, currentPage drops back to 1, and the next pull-up requests page 2 again.
	 */
	private void onMoreDone(List<UserInfoModel> result) {
		if (result != null) {
			if (result.isEmpty()) {
				pullToRefreshListView.onBottomRefreshComplete(3);
			} else {
				if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
					currentPage--;
					warnMessageByStr(MCForumErrorUtil.convertErrorCode(activity, result
							.get(0).getErrorCode()));
					pullToRefreshListView.onBottomRefreshComplete(0);
				} else {
					// Builds a new list from the old and new items instead of adding in place. For
					// example, 20 shown plus 20 loaded gives 40. The field is replaced only after
					// the adapter has the list.
					List<UserInfoModel> tempList = new ArrayList<UserInfoModel>();
					tempList.addAll(surroundUserInfoList);
					tempList.addAll(result);
					adapter.setUserInfoList(tempList);

					adapter.notifyDataSetInvalidated();
					adapter.notifyDataSetChanged();
					// The first element's getHasNext() equal to 1 selects bottom state 0, the
					// state also set after an error. Otherwise it selects 3, the state set for
					// empty or null results.
					if (result.get(0).getHasNext() == 1) {
						pullToRefreshListView.onBottomRefreshComplete(0);
					} else {
						pullToRefreshListView.onBottomRefreshComplete(3);
					}
					surroundUserInfoList = tempList;
				}
			}
		} else {
			// A null page also rolls back the counter so the same page is retried.
			currentPage--;
			pullToRefreshListView.onBottomRefreshComplete(3);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<UserInfoModel>> loader) {
		// Resets the loader itself when the manager discards it.
		loader.reset();
	}

	/**
	 * Also called with the locally cached page from onCreateView, not only with loader results.
	 */
	private void onRefreshDone(List<UserInfoModel> result) {
		pullToRefreshListView.onRefreshComplete();
		if (result != null) {
			if (!result.isEmpty()) {
				if (StringUtil.isEmpty(result.get(0).getErrorCode())) {
					// Reinstalling the main adapter replaces the failure adapter if
					// updateLocationFail had swapped it in.
					pullToRefreshListView.setAdapter(adapter);
					adapter.setUserInfoList(result);

					adapter.notifyDataSetInvalidated();
					adapter.notifyDataSetChanged();
					pullToRefreshListView.onRefreshComplete();
					if (result.get(0).getHasNext() == 1) {
						pullToRefreshListView.onBottomRefreshComplete(0);
					} else {
						pullToRefreshListView.onBottomRefreshComplete(3);
					}
					surroundUserInfoList = result;
				} else {
					// On a server error code the shown list and surroundUserInfoList stay
					// unchanged, and only a toast reports the error.
					Toast.makeText(
							activity,
							MCForumErrorUtil.convertErrorCode(activity, result.get(0)
									.getErrorCode()), Toast.LENGTH_SHORT).show();
					pullToRefreshListView.onBottomRefreshComplete(3);
				}
			} else {
				pullToRefreshListView.onBottomRefreshComplete(3);
			}
		} else {
			// A null result shows the no-follow message, unlike the empty-list case just above,
			// which shows nothing.
			pullToRefreshListView.onBottomRefreshComplete(3);
			Toast.makeText(activity, getString(mcResource.getStringId("mc_forum_no_follow_user")),
					Toast.LENGTH_LONG).show();
		}
	}

}
