/*
 * Hosts the main screen as a tab container whose tabs and bottom nav buttons come from the module
 * list in the application's config model. onCreate first builds one tab per recognised module type
 * (1 to 5) through setModule, then picks the starting tab from the intent's "selectTab" extra, so
 * the "TAB4" message tab must already exist when initData runs. Button clicks, the login result
 * and the message controller's skip callback all switch tabs the same way: they write the shared
 * tabTag field, highlight one button and call setCurrentTabByTag. A separate listener shows or
 * hides the unread-message badge.
 */
package com.brasanix.base.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.constant.ConfigConstant;
import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.base.activity.observable.ActivityObserver;
import com.brasanix.base.activity.service.LoginInterceptor;
import com.brasanix.base.board.activity.HomePageFragmentActivity;
import com.brasanix.base.gallery.activity.GalleryListActivity;
import com.brasanix.base.msg.activity.MessageFragmentActivity;
import com.brasanix.base.plaza.activity.helper.PlazaConfig;
import com.brasanix.base.portal.activity.PortalFragmentActivity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ConfigModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;
import com.brasanix.forum.android.service.ForumService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.plaza.android.service.model.PlazaAppModel;
import com.brasanix.plaza.android.ui.activity.IntentPlazaModel;
import com.brasanix.plaza.android.ui.activity.PlazaOldActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends TabActivity implements ConfigConstant{

    private MCResource resource;
    private TabHost myTabHost;
    /**
     * Scratch tab tag shared by setModule, the click listener and the message callbacks; each
     * writer sets it to "TAB" plus a module type just before using it, so "TAB4" is the message
     * module's tab.
     */
    private String tabTag = null;
    private ForumApplication application;
    private ActivityObserver activityObserver;
    /**
     * Start tab code from the intent: 1 (the default) highlights the first button, 3 opens the
     * message tab, and other values leave the selection unchanged.
     */
    private int selectTab;
    private Button navBtn1;
    private Button navBtn2;
    private Button navBtn3;
    private Button navBtn4;
    private Button navPublishImg;
    private TextView msgSign;

    private ConfigModel configModel;
    /**
     * True when started with a "push" extra; the stored push message list JSON is then emptied
     * before the UI is built.
     */
    private boolean isPush = false;

    /**
     * Created in onCreate on the UI thread, so runnables posted to it run on the UI thread
     * whatever thread posts them.
     */
    private Handler mHandler;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPush = getIntent().getBooleanExtra("push", false);
        MCLogUtil.e("ispush", "ispush-->"+isPush);
        if(isPush){
            SharedPreferencesDB.getInstance(this).setPushMsgListJson("");
        }
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        resource = MCResource.getInstance(getApplicationContext());
        setContentView(resource.getLayoutId("mc_forum_home_activity"));
        application = (ForumApplication) getApplication();
        // The same observer is later passed to notifyActivitySaveInstanceState in
        // onSaveInstanceState.
        application.addAcitvity(this);
        activityObserver = new ActivityObserver(this);
        application.getActivityObservable().registerObserver(activityObserver);
        application.getActivityObservable().notifyActivityCreate(activityObserver, savedInstanceState);

        myTabHost = getTabHost();

        mHandler = new Handler();

        navBtn1 = (Button) findViewById(resource.getViewId("mc_forum_nav_home_img"));
        navBtn2 = (Button) findViewById(resource.getViewId("mc_forum_nav_pic_img"));
        navBtn3 = (Button) findViewById(resource.getViewId("mc_forum_nav_msg_img"));
        navBtn4 = (Button) findViewById(resource.getViewId("mc_forum_nav_plaza_img"));
        navPublishImg = (Button) findViewById(resource.getViewId("mc_forum_nav_publish_img"));
        msgSign = (TextView) findViewById(resource.getViewId("mc_forum_msg_sign"));
        configModel = application.getConfigModel();

        // Tabs must be added before initData, because selectTab(3) switches by the "TAB4" tag and
        // TabHost cannot select a tag it does not have.
        initModuleModel(configModel);
        initData();

        MCForumHelper.prepareToLaunchForum(this);
        if(MCForumHelper.isCopyright(this)){
            findViewById(resource.getViewId("mc_forum_power_by")).setVisibility(View.GONE);
        }

        // Restarts HomeActivity with CLEAR_TOP, which removes activities stacked above an existing
        // instance, then switches this instance to the message tab and highlights navBtn3.
        MessageControllerHelper.getInstance().setMessageControllerSkipListener(new MessageControllerHelper.MessageControllerSkipListener(){

            @Override
            public void skipMessageActivity() {
                Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                tabTag = "TAB4";
                selectTab(navBtn3);
                myTabHost.setCurrentTabByTag(tabTag);
            }
        });
        MessageControllerHelper.getInstance().setMessageControllerHomeListener(new MessageControllerHelper.MessageControllerHomeListener(){

            @Override
            public void updateHomeTabNum(final int msgNum) {
                // The badge only shows or hides and never displays the count: 0 hides it, and any
                // other value, say 3, shows it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(msgNum == 0){
                            msgSign.setVisibility(View.GONE);
                        }else{
                            msgSign.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

        // Runs after both listeners are registered, so any badge update it triggers reaches
        // updateHomeTabNum.
        MessageControllerHelper.getInstance().updateMsgNum(getApplicationContext(), 0, 0, 0L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == 200) {
            tabTag = "TAB4";
            selectTab(navBtn3);
            myTabHost.setCurrentTabByTag(tabTag);
        }
    }

    /**
     * Without an intent nothing is highlighted, and TabHost stays on the first tab that was added.
     */
    private void initData() {
        Intent intent = getIntent();
        if(intent != null){
            selectTab = intent.getIntExtra("selectTab", 1);
            selectTab(selectTab);
        }
    }

    /**
     * A null or empty module list adds no tabs; otherwise tabs are added in list order, one
     * setModule call per module.
     */
    private void initModuleModel(ConfigModel configModel) {
        List<ModuleModel> moduleList = configModel.getModuleList();
        if (moduleList != null && !moduleList.isEmpty()) {
            for (ModuleModel moduleModel : moduleList) {
                setModule(moduleModel);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        application.getActivityObservable().notifyActivitySaveInstanceState(activityObserver, outState);
    }

    /**
     * Only codes 1 and 3 are handled. Code 1 just highlights navBtn1 without switching, relying on
     * the tab TabHost already shows. Code 3 also switches to the "TAB4" message tab.
     */
    public void selectTab(int selectTab) {
        if (selectTab == 1) {
            selectTab(navBtn1);
        }else if(selectTab == 3){
            tabTag = "TAB4";
            selectTab(navBtn3);
            myTabHost.setCurrentTabByTag(tabTag);
        }
    }

    /**
     * Clears all five nav buttons before marking the given one, so exactly one stays highlighted.
     */
    private void selectTab(Button btn) {
        navBtn1.setSelected(false);
        navBtn2.setSelected(false);
        navBtn3.setSelected(false);
        navBtn4.setSelected(false);
        navPublishImg.setSelected(false);
        btn.setSelected(true);
    }

    /**
     * The indicator gets no label or icon; the custom nav buttons act as the visible tab bar.
     */
    protected TabHost.TabSpec buildTabSpec(String tag, Intent content) {
        return myTabHost.newTabSpec(tag).setIndicator(null, null).setContent(content);
    }

    /**
     * 初始化图标对应页面
     */
    private void setModule(final ModuleModel model) {
        Intent tabIntent = null;
        Button btn = null;
        // The tag is "TAB" plus the module type, so type 4 gives "TAB4". It is set before the
        // switch, so an unrecognised type still overwrites tabTag without adding a tab.
        tabTag = "TAB" + model.getModuleType();
        switch (model.getModuleType()) {
            case 1: // 门户模块
                // The portal tab exists only when the config has a portal, and it then owns
                // navBtn1.
                if (configModel.isHasPortal()) {
                    btn = navBtn1;
                    tabIntent = new Intent(HomeActivity.this, PortalFragmentActivity.class);
                }
                break;
            case 2: // 版块模块

                // The board module sits on navBtn2 beside a portal, or on navBtn1 when there is
                // none.
                if (configModel.isHasPortal()) {
                    btn = navBtn2;
                } else {
                    btn = navBtn1;
                }
                tabIntent = new Intent(HomeActivity.this, HomePageFragmentActivity.class);
                break;
            case 3: // 图库
                // The gallery shows only without a portal, filling the navBtn2 slot that the board
                // leaves free.
                if (!configModel.isHasPortal()) {
                    btn = navBtn2;
                    tabIntent = new Intent(HomeActivity.this, GalleryListActivity.class);
                }
                break;
            case 4: // 消息
                btn = navBtn3;
                tabIntent = new Intent(HomeActivity.this, MessageFragmentActivity.class);
                tabIntent.putExtra("pattern", 0);
                break;
            case 5: // 广场

                // Installs the plaza delegate, then passes the forum id, forum key, logged-in user
                // id, title and three fixed entries to PlazaOldActivity as the "plazaIntentModel"
                // extra.
                btn = navBtn4;
                com.brasanix.plaza.android.ui.activity.delegate.PlazaConfig.getInstance().setPlazaDelegate(new PlazaConfig());
                tabIntent = new Intent(HomeActivity.this, PlazaOldActivity.class);
                ForumService forumService = new ForumServiceImpl();
                UserService userService = new UserServiceImpl(HomeActivity.this);
                SharedPreferencesDB shareDB = SharedPreferencesDB.getInstance(this);
                IntentPlazaModel intentModel = new IntentPlazaModel();
                intentModel.setForumId(shareDB.getForumid());
                intentModel.setForumKey(forumService.getForumKey(HomeActivity.this));
                intentModel.setUserId(userService.getLoginUserId());
                intentModel.setTitle(resource.getString(("mc_forum_discover_btn")));

                // The three entries share action 0 and differ only in drawable and name.
                List<PlazaAppModel> plazaAppModels = new ArrayList<PlazaAppModel>();
                PlazaAppModel plazaAppModel1 = new PlazaAppModel();
                plazaAppModel1.setModelDrawable("mc_forum_squre_content_icon1");
                plazaAppModel1.setModelAction(0);
                plazaAppModel1.setModelName(resource.getString("mc_forum_surround_topic"));
                plazaAppModels.add(plazaAppModel1);
                PlazaAppModel plazaAppModel2 = new PlazaAppModel();
                plazaAppModel2.setModelDrawable("mc_forum_squre_content_icon2");
                plazaAppModel2.setModelAction(0);
                plazaAppModel2.setModelName(resource.getString("mc_forum_surround_user"));
                plazaAppModels.add(plazaAppModel2);
                PlazaAppModel plazaAppModel3 = new PlazaAppModel();
                plazaAppModel3.setModelDrawable("mc_forum_squre_content_icon3");
                plazaAppModel3.setModelAction(0);
                plazaAppModel3.setModelName(resource.getString("mc_forum_recommend_users"));
                plazaAppModels.add(plazaAppModel3);
                intentModel.setPlazaAppModels(plazaAppModels);
                intentModel.setSearchTypes(null);
                tabIntent.putExtra("plazaIntentModel",intentModel);

                break;
        }

        // A null btn means the module has no slot in this layout, such as the gallery when a
        // portal exists, so it gets no tab; every case that sets btn also sets tabIntent.
        if (btn != null) {
            tabIntent.putExtra("moduleModel", model);

            myTabHost.addTab(buildTabSpec(tabTag, tabIntent));

            btn.setBackgroundResource(resource.getDrawableId(model.getModuleIcon()));
            btn.setText(model.getModuleName());
            btn.setOnClickListener(new MoudleBtnListener(btn, model, tabIntent));
        }

        // Set again on every setModule call with the same behaviour each time; publishing opens
        // only when LoginInterceptor.doInterceptor returns true.
        navPublishImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginInterceptor.doInterceptor(HomeActivity.this, PublishTopicActivity.class, null)) {
                    Intent intent = new Intent(HomeActivity.this, PublishTopicActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * One instance per module button, holding the button, module and tab intent that setModule
     * built.
     */
    private class MoudleBtnListener implements View.OnClickListener {

        private ModuleModel model;
        private Button currentBtn;
        private Intent tabIntent;

        public MoudleBtnListener(Button btn, ModuleModel model, Intent tabIntent) {
            this.model = model;
            currentBtn = btn;
            this.tabIntent = tabIntent;
        }

        @Override
        public void onClick(View v) {
            // The message module with no logged-in user opens LoginActivity with request code 100
            // instead of switching; onActivityResult then handles the switch.
            if (model.getModuleType() == 4 && !(new UserServiceImpl(HomeActivity.this).isLogin())) {
                Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                startActivityForResult(intent, 100);
            } else {
                // Recomputes the tag from the module type, which matches the tag setModule gave
                // this tab.
                tabTag = "TAB" + model.getModuleType();
                selectTab(currentBtn);
                if (tabIntent != null) {
                    myTabHost.setCurrentTabByTag(tabTag);
                }
            }
        }

    }

}
