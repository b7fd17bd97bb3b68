/*
 * Builds the forum home screen: a tab bar over a ViewPager with three pages (a board list and two
 * topic lists), or four when the config model reports a portal, the fourth being a gallery.
 * initData fills the tab titles and tabCount, which initViews then uses to size the tab arrow and
 * the adapter uses as its page count. Tab clicks and page swipes both write currentPosition and
 * move the pager. loadCurrentFragmentData uses that index to fetch the page's fragment through the
 * adapter, which caches it in fragmentMap, and starts its network load once per position as
 * recorded in positionList. A header button either runs PlugSignAsyncTask or opens a share.
 */
package com.brasanix.base.board.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brasanix.android.model.MCShareModel;
import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.asyncTaskLoader.PlugSignAsyncTask;
import com.brasanix.base.activity.constant.ConfigConstant;
import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.helper.MCForumLaunchShareHelper;
import com.brasanix.base.activity.service.LoginInterceptor;
import com.brasanix.base.activity.view.MCTabBarScrollView;
import com.brasanix.base.board.activity.fragment.BoardList1Fragment;
import com.brasanix.base.board.activity.fragment.BoardList2Fragment;
import com.brasanix.base.gallery.activity.fragment.BaseGalleryFragment;
import com.brasanix.base.gallery.activity.fragment.Gallery1Fragment;
import com.brasanix.base.gallery.activity.fragment.Gallery2Fragment;
import com.brasanix.base.topic.list.activity.fragment.GlobalTopicFragment;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePageFragmentActivity extends BaseFragmentActivity implements ConfigConstant {

    private MCTabBarScrollView mcTabBarScrollView;
    private List<String> modules;
    /**
     * True only when signProm is 1 and the discus version is not "2.0"; it decides whether the
     * header button runs PlugSignAsyncTask or share().
     */
    private boolean isSignProm = false;
    /**
     * Number of pages and tabs, 3 or 4; it stays 0 until initData, and the arrow width in
     * initViews divides by it.
     */
    private int tabCount = 0;
    private ViewPager mViewPager;
    /**
     * Built fragments keyed by page position, created in the adapter constructor; destroyItem
     * removes entries, so a page is rebuilt when the pager needs it again.
     */
    private Map<Integer, BaseFragment> fragmentMap;
    private TextView titleText;
    private Button signBtn;
    /**
     * Value read from SharedPreferencesDB; 1 puts the header button into sign mode unless the
     * discus version is "2.0".
     */
    private int signProm;
    /**
     * Index of the page shown, written by tab clicks and page changes and read by
     * loadCurrentFragmentData.
     */
    private int currentPosition = 0;
    /**
     * Kept so onDestroy can cancel a running sign task.
     */
    private PlugSignAsyncTask plugSignAsyncTask;
    private HomePageFragmentAdapter adapter;
    /**
     * Positions whose fragment has already been asked to loadDataByNet.
     */
    private List<Integer> positionList;

    @Override
    protected void initData() {
        super.initData();

        // Tab titles in page order; title i names the page getItem(i) builds.
        modules = new ArrayList<String>();
        modules.add(resource.getString("mc_forum_board"));
        modules.add(resource.getString("mc_forum_new_topic"));
        modules.add(resource.getString("mc_forum_essence_topic"));

        // With a portal a gallery tab becomes the fourth page, so tabCount matches modules.size()
        // in both branches.
        if (application.getConfigModel().isHasPortal()) {
            modules.add(resource.getString("mc_forum_pic_topic_list"));
            tabCount = 4;
        } else {
            tabCount = 3;
        }

        signProm = SharedPreferencesDB.getInstance(getApplicationContext()).getConfigOfPowerModelPlugCheck();

        positionList = new ArrayList<Integer>();
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_home_page_fragment_activity"));

        signBtn = (Button) findViewById(resource.getViewId("mc_forum_sign_btn"));
        mcTabBarScrollView = (MCTabBarScrollView) findViewById(resource.getViewId("subnav_scrollview"));

        // Board style 1 and any unknown style use the glide bar, whose width is the display width
        // divided by tabCount (a width of 1080 with four tabs gives 270, by integer division),
        // passed to getRawSize as a dip value; style 2 uses a fixed 7 by 16 dip arrow and does not
        // call setContainArrow.
        switch (moduleModel.getBoardStyle()) {
            case 1:
                mcTabBarScrollView.setTabBoxView(getResources().getDrawable(resource.getDrawableId("mc_forum_tab_style1_bg")), MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 34), MCPhoneUtil.getDisplayWidth(this));
                mcTabBarScrollView.setArrowView(getResources().getDrawable(resource.getDrawableId("mc_forum_tab_style1_glide")), MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 3), MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, MCPhoneUtil.getDisplayWidth(this) / tabCount));
                mcTabBarScrollView.setContainArrow(true);
                break;

            case 2:
                mcTabBarScrollView.setTabBoxView(getResources().getDrawable(resource.getDrawableId("mc_forum_tab_style2_bg")), MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 34), MCPhoneUtil.getDisplayWidth(this));
                mcTabBarScrollView.setArrowView(getResources().getDrawable(resource.getDrawableId("mc_forum_tab_style2_arrow1")), MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 7), MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 16));
                break;

            default:
                mcTabBarScrollView.setTabBoxView(getResources().getDrawable(resource.getDrawableId("mc_forum_tab_style1_bg")), MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 34), MCPhoneUtil.getDisplayWidth(this));
                mcTabBarScrollView.setArrowView(getResources().getDrawable(resource.getDrawableId("mc_forum_tab_style1_glide")), MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 3), MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, MCPhoneUtil.getDisplayWidth(this) / tabCount));
                mcTabBarScrollView.setContainArrow(true);
                break;

        }

        String title = null;
        // Any exception while reading app_name leaves title null, and a null or empty title falls
        // back to mc_forum_home_title.
        try {
            title = getString(resource.getStringId("app_name"));
        } catch (Exception e) {
            //-------people can not set the app name
        }
        if (StringUtil.isEmpty(title)) title = getString(resource.getStringId("mc_forum_home_title"));

        titleText = (TextView) findViewById(resource.getViewId("mc_forum_user_list_title_btn"));
        titleText.setText(title);

        mViewPager = (ViewPager) findViewById(resource.getViewId("mc_forum_pager"));
        // The adapter constructor also creates fragmentMap, so getItem and loadCurrentFragmentData
        // depend on this line having run.
        adapter = new HomePageFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(currentPosition);
        // Setting page 0 on a pager already at 0 reports no page selection, so the first page's
        // data is loaded by this call one second later rather than by onPageSelected.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCurrentFragmentData();
            }
        }, 1000);

        if (application.getConfigModel().isHasPortal()) {
            signBtn.setVisibility(View.GONE);
        }

        // With version "2.0" the text becomes share and visibility is left as it is; otherwise a
        // signProm other than 1 makes the button visible with share text even if the portal check
        // hid it, and signProm 1 switches it to sign text.
        if (sharedPreferencesDB.getdiscusVersion().equals("2.0")) {
            signBtn.setText(resource.getString("mc_forum_posts_share"));
        } else if (signProm != 1) {
            signBtn.setVisibility(View.VISIBLE);
            signBtn.setText(resource.getString("mc_forum_posts_share"));
        } else if (signProm == 1) {
            isSignProm = true;
            signBtn.setText(resource.getString("mc_forum_plug_sign_string"));
        }
    }

    @Override
    protected void initWidgetActions() {
        signBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing starts only when LoginInterceptor lets the call through; the task is
                // given signBtn.
                if (isSignProm) {
                    if (LoginInterceptor.doInterceptor(HomePageFragmentActivity.this, null)) {
                        // Each click replaces the stored reference, so onDestroy cancels only the
                        // latest task.
                        plugSignAsyncTask = new PlugSignAsyncTask(HomePageFragmentActivity.this, signBtn);
                        plugSignAsyncTask.execute();
                    }
                } else {
                    share();
                }
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes and tab clicks both end here; the index is stored before loading so
                // loadCurrentFragmentData reads the new page, then the tab bar is synced.
                currentPosition = position;
                loadCurrentFragmentData();
                mcTabBarScrollView.selectCurrentTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        this.mcTabBarScrollView.init(getApplicationContext(), modules, tabCount,
                new MCTabBarScrollView.ClickSubNavListener() {
                    @Override
                    public void onClickSubNav(View v, int position, TextView tv) {
                        // The clicked tab's color depends on the list style: 1 and 2 pick their
                        // own colors and any other style leaves the color unchanged. The size goes
                        // from the 14 set in initTextView to 15.
                        switch (moduleModel.getListStyle()) {
                            case 1:
                                tv.setTextColor(getResources().getColorStateList(resource.getColorId("mc_forum_tabbar_normal_color")));
                                break;

                            case 2:
                                tv.setTextColor(getResources().getColorStateList(resource.getColorId("mc_forum_tabbar_press_color")));
                                break;

                            default:
                                break;
                        }
                        tv.setTextSize(15);
                        currentPosition = position;
                        // Changing the pager item fires onPageSelected, which loads the page and
                        // selects the tab; clicking the tab already shown fires nothing.
                        mViewPager.setCurrentItem(position);
                    }

                    @Override
                    public void initTextView(TextView tv) {
                        switch (moduleModel.getListStyle()) {
                            case 1:
                                tv.setTextColor(getResources().getColorStateList(resource.getColorId("mc_forum_tabbar1_color")));
                                break;

                            case 2:
                                tv.setTextColor(getResources().getColorStateList(resource.getColorId("mc_forum_tabbar2_color")));
                                break;

                            default:
                                break;
                        }
                        tv.setTextSize(14);
                    }
                });
        // Highlights the first tab to match the pager's initial page 0.
        mcTabBarScrollView.selectCurrentTab(0);
    }

    /**
     * Fills an MCShareModel from string resources with type 6 and hands it to
     * MCForumLaunchShareHelper; the header button calls this when it is not in sign mode.
     */
    private void share() {
        MCShareModel shareModel = new MCShareModel();
        shareModel.setContext(this);
        shareModel.setDownloadUrl(resource.getString("mc_share_download_url"));
        shareModel.setTitle(resource.getString("app_name"));
        shareModel.setContent(resource.getString("mc_forum_default_share_content"));
        shareModel.setPicUrl(resource.getString("mc_forum_default_share_pic_url"));
        shareModel.setType(6);
        MCForumLaunchShareHelper.share(shareModel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the running task; the field is null when the button was never
        // used for signing.
        if (plugSignAsyncTask != null) plugSignAsyncTask.cancel(true);
    }

    @Override
    protected int getActivityDialogPattern() {
        return 0;
    }

    /**
     * Builds each page on demand and keeps it in fragmentMap; FragmentStatePagerAdapter calls
     * destroyItem for pages that leave the pager's offscreen window.
     */
    private class HomePageFragmentAdapter extends FragmentStatePagerAdapter {

        public HomePageFragmentAdapter(FragmentManager fm) {
            super(fm);
            fragmentMap = new HashMap<Integer, BaseFragment>();
        }

        @Override
        public BaseFragment getItem(int position) {
            BaseFragment fragment;
            // Cache miss, so the fragment for this position is built here.
            if (fragmentMap.get(position) == null) {
                fragment = null;
                // Overwrites the activity's moduleModel field with the type 2 module, which the
                // tab listeners also read for the list style.
                moduleModel = ForumApplication.getInstance().getModuleByType(2);
                Bundle bundle = new Bundle();
                // Position 0 is the board list: style 2 gives BoardList2Fragment and any other
                // style gives BoardList1Fragment.
                if (position == 0) {
                    switch (moduleModel.getBoardStyle()) {
                        case 1:
                            fragment = new BoardList1Fragment();
                            break;

                        case 2:
                            fragment = new BoardList2Fragment();
                            break;

                        default:
                            fragment = new BoardList1Fragment();
                            break;
                    }
                }

                // Positions 1 and 2 both use GlobalTopicFragment and differ only by topicType 1 or
                // 2, with displayStyle taken from the list style.
                if (position == 1) {
                    fragment = new GlobalTopicFragment();
                    bundle.putInt("displayStyle", moduleModel.getListStyle());
                    bundle.putSerializable("topicType", 1);
                }

                if (position == 2) {
                    fragment = new GlobalTopicFragment();
                    bundle.putInt("displayStyle", moduleModel.getListStyle());
                    bundle.putSerializable("topicType", 2);
                }

                // Position 3 exists only with a portal; the gallery fragment type follows the type
                // 3 module's list style, and setDelay(true) is set on it.
                if (position == 3) {
                    ModuleModel galleryModel = application.getModuleByType(3);
                    if (galleryModel != null) {
                        switch (galleryModel.getListStyle()) {
                            case 1:
                                fragment = new Gallery1Fragment();
                                break;
                            case 2:
                                fragment = new Gallery2Fragment();
                                break;
                            default:
                                fragment = new Gallery1Fragment();
                                break;
                        }
                        ((BaseGalleryFragment) fragment).setDelay(true);
                    }
                }

                // The gallery page receives the gallery module, every other page the type 2
                // module, under the key moduleModel.
                bundle.putSerializable("moduleModel", position == 3 ? application.getModuleByType(3) : moduleModel);
                fragment.setArguments(bundle);
                // Cached so later getItem calls for this position return the same instance.
                fragmentMap.put(position, fragment);
            } else {
                fragment = fragmentMap.get(position);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Reporting tabCount keeps the page count equal to the number of tabs.
            return tabCount;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping the entry makes the next getItem build a new fragment; positionList still
            // holds the position, so loadCurrentFragmentData does not call loadDataByNet on the
            // rebuilt fragment.
            fragmentMap.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so all pages are destroyed and rebuilt through getItem.
            return POSITION_NONE;
        }
    }

    /**
     * Runs after the delayed start and on each page selection; gallery pages get loadImage every
     * time they are shown, while the network load happens only on the first showing.
     */
    private void loadCurrentFragmentData() {
        // Asks the adapter for the fragment the pager holds, including one restored from saved
        // state; a fragment not yet built is created through getItem and cached in fragmentMap.
        BaseFragment fragment = (BaseFragment) adapter.instantiateItem(mViewPager, currentPosition);


        if (fragment instanceof BaseGalleryFragment) {
            ((BaseGalleryFragment) fragment).loadImage();
        }
        // each page loads its network data only the first time it is shown
        if (!positionList.contains(currentPosition)) {
            // The position is recorded before loading, so selecting the page again, even within
            // the 500 ms delay, queues no second load.
            positionList.add(currentPosition);
            if (fragment instanceof BaseGalleryFragment) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 500 ms after first display for gallery pages; the lambda captures
                        // the fragment returned by instantiateItem, which must still be attached by then.
                        fragment.loadDataByNet();
                    }
                }, 500);
            } else {
                // Pages that are not galleries load at once.
                fragment.loadDataByNet();
            }
        }
    }
}
