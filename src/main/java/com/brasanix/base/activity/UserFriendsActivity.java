/*
 * Reads the list type and user id from the intent, sets up a pull-to-refresh list backed by a
 * FriendAdapter, and loads page 1. Two tasks share the page state: RefreshFriendsTask reloads page
 * 1 and resets currentPage, while MoreFriendsTask requests currentPage + 1 and appends it. Both
 * then set the bottom bar from the server's hasNext. userInfoList is swapped for a new list on
 * each change and handed to the adapter again. Each task field holds the newest task so a new pull
 * or onDestroy can cancel it.
 */
package com.brasanix.base.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasanix.base.activity.adapter.FriendAdapter;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's fans (friendType 1), the users a user follows (2), or the users recommended to the
 * signed-in user (3), page by page. Without a userId extra the lists are the signed-in user's.
 */
public class UserFriendsActivity extends BaseFragmentActivity {

    private static final int FLAG_FRIEND_USER_STATUS = 1;

    private Button backBtn;
    private TextView titleText;
    private PullToRefreshListView pullToRefreshListView;
    private FriendAdapter adapter;
    private List<UserInfoModel> userInfoList;
    private UserService userService;
    private RefreshFriendsTask refreshTask;
    private MoreFriendsTask moreTask;

    private int friendType;
    private long userId;
    /**
     * currentPage is the last page loaded and starts at 1 because the first load asks for page 1.
     * pageSize 20 is both the request size and the adapter's argument.
     */
    private int currentPage = 1;
    private int pageSize = 20;
    private int adTopPosition;
    private int adBottomPosition;

    @Override
    protected void initData() {
        super.initData();
        // A missing friendType defaults to 3 (recommended users) and a missing userId to 0.
        friendType = getIntent().getIntExtra("friendType", 3);
        userId = getIntent().getLongExtra("userId", 0);
        userInfoList = new ArrayList<UserInfoModel>();
        userService = new UserServiceImpl(this);
        // These positions are parsed from string resources, and a value that is not an integer
        // throws NumberFormatException here.
        adTopPosition = new Integer(resource.getString("mc_forum_user_friend_list_top_position"));
        adBottomPosition = new Integer(resource.getString("mc_forum_user_friend_list_bottom_position"));
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_user_friends_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        titleText = (TextView) findViewById(resource.getViewId("mc_forum_title_text"));
        pullToRefreshListView = (PullToRefreshListView) findViewById(resource.getViewId("mc_forum_lv"));
        // Type 1 gets the fans title, type 2 the follow title, and any other value the recommended
        // title.
        if (friendType == 1) {
            titleText.setText(resource.getString("mc_forum_user_fan"));
        } else if (friendType == 2) {
            titleText.setText(resource.getString("mc_forum_user_follow_list"));
        } else {
            titleText.setText(resource.getString("mc_forum_recommend_user_list"));
        }
        // The adapter starts with the empty list, and each task later replaces it through
        // setUserInfoList.
        adapter = new FriendAdapter(this, userInfoList, mHandler, asyncTaskLoaderImage, inflater,
                FLAG_FRIEND_USER_STATUS, pageSize, adTopPosition, adBottomPosition, null);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.onRefreshWithOutListener();
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshTask != null) {
                    // Cancelling the previous refresh keeps an older page-1 result from replacing
                    // a newer one.
                    refreshTask.cancel(true);
                }
                refreshTask = new RefreshFriendsTask();
                refreshTask.execute();
            }
        });

        pullToRefreshListView.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {
            @Override
            public void onRefresh() {
                if (moreTask != null) {
                    // Cancelling the previous load keeps the same page from being appended twice.
                    moreTask.cancel(true);
                }
                moreTask = new MoreFriendsTask();
                moreTask.execute();
            }
        });
        // initViews showed the refreshing header; the first page loads here.
        refreshTask = new RefreshFriendsTask();
        // This runs after both listeners are set and is the only load until the user pulls or
        // reaches the bottom.
        refreshTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both tasks are cancelled so neither touches the list after the activity is gone.
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
        if (moreTask != null) {
            moreTask.cancel(true);
        }
    }

    /**
     * Bottom state 0 while the server says another page follows, else 3.
     */
    private void updateBottom(List<UserInfoModel> result) {
        // Only the first row carries the page's hasNext. For example, a page whose first row has
        // hasNext 1 leaves state 0, so another bottom load can follow.
        if (result.get(0).getHasNext() == 1) {
            pullToRefreshListView.onBottomRefreshComplete(0);
        } else {
            pullToRefreshListView.onBottomRefreshComplete(3);
        }
    }

    /**
     * Loads page 1 and replaces the list; an error keeps the rows shown.
     */
    class RefreshFriendsTask extends AsyncTask<Void, Void, List<UserInfoModel>> {

        @Override
        protected List<UserInfoModel> doInBackground(Void... params) {
            return userService.getUserFriendList(userId, friendType, 1, pageSize);
        }

        @Override
        protected void onPostExecute(List<UserInfoModel> result) {
            // The header is cleared before the result is checked, so it ends on every outcome.
            pullToRefreshListView.onRefreshComplete();
            if (result.isEmpty()) {
                // An empty page clears the list and shuts the bottom bar. Type 3 warns that there
                // are no recommendations; the other types warn that there are no followed users.
                userInfoList = result;
                adapter.setUserInfoList(userInfoList);
                adapter.notifyDataSetChanged();
                pullToRefreshListView.onBottomRefreshComplete(3);
                if (friendType == 3) {
                    warnMessageById("mc_forum_no_recommend_list");
                } else {
                    warnMessageById("mc_forum_no_follow_user");
                }
            } else if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                // An error code on the first row means the whole result is an error, so the shown
                // rows stay and the bottom bar is shut.
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(UserFriendsActivity.this,
                        result.get(0).getErrorCode()));
                pullToRefreshListView.onBottomRefreshComplete(3);
            } else {
                // Resetting currentPage to 1 makes the next bottom load ask for page 2.
                currentPage = 1;
                userInfoList = result;
                adapter.setUserInfoList(userInfoList);
                adapter.notifyDataSetChanged();
                updateBottom(result);
            }
        }
    }

    /**
     * Loads the page after currentPage and appends it; currentPage moves on only when it loaded.
     */
    class MoreFriendsTask extends AsyncTask<Void, Void, List<UserInfoModel>> {

        @Override
        protected List<UserInfoModel> doInBackground(Void... params) {
            // This reads currentPage on the worker thread: after page 1 it asks for page 2.
            return userService.getUserFriendList(userId, friendType, currentPage + 1, pageSize);
        }

        @Override
        protected void onPostExecute(List<UserInfoModel> result) {
            if (result.isEmpty()) {
                // An empty page means there is nothing more, so currentPage stays as it was and
                // the bottom bar shuts.
                pullToRefreshListView.onBottomRefreshComplete(3);
            } else if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(UserFriendsActivity.this,
                        result.get(0).getErrorCode()));
                // After an error the bottom bar stays at state 0 and currentPage is unchanged, so
                // a retry asks for the same page.
                pullToRefreshListView.onBottomRefreshComplete(0);
            } else {
                currentPage++;
                // The rows go into a new list rather than the old one, so the adapter gets a fresh
                // list: 20 shown rows plus 20 new ones make a list of 40.
                List<UserInfoModel> tempList = new ArrayList<UserInfoModel>();
                tempList.addAll(userInfoList);
                tempList.addAll(result);
                userInfoList = tempList;
                adapter.setUserInfoList(userInfoList);
                adapter.notifyDataSetChanged();
                // The bottom state comes from the new page's first row, not from the whole list.
                updateBottom(result);
            }
        }
    }
}
