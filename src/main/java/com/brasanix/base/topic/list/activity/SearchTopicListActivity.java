/*
 * Runs a forum topic search for a keyword, optionally limited to one board, and shows the results
 * in a pull-to-refresh list that loads one page at a time. The search button, the Enter key,
 * tapping the title and pulling down all lead to onRefreshs, which reloads page 1 and replaces the
 * list. Pulling up at the bottom calls onLoadMore, which fetches the next page and appends it.
 * Both background tasks share currentPage, keywordStr and topicList: a refresh resets the page to
 * 1, and a load-more advances it and rolls it back when the request fails.
 */
package com.brasanix.base.topic.list.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.ad.android.ui.widget.manager.AdManager;
import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.utils.MCForumSearchUtil;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView.OnBottomRefreshListener;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView.OnRefreshListener;
import com.brasanix.base.topic.list.activity.fragment.adapter.BaseTopicListFragmentAdapter;
import com.brasanix.base.topic.list.activity.fragment.adapter.TopicList1FragmentAdapter;
import com.brasanix.base.topic.list.activity.fragment.adapter.TopicList2FragmentAdapter;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchTopicListActivity extends BaseFragmentActivity implements MCConstant{
	private final String TAG = "SearchTopicListActivity";
	private Button backBtn;
	private TextView keywordBtn;
	private EditText searchEdit;
	private Button searchBtn;
	private PullToRefreshListView pullToRefreshListView;
	private BaseTopicListFragmentAdapter adapter;
	
	private PostsService postsService;
	/**
	 * One-based page number sent with each search request; GetMoreTopicInfoAsyncTask raises it
	 * before its request and lowers it again on an error or a null result.
	 */
	private int currentPage = 1;
	private long userId = 0l;
	private int pageSize = 10;
	
	/**
	 * Static, so every instance of this activity shares one keyword; initData overwrites it from
	 * the intent, and searchClick overwrites it from the edit box.
	 */
	private static String keywordStr;
	/**
	 * Holds 0 when the intent has no "boardId" extra; any positive value selects the
	 * board-specific hint in initViews.
	 */
	private long boardIdSearch;
	private String boardNameStr;

	
	/**
	 * Rows currently bound to the adapter; a load-more builds a fresh list from these plus the new
	 * page instead of editing this one in place.
	 */
	private List<TopicModel> topicList;
	/**
	 * Image URLs whose bitmaps are recycled at the start of each refresh when the list is
	 * non-empty.
	 */
	private List<String> refreshimgUrls;
	/**
	 * A value of 0 means the position has not yet been read from the string resource in initViews.
	 */
	private int adTopPostion = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the refresh header without firing the OnRefreshListener, then starts the first
		// search directly, so the first page is requested once rather than twice.
		pullToRefreshListView.onRefreshWithOutListener();
		onRefreshs();
		
	}
	
	@Override
	protected void initData() {
		// Sent with every search request made by both background tasks.
		userId = new UserServiceImpl(this).getLoginUserId();
		
		boardIdSearch = getIntent().getLongExtra("boardId", 0);
		boardNameStr = getIntent().getStringExtra("boardName");
		keywordStr = getIntent().getStringExtra("keyword");
		postsService = new PostsServiceImpl(this);
		
		topicList = new ArrayList<TopicModel>();
		refreshimgUrls = new ArrayList<String>();
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_search_topic_list_activity"));
		backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
		keywordBtn = (TextView) findViewById(resource.getViewId("mc_forum_keyword_btn"));
		searchBtn = (Button) findViewById(resource.getViewId("mc_forum_search_btn"));
		searchEdit = (EditText) findViewById(resource.getViewId("mc_forum_search_edit"));
		pullToRefreshListView = (PullToRefreshListView) findViewById(resource.getViewId("mc_forum_lv"));
		
		moduleModel = ForumApplication.getInstance().getModuleByType(2);
		if(adTopPostion == 0) {
			// Parses the string resource as a decimal integer; a non-numeric resource would throw
			// NumberFormatException here.
			adTopPostion = new Integer(getResources().getString(resource.getStringId("mc_forum_search_topic_position"))).intValue();
		}
		// List style 2 selects the second adapter; style 1 and any other value fall back to the
		// first adapter.
		switch(moduleModel.getListStyle()) {
		case 1:
			adapter = new TopicList1FragmentAdapter(this, topicList, boardNameStr, mHandler, pageSize,
					asyncTaskLoaderImage, adTopPostion, 0, 0, moduleModel);
			break;
		case 2:
			adapter = new TopicList2FragmentAdapter(this, topicList, boardNameStr, mHandler, pageSize,
					asyncTaskLoaderImage, adTopPostion, 0, 0, moduleModel);
			break;
		default:
			adapter = new TopicList1FragmentAdapter(this, topicList, boardNameStr, mHandler, pageSize,
					asyncTaskLoaderImage, adTopPostion, 0, 0, moduleModel);
			break;
		}
		pullToRefreshListView.setAdapter(adapter);
		// 初始化输入框
		if (!"".equals(boardNameStr) && boardNameStr != null) {
			keywordBtn.setText(boardNameStr);
		} else {
			// 搜索
			keywordBtn.setText(resource.getStringId("mc_forum_search_title"));
		}
		if (boardIdSearch > 0) {
			searchEdit.setHint(resource.getStringId("mc_forum_search_division_board"));
		} else {
			searchEdit.setHint(resource.getStringId("mc_forum_search_keywords"));
		}
		// Pre-fills the keyword from the intent and places the cursor after its last character.
		searchEdit.setText(keywordStr);
		Editable ea = searchEdit.getText();
		Selection.setSelection(ea, ea.length());
	}

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
		// Re-runs the search with the stored keyword without reading the edit box, so unsubmitted
		// edits are ignored.
		keywordBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onRefreshs();
			}
		});
		
		searchBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				searchClick();
			}
		});
		searchEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Editable ea = searchEdit.getText();
				Selection.setSelection(ea, ea.length());
			}
		});
		
		searchEdit.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				// Only the key-down half of Enter starts a search; the matching key-up just breaks
				// out of the switch.
				case KeyEvent.KEYCODE_ENTER:
					if (event.getAction() != KeyEvent.ACTION_DOWN) {
						break;
					}
					searchEdit.setFocusable(false);
					searchEdit.setFocusableInTouchMode(true);
					hideSoftKeyboard();
					searchClick();
					break;
				}
				// Restores focusability after every key, including the Enter handled above;
				// returning false leaves the event unconsumed so the EditText still processes it.
				searchEdit.setFocusable(true);
				return false;
			}
		});
		
        pullToRefreshListView.setOnRefreshListener(new OnRefreshListener() {
            public void onRefresh() {
            	onRefreshs();
            }
        });
        pullToRefreshListView.setOnBottomRefreshListener(new OnBottomRefreshListener() {
			@Override
			public void onRefresh() {
				onLoadMore();
			}
        });
	}
	
	public void searchClick() {
    	String searchEditStr = searchEdit.getText().toString();
    	// Only an exactly empty string is rejected; a keyword made only of spaces is still
    	// searched.
    	if ("".equals(searchEditStr)) {
    		Toast.makeText(this, resource.getStringId("mc_forum_no_keywords"), Toast.LENGTH_SHORT).show();
    	} else {
    		// Clears the shown results before the request so rows from the previous keyword
    		// disappear at once.
    		topicList = new ArrayList<TopicModel>();
        	adapter.setTopicList(topicList);
        	adapter.notifyDataSetInvalidated();
        	adapter.notifyDataSetChanged();
        	
    		// The keyword is stored only after it passes the check, so later load-more requests
    		// keep using the last accepted keyword.
    		keywordStr = searchEditStr;
    		pullToRefreshListView.onRefreshWithOutListener();
        	onRefreshs();
    	}
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		keywordBtn.setEnabled(true);
	}
	
	/*
	 * 加载刷新
	 */
	public void onRefreshs() {
		new RefreshTopicInfoAsyncTask().execute(pageSize);
	}
	
	/*
	 * 加载更多
	 */
	public void onLoadMore() {
		new GetMoreTopicInfoAsyncTask().execute(pageSize);
	}
	
	private class GetMoreTopicInfoAsyncTask extends AsyncTask<Object, Void, List<TopicModel>> {

		@Override
		protected void onPreExecute() {
			// Advances the page before doInBackground reads it, for example from 1 to 2 for the
			// second page.
			currentPage++;
		}

		@Override
		protected List<TopicModel> doInBackground(Object... params) {
			int pageSize = (Integer) params[0];
			List<TopicModel> topicList = postsService.searchTopicList(userId, boardIdSearch, keywordStr,
					currentPage, pageSize);
			return topicList;
		}

		@Override
		protected void onPostExecute(List<TopicModel> topicModelList) {
			if (topicModelList != null) {
				// An empty page sets bottom state 3, as when all results are loaded, and keeps the
				// advanced page number.
				if (topicModelList.isEmpty()) {
					pullToRefreshListView.onBottomRefreshComplete(3);
				} else if(!StringUtil.isEmpty(topicModelList.get(0).getErrorCode())) {
					currentPage--;
					Toast.makeText(SearchTopicListActivity.this,
						MCForumErrorUtil.convertErrorCode(SearchTopicListActivity.this, topicModelList.get(0).getErrorCode()), Toast.LENGTH_SHORT).show();
					pullToRefreshListView.onBottomRefreshComplete(0);
				} else {
					// Example: with 10 rows shown and 10 new rows, the new list holds 20; a
					// totalNum of 25 gives bottom state 0 because more rows exist, and a totalNum
					// of 20 gives state 3.
					List<TopicModel> tempList = new ArrayList<TopicModel>();
					tempList.addAll(topicList);
					tempList.addAll(topicModelList);
					// Recycles the ads tagged with this activity's TAG before the adapter is
					// rebound to the longer list.
					AdManager.getInstance().recyclAdByTag(TAG);
					adapter.setTopicList(tempList);
					adapter.notifyDataSetInvalidated();
					adapter.notifyDataSetChanged();
					if (topicModelList.get(0).getTotalNum() > tempList.size()) {
						pullToRefreshListView.onBottomRefreshComplete(0);
					} else {
						pullToRefreshListView.onBottomRefreshComplete(3);
					}
					// Assigned last, so the next load-more appends to the list the adapter now
					// shows.
					topicList = tempList;
				}
			} else {
				currentPage--;
			}
		}

	}
	
	
	private class RefreshTopicInfoAsyncTask extends AsyncTask<Object, Void, List<TopicModel>> {

		@Override
		protected void onPreExecute() {
			// Every refresh restarts from page 1 and scrolls the list back to the top, whatever
			// pages were loaded before.
			currentPage = 1;
			pullToRefreshListView.setSelection(0);
			if(refreshimgUrls != null && !refreshimgUrls.isEmpty() && refreshimgUrls.size() > 0) {
				asyncTaskLoaderImage.recycleBitmaps(refreshimgUrls);
			}
		}

		@Override
		protected List<TopicModel> doInBackground(Object... params) {
			int pageSize = (Integer) params[0];
			List<TopicModel> topicList = postsService.searchTopicList(userId, boardIdSearch, keywordStr,
					currentPage, pageSize);
			return topicList;
		}

		@Override
		protected void onPostExecute(List<TopicModel> topicModelList) {
			// Ends the header animation first, whatever the result turns out to be.
			pullToRefreshListView.onRefreshComplete();
			if (topicModelList != null) {
				if (topicModelList.isEmpty()) {
					// An empty result shows a warning and still records the search through
					// monitorSearchAction; an error response does not record it.
					warnMessageById("mc_forum_no_search_topic");
					MCForumSearchUtil.monitorSearchAction();
					pullToRefreshListView.onBottomRefreshComplete(3);
				} else if(!StringUtil.isEmpty(topicModelList.get(0).getErrorCode())){
					Toast.makeText(SearchTopicListActivity.this,
						MCForumErrorUtil.convertErrorCode(SearchTopicListActivity.this, topicModelList.get(0).getErrorCode()), Toast.LENGTH_SHORT).show();
					pullToRefreshListView.onBottomRefreshComplete(3);
				} else {
					MCForumSearchUtil.monitorSearchAction();
					adapter.setTopicList(topicModelList);
					AdManager.getInstance().recyclAdByTag(TAG);
					adapter.notifyDataSetInvalidated();
					adapter.notifyDataSetChanged();
					// Example: 10 rows returned with a totalNum of 37 leaves bottom state 0, so
					// pulling up loads page 2; a totalNum of 10 or less sets state 3.
					if (topicModelList.get(0).getTotalNum() > topicModelList.size()) {
						pullToRefreshListView.onBottomRefreshComplete(0);
					} else {
						pullToRefreshListView.onBottomRefreshComplete(3);
					}
					topicList = topicModelList;
				}
			} else {
				// A null result gets the same warning and bottom state as an empty one, but the
				// search is not recorded.
				warnMessageById("mc_forum_no_search_topic");
				pullToRefreshListView.onBottomRefreshComplete(3);
			}
		}

	}
}
