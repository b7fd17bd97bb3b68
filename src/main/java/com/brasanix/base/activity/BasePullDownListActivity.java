/*
 * Runs the refresh cycle of a list held in a pull-down view. initListView binds the two views
 * once, shows the stored time of the last refresh and makes an upward drag on the list close the
 * header. onHeadLoading starts a refresh and locks pulling, and the subclass calls endUpdate when
 * its data is in, which records the time and unlocks pulling. The photo base class reports
 * finished uploads through updateUIAfterUpload(), which passes them on with the upload's model.
 */
package com.brasanix.base.activity;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brasanix.base.activity.view.MCPullDownView;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.UploadPictureModel;

/**
 * The activity twin of BasePullDownListFragment: a list inside a pull-down view, on a screen that
 * can also pick and upload a picture. Subclasses set the content view before initListView and
 * receive each uploaded picture in updateUIAfterUpload(UploadPictureModel, String, Bitmap).
 */
public abstract class BasePullDownListActivity extends BasePhotoPreviewActivity implements
        MCPullDownView.UpdateHandle {

    /**
     * Both views stay null until initListView runs, and every method here checks them first, so
     * earlier calls leave the views alone.
     */
    protected MCPullDownView mPullDownView;
    protected ListView           mListView;
    /**
     * Milliseconds from System.currentTimeMillis, as endUpdate writes them.
     */
    protected Long               mLastUpdateDate;

    @Override
    protected void initData() {
        super.initData();
        // Pictures taken here are uploaded as plain images; the gallery result may still change
        // this to the gif type.
        uploadType = UPLOAD_IMAGE;
    }

    protected void initListView() {
        // Views are looked up only once; later calls do nothing while both fields are set.
        if (mPullDownView == null || mListView == null) {
            mPullDownView = (MCPullDownView) findViewById(resource.getViewId("mc_forum_pd_list"));
            mPullDownView.setUpdateHandle(this);
            mListView = (ListView) findViewById(resource.getViewId("mc_forum_lv"));
            // The last update time is stored per subclass by class name; 0 is treated as never
            // updated, so no date is shown.
            mLastUpdateDate = SharedPreferencesDB.getInstance(this)
                    .getListLastUpdateDate(getClass().getName());
            if (mLastUpdateDate != 0) {
                mPullDownView.setUpdateDate(mLastUpdateDate);
            }

            // mMotionY keeps the y of the last ACTION_DOWN, so every move is measured from where
            // the finger landed: down at 400 and a move to 380 gives deltaY -20, which closes the
            // header.
            mListView.setOnTouchListener(new View.OnTouchListener() {
                int mMotionY = 0;
                int deltaY   = 0;

                public boolean onTouch(View v, MotionEvent event) {
                    int y = (int) event.getY();
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mMotionY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // An upward drag closes the pull-down view unless it is loading (state 1).
                        deltaY = y - mMotionY;
                        if (deltaY < 0
                                && mPullDownView.getState() != 1) {
                            mPullDownView.end();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    }
                    // Returns false so the list still handles its own scrolling.
                    return false;
                }
            });
        }
    }

    /**
     * Must follow each refresh that onHeadLoading started, because pulling stays disabled until
     * setEnable(true) here. The time is saved even when the views are not bound yet.
     */
    protected void endUpdate() {
        // Saves the time under the same class-name key that initListView reads, then turns pulling
        // back on.
        mLastUpdateDate = System.currentTimeMillis();
        SharedPreferencesDB.getInstance(this).updateListLastUpdateDate(
                getClass().getName(), mLastUpdateDate);
        if (mPullDownView != null) {
            mPullDownView.endUpdate(mLastUpdateDate);
            mPullDownView.setEnable(true);
        }
    }

    /**
     * Follows the same rule as the touch listener and does nothing before initListView.
     */
    protected void resetPullDownView() {
        if (mPullDownView != null
                && mPullDownView.getState() != 1) {
            mPullDownView.end();
        }
    }

    /**
     * The UpdateHandle callback registered on the pull-down view in initListView.
     */
    @Override
    public void onHeadLoading() {
        if (mPullDownView != null && mListView != null) {
            mPullDownView.update();
            // Pulling is disabled while loading; endUpdate turns it back on.
            mPullDownView.setEnable(false);
        }
    }

    /**
     * Hands the finished upload on with its model: iconPath is the picture's address on the
     * server and bitmap its small preview.
     */
    @Override
    protected void updateUIAfterUpload() {
        // uploadPictureModel, iconPath and bitmap are fields of the photo base class, read at the
        // moment of this call.
        updateUIAfterUpload(uploadPictureModel, iconPath, bitmap);
    }

    protected abstract void updateUIAfterUpload(UploadPictureModel uploadPictureModel,
            String iconPath, Bitmap bitmap);
}
