/*
 * Shows a topic's posts one page at a time and lets the user reply with text, pictures or a
 * recorded audio clip. The footer pager bar is built with this activity as its delegate, and
 * goToPage picks one of three loader tasks by showPostsState: ascending, descending, or one
 * author's posts. Each loader fetches off the UI thread, then rebinds the adapter, the pager info
 * and the @-mention user list. A reply either opens the reply screen (top reply) or is sent here
 * by ReplyAsyncTask, which sets isReplyRefresh so onResume can jump to the page holding the new
 * post. onResume also takes pictures uploaded through the shared MCSelectImageHelper, and a
 * receiver registered between onStart and onStop updates audio play icons for broadcasts tagged
 * with this activity's toString().
 */
package com.brasanix.base.topic.detail.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.activity.BasePhotoListActivity;
import com.brasanix.base.activity.BasePullDownListActivity;
import com.brasanix.base.activity.ReplyTopicActivity;
import com.brasanix.base.activity.asyncTaskLoader.LongPicAsynTask;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.delegate.GoToPageDelegate;
import com.brasanix.base.activity.delegate.LoginReturnDelegate;
import com.brasanix.base.activity.delegate.RefreshContentDelegate;
import com.brasanix.base.activity.delegate.ReplyRetrunDelegate;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.base.activity.service.LoginInterceptor;
import com.brasanix.base.activity.service.MediaService;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.base.activity.view.MCFooterPagerBar;
import com.brasanix.base.activity.view.MCReplyBottomView;
import com.brasanix.base.topic.detail.activity.adapter.BasePostsDtailListAdapter;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.model.SettingModel;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
* 描述：基础的帖子回复列表
* 	
 */
public class BasePostsDetailListActivity extends BasePullDownListActivity implements
		GoToPageDelegate, ReplyRetrunDelegate, MCConstant {

	public static final String TAG = "BasePostsDetailListActivity";
	
	public static final int MAX_UV_VALUE = 20;
	public static final String AUDIO_TEMP_FILE_NAME = "audio_record_reply_temp.amr";
	public static final int MAX_RECORD_TIME = 60 - 1;
	
	/**
	 * Values for showPostsState. goToPage switches on them to choose which service call loads a
	 * page.
	 */
	private static final int SHOW_POSTS_BY_ASC = 1;
	private static final int SHOW_POSTS_BY_DESC = 2;
	private static final int SHOW_POSTS_BY_USER = 3;
	
	protected LayoutInflater inflater;
	private MCFooterPagerBar pagerBar;
	
	private Button backBtn;
	private Button topReplyBtn;
	private LinearLayout boardNameLayout;
	private TextView boardNameText;
	private ImageView selectArrowImg;
	private LinearLayout dropdownSelectBox;
	private TextView postsByDescText;
	private TextView postsByAscText;
	private RelativeLayout transparentLayout;
	protected ListView postsListView;
	private MCReplyBottomView replyBottomView;
	
	private Animation mAnimationDown;
	private Animation mAnimationUp;
	
	protected List<PostsModel> postsList;
	protected BasePostsDtailListAdapter postsListAdapter;
	
	private PostsService postsService;
	
	/**
	 * Starts at SHOW_POSTS_BY_ASC, so the first load from onCreate is in ascending order.
	 */
	private int showPostsState = 1;
	/**
	 * Flipped by every user-posts click. When true, the list is filtered to authorId.
	 */
	private boolean isQueryAuthor = false;
	
	protected long topicId;
	protected String boardName = "";
	/**
	 * Passed to every fetch, not only the by-user one. It is reset to 0 when the author filter is
	 * turned off.
	 */
	protected long authorId;
	
	protected String thumbnailBaseUrl;
	protected long topicUserId;
	protected String thumbnailUrl;
	protected int topicType;
	private int essence;
	
	/**
	 * Mirrors whether the dropdown is shown. changePopMenuVisible compares against it, so a
	 * repeated request does nothing and does not replay the arrow animation.
	 */
	private boolean isShowPopMenu = false;
	/**
	 * Set by replyReturn or by a successful inline reply. onResume reads it once and clears it.
	 */
	private boolean isReplyRefresh = false;
	
	private BasePostsDtailListAdapter.UserPostsClickListener postsClickListener;
	private ObtainPostsListTask obtainPostsListTask;
	private ObtainPostsListByDescTask obtainPostsListByDescTask;
	private ObtainPostsListByUserTask obtainPostsListByUserTask;
	private LongPicAsynTask longPicAsynTask;

	private List<UserInfoModel> postsUserList;//评论人列表，用于@
	
	/**
	 * Per-board settings taken from the forum cache. It stays null when the cache has entries but
	 * none for this board, so readers must check for null.
	 */
	private SettingModel settingModelPostInfo;
	
	/**
	 * Collects formatted avatar URLs from every successful load. Nothing here clears it.
	 */
	private List<String> iconUrls;
	private ReplyAsyncTask replyAsyncTask;
	private UploadAudioFileAsyncTask uploadAudioFileAsyncTask;
	
	/**
	 * Pictures attached to the pending reply. getAid joins their ids for the request, and the list
	 * is cleared after a successful reply.
	 */
	private List<UploadPictureModel> uploadPictureList;
	private HashMap<String, WeakReference<Bitmap>> imageCache;
	/**
	 * Rows per page for every fetch and for the page arithmetic in onResume.
	 */
	private final int pageSize = 10;
	
	/**分隔符*/
	private final char splitChar = (char) 0xDF;
	/**帖子包含图片的标记*/
	private final char tagImg = (char) 0xE1;
	
	/**
	 * Written on the background thread in doInBackground with the page being fetched.
	 */
	private long currPage = 0;
	/**
	 * Server path of the uploaded audio clip. sendReply resets it to an empty string so a plain
	 * text reply carries no audio.
	 */
	private String audioPath;
	private boolean isAuthorNotTopic = false;
	/**
	 * Chooses the reply path in skipToReplyTopicActivity: true opens ReplyTopicActivity, false
	 * sends from the bottom bar.
	 */
	private boolean isTopReply = false;
	/**
	 * Lets a reply with empty text pass the minimum-content check. It is set on audio upload
	 * success and reset after a reply succeeds.
	 */
	private boolean isAudio = false;
	
	/**
	 * Stops the gallery from being opened twice before the screen resumes. onResume resets it.
	 */
	private boolean isClickTakePicture = false;
	private boolean isPush = false;
	
	/**
	 * Created lazily in onStart and reused across later starts.
	 */
	private MediaPlayerBroadCastReceiver mediaPlayerBroadCastReceiver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// pagerBar must already be set by initViews before this point. Its goToPage(1) comes back
		// to this activity's goToPage and loads the first page in the current order.
		super.onCreate(savedInstanceState);
		
		postsService = new PostsServiceImpl(this);
		isPush = getIntent().getBooleanExtra("push", false);
		MCLogUtil.e("ispush", "ispush-->" + isPush);
		// When opened from a push notification, the cached push message list JSON is emptied.
		if(isPush){
			SharedPreferencesDB.getInstance(this).setPushMsgListJson("");
		}
		pagerBar.goToPage(1);
	}
	
	@Override
	protected void initData() {
		super.initData();
		
		inflater = LayoutInflater.from(this);
		settingModelPostInfo = new SettingModel();
		// Missing ids default to 0.
		boardId = getIntent().getLongExtra("boardId", 0);
		boardName = getIntent().getStringExtra("boardName");
		// A null or empty board name falls back to a localized detail-page title.
		if (StringUtil.isEmpty(boardName)) {
			boardName = getString(resource.getStringId("mc_forum_posts_detail"));
		}
		topicId = getIntent().getLongExtra("topicId", 0);
		thumbnailBaseUrl = getIntent().getStringExtra("baseUrl");
		topicUserId = getIntent().getLongExtra("topicUserId", 0);
		thumbnailUrl = getIntent().getStringExtra("thumbnailImageUrl");
		topicType = getIntent().getIntExtra("type", 0);
		essence = getIntent().getIntExtra("essence", 0);
		
		// Registers this screen as the static reply-return delegate, so replyReturn can flag the
		// list for refresh on the next onResume.
		ReplyTopicActivity.setReplyRetrunDelegate(this);
		postsUserList = new ArrayList<UserInfoModel>();
		iconUrls = new ArrayList<String>();
		// The lookup runs only when the cache holds any board settings. boardId is turned into an
		// int key through its decimal string, so a value outside int range throws
		// NumberFormatException.
		if (application.getForumCacheData().getSettingModel()
				.getSettingModelHash().size() > 0) {
			settingModelPostInfo = application.getForumCacheData()
					.getSettingModel().getSettingModelHash()
					.get(Integer.parseInt(String.valueOf(boardId)));
		}
		imageCache = new HashMap<String, WeakReference<Bitmap>>();
		uploadPictureList = new ArrayList<UploadPictureModel>();
	}

	@Override
	protected void initViews() {
		// The layout is set first so every findViewById below resolves against it.
		setContentView(resource.getLayoutId("mc_forum_posts_list_activity"));
		super.initViews();
		initListView();
		
		pagerBar = new MCFooterPagerBar(this, this);
		
		backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
		topReplyBtn = (Button) findViewById(resource.getViewId("mc_forum_tar_reply_btn"));
		boardNameLayout = (LinearLayout) findViewById(resource.getViewId("mc_forum_board_name_layout"));
		boardNameText = (TextView) findViewById(resource.getViewId("mc_forum_board_name_text"));
		boardNameText.setText(boardName);
		selectArrowImg = (ImageView) findViewById(resource.getViewId("mc_forum_select_arrow_img"));
		dropdownSelectBox = (LinearLayout) findViewById(resource.getViewId("mc_forum_dropdown_select_box"));
		postsByDescText = (TextView) findViewById(resource.getViewId("mc_forum_posts_by_desc_text"));
		postsByAscText = (TextView) findViewById(resource.getViewId("mc_forum_posts_by_asc_text"));
		transparentLayout = (RelativeLayout) findViewById(resource.getViewId("mc_forum_transparent_box"));
		replyBottomView = (MCReplyBottomView) findViewById(resource.getViewId("mc_forum_bottom_bar_box"));
		replyBottomView.setOuterBtnDisplay(2);
		// Recording is enabled only when the board's post settings exist and allow attachments
		// (value 1).
		if(settingModelPostInfo != null && settingModelPostInfo.getPostSettingModel() != null &&
				settingModelPostInfo.getPostSettingModel().getAllowPostAttachment() == 1){
			replyBottomView.setRecordPerm(true);
		}
		
		postsListView = mListView;
		// The pager bar sits in the list footer but stays hidden until a page loads. The loader
		// tasks re-add it if a single-page result removed it.
		postsListView.addFooterView(pagerBar.getView());
		pagerBar.getView().setVisibility(View.GONE);
		
		postsList = new ArrayList<PostsModel>();
		
		initAnimationAction();
	}
	
	private void initAnimationAction() {
		// Both rotations pivot on the arrow's centre and run linearly for 250 ms. Down turns it
		// from 0 to -180 degrees, up turns it back. fillAfter keeps the arrow in its end pose
		// between toggles.
		mAnimationDown = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mAnimationDown.setInterpolator(new LinearInterpolator());
		mAnimationDown.setDuration(250);
		mAnimationDown.setFillAfter(true);
		
		mAnimationUp = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mAnimationUp.setInterpolator(new LinearInterpolator());
		mAnimationUp.setDuration(250);
		mAnimationUp.setFillAfter(true);
	}

	@Override
	protected void initWidgetActions() {
		super.initWidgetActions();
		
		// Any touch on the list hides the keyboard. Returning false leaves the touch to the list,
		// so scrolling still works.
		postsListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				return false;
			}
		});
		boardNameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu state follows the dropdown's actual visibility, not the isShowPopMenu
				// flag.
				if (dropdownSelectBox.getVisibility() == View.GONE) {
					changePopMenuVisible(true);
				} else {
					changePopMenuVisible(false);
				}
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		topReplyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set before the deleted check, so the next reply path is the reply
				// screen either way.
				isTopReply = true;
				// Topic status 2 from the adapter means the topic was deleted, so a toast replaces
				// the reply screen.
				if (postsListAdapter.getTopicStatus() == 2) {
					Toast.makeText(BasePostsDetailListActivity.this, BasePostsDetailListActivity.this.resource.getString("mc_forum_topic_delte"), Toast.LENGTH_LONG).show();
				} else {
					skipToReplyTopicActivity();
				}
			}
		});
		
		postsByDescText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking an order closes the menu, shows the choice as the title and restarts at
				// page 1 in that order.
				changePopMenuVisible(false);
				boardNameText.setText(postsByDescText.getText());
				showPostsState = SHOW_POSTS_BY_DESC;
				pagerBar.goToPage(1);
			}
		});
		postsByAscText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePopMenuVisible(false);
				boardNameText.setText(postsByAscText.getText());
				showPostsState = SHOW_POSTS_BY_ASC;
				pagerBar.goToPage(1);
			}
		});
		
		// A click on any author toggles the filter. The first click limits the list to that user,
		// and the next click clears it whatever id it carries. Example: click user 42 gives
		// SHOW_POSTS_BY_USER with authorId 42, then any click gives SHOW_POSTS_BY_ASC with
		// authorId 0.
		postsClickListener = new BasePostsDtailListAdapter.UserPostsClickListener() {

			@Override
			public void onUserPostsClick(long topicOrReplyUserId) {
				changePopMenuVisible(false);//隐藏下拉菜单

				isQueryAuthor = !isQueryAuthor;
				if(isQueryAuthor){
					showPostsState = SHOW_POSTS_BY_USER;
					authorId = topicOrReplyUserId;
					isAuthorNotTopic = true;
				}else{
					isAuthorNotTopic = false;
					authorId = 0;
					showPostsState = SHOW_POSTS_BY_ASC;
				}
				pagerBar.goToPage(1);
			}

			@Override
			public boolean isQueryAuthor() {
				return isQueryAuthor;
			}
		};
		
		// A login change reloads page 1, so the content matches the new account.
		LoginReturnDelegate.getInstance().setOnLoginChannelListener(new LoginReturnDelegate.OnLoginChannelListener() {
			
			@Override
			public void changeLogin() {
				pagerBar.goToPage(1); 
			}
		});
		
		postsListAdapter.setUserPostsClickListener(postsClickListener);
		// A touch on the overlay behind the dropdown closes it. The touch is not consumed.
		transparentLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (transparentLayout.getVisibility() == View.VISIBLE) {
					changePopMenuVisible(false);
				}
				return false;
			}
		});
		
		replyBottomView.setBottomLisener(new MCReplyBottomView.BottomLisener() {
			
			@Override
			public void uplodAudio() {
				// Clearing isTopReply makes a successful upload send the reply inline. Any upload
				// still running is cancelled before a new one starts.
				isTopReply = false;
				if (uploadAudioFileAsyncTask != null) {
					uploadAudioFileAsyncTask.cancel(true);
				}
				uploadAudioFileAsyncTask = new UploadAudioFileAsyncTask();
				uploadAudioFileAsyncTask.execute();
			}
			
			@Override
			public void sendReply() {
				// The audio path is cleared so this text reply never reuses an earlier clip.
				isTopReply = false;
				audioPath = "";
				if (postsListAdapter.getTopicStatus() == 2) {
					Toast.makeText(BasePostsDetailListActivity.this, BasePostsDetailListActivity.this.resource.getString("mc_forum_topic_delte"), Toast.LENGTH_LONG).show();
				} else {
					if (LoginInterceptor.doInterceptor(BasePostsDetailListActivity.this, null, null)){
						skipToReplyTopicActivity();
					}
				}
			}

			
			@Override
			public void uploadPic() {
				// The board's image permission is checked on the server before the camera or
				// gallery choice is shown.
				ImagePermissionAsynTask imagePermissionAsynTask = new ImagePermissionAsynTask();
				imagePermissionAsynTask.execute();
				
			}
			
			@Override
			public void fail(String result) {
				// The converted error text is followed by a generic publish-failed line.
				String s = MCForumErrorUtil.convertErrorCode(BasePostsDetailListActivity.this, result) + "\n" + resource.getString("mc_forum_warn_publish_fail");
				warnMessageByStr(s);
			}
		});
	}
	
	private void clearAudioTempFile() {
		// Deletes the recording once its upload has succeeded, so the next recording starts fresh.
		File f = new File(replyBottomView.getRecordAbsolutePath());
		if (f.exists())
			f.delete();
	}
	
	@Override
	public void goToPage(int page) {
		// The page is widened to long because the loader tasks take their boardId, topicId and
		// page arguments as Long.
		switch (showPostsState) {
		case SHOW_POSTS_BY_ASC:
			obtainPostsListTask = new ObtainPostsListTask();
			obtainPostsListTask.execute(boardId, topicId, (long) page);
			break;
		case SHOW_POSTS_BY_DESC:
			obtainPostsListByDescTask = new ObtainPostsListByDescTask();
			obtainPostsListByDescTask.execute(boardId, topicId, (long) page);
			break;
		case SHOW_POSTS_BY_USER:
			obtainPostsListByUserTask = new ObtainPostsListByUserTask();
			obtainPostsListByUserTask.execute(boardId, topicId, (long) page);
			break;
		default:
			obtainPostsListTask.execute(boardId, topicId, (long) page);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// After a reply, if the user was on the last page, a full page means the new post starts a
		// new page. Example: 30 posts give 3 pages of 10, so page 3 is full; the pager is told 31
		// posts and page 4 loads. Page 1 needs 11 or more rows to count as full. Otherwise the
		// current page is reloaded.
		int currentPage = pagerBar.getCurrentPage();
		int totalPage = pagerBar.getTotalPage();
		
		if (currentPage >= totalPage && isReplyRefresh) {
			if (currentPage > 1 && postsList.size() >= 10) {//每页10条记录 并且每 10 帖都生成了一页
				pagerBar.updatePagerInfo(postsList.get(0).getTotalNum() + 1, pageSize);
				currentPage ++;
			} else if (currentPage == 1 && postsList.size() - 1 >= 10) {//每页10条记录 并且每 10 帖都生成了一页
				pagerBar.updatePagerInfo(postsList.get(0).getTotalNum() + 1, pageSize);
				currentPage ++;
			}
			// The flag is cleared before navigating so a later resume does not repeat the jump.
			isReplyRefresh = false;
			pagerBar.goToPage(currentPage);
		}
		
		// A cache flag set elsewhere forces a reload of page 1 and is then cleared.
		if (application.getForumCacheData().isActivityTopic()) {
			pagerBar.goToPage(1);
			application.getForumCacheData().setActivityTopic(false);
		}
		
		isClickTakePicture = false;
		// Runs after the gallery flow finishes uploading. The message shows uploaded and failed
		// counts, where failed is selected minus uploaded. Example: 4 selected and 3 uploaded
		// shows 3 and 1.
		if (MCSelectImageHelper.getInstance().isUploaded()) {
			List<UploadPictureModel> models = MCSelectImageHelper.getInstance().getUploadList();
			
			//图片上传个数提示
			warnMessageByStr(MCStringBundleUtil.resolveString(resource.getStringId("mc_forum_publish_photo_upload_succ"), "" + models.size(), getApplicationContext() ) +  
					MCStringBundleUtil.resolveString(resource.getStringId("mc_forum_publish_photo_upload_fail"), "" + (MCSelectImageHelper.getInstance().getSelectedMap().size() - models.size()), getApplicationContext()));
			
			// Each uploaded picture joins the pending reply, and its preview is built from the
			// local file at folder path plus name.
			for (UploadPictureModel model : models) {
				uploadPictureList.add(model);
				
				//图片在url上的全路径
				updateUIAfterUpload(model.getPicPath(), getUploadedBitmap(getPreviewBitmap(model.getFolderPath() + model.getName())));
			}
			
			// Resetting the helper keeps these pictures from being added again on the next resume.
			MCSelectImageHelper.getInstance().setUploaded(false);
			MCSelectImageHelper.getInstance().getSelectedMap().clear();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels whichever loaders were started, so results do not reach a destroyed screen.
		if (obtainPostsListByDescTask != null) {
			obtainPostsListByDescTask.cancel(true);
		}
		if (obtainPostsListByUserTask != null) {
			obtainPostsListByUserTask.cancel(true);
		}
		if (obtainPostsListTask != null) {
			obtainPostsListTask.cancel(true);
		}
		
		if(longPicAsynTask != null){
			longPicAsynTask.cancel(true);
		}
		
		// The adapter and bottom view release their own resources.
		postsListAdapter.destroy();
		replyBottomView.destroy();
	}

	public MCFooterPagerBar getPagerBar() {
		return pagerBar;
	}

	public RefreshContentDelegate getRefreshContentDelegate() {
		return refreshContentDelegate;
	}

	public void setRefreshContentDelegate(
			RefreshContentDelegate refreshContentDelegate) {
		this.refreshContentDelegate = refreshContentDelegate;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back first closes an open dropdown and consumes the key. Otherwise the key reaches the
		// base class only when replyBottomView.onKeyDown() returns true; when it returns false,
		// this method returns false without finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dropdownSelectBox.getVisibility() == View.VISIBLE) {
				changePopMenuVisible(false);
			} else if (replyBottomView.onKeyDown()) {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	public void changePopMenuVisible(boolean isShowPopMenu) {
		// No-op when the menu is already in the requested state. Hiding it also hides the
		// keyboard.
		if (this.isShowPopMenu != isShowPopMenu) {
			this.isShowPopMenu = isShowPopMenu;
			if (this.isShowPopMenu) {
				dropdownSelectBox.setVisibility(View.VISIBLE);
				transparentLayout.setVisibility(View.VISIBLE);
				selectArrowImg.startAnimation(mAnimationDown);
			} else {
				dropdownSelectBox.setVisibility(View.GONE);
				transparentLayout.setVisibility(View.GONE);
				selectArrowImg.startAnimation(mAnimationUp);
				
				hideSoftKeyboard();
			}
		}
	}

	/**
	 * Reloads the current page rather than page 1. This field initializer runs when the activity
	 * is constructed, before any lifecycle call.
	 */
	private RefreshContentDelegate refreshContentDelegate = new RefreshContentDelegate() {
		
		@Override
		public void refreshContent() {
			pagerBar.goToPage(pagerBar.getCurrentPage());
		}
	};

	@Override
	public void onRefresh() {
		// Pull-down refresh keeps the user on the current page.
		pagerBar.goToPage(pagerBar.getCurrentPage());
	}

	@Override
	public void replyReturn() {
		// Only flags the refresh; the reload happens in onResume.
		isReplyRefresh = true;
	}
	
	/**
	 * Still passes authorId, which is 0 unless the author filter is active.
	 */
	private class ObtainPostsListByDescTask extends AbstractObtainPostsListTask {

		@Override
		protected List<PostsModel> getPosts(long boardId, long topicId, int page) {
			return postsService.getPostsByDesc(boardId, topicId, page, pageSize, authorId);
		}
	}
	
	private class ObtainPostsListTask extends AbstractObtainPostsListTask {

		@Override
		protected List<PostsModel> getPosts(long boardId, long topicId, int page) {
			return postsService.getPosts(boardId, topicId, page, pageSize, authorId);
		}
	}
	
	private class ObtainPostsListByUserTask extends AbstractObtainPostsListTask {

		@Override
		protected List<PostsModel> getPosts(long boardId, long topicId, int page) {
			// Unlike the other two loaders, authorId comes before the page arguments in this call.
			return postsService.getUserPosts(boardId, topicId, authorId, page, pageSize);
		}
	}
	
	/**
	 * Template for the three loaders: subclasses pick only the service call, and this class
	 * handles the UI before and after the fetch. Parameters are boardId, topicId and page, in that
	 * order.
	 */
	private abstract class AbstractObtainPostsListTask extends AsyncTask<Long, Void, List<PostsModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Scrolls to the top, shows the header loading state and makes sure the pager footer
			// exists but is hidden while loading.
			postsListView.setSelection(0);
			onHeadLoading();
			if (postsListView.getFooterViewsCount() == 0) {
				postsListView.addFooterView(pagerBar.getView());
			}
			
			pagerBar.getView().setVisibility(View.GONE);
			
			// Sends MediaService the same tagged request that onPause sends, each time a page
			// starts loading.
			Intent intent = new Intent(BasePostsDetailListActivity.this, MediaService.class);
			intent.putExtra("service_tag", BasePostsDetailListActivity.this.toString());
			intent.putExtra("service_status", 6);
			startService(intent);
		}
		
		@Override
		protected List<PostsModel> doInBackground(Long... params) {
			long boardId = params[0];
			long topicId = params[1];
			long page = params[2];
			
			currPage = page;
			List<PostsModel> postsList = getPosts(boardId, topicId, (int) page);
			
			return postsList;
		}
		
		/**
		 * Three outcomes are possible. A null or empty result shows a no-data toast and keeps the
		 * old list. A first row carrying an error code hides the reply bar and shows the error,
		 * with "-1" mapped to a JSON-error message. Any other result is bound.
		 */
		@Override
		protected void onPostExecute(List<PostsModel> result) {
			super.onPostExecute(result);
			endUpdate();
			if (result != null && result.size() > 0) {
				if(!StringUtil.isEmpty(result.get(0).getErrorCode())){
					//若通过getErrorCode()返回不为空 则该响应错误
					replyBottomView.setVisibility(View.GONE);
					if (result.get(0).getErrorCode().equals("-1")) {
						Toast.makeText(BasePostsDetailListActivity.this, BasePostsDetailListActivity.this.resource.getString("mc_forum_json_error"), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BasePostsDetailListActivity.this, MCForumErrorUtil.convertErrorCode(BasePostsDetailListActivity.this, result.get(0).getErrorCode()), Toast.LENGTH_SHORT).show();
					}
				}else{

					replyBottomView.setVisibility(View.VISIBLE);
					getIconURL(result);
					
					pagerBar.getView().setVisibility(View.VISIBLE);
					
					// The field postsList is replaced, and the board name is taken from the first
					// row.
					postsList = result;
					boardName = result.get(0).getBoardName();
					boardNameText.setText(boardName);
					postsUserList = getPostsUserList(postsList);
					
					replyBottomView.setPostsUserList(postsUserList);
					// The page count comes from the first row's total count at 10 per page.
					pagerBar.updatePagerInfo(postsList.get(0).getTotalNum(), 10);

					// With one page or none, the footer pager is removed. onPreExecute adds it
					// back on the next load.
					if(pagerBar.getTotalPage() <= 1){
						if (postsListView.getFooterViewsCount() > 0) {
							postsListView.removeFooterView(pagerBar.getView());
						}
					}
					
					// Invalidating and then notifying forces the list to rebuild every row from
					// the new data.
					postsListAdapter.setEssence(essence);
					postsListAdapter.setPostsList(postsList);
					postsListAdapter.notifyDataSetInvalidated();
					postsListAdapter.notifyDataSetChanged();
					if (postsListAdapter.getCount() > 0) {
						postsListView.setSelection(0);
					}
				}
				
			} else {
				Toast.makeText(BasePostsDetailListActivity.this, getString(resource.getStringId("mc_forum_no_data")), Toast.LENGTH_SHORT).show();
			}
		}
		
		protected abstract List<PostsModel> getPosts(long boardId, long topicId, int page);
	}
	
	private List<UserInfoModel> getPostsUserList(List<PostsModel> postsList) {
		// Builds the @-mention list, one entry per distinct user id, in order of first appearance.
		// A row without a topic is read as a reply, so such a row must carry a non-null reply.
		List<UserInfoModel> userlist = new ArrayList<UserInfoModel>();
		for (PostsModel postsModel : postsList) {
			UserInfoModel user = new UserInfoModel();
			TopicModel topic = postsModel.getTopic();
			if (topic != null) {
				user.setNickname(topic.getUserNickName());
				user.setUserId(topic.getUserId());
				user.setPlatformId(0);
			} else {
				ReplyModel reply = postsModel.getReply();
				user.setNickname(reply.getUserNickName());
				user.setUserId(reply.getReplyUserId());
				user.setPlatformId(0);
			}
			if (!isContainUser(userlist, user)) {
				userlist.add(user);
			}
		}
		
		return userlist;
	}
	
	/**
	 * 判断用户列表中是否含有该用户
	 * */
	private boolean isContainUser(List<UserInfoModel> userlist, UserInfoModel user) {
		// Compares only user ids, so two entries with different nicknames but the same id count as
		// one user.
		for (UserInfoModel userInfo : userlist) {
			if(userInfo.getUserId() == user.getUserId() ){
				return true;
			}
		}
		return false;
	}
	
	public List<UserInfoModel> getPostsUserList() {
		return postsUserList;
	}

	public void setPostsUserList(List<UserInfoModel> postsUserList) {
		this.postsUserList = postsUserList;
	}
	
	protected List<String> getImageURL(List<PostsModel> postsList) {
		// Collects image URLs only from reply rows (post type 0), sized 320x480; topic rows are
		// skipped.
		List<String> imgUrl = new ArrayList<String>();
		PostsModel posts = null;
		int j = postsList.size();
		for (int i = 0; i < j; i++) {
			posts = postsList.get(i);
			
			//当为回复帖子时
			if (posts.getPostType() == 0) {
				ReplyModel replyModel = posts.getReply();
				
				imgUrl.addAll(getTopicContentListImg(replyModel.getReplyContentList()));
			}
		}
		
		return imgUrl;
	}
	
	/**
	 * Adds a 100x100 avatar URL for each row with a non-empty icon. Type 1 rows read the topic,
	 * and every other type reads the reply.
	 */
	private void getIconURL(List<PostsModel> postsList) {
		PostsModel posts = null;
		
		int j = postsList.size();
		for (int i = 0; i < j; i++) {
			posts = postsList.get(i);
			
			if (posts.getPostType() == 1) {
				TopicModel topicModel = posts.getTopic();
				if (!StringUtil.isEmpty(topicModel.getIcon())) {
					String icon = topicModel.getIconUrl() + topicModel.getIcon();
					if (!iconUrls.contains(icon)) {
						iconUrls.add(AsyncTaskLoaderImage.formatUrl(icon, "100x100"));
					}
				}
			} else {
				ReplyModel replyModel = posts.getReply();
				if (!StringUtil.isEmpty(replyModel.getIcon())) {
					String icon = replyModel.getIconUrl() + replyModel.getIcon();
					if (!iconUrls.contains(icon)) {
						iconUrls.add(AsyncTaskLoaderImage.formatUrl(icon, "100x100"));
					}
				}
			}
		}
	}
	
	private List<String> getTopicContentListImg(
			List<TopicContentModel> topicContentList) {
		List<String> imgUrl = new ArrayList<String>();
		// A null or empty content list gives an empty result.
		if (topicContentList == null || topicContentList.isEmpty()) {
			return imgUrl;
		}
		
		int n = topicContentList.size();
		TopicContentModel topicContent = null;
		
		for (int k = 0; k < n; k++) {
			topicContent = topicContentList.get(k);
			
			//如果type为1为图片
			if ((topicContent.getType() == 1) 
					&& (topicContent.getBaseUrl() != null && !topicContent.getBaseUrl().trim().equals("")
							&& !topicContent.getBaseUrl().trim().equals("null"))) {
				//图片的url地址 
				imgUrl.add(AsyncTaskLoaderImage.formatUrl(topicContent.getBaseUrl() + topicContent.getInfor(), "320x480"));
			}
		}
		
		return imgUrl;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Sends MediaService the same tagged request that each page load sends.
		Intent intent = new Intent(this, MediaService.class);
		intent.putExtra("service_tag", toString());
		intent.putExtra("service_status", 6);
		startService(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (mediaPlayerBroadCastReceiver == null) {
			mediaPlayerBroadCastReceiver = new MediaPlayerBroadCastReceiver();
		}
		
		// Listens for an action built from a fixed prefix plus the package name. onStop
		// unregisters the same receiver, keeping each registration paired.
		IntentFilter filter = new IntentFilter("com_brasanix_media_service" + getPackageName());
		registerReceiver(mediaPlayerBroadCastReceiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mediaPlayerBroadCastReceiver != null) {
			unregisterReceiver(mediaPlayerBroadCastReceiver);
		}
	}

	/**
	 * Reacts only to broadcasts whose service_tag equals this activity's toString(), so broadcasts
	 * for other screens are ignored. The sound model is handed to the adapter to switch the play
	 * icon.
	 */
	public class MediaPlayerBroadCastReceiver extends BroadcastReceiver {
		
		private String tag;
		private SoundModel currSoundModel = null;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			//判断是否为当前这个监听者
			tag = intent.getStringExtra("service_tag");
			
			if (tag != null && tag.equals(BasePostsDetailListActivity.this.toString())) {
				currSoundModel = (SoundModel) intent.getSerializableExtra("service_model");
				
				//改变录音播放小图标
				postsListAdapter.updateReceivePlayImg(currSoundModel, 1);
			}
		}
	}
	
	private void localMorePhotoListener() {
		// Resets the shared helper's selection, album, upload map and uploaded flag before opening
		// the gallery, so onResume sees only this session's uploads.
		if (!isClickTakePicture) {
			isClickTakePicture = true;
			
			MCSelectImageHelper.getInstance().getSelectedMap().clear();
			MCSelectImageHelper.getInstance().getPictureAlbumList().clear();
			MCSelectImageHelper.getInstance().getUploadPictureMap().clear();
			MCSelectImageHelper.getInstance().setUploaded(false);
			
			startActivity(new Intent(this, BasePhotoListActivity.class));
		}
	}
	
	@Override
	protected void exitNoSaveEvent() {
		// 不保存退出操作
	}

	@Override
	protected void exitSaveEvent() {
		// 保存退出操作
	}

	/**
	 * Reports no unsaved changes.
	 */
	@Override
	protected boolean exitCheckChanged() {
		// 发帖内容是否进行改变 （标题、内容、版块（选择版块）、位置、附件）
		
		return false;
	}
	
	@Override
	protected void updateUIAfterUpload(
			UploadPictureModel uploadPictureModel, String iconPath, Bitmap bitmap) {
		// Records the uploaded model first, then caches its bitmap and updates the preview.
		uploadPictureList.add(uploadPictureModel);
		updateUIAfterUpload(iconPath, bitmap);
	}

	protected void updateUIAfterUpload(String iconPath, Bitmap bitmap) {
		// The cache holds the bitmap weakly under its path. Previews are shown only while 5 or
		// fewer pictures are attached, and the bottom view returns the list to keep.
		imageCache.put(iconPath, new WeakReference<Bitmap>(bitmap));
		if (uploadPictureList.size() <= 5) {
			uploadPictureList = replyBottomView.setPhotosView(bitmap, uploadPictureList);
		}
	}
	
	private String getAid() {
		// Joins the attachment ids with commas. Example: ids 11, 12 and 13 give "11,12,13", and an
		// empty list gives an empty string.
		String aid = "";
		for (int i = 0; i< uploadPictureList.size(); i++) {
			UploadPictureModel pictureModel = uploadPictureList.get(i);
			if (aid.equals("")) {
				aid = "" + pictureModel.getAid();
			} else {
				aid += "," + pictureModel.getAid();
			}
		}
		return aid;
	}
	
	private class UploadAudioFileAsyncTask extends AsyncTask<Void, Void, UploadPictureModel> {
		
		@Override
		protected void onPreExecute() {
			// Uploads the recorded file as an "audio" attachment behind a progress dialog.
			showProgressDialog("mc_forum_warn_update_recored", this);
		}
		
		@Override
		protected UploadPictureModel doInBackground(Void... arg0) {
			PostsService postsService = new PostsServiceImpl(BasePostsDetailListActivity.this);
			String uploadJson = postsService.createUploadJson("audio", replyBottomView.getRecordAbsolutePath(), boardId);
			return postsService.uploadAttachment(uploadJson, replyBottomView.getRecordAbsolutePath());
		}
		
		@Override
		protected void onPostExecute(UploadPictureModel result) {
			hideProgressDialog();
			if (result != null) {
				//若出现错误
				String path = result.getPicPath();
				
				// A path starting with "#" carries an error code after the "#"; for example,
				// "#abc" yields "abc". One specific code value is not shown to the user.
				if (path.startsWith("#")) {
					//如果包含# 就提取出#后的错误码
					String errorCode = path.substring(path.indexOf("#") + 1, path.length());
					if (errorCode != null && !errorCode.equals("BasePublishTopicActivityWithAudio")) {
						warnMessageByStr(MCForumErrorUtil.convertErrorCode(BasePostsDetailListActivity.this, errorCode));
					}
				} else {
					// On success, the clip path is stored, the temp file is deleted and the reply
					// is sent inline at once, because uplodAudio cleared isTopReply.
					isAudio = true;
					audioPath = path;
					warnMessageById("mc_forum_warn_update_succ");
					clearAudioTempFile();
					
					skipToReplyTopicActivity();
				}
			} else {
				// A null result counts as an upload failure.
				warnMessageById("mc_forum_warn_update_fail");
			}
		}
	}
	
	private void skipToReplyTopicActivity() {
		// The top-reply path gives the login interceptor the same values it puts on the intent,
		// and starts ReplyTopicActivity itself only when doInterceptor returns true. toReplyId -1
		// marks a reply to the topic. The ArrayList cast holds for lists built in this class; a
		// list of another type passed to setPostsUserList would throw ClassCastException.
		if (isTopReply) {
			HashMap<String, Serializable> param = new HashMap<String, Serializable>();
			param.put("boardId", boardId);
			param.put("boardName", boardName);
			param.put("topicId", topicId);
			param.put("toReplyId", -1l);
			param.put("isQuoteTopic", false);
			param.put("postsUserList", (ArrayList<UserInfoModel>) postsUserList);
			
			if (LoginInterceptor.doInterceptor(BasePostsDetailListActivity.this, ReplyTopicActivity.class, param)) {
				Intent intent = new Intent(BasePostsDetailListActivity.this, ReplyTopicActivity.class);
				intent.putExtra("boardId", boardId);
				intent.putExtra("boardName", boardName);
				intent.putExtra("topicId", topicId);
				intent.putExtra("toReplyId", -1l);//topic
				intent.putExtra("isQuoteTopic", false);
				
				intent.putExtra("postsUserList", (ArrayList<UserInfoModel>) postsUserList);
				
				startActivity(intent);
			}
		} else {
			if (LoginInterceptor.doInterceptor(this, null, null)) {
				String content = replyBottomView.getReplyEdit().getText().toString();
				
				// The inline reply is rejected only when it has no audio, empty text and no
				// pictures together.
				if ((!isAudio && StringUtil.isEmpty(content)) && uploadPictureList.size() <= 0) {
					warnMessageById("mc_forum_publish_min_length_error");
				} else {
					String contentStr = postsService.createPublishTopicJson(content, 
							"" + splitChar, "" + tagImg, replyBottomView.getMentionedFriend(), audioPath, replyBottomView.getTime(), uploadPictureList);
					// Any reply still in flight is cancelled before a new one starts. The task
					// gets an empty title and toReplyId "-1".
					if (replyAsyncTask != null) {
						replyAsyncTask.cancel(true);
					}
					
					replyAsyncTask = new ReplyAsyncTask();
					replyAsyncTask.execute("" + boardId, "" + topicId, contentStr, "", "-1");
				}
			}
		}
	}
	
	private class ReplyAsyncTask extends AsyncTask<String, Void, BaseModel> {

		@Override
		protected void onPreExecute() {
			// Dialog errors are swallowed so a closing screen does not stop the request.
			try {
				showProgressDialog("mc_forum_warn_reply", this);
			}catch (Exception e) {}
		}

		@Override
		protected BaseModel doInBackground(String... arg0) {
			PostsService postsService = new PostsServiceImpl(BasePostsDetailListActivity.this);
			
			// The string arguments are parsed back to numbers in the order boardId, topicId,
			// content, title, toReplyId. Location values come from the bottom bar, and attachment
			// ids come from getAid.
			long boardId = Long.parseLong(arg0[0]);
			long topicId = Long.parseLong(arg0[1]);
			String rContent = arg0[2];
			String rTitle = arg0[3];
			long toReplyId = Long.parseLong(arg0[4]);
			
			return postsService.replyTopic(boardId, topicId, rContent, rTitle, 
					toReplyId, false, 0, replyBottomView.getLongitude(), 
					replyBottomView.getLatitude(),
					replyBottomView.getLocationStr(), 
					replyBottomView.getRequireLocation(), getAid(), new SettingModel());
		}

		@Override
		protected void onPostExecute(BaseModel result) {
			try {
				hideProgressDialog();
			}catch (Exception e) {}
			if (result != null) {
				// Rs 1 means success. An error code on a successful reply is shown in place of the
				// success message.
				if (result.getRs() == 1) {
					hideSoftKeyboard();
					isReplyRefresh = true;
					if (!StringUtil.isEmpty(result.getErrorCode())) {
						warnMessageByStr(result.getErrorCode());
					} else {
						warnMessageById("mc_forum_reply_succ");
					}
					
					// Clears the text, previews, attached pictures and audio flag, then reloads
					// the current page. isReplyRefresh is also set, so onResume may move to a new
					// last page.
					replyBottomView.getReplyEdit().setText("");
					replyBottomView.clearBitmap();
					uploadPictureList.clear();
					isAudio = false;
					onRefresh();
				} else {
					// On failure the input is kept so the user can retry. A null result shows
					// nothing.
					String s = MCForumErrorUtil.convertErrorCode(BasePostsDetailListActivity.this, result.getErrorCode()) + "\n" + getString(resource.getStringId("mc_forum_warn_publish_fail"));
					warnMessageByStr(s);
				}
			}
		}
	}
	
	/**
	 * Same flow as skipToReplyTopicActivity, run only when the board's reply-permission check
	 * returns null.
	 */
	class ReplyPermissionAsynTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			PostsService postsService = new PostsServiceImpl(BasePostsDetailListActivity.this);
			return postsService.getReplyPermission(boardId);
		}
		
		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			// A non-null result means no permission: a non-empty code is shown first, and then the
			// permission toast.
			if(result != null){
				if(!result.equals("")){
					warnMessageByStr(MCForumErrorUtil.convertErrorCode(BasePostsDetailListActivity.this, result));
				}
				Toast.makeText(BasePostsDetailListActivity.this, getResources().getString(resource.getStringId("mc_forum_reply_permission")), Toast.LENGTH_LONG).show();
			}else{
				if (isTopReply) {
					HashMap<String, Serializable> param = new HashMap<String, Serializable>();
					param.put("boardId", boardId);
					param.put("boardName", boardName);
					param.put("topicId", topicId);
					param.put("toReplyId", -1l);
					param.put("isQuoteTopic", false);
					param.put("postsUserList", (ArrayList<UserInfoModel>) postsUserList);
					
					if (LoginInterceptor.doInterceptor(BasePostsDetailListActivity.this, ReplyTopicActivity.class, param)) {
						Intent intent = new Intent(BasePostsDetailListActivity.this, ReplyTopicActivity.class);
						intent.putExtra("boardId", boardId);
						intent.putExtra("boardName", boardName);
						intent.putExtra("topicId", topicId);
						intent.putExtra("toReplyId", -1l);//topic
						intent.putExtra("isQuoteTopic", false);
						
						intent.putExtra("postsUserList", (ArrayList<UserInfoModel>) postsUserList);
						
						startActivity(intent);
					}
				} else {
					if (LoginInterceptor.doInterceptor(BasePostsDetailListActivity.this, null, null)) {
						String content = replyBottomView.getReplyEdit().getText().toString();
						
						if ((!isAudio && StringUtil.isEmpty(content)) && uploadPictureList.size() <= 0) {
							warnMessageById("mc_forum_publish_min_length_error");
						} else {
							String contentStr = postsService.createPublishTopicJson(content, 
									"" + splitChar, "" + tagImg, replyBottomView.getMentionedFriend(), audioPath, replyBottomView.getTime(), uploadPictureList);
							if (replyAsyncTask != null) {
								replyAsyncTask.cancel(true);
							}
							
							replyAsyncTask = new ReplyAsyncTask();
							replyAsyncTask.execute("" + boardId, "" + topicId, contentStr, "", "-1");
						}
					}
				}
			}
		}
	}
	
	/**
	 * Checks the board's image permission. A non-null result blocks with a toast, and null offers
	 * camera or gallery.
	 */
	class ImagePermissionAsynTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			PostsService postsService = new PostsServiceImpl(BasePostsDetailListActivity.this);
			return postsService.getImagePermission(boardId);
		}
		
		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			if(result != null){
				if(!result.equals("")){
					warnMessageByStr(MCForumErrorUtil.convertErrorCode(BasePostsDetailListActivity.this, result));
				}
				Toast.makeText(BasePostsDetailListActivity.this, getResources().getString(resource.getStringId("mc_forum_image_permission")), Toast.LENGTH_LONG).show();
			}else{
				final String[] names = {resource.getString("mc_forum_take_photo"), resource.getString("mc_forum_gallery_pic")};
				
				new AlertDialog.Builder(BasePostsDetailListActivity.this)
				.setTitle(resource.getString("mc_forum_publish_choose"))
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The choice is matched by label text, so the two labels must differ.
						if (names[which].equals(resource.getString("mc_forum_take_photo"))) {
							cameraPhotoListener();
						} else if (names[which].equals(resource.getString("mc_forum_gallery_pic"))) {
							localMorePhotoListener();
						}
					}
				})
				.show();
			}
		}
		
	}
}
