/*
 * Shows one forum user's profile page: the header with avatar, gender, level, credits and
 * counters, and a list of that user's recent topics. initData works out whose profile to show,
 * taking the "userId" intent extra or, when it is missing or not positive, the logged-in user, and
 * creates the services that the other methods use. refresh starts UserInfoAsynTask, and its result
 * is stored in userInfoModel and drawn by updateView. Most buttons hand off to a host
 * UserTopicClickListener or start an activity. The follow and block buttons flip their label and
 * the shared isFollow/isBlack flags at once, then run a background task whose result updates
 * userInfoModel. Whenever the loaded user's id equals currUserId, the page switches into
 * own-profile mode with different labels and targets.
 */
package com.brasanix.base.person.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.ImageViewerFragmentActivity;
import com.brasanix.base.activity.UserFriendsActivity;
import com.brasanix.base.activity.UserMyInfoActivity;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.base.activity.utils.BitmapUtil;
import com.brasanix.base.activity.utils.ImageCache;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCFaceUtil;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.view.MCLevelView;
import com.brasanix.base.activity.view.MCProgressBar;
import com.brasanix.base.person.activity.UserPhotosActivity;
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

public class UserHomeFragment extends BaseFragment implements
        MCConstant {

    
    protected Object Intent;

    
    /**
     * Callbacks that the host implements for actions this fragment does not handle itself. Each
     * callback receives the clicked view and the loaded model, so the host never has to fetch the
     * user again.
     */
    public interface UserTopicClickListener {

        void onPrivateClick(View view, UserInfoModel userInfoModel);

        void onSettingClick(View view);

        void onMessageClick(View view);

        /**
         * userId is the fragment's resolved target id, which can differ from the one the model
         * reports before it is overwritten on load.
         */
        void onUserTopicClick(View view, UserInfoModel userInfoModel,
                long userId);

        /**
         * Used by the "more" entry only when the page shows the logged-in user's own profile, with
         * currUserId as the id.
         */
        void onUserFavoritesClick(View view, UserInfoModel userInfoModel,
                long userId);

        void onUserReplyClick(View view, UserInfoModel userInfoModel, long userId);

        void onUserFollowClick(View view, UserInfoModel userInfoModel);

        void onUserFanClick(View view, UserInfoModel userInfoModel);

        void onReportClick(View view, UserInfoModel userInfoModel);

        void onIconClick(View view, UserInfoModel userInfoModel);
    }

    /**
     * Id of the logged-in user, re-read from userService in initData and setUserId. Every
     * own-profile check compares the loaded model's id to this value.
     */
    private long currUserId;
    /**
     * Id of the profile being shown. A value of zero or below is always replaced by currUserId, so
     * a missing extra opens the viewer's own profile.
     */
    private long userId;
    private UserService userService;
    private LayoutInflater inflater;

    /**
     * Local follow state. It is seeded from the server in updateCommonUserView and flipped by the
     * follow button before the follow or unfollow request has finished.
     */
    private boolean isFollow = false;
    /**
     * Local block state. The block button reads it to choose between block (1) and unblock (0),
     * and it is seeded from the model's black status.
     */
    private boolean isBlack = false;
    private TextView creditsText;
    private TextView publishNumText;
    private TextView replyNumText;
    private TextView followNumText;
    private TextView fanNumText;
    private TextView photoNum;

    /**
     * The more box holding the block and report entries. The more button toggles it, and the back
     * button closes it before it ever finishes the activity.
     */
    public LinearLayout linearLayout;
    private LinearLayout levelBox;
    private LinearLayout topicListBox;
    private TextView addBlackText;
    private TextView moreText;
    private TextView reportText;
    private RelativeLayout userTopicBox;
    private RelativeLayout userReplyBox;
    private RelativeLayout userFollowBox;
    private RelativeLayout userFanBox;
    private RelativeLayout userPhotoBox;
    public Button backBtn;
    public Button moreBtn;
    
    public Button msgBtn;
    public Button recommBtn;
    private TextView nickText;
    private ImageView iconImg;
    private TextView genderText;

    private UserTopicClickListener userTopicClickListener;

    /**
     * Running tasks are kept so that onDestroy can cancel unfinished ones. For follow, unfollow
     * and block, the click handlers also cancel the previous task of the same kind before starting
     * a new one.
     */
    private UserInfoAsynTask userInfoAsynTask;
    private UnfollowUserAsyncTask unfollowUserAsyncTask;
    private FollowUserAsyncTask followUserAsyncTask;
    private BlackAsyncTask blackAsyncTask;

    /**
     * Stays null until the first load succeeds without an error code, which is why most click
     * handlers check it before acting.
     */
    private UserInfoModel userInfoModel;

    /**
     * Holds exactly one entry, the avatar of the current profile, and is passed to the image
     * viewer when the avatar is tapped.
     */
    private ArrayList<RichImageModel> richImageModelList;

    private HeartMsgService heartMsgService;
    private MentionFriendService mentionFriendService;
    private TextView topicTypeText;
    private RelativeLayout loadingBox;
    private MCProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The base class builds the layout, and the view returned below is the field that
        // initViews assigns.
        super.onCreateView(inflater, container, savedInstanceState);
        // A load starts only for a positive id. When neither the extra nor a login id gave one,
        // the page stays empty.
        if (userId > 0) {
            refresh();
        }
        return view;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * userService must already exist, since it is only created in initData. The login id is
     * re-read on every call, so a change of account is picked up by the next refresh.
     */
    public void setUserId(long userId) {
        this.userId = userId;

        currUserId = userService.getLoginUserId();
        // For example, setUserId(0) with login id 42 leaves userId at 42, while setUserId(7) keeps
        // 7.
        if (userId <= 0) {
            this.userId = currUserId;
        }
    }

    @Override
    protected void initData() {

        super.initData();
        userService = new UserServiceImpl(activity);
        // The extra defaults to 0, which the check below turns into the login id.
        userId = activity.getIntent().getLongExtra("userId", 0);
        currUserId = userService.getLoginUserId();
        if (userId <= 0) {
            userId = currUserId;
        }
        mentionFriendService = new MentionFriendServiceImpl(activity);
        heartMsgService = new HeartMsgServiceImpl(activity);
        richImageModelList = new ArrayList<RichImageModel>();
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Re-resolves the ids, then starts a new load. The field is pointed at the new task, so
     * onDestroy can only cancel the latest one.
     */
    public void refresh() {
        setUserId(userId);
        userInfoAsynTask = new UserInfoAsynTask();
        userInfoAsynTask.execute(userId);
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Layouts and views are looked up by resource name through mcResource rather than through
        // generated ids.
        view = inflater.inflate(mcResource
                .getLayoutId("mc_forum_user_home_fragment"), null);

        backBtn = (Button) view
                .findViewById(mcResource.getViewId("mc_forum_back_btn"));
        moreBtn = (Button) view
                .findViewById(mcResource.getViewId("mc_forum_more_btn"));

        iconImg = (ImageView) view
                .findViewById(mcResource.getViewId("mc_forum_user_icon"));

        nickText = (TextView) view.findViewById(mcResource
                .getViewId("mc_forum_user_name"));
        genderText = (TextView) view.findViewById(mcResource
                .getViewId("mc_forum_user_gender"));
        msgBtn = (Button) view
                .findViewById(mcResource.getViewId("mc_forum_user_msg_btn"));
        recommBtn = (Button) view.findViewById(mcResource
                .getViewId("mc_forum_user_recommend_btn"));

        publishNumText = (TextView) view.findViewById(mcResource
                .getViewId("mc_forum_user_topic_num_text"));
        replyNumText = (TextView) view.findViewById(mcResource
                .getViewId("mc_forum_user_reply_num_text"));
        followNumText = (TextView) view.findViewById(mcResource
                .getViewId("mc_forum_follow_text"));
        fanNumText = (TextView) view.findViewById(mcResource
                .getViewId("mc_forum_user_fan_num_text"));
        photoNum = (TextView) view.findViewById(mcResource
                .getViewId("mc_forum_user_photo_num_text"));
        levelBox = (LinearLayout) view.findViewById(mcResource
                .getViewId("mc_froum_user_level_box"));

        userTopicBox = (RelativeLayout) view.findViewById(mcResource
                .getViewId("mc_forum_user_topic_box"));
        userReplyBox = (RelativeLayout) view.findViewById(mcResource
                .getViewId("mc_forum_user_reply_box"));
        userFollowBox = (RelativeLayout) view.findViewById(mcResource
                .getViewId("mc_forum_follow_box"));

        userFanBox = (RelativeLayout) view.findViewById(mcResource
                .getViewId("mc_forum_fan_box"));
        userPhotoBox = (RelativeLayout) view.findViewById(mcResource
                .getViewId("mc_forum_user_photo_box"));
        linearLayout = (LinearLayout) view.findViewById(mcResource
                .getViewId("mc_forum_black_report_box"));
        topicListBox = (LinearLayout) view.findViewById(mcResource
                .getViewId("mc_forum_user_topic_list_box"));
        addBlackText = (TextView) view.findViewById(mcResource
                .getViewId("mc_forum_black_text"));
        reportText = (TextView) view.findViewById(mcResource
                .getViewId("mc_forum_report_text"));

        moreText = (TextView) view.findViewById(mcResource
                .getViewId("mc_forum_more_text"));

        topicTypeText = (TextView) view.findViewById(mcResource
                .getViewId("mc_forum_topic_type_text"));
        loadingBox = (RelativeLayout) view.findViewById(mcResource
                .getViewId("mc_forum_loading_container"));
        progressBar = (MCProgressBar) view.findViewById(mcResource
                .getViewId("mc_forum_progress_bar"));
        creditsText = (TextView) view.findViewById(mcResource
                .getViewId("mc_froum_user_credits"));
        return view;
    }

    /**
     * Number of topic rows built by the last updateView; it decides how the "more" text is shown.
     */
    int size = 0;

    /**
     * Fills the whole page from a loaded model: it resets the avatar list, fills the header,
     * rebuilds one row per topic, and finally sets up the "more" text for the row count.
     */
    private void updateView(UserInfoModel userInfoModel) {

        RichImageModel model1 = new RichImageModel();
        // The viewer entry gets the icon URL with "xgsize" replaced by "original". A null or empty
        // icon leaves the entry without a URL.
        if (userInfoModel.getIcon() != null && !userInfoModel.getIcon().equals("")) {
            model1.setImageUrl(userInfoModel.getIcon().replace("xgsize", "original"));
        }
        // The list passed to the image viewer holds the avatar of the user now shown.
        richImageModelList.clear();
        richImageModelList.add(model1);
        updateCommonUserView(userInfoModel);
        // Rows from an earlier load are removed first, so a refresh does not add duplicate topics.
        topicListBox.removeAllViews();
        // A model without a topic list shows no rows.
        size = 0;
        if (userInfoModel.getTopicList() != null) {
            size = userInfoModel.getTopicList().size();
        }
        // Each row is a new item layout with its own click handler, which holds the topic model in
        // a final local.
        for (int i = 0; i < size; i++) {
            View view = inflater.inflate(mcResource
                    .getLayoutId("mc_forum_user_home_topic_item"), null);
            TextView boardNameText = (TextView) view.findViewById(mcResource
                    .getViewId("mc_forum_board_name"));
            TextView commentTimesText = (TextView) view.findViewById(mcResource
                    .getViewId("mc_forum_conmment_times"));
            TextView readTimesText = (TextView) view.findViewById(mcResource
                    .getViewId("mc_forum_read_times"));
            TextView contentText = (TextView) view.findViewById(mcResource
                    .getViewId("mc_forum_topic_content"));
            final ImageView thumbnailImg = (ImageView) view.findViewById(mcResource
                    .getViewId("mc_forum_thumbnail_img"));

            TextView timeText = (TextView) view.findViewById(mcResource
                    .getViewId("mc_forum_topic_time"));
            TextView titleText = (TextView) view.findViewById(mcResource
                    .getViewId("mc_forum_topic_title"));
            // Reads the topic at index i from the model's topic list.
            final TopicModel topicModel = userInfoModel.getTopicList().get(i);
            // Counts above 9999 are capped for display: 12000 replies shows "9999+", while exactly
            // 9999 shows "9999". Read counts below use the same rule.
            if (topicModel.getReplieCount() > 9999) {
                commentTimesText.setText("9999+");
            } else {
                commentTimesText.setText(String.valueOf(topicModel
                        .getReplieCount()));
            }
            if (topicModel.getHitCount() > 9999) {
                readTimesText.setText("9999+");
            } else {
                readTimesText.setText(String.valueOf(topicModel.getHitCount()));
            }
            // The first label of the row shows the topic's user nickname.
            boardNameText.setText(topicModel.getUserNickName());
            MCFaceUtil.setStrToFace(contentText, topicModel.getContent(), activity);
            // The last-update time is converted through MCDateUtil, with "yyyy-MM-dd" given as the
            // date pattern.
            timeText.setText(MCDateUtil.convertTime(activity, topicModel
                    .getLastUpdateTime(), mcResource, "yyyy-MM-dd"));
            titleText.setText(topicModel.getTitle());

            // Thumbnails are requested only while the stored picture-mode flag is on; otherwise
            // the row keeps the layout's thumbnail area as it is.
            if (SharedPreferencesDB.getInstance(getActivity()).getPicModeFlag()) {
                AsyncTaskLoaderImage.getInstance(activity).loadAsync(AsyncTaskLoaderImage
                        .formatUrl(topicModel.getPicPath(), "brasanixSmallPreview"),
                        new AsyncTaskLoaderImage.BitmapImageCallback() {

                            @Override
                            public void onImageLoaded(final Bitmap image, String url) {
                                // The loader calls back with the bitmap, and the view changes are
                                // posted through mHandler rather than made inside the callback
                                // itself.
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (image != null) {
                                            // The thumbnail is stretched to the display width at a
                                            // 2.2:1 ratio; for example, a width of 1080 gives a
                                            // height of 490 after the int cast of 490.9.
                                            int width = PhoneUtil.getDisplayWidth(activity);
                                            int height = (int) (width / 2.2);
                                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) thumbnailImg.getLayoutParams();
                                            lp.height = height;
                                            lp.width = width;
                                            thumbnailImg.setLayoutParams(lp);
                                            // The bitmap is set as the background, so the image is
                                            // scaled to these layout params.
                                            thumbnailImg.setBackgroundDrawable(new BitmapDrawable(image));
                                        }
                                    }
                                });
                            }
                        });
            }

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = null;

                    // The detail screen is chosen from the module of type 2: detail style 1 opens
                    // PostsDetail1ListActivity and style 2 opens PostsDetail2ListActivity. The
                    // module is stored in the moduleModel field and also passed as an extra.
                    moduleModel = ForumApplication.getInstance().getModuleByType(2);
                    switch (moduleModel.getDetailStyle()) {
                        case 1:
                            intent = new Intent(activity, PostsDetail1ListActivity.class);
                            break;
                        case 2:
                            intent = new Intent(activity, PostsDetail2ListActivity.class);
                            break;
                    }

                    // The extras give the detail screen the board, topic, author, base URL,
                    // thumbnail, type and essence flag of the tapped topic.
                    intent.putExtra("boardId", topicModel.getBoardId());
                    intent.putExtra("topicId", topicModel.getTopicId());
                    intent.putExtra("topicUserId", topicModel.getUserId());
                    intent.putExtra("baseUrl", topicModel.getBaseUrl());
                    intent.putExtra("thumbnailImageUrl", topicModel.getPicPath());
                    intent.putExtra("type", topicModel.getType());
                    intent.putExtra("essence", topicModel.getEssence());
                    intent.putExtra("moduleModel", moduleModel); 
                    activity.startActivity(intent);

                }
            });
            topicListBox.addView(view);
        }

        // Five or more rows show the "load more" label. With none, an empty message is shown
        // instead (favorites wording on the own profile, published-topics wording otherwise) and
        // the list header is hidden. Counts from one to four leave moreText untouched.
        if (size >= 5) {
            moreText.setVisibility(View.VISIBLE);
            moreText.setText(mcResource.getString("mc_forum_load_more"));
        } else if (size == 0) {
            moreText.setVisibility(View.VISIBLE);
            topicTypeText.setVisibility(View.GONE);
            if (userInfoModel.getUserId() == currUserId) {
                moreText.setText(mcResource
                        .getString("mc_forum_user_favorites_topic_none"));
            } else {
                moreText.setText(mcResource
                        .getString("mc_forum_user_publish_topic_none"));
            }
        }
    }

    /**
     * Fills the header and sets the buttons for own-profile versus other-user mode. The mode is
     * decided by comparing the model's user id with currUserId.
     */
    private void updateCommonUserView(UserInfoModel userInfoModel) {
        // Clears any background left over from an earlier profile before the new avatar is loaded
        // into the image.
        iconImg.setBackgroundDrawable(null);
        // Gender 1 is shown as man in the boy color and 0 as secret, keeping the current text
        // color. Any other value is shown as woman in the girl color.
        if (userInfoModel.getGender() == 1) {
            genderText
                    .setText(mcResource.getStringId("mc_forum_user_gender_man"));
            genderText.setTextColor(activity.getResources().getColor(
                    mcResource.getColorId("mc_forum_user_boy_color")));
        } else if (userInfoModel.getGender() == 0) {
            genderText
                    .setText(mcResource.getStringId("mc_forum_gender_secrecy"));
        } else {
            genderText.setText(mcResource
                    .getStringId("mc_forum_user_gender_woman"));
            genderText.setTextColor(activity.getResources().getColor(
                    mcResource.getColorId("mc_forum_user_girl_color")));
        }

        nickText.setText(userInfoModel.getNickname());

        // Counters are turned into strings by concatenating them with "".
        publishNumText.setText("" + userInfoModel.getTopicNum());
        followNumText.setText("" + userInfoModel.getUserFriendsNum());
        replyNumText.setText("" + userInfoModel.getReplyPostsNum());
        fanNumText.setText("" + userInfoModel.getFollowNum());
        photoNum.setText("" + userInfoModel.getPhotoNum());

        // Forums whose stored type is not "phpwind" show the credits label followed by the score.
        // "phpwind" forums show the score label followed by the credits value.
        if (!SharedPreferencesDB.getInstance(activity).getForumType().equals(
                "phpwind")) {
            creditsText.setText(mcResource
                    .getString("mc_forum_user_credits_label")
                    + userInfoModel.getScore());
        } else {
            creditsText.setText(mcResource
                    .getString("mc_forum_user_score_label")
                    + userInfoModel.getCredits());
        }

        // On the own profile, the message button opens the user's messages and the recommend
        // button lists recommended users. The topic header names the favorites, and the more
        // button is hidden because blocking or reporting oneself has no target.
        if (userInfoModel.getUserId() == currUserId) {
            // With a stored discus version of "2.0", the message button is made invisible in both
            // modes; it is INVISIBLE rather than GONE, so it keeps its space in the layout.
            if (sharedPreferencesDB.getdiscusVersion().equals("2.0")) {
                msgBtn.setVisibility(View.INVISIBLE);
            } else {
                msgBtn.setText(mcResource.getString("mc_forum_message_btn"));
            }
            recommBtn.setText(mcResource.getString("mc_forum_recommend_users"));
            topicTypeText.setText(mcResource
                    .getString("mc_forum_user_favorites_topic"));
            moreBtn.setVisibility(View.GONE);
        } else {
            if (sharedPreferencesDB.getdiscusVersion().equals("2.0")) {
                msgBtn.setVisibility(View.INVISIBLE);
            } else {
                msgBtn.setText(mcResource
                        .getString("mc_forum_user_private_msg"));
            }
            // The header for another user reads as that user's nickname followed by the
            // published-topics label.
            topicTypeText.setText(userInfoModel.getNickname()
                    + mcResource.getString("mc_forum_user_publish_topic"));
            moreBtn.setVisibility(View.VISIBLE);

            // isFollow follows what the server reports; the follow button handler toggles it from
            // then on.
            if (userInfoModel.getIsFollow() == 0) {
                recommBtn.setText(mcResource.getString("mc_forum_add_friend"));
                isFollow = false;
            } else {
                recommBtn.setText(mcResource
                        .getString("mc_forum_cancle_friend"));
                isFollow = true;
            }
            // The block entry of the more box follows the loaded black status.
            isBlack = userInfoModel.getBlackStatus() == 1;
            addBlackText.setText(mcResource.getString(isBlack ? "mc_forum_cancel_black" : "mc_forum_add_black"));
        }

        // The avatar uses the same picture-mode flag as the thumbnails. It is loaded as a small
        // preview and drawn through BitmapUtil.createFramedPhoto with the arguments 45, 45 and 45.
        if (SharedPreferencesDB.getInstance(getActivity()).getPicModeFlag()) {
            ImageCache.getInstance(activity).loadAsync(
                    ImageCache.formatUrl(userInfoModel.getIcon(), "brasanixSmallPreview"),
                    new ImageCache.ImageCallback() {
                        public void onImageLoaded(final Drawable image, String url) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (image != null) {
                                        // The cast assumes the cache returns a BitmapDrawable,
                                        // because the framed photo is built from its Bitmap.
                                        BitmapDrawable bd = (BitmapDrawable) image;
                                        Bitmap bm = bd.getBitmap();
                                        iconImg.setImageBitmap(BitmapUtil.createFramedPhoto(45, 45, bm, 45));
                                    }
                                }
                            });

                        }
                    });
        }
        // The level box is emptied first, so that the MCLevelView built into it leaves only one
        // level display after repeated loads.
        levelBox.removeAllViews();
        new MCLevelView(activity, userInfoModel.getLevel(), levelBox, activity
                .getLayoutInflater(), 1);

    }

    /**
     * Wires every click handler once. Handlers read userInfoModel, isFollow and isBlack when
     * clicked, not when wired, so they follow whatever profile is loaded at that time.
     */
    @Override
    protected void initWidgetActions() {

        /**
         * 返回按钮
         */
        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // An open more box takes priority: the first back press closes it, and only a
                // later press finishes the activity.
                if (linearLayout != null && linearLayout.getVisibility() == View.VISIBLE) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    activity.finish();
                }

            }
        });

        /** 头像点击 行为 */
        iconImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // On the own profile the avatar opens the edit-info screen. For another user with
                // a non-empty icon it opens the image viewer with "small" replaced by "big" in the
                // URL. Before the first load, neither branch runs.
                if (userInfoModel != null && userInfoModel.getUserId() == currUserId) {
                    startActivity(new Intent(activity, UserMyInfoActivity.class));
                } else {
                    if (userInfoModel != null && !StringUtil.isEmpty(userInfoModel.getIcon())) {                       

                        Intent intent = new Intent(activity, ImageViewerFragmentActivity.class);
                        intent.putExtra("richImageList", richImageModelList);
                        intent.putExtra("imageUrl", userInfoModel.getIcon().replace("small", "big"));
                        activity.startActivity(intent);
                    }
                }
            }
        });

        /** 跳转到用户回复 */
        userReplyBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Host callbacks run only once a listener is set and a profile has loaded; taps
                // before that do nothing.
                if (getUserTopicClickListener() != null && userInfoModel != null) {
                    userTopicClickListener.onUserReplyClick(v, userInfoModel,
                            userId);
                }
            }
        });

        /**
         * 跳转到用户话题
         */
        userTopicBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (getUserTopicClickListener() != null && userInfoModel != null) {
                    userTopicClickListener.onUserTopicClick(v, userInfoModel,
                            userId);
                }
            }
        });
        /**
         * 关注列表 关注box
         */
        userFollowBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (getUserTopicClickListener() != null && userInfoModel != null) {
                    userTopicClickListener
                            .onUserFollowClick(v, userInfoModel);
                }
            }
        });
        /**
         * 粉丝box
         */
        userFanBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (getUserTopicClickListener() != null && userInfoModel != null) {
                    userTopicClickListener.onUserFanClick(v, userInfoModel);
                }
            }
        });

        /** 留言按钮 */
        msgBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The message button opens the forum config's message screen for one's own
                // profile. For anyone else it asks the host to start a private message.
                if (userInfoModel != null) {
                    if (userInfoModel.getUserId() == currUserId) {
                        MCForumHelper.getForumConfig()
                                .onMessageClick(activity);
                    } else {
                        userTopicClickListener.onPrivateClick(v, userInfoModel);
                    }
                }

            }
        });

        /** 推荐用户 / 关注按钮 */
        recommBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (userInfoModel != null) {
                    // Own profile: opens the friends screen with friendType 3. Other users: the
                    // button toggles following.
                    if (userInfoModel.getUserId() == currUserId) {
                        Intent intent = new Intent(activity,
                                UserFriendsActivity.class);
                        intent.putExtra("friendType", 3);
                        activity.startActivity(intent);
                    } else {
                        // The label and isFollow change before the server answers. The previous
                        // task of the same kind is cancelled, and the new one gets the arguments
                        // (currUserId, userId).
                        if (isFollow) {
                            recommBtn.setText(mcResource
                                    .getString("mc_forum_add_friend"));

                            if (unfollowUserAsyncTask != null) {
                                unfollowUserAsyncTask.cancel(true);
                            }
                            unfollowUserAsyncTask = new UnfollowUserAsyncTask();
                            unfollowUserAsyncTask.execute(currUserId,
                                    userId);
                            isFollow = false;
                        } else {
                            recommBtn.setText(mcResource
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

        /** 更多按钮 */
        moreBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each tap flips the more box between visible and gone.
                if (linearLayout.getVisibility() == View.VISIBLE) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                }

            }
        });

        /**
         * 加入黑名单按钮
         */
        addBlackText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Any earlier block request is cancelled, and a new task is always created, but it
                // is only executed once a profile is loaded. While isBlack is set it sends 0
                // (unblock), otherwise 1 (block), and the label is switched at once.
                if (blackAsyncTask != null) {
                    blackAsyncTask.cancel(true);
                }
                blackAsyncTask = new BlackAsyncTask();
                if (userInfoModel != null) {
                    if (isBlack) {
                        addBlackText.setText(getResources().getString(
                                mcResource.getStringId("mc_forum_add_black")));
                        blackAsyncTask.execute(0);
                        isBlack = false;
                    } else {
                        addBlackText
                                .setText(getResources()
                                        .getString(
                                                mcResource
                                                        .getStringId("mc_forum_cancel_black")));
                        blackAsyncTask.execute(1);
                        isBlack = true;
                    }
                }
            }
        });

        /** 举报 */
        reportText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (userInfoModel != null && getUserTopicClickListener() != null) {
                    userTopicClickListener.onReportClick(v, userInfoModel);
                }
            }
        });

        /** 查看更多话题 */
        moreText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                /** 如果是查看自己的收藏话题 */
                if (userInfoModel.getUserId() == currUserId) {
                    userTopicClickListener.onUserFavoritesClick(v,
                            userInfoModel, currUserId);
                } else {
                    userTopicClickListener.onUserTopicClick(v, userInfoModel,
                            userInfoModel.getUserId());
                }

            }
        });
        // Opens the photo screen for the loaded user, passing its id as the "userId" extra.
        userPhotoBox.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (userInfoModel != null) {
                    Intent intent = new Intent(activity, UserPhotosActivity.class);
                    intent.putExtra("userId", userInfoModel.getUserId());
                    activity.startActivity(intent);
                }
            }
        });

    }

    /**
     * Loads one user's profile. The loading box is shown before the request and hidden afterwards,
     * and an error code or a valid result then decides what the page shows.
     */
    private class UserInfoAsynTask extends AsyncTask<Long, Void, UserInfoModel> {

        @Override
        protected void onPreExecute() {

            // The show is posted through mHandler, so it runs after the current message rather
            // than at once.
            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    loadingBox.setVisibility(View.VISIBLE);
                    progressBar.show();
                }
            });
        }

        @Override
        protected UserInfoModel doInBackground(Long... params) {

            long userInfoId = params[0];
            // params[0] is the id passed to execute by refresh.
            return userService.getUserInfo(userInfoId);
        }

        @Override
        protected void onPostExecute(UserInfoModel result) {

            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    // The loading box is hidden in every outcome, including a null result, which
                    // leaves the page as it was.
                    if (loadingBox.getVisibility() == View.VISIBLE) {
                        loadingBox.setVisibility(View.GONE);
                        progressBar.hide();
                    }
                }
            });
            if (result != null) {
                // A non-empty error code is turned into a message, and the current model and views
                // are kept.
                if (result.getErrorCode() != null
                        && !"".equals(result.getErrorCode())) {
                    warnMessageByStr(MCForumErrorUtil.convertErrorCode(activity,
                            result.getErrorCode()));
                } else {
                    // The cached copy of the icon, at the size the avatar is loaded in, is dropped
                    // before the view is filled, so a changed avatar is fetched again instead of
                    // being served from the cache.
                    String imgUrl = ImageCache.formatUrl(result.getIcon(),
                            "brasanixSmallPreview");
                    ImageCache.getInstance(activity).deleteImg(imgUrl);

                    UserHomeFragment.this.userInfoModel = result;
                    // The fragment's userId is written into the model, so the own-profile checks
                    // and the photo extra use the requested id.
                    UserHomeFragment.this.userInfoModel.setUserId(userId);
                    updateView(UserHomeFragment.this.userInfoModel);
                }
            }
        }
    }

    /**
     * Sends an unfollow request, with params[0] as the logged-in user and params[1] as the target.
     * A null result means success; anything else is an error code, which is shown as a message.
     */
    private class UnfollowUserAsyncTask extends AsyncTask<Long, Void, String> {

        @Override
        protected String doInBackground(Long... params) {

            long currentUserId = params[0];
            long focusId = params[1];
            return userService.unfollowUser(currentUserId, focusId);
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(activity,
                        result));
            } else {
                if (userInfoModel != null) {
                    // On success the model's follow flag is set to 0, so it matches the label
                    // already switched by the click handler.
                    userInfoModel.setIsFollow(0);
                }
                warnMessageById("mc_forum_unfollow_succ");
                // The target is removed from the local mention-friend store on a separate thread.
                // The mention-friend list is then requested on the calling thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        mentionFriendService.deletedLocalForumMentionFriend(
                                currUserId, userInfoModel);
                    }
                }).start();
                mentionFriendService.getFroumMentionFriend(currUserId);
            }
        }

    }

    /**
     * Sends a follow request with the same (logged-in user, target) arguments as the unfollow
     * task. A null result means success.
     */
    private class FollowUserAsyncTask extends AsyncTask<Long, Void, String> {

        @Override
        protected String doInBackground(Long... params) {

            long currentUserId = params[0];
            long focusId = params[1];
            return userService.followUser(currentUserId, focusId);
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(activity,
                        result));
            } else {
                if (userInfoModel != null) {
                    userInfoModel.setIsFollow(1);
                }
                warnMessageById("mc_forum_follow_succ");
                // The follow flag is set again here; the click handler already set it
                // optimistically.
                isFollow = true;
                try {
                    // The target is added to the local mention-friend store on a separate thread.
                    // An exception while starting that thread is printed and the follow still
                    // counts as successful.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            mentionFriendService.addLocalForumMentionFriend(
                                    currUserId, userInfoModel);
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Sets or clears the block on the shown user. The argument is 1 to block and 0 to unblock, as
     * chosen by the block button from isBlack.
     */
    private class BlackAsyncTask extends AsyncTask<Integer, Void, String> {

        /**
         * The status requested, kept so onPostExecute can update isBlack.
         */
        private int blackStatus;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Integer... params) {

            blackStatus = params[0];
            // The request is made for the pair (currUserId, userId), using the fragment's fields
            // when the task runs.
            return heartMsgService.setUserBlack(blackStatus, currUserId,
                    userId);
        }

        @Override
        protected void onPostExecute(String result) {

            // A non-empty result is an error code and is shown as a message.
            if (!StringUtil.isEmpty(result)) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(activity,
                        result));
            } else {
                // Only a null result counts as success; an empty string changes nothing. On
                // success the model's status is flipped (0 becomes 1 with the block message, 1
                // becomes 0 with the unblock message), and a request of 1 sets isBlack to true.
                if (result == null) {
                    if (userInfoModel.getBlackStatus() == 0) {
                        warnMessageById("mc_forum_black_user_succ");
                        userInfoModel.setBlackStatus(1);
                    } else if (userInfoModel.getBlackStatus() == 1) {
                        warnMessageById("mc_forum_un_black_user_succ");
                        userInfoModel.setBlackStatus(0);
                    }

                    if (blackStatus == 1) {
                        isBlack = true;
                    }

                }

            }

        }

    }

    /**
     * Handlers call this getter to check that a host listener is set before calling it.
     */
    public UserTopicClickListener getUserTopicClickListener() {
        return userTopicClickListener;
    }

    /**
     * The host sets this before the user can tap, since handlers that skip the getter check call
     * the listener directly.
     */
    public void setUserTopicClickListener(
            UserTopicClickListener userTopicClickListener) {
        this.userTopicClickListener = userTopicClickListener;
    }

    /**
     * Every task that has not finished is cancelled with interruption. A cancelled AsyncTask does
     * not run onPostExecute, so no result reaches views or services after destruction.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        if (userInfoAsynTask != null
                && userInfoAsynTask.getStatus() != AsyncTask.Status.FINISHED) {
            userInfoAsynTask.cancel(true);
        }
        if (blackAsyncTask != null
                && blackAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            blackAsyncTask.cancel(true);
        }
        if (followUserAsyncTask != null
                && followUserAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            followUserAsyncTask.cancel(true);
        }
        if (unfollowUserAsyncTask != null
                && unfollowUserAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            unfollowUserAsyncTask.cancel(true);
        }
    }

}
