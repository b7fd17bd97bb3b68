/*
 * Search screen: the user types a keyword and picks a channel, and results load page by page into
 * a pull-to-refresh list. search() and a channel change ask the list to refresh, and its refresh
 * listener starts a page-1 SearchTask; a pull at the bottom starts a task for currentPage + 1.
 * keyword, searchMode and currentPage are the shared state. Each task copies the mode and keyword
 * when it starts, and only a page that returned results advances currentPage.
 */
package com.brasanix.plaza.android.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;
import com.brasanix.plaza.android.service.SearchService;
import com.brasanix.plaza.android.service.impl.SearchServiceImpl;
import com.brasanix.plaza.android.service.model.SearchModel;
import com.brasanix.plaza.android.ui.activity.delegate.PlazaConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The plaza search, opened by PlazaOldActivity with the plaza's intent model. The search types of
 * the model are the channels offered; with one type the channel picker stays hidden. A tapped
 * result goes to the plaza delegate.
 */
public class PlazaSearchActivity extends BaseFragmentActivity {

	private IntentPlazaModel intentPlazaModel;

	private SearchService searchService;

	private Handler mHandler;

	private AsyncTaskLoaderImage asyncTaskLoaderImage;

	private Button backBtn;
	private EditText keywordEdit;
	private Button searchBtn;
	private RelativeLayout channelBox;
	private TextView channelText;
	private PullToRefreshListView searchListView;

	private SearchAdapter searchAdapter;

	/**
	 * Replaced, never changed in place. Page 1 swaps in the task's result and later pages build a
	 * new combined list, so the adapter always reads a whole list.
	 */
	private List<SearchModel> searchModels;

	/** names of the channels, indexed by search type */
	private String[] channelNames;

	private int[] searchTypes;

	/** the search type (search mode) used now */
	private int searchMode;

	/** the keyword of the last search; paging and pulling repeat it */
	private String keyword;

	/**
	 * The last page that returned results. It stays put when a page comes back empty, so the next
	 * bottom pull asks for the same page again.
	 */
	private int currentPage = 1;

	/**
	 * Two separate fields, so that a new pull-down can cancel both kinds of pending task.
	 */
	private SearchTask refreshTask;

	private SearchTask moreTask;

	@Override
	protected void initData() {
		intentPlazaModel = (IntentPlazaModel) getIntent().getSerializableExtra(
				PlazaOldActivity.INTENT_PLAZA_MODEL);
		searchTypes = intentPlazaModel.getSearchTypes();
		// At least one search type is required, and the first one is the starting mode.
		searchMode = searchTypes[0];
		searchService = new SearchServiceImpl(this);
		mHandler = new Handler();
		asyncTaskLoaderImage = AsyncTaskLoaderImage.getInstance(getApplicationContext(),
				this.toString());
		searchModels = new ArrayList<SearchModel>();
		// Found by name in this app's package, like the other MCResource lookups.
		channelNames = getResources().getStringArray(
				getResources().getIdentifier("mc_plaza_search_channel", "array", getPackageName()));
	}

	@Override
	protected void initViews() {
		// requestWindowFeature must precede setContentView, because features cannot be requested
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(adResource.getLayoutId("mc_plaza_search_activity"));

		backBtn = (Button) findViewById(adResource.getViewId("back_btn"));
		keywordEdit = (EditText) findViewById(adResource.getViewId("key_word_edit"));
		searchBtn = (Button) findViewById(adResource.getViewId("search_btn"));
		channelBox = (RelativeLayout) findViewById(adResource.getViewId("mc_plaza_channel_layout"));
		channelText = (TextView) findViewById(adResource.getViewId("channel_text"));
		searchListView = (PullToRefreshListView) findViewById(adResource
				.getViewId("pull_refresh_list"));

		// as on the plaza screen: one search type leaves nothing to pick
		if (searchTypes.length == 1) {
			channelBox.setVisibility(View.GONE);
		}
		channelText.setText(channelNames[searchMode]);

		searchAdapter = new SearchAdapter(LayoutInflater.from(this));
		searchListView.setAdapter(searchAdapter);
	}

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});

		keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search. Returning false lets other
				// actions keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});

		channelBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChannelDialog();
			}
		});

		searchListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// a pull before the first search has nothing to repeat
				if (StringUtil.isEmpty(keyword)) {
					searchListView.onRefreshComplete();
					return;
				}
				// A new page 1 cancels any pending page, so an older reply cannot overwrite the
				// fresh list or append to it.
				if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
					refreshTask.cancel(true);
				}
				if (moreTask != null && moreTask.getStatus() != AsyncTask.Status.FINISHED) {
					moreTask.cancel(true);
				}
				// The list starts over at page 1; currentPage moves only when results arrive.
				refreshTask = new SearchTask(1);
				refreshTask.execute();
			}
		});

		searchListView
				.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {

					@Override
					public void onRefresh() {
						// Asks for the page after the last one that returned results. The task
						// captures the keyword and mode in use when it starts.
						moreTask = new SearchTask(currentPage + 1);
						moreTask.execute();
					}
				});

		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				// Anything that is not a SearchModel is ignored, and nothing happens when the app
				// has set no delegate.
				if (item instanceof SearchModel
						&& PlazaConfig.getInstance().getPlazaDelegate() != null) {
					PlazaConfig.getInstance().getPlazaDelegate()
							.onSearchItemClick(PlazaSearchActivity.this, (SearchModel) item);
				}
			}
		});
	}

	/**
	 * Searches the keyword typed, from the first page.
	 */
	private void search() {
		// The trimmed text is stored as keyword, so later pages and pulls search exactly what was
		// checked.
		String text = keywordEdit.getText().toString().trim();
		if (StringUtil.isEmpty(text)) {
			warById("mc_plaza_search_keyword");
			return;
		}
		// keyword is set before the list is asked to refresh, because the refresh listener reads
		// it.
		keyword = text;
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
		searchListView.onRefresh(true);
	}

	/**
	 * Lists the channels of the search types; picking another one searches the keyword again in
	 * it.
	 */
	private void showChannelDialog() {
		// Titles follow the order of searchTypes, so the dialog's which index maps back through
		// searchTypes to a mode. For example, types {2, 0} list channelNames[2] first.
		String[] items = new String[searchTypes.length];
		for (int i = 0; i < searchTypes.length; i++) {
			items[i] = channelNames[searchTypes[i]];
		}
		new AlertDialog.Builder(this)
				.setTitle(adResource.getStringId("mc_plaza_search_category_title"))
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Picking the current channel does nothing. A new channel searches again
						// only if a keyword has already been searched.
						if (searchMode != searchTypes[which]) {
							searchMode = searchTypes[which];
							channelText.setText(channelNames[searchMode]);
							if (!StringUtil.isEmpty(keyword)) {
								searchListView.onRefresh(true);
							}
						}
					}
				}).show();
	}

	/**
	 * Loads one page of results: page 1 replaces the list, a later page is added to it.
	 */
	private class SearchTask extends AsyncTask<Void, Void, List<SearchModel>> {

		private int page;

		private int mode;

		private String word;

		public SearchTask(int page) {
			this.page = page;
		}

		@Override
		protected void onPreExecute() {
			// Captured on the UI thread at the start, so a channel change or a new keyword during
			// the request does not alter what this task asks for.
			mode = searchMode;
			word = keyword;
		}

		@Override
		protected List<SearchModel> doInBackground(Void... params) {
			// The fixed 0, 1 and 0 are the baike type, isPost and isPicture arguments of
			// getSearchList.
			return searchService.getSearchList(mode, word, intentPlazaModel.getUserId(), 0, page,
					intentPlazaModel.getForumKey(), 1, 0);
		}

		@Override
		protected void onPostExecute(List<SearchModel> result) {
			// Page 1 ends the pull-down state and replaces the list even when empty, which clears
			// old results, and it tells the user that nothing matched.
			if (page == 1) {
				searchListView.onRefreshComplete();
				searchModels = result;
				searchAdapter.notifyDataSetChanged();
				if (result.isEmpty()) {
					warById("mc_plaza_search_no_search_data");
				}
			} else if (!result.isEmpty()) {
				// A new list is built instead of adding to searchModels, because that list may be
				// the result list of an earlier task.
				List<SearchModel> list = new ArrayList<SearchModel>();
				list.addAll(searchModels);
				list.addAll(result);
				searchModels = list;
				searchAdapter.notifyDataSetChanged();
			}
			if (!result.isEmpty()) {
				currentPage = page;
			}
			// Only the first result's hasNext is checked, since every result of a page carries the
			// page's value. An empty page also ends loading more: the state is 0 when more pages
			// follow and 3 otherwise.
			if (!result.isEmpty() && result.get(0).getHasNext() == 1) {
				searchListView.onBottomRefreshComplete(0);
			} else {
				searchListView.onBottomRefreshComplete(3);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) keeps onPostExecute from running once the screen is gone; a task that has
		// already finished ignores it.
		if (refreshTask != null) {
			refreshTask.cancel(true);
		}
		if (moreTask != null) {
			moreTask.cancel(true);
		}
	}

	/**
	 * A result row: title, summary and, when the result has one, its picture.
	 */
	private class SearchAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public SearchAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			// Reads the field on every call, so replacing searchModels and then calling
			// notifyDataSetChanged is enough to update the list.
			return searchModels.size();
		}

		@Override
		public Object getItem(int position) {
			return searchModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The topic id becomes the row id that click callbacks report.
			return searchModels.get(position).getTopicId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						adResource.getLayoutId("mc_plaza_search_list_fragment_item"), parent, false);
			}
			SearchModel model = searchModels.get(position);
			TextView titleText = (TextView) convertView.findViewById(adResource
					.getViewId("search_title"));
			TextView describeText = (TextView) convertView.findViewById(adResource
					.getViewId("describe_text"));
			final ImageView thumbImg = (ImageView) convertView.findViewById(adResource
					.getViewId("thumb_img"));
			titleText.setText(model.getTitle());
			describeText.setText(model.getSummary());

			final String picPath = model.getPicPath();
			// the tag says which picture the (possibly reused) row waits for
			thumbImg.setTag(picPath);
			// Cleared first, so a reused row does not show the previous result's picture while the
			// new one loads.
			thumbImg.setImageBitmap(null);
			if (StringUtil.isEmpty(picPath)) {
				thumbImg.setVisibility(View.GONE);
			} else {
				thumbImg.setVisibility(View.VISIBLE);
				asyncTaskLoaderImage.loadAsync(picPath,
						new AsyncTaskLoaderImage.BitmapImageCallback() {

							@Override
							public void onImageLoaded(final Bitmap image, String url) {
								// Posted through mHandler, which was created in initData on the UI
								// thread, so the ImageView is only touched there.
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										// The tag comparison drops a picture for a row that has
										// since been rebound to another result.
										if (image != null && !image.isRecycled()
												&& picPath.equals(thumbImg.getTag())) {
											thumbImg.setImageBitmap(image);
										}
									}
								});
							}
						});
			}
			return convertView;
		}
	}
}
