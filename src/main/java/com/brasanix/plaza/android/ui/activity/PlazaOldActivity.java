/*
 * Shows plaza app entries as pages of a ViewPager, loading them first from a local store and, when
 * none is stored, from the network. When a stored list exists it is shown at once and a second
 * task fetches a fresh list from the network. initViews relies on the list and intent model set by
 * initData, and it starts the load. Both tasks rebuild one shared list that the adapter displays:
 * app models carried in the intent come first, then loaded ones. Search, personal, settings,
 * about, back and some app clicks go to the delegate from PlazaConfig when one is set.
 */
package com.brasanix.plaza.android.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.brasanix.ad.android.model.AdIntentModel;
import com.brasanix.ad.android.ui.activity.WebViewActivity;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.plaza.android.api.constant.PlazaApiConstant;
import com.brasanix.plaza.android.service.PlazaService;
import com.brasanix.plaza.android.service.impl.PlazaServiceImpl;
import com.brasanix.plaza.android.service.model.PlazaAppModel;
import com.brasanix.plaza.android.ui.activity.adapter.PlazaViewPagerAdapter;
import com.brasanix.plaza.android.ui.activity.delegate.PlazaConfig;
import com.brasanix.plaza.android.ui.activity.fragment.PlazaFragment;

import java.util.ArrayList;
import java.util.List;

public class PlazaOldActivity extends BaseFragmentActivity implements
		PlazaFragment.PlazaFragmentListener, DialogInterface.OnDismissListener, PlazaApiConstant {

	private String TAG = "PlazaOldActivity";

	private ViewPager viewPager;

	private RelativeLayout channelBox;
	private RelativeLayout baseSearchBox;
	private View beforeView;
	private RelativeLayout loadingBox;

	private RelativeLayout personalBox;
	private RelativeLayout setBox;
	private RelativeLayout aboutBox;

	private Button personalBtn;
	private Button setBtn;
	private Button aboutBtn;

	/**
	 * Holds only the task started by getDataTask; the GetNetDataUpdateLocal refresh is not stored
	 * here, so cancelTask does not reach it.
	 */
	private AsyncTask<Void, Void, List<PlazaAppModel>> currentTask;
	private IntentPlazaModel intentPlazaModel;

	private PlazaViewPagerAdapter viewPagerAdapter;
	private PlazaService plazaService;
	/**
	 * Shared with the adapter; both tasks refill it as the intent's app models followed by the
	 * loaded ones.
	 */
	private List<PlazaAppModel> plazaAppModels;

	public static final String USER_ID = "userId";
	public static final String APP_KEY = "appKey";

	public static final String INTENT_PLAZA_MODEL = "plazaIntentModel";
	public static final String SEARCH_TYPES = "searchTypes";

	@Override
	protected void initData() {
		plazaAppModels = new ArrayList<PlazaAppModel>();
		plazaService = new PlazaServiceImpl(this);
		// Is null when the extra is absent; initViews then hides the search bar.
		intentPlazaModel = (IntentPlazaModel) getIntent().getSerializableExtra(
				INTENT_PLAZA_MODEL);

	}

	@Override
	protected void initViews() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(adResource.getLayoutId("mc_plaza_old_activity"));

		viewPager = (ViewPager) findViewById(adResource.getViewId("view_pager"));
		viewPagerAdapter = new PlazaViewPagerAdapter(
				getSupportFragmentManager(), plazaAppModels);
		viewPager.setAdapter(viewPagerAdapter);
		// setPageMargin takes pixels, so this gap does not scale with screen density.
		viewPager.setPageMargin(20);

		EditText keywordEditView = (EditText) findViewById(adResource
				.getViewId("key_word_edit"));
		// The keyword field cannot take focus, so no typing happens here; the search screen is
		// opened through beforeView's click handler instead.
		keywordEditView.setFocusable(false);
		channelBox = (RelativeLayout) findViewById(adResource
				.getViewId("mc_plaza_channel_layout"));
		beforeView = findViewById(adResource.getViewId("mc_plaza_before_view"));
		loadingBox = (RelativeLayout) findViewById(adResource
				.getViewId("loading_layout"));
		baseSearchBox = (RelativeLayout) findViewById(adResource
				.getViewId("base_search_layout"));

		personalBox = (RelativeLayout) findViewById(adResource
				.getViewId("personal_layout"));
		setBox = (RelativeLayout) findViewById(adResource
				.getViewId("set_layout"));
		aboutBox = (RelativeLayout) findViewById(adResource
				.getViewId("about_layout"));

		personalBtn = (Button) findViewById(adResource.getViewId("personal_btn"));
		setBtn = (Button) findViewById(adResource.getViewId("set_btn"));
		aboutBtn = (Button) findViewById(adResource.getViewId("about_btn"));

		// No search types, or an empty array, hides the whole search bar; exactly one type hides
		// only the channel selector; two or more leave both shown.
		if (intentPlazaModel != null) {
			if (intentPlazaModel.getSearchTypes() == null
					|| intentPlazaModel.getSearchTypes().length == 0) {
				baseSearchBox.setVisibility(View.GONE);
			} else if (intentPlazaModel.getSearchTypes().length == 1) {
				channelBox.setVisibility(View.GONE);
			}
		} else {
			baseSearchBox.setVisibility(View.GONE);
		}
		// Runs after the adapter is set, because the task's onPostExecute notifies it.
		getDataTask();
	}

	@Override
	protected void initWidgetActions() {
		beforeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PlazaConfig.getInstance().getPlazaDelegate() != null) {
					long userId = PlazaConfig.getInstance().getPlazaDelegate()
							.getUserId(PlazaOldActivity.this);
					// Only a user id above zero opens search; the id is written into the intent
					// model before that model is passed on, and otherwise the tap does nothing.
					if (userId > 0) {
						intentPlazaModel.setUserId(userId);

						Intent intent = new Intent(PlazaOldActivity.this,
								PlazaSearchActivity.class);
						intent.putExtra(INTENT_PLAZA_MODEL, intentPlazaModel);
						startActivity(intent);
					}
				}
			}
		});

		loadingBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only hides the overlay; the load task keeps running and still fills the list
				// when it finishes.
				loadingBox.setVisibility(View.GONE);
				setProgressBarVisibility(false);

			}
		});
		personalBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PlazaConfig.getInstance().getPlazaDelegate() != null) {
					PlazaConfig.getInstance().getPlazaDelegate()
							.onPersonalClick(PlazaOldActivity.this);
				}
			}
		});
		setBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PlazaConfig.getInstance().getPlazaDelegate() != null) {
					PlazaConfig.getInstance().getPlazaDelegate()
							.onSetClick(PlazaOldActivity.this);
				}
			}
		});
		aboutBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PlazaConfig.getInstance().getPlazaDelegate() != null) {
					PlazaConfig.getInstance().getPlazaDelegate()
							.onAboutClick(PlazaOldActivity.this);
				}
			}
		});
		// These listeners mirror the box's touch state onto its button and return false, so the
		// click listeners above still fire.
		personalBox.setOnTouchListener(onTouchListener);
		setBox.setOnTouchListener(onTouchListener);
		aboutBox.setOnTouchListener(onTouchListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getDataTask() {
		currentTask = new GetDataTask().execute();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dismissing a dialog that reports to this activity cancels the current load task.
		cancelTask();
	}

	/**
	 * Started only when a stored list was found, to replace it with network data.
	 */
	class GetNetDataUpdateLocal extends
			AsyncTask<Void, Void, List<PlazaAppModel>> {

		@Override
		protected List<PlazaAppModel> doInBackground(Void... params) {
			return plazaService.getPlazaAppModelListByNet(
					intentPlazaModel.getForumKey(),
					intentPlazaModel.getUserId());
		}

		@Override
		protected void onPostExecute(List<PlazaAppModel> result) {
			if (result != null) {
				if (!result.isEmpty()) {
					// Only the first item's update flag decides whether the network list replaces
					// the shown one; otherwise the stored list stays on screen.
					if (result.get(0).isUpdate()) {
						plazaAppModels.clear();
						if (intentPlazaModel.getPlazaAppModels() != null) {
							plazaAppModels.addAll(intentPlazaModel.getPlazaAppModels());
						}
						plazaAppModels.addAll(result);
						if (viewPagerAdapter != null) {
							viewPagerAdapter.setPlazaAppModels(plazaAppModels);
							viewPagerAdapter.notifyDataSetChanged();
						}
						// Clearing is harmless here because addAll has already copied the elements
						// into plazaAppModels.
						result.clear();
					}
				}

			}

		}

	}

	class GetDataTask extends
			AsyncTask<Void, Void, List<PlazaAppModel>> {

		@Override
		protected void onPreExecute() {
			loadingBox.setVisibility(View.VISIBLE);
			setProgressBarVisibility(true);

		}

		@Override
		protected List<PlazaAppModel> doInBackground(Void... params) {
			List<PlazaAppModel> listTemp = plazaService
					.getPlazaAppModelListByLocal();
			// A null local result means nothing is stored, so the network is queried on this same
			// background thread; a non-null result, even an empty one, is returned and a refresh
			// is started.
			if (listTemp == null) {
				listTemp = plazaService.getPlazaAppModelListByNet(
						intentPlazaModel.getForumKey(),
						intentPlazaModel.getUserId());
			} else {
				// show the cached list now and refresh it from the network
				new GetNetDataUpdateLocal().execute();
			}
			return listTemp;
		}

		@Override
		protected void onPostExecute(List<PlazaAppModel> result) {
			loadingBox.setVisibility(View.GONE);
			setProgressBarVisibility(false);

			if (result != null) {
				if (!result.isEmpty()) {
					// Clearing first keeps intent models from being added twice when the list
					// already holds entries.
					plazaAppModels.clear();
					if (intentPlazaModel.getPlazaAppModels() != null) {
						plazaAppModels
								.addAll(intentPlazaModel.getPlazaAppModels());
					}
					plazaAppModels.addAll(result);
					viewPagerAdapter.setPlazaAppModels(plazaAppModels);
					viewPagerAdapter.notifyDataSetChanged();
				} else {
					// An empty or null result appends only the intent's models, without clearing,
					// so the pager shows just those.
					if (intentPlazaModel.getPlazaAppModels() != null) {
						plazaAppModels
								.addAll(intentPlazaModel.getPlazaAppModels());
					}
					viewPagerAdapter.notifyDataSetChanged();
				}
				result.clear();
			} else {
				if (intentPlazaModel.getPlazaAppModels() != null) {
					plazaAppModels
							.addAll(intentPlazaModel.getPlazaAppModels());
				}
				viewPagerAdapter.notifyDataSetChanged();
			}
		}
	}

	private void cancelTask() {
		if (currentTask != null && !currentTask.isCancelled()) {
			currentTask.cancel(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Back while loading only hides the overlay; otherwise the delegate may consume it by
		// returning true, and the activity closes only when it returns false or no delegate is
		// set.
		if (loadingBox.getVisibility() == View.VISIBLE) {
			loadingBox.setVisibility(View.GONE);
			setProgressBarVisibility(false);
		} else {
			if (PlazaConfig.getInstance().getPlazaDelegate() != null) {
				if (!PlazaConfig.getInstance().getPlazaDelegate()
						.onPlazaBackPressed(PlazaOldActivity.this)) {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		}
	}

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Matches the touched view by identity; any action other than ACTION_UP marks the
			// matching button pressed, so it stays highlighted while the finger moves.
			if (v == personalBox) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					personalBtn.setPressed(false);
				} else {
					personalBtn.setPressed(true);
				}
			} else if (v == setBox) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setBtn.setPressed(false);
				} else {
					setBtn.setPressed(true);
				}
			} else if (v == aboutBox) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					aboutBtn.setPressed(false);
				} else {
					aboutBtn.setPressed(true);
				}
			}
			return false;
		}
	};

	@Override
	public void plazaAppImgClick(PlazaAppModel paAppModel) {
		// The link is built before branching, so it is fetched even for action 0, which does not
		// use it.
		String url = plazaService.getPlazaLinkUrl(intentPlazaModel.getForumKey(),
				paAppModel.getModelId(), intentPlazaModel.getUserId());

		// Action codes: 0 goes to the delegate, 3 opens the ad web view, 4 the system browser, and
		// any other value the built-in web view.
		if (paAppModel.getModelAction() == 0) {
			if (PlazaConfig.getInstance().getPlazaDelegate() != null) {
				PlazaConfig.getInstance().getPlazaDelegate()
						.onAppItemClick(PlazaOldActivity.this, paAppModel);
			}
		} else if (paAppModel.getModelAction() == 3) {
			Intent intent = new Intent(this, WebViewActivity.class);
			AdIntentModel adIntentModel = new AdIntentModel();
			adIntentModel.setAid(paAppModel.getModelId());
			// The ad model carries this fixed position code together with the app's id and link.
			adIntentModel.setPo(7001);
			adIntentModel.setUrl(url);
			intent.putExtra("adModel", adIntentModel);
			startActivity(intent);
		} else {

			MCLogUtil.e(TAG, "request url -- " + url);

			Intent intent;
			if (paAppModel.getModelAction() == 4) {// 跳转到第三方浏览器
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
			} else {// 跳转到内置浏览器
				intent = new Intent(PlazaOldActivity.this,
						PlazaWebViewActivity.class);
				intent.putExtra("web_view_url", url);
				// Codes 1 and 2 set the top flag to true and false; other codes leave the extra
				// unset, so the web view uses its own default.
				if (paAppModel.getModelAction() == 1) {
					intent.putExtra("web_view_is_top", true);
				} else if (paAppModel.getModelAction() == 2) {
					intent.putExtra("web_view_is_top", false);
				}
			}
			startActivity(intent);
		}
	}
}
