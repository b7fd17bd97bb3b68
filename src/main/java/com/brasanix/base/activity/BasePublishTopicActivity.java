/*
 * An abstract activity for composing a forum topic or reply, with title and content fields, a
 * face-image pager, image insertion, optional location with nearby place names, and a panel of
 * visibility options. Subclasses supply publicTopic, which the publish button and
 * publishAfterLocation call, with publishIng guarding against repeats. getLocation toggles a
 * location request, and the LocationUtil callbacks fill in the coordinates and address, set
 * locationComplete and then send any publish held in canPublishTopic. changeKeyboardState switches
 * between the panels under the editor, and the back key closes them one at a time. Images enter
 * the content as a marker-wrapped path covered by an ImageSpan, either after a single upload or
 * after a batch from the photo list, which is picked up through the shared MCSelectImageHelper in
 * onResume.
 */
package com.brasanix.base.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.widget.AdView;
import com.brasanix.base.activity.adapter.FacePagerAdapter;
import com.brasanix.base.activity.adapter.PoiAdapter;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.base.activity.utils.MCFaceUtil;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.base.activity.utils.MCTouchUtil;
import com.brasanix.base.activity.view.MCProgressBar;
import com.brasanix.base.activity.view.MCResizeLayout;
import com.brasanix.base.activity.view.MCSetVisibleView;
import com.brasanix.forum.android.model.LocationModel;
import com.brasanix.forum.android.model.SettingModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.service.LocationService;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.delegate.MCLocationListener;
import com.brasanix.forum.android.service.impl.LocationServiceImpl;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.ImageUtil;
import com.brasanix.forum.android.util.LocationUtil;
import com.brasanix.forum.android.util.PhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses must implement publicTopic and may override getContentEditText. The initData,
 * initViews and initWidgetActions hooks each call super first and then add to the parent's setup.
 */
public abstract class BasePublishTopicActivity extends BasePhotoPreviewActivity
        implements MCConstant {

    // 软键盘的状态
    protected final int KEYBOARD_STATE_HIDE = 0; // 隐藏
    /**
     * These are the values of keyboardState that changeKeyboardState switches on; any other value
     * is handled the same way as KEYBOARD_STATE_HIDE.
     */
    protected final int KEYBOARD_STATE_SHOW = 1; // 显示软键盘
    protected final int FACE_STATE_SHOW = 2; // 显示表情
    protected final int AUDIO_STATE_SHOW = 3; // 显示语音
    protected final int VISIBLE_STATE_SHOW = 4; // 显示可见类型列表

    // 可见类型name的对应id
    protected final int ISHIDDEN = 1; // 为隐藏
    /**
     * showCheckBox passes these numbers to MCSetVisibleView.create, and they are the case labels 1
     * to 3 that TopicOnCheckedChangeListener matches against each box's id.
     */
    protected final int ISANONYMOUS = 2; // 匿名
    protected final int ISONLYAUTHOR = 3; // 仅楼主可看

    // 主题或回帖
    protected final int ISTOPIC = 1;
    /**
     * showCheckBox reads the topic settings for ISTOPIC and the post settings for any other value,
     * ISPOST included.
     */
    protected final int ISPOST = 2;

    // 标题和内容最大字符数
    protected final int titleMaxLen = 25;
    protected final int contentMaxLen = 7000;

    // 分享图片的识别符
    protected final char splitChar = 223; // ß
    /**
     * Together with splitChar, this marks an image inside the content text. updateUIAfterUpload
     * writes splitChar, tagImg, the image path and then splitChar again.
     */
    protected final char tagImg = 225; // á


    private List<AdModel> adList;

    protected ScrollView scrollView;
    protected TextView titleLabelText;
    protected Button backBtn, publishBtn;
    protected MCResizeLayout editLayout;
    protected LinearLayout publishBar, setVisibleGroup, contentTransparentLayout;
    protected ImageView chooseFace, takePhoto, takePicture, takeLocation;
    protected ImageView takeVoice;
    protected ImageView takeUser;
    protected ImageView setVisible;
    protected ImageView imageLineOne;
    protected RelativeLayout publishBarBox;
    /**
     * settingModelPostInfo is this board's entry from the cached setting map and is set by
     * getSettingModel. isCheckedSettingModel holds the user's current visibility choices as flags
     * of 1 or 0; showCheckBox reads them and TopicOnCheckedChangeListener writes them.
     */
    protected SettingModel settingModelPostInfo, isCheckedSettingModel;
    protected TextView selectBoardImg, selectTypeImg;
    /**
     * These are the page dots for the face pager; onPageSelected highlights the dot whose index
     * equals the selected page.
     */
    protected ImageView select1, select2, select3, selects[];
    private TextView publishLocationText;

    // 根据editText的状态,设置软键盘的显示和隐藏
    protected int keyboardState = KEYBOARD_STATE_SHOW;

    protected ListView boardListview, typeListView;
    protected ViewPager facePager;
    protected FacePagerAdapter facePagerAdapter;
    protected EditText titleEdit, contentEdit;

    protected AdView adView;
    /**
     * Holds the bitmaps inserted into the content, keyed by path. They are held weakly, so the map
     * alone does not keep them alive, and they are recycled in onDestroy.
     */
    protected HashMap<String, WeakReference<Bitmap>> imageCache;
    protected List<LinkedHashMap> faceList;
    protected List<CheckBox> visibleList;

    protected RelativeLayout publishLocationBox;
    protected RelativeLayout faceLayout;

    protected RelativeLayout audioLayout;

    protected final int SELECT_TITLE = 0;
    protected final int UNSELECT_TITLE = 1;
    protected int selectBackground = 0;

    protected boolean isExit = false;

    protected TranslateAnimation openAnimation, closeAnimation;

    /**
     * baseLocationStr is the address from the last successful location result. locationStr is the
     * text shown, either that address alone or that address followed by a chosen place name.
     */
    protected String locationStr, baseLocationStr;

    protected double longitude, latitude;

    /**
     * Stays true while no location request is running. getLocation sets it false before starting a
     * request and the callbacks set it true again; publishAfterLocation acts only when it is true.
     */
    protected boolean locationComplete = false;

    /**
     * Marks a publish that is waiting for location. publishAfterLocation consumes it, and
     * getLocation clears it when a new request starts.
     */
    protected boolean canPublishTopic = false;

    /**
     * Set true before each publicTopic call so that a second press does nothing. This class resets
     * it only in publishAfterLocation.
     */
    protected boolean publishIng = false;

    protected final int REQUIRE_LOCATION_ON = 1;
    protected final int REQUIRE_LOCATION_OFF = 0;

    protected RelativeLayout loadingBox;
    protected MCProgressBar progressBar;

    /**
     * Each getLocation call toggles this between OFF and ON. It starts OFF, so the first call
     * turns location on.
     */
    protected int requireLocation = REQUIRE_LOCATION_OFF;
    protected RelativeLayout poiBox;
    protected TextView poiText;
    protected ListView poiList;
    protected MCProgressBar poiProgressBar;
    /**
     * Holds the place names from the last onReceivePoi call that had any; the list's item position
     * indexes into it.
     */
    protected List<String> pois;

    protected PoiAdapter poiAdapter;
    protected TextView noPoiText;

    protected RelativeLayout poiLoadingContainer;

    protected int PUBLIC_TOPIC_POSITION;

    /**
     * Set once a location result yields coordinates. Until then, taps on the location box are
     * ignored.
     */
    protected boolean isLocationSucc = false;
    protected boolean isSave = false;

    private LocationUtil locationUtil;
    private LocationService locationService;
    private LocationModel locationModel;

    /**
     * Blocks the photo list from opening twice before the activity resumes. While it is set,
     * touching the content also leaves the board and type lists open.
     */
    private boolean isClickTakePicture = false;

    private ImagePermissionAsynTask imagePermissionAsynTask;


    protected int REPLY_TOPIC_POSITION;

    /**
     * When true, the board selection views are never bound, the content-area layout listeners are
     * skipped, and touching the content neither requests focus nor shows the keyboard.
     */
    public boolean isClassified = false;

    //是否只发一种分类
    protected int isOnlytTopicType;

    /**
     * Called by the publish button and by publishAfterLocation. Only publishAfterLocation looks at
     * the result, and a false return makes it clear publishIng.
     */
    abstract protected boolean publicTopic();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A true flag means location is enabled. The same test decides whether
        // initLocalLocation runs and whether the location box is shown.
        if (sharedPreferencesDB.getLocationFlag(new UserServiceImpl(this)
                .getLoginUserId())) {
            // getLocation uses locationUtil, publishLocationBox and takeLocation, so
            // initLocalLocation must have run and the views must be bound by this point.
            getLocation();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        uploadType = 2;
        isCheckedSettingModel = new SettingModel();
        imageCache = new HashMap<String, WeakReference<Bitmap>>();
        // initViews hands faceList to FacePagerAdapter, so this must be loaded before the views
        // are set up.
        faceList = MCFaceUtil.getFaceConstant(this).getFaceList();
        if (sharedPreferencesDB.getLocationFlag(new UserServiceImpl(this)
                .getLoginUserId())) {
            initLocalLocation();
        } else {
            // With location disabled no request is ever started, so the flag is set here and a
            // publish never waits for location.
            locationComplete = true;
        }
        // The open animation moves from a y offset of 550 to 30 and the close animation from 30 to
        // 500, both over 300 ms. Both are later attached to poiBox with setAnimation.
        openAnimation = new TranslateAnimation(0, 0, 550, 30);
        openAnimation.setDuration(300);
        openAnimation.start();
        closeAnimation = new TranslateAnimation(0, 0, 30, 500);
        closeAnimation.setDuration(300);
        closeAnimation.start();

        // Both positions come from string resources parsed as integers; a resource that is not
        // numeric throws NumberFormatException here.
        PUBLIC_TOPIC_POSITION = new Integer(getResources().getString(resource.getStringId("mc_forum_public_topic_position")));
        REPLY_TOPIC_POSITION = new Integer(getResources().getString(resource.getStringId("mc_forum_reply_topic_position")));

        // Settings are looked up only when a board is known; with boardId 0, settingModelPostInfo
        // stays null.
        if (boardId != 0) {
            getSettingModel();
        }
    }

    /**
     * Seeds the coordinates and address from the stored location so an earlier result is ready
     * before any new one, then creates the LocationUtil whose callbacks update the same fields.
     */
    private void initLocalLocation() {
        locationService = new LocationServiceImpl(this);
        locationModel = locationService.getLocalLocationInfo(new UserServiceImpl(this).getLoginUserId());

        if (locationModel != null) {
            longitude = locationModel.getLongitude();
            latitude = locationModel.getLatitude();
            locationStr = locationModel.getAddrStr();
            locationComplete = true;
        }

        locationUtil = new LocationUtil(this, true, new LocationUtil.LocationDelegate() {

            @Override
            public void locationResults(BDLocation location) {
                // Network and GPS results are used directly. The address is the city, district and
                // street joined with no separator, so parts A, B and C give ABC.
                if (location.getLocType() == BDLocation.TypeNetWorkLocation
                        || location.getLocType() == BDLocation.TypeGpsLocation) {
                    locationModel = locationUtil.getLocation();
                    hideLoadingBox();
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                    baseLocationStr = location.getCity() + location.getDistrict() + location.getStreet();
                    locationStr = baseLocationStr;
                    publishLocationText.setText(locationStr);
                    isLocationSucc = true;
                    locationComplete = true;
                } else if (location.getLocType() == BDLocation.TypeNetWorkException)

                {
                    // A network failure ends the request without coordinates and leaves
                    // isLocationSucc as it was.
                    locationComplete = true;
                    hideLoadingBox();
                    publishLocationText.setText(getResources().getString(
                            resource.getStringId("mc_forum_connection_fail")));
                } else if (location.getLocType() == BDLocation.TypeServerError) {
                    // On a server error the device's own location is tried through PhoneUtil. The
                    // listener saves the coordinates with LocationServiceImpl and uses the
                    // returned address only when it is not empty.
                    PhoneUtil.getLocation(getBaseContext(), new MCLocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            if (location != null) {
                                locationModel = new LocationServiceImpl(BasePublishTopicActivity.this).saveLocation(location.getLongitude(),
                                        location.getLatitude());
                                // An empty address leaves the earlier coordinates and
                                // isLocationSucc unchanged and shows a warning instead.
                                if (!StringUtil.isEmpty(locationModel.getAddrStr())) {
                                    longitude = location.getLongitude();
                                    latitude = location.getLatitude();
                                    baseLocationStr = locationModel.getAddrStr();
                                    locationStr = baseLocationStr;
                                    publishLocationText.setText(locationStr);
                                    isLocationSucc = true;
                                } else {
                                    publishLocationText.setText(getResources().getString(
                                            resource.getStringId("mc_forum_service_location_fail_warn")));
                                }
                            } else {
                                publishLocationText.setText(getResources().getString(
                                        resource.getStringId("mc_forum_service_location_fail_warn")));
                            }
                        }
                    });
                    // These lines run right after the fallback is registered, not inside its
                    // listener, so a held publish can go out before the fallback address arrives.
                    hideLoadingBox();
                    locationComplete = true;
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    // A criteria error ends the request with a location-fail warning and tries no
                    // fallback.
                    locationComplete = true;
                    hideLoadingBox();
                    publishLocationText.setText(getResources().getString(
                            resource.getStringId("mc_forum_location_fail_warn")));
                } else {
                    // Any other result type takes the same device-location fallback as a server
                    // error.
                    PhoneUtil.getLocation(getBaseContext(), new MCLocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            if (location != null) {
                                locationModel = new LocationServiceImpl(BasePublishTopicActivity.this).saveLocation(location.getLongitude(),
                                        location.getLatitude());
                                if (!StringUtil.isEmpty(locationModel.getAddrStr())) {
                                    longitude = location.getLongitude();
                                    latitude = location.getLatitude();
                                    baseLocationStr = locationModel.getAddrStr();
                                    locationStr = baseLocationStr;
                                    publishLocationText.setText(locationStr);
                                    isLocationSucc = true;
                                } else {
                                    publishLocationText.setText(getResources().getString(
                                            resource.getStringId("mc_forum_service_location_fail_warn")));
                                }
                            } else {
                                publishLocationText.setText(getResources().getString(
                                        resource.getStringId("mc_forum_service_location_fail_warn")));
                            }
                        }
                    });
                    hideLoadingBox();
                    locationComplete = true;
                }
                // Runs for every result type and sends any publish held for this request, since
                // every branch has set locationComplete by now.
                publishAfterLocation();
            }

            @Override
            public void onReceivePoi(boolean hasPoi, List<String> poi) {
                // The spinner stops whatever the outcome. A non-empty list replaces pois and the
                // adapter's data; a null or empty list keeps the old pois and shows the no-place
                // text. poiBox itself stays hidden until the next tap on the location box.
                poiProgressBar.stop();
                poiLoadingContainer.setVisibility(View.GONE);
                if (hasPoi && poi != null && !poi.isEmpty()) {
                    pois = poi;
                    poiAdapter.setPoi(poi);
                    poiAdapter.notifyDataSetInvalidated();
                    poiAdapter.notifyDataSetChanged();
                } else {
                    noPoiText.setVisibility(View.VISIBLE);
                }
            }
        });

        // Asks LocationUtil to report nearby places as well; they arrive through onReceivePoi.
        locationUtil.setRequestPoi(true);
    }

    /**
     * Reads the forum settings cached on the application and picks this board's entry. It uses
     * takeVoice when boardId is positive, so takeVoice must be bound by then. If the cache or its
     * map is missing, settingModelPostInfo is left as it was.
     */
    protected void getSettingModel(){
        SettingModel settingModel = application.getForumCacheData()
                .getSettingModel();

        if (settingModel != null && settingModel.getSettingModelHash() != null) {
            Map<Integer, SettingModel> settingModelHash = settingModel.getSettingModelHash();
            if (boardId > 0) {
                takeVoice.setVisibility(View.VISIBLE);
            }
            // The map is keyed by Integer, so boardId is converted through its decimal string. A
            // board with no entry gives null, and a value outside the int range throws
            // NumberFormatException.
            settingModelPostInfo = settingModelHash.get(Integer.parseInt(String.valueOf(boardId)));
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Bound first so that loadingBox and progressBar exist before showLoadingBox or
        // hideLoadingBox is posted.
        initLoadingBox();

        titleLabelText = (TextView) findViewById(resource
                .getViewId("mc_forum_public_label_text"));
        editLayout = (MCResizeLayout) findViewById(resource
                .getViewId("mc_forum_edit_layout"));

        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));

        publishBtn = (Button) findViewById(resource
                .getViewId("mc_forum_public_btn"));

        publishBarBox = (RelativeLayout) findViewById(resource
                .getViewId("mc_forum_public_bar_box"));

        publishBar = (LinearLayout) findViewById(resource
                .getViewId("mc_forum_publish_bar"));

        chooseFace = (ImageView) findViewById(resource
                .getViewId("mc_forum_choose_face"));
        takePhoto = (ImageView) findViewById(resource
                .getViewId("mc_forum_take_photo"));
        takePicture = (ImageView) findViewById(resource
                .getViewId("mc_forum_take_picture"));
        takeVoice = (ImageView) findViewById(resource
                .getViewId("mc_forum_take_voice"));
        takeLocation = (ImageView) findViewById(resource.getViewId("mc_forum_take_location"));

        setVisible = (ImageView) findViewById(resource
                .getViewId("mc_forum_set_visible"));

        setVisibleGroup = (LinearLayout) findViewById(resource
                .getViewId("mc_forum_set_visible_group"));
        scrollView = (ScrollView) findViewById(resource.getViewId("mc_forum_set_visible_group_scrollview"));

        publishLocationBox = (RelativeLayout) findViewById(resource.getViewId("mc_forum_publish_location_box"));
        publishLocationText = (TextView) findViewById(resource.getViewId("mc_forum_publish_location_text"));

        titleEdit = (EditText) findViewById(resource.getViewId("mc_forum_title_edit"));
        imageLineOne = (ImageView) findViewById(resource.getViewId("mc_froum_line_image"));

        // The board selection views exist only in the non-classified layout. When isClassified is
        // true, selectBoardImg and boardListview stay null, and the listeners below test
        // boardListview for null.
        if (!isClassified) {
            selectBoardImg = (TextView) findViewById(resource
                    .getViewId("mc_forum_publish_board_edit"));
            boardListview = (ListView) findViewById(resource.getViewId("mc_forum_board_lv"));
        }
        typeListView = (ListView) findViewById(resource.getViewId("mc_forum_board_lv"));
        selectTypeImg = (TextView) findViewById(resource.getViewId("mc_forum_publish_type_text"));

        contentEdit = (EditText) findViewById(resource
                .getViewId("mc_forum_content_edit"));
        faceLayout = (RelativeLayout) findViewById(resource
                .getViewId("mc_forum_face_layout"));
        facePager = (ViewPager) findViewById(resource
                .getViewId("mc_forum_face_pager"));
        facePagerAdapter = new FacePagerAdapter(this, faceList);
        facePager.setAdapter(facePagerAdapter);
        select1 = (ImageView) findViewById(resource.getViewId("mc_forum_select1"));
        select2 = (ImageView) findViewById(resource.getViewId("mc_forum_select2"));
        select3 = (ImageView) findViewById(resource.getViewId("mc_forum_select3"));
        // The order of this array decides which dot onPageSelected lights for each page index.
        selects = new ImageView[] { select1, select2, select3 };
        adView = (AdView) findViewById(resource.getViewId("mc_ad_box"));
        contentTransparentLayout = (LinearLayout) findViewById(resource.getViewId("mc_forum_content_transparent_layout"));
        MCTouchUtil.createTouchDelegate(chooseFace, 10);
        MCTouchUtil.createTouchDelegate(takePhoto, 10);
        MCTouchUtil.createTouchDelegate(takePicture, 10);
        MCTouchUtil.createTouchDelegate(takeLocation, 10);

        //添加定位的poi
        poiBox = (RelativeLayout) findViewById(resource.getViewId("mc_froum_poi_box"));
        poiText = (TextView) findViewById(resource.getViewId("mc_forum_poi_text"));
        noPoiText = (TextView) findViewById(resource.getViewId("mc_forum_no_poid_Text"));
        poiList = (ListView) findViewById(resource.getViewId("mc_forum_poi_list"));
        poiLoadingContainer = (RelativeLayout) findViewById(resource.getViewId("mc_forum_poi_loading_container"));
        poiProgressBar = (MCProgressBar) findViewById(resource.getViewId("mc_forum_poi_progress_bar"));

        // The adapter starts empty; onReceivePoi fills it when places arrive.
        poiAdapter = new PoiAdapter(this, new ArrayList<String>());
        poiList.setAdapter(poiAdapter);

        if (sharedPreferencesDB.getLocationFlag(new UserServiceImpl(this)
                .getLoginUserId())) {
            publishLocationBox.setVisibility(View.VISIBLE);
        } else {
            publishLocationBox.setVisibility(View.GONE);
        }

        audioLayout = (RelativeLayout) findViewById(resource.getViewId("mc_forum_audio_layout"));
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        // These layout-level handlers are installed only in the non-classified layout, and the
        // resize listener does nothing.
        if (!isClassified) {
            editLayout.setOnResizeListener(new MCResizeLayout.OnResizeListener() {
                @Override
                public void OnResize(int w, int h, int oldw, int oldh) {
                }
            });

            // A tap on the transparent area over the content is forwarded to contentEdit's click
            // handler, and the board and type lists are closed.
            contentTransparentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    contentEdit.performClick();
                    if (boardListview != null) {
                        boardListview.setVisibility(View.GONE);
                    }
                    if (typeListView != null) {
                        typeListView.setVisibility(View.GONE);
                    }
                }
            });

            contentTransparentLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (boardListview != null) {
                        boardListview.setVisibility(View.GONE);
                    }
                    if (typeListView != null) {
                        typeListView.setVisibility(View.GONE);
                    }
                    // Returning false leaves the event unconsumed, so the click listener above
                    // still fires.
                    return false;
                }
            });
        }

        contentEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isClassified) {
                    getContentEditText().requestFocus();
                    changeKeyboardState(KEYBOARD_STATE_SHOW);
                }

                if (!isClickTakePicture) {
                    if (boardListview != null) {
                        boardListview.setVisibility(View.GONE);
                    }
                    if (typeListView != null) {
                        typeListView.setVisibility(View.GONE);
                    }
                }
                // Returning false lets the EditText handle the touch itself, placing the cursor
                // and raising its own click.
                return false;
            }
        });
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClassified) {
                    getContentEditText().requestFocus();
                    changeKeyboardState(KEYBOARD_STATE_SHOW);
                }

                if (!isClickTakePicture) {
                    if (boardListview != null) {
                        boardListview.setVisibility(View.GONE);
                    }
                    if (typeListView != null) {
                        typeListView.setVisibility(View.GONE);
                    }
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // exitCheckChanged from the parent decides whether anything would be lost. If so,
                // the dialog built in initExitAlertDialog asks before leaving.
                if (exitCheckChanged()) {
                    exitAlertDialog.show();
                } else {
                    exitNoSaveEvent();
                }
            }
        });

        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The place list closes on every press, even when a publish is already running.
                poiBox.setVisibility(View.GONE);
                poiBox.setAnimation(closeAnimation);
                // Here publishIng is only ever set and the result of publicTopic is ignored. This
                // class clears the flag only in publishAfterLocation, after a false return.
                if (!publishIng) {
                    publishIng = true;
                    publicTopic();
                }
            }
        });

        chooseFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The face button toggles between the face panel and the soft keyboard.
                if (keyboardState != FACE_STATE_SHOW) {
                    changeKeyboardState(FACE_STATE_SHOW);
                } else {
                    changeKeyboardState(KEYBOARD_STATE_SHOW);
                }
            }
        });

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both photo buttons need a board first; a boardId of 0 or less shows a warning
                // instead.
                if (boardId > 0) {
                    cameraPhotoListener();
                } else {
                    warnMessageById("mc_forum_warn_board_id_not_null");
                }

            }
        });

        takePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (boardId > 0) {
                    // The permission check runs off the main thread. The task is kept in a field
                    // so onDestroy can cancel it.
                    imagePermissionAsynTask = new ImagePermissionAsynTask();
                    imagePermissionAsynTask.execute();
                } else {
                    warnMessageById("mc_forum_warn_board_id_not_null");
                }
            }
        });

        takeLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               // With location disabled for this user, the button only shows a toast; otherwise
               // each press toggles location on or off through getLocation.
               if (sharedPreferencesDB.getLocationFlag(new UserServiceImpl(BasePublishTopicActivity.this)
                       .getLoginUserId())) {
                   getLocation();
               } else {
                   Toast.makeText(BasePublishTopicActivity.this, 
                                  resource.getString("mc_forum_location_setting_flag"), 
                                  Toast.LENGTH_LONG).show();
               }
            }
        });

        facePager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    public void onPageScrollStateChanged(int state) {
                    }

                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    public void onPageSelected(int position) {
                        // For example, page 1 gives select2 the selected drawable and select1 and
                        // select3 the unselected one. A page index of 3 or more leaves all three
                        // unselected.
                        for (int i = 0; i < selects.length; i++) {
                            if (i == position) {
                                selects[i].setImageDrawable(getResources()
                                        .getDrawable(
                                                resource.getDrawableId("mc_forum_select2_2")));
                            } else {
                                selects[i].setImageDrawable(getResources()
                                        .getDrawable(
                                                resource.getDrawableId("mc_forum_select2_1")));
                            }
                        }
                    }
                });

        setVisible.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This button toggles between the visibility list and no panel, and both states
                // hide the keyboard.
                if (keyboardState != VISIBLE_STATE_SHOW) {
                    changeKeyboardState(VISIBLE_STATE_SHOW);
                } else {
                    changeKeyboardState(KEYBOARD_STATE_HIDE);
                }
            }
        });

        facePagerAdapter
                .setOnFaceImageClickListener(new FacePagerAdapter.OnFaceImageClickListener() {
                    @Override
                    public void onFaceImageClick(String tag, Drawable drawable) {
                        // The span covers the whole tag, so the EditText holds the tag string
                        // while only the drawable is shown. Inserting at getSelectionEnd puts the
                        // face at the cursor.
                        SpannableStringBuilder spannable = new SpannableStringBuilder(
                                tag);
                        ImageSpan span = new ImageSpan(drawable,
                                ImageSpan.ALIGN_BASELINE);
                        spannable.setSpan(span, 0, tag.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        int insertPosition = getContentEditText()
                                .getSelectionEnd();
                        getContentEditText().getText().insert(insertPosition,
                                spannable);
                    }
                });

        publishLocationBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a successful location result the box ignores taps. If no places have
                // arrived yet, the spinner container is shown instead of the list, and the list
                // opens on a later tap.
                if (isLocationSucc) {
                    openAnimation.start();
                    poiBox.setAnimation(openAnimation);
                    if (pois == null || pois.isEmpty()) {
                        poiBox.setVisibility(View.GONE);
                        poiLoadingContainer.setVisibility(View.VISIBLE);
                        poiProgressBar.show();
                    } else {
                        poiBox.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        poiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                closeAnimation.start();
                poiBox.setAnimation(closeAnimation);
                poiBox.setVisibility(View.GONE);
                // Each pick starts again from baseLocationStr, so choices do not pile up: with a
                // base of AB, picking C and then D gives ABC and then ABD.
                locationStr = baseLocationStr + pois.get(position);
                publishLocationText.setText(locationStr);
            }
        });
    }

    /**
     * Toggles location. When it is on, this turns it off and hides the location box; when it is
     * off, this turns it on, shows the box with a spinner and starts LocationUtil. It needs the
     * locationUtil created in initLocalLocation.
     */
    protected void getLocation() {
        if (requireLocation == REQUIRE_LOCATION_ON) {
            requireLocation = REQUIRE_LOCATION_OFF;
            publishLocationBox.setVisibility(View.GONE);
            // A publish pressed while locating goes now, without the place.
            if (!locationComplete) {
                locationComplete = true;
                publishAfterLocation();
            }
            takeLocation.setImageResource(resource.getDrawableId("mc_forum_tools_bar_button4_n"));
        } else {
            takeLocation.setImageResource(resource.getDrawableId("mc_forum_tools_bar_button4_h"));
            requireLocation = REQUIRE_LOCATION_ON;
            publishLocationBox.setVisibility(View.VISIBLE);
            showLoadingBox();
            publishLocationText.setText(getResources().getString(resource.getStringId("mc_forum_obtain_location_info_warn")));
            // Without a location client the request fails at once: it is marked complete, any held
            // publish is sent, and a failure message is shown.
            if (locationUtil.getLocationClient() == null) {
                locationComplete = true;
                publishAfterLocation();
                hideLoadingBox();
                publishLocationText.setText(getResources().getString(
                        resource.getStringId("mc_forum_location_fail_warn")));
            } else {
                locationComplete = false;
                // Only a publish pressed from now on waits for this request.
                canPublishTopic = false;
                locationUtil.startLocation();
            }
        }
    }

    /**
     * Sends the publish that publicTopic kept in canPublishTopic while location was running, now
     * that location is complete.
     */
    protected void publishAfterLocation() {
        // Needs both a held publish and no running location request. canPublishTopic is cleared
        // before the call, so a held publish goes out only once.
        if (canPublishTopic && locationComplete) {
            canPublishTopic = false;
            publishIng = true;
            // publishIng is set before the call, as the publish button does, and reset on a false
            // return so the button works again.
            if (!publicTopic()) {
                publishIng = false;
            }
        }
    }
    
    @Override
    protected void initExitAlertDialog() {
        // Only builds the dialog; backBtn shows it. The positive button saves through
        // exitSaveEvent and the negative button leaves through exitNoSaveEvent.
        exitAlertDialog = new AlertDialog.Builder(this)
                .setTitle(resource.getStringId("mc_forum_dialog_tip"))
                .setMessage(resource.getStringId("mc_forum_warn_publish_title"));
        exitAlertDialog.setPositiveButton(
                resource.getStringId("mc_forum_warn_photo_ok"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        exitSaveEvent();
                    }
                });
        exitAlertDialog.setNegativeButton(
                resource.getStringId("mc_forum_warn_photo_cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        exitNoSaveEvent();
                    }
                });
    }

    @Override
    protected void updateUIAfterUpload() {
        // Uses the path and bitmap left in the parent's iconPath and bitmap fields after a single
        // upload.
        updateUIAfterUpload(iconPath, bitmap);
    }

    protected void updateUIAfterUpload(String iconPath, Bitmap tBitmap) {
        // Caching under the path lets recycleImageCache free the bitmap later. A second insert of
        // the same path replaces the earlier entry.
        imageCache.put(iconPath, new WeakReference<Bitmap>(tBitmap));

        String content = getContentEditText().getText().toString();
        int selectionEnd = getContentEditText().getSelectionEnd();
        // Looks at the character just before the cursor. With the cursor at 0 the index is -1, so
        // charAt throws, the exception is swallowed and lastC stays 0, and no newline is added.
        // With content abc and the cursor at 3, lastC is c, so a newline goes in first.
        int lastIndex = selectionEnd - 1;
        char lastC = 0;
        try {
            lastC = content.charAt(lastIndex);
        } catch (Exception ex) {

        }
        if ((lastC != 0) && (lastC != '\n')) {
            getContentEditText().getText().insert(selectionEnd, "\n");
        }
        // The ImageSpan covers the whole tag, so only the bitmap is shown while the text keeps the
        // path between the markers.
        String imageTag = splitChar + "" + tagImg + iconPath + splitChar;
        SpannableStringBuilder spannable = new SpannableStringBuilder(imageTag);
        ImageSpan span = new ImageSpan(this, tBitmap,
                ImageSpan.ALIGN_BASELINE);
        spannable.setSpan(span, 0, imageTag.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The position is read again from the selection after each insert rather than reused from
        // selectionEnd. A newline follows the tag so later text starts on its own line.
        int insertPosition = getContentEditText().getSelectionEnd();
        getContentEditText().getText().insert(insertPosition, spannable);
        int tPosition = getContentEditText().getSelectionEnd();
        getContentEditText().getText().insert(tPosition, "\n");
    }

    @Override
    protected void getUploadingBitmap(Bitmap bitmap) {
        ImageUtil
                .compressBitmap(compressPath, bitmap, 640, 100, 3, this);
    }

    /**
     * onResume chains the methods below: getPreviewBitmap loads the file through ImageUtil with
     * 0.5f and 640, and this method compresses the result with 200 and 3 before it is inserted.
     */
    @Override
    protected Bitmap getUploadedBitmap(Bitmap bitmap) {
        return ImageUtil.compressBitmap(bitmap, 200,
                3, this);
    }

    @Override
    protected Bitmap getPreviewBitmap(String filePath) {
        return ImageUtil.getBitmapFromMedia(this, filePath,
                0.5f, 640);
    }

    @Override
    protected void exitNoSaveEvent() {
        // Only the upload list matching the shared helper's current activity name, publish or
        // reply, is cleared. Any other name clears neither list before the activity finishes.
        if ("publish".equals(MCSelectImageHelper.getInstance().getCurrentActivityName())) {
            MCSelectImageHelper.getInstance().getUploadPublishTotalList().clear();
        }else if ("reply".equals(MCSelectImageHelper.getInstance().getCurrentActivityName())) {
            MCSelectImageHelper.getInstance().getUploadReplyTotalList().clear();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After super, the inserted bitmaps are recycled, location is stopped, an unfinished
        // permission task is cancelled and the ad view is freed.
        recycleImageCache();
        if (locationUtil != null) {
            locationUtil.stopLocation();
        }

        if (imagePermissionAsynTask != null
                && imagePermissionAsynTask.getStatus() != AsyncTask.Status.FINISHED) {
            imagePermissionAsynTask.cancel(true);
        }
        if (adView != null) {
            adView.free();
        }
    }

    /**
     * 回收大图的缓存
     */
    private void recycleImageCache() {
        // Entries whose bitmap is already collected or recycled are skipped; live bitmaps are
        // recycled and the map is emptied. Bitmaps still drawn by content spans are recycled too,
        // so this belongs only at destruction.
        if (imageCache != null && !imageCache.isEmpty()) {
            Set<String> keySet = imageCache.keySet();
            Iterator<String> it = keySet.iterator();
            while (it.hasNext()) {
                String key = it.next();
                WeakReference<Bitmap> weakReference = imageCache.get(key);
                if (weakReference != null) {
                    Bitmap bitmap = weakReference.get();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            imageCache.clear();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes one open panel per press, checked in the order place list, face panel, audio
        // panel, visibility list, and returns true. Only when none is open does it fall through to
        // the parent's handling. Other keys always go to the parent.
        boolean isPress = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (poiBox.getVisibility() == View.VISIBLE) {
                poiBox.setVisibility(View.GONE);
                closeAnimation.start();
                poiBox.setAnimation(closeAnimation);
                isPress = true;
            } else if (faceLayout.getVisibility() == View.VISIBLE) {
                chooseFace.setImageResource(resource
                        .getDrawableId("mc_forum_tools_bar_button1"));
                faceLayout.setVisibility(View.GONE);
                changeKeyboardState(KEYBOARD_STATE_HIDE);
                isPress = true;
            }else if (audioLayout.getVisibility() == View.VISIBLE) {
                audioLayout.setVisibility(View.GONE);
                changeKeyboardState(KEYBOARD_STATE_HIDE);
                isPress = true;
            }else if(scrollView.getVisibility() == View.VISIBLE){
                scrollView.setVisibility(View.GONE);
                changeKeyboardState(KEYBOARD_STATE_HIDE);
                isPress = true;
            }else {
                isPress = super.onKeyDown(keyCode, event);
            }
        } else {
            isPress = super.onKeyDown(keyCode, event);
        }
        return isPress;
    }

    /**
     * Stores the new state, then shows only the panel it names and hides the rest. Both toggle
     * icons are deselected first, and only the visibility and audio states select theirs again.
     * For example, FACE_STATE_SHOW hides the keyboard, shows faceLayout and swaps chooseFace to
     * its active icon.
     */
    protected void changeKeyboardState(int faceState) {
        keyboardState = faceState;

        setVisible.setSelected(false);
        takeVoice.setSelected(false);
        switch (keyboardState) {
            case FACE_STATE_SHOW:
                audioLayout.setVisibility(View.GONE);
                faceLayout.setVisibility(View.VISIBLE);
                hideSoftKeyboard();
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                }
                chooseFace.setImageResource(resource
                        .getDrawableId("mc_forum_tools_bar_button7"));
                scrollView.setVisibility(View.GONE);
                break;
            case VISIBLE_STATE_SHOW:
                audioLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                hideSoftKeyboard();
                adView.setVisibility(View.GONE);
                chooseFace.setImageResource(resource
                        .getDrawableId("mc_forum_tools_bar_button1"));
                setVisible.setSelected(true);
                faceLayout.setVisibility(View.GONE);
                break;
            case KEYBOARD_STATE_SHOW:
                audioLayout.setVisibility(View.GONE);
                // This is the only state that shows the soft keyboard.
                showSoftKeyboard();
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                }
                chooseFace.setImageResource(resource
                        .getDrawableId("mc_forum_tools_bar_button1"));
                faceLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                break;
            case AUDIO_STATE_SHOW:
                hideSoftKeyboard();
                audioLayout.setVisibility(View.VISIBLE);
                adView.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                chooseFace.setImageResource(resource
                        .getDrawableId("mc_forum_tools_bar_button1"));
                takeVoice.setSelected(true);
                faceLayout.setVisibility(View.GONE);
                break;
            // An unknown state value lands here too and hides every panel and the keyboard.
            case KEYBOARD_STATE_HIDE:
            default:
                audioLayout.setVisibility(View.GONE);
                hideSoftKeyboard();
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                }
                faceLayout.setVisibility(View.GONE);
                chooseFace.setImageResource(resource
                        .getDrawableId("mc_forum_tools_bar_button1"));
                scrollView.setVisibility(View.GONE);
                break;
        }
    }

    public List<AdModel> getAdList() {
        return adList;
    }

    public void setAdList(List<AdModel> adList) {
        this.adList = adList;
    }

    /**
     * Image and face insertion both go through this getter, so a subclass that overrides it moves
     * all insertion to another EditText.
     */
    protected EditText getContentEditText() {
        return contentEdit;
    }

    protected void initLoadingBox() {
        loadingBox = (RelativeLayout) findViewById(resource.getViewId("mc_forum_loading_container"));
        progressBar = (MCProgressBar) findViewById(resource.getViewId("mc_forum_progress_bar"));
    }

    protected void showLoadingBox() {
        // Posting defers the view change to mHandler, so location callbacks can call this method
        // as well.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingBox.setVisibility(View.VISIBLE);
                progressBar.show();
            }
        });
    }

    protected void hideLoadingBox() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The visibility check makes repeated hides harmless, since several location
                // branches call this.
                if (loadingBox.getVisibility() == View.VISIBLE) {
                    loadingBox.setVisibility(View.GONE);
                    progressBar.hide();
                }
            }

        });
    }

    /**
     * Clears the shared helper's selection and upload state before opening BasePhotoListActivity
     * with the board id, so onResume sees only results from this visit.
     */
    private void localMorePhotoListener() {
        if (!isClickTakePicture) {
            isClickTakePicture = true;
            MCSelectImageHelper.getInstance().getSelectedMap().clear();
            MCSelectImageHelper.getInstance().getPictureAlbumList().clear();
            MCSelectImageHelper.getInstance().getUploadPictureMap().clear();
            MCSelectImageHelper.getInstance().setUploaded(false);
            Intent intent = new Intent(this, BasePhotoListActivity.class);
            intent.putExtra("boardId", boardId);
            startActivity(intent);
        }
    }

    /**
     * Rebuilds the options from scratch on each call. There is one box for each option the board
     * enables with the value 1, and it starts checked if isCheckedSettingModel already has that
     * option at 1, so choices survive reopening. The parameter shadows the field and must not be
     * null.
     */
    protected void showCheckBox(SettingModel settingModelPostInfo, int topicOrPost) {

        setVisibleGroup.removeAllViews();
        visibleList = new ArrayList<CheckBox>();
        SettingModel topicSettingModel;
        if(topicOrPost == ISTOPIC){
            topicSettingModel = settingModelPostInfo.getTopicSettingModel();
        }else {
            topicSettingModel = settingModelPostInfo.getPostSettingModel();
        }
        if (topicSettingModel.getIsHidden() == 1) {
            if (isCheckedSettingModel.getIsHidden() == 1) {
                visibleList.add(new MCSetVisibleView(this).create(resource.getString("mc_forum_posting_hidden"),ISHIDDEN,true));
            } else {
                visibleList.add(new MCSetVisibleView(this).create(resource.getString("mc_forum_posting_hidden"),ISHIDDEN,false));
            }
        }
        if (topicSettingModel.getIsAnonymous() == 1) {
            if (isCheckedSettingModel.getIsAnonymous() == 1) {
                visibleList.add(new MCSetVisibleView(this).create(resource.getString("mc_forum_posting_anonymous"), ISANONYMOUS, true));
            } else {
                visibleList.add(new MCSetVisibleView(this).create(resource.getString("mc_forum_posting_anonymous"), ISANONYMOUS, false));
            }
        }
        if (topicSettingModel.getIsOnlyAuthor() == 1) {
            if (isCheckedSettingModel.getIsOnlyAuthor() == 1) {
                visibleList.add(new MCSetVisibleView(this).create(resource.getString("mc_forum_only_the_author_posts"), ISONLYAUTHOR, true));
            } else {
                visibleList.add(new MCSetVisibleView(this).create(resource.getString("mc_forum_only_the_author_posts"), ISONLYAUTHOR, false));
            }
        }
        if (visibleList.size() > 0) {
            for (int i = 0; i < visibleList.size(); i++) {
                setVisibleGroup.addView(visibleList.get(i));
                // Every box gets its own listener instance, but each one recomputes the flags from
                // all the boxes.
                visibleList.get(i).setOnCheckedChangeListener(new TopicOnCheckedChangeListener());
            }
        }
    }

    /**
     * On any change, re-reads every box. A checked box sets its option to 1 and gets the selected
     * drawable; an unchecked box sets it to 0 and gets the normal drawable. Ids 1 to 3 map to
     * hidden, anonymous and only-author, and other ids change no flag but still get a drawable.
     */
    class TopicOnCheckedChangeListener implements
            CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {

            for (int i = 0; i < visibleList.size(); i++) {
                if (visibleList.get(i).isChecked()) {
                    switch (visibleList.get(i).getId()) {
                        case 1:
                            isCheckedSettingModel.setIsHidden(1);
                            break;
                        case 2:
                            isCheckedSettingModel.setIsAnonymous(1);
                            break;
                        case 3:
                            isCheckedSettingModel.setIsOnlyAuthor(1);
                            break;
                        default:
                            break;
                    }
                    visibleList.get(i).setButtonDrawable(
                            resource.getDrawable("mc_forum_detail_select_h"));
                } else {
                    visibleList.get(i).setButtonDrawable(
                            resource.getDrawable("mc_forum_detail_select_n"));
                    switch (visibleList.get(i).getId()) {
                        case 1:
                            isCheckedSettingModel.setIsHidden(0);
                            break;
                        case 2:
                            isCheckedSettingModel.setIsAnonymous(0);
                            break;
                        case 3:
                            isCheckedSettingModel.setIsOnlyAuthor(0);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the photo list enables the picture button again.
        isClickTakePicture = false;
        // After a batch upload, the success count is models.size() and the failure count is the
        // number selected minus that; for example, 5 selected with 3 uploaded reports 3 and 2.
        // Each uploaded image is reloaded from its folder path plus name, compressed and inserted
        // under its picture path.
        if (MCSelectImageHelper.getInstance().isUploaded()) {
            List<UploadPictureModel> models = MCSelectImageHelper.getInstance().getUploadList();
            warnMessageByStr(MCStringBundleUtil.resolveString(
                    resource.getStringId("mc_forum_publish_photo_upload_succ"), models.size() + "", getApplicationContext())
                    + MCStringBundleUtil.resolveString(
                    resource.getStringId("mc_forum_publish_photo_upload_fail"), MCSelectImageHelper.getInstance().getSelectedMap().size() - models.size() + "", getApplicationContext()));
            for (UploadPictureModel model : models) {
                updateUIAfterUpload(model.getPicPath(), getUploadedBitmap(getPreviewBitmap(model.getFolderPath() + model.getName())));
            }
            // Clearing the flag and the selection makes this run once per batch.
            MCSelectImageHelper.getInstance().setUploaded(false);
            MCSelectImageHelper.getInstance().getSelectedMap().clear();
        }
    }

    /**
     * Asks the server for image permission on this board in the background. A null result means
     * allowed and offers camera or gallery; any other result means refused.
     */
    class ImagePermissionAsynTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            PostsService postsService = new PostsServiceImpl(BasePublishTopicActivity.this);
            return postsService.getImagePermission(boardId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A non-empty result is an error code shown through MCForumErrorUtil, while an empty
            // string skips it. Either way the permission toast follows.
            if (result != null) {
                if (!result.equals("")) {
                    warnMessageByStr(MCForumErrorUtil.convertErrorCode(BasePublishTopicActivity.this, result));
                }
                Toast.makeText(BasePublishTopicActivity.this,
                        getResources().getString(resource.getStringId("mc_forum_image_permission")),
                        Toast.LENGTH_LONG).show();
            } else {
                final String[] names = new String[]{resource.getString("mc_forum_take_photo"),
                        resource.getString("mc_forum_gallery_pic")};
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(BasePublishTopicActivity.this).setTitle(
                        resource.getString("mc_forum_publish_choose")).setItems(names,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The choice is matched by its label text, not its index, so the
                                // two labels must differ for the gallery branch to be reachable.
                                if (names[which].equals(resource.getString("mc_forum_take_photo"))) {
                                    cameraPhotoListener();
                                } else if (names[which].equals(resource
                                        .getString("mc_forum_gallery_pic"))) {
                                    localMorePhotoListener();
                                }
                            }
                        });
                alertDialog.show();
            }
        }
    }
}
