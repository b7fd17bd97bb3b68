/*
 * Feeds a list view of a forum thread: an entry with post type 1 is drawn as a topic card, and
 * every other entry as a reply row, each through a view holder kept in the row's tag. Drawing a
 * row fills shared adapter state: the current topic model, the last topic holder, the poll bars
 * and selections, and the image gallery handed to the image viewer. Click handlers and background
 * tasks read that state later, so they assume a topic row has been bound. Button taps start
 * AsyncTasks for favouriting, deleting, voting and checking reply permission, and each task's
 * onPostExecute updates the models and views on the UI thread. Several paths cast the host context
 * to the thread activity to read its user list, refresh its content or finish it.
 */
package com.brasanix.base.topic.detail.activity.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.widget.AdView;
import com.brasanix.android.model.MCShareModel;
import com.brasanix.base.activity.ImageViewerFragmentActivity;
import com.brasanix.base.activity.LoginActivity;
import com.brasanix.base.activity.PublishTopicActivity;
import com.brasanix.base.activity.ReplyTopicActivity;
import com.brasanix.base.activity.ReportActivity;
import com.brasanix.base.activity.WebViewActivity;
import com.brasanix.base.activity.WebViewInterceptActivity;
import com.brasanix.base.activity.asyncTaskLoader.FollowUserAsyncTask;
import com.brasanix.base.activity.asyncTaskLoader.LongPicAsynTask;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.base.activity.helper.MCForumLaunchShareHelper;
import com.brasanix.base.activity.service.LoginInterceptor;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCFaceUtil;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.utils.MCForumReverseList;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.base.activity.utils.MCTouchUtil;
import com.brasanix.base.activity.view.MCLevelView;
import com.brasanix.base.activity.view.MCPollSelectBar;
import com.brasanix.base.activity.view.MCProgressBar;
import com.brasanix.base.msg.activity.MsgChatRoomFragmentActivity;
import com.brasanix.base.topic.detail.activity.BasePostsDetailListActivity;
import com.brasanix.base.topic.detail.activity.adapter.holder.PostsReplyAdapterHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.PostsTopicAdapterHolder;
import com.brasanix.forum.android.constant.MentionFriendConstant;
import com.brasanix.forum.android.db.PollPostsDBUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ActivityTopicModel;
import com.brasanix.forum.android.model.ManagePanelModel;
import com.brasanix.forum.android.model.PollItemModel;
import com.brasanix.forum.android.model.PollTopicModel;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.FavoriteService;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.FavoriteServiceImpl;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds on a sound-capable list adapter, whose inherited getSoundView renders type 3 content. It
 * implements the two constant interfaces so their constants can be used unqualified.
 */
public class BasePostsDtailListAdapter extends BaseSoundListAdapter implements MCConstant,
        MentionFriendConstant {

    public final int TOPIC_DETAIL = 1;
    public final int TOPIC_SHORT = 0;
    /**
     * When 1, updatePostTopicNormalView shows the essence badge and hides the top badge. It is set
     * from outside through setEssence.
     */
    private int essence;
    /**
     * Holds 2 once a topic with status 2 has been bound. Reply taps then show a toast instead of
     * checking permission. This class sets it nowhere else except through setTopicStatus.
     */
    protected int topicStatus;
    /**
     * Topic of the last topic row bound in getTopicView. Share, voting, favouriting, deleting, the
     * reply screen and the more-menu all read it.
     */
    protected TopicModel topicModel;
    /**
     * Topic of the list's first entry, refreshed on every topic bind. Its id is the one the reply
     * screen finally receives.
     */
    protected TopicModel tempTopicModel;
    /**
     * Holder of the most recently bound topic row. The poll task toggles its submit button through
     * it.
     */
    protected PostsTopicAdapterHolder topicHolder;
    /**
     * Logged-in user id, read once in the constructor. It is compared with post authors to choose
     * menu entries and to leave out the friend label on one's own posts.
     */
    protected long currentUserId = 0;
    /**
     * When 1, the poll icon is shown on the topic row, whether it is live or deleted.
     */
    private int topicType = 0;
    /**
     * Entries of the topic more-menu, built lazily in initTopicFunctionDialog. The menu listener
     * matches the picked entry by its text rather than by its index.
     */
    private List<String> topicFunctionList = null;
    private List<PostsModel> postsList;
    private UserPostsClickListener userPostsClickListener;
    private UserHomeClickListener postsClickListener;
    private DeleteTopicTask deleteTopicTask;
    private ProgressDialog loadDialog;
    /**
     * Used to post bitmap callbacks from the image loader, so view changes run on the handler's
     * thread.
     */
    private Handler mHandler;
    private UserPollTask pollTask;
    private long boardId;
    private String boardName;
    /**
     * Base URL that is prefixed to thumbnailUrl before the topic thumbnail is loaded.
     */
    private String thumbnailBaseUrl;
    private String thumbnailUrl;
    /**
     * Builder for the topic more-menu, reused for each show. It stays null until
     * initTopicFunctionDialog has run.
     */
    private AlertDialog.Builder topicFunctionDialog;
    private DialogInterface.OnClickListener topicFunctionItemListener;
    /**
     * Gallery of every original-size image in the thread, passed to the image viewer. It is
     * rebuilt when the posts list changes and on each live topic bind.
     */
    private ArrayList<RichImageModel> richImageModelList;
    private ReplyPermissionAsynTask permissionAsynTask;
    private LongPicAsynTask longPicAsynTask;
    private FavoriteAsyncTask favoriteAsyncTask;
    /**
     * Poll of the bound topic. UserPollTask writes the returned vote counts back into it.
     */
    private PollTopicModel pollModel;
    private List<TopicContentModel> topicContentList;
    /**
     * Maximum number of choices one vote may carry. A model value of 0 is replaced by the item
     * count.
     */
    private int pollType;
    private List<PollItemModel> pollItemList;
    /**
     * Poll bars currently ticked. Each bar's select callback keeps this list up to date, and
     * publishPoll reads it.
     */
    private List<MCPollSelectBar> selectedPollViewList;
    /**
     * All poll bars in item order. updatePollResultView indexes this list with the same positions
     * as the item list.
     */
    private List<MCPollSelectBar> pollViewList;
    /**
     * Local store of vote deadlines per user and topic. It decides whether the poll shows results
     * or lets the user vote.
     */
    private PollPostsDBUtil postsDBUtil;
    private AsyncTaskLoaderImage asyncTaskLoaderImage;
    /**
     * Ad slot ids for the topic card and the three reply ad rows. The constructor parses them from
     * string resources.
     */
    protected int MAIN_POSTS_POSITION;
    protected int POSTS_TOP_POSITION;
    protected int POSTS_MIDDLE_POSITION;
    protected int POSTS_BOTTOM_POSITION;

    /**
     * Ad lists keyed by an integer. This class only stores and returns the map.
     */
    private HashMap<Integer, List<AdModel>> adHashMap;

    /**
     * Captures the list, board and thumbnail data, reads the logged-in user id, and parses the
     * four ad slot ids. A slot resource that is not an integer string makes the Integer
     * constructor throw NumberFormatException.
     */
    public BasePostsDtailListAdapter(Context context, List<PostsModel> postsList, long boardId,
            String boardName, String thumbnailBaseUrl, String thumbnailUrl, Handler handler,
            LayoutInflater inflater, int topicType, AsyncTaskLoaderImage asyncTaskLoaderImage) {
        super(context, context.toString(),inflater);
        this.context = context;
        this.postsList = postsList;
        this.inflater = inflater;
        this.mHandler = handler;
        this.resource = MCResource.getInstance(this.context);
        this.boardId = boardId;
        this.boardName = boardName;
        this.thumbnailBaseUrl = thumbnailBaseUrl;
        this.thumbnailUrl = thumbnailUrl;
        // At this point topicModel and topicContentList are still null, so this first gallery
        // holds only reply images. Topic images join it when updatePostTopicNormalView rebuilds
        // the gallery.
        this.richImageModelList = getAllImageUrl(postsList);
        // Read once here. A login or logout after construction does not change the menu choices
        // that depend on this id.
        currentUserId = new UserServiceImpl(context).getLoginUserId();
        this.topicType = topicType;
        selectedPollViewList = new ArrayList<MCPollSelectBar>();
        pollViewList = new ArrayList<MCPollSelectBar>();
        postsDBUtil = PollPostsDBUtil.getInstance(context);
        pollItemList = new ArrayList<PollItemModel>();
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        // The resource strings are parsed as decimal integers, for example "3" becomes slot id 3.
        MAIN_POSTS_POSITION = new Integer(resource.getString("mc_forum_main_posts_position"));
        POSTS_TOP_POSITION = new Integer(resource.getString("mc_forum_topic_details_top_position"));
        POSTS_MIDDLE_POSITION = new Integer(resource
                .getString("mc_forum_topic_details_middle_position"));
        POSTS_BOTTOM_POSITION = new Integer(resource
                .getString("mc_forum_topic_details_bottom_position"));
    }

    public int getEssence() {
        return essence;
    }

    public void setEssence(int essence) {
        this.essence = essence;
    }

    public int getTopicStatus() {
        return topicStatus;
    }

    public void setTopicStatus(int topicStatus) {
        this.topicStatus = topicStatus;
    }

    public UserPostsClickListener getUserPostsClickListener() {
        return userPostsClickListener;
    }

    public void setUserPostsClickListener(UserPostsClickListener userPostsClickListener) {
        this.userPostsClickListener = userPostsClickListener;
    }

    public interface UserPostsClickListener {
        public boolean isQueryAuthor();

        public void onUserPostsClick(long userId);
    }

    public UserHomeClickListener getUserHomeClickListener() {
        return postsClickListener;
    }

    public void setUserHomeClickListener(UserHomeClickListener userHomeClickListener) {
        this.postsClickListener = userHomeClickListener;
    }

    public interface UserHomeClickListener {

        public void onUserHomeClick(View v, TopicModel topicModel);

    }

    public HashMap<Integer, List<AdModel>> getAdHashMap() {
        return adHashMap;
    }

    public void setAdHashMap(HashMap<Integer, List<AdModel>> adHashMap) {
        this.adHashMap = adHashMap;
    }

    public int getCount() {
        return postsList.size();
    }

    public PostsModel getItem(int position) {
        return postsList.get(position);
    }

    /**
     * Every row reports id 0, so rows cannot be told apart by id.
     */
    public long getItemId(int position) {
        return 0;
    }

    public List<PostsModel> getPostsList() {
        return postsList;
    }

    /**
     * Swaps the backing list and rebuilds the gallery. The method does not call
     * notifyDataSetChanged, so the caller must do that for the list to redraw.
     */
    public void setPostsList(List<PostsModel> postsList) {
        this.postsList = postsList;
        richImageModelList = getAllImageUrl(postsList);
    }

    /**
     * Chooses the builder by post type: 1 gives a topic card, and any other value gives a reply
     * row. Both row kinds share the convert-view pool, so each builder checks what kind of holder
     * a recycled view carries.
     */
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        PostsModel postsModel = getItem(position);
        if (postsModel.getPostType() == 1) {
            convertView = getTopicView(position, convertView, viewGroup);
        } else {
            convertView = getReplyView(position, convertView, viewGroup);
        }
        return convertView;
    }

    public View getTopicView(int position, View convertView, ViewGroup viewGroup) {
        // A recycled view with no holder yet gets a fresh topic layout. Its holder is stored in
        // the tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = (View) inflater.inflate(resource.getLayoutId("mc_forum_posts_topic_item"),
                    null);

            topicHolder = new PostsTopicAdapterHolder();
            initPostsTopicAdapterHolder(convertView, topicHolder);
            convertView.setTag(topicHolder);
        } else {
            // A recycled reply row carries a reply holder, so the cast throws ClassCastException
            // and a new topic layout is inflated in its place.
            try {
                topicHolder = (PostsTopicAdapterHolder) convertView.getTag();
            } catch (ClassCastException e) {
                convertView = (View) inflater.inflate(resource
                        .getLayoutId("mc_forum_posts_topic_item"), null);
                topicHolder = new PostsTopicAdapterHolder();
                initPostsTopicAdapterHolder(convertView, topicHolder);
                convertView.setTag(topicHolder);
            }
        }

        // A recycled view whose tag is null casts without error but leaves the holder null, so the
        // topic layout is inflated here as well.
        if (topicHolder == null) {
            convertView = (View) inflater.inflate(
                    resource.getLayoutId("mc_forum_posts_topic_item"), null);
            topicHolder = new PostsTopicAdapterHolder();
            initPostsTopicAdapterHolder(convertView, topicHolder);
            convertView.setTag(topicHolder);
        }
        // The topic model is replaced on every topic bind, and later taps on any row read this
        // latest value.
        topicModel = getItem(position).getTopic();
        tempTopicModel = getItem(0).getTopic();

        // The ad box is freed before the new ad is requested, so a recycled card does not keep
        // showing the previous one. The list position is passed along with the main-posts slot id.
        topicHolder.getAdViewBox().setVisibility(View.VISIBLE);
        topicHolder.getAdViewBox().free();
        topicHolder.getAdViewBox().showAd("tag", MAIN_POSTS_POSITION, position);

        // Status 0 draws the deleted card and attaches no click handlers. Status 2 is also stored
        // in topicStatus, which makes the reply buttons refuse with a toast. Any other status
        // draws the normal card only.
        if (topicModel.getStatus() == 0) {
            updatePostTopicDeletedView(convertView, topicHolder, topicModel);
        } else {
            if (topicModel.getStatus() == 2) {
                topicStatus = topicModel.getStatus();
            }
            updatePostTopicNormalView(convertView, topicHolder, topicModel);
            initPostsTopicActions(convertView, topicHolder, topicModel);

        }
        return convertView;

    }

    /**
     * Looks up every child view of the topic card by resource name and stores it in the holder. An
     * id that is absent from the layout gives null, and the later checks on the box views rely on
     * that to decide which view gets the listener.
     */
    protected void initPostsTopicAdapterHolder(View convertView,
            PostsTopicAdapterHolder topicHolder) {
        topicHolder.setTopicUserImg((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_topic_user_img")));
        topicHolder.setRoleImg((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_role_img")));
        topicHolder.setUserRoleText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_role_text")));
        topicHolder.setTopicTitleText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_topic_title_text")));
        topicHolder.setTopicUserText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_topic_user_text")));
        topicHolder.setTopicTimeText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_topic_time_text")));
        topicHolder.setTopicContentText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_topic_content_text")));
        topicHolder.setTopicThumbnailImg((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_topic_thumbnail_img")));
        topicHolder.setTopicFavoriteBtn((ImageButton) convertView.findViewById(resource
                .getViewId("mc_forum_topic_favorite_btn")));
        topicHolder.setTopicShareBtn((ImageButton) convertView.findViewById(resource
                .getViewId("mc_forum_topic_share_btn")));
        topicHolder.setTopicReplyBtn((ImageButton) convertView.findViewById(resource
                .getViewId("mc_forum_topic_reply_btn")));
        topicHolder.setTopicDeleteBtn((ImageButton) convertView.findViewById(resource
                .getViewId("mc_forum_topic_delete_btn")));
        topicHolder.setTopicMoreBtn((ImageButton) convertView.findViewById(resource
                .getViewId("mc_forum_topic_more_btn")));
        topicHolder.setTopicContentLayout((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_topic_content_layout")));
        topicHolder.setLoadingContainer((RelativeLayout) convertView.findViewById(resource
                .getViewId("mc_forum_loading_container")));
        topicHolder.setProgressBar((MCProgressBar) convertView.findViewById(resource
                .getViewId("mc_forum_progress_bar")));
        topicHolder.setPollImg((ImageView) convertView.findViewById(resource
                .getViewId("mc_froum_poll_img")));
        topicHolder.setAdViewBox((AdView) convertView.findViewById(resource
                .getViewId("mc_ad_box")));
        topicHolder.setPollLayout((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_poll_layout")));
        topicHolder.setPollSelectLayout((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_poll_select_layout")));
        topicHolder.setPollSubmitBtn((Button) convertView.findViewById(resource
                .getViewId("mc_froum_poll_submit_btn")));
        topicHolder.setPollRsLayout((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_poll_rs_layout")));
        topicHolder.setPollTitleText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_poll_title_text")));
        topicHolder.setLocationBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_posts_location_box")));
        topicHolder.setLocationText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_topic_location_text")));
        topicHolder.setLevelBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_level_box")));
        topicHolder.setRepostBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_posts_repost_box")));
        topicHolder.setRepostUserName((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_posts_repost_user_name")));
        topicHolder.setRepostContentLayout((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_posts_repost_content_layout")));
        topicHolder.setRepostBoardName((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_posts_repost_board_name")));
        topicHolder.setRepostTime((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_posts_repost_time")));
        topicHolder.setLevelBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_level_box")));
        topicHolder.setTopicBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_topic_layout")));
        topicHolder.setEssenceImg((ImageView) convertView.findViewById(resource
                .getViewId("mc_froum_essence_img")));
        topicHolder.setTopImg((ImageView) convertView.findViewById(resource
                .getViewId("mc_froum_top_img")));
        topicHolder.setRepliesCountText((TextView) convertView.findViewById(resource
                .getViewId("mc_froum_reply_count_text")));
        topicHolder.setHitsCountText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_access_count_text")));
        topicHolder.setMoreBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_more_box")));
        topicHolder.setTopicFavoriteBtnBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_topic_favorite_btn_box")));
        topicHolder.setTopicShareBtnBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_topic_share_btn_box")));
        topicHolder.setTopicReplyBtnBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_topic_reply_btn_box")));
        topicHolder.setActivityImage((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_acitivty_image")));
        topicHolder.setActivitySubmitBtn((Button) convertView.findViewById(resource
                .getViewId("mc_froum_activity_submit_btn")));
        topicHolder.setActivityTopicBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_activity_topic_layout")));
        topicHolder.setSummaryText((TextView) convertView.findViewById(resource
                .getViewId("mc_froum_activity_desc")));
        topicHolder.setDescText((TextView) convertView.findViewById(resource
                .getViewId("mc_froum_activity_desc2")));
        topicHolder.setAppplyActivityBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_apply_box")));

        // Widens the tappable area of the favourite, share and reply buttons through MCTouchUtil,
        // with an extent of 10.
        MCTouchUtil.createTouchDelegate(topicHolder.getTopicFavoriteBtn(), 10);
        MCTouchUtil.createTouchDelegate(topicHolder.getTopicShareBtn(), 10);
        MCTouchUtil.createTouchDelegate(topicHolder.getTopicReplyBtn(), 10);

    }

    /**
     * Wires the topic card's taps. For favourite, share, reply and more, the surrounding box gets
     * the listener when the layout has one, and otherwise the bare button does, so only one of the
     * two reacts.
     */
    protected void initPostsTopicActions(View topicView, PostsTopicAdapterHolder topicHolder,
            final TopicModel topicModel) {
        if (topicHolder.getTopicFavoriteBtnBox() != null) {
            topicHolder.getTopicFavoriteBtnBox().setOnClickListener(new OnClickListener() {

                public void onClick(View arg0) {

                    // The login interceptor must approve before favouriting. The current favour
                    // flag goes to the task so it knows whether to add or remove the favourite.
                    if (LoginInterceptor.doInterceptor(context, null, null)) {
                        favoriteAsyncTask = new FavoriteAsyncTask();
                        // Arguments travel as an Object array in this order: Integer flag, Long
                        // topic id, Long board id, and the button whose background will change.
                        // The task casts them back in the same order.
                        favoriteAsyncTask.execute(topicModel.getIsFavor(), topicModel.getTopicId(),
                                boardId, topicHolder.getTopicFavoriteBtn());
                    }
                }
            });
        } else {
            topicHolder.getTopicFavoriteBtn().setOnClickListener(new OnClickListener() {

                public void onClick(View arg0) {
                    if (LoginInterceptor.doInterceptor(context, null, null)) {
                        favoriteAsyncTask = new FavoriteAsyncTask();
                        favoriteAsyncTask.execute(topicModel.getIsFavor(), topicModel.getTopicId(),
                                boardId, topicHolder.getTopicFavoriteBtn());
                    }
                }
            });
        }

        if (topicHolder.getTopicShareBtnBox() != null) {
            topicHolder.getTopicShareBtnBox().setOnClickListener(new OnClickListener() {

                public void onClick(View arg0) {
                    share();
                }
            });
        } else {
            topicHolder.getTopicShareBtn().setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    share();
                }
            });
        }

        if (topicHolder.getTopicReplyBtnBox() != null) {
            topicHolder.getTopicReplyBtnBox().setOnClickListener(new OnClickListener() {

                public void onClick(View arg0) {
                    // A topic with status 2 refuses replies. The duration 1 equals
                    // Toast.LENGTH_LONG. Otherwise any pending permission check is cancelled, so
                    // only the latest tap can open the reply screen.
                    if (topicStatus == 2) {
                        Toast.makeText(context, resource.getString("mc_forum_topic_delte"), 1)
                                .show();
                    } else {
                        if (permissionAsynTask != null) {
                            permissionAsynTask.cancel(true);
                        }
                        permissionAsynTask = new ReplyPermissionAsynTask();
                        // The topic's to-reply id becomes the quoted post for the reply screen.
                        permissionAsynTask.execute(topicModel.getToReplyId());
                    }
                }
            });
        } else {
            topicHolder.getTopicReplyBtn().setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    if (topicStatus == 2) {
                        Toast.makeText(context, resource.getString("mc_forum_topic_delte"), 1)
                                .show();
                    } else {
                        if (permissionAsynTask != null) {
                            permissionAsynTask.cancel(true);
                        }
                        permissionAsynTask = new ReplyPermissionAsynTask();
                        permissionAsynTask.execute(topicModel.getToReplyId());
                    }
                }
            });
        }
        if (topicHolder.getMoreBox() != null) {
            topicHolder.getMoreBox().setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    // topicFunctionDialog stays null when the forum-type check in
                    // updatePostTopicNormalView skips initTopicFunctionDialog, and the tap then
                    // does nothing.
                    if (topicFunctionDialog != null) {

                        topicFunctionDialog.show().setCanceledOnTouchOutside(true);
                    }
                }
            });
        } else {
            topicHolder.getTopicMoreBtn().setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    if (topicFunctionDialog != null) {

                        topicFunctionDialog.show().setCanceledOnTouchOutside(true);
                    }
                }
            });
        }

        topicHolder.getTopicDeleteBtn().setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Type 1 tells the delete task to remove the whole topic rather than a reply. The
                // dialog is only shown here; the deletion starts when the user confirms.
                initExitAlertDialog((ImageButton) v, 1, boardId, topicModel.getTopicId()).show();
            }
        });

        topicHolder.getTopicUserImg().setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // A user id above 0 with reply status 1 opens the user menu. Status 0, or any id
                // of 0 or below, is reported as an anonymous user. Status -1 is reported as a user
                // that no longer exists, and other statuses do nothing.
                if (topicModel.getUserId() > 0) {
                    if (topicModel.getReplyStatus() == 1) {
                        getUserFunctionDialog(topicModel);
                    } else if (topicModel.getReplyStatus() == 0) {
                        Toast.makeText(context, resource.getString("mc_forum_user_anno"),
                                Toast.LENGTH_LONG).show();
                    } else if (topicModel.getReplyStatus() == -1) {
                        Toast.makeText(context, resource.getString("mc_forum_user_not_exist"),
                                Toast.LENGTH_LONG).show();
                    }

                } else if (topicModel.getUserId() <= 0) {
                    Toast.makeText(context, resource.getString("mc_forum_user_anno"),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        topicHolder.getPollSubmitBtn().setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // A logged-in user votes at once. Otherwise the interceptor decides, and
                // publishPoll runs only when it returns true.
                UserService userService = new UserServiceImpl(context);
                if (userService.isLogin()) {
                    publishPoll();
                } else {
                    if (LoginInterceptor.doInterceptor(context, null, null)) {
                        publishPoll();
                    }
                }

            }
        });
    }

    /**
     * Checks the number of ticked bars against pollType and sends the ticked item ids joined by
     * commas. Example: bars with item ids 7 and 9 ticked in that order give "7,9". If pollType is
     * 1, the same two ticks instead show the limit warning with "1" filled in, and no ticks show
     * the select prompt.
     */
    private void publishPoll() {

        int size = selectedPollViewList.size();
        if (size == 0) {
            Toast.makeText(context, context.getText(resource.getStringId("mc_forum_poll_select")),
                    Toast.LENGTH_SHORT).show();
        } else if (size > pollType) {
            Toast.makeText(
                    context,
                    MCStringBundleUtil.resolveString(
                            resource.getStringId("mc_forum_poll_single"), pollType + "", context),
                    Toast.LENGTH_SHORT).show();
        } else {
            String itemId = "";
            for (MCPollSelectBar poll : selectedPollViewList) {
                // The empty string marks the first id, so no leading comma is written.
                if ("".equals(itemId)) {
                    itemId = poll.getPollItem().getPollItemId() + "";
                } else {
                    itemId = itemId + "," + poll.getPollItem().getPollItemId() + "";
                }
            }

            pollTask = new UserPollTask();
            // The board and topic ids are sent as strings, and the task parses them back with
            // Long.parseLong.
            pollTask.execute(boardId + "", topicModel.getTopicId() + "", itemId);
        }

    }

    /**
     * Draws a deleted topic. Author level, role, name, date and location stay, and the title shows
     * the fixed deleted text. Content, thumbnail, the favourite, share, reply and more buttons,
     * the repost box and the poll are hidden.
     */
    protected void updatePostTopicDeletedView(View topicView, PostsTopicAdapterHolder topicHolder,
            TopicModel topicModel) {
        topicHolder.getLevelBox().removeAllViews();
        // MCLevelView is built for its effect on the level box. The box is emptied first so a
        // recycled row does not stack level views.
        new MCLevelView(context, topicModel.getLevel(), topicHolder.getLevelBox(), inflater, 0);

        showUserRole(topicHolder.getUserRoleText(), topicModel.getRoleNum(),
                topicModel.isFollow(), topicModel.getUserId());

        if (topicType == 1) {
            topicHolder.getPollImg().setVisibility(View.VISIBLE);
        }
        topicHolder.getTopicUserText().setText(topicModel.getUserNickName());
        topicHolder.getTopicTimeText().setText(
                MCDateUtil.convertTime(context, topicModel.getCreateDate(), resource));
        topicHolder.getTopicTitleText().setText(resource.getString("mc_forum_topic_deleted"));
        topicHolder.getTopicContentText().setText("");
        topicHolder.getTopicThumbnailImg().setVisibility(View.GONE);
        topicHolder.getTopicFavoriteBtn().setVisibility(View.GONE);
        topicHolder.getTopicShareBtn().setVisibility(View.GONE);
        topicHolder.getTopicReplyBtn().setVisibility(View.GONE);
        topicHolder.getTopicContentLayout().setVisibility(View.GONE);
        topicHolder.getRepostBox().setVisibility(View.GONE);
        topicHolder.getPollLayout().setVisibility(View.GONE);
        topicHolder.getTopicMoreBtn().setVisibility(View.GONE);
        if (!(StringUtil.isEmpty(topicModel.getLocation()))) {
            topicHolder.getLocationBox().setVisibility(View.VISIBLE);
            topicHolder.getLocationText().setText(topicModel.getLocation());
        } else {
            topicHolder.getLocationBox().setVisibility(View.GONE);
            topicHolder.getLocationText().setText("");
        }

        if (!StringUtil.isEmpty(topicModel.getIcon())) {
            // The avatar URL is the icon base URL followed by the icon name, formatted for the
            // 100x100 size. An empty icon falls back to the default head drawable.
            updateImageView(AsyncTaskLoaderImage.formatUrl(topicModel.getIconUrl()
                    + topicModel.getIcon(), "100x100"), topicHolder.getTopicUserImg());
        } else {
            topicHolder.getTopicUserImg().setImageDrawable(
                    context.getResources().getDrawable(resource.getDrawableId("mc_forum_head")));
        }

    }

    /**
     * Fills a live topic card: badges, favourite icon, title and body with faces, thumbnail,
     * location, avatar, the more-menu, counts, and then the rich content, poll and activity blocks
     * taken from the first content model.
     */
    protected void updatePostTopicNormalView(View topicView, PostsTopicAdapterHolder topicHolder,
            TopicModel topicModel) {
        topicHolder.getLevelBox().removeAllViews();
        new MCLevelView(context, topicModel.getLevel(), topicHolder.getLevelBox(), inflater, 0);
        showUserRole(topicHolder.getUserRoleText(), topicModel.getRoleNum(),
                topicModel.isFollow(), topicModel.getUserId());
        if (topicType == 1) {
            topicHolder.getPollImg().setVisibility(View.VISIBLE);

        }
        if (topicModel.getTop() == 1) {
            topicHolder.getTopImg().setVisibility(View.VISIBLE);
        } else {
            topicHolder.getTopImg().setVisibility(View.GONE);
        }

        // The essence badge takes precedence: with essence 1 the top badge is hidden even when
        // getTop() returned 1.
        if (essence == 1) {
            topicHolder.getEssenceImg().setVisibility(View.VISIBLE);
            topicHolder.getTopImg().setVisibility(View.GONE);
        } else {
            topicHolder.getEssenceImg().setVisibility(View.GONE);
        }

        // The favourite icon follows the model's flag. FavoriteAsyncTask swaps between the same
        // two drawables after a toggle succeeds.
        if (topicModel.getIsFavor() == 1) {
            topicHolder.getTopicFavoriteBtn().setBackgroundDrawable(
                    context.getResources().getDrawable(resource.getDrawableId("mc_forum_icon9")));
        } else {
            topicHolder.getTopicFavoriteBtn().setBackgroundDrawable(
                    context.getResources().getDrawable(resource.getDrawableId("mc_forum_ico15")));
        }
        topicHolder.getTopicTitleText().setText(topicModel.getTitle());
        // setStrToFace receives the same string just set, and it sets the text again with face
        // markup applied.
        MCFaceUtil.setStrToFace(topicHolder.getTopicTitleText(), topicModel.getTitle(), context);
        topicHolder.getTopicUserText().setText(topicModel.getUserNickName());
        topicHolder.getTopicTimeText().setText(
                MCDateUtil.convertTime(context, topicModel.getCreateDate(), resource));
        topicHolder.getTopicContentText().setText(topicModel.getContent());
        MCFaceUtil.setStrToFace(topicHolder.getTopicContentText(), topicModel.getContent(), context);
        // The placeholder is set first so a recycled card does not show the old image. The load
        // runs only when the adapter received a thumbnail URL.
        topicHolder.getTopicThumbnailImg().setImageResource(
                resource.getDrawableId("mc_forum_card_img"));
        if (!StringUtil.isEmpty(thumbnailUrl)) {
            updateImageView(
                    AsyncTaskLoaderImage.formatUrl(thumbnailBaseUrl + thumbnailUrl, "100x100"),
                    topicHolder.getTopicThumbnailImg());
            // The has-image flag follows the adapter-wide thumbnail URL, not this topic's own
            // content.
            topicModel.setHasImg(true);

        }

        if (!(StringUtil.isEmpty(topicModel.getLocation()))) {

            topicHolder.getLocationBox().setVisibility(View.VISIBLE);
            topicHolder.getLocationText().setText(topicModel.getLocation());
        } else {

            topicHolder.getLocationBox().setVisibility(View.GONE);
            topicHolder.getLocationText().setText("");

        }

        // The default head is set as the background, and a loaded avatar is drawn over it with
        // setImageBitmap.
        topicHolder.getTopicUserImg().setBackgroundDrawable(
                context.getResources().getDrawable(resource.getDrawableId("mc_forum_head")));

        if (!StringUtil.isEmpty(topicModel.getIcon())) {
            updateImageView(AsyncTaskLoaderImage.formatUrl(topicModel.getIconUrl()
                    + topicModel.getIcon(), "100x100"), topicHolder.getTopicUserImg());
        }

        // The more-menu is built only when the forum type is not "phpwind" and the discuz version
        // is not "2.0". In any other combination the more box is hidden.
        if (!SharedPreferencesDB.getInstance(context).getForumType().equals("phpwind")
                && !SharedPreferencesDB.getInstance(context).getdiscusVersion().equals("2.0")) {

            initTopicFunctionDialog();
        } else {
            topicHolder.getMoreBox().setVisibility(View.GONE);
        }

        topicHolder.getHitsCountText().setText(topicModel.getHitCount() + "");
        topicHolder.getRepliesCountText().setText(topicModel.getReplieCount() + "");

        // 发帖内容显示
        topicContentList = topicModel.getTopicContentList();
        // The poll and activity data are read from the first content model only. The whole list
        // fills the content layout, with text at the larger topic size.
        if (topicContentList != null && topicContentList.size() > 0) {
            updatePostsDetailView(topicContentList, topicHolder.getTopicContentLayout(), true);

            pollModel = topicContentList.get(0).getPollTopicModel();
            updatePollLayoutView(pollModel, topicHolder);

            // The gallery is rebuilt after topicModel and topicContentList are set, so it now
            // starts with the topic's images and then lists the reply images.
            richImageModelList = getAllImageUrl(postsList);
            updateActivityTopicView(topicContentList.get(0).getActivityTopicModel(), topicHolder);
        }

    }

    /**
     * Appends each manage-panel title to topicFunctionList and returns that same list. A null
     * panel list returns the list unchanged.
     */
    private List<String> getFunctionDialogString(List<ManagePanelModel> managePanelModelList) {
        if (managePanelModelList != null) {
            for (int i = 0; i < managePanelModelList.size(); i++) {
                topicFunctionList.add(managePanelModelList.get(i).getTitle());
            }
        }
        return topicFunctionList;
    }

    /**
     * Builds the topic more-menu. Manage-panel titles come first, then the edit entry for the
     * author's own "normal" topic, or the two report entries for anyone else. The entry list is
     * built only while the builder or list is null, but the listener and builder are recreated on
     * every call.
     */
    private void initTopicFunctionDialog() {
        if (topicFunctionDialog == null || topicFunctionList == null) {

            topicFunctionList = new ArrayList<String>();
            topicFunctionList = getFunctionDialogString(topicModel.getManagePanelModelList());

            // The author gets no report entries. For a topic type other than "normal", or on the
            // excluded forum types, the more box is hidden even when panel entries exist.
            if (topicModel.getUserId() == new UserServiceImpl(context).getLoginUserId()) {

                if (!SharedPreferencesDB.getInstance(context).getForumType().equals("phpwind")
                        && !SharedPreferencesDB.getInstance(context).getdiscusVersion().equals(
                                "2.0")) {
                    if (topicModel.getTopicType().equals("normal")) {
                        topicFunctionList.add(resource
                                .getString("mc_forum_topic_function_update"));
                    } else {
                        topicHolder.getMoreBox().setVisibility(View.GONE);
                    }
                } else {
                    topicHolder.getMoreBox().setVisibility(View.GONE);
                }
            } else {

                topicFunctionList.add(resource.getString("mc_forum_topic_function_report_topic"));
                topicFunctionList.add(resource.getString("mc_forum_topic_function_report_user"));

            }

        }
        // An empty entry list hides the more box, but the builder is still created below.
        if (topicFunctionList.size() == 0) {
            topicHolder.getMoreBox().setVisibility(View.GONE);
        }
        topicFunctionItemListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // The picked row is matched by comparing its text with the resource strings, so
                // the report and edit strings are checked before any panel title.
                if (topicFunctionList.get(which).equals(
                        resource.getString("mc_forum_topic_function_report_topic"))) {

                    HashMap<String, Serializable> params = new HashMap<String, Serializable>();
                    // Report type 1 targets the topic id. The interceptor receives the target
                    // class and the same extras, and the report screen is started here only when
                    // it returns true.
                    params.put("reportType", 1);
                    params.put("oid", topicModel.getTopicId());
                    if (LoginInterceptor.doInterceptorByDialog(context, resource,
                            ReportActivity.class, params)) {
                        Intent intent = new Intent(context, ReportActivity.class);
                        intent.putExtra("reportType", 1);
                        intent.putExtra("oid", topicModel.getTopicId());
                        context.startActivity(intent);
                    }

                } else if (topicFunctionList.get(which).equals(
                        resource.getString("mc_forum_topic_function_report_user"))) {
                    HashMap<String, Serializable> params = new HashMap<String, Serializable>();
                    // Report type 3 targets a user, with the topic author's id as oid.
                    params.put("reportType", 3);
                    params.put("oid", topicModel.getUserId());
                    if (LoginInterceptor.doInterceptorByDialog(context, resource,
                            ReportActivity.class, params)) {
                        Intent intent = new Intent(context, ReportActivity.class);
                        intent.putExtra("reportType", 3);
                        intent.putExtra("oid", topicModel.getUserId());
                        context.startActivity(intent);
                    }
                } else if (topicFunctionList.get(which).equals(
                        resource.getString("mc_forum_topic_function_update"))) {
                    // Opens the publish screen in update mode with the topic model and its board.
                    Intent intent = new Intent(context, PublishTopicActivity.class);
                    intent.putExtra("topicmodel", topicModel);
                    intent.putExtra("boardName", boardName);
                    intent.putExtra("boardId", boardId);
                    intent.putExtra("update_publish", true);
                    context.startActivity(intent);

                } else {
                    // Every manage-panel entry whose title equals the picked text opens its action
                    // URL in the intercepting web view, titled with that entry.
                    for (int i = 0; i < topicModel.getManagePanelModelList().size(); i++) {
                        if (topicFunctionList.get(which).equals(
                                topicModel.getManagePanelModelList().get(i).getTitle())) {
                            Intent intent = new Intent(context, WebViewInterceptActivity.class);
                            intent.putExtra("webTitle", topicModel.getManagePanelModelList().get(i)
                                    .getTitle());
                            intent.putExtra("webViewUrl", topicModel.getManagePanelModelList().get(
                                    i).getAction());
                            context.startActivity(intent);

                        }
                    }
                }
            }
        };
        // The builder takes an array, which MCForumReverseList.convertListToArray produces from
        // the entry list.
        topicFunctionDialog = new AlertDialog.Builder(context).setTitle(
                resource.getString("mc_forum_topic_function")).setItems(
                MCForumReverseList.convertListToArray(topicFunctionList), topicFunctionItemListener);
    }

    /**
     * Builds a reply row. It uses the same recycle checks as topic rows, places ads on three fixed
     * rows, stores the reply's menu entries on the model, and then draws the row as deleted or
     * normal by status.
     */
    public View getReplyView(int position, View convertView, ViewGroup viewGroup) {
        final ReplyModel replyMolde = getItem(position).getReply();
        PostsReplyAdapterHolder replyHolder;
        if (convertView == null) {
            convertView = (View) inflater.inflate(resource
                    .getLayoutId("mc_forum_posts_reply_item"), null);
            replyHolder = new PostsReplyAdapterHolder();
            initReplyListAdapterHolder(convertView, replyHolder);
            convertView.setTag(replyHolder);
        } else {
            try {
                replyHolder = (PostsReplyAdapterHolder) convertView.getTag();
            } catch (ClassCastException e) {
                convertView = (View) inflater.inflate(resource
                        .getLayoutId("mc_forum_posts_reply_item"), null);
                replyHolder = new PostsReplyAdapterHolder();
                initReplyListAdapterHolder(convertView, replyHolder);
                convertView.setTag(replyHolder);
            }
        }

        // A recycled view whose tag is null leaves the holder null, so the reply layout is
        // inflated here as well.
        if (replyHolder == null) {
            convertView = (View) inflater.inflate(resource
                    .getLayoutId("mc_forum_posts_reply_item"), null);
            replyHolder = new PostsReplyAdapterHolder();
            initReplyListAdapterHolder(convertView, replyHolder);
            convertView.setTag(replyHolder);
        }

        // Ad rows are list positions. When the first entry is the topic card, the later two slots
        // move from 4 and 9 to 5 and 10. Example: with the card present, positions 0, 5 and 10
        // carry ads; without it, positions 0, 4 and 9 do.
        int topAdPos = 0;
        int bottomAdPos = 0;
        int middleAdPos = 0;

        if (isContainFloorAuther()) {
            topAdPos = 0;
            bottomAdPos = 5;
            middleAdPos = 10;
        } else {
            topAdPos = 0;
            bottomAdPos = 4;
            middleAdPos = 9;
        }

        // Both ad boxes are freed before one of them is shown, so a recycled row drops its old ad.
        // Position 0 uses the top box with the top slot id. Positions 4 or 5 use the lower box
        // with the middle slot id, and 9 or 10 use the bottom slot id. The reply's floor position
        // is passed along.
        if (position == topAdPos || position == bottomAdPos || position == middleAdPos) {
            replyHolder.getTopAdViewBox().free();
            replyHolder.getAdViewBox().free();
            if (position == topAdPos) {
                replyHolder.getTopAdViewBox().setVisibility(View.VISIBLE);
                replyHolder.getAdViewBox().setVisibility(View.GONE);
                replyHolder.getTopAdViewBox().showAd("tag", POSTS_TOP_POSITION,
                        replyMolde.getPosition());
            } else if (position == bottomAdPos || position == 4) {
                replyHolder.getAdViewBox().setVisibility(View.VISIBLE);
                replyHolder.getTopAdViewBox().setVisibility(View.GONE);
                replyHolder.getAdViewBox().showAd("tag", POSTS_MIDDLE_POSITION,
                        replyMolde.getPosition());
            } else {
                replyHolder.getAdViewBox().setVisibility(View.VISIBLE);
                replyHolder.getTopAdViewBox().setVisibility(View.GONE);
                replyHolder.getAdViewBox().showAd("tag", POSTS_BOTTOM_POSITION,
                        replyMolde.getPosition());
            }

        } else {
            // Rows without an ad free and hide both boxes, so a recycled ad row comes back clean.
            replyHolder.getTopAdViewBox().free();
            replyHolder.getAdViewBox().free();
            replyHolder.getAdViewBox().setVisibility(View.GONE);
            replyHolder.getTopAdViewBox().setVisibility(View.GONE);
        }

        // The entries are recomputed on every bind and kept on the reply model, because the menu
        // listener later looks up the picked index in that same array.
        replyMolde.setDialogFunction(getReplyDialogFuntion(replyMolde, replyHolder));
        if (replyMolde.getStatus() == 0) {
            updateDeletedReplyView(replyMolde, replyHolder, position);
        } else {
            updateReplyNormalView(convertView, replyMolde, replyHolder, position);
        }
        return convertView;
    }

    /**
     * Builds the reply more-menu entries and sets the more box visibility to match. For one's own
     * reply on a non-"phpwind" forum with discuz version "2.5" and reply type "normal", the edit
     * entry comes first, then the panel titles. For one's own reply otherwise, only panel titles
     * are listed, and an empty list hides the box. For someone else's reply, the two report
     * entries come first, then the panel titles, so 3 panel entries give 5 items.
     */
    public String[] getReplyDialogFuntion(ReplyModel replyMolde, PostsReplyAdapterHolder replyHolder) {

        int size = 0;
        if (replyMolde.getManagePanelModelList() != null) {
            size = replyMolde.getManagePanelModelList().size();
        }
        String[] function;
        // currentUserId was read when the adapter was built, so ownership is judged against that
        // id.
        if (replyMolde.getReplyUserId() == currentUserId) {

            if (!SharedPreferencesDB.getInstance(context).getForumType().equals("phpwind")
                    && SharedPreferencesDB.getInstance(context).getdiscusVersion().equals("2.5")
                    && replyMolde.getReplyType().equals("normal")) {
                function = new String[size + 1];
                for (int i = 0; i < size + 1; i++) {
                    if (i == 0) {
                        function[i] = context.getString(resource
                                .getStringId("mc_forum_topic_function_update"));
                    } else {
                        function[i] = replyMolde.getManagePanelModelList().get(i - 1).getTitle();
                    }
                }

                replyHolder.getMoreBox().setVisibility(View.VISIBLE);
            } else {
                function = new String[size];
                for (int i = 0; i < size; i++) {
                    function[i] = replyMolde.getManagePanelModelList().get(i).getTitle();
                }
                replyHolder.getMoreBox().setVisibility(function.length > 0 ? View.VISIBLE : View.GONE);

            }

        } else {
            replyHolder.getMoreBox().setVisibility(View.VISIBLE);
            function = new String[size + 2];
            for (int i = 0; i < size + 2; i++) {
                if (i == 0) {
                    function[0] = context.getString(resource
                            .getStringId("mc_forum_topic_function_report_topic"));
                } else if (i == 1) {
                    function[1] = context.getString(resource
                            .getStringId("mc_forum_topic_function_report_user"));
                } else {
                    function[i] = replyMolde.getManagePanelModelList().get(i - 2).getTitle();
                }
            }
        }
        return function;

    }

    /**
     * Handles a pick in the reply more-menu by comparing the text at the picked index of the
     * reply's stored entries with the report, edit and panel titles.
     */
    class ReplyMoreDialogInterfaceListener implements DialogInterface.OnClickListener {

        ReplyModel replyMolde;

        public ReplyMoreDialogInterfaceListener(ReplyModel replyMolde) {
            this.replyMolde = replyMolde;

        }

        public void onClick(DialogInterface dialog, int which) {
            if (replyMolde.getDialogFunction()[which].equals(context.getString(resource
                    .getStringId("mc_forum_topic_function_report_topic")))) {

                HashMap<String, Serializable> params = new HashMap<String, Serializable>();
                // Report type 2 targets the reply, with its post id as oid. The screen opens only
                // after the interceptor approves.
                params.put("reportType", 2);
                params.put("oid", replyMolde.getReplyPostsId());
                if (LoginInterceptor
                        .doInterceptorByDialog(context, resource, ReportActivity.class, params)) {
                    Intent intent = new Intent(context, ReportActivity.class);
                    intent.putExtra("reportType", 2);
                    intent.putExtra("oid", replyMolde.getReplyPostsId());
                    context.startActivity(intent);
                }

            } else if (replyMolde.getDialogFunction()[which].equals(context.getString(resource
                    .getStringId("mc_forum_topic_function_report_user")))) {

                HashMap<String, Serializable> params = new HashMap<String, Serializable>();
                // Report type 3 targets the reply's author, with the author's user id as oid.
                params.put("reportType", 3);
                params.put("oid", replyMolde.getReplyUserId());
                if (LoginInterceptor
                        .doInterceptorByDialog(context, resource, ReportActivity.class, params)) {

                    Intent intent = new Intent(context, ReportActivity.class);
                    intent.putExtra("reportType", 3);
                    intent.putExtra("oid", replyMolde.getReplyUserId());
                    context.startActivity(intent);
                }
            } else if (replyMolde.getDialogFunction()[which].equals(context.getString(resource
                    .getStringId("mc_forum_topic_function_update")))) {
                // Opens the reply screen in update mode with the reply, the board, and the topic
                // id taken from topicModel.
                Intent intent = new Intent(context, ReplyTopicActivity.class);
                intent.putExtra("update_reply", true);
                intent.putExtra("replyModel", replyMolde);
                intent.putExtra("boardId", boardId);
                intent.putExtra("topicId", topicModel.getTopicId());
                context.startActivity(intent);
            } else {
                // Every panel entry whose title equals the picked text opens its action URL in the
                // intercepting web view.
                for (int i = 0; i < replyMolde.getManagePanelModelList().size(); i++) {

                    if (replyMolde.getDialogFunction()[which].equals(replyMolde
                            .getManagePanelModelList().get(i).getTitle())) {
                        Intent intent = new Intent(context, WebViewInterceptActivity.class);
                        intent.putExtra("webTitle", replyMolde.getManagePanelModelList().get(i)
                                .getTitle());
                        intent.putExtra("webViewUrl", replyMolde.getManagePanelModelList().get(i)
                                .getAction());
                        context.startActivity(intent);
                    }
                }
            }
        }

    }

    /**
     * Looks up the reply row's child views by resource name into the holder. Boxes that are absent
     * from the layout stay null, and the click wiring then falls back to the bare buttons.
     */
    protected void initReplyListAdapterHolder(View convertView, PostsReplyAdapterHolder holder) {
        holder.setReplyUserImg((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_reply_user_img")));
        holder.setRoleImg((ImageView) convertView
                .findViewById(resource.getViewId("mc_forum_role_img")));
        holder.setUserRoleText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_role_text")));
        holder.setReplyUserText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_reply_user_text")));
        holder.setReplyTimeText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_reply_time_text")));
        holder.setReplyContentText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_reply_content_text")));
        holder.setReplyContentLayout((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_reply_content_layout")));
        holder.setReplyQuoteContentText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_reply_quote_content_text")));
        holder.setReplyReplyBtn((ImageButton) convertView.findViewById(resource
                .getViewId("mc_forum_reply_reply_btn")));
        holder.setReplyMoreBtn((ImageButton) convertView.findViewById(resource
                .getViewId("mc_forum_reply_more_btn")));
        holder.setReplyDeleteBtn((ImageButton) convertView.findViewById(resource
                .getViewId("mc_forum_reply_delete_btn")));
        holder.setReplyMoreBtn((ImageButton) convertView.findViewById(resource
                .getViewId("mc_forum_reply_more_btn")));
        holder.setLevelBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_reply_level_box")));
        holder.setReplyLabText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_reply_lab_text")));
        holder.setLocationBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_posts_location_box")));
        holder.setLocationText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_reply_location_text")));
        holder.setReplyReplyBtnBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_reply_reply_btn_box")));
        holder.setMoreBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_reply_more_btn_box")));
        // There are two ad boxes, a lower one and a top one, and getReplyView shows at most one of
        // them per row.
        holder.setAdViewBox((AdView) convertView.findViewById(resource.getViewId("mc_ad_box")));
        holder.setTopAdViewBox((AdView) convertView.findViewById(resource
                .getViewId("mc_top_ad_box")));

        holder.setReplyBox((RelativeLayout) convertView.findViewById(resource
                .getViewId("mc_forum_posts_reply_item_box")));
        holder.setMoreText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_reply_more_text")));

    }

    /**
     * Draws a deleted reply. Author, level, role, date, floor label, avatar and location stay, and
     * the fixed deleted text replaces the content. The content layout, quote, reply and more
     * buttons are hidden. Tapping the avatar still opens the user menu.
     */
    protected void updateDeletedReplyView(final ReplyModel replyMolde,
            PostsReplyAdapterHolder holder, int position) {
        holder.getLevelBox().removeAllViews();
        new MCLevelView(context, replyMolde.getLevel(), holder.getLevelBox(), inflater, 0);
        showUserRole(holder.getUserRoleText(), replyMolde.getRoleNum(), replyMolde.isFollow(),
                replyMolde.getReplyUserId());
        holder.getReplyUserText().setText(replyMolde.getUserNickName());
        holder.getReplyTimeText().setText(
                MCDateUtil.convertTime(context, replyMolde.getPostsDate(), resource));

        holder.getReplyContentText().setVisibility(View.VISIBLE);
        holder.getReplyContentText().setText(resource.getString("mc_forum_topic_deleted"));
        holder.getReplyContentLayout().setVisibility(View.GONE);
        holder.getReplyQuoteContentText().setVisibility(View.GONE);
        // The floor label is the reply's position followed by the floor suffix, so position 3
        // shows "3" and then the suffix string.
        holder.getReplyLabText().setText(
                replyMolde.getPosition() + resource.getString("mc_froum_posts_floor"));
        holder.getReplyReplyBtn().setVisibility(View.GONE);
        holder.getReplyMoreBtn().setVisibility(View.GONE);
        // The default head is set first so a recycled row does not show the previous avatar while
        // the new one loads.
        holder.getReplyUserImg().setImageDrawable(
                context.getResources().getDrawable(resource.getDrawableId("mc_forum_head")));
        if (!StringUtil.isEmpty(replyMolde.getIcon())) {
            updateImageView(AsyncTaskLoaderImage.formatUrl(replyMolde.getIconUrl()
                    + replyMolde.getIcon(), "100x100"), holder.getReplyUserImg());
        }
        if (!(StringUtil.isEmpty(replyMolde.getLocation()))) {

            holder.getLocationBox().setVisibility(View.VISIBLE);
            holder.getLocationText().setText(replyMolde.getLocation());
        } else {

            holder.getLocationBox().setVisibility(View.GONE);
            holder.getLocationText().setText("");

        }

        holder.getReplyUserImg().setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // A positive id is handled as on the topic card. Only an id of exactly 0 is
                // reported as anonymous, and a negative id does nothing.
                if (replyMolde.getReplyUserId() > 0) {

                    if (replyMolde.getReplyStatus() == 1) {
                        getUserFunctionDialog(replyMolde);
                    } else if (replyMolde.getReplyStatus() == 0) {
                        Toast.makeText(context, resource.getString("mc_forum_user_anno"),
                                Toast.LENGTH_LONG).show();
                    } else if (replyMolde.getReplyStatus() == -1) {
                        Toast.makeText(context, resource.getString("mc_forum_user_not_exist"),
                                Toast.LENGTH_LONG).show();
                    }

                } else if (replyMolde.getReplyUserId() == 0) {

                    Toast.makeText(context, resource.getString("mc_forum_user_anno"),
                            Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Draws a live reply: author details, content or plain text, quote, floor label and location.
     * It wires the reply, delete, avatar and more taps and loads the avatar.
     */
    protected void updateReplyNormalView(final View view, final ReplyModel replyMolde,
            PostsReplyAdapterHolder holder, int position) {
        holder.getLevelBox().removeAllViews();
        new MCLevelView(context, replyMolde.getLevel(), holder.getLevelBox(), inflater, 0);
        showUserRole(holder.getUserRoleText(), replyMolde.getRoleNum(), replyMolde.isFollow(),
                replyMolde.getReplyUserId());
        holder.getReplyUserText().setText(replyMolde.getUserNickName());
        holder.getReplyTimeText().setText(
                MCDateUtil.convertTime(context, replyMolde.getPostsDate(), resource));

        List<TopicContentModel> replyContentList = replyMolde.getReplyContentList();
        // Structured content replaces the plain text view. Without it, the flat reply content
        // string is shown instead.
        if (replyContentList != null && replyContentList.size() > 0) {

            holder.getReplyContentText().setVisibility(View.GONE);
            holder.getReplyContentLayout().setVisibility(View.VISIBLE);

            updatePostsDetailView(replyMolde.getReplyContentList(), holder
                    .getReplyContentLayout(), false);

        } else {
            holder.getReplyContentText().setVisibility(View.VISIBLE);
            holder.getReplyContentLayout().setVisibility(View.GONE);

            holder.getReplyContentText().setText(replyMolde.getReplyContent());

        }
        // A quote user name equal to the string "null" skips the span step. In both cases the
        // quote text is then passed to MCFaceUtil, which sets it again with faces.
        if (replyMolde.isQuote()) {
            holder.getReplyQuoteContentText().setVisibility(View.VISIBLE);
            String quote;
            if (!replyMolde.getQuoteUserName().equals("null")) {
                quote = replyMolde.getQuoteContent();
                holder.getReplyQuoteContentText().setText(quote, TextView.BufferType.SPANNABLE);
                Spannable sp = (Spannable) holder.getReplyQuoteContentText().getText();
                sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(resource
                        .getColorId("mc_forum_text_hight_color"))), 0, 0,
                        android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                quote = replyMolde.getQuoteContent();

            }
            MCFaceUtil.setStrToFace(holder.getReplyQuoteContentText(), quote, context);
        } else {
            holder.getReplyQuoteContentText().setVisibility(View.GONE);
        }
        holder.getReplyLabText().setText(
                replyMolde.getPosition() + resource.getString("mc_froum_posts_floor"));

        if (!(StringUtil.isEmpty(replyMolde.getLocation()))) {

            holder.getLocationBox().setVisibility(View.VISIBLE);
            holder.getLocationText().setText(replyMolde.getLocation());
        } else {

            holder.getLocationBox().setVisibility(View.GONE);
            holder.getLocationText().setText("");

        }

        holder.getReplyReplyBtn().setVisibility(View.VISIBLE);
        // As on the topic card, the box is preferred over the bare button. The reply's post id is
        // passed on as the post to quote.
        if (holder.getReplyReplyBtnBox() != null) {
            holder.getReplyReplyBtnBox().setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    if (topicStatus == 2) {
                        Toast.makeText(context, resource.getString("mc_forum_topic_delte"), 1)
                                .show();
                    } else {
                        if (permissionAsynTask != null) {
                            permissionAsynTask.cancel(true);
                        }
                        permissionAsynTask = new ReplyPermissionAsynTask();
                        permissionAsynTask.execute(replyMolde.getReplyPostsId());
                    }

                }
            });

        } else {
            holder.getReplyReplyBtn().setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    if (topicStatus == 2) {
                        Toast.makeText(context, resource.getString("mc_forum_topic_delte"), 1)
                                .show();
                    } else {
                        if (permissionAsynTask != null) {
                            permissionAsynTask.cancel(true);
                        }
                        permissionAsynTask = new ReplyPermissionAsynTask();
                        permissionAsynTask.execute(replyMolde.getReplyPostsId());
                    }

                }
            });
        }
        // Widens the reply button's tappable area with an extent of 10.
        MCTouchUtil.createTouchDelegate(holder.getReplyReplyBtn(), 10);

        holder.getReplyDeleteBtn().setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Type 2 tells the delete task to remove this reply by its post id.
                initExitAlertDialog((ImageButton) v, 2, boardId, replyMolde.getReplyPostsId()).show();
            }
        });

        holder.getReplyUserImg().setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (replyMolde.getReplyUserId() > 0) {

                    if (replyMolde.getReplyStatus() == 1) {
                        getUserFunctionDialog(replyMolde);
                    } else if (replyMolde.getReplyStatus() == 0) {
                        Toast.makeText(context, resource.getString("mc_forum_user_anno"),
                                Toast.LENGTH_LONG).show();
                    } else if (replyMolde.getReplyStatus() == -1) {
                        Toast.makeText(context, resource.getString("mc_forum_user_not_exist"),
                                Toast.LENGTH_LONG).show();
                    }

                } else if (replyMolde.getReplyUserId() == 0) {

                    Toast.makeText(context, resource.getString("mc_forum_user_anno"),
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        holder.getReplyUserImg().setImageDrawable(
                context.getResources().getDrawable(resource.getDrawableId("mc_forum_head")));
        if (!StringUtil.isEmpty(replyMolde.getIcon())) {
            updateImageView(AsyncTaskLoaderImage.formatUrl(replyMolde.getIconUrl()
                    + replyMolde.getIcon(), "100x100"), holder.getReplyUserImg());
        }
        // Shows the entries stored on the model by getReplyView. The listener instance holds this
        // row's reply, so the pick is resolved against the same array. Touching outside closes the
        // dialog.
        if (holder.getMoreBox() != null) {
            holder.getMoreBox().setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    // Logs the number of menu entries under the tag "test".
                    MCLogUtil.e("test", replyMolde.getDialogFunction().length + "aaaaaa");

                    new AlertDialog.Builder(context)
                            .setTitle(
                                    context.getString(resource
                                            .getStringId("mc_forum_topic_function")))
                            .setItems(replyMolde.getDialogFunction(),
                                    new ReplyMoreDialogInterfaceListener(replyMolde)).show()
                            .setCanceledOnTouchOutside(true);
                }
            });

        } else {
            holder.getReplyMoreBtn().setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    new AlertDialog.Builder(context)
                            .setTitle(
                                    context.getString(resource
                                            .getStringId("mc_forum_topic_function")))
                            .setItems(replyMolde.getDialogFunction(),
                                    new ReplyMoreDialogInterfaceListener(replyMolde)).show()
                            .setCanceledOnTouchOutside(true);
                }
            });
        }

    }

    /**
     * Builds the author menu from add friend, send message, visit home and the posts filter
     * toggle. Send message is left out for discuz version "2.0", and the toggle is left out for a
     * deleted topic. Add friend is removed for an author already followed. Both add friend and
     * send message are removed for one's own posts. The picked row is matched back by its text.
     */
    private void getUserFunctionDialog(final TopicModel topicModel) {

        List<String> f = new ArrayList<String>();

        final String addFriend = context.getString(resource.getStringId("mc_forum_add_friend"));
        final String sendMsg = context.getString(resource.getStringId("mc_forum_send_msg"));
        final String visitHome = context.getString(resource
                .getStringId("mc_forum_visit_user_home"));

        final String authorOrAll;

        // The toggle label follows the current filter: while only the author's posts are shown it
        // offers all posts, and otherwise it offers author only. A null listener gives the
        // author-only label.
        if (getUserPostsClickListener() != null && getUserPostsClickListener().isQueryAuthor()) {
            authorOrAll = resource.getString("mc_forum_posts_by_all");
        } else {
            authorOrAll = resource.getString("mc_forum_posts_by_author");
        }

        f.add(addFriend);
        if (!SharedPreferencesDB.getInstance(context).getdiscusVersion().equals("2.0")) {
            f.add(sendMsg);
        }
        f.add(visitHome);
        if (topicModel.getStatus() != 0) {
            f.add(authorOrAll);
        }

        if (topicModel.isFollow()) {
            // List.remove(Object) removes the first equal string and changes nothing when the
            // string is absent, so removing an entry that was never added is harmless.
            f.remove(addFriend);
        }
        if (topicModel.getUserId() == currentUserId) {
            f.remove(sendMsg);
            f.remove(addFriend);
        }

        // Copied into an array because setItems takes a String array, and the listener reads that
        // same array by the picked index.
        final String[] function = new String[f.size()];
        int j = f.size();
        for (int i = 0; i < j; i++) {
            function[i] = f.get(i);
        }

        new AlertDialog.Builder(context).setTitle(
                context.getString(resource.getStringId("mc_forum_topic_function"))).setItems(
                function, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (function[which].equals(addFriend)) {

                            HashMap<String, Serializable> param = new HashMap<String, Serializable>();

                            // The interceptor is given no target class. The follow task receives
                            // the application context together with both user ids and the author's
                            // nickname.
                            if (LoginInterceptor.doInterceptorByDialog(context, resource, null,
                                    param)) {
                                new FollowUserAsyncTask(context.getApplicationContext(), resource,
                                        currentUserId, topicModel.getUserId(),
                                        topicModel.getUserNickName()).execute();
                            }
                        } else if (function[which].equals(sendMsg)) {

                            HashMap<String, Serializable> param = new HashMap<String, Serializable>();
                            param.put("chatUserId", topicModel.getUserId());
                            param.put("chatUserNickname", topicModel.getUserNickName());

                            // The chat screen receives the author's id and nickname as extras, and
                            // the interceptor receives the same values.
                            if (LoginInterceptor
                                    .doInterceptorByDialog(context, resource, MsgChatRoomFragmentActivity.class, param)) {
                                Intent intent = new Intent(context,
                                        MsgChatRoomFragmentActivity.class);
                                intent.putExtra("chatUserId", topicModel.getUserId());
                                intent.putExtra("chatUserNickname", topicModel.getUserNickName());

                                context.startActivity(intent);
                            }

                        } else if (function[which].equals(visitHome)) {

                            // The context is cast to Activity here, so this path requires the
                            // adapter to have been built with an activity context.
                            MCForumHelper.gotoUserInfo((Activity) context, resource, topicModel
                                    .getUserId());

                        } else if (function[which].equals(authorOrAll)) {

                            // Hands the author's user id to the registered posts listener.
                            getUserPostsClickListener().onUserPostsClick(topicModel.getUserId());
                        }
                    }
                }).show();
    }

    /**
     * Builds the same menu as the topic version, using the reply author's id, nickname, follow
     * flag and the reply's status.
     */
    private void getUserFunctionDialog(final ReplyModel replyModel) {

        List<String> f = new ArrayList<String>();

        final String addFriend = context.getString(resource.getStringId("mc_forum_add_friend"));
        final String sendMsg = context.getString(resource.getStringId("mc_forum_send_msg"));
        final String visitHome = context.getString(resource
                .getStringId("mc_forum_visit_user_home"));
        final String authorOrAll;
        if (getUserPostsClickListener() != null && getUserPostsClickListener().isQueryAuthor()) {
            authorOrAll = resource.getString("mc_forum_posts_by_all");
        } else {
            authorOrAll = resource.getString("mc_forum_posts_by_author");
        }

        f.add(addFriend);

        if (!SharedPreferencesDB.getInstance(context).getdiscusVersion().equals("2.0")) {
            f.add(sendMsg);
        }
        f.add(visitHome);

        if (replyModel.getStatus() != 0) {
            f.add(authorOrAll);
        }

        if (replyModel.isFollow()) {
            f.remove(addFriend);
        }
        if (replyModel.getReplyUserId() == currentUserId) {
            f.remove(sendMsg);
            f.remove(addFriend);
        }

        final String[] function = new String[f.size()];
        int j = f.size();
        for (int i = 0; i < j; i++) {
            function[i] = f.get(i);
        }

        new AlertDialog.Builder(context).setTitle(
                context.getString(resource.getStringId("mc_forum_topic_function"))).setItems(
                function, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (function[which].equals(addFriend)) {

                            HashMap<String, Serializable> param = new HashMap<String, Serializable>();

                            if (LoginInterceptor.doInterceptorByDialog(context, resource, null,
                                    param)) {
                                new FollowUserAsyncTask(context.getApplicationContext(), resource,
                                        currentUserId, replyModel.getReplyUserId(),
                                        replyModel.getUserNickName()).execute();
                            }
                        } else if (function[which].equals(sendMsg)) {

                            HashMap<String, Serializable> param = new HashMap<String, Serializable>();
                            param.put("chatUserId", replyModel.getReplyUserId());
                            param.put("chatUserNickname", replyModel.getUserNickName());

                            if (LoginInterceptor
                                    .doInterceptorByDialog(context, resource, MsgChatRoomFragmentActivity.class, param)) {
                                Intent intent = new Intent(context,
                                        MsgChatRoomFragmentActivity.class);
                                intent.putExtra("chatUserId", replyModel.getReplyUserId());
                                intent.putExtra("chatUserNickname", replyModel.getUserNickName());

                                context.startActivity(intent);
                            }

                        } else if (function[which].equals(visitHome)) {

                            MCForumHelper.gotoUserInfo((Activity) context, resource, replyModel
                                    .getReplyUserId());

                        } else if (function[which].equals(authorOrAll)) {

                            // Uses the listener field directly and passes the reply author's id.
                            userPostsClickListener.onUserPostsClick(replyModel.getReplyUserId());
                        }
                    }
                }).show();
    }

    /**
     * Rebuilds a content layout, adding one child per content model by type: 0 text, 1 image, 2
     * video link, 3 sound view from the parent adapter, 4 linked download text, 5 linked download
     * text followed by a description. Any other type adds nothing. With isTopic, types 0 and 4 use
     * text size 18.
     */
    private LinearLayout updatePostsDetailView(List<TopicContentModel> topicContentList,
            LinearLayout topicContentLayout, boolean isTopic) {

        if (topicContentList != null && topicContentList.size() > 0) {
            topicContentLayout.setVisibility(View.VISIBLE);
            topicContentLayout.removeAllViews();
            int j = topicContentList.size();
            for (int i = 0; i < j; i++) {
                final TopicContentModel topicContent = topicContentList.get(i);
                View view = null;
                if (topicContent.getType() == 0) {
                    view = (View) inflater.inflate(resource
                            .getLayoutId("mc_forum_posts_topic_text_item"), null);
                    TextView topicInfoText = (TextView) view.findViewById(resource
                            .getViewId("mc_forum_topic_info_text"));
                    if (isTopic) {
                        topicInfoText.setTextSize(18);
                    }
                    // Text is set only when it is not empty, and setStrToFace then sets it again
                    // with face markup.
                    if (!topicContent.getInfor().equals("")) {
                        topicInfoText.setText(topicContent.getInfor());

                    }
                    MCFaceUtil.setStrToFace(topicInfoText, topicContent.getInfor(), context);
                } else if (topicContent.getType() == 1) {
                    view = (View) inflater.inflate(resource
                            .getLayoutId("mc_forum_posts_topic_img_item"), null);
                    ImageView topicInfoImg = (ImageView) view.findViewById(resource
                            .getViewId("mc_forum_topic_info_img"));

                    String bigImageUrl;
                    String smallImageUrl;
                    // A base URL that is null, blank or the literal "null" counts as absent, and
                    // the stored values are then used as complete URLs. Otherwise the base is
                    // prefixed. Example: base "a/" with original "b.jpg" and small "c.jpg" gives
                    // big "a/b.jpg" and small "a/c.jpg".
                    if (topicContent.getBaseUrl() == null
                            || topicContent.getBaseUrl().trim().equals("")
                            || topicContent.getBaseUrl().trim().equals("null")) {
                        bigImageUrl = topicContent.getOriginalInfo();
                        smallImageUrl = topicContent.getInfor();

                    } else {
                        bigImageUrl = topicContent.getBaseUrl() + topicContent.getOriginalInfo();
                        smallImageUrl = topicContent.getBaseUrl() + topicContent.getInfor();
                    }
                    // Tapping opens the viewer with the whole gallery and the big URL to start at.
                    setAllImageOnClickAction(topicInfoImg, bigImageUrl);
                    if (!StringUtil.isEmpty(topicContent.getInfor())) {

                        // A true tag tells updateImageView to size the view from the loaded
                        // bitmap's dimensions.
                        topicInfoImg.setTag(true);
                        updateImageView(smallImageUrl, topicInfoImg);
                    } else {
                        topicInfoImg.setImageResource(resource.getDrawableId("mc_forum_card_img"));
                    }
                } else if (topicContent.getType() == 3) {
                    SoundModel soundModel = topicContent.getSoundModel();
                    view = getSoundView(soundModel);

                } else if (topicContent.getType() == 2) {
                    view = (View) inflater.inflate(resource
                            .getLayoutId("mc_forum_posts_topic_video_item"), null);
                    ImageView topicInfoImg = (ImageView) view.findViewById(resource
                            .getViewId("mc_forum_topic_info_video"));
                    topicInfoImg.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {

                            if (!topicContent.getInfor().equals("")) {

                                // Links containing ".mp4" or ".m3u8" go to a video player. Any
                                // other link opens directly when check() finds its package
                                // installed. Otherwise a dialog offers a download on confirm, or
                                // opening the link anyway on cancel.
                                if (topicContent.getInfor().contains(".mp4")
                                        || topicContent.getInfor().contains(".m3u8")) {
                                    playVideo(topicContent.getInfor());
                                } else {

                                    if (check()) {
                                        Intent it = new Intent(Intent.ACTION_VIEW, Uri
                                                .parse(topicContent.getInfor()));
                                        context.startActivity(it);
                                    } else {

                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                context);
                                        builder
                                                .setMessage(resource
                                                        .getString("mc_forum_posts_flash_message"));
                                        builder
                                                .setPositiveButton(
                                                        resource
                                                                .getString("mc_forum_dialog_confirm"),
                                                        new DialogInterface.OnClickListener() {

                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                String url;
                                                                // Build.VERSION.SDK holds the API level as a string.
                                                                // Level 15 or higher picks the first download
                                                                // address, and lower levels pick the second.
                                                                if (Integer.valueOf(Build.VERSION.SDK)
                                                                        .intValue() >= 15) {
                                                                    url = "http://img.forumcdn.example/d/aca/default/adobe_flash_player_11.1.apk";
                                                                } else {
                                                                    url = "http://img.forumcdn.example/d/aca/default/adobe_flash_player_10.1.apk";
                                                                }
                                                                Intent it = new Intent(
                                                                        Intent.ACTION_VIEW, Uri
                                                                                .parse(url));
                                                                context.startActivity(it);
                                                            }
                                                        });
                                        builder.setNegativeButton(resource
                                                .getString("mc_forum_dialog_cancel"),
                                                new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog,
                                                            int which) {
                                                        Intent it = new Intent(
                                                                Intent.ACTION_VIEW, Uri
                                                                        .parse(topicContent
                                                                                .getInfor()));
                                                        context.startActivity(it);
                                                    }
                                                });
                                        builder.show();
                                    }
                                }
                            }
                        }

                    });

                } else if(topicContent.getType() == 4){
                    view = (View) inflater.inflate(resource
                            .getLayoutId("mc_forum_posts_topic_text_item"), null);
                    TextView topicInfoText = (TextView) view.findViewById(resource
                            .getViewId("mc_forum_topic_info_text"));
                    if (isTopic) {
                        topicInfoText.setTextSize(18);
                    }
                    if (!topicContent.getInfor().equals("")) {
                        
                        // The whole text becomes a URL span only when the download URL passes
                        // StringUtil.isUrl. The tap listener opens the download URL in the web
                        // view either way.
                        SpannableString sp = new SpannableString( topicContent.getInfor());  
                        if(topicContent.getDownLoadUrl()!= null && StringUtil.isUrl(topicContent.getDownLoadUrl())){
                            sp.setSpan(new URLSpan(topicContent.getDownLoadUrl().toString()), 0 , topicContent.getInfor().length() ,   
                                    android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        
                       
                        topicInfoText.setText(sp);
                        topicInfoText.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                setWebView(topicContent.getDownLoadUrl());
                            }
                        });
                    }
                } else if(topicContent.getType() == 5){
                    view = (View) inflater.inflate(resource
                            .getLayoutId("mc_forum_posts_topic_text_item"), null);
                    TextView topicInfoText = (TextView) view.findViewById(resource
                            .getViewId("mc_forum_topic_info_text"));
                    if (!topicContent.getInfor().equals("")) {

                        SpannableString sp = new SpannableString( topicContent.getInfor());  
                        if(topicContent.getDownLoadUrl()!= null && StringUtil.isUrl(topicContent.getDownLoadUrl())){
                            sp.setSpan(new URLSpan(topicContent.getDownLoadUrl().toString()), 0 , topicContent.getInfor().length() ,   
                                    android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                       

                        topicInfoText.setText(sp);
                        // The description is appended after the spanned text, so only the info
                        // part carries the link.
                        topicInfoText.append(topicContent.getDesc());
                        topicInfoText.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                setWebView(topicContent.getDownLoadUrl());
                            }
                        });
                    }
                }
                // Unknown types leave view null and are skipped, so they take no space in the
                // layout.
                if (view != null)
                    topicContentLayout.addView(view);
            }
            topicContentLayout.setVisibility(View.VISIBLE);
        }
        return topicContentLayout;

    }

    /**
     * Opens the in-app web view on the given URL.
     */
    private void setWebView(String url) {
        Intent it = new Intent(context, WebViewActivity.class);
        it.putExtra("webViewUrl", url);
        context.startActivity(it);

    }

    private void playVideo(String videoPath) {
        Uri uri = Uri.parse(videoPath);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        context.startActivity(intent);

    }

    /**
     * Scans every installed package for one fixed package name and returns true if it is present.
     * The scan always walks the whole list.
     */
    private boolean check() {
        boolean flag = false;
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> infoList = packageManager
                .getInstalledPackages(PackageManager.GET_SERVICES);
        for (PackageInfo info : infoList) {
            if (("com.adobe.flashplayer").equals(info.packageName))
                flag = true;
        }
        return flag;
    }

    /**
     * Fills the activity block from the first content model. With a null model nothing in the
     * block is changed. The apply box is cleared and then gets a title line and a summary line
     * each for the apply model and the verified model, when present.
     */
    private void updateActivityTopicView(final ActivityTopicModel activityTopicModel,
            PostsTopicAdapterHolder topicHolder2) {
        if (activityTopicModel != null) {

            topicHolder2.getActivityTopicBox().setVisibility(View.VISIBLE);
            topicHolder2.getActivityImage().setTag(true);
            updateImageView(activityTopicModel.getImage(), topicHolder2.getActivityImage());
            topicHolder2.getSummaryText().setText(activityTopicModel.getSummary());
            topicHolder2.getActivitySubmitBtn().setText(activityTopicModel.getTitle());

            if (!StringUtil.isEmpty(activityTopicModel.getType())
                    && activityTopicModel.getType().equals("cancel")
                    && !StringUtil.isEmpty(activityTopicModel.getActionDesc())) {
                topicHolder2.getDescText().setVisibility(View.VISIBLE);
                topicHolder2.getDescText().setText(activityTopicModel.getActionDesc());
            } else {
                topicHolder2.getDescText().setVisibility(View.GONE);
            }

            topicHolder2.getAppplyActivityBox().removeAllViews();

            if (activityTopicModel.getApplyActivityModel() != null) {
                topicHolder2.getAppplyActivityBox().addView(
                        createTextView(activityTopicModel.getApplyActivityModel().getTitle()));
                topicHolder2.getAppplyActivityBox().addView(
                        createTextView(activityTopicModel.getApplyActivityModel().getSummary()));
            }

            if (activityTopicModel.getApplyActivityVerifiedModel() != null) {

                topicHolder2.getAppplyActivityBox().addView(
                        createTextView(activityTopicModel.getApplyActivityVerifiedModel()
                                .getTitle()));
                topicHolder2.getAppplyActivityBox().addView(
                        createTextView(activityTopicModel.getApplyActivityVerifiedModel()
                                .getSummary()));
            }

            // The button gets a listener only when the type is non-empty and not "none". On a tap,
            // "tips" shows the action text for the long duration (1), "login" opens the login
            // screen, and any other type opens the intercepting web view with the type and topic
            // id.
            if (!StringUtil.isEmpty(activityTopicModel.getType())
                    && !activityTopicModel.getType().equals("none")) {
                topicHolder2.getActivitySubmitBtn().setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {

                        if (activityTopicModel.getType().equals("tips")) {
                            Toast.makeText(context, activityTopicModel.getActionDesc(), 1).show();
                        } else if (activityTopicModel.getType().equals("login")) {

                            context.startActivity(new Intent(context, LoginActivity.class));
                        } else {
                            Intent intent = new Intent(context, WebViewInterceptActivity.class);
                            intent.putExtra("webTitle", activityTopicModel.getTitle());
                            intent.putExtra("webType", activityTopicModel.getType());
                            intent.putExtra("IsActivitionTopic", true);
                            intent.putExtra("topicId", topicModel.getTopicId());
                            context.startActivity(intent);
                        }
                    }
                });

            }

        }

    }

    /**
     * Creates a plain 16-size text line in the apparent text colour for the apply box.
     */
    private TextView createTextView(String content) {
        TextView textView = new TextView(context);
        textView.setText(content);
        textView.setTextSize(16);
        textView.setTextColor(context.getResources().getColor(
                resource.getColorId("mc_forum_text_apparent_color")));
        return textView;
    }

    /**
     * Draws the poll and decides between voting and results. For a logged-in user, a stored
     * deadline still in the future hides submit and shows results. A deadline of 0 falls back to
     * the server poll status: 1 and 3 show results, 2 allows voting. A past deadline shows results
     * and also shows submit. Logged-out users always see submit.
     */
    private void updatePollLayoutView(PollTopicModel pollModel, PostsTopicAdapterHolder topicHolder) {
        if (pollModel != null) {
            pollItemList = pollModel.getPooList();
            if (pollItemList != null && !pollItemList.isEmpty()) {
                topicHolder.getPollImg().setVisibility(View.VISIBLE);

                pollType = pollModel.getPoolType();
                // A poll type of 0 is replaced by the item count, so 4 items allow up to 4
                // choices.
                if (pollType == 0) {
                    pollType = pollItemList.size();
                }
                updatePollSelectView(pollItemList, topicHolder, pollModel.getPollId(), pollType);

                UserService userService = new UserServiceImpl(context);

                if (userService.isLogin()) {
                    long userId = userService.getLoginUserId();
                    long deadTime = postsDBUtil.getposts(topicModel.getTopicId(), userId);

                    // Example: a vote saved an hour ago stored a deadline of then plus 24 hours,
                    // which leaves 23 hours, so this branch applies.
                    if (deadTime - System.currentTimeMillis() > 0) {
                        topicHolder.getPollSubmitBtn().setVisibility(View.GONE);
                        updatePollResultView(pollItemList, topicHolder);
                    } else if (deadTime == 0) {
                        if (pollModel.getPollStatus() == 1) {
                            topicHolder.getPollSubmitBtn().setVisibility(View.GONE);
                            updatePollResultView(pollItemList, topicHolder);
                        } else if (pollModel.getPollStatus() == 2) {
                            topicHolder.getPollSubmitBtn().setVisibility(View.VISIBLE);
                        } else if (pollModel.getPollStatus() == 3) {
                            topicHolder.getPollSubmitBtn().setVisibility(View.GONE);
                            updatePollResultView(pollItemList, topicHolder);
                        }
                    } else if (deadTime - System.currentTimeMillis() <= 0) {
                        topicHolder.getPollSubmitBtn().setVisibility(View.VISIBLE);
                        updatePollResultView(pollItemList, topicHolder);
                    }
                } else {
                    topicHolder.getPollSubmitBtn().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Rebuilds one select bar per poll item, renumbering the items from 1 and clearing both bar
     * lists first. Bars whose item id appears in pollId get setSelect(false) and are added to the
     * selection list.
     */
    private void updatePollSelectView(List<PollItemModel> pollItemList,
            PostsTopicAdapterHolder topicHolder, int[] pollId, int poolType) {

        topicHolder.getPollLayout().setVisibility(View.VISIBLE);
        LinearLayout pollSelectLayout = topicHolder.getPollSelectLayout();
        topicHolder.getPollTitleText().setText(
                MCStringBundleUtil.resolveString(
                        resource.getStringId("mc_froum_radio_poll"), poolType + "", context));
        pollSelectLayout.removeAllViews();
        selectedPollViewList.clear();
        pollViewList.clear();

        int j = pollItemList.size();
        for (int i = 0; i < j; i++) {
            PollItemModel pollItem = pollItemList.get(i);
            // Items are numbered 1, 2, 3 in list order, whatever numbers they carried before.
            pollItem.setNum(i + 1);
            MCPollSelectBar pollSelectBar = new MCPollSelectBar(inflater, resource, pollItem,
                    new MCPollSelectBar.SelectPollDelegate() {
                        public void onItemSelect(View view, MCPollSelectBar selectBar,
                                boolean select) {
                            // The callback adds or removes the bar only when needed, so the
                            // selection list never holds a bar twice.
                            if (select) {
                                if (!selectedPollViewList.contains(selectBar)) {
                                    selectedPollViewList.add(selectBar);
                                }
                            } else {
                                if (selectedPollViewList.contains(selectBar)) {
                                    selectedPollViewList.remove(selectBar);
                                }
                            }
                        }
                    }, context);
            pollViewList.add(pollSelectBar);

            if (pollId != null && pollId.length > 0) {
                for (int k = 0; k < pollId.length; k++) {
                    if (pollId[k] == pollItem.getPollItemId()) {
                        pollSelectBar.setSelect(false);
                        if (!selectedPollViewList.contains(pollSelectBar)) {
                            selectedPollViewList.add(pollSelectBar);
                        }
                        break;
                    }
                }

            }
            pollSelectLayout.addView(pollSelectBar.getView());
        }

    }

    /**
     * Asks the server for reply permission on the board. A non-null result means a refusal and
     * shows a toast. Null opens the reply screen, through the login interceptor, quoting the post
     * id given to execute.
     */
    class ReplyPermissionAsynTask extends AsyncTask<Long, Void, String> {

        long replyToId;

        @Override
        protected String doInBackground(Long... params) {
            PostsService postsService = new PostsServiceImpl(context);
            // Kept on the task so onPostExecute can pass it on as the post to quote.
            replyToId = params[0];
            return postsService.getReplyPermission(boardId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                if (!result.equals("")) {

                }
                Toast.makeText(context, resource.getString("mc_forum_reply_permission"), 1).show();
            } else {
                HashMap<String, Serializable> param = new HashMap<String, Serializable>();
                param.put("boardId", boardId);
                param.put("boardName", boardName);
                // the first post's topic id overrides the current one
                param.put("topicId", topicModel.getTopicId());
                param.put("topicId", tempTopicModel.getTopicId());
                param.put("toReplyId", replyToId);
                param.put("isQuoteTopic", true);
                // Casts the context to the thread activity to fetch the thread's user list for the
                // reply screen. Any other context type throws ClassCastException.
                ArrayList<UserInfoModel> userList = (ArrayList<UserInfoModel>) ((BasePostsDetailListActivity) context)
                        .getPostsUserList();
                param.put("postsUserList", userList);
                if (LoginInterceptor.doInterceptor(context, ReplyTopicActivity.class, param)) {
                    Intent intent = new Intent(context, ReplyTopicActivity.class);
                    intent.putExtra("boardId", boardId);
                    intent.putExtra("boardName", boardName);
                    intent.putExtra("topicId", topicModel.getTopicId());
                    intent.putExtra("topicId", tempTopicModel.getTopicId());
                    intent.putExtra("toReplyId", replyToId);
                    intent.putExtra("isQuoteTopic", true);
                    intent.putExtra("postsUserList", userList);
                    context.startActivity(intent);
                }
            }
        }
    }

    public List<TopicContentModel> getTopicContentList() {
        return topicContentList;
    }

    /**
     * Returns null for a null or empty list, and otherwise a gallery that may be empty.
     * Original-size image URLs come first from the current topic content, then from each reply
     * (post type 0) in list order. Each entry's description is the share text from
     * getShareContent, taken from topicModel or, before any topic is bound, from the first entry's
     * topic.
     */
    public ArrayList<RichImageModel> getAllImageUrl(List<PostsModel> postsList) {
        if (postsList == null || postsList.size() == 0) {
            return null;
        }
        ArrayList<RichImageModel> richImageModelList = new ArrayList<RichImageModel>();
        List<TopicContentModel> topicContentList = getTopicContentList();
        if (topicContentList != null && topicContentList.size() > 0) {
            for (TopicContentModel topicContent : topicContentList) {
                if (topicContent.getType() == 1) {
                    RichImageModel model = new RichImageModel();
                    // A base URL that is empty or the literal "null" becomes "", so the original
                    // value is then used as the full URL.
                    model.setImageUrl((StringUtil.isEmpty(topicContent.getBaseUrl())
                            || topicContent.getBaseUrl().trim().equals("null") ? ""
                            : topicContent.getBaseUrl()) + topicContent.getOriginalInfo());
                    if (topicModel != null) {
                        model.setImageDesc(getShareContent(topicModel, null));
                    } else {
                        model.setImageDesc(getShareContent(postsList.get(0).getTopic(), null));
                    }
                    richImageModelList.add(model);
                }
            }
        }
        for (int i = 0; i < postsList.size(); i++) {
            PostsModel posts = postsList.get(i);
            if (posts.getPostType() == 0) {
                ReplyModel reply = posts.getReply();
                List<TopicContentModel> replyContentList = reply.getReplyContentList();
                if (replyContentList != null && replyContentList.size() > 0) {
                    for (TopicContentModel replyContent : replyContentList) {
                        if (replyContent.getType() == 1) {
                            RichImageModel model = new RichImageModel();
                            model.setImageUrl((StringUtil.isEmpty(replyContent.getBaseUrl())
                                    || replyContent.getBaseUrl().trim().equals("null") ? ""
                                    : replyContent.getBaseUrl()) + replyContent.getOriginalInfo());
                            if (topicModel != null) {
                                model.setImageDesc(getShareContent(topicModel, reply));
                            } else {
                                model.setImageDesc(getShareContent(postsList.get(0).getTopic(),
                                        reply));
                            }
                            richImageModelList.add(model);
                        }
                    }
                }
            }
        }
        return richImageModelList;

    }

    /**
     * Collects the icon base URL plus icon name for every topic and reply whose base URL is not
     * empty. It returns an empty list rather than null.
     */
    public List<String> getAllUserIconURL(List<PostsModel> postsList) {
        List<String> userIconUrlList = new ArrayList<String>();
        if (postsList == null || postsList.isEmpty()) {
            return userIconUrlList;
        }
        for (PostsModel postsModel : postsList) {
            TopicModel topic = postsModel.getTopic();
            if (topic != null && !StringUtil.isEmpty(topic.getIconUrl())) {
                userIconUrlList.add(topic.getIconUrl() + topic.getIcon());
            }
            ReplyModel reply = postsModel.getReply();
            if (reply != null && !StringUtil.isEmpty(reply.getIconUrl())) {
                userIconUrlList.add(reply.getIconUrl() + reply.getIcon());
            }
        }
        return userIconUrlList;
    }

    /**
     * The listener reads richImageModelList on each tap, so it always passes the latest gallery
     * along with the image to open first.
     */
    private void setAllImageOnClickAction(ImageView imageView, final String imageUrl) {
        imageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageViewerFragmentActivity.class);
                intent.putExtra("richImageList", richImageModelList);
                intent.putExtra("imageUrl", imageUrl);
                context.startActivity(intent);
            }
        });
    }

    public void warnMessageByStr(String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns a confirm dialog that has not been shown yet. Confirming cancels any running delete
     * task and starts a new one with the type (1 for a topic, otherwise a reply), the board and
     * the post id. Cancelling does nothing.
     */
    protected AlertDialog.Builder initExitAlertDialog(final ImageButton deleteBtn, final int type,
            final long boardId, final long postsId) {
        AlertDialog.Builder exitAlertDialog = new AlertDialog.Builder(context).setTitle(
                resource.getStringId("mc_forum_dialog_tip")).setMessage(
                resource.getStringId("mc_forum_warn_delete_topic"));
        exitAlertDialog.setPositiveButton(resource.getStringId("mc_forum_dialog_confirm"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (deleteTopicTask != null) {
                            deleteTopicTask.cancel(true);
                        }

                        deleteTopicTask = new DeleteTopicTask(deleteBtn);
                        deleteTopicTask.execute(type, boardId, postsId);
                    }

                });
        exitAlertDialog.setNegativeButton(resource.getStringId("mc_forum_dialog_cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        return exitAlertDialog;

    }

    /**
     * Disables the pressed delete button as soon as it is created. On failure it shows the
     * converted error and re-enables the button. On success it marks topicModel deleted, asks the
     * activity to refresh, and for a topic also closes the screen.
     */
    private class DeleteTopicTask extends AsyncTask<Object, Void, String> {

        private ImageButton deleteBtn;
        private int type;

        public DeleteTopicTask(ImageButton deleteBtn) {
            this.deleteBtn = deleteBtn;
            this.deleteBtn.setEnabled(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            type = (Integer) params[0];
            long boardId = (Long) params[1];

            PostsService postsService = new PostsServiceImpl(context);

            String rs = null;

            if (type == 1) {
                long topicId = (Long) params[2];
                // Type 1 deletes the topic by id. Any other type deletes the reply and also passes
                // the current topic id from topicModel.
                rs = postsService.deleteOrUpdateTopic(boardId, topicId, 0, "", "", 1, "", "");
            } else {
                long replyId = (Long) params[2];
                rs = postsService.deleteOrUpdateReply(boardId, replyId, "", 1, topicModel
                        .getTopicId(), "", "", "");
            }

            return rs;
        }

        @Override
        protected void onPostExecute(String result) {

            // A null result means success, as with the other service calls in this class.
            if (result != null) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(context, result));
                deleteBtn.setEnabled(true);
            } else {
                warnMessageByStr(resource.getString("mc_forum_delete_topic_succ"));
                topicModel.setStatus(0);
                ((BasePostsDetailListActivity) context).getRefreshContentDelegate()
                        .refreshContent();
                if (type == 1) {
                    ((BasePostsDetailListActivity) context).finish();
                }
            }
        }

    }

    /**
     * Toggles the favourite: flag 1 removes it, and any other value adds it. On success the model
     * flag and the button icon flip, and on failure the converted error is shown. The button is
     * re-enabled in every case.
     */
    private class FavoriteAsyncTask extends AsyncTask<Object, Void, String> {
        FavoriteService favoriteService;
        private int isFavor;
        private ImageView favorBtn;

        @Override
        protected void onPreExecute() {
            // The service is created on the UI thread before doInBackground runs.
            if (favoriteService == null) {
                favoriteService = new FavoriteServiceImpl(context);
            }
        }

        @Override
        protected String doInBackground(Object... params) {
            // Casts follow the order in which initPostsTopicActions packs the arguments.
            isFavor = (Integer) params[0];
            long topicId = (Long) params[1];
            long boardId = (Long) params[2];
            favorBtn = (ImageView) params[3];
            if (isFavor == 1) {
                return favoriteService.delFavoriteTopic(topicId, boardId);
            } else {
                return favoriteService.addFavoriteTopic(topicId, boardId);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // With a null topicModel the success branch changes nothing, but the button is still
            // re-enabled below.
            if (result != null) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(context, result));
            } else if (topicModel != null) {
                if (isFavor == 1) {
                    topicModel.setIsFavor(0);
                    Toast.makeText(context, resource.getStringId("mc_forum_cancel_topic_collect"),
                            Toast.LENGTH_SHORT).show();
                    favorBtn.setBackgroundResource(resource.getDrawableId("mc_forum_ico15"));
                } else {
                    Toast.makeText(context, resource.getStringId("mc_forum_topic_collect_succ"),
                            Toast.LENGTH_SHORT).show();
                    topicModel.setIsFavor(1);
                    favorBtn.setBackgroundResource(resource.getDrawableId("mc_forum_icon9"));
                }
            }
            favorBtn.setEnabled(true);
        }
    }

    /**
     * Loads an image only when the picture-mode preference is on; otherwise the view keeps what it
     * shows. The URL is reformatted for a small preview, and the bitmap callback posts to mHandler
     * so the view is changed on that handler's thread.
     */
    private void updateImageView(final String imgUrl, final ImageView imageView) {

        if (SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
            asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(imgUrl,
                    "brasanixSmallPreview"), new AsyncTaskLoaderImage.BitmapImageCallback() {
                public void onImageLoaded(final Bitmap image, String url) {

                    mHandler.post(new Runnable() {

                        public void run() {

                            if (image != null) {
                                // Views tagged true are sized from the bitmap. Widths at or above
                                // 290dp are capped at 290dp, with the height taken from the aspect
                                // ratio; smaller images keep their pixel size. Example: at 2x
                                // density the cap is 580px, so an 800x400 bitmap becomes 580x290.
                                // A right and bottom padding of 8dp is then added.
                                if (imageView.getTag() != null &&(Boolean) imageView.getTag()) {
                                    ViewGroup.LayoutParams lps = imageView.getLayoutParams();
                                    float rate = image.getWidth() / (float) image.getHeight();
                                    if (image.getWidth() >= MCPhoneUtil.getRawSize(context,
                                            TypedValue.COMPLEX_UNIT_DIP, 290)) {
                                        lps.width = MCPhoneUtil.getRawSize(context,
                                                TypedValue.COMPLEX_UNIT_DIP, 290);
                                        lps.height = (int) (lps.width / rate);
                                    } else {
                                        lps.width = image.getWidth();
                                        lps.height = image.getHeight();
                                    }
                                    imageView.setLayoutParams(lps);
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    imageView.setPadding(
                                            0,
                                            0,
                                            MCPhoneUtil.getRawSize(context,
                                                    TypedValue.COMPLEX_UNIT_DIP, 8),
                                            MCPhoneUtil.getRawSize(context,
                                                    TypedValue.COMPLEX_UNIT_DIP, 8));
                                } else {
                                    // untagged images are not kept in the cache
                                    asyncTaskLoaderImage.deleteBimap(imgUrl);
                                }

                            }
                            // Runs even when the bitmap is null, which clears the view.
                            imageView.setImageBitmap(image);
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds "#title#\n" followed by either all type-0 text of the topic or the reply's short
     * content, and cuts the result to 140 characters. Example: title "Hi" with body text "abc"
     * gives "#Hi#\nabc". A topic without a content list returns only the heading. Any exception,
     * such as a null topic, yields "".
     */
    private String getShareContent(TopicModel topic, ReplyModel reply) {
        String shareContent;
        try {
            shareContent = "#" + topic.getTitle() + "#\n";
            if (reply == null) {
                if (topic.getTopicContentList() != null) {

                    for (int i = 0; i < topic.getTopicContentList().size(); i++) {
                        TopicContentModel contentModel = topic.getTopicContentList().get(i);
                        if (contentModel.getType() == 0) {
                            shareContent = shareContent + contentModel.getInfor();
                        }
                    }
                    if (shareContent.length() > 140) {
                        shareContent = shareContent.substring(0, 140);
                    }
                }
            } else {
                shareContent = shareContent + reply.getShortContent();
                if (shareContent.length() > 140) {
                    shareContent = shareContent.substring(0, 140);
                }
            }
        } catch (Exception e) {
            shareContent = "";
        }
        return shareContent;
    }

    /**
     * Role numbers 4, 8 and 16 map to the moderator, administrator and super administrator labels;
     * other numbers give no role. A followed user other than oneself gets the friend label
     * appended, after a space when a role label exists. Example: role 8 with follow true gives the
     * administrator label, a space, and then the friend label.
     */
    private void showUserRole(TextView textView, int roleNum, boolean follow, long userId) {
        String text = "";
        if (roleNum == 4) {
            text = context.getResources().getString(
                    resource.getStringId("mc_forum_role_moderator"));
        } else if (roleNum == 8) {
            text = context.getResources().getString(
                    resource.getStringId("mc_forum_role_administrator"));
        } else if (roleNum == 16) {
            text = context.getResources().getString(
                    resource.getStringId("mc_forum_role_super_administrator"));
        }
        if (follow && userId != currentUserId) {
            if (!StringUtil.isEmpty(text)) {
                text += (" " + context.getResources().getString(
                        resource.getStringId("mc_forum_friend")));
            } else {
                text += context.getResources().getString(resource.getStringId("mc_forum_friend"));
            }
        }
        textView.setText(text);
    }

    /**
     * Disables submit and shows a blocking progress dialog, then sends the vote. On success it
     * stores a local deadline 24 hours ahead for this user and topic, hides submit, saves the
     * returned counts on pollModel and redraws the results. An error code on the first item
     * re-enables submit and shows the converted error. A null or empty result only closes the
     * dialog.
     */
    private class UserPollTask extends AsyncTask<String, Void, List<PollItemModel>> {

        @Override
        protected void onPreExecute() {
            topicHolder.getPollSubmitBtn().setEnabled(false);
            super.onPreExecute();
            loadDialog = ProgressDialog.show(context, context.getResources().getString(
                    resource.getStringId("mc_forum_please_wait")), context.getResources()
                    .getString(resource.getStringId("mc_forum_loading_poll")), true);
        }

        @Override
        protected List<PollItemModel> doInBackground(String... params) {
            long boardId = Long.parseLong(params[0]);
            long topicId = Long.parseLong(params[1]);
            String itemId = params[2];

            PostsService postsService = new PostsServiceImpl(context);
            return postsService.getUserPolls(boardId, topicId, itemId);
        }

        @Override
        protected void onPostExecute(List<PollItemModel> result) {
            super.onPostExecute(result);

            if (loadDialog.isShowing()) {
                loadDialog.dismiss();
            }

            if (result != null && result.size() > 0) {
                if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    topicHolder.getPollSubmitBtn().setEnabled(true);
                    Toast.makeText(
                            context,
                            MCForumErrorUtil.convertErrorCode(context, result.get(0)
                                    .getErrorCode()), Toast.LENGTH_SHORT).show();
                } else {

                    UserService userService = new UserServiceImpl(context);

                    long userId = userService.getLoginUserId();
                    // 1000*60*60*24 is one day in milliseconds. updatePollLayoutView compares this
                    // stored deadline with the current time to keep the results shown.
                    postsDBUtil.updatePosts(userId, topicModel.getTopicId(), System
                            .currentTimeMillis()
                            + (1000 * 60 * 60 * 24), System.currentTimeMillis());

                    topicHolder.getPollSubmitBtn().setVisibility(View.GONE);

                    pollItemList = result;
                    pollModel.setPooList(pollItemList);
                    updatePollResultView(pollItemList, topicHolder);
                }

            }
        }
    }

    /**
     * Relies on pollViewList holding at least as many bars as there are items, in the same order,
     * as built by updatePollSelectView.
     */
    private void updatePollResultView(List<PollItemModel> pollItemList,
            PostsTopicAdapterHolder topicHolder) {
        if (pollItemList != null && pollItemList.size() > 0) {
            int j = pollItemList.size();
            for (int i = 0; i < j; i++) {
                PollItemModel model = pollItemList.get(i);
                pollViewList.get(i).updateResultView(model);
            }
        }
    }

    /**
     * Cancels the delete, reply-permission and long-picture tasks if they have not finished. The
     * favourite and poll tasks are not cancelled here.
     */
    public void destroy() {
        if (deleteTopicTask != null && deleteTopicTask.getStatus() != AsyncTask.Status.FINISHED) {
            deleteTopicTask.cancel(true);
        }
        if (permissionAsynTask != null && permissionAsynTask.getStatus() != AsyncTask.Status.FINISHED) {
            permissionAsynTask.cancel(true);
        }
        if (longPicAsynTask != null && longPicAsynTask.getStatus() != AsyncTask.Status.FINISHED) {
            longPicAsynTask.cancel(true);
        }
    }

    /**
     * True when the first entry is the topic card (post type 1). An empty list gives false.
     */
    protected boolean isContainFloorAuther() {
        return (!postsList.isEmpty() && postsList.get(0).getPostType() == 1);
    }

    /**
     * Packs the app name, the topic's share text and link, the download link resource, and fixed
     * request parameters into a share model, then launches it through the share helper. The type 3
     * and the parameter values are passed exactly as written.
     */
    private void share() {

        MCShareModel shareModel = new MCShareModel();
        shareModel.setContext(context);
        shareModel.setTitle(resource.getString("app_name"));
        shareModel.setContent(getShareContent(topicModel, null));
        shareModel.setType(3);
        shareModel.setLinkUrl(topicModel.getTopicUrl());
        shareModel.setDownloadUrl(resource.getString("mc_share_download_url"));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("topicId", String.valueOf(topicModel.getTopicId()));
        params.put("shareFrom", "php");
        params.put("baseUrl", resource.getString("mc_discuz_base_request_url"));
        params.put("style", String.valueOf(1));
        params.put("contentType", "topic");
        params.put("sdkVersion", "1.2.2");
        shareModel.setParams(params);

        MCForumLaunchShareHelper.share(shareModel);
    }
}
