/*
 * A RelativeLayout that loads ads through the shared AdManager singleton and places one of three
 * ad child views inside itself, hidden until an ad view is built. Each showAd variant records the
 * position and clears old children. It then either reuses a container cached under a list tag and
 * item position, or runs requestAd, which checks the position-state cache, the ad-data cache and
 * expiry before picking a view type. initAdExtendView adds the corner badge, a divider line for
 * text ads, and optionally a repeating refresh timer that re-enters showAd on the handler's
 * thread; free stops the timer and releases children.
 */
package com.brasanix.ad.android.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brasanix.ad.android.cache.AdDatasCache;
import com.brasanix.ad.android.constant.AdConstant;
import com.brasanix.ad.android.model.AdContainerModel;
import com.brasanix.ad.android.model.AdStateModel;
import com.brasanix.ad.android.ui.widget.delegate.AdViewDelegate;
import com.brasanix.ad.android.ui.widget.helper.AdViewHelper;
import com.brasanix.ad.android.ui.widget.manager.AdManager;
import com.brasanix.ad.android.utils.AdViewUtils;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.base.activity.utils.MCResource;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdView extends RelativeLayout implements AdConstant {

    private String TAG = "AdView";
    private AdManager adManager;

    private RelativeLayout.LayoutParams lps;
    private AdStateModel adStateModel;
    private AdContainerModel adContainerModel = null;

    private int adPosition;
    private int itemPosition = -1;
    private String listTag = null;
    private boolean hideExtendImg;
    private boolean hideLineView;
    private int contentViewId = 1;
    private MCResource resource;

    /**
     * Timer callbacks run on the Timer's own background thread, so each tick posts to handler and
     * calls showAd on the thread that created this view, where adding and removing child views
     * takes place.
     */
    private TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    AdView.this.showAd(adPosition, delay);
                }
            });
        }
    };

    private Timer timer = null;
    /**
     * A value of -1 means no periodic refresh. Any other value, set by the two-argument showAd, is
     * the Timer period in milliseconds.
     */
    private long delay = -1;
    private boolean isTimerTaskRun = false;
    /**
     * Built in a field initializer, so it binds to the looper of the thread that constructs the
     * view, normally the UI thread for inflated layouts.
     */
    private Handler handler = new Handler();

    public AdView(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context);
    }

    /**
     * Starts GONE, so nothing shows until initAdExtendView receives a non-null content view. lps
     * holds banner-height defaults that the create methods later replace.
     */
    public void init(Context context) {
        this.setBackgroundColor(Color.WHITE);
        adManager = AdManager.getInstance();
        resource = MCResource.getInstance(context);
        lps = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                AdViewUtils.getBannarsHeight(getContext()));
        this.setVisibility(View.GONE);

    }

    /**
     * One-shot load. Any exception from requestAd is logged and not rethrown, so a caller in
     * layout or adapter code keeps running.
     */
    public synchronized void showAd(int adPosition) {
        this.adPosition = adPosition;
        clearSource();
        try {
            requestAd();
        } catch (Exception e) {
            MCLogUtil.e(TAG, e.toString());
        }
    }

    /**
     * Stores delay so that initAdExtendView schedules a repeating refresh. Each timer tick calls
     * back into this method with the same delay, and the existing Timer is reused because it is
     * already non-null.
     */
    public synchronized void showAd(int adPosition, long delay) {
        this.adPosition = adPosition;
        this.delay = delay;
        clearSource();
        if (timer == null) {
            timer = new Timer();
        }
        try {
            requestAd();
        } catch (Exception e) {
            MCLogUtil.e(TAG, e.toString());
        }

    }

    /**
     * For list rows, listTag plus itemPosition key a per-activity cache, so a row shown again
     * keeps its ad instead of drawing a new one. Example: tag "feed", item 5 first calls
     * requestAd, and createAdView stores the container under feed→5. A later call with the same
     * pair goes to createAdViewByCache. These two fields are not reset by the other overloads.
     */
    public synchronized void showAd(String tag, int adPosition,
            int itemPosition) {
        this.adPosition = adPosition;
        this.itemPosition = itemPosition;
        this.listTag = tag;
        clearSource();
        // itemposition 和 key 存储广告

        Map<String, Map<Integer, AdContainerModel>> activityCache = adManager
                .getActivityAdCache();
        // Creates the inner map first, so the lookup on the next line never yields null.
        if (activityCache.get(listTag) == null) {
            activityCache.put(listTag,
                    new HashMap<Integer, AdContainerModel>());
        }
        Map<Integer, AdContainerModel> adCache = activityCache.get(listTag);
        if (adCache.get(itemPosition) != null) {
            // 存在
            adContainerModel = adCache.get(itemPosition);
            createAdViewByCache(adContainerModel);
        } else {
            try {
                requestAd();
            } catch (Exception e) {
                MCLogUtil.e(TAG, e.toString());
            }
        }
    }

    /**
     * Without position config, it acts only while a lookup task is running or the network was
     * unavailable; when offline it re-requests the lookup. With config but no state for this
     * position, it shows nothing. With state but no data, it starts a data load if none exists. If
     * the load task has already finished, the position is skipped. Expired data triggers a forced
     * refresh. Only fresh, non-empty data reaches createAdView, using the state's dtType.
     */
    private void requestAd() {
        if (adManager.getAdPositionsCache() == null) {
            if ((adManager.getHaveAdTask() != null
                    && adManager.getHaveAdTask().getStatus() == AsyncTask.Status.RUNNING)
                    || adManager.isHaveNoNet()) {
                if (adManager.isHaveNoNet()) {
                    adManager.requestHaveAd(getContext());
                }
                postDelayRequestAd();
            }
        } else {
            adStateModel = adManager.getAdPositionsCache().getAdState(
                    adPosition);
            if (adStateModel != null) {
                if (adManager.getAdDatasCache() == null) {
                    AsyncTask<Context, Void, AdDatasCache> adTask = adManager
                            .getRequestAdTask();
                    if (adTask == null) {
                        adManager.requestAdDatas(getContext(), false);
                    } else {
                        if (adTask.getStatus() == AsyncTask.Status.FINISHED) {
                            // 这个position不能展示
                            return;
                        }
                    }
                    postDelayRequestAd();
                } else {
                    if (adManager.isOverDue()) {
                        adManager.requestAdDatas(getContext(), true);
                        postDelayRequestAd();
                    } else if (!adManager.getAdDatasCache().getAdDataMap()
                            .isEmpty()) {
                        int type = adStateModel.getDtType();
                        createAdView(type);
                    }
                }

            }
        }
    }

    /**
     * dtType 1, 2 and 3 select the multi, text and big-image views, each with a container built
     * from the data cache for that type. Any other type leaves view null, and initAdExtendView
     * then hides the layout.
     */
    private void createAdView(int adType) {
        View view = null;
        switch (adType) {
        case 1:
            adContainerModel = adManager.getAdDatasCache()
                    .createAdContainerModel(1);
            view = createMulityView(adContainerModel);
            break;
        case 2:
            adContainerModel = adManager.getAdDatasCache()
                    .createAdContainerModel(2);
            view = createTwoShortTextView(adContainerModel);
            break;
        case 3:
            adContainerModel = adManager.getAdDatasCache()
                    .createAdContainerModel(3);
            view = createBigImgView(adContainerModel);
            break;
        }
        if (adContainerModel != null && itemPosition != -1 && listTag != null) {
            //如果是列表为ad 缓存广告
            Map<Integer, AdContainerModel> adCache = adManager
                    .getActivityAdCache().get(listTag);
            if (adCache == null) {
                adManager.getActivityAdCache().put(listTag,
                        new HashMap<Integer, AdContainerModel>());
            }
            // If storing the list entry fails, the error is logged and free() tears down and hides
            // this view, so no ad is shown or reported as exposed.
            try {
                adCache.put(itemPosition, adContainerModel);
            } catch (Exception e) {
                MCLogUtil.e(TAG, e.toString());
                free();
                return;
            }

        }
        initAdExtendView(view);
        // Exposure is reported only after the view and its extras have been attached.
        AdViewHelper.getInstance(getContext()).exposureAd(adContainerModel);
    }

    /**
     * Cached containers are dispatched on the container's own type codes, not dtType. Codes 1–4
     * map to the multi view, 7 to text, and 9 to big image; anything else yields null and a hidden
     * layout.
     */
    private void createAdViewByCache(AdContainerModel adContainerModel) {
        View view = null;
        int type = adContainerModel.getType();
        if (type == 3 || type == 1
                || type == 2 || type == 4) {
            view = createMulityView(adContainerModel);
        } else if (type == 7) {
            view = createTwoShortTextView(adContainerModel);
        } else if (type == 9) {
            view = createBigImgView(adContainerModel);
        }
        initAdExtendView(view);
        AdViewHelper.getInstance(getContext()).exposureAd(adContainerModel);
    }

    /**
     * The multi view is given banner height, while the big-image and text views fill the parent.
     * Each method overwrites the shared lps field.
     */
    private View createMulityView(AdContainerModel adContainerModel) {
        MultiTypeView miltiView = null;
        if (adContainerModel != null) {
            miltiView = new MultiTypeView(getContext());
            miltiView.setAdContainerModel(adContainerModel, adPosition);
            lps = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    AdViewUtils.getBannarsHeight(getContext()));
            addView(miltiView, lps);
        }
        return miltiView;
    }

    private View createBigImgView(AdContainerModel adContainerModel) {
        BigPicTypeView bigImg = null;
        if (adContainerModel != null) {
            bigImg = new BigPicTypeView(getContext());
            bigImg.setAdContainerModel(adContainerModel, adPosition);
            lps = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            addView(bigImg, lps);
        }
        return bigImg;
    }

    private View createTwoShortTextView(AdContainerModel adContainerModel) {
        TextTypeView twoShortText = null;
        if (adContainerModel != null) {
            twoShortText = new TextTypeView(getContext());
            twoShortText.setAdContainerModel(adContainerModel, adPosition);
            lps = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            addView(twoShortText, lps);
        }
        return twoShortText;
    }

    /**
     * The badge is 35×12 dp, aligned right, and added after the content so it draws on top. For
     * text ads, the content gets id contentViewId so the 2 dp divider can use ALIGN_BOTTOM against
     * it.
     */
    private void initAdExtendView(View view) {

        if (view == null) {
            this.setVisibility(View.GONE);
        } else {
            if (!hideExtendImg) {
                ImageView extendImg = new ImageView(getContext());
                extendImg.setBackgroundResource(resource
                        .getDrawableId("mc_ad_img"));
                RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                        AdViewUtils.dipToPx(getContext(), 35),
                        AdViewUtils.dipToPx(getContext(), 12));
                lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                addView(extendImg, lps);
            }
            if (view != null) {
                if (isTextAd()) {
                    // text 显示分割线
                    view.setId(contentViewId);
                    if (!hideLineView) {
                        View lineView = new View(getContext());
                        lineView.setBackgroundResource(resource.getDrawableId("mc_ad_line"));
                        lps = new RelativeLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                AdViewUtils.dipToPx(getContext(), 2));
                        lps.addRule(RelativeLayout.ALIGN_BOTTOM, view.getId());
                        this.addView(lineView, lps);
                    }

                }
            }
            // The first refresh runs 2000 ms after scheduling, then every delay ms. Example: delay
            // 30000 gives a refresh at 2 s, then every 30 s. isTimerTaskRun stays true across
            // ticks, so re-entering here does not schedule the same task again.
            if (view != null && delay != -1 && !isTimerTaskRun) {
                isTimerTaskRun = true;
                try {
                    timer.schedule(timerTask, 2000, delay);
                } catch (Exception e) {
                    MCLogUtil.e(TAG, "" + e.toString());
                }

            }
            view.postInvalidate();
            this.postInvalidate();
            this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses container type codes 1, 2 and 7. Types 1 and 2 come from cache through the multi view
     * but still get the divider line.
     */
    private boolean isTextAd() {
        if (adContainerModel != null) {
            int type = adContainerModel.getType();
            if (type == 1 || type == 2
                    || type == 7) {
                return true;
            }
        }
        return false;
    }

    private void postDelayRequestAd() {
        // 延迟重新请求已停用
    }

    /**
     * 释放Bitmap内存
     */
    private void clearSource() {
        // Only child 0 is checked, because the content view is always added before the badge and
        // the divider. Only the big-image and multi views are cast to AdViewDelegate to release
        // memory; other children are just removed.
        View contentView = getChildAt(0);
        if (contentView instanceof BigPicTypeView
                || contentView instanceof MultiTypeView) {
            if (contentView != null) {
                ((AdViewDelegate) contentView).freeMemery();
            }
        }
        this.removeAllViews();
    }

    /**
     * Read in initAdExtendView, so it must be set before showAd to affect the next ad drawn.
     */
    public void hideExtendImg(boolean isHide) {
        this.hideExtendImg = isHide;
    }

    /**
     * Like hideExtendImg, this takes effect only on the next initAdExtendView call, and only for
     * text ads.
     */
    public void hideLineView(boolean isHide) {
        this.hideLineView = isHide;
    }

    /**
     * 调用此方法，释放此类资源
     */
    public void free() {
        // Cancels both the Timer and the task, then resets isTimerTaskRun so the refresh state
        // matches a stopped timer.
        if (timer != null) {
            timer.cancel();
            timerTask.cancel();
            isTimerTaskRun = false;
        }
        View contentView = getChildAt(0);
        if (contentView instanceof BigPicTypeView
                || contentView instanceof MultiTypeView) {
            if (contentView != null) {
                ((AdViewDelegate) contentView).freeMemery();
            }
        }
        this.removeAllViews();
        this.setVisibility(View.GONE);
    }
}
