/*
 * Shows a pageable list of message users, with fixed rows for replies and @-mentions followed by
 * one row per chat user, and keeps their counts current. RefreshTask loads page one from
 * HeartMsgService and replaces the adapter's list. MoreTask fetches the next page and appends it
 * to userMsgList; both tasks share currentPage. Listeners registered with MessageControllerHelper
 * on each resume push live counts into visible row holders, trigger a refresh when an unknown chat
 * user appears, and update a user's black status. When the stored discus version is "2.0",
 * pull-to-refresh and bottom loading are turned off and the gesture listeners start no task.
 */
package com.brasanix.base.msg.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.msg.activity.fragment.adapter.BaseMessageFragmentAdapter;
import com.brasanix.base.msg.activity.fragment.adapter.holder.Message1FragmentAdapter1Holder;
import com.brasanix.base.msg.activity.fragment.adapter.holder.Message1FragmentAdapter2Holder;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseMessageFragment extends BaseFragment {

    /**
     * Created in initData. Both paging tasks read from it in the background, and
     * invalidateUserList does nothing until it is set.
     */
    protected HeartMsgService msgService;
    /**
     * Rows loaded so far. RefreshTask replaces it with page one, and MoreTask replaces it with the
     * old rows plus the new page, so it is always the base for the next append.
     */
    protected List<UserInfoModel> userMsgList = new ArrayList<UserInfoModel>();
    /**
     * A 1-based page shared by both tasks: RefreshTask resets it to 1, and MoreTask raises it
     * before fetching and lowers it again when the fetch fails.
     */
    protected int currentPage = 1;

    protected PullToRefreshListView mPullRefreshListView;

    protected BaseMessageFragmentAdapter adapter;

    protected RefreshTask refreshTask;
    private MoreTask moreTask;

    protected ViewPager mPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Relies on super.onCreateView having built view and mPullRefreshListView. In "2.0" mode
        // the pull header and bottom loader are removed; otherwise the list is asked to refresh at
        // once so the first page loads.
        if ("2.0".equals(sharedPreferencesDB.getdiscusVersion())) {
            mPullRefreshListView.removePullToRefreshLayout();
            mPullRefreshListView.hideBottom();
        } else {
            mPullRefreshListView.onRefresh(true);
        }

        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        msgService = new HeartMsgServiceImpl(activity);
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(
                mcResource.getLayoutId("mc_forum_message1_fragment"), null);
        // Most later steps, including onCreateView, the listeners and both tasks, use this view
        // without a null check, so the layout must contain mc_forum_lv.
        mPullRefreshListView = (PullToRefreshListView) view
                .findViewById(mcResource.getViewId("mc_forum_lv"));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered anew on every resume, replacing any earlier listener; onDestroyView clears
        // only this msg-list listener. Each callback posts its work to mHandler, so views and the
        // adapter are touched on the handler's thread.
        MessageControllerHelper.getInstance().setMessageControllerMsgListListener(
                new MessageControllerHelper.MessageControllerMsgListListener() {

                    @Override
                    public void updateReplyNum(final int replyNum) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Only rows currently attached to the list are scanned. A fixed
                                // row is recognised by its holder type together with its title
                                // text, not by its position.
                                for (int i = 0; i < mPullRefreshListView.getChildCount(); i++) {
                                    if (mPullRefreshListView.getChildAt(i).getTag() instanceof Message1FragmentAdapter1Holder) {
                                        Message1FragmentAdapter1Holder holder = (Message1FragmentAdapter1Holder) mPullRefreshListView
                                                .getChildAt(i).getTag();
                                        // Compares the shown title with the localized comment
                                        // string, so the reply count lands only on the reply row
                                        // and not on the @-me row, which uses the same holder
                                        // type.
                                        if (holder.getTitle().getText()
                                                .equals(mcResource.getString("mc_forum_comment"))) {
                                            // 2: reply count
                                            adapter.changeCount(
                                                    2, replyNum,
                                                    holder, null);
                                        }
                                    }
                                }
                            }
                        });

                    }

                    @Override
                    public void updateChatNum(final long userId, final int chatNum) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // A chat from a user who is not yet in the adapter's list has no
                                // row to update, so that case falls back to a full refresh.
                                boolean isHasChatUser = false;
                                List<UserInfoModel> userInfoModelList = adapter.getUserMsgList();
                                for (UserInfoModel userInfoModel : userInfoModelList) {
                                    if (userInfoModel.getUserId() == userId) {
                                        isHasChatUser = true;
                                    }
                                }

                                if (!isHasChatUser) {
                                    if (mPullRefreshListView != null) {
                                        mPullRefreshListView.onRefresh();
                                    }
                                } else {
                                    // chat rows start after the refresh header and the two fixed rows
                                    for (int i = 0; i < mPullRefreshListView.getChildCount(); i++) {
                                        if (mPullRefreshListView.getChildAt(i).getTag() instanceof Message1FragmentAdapter2Holder) {
                                            Message1FragmentAdapter2Holder holder = (Message1FragmentAdapter2Holder) mPullRefreshListView
                                                    .getChildAt(i).getTag();
                                            // Example: with first visible position 0, the child at
                                            // index 4 maps to chat entry 1. Children whose tag is
                                            // not a chat holder are skipped by the instanceof
                                            // test.
                                            if (adapter.getChatUserId(mPullRefreshListView.getFirstVisiblePosition() + i - 3) == userId) {
                                                // 3: chat count
                                                adapter.changeCount(
                                                        3, chatNum,
                                                        null, holder);
                                            }
                                        }
                                    }
                                }
                            }
                        });

                    }

                    @Override
                    public void updateAtNum(final int num) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Same scan as for replies, but it matches the @-me title string.
                                for (int i = 0; i < mPullRefreshListView.getChildCount(); i++) {
                                    if (mPullRefreshListView.getChildAt(i).getTag() instanceof Message1FragmentAdapter1Holder) {
                                        Message1FragmentAdapter1Holder holder = (Message1FragmentAdapter1Holder) mPullRefreshListView
                                                .getChildAt(i).getTag();
                                        if (holder.getTitle().getText()
                                                .equals(mcResource.getString("mc_forum_at_me"))) {
                                            // 1: @-mention count
                                            adapter.changeCount(
                                                    1, num, holder,
                                                    null);
                                        }
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onRefreshMessage() {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (mPullRefreshListView != null) {
                                    mPullRefreshListView.onRefresh();
                                }
                            }
                        });
                    }

                });

        MessageControllerHelper.getInstance().setMessageControllerBlackListener(
                new MessageControllerHelper.MessageControllerBlackListener() {

                    @Override
                    public void changeBlackStatus(long userId, int status) {
                        // Runs directly, not through mHandler. The matching entry is taken out,
                        // given the new status and put back at the same index, and then the
                        // adapter is handed the whole list again. The loop does not stop at the
                        // first match, so every entry with that id is updated.
                        List<UserInfoModel> userMsgList = adapter.getUserMsgList();
                        for (int i = 0; i < userMsgList.size(); i++) {
                            UserInfoModel userInfoModel = userMsgList.get(i);
                            if (userInfoModel != null) {
                                long id = userInfoModel.getUserId();
                                if (id == userId) {
                                    userMsgList.remove(i);
                                    userInfoModel.setBlackStatus(status);
                                    userMsgList.add(i, userInfoModel);
                                    adapter.setUserMsgList(userMsgList);
                                }
                            }
                        }
                    }

                });
    }

    @Override
    protected void initWidgetActions() {

        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // In "2.0" mode the view still reports the gesture, but no task is
                        // started.
                        if (!"2.0".equals(sharedPreferencesDB.getdiscusVersion())) {
                            BaseMessageFragment.this.onRefresh();
                        }
                    }
                });

        mPullRefreshListView
                .setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (!"2.0".equals(sharedPreferencesDB.getdiscusVersion())) {
                            BaseMessageFragment.this.onLoadMore();
                        }
                    }
                });

    }

    public void onRefresh() {
        // A task that is still pending or running is cancelled before a new one starts. Under
        // AsyncTask's rules a cancelled task does not reach onPostExecute, so an older result
        // cannot overwrite a newer one.
        if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
            refreshTask.cancel(true);
        }
        refreshTask = new RefreshTask();
        // doInBackground does not read these arguments; the page size comes from pageSize.
        refreshTask.execute(50, true);
    }

    public void onLoadMore() {
        // Uses the same cancel-then-restart rule as onRefresh, so only the latest load-more
        // request can deliver rows.
        if (moreTask != null && moreTask.getStatus() != AsyncTask.Status.FINISHED) {
            moreTask.cancel(true);
        }
        moreTask = new MoreTask();
        moreTask.execute(50, true);
    }

    public void invalidateUserList() {
        // Acts only after initData has created msgService. The adapter notifications are posted to
        // mHandler rather than called directly.
        if (msgService != null) {
            mPullRefreshListView.setVisibility(View.GONE);
            mHandler.post(new Runnable() {
                public void run() {
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                }
            });
            mPullRefreshListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling here keeps onPostExecute from touching the views of a destroyed fragment.
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }

        if (moreTask != null) {
            moreTask.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MessageControllerHelper.getInstance().setMessageControllerMsgListListener(null);
    }

    /**
     * Loads page one and replaces whatever the adapter shows.
     */
    class RefreshTask extends AsyncTask<Object, Void, List<UserInfoModel>> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the fetch, so doInBackground always reads page 1.
            currentPage = 1;
            mPullRefreshListView.setSelection(0);
        }

        @Override
        protected List<UserInfoModel> doInBackground(Object... params) {
            return msgService.getMsgUserList(currentPage, pageSize);
        }

        @Override
        protected void onPostExecute(List<UserInfoModel> result) {
            super.onPostExecute(result);
            mPullRefreshListView.onRefreshComplete();
            // The service reports a failure by setting an error code on the first entry. A null
            // result shows only the toast and leaves the adapter as it was.
            if (result != null) {
                // An empty first page clears the adapter and passes 3 to the bottom loader, the
                // same value used when every row is already loaded.
                if (result.isEmpty()) {
                    adapter.setUserMsgList(new ArrayList<UserInfoModel>());
                    adapter.notifyDataSetChanged();
                    mPullRefreshListView
                            .onBottomRefreshComplete(3);
                    Toast.makeText(activity,
                            getString(mcResource.getStringId("mc_forum_no_msg_user")),
                            Toast.LENGTH_LONG).show();

                } else if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    Toast.makeText(activity,
                            MCForumErrorUtil.convertErrorCode(activity, result.get(0).getErrorCode()),
                            Toast.LENGTH_SHORT).show();
                    mPullRefreshListView.onBottomRefreshComplete(0);
                } else {
                    adapter.setUserMsgList(result);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                    // Example: a totalNum of 45 with 20 rows returned leaves more to load and
                    // passes 0. A totalNum of 20 with 20 rows passes 3.
                    if (result.get(0).getTotalNum() > result.size()) {
                        mPullRefreshListView.onBottomRefreshComplete(0);
                    } else {
                        mPullRefreshListView
                                .onBottomRefreshComplete(3);
                    }
                    userMsgList = result;
                }
            } else {
                Toast.makeText(activity,
                        getString(mcResource.getStringId("mc_forum_no_msg_user")),
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    private class MoreTask extends AsyncTask<Object, Void, List<UserInfoModel>> {

        @Override
        protected void onPreExecute() {
            // Raised before the fetch, so after a refresh (page 1) the first load-more asks for
            // page 2.
            currentPage++;
        }

        @Override
        protected List<UserInfoModel> doInBackground(Object... params) {
            return msgService.getMsgUserList(currentPage, pageSize);
        }

        @Override
        protected void onPostExecute(List<UserInfoModel> result) {
            super.onPostExecute(result);
            if (result != null) {
                // An empty page leaves currentPage raised and the shown rows unchanged.
                if (result.isEmpty()) {
                    mPullRefreshListView
                            .onBottomRefreshComplete(3);
                } else if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    // Undone so that the next attempt asks for the same page again.
                    currentPage--;
                    Toast.makeText(activity,
                            MCForumErrorUtil.convertErrorCode(activity, result.get(0).getErrorCode()),
                            Toast.LENGTH_SHORT).show();
                    mPullRefreshListView.onBottomRefreshComplete(0);
                } else {
                    // A new list is built from the rows already held plus this page, and it then
                    // becomes both the adapter's list and userMsgList.
                    List<UserInfoModel> list = new ArrayList<UserInfoModel>();
                    list.addAll(userMsgList);
                    list.addAll(result);
                    adapter.setUserMsgList(list);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                    mPullRefreshListView.setVisibility(View.VISIBLE);
                    // Compares the total against all rows held, not just this page. With a
                    // totalNum of 45, 20 held plus 20 new gives 40, so 0 is passed; the next page
                    // of 5 reaches 45, so 3 is passed.
                    if (result.get(0).getTotalNum() > list.size()) {
                        mPullRefreshListView.onBottomRefreshComplete(0);
                    } else {
                        mPullRefreshListView
                                .onBottomRefreshComplete(3);
                    }
                    userMsgList = list;
                }
            } else {
                // A null result also steps back one page, so the same page is requested next time.
                currentPage--;
            }
        }

    }
}
