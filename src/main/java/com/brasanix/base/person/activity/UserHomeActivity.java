/*
 * Shows a forum user's profile page and the actions a viewer can take on it. initData reads the
 * target user id, falling back to the logged-in user, and creates the services. refresh then runs
 * UserInfoAsynTask, whose result goes through updateView and updateCommonUserView to fill the
 * header counters, the level and avatar, and one inflated row per topic. The fields userId and
 * currUserId decide whether the page is the viewer's own or another user's. isFollow and isBlack
 * track the follow and block toggles, and userInfoModel stays null until the first successful
 * load, so most click handlers check it. Follow, unfollow and block each run in their own
 * AsyncTask, and onDestroy cancels any of them still running.
 */
package com.brasanix.base.person.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.ImageViewerFragmentActivity;
import com.brasanix.base.activity.ReportActivity;
import com.brasanix.base.activity.UserFriendsActivity;
import com.brasanix.base.activity.UserMyInfoActivity;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.base.activity.utils.BitmapUtil;
import com.brasanix.base.activity.utils.ImageCache;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCFaceUtil;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.view.MCLevelView;
import com.brasanix.base.activity.view.MCProgressBar;
import com.brasanix.base.msg.activity.MsgChatRoomFragmentActivity;
import com.brasanix.base.topic.detail.activity.PostsDetail1ListActivity;
import com.brasanix.base.topic.detail.activity.PostsDetail2ListActivity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.MentionFriendService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.forum.android.service.impl.MentionFriendServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.PhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;

public class UserHomeActivity extends BaseFragmentActivity implements
        MCConstant {

    protected Object Intent;
    private UserService userService;
    private HeartMsgService heartMsgService;
    private MentionFriendService mentionFriendService;
    private LayoutInflater inflater;

    private long currUserId;// 当前登录id
    private long userId;// 查看的用户id

    public Button backBtn;
    public Button moreBtn;
    public LinearLayout linearLayout;
    private ImageView iconImg;
    private TextView nickText;
    private TextView genderText;
    public Button msgBtn;
    public Button recommBtn;
    private TextView publishNumText;
    private TextView replyNumText;
    private TextView followNumText;
    private TextView fanNumText;
    private TextView photoNum;
    /**
     * Null until UserInfoAsynTask delivers a result without an error code; after that its user id
     * is always the requested userId, not whatever the server returned.
     */
    private UserInfoModel userInfoModel;
    private RelativeLayout userReplyBox;
    private RelativeLayout userTopicBox;
    private RelativeLayout userFollowBox;
    private RelativeLayout userFanBox;
    private RelativeLayout userPhotoBox;
    
    private TextView addBlackText;
    private TextView reportText;
    private TextView moreText;
    private TextView topicTypeText;
    private TextView creditsText;
    /**
     * Both flags follow the button labels: they are set from the loaded model in
     * updateCommonUserView and flipped at tap time, before the server answers.
     */
    private boolean isFollow = false;
    private boolean isBlack = false;
    private LinearLayout topicListBox;
    private RelativeLayout loadingBox;
    private LinearLayout levelBox;
    private MCProgressBar progressBar;
    private UserInfoAsynTask userInfoAsynTask;
    private FollowUserAsyncTask followUserAsyncTask;
    private UnfollowUserAsyncTask unfollowUserAsyncTask;
    private BlackAsyncTask blackAsyncTask;
    /**
     * Holds exactly one entry after each load, the avatar of the shown user, and is handed to the
     * image viewer when the avatar is tapped.
     */
    private ArrayList<RichImageModel> richImageModelList;
    /**
     * Number of topic rows built by the last updateView; it is reset to 0 before each rebuild and
     * decides what moreText shows.
     */
    int size = 0;

    /**
     * Returns the id of the profile being shown, which has already been replaced by the logged-in
     * user's id when it was 0 or negative.
     */
    public long getUserId_2() {
        return userId;
    }

    /**
     * Re-reads the login id on every call and maps any id of 0 or less to it, e.g. 0 with login 42
     * gives 42. It uses userService, so calling it before initData has created the service would
     * dereference null.
     */
    public void setUserId(long userId) {
        this.userId = userId;
        currUserId = userService.getLoginUserId();
        if (userId <= 0) {
            this.userId = currUserId;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        userService = new UserServiceImpl(this);
        userId = getIntent().getLongExtra("userId", 0);
        currUserId = userService.getLoginUserId();
        if (userId <= 0) {
            userId = currUserId;
        }
        mentionFriendService = new MentionFriendServiceImpl(this);
        heartMsgService = new HeartMsgServiceImpl(this);
        richImageModelList = new ArrayList<RichImageModel>();
        inflater = LayoutInflater.from(this);
    }

    /**
     * Re-resolves the user id and starts a fresh profile load. The earlier task is not cancelled
     * here, so two loads can be in flight and the later result to finish is the one shown.
     */
    public void refresh() {
        setUserId(userId);
        userInfoAsynTask = new UserInfoAsynTask();
        userInfoAsynTask.execute(userId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts only when a positive id is known at this point; with userId still 0 or
        // below, no request is made.
        if (userId > 0) {
            refresh();
        }
    }

    @Override
    protected void initViews() {
        // Inflates the layout and looks up every view by its resource name through resource.
        // updateView, updateCommonUserView and initWidgetActions all use these fields, so this
        // must run before them.
        setContentView(resource.getLayoutId("mc_forum_user_home_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        moreBtn = (Button) findViewById(resource.getViewId("mc_forum_more_btn"));
        iconImg = (ImageView) findViewById(resource
                .getViewId("mc_forum_user_icon"));
        nickText = (TextView) findViewById(resource
                .getViewId("mc_forum_user_name"));
        genderText = (TextView) findViewById(resource
                .getViewId("mc_forum_user_gender"));
        msgBtn = (Button) findViewById(resource
                .getViewId("mc_forum_user_msg_btn"));
        recommBtn = (Button) findViewById(resource
                .getViewId("mc_forum_user_recommend_btn"));
        publishNumText = (TextView) findViewById(resource
                .getViewId("mc_forum_user_topic_num_text"));
        replyNumText = (TextView) findViewById(resource
                .getViewId("mc_forum_user_reply_num_text"));
        followNumText = (TextView) findViewById(resource
                .getViewId("mc_forum_follow_text"));
        fanNumText = (TextView) findViewById(resource
                .getViewId("mc_forum_user_fan_num_text"));
        photoNum = (TextView)findViewById(resource
                .getViewId("mc_forum_user_photo_num_text"));
        levelBox = (LinearLayout) findViewById(resource
                .getViewId("mc_froum_user_level_box"));
        userTopicBox = (RelativeLayout) findViewById(resource
                .getViewId("mc_forum_user_topic_box"));
        userReplyBox = (RelativeLayout) findViewById(resource
                .getViewId("mc_forum_user_reply_box"));
        userFollowBox = (RelativeLayout) findViewById(resource
                .getViewId("mc_forum_follow_box"));
        userFanBox = (RelativeLayout) findViewById(resource.getViewId("mc_forum_fan_box"));
        userPhotoBox = (RelativeLayout) findViewById(resource.getViewId("mc_forum_user_photo_box"));
        linearLayout = (LinearLayout) findViewById(resource
                .getViewId("mc_forum_black_report_box"));
        topicListBox = (LinearLayout) findViewById(resource
                .getViewId("mc_forum_user_topic_list_box"));
        addBlackText = (TextView) findViewById(resource
                .getViewId("mc_forum_black_text"));
        reportText = (TextView) findViewById(resource
                .getViewId("mc_forum_report_text"));
        moreText = (TextView) findViewById(resource
                .getViewId("mc_forum_more_text"));
        topicTypeText = (TextView) findViewById(resource
                .getViewId("mc_forum_topic_type_text"));
        loadingBox = (RelativeLayout) findViewById(resource
                .getViewId("mc_forum_loading_container"));
        progressBar = (MCProgressBar) findViewById(resource
                .getViewId("mc_forum_progress_bar"));
        creditsText = (TextView) findViewById(resource
                .getViewId("mc_froum_user_credits"));
    }

    /**
     * Rebuilds the whole page from one loaded model: avatar list, header through
     * updateCommonUserView, then one inflated row per topic, and finally the text of moreText
     * chosen from the row count.
     */
    private void updateView(final UserInfoModel userInfoModel) {
        // An empty RichImageModel is still added when the icon is null or empty; otherwise its URL
        // is the icon with "xgsize" replaced by "original".
        RichImageModel richImageModel = new RichImageModel();
        if (userInfoModel.getIcon() != null
                && !userInfoModel.getIcon().equals("")) {
            richImageModel.setImageUrl(userInfoModel.getIcon().replace(
                    "xgsize", "original"));
        }
        // The list passed to the image viewer holds the avatar of the user now shown, even when
        // the icon is empty.
        richImageModelList.clear();
        richImageModelList.add(richImageModel);

        updateCommonUserView(userInfoModel);

        // Old rows are removed first so a reload replaces the list instead of appending to it.
        topicListBox.removeAllViews();
        // A load without a topic list shows no rows.
        size = 0;
        if (userInfoModel.getTopicList() != null) {
            size = userInfoModel.getTopicList().size();
        }
        for (int i = 0; i < size; i++) {

            View view = inflater.inflate(
                    resource.getLayoutId("mc_forum_user_home_topic_item"), null);
            final TextView boardNameText = (TextView) view.findViewById(resource
                    .getViewId("mc_forum_board_name"));
            final TextView commentTimesText = (TextView) view
                    .findViewById(resource
                            .getViewId("mc_forum_conmment_times"));
            final TextView readTimesText = (TextView) view
                    .findViewById(resource.getViewId("mc_forum_read_times"));
            final TextView contentText = (TextView) view.findViewById(resource
                    .getViewId("mc_forum_topic_content"));
            final ImageView thumbnailImg = (ImageView) view
                    .findViewById(resource
                            .getViewId("mc_forum_thumbnail_img"));
            final TextView timeText = (TextView) view.findViewById(resource
                    .getViewId("mc_forum_topic_time"));
            final TextView titleText = (TextView) view.findViewById(resource
                    .getViewId("mc_forum_topic_title"));
            // Counts above 9999 are capped for display: 12000 replies shows "9999+", while exactly
            // 9999 shows "9999".
            if (((TopicModel) userInfoModel.getTopicList().get(i)).getReplieCount()>9999) {
                commentTimesText.setText("9999+");
            }else {
                commentTimesText.setText(((TopicModel) userInfoModel.getTopicList()
                        .get(i)).getReplieCount()
                        + "");
            }
            if (((TopicModel) userInfoModel.getTopicList()
                    .get(i)).getHitCount()>9999) {
                readTimesText.setText("9999+");
            }
            else {
            readTimesText
            .setText(((TopicModel) userInfoModel.getTopicList()
                    .get(i)).getHitCount()
                    + "");
            }
            // Kept final so the click listener below can read this row's topic after the loop has
            // moved on.
            final TopicModel topicModel = ((TopicModel) userInfoModel
                    .getTopicList().get(i));
            // The text shown in the board name view is the topic author's nickname.
            boardNameText.setText(topicModel.getUserNickName());
            MCFaceUtil.setStrToFace(contentText, topicModel.getContent(), this);
            timeText.setText(MCDateUtil.convertTime(this,
                    topicModel.getLastUpdateTime(), resource, "yyyy-MM-dd"));
            titleText.setText(topicModel.getTitle());
            // Thumbnails are fetched only when the picture mode flag is on; with it off, the image
            // view keeps its layout size and gets no background.
            if (SharedPreferencesDB.getInstance(this).getPicModeFlag()) {
                AsyncTaskLoaderImage.getInstance(this).loadAsync(
                        AsyncTaskLoaderImage.formatUrl(topicModel.getPicPath(),
                                "brasanixSmallPreview"),
                        new AsyncTaskLoaderImage.BitmapImageCallback() {

                            @Override
                            public void onImageLoaded(final Bitmap image,
                                    String url) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (image != null) {
                                            // A loaded thumbnail is stretched to the full display
                                            // width, with a height of width / 2.2 truncated to
                                            // int, e.g. 1080 gives 490. A null image leaves the
                                            // view as it was.
                                            int width = PhoneUtil.getDisplayWidth(UserHomeActivity.this);
                                            int height = (int) (width/2.2);
                                            android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams)thumbnailImg.getLayoutParams();
                                            lp.height = height;
                                            lp.width = width;
                                            thumbnailImg.setLayoutParams(lp);
                                            thumbnailImg
                                                    .setBackgroundDrawable(new BitmapDrawable(
                                                            image));
                                        }
                                    }
                                });
                            }
                        });
            }
            
            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                	// The module is fetched from the application at tap time and stored in the
                	// inherited moduleModel field, whose detail style picks the detail screen.
                	moduleModel = ForumApplication.getInstance().getModuleByType(2);
                	
                	Intent intent = null;
                	// A detail style other than 1 or 2 opens the first detail layout.
                	switch (UserHomeActivity.this.moduleModel.getDetailStyle()) {
					case 1:
						intent = new Intent(UserHomeActivity.this, PostsDetail1ListActivity.class);
						break;
					case 2:
						intent = new Intent(UserHomeActivity.this, PostsDetail2ListActivity.class);
						break;
					default:
						intent = new Intent(UserHomeActivity.this, PostsDetail1ListActivity.class);
						break;
					}
                       
                    // Every extra comes from the topic captured for this row, plus the module just
                    // read, so the detail screen opens without a further lookup here.
                    intent.putExtra("boardId", topicModel.getBoardId());
                    intent.putExtra("topicId", topicModel.getTopicId());
                    intent.putExtra("topicUserId", topicModel.getUserId());
                    intent.putExtra("baseUrl", topicModel.getBaseUrl());
                    intent.putExtra("thumbnailImageUrl", topicModel.getPicPath());
                    intent.putExtra("type", topicModel.getType());
                    intent.putExtra("essence", topicModel.getEssence());
                    intent.putExtra("moduleModel", moduleModel);
                    
                    startActivity(intent);
                }
            });
            topicListBox.addView(view);
        }

        // Five or more rows shows the load-more text, and no rows shows a "none" message with the
        // topic header hidden. For 1 to 4 rows moreText is left as it was, so its visibility and
        // text come from the layout or an earlier load.
        if (size >= 5) {
            moreText.setVisibility(View.VISIBLE);
            moreText.setText(resource
                    .getString("mc_forum_load_more"));
        } else if (size == 0) {
            moreText.setVisibility(View.VISIBLE);
            topicTypeText.setVisibility(View.GONE);
            // The "none" text differs for the viewer's own page and for someone else's page; the
            // comparison works because the model's id was set to userId after loading.
            if (userInfoModel.getUserId() == currUserId) {
                moreText.setText(resource.getString("mc_forum_user_favorites_topic_none"));
            } else {
                moreText.setText(resource.getString("mc_forum_user_publish_topic_none"));
            }
        }
    }

    /**
     * Fills the header from the model and switches between the own-profile and other-profile
     * button setup. It also starts the avatar fetch and rebuilds the level view.
     */
    private void updateCommonUserView(UserInfoModel userInfoModel) {
        iconImg.setBackgroundDrawable(null);
        // Gender 1 shows "man" in the boy color, 0 shows the secrecy text without changing the
        // color, and any other value, such as 2 or -1, shows "woman" in the girl color.
        if (userInfoModel.getGender() == 1) {
            genderText.setText(resource
                    .getStringId("mc_forum_user_gender_man"));
            genderText.setTextColor(getResources().getColor(
                    resource.getColorId("mc_forum_user_boy_color")));
        } else if (userInfoModel.getGender() == 0) {
            genderText.setText(resource
                    .getStringId("mc_forum_gender_secrecy"));
        } else {
            genderText.setText(resource
                    .getStringId("mc_forum_user_gender_woman"));
            genderText.setTextColor(getResources().getColor(
                    resource.getColorId("mc_forum_user_girl_color")));

        }
        nickText.setText(userInfoModel.getNickname());
        publishNumText.setText(userInfoModel.getTopicNum() + "");
        followNumText.setText(userInfoModel.getUserFriendsNum() + "");
        replyNumText.setText(userInfoModel.getReplyPostsNum() + "");
        fanNumText.setText(userInfoModel.getFollowNum() + "");
        photoNum.setText(userInfoModel.getPhotoNum()+"");
        // When the forum type is anything but "phpwind", the score is shown after the credits
        // label; for "phpwind", the credits value is shown after the score label.
        if(!SharedPreferencesDB.getInstance(this).getForumType().equals("phpwind")){
        	creditsText.setText(resource.getString("mc_forum_user_credits_label")+userInfoModel.getScore());
        }
        else {
        	creditsText.setText(resource.getString("mc_forum_user_score_label")+userInfoModel.getCredits());
        }

        // On the viewer's own page the more button is hidden and recommBtn lists recommended
        // users. On another user's page it is the follow toggle. In both cases a discus version of
        // "2.0" hides msgBtn but keeps its space.
        if (userInfoModel.getUserId() == currUserId) {
        	if (sharedPreferencesDB.getdiscusVersion().equals("2.0")) {
            	msgBtn.setVisibility(View.INVISIBLE);
			} else {
				msgBtn.setText(resource.getString("mc_forum_message_btn"));
			}
            recommBtn.setText(resource.getString("mc_forum_recommend_users"));
            topicTypeText.setText(resource.getString("mc_forum_user_favorites_topic")); 
            moreBtn.setVisibility(View.GONE);
        } else {
        	if (sharedPreferencesDB.getdiscusVersion().equals("2.0")) {
        		msgBtn.setVisibility(View.INVISIBLE);
			} else {
				msgBtn.setText(resource.getString("mc_forum_user_private_msg"));
			}
            topicTypeText.setText(userInfoModel.getNickname()
                    + resource.getString("mc_forum_user_publish_topic"));
            moreBtn.setVisibility(View.VISIBLE);
             // A follow value of 0 means not followed and shows the add-friend label; any other
             // value counts as followed.
             if(userInfoModel.getIsFollow() == 0){
                recommBtn.setText(resource.getString("mc_forum_add_friend"));
                isFollow = false;
            }else{
                recommBtn.setText(resource.getString("mc_forum_cancle_friend"));
                isFollow = true;
            }
            // The block entry of the more box follows the loaded black status.
            isBlack = userInfoModel.getBlackStatus() == 1;
            addBlackText.setText(resource.getString(isBlack ? "mc_forum_cancel_black" : "mc_forum_add_black"));
        }
		// The avatar loads only in picture mode. A loaded drawable is cast to BitmapDrawable and
		// drawn framed at 45 by 45; a null image leaves the icon cleared by the
		// setBackgroundDrawable(null) call above.
		if (SharedPreferencesDB.getInstance(this).getPicModeFlag()) {
			ImageCache.getInstance(this).loadAsync(
					ImageCache.formatUrl(userInfoModel.getIcon(),
							"brasanixSmallPreview"),
					new ImageCache.ImageCallback() {

						public void onImageLoaded(final Drawable image,
								String url) {
							mHandler.post(new Runnable() {

								public void run() {
									if (image != null) {
										BitmapDrawable bd = (BitmapDrawable) image;
										Bitmap bm = bd.getBitmap();
										iconImg.setImageBitmap(BitmapUtil
												.createFramedPhoto(45, 45, bm,
														45));
									}
								}
							});
						}
					});
		}

        // Cleared before MCLevelView is built with levelBox, so content left from a previous load
        // is removed first.
        levelBox.removeAllViews();
        new MCLevelView(this , userInfoModel.getLevel(), levelBox, getLayoutInflater(), 1);
        
        
    }

    @Override
    protected void initWidgetActions() {
        // Back first closes the black/report box if it is open, and finishes the activity only on
        // a later press.
        backBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (linearLayout != null
                        && linearLayout.getVisibility() == View.VISIBLE) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });

        // Tapping your own avatar opens the edit-info screen. On another user's page the image
        // viewer opens only once a model with a non-empty icon is loaded; before loading, the tap
        // does nothing.
        iconImg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (userInfoModel != null && userInfoModel.getUserId() == currUserId) {
                    startActivity(new Intent(UserHomeActivity.this,
                            UserMyInfoActivity.class));
                } else {
                    if (userInfoModel != null
                            && !StringUtil.isEmpty(userInfoModel.getIcon())) {
                        Intent intent = new Intent(UserHomeActivity.this,
                                ImageViewerFragmentActivity.class);
                        intent.putExtra("richImageList", richImageModelList);
                        // The viewer receives two forms of the icon URL: this one with "small"
                        // replaced by "big", and the list entry built in updateView with "xgsize"
                        // replaced by "original".
                        intent.putExtra(
                                "imageUrl",
                                userInfoModel.getIcon().replace("small", "big"));
                        startActivity(intent);
                    }
                }
            }
        });

        // The reply box and the topic box call the same helper and differ only in the type
        // argument, 0 here and 1 below.
        userReplyBox.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (userInfoModel != null) {
                    MCForumHelper.onTopicClick(UserHomeActivity.this,
                            resource, v, 0, userId, userInfoModel);
                }
            }
        });

        userTopicBox.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (userInfoModel != null) {
                    MCForumHelper.onTopicClick(UserHomeActivity.this,
                            resource, v, 1, userId, userInfoModel);
                }
            }
        });

        userFollowBox.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (userInfoModel == null) return;
                Intent intent = new Intent(UserHomeActivity.this,
                        UserFriendsActivity.class);
                // Like the other handlers, this one does nothing until userInfoModel is loaded.
                intent.putExtra("userId", userInfoModel.getUserId());
                // Followed users and fans open the same friends screen, told apart by friendType 2
                // or 1; recommBtn on the own page uses 3.
                intent.putExtra("friendType", 2);
                startActivity(intent);
            }
        });
        
        userFanBox.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (userInfoModel == null) return;
                Intent intent = new Intent(UserHomeActivity.this,
                        UserFriendsActivity.class);
                intent.putExtra("userId", userInfoModel.getUserId());
                intent.putExtra("friendType", 1);
                startActivity(intent);
            }
        });
        
        // On your own page the button opens the configured message screen. Otherwise it opens a
        // chat room with the shown user's id, nickname, black status and icon taken from the
        // loaded model.
        msgBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (userInfoModel != null) {
                    if (userInfoModel.getUserId() == currUserId) {
                        MCForumHelper.getForumConfig().onMessageClick(
                                UserHomeActivity.this);
                    } else {
                        Intent intent = new Intent(UserHomeActivity.this,
                                MsgChatRoomFragmentActivity.class);
                        intent.putExtra("chatUserId",
                                userInfoModel.getUserId());
                        intent.putExtra("chatUserNickname",
                                userInfoModel.getNickname());
                        intent.putExtra("blackUserStatus",
                                userInfoModel.getBlackStatus());
                        intent.putExtra("chatUserIcon",
                                userInfoModel.getIcon());
                        startActivity(intent);
                    }
                }
            }
        });

        // On your own page this opens the recommendation list. Otherwise it toggles following, and
        // nothing happens before the profile is loaded.
        recommBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (userInfoModel != null) {
                    if (userInfoModel.getUserId() == currUserId) {
                        Intent intent = new Intent(UserHomeActivity.this,
                                UserFriendsActivity.class);
                        intent.putExtra("friendType",
                                3);
                        startActivity(intent);
                    } else {
                        // The label and isFollow switch at tap time. A failed request only shows
                        // an error message, and the label and flag are not switched back.
                        if (isFollow) {
                            recommBtn.setText(resource
                                    .getString("mc_forum_add_friend"));
                             // A tap cancels a still-running task of the same kind before starting
                             // a new one, so quick repeated taps leave only the last request of
                             // each kind running.
                             if (unfollowUserAsyncTask != null) {
                                 unfollowUserAsyncTask.cancel(true);
                             }
                             unfollowUserAsyncTask = new UnfollowUserAsyncTask();
                             unfollowUserAsyncTask.execute(currUserId,
                             userId);
                            isFollow = false;
                        } else {
                            recommBtn.setText(resource
                                    .getString("mc_forum_cancle_friend"));
                             if (followUserAsyncTask != null) {
                                 followUserAsyncTask.cancel(true);
                             }
                             followUserAsyncTask = new FollowUserAsyncTask();
                             followUserAsyncTask.execute(currUserId,
                             userId);
                            isFollow = true;
                        }
                    }
                }
            }
        });

        // Only toggles the visibility of the black/report box; the back button also closes it.
        moreBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (linearLayout.getVisibility() == View.VISIBLE) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The previous block task is cancelled and a new one created on every tap. When no profile
        // is loaded yet, the new task is never executed.
        addBlackText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (blackAsyncTask != null) {
                    blackAsyncTask.cancel(true);
                }
                blackAsyncTask = new BlackAsyncTask();
                if (userInfoModel != null) {
                    if (isBlack) {
                        addBlackText.setText(getResources().getString(
                                resource.getStringId("mc_forum_add_black")));
                        // Argument 0 asks to unblock and 1 asks to block. As with following, the
                        // label and isBlack change before the server answers.
                        blackAsyncTask.execute(0);
                        isBlack = false;
                    } else {
                        addBlackText
                                .setText(getResources()
                                        .getString(
                                                resource.getStringId("mc_forum_cancel_black")));
                        blackAsyncTask.execute(1);
                        isBlack = true;
                    }
                }
            }
        });

        // reportType 3 with the shown user's id as "oid" opens the report screen for this user.
        reportText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (userInfoModel != null) {
                    Intent intent = new Intent(UserHomeActivity.this,
                            ReportActivity.class);
                    intent.putExtra("reportType", 3);
                    intent.putExtra("oid", userInfoModel.getUserId());
                    startActivity(intent);
                }
            }
        });
        // Own page passes type 2 to the topic helper, another user's page passes 1. Unlike the
        // other handlers, this one has no check that userInfoModel is loaded.
        moreText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if(userInfoModel.getUserId() == currUserId){
                    MCForumHelper.onTopicClick(UserHomeActivity.this,
                            resource, v, 2, userId, userInfoModel);
                } else {
                    MCForumHelper.onTopicClick(UserHomeActivity.this,
                            resource, v, 1, userId, userInfoModel);
                }
            }
        });
        
        // Opens the photo list of the shown user and passes the model's id, which equals userId
        // after loading.
        userPhotoBox.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                if (userInfoModel!=null) {
                    Intent login = new Intent(UserHomeActivity.this,UserPhotosActivity.class);
                    login.putExtra("userId", userInfoModel.getUserId());
                    startActivity(login);
                }
                
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        long userId = intent.getLongExtra("userId", 0);
        setUserId(userId);
        refresh();
    }

    /**
     * Each background task that is still pending or running is cancelled with interruption, so no
     * result callback reaches views of a destroyed activity; finished tasks are left alone.
     */
    public void onDestroy() {
        super.onDestroy();
        if (userInfoAsynTask != null) {
            if (userInfoAsynTask.getStatus() != AsyncTask.Status.FINISHED) {
                userInfoAsynTask.cancel(true);
            }
        }

        if (blackAsyncTask != null) {
            if (blackAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                blackAsyncTask.cancel(true);
            }
        }

        if (followUserAsyncTask != null) {
            if (followUserAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                followUserAsyncTask.cancel(true);
            }
        }

        if (unfollowUserAsyncTask != null) {
            if (unfollowUserAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                unfollowUserAsyncTask.cancel(true);
            }
        }

    }

    /**
     * Loads the profile for one user id, shows the loading box while it runs and hands a
     * successful result to updateView.
     */
    private class UserInfoAsynTask extends AsyncTask<Long, Void, UserInfoModel> {

        /**
         * Showing the loading box is posted through mHandler rather than done directly, so it runs
         * as a separate message after this method returns.
         */
        protected void onPreExecute() {
            mHandler.post(new Runnable() {

                public void run() {
                    loadingBox.setVisibility(View.VISIBLE);
                    progressBar.show();
                }
            });
        }

        /**
         * Expects exactly one id in params; only params[0] is read.
         */
        protected UserInfoModel doInBackground(Long... params) {
            long userInfoId = params[0];
            return userService.getUserInfo(userInfoId);
        }

        /**
         * The loading box is hidden, again through mHandler, whether the load succeeded or not. A
         * null result hides it and changes nothing else.
         */
        protected void onPostExecute(UserInfoModel result) {

            mHandler.post(new Runnable() {

                public void run() {
                    if (loadingBox.getVisibility() == View.VISIBLE) {
                        loadingBox.setVisibility(View.GONE);
                        progressBar.hide();
                    }
                }
            });

            if (result != null) {
                // Success means the error code is null or empty. Any other code is turned into a
                // message text and shown, and the previous model and view stay as they were.
                if (result.getErrorCode() == null || "".equals(result.getErrorCode())) {
                    // The cached copy of the icon at the size the avatar is loaded in is dropped
                    // before the view is redrawn, so a changed avatar is fetched again rather than
                    // an old one shown.
                    String imgUrl = ImageCache.formatUrl(result.getIcon(), "brasanixSmallPreview");
                    ImageCache.getInstance(UserHomeActivity.this).deleteImg(imgUrl);
                    userInfoModel = result;
                    // The model's id is overwritten with the requested id. Every own-page check
                    // (userId == currUserId comparisons in the views and handlers) relies on this.
                    userInfoModel.setUserId(userId);
                    updateView(userInfoModel);
                } else {
                    warnMessageByStr(MCForumErrorUtil.convertErrorCode(UserHomeActivity.this, result.getErrorCode()));
                }
            }
        }
    }

    /**
     * Follows the user; params are the viewer's id and then the followed user's id.
     */
    private class FollowUserAsyncTask extends AsyncTask<Long, Void, String> {

        protected String doInBackground(Long... params) {
            long currentUserId = params[0];
            long focusId = params[1];
            return userService.followUser(currentUserId, focusId);
        }

        /**
         * A null return means success, and any non-null string is treated as an error code and
         * shown to the user.
         */
        protected void onPostExecute(String result) {
            if (result != null) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(UserHomeActivity.this, result));
            } else {
                if (userInfoModel != null) {
                    userInfoModel.setIsFollow(1);
                }
                warnMessageById("mc_forum_follow_succ");
                isFollow = true;
                try {
                    // The local mention-friend list gets the user added on a separate thread. It
                    // reads the userInfoModel field when the thread runs, not when it is started.
                    new Thread(new Runnable() {

                        public void run() {
                            mentionFriendService.addLocalForumMentionFriend(currUserId,
                                    userInfoModel);
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unfollows the user, with the same parameter order and null-on-success rule as
     * FollowUserAsyncTask. Unlike that task, it does not set isFollow, because the tap handler has
     * already cleared it.
     */
    private class UnfollowUserAsyncTask extends AsyncTask<Long, Void, String> {

        protected String doInBackground(Long... params) {
            long currentUserId = params[0];
            long focusId = params[1];

            return userService.unfollowUser(currentUserId, focusId);
        }

        protected void onPostExecute(String result) {
            if (result != null) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(UserHomeActivity.this, result));
            } else {
                if (userInfoModel != null) {
                    userInfoModel.setIsFollow(0);
                }
                warnMessageById("mc_forum_unfollow_succ");
                new Thread(new Runnable() {

                    public void run() {
                        mentionFriendService.deletedLocalForumMentionFriend(
                                currUserId, userInfoModel);
                    }
                }).start();
                // Runs on the calling thread right after the delete thread is started, so it is
                // not ordered relative to that deletion.
                mentionFriendService.getFroumMentionFriend(currUserId);
            }
        }
    }

    /**
     * Sets or clears the block on the shown user. The single int param is 1 to block and 0 to
     * unblock, and a successful call flips the model's black status.
     */
    private class BlackAsyncTask extends AsyncTask<Integer, Void, String> {

        /**
         * Written in doInBackground and read in onPostExecute, so a task's own request remains
         * known when its result arrives.
         */
        private int blackStatus;

        protected void onPreExecute() {

        }

        /**
         * Passes the requested status together with the viewer's id and the shown userId to the
         * service.
         */
        protected String doInBackground(Integer... params) {
            blackStatus = params[0];
            return heartMsgService.setUserBlack(blackStatus, currUserId,
                    userId);
        }

        /**
         * A non-empty string is an error code and is shown, while null counts as success.
         */
        protected void onPostExecute(String result) {
            if (!StringUtil.isEmpty(result)) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(UserHomeActivity.this, result));
            } else if (result == null) {
                // On success the stored status is flipped from its old value, 0 to 1 or 1 to 0,
                // with the matching message; any other stored value is left unchanged with no
                // message.
                if (userInfoModel.getBlackStatus() == 0) {
                    warnMessageById("mc_forum_black_user_succ");
                    userInfoModel.setBlackStatus(1);
                } else if (userInfoModel.getBlackStatus() == 1) {
                    warnMessageById("mc_forum_un_black_user_succ");
                    userInfoModel.setBlackStatus(0);
                }
                // Only a successful block request sets isBlack here; for an unblock, the tap
                // handler has already cleared it.
                if (blackStatus == 1) {
                    isBlack = true;
                }
            }
        }

    }
}
