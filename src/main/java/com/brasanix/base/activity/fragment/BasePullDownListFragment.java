/*
 * Adds pull-to-refresh list handling to BaseFragment. initListView finds an MCPullDownView and its
 * ListView in the given layout and restores the last update time saved for the subclass. As the
 * view's UpdateHandle, onHeadLoading starts the update and disables further pulls until the
 * subclass calls endUpdate, which saves a new time and enables the view again. A touch listener
 * ends the pull-down state when the finger moves up while no load is in progress.
 */
package com.brasanix.base.activity.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brasanix.base.activity.view.MCPullDownView;
import com.brasanix.forum.android.db.SharedPreferencesDB;

public abstract class BasePullDownListFragment extends BaseFragment implements
        MCPullDownView.UpdateHandle {

    protected MCPullDownView mPullDownView;
    protected ListView           mListView;
    protected Long               mLastUpdateDate;

    protected void initListView(View view) {
        // Runs once; later calls do nothing once both views are found, even if they pass a
        // different view.
        if (mPullDownView == null || mListView == null) {
            mPullDownView = (MCPullDownView) view
                    .findViewById(mcResource.getViewId("mc_forum_pd_list"));
            mPullDownView.setUpdateHandle(this);
            mListView = (ListView) view
                    .findViewById(mcResource.getViewId("mc_forum_lv"));
            // The date is stored under the subclass's class name, so each list fragment type keeps
            // its own; a value of 0 leaves the view's date unset.
            mLastUpdateDate = SharedPreferencesDB.getInstance(activity)
                    .getListLastUpdateDate(getClass().getName());
            if (mLastUpdateDate != 0) {
                mPullDownView.setUpdateDate(mLastUpdateDate);
            }

            // 为listview增加的onTouch事件的监听器
            mListView.setOnTouchListener(new View.OnTouchListener() {
                // mMotionY holds the Y of the last ACTION_DOWN and deltaY is the current Y minus
                // it; for example, down at 300 and a move to 280 gives -20, an upward drag.
                int mMotionY = 0;
                int deltaY   = 0;

                public boolean onTouch(View v, MotionEvent event) {
                    int y = (int) event.getY();
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mMotionY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        deltaY = y - mMotionY;
                        // 状态1为正在加载
                        if (deltaY < 0
                                && mPullDownView.getState() != 1) {
                            mPullDownView.end();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    }
                    // Returning false leaves the event to the ListView, so normal scrolling still
                    // works.
                    return false;
                }
            });
        }

    }

    protected void endUpdate() {
        // Stamps the current time and saves it under this class's name, so the next initListView
        // shows it.
        mLastUpdateDate = System.currentTimeMillis();
        SharedPreferencesDB.getInstance(activity).updateListLastUpdateDate(
                getClass().getName(), mLastUpdateDate);
        if (mPullDownView != null) {
            mPullDownView.endUpdate(mLastUpdateDate);
            // Enables pulling again, undoing the setEnable(false) in onHeadLoading.
            mPullDownView.setEnable(true);
        }
    }

    protected void resetPullDownView() {
        // Ends the pull-down state only when not loading, so a refresh in progress is not cut
        // short.
        if (mPullDownView != null
                && mPullDownView.getState() != 1) {
            mPullDownView.end();
        }
    }

    @Override
    public void onHeadLoading() {
        // Ignored until initListView has found both views.
        if (mPullDownView != null && mListView != null) {
            mPullDownView.update();
            mPullDownView.setEnable(false);
        }
    }

}
