/*
 * A reply bar for forum posts. It combines a text box with a send button, an emoji pager, a
 * hold-to-talk voice recorder and a "more" panel with picture, location/POI and mention-friend
 * options. The constructor loads data and any saved location, inflates the base bar, wires its
 * listeners and creates the MP3 recorder. The more and emoji panels sit in ViewStubs that are
 * inflated on first open, so fields such as moreBox, faceBox, poiBox and publishLocationText stay
 * null until showMoreView or showFaceView has run. Results go to the host through BottomLisener
 * callbacks, and the host reads state back through getters such as getLocationStr,
 * getMentionedFriend and getTime. While isRecording is set, two background threads post timer and
 * volume updates to mHandler.
 */
package com.brasanix.base.activity.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.brasanix.android.util.RecordMp3Util;
import com.brasanix.base.activity.MentionFriendActivity;
import com.brasanix.base.activity.adapter.FacePagerAdapter;
import com.brasanix.base.activity.adapter.PoiAdapter;
import com.brasanix.base.activity.delegate.MentionFriendReturnDelegate;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.base.activity.service.LoginInterceptor;
import com.brasanix.base.activity.utils.MCFaceUtil;
import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.forum.android.model.LocationModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.LocationService;
import com.brasanix.forum.android.service.delegate.MCLocationListener;
import com.brasanix.forum.android.service.impl.LocationServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.LocationUtil;
import com.brasanix.forum.android.util.MCLibIOUtil;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.util.PhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class MCReplyBottomView extends RelativeLayout{
	
	public static final int CAMERA_REQUEST_CODE = 100;
	
	public static final int LOCAL_REQUEST_CODE = 200;
	
	public static final int ZOOM_REQUEST_CODE = 300;
	
	/**
	 * Action codes shared by onClickAction, showCurrentView, setOuterBtnDisplay and the
	 * hideInnerBtns array. RETURN_ACTION matches no toggle in showCurrentView, so passing it only
	 * closes the open panels.
	 */
	public final static int MORE_ACTION = 1;
	
	public final static int FACE_ACTION = 2;
	
	public final static int RECORD_ACTION = 3;
	
	public final static int POI_ACTION = 4;
	
	public final static int EDIT_ACTION = 5;
	
	public final static int AT_ACTION = 6;
	
	public final static int PIC_ACTION = 7;
	
	public final static int RETURN_ACTION = 8;
	
	private String TAG = "MCReplyBottomView";
	
	/**
	 * 录音文件临时路径和名称
	 */
	public static final String AUDIO_TEMP_FILE_NAME = "audio_record_reply_temp.mp3";
	
	/**
	 * 最大录音时长
	 */
	public static final int MAX_RECORD_TIME = 59;
	
	/**
	 * Scales the recorder's amplitude to a volume level: uv = maxAmplitude * 20 / 32768, so an
	 * amplitude of 8192 gives 5 and selects mc_forum_recording_img1_6. Levels 9 and above all show
	 * the last image.
	 */
	public static final int MAX_UV_VALUE = 20;
	
	private MCProgressBar progressBar;
	
	private MCResource mcResource;
	
	private LayoutInflater inflater;
	
	private View view;
	
	private Button moreBtn;
	
	public Button faceBtn;
	
	private Button recordBtn;
	
	private Button pressRecordBtn;
	
	private Button sendReplyBtn;
	
	public EditText replyEdit;
	
	private RelativeLayout loadingBox; 
	
	public LinearLayout pictureBox;
	
	private ImageView recordImg;
	
	private TextView recordTimeText;
	
	public RelativeLayout recordBox;
	
	public RelativeLayout moreBox;
	
	private LinearLayout faceBoxLayout;
	
	private LinearLayout picBoxLayout;
	
	private LinearLayout voiceBoxLayout;
	
	private LinearLayout locationBoxLayout;
	
	private LinearLayout friendBoxLayout;
	
	private Button pictureBtn;
	
	private Button locationBtn;
	
	private Button voiceBtn;
	
	protected TextView voiceText;
	
	public RelativeLayout faceBox;
	
	public RelativeLayout locationBox;
	
	public LinearLayout faceSelcetBox;
	
	public RelativeLayout publishLocationBox;
	    
	private ViewStub moreStub;
	
	private ViewStub faceStub;
	 
	private Button faceButton;
	
	private TextView publishLocationText;
	
	private ImageView select1;
	
	private ImageView select2;
	
	private ImageView select3;
	            
	private ImageView[] selects;
	
	private Button mentionFriendBtn;
	
	public RelativeLayout mentionFriendLayout;
	
	private ViewPager facePager;
	
	private List<LinkedHashMap>  faceList;
	
	protected Handler mHandler;
	
	/**
	 * Loop condition for both TimeThread and MonitorThread. Clearing it in recorded() lets each
	 * thread exit after its current sleep.
	 */
	private boolean isRecording = false;
	
	/**
	 * Set by TimeThread when the time limit stops the recording, so the later finger release does
	 * not call recorded() a second time.
	 */
	private boolean isOverTime = false;
	
	/**
	 * Whole seconds of the last finished recording, set in recorded() and reset to 0 by
	 * clearAudioTempFile.
	 */
	private int time;

	protected RelativeLayout poiBox;
	
	protected TextView poiText;
	
	protected TextView noPoiText;
	
	protected ListView poiList;
	
	private Button poiCloseBtn;
	
	/**
	 * POI names from the last onReceivePoi. A list row's position indexes this list when the
	 * chosen name is appended to the address.
	 */
	protected List<String> pois;
	
	protected PoiAdapter poiAdapter;
	
	protected RelativeLayout poiLoadingContainer;
	
	protected MCProgressBar poiProgressBar;
	
	private FacePagerAdapter facePagerAdapter;
	
	private long startTime;
	
	private long endTime;
	
	private RecordMp3Util recordMp3;
	
	private List<UserInfoModel> postsUserList;
	
	private List<UserInfoModel> mentionedFriends;
	
	private HashMap<String, WeakReference<Bitmap>> imageCache;
	
	/**
	 * views and closeImgs run in parallel. Index i in both, and in the caller's picture model
	 * list, refers to the same attached photo.
	 */
	private List<View> views;
	
	private List<ImageView> closeImgs;
	
	private Context context;
	
	private ProgressDialog myDialog;
	
	private TranslateAnimation openAnimation;
	
	private TranslateAnimation closeAnimation;
	
	private LocationService locationService;
	
	private LocationUtil locationUtil;
	
	private LocationModel locationModel;
	
	private String recordAbsolutePath;
	
	/**
	 * Longitude and latitude come from the saved location at construction, and are overwritten by
	 * each successful fix.
	 */
	private double longitude;
	
	private double latitude;
	
	/**
	 * Address handed to the host. It is baseLocationStr alone, or baseLocationStr followed by the
	 * POI the user picked.
	 */
	private String locationStr;
	
	/**
	 * Address of the last fix without a POI: city + district + street from the location result, or
	 * the saved address in the fallback path.
	 */
	private String baseLocationStr;
	
	/**
	 * Permission flags. A false isRecordPerm shows a warning instead of switching to voice mode,
	 * and a false isReplyPerm blocks sending.
	 */
	private boolean isRecordPerm = true;
	
	private boolean isUpoloadPicPerm = true;
	
	private boolean isReplyPerm = true;
	
	private boolean isSendNow = false;
	
	private final int REQUIRE_LOCATION_ON = 1;
	
	private final int REQUIRE_LOCATION_OFF = 0;
	
	/**
	 * Toggled by getLocation. REQUIRE_LOCATION_ON means the user has asked to attach a location.
	 */
	private int requireLocation = REQUIRE_LOCATION_OFF;
	
	/**
	 * True whenever no location request is pending. getLocation sets it to false before
	 * startLocation, and the location callback sets it back to true.
	 */
	private boolean locationComplete = false; 
	
	protected boolean isLocationSucc = false;
	
	/**
	 * Latest amplitude, written on the recorder handler (message 9) and read by MonitorThread on
	 * its background thread.
	 */
	private int maxAmplitude;
	
	/**
	 * Marks the end of a nickname after "@" in getMentionedFriend. A mention with no following
	 * space is not counted.
	 */
	private char spaceChar = ' ';
	
	/*-----外部按钮显示控制------*/
	private int outerBtnAction = 0;
	
	/**
	 * Upper bound on reply length, checked when the send button is pressed.
	 */
	private final int CONTENT_MAX_LEN = 7000;

	private BottomLisener bottomLisener;
	
//-----内部按钮显示控制
	private int[] hideInnerBtns;
	
	public final String ERROR = "error";
	
	private boolean isReplyAudio =false;
	
	private boolean isReplyPic =false;
	
	private boolean isReplyText = false;
	
	/**
	 * Sample rate given to RecordMp3Util when initRecord builds the recorder.
	 */
	private int sampleRateInHz = 8000;
	
	public MCReplyBottomView(Context context) {
		this(context, null);
	}
	
	/**
	 * The order matters. initData creates mcResource and inflater, which initViews needs.
	 * initViews creates the widgets that initWidgetActions wires up. initRecord needs the context
	 * for the audio path.
	 */
	public MCReplyBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initData(context);
		initLocalLocation();
		initViews();
		initWidgetActions();
		initRecord();
	}
	
	
	public BottomLisener getBottomLisener() {
		return bottomLisener;
	}


	public void setBottomLisener(BottomLisener bottomLisener) {
		this.bottomLisener = bottomLisener;
	}


	private void initData(Context context) {
		mcResource = MCResource.getInstance(context);
		inflater = LayoutInflater.from(context);
		faceList = MCFaceUtil.getFaceConstant(context).getFaceList();
		mHandler = new Handler();
		pois = new ArrayList<String>();
		postsUserList = new ArrayList<UserInfoModel>();
		mentionedFriends = new ArrayList<UserInfoModel>();
		views = new ArrayList<View>();
		closeImgs = new ArrayList<ImageView>();
	}
	
	/**
	 * Inflates the bar with attachToRoot set to true, so the returned view is this layout itself.
	 * Every later findViewById searches the whole bar, including stubs inflated later.
	 */
	private void initViews() {
		view = inflater.inflate(mcResource.getLayoutId("mc_forum_posts_reply_bottom_view"), this, true);
		moreBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_take_more"));
		faceBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_take_face"));
		recordBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_take_record"));
		pressRecordBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_press_record_btn"));
		sendReplyBtn= (Button) view.findViewById(mcResource.getViewId("mc_forum_send_reply_btn"));
		replyEdit= (EditText) view.findViewById(mcResource.getViewId("mc_forum_reply_edit"));
		recordBox = (RelativeLayout) view.findViewById(mcResource.getViewId("mc_forum_record_layout"));
		recordImg = (ImageView) view.findViewById(mcResource.getViewId("mc_forum_record_img"));
		recordTimeText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_record_time_text"));
	}
	
	private void initWidgetActions() {
		// Returns false so the EditText still handles the touch itself (cursor placement, focus)
		// after the panels have been closed.
		replyEdit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				replyEdit.requestFocus();
				onClickAction(EDIT_ACTION);
				return false;
			}
		});
		
		// Validation order on send: empty text with no queued pictures gives the minimum-length
		// warning, and more than 7000 characters gives the maximum-length warning. For example,
		// 7001 characters fail and 7000 pass. bottomLisener must already be set when a valid reply
		// is sent.
		sendReplyBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button acts only when LoginInterceptor.doInterceptor returns true for this
				// context.
				if (LoginInterceptor.doInterceptor(context, null)) {
					if (isReplyPerm) {
						String content = getReplyEdit().getText().toString();
						List<UploadPictureModel> uploadPicList = MCSelectImageHelper.getInstance().getUploadList();
						if (StringUtil.isEmpty(content) && uploadPicList.size() <= 0) {
							warnMessageById("mc_forum_publish_min_length_error");
						} else if(!StringUtil.isEmpty(content) && content.length() > CONTENT_MAX_LEN) {
							warnMessageById("mc_forum_publish_max_length_error");
						} else {
							isReplyText = true;
							bottomLisener.sendReply();
						}
					} else {
						warnMessageById("mc_forum_permission_cannot_reply_topic");
					}
				}
				
			}
		});
		
		moreBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginInterceptor.doInterceptor(context, null)) {
					onClickAction(MORE_ACTION);
				}
			}
		});
		
		faceBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (LoginInterceptor.doInterceptor(context, null)) {
					onClickAction(FACE_ACTION);
				}
			}
		});
		
		recordBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickRecord();
			}
		});
		
		// Returning true on ACTION_DOWN keeps the later UP and CANCEL events coming to this
		// listener, so releasing or sliding off the button always ends the recording.
		pressRecordBtn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pressRecordBtn.setBackgroundResource(mcResource.getDrawableId(
							"mc_forum_new_chat_input_bar_button1_h"));
					pressRecordBtn.setText(mcResource.getString("mc_forum_release_end"));
					recordBox.setVisibility(View.VISIBLE);
					recording();
				}
				else if((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)){
					pressRecordBtn.setBackgroundResource(mcResource.getDrawableId(
							"mc_forum_new_chat_input_bar_button1_n"));
					pressRecordBtn.setText(mcResource.getString("mc_forum_press_record"));
					recordBox.setVisibility(View.GONE);
					// If TimeThread already stopped the recording at the time limit, the release
					// only resets the button.
					if (!isOverTime) {
						recorded();
					}
					
				}
				return true;
			}
		});
	}
	
	
	/**
	 * Recorder status codes 0 to 8 are only logged. Code 9 carries an Integer amplitude that
	 * MonitorThread turns into a volume image.
	 */
	private void initRecord() {
		recordMp3 = new RecordMp3Util(getRecordAbsolutePath(), sampleRateInHz);
		recordMp3.setHandle(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					MCLogUtil.e(TAG, "In the recording");
					break;
				case 1:
					MCLogUtil.e(TAG, "To stop recording");
					break;
				case 2:
					MCLogUtil.e(TAG, "Failed to get the buffer pool");
					break;
				case 3:
					MCLogUtil.e(TAG, "File creation failed");
					break;
				case 4:
					MCLogUtil.e(TAG, "Start recording failure");
					break;
				case 5:
					MCLogUtil.e(TAG, "Recording failure");
					break;
				case 6:
					MCLogUtil.e(TAG, "The recording encode failure");
					break;
				case 7:
					MCLogUtil.e(TAG, "The tape write to file failed");
					break;
				case 8:
					MCLogUtil.e(TAG, "The recording failed to close the input stream");
					break;
				case 9:
					maxAmplitude = (Integer)msg.obj;
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Shows exactly one of the record and face buttons on the bar, with face as the default. The
	 * stored value also decides, in showMoreView and onClickRecord, which option the more panel
	 * duplicates and whether leaving voice mode reopens the keyboard.
	 */
	public void setOuterBtnDisplay(int outerBtnAction) {
		this.outerBtnAction = outerBtnAction;
		switch(outerBtnAction) {
			case FACE_ACTION: {
				recordBtn.setVisibility(View.GONE);
				faceBtn.setVisibility(View.VISIBLE);
				break;
			}
			case RECORD_ACTION: {
				recordBtn.setVisibility(View.VISIBLE);
				faceBtn.setVisibility(View.GONE);
				break;
			}
			default: {
				recordBtn.setVisibility(View.GONE);
				faceBtn.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
	/**
	 * Read only the first time showMoreView runs, so it must be called before the more panel is
	 * first opened.
	 */
	public void hideInnerBtns(int[] hideInnerBtns) {
		this.hideInnerBtns = hideInnerBtns;
	}
	
	/**
	 * findViewById finds the ViewStub only until it is inflated, because inflation replaces it in
	 * the tree. Later calls get null and skip setVisibility. Every action then leaves voice mode
	 * before showCurrentView toggles the target panel.
	 */
	private void onClickAction(int action) {
		switch (action) {
		case MORE_ACTION:
			moreStub = (ViewStub) view.findViewById(mcResource.getViewId("mc_forum_more_stub"));
			if (moreStub != null) {
				moreStub.setVisibility(View.VISIBLE);
			}
			showMoreView();
			break;
		case FACE_ACTION:
			faceStub = (ViewStub) view.findViewById(mcResource.getViewId("mc_forum_face_layout"));
			if (faceStub != null) {
				faceStub.setVisibility(View.VISIBLE);
			}
			showFaceView();
			break;
		default:
			break;
		}
		
		isShowRecordBar(false);
		showCurrentView(action);
	}
	
	/**
	 * Toggles the requested panel and closes the others. moreBox and faceBox are only read
	 * unguarded for their own action, after onClickAction has inflated them. The POI list is
	 * always closed.
	 */
	private void showCurrentView(int action) {
		hideSoftKeyboard();
		
		if (action == MORE_ACTION) {
			if (moreBox.getVisibility() == View.VISIBLE) {
				moreBox.setVisibility(View.GONE);
			} else {
				moreBox.setVisibility(View.VISIBLE);
			}
		}
		
		if (action == FACE_ACTION) {
			if (faceBox.getVisibility() == View.VISIBLE) {
				faceBox.setVisibility(View.GONE);
				// Closing the emoji panel hands input back to the keyboard.
				faceBtn.setBackgroundResource(mcResource.getDrawableId(
						"mc_forum_chat_icon1"));
				showSoftKeyboard();
			} else {
				faceBox.setVisibility(View.VISIBLE);
				faceBtn.setBackgroundResource(mcResource.getDrawableId(
						"mc_forum_chat_icon5"));
			}
		}
		
		if (action == EDIT_ACTION) {
			showSoftKeyboard();
		}
		
		// The null check covers actions that arrive before the more panel has ever been inflated.
		if (action != MORE_ACTION && moreBox != null) {
			moreBox.setVisibility(View.GONE);
		}
		
		if(action!=FACE_ACTION){
			faceBtn.setBackgroundResource(mcResource.getDrawableId(
					"mc_forum_chat_icon1"));
				if(faceBox!=null)
					faceBox.setVisibility(View.GONE);
		}
		if (poiBox != null) {
			poiBox.setVisibility(View.GONE);
		}
	}
	
	/**
	 * pressRecordBtn's visibility is the mode flag: GONE means text mode, so the click enters
	 * voice mode. Otherwise the click returns to text mode and reopens the keyboard only when the
	 * record button sits on the outer bar.
	 */
	private void onClickRecord() {
		if (isRecordPerm) {
			if (pressRecordBtn.getVisibility() == View.GONE) {
	        	isShowRecordBar(true);
	        	hideSoftKeyboard();
			} else {
				isShowRecordBar(false);
				if (outerBtnAction == RECORD_ACTION) {
					replyEdit.requestFocus();
					showSoftKeyboard();
				}
				
			}
		} else {
			warnMessageById("mc_forum_record_permission");
		}
		
	}
	
	/**
	 * Runs its body once, because moreBox stays non-null afterwards. It looks up the panel's
	 * widgets, builds the POI adapter and the slide animations (300 ms each, from y 550 to 30 to
	 * open and from 30 to 500 to close), wires the listeners and applies the outer-button and
	 * hideInnerBtns settings.
	 */
	private void showMoreView() {
		if (moreBox == null) {
			moreBox = (RelativeLayout) view.findViewById(mcResource.getViewId("mc_froum_more_box"));
			voiceBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_take_voice"));
			faceButton = (Button) view.findViewById(mcResource.getViewId("mc_forum_face_voice"));
			faceBoxLayout = (LinearLayout) view.findViewById(mcResource.getViewId("mc_forum_take_face_box"));
			voiceBoxLayout = (LinearLayout) view.findViewById(mcResource.getViewId("mc_forum_take_voice_box"));
			locationBoxLayout = (LinearLayout) view.findViewById(mcResource.getViewId("mc_forum_take_location_box"));
			friendBoxLayout = (LinearLayout) view.findViewById(mcResource.getViewId("mc_forum_take_friend_box"));
			picBoxLayout = (LinearLayout) view.findViewById(mcResource.getViewId("mc_forum_take_pic_box"));
			voiceText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_posts_voic_text"));
			locationBox = (RelativeLayout) view.findViewById(mcResource.getViewId("mc_forum_publish_location_box"));
			locationBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_location"));
			loadingBox = (RelativeLayout) view.findViewById(mcResource.getViewId("mc_forum_loading_container"));
			progressBar = (MCProgressBar) view.findViewById(mcResource.getViewId("mc_forum_progress_bar"));
			publishLocationBox = (RelativeLayout) view.findViewById(mcResource.getViewId("mc_forum_publish_location_box"));
			publishLocationText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_publish_location_text"));
			poiBox = (RelativeLayout) view.findViewById(mcResource.getViewId("mc_froum_poi_box"));
			poiText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_poi_text"));
			noPoiText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_no_poid_Text"));
			poiList = (ListView) view.findViewById(mcResource.getViewId("mc_forum_poi_list"));
			poiLoadingContainer = (RelativeLayout) view.findViewById(mcResource.getViewId("mc_forum_poi_loading_container"));
			poiCloseBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_poi_close"));
			poiProgressBar = (MCProgressBar) view.findViewById(mcResource.getViewId("mc_forum_poi_progress_bar"));
			poiAdapter = new PoiAdapter(context,new ArrayList<String>());
			poiList.setAdapter(poiAdapter);
			mentionFriendBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_friend"));
			
			openAnimation = new TranslateAnimation(0, 0, 550, 30);
			openAnimation.setDuration(300);
			
			closeAnimation = new TranslateAnimation(0, 0, 30, 500);
			closeAnimation.setDuration(300);
			
			pictureBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_pic_btn"));
			pictureBox = (LinearLayout) view.findViewById(mcResource.getViewId("mc_forum_image_box"));
			
			voiceBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onClickRecord();
				}
			});
			
			faceButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onClickAction(FACE_ACTION);
				}
			});
			
			locationBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getLocation();
				}
			});
			
			// Acts only after a successful fix. If no POIs have arrived yet, the list stays hidden
			// and the loading spinner shows until onReceivePoi fills the adapter.
			locationBox.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (isLocationSucc) {
						openAnimation.start();
						poiBox.setAnimation(openAnimation);
						
						if (pois == null || pois.isEmpty()) {
							poiBox.setVisibility(View.GONE);
							poiCloseBtn.setVisibility(View.GONE);
							poiLoadingContainer.setVisibility(View.VISIBLE);
							poiProgressBar.show();
						} else {
							poiBox.setVisibility(View.VISIBLE);
							poiCloseBtn.setVisibility(View.VISIBLE);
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
					// The address is the base string plus the POI name with no separator: a base
					// of "X" and a POI of "Y" give "XY".
					locationStr = baseLocationStr + pois.get(position);
					publishLocationText.setText(locationStr);
				} 
			});
			
			poiCloseBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					poiBox.setVisibility(View.GONE);
				}
			});
			
			mentionFriendBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is registered on the shared delegate before
					// MentionFriendActivity starts, so that the picked friend comes back through
					// changeMentionFriend.
					MentionFriendReturnDelegate.getInstance().setOnLoginChannelListener(new MentionFriendReturnDelegate. 
							OnMentionChannelListener() {

						@Override
						public void changeMentionFriend(UserInfoModel mentionFriend) {
							// "@" is inserted for every callback. The nickname follows only for a
							// user id above -1 while fewer than 20 friends are mentioned.
							replyEdit.getText().insert(replyEdit.getSelectionEnd(), "@");
							if (mentionFriend.getUserId() > -1) {
								// Rebuilds mentionedFriends from the current text first, so
								// mentions the user has deleted do not count toward the limit of
								// 20.
								getMentionedFriend();
								if (mentionedFriends.size() < 20) {
									replyEdit.getText().insert(replyEdit.getSelectionEnd(), 
											mentionFriend.getNickname() + " ");
									mentionedFriends.add(mentionFriend);
								} else {
									String string = MCStringBundleUtil.resolveString(mcResource.getStringId("mc_forum_mention_friend_count")
											, "20", context);
									warnMessageByStr(string);
								}
							}
						}
					});
					
					Intent intent = new Intent(context, MentionFriendActivity.class);
					intent.putExtra("postsUserList", (ArrayList<UserInfoModel>)postsUserList);
					context.startActivity(intent);
				}
			});
			
			pictureBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					bottomLisener.uploadPic();
				}
			});
			
			// Inside the more panel, hides whichever option is already on the outer bar: a face
			// outer button hides the inner face entry and shows voice, and the reverse for record.
			switch (outerBtnAction) {
			case FACE_ACTION:
				faceBoxLayout.setVisibility(View.GONE);
				voiceBoxLayout.setVisibility(View.VISIBLE);
				break;
			case RECORD_ACTION:
				voiceBoxLayout.setVisibility(View.GONE);
				faceBoxLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			
			if (hideInnerBtns != null) {
				for (int i=0; i<hideInnerBtns.length; i++) {
					switch(hideInnerBtns[i]) {
					case FACE_ACTION:
						faceBoxLayout.setVisibility(View.GONE);
						break;
					case RECORD_ACTION:
						voiceBoxLayout.setVisibility(View.GONE);
						break;
					case POI_ACTION:
						locationBoxLayout.setVisibility(View.GONE);
						break;
					case AT_ACTION:
						friendBoxLayout.setVisibility(View.GONE);
						break;
					case PIC_ACTION:
						picBoxLayout.setVisibility(View.GONE);
						break;
					default:
						break;
					}
				}
			}
			
		}
	}
	
	
	
	/**
	 * Builds the emoji pager once. onPageSelected highlights the indicator at the page's index
	 * among three fixed dots, so a page index of 3 or more leaves every dot unhighlighted.
	 */
	private void showFaceView() {
		if (faceBox == null) {
			faceBox = (RelativeLayout) view.findViewById(mcResource.getViewId("mc_forum_face_box"));
			faceSelcetBox = (LinearLayout)  view.findViewById(mcResource.getViewId("mc_forum_page_indicate_bar"));
			facePager = (ViewPager) view.findViewById(mcResource.getViewId("mc_forum_face_pager"));
			select1 = (ImageView) view.findViewById(mcResource.getViewId("mc_forum_select1"));
			select2 = (ImageView) view.findViewById(mcResource.getViewId("mc_forum_select2"));
			select3 = (ImageView) view.findViewById(mcResource.getViewId("mc_forum_select3"));
			facePagerAdapter = new FacePagerAdapter(context,faceList);
			facePager.setAdapter(facePagerAdapter);
			selects = new ImageView[3];
			selects[0] = select1;
			selects[1] = select2;
			selects[2] = select3;
			  
			facePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					for (int i = 0; i < selects.length; i++) {
						if (i == position) {
							selects[i].setImageDrawable(context.getResources().getDrawable(
									mcResource.getDrawableId("mc_forum_select2_2")));
						} else {
							selects[i].setImageDrawable(context.getResources().getDrawable(
									mcResource.getDrawableId("mc_forum_select2_1")));
						}
					}
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
			
			facePagerAdapter.setOnFaceImageClickListener(new FacePagerAdapter.OnFaceImageClickListener() {
				
				@Override
				public void onFaceImageClick(String tag, Drawable drawable) {
					
					// The ImageSpan covers the whole tag string, from 0 to tag.length(). The text
					// therefore keeps the tag while the box shows the image.
					SpannableStringBuilder spannable = new SpannableStringBuilder(tag);
					ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
					spannable.setSpan(span, 0, tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					int index = replyEdit.getSelectionEnd();
					replyEdit.getText().insert(index, spannable);
				}
			});
		}
	}
	
	/**
	 * true switches to voice mode: the text box and send button are hidden, and
	 * showCurrentView(RECORD_ACTION) closes the panels and the keyboard. false restores text mode.
	 */
	private void isShowRecordBar(boolean isShow) {
		if (isShow) {
			recordBtn.setBackgroundResource(mcResource.getDrawableId(
					"mc_forum_chat_icon3"));
			replyEdit.setVisibility(View.GONE);
			
			sendReplyBtn.setVisibility(View.GONE);
			pressRecordBtn.setVisibility(View.VISIBLE);
			showCurrentView(RECORD_ACTION);
		} else {
			recordBtn.setBackgroundResource(mcResource.getDrawableId(
					"mc_forum_chat_icon5"));
			replyEdit.setVisibility(View.VISIBLE);
			sendReplyBtn.setVisibility(View.VISIBLE);
			pressRecordBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posted to mHandler so it can be called from any thread. mHandler is created in the
	 * constructor, on the thread that builds the view.
	 */
	protected void showLoadingBox() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				loadingBox.setVisibility(View.VISIBLE);
				progressBar.show();
			}
		});
	}
	
	/**
	 * Acts only while the loading box is visible, so repeated calls are harmless.
	 */
	protected void hideLoadingBox() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() { 
				if (loadingBox.getVisibility() == View.VISIBLE) {
					loadingBox.setVisibility(View.GONE);
					progressBar.hide();
				}
			}
		});  
	}
	  
	/**
	 * Each recording reuses one temp file. The old file is deleted first, then startTime is
	 * recorded and the timer and volume threads are started.
	 */
	private void recording() {
		recordAbsolutePath = getRecordAbsolutePath();
		File f = new File(recordAbsolutePath);
		//如果存在音频文件，基础进行删除
		if (f.exists()) {
			f.delete();
		}
		recordMp3.start(1);
		isRecording = true;
		isOverTime = false;
		startTime = System.currentTimeMillis();
		new TimeThread().start();
		new MonitorThread().start();
	}
	
	public String getRecordAbsolutePath(){
		String baseLocation = MCLibIOUtil.getAudioCachePath(context);
		String recordAbsolutePath = baseLocation + AUDIO_TEMP_FILE_NAME;
		return recordAbsolutePath;
	}
	
	/**
	 * Duration is truncated to whole seconds: 900 ms gives 0 and the too-short warning with no
	 * upload, while 1999 ms gives 1 and calls uplodAudio.
	 */
	private void recorded() {
		endTime = System.currentTimeMillis();
		time = (int) ((endTime - startTime)/1000);
		
		recordMp3.stop();
		isRecording = false;
		if(time < 1) {
			warnMessageById("mc_forum_warn_recorder_min_len");
		} else { 
			bottomLisener.uplodAudio();
		}
	}
	
	/**
	 * Loads the login user's saved location first, so the getters have values and locationComplete
	 * is true before any fix. Then it sets up LocationUtil with a delegate that handles fixes and
	 * POI results.
	 */
	private void initLocalLocation() {
		locationService = new LocationServiceImpl(context);
		locationModel = locationService.getLocalLocationInfo(new UserServiceImpl(context).getLoginUserId());
		if (locationModel != null) {
			longitude = locationModel.getLongitude();
			latitude = locationModel.getLatitude();
			locationStr = locationModel.getAddrStr();
			locationComplete = true;
		}
		
		locationUtil = new LocationUtil(context, true, new LocationUtil.LocationDelegate() {
			
			@Override
			public void locationResults(BDLocation location) {
				// Network and GPS fixes are the only direct successes. They build baseLocationStr
				// from city, district and street and set isLocationSucc, which the location box
				// checks before showing POIs.
				if (location.getLocType() == BDLocation.TypeNetWorkLocation
						|| location.getLocType() == BDLocation.TypeGpsLocation) {
					locationModel = locationUtil.getLocation();
					hideLoadingBox();
					longitude = location.getLongitude();
					latitude = location.getLatitude();
					baseLocationStr = location.getCity()+location.getDistrict()+location.getStreet();
					locationStr = baseLocationStr;
					publishLocationText.setText(locationStr);
					isLocationSucc = true;
					locationComplete = true;
				} else if(location.getLocType() == BDLocation.TypeCriteriaException) {
					locationComplete = true;
					hideLoadingBox();
					publishLocationText.setText(context.getResources().getString(mcResource.getStringId("mc_forum_location_fail_warn")));
				} else if(location.getLocType() == BDLocation.TypeServerError){
					// On a server error, the phone's own location is tried and stored through
					// LocationServiceImpl, and its saved address is used. The loading box and
					// locationComplete are updated right after the request, before that result
					// arrives.
					PhoneUtil.getLocation(context, new MCLocationListener() {
						
						@Override
						public void onLocationChanged(Location location) {
							if (location != null) {
								locationModel = new LocationServiceImpl(context).saveLocation(location.getLongitude(), location.getLatitude());
								if (!StringUtil.isEmpty(locationModel.getAddrStr())) {
									longitude = location.getLongitude();
									latitude = location.getLatitude();
									baseLocationStr = locationModel.getAddrStr();
									locationStr = baseLocationStr;
									publishLocationText.setText(locationStr);
									isLocationSucc = true;
								}else {
									publishLocationText.setText(getResources().getString(mcResource.getStringId("mc_forum_service_location_fail_warn")));
								}
							}else {
								publishLocationText.setText(getResources().getString(mcResource.getStringId("mc_forum_service_location_fail_warn")));
							}
						}
					});
					hideLoadingBox();
					locationComplete = true;

				} else if(location.getLocType() == BDLocation.TypeNetWorkException) {
					locationComplete = true;
					hideLoadingBox();
					publishLocationText.setText(context.getResources().getString(mcResource.getStringId("mc_forum_connection_fail")));
				} else {
					// Any other result type takes the same phone-location fallback as a server
					// error.
					PhoneUtil.getLocation(context, new MCLocationListener() {
						
						@Override
						public void onLocationChanged(Location location) {
							if (location != null) {
								locationModel = new LocationServiceImpl(context).saveLocation(location.getLongitude(), location.getLatitude());
								if (!StringUtil.isEmpty(locationModel.getAddrStr())) {
									longitude = location.getLongitude();
									latitude = location.getLatitude();
									baseLocationStr = locationModel.getAddrStr();
									locationStr = baseLocationStr;
									publishLocationText.setText(locationStr);
									isLocationSucc = true;
								}else {
									publishLocationText.setText(getResources().getString(mcResource.getStringId("mc_forum_service_location_fail_warn")));
								}
							}else {
								publishLocationText.setText(getResources().getString(mcResource.getStringId("mc_forum_service_location_fail_warn")));
							}
						}
					});
					hideLoadingBox();
					locationComplete = true;
				}
			}

			@Override
			public void onReceivePoi(boolean hasPoi, List<String> poi) {
				// On success, the callback's list replaces pois and the adapter data. With no
				// POIs, the no-POI text is shown instead.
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
		locationUtil.setRequestPoi(true);
	}
	
	/**
	 * Toggles location on and off. Turning it off hides the box and marks the request complete.
	 * Turning it on shows a loading state and starts a fix, or shows the failure text at once when
	 * LocationUtil has no client.
	 */
	protected void getLocation() {
		if (requireLocation == REQUIRE_LOCATION_ON) {
			requireLocation = REQUIRE_LOCATION_OFF;
			locationBox.setVisibility(View.GONE);
			locationComplete = true;
		} else {
			requireLocation = REQUIRE_LOCATION_ON;
			locationBox.setVisibility(View.VISIBLE);
			showLoadingBox();
			publishLocationText.setText(context.getResources().getString(mcResource.getStringId("mc_forum_obtain_location_info_warn")));
			if (locationUtil.getLocationClient() == null) {
				hideLoadingBox();
				publishLocationText.setText(context.getResources().getString(mcResource.getStringId("mc_forum_location_fail_warn")));
			} else {
				locationComplete = false;
				locationUtil.startLocation();
			}
		}
	}
	
	public List<UserInfoModel> getMentionedFriend(){
		String mentionfriendcount = "";
		String content = replyEdit.getText().toString();
		for(int i = 0 ;i < mentionedFriends.size();i++) {
			UserInfoModel mentionfriend = mentionedFriends.get(i);
			mentionfriendcount += mentionfriend.getNickname()+ ",";
		}
		
		List<UserInfoModel> tempList = new ArrayList<UserInfoModel>();
		if (content.contains("@")) {
			String[] parts = content.split("@");
			for (int j =1; j< parts.length; j++) {
				int end_index = parts[j].indexOf(spaceChar);
				if (end_index > -1) {
					String nickname = parts[j].substring(0,end_index);
					UserInfoModel user = new UserInfoModel();
					// This is a substring test, so "nn" matches inside "Ann,".
					// getUserFromFriendsList then finds no exact name and returns null, and the
					// null check below drops that mention.
					if (mentionfriendcount.contains(nickname + ",")) {
						user = getUserFromFriendsList(mentionedFriends, nickname);
					} else {
						user.setUserId(0);
						user.setNickname(nickname);
					}
					
					if (user != null) {
						tempList.add(user);
					}
				}
			}
		}
		mentionedFriends = tempList;
		return mentionedFriends;
	}
	
	/**
	 * Linear search by exact nickname. Returns the first match, or null.
	 */
	private UserInfoModel getUserFromFriendsList(List<UserInfoModel> friends, String name) {
		UserInfoModel user = null;
		int count = friends.size();
		for (int i = 0; i < count; i++) {
			if (name.equals(friends.get(i).getNickname())) {
				user = friends.get(i);
				break;
			}
		}
		return user;
	}
	
	/**
	 * context must be an Activity for this cast. Nothing happens when no view has focus.
	 */
	public void hideSoftKeyboard() {
		if(((Activity) context).getCurrentFocus() != null) {
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(
							((Activity) context).getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public void showSoftKeyboard() {
		if (((Activity) context).getCurrentFocus() != null) {
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
					((Activity) context).getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
	public int getTime() {
		return time;
	}
	
	public EditText getReplyEdit() {
		return replyEdit;
	}

	public void setReplyEdit(EditText replyEdit) {
		this.replyEdit = replyEdit;
	}
	
	public View getView() {
		return view;
	}
	
	/**
	 * Sets the record and picture-upload permissions to the same value.
	 */
	public void setUploadPerm(boolean isUploadPerm) {
		this.isRecordPerm = isUploadPerm;
		this.isUpoloadPicPerm = isUploadPerm;
	}
	
	public boolean isRecordPerm() {
		return isRecordPerm;
	}

	public void setRecordPerm(boolean isRecordPerm) {
		this.isRecordPerm = isRecordPerm;
	}

	public boolean isUpoloadPicPerm() {
		return isUpoloadPicPerm;
	}

	public void setUpoloadPicPerm(boolean isUpoloadPicPerm) {
		this.isUpoloadPicPerm = isUpoloadPicPerm;
	}
	
	public boolean isReplyPerm() {
		return isReplyPerm;
	}

	public void setReplyPerm(boolean isReplyPerm) {
		this.isReplyPerm = isReplyPerm;
	}

	public boolean isSendNow() {
		return isSendNow;
	}

	public void setSendNow(boolean isSendNow) {
		this.isSendNow = isSendNow;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
	
	public String getLocationStr() {
		return locationStr;
	}

	public boolean isLocationComplete() {
		return locationComplete;
	}

	public int getRequireLocation() {
		return requireLocation;
	}

	public List<UserInfoModel> getPostsUserList() {
		return postsUserList;
	}

	public void setPostsUserList(List<UserInfoModel> postsUserList) {
		this.postsUserList = postsUserList;
	}
	
	public Button getSendReplyBtn() {
		return sendReplyBtn;
	}

	public void setSendReplyBtn(Button sendReplyBtn) {
		this.sendReplyBtn = sendReplyBtn;
	}

	/**
	 * Consumes every touch that reaches the bar itself, so touches do not fall through to views
	 * behind it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public boolean isReplyAudio() {
		return isReplyAudio;
	}

	public void setReplyAudio(boolean isReplyAudio) {
		this.isReplyAudio = isReplyAudio;
	}

	public boolean isReplyPic() {
		return isReplyPic;
	}

	public void setReplyPic(boolean isReplyPic) {
		this.isReplyPic = isReplyPic;
	}

	public boolean isReplyText() {
		return isReplyText;
	}

	public void setReplyText(boolean isReplyText) {
		this.isReplyText = isReplyText;
	}
	
	/**
	 * Number of close buttons after the last add, decremented on each removal.
	 */
	int size=0;
	
	/**
	 * Accepts up to five photos. The sixth attempt only shows a toast. Every close button gets a
	 * fresh listener on each call. Removal deletes the same index from the box, the caller's
	 * picture models, views and closeImgs, which keeps them aligned: after the first of three
	 * photos is removed, the second's close button is found at index 0. The caller's list is
	 * returned.
	 */
	public List <UploadPictureModel > setPhotosView(Bitmap bitmap, final List<UploadPictureModel> pictureModels) {
		if (views.size() < 5) {
			if (pictureModels.size() > 0) {
				pictureBox.setVisibility(View.VISIBLE);
			}
			View photoView = inflater.inflate(mcResource.getLayoutId("mc_forum_posts_photo_view"), null);
			ImageView picImg = (ImageView) photoView.findViewById(mcResource.getViewId("mc_forum_img"));
			ImageView closeImg = (ImageView) photoView.findViewById(mcResource.getViewId("mc_forum_close_img"));
			picImg.setImageBitmap(bitmap);
			pictureBox.addView(photoView);
			views.add(photoView);
			closeImgs.add(closeImg);
			
			size=closeImgs.size();
			for (int i = 0; i < size; i++) {
				final ImageView closeImageView = closeImgs.get(i);
				closeImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The picture of this close button, wherever earlier removals moved it.
						int j = closeImgs.indexOf(closeImageView);
						pictureBox.removeView(views.get(j));
						pictureModels.remove(j);
						views.remove(j);
						closeImgs.remove(j);
						if(pictureModels.size()==0){
							pictureBox.setVisibility(View.GONE);
						}
						size--;
					}
				});
			}
		} else {
			Toast.makeText(context, mcResource.getString("mc_forum_max_picture"), Toast.LENGTH_LONG).show();			
		}
		return pictureModels;
	}
	
	 
	/**
	 * Also empties the upload list held by the MCSelectImageHelper singleton, so queued pictures
	 * are dropped together with their previews.
	 */
	public void clearBitmap() {
		if (pictureBox != null) {
			pictureBox.removeAllViews();
			pictureBox.setVisibility(View.GONE);
		}
		views.clear();
		closeImgs.clear();
		recycleImageCache();
		MCSelectImageHelper.getInstance().getUploadList().clear();
	}
	
	/**
	 * Recycles every cached bitmap that is still reachable and not yet recycled, then empties the
	 * cache.
	 */
	private void recycleImageCache() {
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
	
	/**
	 * Returns false when a back press was spent closing the more or emoji panel. Returns true when
	 * neither panel was open.
	 */
	public boolean onKeyDown() {
		boolean returnValue = true;
		if (moreBox != null && moreBox.getVisibility() == View.VISIBLE ) {
			showCurrentView(RETURN_ACTION);
			returnValue = false;
		} else if (faceBox != null && faceBox.getVisibility() == View.VISIBLE) {
			showCurrentView(RETURN_ACTION);
			returnValue = false;
		}
		return returnValue;
	}
	
	private void showProgressDialog(String stringName, final AsyncTask task) {
			myDialog = new ProgressDialog(context);
			myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			myDialog.setTitle(getResources().getString(mcResource.getStringId("mc_forum_dialog_tip")));
			myDialog.setMessage(getResources().getString(mcResource.getStringId(stringName)));
			myDialog.setIndeterminate(false);
			myDialog.setCancelable(true);
			// Back closes the dialog and cancels the task if it has not finished. Returning true
			// swallows every key, so no other key reaches the dialog.
			myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						hideProgressDialog();
						if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
							task.cancel(true);
						}
					}
					return true;
				}
			});
			myDialog.show();
	}
	
	private void hideProgressDialog() {
		if (myDialog != null) {
			myDialog.cancel();
		}
	}
	
	private void warnMessageById(String warnMessId) {
		// Passes the resource id, so Toast resolves the string resource itself.
		Toast.makeText(context, mcResource.getStringId(warnMessId), Toast.LENGTH_SHORT).show();
	}
	   
	/** 
	 * 根据传入字符串信息提示
	 */
	private void warnMessageByStr(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	private void clearAudioTempFile() {
		String recordAbsolutePath = getRecordAbsolutePath();
		File f = new File(recordAbsolutePath);
		if (f.exists()) { 
			f.delete();
		}
		time = 0;
	}
	
	/**
	 * Clears the pictures, the shared upload list and the temp recording, and resets time.
	 */
	public void destroy() {
		clearBitmap();
		clearAudioTempFile();
	}
	
	/**
	 * Every 200 ms, while recording, posts a volume image chosen from maxAmplitude. Exceptions are
	 * printed and the loop continues.
	 */
	private class MonitorThread extends Thread {
		
		@Override
		public void run() {
			while (recordMp3 != null && isRecording) {
				try {
					final int uv = maxAmplitude * MAX_UV_VALUE / 32768;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (uv == 0) {
								recordImg.setImageResource(mcResource.getDrawableId("mc_forum_recording_img1_1")); 
							} else if (uv==1){
								recordImg.setImageResource(mcResource.getDrawableId("mc_forum_recording_img1_2"));
							} else if (uv==2){
								recordImg.setImageResource(mcResource.getDrawableId("mc_forum_recording_img1_3"));
							} else if (uv==3){
								recordImg.setImageResource(mcResource.getDrawableId("mc_forum_recording_img1_4"));
							} else if (uv==4){
								recordImg.setImageResource(mcResource.getDrawableId("mc_forum_recording_img1_5"));
							} else if (uv==5){
								recordImg.setImageResource(mcResource.getDrawableId("mc_forum_recording_img1_6"));
							} else if (uv==6){
								recordImg.setImageResource(mcResource.getDrawableId("mc_forum_recording_img1_7"));
							} else if (uv==7){
								recordImg.setImageResource(mcResource.getDrawableId("mc_forum_recording_img1_8"));
							} else if (uv==8){
								recordImg.setImageResource(mcResource.getDrawableId("mc_forum_recording_img1_9"));
							} else if (uv==9){
								recordImg.setImageResource(mcResource.getDrawableId("mc_forum_recording_img1_10"));
							} else {
								recordImg.setImageResource(mcResource.getDrawableId("mc_forum_recording_img1_10"));
							}
						}
					});
					Thread.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						recordImg.setBackgroundDrawable(null);
					}
				});
			}
		}
	}
	
	/**
	 * Once a second, posts the elapsed time. At 59 seconds or more it sets isOverTime, warns and
	 * calls recorded() on the handler's thread, which clears isRecording and ends both loops. The
	 * local time shadows the field, which only recorded() sets.
	 */
	private class TimeThread extends Thread{
		@Override
		public void run() {
			while (recordMp3 != null && isRecording) {
				try {
					endTime = System.currentTimeMillis();
					final int time = (int) ((endTime - startTime)/1000);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							recordTimeText.setText(time + "\"");
							if (time >= MAX_RECORD_TIME) {
								isOverTime = true;
								warnMessageById("mc_forum_warn_recorder_limit");
								recorded();
							}
						}
					});
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Host callbacks. uploadPic fires from the picture button, uplodAudio after a recording of at
	 * least one second, and sendReply after the send checks pass.
	 */
	public interface BottomLisener {
		void uploadPic();
		void uplodAudio();
		void sendReply();
		void fail(String info);
	}
	
}
