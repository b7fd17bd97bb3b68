/*
 * Shows a forum portal as a tabbed pager with one list page per portal module. initData starts
 * ModuleTask, which fetches the module list off the main thread. On success it fills the parallel
 * id and name lists, builds the pager adapter and the tab bar, and loads the first page after a
 * delay. Each page's data is fetched over the network the first time its position becomes current,
 * and positionList records which positions have been fetched. The title-bar button either shares
 * the app or runs a plug-in sign-in, depending on stored configuration read in initViews.
 */
package com.brasanix.base.portal.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.android.model.MCShareModel;
import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.WebViewActivity;
import com.brasanix.base.activity.asyncTaskLoader.PlugSignAsyncTask;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.helper.MCForumLaunchShareHelper;
import com.brasanix.base.activity.service.LoginInterceptor;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.view.MCOutSideViewPager;
import com.brasanix.base.activity.view.MCTabBarScrollView;
import com.brasanix.base.portal.activity.fragment.BasePortalListFragment;
import com.brasanix.base.portal.activity.fragment.PortalList1Fragment;
import com.brasanix.base.portal.activity.fragment.PortalList2Fragment;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.PortalModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalFragmentActivity extends BaseFragmentActivity implements MCConstant{
	
	private TextView titleText;
	private Button shareBtn;
	private MCOutSideViewPager mViewPager;
	private MCTabBarScrollView mcTabBarScrollView;
	/**
	 * Module ids and the names in modules are appended in the same loop, so index i in both lists
	 * refers to the same module and to pager position i.
	 */
	private List<Integer> moduleIds;
	/**
	 * Cache of created fragments keyed by pager position. It is created in the adapter's
	 * constructor and entries are removed in destroyItem.
	 */
	private Map<Integer,BaseFragment> fragmentMap;
	private List<String> modules;
	private PostsService postsService;
	private ModuleTask moduleTask;
	private int listStyle;
	protected float limitWidth;
	protected LinearLayout tabBox;
	protected LinearLayout tabImgBox;
	/**
	 * Positions whose data has already been requested. A position is loaded once per activity,
	 * even if its fragment is later destroyed and rebuilt.
	 */
	private List<Integer> positionList;
	private PortalTopicFragmentAdapter portalTopicFragmentAdapter;
	private PlugSignAsyncTask plugSignAsyncTask;
	private int signProm;
	/**
	 * Set only when the version check fails and the stored plug-check value is 1. It switches the
	 * button's click from sharing to signing in.
	 */
	private boolean isSignProm =  false;
	private boolean isPicList = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		inflater = LayoutInflater.from(this);
		postsService = new PostsServiceImpl(this);
		moduleIds = new ArrayList<Integer>();
		positionList = new ArrayList<Integer>();
		modules = new ArrayList<String>();
		// listStyle picks the tab bar styling in initViews and the fragment class in the adapter.
		// Only the values 1 and 2 are handled.
		listStyle = moduleModel.getListStyle();
		moduleTask = new ModuleTask();
		moduleTask.execute();
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_portal_topic_fragment_activity"));
		shareBtn = (Button) findViewById(resource.getViewId("mc_forum_share_btn"));
		signProm = SharedPreferencesDB.getInstance(getApplicationContext()).getConfigOfPowerModelPlugCheck();
		// The version check comes first: with "2.0" the button only gets a new background and
		// isSignProm stays false, so it shares even when the plug-check value is 1. For example,
		// another version with value 1 sets the sign-in text and flag, while value 0 gives the
		// share text.
		if(SharedPreferencesDB.getInstance(getApplicationContext()).getdiscusVersion().equals("2.0")){
			shareBtn.setBackgroundResource(resource.getDrawableId("mc_forum_top_bar_button2"));
		}else if(signProm!=1){
			shareBtn.setText(resource.getString("mc_forum_posts_share"));
		}else if(signProm==1){
			isSignProm = true;
			shareBtn.setText(resource.getString("mc_forum_plug_sign_string"));
		}
		titleText = (TextView) findViewById(resource.getViewId("mc_forum_portal_title_text"));
		mViewPager = (MCOutSideViewPager) findViewById(resource.getViewId("mc_forum_pager"));
		mcTabBarScrollView = (MCTabBarScrollView) findViewById(resource.getViewId("subnav_scrollview"));
		// Style 1 uses a 34dp tab box plus a display-wide arrow bar and enables setContainArrow.
		// Style 2 uses the same box height with a 7dp by 16dp arrow. Any other style sets neither
		// view.
		if (listStyle == 1) {
			mcTabBarScrollView.setTabBoxView(
					getResources().getDrawable(
							resource.getDrawableId("mc_forum_tab_style1_bg")),
					MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP,34),
					MCPhoneUtil.getDisplayWidth(this));
			mcTabBarScrollView
					.setArrowView(
							getResources()
									.getDrawable(
											resource.getDrawableId("mc_forum_tab_style1_glide")),
							MCPhoneUtil.getRawSize(this,
									TypedValue.COMPLEX_UNIT_DIP, 3),
							MCPhoneUtil.getDisplayWidth(this));
			mcTabBarScrollView.setContainArrow(true);
		} else if (listStyle == 2) {
			mcTabBarScrollView.setTabBoxView(
					getResources().getDrawable(
							resource.getDrawableId("mc_forum_tab_style2_bg")),
					MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP,34),
					MCPhoneUtil.getDisplayWidth(this));
			mcTabBarScrollView
					.setArrowView(
							getResources()
									.getDrawable(
											resource.getDrawableId("mc_forum_tab_style2_arrow1")),
							MCPhoneUtil.getRawSize(this,
									TypedValue.COMPLEX_UNIT_DIP, 7),
							MCPhoneUtil.getRawSize(this,
									TypedValue.COMPLEX_UNIT_DIP, 16));
		}
		titleText.setText(resource.getString("app_name"));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void initWidgetActions() {
		shareBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(!isSignProm){
					share();
				}else{
					// Sign-in runs only after the login check passes, and the task is given the
					// button itself.
					if(LoginInterceptor.doInterceptor(PortalFragmentActivity.this, null)){
						plugSignAsyncTask = new PlugSignAsyncTask(PortalFragmentActivity.this, shareBtn);
						plugSignAsyncTask.execute();
					}
				}				
			}
		});
		if (mcTabBarScrollView != null) {
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// A page is selected either by a swipe or by a tab click calling
					// setCurrentItem. Either way this updates the current position, loads the
					// page's data if it has not been loaded yet, and highlights the matching tab.
					currentPosition = position;
					loadCurrentFragmentData();
					mcTabBarScrollView.selectCurrentTab(position);
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
		}
	}

	private List<Integer> getModuleIdList(List<PortalModel> list) {
		for (int i = 0; i < list.size(); i++) {
			// Each module id is narrowed by a cast to int before it is stored, since pager
			// positions map to ids through this list.
			moduleIds.add((int) list.get(i).getModuleId());
			modules.add(list.get(i).getModuleName());
		}
		return moduleIds;
	}
	
	private void share() {
		MCShareModel shareModel = new MCShareModel();
		shareModel.setContext(this);
		shareModel.setDownloadUrl(resource.getString("mc_share_download_url"));
		shareModel.setTitle(resource.getString("app_name"));
		shareModel.setContent(resource
				.getString("mc_forum_default_share_content"));
		shareModel.setPicUrl(resource
				.getString("mc_forum_default_share_pic_url"));
		shareModel.setType(6);
		MCForumLaunchShareHelper.share(shareModel);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling both tasks on destroy stops them from delivering results to a destroyed
		// activity, because a cancelled AsyncTask runs onCancelled instead of onPostExecute.
		if (moduleTask != null) {
			moduleTask.cancel(true);
		}
		if (plugSignAsyncTask != null) {
			plugSignAsyncTask.cancel(true);
		}
	}

	@Override
	protected int getActivityDialogPattern() {
		return 0;
	}

	private class ModuleTask extends AsyncTask<Void, String, List<PortalModel>> {

		@Override
		protected List<PortalModel> doInBackground(Void... params) {
			List<PortalModel> moduleList = postsService.getModuleList();
			return moduleList;
		}

		@Override
		protected void onPostExecute(List<PortalModel> result) {
			super.onPostExecute(result);
			// A null or empty list falls through to the dialog that offers the portal help page. A
			// non-empty list whose first entry carries an error code shows the converted error as
			// a toast and builds no pager or tabs.
			if (result != null && result.size() > 0) {
				if (result != null && result.get(0) != null) {
					if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
						Toast.makeText(PortalFragmentActivity.this,
								MCForumErrorUtil.convertErrorCode(PortalFragmentActivity.this, result.get(0).getErrorCode()),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Must run before the adapter is created, because getCount and getItem read
				// moduleIds.
				getModuleIdList(result);
				
				portalTopicFragmentAdapter = new PortalTopicFragmentAdapter(getSupportFragmentManager());
				if(mViewPager!=null){
					mViewPager.setAdapter(portalTopicFragmentAdapter);
					mViewPager.setCurrentItem(currentPosition);
					// The page that is current when the adapter is attached is loaded one second
					// later. Pages reached afterwards are loaded from onPageSelected.
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							loadCurrentFragmentData();
						}
					}, 1000);
				}
				
				// at most four tabs are visible at once
				int size = 0;
				// For example, 6 modules give size 4 and 3 modules give size 3; the full name list
				// is still passed in.
				if (moduleIds.size() > 4) {
					size = 4;
				} else {
					size = moduleIds.size();
				}
				mcTabBarScrollView.init(getApplicationContext(), modules, size,
						new MCTabBarScrollView.ClickSubNavListener() {

							@Override
							public void onClickSubNav(View v, int position,
									TextView view) {
								if (listStyle == 2) {
									view.setTextColor(getResources()
											.getColorStateList(
													resource.getColorId("mc_forum_tabbar_press_color")));
								} else if (listStyle == 1) {
									view.setTextColor(getResources()
											.getColorStateList(
													resource.getColorId("mc_forum_tabbar_normal_color")));
								}
								view.setTextSize(15f);
								// Changing the pager item fires onPageSelected, which loads the
								// page's data and selects the tab.
								currentPosition = position;
								mViewPager.setCurrentItem(position);
							}

							@Override
							public void initTextView(TextView view) {
								if (listStyle == 2) {
									view.setTextColor(getResources()
											.getColorStateList(
													resource.getColorId("mc_forum_tabbar2_color")));
								} else if (listStyle == 1) {
									view.setTextColor(getResources()
											.getColorStateList(
													resource.getColorId("mc_forum_tabbar1_color")));
								}
								view.setTextSize(14f);
							}
						});
				mcTabBarScrollView.selectCurrentTab(0);
			}else {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PortalFragmentActivity.this);
				alertBuilder.create();
				alertBuilder.setTitle(resource.getString("mc_forum_pop_notice"));
				alertBuilder.setNegativeButton(resource.getString("mc_forum_dialog_cancel"), null);
				alertBuilder.setMessage(resource.getString("mc_forum_portal_prompt"));
				alertBuilder.setPositiveButton(resource.getString("mc_forum_portal_prompt_check"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(PortalFragmentActivity.this, WebViewActivity.class);
						intent.putExtra("webViewUrl", "http://www.forum-vendor.example/help/portal.html");
						startActivity(intent);
					}
				});
				alertBuilder.show();
		}
	}
	}
	
	protected void loadCurrentFragmentData(){
		
		// instantiateItem returns the existing fragment for this position or obtains one through
		// getItem. It needs the adapter, so it can only work after ModuleTask has succeeded.
		BaseFragment fragment = (BaseFragment) portalTopicFragmentAdapter.instantiateItem(mViewPager, currentPosition);
		if(!positionList.contains(currentPosition)){
			positionList.add(currentPosition);
			fragment.loadDataByNet();
		}
	}
	
	public class PortalTopicFragmentAdapter extends FragmentStatePagerAdapter {

		public PortalTopicFragmentAdapter(FragmentManager fm) {
			super(fm);
			fragmentMap = new HashMap<Integer, BaseFragment>();
		}

		@Override
		public BaseFragment getItem(int position) {
			BaseFragment fragment;
			// Fragments are served from the cache, and a new one is built and stored only on a
			// cache miss.
			if (fragmentMap.get(position) == null) {
                
                fragment = null;
                if(listStyle == 1){
                    fragment = new PortalList1Fragment();
                }else if(listStyle == 2){
                    fragment = new PortalList2Fragment();
                }
                
                Bundle bundle = new Bundle();
                // Only the first module's page is flagged as a picture list. isPicList is a shared
                // field that just carries the value into the bundle.
                if(position ==0){
                	isPicList = true;
                }else {
                	isPicList = false;
				}
                bundle.putBoolean("picList", isPicList);
                // Each fragment receives the module id for its own position and the activity's
                // shared module model.
                bundle.putInt("moduleId", moduleIds.get(position));
                bundle.putSerializable("moduleModel", moduleModel);
                
                ((BasePortalListFragment)fragment).setOutSideViewPager(mViewPager);
                
                fragment.setArguments(bundle);
                fragmentMap.put(position, fragment);
            } else {
                fragment = (BaseFragment) fragmentMap.get(position);
            }
            return fragment;
		}

		@Override
		public int getCount() {
			return moduleIds.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Dropping the cache entry means a destroyed page gets a fresh fragment from getItem
			// the next time it is needed.
			fragmentMap.remove(position);
			
			super.destroyItem(container, position, object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
			// so all pages are rebuilt.
			return POSITION_NONE;
		}

	}
}
