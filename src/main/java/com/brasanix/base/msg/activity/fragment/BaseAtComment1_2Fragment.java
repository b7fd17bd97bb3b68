package com.brasanix.base.msg.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brasanix.ad.android.ui.widget.manager.AdManager;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.msg.activity.fragment.adapter.BaseAtComment1_2FragmentAdapter;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 作为@回复的父fragment.
 * 拉动获取相应列表.
 * As the @ reply parent fragment.
 * Pull to get the appropriate list.
 */
public abstract class BaseAtComment1_2Fragment extends BaseFragment implements MCConstant {

	private PullToRefreshListView mPullRefreshListView;
	private BaseAtComment1_2FragmentAdapter adapter;

	protected PostsService postsService;

	protected long userId = 0;

	protected int page = 1;
	protected int pageSize = 20;
	private RefreshTask refreshTask;
	private GetMoreTask moreTask;
	protected int adTopPosition = 0;
	protected int adBottomPosition = 0;

	private List<PostsNoticeModel> noticeList;

	private List<String> refreshimgUrls;

	protected String replyIds;

	/**
	 * @description 数据的初始化.
	 * Data initialization.
	 */
	@Override
	protected void initData() {
		super.initData();

		postsService = new PostsServiceImpl(activity);
		UserServiceImpl userServiceImpl = new UserServiceImpl(activity);
		userId = userServiceImpl.getLoginUserId();

		noticeList = new ArrayList<PostsNoticeModel>();
	}

	/**
	 * @description 视图的初始化 listview的拉动加载和相应监听事件.
	 * The initialization view listview pull loading and the corresponding listening event.
	 */
	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(mcResource.getLayoutId("mc_forum_message_base_at_comment1_2_fragment"), null);
		//找到pullrelistview显示在界面上
		//The pullrelistview find displays on the interface
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(mcResource.getViewId("mc_forum_lv"));
		//继承base中的adapter
		//inherit base the adapter
		adapter = new BaseAtComment1_2FragmentAdapter(activity, noticeList, mHandler, inflater, pageSize, adTopPosition,
				adBottomPosition, this, moduleModel);
		
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.onRefresh(true);

		onRefreshs();

		return view;
	}

	/**
	 *  @description listview的刷新和底部加载更多的监听事件.
	 * The monitoring of the listview refresh and bottom more events.
	 */
	@Override
	protected void initWidgetActions() {
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				onRefreshs();
			}
		});

		mPullRefreshListView.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {

			@Override
			public void onRefresh() {
				onLoadMore();
			}

		});
	}

	/**
	 * @description 销毁时取消任务并回收广告.
	 * Cancel the tasks and recycle ads on destroy.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (refreshTask != null) {
			refreshTask.cancel(true);
		}
		if (moreTask != null) {
			moreTask.cancel(true);
		}
		AdManager.getInstance().recyclAdByTag("tag");
	}

	/**
	 * @description 刷新获取数据.
	 * Flash data acquisition.
	 */
	public void onRefreshs() {
		page = 1;
		if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
			refreshTask.cancel(true);
		}
		// A load-more still running is dropped too, so its page is not added to the new first page.
		if (moreTask != null && moreTask.getStatus() != AsyncTask.Status.FINISHED) {
			moreTask.cancel(true);
		}
		refreshTask = new RefreshTask();
		refreshTask.execute(Long.valueOf(page), Long.valueOf(pageSize));

	}

	/**
	 * @description 上拉加载更多.
	 * Pull up to load more.
	 */
	public void onLoadMore() {
		page += 1;
		if (moreTask != null && moreTask.getStatus() != AsyncTask.Status.FINISHED && !moreTask.isCancelled()) {
			moreTask.cancel(true);
			// The cancelled page was never shown, so it is asked for again (one that a refresh
			// cancelled is left alone: the refresh starts the pages again).
			page -= 1;
		}
		moreTask = new GetMoreTask();
		moreTask.execute(Long.valueOf(page), Long.valueOf(pageSize));
	}

	/**
	 * @description 刷新获取数据的异步.
	 * Flash asynchronous data acquisition.
	 */
	private class RefreshTask extends AsyncTask<Long, Void, List<PostsNoticeModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<PostsNoticeModel> doInBackground(Long... params) {
			List<PostsNoticeModel> postsNoticeList = getPostsNoticeList(params[0].intValue());
			return postsNoticeList;
		}

		@Override
		protected void onPostExecute(List<PostsNoticeModel> result) {
			mPullRefreshListView.onRefreshComplete();

			if (result != null) {
				if (result.isEmpty()) {
					adapter.setNoticeList(result);
					adapter.notifyDataSetInvalidated();
					adapter.notifyDataSetChanged();
					mPullRefreshListView.onBottomRefreshComplete(3);
				} else {

					if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
						Toast.makeText(
								activity,
								MCForumErrorUtil.convertErrorCode(activity, result.get(0).getErrorCode()),
								Toast.LENGTH_SHORT).show();
						mPullRefreshListView.onBottomRefreshComplete(0);
					} else {
						changeCount();

						AdManager.getInstance().recyclAdByTag("tag");
						adapter.setNoticeList(result);
						adapter.notifyDataSetInvalidated();
						adapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
						if (result.get(0).isHasNext()) {
							mPullRefreshListView.onBottomRefreshComplete(0);
						} else {
							mPullRefreshListView.onBottomRefreshComplete(3);
						}

						noticeList = result;
					}
				}
			} else {
				mPullRefreshListView.onBottomRefreshComplete(3);
				Toast.makeText(activity, getString(mcResource.getStringId("mc_forum_warn_no_such_data")),
						Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * @description 更多加载数据的异步.
	 * More load data asynchronous.
	 */
	private class GetMoreTask extends AsyncTask<Long, Void, List<PostsNoticeModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<PostsNoticeModel> doInBackground(Long... params) {
			List<PostsNoticeModel> postsNoticeList = getPostsNoticeList(params[0].intValue());
			return postsNoticeList;
		}

		@Override
		protected void onPostExecute(List<PostsNoticeModel> result) {
			mPullRefreshListView.onRefreshComplete();
			if (result != null && result.size() > 0) {
				if (!StringUtil.isEmpty(result.get(0).getErrorCode())) { 
		
					page -= 1;
					mPullRefreshListView.onBottomRefreshComplete(3);
					Toast.makeText(
							activity,
							MCForumErrorUtil.convertErrorCode(activity, result.get(0).getErrorCode()),
							Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onBottomRefreshComplete(0);
				} else { 

					List<PostsNoticeModel> tempList = new ArrayList<PostsNoticeModel>();
					tempList.addAll(noticeList);
					tempList.addAll(result);
					AdManager.getInstance().recyclAdByTag("tag");
					adapter.setNoticeList(tempList);
					adapter.notifyDataSetInvalidated();
					adapter.notifyDataSetChanged();

					noticeList = tempList;

					if (result.get(0).isHasNext()) {
						mPullRefreshListView.onBottomRefreshComplete(0);
					} else {
						mPullRefreshListView.onBottomRefreshComplete(3);
					}
				}
			} else {
				mPullRefreshListView.onBottomRefreshComplete(3);
			}
		}

	}

	/**
	 * @description 获取消息列表.
	 * Get the notice list: the page that the task was started with.
	 */
	protected abstract List<PostsNoticeModel> getPostsNoticeList(int page);

	/**
	 * @description 当前记录的消息个数清零.
	 * Reset the current message count to zero.
	 */
	protected abstract void changeCount();

}
