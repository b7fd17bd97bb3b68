/*
 * Shows a user's photos as a two-column pull-to-refresh waterfall, and leaves fetching and item
 * building to subclasses. initData reads the user id and decides whether images may load, asking
 * through a dialog when the saved picture-mode flag is off. A pull from the top resets page to 1
 * and runs RefreshTask. A pull at the bottom raises page and runs MoreTask. Both call the
 * subclass's getPhotoList on a background thread, which reads page, and then draw the result on
 * the UI thread, where the first TopicModel carries the error code and has-next flag for the whole
 * page.
 */
package com.brasanix.base.person.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshBase;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshWaterFall;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseUserPhotosActivity extends BaseFragmentActivity {

    /**
     * Read from the "userId" extra, 0 when absent; subclasses pass it to the photo query and on to
     * the album screen.
     */
    protected long                      userId;

    private Button                      backBtn;

    protected TextView                  titleText;

    protected PullToRefreshWaterFall    pullToRefreshWaterFall;

    private RefreshTask                 refreshTask;

    private MoreTask                    moreTask;

    /**
     * Gates every image load in the subclasses; it stays false until the saved picture-mode flag
     * is on or the user confirms the dialog.
     */
    protected boolean                   showPic = false;

    /**
     * Maps a thumbnail URL to the ImageView built for it, so image callbacks can find the view; a
     * later item with the same URL replaces the earlier entry.
     */
    protected Map<String, ImageView>    imageMap;

    /**
     * Page number, starting at 1, read by getPhotoList; it is changed before a task starts, so the
     * background fetch sees the new value.
     */
    protected int                       page = 1;

    protected int                       pageSize = 20;

    /**
     * Read once in initViews, so a subclass must set it before calling super.initViews.
     */
    protected boolean                   isBorder = true;

    @Override
    protected void initData() {
        super.initData();
        imageMap = new HashMap<String, ImageView>();
        userId = getIntent().getLongExtra("userId", 0);
        checkPicModel();

    }

    /**
     * When the saved flag is on, images load at once. When it is off, showPic starts false and the
     * dialog lets the user turn it on with confirm or keep it off with cancel. loadImage checks
     * showPic at call time, so only loads requested after confirming fetch images.
     */
    private void checkPicModel() {

        AlertDialog.Builder exitAlertDialog = new AlertDialog.Builder(this)
                .setTitle(resource.getStringId("mc_forum_dialog_tip"))
                .setMessage(resource.getStringId("mc_forum_warn_pic_list_title"));
        exitAlertDialog.setPositiveButton(resource
                .getStringId("mc_forum_dialog_confirm"),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        showPic = true;

                    }
                });
        exitAlertDialog.setNegativeButton(
                resource.getStringId("mc_forum_dialog_cancel"),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        showPic = false;

                    }
                }).create();
        // 如果是无图模式的话，才弹出对话框
        if (!SharedPreferencesDB.getInstance(this).getPicModeFlag()) {
            showPic = false;
            exitAlertDialog.show();
        } else {
            showPic = true;
        }
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_user_photo_list_activity"));
        pullToRefreshWaterFall = (PullToRefreshWaterFall) findViewById(resource
                .getViewId("mc_forum_list"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        titleText = (TextView) findViewById(resource.getViewId("mc_forum_title_text"));
        pullToRefreshWaterFall.editLabelColor(resource
                .getColor("mc_forum_text4_desc_normal_color"));
        pullToRefreshWaterFall.setColumnCount(2);
        pullToRefreshWaterFall.setHasBorder(isBorder);
        pullToRefreshWaterFall.initView(this);

    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               back();
            }
        });

        pullToRefreshWaterFall.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Reset before the task runs because getPhotoList reads page on the background
                // thread.
                page = 1;
                refreshTask = new RefreshTask();
                refreshTask.execute();
            }
        });

        pullToRefreshWaterFall
                .setOnBottomRefreshListener(new PullToRefreshBase.OnBottomRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Raised before the task so getPhotoList fetches the following page.
                        page++;
                        moreTask = new MoreTask();
                        moreTask.execute();

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the latest task of each kind is referenced, so only those are cancelled;
        // cancel(true) allows interrupting the fetch, and a cancelled AsyncTask does not run
        // onPostExecute.
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }

        if (moreTask != null) {
            moreTask.cancel(true);
        }
    }

    /**
     * Called from doInBackground of both tasks, so it runs off the UI thread; the tasks read
     * errorCode, hasNext and lastUpdate from its first element and treat null or empty as no
     * topics.
     */
    public abstract List<TopicModel> getPhotoList();

    /**
     * Runs on the UI thread just before a refresh replaces the wall, for what a subclass keeps per
     * drawn item.
     */
    protected void onRefreshDraw() {
    }


    class RefreshTask extends AsyncTask<Void, Void, List<TopicModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<TopicModel> doInBackground(Void... params) {
            return getPhotoList();
        }

        @Override
        protected void onPostExecute(List<TopicModel> result) {
            // The top refresh indicator is closed first, whatever the result.
            pullToRefreshWaterFall.onRefreshComplete();
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()) {
                // A non-empty error code on the first element marks the whole result as failed:
                // the code is turned into a message and nothing is drawn.
                if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    Toast.makeText(
                            BaseUserPhotosActivity.this,
                            MCForumErrorUtil.convertErrorCode(
                                    BaseUserPhotosActivity.this, result.get(0)
                                            .getErrorCode()), Toast.LENGTH_SHORT)
                            .show();
                    pullToRefreshWaterFall.onBottomRefreshComplete(3);
                } else {
                    // onRefreshDraw runs before drawing with mode 0, so a subclass can reset its
                    // per-item state before the wall is drawn again.
                    onRefreshDraw();
                    pullToRefreshWaterFall.onDrawWaterFall(result, 0);

                    // hasNext 1 passes 0 to onBottomRefreshComplete. -1 passes 3 with a
                    // last-update text and then calls onRefresh on the widget again. Any other
                    // value passes 3.
                    if (result.get(0).getHasNext() == 1) {
                        pullToRefreshWaterFall.onBottomRefreshComplete(0);
                    } else if (result.get(0).getHasNext() == -1) {

                        // lastUpdate is boxed and unboxed unchanged, formatted by timeToString and
                        // placed into the mc_forum_last_update string.
                        String time = MCStringBundleUtil
                                .resolveString(
                                        resource.getStringId("mc_forum_last_update"),
                                        MCStringBundleUtil
                                                .timeToString(
                                                        BaseUserPhotosActivity.this,
                                                        new Long(result.get(0)
                                                                .getLastUpdate())
                                                                .longValue()),
                                        BaseUserPhotosActivity.this);
                        pullToRefreshWaterFall.onBottomRefreshComplete(3, time);
                        pullToRefreshWaterFall.onRefresh();
                    } else {
                        pullToRefreshWaterFall.onBottomRefreshComplete(3);
                    }
                }

            } else {
                // A null or empty list shows the no-topic message and ends the bottom state with
                // 3.
                Toast.makeText(BaseUserPhotosActivity.this,
                        getString(resource.getStringId("mc_forum_no_topic_receive")), Toast.LENGTH_SHORT).show();
                pullToRefreshWaterFall.onBottomRefreshComplete(3);
            }
        }

    }

    /**
     * Same fetch as RefreshTask but for the next page: it leaves the top indicator alone, sets the
     * bottom state before drawing, and draws with mode 1. It has no case for hasNext -1, which
     * falls to 3.
     */
    class MoreTask extends AsyncTask<Void, Void, List<TopicModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<TopicModel> doInBackground(Void... params) {
            return getPhotoList();
        }

        @Override
        protected void onPostExecute(List<TopicModel> result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()) {
                if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    Toast.makeText(
                            BaseUserPhotosActivity.this,
                            MCForumErrorUtil.convertErrorCode(
                                    BaseUserPhotosActivity.this, result.get(0)
                                            .getErrorCode()), Toast.LENGTH_SHORT)
                            .show();
                    pullToRefreshWaterFall.onBottomRefreshComplete(3);
                } else {

                    if (result.get(0).getHasNext() == 1) {
                        pullToRefreshWaterFall.onBottomRefreshComplete(0);
                    } else {
                        pullToRefreshWaterFall.onBottomRefreshComplete(3);
                    }

                    pullToRefreshWaterFall.onDrawWaterFall(result, 1);
                }

            } else {
                Toast.makeText(BaseUserPhotosActivity.this,
                        getString(resource.getStringId("mc_forum_no_topic_receive")), Toast.LENGTH_SHORT).show();
                pullToRefreshWaterFall.onBottomRefreshComplete(3);
            }
        }

    }

}
