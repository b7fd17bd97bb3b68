/*
 * Implements pull-to-refresh for a list: the header inflated in the constructor becomes child 0,
 * and the list content (an AdapterView, or a ViewGroup whose first child is one) is child 1.
 * Touches pass through dispatchTouchEvent into a GestureDetector, whose onScroll feeds half the
 * vertical drag into move(); move() accumulates the negative offset mPading and steps the state
 * machine. updateView() then shifts both children to match the offset and swaps the arrow, spinner
 * and title text. On finger up, release() either snaps the bar closed or pins the header at
 * MAX_LENGHT and calls UpdateHandle.onRefresh(). The owner ends a refresh with endUpdate() or
 * end(), and can show the refreshing state without a drag through update().
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.utils.MCStringBundleUtil;

import java.util.Calendar;

/**
 * The view is its own gesture listener, but only onScroll does any work; the other callbacks
 * return false or do nothing, so a tap or fling alone never marks an event consumed.
 */
public class MCPullDownView extends FrameLayout implements GestureDetector.OnGestureListener {
    /**
     * Pull states: CLOSE is at rest, OPEN is pulled less than MAX_LENGHT, and OPEN_MAX is at or
     * past it. The two RELEASE values mark a finger-up before the snap, and UPDATE and
     * UPDATE_SCROLL show the spinner while a refresh runs.
     */
    public static final int STATE_CLOSE = 1;
    public static final int STATE_OPEN = 2;
    public static final int STATE_OPEN_RELEASE = 3;
    public static final int STATE_OPEN_MAX = 4;
    public static final int STATE_OPEN_MAX_RELEASE = 5;
    public static final int STATE_UPDATE = 6;
    public static final int STATE_UPDATE_SCROLL = 7;
    /**
     * Pull distance in pixels that triggers a refresh, and also the header's height. It is static,
     * so each new instance overwrites it from the mc_forum_pull_down_height dimension and all
     * instances share the last value read.
     */
    public static int MAX_LENGHT = 0;
    public static int MAX_PADDING = 120;
    private GestureDetector mDetector;
    private int mState;
    /**
     * Current pull offset in pixels: 0 when closed and negative when pulled down. For example, -60
     * places the content top 60px down; onLayout and updateView both position the children from
     * it.
     */
    private int mPading;
    /**
     * Cached top margin from this view's layout params, read by updateView while the value is
     * still zero.
     */
    private int marginTop;
    public final String TAG = "MCPullDownView";

    private UpdateHandle mUpdateHandle;
    private View mView;
    private ImageView mArrow;
    private TextView mTitle;
    private RelativeLayout mProgressBarLayout;
    private MCProgressBar mProgressBar;
    /**
     * Arrow flips: the up animation rotates 0 to -180 degrees when the pull passes MAX_LENGHT, and
     * the down animation rotates back; setFillAfter makes both keep their final angle.
     */
    private Animation mAnimationUp;
    private Animation mAnimationDown;
    private boolean mIsAutoScroller; // 正在自动滚动
    public static final long PROGRESS_BAR_DELAY = 100L;
    /**
     * When false, dispatchTouchEvent passes every event straight to the children and the header
     * never appears.
     */
    private boolean menable = true;
    private MCResource resource;
    /**
     * Time of the last refresh, shown under the title. It starts at construction time and is
     * replaced by setUpdateDate or endUpdate.
     */
    private long mDate;

    public MCPullDownView(Context context) {
        super(context);
        marginTop = 0;
        init();
        addUpdateBar();
    }

    public MCPullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        marginTop = 0;
        init();
        addUpdateBar();
    }

    /**
     * Must run before addUpdateBar, which reads resource. It also sets MAX_LENGHT, which the
     * layout of both children depends on.
     */
    private void init() {
        mDetector = new GestureDetector(this);
        mState = STATE_CLOSE;
        resource = MCResource.getInstance(getContext());
        MAX_LENGHT = getResources().getDimensionPixelSize(
                resource.getDimenId("mc_forum_pull_down_height"));
        setDrawingCacheEnabled(false);
        setBackgroundDrawable(null);
        setClipChildren(false);
        mDetector.setIsLongpressEnabled(true);
        mDate = Calendar.getInstance().getTimeInMillis(); // 获取系统最近的一次刷新时间
    }

    private void addUpdateBar() {
        mAnimationUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mAnimationUp.setInterpolator(new LinearInterpolator());
        mAnimationUp.setDuration(250);
        mAnimationUp.setFillAfter(true);
        mAnimationDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mAnimationDown.setInterpolator(new LinearInterpolator());
        mAnimationDown.setDuration(250);
        mAnimationDown.setFillAfter(true);

        mView = LayoutInflater.from(getContext()).inflate(
                resource.getLayoutId("mc_forum_widget_pull_down_view"), null);
        // The header stays hidden until updateView shows it for an open or refreshing state.
        // Adding it here makes it child 0, ahead of content inflated from XML, which onLayout and
        // updateView rely on.
        mView.setVisibility(View.INVISIBLE);
        addView(mView);

        mArrow = (ImageView) mView.findViewById(resource.getViewId("mc_forum_arrow_img"));
        mProgressBarLayout = (RelativeLayout) mView.findViewById(resource
                .getViewId("mc_forum_loading_container"));
        mProgressBar = (MCProgressBar) mView
                .findViewById(resource.getViewId("mc_forum_progress_bar"));
        mTitle = (TextView) mView.findViewById(resource.getViewId("mc_forum_tv_title"));
    }

    /**
     * Adds a scroll delta to mPading and advances the state machine. onScroll calls it with
     * isScrollMove true and half the raw distance, so a 40px downward drag (distanceY -40) lowers
     * mPading by 20. A positive total means the drag went above the rest position; the method then
     * returns false without changing state. Through the gesture detector, the return value becomes
     * the consumed flag in dispatchTouchEvent.
     */
    protected boolean move(float v, boolean isScrollMove) {
        boolean handled = false;
        mPading += v;
        if (mPading > 0) {
            handled = false;
        } else {
            // 重置为自动调整状态，也不在timer状态下
            if (!isScrollMove) {
                // This applies only to non-scroll calls: a finger-up past the limit becomes a
                // refresh here and notifies the handle.
                if (mState == STATE_OPEN_MAX_RELEASE) {
                    mState = STATE_UPDATE;
                    if (mUpdateHandle != null) {
                        mUpdateHandle.onRefresh();
                    }
                }
                // 首先从更新状态恢复到原始状态
                if (mState == STATE_UPDATE && mPading == 0) {
                    mState = STATE_CLOSE;
                }
                // 首先从释放状态恢复到原始状态
                if (mState == STATE_OPEN_RELEASE && mPading == 0) {
                    mState = STATE_CLOSE;
                }
                if (mState != STATE_UPDATE_SCROLL || mPading != 0) {
                    mState = STATE_UPDATE_SCROLL;
                }
            }

            // Compares the offset against MAX_LENGHT to move between OPEN and OPEN_MAX. Both tests
            // include equality, so at exactly MAX_LENGHT an OPEN pull flips to OPEN_MAX, and
            // another call at that same offset flips it back.
            switch (mState) {
                case STATE_CLOSE:// 关闭状态
                    // This test is always true in this branch, so the first pull step from rest
                    // turns CLOSE into OPEN, shows the arrow and sets the pull title.
                    if (mPading <= 0) {
                        // 初始状态
                        mState = STATE_OPEN;
                        // 显示出图片
                        mProgressBarLayout.setVisibility(View.INVISIBLE);
                        mArrow.setVisibility(View.VISIBLE);
                        mArrow.setAnimation(mAnimationDown);
                        // 修改Text
                        updateTitle(getResources().getString(
                                resource.getStringId("mc_forum_drop_dowm")));
                        updateView();
                    }
                    handled = true;
                    break;

                case STATE_OPEN:// 已经下拉到图片，并显示出来，可以继续下拉
                    if (Math.abs(mPading) >= MAX_LENGHT) {
                        mState = STATE_OPEN_MAX;
                        mProgressBarLayout.setVisibility(View.INVISIBLE);
                        mArrow.setVisibility(View.VISIBLE);
                        mArrow.clearAnimation();
                        mArrow.startAnimation(mAnimationUp);
                        updateTitle(getResources().getString(
                                resource.getStringId("mc_forum_release_update")));
                    }

                    updateView();
                    handled = true;
                    break;

                case STATE_OPEN_MAX:// 已经下拉至最大旋转头，并不可以继续下拉，并需要判断是否处于释放状态
                    if (Math.abs(mPading) <= MAX_LENGHT) {
                        mState = STATE_OPEN;
                        mProgressBarLayout.setVisibility(View.INVISIBLE);
                        mArrow.setVisibility(View.VISIBLE);
                        mArrow.clearAnimation();
                        mArrow.startAnimation(mAnimationDown);
                        updateTitle(getResources().getString(
                                resource.getStringId("mc_forum_drop_dowm")));
                        updateView();
                    }
                    handled = true;
                    break;
                // In the refreshing states a drag only hides the arrow and schedules the spinner
                // PROGRESS_BAR_DELAY ms later, on a new Handler for the calling thread; handled
                // stays false here.
                case STATE_UPDATE: // 正在更新状态
                case STATE_UPDATE_SCROLL:// 自动滚动正在执行，在执行到一半时禁止滚动事件
                    mArrow.clearAnimation();
                    mArrow.setVisibility(View.INVISIBLE);
                    Handler delayHandler = new Handler();
                    delayHandler.postDelayed(new Runnable() {
                        public void run() {
                            mProgressBarLayout.setVisibility(View.VISIBLE);
                            mProgressBar.show();
                        }
                    }, PROGRESS_BAR_DELAY);
                    updateView();
                    break;
                default:
                    break;
            }

            // Reaching exactly zero closes the bar whatever state the switch left, and counts as
            // handled.
            if (mPading == 0) {
                mState = STATE_CLOSE;
                updateView();
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Called on finger up from dispatchTouchEvent. From any pulled-open state it compares the pull
     * against MAX_LENGHT: with MAX_LENGHT 150, -120 snaps closed, while -160 snaps to -150 and
     * starts a refresh. In CLOSE or the refreshing states it returns false and leaves the offset
     * alone.
     */
    private boolean release() {
        boolean handled = false;
        if (mPading >= 0) {
            handled = false;
        }
        switch (mState) {
            case STATE_OPEN:
            case STATE_OPEN_MAX:
            case STATE_OPEN_MAX_RELEASE:
            case STATE_OPEN_RELEASE:
                // 如果没有超到更新的长度，而松手
                if (Math.abs(mPading) < MAX_LENGHT) {
                    // The RELEASE states are only passed through, because scrollToClose and
                    // scrollToUpdate overwrite mState right away.
                    mState = STATE_OPEN_RELEASE;
                    scrollToClose();
                } else {
                    mState = STATE_OPEN_MAX_RELEASE;
                    scrollToUpdate();
                }
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Jumps closed without animation; updateView then hides the header and moves the content back
     * to top 0.
     */
    private void scrollToClose() {
        mState = STATE_CLOSE;
        mPading = 0;
        updateView();
    }

    /**
     * Pins the header at its full height and notifies the handle. The owner must later call
     * endUpdate or end, because dispatchTouchEvent swallows touches while the state is
     * STATE_UPDATE_SCROLL.
     */
    private void scrollToUpdate() {
        mState = STATE_UPDATE_SCROLL;
        mPading = -MAX_LENGHT;
        updateView();
        if (mUpdateHandle != null) {
            mUpdateHandle.onRefresh();
        }
    }

    /**
     * Builds a two-line title: first the given text, then the update-time label followed by the
     * time, but only when MCStringBundleUtil returns a non-blank time for mDate.
     */
    private void updateTitle(String title) {
        StringBuilder sb = new StringBuilder();
        sb.append(title);
        String timeShow = MCStringBundleUtil.timeToString(getContext(), mDate);
        if (timeShow != null && timeShow.trim().length() > 0) {
            sb.append("\n").append(getResources().getString(
                    resource.getStringId("mc_forum_update_time"))
                    + timeShow);
        }
        mTitle.setText(sb);
    }

    /**
     * Repositions both children from mPading using relative offsets: each offset is the target top
     * minus the current top, so a second call in the same state moves nothing. The content's
     * target top is -mPading and the header's is -MAX_LENGHT - mPading, so the header's bottom
     * sits on the content's top. With MAX_LENGHT 150 and mPading -60, the content starts at 60 and
     * the header spans -90 to 60.
     */
    private void updateView() {
        int lastTop = 0;

        View s = getChildAt(0);
        View v = getChildAt(1);

        // The cast to MarginLayoutParams requires the parent to supply that layout params type.
        if (marginTop == 0) {
            marginTop = ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin;
        }

        if (mState == STATE_CLOSE) {
            if (s.getVisibility() != View.INVISIBLE) {
                s.setVisibility(View.INVISIBLE);
            }
            // Closed: the content returns to top 0 and the header is hidden.
            lastTop = -v.getTop();
            v.offsetTopAndBottom(lastTop);
        } else if (mState == STATE_OPEN || mState == STATE_OPEN_MAX) {
            lastTop = -mPading - v.getTop();
            v.offsetTopAndBottom(lastTop);

            if (s.getVisibility() != View.VISIBLE) {
                s.setVisibility(View.VISIBLE);
            }

            lastTop = -MAX_LENGHT - mPading - s.getTop();
            s.offsetTopAndBottom(lastTop);

        } else if (mState == STATE_OPEN_RELEASE || mState == STATE_OPEN_MAX_RELEASE) {
            lastTop = -mPading - v.getTop();
            v.offsetTopAndBottom(lastTop);

            if (s.getVisibility() != View.VISIBLE) {
                s.setVisibility(View.VISIBLE);
            }
            lastTop = -MAX_LENGHT - mPading - s.getTop();
            s.offsetTopAndBottom(lastTop);
            updateTitle(getResources().getString(resource.getStringId("mc_forum_release_update")));
        } else if (mState == STATE_UPDATE || mState == STATE_UPDATE_SCROLL) {
            lastTop = -mPading - v.getTop();
            v.offsetTopAndBottom(lastTop);
            if (s.getVisibility() != View.VISIBLE) {
                s.setVisibility(View.VISIBLE);
            }
            // The refreshing states swap the arrow for the spinner immediately, independent of the
            // delayed show posted from move.
            if (mArrow.getVisibility() != View.INVISIBLE) {
                mArrow.clearAnimation();
                mArrow.setVisibility(View.INVISIBLE);
            }
            if (mProgressBarLayout.getVisibility() != View.VISIBLE) {
                mProgressBarLayout.setVisibility(View.VISIBLE);
                mProgressBar.show();
            }
            lastTop = -MAX_LENGHT - mPading - s.getTop();
            s.offsetTopAndBottom(lastTop);
            updateTitle(getResources().getString(resource.getStringId("mc_forum_doing_update")));
        }

        // offsetTopAndBottom moves views without a layout pass, so a redraw is requested here.
        invalidate();
    }

    /**
     * Routes every touch before the children see it. When the bar is disabled or auto-scrolling,
     * events are dispatched normally. While refreshing, each event re-applies update() and is
     * consumed, so the content receives no touches until endUpdate or end. Otherwise the gesture
     * detector runs first; if it consumed the event or the bar is still pulled, ACTION_UP ends the
     * pull through release().
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;
        // 如果不能使用更新条功能，直接回掉父类事件
        if (menable == false) {
            handled = super.dispatchTouchEvent(event);
        } else if (mIsAutoScroller) // 动画状态处理
        {
            handled = super.dispatchTouchEvent(event);
        } else if (mState == STATE_UPDATE_SCROLL || mState == STATE_UPDATE) {
            update();
            handled = true;
        } else {
            // onScroll's result, which is move's return value, comes back here as consumed.
            boolean consumed = mDetector.onTouchEvent(event);
            if (consumed || mPading != 0) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    return release();
                } else {
                    if (!(mState == STATE_UPDATE_SCROLL || mState == STATE_UPDATE)) {
                        // 完全打开
                        if (consumed || mState == STATE_OPEN
                                || mState == STATE_OPEN_MAX
                                || mState == STATE_OPEN_MAX_RELEASE
                                || mState == STATE_OPEN_RELEASE) {
                            if (getChildAt(1).getTop() != 0) {
                                // Turns the event into a cancel while the content is displaced and
                                // passes it to the children here; handled is set to true, so the
                                // code below does not dispatch it again.
                                event.setAction(MotionEvent.ACTION_CANCEL);
                                super.dispatchTouchEvent(event);
                                handled = true;
                            }
                        }
                    }
                }
            }

            // Events not taken by the pull reset the offset to zero and move the children back
            // before normal dispatch. This also clears an offset left without a pulled-open state,
            // such as a positive one from an upward drag.
            if (handled == false) {
                mPading = 0;
                updateView();
                handled = super.dispatchTouchEvent(event);
            }
        }
        return handled;
    }

    /**
     * Finishes a refresh: stores the new time for the title line and closes the bar if it is still
     * pulled; the state ends as CLOSE either way.
     */
    public void endUpdate(long date) {
        mDate = date;
        if (mPading != 0) {
            scrollToClose();
        }
        mState = STATE_CLOSE;
    }

    /**
     * Same as endUpdate, but keeps the previous refresh time.
     */
    public void end() {
        if (mPading != 0) {
            scrollToClose();
        }
        mState = STATE_CLOSE;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Halves the vertical distance as pull resistance and pulls only when the list is at its top.
     * That means the first visible position is 0 and either the first child's top is 0 or there is
     * no first child, so an empty list can still be pulled. Returning false lets the list scroll
     * itself.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean handled = false;
        float dis = (float) (distanceY * 0.5);

        AdapterView<?> av = null;
        // Child 1 is either the AdapterView itself or a ViewGroup whose first child is one; any
        // other layout throws from the second cast.
        try {
            av = (AdapterView<?>) getChildAt(1);
        } catch (java.lang.ClassCastException cce) {
            ViewGroup vg = (ViewGroup) getChildAt(1);
            av = (AdapterView<?>) vg.getChildAt(0);
        }

        if (av.getCount() == 0) {
            handled = false;
        }

        if (av.getFirstVisiblePosition() == 0) {
            // 首项未贴顶时不拦截，交给子控件滚动
            if (av != null && av.getCount() > 0 && av.getChildAt(0) != null
                    && av.getChildAt(0).getTop() != 0) {
                handled = false;
            } else {
                handled = move(dis, true);
            }
        }
        return handled;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Lays out only children 0 and 1, both at full width: the header from -MAX_LENGHT - mPading to
     * -mPading, and the content shifted down by -mPading. A relayout therefore keeps the current
     * pull, and both children must exist.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View v = getChildAt(0);
        v.layout(0, -MAX_LENGHT - mPading, getMeasuredWidth(), -mPading);
        v = getChildAt(1);
        v.layout(0, -mPading, getMeasuredWidth(), getMeasuredHeight() - mPading);
    }

    public void setUpdateDate(long date) {
        mDate = date;
    }

    public void setUpdateHandle(UpdateHandle handle) {
        mUpdateHandle = handle;
    }

    /**
     * 无需手机行为，让下拉控件自发进行刷新.
     */
    public void update() {
        // Unlike scrollToUpdate, this does not call onRefresh; only the bar's appearance and state
        // change.
        mPading = -MAX_LENGHT;
        mState = STATE_UPDATE_SCROLL;
        updateView();
    }

    /**
     * Sets the refreshing state without moving the children or showing the spinner; the next
     * updateView call applies the layout.
     */
    public void updateWithoutOffset() {
        mState = STATE_UPDATE_SCROLL;
        invalidate();
    }

    /**
     * 返回当前下拉条所处于的状态.
     */
    public int getState() {
        return mState;
    }

    public boolean isEnable() {
        return menable;
    }

    /**
     * Takes effect on the next touch; a bar that is already pulled stays where it is.
     */
    public void setEnable(boolean enable) {
        this.menable = enable;
    }

    /**
     * Callback for the owner: onRefresh runs when a pull is released at or past MAX_LENGHT, while
     * onHeadLoading is never called from this class.
     */
    public interface UpdateHandle {
        public void onRefresh();

        /**
         * Called by the owner before a load it starts itself, so the bar shows the refreshing
         * state (see update()).
         */
        public void onHeadLoading();
    }
}
